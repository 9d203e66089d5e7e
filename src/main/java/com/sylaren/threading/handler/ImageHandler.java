package com.sylaren.threading.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 
 * Handler threaded image (extract images and display).
 * It can set RGB color for view background around image.
 *
 */
public class ImageHandler extends Handler
{	
	public static class ImageHandlerListener implements OnImageHandlerListener
	{
		@Override
		public Bitmap onPreloadingView(Bitmap image, ImageView view) 
		{
			return image;
		}

		@Override
		public void onFinished(ImageView view){}
	}
	
	/**
	 * Provided to an class use this handler, call handler interface
	 * 
	 *
	 */
	interface OnImageHandlerListener
	{
		/**
		 * Listening when this handler complete, do any you want before view is displayed.
		 * Must return a bitmap, if no work, return direct the image pass by.
		 * @param image image extract from cloud or local disk
		 * @param view display view container
		 * @return a bitmap to be display in container
		 */
		public Bitmap onPreloadingView(Bitmap image, ImageView view);
		
		/**
		 * Listening after handler job done. 
		 * @param view display view container
		 */
		public void onFinished(ImageView view);
	}
	
	private Context mContext;
	private ImageView mView;
	private int mBorderColor;
	private OnImageHandlerListener mListener;
	
	/**
	 * Constructor with a white background color.
	 * @param context Current context using handler
	 * @param container Display view container image
	 */
	public ImageHandler(Context context, ImageView container)
	{
		this.mContext = context;
		this.mView = container;
		this.mBorderColor = Color.WHITE;
	}
	
	/**
	 * Constructor this class.
	 * @param context Current context using handler
	 * @param container Display view container image
	 * @param borderColor RGB color value for background view container image (colors filtered around image)
	 */
	public ImageHandler(Context context, ImageView container, int borderColor)
	{
		this.mContext = context;
		this.mView = container;
		this.mBorderColor = borderColor;
	}
	
	public void setListener(OnImageHandlerListener listener)
	{
		this.mListener = listener;
	}
	
	/**
	 * Decodes the posted bytes, lets the listener change the bitmap, then shows it with the border
	 * colour. EXPIRED messages are ignored.
	 */
	public void handleMessage(Message msg)
	{
		Bundle bundle = msg.getData();
		if(bundle.containsKey("IMAGE"))
		{
			byte[] data = bundle.getByteArray("IMAGE");
			// decodeByteArray returns null for bytes it cannot decode, and that null is passed on
			// to the listener and the view.
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// The listener's return value replaces the image; returning null leaves the view with
			// no bitmap.
			if(mListener != null)
				image = mListener.onPreloadingView(image, this.mView);
			
			this.mView.setImageBitmap(image);
			// The background colour shows around the bitmap wherever it does not fill the view.
			this.mView.setBackgroundColor(this.mBorderColor);
			
			if(mListener != null)
				mListener.onFinished(this.mView);
		}
        else if(bundle.containsKey("EXPIRED"))
        {
        	
        }
	}

}
