/*
 * Lets the user edit a gallery's title, description, category and privacy, and saves them through
 * a web service. On creation, LoadGalleryDetail fetches the current values for the canvasid extra
 * and the user's Facebook id, and galleryDetailListener copies them into the form. The category is
 * picked from a spinner that the category button opens, and its listener keeps mCategory and the
 * button label up to date. Save runs DetailValidation and then SaveGalleryDetail. On success, the
 * new title and description are set as the activity result. Each network listener shows a progress
 * dialog in onPrepareExecution and dismisses it in its result or error callback.
 */
package com.sylaren.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylaren.data.GalleryData;
import com.sylaren.exception.ValidationException;
import com.sylaren.utils.Global;
import com.sylaren.validation.DetailValidation;
import com.sylaren.webservice.task.LoadGalleryDetail;
import com.sylaren.webservice.task.SaveGalleryDetail;

import java.util.HashMap;
import java.util.Map;

public class GalleryEditActivity extends CommonActivity {
	/**
	 * Category checked by validation; "" means none is chosen. It is set by the loader and by the
	 * spinner listener.
	 */
	private String mCategory = "";
	/**
	 * Stays false until the category button is pressed. Until then, every spinner selection resets
	 * the category.
	 */
	private boolean isClicked = false;
	/**
	 * Set to true once a save succeeds.
	 */
	private boolean isSaved = false;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.edit_detail);

		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(backListener);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		Spinner category = (Spinner) findViewById(R.id.category);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.image_category,
				android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.dropdownlayout);
		// Apply the adapter to the spinner
		category.setAdapter(adapter);
		loadGoogleAds();

		Button btn_category = (Button) findViewById(R.id.btn_category);
		category.setOnItemSelectedListener(categorySpinnerListener);
		btn_category.setOnClickListener(btnCategoryListener);

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(saveListener);
		// Starts fetching the stored details as soon as the form is built; galleryDetailListener
		// fills the fields when they arrive.
		executeTask();

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		// Returning false hides the keyboard without consuming the touch, so normal touch handling
		// continues.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
	}

	/**
	 * Also run again by the load error dialog's Retry, which builds a new task each time.
	 */
	private void executeTask() {
		Intent intent = getIntent();
		String canvasID = intent.getStringExtra("canvasid");
		String facebookUID = Global.getFBID(this);
		String url = getString(R.string.TEMPORARY_URL);
		String namespace = getString(R.string.WS_NAMESPACE);
		String method = getString(R.string.EDIT_METHOD);

		Map<String, String> params = new HashMap<String, String>();
		params.put(getString(R.string.PARAM_canvasid), canvasID);
		params.put(getString(R.string.PARAM_FACEBOOKID), facebookUID);
		LoadGalleryDetail task = new LoadGalleryDetail(this, url, namespace,
				method, params);
		task.execute();
		task.setListener(galleryDetailListener);
	}

	private SaveGalleryDetail.SimpleGalleryDetailListener saveDetailListener = new SaveGalleryDetail.SimpleGalleryDetailListener() {

		// Retry runs executeSave again, which re-reads the form, so edits made since the failed
		// attempt are included.
		private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				executeSave();
			}
		};

		// Returns the saved title and description as extras to the caller. The activity is not
		// finished here; the result is delivered when the user leaves through the back button,
		// which calls finish().
		private DialogInterface.OnClickListener saveSuccessListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TextView txtTitle = (TextView) findViewById(R.id.txt_title);
				TextView txtDesc = (TextView) findViewById(R.id.txt_description);
				Intent intent = new Intent();
				intent.putExtra("NEWTITLE", txtTitle.getText().toString());
				intent.putExtra("NEWDESCRIPTION", txtDesc.getText().toString());
				setResult(RESULT_OK, intent);
				isSaved = true;
			}
		};

		private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		// Created in onPrepareExecution and dismissed in onReceivedResult and onReceivedError, so
		// those callbacks depend on onPrepareExecution having run first.
		private ProgressDialog dialog;

		@Override
		public void onReceivedResult(boolean result) {
			dialog.dismiss();
			// A false result means the save did not succeed, and the user is offered Cancel or
			// Retry.
			if (result) {
				new AlertDialog.Builder(GalleryEditActivity.this).setTitle(
						"Message").setMessage("Saved Successfully")
						.setPositiveButton("OK", saveSuccessListener).show();
			} else {
				new AlertDialog.Builder(GalleryEditActivity.this).setTitle(
						"Error").setMessage("Failed to save. Please try again.")
						.setNegativeButton(R.string.CANCEL, negativeListener)
						.setPositiveButton(R.string.RETRY, positiveListener)
						.show();
			}
		}

		@Override
		public void onReceivedError(String message) {
			dialog.dismiss();
			new AlertDialog.Builder(GalleryEditActivity.this).setTitle("Error")
					.setMessage(message)
					.setNegativeButton(R.string.CANCEL, negativeListener)
					.setPositiveButton(R.string.RETRY, positiveListener).show();
		}

		@Override
		public void onPrepareExecution() {
			dialog = ProgressDialog.show(GalleryEditActivity.this, "",
					"Saving Details ...");
		}
	};

	/**
	 * Collects the current form values and the canvasid extra and sends them through
	 * SaveGalleryDetail with the update method.
	 */
	private void executeSave() {
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		TextView txtDescription = (TextView) findViewById(R.id.txt_description);
		Button btnCategory = (Button) findViewById(R.id.btn_category);
		RadioGroup radioPrivacyGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		Intent intent = getIntent();
		String canvasID = intent.getStringExtra("canvasid");
		String facebookUID = Global.getFBID(this);
		String url = getString(R.string.TEMPORARY_URL);
		String namespace = getString(R.string.WS_NAMESPACE);
		String method = getString(R.string.UPDATE_METHOD);
		String privacy = getPrivacy(radioPrivacyGroup.getCheckedRadioButtonId());
		Map<String, String> params = new HashMap<String, String>();
		params.put(getString(R.string.PARAM_canvasID), canvasID);
		params.put(getString(R.string.PARAM_FACEBOOKID), facebookUID);
		// Title and description are trimmed before sending; for example, "  Beach " is sent as
		// "Beach".
		params.put(getString(R.string.PARAM_TITLE), txtTitle.getText()
				.toString().trim());
		params.put(getString(R.string.PARAM_DESCRIPTION), txtDescription
				.getText().toString().trim());
		// The category is read from the button label, which the loader and the spinner listener
		// set.
		params.put(getString(R.string.PARAM_CATEGORY), btnCategory.getText()
				.toString());
		params.put(getString(R.string.PARAM_PRIVACY), privacy);
		Log.w("SylaRen", "Description = " + txtDescription.getText().toString());

		SaveGalleryDetail task = new SaveGalleryDetail(this, url, namespace,
				method, params);
		task.execute();
		task.setListener(saveDetailListener);
	}

	/**
	 * Maps the checked radio id to a privacy string. Any other id, such as -1 when nothing is
	 * checked, gives "FacebookFriends".
	 */
	private String getPrivacy(int privacyID) {
		return R.id.privacy_everyone == privacyID ? getString(R.string.EVERYONE)
				: R.id.privacy_friend == privacyID ? getString(R.string.FRIENDS)
						: R.id.privacy_onlyme == privacyID ? getString(R.string.ONLYME)
								: "FacebookFriends";
	}

	/**
	 * Inverse of getPrivacy for the three resource strings. Any other value, including
	 * "FacebookFriends", selects the friends radio button.
	 */
	private int getPrivacyID(String privacy) {
		return getString(R.string.EVERYONE).equals(privacy) ? R.id.privacy_everyone
				: getString(R.string.FRIENDS).equals(privacy) ? R.id.privacy_friend
						: getString(R.string.ONLYME).equals(privacy) ? R.id.privacy_onlyme
								: R.id.privacy_friend;
	}

	private LoadGalleryDetail.SimpleGalleryDetailListener galleryDetailListener = new LoadGalleryDetail.SimpleGalleryDetailListener() {

		private ProgressDialog dialog;

		@Override
		public void onReceivedResult(GalleryData data) {
			// Setting mCategory here means a save without touching the spinner still passes the
			// loaded category to validation.
			int privacyID = getPrivacyID(data.getPrivacy());
			TextView txtTitle = (TextView) findViewById(R.id.txt_title);
			TextView txtDescription = (TextView) findViewById(R.id.txt_description);
			Button btnCategory = (Button) findViewById(R.id.btn_category);
			RadioGroup radioPrivacyGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			txtTitle.setText(data.getTitle());
			txtDescription.setText(data.getDescription());
			btnCategory.setText(data.getCategory());
			mCategory = data.getCategory();
			radioPrivacyGroup.check(privacyID);
			dialog.dismiss();
		}

		private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				executeTask();
			}
		};

		@Override
		public void onReceivedError(String message) {
			dialog.dismiss();
			new AlertDialog.Builder(GalleryEditActivity.this).setTitle("Error")
					.setMessage(message)
					.setNegativeButton(R.string.CANCEL, negativeListener)
					.setPositiveButton(R.string.RETRY, positiveListener).show();
		}

		@Override
		public void onPrepareExecution() {
			dialog = ProgressDialog.show(GalleryEditActivity.this, "",
					"Loading Details ...");
		}
	};

	private View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			TextView txtTitle = (TextView) findViewById(R.id.txt_title);
			TextView txtDescription = (TextView) findViewById(R.id.txt_description);
			RadioGroup radioPrivacyGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			RadioButton btnPrivacy = (RadioButton) findViewById(radioPrivacyGroup
					.getCheckedRadioButtonId());
			String privacy = getPrivacy(radioPrivacyGroup
					.getCheckedRadioButtonId());
			Log.w("SylaRen", "Radio = " + privacy);
			// DetailValidation reports a failure by throwing ValidationException; the exception's
			// message is shown in an alert.
			try {
				DetailValidation validation = new DetailValidation();
				boolean result = validation.validate(txtTitle.getText()
						.toString(), mCategory, txtDescription.getText()
						.toString(), privacy);

				// If validate returns false without throwing, nothing is saved and nothing is
				// shown.
				if (result) {
					executeSave();
				}
			} catch (ValidationException valEx) {
				Log.w("SylaRen", "Message = " + valEx.getMessage());
				new AlertDialog.Builder(GalleryEditActivity.this).setTitle(
						"Error").setMessage(valEx.getMessage()).setPositiveButton(
						"OK", errorListener).show();
			}
		}
	};

	private DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private AdapterView.OnItemSelectedListener categorySpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Button btn_category = (Button) findViewById(R.id.btn_category);
			// Position 0, or any selection made before the category button is pressed, counts as
			// no choice. It sets mCategory to "" and shows the prompt text.
			if (isClicked && pos > 0) {
				mCategory = parent.getItemAtPosition(pos).toString();
				btn_category.setText(mCategory);
			} else {
				mCategory = "";
				btn_category.setText("Choose a category");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}

	};

	private View.OnClickListener btnCategoryListener = new View.OnClickListener() {
		public void onClick(View view) {
			// isClicked must be set before the dropdown opens, so the user's pick is kept instead
			// of reset.
			isClicked = true;
			Spinner category = (Spinner) findViewById(R.id.category);
			category.performClick();
		}
	};

}
