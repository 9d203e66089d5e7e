/*
 * Posts a gallery item to Facebook in three steps: confirm, authenticate, then request. onSelected
 * stores the context and intent and asks for confirmation. Yes asks the host CommonActivity's
 * Facebook helper for publish_actions permission, and only its success callback runs executePost.
 * executePost sends the canvas id, stored Facebook id and active session token through a
 * PostGalleryTask. The task's listener shows progress, then a success, privacy or retry dialog.
 * setActivity must come before confirmation.
 */
package com.sylaren.setting.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.util.Log;

import com.facebook.Session;
import com.sylaren.android.CommonActivity;
import com.sylaren.android.R;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.Global;
import com.sylaren.webservice.task.POSTING_RESULT;
import com.sylaren.webservice.task.PostGalleryTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Posting implements GallerySettingFunction {

	private Context mContext;
	private Intent mIntent;
	/**
	 * This must be a CommonActivity, because the confirmation handler casts it to reach the
	 * Facebook helper.
	 */
	private Activity mActivity;
	
	@Override
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onSelected(Context c, Intent intent) {
		mContext = c;
		mIntent = intent;
		new AlertDialog.Builder(mContext)
		.setTitle("Confirmation")
		.setMessage("Do you want to post to Facebook?")
		.setNegativeButton(R.string.NO, negativeListener)
		.setPositiveButton(R.string.YES, positiveListener)
		.show();
	}
	
	private void executePost()
	{
		String canvasid = mIntent.getStringExtra("canvasid");
		String facebookid = Global.getFBID(mContext);
		
		String url = mContext.getString(R.string.TEMPORARY_URL);
		String namespace = mContext.getString(R.string.WS_NAMESPACE);
		String method = mContext.getString(R.string.POST_METHOD);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(mContext.getString(R.string.PARAM_canvasID), canvasid);
		parameters.put(mContext.getString(R.string.PARAM_FACEBOOKID), facebookid);
		// The token is read from the active session when each request is built, so a retry picks
		// up the session's current token.
		parameters.put(mContext.getString(R.string.PARAM_ACCESSTOKEN), Session.getActiveSession().getAccessToken());
		
		PostGalleryTask postTask = new PostGalleryTask(mContext, url, namespace, method, parameters);
		postTask.setListener(listener);
		postTask.execute();
	}
	
	private DialogInterface.OnClickListener positiveListener = new OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// now that user confirms, give facebook authentication
			Log.w("FACEBOOK", "OKS");
			((CommonActivity)mActivity).getFacebook().authenticateWithPublish(Arrays.asList("publish_actions"), new FacebookCallback() {
				// Cancelling authentication does nothing, so no request is sent and no dialog
				// follows.
				@Override public void resultingCancelled() {}
				@Override public void resultingAction() {
					executePost(); // only call after successfully authenticating
				}
			});
		}
	};
	
	private DialogInterface.OnClickListener negativeListener = new OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	private PostGalleryTask.SimplePostGalleryListener listener = new PostGalleryTask.SimplePostGalleryListener() {

		// Set in onPrepareExecution and dismissed in both result callbacks, so the task must call
		// onPrepareExecution before either of them.
		private ProgressDialog dialog;
		
		@Override
		public void onReceivedResult(POSTING_RESULT result) {
			dialog.dismiss();
			if(result == POSTING_RESULT.SUCCESS)
			{
				new AlertDialog.Builder(mContext)
				.setTitle("Message")
				.setMessage("Posted Successfully")
				.setPositiveButton("OK", postSuccessListener).show();
			}
			else if(result == POSTING_RESULT.ONLYME)
			{
				// An ONLYME result shows an OK-only dialog asking the user to change the privacy
				// setting. Any other non-success result falls to the retry dialog below.
				new AlertDialog.Builder(mContext)
				.setTitle("Error")
				.setMessage("\"Your privacy setting must be set to 'Everyone' or 'Only My Friends' to post to Facebook you can change this in the edit detail screen\"")
				.setPositiveButton("OK", negativeListener).show();
			}
			else
			{
				new AlertDialog.Builder(mContext)
				.setTitle("Error")
				.setMessage("Failed to post on Facebook. Please try again.")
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
			dialog = ProgressDialog.show(mContext, "", "Posting ...");
		}
		
		// Retry from a failure dialog calls executePost directly. It skips the confirmation and
		// Facebook authentication that the outer positiveListener performs.
		private DialogInterface.OnClickListener positiveListener = new OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				executePost();
			}
		};
		
		// A successful post only closes the dialog; the activity is given no result and is not
		// finished.
		private DialogInterface.OnClickListener postSuccessListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		private DialogInterface.OnClickListener negativeListener = new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	};

}
