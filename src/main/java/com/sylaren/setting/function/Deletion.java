/*
 * Deletes a gallery item after the user confirms it. onSelected stores the context and intent and
 * shows a yes/no dialog, and Yes runs executeDelete. executeDelete sends the canvas id and stored
 * Facebook id through a DeleteGalleryTask. The task's listener shows a progress dialog, then a
 * success or retry dialog. On success the stored activity is finished with RESULT_OK and a DELETED
 * extra. That means setActivity must be called before a delete succeeds, and onSelected before
 * anything else.
 */
package com.sylaren.setting.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.sylaren.android.R;
import com.sylaren.utils.Global;
import com.sylaren.webservice.task.DeleteGalleryTask;

import java.util.HashMap;
import java.util.Map;

public class Deletion implements GallerySettingFunction {

	/**
	 * These are set by onSelected and read by every later step, so a retry reuses the same context
	 * and intent.
	 */
	private Context mContext;
	private Intent mIntent;
	/**
	 * Used only when the success dialog is confirmed; this activity receives the result and is
	 * finished.
	 */
	private Activity mActivity;
	
	@Override
	public void onSelected(Context c, Intent intent) {
		mContext = c;
		mIntent = intent;
		new AlertDialog.Builder(mContext)
		.setTitle("Confirmation")
		.setMessage("Are you sure you want to delete this?")
		.setNegativeButton(R.string.NO, negativeListener)
		.setPositiveButton(R.string.YES, positiveListener).show();
	}

	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	private void executeDelete()
	{
		// Map keys come from string resources; the values are the intent's canvasid extra and the
		// stored Facebook id.
		String canvasid = mIntent.getStringExtra("canvasid");
		String facebookid = Global.getFBID(mContext);
		
		String url = mContext.getString(R.string.TEMPORARY_URL);
		String namespace = mContext.getString(R.string.WS_NAMESPACE);
		String method = mContext.getString(R.string.DELETE_METHOD);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(mContext.getString(R.string.PARAM_canvasID), canvasid);
		parameters.put(mContext.getString(R.string.PARAM_FACEBOOKID), facebookid);
		
		// Each call builds a new task, so a retry sends a fresh request with the same parameters.
		DeleteGalleryTask deleteTask = new DeleteGalleryTask(mContext, url, namespace, method, parameters);
		deleteTask.setListener(listener);
		deleteTask.execute();
	}
	
	private DeleteGalleryTask.SimpleDeleteGalleryListener listener = new DeleteGalleryTask.SimpleDeleteGalleryListener() {

		// Created in onPrepareExecution and dismissed by both result callbacks, so the task must
		// call onPrepareExecution before either of them.
		private ProgressDialog dialog;
		
		@Override
		public void onReceivedResult(boolean result) {
			dialog.dismiss();
			if(result)
			{
				new AlertDialog.Builder(mContext)
				.setTitle("Message")
				.setMessage("Deleted Successfully")
				.setPositiveButton("OK", deleteSuccessListener).show();
			}
			else
			{
				// A false result offers Retry, which reruns executeDelete with the same stored
				// intent.
				new AlertDialog.Builder(mContext)
				.setTitle("Error")
				.setMessage("Failed to delete. Please try again.")
				.setNegativeButton(R.string.CANCEL, negativeListener)
				.setPositiveButton(R.string.RETRY, positiveListener).show();
			}
		}

		@Override
		public void onReceivedError(String error) {
			dialog.dismiss();
			new AlertDialog.Builder(mContext)
			.setTitle("Error")
			.setMessage(error)
			.setNegativeButton(R.string.CANCEL, negativeListener)
			.setPositiveButton(R.string.RETRY, positiveListener).show();
		}

		@Override
		public void onPrepareExecution() {
			dialog = ProgressDialog.show(mContext, "", "Deleting ...");
		}
		
		// These listeners hide the outer ones of the same names and act the same way: Retry reruns
		// the delete, Cancel only closes the dialog.
		private DialogInterface.OnClickListener positiveListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				executeDelete();
			}
		};
		
		private DialogInterface.OnClickListener negativeListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		private DialogInterface.OnClickListener deleteSuccessListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				// Copies every extra of the original intent, including canvasid, then sets DELETED
				// to true on the returned result.
				intent.putExtras(mIntent);
				intent.putExtra("DELETED", true);
				
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		};
	};
	

	/**
	 * Yes on the confirmation dialog starts the request; No, below, only closes the dialog.
	 */
	private DialogInterface.OnClickListener positiveListener = new OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			executeDelete();
		}
	};
	
	private DialogInterface.OnClickListener negativeListener = new OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

}
