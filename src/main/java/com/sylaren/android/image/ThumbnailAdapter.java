/*
 * Feeds a grid with MediaStore micro thumbnails, one fixed-size ImageView per cursor row. Each
 * call positions the cursor, reads the row's IMAGE_ID column and fetches that image's thumbnail.
 * The cursor must therefore stay open and expose that column for as long as the adapter is shown.
 */
package com.sylaren.android.image;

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

/**
 * Adapter for MediaStore thumbnails
 *
 */
public class ThumbnailAdapter extends BaseAdapter 
{
	private Context context;
	private Cursor cursor;
	
    public ThumbnailAdapter(Context context, Cursor cursor)
    {
    	this.context = context;
    	this.cursor = cursor;
    }
    
    public Cursor getCursor()
    {
    	return this.cursor;
    }
    
    /**
     * The cursor must not be null, because unlike ImageAdapter there is no list fallback.
     */
    public int getCount() { return cursor.getCount(); }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return 0; }
    
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	View view = convertView;
    	System.gc();
    	
       	// A recycled view is bound again to the new position; a new one is built when none is
       	// offered. When the cursor cannot move to position, convertView is returned.
    	if(cursor.moveToPosition( position ) )
    	{
    		// Recycling assumes every convertView passed in is an ImageView; any other view type
    		// would fail the cast.
    		final ImageView iview = convertView == null ? new ImageView( context ) : (ImageView) convertView;
    		view = iview;
    		int index = cursor.getColumnIndexOrThrow( "_id" );
    		int image_id = cursor.getInt( index );
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// The thumbnail is looked up by the IMAGE_ID column, not by the _id value read above.
    		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(cursor.getColumnIndex( MediaStore.Images.Thumbnails.IMAGE_ID) ), MediaStore.Images.Thumbnails.MICRO_KIND, options);
            // A null bitmap is set as well, so a recycled view does not keep the previous row's
            // picture.
            iview.setImageBitmap(bitmap);
            	
    		iview.setScaleType( ImageView.ScaleType.CENTER_CROP ); 
    		iview.setLayoutParams( new AbsListView.LayoutParams( iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size), 
			                                         iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size) ) );
    		// Background, size and padding are reapplied on every call, so recycled views and new
    		// views look the same.
    		iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
    		iview.setPadding(iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding), 
			                 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding), 
			                 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding), 
			                 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));
    		
    	}
    	
    	return view;
    }

}
