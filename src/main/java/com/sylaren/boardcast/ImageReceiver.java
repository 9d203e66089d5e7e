/*
 * Passes every broadcast it receives, unfiltered, to a single listener callback. That callback
 * does nothing until setListener installs another listener.
 */
package com.sylaren.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Receives broadcast intents and forwards them to a listener
 *
 */
public class ImageReceiver extends BroadcastReceiver
{
	public static final String ACTION_MESSAGE = "IMAGE_PROCESSED";
	private View mView;
	private OnBoardcastReceiverListener mListener = new SimpleImageBroadcastReceiverListener();
	
	/**
	 * A null value makes the next onReceive fail, since the listener is called without a check.
	 */
	public void setListener(OnBoardcastReceiverListener value) 
	{
		this.mListener = value;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		// No action or extra is checked here, so the listener sees every intent the receiver is
		// registered for.
		this.mListener.onReceived( context, intent );	
	}
	
	public interface OnBoardcastReceiverListener
    {
        public void onReceived(Context context, Intent intent);    
    }
	
	/**
	 * Simple ImageBroadcastReceiver Listener for extending
	 */
    public static class SimpleImageBroadcastReceiverListener implements OnBoardcastReceiverListener
    {
    	/**
    	 * Override this to implement onReceived
    	 */
		public void onReceived(Context context, Intent intent) {		}
		
    }
}
