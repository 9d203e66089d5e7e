/*
 * Fetches one page of up to 20 photos of the Graph object whose id is passed to fetchPhoto, and
 * hands them to an OnFBPhotoListener as PhotoData. fetchPhoto calls onBegin and sends an
 * asynchronous request. requestCompleted reads each photo's id, source URL and size, picks a
 * thumbnail from its image list, and moves mOffset past the photos received. The offset passed to
 * onCompleted is where the next page starts, or -1 once a reply has no photos. The listener starts
 * as the no-op SimpleFBPhotoListener.
 */
package com.sylaren.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.sylaren.data.PhotoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookPhoto {

    public interface OnFBPhotoListener {
        void onBegin(FacebookPhoto sender);

        void onFacebookServerError(FacebookPhoto sender,
                                   FacebookRequestError error);

        void onError(FacebookPhoto sender, String errorMessage);

        void onCompleted(FacebookPhoto sender, ArrayList<PhotoData> photoList,
                         int offset);
    }

    /**
     * Index of the first photo to request; -1 marks the end.
     */
    private int mOffset;
    private OnFBPhotoListener mListener;

    public OnFBPhotoListener getListener() {
        return mListener;
    }

    public void setListener(OnFBPhotoListener value) {
        this.mListener = value;
    }


    public FacebookPhoto(int offset) {
        mOffset = offset;
        mListener = new SimpleFBPhotoListener();

    }

    public void fetchPhoto(String id) {

        Session session = Session.getActiveSession();

        if (mListener != null)
            mListener.onBegin(this);

        // Get the photos of the album, one page from the current offset
        Bundle params = new Bundle();
        // Pages hold at most 20 photos, and the offset grows by the count actually returned (0,
        // then 20, then 40). A short page of 7 moves it to 47 rather than ending paging; only an
        // empty page does that.
        params.putString(
                "fields",
                "photos.limit(20).offset(" + mOffset + "){"
                        + "source," + "width,"
                        + "height,images" + "}");

        new Request(session, id, params, HttpMethod.GET,
                new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        requestCompleted(response);
                    }
                }).executeAsync();

    }

    private void requestCompleted(Response response) {
        Log.w("Photo Fetched", response.toString());
        // Server errors go to onFacebookServerError. A missing photos.data array, or a photo
        // without id, source, width, height or images, throws and sends the page to onError.
        if (response.getError() != null) {
            if (mListener != null)
                mListener.onFacebookServerError(this, response.getError());
        } else {
            try {
                GraphObject go = response.getGraphObject();

                ArrayList<PhotoData> photoList = new ArrayList<PhotoData>();
                if (mListener == null) {
                } else {
                    // A reply without a "photos" key ends paging with an empty list and offset -1.
                    if (!go.getInnerJSONObject().has("photos")) {
                        mOffset = -1;
                        mListener.onCompleted(this, photoList, mOffset);

                        return;
                    }

                }

                JSONObject photosJSON = go.getInnerJSONObject().getJSONObject(
                        "photos");
                JSONArray photoArrayJSON = photosJSON.getJSONArray("data");

                for (int i = 0; i < photoArrayJSON.length(); i++) {
                    JSONObject jsonPhoto = photoArrayJSON
                            .getJSONObject(i);
                    PhotoData photoTemp = new PhotoData();

                    photoTemp.setFBImageID(jsonPhoto
                            .getString("id"));
                    // The same id fills both the image ID and the object ID.
                    photoTemp.setFBObjectID(jsonPhoto.getString("id"));
                    photoTemp
                            .setFBImageURL(jsonPhoto.getString("source"));
                    photoTemp.setFBPhotoWidth(jsonPhoto.getInt("width"));
                    photoTemp.setFBPhotoHeight(jsonPhoto.getInt("height"));

                    // pick the largest image under 250x250 as the thumbnail
                    JSONArray photoThumbnailArrayJSON = jsonPhoto
                            .getJSONArray("images");
                    // These hold the size of the current pick and start at 0, so any image under
                    // the limit can win.
                    int tempWidth = 0, tempHeight = 0;
                    for (int j = 0; j < photoThumbnailArrayJSON.length(); j++) {
                        JSONObject jsonThumbnail = photoThumbnailArrayJSON
                                .getJSONObject(j);
                        int width = jsonThumbnail.getInt("width");
                        int height = jsonThumbnail.getInt("height");
                        // An image is taken only if both sides are under 250 and both exceed the
                        // current pick. For 720x480, 130x87, 200x150 in that order, 720x480 is too
                        // big, 130x87 is taken, then 200x150 replaces it; a later 220x140 would
                        // not, since 140 is not above 150. If no image fits, no thumbnail URL is
                        // set for that photo.
                        if (width < 250 && height < 250 && tempWidth < width
                                && tempHeight < height) {
                            tempWidth = width;
                            tempHeight = height;
                            photoTemp.setThumbnailURL(jsonThumbnail
                                    .getString("source"));
                        }
                    }

                    photoList.add(photoTemp);
                }

                if (photoArrayJSON.length() == 0) {
                    mOffset = -1;
                } else {
                    mOffset += photoArrayJSON.length();
                }
                if (mListener != null)
                    mListener.onCompleted(this, photoList, mOffset);

            } catch (Exception e) {
                // check to send back the event

                if (mListener != null)
                    mListener.onError(this, e.getMessage());
            }
        }
    }

    /**
     * Every method is empty, so the default listener ignores every event and callers override only
     * what they need.
     */
    public static class SimpleFBPhotoListener implements OnFBPhotoListener {

        public void onBegin(FacebookPhoto sender) {
        }

        public void onCompleted(FacebookPhoto sender,
                                ArrayList<PhotoData> photoList, int offset) {
        }

        public void onFacebookServerError(FacebookPhoto sender,
                                          FacebookRequestError error) {
        }

        public void onError(FacebookPhoto sender, String errorMessage) {
        }

    }

}
