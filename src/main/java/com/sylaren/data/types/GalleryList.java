/*
 * Holds gallery entries in a public list alongside two flags recording whether the JSON data and
 * the images have loaded; only callers set these flags.
 */
package com.sylaren.data.types;

import java.util.ArrayList;

public class GalleryList {
	public ArrayList<GalleryInfo> Gallery = new ArrayList<GalleryInfo>();
	private Boolean mImagesLoaded = false;
	private Boolean mJsonLoaded = false;
	
	public void setJsonLoaded(Boolean loaded) {
		this.mJsonLoaded = loaded;
	}
	
	public Boolean getJsonLoaded(){
		return this.mJsonLoaded;
	}
	public void setImagesLoaded(Boolean loaded) {
		this.mImagesLoaded = loaded;
	}
	
	public Boolean getImagesLoaded(){
		return this.mImagesLoaded;
	}
}
