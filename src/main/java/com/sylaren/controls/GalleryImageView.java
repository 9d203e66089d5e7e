/*
 * An ImageView that holds the LoadGalleryImage task feeding it, so that callers can fetch the task
 * or stop it.
 */
package com.sylaren.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.sylaren.utils.LoadGalleryImage;

public class GalleryImageView extends ImageView {

	private LoadGalleryImage imageTask;

	public GalleryImageView(Context context) {
		super(context);
	}

	public GalleryImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public GalleryImageView(Context context, AttributeSet attrs,  int defStyle){
		super(context, attrs, defStyle);
	}

	public LoadGalleryImage getImageTask() {
		return imageTask;
	}

	public void setImageTask(LoadGalleryImage imageTask) {
		this.imageTask = imageTask;
	}


	/**
	 * Releasing the task takes two calls. The first cancels a live task and keeps the reference; a
	 * later call finds it cancelled and sets it to null. With no task set, nothing happens.
	 */
	public void cancelImageTask(){
		if(imageTask != null && !imageTask.isCancelled()){
			Log.w("GalleryImageView - cancelImageTask", "Image being cancelled");
			imageTask.cancel(true);
		}else if(imageTask != null && imageTask.isCancelled()){
			Log.w("GalleryImageView - cancelImageTask", "Image setting null");
			imageTask = null;
		}
	}

}
