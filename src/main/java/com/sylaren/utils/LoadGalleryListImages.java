/*
 * Walks a GalleryList on a background thread and calls LoadWithoutImage on each entry that is not
 * yet loaded and has a URL, then marks the list's images as loaded. It runs only after the list's
 * JSON is loaded, and the flag it sets makes later runs skip the loop.
 */
package com.sylaren.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.sylaren.data.types.GalleryInfo;
import com.sylaren.data.types.GalleryList;

public class LoadGalleryListImages extends AsyncTask<Void , Void, Void> {
	private final GalleryListAdapter mAdapter;
	private GalleryList mGalleryList;
	private ThumbnailFileCacheFactory.CacheType type;
	
	public LoadGalleryListImages(GalleryListAdapter adapter, GalleryList galleries, ThumbnailFileCacheFactory.CacheType mode)
	{
		System.out.println("LoadGalleryListImages: constructor");
		mGalleryList = galleries;
		mAdapter = adapter;
		type = mode;
	}
	 @Override
	    protected Void doInBackground(Void... params) {
	        try
			{
	        	System.out.println("LoadGalleryListImages: doInBackground");
	        	//load image
	        	System.out.println("LoadGalleryListImages: count: " + mGalleryList.Gallery.size());
	        	if ((mGalleryList.getJsonLoaded()) && (!mGalleryList.getImagesLoaded()))
	    		{
	        		for (GalleryInfo g : mGalleryList.Gallery)
	        		{
	        			if (!g.getLoaded())
	        			{
	        				if (g.getURL().length() > 0)
	        				{
	        					System.out.println("LoadGalleryListImages: gallery url: " + g.getURL());
	        					g.LoadWithoutImage();
	        					// onProgressUpdate is empty, so this publish changes nothing on
	        					// the UI thread.
	        					this.publishProgress();
	        				}
	        			}
	        		}
	        		
	        		
	        		// Set even when entries were skipped for lacking a URL; an exception inside
	        		// the loop leaves it false, so the next run tries again.
	        		mGalleryList.setImagesLoaded(true);
	    		}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	        return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Void... progress) {
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    	try
			{
	             	System.out.println("LoadGalleryListImages: adapter updated");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("adapterUpdated", e.getMessage());
			}
	        
	    }
}
