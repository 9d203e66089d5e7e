/*
 * Runs a SOAP request in the background and reports to a listener whether the JSON reply's
 * "result" field is exactly "SUCCESS". A caller sets the listener, which gets onPrepareExecution
 * at once, then executes the task. onPostExecute delivers the boolean on the main thread. A null
 * or empty reply, a missing key or any exception yields false.
 */
package com.sylaren.webservice.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sylaren.android.R;
import com.sylaren.utils.JsonParser;

import java.util.Map;

import org.json.JSONObject;

public class DeleteGalleryTask extends AsyncTask<Void, Integer, Boolean> {

	private Context mContext;
	private OnDeleteGalleryListener mListener;
	private String mUrl, mNamespace, mMethod;
	private Map<String,String> mParams;
	
	public DeleteGalleryTask(Context c, String url, String namespace, String method, Map<String,String> params){
		this.mContext = c;
		this.mUrl = url;
		this.mNamespace = namespace;
		this.mMethod = method;
		this.mParams = params;
	}
	
	public interface OnDeleteGalleryListener{
		void onPrepareExecution();
		void onReceivedResult(boolean data);
		void onReceivedError(String message);
	}
	
	/*
	 * Make a simple implementation of OnDeleteGalleryListener
	 * so the call doesn't need to bother implementing all the methods when not needed.
	 */
	public static class SimpleDeleteGalleryListener implements OnDeleteGalleryListener{
		@Override
		public void onPrepareExecution() {}
		@Override
		public void onReceivedResult(boolean data) {}
		@Override
		public void onReceivedError(String message) {}		
	}
	
	/**
	 * onPrepareExecution fires right away, so set the listener before execute for it to come ahead
	 * of the result. Passing null throws NullPointerException here.
	 */
	public void setListener(OnDeleteGalleryListener listener){
		this.mListener = listener;
		this.mListener.onPrepareExecution();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {

		boolean data = false;
		
		try {

			JsonParser jParser = new JsonParser(mUrl, mNamespace, mMethod, mParams);
			
			// get json object
			JSONObject json = jParser.getJSONObjectFromUrl(mUrl);
			System.out.println("LoadGalleryDetail: got json");
			// check the result
			if(json != null && json.length() > 0){
				
				// The comparison is case-sensitive, so "success" gives false. A reply without a
				// "result" key throws JSONException, which is caught below, and data stays false.
				if(json.getString("result").equals("SUCCESS"))
					data = true;
				else
					data = false;
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}

	@Override
	protected void onPostExecute(Boolean data) {
		try{
			// With no listener the result is dropped. onReceivedError is reached only if
			// onReceivedResult itself throws.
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
