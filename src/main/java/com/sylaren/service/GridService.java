/*
 * Fetches grid template thumbnails over HTTP on the IntentService worker thread and sends the raw
 * bytes back in an IMAGE_PROCESSED broadcast. A request is served only while contains still finds
 * a matching cell in the static queue; otherwise it is dropped and nothing is broadcast. A
 * complete download returns the original queue type, the caller's VIEW_ID and the bytes. A short
 * body or any exception returns GRID_TEMPLATE_THUMBNAIL_FAILED with no bytes.
 */
package com.sylaren.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.sylaren.data.GridData;
import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

public class GridService extends IntentService {

	public GridService() {
		super("Image Service");
	}

	public GridService(String name) {
		super(name);
	}

	/**
	 * Shared by every instance and assigned from outside; setQueue must run before addQueue,
	 * removeQueue or any request, because none of them check for null.
	 */
	private static ConcurrentHashMap<String, Object> mQueue;

	public static void setQueue(ConcurrentHashMap<String, Object> mQueue) {
		GridService.mQueue = mQueue;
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

		// Intents that have no QUEUE_TYPE extra, or that carry another queue type, are ignored and
		// get no reply.
		if (intent.hasExtra(GridServiceIntent.QUEUE_TYPE.getName()) && intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()).equals(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName())) {
			GridData mGridData = intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());
			// if tag don't contain in mQueue, no need to start service
			loadingThumbnailFromURL(intent, mGridData);
		}
	}

	private void loadingThumbnailFromURL(Intent intent, GridData mGridData) {
		Log.w("Grid", "GridService: loadingThumbnailFromURL is checking");
		// If the cell's queue entry is removed before the worker reaches this intent, the check
		// fails, the download is skipped and nothing is broadcast.
		if (contains(intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()), mGridData)) {
			Log.w("Grid", "GridService: loadingThumbnailFromURL is contains");
			HttpURLConnection connection = null;
			try {

				// read the url connection into a byte buffer
				URL mUrl = new URL(mGridData.getThumbnailURL());

				connection = (HttpURLConnection) mUrl.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream is = connection.getInputStream();

				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				// The body is read in chunks of at most 16384 bytes until read returns -1. For
				// example, a 40000-byte body needs at least three reads, such as 16384, 16384 and
				// 7232.
				byte[] data = new byte[16384]; // read buffer size

				while (true) {
					int nRead = is.read(data, 0, data.length);

					if (nRead == -1) {
						break;
					}

					buffer.write(data, 0, nRead);
				}

				buffer.flush();

				Log.w("Sylaren", "Thumbnail size " + buffer.size() + "  " + connection.getContentLength());
				// A body shorter than the declared length is treated as a failure.
				// getContentLength returns -1 when the server sends no length (chunked or
				// compressed replies); then the body read to its end is taken as whole.
				if (connection.getContentLength() < 0 || buffer.size() == connection.getContentLength()) {
					Intent mBroadCastIntent = new Intent();
					mBroadCastIntent.setAction("IMAGE_PROCESSED");
					mBroadCastIntent.putExtra(GridServiceIntent.VIEW_ID.getName(), intent.getIntExtra(GridServiceIntent.VIEW_ID.getName(), -1));
					mBroadCastIntent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(GridServiceIntent.QUEUE_TYPE.getName()));
					mBroadCastIntent.putExtra(GridServiceIntent.GRID_DATA.getName(), mGridData);
					mBroadCastIntent.putExtra(GridServiceIntent.IMAGE_BYTE.getName(), buffer.toByteArray());
					sendBroadcast(mBroadCastIntent);

				} else {
					Intent mBroadCastIntent = new Intent();
					mBroadCastIntent.setAction("IMAGE_PROCESSED");
					mBroadCastIntent.putExtra(GridServiceIntent.VIEW_ID.getName(), intent.getIntExtra(GridServiceIntent.VIEW_ID.getName(), -1));
					// The failure reply replaces the queue type but keeps the cell and the view
					// ID, and it carries no IMAGE_BYTE extra.
					mBroadCastIntent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), GridServiceQueue.GRID_TEMPLATE_THUMBNAIL_FAILED.getName());
					mBroadCastIntent.putExtra(GridServiceIntent.GRID_DATA.getName(), mGridData);
					sendBroadcast(mBroadCastIntent);
				}

				if (connection != null)
					connection.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				if (connection != null)
					connection.disconnect();

				Intent mBroadCastIntent = new Intent();
				mBroadCastIntent.setAction("IMAGE_PROCESSED");
				mBroadCastIntent.putExtra(GridServiceIntent.VIEW_ID.getName(), intent.getIntExtra(GridServiceIntent.VIEW_ID.getName(), -1));
				mBroadCastIntent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), GridServiceQueue.GRID_TEMPLATE_THUMBNAIL_FAILED.getName());
				mBroadCastIntent.putExtra(GridServiceIntent.GRID_DATA.getName(), mGridData);
				sendBroadcast(mBroadCastIntent);
			}
		}
	}

	/**
	 * Every key is scanned, and only keys that start with the type are kept: type T matches T and
	 * T12 but not XT. An entry matches when its ID equals the cell's under == and its thumbnail
	 * URL is equal. Entries under matching keys must be GridData, or the cast throws.
	 */
	private boolean contains(String type, Object obj) {
		try {
			Enumeration<String> mEnumer = GridService.mQueue.keys();
			Object tempObj;
			while (mEnumer.hasMoreElements()) {
				String mKey = mEnumer.nextElement();
				tempObj = GridService.mQueue.get(mKey);
				if (mKey.startsWith(type)) {
					GridData mGridData = (GridData) tempObj;
					// ConcurrentHashMap stores no null values, so null here means the key was
					// removed between keys() and get(). Such an entry is skipped.
					if (mGridData == null) {

					} else {
						if (mGridData.getID() == ((GridData) obj).getID() && mGridData.getThumbnailURL().equals(((GridData) obj).getThumbnailURL()))
							return true;
					}
				}
			}
		} catch (NoSuchElementException e) {
			// An enumeration that runs out early is logged and treated as no match.
			Log.w("Services", "No such element exception ");
		}
		return false;
	}
}
