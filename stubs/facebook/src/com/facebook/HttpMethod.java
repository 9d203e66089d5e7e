// Stands in for the Facebook Android SDK 3.x (com.facebook.HttpMethod); the stand-in only sends GET.
package com.facebook;

/**
 * Only GET, unlike the SDK enum, which also has POST and DELETE.
 */
public enum HttpMethod {
	GET
}
