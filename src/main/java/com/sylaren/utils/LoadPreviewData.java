package com.sylaren.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.sylaren.android.R;
import com.sylaren.data.PhotoInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fetches a photo list through JsonParser, fills the list passed to execute, and downloads each
 * image either into memory or into cache files.
 */
public class LoadPreviewData extends AsyncTask<ArrayList<PhotoInfo>, LoadPreviewData.Data, ArrayList<PhotoInfo>>{
	/*
	 * Data type passed from parameters to use
	 * */
	public enum DataType{
		COLLAGE,
		GRID
	}
	/*Progress payload passed to the UI thread*/
	static class Data{
		/*Set once a photo has been downloaded; null for title/description updates*/
		public ArrayList<PhotoInfo> photoInfos;
		
		/*Canvas title, published before the photo is downloaded*/
		public String title="";
		
		/*Canvas description, published before the photo is downloaded*/
		public String description="";
	}
	
	/*Interface of the events passed back to the calling Activity/Fragment/...*/
	public interface OnLoadNewCollageDataListener{
		/* PREPARE */
		void onPrepareExecution();
		
		/* DOWNLOAD */
		void onProgressUpdate(ArrayList<PhotoInfo> collage);
		
		/* RESULT */
		void onReceivedResult(ArrayList<PhotoInfo> collages);
		/* ERROR HAPPEN */
		void onReceivedError(String error_message);
		/*TITLE/DESCRIPTION*/
		void onUpdateTitleDescription(String title, String description);
		
	}
	public static class SimpleLoadNewCollageListener implements OnLoadNewCollageDataListener{
		@Override
		public void onReceivedResult(ArrayList<PhotoInfo> collageData) {}
		@Override
		public void onReceivedError(String error) {}
		@Override
		public void onPrepareExecution() {}
		@Override
		public void onProgressUpdate(ArrayList<PhotoInfo> collage) {}
		@Override
		public void onUpdateTitleDescription(String title, String description) {}
	}
	
	private Context mContext;
	private OnLoadNewCollageDataListener mListener;
	
	/**
	 * mFoldername stays empty until enableCacheFile is called.
	 */
	private String mUrl, mNamespace,mMethod, mFoldername="";
	private boolean mEnable = false;
	private Map<String, String> mParams;
	private DataType mType;
	
	//URL, namespace, method, parameters (key-value)
	public LoadPreviewData(Context c, String url, String namespace, String method, Map<String,String> params, DataType type)
	{
		mContext = c;
		mUrl = url;
		mNamespace = namespace;
		mMethod = method;
		mParams = params;
		mType = type;
	}
	
	public void enableCacheFile(boolean enable, String foldername){
		mEnable = enable;
		mFoldername = foldername;
	}
	
	public void setListener(OnLoadNewCollageDataListener listener){
		this.mListener = listener;
		/*Notify the listener right away, on the thread that assigns it*/
		mListener.onPrepareExecution();
	}

