// Stands in for the Facebook Android SDK 3.x (com.facebook.FacebookRequestError): why a Graph request failed.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + message + "}";
	}
}
