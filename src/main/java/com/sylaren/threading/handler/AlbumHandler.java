/*
 * Runs on the handler's looper thread and builds per-bucket album records from the "DATA" messages
 * posted by AlbumThread. The first row seen for a bucket creates an AlbumData with that bucket's
 * name, a count of 1 and that row's image id as thumbnail; later rows only raise the count. On
 * "HASFINISHED" the list is sorted by photo count and copied into mAlbums, and then the listener
 * is told. getAlbums returns the map itself.
 */
package com.sylaren.threading.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sylaren.data.AlbumData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumHandler extends Handler
{
	public static class AlbumHandlerListener implements OnAlbumHandlerListener
	{
		@Override
		public void onFinished(){}
	}
	
	public interface OnAlbumHandlerListener
	{
		public void onFinished();
	}
	
	public LinkedHashMap<String, AlbumData> getAlbums()
	{
		return mAlbums;
	}

	private Context mContext;
	private LinkedHashMap<String, AlbumData> mAlbums;
	private OnAlbumHandlerListener mListener;
	/**
	 * Working list for the scan in progress; each message searches it linearly by bucket id.
	 */
	private ArrayList<AlbumData> mData;
	
	public AlbumHandler(Context context)
	{
		this.mContext = context;
		this.mAlbums = new LinkedHashMap<String, AlbumData>();
		this.mData = new ArrayList<AlbumData>();
	}
	
	public void setListener(OnAlbumHandlerListener listener)
	{
		this.mListener = listener;
	}
	
	public void handleMessage(Message msg)
	{
		try
		{
			Bundle bundle = msg.getData();
			if(bundle.containsKey("DATA"))
			{
				JSONObject json = new JSONObject(bundle.getString("DATA"));
				boolean isContained = false;
				// Example: rows from buckets A, B, A give A a count of 2, with the first A row's
				// id as thumbnail, and B a count of 1.
				for(int i = 0; i < this.mData.size(); i++)
				{
					AlbumData data = this.mData.get(i);
					if(data.getBucketID().equals(json.getString("bucket_id")))
					{
						data.setNumberPhotos(data.getNumberPhoto() + 1);
						isContained = true;
						break;
					}
				}
				if(!isContained)
				{
					AlbumData data = new AlbumData();
					data.setBucketID(json.getString("bucket_id"));
					data.setBucketName(json.getString("bucket_display_name"));
					data.setNumberPhotos(1);
					data.setThumbnailID(json.getLong("_id"));
					this.mData.add(data);
				}
			}
			else if(bundle.containsKey("HASFINISHED"))
			{
				Collections.sort(this.mData, new Comparator<AlbumData>() {
					@Override
		            public int compare(AlbumData o, AlbumData o2) 
		            {
						// Returns 1 when o has fewer photos, so larger counts come first: counts 3
						// and 7 sort as 7, 3. Collections.sort is stable, so ties keep their
						// arrival order.
						return (o.getNumberPhoto() < o2.getNumberPhoto())?1:(o.getNumberPhoto() == o2.getNumberPhoto()?0:-1);
		            }
		        });
				
				for(int i = 0; i < this.mData.size(); i++)
				{
					AlbumData data = this.mData.get(i);
					// LinkedHashMap keeps insertion order, so the map follows the sorted order.
					// Re-putting an existing key on a later scan replaces the value but keeps the
					// entry's old position.
					this.mAlbums.put("NATIVE" + data.getBucketID(), data);
				}
				// Clearing lets a later scan start counting from zero, while mAlbums keeps its
				// entries.
				this.mData.clear();
				if(mListener != null)
				{
					mListener.onFinished();
				}
			}
		}
		catch(JSONException e)
		{
			// A message with bad JSON or a missing key is logged and dropped.
			Log.w("JSON Error", e.getMessage());
		}
	}
}
