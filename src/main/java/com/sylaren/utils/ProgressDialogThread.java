/*
 * Shows a non-cancellable ProgressDialog and dismisses it on request from another thread.
 * showDialog must run first, on the UI thread, so that dialog is set. run spins on whatever thread
 * executes it until closeDialog clears isRunning. Both run and closeDialog send message 0 to
 * handler, which dismisses the dialog on the handler's thread. setViewState enables or disables a
 * view by posting to that view's own handler.
 */
package com.sylaren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ProgressDialogThread implements Runnable
{


	public ProgressDialog dialog             = null;
	public Context        context            = null;
	public String         title              = "";
	public String         message            = "";
	/**
	 * Volatile, so the spinning thread sees closeDialog's write.
	 */
	public volatile boolean isRunning        = true ;
	
	
	public ProgressDialogThread(Context context ,String title, String message)
	{
		  this.title    = title;
		  this.message  = message;
		  this.context  = context;
	}
	
	
	public void  showDialog()
	{
		   dialog =  ProgressDialog.show( context , title, message );
		   dialog.setCancelable(false);
	}
	
	
	@Override
	public  void  run()
	{
		
        
		// busy-wait until closeDialog is called
		while(this.isRunning){
		       
		 }

		handler.sendEmptyMessage(0);
	}
	
	
	
    public void setViewState(View v , final boolean  state)
    {
        // getHandler returns null when the view is not attached to a window, and post then throws
        // NullPointerException.
        Handler handle  =  v.getHandler();
        final View btn  =   v;       
        
        handle.post( // runs on the view's UI thread
                        new Runnable() {
                                public void run() 
                                {
                                        btn.setEnabled(state);
                                }
                        });
   }
	public  void  closeDialog()
    {
          this.isRunning = false ;
          
          handler.sendEmptyMessage(0);
    }
	
	/**
	 * A Handler built without a Looper binds to the thread constructing this object, so the object
	 * must be created on a thread with a looper. Since both run and closeDialog send message 0,
	 * dismiss can be reached twice.
	 */
	public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) 
        {
           if ( msg.what==0)
                dialog.dismiss();
        }
	};
	
}
