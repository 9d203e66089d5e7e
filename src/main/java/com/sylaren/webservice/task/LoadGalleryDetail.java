/*
 * Fetches a JSON object over SOAP in the background and fills a new GalleryData from it through
 * GalleryListFactory. onPostExecute then hands the gallery, or an error message, to the listener
 * on the main thread. setListener fires onPrepareExecution at once, so it should be called before
 * execute.
 */
package com.sylaren.webservice.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sylaren.android.R;
import com.sylaren.data.GalleryData;
import com.sylaren.utils.GalleryListFactory;
import com.sylaren.utils.JsonParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads one gallery. onReceivedResult is only called with non-null data. On failure the listener
 * hears onReceivedError.
 */
public class LoadGalleryDetail extends AsyncTask<Void, Integer, GalleryData>{
	
	private Context mContext;
	private OnLoadGalleryDetailListener mListener;
	private String mUrl, mNamespace, mMethod;
	private Map<String,String> mParams;
	
	public LoadGalleryDetail(Context c, String url, String namespace, String method, Map<String,String> params){
		this.mContext = c;
		this.mUrl = url;
		this.mNamespace = namespace;
		this.mMethod = method;
		this.mParams = params;
	}
	
	public interface OnLoadGalleryDetailListener{
		void onPrepareExecution();
		void onReceivedResult(GalleryData data);
		void onReceivedError(String message);
	}
	
	/*
	 * Make a simple implementation of OnLoadGalleryDetailListener
	 * so the call doesn't need to bother implementing all the methods when not needed.
	 */
	public static class SimpleGalleryDetailListener implements OnLoadGalleryDetailListener{
		@Override
		public void onPrepareExecution() {}
		@Override
		public void onReceivedResult(GalleryData data) {}
		@Override
		public void onReceivedError(String message) {}		
	}
	
	/**
	 * Passing null throws NullPointerException, because onPrepareExecution is called on the new
	 * value immediately.
	 */
	public void setListener(OnLoadGalleryDetailListener listener){
		this.mListener = listener;
		this.mListener.onPrepareExecution();
	}
	
	@Override
	protected GalleryData doInBackground(Void... params) {

		GalleryData data = null;
		
		try {

			JsonParser jParser = new JsonParser(mUrl, mNamespace, mMethod, mParams);
			
			// get json object
			JSONObject json = jParser.getJSONObjectFromUrl(mUrl);
			System.out.println("LoadGalleryDetail: got json");
			// try parse the gallery
			if(json != null && json.length() > 0){
				// A null reply or an empty object {} leaves data null, which onPostExecute reports
				// as an error.
				data = new GalleryData();
				GalleryListFactory factory = new GalleryListFactory();				
				// The factory fills the passed object in place. If it throws, the catch below
				// discards the partly filled object by resetting data to null.
				factory.CreateGalleryFromJson(data, json);
				
				System.out.println("LoadNewCollageData: gallery made from json");
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}

	@Override
	protected void onPostExecute(GalleryData data) {
		try{
			if (mListener != null && data != null){
				mListener.onReceivedResult(data);
			} else if (mListener != null) {
				// Null data stands for any failure upstream. The text comes from the ARRANGE_ERROR
				// string resource.
				mListener.onReceivedError(mContext.getResources().getString(R.string.ARRANGE_ERROR));
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// Reached when a listener callback throws, so the listener can hear onReceivedError
			// after onReceivedResult has started.
			mListener.onReceivedError(mContext.getResources().getString(R.string.ARRANGE_ERROR));
		}		
	}
}
