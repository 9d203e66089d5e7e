/*
 * Shows the upload history in a list, one row per record of a database Cursor, with every row's
 * view built in code: a 70 by 70 thumbnail next to a title and a coloured Facebook posting status.
 * On each getView it first queries MediaStore for all phone image ids in the cursor. It then moves
 * the cursor to the wanted row and checks that the row's image still exists with the same
 * DATE_ADDED. If it does, the image's micro thumbnail is shown, and the app icon if not. The
 * status text comes from a DBAdapter that is opened and closed for that row.
 */
package com.sylaren.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaren.android.R;
import com.sylaren.data.TableFunction.StatusFunc;
import com.sylaren.data.adapter.DBAdapter;
import com.sylaren.data.table.StatusData;

/**
 * getView reads the row at a given position straight from the cursor rather than from getItem.
 */
public class HistoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each row must have the TITLE, STATUSID, PHONEIMAGEID, PHONEIMAGEADDED and CANVASID columns;
	 * both getView and SetupPhoneIfNotExisted move its position.
	 */
	private Cursor cursor;
	
	public HistoryAdapter(Context c, Cursor cur) {
        this.context = c;
        this.cursor = cur;
        
    }    
	
	public Cursor getCursor()
	{
		return cursor;
	}
	    
    public int getCount() {    	
    	 int n = cursor.getCount();    	
    	 return n;        
    }
    
    /**
     * Every position gives null here and 0 from getItemId, so a row's data is reached through
     * getCursor or the CANVASID tag on the row view.
     */
    public Object getItem(int position) {        
        return null;
    }
        
	public long getItemId(int position) {        
		return 0;
    }
    
    /**
     * convertView is never reused; a fresh row of views is built for every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {    
		System.gc();	
    	// Runs before moveToPosition because it walks the shared cursor to its end; the row is
    	// selected only afterwards. This MediaStore query is repeated for every row shown.
    	Cursor phone_cursor=SetupPhoneIfNotExisted();    	
    	LinearLayout layout_main = new LinearLayout(context);
    	LinearLayout layout_text = new LinearLayout(context);
    	
    	// Ids 1 to 5 tell the row's parts apart inside the returned view.
    	layout_main.setId(1);
    	layout_text.setId(2);
    	
		ViewGroup.LayoutParams tParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);            
		layout_main.setLayoutParams(new AbsListView.LayoutParams(tParams));
		layout_main.setOrientation(LinearLayout.HORIZONTAL);
		layout_main.setPadding(5, 5, 5, 5);
		
		layout_text.setWeightSum(1.0f);
		layout_text.setOrientation(LinearLayout.VERTICAL);
		
		ImageView thumbnail = new ImageView(context);                
    	TextView  title       = new TextView(context);
    	TextView  status       = new TextView(context);
      
    	thumbnail.setId(3);
    	title.setId(4);
    	status.setId(5);
    	
        title.setTextColor(parent.getResources().getColor(R.color.text));         
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.thumbnail_medium_padding);
        thumbnail.setPadding(padding, padding, padding, padding);
        thumbnail.setBackgroundColor(parent.getResources().getColor(R.color.thumbnail_medium_unselected));

        // Raw pixels, not density-scaled, so the thumbnail's physical size differs between
        // screens.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(70,70);
        
        LinearLayout.LayoutParams params_view = new LinearLayout.LayoutParams(params);
        params_view.setMargins(0, 0, 5, 0);
        thumbnail.setLayoutParams(params_view);
        
    	layout_main.addView(thumbnail);
        layout_main.addView(layout_text);
        layout_text.addView(title);
        layout_text.addView(status);             
            
        // An out-of-range position returns the bare layout with no image, title or status.
        if (cursor.moveToPosition(position))
        {
			int titleIndex = cursor.getColumnIndex("TITLE");
	   		int statusIndex = cursor.getColumnIndex("STATUSID");
	   		int imageIndex = cursor.getColumnIndex("PHONEIMAGEID");
	   		int imageAdded = cursor.getColumnIndex("PHONEIMAGEADDED");
    	    int canvasIndex = cursor.getColumnIndex("CANVASID");
    	    
    	    // PHONEIMAGEID is read as text and parsed, so a null or non-numeric value throws
    	    // NumberFormatException here.
    	    long id = Long.parseLong(cursor.getString(imageIndex));    		                
        	
    	    String name = cursor.getString(titleIndex);
    	    String canvasID = cursor.getString(canvasIndex);
    	    int statusID = cursor.getInt(statusIndex);
    	    long imageAddeID = cursor.getLong(imageAdded);
    	    
    	    // A row whose CANVASID is null or empty keeps a null tag.
    	    if (canvasID != null && !canvasID.equals("")) 
    	    {
    	    	layout_main.setTag(canvasID);
    	    }
		        	    
        	//check if the file exists	
            if (CheckImageStillExisted(phone_cursor, id, imageAddeID))      
            {
                // The thumbnail is used only when both the id and the stored add time match a
                // current MediaStore image.
                BitmapFactory.Options options = new BitmapFactory.Options();
                thumbnail.setImageBitmap( MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,	MediaStore.Images.Thumbnails.MICRO_KIND, options) );
            }
            else                    	            
            	thumbnail.setImageResource(R.drawable.icon);                    	            
        	        
        	//get status
            DBAdapter dbadapter = new DBAdapter(context);
    	    // A database connection is opened and closed for each row built.
    	    dbadapter.open();
    	    String status_str = StatusFunc.GetStatus(dbadapter, statusID);
    	    dbadapter.close();
        	        	
        	//if status == successful
    	    if (status_str.equals(StatusData.GetStatus(StatusData.STATUS_INDEX.SUCCESS)))
    	    {
    	    	status.setText("Posted to Facebook");
    	    	status.setTextColor(Color.GREEN);
    	    }
        	else
    	    {
        		status.setText("Not posted to Facebook - Please try again");
        		status.setTextColor(Color.RED);
    	    }
        	        	
        	title.setText(name);  
        	
        	// phone_cursor is null when the history is empty or the query returns no cursor.
        	if (phone_cursor != null && !phone_cursor.isClosed())
        	{
        		phone_cursor.close();
        	}
        }        
        return layout_main;
    }    
    
    /**
     * Builds one OR clause over every history row's image id, e.g. ids 12 and 40 give " _id = 12
     * OR _id = 40". It then queries external images for _ID and DATE_ADDED in a single call rather
     * than once per row.
     */
    private Cursor SetupPhoneIfNotExisted()
    {    	
    	Cursor phone_cursor = null; 
    	String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATE_ADDED};
    	String select = "";
    	
    	boolean firstime = true;
    	
    	// An empty history returns null without querying MediaStore.
    	if (!cursor.moveToFirst()) return null;
    	do {
    		int imageIndex = cursor.getColumnIndex("PHONEIMAGEID");    		                
        	long id = Long.parseLong(cursor.getString(imageIndex));
        	
        	if (firstime)
        	{
        		select = select + " " + MediaStore.Images.Media._ID + " = " + id;
        		firstime = false;
        	}
        	else
        	{
        		select = select + " OR " + MediaStore.Images.Media._ID + " = " + id;
        	}        	
        	
    	} while(cursor.moveToNext());    	
    	    	
    	if (select != "")
		{
			phone_cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				proj, select, null, null);
		}
    	
		return phone_cursor;
    }
    
    /**
     * The parameter shadows the adapter's cursor field; this scans the MediaStore cursor linearly
     * from its first row.
     */
    private boolean CheckImageStillExisted(Cursor cursor, long phone_id, long dateAdded)
    {
    	if (!cursor.moveToFirst()) return false;
    		
    	do
    	{
    		int imageIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
    		long id = cursor.getLong(imageIndex);
    		
    		int imageAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
    		long date_added = cursor.getLong(imageAddedIndex);
    		
    		// Checking DATE_ADDED as well as the id means a different picture that reuses the same
    		// MediaStore id does not count as the stored image.
    		if (id == phone_id && date_added == dateAdded)
    		{  
    			return true;
    		}
    	}while(cursor.moveToNext());
    	
    	return false;
    }    

}
