/*
 * Sends a save request over SOAP in the background and tells a listener on the main thread whether
 * the JSON reply's "result" field is exactly "SUCCESS". setListener fires onPrepareExecution at
 * once, so it should be called before execute.
 */
package com.sylaren.webservice.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sylaren.android.R;
import com.sylaren.utils.JsonParser;

import java.util.Map;

import org.json.JSONObject;

public class SaveGalleryDetail extends AsyncTask<Void, Integer, Boolean> {

	private Context mContext;
	private OnSaveGalleryDetailListener mListener;
	private String mUrl, mNamespace, mMethod;
	private Map<String,String> mParams;
	
	public SaveGalleryDetail(Context c, String url, String namespace, String method, Map<String,String> params){
		this.mContext = c;
		this.mUrl = url;
		this.mNamespace = namespace;
		this.mMethod = method;
		this.mParams = params;
	}
	
	public interface OnSaveGalleryDetailListener{
		void onPrepareExecution();
		void onReceivedResult(boolean data);
		void onReceivedError(String message);
	}
	
	/*
	 * Make a simple implementation of OnSaveGalleryDetailListener
	 * so the call doesn't need to bother implementing all the methods when not needed.
	 */
	public static class SimpleGalleryDetailListener implements OnSaveGalleryDetailListener{
		@Override
		public void onPrepareExecution() {}
		@Override
		public void onReceivedResult(boolean data) {}
		@Override
		public void onReceivedError(String message) {}		
	}
	
	/**
	 * Passing null throws NullPointerException, because onPrepareExecution is called on it
	 * immediately.
	 */
	public void setListener(OnSaveGalleryDetailListener listener){
		this.mListener = listener;
		this.mListener.onPrepareExecution();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {

		// Starting at false means a null or empty reply, a missing "result" key or any exception
		// all report false.
		Boolean data = false;
		
		try {

			JsonParser jParser = new JsonParser(mUrl, mNamespace, mMethod, mParams);
			
			// get json object
			JSONObject json = jParser.getJSONObjectFromUrl(mUrl);
			System.out.println("LoadGalleryDetail: got json");
			// check the result
			if(json != null && json.length() > 0){
				
				// The comparison is case-sensitive, so "Success" and "OK" both give false.
				if(json.getString("result").equals("SUCCESS"))
					data = true;
				else
					data = false;
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
			data = false;
		}
		
		return data;
	}

	@Override
	protected void onPostExecute(Boolean data) {
		try{
			// With no listener the result is dropped. onReceivedError is reached only when
			// onReceivedResult throws.
			if (mListener != null){
				mListener.onReceivedResult(data);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			mListener.onReceivedError(mContext.getResources().getString(R.string.ARRANGE_ERROR));
		}		
	}
}
