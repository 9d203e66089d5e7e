/*
 * Drives a WebView through a submission: every navigation loads in the same view, a progress
 * dialog is shown while each page loads, and the query string of each finished page decides the
 * outcome. A query containing result=success closes the dialog and then runs the Runnable given
 * through setRunnable on the view's thread. Any other non-empty query closes the dialog and shows
 * an error alert. A missing or empty query only closes the dialog.
 */
package com.sylaren.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserClientForSubmission extends WebViewClient{

	public ProgressDialog progressDialog;
	private Runnable runnableFunc;
	
	public BrowserClientForSubmission() {
	}
	
	/**
	 * Returning true after loading the URL itself keeps every link and redirect inside this
	 * WebView.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.w("SylaRen", "Browser OverrideUrlLoading");
		view.loadUrl(url);
		return true;
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A new dialog is created on every page start (each redirect starts a page), so the one
		// shown for the page before is dismissed first.
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = ProgressDialog.show(view.getContext(), "", "Please wait while saving");
	}

	public void setRunnable(Runnable func){
		runnableFunc = func;
	}
	  
	public void onPageFinished(WebView view, String url) {
		Log.w("SylaRen","Browser finished");
		URL parsedURL = null;
		try {
			parsedURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		Log.w("SylaRen","Check submission ok");
		// A URL that fails to parse leaves parsedURL null and takes the plain dismiss branch.
		// Example: ...?result=success&id=3 takes the success path, and ...?result=fail shows the
		// alert.
		if (parsedURL!=null && parsedURL.getQuery()!=null && !parsedURL.getQuery().equals("")) {
			if (parsedURL.getQuery().contains("result=success")){
				Log.w("SylaRen","Submission success");
				// The success work is posted to the view's message queue, so it runs after this
				// callback has returned.
				view.post(new Runnable() {

		            @Override
		            public void run() {
		        		progressDialog.dismiss();
	        			runnableFunc.run();
		            }
		        });
			} else {
				progressDialog.dismiss();
				new AlertDialog.Builder(view.getContext())
				.setTitle("Alert")
				.setMessage("Error has occurred").show();
			}
			
		} else {
			Log.w("SylaRen","Dismiss");
			progressDialog.dismiss();
		}
		Log.w("SylaRen","Done"); 
	}

	@Override
    public void onReceivedError(WebView view, int errorCode,
	        String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.w("SylaRen","Error Code = "+errorCode);
        Log.w("SylaRen",description);
    }
}
