/*
 * Downloads a grid cell's image on the IntentService worker thread, saves the decoded bitmap
 * through CacheFileManagement into the GRID_IMAGE cache folder, and broadcasts IMAGE_PROCESSED
 * carrying the cell with its new image path. onHandleIntent accepts only GRID_TEMPLATE_IMAGE
 * requests whose CANVAS_ID extra equals the cell's canvas ID, then hands the work to
 * loadingImageFromURL. Callers fill and empty the static queue through the static helpers, but the
 * request path in this class never reads it.
 */
package com.sylaren.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sylaren.data.GridData;
import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;
import com.sylaren.utils.CacheFileManagement;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class GridImageService extends IntentService {

	public GridImageService() {
		super("Image Service");
	}

	public GridImageService(String name) {
		super(name);
	}

	/**
	 * Shared by every instance and assigned from outside; setQueue must run before addQueue or
	 * removeQueue, because both dereference it without a null check.
	 */
	private static ConcurrentHashMap<String, Object> mQueue;
	private final String mFolder = "GRID_IMAGE";

	public static void setQueue(ConcurrentHashMap<String, Object> mQueue) {
		GridImageService.mQueue = mQueue;
	}

	public static ConcurrentHashMap<String, Object> getQueue() {
		return mQueue;
	}

	public static void removeQueue(String key) {
		if (mQueue.containsKey(key)) {
			mQueue.remove(key);
		}
	}

	public static void addQueue(String key, Object value) {
		mQueue.put(key, value);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent.hasExtra(GridServiceIntent.QUEUE_TYPE.getName()) && intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()).equals(GridServiceQueue.GRID_TEMPLATE_IMAGE.getName())) {

			GridData mGridData = intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());

			// only load the image if it belongs to the requested canvas
			if (intent.getStringExtra(GridServiceIntent.CANVAS_ID.getName()).equals(mGridData.getCanvasID())) {
				loadingImageFromURL(intent, mGridData);
			}
		}
	}

	private void loadingImageFromURL(Intent intent, GridData mGridData) {

		Log.w("Grid", "loadingImageFromURL " + mGridData.getUrl());
		HttpURLConnection mUrlConnection = null;
		try {

			// output the url connection in a bitmap format
			URL mUrl = new URL(mGridData.getUrl());
			mUrlConnection = (HttpURLConnection) mUrl.openConnection();
			mUrlConnection.setDoInput(true);
			mUrlConnection.connect();
			InputStream connInputStream = mUrlConnection.getInputStream();

			// decodeStream consumes the whole response body. The cache file name comes from the
			// cell index, so index 3 is stored as photo3.tmp in the GRID_IMAGE folder.
			String filePath = CacheFileManagement.getInstance().generateCacheBitmap(mFolder, BitmapFactory.decodeStream(connInputStream), "photo" + mGridData.getIndex() + ".tmp");
			
			mGridData.setImagePath(filePath);

			Intent mBroadCastIntent = new Intent();
			mBroadCastIntent.setAction("IMAGE_PROCESSED");
			// The request's queue type is echoed back because other services broadcast the same
			// IMAGE_PROCESSED action with different queue types.
			mBroadCastIntent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()));
			mBroadCastIntent.putExtra(GridServiceIntent.GRID_DATA.getName(), mGridData);

			sendBroadcast(mBroadCastIntent);

		} catch (Exception e) {
			e.printStackTrace();

			// The cell goes back without an image path, so the caller still learns the load ended.
			Intent mBroadCastIntent = new Intent();
			mBroadCastIntent.setAction("IMAGE_PROCESSED");
			mBroadCastIntent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()));
			mBroadCastIntent.putExtra(GridServiceIntent.GRID_DATA.getName(), mGridData);
			sendBroadcast(mBroadCastIntent);
		} finally {
			// Runs on both the success and the failure path, so the connection is released after
			// either broadcast.
			if (mUrlConnection != null)
				mUrlConnection.disconnect();
		}
	}
}
