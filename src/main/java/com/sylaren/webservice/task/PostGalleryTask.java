/*
 * Runs a SOAP request in the background and maps the JSON reply's "result" string to a
 * POSTING_RESULT. The result goes to a listener on the main thread. setListener fires
 * onPrepareExecution immediately, so it belongs before execute. The result starts at FAILURE and
 * changes only on an exact match.
 */
package com.sylaren.webservice.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sylaren.android.R;
import com.sylaren.utils.JsonParser;

import java.util.Map;

import org.json.JSONObject;

public class PostGalleryTask extends AsyncTask<Void, Integer, POSTING_RESULT> {

	private Context mContext;
	private OnPostGalleryListener mListener;
	private String mUrl, mNamespace, mMethod;
	private Map<String,String> mParams;
	
	public PostGalleryTask(Context c, String url, String namespace, String method, Map<String,String> params){
		this.mContext = c;
		this.mUrl = url;
		this.mNamespace = namespace;
		this.mMethod = method;
		this.mParams = params;
	}
	
	public interface OnPostGalleryListener{
		void onPrepareExecution();
		void onReceivedResult(POSTING_RESULT result);
		void onReceivedError(String message);
	}
	
	/*
	 * Make a simple implementation of OnPostGalleryListener
	 * so the call doesn't need to bother implementing all the methods when not needed.
	 */
	public static class SimplePostGalleryListener implements OnPostGalleryListener{
		@Override
		public void onPrepareExecution() {}
		@Override
		public void onReceivedResult(POSTING_RESULT data) {}
		@Override
		public void onReceivedError(String message) {}		
	}
	
	public void setListener(OnPostGalleryListener listener){
		this.mListener = listener;
		this.mListener.onPrepareExecution();
	}
	
	@Override
	protected POSTING_RESULT doInBackground(Void... params) {

		// FAILURE is the default, so a null or empty reply also counts as failure.
		POSTING_RESULT result = POSTING_RESULT.FAILURE;
		
		try {

			JsonParser jParser = new JsonParser(mUrl, mNamespace, mMethod, mParams);
			
			// get json object
			JSONObject json = jParser.getJSONObjectFromUrl(mUrl);
			System.out.println("LoadGalleryDetail: got json");
			// map the result string to a posting result
			if(json != null && json.length() > 0){
								
				// getString throws JSONException when the key is missing, and the catch turns that
				// into FAILURE.
				String _result = json.getString("result");
				
				// Matching is exact and case-sensitive: only "SUCCESS" and "ONLYME" map to their
				// own constants. Text such as "success" or "" gives FAILURE.
				if(_result.equals("SUCCESS")){
					result = POSTING_RESULT.SUCCESS;
				}
				else if(_result.equals("ONLYME")){
					result = POSTING_RESULT.ONLYME;
				}
				else{
					result = POSTING_RESULT.FAILURE;
				}
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
			result = POSTING_RESULT.FAILURE;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(POSTING_RESULT data) {
		try{
			// With no listener the result is dropped. The catch below runs only if the listener's
			// own callback throws.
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