	@Override
	protected ArrayList<PhotoInfo> doInBackground(
			ArrayList<PhotoInfo>... collages) {
		System.out.println("LoadNewCollageData: doInBackground");
		
		System.out.println("LoadNewCollageData: url: " + mUrl);
		System.out.println("LoadNewCollageData: method: " + mMethod);
		try
		{
			/*Parse the url to a JSONArray*/
			JsonParser jParser = new JsonParser(mUrl,mNamespace, mMethod, mParams);
		 
			//Result Object
		    JSONArray json = jParser.getJSONFromUrl(mUrl);
		    System.out.println("LoadNewCollageData: got json");
		    
		    if (json != null && json.length() > 0)
		    {
		    	GalleryListFactory listFactory = new GalleryListFactory();
		    	int counter = 0;//Define order of saved photo
		    	/*Upload data from json to collage*/
		    	if(mType == DataType.COLLAGE){
		    		// Fills collages[0] from the JSON; only the first list passed to execute is
		    		// used.
		    		listFactory.CreateGalleryNewCollageFromJson(mContext, collages[0], json);
		    		
		    		
		    		/*<<------------ REARRANGE CODE FOR COLLAGE------------->>*/
		    		
		    		for(int i = 0; i < collages[0].size();i++){
		    			PhotoInfo photoData = collages[0].get(i);
		    			
		    			// Cancelling returns null, which onPostExecute would report as an error,
		    			// but Android calls onCancelled instead.
		    			if(isCancelled()) return null;
		    			/*Publish the canvas title/description first; photoInfos = null marks a title update*/ 
		    			
		    			Data data = new Data();
		    			// A null photoInfos marks this as a title/description update in
		    			// onProgressUpdate.
		    			data.photoInfos = null;
		    			data.title = photoData.getCanvasTitle();
		    			data.description = photoData.getCanvasDescription();
		    			publishProgress(data);
		    			/*----------------------------------------------*/
		    			
		    			/*We need bitmap to display on GUI*/
		    				URL url = new URL(photoData.getUrl());
			    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
			    			conn.setDoInput(true);
			    			conn.connect();
			    			InputStream is = conn.getInputStream();
			    			if(!mEnable)
			    				photoData.setBitmap(BitmapFactory.decodeStream(is));
			    			else{
			    				// The counter names cache files photo0.tmp, photo1.tmp and so on,
			    				// so a second run into the same folder reuses the same names.
			    				String path = CacheFileManagement.getInstance().generateCacheBitmap(mFoldername,BitmapFactory.decodeStream(is), "photo"+counter+".tmp");
			    				photoData.setImagePath(path);
			    				
			    			}
			    			is.close();
			    			conn.disconnect();
			    			photoData.isLoaded(true);
		    			
		    			/*Now published to update
		    			 **/
		    			/*<----------2nd publish image--------->*/
		    			data = new Data();
		    			data.photoInfos = collages[0];
		    			// A new Data object, so the title update above, not yet handled by the UI
		    			// thread, keeps its null photoInfos and its title.
		    			data.title = "";
		    			data.description="";
		    			// Sends the whole list each time, not just the photo just loaded.
		    			publishProgress(data);
		    			
		    			Log.w("COLLAGEURL", photoData.getTitle() + "  " + photoData.getUrl());
		    			counter ++;
		    		}
		    		
		    		
		    		/*---------------------------------------------------*/
		    		System.out.println("LoadNewCollageData: gallery made from json");
		    	}else{/*GRID*/
		    		listFactory.CreateGalleryGridFromJson(mContext,collages[0], json);
		    		
		    		
		    		/*<<------------ REARRANGE CODE FOR GRID------------->>*/
		    		
		    		for(PhotoInfo photoData:collages[0]){

		    			// Grid loads thumbnails and publishes no progress; only the final result
		    			// reaches the listener.
		    			if(isCancelled()) return null;
			    		
			    		/*We need bitmap to display on GUI*/
			    		URL url = new URL(photoData.getThumbnailURL());
		    			HttpURLConnection conn= (HttpURLConnection)url.openConnection();
		    			conn.setDoInput(true);
		    			conn.connect();
		    			InputStream is = conn.getInputStream();
		    			if(!mEnable)
		    				/*This method called at per-image*/
		    				photoData.setBitmap(BitmapFactory.decodeStream(is));
		    			else{
		    				String path = CacheFileManagement.getInstance().generateCacheBitmap(mFoldername,BitmapFactory.decodeStream(is), "photo"+counter+".tmp");
		    				Log.w("Grid", path);
		    				photoData.setThumbnailPath(path);
		    				photoData.setImagePath(path);
		    			}
		    			is.close();
		    			conn.disconnect();
		    			counter++;
		    			
		    			/*----------------------------------------------*/
			    		
			    		
		    		}
		    		/*---------------------------------------------------*/
		    		System.out.println("LoadNewCollageData: gallery made from json");
		    	}
		    }
		    else
		    {
		    	// An empty or failed reply returns null, reported as an error.
		    	return null;
		    }
		    
		}
		catch(Exception ex){
			ex.printStackTrace();
			// Any download or decode failure stops the whole load and discards the photos loaded
			// so far.
			return null;
		}
		
		System.out.println("LoadNewCollageData: size = " +  collages[0].size());
		return collages[0];
	}
	
	@Override
	protected void onProgressUpdate(Data... data) {
		super.onProgressUpdate(data);
		if(data[0].photoInfos !=null){
			if(mListener != null)
				mListener.onProgressUpdate(data[0].photoInfos);
		}else{
			String title = data[0].title;
			String description = data[0].description;
			if(mListener != null)
				mListener.onUpdateTitleDescription(title, description);
		}
		
	}
	/*null result => loading failed; empty result => no photos loaded*/
	@Override
	protected void onPostExecute(ArrayList<PhotoInfo> collage) {
		try{
			
			// Without a listener there is no one to tell of the result or the error.
			if(mListener == null) return;
			if(collage!=null && collage.size() > 0) mListener.onReceivedResult(collage);
			else if(collage == null) mListener.onReceivedError(mContext.getResources().getString(R.string.ARRANGE_ERROR));
			else if(collage.size() == 0) mListener.onReceivedError("No photos loaded. Please try again");
		}catch(Exception e){
			e.printStackTrace();
			mListener.onReceivedError(mContext.getResources().getString(R.string.ARRANGE_ERROR));
		}
		
	}
}
