/*
 * Loads album and photo thumbnails on the IntentService worker thread, either from MediaStore by
 * ID or from a URL, and returns them as bytes in an IMAGE_PROCESSED broadcast. onHandleIntent
 * picks one loader according to which extra the intent carries. Each loader first asks contains
 * whether the static queue still holds a matching entry for the request's QUEUE_TYPE, and does
 * nothing if it does not. Replies carry the queue type, the PHOTO_DATA or ALBUM_DATA object, and
 * IMAGE_BYTE. Failed loads are only logged and send no broadcast.
 */
package com.sylaren.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import com.sylaren.data.AlbumData;
import com.sylaren.data.PhotoData;
import com.sylaren.enumType.ImageServiceIntent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

public class ImageService extends IntentService {

	public ImageService() {
		super("Image Service");
	}

	public ImageService(String name) {
		super(name);
	}

	/**
	 * Shared by every instance and assigned from outside. Before setQueue runs, addQueue and
	 * removeQueue silently do nothing, but contains dereferences the queue directly.
	 */
	private static ConcurrentHashMap<String, Object> mQueue;

	public static void setQueue(ConcurrentHashMap<String, Object> mQueue) {
		ImageService.mQueue = mQueue;
	}

	public static ConcurrentHashMap<String, Object> getQueue() {
		return mQueue;
	}

	public static void removeQueue(String key) {
		if (mQueue != null) {
			if (mQueue.containsKey(key)) {
				mQueue.remove(key);
			}
		}
	}

