/*
 * Logs a user in to Facebook through a hidden LoginButton and the SDK's active Session, then saves
 * the user's name, first and last name and ID to preferences through Global. Session changes reach
 * onSessionStateChange via the StatusCallback given to UiLifecycleHelper. An opened state starts
 * an asynchronous me request whose callback saves the profile and calls resultingAction; cancels,
 * authorization errors and failed logins call resultingCancelled. All these paths share
 * resultFunction, and each authenticate call replaces it, so the most recent caller gets the
 * result.
 */
package com.sylaren.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.Global;

import java.util.List;

public class FacebookAdapter2 {
	private UiLifecycleHelper uiHelper;
	private LoginButton button;
	private Activity activity;

	/**
	 * Only tags log lines, holding "testA", or "obj" after the second constructor.
	 */
	public String value = "testA";

	private FacebookCallback resultFunction;

	private Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		@Override
		public void onCompleted(GraphUser user, Response response) {
			// A failed request brings a null user; that or any other failure is told to the
			// callback as a cancel.
			try {
				Log.i("FACEBOOK", "User Fetched " + value);
				Global.saveFBNameToPreference(activity, user.getName(), true);
				Global.saveFBFirstnameToPreference(activity,
						user.getFirstName(), true);
				Global.saveFBLastnameToPreference(activity,
						user.getLastName(), true);
				Global.saveFBIDToPreference(activity, user.getId(), true);

				if (resultFunction != null)
					resultFunction.resultingAction();

			} catch (Exception e) {
				if (resultFunction != null)
					resultFunction.resultingCancelled();
			}
		}
	};

	public FacebookAdapter2(Activity activity) {
		this.activity = activity;
		// callback is declared further down, but as a field initializer it is already set when the
		// constructor body runs, so the helper gets a non-null callback.
		this.uiHelper = new UiLifecycleHelper(this.activity, callback);
		button = new LoginButton(activity);
		// The button is never shown; the authenticate methods click it in code to start the login
		// flow.
		button.setVisibility(View.GONE);
	}

	public FacebookAdapter2(Activity activity, FacebookCallback result) {
		this.activity = activity;
		this.uiHelper = new UiLifecycleHelper(this.activity, callback);
		button = new LoginButton(activity);
		button.setVisibility(View.GONE);
		this.resultFunction = result;
		value = "obj";
	}

	public void logout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null)
			session.closeAndClearTokenInformation();
		// Clearing the active session as well as closing it makes isOpened return false
		// afterwards. ClearFBPreference drops the saved profile values.
		Session.setActiveSession(null);
		Global.ClearFBPreference(context);
	}

	public boolean isOpened(Activity activity) {
		Session session = Session.getActiveSession();
		if (session != null) {
			return session.isOpened();
		}
		return false;
	}

	public UiLifecycleHelper getLifecycleHelper() {
		return uiHelper;
	}

	/**
	 * A cancel, authorization error or failed login goes to resultingCancelled; any open state
	 * fetches the user again and so calls resultingAction again.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		Log.i("FACEBOOK", state.toString());

		if (exception instanceof FacebookOperationCanceledException
				|| exception instanceof FacebookAuthorizationException) {

			Log.w("FacebookCancelled", "UserCancelled");
			if (this.resultFunction != null) {
				this.resultFunction.resultingCancelled();
			}

		} else {
			if (state.isOpened()) {
				Log.i("FACEBOOK", "Logged in...");

				Request request = Request.newMeRequest(session,
						graphUserCallback);
				// The request returns at once and the user arrives later on graphUserCallback, so
				// resultingAction runs after authenticate has returned.
				request.executeAsync();

			} else if (state.isClosed()) {
				Log.i("FACEBOOK", "Logged out...");
				// A login that failed for another reason (e.g. no network) also ends here.
				if (exception != null && this.resultFunction != null)
					this.resultFunction.resultingCancelled();
			}
		}
	}

	public void onResume() {

	}

	// The following block of code allows to response to the later events
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public void authenticateWithRead(List<String> permission,
			FacebookCallback result) {
		// check if the user was logged in beforehand
		this.resultFunction = result;
		Session session = Session.getActiveSession();
		button.clearPermissions();
		// With no open session, the click starts a login asking for these read permissions; with
		// an open session, only the extra permissions are requested. Either outcome comes back
		// through callback.
		if (!session.isOpened()) {
			button.setReadPermissions(permission);
			button.performClick();
		} else {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this.activity, permission);
			session.requestNewReadPermissions(newPermissionsRequest);
		}
	}

	public void authenticateWithPublish(List<String> permission,
			FacebookCallback result) {
		Session session = Session.getActiveSession();
		// Unlike authenticate, this method and authenticateWithRead overwrite resultFunction even
		// when given null, and a null stops both result calls.
		this.resultFunction = result;
		button.clearPermissions();
		if (!session.isOpened()) {
			button.setPublishPermissions(permission);
			button.performClick();
		} else {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this.activity, permission);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	public void authenticate(FacebookCallback result) {

		Session session = Session.getActiveSession();
		// A null result keeps the callback set earlier.
		if (result != null) {
			this.resultFunction = result;
		}

		button.clearPermissions();
		if (!session.isOpened()) {
			button.performClick();
			Log.w("FACEBOOK", "not opened");
		} else {
			Log.w("FACEBOOK", "opened");
			// For an already opened session, reopening it with this adapter's callback sends the
			// state through onSessionStateChange again, which fetches the user once more.
			Session.openActiveSession(activity, true, callback);
		}
	}

}
