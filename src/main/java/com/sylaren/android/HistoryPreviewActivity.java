/*
 * Shows a web preview of one canvas in a WebView, built from the "canvasID" and "facebookID"
 * extras of the launching intent, with an optional edit button that opens GallerySettingActivity.
 * onCreate wires the buttons, while onResume stores the launching intent in the shared intent
 * field, picks the preview URL and loads it through a BrowserFreeWebClient. The edit button and
 * the dialog handlers read their extras from that field, so they rely on onResume having run.
 * Results from the settings screen are passed back to the caller with a CANVASID extra added, and
 * a deletion result closes the preview.
 */
package com.sylaren.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.sylaren.utils.BrowserFreeWebClient;

public class HistoryPreviewActivity extends CommonActivity {

	/**
	 * Assigned from getIntent() in onResume, and read by settingListener and the Retry handler of
	 * the error dialog.
	 */
	protected Intent intent;
	/**
	 * Title handed to the settings screen: taken from the "Title" extra when editing is allowed,
	 * replaced by NEWTITLE after a settings result, and otherwise left as the empty string.
	 */
	private String mTitle ="";
	/**
	 * Matched as a switch case in onActivityResult to recognise results from
	 * GallerySettingActivity.
	 */
	private final int mRequestCode = 10001;
    BrowserFreeWebClient client;
    protected Class<?> ACTIVITY = MyGalleriesActivity.class;
    
