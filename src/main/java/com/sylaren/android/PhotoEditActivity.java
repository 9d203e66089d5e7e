/*
 * Lets the user edit the title, description and rotation of the PhotoData list passed in the
 * intent extra "image_ids", and then sends that list on. Clicking a thumbnail shows its preview,
 * fills the two text fields and records its index. Losing focus in either field writes both texts
 * back into the photo tagged on the title view. Each preview load turns off thumbnail clicks and
 * rotation until it finishes. The Preview button checks the network, authenticates with Facebook
 * and runs AccountCreationTask. On success it starts ACTIVITY with the edited photos and the
 * returned result.
 */
package com.sylaren.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaren.adapter.GalleryArrayAdapter;
import com.sylaren.controls.ExGalleryView;
import com.sylaren.controls.ImagePreviewView;
import com.sylaren.data.PhotoData;
import com.sylaren.task.AccountCreationTask;
import com.sylaren.task.PhotoDataImageTask;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.Global;
import com.sylaren.utils.SimpleDialog;

import java.util.ArrayList;

public class PhotoEditActivity extends CommonActivity {

	protected final String user_preference = "USER_PREF";

	/**
	 * Activity started by the account listener's onSuccess. It is protected and non-final, so a
	 * subclass may assign another class.
	 */
	protected Class<?> ACTIVITY = GallerySaveActivity.class;
	/**
	 * Read once in onCreate. The same PhotoData objects are edited in place and passed on
	 * unchanged in onSuccess.
	 */
	protected ArrayList<PhotoData> image_ids;
	/**
	 * Index of the last clicked thumbnail. The gallery uses it to reselect that item after each
	 * size change.
	 */
	protected int current_position = 0;

