/*
 * Shows a collage canvas for the canvas ID passed in the launching intent, loads its photo layout
 * from a web service, and lets the user save the rearranged layout back. executeTask starts a
 * LoadPreviewData task whose listener feeds photos into the SquarePhotoArrangement view and
 * records progress in loadingType. The Create button reads that state to decide whether to save,
 * warn that loading is still running, or offer a retry. executeSave serialises the canvas photos
 * to a JSON array and sends them with a SaveCollageData task, whose listener opens the preview
 * screen on success. Back presses ask for confirmation before cancelling the load and closing.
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

import com.sylaren.controls.SquarePhotoArrangement;
import com.sylaren.data.PhotoInfo;
import com.sylaren.enumType.ArrangeCollageType;
import com.sylaren.utils.LoadPreviewData;
import com.sylaren.utils.SaveCollageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArrangeActivity extends CommonActivity {

	/**
	 * Load state shared by the load listener, the retry dialogs and the Create button; it is null
	 * until the first listener callback, and while null a button click matches no branch and does
	 * nothing.
	 */
	private ArrangeCollageType loadingType;
	/**
	 * Kept in a field so that confirming exit in onBackPressed can cancel the running load;
	 * executeTask replaces it on each retry.
	 */
	private LoadPreviewData task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrange_layout);
		
		// The load starts only after the layout is set, because the listener callbacks look up the
		// canvas view by ID and need it inflated.
		executeTask();

		Log.w("Visibility", Integer.toString(this.getResources()
				.getInteger(R.integer.arrange_help_visibility)));

		Button btnCreate = (Button) findViewById(R.id.btnCreate);
		btnCreate.setOnClickListener(clickListener);
	}

	/**
	 * Get the canvas ID from intent
	 */
	private String getCanvasIDFromIntent() {
		Intent intent = this.getIntent();
		// The extra's key comes from a string resource; when the intent lacks that extra, an empty
		// ID is returned and sent to the service as it is.
		String canvasID = "";

		String canvasExtra = this.getResources().getString(
				R.string.extra_canvasID);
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
		String method = getString(R.string.WS_ARRANGE_NEW_DATA_METHOD);

		// Add parameter here
		Map<String, String> params = new HashMap<String, String>();
		// Every parameter reaches the service as a string, including the fixed 630 by 630 size
		// requested for the preview.
		params.put("canvasid", canvasID);
		params.put("width", "630");
		params.put("height", "630");

		if (task != null && task.isCancelled()) {
			task.cancel(true);
		}

		task = new LoadPreviewData(this, url, namespace, method, params,
				LoadPreviewData.DataType.COLLAGE);
		task.enableCacheFile(true, "preview");
		// Results come back through listener, which updates loadingType and fills the canvas view.
		task.setListener(listener);
		task.execute(new ArrayList());
	}

	/**
	 * Save the arranged collage data.
	 */
	private void executeSave() {
		// Get CanvasID
		String canvasID = this.getCanvasIDFromIntent();

		// Set up webservice info
		String url = getString(R.string.WS_ARRANGE_WSURL);
		String namespace = getString(R.string.WS_NAMESPACE);
		String method = getString(R.string.WS_ARRANGE_SAVE_COLLAGE_METHOD);

		// Collect the data
		SquarePhotoArrangement photoArrangeView = (SquarePhotoArrangement) this
				.findViewById(R.id.canvas);
		// Each photo serialises itself given its list index and the canvas scale, so the output
		// depends on the scale the view reports at save time.
		ArrayList<PhotoInfo> collages = photoArrangeView.getCollagesData();
		// Builds a JSON array by concatenation with commas only between elements: two photos A and
		// B give [A,B], and an empty canvas gives [].
		String data = "[";
		for (int i = 0; i < collages.size(); i++) {
			PhotoInfo photo = collages.get(i);
			data += photo
					.convertToJson(i, photoArrangeView.getCanvasScale());
			if (i < collages.size() - 1) {
				data += ",";
			}
		}
		data += "]";
		Log.d("SylaRen", "Save data = " + data);

		// Add parameter here
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", data);
		params.put("canvasid", canvasID);

		// Execute
		SaveCollageData task = new SaveCollageData(url, namespace, method,
				params);
		// This local task shadows the field, so onBackPressed cannot cancel a save; saveListener
		// shows the progress dialog and handles the outcome.
		task.setListener(saveListener);
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is the API level as a string. Below level 7 there is no framework call
		// to onBackPressed, so the first back key press routes there by hand and is consumed, so
		// the default handler cannot close the screen unconfirmed. Repeated key events are ignored
		// so that holding the key opens only one dialog.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.ECLAIR_MR1) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for confirmation instead of closing at once; Cancel only dismisses the dialog, while OK
	 * cancels any running load, clears the field and finishes the activity.
	 */
	@Override
	public void onBackPressed() {

		DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener onExitListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (task != null) {
					task.cancel(true);
					task = null;
				}

				finish();
				dialog.dismiss();
			}
		};

		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(R.string.MESSAGE_UPLOAD_CANCELLED)
				.setTitle(R.string.DIALOG_TITLE_ALERT)
				.setNegativeButton(R.string.DIALOG_BUTTON_CANCEL,
						onCancelListener)
				.setPositiveButton(R.string.DIALOG_BUTTON_OK, onExitListener);
		
		builder.show();
	}

	/**
	 * Chooses the action from loadingType: save once loading succeeded, a reminder while loading,
	 * or a retry prompt after a failure.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (loadingType == ArrangeCollageType.LOADING_SUCCESSED) {
				ArrangeActivity.this.executeSave();
			} else if (loadingType == ArrangeCollageType.LOADING) {

				DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};

				new AlertDialog.Builder(ArrangeActivity.this)
						.setTitle("Alert")
						.setMessage(
								getResources()
										.getString(
												R.string.MESSAGE_ARRANGE_LOADING))
						.setPositiveButton(R.string.OK, onOkListener).show();

			} else if (loadingType == ArrangeCollageType.LOADING_FAILED) {

				DialogInterface.OnClickListener onRetryListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The state is set to LOADING before restarting, so a tap during the retry
						// shows the loading reminder rather than another retry prompt.
						loadingType = ArrangeCollageType.LOADING;
						dialog.dismiss();

						ArrangeActivity.this.executeTask();
					}
				};

				new AlertDialog.Builder(ArrangeActivity.this)
						.setTitle("Alert")
						.setMessage(
								getResources()
										.getString(
												R.string.MESSAGE_ARRANGE_LOADING_FAILED))
						.setPositiveButton(R.string.RETRY, onRetryListener)
						.show();
			}
		}
	};

	/**
	 * Load callbacks: progress updates fill the canvas and mark the state as LOADING, the final
	 * result marks it LOADING_SUCCESSED, and an error marks it LOADING_FAILED and offers a retry.
	 */
	private LoadPreviewData.SimpleLoadNewCollageListener listener = new LoadPreviewData.SimpleLoadNewCollageListener() {

		private ProgressDialog dialog;

		private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same retry path as the Create button's failure dialog: LOADING first, then a new
				// load.
				loadingType = ArrangeCollageType.LOADING;
				dialog.dismiss();

				ArrangeActivity.this.executeTask();
			}
		};

		@Override
		public void onPrepareExecution() {
		}

		@Override
		public void onUpdateTitleDescription(String title, String description) {
		}

		@Override
		public void onProgressUpdate(ArrayList<PhotoInfo> collages) {

			// Each batch keeps the state at LOADING, so the Create button cannot start a save
			// until onReceivedResult runs.
			loadingType = ArrangeCollageType.LOADING;

			// Set the collage images
			SquarePhotoArrangement photoArrangeView = (SquarePhotoArrangement) ArrangeActivity.this
					.findViewById(R.id.canvas);
			photoArrangeView.setCollagesData(collages);
		}

		@Override
		public void onReceivedResult(ArrayList<PhotoInfo> collages) {

			Log.d("SylaRen - ArrangeActivity", "onReceivedResult: collages:");

			// Only the state changes here; the canvas is filled solely by onProgressUpdate.
			loadingType = ArrangeCollageType.LOADING_SUCCESSED;
		}

		@Override
		public void onReceivedError(String message) {
			loadingType = ArrangeCollageType.LOADING_FAILED;

			Log.d("SylaRen - ArrangeActivity", "onReceivedError: message:");

			new AlertDialog.Builder(ArrangeActivity.this)
					.setTitle("Error")
					.setMessage(message)
					.setNegativeButton(R.string.CANCEL, negativeListener)
					.setPositiveButton(R.string.RETRY, positiveListener).show();
		}
	};

	/**
	 * Save callbacks: onPrepareExecution opens the progress dialog that both outcome callbacks
	 * dismiss, so it must run before either of them, or dialog is still null.
	 */
	private SaveCollageData.SimpleLoadNewCollageListener saveListener = new SaveCollageData.SimpleLoadNewCollageListener() {

		private ProgressDialog dialog;

		private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// Retrying calls executeSave again, which rebuilds the JSON from the canvas as it
				// is now.
				ArrangeActivity.this.executeSave();
			}
		};

		@Override
		public void onSavedResult(boolean result) {

			Log.d("SylaRen - ArrangeActivity",
					"onSavedResult: collages:");

			dialog.dismiss();

			// Go to the collage preview page
			Intent intent = ArrangeActivity.this.getIntent();
			intent.setClass(ArrangeActivity.this, CollagePreviewActivity.class);
			intent.putExtra("PREVIEWONLY", false);
			ArrangeActivity.this.startActivity(intent);
			ArrangeActivity.this.finish();
		}

		@Override
		public void onSavedError(String message) {

			dialog.dismiss();
			Log.d("SylaRen - ArrangeActivity", "onReceivedError: message:");

			new AlertDialog.Builder(ArrangeActivity.this)
					.setTitle("Error")
					.setMessage(
							getResources().getString(
									R.string.ARRANGE_SAVE_ERROR))
					.setNegativeButton(R.string.CANCEL, negativeListener)
					.setPositiveButton(R.string.RETRY, positiveListener).show();
		}

		@Override
		public void onPrepareExecution() {
			dialog = ProgressDialog.show(ArrangeActivity.this, "", "Saving ...");
		}
	};
}
