/*
 * Shows a web page for arranging a gallery's photos and moves to a preview once the arrangement is
 * submitted. onCreate reads the canvas and Facebook ids from the launching intent and joins them
 * with a key into the web service URL. It then sets up the WebView and loads that URL with a
 * BrowserFreeWebClient attached. The Next button swaps in a BrowserClientForSubmission and calls
 * the page's Submit() function. onResume reads the client's flag to re-show one of the two alert
 * dialogs built in onCreateDialog, whose Retry button reloads the page.
 */
package com.sylaren.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.sylaren.utils.BrowserClientForSubmission;
import com.sylaren.utils.BrowserFreeWebClient;

public class GalleryArrangeActivity extends CommonActivity {
	/**
	 * Launching intent, kept so btnListener can retarget it and pass its extras on.
	 */
	protected Intent intent;
	/**
	 * Screen that btnListener opens; it is protected, so a subclass can change it.
	 */
	protected Class<?> ACTIVITY = GalleryPreviewActivity.class;
	private String urlString;

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged here, and the screen stays as far as setup
		// got.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.arrange_activity);
			intent = getIntent();

			// Initialize button event
			Button btn_create = (Button) findViewById(R.id.btnCreate);
			btn_create.setOnClickListener(btnListener);

			// If an extra is missing, its id stays empty, so the query gets an empty value such as
			// cid= rather than failing.
			String facebookID = "";
			String facebookExtra = getResources().getString(
					R.string.extra_facebook);
			if (intent.hasExtra(facebookExtra)) {
				facebookID = intent.getStringExtra(facebookExtra);
				Log.i("===========", " facebookID = " + facebookID);
			}

			String canvasID = "";
			String canvasExtra = getResources().getString(
					R.string.extra_canvasID);
			if (intent.hasExtra(canvasExtra)) {
				canvasID = intent.getStringExtra(canvasExtra);
				Log.i("===========", " canvasID = " + canvasID);
			}

			// The key and base URL come from string resources and are joined with the two ids into
			// url?cid=<canvasID>&fid=<facebookID>&kid=<kid>. For example, canvasID "42" and
			// facebookID "7" give url?cid=42&fid=7&kid=<kid>.
			String kid = getString(R.string.WS_ARRANGEPHOTO_KEYCODE);
			String url = getString(R.string.WS_ARRANGEPHOTO_URL);

			// The hardware-acceleration window flag and the layer type below need API 11
			// (Honeycomb), so older devices skip them.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(
						android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

			// get a reference on the WebView
			final WebView myWebView = (WebView) findViewById(R.id.webview);

			// prerender
			myWebView.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			// LOAD_NO_CACHE makes every load, including a Retry reload, bypass the WebView cache.
			myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				myWebView
						.setLayerType(View.LAYER_TYPE_HARDWARE, null); // ANDROID Api level 11.
			}

			myWebView.getSettings().setJavaScriptEnabled(true);

			Log.w("===========", " SDK INT = " + android.os.Build.VERSION.SDK_INT);

			// API 7 and below use the older boolean plugin setting; later levels use
			// setPluginState.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1)
				myWebView.getSettings().setPluginsEnabled(true);
			else
				myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

			// add the extra param to the WS url
			urlString = url + "?cid=" + canvasID + "&fid=" + facebookID
					+ "&kid=" + kid;

			// load web url on the webview
			myWebView.loadUrl(urlString);

			// instantiate my own web client to handle loading errors
			client = new BrowserFreeWebClient(this);
			// onResume reads client.flag, so this assignment must happen in onCreate, before the
			// first onResume.
			myWebView.setWebViewClient(client);

			Button btnNext = (Button) findViewById(R.id.btnCreate);
			btnNext.setText("Next");
			// Replacing the web client sends later page events to the submission client, and the
			// javascript: URL runs the page's Submit() function. The runnable is what that client
			// is given to move on.
			btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.w("SylaRen", "Submit Arrange");
					BrowserClientForSubmission webClient = new BrowserClientForSubmission();
					webClient.setRunnable(new Runnable() {
						public void run() {
							// Reuses the launching intent so the canvas and Facebook extras reach
							// ArrangedPreviewActivity. finish() then removes this screen from the
							// back stack.
							Intent intent = getIntent();
							intent.setClass(GalleryArrangeActivity.this,
									ArrangedPreviewActivity.class);
							startActivity(intent);
							finish();
						}
					});

					myWebView.setWebViewClient(webClient);
					myWebView.loadUrl("javascript: Submit();");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("===========", " exception = " + e.getLocalizedMessage());
		}

	}

	/**
	 * Overridden without calling super, so Back does nothing on this screen.
	 */
	public void onBackPressed() {
		// do nothing
	}

	public void onResume() {
		super.onResume();

		// A positive flag is used as a dialog id. Dismissing first clears any managed dialog with
		// that id before it is shown again.
		if (client.flag > 0) {
			dismissDialog(client.flag);
			showDialog(client.flag);
		}
	}

	/**
	 * Factory method for creating the dialog that will be shown on internet
	 * connectivity or preview error situations
	 * 
	 * @param id
	 * @return dialog
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		// Ids other than 1 and 2 leave the title and message empty.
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

		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case AlertDialog.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
						}
					}
				});

		// Retry re-fetches whatever page the WebView currently holds.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case AlertDialog.BUTTON_NEGATIVE:
							dialog.dismiss();
							WebView myWebView = (WebView) findViewById(R.id.webview);
							myWebView.reload();
							break;
						}
					}
				});
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is the API level as a string, so it is parsed here. Every key event
		// still goes on to super.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.ECLAIR_MR1
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}

	private BrowserFreeWebClient client;

	/**
	 * Reuses the stored intent, retargeted to ACTIVITY, so its extras travel with it.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent.setClass(v.getContext(), ACTIVITY);
			startActivity(intent);
		}
	};

}
