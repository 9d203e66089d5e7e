// Stands in for the Facebook Android SDK 3.x (com.facebook.FacebookOperationCanceledException).
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
