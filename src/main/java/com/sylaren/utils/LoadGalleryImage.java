/*
 * Downloads one gallery's image on a background thread, can store a thumbnail of it in the cache
 * chosen by the cache type, and shows the result in the first ImageView passed to execute.
 * doInBackground captures that view and onPostExecute uses it, and a failed or skipped download
 * shows a blank drawable instead.
 */
package com.sylaren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sylaren.android.R;
import com.sylaren.data.types.GalleryInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadGalleryImage extends AsyncTask<ImageView , Void, Bitmap> {

	private GalleryInfo gallery;
	/**
	 * MYGALLERY selects the my-gallery cache; any other value selects the featured cache.
	 */
	private ThumbnailFileCacheFactory.CacheType type;
	/**
	 * When true, the downloaded bitmap is also written to the cache as a thumbnail.
	 */
	private boolean mOnlyCreation = true;
	private GalleryListAdapter mAdapter;
	private ImageView mImageView;
	
	public LoadGalleryImage(GalleryListAdapter adapter, GalleryInfo info, ThumbnailFileCacheFactory.CacheType mode, boolean onlyCreation)
	{
		System.out.println("LoadGalleryImage: constructor");
		gallery = info;
		type = mode;
		mAdapter = adapter;
		mOnlyCreation = onlyCreation;
	}
	@Override
    protected Bitmap doInBackground(ImageView... views) {
        HttpURLConnection conn = null;
        try
		{
        	mImageView = views[0];
        	System.out.println("LoadGalleryImage: doInBackground");
        	//load image
        	if (gallery.getURL().length() > 0)
    		{
    			ThumbnailFileCache myCache;
				if (ThumbnailFileCacheFactory.CacheType.MYGALLERY == type)
    			{
    				myCache = ThumbnailFileCacheFactory.getMyGalleryCache();
    			}
    			else
    			{
    				myCache = ThumbnailFileCacheFactory.getFeaturedCache();
    			}
    			System.out.println("LoadGalleryImages: gallery url: " + gallery.getURL());
    			URL url = new URL(gallery.getURL());
    			conn= (HttpURLConnection)url.openConnection();
    			conn.setDoInput(true);
    			conn.connect();
    			InputStream is = conn.getInputStream();
    			System.out.println("LoadGalleryImages: gallery file: " + url.getFile().substring(1));
    			Bitmap bitmap = BitmapFactory.decodeStream(is);
    			is.close();
    			// The thumbnail is keyed by url.getFile(), the URL's path plus any query string.
    			if (mOnlyCreation)
    				myCache.createThumbnail(url.getFile(), bitmap);
    			return bitmap;
    		}
        	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		// Reached when the URL is empty or any step threw; onPostExecute then shows the blank
		// image.
		return null;
    }
	 @Override
     protected void onProgressUpdate(Void... progress) {

     }

     @Override
     protected void onPostExecute(Bitmap image) {
         try
 		{
        	// Show a blank image when the download failed
        	if (null == image)
			{
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setImageResource(R.drawable.blankimage);
			}
			else
			{
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setImageBitmap(image);
			}
        	
 		}
 		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
     }
}