	/**
	 * A new dialog is created on each Preview click. It is dismissed on Facebook cancel, account
	 * success or account error.
	 */
	private ProgressDialog dialog;
	private View.OnFocusChangeListener txtViewFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus loss, both fields are saved at once, whichever field lost focus. Before any
			// thumbnail is clicked, the title view has no tag, so nothing is saved.
			if (!hasFocus) {
				ExGalleryView view = (ExGalleryView) findViewById(R.id.gallery1);
				TextView titleView = (TextView) findViewById(R.id.txt_title);
				TextView descriptionView = (TextView) findViewById(R.id.txt_description);
				PhotoData data = (PhotoData) titleView.getTag();

				if (data != null) {
					data.setTitle(titleView.getText().toString());
					data.setDescription(descriptionView.getText().toString());
				}
			}
		}
	};

	/**
	 * Each time the gallery changes size, this builds a fresh adapter over image_ids.
	 */
	private ExGalleryView.SimpleGalleryListener sizeChangedListener = new ExGalleryView.SimpleGalleryListener() {

		@Override
		public void onSizeChangedListener(int w, int h, int oldw, int oldh) {
			ExGalleryView gallery_control = (ExGalleryView) findViewById(R.id.gallery1);

			GalleryArrayAdapter adapter = new GalleryArrayAdapter(
					PhotoEditActivity.this);
			adapter.setSelectedGallery(image_ids);
			adapter.hasMargin(false);
			((ExGalleryView) findViewById(R.id.gallery1)).setAdapter(adapter);
			adapter.notifyDataSetChanged();
			gallery_control.setOnItemClickListener(click_thumbnail);
			// The simulated click runs click_thumbnail for current_position, so the preview and
			// text fields match the reselected item.
			gallery_control.setSelection(current_position, true);
			gallery_control.performItemClick(gallery_control.getSelectedView(),
					current_position, 0);
			// Registers this listener on the gallery again.
			gallery_control.setGalleryListener(sizeChangedListener);

		}

	};
	/**
	 * Installed on the preview view by loadPreviewImage. While an image loads, no thumbnail click
	 * or rotation can start another load or change the tagged photo.
	 */
	private PhotoDataImageTask.PhotoDataTaskListener mListener = new PhotoDataImageTask.PhotoDataTaskListener() {

		@Override
		public void OnBegin(Object sender) {
			ImageButton rotateCW = (ImageButton) findViewById(R.id.rotateCW);
			ImageButton rotateCCW = (ImageButton) findViewById(R.id.rotateCCW);
			ExGalleryView gallery_control = (ExGalleryView) findViewById(R.id.gallery1);
			gallery_control.setOnItemClickListener(null);

			rotateCW.setEnabled(false);
			rotateCCW.setEnabled(false);

		}

		@Override
		public void OnFinished(Object sender, Bitmap bitmap) {
			ImagePreviewView iView = (ImagePreviewView) findViewById(R.id.image);

			// A null bitmap keeps the image already shown, but the progress indicator is still
			// removed.
			if (bitmap != null)
				iView.setImageBitmap(bitmap);

			iView.removeProgress();

			ImageButton rotateCW = (ImageButton) findViewById(R.id.rotateCW);
			ImageButton rotateCCW = (ImageButton) findViewById(R.id.rotateCCW);
			ExGalleryView gallery_control = (ExGalleryView) findViewById(R.id.gallery1);
			gallery_control.setOnItemClickListener(click_thumbnail);

			rotateCW.setEnabled(true);
			rotateCCW.setEnabled(true);

		}

	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savestated) {
		super.onCreate(savestated);

		this.setContentView(R.layout.photoeditlayout);
		// set the hide keyboard handler to the linear layout control
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		layout1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideKeyboard(v);

				// Returning false leaves the touch unconsumed, so it still reaches other handlers
				// after the keyboard is hidden.
				return false;
			}

		});

		loadGoogleAds();
		image_ids = getIntent().getParcelableArrayListExtra("image_ids");

		Button btnPreview = (Button) findViewById(R.id.btnPreview);
		// The Preview button starts the Facebook and account flow in accessFacebook, not an image
		// preview.
		btnPreview.setOnClickListener(accessFacebook);

		ImageButton rotateCW = (ImageButton) findViewById(R.id.rotateCW);
		ImageButton rotateCCW = (ImageButton) findViewById(R.id.rotateCCW);
		// Both rotate buttons share one listener, which branches on the clicked view's id.
		rotateCW.setOnClickListener(click_rotate);

		rotateCCW.setOnClickListener(click_rotate);

		ExGalleryView gallery_control = (ExGalleryView) findViewById(R.id.gallery1);
		gallery_control.setGalleryListener(sizeChangedListener);

		TextView titleView = (TextView) findViewById(R.id.txt_title);
		TextView descriptionView = (TextView) findViewById(R.id.txt_description);

		titleView.setOnFocusChangeListener(txtViewFocusListener);
		descriptionView.setOnFocusChangeListener(txtViewFocusListener);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public View.OnClickListener click_rotate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImagePreviewView iView = (ImagePreviewView) findViewById(R.id.image);
			// This is the photo that loadPreviewImage tagged. If no preview has loaded yet, the
			// tag is null, and the resulting exception is only logged by the catch below.
			PhotoData photo = (PhotoData) iView.getTag();

			try {

				Log.w("SylaRen", "ImagePreviewView class: LoadingImage: A "
						+ v.getId() + " " + R.id.rotateCW
						+ (v.getId() == R.id.rotateCW));
				int rotation;
				if (v.getId() == R.id.rotateCW) {

					// Rotation is changed by 90 degrees per click and never wrapped. For example,
					// four clockwise clicks from 0 give 360, and one counter-clockwise click from
					// 0 gives -90.
					rotation = photo.getRotation();
					rotation += 90;
					photo.setRotation(rotation);
					loadPreviewImage(photo);
					Log.w("SylaRen", "ImagePreviewView class: LoadingImage: B");

				}

				else if (v.getId() == R.id.rotateCCW) {

					rotation = photo.getRotation();
					rotation -= 90;
					photo.setRotation(rotation);
					loadPreviewImage(photo);
					Log.w("SylaRen", "ImagePreviewView class: LoadingImage: B");

				}

			} catch (Exception e) {
				Log.w("SylaRen", "ImagePreviewView class: LoadingImage: "
						+ e.getMessage());
			}

		}
	};

	public AdapterView.OnItemClickListener click_thumbnail = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			TextView titleView = (TextView) findViewById(R.id.txt_title);
			TextView descriptionView = (TextView) findViewById(R.id.txt_description);
			// Clearing focus first fires txtViewFocusListener. That saves any pending edits into
			// the previously shown photo before the title view's tag is replaced below.
			titleView.clearFocus();
			descriptionView.clearFocus();

			// Only the on-screen children are reset to the unselected colour. The clicked view is
			// then highlighted.
			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				view.setBackgroundColor(view
						.getContext()
						.getResources()
						.getColor(
								com.sylaren.android.R.color.thumbnail_medium_unselected));
			}

			PhotoData data = (PhotoData) v.getTag();

			v.setBackgroundColor(v.getResources().getColor(
					com.sylaren.android.R.color.thumbnail_medium_selected));

			loadPreviewImage(data);

			titleView.setText(data.getTitle());
			descriptionView.setText(data.getDescription());
			// From here on, the focus listener writes edits into this photo.
			titleView.setTag(data);
			current_position = position;

		}
	};

	// Handlers for the authentication with Facebook
	public View.OnClickListener accessFacebook = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			Log.w("Facebook", "a");
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Goes on only when an active network is connected. Otherwise an alert is shown and
			// nothing else happens.
			if (info != null && info.isConnected()) {
				
				TextView text_title = (TextView) findViewById(R.id.txt_title);
				TextView text_description = (TextView) findViewById(R.id.txt_description);
				// Clearing focus saves any pending edits to the current photo before the photos
				// are sent on.
				text_title.clearFocus();
				text_description.clearFocus();

				Log.w("Facebook", "b");
				dialog = new ProgressDialog(PhotoEditActivity.this);
				dialog.setTitle("");
				dialog.setMessage("Accessing Facebook");
				dialog.setCancelable(false);
				dialog.show();
				// On success, the stored Facebook id and names are read through Global and passed
				// to AccountCreationTask. The listener field handles the task's result.
				facebook.authenticate(new FacebookCallback() {

					@Override
					public void resultingAction() {
						Log.w("Facebook", "facebook 1");
						// GET THE FACEBOOK ID of the user that authenticated
						// the access.
						// PERFORM IMMEDIATELY THE ACCOUNT CREATION TASK

						String id = Global.getFBID(PhotoEditActivity.this);
						Global.getFBName(PhotoEditActivity.this);
						String firstname = Global
								.getFBFirstname(PhotoEditActivity.this);
						String lastname = Global
								.getFBLastname(PhotoEditActivity.this);

						AccountCreationTask.AccountCreationData data = new AccountCreationTask.AccountCreationData();
						data.mID = id;
						data.mFirstname = firstname;
						data.mLastname = lastname;
						AccountCreationTask accountTask = new AccountCreationTask(
								PhotoEditActivity.this);
						accountTask.execute(data);
						accountTask.setListener(listener);

					}

					@Override
					public void resultingCancelled() {

						// On cancellation, the flow ends here, so the dialog goes away and the
						// button can be pressed again.
						dialog.dismiss();
						Button btn_next = (Button) v;
						btn_next.setEnabled(true);

					}

				});

				Button btn_next = (Button) v;
				// The button is disabled so a second press cannot start another flow. It is
				// re-enabled on cancel, success or error.
				btn_next.setEnabled(false);

			} else {

				SimpleDialog
						.showAlert(
								"Alert",
								"Unable to continue because there is no internet connection. Please check your internet connection and try again",
								PhotoEditActivity.this);

			}

		}

	};
	/**
	 * onSuccess forwards the task's result string as "canvasid", together with the Facebook
	 * identity and the edited photo list. Both outcomes dismiss the dialog and re-enable the
	 * Preview button.
	 */
	private AccountCreationTask.SimpleAccountCreationListener listener = new AccountCreationTask.SimpleAccountCreationListener() {

		@Override
		public void onSuccess(Object sender, String result) {
			// Retrieve the account id provided

			String id = Global.getFBID(PhotoEditActivity.this);
			String name = Global.getFBName(PhotoEditActivity.this);
			String firstname = Global
					.getFBFirstname(PhotoEditActivity.this);
			String lastname = Global
					.getFBLastname(PhotoEditActivity.this);

			Intent intent = new Intent();
			
			intent.setClass(getApplication(), ACTIVITY);
			intent.putParcelableArrayListExtra("image_ids", image_ids);
			intent.putExtra("canvasid", result);
			intent.putExtra("userid", id);
			intent.putExtra("name", name);
			intent.putExtra("lastname", lastname);
			intent.putExtra("firstname", firstname);
			startActivity(intent);

			// Any exception from dismissing is logged and ignored, so the button below is still
			// re-enabled.
			try {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			} catch (Exception e) {
				Log.w("Dialog Exception", "Exception from dialog");
			}
			Button btnPreview = (Button) findViewById(R.id.btnPreview);
			btnPreview.setEnabled(true);

		}

		@Override
		public void onError(Object sender, String message) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			Button btnPreview = (Button) findViewById(R.id.btnPreview);
			btnPreview.setEnabled(true);

		}

	};

	/**
	 * Registers mListener, shows the progress view and starts loading the photo. The view is then
	 * tagged with that photo so click_rotate can find it.
	 */
	public void loadPreviewImage(PhotoData photo) {
		Log.w("SylaRen", "ImagePreviewView class: LoadingImage: C");
		ImagePreviewView previewImage = (ImagePreviewView) findViewById(R.id.image);
		previewImage.setListener(mListener);
		previewImage.showProgress(this, R.id.loading);

		previewImage.loadingImage(photo);
		previewImage.setTag(photo);

	}

}
