/*
 * Binds MediaStore image rows to square thumbnail ImageViews through the CursorAdapter
 * newView/bindView cycle. For each row's _ID, getThumbnailIfExist first looks for a MediaStore
 * micro thumbnail path. If that misses, it looks for a file named PHOTOGALLERY_ plus the id in the
 * app's private PhotoGallery directory. Only when both miss is a bitmap fetched through
 * getThumbnailBitmap. newView computes the cell size into boxSize, which bindView then reuses, and
 * ids found in the saved list get the selected background colour.
 */
package com.sylaren.android.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.sylaren.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * CursorAdapter showing image thumbnails
 *
 */
public class ImageCursorAdapter extends CursorAdapter
{
	private Context context;
	private ArrayList<String> saved;
	/**
	 * Cell edge in pixels, shared by both view methods. It stays 70 until the first newView call
	 * replaces it, and bindView then applies whatever size the latest newView computed.
	 */
	private float boxSize = 70.0f;
	
	public ImageCursorAdapter(Context context, Cursor c, ArrayList<String> saved, Boolean autoRequery)
	{
		super(context, c, autoRequery);
		this.context = context;
		this.saved = saved;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ImageView iview = (ImageView)view;
		int index = cursor.getColumnIndex( MediaStore.Images.Media._ID );
		// The id is read as a string and then parsed, so a non-numeric value throws
		// NumberFormatException.
		long id = Long.valueOf(cursor.getString( index ));
		
		int bucketIndex = cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME ); 
		// The row's bucket display name is used only as the log tag; it has no effect on the view.
		Log.w( cursor.getString( bucketIndex ), "This is a bucket name");
		
		Uri uri = getThumbnailIfExist(id);
		if(uri != null)
    	{
			iview.setImageURI(uri);
    	}
		else
		{
	    	Bitmap bitmap = getThumbnailBitmap(id);
	    	if(bitmap != null)
	    	{
	    		iview.setImageBitmap(bitmap);
	    	}
		}
		
		iview.setScaleType( ImageView.ScaleType.CENTER_CROP);
		iview.setLayoutParams( new AbsListView.LayoutParams((int)boxSize, (int)boxSize) );
		// The unselected colour is applied before the check, so a recycled view that last showed a
		// saved image loses its selected colour.
		iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
		if(saved.contains(String.valueOf(id)))
			iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_selected));
		iview.setPadding(iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
						 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
						 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
						 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		ImageView iview = new ImageView(context);
		
		// four thumbnails per row, minus a 15dp border
		int border = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, context.getResources().getDisplayMetrics() );
		// Integer division gives whole pixels. With a 720 px wide parent and a 15dp border of 30
		// px at density 2, boxSize becomes (720 - 30) / 4 = 172.
		boxSize = (parent.getWidth()-border)/4;
		
		int index = cursor.getColumnIndex( MediaStore.Images.Media._ID );
		long id = Long.valueOf( cursor.getString( index ) );
    	
		Uri uri = getThumbnailIfExist(id);
		if(uri != null)
    	{
    		iview.setImageURI(uri);
    	}
		else
		{
	    	Bitmap bitmap = getThumbnailBitmap(id);
	    	if(bitmap != null)
	    	{
	    		iview.setImageBitmap(bitmap);
	    	}
		}
    	
    	iview.setScaleType( ImageView.ScaleType.CENTER_CROP);  
        iview.setLayoutParams( new AbsListView.LayoutParams((int)boxSize, (int)boxSize) );
        iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
        if(saved.contains(String.valueOf(id)))
            iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_selected));
        iview.setPadding(iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
			             iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
			             iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding),
			             iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));
        
		return iview;
	}
	
	/**
	 * Returns a thumbnail Uri or null. The MediaStore lookup wins whenever it yields rows. The
	 * private-file fallback is tried only when that cursor is null or empty, and its Uri is built
	 * from a plain file path. The cursor is closed before every return.
	 */
	private Uri getThumbnailIfExist(long image_id)
    {
    	Cursor thumbnail_cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND, 
    			                                                                    new String[] { MediaStore.Images.Thumbnails.DATA });
        File directory = context.getDir("PhotoGallery", Context.MODE_PRIVATE);
        String[] filenames = directory.list();
        if(thumbnail_cursor != null && thumbnail_cursor.getCount() > 0)
        {
	    	// If the cursor has rows but cannot move to the first one, control falls through to
	    	// the final close and returns null.
	    	if(thumbnail_cursor.moveToFirst())
	    	{
	    		int index = thumbnail_cursor.getColumnIndex( MediaStore.Images.Thumbnails.DATA );
	    		String str_uri = thumbnail_cursor.getString( index );
	    		thumbnail_cursor.close();
	    		return Uri.parse( str_uri );
	    	}
        }
        else if(Arrays.asList(filenames).contains("PHOTOGALLERY_"+image_id))
        {	
        	if(thumbnail_cursor != null)
        		thumbnail_cursor.close();
        	return Uri.parse(directory.getAbsolutePath() + File.separator + "PHOTOGALLERY_" + image_id);
        }
        
        if(thumbnail_cursor != null)
        	thumbnail_cursor.close();
        
    	return null;
    }
    
    /**
     * Fetches the MICRO_KIND thumbnail for the id. A null return leaves the view without an image.
     */
    private Bitmap getThumbnailBitmap(long image_id)
    {
    	return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
    }
	
}