	public static void addQueue(String key, Object value) {
		if (mQueue != null) {
			mQueue.put(key, value);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The extras are tested in a fixed order and only the first one present is served, so an
		// intent that carries both album and photo extras loads only the ALBUM_THUMBNAIL_FACEBOOK
		// album.
		if (intent.hasExtra(ImageServiceIntent.ALBUM_THUMBNAIL_FACEBOOK.getName())) {

			AlbumData mAlbumData = intent.getParcelableExtra(ImageServiceIntent.ALBUM_THUMBNAIL_FACEBOOK.getName());

			// if tag don't contain in mQueue, no need to start service
			loadingAlbumFromURL(intent, mAlbumData);
		} else if (intent.hasExtra(ImageServiceIntent.PHOTO_THUMBNAIL_NATIVE.getName())) {

			PhotoData mPhotoData = intent.getParcelableExtra(ImageServiceIntent.PHOTO_THUMBNAIL_NATIVE.getName());

			loadingImageFromID(intent, mPhotoData);
		} else if (intent.hasExtra(ImageServiceIntent.PHOTO_THUMBNAIL_FACEBOOK.getName())) {

			PhotoData mPhotoData = intent.getParcelableExtra(ImageServiceIntent.PHOTO_THUMBNAIL_FACEBOOK.getName());

			loadingThumbnailFacebookPhotoFromURL(intent, mPhotoData);
		} else if (intent.hasExtra(ImageServiceIntent.ALBUM_THUMBNAIL_NATIVE.getName())) {

			AlbumData mAlbumData = intent.getParcelableExtra(ImageServiceIntent.ALBUM_THUMBNAIL_NATIVE.getName());

			loadingAlbumFromID(intent, mAlbumData);
		}
	}

	private boolean contains(String type, Object obj) {
		try {
			Enumeration<String> mEnumer = ImageService.mQueue.keys();
			Object tempObj;
			while (mEnumer.hasMoreElements()) {
				String mKey = mEnumer.nextElement();
				tempObj = ImageService.mQueue.get(mKey);
				// Keys are matched by prefix against the request's queue type. An entry is
				// compared only with a request of exactly the same class, so a PhotoData entry
				// never matches an AlbumData request; photos then match on equal native IDs.
				if (mKey.startsWith(type)) {
					if (tempObj.getClass().equals(PhotoData.class) && obj.getClass().equals(PhotoData.class)) {
						PhotoData mPhotoData = (PhotoData) tempObj;
						if (mPhotoData.getNativeID().equals(((PhotoData) obj).getNativeID()))
							return true;
					}

					if (tempObj.getClass().equals(AlbumData.class) && obj.getClass().equals(AlbumData.class)) {
						AlbumData mAlbumData = (AlbumData) tempObj;

						// An album first matches on a thumbnail ID other than -1, and otherwise on
						// a non-empty cover ID. For example, an entry with thumbnail ID -1 and
						// cover ID c matches a request whose cover ID is c, whatever that
						// request's thumbnail ID is.
						if (mAlbumData.getThumbnailID() != -1l && mAlbumData.getThumbnailID() == ((AlbumData) obj).getThumbnailID()) {
							return true;
						} else if (!mAlbumData.getFBCoverID().equals("") && mAlbumData.getFBCoverID().equals(((AlbumData) obj).getFBCoverID())) {
							return true;
						}
					}
				}
			}
		} catch (NoSuchElementException e) {
			// An enumeration that runs out early counts as no match.
			Log.w("Services", "No such element exception ");
		}
		return false;
	}

	private void loadingThumbnailFacebookPhotoFromURL(Intent intent, PhotoData mPhotoData) {
		if (contains(intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()), mPhotoData)) {
			HttpURLConnection conn = null;
			try {

				// read the url connection into a byte buffer
				URL mUrl = new URL(mPhotoData.getThumbnailURL());

				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				// The body is read in chunks of at most 16384 bytes until read returns -1. Unlike
				// GridService, this loader checks no content length, so whatever was read is sent.
				byte[] data = new byte[16384]; // read buffer size

				while (true) {
					int nRead = is.read(data, 0, data.length);

					if (nRead == -1) {
						break;
					}

					buffer.write(data, 0, nRead);
				}

				buffer.flush();

				Intent mBroadCastIntent = new Intent();
				mBroadCastIntent.setAction("IMAGE_PROCESSED");
				mBroadCastIntent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()));
				mBroadCastIntent.putExtra(ImageServiceIntent.PHOTO_DATA.getName(), mPhotoData);
				mBroadCastIntent.putExtra(ImageServiceIntent.IMAGE_BYTE.getName(), buffer.toByteArray());
				sendBroadcast(mBroadCastIntent);

			} catch (MalformedURLException e) {
				Log.w("Image", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.w("Image", e.getMessage());
				e.printStackTrace();
			} finally {
				// Runs whether or not the download succeeded, so the connection is always
				// released.
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	private void loadingAlbumFromID(Intent intent, AlbumData mAlbumData) {
		try {
			if (contains(intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()), mAlbumData)) {
				// Asks MediaStore for the micro-size thumbnail of the album's thumbnail ID.
				// getThumbnail returns null when no thumbnail can be produced, and compress then
				// throws the NullPointerException caught below.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), mAlbumData.getThumbnailID(), MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// Re-encodes the bitmap as PNG so it can travel as a byte array extra.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);

				byte[] bitmapdata = bos.toByteArray();

				Intent mBroadCastIntent = new Intent();
				mBroadCastIntent.setAction("IMAGE_PROCESSED");
				mBroadCastIntent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()));
				mBroadCastIntent.putExtra(ImageServiceIntent.ALBUM_DATA.getName(), mAlbumData);
				mBroadCastIntent.putExtra(ImageServiceIntent.IMAGE_BYTE.getName(), bitmapdata);
				sendBroadcast(mBroadCastIntent);
			}
		} catch (NullPointerException e) {
			Log.w("Sylaren", "loadingAlbumFromID: NullPointerException");
		}

	}

	private void loadingImageFromID(Intent intent, PhotoData mPhotoData) {
		try {

			if (contains(intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()), mPhotoData)) {
				// Follows the same flow as loadingAlbumFromID, but uses the photo's native ID as
				// the MediaStore image ID.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), mPhotoData.getNativeID().longValue(), MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);

				byte[] bitmapdata = bos.toByteArray();

				Intent mBroadCastIntent = new Intent();
				mBroadCastIntent.setAction("IMAGE_PROCESSED");
				mBroadCastIntent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()));
				mBroadCastIntent.putExtra(ImageServiceIntent.PHOTO_DATA.getName(), mPhotoData);
				mBroadCastIntent.putExtra(ImageServiceIntent.IMAGE_BYTE.getName(), bitmapdata);
				sendBroadcast(mBroadCastIntent);
			}
		} catch (NullPointerException e) {
			Log.w("Sylaren", "loadingAlbumFromID: NullPointerException");
		}

	}

	private void loadingAlbumFromURL(Intent intent, AlbumData mAlbumData) {
		if (contains(intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()), mAlbumData)) {
			HttpURLConnection conn = null;
			try {

				// read the url connection into a byte buffer
				URL mUrl = new URL(mAlbumData.getFBCoverURL());

				conn = (HttpURLConnection) mUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				byte[] data = new byte[16384]; // read buffer size

				while (true) {
					int nRead = is.read(data, 0, data.length);

					if (nRead == -1) {
						break;
					}

					buffer.write(data, 0, nRead);
				}

				buffer.flush();

				Intent mBroadCastIntent = new Intent();
				mBroadCastIntent.setAction("IMAGE_PROCESSED");
				mBroadCastIntent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()));
				mBroadCastIntent.putExtra(ImageServiceIntent.ALBUM_DATA.getName(), mAlbumData);
				mBroadCastIntent.putExtra(ImageServiceIntent.IMAGE_BYTE.getName(), buffer.toByteArray());
				sendBroadcast(mBroadCastIntent);

			} catch (MalformedURLException e) {
				Log.w("Image", e.getMessage());
				// As with photos, errors here are only logged and no reply is broadcast.
				e.printStackTrace();
			} catch (IOException e) {
				Log.w("Image", e.getMessage());
				e.printStackTrace();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
