/*
 * Shows a square collage canvas of photos and lets one photo at a time be picked, then moved,
 * rotated or scaled by touch. onMeasure fixes the side and a scale against a 630-unit design size,
 * and generateBackgroundBitmap caches every loaded, unselected photo into one bitmap at that
 * scale. draw paints a grey fill, then the cached bitmap, then the first selected photo on top, so
 * only the photo being moved is redrawn each frame. onTouchEvent selects and reorders photos on
 * down, rebuilds the cache so the selection leaves it, and passes finger movements to PhotoAction
 * on move.
 */
package com.sylaren.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.sylaren.data.PhotoInfo;
import com.sylaren.math.Point;
import com.sylaren.utils.PhotoAction;

import java.util.ArrayList;

public class SquarePhotoArrangement extends SurfaceView {
	//pointer id
	private int mID1 = -1;
	/**
	 * Pointer id of the second tracked finger, -1 when none is tracked, paired with mID1 for the
	 * first; a tracked second finger switches moves from translating to rotating and scaling.
	 */
	private int mID2 = -1;

	//data
	private ArrayList<PhotoInfo> mPhotoInfos;
	/**
	 * Last seen position of each tracked finger; each move passes the old and new point to
	 * PhotoAction, then keeps the new one.
	 */
	private Point   mFinger;
	private Point   mFinger2;

	//image for background (others)
	private Bitmap background;

	//canvas scale
	private float mCanvasScale = 1.0f;

	/**
	 * Photo chosen by the last down touch, or null; it stays out of the cached background and is
	 * drawn on its own.
	 */
	private PhotoInfo current;

	public SquarePhotoArrangement(Context context)
	{
		super(context);
		mPhotoInfos = new ArrayList<PhotoInfo>();
	}

	public SquarePhotoArrangement(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mPhotoInfos = new ArrayList<PhotoInfo>();
	}
	/**
	 * Return scale factor of current canvas
	 * @return
	 */
	public float getCanvasScale()
	{
		return mCanvasScale;
	}

	/**
	 * This method will set the photo data and rebuild the background; before layout draw builds it,
	 * at the view's scale
	 * @param photoInfos
	 */
	public void setCollagesData(ArrayList<PhotoInfo> photoInfos) {
		mPhotoInfos = photoInfos;
		// A zero width means layout has not run and mCanvasScale is not yet set, so building is
		// left to draw.
		background = this.getWidth() > 0 ? generateBackgroundBitmap(mPhotoInfos) : null;
		invalidate();
	}

	/**
	 * This method will return the current collage datas;
	 * @return
	 */
	public ArrayList<PhotoInfo> getCollagesData()
	{
		return mPhotoInfos;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("SylaRen", "SquarePhotoArrangement.java: onMeasure: start");

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (width > height)
		{
			width = height;
		}
		else
		{
			height = width;
		}
		// Maps a 630-unit design square onto the measured side; a 1260 x 1500 spec gives side 1260
		// and scale 2.0.
		mCanvasScale = width/630.f;
		this.setMeasuredDimension(width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		Log.d("SylaRen", "SquarePhotoArrangement.java: draw: called");

		//clean the screen
		Paint bgColor = new Paint();
		bgColor.setColor(Color.argb(255, 102, 102, 102));
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), bgColor);

		//draw the background bitmap
		if ( background == null && this.getWidth() > 0)
		{
			background = generateBackgroundBitmap(mPhotoInfos);
		}
		if ( background != null)
		{
			canvas.drawBitmap(background, 0.0f, 0.0f, new Paint());
		}

