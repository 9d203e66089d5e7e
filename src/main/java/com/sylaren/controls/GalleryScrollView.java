package com.sylaren.controls;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.AttributeSet;
import android.widget.GridView;

import com.sylaren.adapter.GalleryCursorAdapter;

public class GalleryScrollView extends GridView{

	private int mWidth = 0;

	public GalleryScrollView(Context context) {
		super(context);
	}

	public GalleryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryScrollView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	//Method when an adapter will be applied to this view
	public void loadGalleryToAdapter(int width, String albumID){

		//Cursor holder
		Cursor tCursor;

		//Obtaining the database query string 
		String selection = MediaStore.Images.Media.BUCKET_ID+" IN ("+ albumID +")";

		//Getting the cursor 
		tCursor = Media.query(getContext().getContentResolver(), Media.EXTERNAL_CONTENT_URI,
				new String[]{ Media._ID, Media.DATE_ADDED }, selection, null, Media.DATE_ADDED + " DESC" );

		//Checking if the GridView doesnt have an adapter yet
		if(getAdapter() == null){
			//Create a new adapter
			GalleryCursorAdapter adapter = new GalleryCursorAdapter(getContext(), tCursor, width);
			//Applying adapter
			setAdapter(adapter);
		}else{
			//Change the cursor so it yields new data based on the query string
			((GalleryCursorAdapter)getAdapter()).changeCursor(tCursor);
		}

	}


}
