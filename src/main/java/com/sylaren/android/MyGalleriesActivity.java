/*
 * Lists the user's galleries in a grid, filled from a web service by LoadGalleryListData into
 * mGalleries, the same list that backs mAdapter. Tapping a cell checks connectivity, then opens a
 * preview chosen by package name, passing the canvas id, Facebook id and ALLOWEDIT.
 * onActivityResult then removes a deleted gallery or replaces its title in place. The refresh text
 * and the Refresh dialog button clear the loaded flags before calling LoadGalleries, and the back
 * key and create button return to SylaRenEntry with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.sylaren.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sylaren.data.types.GalleryInfo;
import com.sylaren.data.types.GalleryList;
import com.sylaren.utils.GalleryListAdapter;
import com.sylaren.utils.Global;
import com.sylaren.utils.LoadGalleryListData;
import com.sylaren.utils.ThumbnailFileCacheFactory;

import java.util.HashMap;
import java.util.Map;

public class MyGalleriesActivity extends CommonActivity {

	protected Intent intent;
    protected Class<?> ACTIVITY = MyGalleriesActivity.class;
    
    private String mFacebookUID = "000000000000000";
    /**
     * Built over mGalleries; the loader task and the update methods change that list and then call
     * notifyDataSetChanged.
     */
    private GalleryListAdapter mAdapter;
    /**
     * Kept so that a new load can cancel one still running.
     */
    private LoadGalleryListData task;
    /**
     * Shared list read by the grid adapter and changed by the loader, removeGallery and
     * updateGalleryTitle.
     */
    private GalleryList mGalleries = new GalleryList();
    
    private final int PREVIEW_REQUEST_CODE = 1;
    
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged, and the activity stays with whatever was set up
		// before it.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mygallerieslayout);	
			System.out.println("MyGalleriesActivity: onCreate");
			
			TextView txtRefresh = (TextView) findViewById(R.id.textView1);
			txtRefresh.setOnClickListener(btnRefreshListener);
			
			GridView grid = (GridView) findViewById(R.id.iview_feat_gallery);
	        
	        mAdapter = new GalleryListAdapter(this, mGalleries, ThumbnailFileCacheFactory.CacheType.MYGALLERY);
	        
			grid.setAdapter(mAdapter);
			
	        // Set grid view & set OnClick listener
	        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	        		// Internet availability is checked before server status, so with no connection
	        		// the INTERNETFAILURE dialog wins over MAINTENANCE.
	        		if (!MyGalleriesActivity.super.checkInternetAvailability())
	        		{
	        			showDialog(INTERNETFAILURE);
	        		}
	        		else if (!MyGalleriesActivity.super.checkTSOnline())
	        		{
	        			showDialog(MAINTENANCE);
	        		}
	        		else
	        		{
	        			// A tap at a position beyond the current list size does nothing.
	        			if(mGalleries.Gallery.size() > position)
	        			{
			        		final GalleryInfo info = mGalleries.Gallery.get(position);
			        	    
			    	    	Intent intent = new Intent();
			    			// The int id travels as a String and comes back in CANVASID, where
			    			// removeGallery and updateGalleryTitle parse it back.
			    			String canvasID = Integer.toString(info.getCanvasID());
			    			intent.putExtra(getResources().getString(R.string.extra_canvasID), canvasID);
			    			intent.putExtra(getResources().getString(R.string.extra_facebook),Global.getFBID(MyGalleriesActivity.this));
			    			// ALLOWEDIT true makes HistoryPreviewActivity show its edit button.
			    			intent.putExtra("ALLOWEDIT",true);
			    			
			    			// Package names ending in sylaren.com start the preview by action,
			    			// with no explicit class. The other packages pick a concrete activity
			    			// class.
			    			if(getPackageName().endsWith("sylaren.com"))
			    				intent.setAction(getResources().getString(R.string.ACTION_PREVIEW));
			    			else if(getPackageName().equals(getResources().getString(R.string.PACKAGE_COLLECTION_COLLAGE))){
			    				intent.putExtra("PREVIEWONLY",true);
			    				intent.setClass(MyGalleriesActivity.this, CollagePreviewActivity.class);
			    			}else if(getPackageName().equals(getResources().getString(R.string.PACKAGE_COLLECTION_GRID))){
			    				intent.putExtra("PREVIEWONLY",true);
			    				intent.setClass(MyGalleriesActivity.this, GridPreviewV2Activity.class);
			    			}else{
			    				// The tapped cell's text becomes the preview's initial title.
			    				intent.putExtra("Title",((TextView)view.findViewById(R.id.fav_preview_text)).getText());
			    				intent.setClass(MyGalleriesActivity.this, HistoryPreviewActivity.class);
			    			}
			    			startActivityForResult(intent, PREVIEW_REQUEST_CODE);
	        			}
	        		}
	        	}
	    	});
	        
	        System.out.println("MyGalleriesActivity: loading galleries");
	        
	        LoadGalleries();
	        
	        System.out.println("MyGalleriesActivity: loading ads");
			loadGoogleAds();
			
			Button btn_create =  (Button) findViewById(R.id.btnCreate);
			btn_create.setOnClickListener(btnListener);				
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("MyGalleriesActivity: onCreate", String.valueOf(e.getLocalizedMessage()));
		}
	}
	
	@Override
	public void onResume()
    {	
    	try{
	    	super.onResume();
    	} catch(Exception e){
    		e.printStackTrace();
    		Log.e("MyGalleriesActivity: onResume", String.valueOf(e.getLocalizedMessage()));
    	}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
	    super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) 
        {
            case PREVIEW_REQUEST_CODE:
            	if(resultCode == Activity.RESULT_OK)
                {
            		// Deletion is checked first, and its break skips the title update; a result
            		// with CANVASID "42" and DELETED true calls removeGallery("42").
            		if(data.hasExtra("CANVASID") && data.hasExtra("DELETED") && data.getBooleanExtra("DELETED", false))
                	{
            			String canvasID = data.getStringExtra("CANVASID");
            			removeGallery(canvasID);
            			break;
            		}
                }
            	
            	if(resultCode == Activity.RESULT_OK)
                {
            		// HistoryPreviewActivity forwards NEWTITLE from its settings screen and adds
            		// CANVASID, so an edited title arrives here.
            		if(data.hasExtra("NEWTITLE") && data.hasExtra("CANVASID"))
                	{
            			String title = data.getStringExtra("NEWTITLE");
            			String canvasID = data.getStringExtra("CANVASID");
            			Log.w("Testing","Canvas id = " + canvasID + " title = " + title);
            			updateGalleryTitle(canvasID,title);
            		}
                }
            	
            	break;
            default:
        }
	}
	
	/**
	 * Compares each item the adapter returns at index i with the parsed id; a non-numeric canvasID
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public void removeGallery(String canvasID)
	{
		GridView grid = (GridView) findViewById(R.id.iview_feat_gallery);
		GalleryListAdapter adapter = (GalleryListAdapter) grid.getAdapter();
		for(int i =0; i < mGalleries.Gallery.size(); i++)
		{
			GalleryInfo data = (GalleryInfo) adapter.getItem(i);
			if(data.getCanvasID() == Integer.parseInt(canvasID))
			{
				mGalleries.Gallery.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void updateGalleryTitle(String canvasID, String title)
	{
		GridView grid = (GridView) findViewById(R.id.iview_feat_gallery);
		GalleryListAdapter adapter = (GalleryListAdapter) grid.getAdapter();
		for(int i =0; i < mGalleries.Gallery.size(); i++)
		{
			GalleryInfo data = (GalleryInfo) adapter.getItem(i);
			if(data.getCanvasID() == Integer.parseInt(canvasID))
			{
				// Copies id, image, image task and URL into a new GalleryInfo with the new title
				// and a null view, then puts it at the same index, so the grid order does not
				// change.
				GalleryInfo newData = new GalleryInfo();
				newData.setCanvasID(data.getCanvasID());
				newData.setImage(data.getImage());
				newData.setLoadImageTask(data.getLoadImageTask());
				newData.setTitle(title);
				newData.setView(null);
				newData.setURL(data.getURL());
				mGalleries.Gallery.remove(i);
				mGalleries.Gallery.add(i,newData);
			}
		}
		adapter.notifyDataSetChanged();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				event.getRepeatCount();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Starts SylaRenEntry with FLAG_ACTIVITY_CLEAR_TOP, then lets the superclass finish this
     * activity.
     */
    @Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                                                   
		intent.setClass(getApplicationContext(),SylaRenEntry.class);
		startActivity(intent);
		super.onBackPressed();

	}
    
	/**
	 * Cancels any running load, then offers a refresh dialog if the internet or server is
	 * unavailable; otherwise it fetches only when mGalleries is not yet marked as loaded, so
	 * callers wanting fresh data must clear the flags first.
	 */
	private void LoadGalleries(){
		Log.w("Facebook ","MY GALLERY = "+Global.getFBID(this));
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
		if(!checkInternetAvailability())
		{
			reloadGalleryDialog("","Would you like to refresh the screen?");
		}
		else if (!checkTSOnline()){
			reloadGalleryDialog("","Would you like to refresh the screen?");
		}
		else
		{
			if(!mGalleries.getImagesLoaded()){
				String url = getResources().getString(R.string.WS_FG_URL);
				String namespace = getResources().getString(R.string.WS_NAMESPACE);
				String method = getResources().getString(R.string.WS_FG_METHOD_GetMyPhotoGalleries);
				
				Map<String, String> params = new HashMap<String, String>();
				// The web service method is called with the user's Facebook id as the facebookuid
				// parameter.
				params.put("facebookuid", Global.getFBID(this));
				
				Resources res = getResources();
		    	Bitmap background = BitmapFactory.decodeResource(res, R.drawable.blankimage);
				LoadGalleryListData loadFeedData = new LoadGalleryListData(mAdapter, background, mGalleries, url, namespace, method, params, ThumbnailFileCacheFactory.CacheType.MYGALLERY);
				// execute() returns the same task, which is stored so that the next LoadGalleries
				// call can cancel it.
				task = (LoadGalleryListData) loadFeedData.execute();
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed by back; Refresh repeats the connectivity checks and opens
	 * another dialog with different text on failure, while Cancel just closes it.
	 */
	private void reloadGalleryDialog(String title, String description){		    
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setTitle(title);
	    alertDialogBuilder.setMessage(description)
	    			.setCancelable(false)
	    			.setPositiveButton("Refresh",
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int id){
	    						if(!checkInternetAvailability())
	    						{
	    							reloadGalleryDialog("","Would you like to refresh your photo grids?");
	    						}
	    						else if (!checkTSOnline()){
	    							reloadGalleryDialog("","Would you like to refresh your photo grids?");
	    						}
	    						else
	    						{
	    							// Clearing both flags makes LoadGalleries refetch, because it
	    							// skips loading once images are marked loaded.
	    							mGalleries.setImagesLoaded(false);
	    							mGalleries.setJsonLoaded(false);
	    							LoadGalleries();
	    							dialog.dismiss();
	    						}
	    					}
	    				})
	    				.setNegativeButton("Cancel",
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int id){
	    							dialog.cancel();
	    						}
	    					});
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    alertDialog.show();
	}
	
	private View.OnClickListener btnRefreshListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same checks as the dialog's Refresh button, but on success no dialog is dismissed.
			if(!checkInternetAvailability())
			{
				reloadGalleryDialog("","Would you like to refresh the screen?");
			}
			else if (!checkTSOnline()){
				reloadGalleryDialog("","Would you like to refresh the screen?");
			}
			else
			{
				mGalleries.setImagesLoaded(false);
				mGalleries.setJsonLoaded(false);
				LoadGalleries();
			}
			
		}
	};
	
	/**
	 * The create button returns to SylaRenEntry and finishes this activity.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                                                   
			intent.setClass(getApplicationContext(),SylaRenEntry.class);
			startActivity(intent);
			finish();
			
		}
	};
	
}
