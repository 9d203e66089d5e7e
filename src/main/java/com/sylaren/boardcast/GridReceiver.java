/*
 * Routes broadcast intents to one of four listener callbacks according to the string stored under
 * the QUEUE_TYPE extra. That string is compared with the names of four GridServiceQueue constants.
 * Intents without the extra, or with a value matching none of them, are ignored. A no-op listener
 * is installed by default, so broadcasts that arrive before setListener are dropped silently.
 */
package com.sylaren.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;

public class GridReceiver extends BroadcastReceiver
{
	public static final String ACTION_MESSAGE = "IMAGE_PROCESSED";
	private View mView;
	private OnGridBoardcastReceiverListener mListener = new SimpleGridBroadcastReceiverListener();
	
	/**
	 * The value must not be null, because onReceive calls the listener without a check.
	 */
	public void setListener(OnGridBoardcastReceiverListener value) 
	{
		this.mListener = value;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		Log.w("RECEIVER", "Receving message");
		if(intent.hasExtra(GridServiceIntent.QUEUE_TYPE.getName()))
		{
			// Names are checked in the order title/description, thumbnail, image, failed
			// thumbnail, and at most one callback runs per intent.
			if(intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()).equals(GridServiceQueue.GRID_TEMPLATE_TITLE_DESCRIPTION.getName()))
			{
				this.mListener.onReceivedTitleDescriptionOnly( context, intent );
			}
			else if(intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()).equals(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName()))
			{
				this.mListener.onReceivedThumbnail( context, intent );
			}
			else if(intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()).equals(GridServiceQueue.GRID_TEMPLATE_IMAGE.getName()))
			{
				Log.w("Grid", "onReceive");
				this.mListener.onReceivedImage( context, intent );
			}
			else if(intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()).equals(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL_FAILED.getName()))
			{
				this.mListener.onReceivedThumbnailFailed( context, intent );
			}
		}
	
	}
	
	/**
	 * There is one callback per queue type. Each gets the original context and intent, so it can
	 * read the intent's extras itself.
	 */
	public interface OnGridBoardcastReceiverListener
    {
        public void onReceivedThumbnail(Context context, Intent intent);
        public void onReceivedImage(Context context, Intent intent);
        public void onReceivedTitleDescriptionOnly(Context context, Intent intent);
        public void onReceivedThumbnailFailed(Context context, Intent intent);
    }
	
    /**
     * Every method is empty, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleGridBroadcastReceiverListener implements OnGridBoardcastReceiverListener
    {
    	public void onReceivedImage(Context context, Intent intent) {}
		public void onReceivedThumbnail(Context context, Intent intent) {}
		public void onReceivedTitleDescriptionOnly(Context context, Intent intent) {}
		public void onReceivedThumbnailFailed(Context context, Intent intent) {}
		
    }
}
