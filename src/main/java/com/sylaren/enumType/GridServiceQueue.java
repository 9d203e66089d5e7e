/*
 * Names the grid service's queues. getName returns the string given to each constant, which
 * differs from the constant's name for GRID_TEMPLATE_IMAGE and GRID_TEMPLATE_TITLE_DESCRIPTION.
 */
package com.sylaren.enumType;

public enum GridServiceQueue {
    GRID_TEMPLATE_THUMBNAIL("GRID_TEMPLATE_THUMBNAIL"),
    GRID_TEMPLATE_THUMBNAIL_FAILED("GRID_TEMPLATE_THUMBNAIL_FAILED"),
    GRID_TEMPLATE_IMAGE("GRID_IMAGE"),
    GRID_TEMPLATE_TITLE_DESCRIPTION("GRID_TITLE_DESCRIPTION"), 
	// this type determine how to manipulate data
	;

    private String mName;

    private GridServiceQueue(String value) {
        this.mName = value;
    }

    public String getName() {
        return this.mName;
    }
}