    private View.OnClickListener settingListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the outer intent field before the local intent declared next shadows it; note
			// the outgoing key is lowercase "canvasid".
			String canvasID = intent.getStringExtra("canvasID");
			Intent intent = new Intent();
			intent.setClass(v.getContext(), GallerySettingActivity.class);
			intent.putExtra("canvasid", canvasID);
			intent.putExtra("canvasTitle", mTitle);
			startActivityForResult(intent,mRequestCode);
			
		}
	};
    
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historypreviewlayout);
		
		// Both branches attach the same listener, and only visibility differs, so the button
		// exists in the layout either way.
		boolean allowEdit = this.getIntent().getBooleanExtra("ALLOWEDIT",false);
		if(allowEdit){
			mTitle = this.getIntent().getStringExtra("Title");
			Button btnEdit = (Button) findViewById(R.id.btnEdit);
			btnEdit.setOnClickListener(settingListener);
			btnEdit.setVisibility(View.VISIBLE);
		}else{
			Button btnEdit = (Button) findViewById(R.id.btnEdit);
			btnEdit.setOnClickListener(settingListener);
			btnEdit.setVisibility(View.GONE);
		}
		loadGoogleAds();
		
		Button btn_create =  (Button) findViewById(R.id.btnCreate);
		// The create button only finishes this activity, returning to whatever started it.
		btn_create.setOnClickListener(btnListener);				

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) 
	        {
	            case mRequestCode:
	            	if(resultCode == Activity.RESULT_OK)
	                {
	            		// A result carrying both NEWTITLE and NEWDESCRIPTION means the settings
	            		// were edited, so the page is reloaded and mTitle updated for the next
	            		// settings launch.
	            		if(data.hasExtra("NEWTITLE") && data.hasExtra("NEWDESCRIPTION"))
	                	{
	            			WebView myWebView = (WebView) findViewById(R.id.webview);
	            			myWebView.reload();
	            			mTitle = data.getStringExtra("NEWTITLE");
	                	}
	            		// Adds this canvas id under CANVASID to the settings result and returns it
	            		// as this activity's result; for canvasID "42" with NEWTITLE "Trip", the
	            		// caller receives CANVASID="42" and NEWTITLE="Trip" together.
	            		Intent cidIntent = new Intent();
	               		cidIntent.putExtra("CANVASID", getIntent().getStringExtra("canvasID"));
	               	    data.putExtras(cidIntent);  
	               	    setResult(Activity.RESULT_OK, data);
	                }
	            	if(resultCode == Activity.RESULT_OK)
	                {
	            		// On a deletion result the preview of the removed canvas is closed; the
	            		// result set above already carries DELETED and CANVASID back to the
	            		// caller.
	            		if(data.hasExtra("CANVASID") && data.hasExtra("DELETED") && data.getBooleanExtra("DELETED", false))
	                	{
	            			finish();
	            			
	            		}
	                }
	            	break;
	            default:
	        }
	 }

	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	
	
	@Override
	public void onResume() {
		this.intent = getIntent();
		
		String facebookID = this.intent
				.getStringExtra("facebookID");
		String canvasID = this.intent.getStringExtra("canvasID");

		String kid = getString(R.string.preview_keycode);
		String url = "";
		
		String packageName = this.getPackageName();
		
		// The HTML5 preview URL is used only when the SDK is at least Ice Cream Sandwich and the
		// package equals PACKAGE_NAME; SDK 14 in another package still gets the non-HTML5 URL.
		if (Integer.valueOf(
				android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
				packageName.equals(this.getResources().getString(R.string.PACKAGE_NAME))) {
			Log.w("SylaRen","HTML5");
			url = getString(R.string.preview_url_html5);
		} else {
			Log.w("SylaRen","non-HTML5");
			url =  getString(R.string.preview_url);	
		}

		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);

		myWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		myWebView
				.getSettings()
				.setCacheMode(
						android.webkit.WebSettings.LOAD_NO_CACHE); // always load from the network
		myWebView.getSettings().setJavaScriptEnabled(true);
		Log.w("===========", " " + Build.VERSION.SDK_INT);

		// setPluginsEnabled is used up to Eclair MR1, and setPluginState on newer versions.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
			myWebView.getSettings().setPluginsEnabled(true);
		else
			myWebView
					.getSettings()
					.setPluginState(
							android.webkit.WebSettings.PluginState.ON);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Query example: preview_url?cid=42&fid=123&kid=<preview_keycode>&ds=480, where ds is the
		// display width in pixels.
		myWebView.loadUrl(url +
				"?cid=" + canvasID + "&fid="
				+ facebookID + "&kid=" + kid + "&ds="+ screenWidth);

		// A new client is created on every resume, and it is attached after loadUrl has been
		// called.
		client = new BrowserFreeWebClient(this);

		myWebView.setWebViewClient(client);
		myWebView.setWebChromeClient(new WebChromeClient());
		
		super.onResume();
		// re-show an error dialog the web client has flagged
		if(client.flag > 0){
			dismissDialog(client.flag);
			showDialog(client.flag);
		}
	}

	/**
	 * Ids 1 and 2 select the no-internet and error messages; any other id yields an "OK"/"Retry"
	 * dialog with an empty title and message.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
	    String title = "";
	    String message = "";
	    
	    
	    switch(id) {
	    case 1:
	    	title = "Alert";
	        message = getString(R.string.ERROR_PREVIEW_INTERNET_UNAVAILABLES);
	        break;
	    case 2:
	    	title = "Alert";
	        message = getString(R.string.ERROR_PREVIEW_OCCURRED);
	        break;
	    default:
	        break;
	    }
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    AlertDialog dialog = builder.create();
	    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which) {
	            case AlertDialog.BUTTON_NEUTRAL:
	            	dialog.dismiss();
	                break;
	            }
	        }
	    });
	    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry", new DialogInterface.OnClickListener() {
	        @Override
	    	public void onClick(DialogInterface dialog, int which) {
	            switch (which) {
	            case AlertDialog.BUTTON_NEGATIVE:
	            	final String facebookID = HistoryPreviewActivity.this
							.intent.getStringExtra("facebookID");
					final String canvasID = HistoryPreviewActivity.this
							.intent.getStringExtra("canvasID");
					String kid = getString(R.string.preview_keycode);
					String previewURL = "";
					
					if (Integer.valueOf(
							android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
							getPackageName().equals(getResources().getString(R.string.PACKAGE_NAME))) {
						Log.w("SylaRen","HTML5");
						previewURL = getString(R.string.preview_url_html5);
					} else {
						Log.w("SylaRen","non-HTML5");
						previewURL =  getString(R.string.preview_url);	
					}

					// Retry closes the dialog and reloads the page already in the WebView instead
					// of loading a new URL.
					dialog.dismiss();
					WebView myWebView = (WebView) findViewById(R.id.webview);
					myWebView.reload();
	                break;
	            }
	        }
	    });
	    return dialog;
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				event.getRepeatCount();
			}
		}
		// Every key event is passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
