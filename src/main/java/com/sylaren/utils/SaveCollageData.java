package com.sylaren.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

/**
 * Asynctask to save a new collage data into SylaRen database through SylaRen services
 */
public class SaveCollageData extends AsyncTask<Void, Integer , Boolean> {
    public interface OnSaveCollageDataListener {
        /**
         * Invoked before performing data loading
         * Use this method to initialize an process wait dialog
         */
        void onPrepareExecution();

        /**
         * Invoked in case of error
         */
        void onSavedError(String message);

        /**
         * Invoked after saved the collage data into the database
         */
        void onSavedResult(boolean result);
    }

    // Empty listener implementation so callers override only what they need
    public static class SimpleLoadNewCollageListener implements OnSaveCollageDataListener {
        @Override
        public void onPrepareExecution() {
        }

        @Override
        public void onSavedError(String message) {
        }

        @Override
        public void onSavedResult(boolean result) {
        }
    }

    private OnSaveCollageDataListener mListener;
    private String mUrl;
    private String mNamespace;
    private String mMethod;
    private Map<String, String> mParams;

    /**
     * SaveCollageData constructor
     * @param url Url of the service
     * @param params Params for the service call
     */
    public SaveCollageData(String url, String namespace, String method, Map<String, String> params) {
        mUrl = url;
        mNamespace = namespace;
        mMethod = method;
        mParams = params;
    }

    /**
     * Set's the event listener
     */
    public void setListener(OnSaveCollageDataListener listener) {
        mListener = listener;
        // Registering a listener immediately triggers onPrepareExecution, so set it before
        // execute() to show a wait dialog in time.
        mListener.onPrepareExecution();
    }

    /**
     * Any exception, including parse failure, yields false rather than propagating.
     */
    protected Boolean doInBackground(Void... params) {
        System.out.println("SaveCollageData: doInBackground");
        System.out.println("SaveCollageData: url: " + mUrl);
        System.out.println("SaveCollageData: method: " + mMethod);

        boolean data;

        try {
            JsonParser jParser = new JsonParser(mUrl, mNamespace, mMethod, mParams);

            // Getting JSON from URL
            boolean saved = jParser.getBooleanFromUrl(mUrl);

            System.out.println("SaveCollageData: got json");

            data = saved;

        }catch(Exception e) {
            e.printStackTrace();
            // Log.e throws NullPointerException on a null message, so the message goes as text.
            Log.e("SaveNewCollageData: doInBackground", String.valueOf(e.getMessage()));
            data = false;
        }

        return data;
    }

    /**
     * Runs on the UI thread. A false result reports a fixed error message, and the listener is
     * skipped when none was set.
     */
    protected void onPostExecute(Boolean result) {
        try {


            if (mListener != null) {
                if(result)
                    mListener.onSavedResult(result);
                else
                    mListener.onSavedError("Error Saving the images");
            }
        } catch (Exception exception) {
        	exception.printStackTrace();
            if (mListener != null)
                mListener.onSavedError("Error Saving the images");
            Log.e("SaveCollageData: onPostExecute", String.valueOf(exception.getMessage()));
        }
    }
}
