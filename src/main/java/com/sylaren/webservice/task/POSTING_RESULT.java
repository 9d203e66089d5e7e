/*
 * Outcomes that PostGalleryTask maps from the reply's result string.
 */
package com.sylaren.webservice.task;

public enum POSTING_RESULT {
	SUCCESS,
	FAILURE,
	ONLYME
}
