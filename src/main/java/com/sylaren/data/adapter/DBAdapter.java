/*
 * Opens the "SYLAREN" database at version 10 through DatabaseHelper and exposes the writable
 * handle as the public db field. Table functions such as GalleryFunc query db directly after
 * checking hasOpen and calling open when it is false.
 */
package com.sylaren.data.adapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sylaren.data.DatabaseHelper;

public class DBAdapter {

	public static final int DATABASE_VERSION = 10;
	public final String DATABSE_NAME = "SYLAREN";
	public final Context CONTEXT;
	public DatabaseHelper DBHelper;
	public SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		CONTEXT = ctx;
		DBHelper = new DatabaseHelper(CONTEXT, DATABSE_NAME, null,
				DATABASE_VERSION);
	}

	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
	}

	public boolean hasOpen() {
		return db != null && db.isOpen();
	}
}
