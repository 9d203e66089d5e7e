/*
 * Walks an image-media cursor on a background thread and turns each row into a small JSON string
 * with the bucket id, bucket display name, date added and image id. Each string goes to the
 * AlbumHandler in a Bundle under "DATA". Once the rows run out, a final message carrying
 * "HASFINISHED" follows, so the handler groups rows while they arrive and sorts only at the end.
 */
package com.sylaren.threading;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.sylaren.threading.handler.AlbumHandler;

import org.json.JSONObject;

public class AlbumThread extends Thread
{
	private Context mContext;
	private Cursor mCursor;
	private AlbumHandler mHandler;
	
	public AlbumThread(Context context, Cursor cursor, AlbumHandler handler)
	{
		this.mContext = context;
		this.mCursor = cursor;
		this.mHandler = handler;
	}
	
	public void run()
	{
		// A null cursor skips the loop, so only the finish message is sent.
		while(mCursor != null && mCursor.moveToNext())
		{
			int index_bucketID = this.mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int index_bucketName = this.mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int index_DateAdded = this.mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
			int index_ImageID = this.mCursor.getColumnIndex(MediaStore.Images.Media._ID);
			
			String bucketID = this.mCursor.getString(index_bucketID);
			String bucketName = this.mCursor.getString(index_bucketName);
			String dateAdded = this.mCursor.getString(index_DateAdded);
			// The id is written without quotes, so it becomes a JSON number that the handler reads
			// back with getLong.
			Long ImageID = this.mCursor.getLong(index_ImageID);
			
			// The album name is user text, so it is escaped for JSON
			String data = "{" + 
            				"\"bucket_id\":\"" + bucketID + "\"," +
            				"\"bucket_display_name\":" + JSONObject.quote(String.valueOf(bucketName)) + "," +
            				"\"date_added\":\"" + dateAdded + "\"," +
            				"\"_id\":" + ImageID +
            			  "}";
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("DATA", data);
			message.setData(bundle);
			this.mHandler.sendMessage(message);
		}
		// Sent after every row's message from this same thread, so it reaches the handler behind
		// all of them.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("HASFINISHED", true);
		message.setData(bundle);
		this.mHandler.sendMessage(message);
		return;
	}
}
