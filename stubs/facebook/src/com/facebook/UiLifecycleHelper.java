// Stands in for the Facebook Android SDK 3.x (com.facebook.UiLifecycleHelper): makes sure there is an
// active Session and keeps the activity's status callback on it while the activity is live.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null)
				session = Session.restoreSession(activity, null, callback, savedInstanceState);
			if (session == null)
				session = new Session(activity);
			Session.setActiveSession(session);
		}
		Session.trackHelper(callback, true);
	}

	public void onResume() {
		Session.trackHelper(callback, true);
	}

	public void onPause() {
		Session.trackHelper(callback, false);
	}

	public void onDestroy() {
		Session.trackHelper(callback, false);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().save(outState);
	}

	// Sign-in never leaves the app, so no result comes back for the session.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
