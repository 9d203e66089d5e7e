/*
 * Keeps a WebView hidden behind the activity's progress bar and text while a page loads. When
 * loading ends, it either shows the page or, if an error was reported during the load, keeps it
 * hidden and asks the activity for dialog 1 or 2. onReceivedError records the error in isError and
 * errorCode, and onPageFinished reads both and then resets them, so each error is used by one
 * finish only. The public flag reports the outcome: 0 while loading or after a good load, 2 for a
 * connection error, 1 for any other error.
 */
package com.sylaren.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylaren.android.R;

public class BrowserFreeWebClient extends WebViewClient{

	public int flag = 0;
	private String url;
	/**
	 * -1 means no error has been recorded since the last finished page.
	 */
	private int errorCode = -1;
	private Activity activity;
	public ProgressDialog progressDialog;
	private boolean isError = false;
	
	public BrowserFreeWebClient(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		this.url = url;
		view.loadUrl(url);
		return true;
	}
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.w("SylaRen","Browser started");
		flag = 0;
		view.setEnabled(false);
		view.setVisibility(View.GONE);
		View progress = activity.findViewById(R.id.progressBar1);
		View progress_text = activity.findViewById(R.id.textView1);
		progress_text.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	Log.w("SylaRen","Browser finished");
    	View progress = activity.findViewById(R.id.progressBar1);
    	View progress_text = activity.findViewById(R.id.textView1);
		progress_text.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        
        if(!isError){
        	view.setEnabled(true);
            view.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            progress_text.setVisibility(View.GONE);
            flag = 0;
            View previewLayout = activity.findViewById(R.id.preview_layout);
            // postInvalidate asks for a redraw of the preview layout and may be called from any
            // thread.
            previewLayout.postInvalidate();
        } else {
        	view.setEnabled(false);
            view.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            progress_text.setVisibility(View.GONE);
            // ERROR_CONNECT is the WebViewClient code for a failed server connection. Example:
            // ERROR_CONNECT gives flag 2 and dialog 2, while ERROR_TIMEOUT gives flag 1 and dialog
            // 1.
            if(ERROR_CONNECT == errorCode){
            	flag = 2;
            	if(!activity.isFinishing() && activity!=null)
            		activity.showDialog(2);
            }
            else{
            	flag = 1;
            	if(!activity.isFinishing() && activity!=null)
            		activity.showDialog(1);
            }
        }
        // The reset lets the next load start clean; without it, one error would keep every later
        // page hidden.
        isError = false;
        errorCode = -1;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.w("SylaRen","Browser received error");
        Log.w("SylaRen","Error Code "+errorCode);
        isError = true;
        this.errorCode = errorCode;
        view.setEnabled(false);
        view.setVisibility(View.GONE);
    }
	
}
