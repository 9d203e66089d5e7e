/*
 * Fetches a JSON array through JsonParser on a background thread, fills the shared GalleryList
 * from it once, then on the UI thread hands the list to the adapter and chains a
 * LoadGalleryListImages task. The list's JSON-loaded flag links these steps: it prevents a second
 * fetch and gates both the adapter update and the image task.
 */
package com.sylaren.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.sylaren.data.types.GalleryList;

import java.util.Map;

import org.json.JSONArray;

// Loads the gallery list from the web service, then starts loading its images
public class LoadGalleryListData extends AsyncTask<Void, Integer, GalleryList> {
    private final GalleryListAdapter mAdapter;
    private Bitmap mBackgroundImage;
    private GalleryList mGallery;
    private String mNamespace, mMethod, mUrl;
    private Map<String, String> mParams;
    private ThumbnailFileCacheFactory.CacheType type;

    public LoadGalleryListData(GalleryListAdapter Adapter, Bitmap BackgroundImage,
		GalleryList Gallery, String url, String namespace, String method, Map<String,String> params, ThumbnailFileCacheFactory.CacheType cacheType)
    {
    	mAdapter = Adapter;
    	mBackgroundImage = BackgroundImage;
    	mGallery = Gallery;
    	mUrl = url;
    	mNamespace = namespace;
    	mMethod = method;
    	mParams = params;
    	type = cacheType;
    }

    @Override
	protected GalleryList doInBackground(Void... params) {
		System.out.println("LoadGalleryListData: doInBackground");
		try
		{
        	// An already-filled list skips the fetch, but onPostExecute still updates the adapter
        	// and starts the image task.
        	if (!mGallery.getJsonLoaded())
        	{
        		System.out.println("LoadGalleryListData: url: " + mUrl);
        		System.out.println("LoadGalleryListData: method: " + mMethod);
		
        		JsonParser jParser = new JsonParser(mUrl,
        			mNamespace, 
        			mMethod, mParams);
		 
			    //Result Object
			    JSONArray json = jParser.getJSONFromUrl(mUrl);
			    System.out.println("LoadGalleryListData: got json");
			    
			    // An empty array or a failed call leaves the flag false, so onPostExecute does
			    // nothing and a later run fetches again.
			    if (json != null && json.length() > 0)
			    {
			    	GalleryListFactory listFactory = new GalleryListFactory(mBackgroundImage);
			    	listFactory.CreateGalleryFromJson(mGallery, json);
			    	mGallery.setJsonLoaded(true);
			    	System.out.println("LoadGalleryListData: gallery made from json");
			     }
        	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Log.e throws NullPointerException on a null message, so the message goes as text.
			Log.e("LoadGalleryListData: doInBackground", String.valueOf(e.getMessage()));
		}
        // The shared list is returned even after an exception, and onPostExecute acts on its flag.
        return mGallery;
    }

    @Override
    protected void onPostExecute(GalleryList gallery) {
    	try
		{
        	
        	if (gallery.getJsonLoaded())
             {
             	mAdapter.updateFeaturedList(gallery);
             	System.out.println("LoadGalleryListData: begin loading images");
             	// onPostExecute runs on the UI thread, which is where AsyncTask.execute has to be
             	// called.
             	LoadGalleryListImages loadFeaturedImages = new LoadGalleryListImages(mAdapter, mGallery, type);
             	loadFeaturedImages.execute();
             }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
       
    }
}
