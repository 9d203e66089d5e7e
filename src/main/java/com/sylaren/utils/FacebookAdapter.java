/*
 * Wraps the Facebook SDK Session to log a user in with read permission and fetch the user's
 * profile. The name, first name, last name and id are saved through Global, then a
 * FacebookCallback is signalled. The constructor that takes an Activity and a Bundle sets up the
 * active session: it restores it from saved state or creates a new one, and opens it at once when
 * a cached token is loaded. The authenticate methods store the activity and callback, then open
 * the current session or a new active one. statusCallback reacts to each state change. logout
 * closes the session, clears its token and clears the saved preferences.
 */
package com.sylaren.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class FacebookAdapter {
	private Activity activity;
	private FacebookCallback callback;
	
	private boolean isBlock = false;
	private boolean isSSO = false;
	
	private Bundle savedInstanceState = null;
	
	public FacebookAdapter() {
	}
	
	public FacebookAdapter(Bundle savedInstanceState) {
	}
	
	/**
	 * Runs when the me request started by statusCallback completes. Any exception, including one
	 * from a null user after a failed request, is swallowed, and resultingAction is then not
	 * called.
	 */
	private Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		
		@Override
		public void onCompleted(GraphUser user, Response response) {
			try{
				Log.w("Facebook", "Lastname = "+user.getLastName());
				Log.w("Facebook", "Firstname = "+user.getFirstName());
				Log.w("Facebook", "Lastname = "+user.getId());
				
				// activity and callback are assigned by the authenticate methods, not by the
				// constructors, so before one is called they are null here.
				Global.saveFBNameToPreference(activity, user.getName(), true);
				Global.saveFBFirstnameToPreference(activity, user.getFirstName(), true);
				Global.saveFBLastnameToPreference(activity, user.getLastName(), true);
				Global.saveFBIDToPreference(activity, user.getId(), true);
	  	  		
				callback.resultingAction();
	  	  		
			}
			catch(Exception e){
				
			}
			
		}
			
	};
	
	/**
	 * A cancel or authorization error goes to the FacebookCallback's resultingCancelled; an open
	 * state fetches the user, whose callback then runs resultingAction.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.w("FACEBOOKAPPLICATION",state.toString());
			// A state change with no such exception and a session that is not open, such as a
			// close, does nothing here.
			if(exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException){
				if(callback != null) callback.resultingCancelled();
			}
			else if(state.isOpened()){
				Log.w("FACEBOOKAPPLICATION","OPENED");
				// executeAsync returns at once; the result arrives later in graphUserCallback.
				Request.newMeRequest(session, graphUserCallback).executeAsync();
			}
		}

	};
	
	public FacebookAdapter(Activity activity, Bundle savedInstanceState){
		this.savedInstanceState = savedInstanceState;
		Session session = Session.getActiveSession();
		// An existing active session is left as it is, so statusCallback is attached here only
		// when this constructor restores or creates the session.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(activity);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was loaded, so opening here resumes the
			// earlier login.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback));
			}
		}
	}
	
	public void logout(Context context){
		Session session = Session.getActiveSession();
		if (session != null)
			session.closeAndClearTokenInformation();
		Session.setActiveSession(null);
		
		Global.ClearFBPreference(context);
	}
	
	/**
	 * Reads only the active session and returns false when there is none.
	 */
	public boolean isOpened(Activity activity){
		Session session = Session.getActiveSession();
		if (session != null) {
			return session.isOpened();
		}
		else {
			return false;
		}
	}
	
	public void authenticate(Activity activity, FacebookCallback fbCallback){
		this.activity = activity;
		this.callback = fbCallback;
		Session session = Session.getActiveSession();
		
		// A session still in CREATED is closed, which sends it to the else branch below, where
		// openActiveSession builds a fresh active session.
		if(session.getState()==SessionState.CREATED) session.closeAndClearTokenInformation();
		
		if (!session.isOpened() && !session.isClosed()) {
			
			session.openForRead(new Session.OpenRequest(activity)
					.setPermissions(Arrays.asList("public_profile"))
					.setCallback(statusCallback));
		}	
		else {
			Session.openActiveSession(activity, true, statusCallback);
		}
	}
	
	public void authenticateWithRead(Activity activity, FacebookCallback fbCallback){
		this.activity = activity;
		this.callback = fbCallback;
		Session session = Session.getActiveSession();
		
		// Unlike authenticate, this also clears CLOSED_LOGIN_FAILED, and any session that is not
		// open goes through openForRead on the same object.
		if(session.getState()==SessionState.CREATED || session.getState()==SessionState.CLOSED_LOGIN_FAILED) session.closeAndClearTokenInformation();
		
		if (!session.isOpened()) {
			session.openForRead(new Session.OpenRequest(activity)
					.setPermissions(Arrays.asList("public_profile"))
					.setCallback(statusCallback));
			
		}
		else {
			if(session.isOpened()){
				// An already open session is asked for user_photos on top of the read permissions
				// it already has.
				List<String> permissions = Arrays.asList("user_photos");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissions);
	    		session.requestNewReadPermissions(newPermissionsRequest);
	    	}
	    }
	}

	/**
	 * Apart from the state log, this follows authenticate step by step and requests only
	 * public_profile.
	 */
	public void authenticateWithPublish(Activity activity, FacebookCallback fbCallback){
		this.activity = activity;
		this.callback = fbCallback;
		Session session = Session.getActiveSession();
		
		if(session.getState()==SessionState.CREATED) session.closeAndClearTokenInformation();
		Log.w("FACEBOOKAPPLICATION","state = "+session.getState());
		if (!session.isOpened() && !session.isClosed()) {
			
			session.openForRead(new Session.OpenRequest(activity)
					.setPermissions(Arrays.asList("public_profile"))
					.setCallback(statusCallback));
		}	
		else {
			Session.openActiveSession(activity, true, statusCallback);
		}
	}
}
