/*
 * A square preview that lays photos out as a four-column grid of white-framed thumbnails on a
 * 630-unit design square scaled to the view. The background bitmap decodes each thumbnail file,
 * frames it and records the tile's position and size on its PhotoInfo. draw paints a dark fill,
 * then the background, then the first selected photo. A tap selects the photo under the finger and
 * enlarges it, and the next tap clears the selection and commits temporary matrices.
 */
package com.sylaren.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.sylaren.utils.ImageManupulator;

import java.util.ArrayList;

public class SquareGridPreviewView extends SurfaceView{


	private float mCanvasScale = 1.0f;
	private boolean mIsEnlarged = false;
	private ArrayList<PhotoInfo> mPhotoInfos;
	private Bitmap background;

	public SquareGridPreviewView(Context context) {
		super(context);
	}

	public SquareGridPreviewView(Context context, AttributeSet attrs) {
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

	//Sets the photos to show and rebuilds the grid background
	public void setCollagesData(ArrayList<PhotoInfo> photoInfos){
		mPhotoInfos = photoInfos;
		// The background is sized from mCanvasScale as it stands now, so calling this before
		// onMeasure builds it at scale 1.0, which is 630 pixels square.
		background = generateBackgroundBitmap(mPhotoInfos);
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

		if(widthSize > heightSize){
			widthSize = heightSize;
		}
		else{
			heightSize = widthSize;
		}
		// For example, a 720 by 1280 spec becomes 720 by 720 with a scale of 720 / 630, about
		// 1.143.
		mCanvasScale = widthSize / 630.0f;

		this.setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public void draw(Canvas canvas){
		Log.d("SylaRen", "SquarePhotoArrangement.java: draw: called");
		Paint bgColor = new Paint();
		bgColor.setColor(Color.argb(255, 72, 69, 77));
		canvas.drawRect(0,0, this.getWidth(), this.getHeight(), bgColor);

		if(background != null){
			canvas.drawBitmap(background, 0, 0, new Paint());
		}

		// The background already holds every tile, selected or not. In enlarged mode the selected
		// photo's rectangle is first covered in the fill color, so its grid copy does not show
		// behind the enlarged one.
		for( PhotoInfo photo : mPhotoInfos){
			//Check if the photo is selected
			if(photo.getSelected()){
				if(this.isEnlarged()){
					Paint grayPaint = new Paint();
					grayPaint.setARGB(255, 72, 69, 77);
					canvas.drawRect(photo.getX(), photo.getY(), photo.getWidth() + photo.getX(), photo.getHeight() + photo.getY(), grayPaint);

					photo.drawEnlarged(canvas, 5 * mCanvasScale, 5 * mCanvasScale, 
							this.getWidth() - (5 * mCanvasScale), this.getHeight() - (5 * mCanvasScale), this.mCanvasScale);
				}else{
					photo.draw(this.getContext(), canvas, mCanvasScale);
				}

				Log.w("Scale", "scale = " + mCanvasScale);
				break;
			}
		}

		Log.d("SylaRen", "SquarePhotoArrangement.java: draw: end");
	}

	public  Bitmap generateBackgroundBitmap(ArrayList<PhotoInfo> photos){
		//The image is 630 x 630 units, scaled to the view
		Bitmap b = Bitmap.createBitmap((int)(630.0f * mCanvasScale),
				(int)(630.0f * mCanvasScale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);

		final int Column = 4;
		final float padding = 5.0f * mCanvasScale;

		// Five paddings cover the gaps between four columns plus both edges. At scale 1 the
		// padding is 5 and tileSize is (630 - 25) / 4 = 151.25, so the columns start at x = 5,
		// 161.25, 317.5 and 473.75.
		float tileSize = ((b.getWidth()) - (5.0f * padding))/ Column;
		float xCtr = padding, yCtr = padding; 

		// Ctr is the 1-based index of the current photo. Items 2 to 4 step right along the first
		// row. From item 5 on, an index with (Ctr - 1) % 4 == 0 (5, 9, 13 and so on) wraps to x =
		// padding on the next row, and every other index steps right. At scale 1, item 5 lands at
		// (5, 161.25).
		int Ctr = 0;
		for(PhotoInfo p : photos){	
			//Check if its the first item on the list
			Ctr++;
			if(Ctr == 1){
				//The first item stays at the starting position
			}else if( Ctr == 1 || Ctr <= 4){
				xCtr += padding + tileSize;
			}else{
				//Checking if the counter has arrived on the other side of the grid
				if((Ctr - 1) % Column  == 0){
					yCtr += padding + tileSize;
					xCtr = padding;
				}else{
					xCtr += padding + tileSize;
				}
			}
				//Loads the thumbnail file from the file system
				String url = p.getThumbnailPath();
				Bitmap bitmap = BitmapFactory.decodeFile(url);

				//Creating the template that closely resembles the image selected.
				Bitmap emptyBitmap = Bitmap.createBitmap(Math.round(tileSize), Math.round(tileSize), bitmap.getConfig());
				// The photo is cropped square to the tile size minus 5 scaled units per side and
				// drawn at that inset on a white tile, which leaves a white frame. At scale 1 the
				// crop is 151.25 - 10 = 141.25, inside a tile Math.round makes 151 pixels wide.
				Bitmap cropBitmap = ImageManupulator.ResizeAndCropSquare(bitmap, tileSize - ((5.0f * mCanvasScale) * 2));
				//Creating a frame that will hold and place the image within the frame
				Canvas c = new Canvas(emptyBitmap);
				Paint whitePaint = new Paint();
				whitePaint.setColor(Color.WHITE);
				c.drawRect(0, 0, tileSize, tileSize, whitePaint);
				c.drawBitmap(cropBitmap, (5.0f * mCanvasScale), (5.0f * mCanvasScale), new Paint());
				// The decoded source is recycled after the crop has been drawn into the tile. The
				// crop itself is recycled after the tile has been painted onto the background.
				bitmap.recycle();
				//Drawing the frame containing the photo to be drawn on the main canvas
				canvas.drawBitmap(emptyBitmap, xCtr, yCtr, new Paint());

				cropBitmap.recycle();

				// The grid rectangle is stored on the photo, and draw reads it back to cover this
				// tile when the photo is enlarged.
				p.setX(xCtr);
				p.setY(yCtr);
				p.setWidth(tileSize);
				p.setHeight(tileSize);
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

				// The tiles laid out above never overlap, so at most one photo matches, and the
				// break stops at the first hit.
				for( int i = mPhotoInfos.size() - 1; i >= 0; i--){
					PhotoInfo p = mPhotoInfos.get(i);

					if (p.hitTest(this.getContext(),point) && !this.isEnlarged()){
						p.setSelected(true);			
						this.isEnlarged(true);
						break;
					}
				}
			}else{

				// Leaving enlarged mode clears every selection, and any pending temporary matrix
				// becomes the photo's matrix.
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
			// No background rebuild is needed because the grid tiles do not depend on which photo
			// is selected.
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
