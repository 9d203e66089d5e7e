/*
 * Uploads a list of photos one by one with ImageWebUpload, reporting progress with a preview
 * bitmap of the photo about to be processed. doInBackground skips photos already marked uploaded
 * and records each send result on its photo. It sets hasFailure on any failed send, caught
 * exception or cancellation, and isCompleted flips once onPostExecute runs. Each upload carries
 * the MD5 hex digest of the current time of day, built by computeMD5Hash. The listener defaults to
 * a no-op, so callbacks need no null checks.
 */
package com.sylaren.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.sylaren.data.PhotoData;
import com.sylaren.web.ImageWebUpload;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class PhotoDataUploadTask extends AsyncTask<ArrayList<PhotoData>, Object, Long> {

    public interface OnPhotoDataUploadTaskListener {
        public void onBegin(Object sender);
        public void onProgress(Object sender, Bitmap image, int index, int position, int total);
        public void onCompleted(Object sender);
    }

    public static class SimplePhotoDataUploadTaskListener implements OnPhotoDataUploadTaskListener {
        @Override
        public void onBegin(Object sender) { }
        @Override
        public void onProgress(Object sender, Bitmap image, int index, int position, int total) { }
        @Override
        public void onCompleted(Object sender) { }
    }

    private Context mContext;
    private String mURL;
    private String mUserID;
    private String mCanvasID;

    /**
     * Public flags read by callers: hasFailure stays true once set, and isCompleted is set only
     * after onCompleted returns.
     */
    public boolean hasFailure = false;
    public boolean isCompleted = false;

    private OnPhotoDataUploadTaskListener mListener;

    public PhotoDataUploadTask(Context context, String targetURL, String userid, String canvasid) {
        mContext = context;
        mURL = targetURL;
        mUserID = userid;
        mCanvasID = canvasid;

        mListener = new SimplePhotoDataUploadTaskListener();
    }

    public void setListener(OnPhotoDataUploadTaskListener value) {
        mListener = value;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mListener.onBegin(this);
    }

    @Override
    protected Long doInBackground(ArrayList<PhotoData>... arg) {

        // The list must hold at least one photo, because the first preview is loaded before the
        // loop.
        Bitmap thumbnail = arg[0].get(0).isFacebook() ?
                arg[0].get(0).loadingFromFacebook(mContext) :
                    arg[0].get(0).loadingFromNative(mContext);

        // Progress values are preview, index, position and total; the first report is (first
        // photo, 0, 1, size).
        publishProgress(thumbnail, 0, 1, arg[0].size());

        for (int i = 0 ; i < arg[0].size() ; i++) {
            PhotoData data = arg[0].get(i);

            try {
                // check first if image is already uploaded
                if ( ! arg[0].get(i).isUploaded()) {

                    Time today = new Time(Time.getCurrentTimezone());
                    today.setToNow();

                    ImageWebUpload uploader = new ImageWebUpload(mContext);
                    // The digest input is the local time formatted as hour:minute:second, for
                    // example "14:05:09"; %k pads single-digit hours with a space.
                    boolean success = uploader.send(
                            data.loadingImage(mContext),
                            mUserID,
                            mCanvasID,
                            mURL,
                            computeMD5Hash(today.format("%k:%M:%S")),
                            data.getTitle(),
                            data.getDescription(),
                            data.getRotation());

                    // Stores the outcome on the photo, so a later run of the task skips photos
                    // that succeeded.
                    data.isUploaded(success);

                    if ( ! success) {
                        hasFailure = true;
                    }

                    // Cancellation is checked only after an actual upload attempt; returning early
                    // skips the remaining photos but still returns the full size.
                    if (isCancelled()) {
                        hasFailure = true;
                        return (long) arg[0].size();
                    }
                }
            }
            catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the
                // loop then moves on to the next photo.
                Log.d("sylaren","file upload class: out of memory exception");
                hasFailure = true;
            }
            catch (Exception e) {
                Log.d("sylaren","file upload class: other exception " +  arg[0].get(i).isUploaded() + " " + e.getLocalizedMessage());
                hasFailure = true;
            }

            // Preloads the next photo's preview; on the last photo, the current preview is reused.
            if (i < arg[0].size() - 1)
            {
                thumbnail = arg[0].get(i + 1).isFacebook() ?
                        arg[0].get(i + 1).loadingFromFacebook(mContext) :
                            arg[0].get(i + 1).loadingFromNative(mContext);
            }

            // With three photos, the report after photo 0 is (preview of photo 1, 1, 2, 3), and
            // after photo 2 it is (preview of photo 2, 3, 4, 3), so position can exceed total by
            // one.
            publishProgress(thumbnail, (i + 1), (i + 2), arg[0].size());
        }

        return (long) arg[0].size();
    }

    @Override
    protected void onProgressUpdate(Object... data) {
        super.onProgressUpdate(data);

        // The casts follow the order used in publishProgress; the int arguments arrive autoboxed
        // as Integer.
        mListener.onProgress(
                this,
                (Bitmap) data[0],
                (Integer) data[1],
                (Integer) data[2],
                (Integer) data[3]
                );
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        mListener.onCompleted(this);
        isCompleted = true;
    }

    // generates hash code that will be sent to server as message digest
    public String computeMD5Hash(String value) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer MD5Hash = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes positive, so byte -1 gives "ff" instead
                // of "ffffffff". The loop pads single digits, so 0x0a becomes "0a", and the
                // 16-byte digest always yields 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                MD5Hash.append(h);
            }
            value = MD5Hash + "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the input string is returned unchanged.
        return value;
    }


}
