/*
 * A Gallery for the photos the user has picked, filled from a list of PhotoData through a
 * GalleryArrayAdapter. It keeps a hidden/shown flag that doHide and doUnHide flip, and each real
 * change is reported to an OnAnimateListener; setIsHide changes the flag without a callback. It
 * measures to exactly the sizes its parent passes in and claims every fling it receives.
 */
package com.sylaren.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.sylaren.adapter.GalleryArrayAdapter;
import com.sylaren.data.PhotoData;

import java.util.ArrayList;

public class GallerySelectedScrollView extends Gallery{

	private boolean mHasHide = false;

	private OnAnimateListener mListener;

	public GallerySelectedScrollView(Context context) {
		super(context);
	}

	public GallerySelectedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GallerySelectedScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public void setAnimateListener(OnAnimateListener listener){
		this.mListener = listener;
	}

	public void setIsHide(boolean hide){
		this.mHasHide = hide;
	}

	public boolean getIsHide(){
		return this.mHasHide;
	}

	/**
	 * The superclass measure runs first, then its result is replaced by the raw spec sizes
	 * whatever their mode. For example, an AT_MOST 720 by 200 spec yields 720 by 200.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("SylaRen", "SquarePhotoArrangement.java: onMeasure: start");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		this.setMeasuredDimension(widthSize, heightSize);
	}

	public void loadAdapter(int tileSize, ArrayList<PhotoData> photos){
		
		//Initializing the Adapter
		GalleryArrayAdapter adapter = new GalleryArrayAdapter(getContext());
		
		//Setting the pictures that the user had picked in the gallery
		adapter.setSelectedGallery(photos);
		
		//Setting the adapter
		setAdapter(adapter);
	}

	/**
	 * Acts only while the view is shown, so a second call in a row changes nothing and sends no
	 * callback.
	 */
	public void doHide(){
		if(!mHasHide){
			mHasHide = !mHasHide;
			if(this.mListener != null){
				mListener.onFinished(this, mHasHide);
			}
		}
	}

	public void doUnHide(){
		if(mHasHide){
			mHasHide = !mHasHide;
			Log.w("HIDE", "OK UNHIDING SET TO HIDE");
			if(this.mListener != null){
				mListener.onFinished(this, mHasHide);
			}
		}
	}

	/**
	 * Returning true marks the fling as handled even when the superclass reports that it did not
	 * handle it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		super.onFling(e1, e2, velocityX, velocityY);
		return true;
	}

	public static interface OnAnimateListener{
		void onFinished(Gallery v, boolean hasHide);
	}
	public static class SimpleAnimateListener implements OnAnimateListener{

		@Override
		public void onFinished(Gallery v, boolean hasHide) {
		}

	}

}
