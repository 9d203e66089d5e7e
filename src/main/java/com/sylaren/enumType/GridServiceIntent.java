package com.sylaren.enumType;

/**
 * Intent extra keys for the grid service.
 */
public enum GridServiceIntent {
	/**
	 * IMAGE_BYTE maps to "GRID_BYTE", so its name differs from the constant's.
	 */
	GRID_THUMBNAIL("GRID_THUMBNAIL"), GRID_DATA("GRID_DATA"), IMAGE_BYTE(
			"GRID_BYTE"),
	// data provided by the grid service to intent
	QUEUE_TYPE("QUEUE_TYPE"),
	// determine which queue that the service will stores
	VIEW_ID("VIEW_ID"),
	// determine which view that the service is referencing
	CANVAS_ID("CANVAS_ID"),
	;

	private String mName;

	private GridServiceIntent(String value) {
		this.mName = value;
	}

	public String getName() {
		return this.mName;
	}
}
