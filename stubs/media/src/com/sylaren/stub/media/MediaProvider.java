package com.sylaren.stub.media;

import java.io.File;
import java.util.Arrays;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the device's media provider (authority "media", read through MediaStore): the
 * phone's photo library. It indexes the image files under a folder into an in-memory SQLite table,
 * one bucket per directory, and answers every query with the caller's own projection, selection,
 * arguments and sort order. Register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").index(folder).
 */
public class MediaProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
				+ "bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
		return true;
	}

	/** Replaces the library with the image files under folder, each directory being one bucket. */
	public void index(File folder) {
		mDb.delete("images", null, null);
		add(folder);
	}

	private void add(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				add(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				// The platform's bucket id is the hash of the lower-cased directory path
				ContentValues values = new ContentValues();
				values.put("_data", file.getAbsolutePath());
				values.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
				values.put("bucket_display_name", dir.getName());
				values.put("date_added", file.lastModified() / 1000);
				mDb.insert("images", null, values);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Any URI reads the images table, so video or audio queries see images too, unlike the
		// platform.
		return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Stores nothing, unlike the platform's provider.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
