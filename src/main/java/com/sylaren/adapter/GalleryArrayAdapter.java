/*
 * Supplies a Gallery with one ImageView per PhotoData in a list held by reference. getView creates
 * a view only when none is recycled. It sizes the view from setViewSize or, if that was not
 * called, from the parent's height, and numbers it with a running id. That id suffixes the view's
 * key in ImageService's static queue, which is cleared and refilled on each bind. Thumbnails come
 * from the shared BitmapLruCache when present; otherwise a queue entry is added and ImageService
 * is started with the photo. containsFBID and containsID let callers find a photo's index by its
 * isFacebook image id or its native id.
 */
package com.sylaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sylaren.data.PhotoData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.enumType.ImageServiceQueue;
import com.sylaren.service.ImageService;
import com.sylaren.threading.handler.ImageHandler;
import com.sylaren.utils.Global;

import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class GalleryArrayAdapter extends BaseAdapter 
{
	private Context mContext;
	private ArrayList<PhotoData> mList;
	/**
	 * Pixel side source; -1 means unset, in which case the first created view copies the parent's
	 * height into it and every later view reuses that value.
	 */
	private int mSize;
	/**
	 * When false, the 6 dp margin subtracted from each side of the view is dropped.
	 */
	private boolean mHasMargin = true;
	/**
	 * Starts at -1 but is incremented before use, so the first created view gets id 0.
	 */
	private int mViewID = -1;
	
	private ImageHandler.ImageHandlerListener listener = new ImageHandler.ImageHandlerListener() {		
		@Override
		public void onFinished(ImageView view) 
		{
			view.setBackgroundColor(Color.WHITE);
		}
	};
	
	public GalleryArrayAdapter(Context context)
	{
		mList = new ArrayList<PhotoData>();
		mContext = context;
		mSize = -1;
	}
	
	public void setViewSize(int size)
	{
		mSize = size;
	}
	
	public ArrayList<PhotoData> getGalleries()
	{
		return mList;
	}
	
	/**
	 * Replaces the list by reference, so getView, getCount and both contains methods then read the
	 * caller's list directly.
	 */
	public void setSelectedGallery(ArrayList<PhotoData> list)
	{
		mList = list;
	}

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return mList.get(index);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	public void hasMargin(boolean value)
	{
		mHasMargin = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView iView = (ImageView) convertView;
		
		if (convertView == null)
		{
			iView = new ImageView(mContext);
			Resources r = mContext.getResources();
	        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());	
	        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, r.getDisplayMetrics());
	        
	        if (mHasMargin == false)
	        	margin = 0;
			
	        // The parent height is captured once here and kept in mSize for all views created
	        // later.
	        if (mSize == -1)
	        	mSize = parent.getHeight();
	        
			iView.setPadding((int)px, (int)px, (int)px, (int)px);
			iView.setBackgroundColor(Color.WHITE);
		    // (int)margin is truncated and then doubled: at density 2.0 margin is 12 px, so with
		    // mSize 300 the side is 300 - 24 = 276 px, or 300 px after hasMargin(false).
		    iView.setLayoutParams(new Gallery.LayoutParams(mSize-(int)margin*2, mSize-(int)margin*2));
		    
		    mViewID++;
		    iView.setId(mViewID);
		}
		
		// Clears the queue entry this view held for its previous photo before the current photo is
		// registered.
		ImageService.removeQueue(ImageServiceQueue.PHOTO_SELECTED.getName() + iView.getId());
		
		PhotoData photoData = (PhotoData) getItem(position);
		
		if (mList.get(position).isFacebook() == false)
		{
			BitmapLruCache cache = Global.getCacheInstance(mContext);
			
			if (cache.contains(photoData.getCacheNameOfNative()))
			{
				CacheableBitmapDrawable thumbnail = cache.get(photoData.getCacheNameOfNative());
				
				iView.setImageDrawable(thumbnail);
				iView.setBackgroundColor(Color.WHITE);
				iView.setTag(photoData);
				
				Log.w("Cache", "Cached Used " + thumbnail.getUrl());
			}
			
			else
			{
				// The queue key is the queue name plus the view id, while the intent's queue type
				// below carries only the name.
				ImageService.addQueue(ImageServiceQueue.PHOTO_SELECTED.getName() + iView.getId(), photoData);
				
				Intent intent = new Intent();
				intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), ImageServiceQueue.PHOTO_SELECTED.getName());
				intent.putExtra(ImageServiceIntent.PHOTO_THUMBNAIL_NATIVE.getName(), photoData);
				intent.setClass(mContext, ImageService.class);
				mContext.startService(intent);
				
				iView.setBackgroundColor(Color.rgb(150, 150, 150));			
				iView.setImageDrawable(null);
				iView.setTag(photoData);
			}		
		}
		
		else
		{
			BitmapLruCache cache = Global.getCacheInstance(mContext);
			
			if (cache.contains(photoData.getCacheNameOfFacebook()))
			{
				CacheableBitmapDrawable thumbnail = cache.get(photoData.getCacheNameOfFacebook());
				
				iView.setImageDrawable(thumbnail);
				iView.setBackgroundColor(Color.WHITE);
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iView.setTag(photoData);
				
				Log.w("Cache", "Cached Used " + thumbnail.getUrl());
			}
			
			else
			{				
				iView.setImageDrawable(null);
				iView.setTag((PhotoData) getItem(position));
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				ImageService.addQueue(ImageServiceQueue.PHOTO_SELECTED.getName() + iView.getId(), photoData);
				
				Intent intent = new Intent();
				intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), ImageServiceQueue.PHOTO_SELECTED.getName());
				intent.putExtra(ImageServiceIntent.PHOTO_THUMBNAIL_FACEBOOK.getName(), photoData);
				intent.setClass(mContext, ImageService.class);
				mContext.startService(intent);
				
				iView.setBackgroundColor(Color.rgb(150, 150, 150));			
				iView.setImageDrawable(null);
			}	
			
			// Let the image be cropped inside the padding
			try
			{
				// The private field is looked up by name; each caught exception only prints a
				// stack trace, and the view is returned without that setting.
				Field f = ImageView.class.getDeclaredField("mCropToPadding");
				f.setAccessible(true);
				f.set(iView, true);
			}
			
			catch (SecurityException e) 
			{
				e.printStackTrace();
			} 
			
			catch (NoSuchFieldException e) 
			{
				e.printStackTrace();
			} 
			
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			
			catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			}
		}
		
		return iView;
	}
	
	public int containsFBID(PhotoData p)
	{
		for (int i=0; i<mList.size(); i++)
		{
			PhotoData data = mList.get(i);

			// Returns the first index whose image id equals p's and is not empty, so empty ids
			// never match, or -1 when no entry matches; each list entry's id must be non-null
			// because equals is called on it.
			if (data.getFBImageID().equals(p.getFBImageID()) && !data.getFBImageID().isEmpty())
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public int containsID(PhotoData p)
	{
		for (int i=0; i<mList.size(); i++)
		{
			PhotoData data = mList.get(i);

			// Returns the first index whose native id equals p's by equals, or -1; the isFacebook
			// flag is not consulted here.
			if (data.getNativeID().equals(p.getNativeID()))
				return i;
		}
		
		return -1;
	}
}
