/*
 * Stores and reads rows of the local SQLite "Gallery" table, each tied to a user row found by
 * Facebook ID through UserFunc.FetchUserByFacebookID. Both methods open the adapter's database
 * when it is not open yet, take the _ID of the first matching user as USERID, and close the user
 * cursor before returning. With no matching user the insert gives -1 and the fetch gives null.
 */
package com.sylaren.data.TableFunction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.sylaren.data.adapter.DBAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GalleryFunc {
	// CREATE FUNCTION
	public static long insertGallery(DBAdapter database, String canvas_id,
			String title, String description, String category, String privacy,
			String phone_image_id, long phone_image_added, int status_id,
			String user_facebook_id) throws SQLException {
		// SQLiteDatabase.insert also returns -1 when the insert fails, so callers get the same
		// value for "no such user" and "insert failed".
		long result = -1;
		if (!database.hasOpen())
			database.open();
		Cursor cursor = UserFunc.FetchUserByFacebookID(database,
				user_facebook_id);
		if ((cursor.getCount()) >= 1) {
			if (cursor.moveToFirst()) {
				// Only the first matching user row is used.
				int indexID = cursor.getColumnIndex("_ID");
				long user_id_temp = cursor.getLong(indexID);

				// DATECREATED is stored as day-first text; FetchGalleriesByFacebookID sorts on it
				// year, month and day first.
				SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date d = new Date();
				String date = f.format(d);

				ContentValues cv = new ContentValues();

				cv.put("CANVASID", canvas_id);
				cv.put("TITLE", title);
				cv.put("DESCRIPTION", description);
				cv.put("CATEGORY", category);
				cv.put("PRIVACY", privacy);
				cv.put("STATUSID", status_id);
				cv.put("PHONEIMAGEID", phone_image_id);
				cv.put("PHONEIMAGEADDED",
						phone_image_added);
				cv.put("DATECREATED", date);
				cv.put("USERID", user_id_temp);

				result = database.db.insert("Gallery",
						null, cv);
			}
		}
		cursor.close();
		return result;
	}

	public static Cursor FetchGalleriesByFacebookID(DBAdapter database,
			String facebook_id) throws SQLException {
		Cursor result = null;

		if (!database.hasOpen()) {
			database.open();
		}
		Cursor mCursor = UserFunc.FetchUserByFacebookID(database, facebook_id);

		if ((mCursor.getCount()) >= 1) {
			if (mCursor.moveToFirst()) {
				int indexID = mCursor.getColumnIndex("_ID");
				long user_id = mCursor.getLong(indexID);

				// The order expression rebuilds "dd/MM/yyyy HH:mm:ss" as year (chars 7-10), month
				// (4-5), day (1-2), then the time from char 12. This gives yyyyMMddHH:mm:ss, which
				// sorts as text in time order. The caller owns the returned cursor.
				result = database.db.query("Gallery",
						null, "USERID" + "=" + user_id,
						null, null, null,
						"substr(DATECREATED, 7, 4) || substr(DATECREATED, 4, 2) || substr(DATECREATED, 1, 2) || substr(DATECREATED, 12)" + " DESC");
			}
		}
		mCursor.close();

		return result;
	}
}
