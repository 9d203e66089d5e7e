/*
 * Loads the full Bitmap for one PhotoData off the main thread and passes it to an optional
 * listener. The photo's isFacebook flag picks between its Facebook and native loaders. OnBegin
 * fires before the load and OnFinished after it, with whatever bitmap the loader returned.
 */
package com.sylaren.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sylaren.data.PhotoData;

public class PhotoDataImageTask extends AsyncTask<PhotoData, Integer, Bitmap> {

    /**
     * No-op implementation to subclass when only one callback is needed.
     */
    public static class PhotoDataTaskListener implements OnImageTaskListener {
        @Override
        public void OnBegin(Object sender) { }

        @Override
        public void OnFinished(Object sender, Bitmap bitmap) { }
    }

    public interface OnImageTaskListener {
        public void OnBegin(Object sender);
        public void OnFinished(Object sender, Bitmap bitmap);
    }

    private OnImageTaskListener mListener;

    private Context mContext;

    public PhotoDataImageTask(Context context) {
        mContext = context;
    }

    public void setListener(OnImageTaskListener value) {
        mListener = value;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null)
            mListener.OnBegin(this);
    }

    @Override
    protected Bitmap doInBackground(PhotoData... datas) {
        // Only the first PhotoData passed to execute is loaded; any further arguments are ignored.
        return datas[0].isFacebook() ?
                datas[0].loadingFromFacebook(mContext) :
                datas[0].loadingFromNative(mContext);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) { }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mListener != null)
            mListener.OnFinished(this, result);
    }

}
