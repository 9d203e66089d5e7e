/*
 * Shows a non-cancellable ProgressDialog and, once run executes, waits about two seconds before
 * sending message 0 to the handler given to showDialog. showDialog must be called before run,
 * because run uses that stored handler. closeDialog dismisses the dialog directly, so it must be
 * called on the UI thread.
 */
package com.sylaren.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressDialogThreadV2  implements Runnable
{
	   public ProgressDialog dialog             = null;
	   public Context        context            = null;
	   public String         title              = "";
	   public String         message            = "";
	   public boolean        isRunning          = true ;
	
	   public Handler handler;
	   
	   public ProgressDialogThreadV2(Context context )
	   {
		   this.context  = context;
	   }
		
		
		public void  showDialog(Handler  handle, String title , String message)
		{
			   this.handler =  handle;
			   
			   dialog =  ProgressDialog.show( context , title, message );
			   dialog.setCancelable(false);
		}
		
		
		@Override
		public  void  run()
		{
			
	        
			// wait before notifying the handler
			         try{
			            // An interruption ends the wait early and is swallowed, so the message is
			            // still sent.
			            Thread.sleep(2000);

			         }catch(Exception e){
			        	 
			         }

			handler.sendEmptyMessage(0);
		}
		
		
		
		
		
	    
		public  void  closeDialog()
	    {
	          this.isRunning = false ;
	          
	          dialog.dismiss();
	    }
	
}
