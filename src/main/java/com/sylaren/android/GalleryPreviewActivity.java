/*
 * Shows a web preview of a canvas inside a WebView and lets the user post that canvas to Facebook.
 * onCreate builds the preview address from the canvas and Facebook IDs in the launching intent, a
 * keycode string and the screen width, and picks an HTML5 or plain address by API level and
 * package name. The create button first asks Facebook for publish permission, and only on success
 * does executePost run a PostGalleryTask. That task reports back through listener, which shows
 * progress, then a success, privacy or retry dialog. Page-load problems are recorded in
 * client.flag, which onResume turns back into a managed dialog built by onCreateDialog.
 */
package com.sylaren.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.Session;
import com.sylaren.utils.BrowserFreeWebClient;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.webservice.task.POSTING_RESULT;
import com.sylaren.webservice.task.PostGalleryTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GalleryPreviewActivity extends CommonActivity
{
    /**
     * Screen opened when the user confirms the "Posted Successfully" dialog.
     */
    protected Class<?> ACTIVITY = MyGalleriesActivity.class;

    protected Intent intent;
    /**
     * Assigned only at the end of onCreate's try block; onResume reads its flag to decide which
     * dialog id, if any, to show again.
     */
    BrowserFreeWebClient client;

    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Posting needs the publish_actions permission, so executePost runs only from
            // resultingAction; a cancelled login leaves the screen unchanged.
            facebook.authenticateWithPublish(Arrays.asList("publish_actions"),
                new FacebookCallback() {

                @Override public void resultingAction() {
                    executePost();
                }

                @Override public void resultingCancelled() {

                }
            });
        }
    };

    /**
     * The task's callbacks share one ProgressDialog: onPrepareExecution creates it, and both
     * onReceivedResult and onReceivedError dismiss it, so onPrepareExecution must run before
     * either of them.
     */
    private PostGalleryTask.SimplePostGalleryListener listener = new PostGalleryTask.SimplePostGalleryListener() {

        private ProgressDialog dialog;

        private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            // Retry runs executePost again, which builds a fresh task wired to this same listener.
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                executePost();
            }
        };

        private DialogInterface.OnClickListener postSuccessListener = new DialogInterface.OnClickListener() {

            // After a successful post, the user is moved to the ACTIVITY screen.
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(GalleryPreviewActivity.this, ACTIVITY);
                startActivity(intent);
            }
        };

        private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        @Override
        public void onReceivedResult(POSTING_RESULT data)
        {
            dialog.dismiss();
            // Three outcomes: SUCCESS offers only OK; ONLYME means the gallery's privacy is too
            // narrow, so retrying would not help and only OK is offered; any other result offers
            // Cancel or Retry.
            if ( data == POSTING_RESULT.SUCCESS ) {
                new android.app.AlertDialog.Builder(GalleryPreviewActivity.this)
                .setTitle("Message")
                .setMessage("Posted Successfully")
                .setPositiveButton("OK", postSuccessListener).show();

            }
            else if ( data == POSTING_RESULT.ONLYME ) {
                new android.app.AlertDialog.Builder(GalleryPreviewActivity.this)
                .setTitle("Error")
                .setMessage("\"Your privacy setting must be set to 'Everyone' or 'Only My Friends' to post to" +
                            " Facebook you can change this in the edit detail screen\"")
                .setPositiveButton("OK", negativeListener).show();
            }
            else {
                new android.app.AlertDialog.Builder(GalleryPreviewActivity.this)
                .setTitle("Error")
                .setMessage("Failed to post on Facebook. Please try again.")
                .setNegativeButton(R.string.CANCEL, negativeListener)
                .setPositiveButton(R.string.RETRY, positiveListener).show();

            }
        }

        @Override
        public void onReceivedError(String message)
        {
            // A transport or service error offers the same Cancel or Retry choice, showing the
            // task's own message.
            dialog.dismiss();
            new android.app.AlertDialog.Builder(GalleryPreviewActivity.this)
            .setTitle("Error")
            .setMessage(message)
            .setNegativeButton(R.string.CANCEL, negativeListener)
            .setPositiveButton(R.string.RETRY, positiveListener).show();
        }

        @Override
        public void onPrepareExecution()
        {
            dialog = ProgressDialog.show(GalleryPreviewActivity.this,
             "", "Posting ...");
        }

    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        try
        {
            // All setup sits in one try block, so an exception at any step is logged and the rest
            // of the screen is left unset.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gallerypreviewlayout);
            intent = getIntent();

            // admob
            loadGoogleAds();

            Button btn_create = (Button) findViewById(R.id.btnCreate);
            btn_create.setOnClickListener(btnListener);

            // Missing extras stay as empty strings, so the address still carries "fid=" and "cid="
            // with nothing after them.
            String facebookID = "";
            String facebookExtra = this.getResources().getString(R.string.extra_facebook);
            if (intent.hasExtra(facebookExtra))
            {
                facebookID = intent.getStringExtra(facebookExtra);
                Log.i("===========", " facebookID = " + facebookID);
            }

            String canvasID = "";
            String canvasExtra = this.getResources().getString(R.string.extra_canvasID);
            if (intent.hasExtra(canvasExtra))
            {
                canvasID = intent.getStringExtra(canvasExtra);
                Log.i("===========", " canvasID = " + canvasID);
            }

            String kid = getString(R.string.preview_keycode);

            String url;
            String packageName = this.getPackageName();
            // Build.VERSION.SDK is the API level as a string, parsed here. The HTML5 preview is
            // used only on API 14 or higher and only when the running package name equals the
            // PACKAGE_NAME resource.
            if ((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && packageName.equals(getResources().getString(R.string.PACKAGE_NAME)))
            {
                Log.w("SylaRen", "HTML5");
                url = getString(R.string.preview_url_html5);
            } else
            {
                Log.w("SylaRen", "non-HTML5");
                url = getString(R.string.preview_url);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                // Window hardware acceleration exists from API 11, so it is requested only there.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            WebView myWebView = (WebView) findViewById(R.id.webview);
            myWebView.getSettings().setUseWideViewPort(true);
            myWebView.getSettings().setLoadWithOverviewMode(true);

            myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Caching is disabled so every load fetches the current canvas preview.
            myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
                myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            myWebView.getSettings().setJavaScriptEnabled(true);
            Log.w("===========", " SDK INT = " + android.os.Build.VERSION.SDK_INT);
            // setPluginsEnabled is used up to API 7; newer levels use setPluginState instead.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1)
                myWebView.getSettings().setPluginsEnabled(true);
            else
                myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

            // Width of the default display in pixels, sent as ds so the page can size itself.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

            // For example, canvas 42, Facebook ID 7, keycode K and a 480-pixel screen give url +
            // "?cid=42&fid=7&kid=K&ds=480".
            String urlString = url + "?cid=" + canvasID + "&fid=" + facebookID + "&kid=" + kid + "&ds=" + screenWidth;
            myWebView.loadUrl(urlString);

            client = new BrowserFreeWebClient(this);
            myWebView.setWebViewClient(client);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("===========", " exception = " + e.getLocalizedMessage());
        }

    }

    @Override
	public void onResume () {
        super.onResume();

        // A positive flag names the dialog id the web client recorded. The dialog is dismissed and
        // shown again so it appears after the activity returns.
        if (client.flag > 0) {
        	dismissDialog(client.flag);
        	showDialog(client.flag);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {

    	// Ids 1 (no internet) and 2 (general error) get a title and message; any other id yields a
    	// dialog with both left empty.
    	String message = "";
    	String title = "";
    	switch (id) {
    	case 1:
    		title = "Alert";
    		message = getString(R.string.ERROR_PREVIEW_INTERNET_UNAVAILABLES);
    		break;
    	case 2:
    		title = "Alert";
    		message = getString(R.string.ERROR_PREVIEW_OCCURRED);
    		break;
    	}

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    final AlertDialog dialog = builder.create();

	    // OK only closes the dialog.
	    dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
		       switch (which) {
		       case DialogInterface.BUTTON_NEUTRAL:
		    	   dialog.dismiss();
		    	   break;
		       default:
		    	   break;
		       }
	        }
	    });

	    // Retry closes the dialog and reloads whatever page the WebView currently holds.
	    dialog.setButton(dialog.BUTTON_NEGATIVE, "Retry", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which) {
	            case DialogInterface.BUTTON_NEGATIVE:
	            	String facebookID = intent.getStringExtra("facebookID");
	            	String canvasID = intent.getStringExtra("canvasID");
	            	String kid = getString(R.string.preview_keycode);

	                String url;
	            	String packageName = GalleryPreviewActivity.this.getPackageName();
	                if ((Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && packageName.equals(GalleryPreviewActivity.this.getResources().getString(R.string.PACKAGE_NAME)))
	                {
	                	url = getString(R.string.preview_url_html5);
	                	Log.w("SylaRen", "HTML5");
	                }
	                else
	                {
	                	Log.w("SylaRen", "NO HTML5");
	                	url = getString(R.string.preview_url);
	                }

	                dialog.dismiss();

	            	WebView myWebView = (WebView) findViewById(R.id.webview);
	            	myWebView.reload();

	                break;
	            default:
	                break;
	            }
	        }
	    });

	    return dialog;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.ECLAIR_MR1)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                event.getRepeatCount();
            }
        }

        // Key handling always ends in the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so that pressing Back does not close this screen.
     */
    public void onBackPressed()
    {
        return;
    }


    /**
     * Needs an active Facebook session for the access token; btnListener reaches this only after
     * authentication succeeds. Parameter keys and the service address come from string resources.
     * The listener is attached before execute so that onPrepareExecution reaches it.
     */
    private void executePost() {
        String canvasID = getIntent().getStringExtra(getString(R.string.extra_canvasID));
        String facebookUID = getIntent().getStringExtra(getString(R.string.extra_facebook));
        String url = getString(R.string.TEMPORARY_URL);
        String namespace = getString(R.string.WS_NAMESPACE);
        String method = getString(R.string.POST_METHOD);
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.PARAM_canvasID), canvasID);
        params.put(getString(R.string.PARAM_FACEBOOKID), facebookUID);
        params.put(getString(R.string.PARAM_ACCESSTOKEN), Session.getActiveSession().getAccessToken());
        PostGalleryTask postTask = new PostGalleryTask(this, url, namespace, method, params);
        postTask.setListener(listener);
        postTask.execute();
    }

}
