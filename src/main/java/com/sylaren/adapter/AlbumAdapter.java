/*
 * Feeds a list or grid with one tile per album from an insertion-ordered map. Each tile is a
 * RelativeLayout holding a title and a thumbnail. getView reuses a recycled tile or inflates a new
 * one, and gives each newly inflated tile a running id. That id keys the tile's entry in
 * ImageService's static queue: the old entry is removed, then the thumbnail is either taken from
 * the shared BitmapLruCache returned by Global or requested by adding a queue entry and starting
 * ImageService. Entries whose isFacebook() is false or true use separate cache names and intent
 * extras, and a true entry with an empty bucket id gets a fixed icon instead.
 */
package com.sylaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylaren.android.R;
import com.sylaren.data.AlbumData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.enumType.ImageServiceQueue;
import com.sylaren.service.ImageService;
import com.sylaren.threading.handler.ImageHandler;
import com.sylaren.utils.Global;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class AlbumAdapter extends BaseAdapter{
	/**
	 * Key order of this LinkedHashMap is the position order used by getItem; the map is held by
	 * reference, so getAlbums and setAlbums share the caller's map.
	 */
	private LinkedHashMap<String, AlbumData> mHashMap;
	private Context mContext;
	/**
	 * Id for the next newly inflated tile; it starts at -1 and rises by one per inflation, so the
	 * first tile's id is -1 and the second tile's id is 0.
	 */
	private int mViewID;
	/**
	 * Pixel basis for the thumbnail's side length; getView shows how the side is derived from it.
	 */
	private int mImageSize;
	
	private ImageHandler.ImageHandlerListener listener = new ImageHandler.ImageHandlerListener() {		
		@Override
		public void onFinished(ImageView view) 
		{
			view.setBackgroundColor(Color.WHITE);
		}
	};
	
	public AlbumAdapter(Context context, LinkedHashMap<String, AlbumData> hashMap, int size)
	{
		mHashMap = hashMap;
		mContext = context;
		mImageSize = size;
		mViewID = -1;
	}
	
	public LinkedHashMap<String, AlbumData> getAlbums()
	{
		return mHashMap;
	}
	
	public void setAlbums(LinkedHashMap<String, AlbumData> hashMap)
	{
		mHashMap = hashMap;
	}
	
	@Override
	public int getCount() 
	{
		return mHashMap.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Copies the keys into an array in insertion order on every call, so each lookup takes
		// time linear in the map size; position must lie in 0..getCount()-1 or the array access
		// throws.
		String[] data = mHashMap.keySet().toArray(new String[mHashMap.size()]);
		return mHashMap.get(data[position]);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		TextView txtView;
		ImageView iView;
		RelativeLayout relative;
		
		if (convertView == null)
		{
			LayoutInflater inflator = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			relative = (RelativeLayout)inflator.inflate(R.layout.item_album, parent, false);
			txtView = (TextView)relative.findViewById(R.id.title);
			iView = (ImageView)relative.findViewById(R.id.albumImage);
			
			// The tile id is the suffix of its ImageService queue key, so it is fixed at inflation
			// and kept while the tile is recycled.
			relative.setId(mViewID);
			mViewID++;
		}
		
		else
		{
			relative = (RelativeLayout)convertView;
			txtView = (TextView)convertView.findViewById(R.id.title);
			iView = (ImageView)convertView.findViewById(R.id.albumImage);
		}
		
		// Drops any queue entry left by this tile's previous item before the tile is rebound to
		// the current one.
		ImageService.removeQueue(ImageServiceQueue.ALBUM_GALLLERY.getName() + relative.getId());
		
		Resources r = mContext.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());	
        float py = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
		iView.setPadding((int)px, (int)px, (int)px, (int)px);
		// The cast binds to (mImageSize - py) before the integer division: at density 2.0, py is
		// 40 px, so with mImageSize 720 the side is (720 - 40) / 4 = 170 px, and the 5 dp padding
		// is 10 px on each side.
		iView.setLayoutParams(new RelativeLayout.LayoutParams((int)(mImageSize-py)/4, (int)(mImageSize-py)/4));
		// Stays transparent until a branch below picks white for a cached thumbnail or grey for a
		// pending one; tiles with an empty bucket id keep it.
		iView.setBackgroundColor(Color.TRANSPARENT);
		
		AlbumData albumData = (AlbumData) getItem(position);
		String title = ((AlbumData) getItem(position)).getBucketName();
		String numPhoto = String.valueOf(((AlbumData) getItem(position)).getNumberPhoto());
		
		if (albumData.isFacebook() == false)
		{
			BitmapLruCache cache = Global.getCacheInstance(mContext);
			
			if (cache.contains(albumData.getCacheNameOfNative()))
			{
				CacheableBitmapDrawable thumbnail = cache.get(albumData.getCacheNameOfNative());
				
				iView.setImageDrawable(thumbnail);
				iView.setBackgroundColor(Color.WHITE);
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iView.setTag(albumData.getBucketID());
				txtView.setText(title + " (" + numPhoto + ")");
				
				Log.w("Cache", "Cached Used " + thumbnail.getUrl());
			}
			
			else
			{	
				// The key is the gallery queue name plus the tile id, the same key removed above
				// when this tile is next reused.
				ImageService.addQueue(ImageServiceQueue.ALBUM_GALLLERY.getName() + relative.getId(), albumData);
				
				Intent intent = new Intent();
				intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), ImageServiceQueue.ALBUM_GALLLERY.getName() + relative.getId());
				intent.putExtra(ImageServiceIntent.ALBUM_THUMBNAIL_NATIVE.getName(), albumData);
				intent.setClass(mContext, ImageService.class);
				mContext.startService(intent);
				
				iView.setBackgroundColor(Color.rgb(150, 150, 150));			
				iView.setImageDrawable(null);
				iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				txtView.setText(title + " (" + numPhoto + ")");
				iView.setTag(((AlbumData) getItem(position)).getBucketID());
			}
		}
		
		else
		{
			// An isFacebook entry with an empty bucket id shows the bundled icon and its title
			// alone, with no photo count and no image request.
			if ("".equals(albumData.getBucketID()))
			{
				txtView.setText(title);
				
				iView.setImageResource(R.drawable.fb_icon);
				// Native tiles are tagged with their bucket id, while isFacebook tiles carry the
				// whole AlbumData as their tag.
				iView.setTag( (AlbumData) getItem(position));
			}
			
			else if (!"".equals(albumData.getBucketID()))
			{
				txtView.setText(title + " (" + albumData.getNumberPhoto() + ")");
				
				BitmapLruCache cache = Global.getCacheInstance(mContext);
				
				if (cache.contains(albumData.getCacheNameOfFacebook()))
				{
					CacheableBitmapDrawable thumbnail = cache.get(albumData.getCacheNameOfFacebook());
					
					iView.setImageDrawable(thumbnail);
					iView.setBackgroundColor(Color.WHITE);
					iView.setTag((AlbumData) getItem(position));
					iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					txtView.setText(title + " (" + numPhoto + ")");
					
					Log.w("Cache", "Cached Used " + thumbnail.getUrl());
				}
				
				else
				{				
					iView.setImageDrawable(null);
					iView.setTag( (AlbumData) getItem(position));
					
					iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					ImageService.addQueue(ImageServiceQueue.ALBUM_GALLLERY.getName() + relative.getId(), albumData);
					
					Intent intent = new Intent();
					intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), ImageServiceQueue.ALBUM_GALLLERY.getName());
					intent.putExtra(ImageServiceIntent.ALBUM_THUMBNAIL_FACEBOOK.getName(), albumData);
					intent.setClass(mContext, ImageService.class);
					mContext.startService(intent);			
		
					iView.setBackgroundColor(Color.rgb(150, 150, 150));			
					iView.setImageDrawable(null);
				}
				
				// Let the image be cropped inside the padding
				try
				{
					// The private field is looked up by name on ImageView; any of the four caught
					// exceptions only prints a stack trace, and the tile is still returned without
					// that setting.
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
		}	
		
		return relative;
	}
}
