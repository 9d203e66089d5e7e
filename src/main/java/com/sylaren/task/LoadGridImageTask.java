/*
 * Downloads one grid cell's image over HTTP and hands the decoded Bitmap, paired with its
 * GridData, to a listener. doInBackground reads the cell's URL and issues a GET through a fresh
 * DefaultHttpClient. It buffers the response body and decodes it with BitmapFactory, then returns
 * a two-element array of the cell and the bitmap, or null on any exception. onPostExecute unpacks
 * that array for onReceivedResult or reports null as an error. Callbacks are skipped while no
 * listener is set.
 */
package com.sylaren.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.sylaren.data.GridData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The result type is Object[] so that both the source GridData and its Bitmap travel from the
 * background thread to onPostExecute.
 */
public class LoadGridImageTask extends AsyncTask<GridData, Integer, Object[]> {

    public interface OnLoadGridImageListener {
        public void onPrepareExecution(Object sender);
        public void onProgressUpdate(Object sender, int offset, int total);
        public void onReceivedError(Object sender, String message);
        public void onReceivedResult(Object sender, GridData data, Bitmap bitmap);
    }

    public static class SimpleLoadGridImageListener implements OnLoadGridImageListener {
        @Override
        public void onPrepareExecution(Object sender) { }
        @Override
        public void onProgressUpdate(Object sender, int offset, int total) { }
        @Override
        public void onReceivedError(Object sender, String message) { }
        @Override
        public void onReceivedResult(Object sender, GridData data, Bitmap bitmap) { }
    }

    private final String mFolder = "GRID_IMAGE";
    private Context mContext;
    private OnLoadGridImageListener mListener;
    /**
     * disconnect acts on this field only when it is non-null.
     */
    private HttpURLConnection mConnection;

    public LoadGridImageTask(Context c) {
        mContext = c;
    }

    @Override
    protected void onPreExecute() {
        if(mListener != null)
            mListener.onPrepareExecution(this);
    }

    public void setListener(OnLoadGridImageListener listener) {
        mListener = listener;
    }

    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    @Override
    protected Object[] doInBackground(
            GridData... data
    ) {
        HttpClient httpclient = new DefaultHttpClient();
        try {

            Log.w("SylaRen", "LoadGridImageTask: doInBackground: Begin ");

            // Going through java.net.URL first makes a malformed address throw here, and the catch
            // turns that into a null result.
            URL url = new URL(data[0].getUrl());

            //get Http Get Request
            HttpGet httpRequest = new HttpGet();
            httpRequest.setURI(url.toURI());

            //do http request
            HttpResponse response = httpclient.execute(httpRequest);

            HttpEntity entity = response.getEntity();
            // BufferedHttpEntity reads the whole body into memory before the decoder sees it.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity (entity);
            InputStream inputStream = bufHttpEntity.getContent();

            // decodeStream returns null for bytes it cannot decode, and that null bitmap still
            // goes out as a result, not as an error.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // Aborts the request once the body is buffered; the finally block then shuts down the
            // client's connection manager.
            httpRequest.abort();

            return new Object[] { data[0], bitmap };
        }
        catch (Exception e) {
            Log.w("SylaRen", "LoadGridImageTask: doInBackground: Exception: End " + e.toString());
            e.printStackTrace();
        }
        finally {
            // Closes the connection on success and on failure alike.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Expects two values, offset then total, in that order.
        if(mListener != null)
            mListener.onProgressUpdate(this, values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Object[] data) {
        try {
            // The casts rely on the array order from doInBackground: index 0 holds the GridData
            // and index 1 the Bitmap.
            if(mListener != null && data != null)
                mListener.onReceivedResult(this, (GridData)data[0], (Bitmap)data[1]);
            else if (mListener != null && data == null)
                mListener.onReceivedError(this, "Error loading image.");
        }
        catch (Exception e) {
            e.printStackTrace();

            if(mListener != null)
                mListener.onReceivedError(this, "Error has occurred while loading grid data.");
        }

    }
}
