/*
 * Fetches one page of the signed-in user's Facebook albums through the Graph API and hands it to
 * an OnFBAlbumListener. fetchAlbum calls onBegin and sends an asynchronous request on "me".
 * requestCompleted turns the reply into AlbumData entries in a LinkedHashMap, which keeps server
 * order, and moves mOffset past the albums received. The offset passed to onCompleted is where the
 * next page starts, or -1 once a reply has no albums.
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
import com.sylaren.data.AlbumData;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAlbum {

	public interface OnFBAlbumListener {
		void onBegin(FacebookAlbum sender);

		void onFacebookServerError(FacebookAlbum sender,
				FacebookRequestError error);

		void onError(FacebookAlbum sender, String errorMessage);

		void onCompleted(FacebookAlbum sender,
				LinkedHashMap<String, AlbumData> albumList, int offset);
	}

	/**
	 * Index of the first album to request; -1 marks the end of the list.
	 */
	private int mOffset;
	private OnFBAlbumListener mListener;

	public OnFBAlbumListener getListener() {
		return mListener;
	}

	public void setListener(OnFBAlbumListener value) {
		this.mListener = value;
	}

	public FacebookAlbum(int offset) {
		mOffset = offset;
		mListener = new SimpleFBAlbumListener();
	}

	public void fetchAlbum() {
		Session session = Session.getActiveSession();
		if (mListener != null)
			mListener.onBegin(this);

		// Get the album list
		Bundle params = new Bundle();
		// Nested field syntax brings each album's cover, picture, count and name in the same
		// response, starting at mOffset.
		params.putString(
				"fields",
				"albums.offset(" + mOffset + "){" + "cover_photo," + "picture," + "count," + "name"
						+ "}");

		new Request(session, "me", params, HttpMethod.GET,
				new Request.Callback() {

                    @Override
                    public void onCompleted(Response response) {
                        requestCompleted(response);
                    }
                }).executeAsync();

	}

	private void requestCompleted(Response response) {
		// Server errors go to onFacebookServerError; anything thrown while reading the reply goes
		// to onError with the exception's message.
		if (response.getError() != null) {

			if (mListener != null)
				mListener.onFacebookServerError(this, response.getError());

		} else {
			try {

				GraphObject go = response.getGraphObject();
				Log.w("RESPONSE", response.toString());
				LinkedHashMap<String, AlbumData> albumList = new LinkedHashMap<String, AlbumData>();
				if (mListener == null) {
				} else {
					// A reply without an "albums" key ends paging with an empty map and offset -1.
					if (!go.getInnerJSONObject().has("albums")) {
						mOffset = -1;
						mListener.onCompleted(this, albumList, mOffset);
						return;
					}

				}
				JSONArray albumJSON = go.getInnerJSONObject()
						.getJSONObject("albums").getJSONArray("data");

				for (int i = 0; i < albumJSON.length(); i++) {
					JSONObject jsonAlbum = (JSONObject) albumJSON.get(i);
					AlbumData albumTemp = new AlbumData();
					// cover_photo and count may be missing and fall back to "" and 0. id, name and
					// picture.data.url are read with throwing getters, so one album lacking any of
					// them fails the whole page through onError.
					if (jsonAlbum.has("cover_photo")) {
						albumTemp.setFBCoverID(jsonAlbum
								.getString("cover_photo"));
					} else {
						albumTemp.setFBCoverID("");
					}
					if (jsonAlbum.has("count")) {
						albumTemp.setNumberPhotos(jsonAlbum.getInt("count"));
					} else {
						albumTemp.setNumberPhotos(0);
					}
					albumTemp.setBucketID(jsonAlbum.getString("id"));

					albumTemp.setBucketName(jsonAlbum.getString("name"));
					albumTemp.setIsFacebook(true);
					albumTemp.setFBCoverURL(jsonAlbum.getJSONObject("picture")
							.getJSONObject("data").getString("url"));

					// Keys are "Facebook" plus the album id, so an id returned twice keeps only
					// its later data, at its first position.
					albumList.put("Facebook" + albumTemp.getBucketID(),
							albumTemp);
				}
				if (albumJSON.length() == 0) {
					mOffset = -1;
				} else {
					// For example, a request at offset 0 that returns 25 albums reports 25; the
					// next request, at 25, returns none and reports -1.
					mOffset += albumJSON.length();
				}

				if (mListener != null)
					mListener.onCompleted(this, albumList, mOffset);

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
	public static class SimpleFBAlbumListener implements OnFBAlbumListener {

		public void onBegin(FacebookAlbum sender) {
		}

		public void onCompleted(FacebookAlbum sender,
				LinkedHashMap<String, AlbumData> albumList, int offset) {
		}

		public void onFacebookServerError(FacebookAlbum sender,
				FacebookRequestError error) {
		}

		public void onError(FacebookAlbum sender, String errorMessage) {
		}

	}

}
