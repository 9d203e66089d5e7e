/*
 * Feeds a grid with square micro thumbnails decoded straight from the media store, one per row of
 * the given cursor. getView moves the shared cursor to the requested row, reads its IMAGE_ID
 * column and asks MediaStore for a bitmap. The cursor must therefore stay open and carry that
 * column for as long as the adapter is attached. It keeps no selection state and has no saved-id
 * fallback.
 */
package com.misarix.android.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylaren.android.R;

public class ThumbnailAdapter extends BaseAdapter {
	
	private Context context = null;
	private Cursor cursor = null;
	
	public ThumbnailAdapter(Context context, Cursor cursor){
		
		this.context = context;
		this.cursor = cursor;
		
	}
	
	public Cursor getCursor(){
		return this.cursor;
	}
	
	@Override
	public int getCount() {
		
		// A null cursor throws here, so the adapter needs a real cursor from construction onward.
		return cursor.getCount();
		
	}

	@Override
	public Object getItem(int position) {
		
		return null;
		
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// Call the Garbage Collector
		
		System.gc();
		
		// A recycled view is bound again to the new position; a new one is built when none is
		// offered.
		if(this.cursor.moveToPosition(position)){

			// The cast holds because this adapter only ever hands out ImageViews.
			ImageView imageView = convertView == null ? new ImageView(this.context) : (ImageView) convertView;
			v = imageView;
			
			// getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _ID
			// column, so such a cursor fails before any bitmap work.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			
			cursor.getInt(column_index);
			
			BitmapFactory.Options options = new BitmapFactory.Options();

			// The bitmap is looked up by the row's Thumbnails.IMAGE_ID value rather than the _ID
			// read above, using default decode options.
			final Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)), MediaStore.Images.Thumbnails.MICRO_KIND,
			        options);
			
			imageView.setImageBitmap(bm);
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size), imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size)));
			imageView.setBackgroundColor(imageView.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
			// Equal padding on all sides leaves the background color visible as a frame around the
			// bitmap.
			imageView.setPadding(imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding) 
					, imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding)
					, imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding)
					, imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));
		
		}
		
		// If moveToPosition fails, the offered convertView is returned unchanged.
		return v;
	
	}

}
