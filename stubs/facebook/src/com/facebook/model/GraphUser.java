// Stands in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): the user a "me" request returns.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}
}
