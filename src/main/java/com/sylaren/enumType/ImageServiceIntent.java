package com.sylaren.enumType;

/**
 * Intent extra keys and request kinds for the image service.
 */
public enum ImageServiceIntent {
    ALBUM_THUMBNAIL_NATIVE("ALBUM_THUMBNAIL_NATIVE"), 
    ALBUM_THUMBNAIL_FACEBOOK("ALBUM_THUMBNAIL_FACEBOOK"), 
    PHOTO_THUMBNAIL_NATIVE("PHOTO_THUMBNAIL_NATIVE"), 
    PHOTO_THUMBNAIL_FACEBOOK("PHOTO_THUMBNAIL_FACEBOOK"),
	ALBUM_DATA("ALBUM_DATA"), 
	PHOTO_DATA("PHOTO_DATA"), 
	/**
	 * Its name is "IMAGE_BYTE", distinct from GridServiceIntent's "GRID_BYTE", so the two
	 * services' keys don't collide.
	 */
	IMAGE_BYTE("IMAGE_BYTE"),
	//the information about byte-array of the image to be passed to the service
	QUEUE_TYPE("QUEUE_TYPE"),
	//determine which queue that the service will stores
	;

    private String mName;

    private ImageServiceIntent(String value) {
        this.mName = value;
    }

    public String getName() {
        return this.mName;
    }
}
