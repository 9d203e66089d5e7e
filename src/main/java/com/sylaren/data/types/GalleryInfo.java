/*
 * Holds one gallery entry for display: its URL, canvas ID, bitmap and title, plus a load task and
 * View that callers attach and read back. The title is staged. LoadTitle and setTitle write a
 * placeholder, and LoadImage or LoadWithoutImage copy it into mTitle and set the loaded flag.
 * unLoadImage clears the bitmap, mTitle and the flag but keeps the placeholder.
 */
package com.sylaren.data.types;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.sylaren.utils.LoadGalleryImage;

public class GalleryInfo {

	public GalleryInfo() {

	}

	public GalleryInfo(String url, String title, int canvasID, Bitmap image) {
		mURL = url;
		mTitle = title;
		mCanvasID = canvasID;
		mImage = image;
		mLoaded = false;
		mTitlePlaceHolder = "";
	}

	private String mURL = "";
	private String mTitle = "";
	private String mTitlePlaceHolder = "";
	private int mCanvasID = 0;
	private Bitmap mImage = null;
	private Boolean mLoaded = false;

	private LoadGalleryImage loadImageTask = null;
	private View view = null;

	public void LoadTitle(String title) {
        Log.w("Load", "GET title changed = " + title);
		mTitlePlaceHolder = title;
	}
	
	public void LoadImage(Bitmap image) {
		mImage = image;
		mTitle = mTitlePlaceHolder;
		mLoaded = true;
	}

	public void LoadWithoutImage() {
		mTitle = mTitlePlaceHolder;
		mLoaded = true;
	}

	public void unLoadImage() {
		mImage = null;
		mTitle = "";
		mLoaded = false;
	}

	public String getURL() {
		return mURL;
	}

	public void setURL(String URL) {
		mURL = URL;
	}

	/**
	 * Returns the placeholder, not mTitle, so the title is available before any load and still
	 * after unLoadImage.
	 */
	public String getTitle() {
        Log.w("DEBUG", "GET title changed = " + mTitlePlaceHolder);
        return mTitlePlaceHolder;
	}

	public void setTitle(String title) {
		mTitlePlaceHolder = title;
        Log.w("DEBUG", "SET title changed = " + title);
	}

	public int getCanvasID() {
		return mCanvasID;
	}

	public void setCanvasID(int canvasID) {
		mCanvasID = canvasID;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setImage(Bitmap image) {
		mImage = image;
	}

	public Boolean getLoaded() {
		return mLoaded;
	}

	public void setLoadImageTask(LoadGalleryImage task) {
		loadImageTask = task;
	}

	public LoadGalleryImage getLoadImageTask() {
		return loadImageTask;
	}

	public void setView(View v) {
		view = v;
	}

	public View getView() {
		return view;
	}

}
