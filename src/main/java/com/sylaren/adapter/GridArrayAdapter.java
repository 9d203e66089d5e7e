/*
 * Supplies the square thumbnail views for a grid of template items. Each bind removes the
 * GridService request queued under the view's key, and then takes one of two paths. If the bitmap
 * is cached, it draws it and broadcasts IMAGE_PROCESSED carrying the item and the
 * title/description queue type. Otherwise it queues the item with GridService and starts that
 * service with the view id. Every getItem call writes the position into the item as its ID, so the
 * data carries its current index before it is queued or broadcast.
 */
package com.sylaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylaren.controls.SquareImageView;
import com.sylaren.data.GridData;
import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;
import com.sylaren.service.GridService;
import com.sylaren.utils.Global;

import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class GridArrayAdapter extends BaseAdapter {

	/**
	 * Starts at -1 and grows only when a view is created, so view ids run 0, 1, 2 and recycled
	 * views keep theirs.
	 */
	private int mViewID;
	private Context mContext;
	private ArrayList<GridData> mList = new ArrayList<GridData>();
	private boolean mHasMargin=true;




	public GridArrayAdapter(Context context) {
		this.mContext = context;
		this.mViewID = -1;
	}

	public ArrayList<GridData> getGalleries() {
		return mList;
	}

	/**
	 * Does not notify the adapter view, so the caller has to trigger a refresh after replacing the
	 * list.
	 */
	public void setGalleries(ArrayList<GridData> list) {
		this.mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Mutates the stored item: fetching index 5 sets that item's ID to 5, and this repeats on
	 * every call.
	 */
	public Object getItem(int position) {
		GridData data=mList.get(position);
		data.setID(position);
		return data;
	}
	
	public long getItemId(int position) {
		// Uses the position as the id, matching the ID written by getItem.
		return position;
	}
	
	public void hasMargin(boolean value){
		this.mHasMargin=value;
	}
	
	

	public View getView(int position, View convertView, ViewGroup parent) {

		SquareImageView iView;

			if (convertView == null) {
				iView = new SquareImageView(mContext);

					float value = 0;
					// Converts 3 dp to pixels. At density 1.5 this gives 4.5, and the cast makes
					// it 4 px per side.
					value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
							mContext.getResources().getDisplayMetrics());
					iView.setPadding((int) value, (int) value, (int) value,
							(int) value);

				iView.setBackgroundColor(Color.WHITE);

				iView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
				mViewID += 1;
				iView.setId(mViewID);
			} else {
				iView = (SquareImageView) convertView;
			}

			
			// Clears the request left from this view's previous binding before this binding may
			// queue a new one under the same key.
			GridService.removeQueue(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName() + iView.getId());
			GridData data = (GridData) getItem(position);
			
			// Get Caching

			BitmapLruCache cache = Global.getCacheInstance(mContext);

			if (cache.contains(data.getCacheNamed())) {
				CacheableBitmapDrawable d = cache.get(data.getCacheNamed());
				iView.setImageDrawable(d);
				iView.setBackgroundColor(Color.WHITE);
				iView.setTag(data);
				// Sent even though no service runs on a hit, so receivers of IMAGE_PROCESSED get
				// the item together with the title/description queue type.
				Intent intent1 = new Intent();
				intent1.setAction("IMAGE_PROCESSED");
				intent1.putExtra(GridServiceIntent.GRID_DATA.getName(), data);
				intent1.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), GridServiceQueue.GRID_TEMPLATE_TITLE_DESCRIPTION.getName());
				mContext.sendBroadcast(intent1);
			} else {
				
				// Logs only for the view with id 0, the first view created.
				if (iView.getId() == 0) {
					Log.w("Sylaren", "Thumbnails number" + iView.getId());
				}
				// AddQueue
				GridService.addQueue(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName() + iView.getId(), data);
				
				Intent intent = new Intent();
				// The start intent carries the view id together with the queue type and the item,
				// which has its ID set by getItem above.
				intent.putExtra(GridServiceIntent.VIEW_ID.getName(), iView.getId());
				intent.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName());
				intent.putExtra(GridServiceIntent.GRID_DATA.getName(),data);
				
				intent.setClass(mContext, GridService.class);
				mContext.startService(intent);	// Start GridService
				// Grey placeholder until a later bind finds the bitmap in the cache.
				iView.setBackgroundColor(Color.rgb(150, 150, 150));
				iView.setImageDrawable(null);
				iView.setTag(data);

			}

	

		try {
			// Sets ImageView's private mCropToPadding by reflection so the image is clipped inside
			// the padding. Any failure only prints a stack trace.
			Field f1 = ImageView.class.getDeclaredField("mCropToPadding");
			f1.setAccessible(true);
			f1.set(iView, true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return iView;
	}
	

	


}
