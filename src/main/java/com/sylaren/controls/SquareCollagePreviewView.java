/*
 * A square preview of a photo collage drawn on a 630-unit design square scaled to the view. Loaded
 * photos that are not selected are rendered into a cached background bitmap. draw paints a gray
 * fill, then that bitmap, then the first selected loaded photo, either in place or enlarged. A tap
 * on a photo selects and enlarges it; the next tap clears every selection and commits each pending
 * temporary matrix.
 */
package com.sylaren.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.sylaren.data.PhotoInfo;
import com.sylaren.math.Point;

import java.util.ArrayList;

public class SquareCollagePreviewView extends SurfaceView{


	private float mCanvasScale = 1.0f;
	private boolean mIsEnlarged = false;
	private ArrayList<PhotoInfo> mPhotoInfos;
	private Bitmap background;

	public SquareCollagePreviewView(Context context) {
		super(context);
		mPhotoInfos = new ArrayList<PhotoInfo>();
	}

	public SquareCollagePreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPhotoInfos = new ArrayList<PhotoInfo>();
	}


	private PhotoInfo current;


	public void setCurrentPhoto(PhotoInfo value){
		this.setCurrent(value);
	}


	public float getCanvasScale(){
		return this.mCanvasScale;
	}

	//Sets the photos to show and rebuilds the background; before layout draw() builds it, at the view's scale
	public void setCollagesData(ArrayList<PhotoInfo> photoInfos){
		mPhotoInfos = photoInfos;
		background = this.getWidth() > 0 ? generateBackgroundBitmap(mPhotoInfos) : null;
		invalidate();
	}

	public ArrayList<PhotoInfo> getCollagesData(){
		return this.mPhotoInfos;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("SylaRen", "SquarePhotoArrangement.java: onMeasure: start");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The view is forced square on its smaller side, and the scale is measured against 630
		// units. For example, a 1080 by 1500 spec gives 1080 by 1080 and a scale of about 1.714.
		if(widthSize > heightSize){
			widthSize = heightSize;
		}
		else{
			heightSize = widthSize;
		}
		mCanvasScale = widthSize / 630.0f;

		this.setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public void draw(Canvas canvas){
		Log.d("SylaRen", "SquarePhotoArrangement.java: draw: called" + " " 
				+ this.getWidth() + " " + this.getHeight());
		Paint bgColor = new Paint();
		bgColor.setColor(Color.argb(255,102, 102, 102));
		canvas.drawRect(0,0, this.getWidth(), this.getHeight(), bgColor);

		// Built lazily here because setCollagesData skips building it while the width is still 0.
		if(background == null && this.getWidth() > 0){
			background = generateBackgroundBitmap(mPhotoInfos);
		}
		if(background != null){
			canvas.drawBitmap(background, 0, 0, new Paint());
		}

		// Only the first photo that is both selected and loaded is drawn, and the break stops
		// after it. In enlarged mode it is inset by 5 scaled units on every side.
		for( PhotoInfo photo : mPhotoInfos){
			//Check if the photo is selected
			if(photo.getSelected() && photo.isLoaded()){
				if(this.isEnlarged()){
					photo.drawEnlarged(canvas, 5 * mCanvasScale, 5 * mCanvasScale, 
							this.getWidth() - (mCanvasScale * 5), this.getHeight() - (mCanvasScale * 5), this.mCanvasScale);
				}else{
					photo.draw(this.getContext(), canvas, mCanvasScale);
				}
				
				Log.w("Scale", "scale = " + mCanvasScale);
				break;
			}
		}

		Log.d("SylaRen", "SquarePhotoArrangement.java: draw: end");
	}

	/**
	 * setupForPreview runs for every loaded photo, the selected one included. At a scale of 1.5
	 * the bitmap is 945 by 945 pixels.
	 */
	public  Bitmap generateBackgroundBitmap(ArrayList<PhotoInfo> photos){
		// The bitmap size follows the current scale, so it is built only once the view is laid out.
		Bitmap b = Bitmap.createBitmap((int)(630.0f * mCanvasScale),
				(int)(630.0f * mCanvasScale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		for(PhotoInfo p : photos){

			//Only photos that are already loaded are used
			if(p.isLoaded()){
				p.setupForPreview(this.getContext(), this.mCanvasScale);
				//Adds the photo except the selected one, which draw() paints on top.
				if(!p.getSelected()){
					p.draw(this.getContext(), canvas, mCanvasScale);
				}
			}

		}

		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		int actionCode = event.getActionMasked();

		switch(actionCode)
		{
		case MotionEvent.ACTION_DOWN:
		{
			Point point = new Point(event.getX(0), event.getY(0));

			if(!this.isEnlarged()){

				// Searching from the end of the list finds the photo painted last, which sits on
				// top where photos overlap.
				for( int i = mPhotoInfos.size() - 1; i >= 0; i--){
					PhotoInfo p = mPhotoInfos.get(i);

					if (p.hitTest(this.getContext(),point) && !this.isEnlarged()){
						p.setSelected(true);			
						this.isEnlarged(true);
						break;
					}
				}
			}else{

				// Leaving enlarged mode: any temporary matrix replaces the photo's matrix, and the
				// temporary one is dropped.
				for( PhotoInfo p : mPhotoInfos){
					p.setSelected(false);
					Matrix m = p.getTemporaryMatrix();
					if(m!=null){
						p.setMatrix(m);
						p.setTemporaryMatrix(null);
					}
				}
				this.isEnlarged(false);
			}
			// Rebuilt on every down press so the background leaves out the newly selected photo or
			// takes back the one just released.
			background = generateBackgroundBitmap(mPhotoInfos);
			break;
		}		
		}
		invalidate();
		return true;
	}

	public boolean isEnlarged(){
		return this.mIsEnlarged;
	}

	public void isEnlarged(boolean value){
		this.mIsEnlarged = value;
	}

	public PhotoInfo getCurrent() {
		return current;
	}

	public void setCurrent(PhotoInfo current) {
		this.current = current;
	}
}
