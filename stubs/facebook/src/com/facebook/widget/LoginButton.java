// Stands in for the Facebook Android SDK 3.x (com.facebook.widget.LoginButton): a click opens the
// active Session (a new one if there is none or it is closed) with the permissions set on the button.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
	private List<String> permissions = new ArrayList<String>();

	public LoginButton(Context context) {
		super(context);
	}

	public void clearPermissions() {
		permissions = new ArrayList<String>();
	}

	public void setReadPermissions(List<String> permissions) {
		this.permissions = permissions;
	}

	public void setPublishPermissions(List<String> permissions) {
		this.permissions = permissions;
	}

	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(getContext());
			Session.setActiveSession(session);
		}
		// Opens for read even with publish permissions, unlike the SDK's button.
		if (!session.isOpened())
			session.openForRead(new Session.OpenRequest((Activity) getContext()).setPermissions(permissions));
		return super.performClick();
	}
}
