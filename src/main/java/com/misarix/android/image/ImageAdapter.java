/*
 * Supplies square image tiles to an AbsListView-based grid. Image ids come either from a media
 * store cursor or, when the cursor is null, from the list of saved id strings. Every tile's
 * picture comes from getThumbnailIfExist, which turns an id into a file Uri or null. In cursor
 * mode the saved list marks which rows get the selected background; in list mode every tile uses
 * the unselected color. The adapter keeps the references it is given, so changes the caller makes
 * to the cursor or list show on the next redraw.
 */
package com.misarix.android.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylaren.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageAdapter extends BaseAdapter {
	
	private Context context = null;
	private Cursor cursor = null;
	/**
	 * Holds ids as decimal strings. In cursor mode they are matched against String.valueOf of the
	 * row's long id, so "42" matches id 42 but "042" would not.
	 */
	private ArrayList<String> saved = null;
	
	public ImageAdapter(Context context, Cursor cursor, ArrayList<String> saved){
		
		this.context = context;
		this.cursor = cursor;
		this.saved = saved;
		
	}
	
	public Cursor getCursor(){
		return this.cursor;
	}
	
	@Override
	public int getCount() {
		
		// With a null cursor the count is the saved list's size, so saved must then be non-null;
		// with a cursor, saved is used only to mark selection.
		return this.cursor == null ? this.saved.size() : this.cursor.getCount();
		
	}

	/**
	 * Neither getItem nor getItemId carries data, so a caller needing a tile's id has to read it
	 * from getCursor or from its own saved list.
	 */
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
		
		// v stays as convertView when moveToPosition fails, so an out-of-range position returns
		// whatever view was offered, possibly null.
		View v = convertView;
		
		// Built from the cursor, or from the saved ids when there is no cursor
		
		if (cursor == null) {
		
			return getViewByArray(position, convertView, parent);
		
		} else {

			// Call the Garbage Collector
			
			System.gc();
			
			if(this.cursor.moveToPosition(position)){

				// A new ImageView is built on every call, so no state from an earlier tile can
				// carry over.
				ImageView imageView = new ImageView(this.context);
				v = imageView;
				
				int column_index = this.cursor.getColumnIndex(MediaStore.Images.Media._ID);
				
				long image_id = this.cursor.getLong(column_index);
				
				Uri uri = ImageAdapter.getThumbnailIfExist(this.context, image_id);
				
				if (uri != null) {

					imageView.setImageURI(uri);

				}
				
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Width and height both come from thumbnail_medium_size, which makes every cell
				// square.
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size), imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size)));
				imageView.setBackgroundColor(imageView.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
				
				// The background was first set to unselected; it is overwritten here only when the
				// row's id is in saved, e.g. saved ["7"] with image_id 7 gives the selected color.
				if(this.saved.contains(String.valueOf(image_id))){
					
					imageView.setBackgroundColor(imageView.getContext().getResources().getColor(R.color.thumbnail_medium_selected));
				
				}
				
				// Equal padding on all four sides lets the background color show as a frame around
				// the image.
				imageView.setPadding(imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding) 
						, imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding)
						, imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding)
						, imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));
			
			}
		
		}
		
		return v;
		
	}

	private ImageView getViewByArray(int position, View convertView, ViewGroup parent) {
		
		// position indexes the saved list directly; a non-numeric entry makes Long.parseLong below
		// throw NumberFormatException.
		String image_id = this.saved.get(position);

		ImageView imageView = new ImageView(this.context);
		
		Uri uri = getThumbnailIfExist(this.context, Long.parseLong(image_id));
		
		if(uri != null){
			
			imageView.setImageURI(uri);
			// The tag holds the id as a Long only when a thumbnail was found.
			imageView.setTag(Long.valueOf(image_id));
			
		}

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(imageView.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
		imageView.setPadding(imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
				imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
				imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
				imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));

		return imageView;
	}
	
	// Looks up the media store thumbnail first, then a locally stored "PHOTOGALLERY_<id>" file
	private static Uri getThumbnailIfExist(Context context, long image_id){
		
		Uri uri = null;
			
			// Asks only for the DATA column, the file path of the MICRO_KIND thumbnail belonging
			// to image_id.
			Cursor thumbnail_cursor = MediaStore.Images.Thumbnails.
				      queryMiniThumbnail(context.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND,
				        new String[] { MediaStore.Images.Thumbnails.DATA });

			// getDir opens the app-private directory for this name, creating it if absent.
			File thumbnailFileDirectory = context.getDir("PhotoGallery", Context.MODE_PRIVATE);
			String[] thumbnailsFileName = thumbnailFileDirectory.list();
			
			if (thumbnail_cursor != null && thumbnail_cursor.getCount() > 0) {
			  
			  if(thumbnail_cursor.moveToFirst()) {

				  int thumbnailImageIDColumnIndex = thumbnail_cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				  String thumbnailImageFileName = thumbnail_cursor.getString(thumbnailImageIDColumnIndex);
				  thumbnail_cursor.close();
				  
				  uri = Uri.parse(thumbnailImageFileName);
				  
			  }
			
			} else if(Arrays.asList(thumbnailsFileName).contains("PHOTOGALLERY_" + image_id)){
				
				if(thumbnail_cursor != null)
					thumbnail_cursor.close();
				uri = Uri.parse(thumbnailFileDirectory.getAbsolutePath() + File.separator + "PHOTOGALLERY_" + image_id);
				
			}

			// Covers the cases where neither branch above closed the cursor, such as moveToFirst
			// failing or no local file matching.
			if(thumbnail_cursor != null)
				thumbnail_cursor.close();
		
		// null when neither source knows the id; callers then leave the ImageView with no image.
		return uri;
		
	}
	
}
