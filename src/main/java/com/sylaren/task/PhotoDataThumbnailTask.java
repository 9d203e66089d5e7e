/*
 * Loads a thumbnail Bitmap for one PhotoData in the background. The photo's isFacebook flag
 * chooses between the Facebook and native thumbnail loaders, and the result goes to OnFinished if
 * a listener is set.
 */
package com.sylaren.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sylaren.data.PhotoData;

public class PhotoDataThumbnailTask extends AsyncTask<PhotoData, Integer, Bitmap> {

    /**
     * No-op listener for callers that need a listener instance but ignore the result.
     */
    public static class PhotoDataThumbnailTaskListener implements OnThumbnailTaskListener {
        @Override
        public void OnFinished(Object sender, Bitmap bitmap) { }
    }

    public interface OnThumbnailTaskListener {
        public void OnFinished(Object sender, Bitmap bitmap);
    }

    private OnThumbnailTaskListener mListener;

    private Context mContext;

    public PhotoDataThumbnailTask(Context context) {
        mContext = context;
    }

    public void setListener(OnThumbnailTaskListener value) {
        mListener = value;
    }

    @Override
    protected Bitmap doInBackground(PhotoData... datas) {
        // Only datas[0] is used; any further arguments are ignored.
        return datas[0].isFacebook() ?
                datas[0].loadingThumbnailFromFacebook(mContext) :
                datas[0].loadingThumbnailFromNative(mContext);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) { }

    @Override
    protected void onPostExecute(Bitmap result) {
        // With no listener set, the loaded thumbnail is discarded.
        if (mListener != null)
            mListener.OnFinished(this, result);
    }

}
