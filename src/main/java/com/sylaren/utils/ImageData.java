/*
 * Holds one picked image's details: its file path and name, MediaStore id and add time, title,
 * description, rotation, thumbnail and server-saved flag. Each setter writes its field as given
 * with no checks.
 */
package com.sylaren.utils;

import android.graphics.Bitmap;

/**
 * a class to hold image information
 *
 */
public class ImageData {	

	private String path = null; 
	private String filename = null; 
	/**
	 * Title and description start empty, while path and filename start null.
	 */
	private String title = "";
	private String description = "";
	/**
	 * Both stay 0 until set, which no real MediaStore row uses as an id.
	 */
	private long   phone_image_id = 0;
	private long   phone_image_added = 0;
	private Bitmap thumbnail = null;
	/**
	 * False until SetServerSaved(true) is called.
	 */
	private boolean server_saved = false;
	
	/**
	 * Boxed, so SetRotation(null) is stored and getRotation then returns null.
	 */
	private Integer rotation = 0;
	
	public void SetRotation(Integer num){
		rotation = num;
	}
	
	public void SetTitle(String ti) {
		title = ti;
	}
	
	public void SetDescription(String desc){
		description = desc;
	}
	
	public void SetPath(String p){
		path = p;
	}
	
	public void SetFilename(String f){
		filename = f;
	}		
		
	public void SetImageID(long i){
		phone_image_id = i;
	}
	
	public void SetImageAdded(long i) {
		phone_image_added = i;
	}
	
	public void SetThumbnail(Bitmap b){
		thumbnail = b;
	}
	
	public void SetServerSaved(boolean b){
		server_saved = b;
	}
	
	public String getPath(){
		return path;
	}
	
	public Bitmap getThumbnail(){
		return thumbnail;
	}	
	
	public long getImageID(){
		return phone_image_id;
	}
	
	public long getImageAdded(){
		return phone_image_added;
	}
	
	public String getFilename(){
		return filename;
	}
	
	public boolean IsServerSaved(){
		return server_saved;
	}
	
	public String getTitle() { return title; }
	
	public String getDescription() { return description; }
	
	public Integer getRotation() { return rotation; }
	
		
}
