/*
 * Supplies thumbnail ImageViews from one of two sources. When the cursor is null, each position
 * maps to an image id string in the saved list. Otherwise, each position maps to a MediaStore row
 * whose _ID column gives the id. Both paths fetch a micro thumbnail through getThumbnailBitmap. In
 * cursor mode the saved list also decides which thumbnails get the selected background, so it must
 * be non-null in either mode.
 */
package com.sylaren.android.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sylaren.android.R;

import java.util.ArrayList;

/**
 * Adapter for image thumbnails, backed by a cursor or by a list of saved image ids
 *
 */
public class ImageAdapter extends BaseAdapter 
{
	private Context context;
	private Cursor cursor;
	private ArrayList<String> saved;
	
    /**
     * A null cursor selects list mode for getCount and getView; saved is read in both modes.
     */
    public ImageAdapter(Context context, Cursor cursor, ArrayList<String> saved)
    {
    	this.context = context;
    	this.cursor = cursor;
    	this.saved = saved;
    }
    
    public Cursor getCursor()
    {
    	return this.cursor;
    }
    
    public int getCount() 
    { 
    	if(cursor == null)
    		return saved.size();
    	else
    		return cursor.getCount(); 
    
    }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return 0; }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View view = null;
    	if(cursor == null)
    	{ 
            view = getViewByArray(position, convertView, parent);
		}
    	else
    	{
            System.gc();
            // When the cursor cannot reach the position, convertView is handed back unchanged.
            // Otherwise a fresh ImageView is built each time and convertView is not reused.
            if(cursor.moveToPosition( position ) )
            {
            	ImageView iview = new ImageView( context );
            	view = iview;
            	int index = cursor.getColumnIndex( MediaStore.Images.Media._ID );
            	long id = cursor.getLong( index );
            	
            	Bitmap bitmap = getThumbnailBitmap(id);
    			if(bitmap != null)
    	    	{
    				iview.setImageBitmap(bitmap);
    	    	}
            	
            	iview.setScaleType( ImageView.ScaleType.CENTER_CROP); 
                iview.setLayoutParams( new AbsListView.LayoutParams( iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size), 
				                                         iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_size) ) );
                iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
                // Ids are compared as strings, so a row with _ID 42 is marked selected only if
                // saved holds exactly "42".
                if(saved.contains(String.valueOf(id)))
                    iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_selected));
                iview.setPadding(iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding), 
                                 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding), 
                                 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding), 
                                 iview.getContext().getResources().getDimensionPixelOffset(R.dimen.thumbnail_medium_padding));
            }
            else
            {
            	view = convertView;
            }
    	}
        
    	
        
     
    	return view;
    }
    
    /**
     * The string at saved.get(position) must parse as a long, or Long.parseLong throws
     * NumberFormatException.
     */
    private ImageView getViewByArray(int position, View convertView, ViewGroup parent)
    {
    	String image_id = saved.get(position);
    	
    	ImageView iview = new ImageView(context);	
    	long id = Long.parseLong(image_id);
    	int box = 5;
    	Bitmap bitmap = getThumbnailBitmap(id);
    	
    	// The cell is as wide as the parent is currently tall, and it fills the parent's height. A
    	// 120 px tall strip therefore gets 120 px wide cells.
    	iview.setLayoutParams(new Gallery.LayoutParams(parent.getHeight(), Gallery.LayoutParams.FILL_PARENT));
    	
    	if(bitmap != null)
    	{
	    	iview.setImageBitmap(bitmap);
	    	// The id tag is set only when a thumbnail was found, so getTag returns null for images
	    	// without one.
	    	iview.setTag(Long.valueOf(image_id));
    	}
    	iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	iview.setBackgroundColor(iview.getContext().getResources().getColor(R.color.thumbnail_medium_unselected));
        // List-mode cells use a fixed 5 px padding rather than the padding dimension used in
        // cursor mode.
        iview.setPadding(box, box, box, box);

		return iview;
    }
    
    /**
     * Asks the MediaStore for the MICRO_KIND thumbnail of the image id. The result can be null,
     * and both callers check for that before use.
     */
    private Bitmap getThumbnailBitmap(long image_id)
    {
    	return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND, null );
    }

}
