package com.sylaren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows simple alert dialogs.
 */
public class SimpleDialog {

	/**
	 * Shows the message with one OK button that dismisses it.
	 */
	public static void showAlert(String title, String message, Activity activity) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show(); // a dialog button dismisses the dialog
	}

	/**
	 * Shows the message with a positive and a negative button; an empty or null label leaves
	 * that button out. A null listener only dismisses the dialog.
	 */
	public static void showWithTwoButton(String title, String message, String positive, String negative,
			DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
		// The label is compared with equals, so a label made only of spaces still gets a button.
		if (positive != null && !positive.equals(""))
			builder.setPositiveButton(positive, onPositive);
		if (negative != null && !negative.equals(""))
			builder.setNegativeButton(negative, onNegative);
		// With both labels empty or null, the dialog shows no button to close it.
		builder.show();
	}
}
