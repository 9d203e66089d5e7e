// Stands in for the Facebook Android SDK 3.x (com.facebook.Session): sign-in without any UI. Opening
// gives the session a fresh access token at once; status callbacks are told on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static final String KEY = "com.facebook.Session.";
	private static Session activeSession;
	// Callbacks of the UiLifecycleHelpers whose activity is live; they follow the active session.
	private static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final ArrayList<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	/**
	 * The context is ignored and nothing is loaded from a token cache, unlike the SDK's
	 * constructor.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		if (activeSession != null)
			activeSession.callbacks.removeAll(helperCallbacks);
		activeSession = session;
		if (session != null)
			for (StatusCallback callback : helperCallbacks)
				session.addCallback(callback);
	}

	public static Session restoreSession(Context context, Object tokenCachingStrategy,
			StatusCallback callback, Bundle bundle) {
		if (!bundle.containsKey(KEY + "state"))
			return null;
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(KEY + "state"));
		session.accessToken = bundle.getString(KEY + "token");
		session.permissions.addAll(bundle.getStringArrayList(KEY + "permissions"));
		session.addCallback(callback);
		return session;
	}

	/**
	 * allowLoginUI is ignored and a session is always opened; the SDK, when it is false, opens
	 * only from a cached token and otherwise returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	static void trackHelper(StatusCallback callback, boolean live) {
		helperCallbacks.remove(callback);
		if (activeSession != null)
			activeSession.callbacks.remove(callback);
		if (live) {
			helperCallbacks.add(callback);
			if (activeSession != null)
				activeSession.addCallback(callback);
		}
	}

	void save(Bundle outState) {
		outState.putString(KEY + "state", state.name());
		outState.putString(KEY + "token", accessToken);
		outState.putStringArrayList(KEY + "permissions", permissions);
	}

	private void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	private void addPermissions(List<String> asked) {
		for (String permission : asked)
			if (!permissions.contains(permission))
				permissions.add(permission);
	}

	private void setState(final SessionState newState) {
		state = newState;
		final List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : told)
					callback.call(Session.this, newState, null);
			}
		});
	}

	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		addPermissions(openRequest.permissions);
		setState(SessionState.OPENING);
		accessToken = UUID.randomUUID().toString();
		setState(SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		addPermissions(newPermissionsRequest.permissions);
		accessToken = UUID.randomUUID().toString();
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Publish permissions are granted like read ones, with no separate publish authorization as
	 * the SDK asks for.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		requestNewReadPermissions(newPermissionsRequest);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		if (!state.isClosed())
			setState(SessionState.CLOSED);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}
}
