/*
 * Binds a cursor over MediaStore images to square thumbnail views, and marks with an orange
 * background any row whose _ID matches a non-isFacebook photo in the selected list. newView builds
 * and numbers each view, and bindView rebinds a recycled one. Both tag the view with a fresh
 * PhotoData holding the row id and show the cached thumbnail from the shared BitmapLruCache when
 * it is present. Otherwise they start ImageService with that PhotoData. They also register the
 * PhotoData in ImageService's static queue under the gallery queue name plus the view id. On
 * rebind, the previous tag's queue entry is removed and its ImageThread, if still alive, is marked
 * expired.
 */
package com.sylaren.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.sylaren.controls.SquareImageView;
import com.sylaren.data.PhotoData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.enumType.ImageServiceQueue;
import com.sylaren.service.ImageService;
import com.sylaren.threading.ImageThread;
import com.sylaren.utils.Global;

import java.util.ArrayList;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class GalleryCursorAdapter extends CursorAdapter {
	private int mWidth = 0;
	/**
	 * Used both as newView's queue key suffix and as the view's id, so bindView's key built from
	 * view.getId() matches it; the first view gets 0.
	 */
	private int mViewID = 0;
	/**
	 * bindView reads its size directly, so it must be set through setSelectedList before the first
	 * bind; newView tolerates null.
	 */
	private ArrayList<PhotoData> mList;
	private BitmapLruCache mCache;

	public GalleryCursorAdapter(Context context, Cursor c, int width) {
		super(context, c);
		mWidth = width;
		mCache = Global.getCacheInstance(context);
	}
	
	public void setSelectedList(ArrayList<PhotoData> list)
	{
		mList = list;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.w("Gallery", String.valueOf(view.getId()));
		// A non-null tag is the PhotoData set by an earlier bind or by newView, so it identifies
		// the item this view last showed.
		if (view.getTag() != null)
		{
			PhotoData data = (PhotoData) view.getTag();
			
			ImageService.removeQueue(ImageServiceQueue.PHOTO_GALLERY.getName() + view.getId());
			
			if (data.getThread() != null && data.getThread().isAlive())
				((ImageThread) data.getThread()).setExpired(true);
		}
		
		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		
		long id = cursor.getLong(columnIndex);

		int color = Color.WHITE;

		// Stops at the first non-isFacebook photo whose native id equals this row's id; the else
		// resets to white only before a match, and an empty list leaves white.
		for (int i = 0; i < mList.size(); i++) {
			PhotoData selectedPhoto = mList.get(i);
			if ((selectedPhoto.isFacebook() == false)
					&& (selectedPhoto.getNativeID().equals(id)))
			{
				color = Color.rgb(255, 102, 0);
				break;
			}
			
			else
				color = Color.WHITE;
		}
		
		PhotoData data = new PhotoData();
		data.setNativeID(id);
		
		((ImageView) view).setTag(data);
		((ImageView) view).setImageDrawable(null);
		((ImageView) view).setBackgroundColor(Color.rgb(150, 150, 150));
		Log.w("Cache", "Memory " + mCache.isMemoryCacheEnabled());
		// The selection colour is applied only on a cache hit; on a miss the view stays grey
		// whatever its selection.
		if (mCache.contains(data.getCacheNameOfNative())) {
			CacheableBitmapDrawable thumbnail = mCache
					.get(data.getCacheNameOfNative());
			((ImageView) view).setImageDrawable(thumbnail);
			((ImageView) view).setBackgroundColor(color);
			Log.w("Cache", "Cached Used");
		} else {
			Intent intent = new Intent();
			intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(),
					ImageServiceQueue.PHOTO_GALLERY.getName());
			intent.putExtra(
					ImageServiceIntent.PHOTO_THUMBNAIL_NATIVE.getName(), data);
			intent.setClass(context, ImageService.class);
			context.startService(intent);

			((ImageView) view).setBackgroundColor(Color.rgb(150, 150, 150));
		}
		
		// Registered on both cache hit and miss, after the removal at the top, under the key built
		// from this view's id.
		ImageService.addQueue(ImageServiceQueue.PHOTO_GALLERY.getName() + ((ImageView) view).getId(), data);
	}

	@Override
	@SuppressLint({ "NewApi", "NewApi" })
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		
		int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		
		long id = cursor.getLong(columnIndex);

		Resources r = context.getResources();
		// 4 dp of padding; at density 2.0 that is 8 px on each side.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());

		SquareImageView iView = new SquareImageView(context);
		iView.setPadding((int) px, (int) px, (int) px, (int) px);

		iView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		
		PhotoData data = new PhotoData();
		data.setNativeID(id);
		
		iView.setBackgroundColor(Color.rgb(150, 150, 150));
		iView.setImageDrawable(null);
		iView.setTag(data);
		
		if (mCache.contains(data.getCacheNameOfNative())) {
			int color = Color.WHITE;

			// As in bindView: a non-Facebook entry whose native id equals this row's id.
			for (int i = 0; mList != null && i < mList.size(); i++) {
				// There is no break here, but any match still leaves orange, the same outcome as
				// bindView's loop.
				if (!mList.get(i).isFacebook() && mList.get(i).getNativeID().equals(id))
					color = Color.rgb(255, 102, 0);
			}

			CacheableBitmapDrawable thumbnail = mCache
					.get(data.getCacheNameOfNative());

			iView.setBackgroundColor(color);
			iView.setImageDrawable(thumbnail);
		} else {
			
			Intent intent = new Intent();
			intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(),
					ImageServiceQueue.PHOTO_GALLERY.getName());
			intent.putExtra(
					ImageServiceIntent.PHOTO_THUMBNAIL_NATIVE.getName(), data);
			intent.setClass(context, ImageService.class);
			context.startService(intent);
		}
		
		// mViewID forms the key before it is assigned to the view and incremented, so the key
		// suffix equals the view's id.
		ImageService.addQueue(ImageServiceQueue.PHOTO_GALLERY.getName() + mViewID, data);

		iView.setId(mViewID);
		mViewID++;
		
		Log.w("Gallery", "New = " + iView.getId());
		return iView;
	}
}
