// Stands in for the Facebook Android SDK 3.x (com.facebook.FacebookAuthorizationException).
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