		//draw selected photo
		for ( PhotoInfo data: mPhotoInfos)
		{
			// Only the first selected photo is drawn; the cache leaves selected photos out, so
			// this puts it above all others.
			if ( data.getSelected() == true)
			{
				data.draw(this.getContext(), canvas, mCanvasScale);
				break;
			}
		}
		Log.d("SylaRen", "SquarePhotoArrangement.java: draw: end");
	}

	/**
	 * This method will generate the background Bitmap
	 * @param photoInfos
	 * @return bitmap
	 */
	public Bitmap generateBackgroundBitmap(ArrayList<PhotoInfo> photoInfos)
	{
		// Sized from the current scale, so it is built only once the view is laid out.
		Bitmap b = Bitmap.createBitmap(
				(int)(630.f*mCanvasScale),
				(int)(630.f*mCanvasScale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		//draw the background
		for ( PhotoInfo p : photoInfos)
		{
			if (p.isLoaded() == true )
			{
				try {
					// Each loaded photo is prepared at the current scale even when selected, but
					// only unselected ones enter the cache; a photo that throws is logged and
					// skipped so the rest still draw.
					p.setupForArrangement(getContext(), mCanvasScale);
					if ( p.getSelected() == false)
						p.draw(this.getContext(), canvas, mCanvasScale);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return b;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int actionCode = event.getActionMasked();
		Log.d("SylaRen", "Get Pointer = " );

		switch (actionCode)
		{
		case MotionEvent.ACTION_DOWN:
			Log.d("SylaRen", "Action Down " );

			//leave the previous selection
			if ( current != null )
			{
				current.setSelected(false);
				current = null;
			}
			//set the pointer id
			mID1 = event.getPointerId(0);
			mFinger = new Point(event.getX(0), event.getY(0));
			//hit testing
			for (int i = mPhotoInfos.size() - 1; i>= 0; i--)
			{
				// Searching from the end finds the topmost photo, since entries are drawn in list
				// order and later ones cover earlier ones.
				PhotoInfo photo = mPhotoInfos.get(i);
				if (PhotoAction.hitTest(getContext(), photo, mFinger) && photo.isLoaded() )
				{
					photo.setSelected(true);
					//swap the photoinfo to the frontline
					for ( int j = mPhotoInfos.size()-1; j> i; j--)
					{
						// The hit photo trades places with the highest loaded entry above it: for
						// [A,B,C,D] with B hit and D loaded, the four steps give [A,C,D,B], so B
						// is on top and D sits just below; unloaded entries are skipped.
						PhotoInfo data = mPhotoInfos.get(j);
						if ( data.isLoaded() == false)
							continue;
						mPhotoInfos.remove(j);
						mPhotoInfos.add(j, photo);
						mPhotoInfos.remove(i);
						mPhotoInfos.add(j-1, data);
						break;
					}
					current = photo;
					break;
				}
			}
			// Rebuilt so the new selection is left out and the photo deselected above is drawn
			// back in.
			background = generateBackgroundBitmap(mPhotoInfos);
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("SylaRen", "Action Move");
			int index1 = event.findPointerIndex(mID1);
			if (index1 >= 0 && current != null)
			{
				Point oldPoint1 = mFinger;
				mFinger =  new Point(event.getX(index1), event.getY(index1));

				//hit test failed, no selected;
				if ( !current.hitTest(this.getContext(), mFinger) )
				{
					// Dragging off the photo ends the gesture: it is deselected and returned to
					// the cache, and both pointers are dropped.
					current.setSelected(false);
					current = null;
					background = generateBackgroundBitmap(mPhotoInfos);
					mID1 = -1;
					mID2 = -1;
					mFinger = null;
					mFinger2 = null;
					break;
				}

				// The two-finger path needs a recorded second point; rotate and scale each get
				// both fingers' previous and current positions.
				if (event.getPointerCount() > 1 && mFinger2 != null) {
				    int index2 = event.findPointerIndex(mID2);
				    Point oldPoint2 = mFinger2;
				    mFinger2 = new Point(event.getX(index2), event.getY(index2));

				    // Do rotation
				    PhotoAction.rotate(current, oldPoint1, mFinger, oldPoint2, mFinger2);
				    invalidate();

				    // Do scaling
				    PhotoAction.scale(current, mCanvasScale, oldPoint1, oldPoint2, mFinger, mFinger2);
				    invalidate();
				}
				else
				{
					PhotoAction.translate(current, oldPoint1, mFinger);
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.d("SylaRen", "Action Up");
			mID1 = -1;
			mID2 = -1;
			mFinger = null;
			mFinger2 = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d("SylaRen", "Action Pointer Down");
			// Only one extra finger is tracked; further fingers are ignored while mID2 is set.
			if ( mID2 == -1 && event.findPointerIndex(mID2) != event.getActionIndex())
			{
				 mID2 = event.getPointerId(event.getActionIndex());
				 mFinger2 = new Point(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()) );
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting the second finger falls back to one-finger dragging; lifting the first
			// clears both, so later moves find no index for mID1 and do nothing until the next
			// down.
			if (event.getActionIndex() == event.findPointerIndex(mID2)) {
				mID2 = -1;
				mFinger2 = null;
			} else if (event.getActionIndex() == event.findPointerIndex(mID1)) {
				//both will be cleared
				mID1 = -1;
				mFinger = null;
				mID2 = -1;
				mFinger2 = null;
			}
			Log.d("SylaRen", "Action Pointer Up");
			break;
		}
		invalidate();
		// Returning true consumes every event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
