/*
 * Shows a saved collage read-only: executeTask asks the web service for the arranged layout of the
 * canvas ID from the launching intent, and the listener fills the SquareCollagePreviewView and the
 * title and description views as data arrives. Errors show a dialog whose Retry starts a fresh
 * load. The Create button leaves for MyGalleriesActivity and finishes this screen.
 */
package com.sylaren.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylaren.controls.SquareCollagePreviewView;
import com.sylaren.data.PhotoInfo;
import com.sylaren.utils.LoadPreviewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArrangedPreviewActivity extends CommonActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrange_preview);

		// The layout must be set first, because the callbacks find the canvas, title and
		// description views by ID.
		executeTask();

		// Load Google Ads
		this.loadGoogleAds();

		Button btnCreate = (Button) findViewById(R.id.btnCreate);
		btnCreate.setOnClickListener(clickListener);
	}

	/**
	 * Get the canvas ID from intent
	 */
	private String getCanvasIDFromIntent() {
		Intent intent = this.getIntent();
		String canvasID = "";

		String canvasExtra = this.getResources().getString(
				R.string.extra_canvasID);
		// A missing extra yields an empty canvas ID, which is still sent to the service.
		if (intent.hasExtra(canvasExtra)) {
			canvasID = intent.getStringExtra(canvasExtra);
			Log.i("===========", " canvasID = " + canvasID);
		}

		return canvasID;
	}

	/**
	 * Load the collage preview data to show.
	 */
	private void executeTask() {
		String canvasID = this.getCanvasIDFromIntent();

		String url = getString(R.string.WS_URL);
		String namespace = getString(R.string.WS_NAMESPACE);
		// This requests the arranged-data method rather than the new-data method, and the task
		// below is held only locally, so nothing here can cancel it.
		String method = getString(R.string.WS_ARRANGE_DATA_METHOD);

		// Add parameter here
		Map<String, String> params = new HashMap<String, String>();
		params.put("canvasid", canvasID);
		params.put("width", "630");
		params.put("height", "630");

		LoadPreviewData task = new LoadPreviewData(this, url, namespace,
				method, params, LoadPreviewData.DataType.COLLAGE);
		task.enableCacheFile(true, "preview");
		task.setListener(listener);
		task.execute(new ArrayList());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On API levels below 7 the first non-repeated back press calls onBackPressed, but the
		// event is not consumed and still goes on to the superclass handler.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.ECLAIR_MR1) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is ignored on this page.
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A fresh intent is used, so no extras from this screen carry over to the galleries
			// page.
			Intent intent = new Intent();
			intent.setClass(v.getContext(), MyGalleriesActivity.class);
			ArrangedPreviewActivity.this.startActivity(intent);
			ArrangedPreviewActivity.this.finish();
		}
	};

	private LoadPreviewData.SimpleLoadNewCollageListener listener = new LoadPreviewData.SimpleLoadNewCollageListener() {

		private ProgressDialog dialog;

		private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				ArrangedPreviewActivity.this.executeTask();
			}
		};

		@Override
		public void onPrepareExecution() {
		}

		@Override
		public void onProgressUpdate(ArrayList<PhotoInfo> collages) {

			// Each batch of collages is handed to the preview canvas as it arrives.
			SquareCollagePreviewView photoArrangeView = (SquareCollagePreviewView) ArrangedPreviewActivity.this
					.findViewById(R.id.canvas);
			photoArrangeView.setCollagesData(collages);
		}

		@Override
		public void onReceivedResult(ArrayList<PhotoInfo> collages) {

			// Only logs; the canvas is filled by onProgressUpdate.
			Log.d("SylaRen - ArrangeActivity", "onReceivedResult: collages:");
		}

		@Override
		public void onUpdateTitleDescription(String title, String description) {

			SquareCollagePreviewView photoArrangeView = (SquareCollagePreviewView) ArrangedPreviewActivity.this
					.findViewById(R.id.canvas);

			TextView titleView = (TextView) ArrangedPreviewActivity.this
					.findViewById(R.id.title);
			TextView descriptionView = (TextView) ArrangedPreviewActivity.this
					.findViewById(R.id.description);

			// An empty title leaves both text views unchanged, even when a description was sent.
			if (!title.equals("")) {
				titleView.setText(title);
				descriptionView.setText(description);
			}

			// When the description view's text equals the empty string, the canvas gets a
			// RelativeLayout BELOW rule tied to the title view.
			if (descriptionView.getText().equals("")
					|| descriptionView.getText() == null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoArrangeView
						.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.title);
				photoArrangeView.setLayoutParams(params);
			}
		}

		@Override
		public void onReceivedError(String message) {
			Log.d("SylaRen - ArrangeActivity", "onReceivedError: message:");

			// Retry starts a new load through executeTask; Cancel only dismisses, leaving whatever
			// had already been loaded on screen.
			new AlertDialog.Builder(ArrangedPreviewActivity.this)
					.setTitle("Error")
					.setMessage(message)
					.setNegativeButton(R.string.CANCEL, negativeListener)
					.setPositiveButton(R.string.RETRY, positiveListener).show();
		}
	};
}
