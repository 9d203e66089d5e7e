/*
 * An ImageView that loads a PhotoData either as a full image through PhotoDataImageTask or as a
 * thumbnail through PhotoDataThumbnailTask, and keeps one field for each kind of task. Starting a
 * load cancels the previous task of the same kind. When a task finishes, its listener sets any
 * non-null bitmap and swaps out the progress bar, if showProgress has placed one, for this view.
 */
package com.sylaren.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sylaren.data.PhotoData;
import com.sylaren.task.PhotoDataImageTask;
import com.sylaren.task.PhotoDataThumbnailTask;

public class ImagePreviewView extends ImageView {

	private PhotoDataImageTask task;
	private PhotoDataThumbnailTask thumbnailTask;

	public ImagePreviewView(Context context) {
		super(context);
	}

	public ImagePreviewView(Context context, AttributeSet attriSet){
		super(context, attriSet);
	}

	private PhotoDataImageTask.PhotoDataTaskListener mListener = new PhotoDataImageTask.PhotoDataTaskListener(){

		public void OnBegin(Object sender) {
		}

		public void OnFinished(Object sender, Bitmap image) {
			if(image != null){
				setImageBitmap(image);
			}
			removeProgress();
		}
	};
	
	private PhotoDataThumbnailTask.PhotoDataThumbnailTaskListener mThumbnailListener = new PhotoDataThumbnailTask.PhotoDataThumbnailTaskListener(){

		public void OnFinished(Object sender, Bitmap image) {
			if(image != null){
				setImageBitmap(image);
			}
			removeProgress();
		}
	};


	/**
	 * Replaces the default listener, which is the one that sets the bitmap and hides the progress
	 * bar. Only tasks started after this call use the new listener.
	 */
	public void setListener(PhotoDataImageTask.PhotoDataTaskListener listener){
		this.mListener = listener;
	}

	public void loadingImage(PhotoData photo){

		if(task != null){
			task.cancel(true);
		}

		task = new PhotoDataImageTask(getContext());
		task.setListener(mListener);
		task.execute(photo);
	}
	
	public void loadingThumbnail(PhotoData photo){

		if(thumbnailTask != null){
			thumbnailTask.cancel(true);
		}

		thumbnailTask = new PhotoDataThumbnailTask(getContext());
		thumbnailTask.setListener(mThumbnailListener);
		thumbnailTask.execute(photo);
	}

	private ProgressBar progressBar;

	/**
	 * The progress bar is looked up in the given activity's layout. removeProgress restores this
	 * view only once this method has stored that bar.
	 */
	public void showProgress(Activity activity, int progressBarID){
		progressBar = (ProgressBar)activity.findViewById(progressBarID);
		progressBar.setVisibility(View.VISIBLE);
		this.setVisibility(View.GONE);
	}

	public void removeProgress(){
		if(progressBar!= null){
			progressBar.setVisibility(View.GONE);
			this.setVisibility(View.VISIBLE);
		}
	}
}
