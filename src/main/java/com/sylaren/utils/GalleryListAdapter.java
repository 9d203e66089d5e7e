/*
 * Supplies a list view with gallery entries, each row showing a thumbnail and the entry's title.
 * For each row, the thumbnail is looked up in a file cache chosen by the cache type, keyed by the
 * path of the entry's URL without its leading slash. A cached file that decodes is shown at once.
 * Otherwise a LoadGalleryImage task is attached to the image view and started, with a flag saying
 * whether to store the result in the cache. A reused row first cancels the task attached to its
 * image view before a new one is set.
 */
package com.sylaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaren.android.R;
import com.sylaren.controls.GalleryImageView;
import com.sylaren.data.types.GalleryInfo;
import com.sylaren.data.types.GalleryList;

import java.net.MalformedURLException;
import java.net.URL;

public class GalleryListAdapter extends BaseAdapter {

	private Context mContext;
	private GalleryList mGalleries;
	private ThumbnailFileCacheFactory.CacheType type;
	
	public GalleryListAdapter(Context c, GalleryList galleries, ThumbnailFileCacheFactory.CacheType cacheType) {
		this.mContext = c;
		this.mGalleries = galleries;
		this.type = cacheType;
	}
	
	public int getCount() {
		return mGalleries.Gallery.size();
	}
	
	public Object getItem(int position) {
		return mGalleries.Gallery.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		GalleryInfo entry = mGalleries.Gallery.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.gallerylistlayout, null);
		} else {
			//we will cancel the running tasks to prevent the conflict!
			GalleryImageView imageview = (GalleryImageView) convertView.findViewById(R.id.fav_preview_image);
			imageview.cancelImageTask();
		}
		GalleryImageView ivIcon = (GalleryImageView) convertView.findViewById(R.id.fav_preview_image);
		
		// The blank placeholder is set first, so a reused row shows no picture from its previous
		// entry while a load runs.
		ivIcon.setImageResource(R.drawable.blankimage);
		
		String featured_columns = parent.getContext().getString(R.string.featured_columns);
		// The parent's width and the parsed column count are both ints, so the division truncates
		// before the conversion to float. Example: width 1080 with 4 columns gives 270, and height
		// 0.6818182 × 270 ≈ 184.09, cast to 184. Before layout, the width is 0.
		float width = parent.getWidth() / Integer.parseInt(featured_columns);
		float height = 0.6818182F * width;
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int) height);
		ivIcon.setLayoutParams(layoutParams);
		String filename = null;
		
		//check whether the image is already in the cache or not?
		ThumbnailFileCache cache;
		
		if (ThumbnailFileCacheFactory.CacheType.MYGALLERY == type) {
			cache = ThumbnailFileCacheFactory.getMyGalleryCache();
		} else {
			cache = ThumbnailFileCacheFactory.getFeaturedCache();
		}
		
		//Access the cache in the file path
		try {
			URL url = new URL(entry.getURL());
			Log.w("SylaRen","GalleryListAdapter: GetView: File = "+url.getFile().substring(1));
			filename = cache.isThumbnailExists(url.getFile().substring(1));
		} catch (MalformedURLException e) {
			// A malformed URL leaves filename null, so the load branch below runs if the URL
			// string is non-empty.
			e.printStackTrace();
		}

		if (filename!=null && !filename.equals("")) {
			Log.w("SylaRen","GalleryListAdapter: GetView: Cached File Used");
			Bitmap bitmap = BitmapFactory.decodeFile(filename);
			//don't pre-cache the file in case we have problem loading the image
			if (bitmap==null){
				LoadGalleryImage loadtask = new LoadGalleryImage(this, entry, type, false);
				ivIcon.setImageTask(loadtask);
				loadtask.execute(ivIcon);
			}else {
				ivIcon.setImageBitmap(bitmap);
			}
			entry.LoadWithoutImage();
		} else {
			// An entry with an empty URL gets no task and keeps the blank placeholder.
			if (entry.getURL().length() > 0 ) {
				//pre-cache the image in the cache!
				LoadGalleryImage loadtask = new LoadGalleryImage(this, entry, type, true);
				ivIcon.setImageTask(loadtask);
				loadtask.execute(ivIcon);
			}
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.fav_preview_text);
		tvName.setText(entry.getTitle());
		return convertView;
	}

	/**
	 * Replaces the data source and redraws the list. The no-argument form only redraws, for a list
	 * that was changed in place.
	 */
	public void updateFeaturedList(GalleryList galleries) {
		this.mGalleries = galleries;
		this.notifyDataSetChanged();
	}
	
	public void updateFeaturedList() {
		this.notifyDataSetChanged();
	}
}
