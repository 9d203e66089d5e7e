/*
 * Names the image service's queues. getName returns the string given to each constant; it matches
 * the constant's name only for PHOTO_PREVIEW and GRID_TEMPLATE (PHOTO_SELECTED, for example, gives
 * "PHOTO_SELECTED_GALLERY").
 */
package com.sylaren.enumType;

public enum ImageServiceQueue {
    ALBUM_GALLLERY("ALBUM_THUMBNAIL_GALLERY"), 
    PHOTO_GALLERY("PHOTO_THUMBNAIL_GALLERY"), 
    PHOTO_SELECTED("PHOTO_SELECTED_GALLERY"), 
    PHOTO_PREVIEW("PHOTO_PREVIEW"), 
    PHOTO_GALLERY_FACEBOOK("PHOTO_THUMBNAIL_FACEBOOK"),
    GRID_TEMPLATE("GRID_TEMPLATE"), 
    ;

    private String mName;

    private ImageServiceQueue(String value) {
        this.mName = value;
    }

    public String getName() {
        return this.mName;
    }
}
