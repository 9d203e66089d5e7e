/*
 * Fetches grid layout data as JSON from a web service, fills a caller-supplied GridData list with
 * it, and can then start one GridImageService request per cell to fetch that cell's image. The
 * constructor stores the service URL, namespace, method and parameters, and doInBackground builds
 * a JsonParser from them. GalleryListFactory then fills the list given to execute. onPostExecute
 * sorts the outcome into a result, a string-resource error when an exception occurred, or an error
 * when the list stayed empty. startLoadingImages is a separate step the caller invokes with the
 * filled list.
 */
package com.sylaren.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.sylaren.android.R;
import com.sylaren.data.GridData;
import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;
import com.sylaren.service.GridImageService;
import com.sylaren.utils.GalleryListFactory;
import com.sylaren.utils.JsonParser;
import com.sylaren.utils.LoadPreviewData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class LoadGridDataTask
extends AsyncTask<ArrayList<GridData>, Integer, ArrayList<GridData>> {

    /**
     * onPrepareExecution fires when setListener is called, not when execution begins.
     */
    public interface OnLoadGridDataListener {
        public void onPrepareExecution(Object sender);
        public void onReceivedError(Object sender, String message);
        public void onReceivedResult(Object sender, ArrayList<GridData> grid);
    }

    public static class SimpleLoadGridDataListener implements OnLoadGridDataListener {
        @Override
        public void onPrepareExecution(Object sender) { }
        @Override
        public void onReceivedError(Object sender, String message) { }
        @Override
        public void onReceivedResult(Object sender, ArrayList<GridData> grid) { }
    }

    /**
     * Stays null until setListener is called; while it is null, onPostExecute reports nothing.
     */
    private OnLoadGridDataListener mListener;

    private Context mContext;

    private String mUrl;
    private String mNamespace;
    private String mMethod;
    private Map<String, String> mParams;

    public LoadGridDataTask(
            Context c,
            String url,
            String namespace,
            String method,
            Map<String, String> params,
            LoadPreviewData.DataType type
            ) {
        mContext = c;

        mUrl = url;
        mNamespace = namespace;
        mMethod = method;
        mParams = params;
    }

    public void setListener(OnLoadGridDataListener listener) {
        mListener = listener;
        // Notifies right away, on whichever thread calls setListener, so the prepare callback
        // comes at that moment rather than in onPreExecute.
        mListener.onPrepareExecution(this);
    }

    @Override
    protected ArrayList<GridData> doInBackground(ArrayList<GridData>... data) {

        System.out.println("LoadNewCollageData: doInBackground");
        System.out.println("LoadNewCollageData: url: " + mUrl);
        System.out.println("LoadNewCollageData: method: " + mMethod);

        try {

            // The request details come from the constructor fields; the URL is passed again to
            // getJSONFromUrl.
            JsonParser jParser = new JsonParser(mUrl, mNamespace, mMethod, mParams);

            // get json data
            JSONArray json = jParser.getJSONFromUrl(mUrl);

            System.out.println("LoadNewCollageData: got json");

            // fill the passed grid list from the json data
            if(json != null && json.length() > 0){

                GalleryListFactory factory = new GalleryListFactory();
                // Fills data[0] in place; the list the caller passed to execute is the same
                // instance that is returned.
                factory.CreateGridDataFromJson(mContext, data[0], json);

                System.out.println("LoadNewCollageData: gallery made from json");
            }

            // A null or empty JSON array returns the passed list untouched; if that list was
            // empty, onPostExecute reports "No photos loaded".
            return data[0];
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; onPostExecute treats null as the ARRANGE_ERROR case.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<GridData> data) {
        // The catch turns exceptions from the listener callbacks or the resource lookup into a
        // generic error callback.
        try {
            // With no listener set, the result is dropped.
            if(mListener != null && data != null && data.size() > 0)
                mListener.onReceivedResult(this, data);
            else if (mListener != null && data == null)
                mListener.onReceivedError(this, mContext.getResources().getString(R.string.ARRANGE_ERROR));
            else if (mListener != null && data.size() == 0)
                mListener.onReceivedError(this, "No photos loaded. Please try again");
        }
        catch (Exception e) {
            e.printStackTrace();
            if(mListener != null)
                mListener.onReceivedError(this, "Error has occurred while loading grid data.");
        }
    }

    /**
     * The list must not be null. For each cell, this stamps the canvas ID and the cell's list
     * position as its index, and registers the whole list in GridImageService's queue under the
     * GRID_TEMPLATE_IMAGE name plus that index. It then starts the service with an intent carrying
     * the queue type, the cell and the canvas ID. For example, three cells give three startService
     * calls, with keys ending in 0, 1 and 2.
     */
    public void startLoadingImages(ArrayList<GridData> data, String canvasID) {
        // add grid / images with details to be retrieved into queue
        for (int i = 0 ; i < data.size() ; i++) {
            GridData cell = data.get(i);
            cell.setCanvasID(canvasID);
            // setIndex must run before the queue key is built, because the key reads getIndex.
            cell.setIndex(i);

            GridImageService.addQueue(GridServiceQueue.GRID_TEMPLATE_IMAGE.getName() + cell.getIndex(), data);

            // start service to get grid image
            Log.w ("Grid", "startLoadingImages");

            Intent intent = new Intent();
            intent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), GridServiceQueue.GRID_TEMPLATE_IMAGE.getName());
            intent.putExtra(GridServiceIntent.GRID_DATA.getName(), cell);
            intent.putExtra(GridServiceIntent.CANVAS_ID.getName(), canvasID);
            // Explicit intent, so the request goes straight to GridImageService.
            intent.setClass(mContext, GridImageService.class);
            mContext.startService(intent);
        }
    }
}
