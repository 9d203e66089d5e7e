/*
 * Shows one canvas's photo grid and, when a cell is tapped, an enlarged overlay of that photo with
 * its title and description; when the PREVIEWONLY extra is absent or false, the bottom button
 * instead posts the gallery to Facebook. onCreate picks the layout, onStart sizes the gallery and
 * overlay to the screen width, and onResume registers a broadcast receiver and starts
 * LoadGridDataTask, whose listener fills the adapter and then asks the same task to start loading
 * images. Thumbnails and image paths arrive later as IMAGE_PROCESSED broadcasts handled by
 * broadcastListener. The static GridService and GridImageService queues are shared state: they are
 * replaced on create, and the grid queue is replaced on resume and cleared on pause, so the
 * receiver and queue live only between onResume and onPause.
 */
package com.sylaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.sylaren.adapter.GridArrayAdapter;
import com.sylaren.boardcast.GridReceiver;
import com.sylaren.controls.GalleryScrollView;
import com.sylaren.data.GridData;
import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;
import com.sylaren.service.GridImageService;
import com.sylaren.service.GridService;
import com.sylaren.task.LoadGridDataTask;
import com.sylaren.task.LoadGridImageTask;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.Global;
import com.sylaren.utils.ImageManupulator;
import com.sylaren.utils.LoadPreviewData;
import com.sylaren.webservice.task.POSTING_RESULT;
import com.sylaren.webservice.task.PostGalleryTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class GridPreviewV2Activity extends CommonActivity {
	/**
	 * Created anew on each onResume and unregistered in onPause; the two calls must stay paired or
	 * registration leaks or unregistering fails.
	 */
	private GridReceiver receiver;
	/**
	 * Holds the most recent full-image load started by a grid tap; each tap replaces it.
	 */
	private LoadGridImageTask task;
	/**
	 * Request code for GallerySettingActivity; onActivityResult handles only this code.
	 */
	private final int mRequestCode = 10001;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starts both service queues empty, so keys queued by an earlier screen are not seen as
        // already pending.
        GridService.setQueue(new ConcurrentHashMap());
    	GridImageService.setQueue(new ConcurrentHashMap());
        
        // ALLOWEDIT is consulted only in preview mode; the non-preview layout never sets up an
        // edit button.
        boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);
        boolean allowEdit = getIntent().getBooleanExtra("ALLOWEDIT", false);
        if(isPreview){
        	setContentView(R.layout.gridpreview3);
        	
        	if(allowEdit){
        		Button btnEdit = (Button)findViewById(R.id.btnEdit);
            	btnEdit.setOnClickListener(settingListener);
            	btnEdit.setVisibility(View.VISIBLE);	
        	} else {
        		Button btnEdit = (Button)findViewById(R.id.btnEdit);
            	btnEdit.setVisibility(View.GONE);
            
        	}
        	
        } else {
            setContentView(R.layout.gridpreview4);
        }
        loadGoogleAds();
        
        // The click listener reads PREVIEWONLY again at click time to decide between closing and
        // posting.
        Button btnCreate = (Button)findViewById(R.id.btnCreate);
    	btnCreate.setOnClickListener(clickListener);
    	
    	// Tapping either the enlarged image or its white backdrop hides the whole overlay.
    	ImageView preview = (ImageView)findViewById(R.id.imgPreview);
    	View backgroundView = findViewById(R.id.imageView1);
    	preview.setOnClickListener(previewClickListener);
    	backgroundView.setOnClickListener(previewClickListener);
    	
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	
    	Point screenSize = this.getScreenSize();
    	
    	// Set Gallery Layout
    	GalleryScrollView gridView = (GalleryScrollView)findViewById(R.id.gallery);
    	// The gallery is a square as wide as the screen, e.g. 720 by 720 on a 720-pixel-wide
    	// display.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.x, screenSize.x);
    	params.addRule(RelativeLayout.BELOW, R.id.description);
    	gridView.setLayoutParams(params);
    	gridView.setOnItemClickListener(itemListener);
    	
    	
    	// Set Preview Image Background Layout
    	float size = screenSize.x;
    	View backgroundView = findViewById(R.id.imageView1);
    	// The backdrop uses the same square and anchor as the gallery, so the overlay covers the
    	// grid exactly.
    	RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams((int)size, (int)size);
    	backgroundParams.addRule(RelativeLayout.BELOW, R.id.description);
    	backgroundView.setLayoutParams(backgroundParams);
    	backgroundView.setBackgroundColor(Color.WHITE);
    	

    	// Adjust Preview TextView
    	adjustTextView(size);
    	
    	
    }
    
    /**
     * Sizes the overlay's title and description from a 650-unit reference width: the title is
     * 50/650 of the width tall and the description 105/650. For width 1080 that gives a 83-pixel
     * title and a 174-pixel description. Both get 15dp side padding and a white background.
     */
    public void adjustTextView(float width){
    	int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    	TextView textView = (TextView)findViewById(R.id.txt_title);
    	TextView descriptionView = (TextView)findViewById(R.id.txt_description);
    	
    	float height = 50 * width / 650;
    	
    	RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams((int)width, (int)height);
    	// The description is pinned to the backdrop's bottom with a 15dp margin, and the title
    	// sits directly above it, so both stack at the bottom of the overlay.
    	titleParams.addRule(RelativeLayout.ABOVE, R.id.txt_description);
    	textView.setLayoutParams(titleParams);
    	
    	textView.setBackgroundColor(Color.WHITE);
    	textView.setPadding(padding, 0, padding, 0);
    	// With no key listener the text cannot be edited, while the scrolling movement method
    	// still lets long text scroll inside the fixed height.
    	textView.setKeyListener(null);
    	
    	textView.setMovementMethod(new ScrollingMovementMethod());
    	// Left empty until showPreviewText fills it for a tapped item.
    	textView.setText("");
    	
    	height = 105 * width / 650;
    	
    	RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams((int)width, (int)height);
    	descriptionParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView1);
    	descriptionParams.setMargins(0, 0, 0, padding);
    	descriptionView.setLayoutParams(descriptionParams);
    	descriptionView.setBackgroundColor(Color.WHITE);
    	
    	descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
    	
    	descriptionView.setPadding(padding, 0, padding, 0);
    	// On press, tells the outer ScrollView not to intercept touches, so a drag scrolls the
    	// description rather than the page; on release, interception is allowed again. The event
    	// is forwarded to the view itself, and the listener returns true to consume it.
    	descriptionView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	ScrollView scroll = (ScrollView)findViewById(R.id.scroll);
		    	
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	scroll.requestDisallowInterceptTouchEvent(true);
		                break;
		            case MotionEvent.ACTION_UP:
		            	scroll.requestDisallowInterceptTouchEvent(false);
		                break;
		        }
		        v.onTouchEvent(event);

		        return true;
		    }
		});
    	
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Only the grid queue is reset here; the image queue keeps its entries across pause and
    	// resume.
    	GridService.setQueue(new ConcurrentHashMap());
    	
    	// Broadcasts named IMAGE_PROCESSED are routed by GridReceiver to the callbacks in
    	// broadcastListener.
    	IntentFilter filter = new IntentFilter("IMAGE_PROCESSED");
        receiver = new GridReceiver();
        receiver.setListener(broadcastListener);
        registerReceiver(receiver, filter);
    	
        // The grid is fetched on every resume, so returning from the settings screen reloads it.
        this.executeTaskForGridData();
    }
    
    @Override
    public void onPause(){
    	// Undoes onResume: the receiver goes away and pending grid keys are dropped, so a later
    	// resume requests thumbnails again.
    	unregisterReceiver(receiver);
    	GridService.getQueue().clear();
        super.onPause();
    }
    
	/**
	 * Fills and shows the overlay's text and backdrop; making the image itself visible is left to
	 * the caller.
	 */
	public void showPreviewText(GridData data){
		View backgroundView = findViewById(R.id.imageView1);
		TextView textView = (TextView)findViewById(R.id.txt_title);
		TextView descriptionView = (TextView)findViewById(R.id.txt_description);
		
		textView.setText(data.getTitle());
		descriptionView.setText(data.getDescription());
		
		
		textView.setVisibility(View.VISIBLE);
		descriptionView.setVisibility(View.VISIBLE);
		backgroundView.setVisibility(View.VISIBLE);
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode) {
	  	case mRequestCode:
		  	if(resultCode == Activity.RESULT_OK){
		  		if(data.hasExtra("NEWTITLE") && data.hasExtra("NEWDESCRIPTION")){
		  			GalleryScrollView photoGridView = (GalleryScrollView)findViewById(R.id.gallery);
				  	TextView titleView = (TextView)findViewById(R.id.title);
					TextView descriptionView = (TextView)findViewById(R.id.description);
					
				  	titleView.setText(data.getStringExtra("NEWTITLE"));
				  	
				  	// Only a non-empty description is shown and used as the gallery's anchor.
				  	if(!data.getStringExtra("NEWDESCRIPTION").equals("")){
				  		descriptionView.setVisibility(View.VISIBLE);
				  		descriptionView.setText(data.getStringExtra("NEWDESCRIPTION"));
				  		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)photoGridView.getLayoutParams();
						params.addRule(RelativeLayout.BELOW, R.id.description);
						photoGridView.setLayoutParams(params);
				  	} else {
				  		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)photoGridView.getLayoutParams();
						params.addRule(RelativeLayout.BELOW, R.id.title);
						photoGridView.setLayoutParams(params);
				  	}
		  		}
		  		// Copies CANVASID into the returned data so the caller of this screen can tell
		  		// which canvas changed.
		  		Intent cidIntent = new Intent();
			  	cidIntent.putExtra("CANVASID", getCanvasIDFromIntent());
			  	data.putExtras(cidIntent);
			  	
			  	setResult(Activity.RESULT_OK, data);
		  		// CANVASID was just added, so whether the screen closes depends only on a true
		  		// DELETED extra.
		  		if(resultCode == Activity.RESULT_OK && data.hasExtra("CANVASID") && data.hasExtra("DELETED") && data.getBooleanExtra("DELETED", false)){
					  finish();
				}
		  	}
		  	
		  	break;
		  	
		}
    }

	
	
	// For Compability with Android 2.1
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Build.VERSION.SDK is a string, so it is parsed before comparison; only below API level 7
    	// does the first press of Back go through onBackPressed here. The key event is still
    	// passed to the superclass either way.
    	if(Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.ECLAIR_MR1 // Android 2.1
             && keyCode == KeyEvent.KEYCODE_BACK 
             && event.getRepeatCount() == 0) { 
         // Take care of calling this method on earlier versions of 
         // the platform where it doesn't exist. 
         onBackPressed(); 
     } 

     return super.onKeyDown(keyCode, event); 
    } 
    
    /**
     * Returns the canvas id extra, whose key comes from a string resource, or "" when the extra is
     * absent.
     */
    private String getCanvasIDFromIntent(){
    	Intent intent = getIntent();
    	
    	String canvasID = "";
    	String canvasExtra = getResources().getString(R.string.extra_canvasID);
        if(intent.hasExtra(canvasExtra)){
        	canvasID = intent.getStringExtra(canvasExtra);	
        }
        
        return canvasID;
    }
   
    @Override
    public void onBackPressed() {
		super.onBackPressed();
    }
    
    /**
     * Asks the preview web service for the canvas's grid at 630 by 630; the image listener uses
     * the same 630 as the width reference in its height ratio. The task starts with an empty list,
     * and its callbacks go to listener.
     */
    public void executeTaskForGridData(){
    	
    	String canvasID = getCanvasIDFromIntent();
    	
    	String url = getString(R.string.WS_PREVIEW_URL);
    	String namespace = getString(R.string.WS_NAMESPACE);
    	String method = getString(R.string.WS_PREVIEW_DATA_METHOD);
    	
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("canvasid", canvasID);
    	params.put("width", "630");
    	params.put("height", "630");
    	
    	LoadGridDataTask task = new LoadGridDataTask(this, url, namespace, method, params, LoadPreviewData.DataType.GRID);
    	task.setListener(listener);
    	task.execute(new ArrayList<GridData>());
    }
    
    /**
     * Shows title and description when both are non-empty, and only the title when the description
     * is empty; with an empty title it changes nothing. Callers pass a non-empty title and a
     * non-null description. Reapplying the scroll view's existing params requests a layout pass;
     * the cast needs its parent to be a LinearLayout.
     */
    private void dislayCanvasTitleDescription(String title, String description){
    	ScrollView photoGridView = (ScrollView)findViewById(R.id.scroll);
    	TextView titleView = (TextView)photoGridView.findViewById(R.id.title);
		TextView descriptionView = (TextView)photoGridView.findViewById(R.id.description);
		
    	if(!title.equals("") && !description.equals("")){
	  		
	  		titleView.setText(title);
	  		descriptionView.setText(description);
	  		
	  		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)photoGridView.getLayoutParams();
			photoGridView.setLayoutParams(params);
			
	  		titleView.setVisibility(View.VISIBLE);
	  		descriptionView.setVisibility(View.VISIBLE);
	  	}else if(!title.equals("") && description.equals("")){
	  		titleView.setText(title);
	  		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)photoGridView.getLayoutParams();
			photoGridView.setLayoutParams(params);
			
			titleView.setVisibility(View.VISIBLE);
	  		descriptionView.setVisibility(View.GONE);
	  	}
    }
    
    /**
     * Returns the default display size in pixels, using Display.getSize on API 13 and later and
     * the older getWidth and getHeight before that.
     */
    public Point getScreenSize(){
    	Point screenSize = new Point();
    	Point currentSize = new Point();
    	
    	WindowManager w =  getWindowManager();

    	// Android 3.2 and later
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(currentSize);

            int Measuredwidth = currentSize.x;
            int Measuredheight = currentSize.y;
            screenSize = new Point(Measuredwidth,Measuredheight);

        } else
		// Before Android 3.2
		{
            Display d = w.getDefaultDisplay();
            int Measuredwidth = d.getWidth();
            int Measuredheight = d.getHeight();
		screenSize = new Point(Measuredwidth,Measuredheight);
		}
    	
    	return screenSize;
    	
    }
    
	
    /**
     * In preview mode the button just closes the screen; otherwise it asks Facebook for
     * publish_actions and posts only once that succeeds, doing nothing if the user cancels.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);
			if(isPreview){
				finish();	
			} else {
				facebook.authenticateWithPublish(Arrays.asList("publish_actions"), new FacebookCallback(){
	
					public void resultingAction() {
						executePost();	
					}
	
					public void resultingCancelled() {
						
					}
				});
			}
		}
    	
    };
    
    /**
     * Hides the image, both texts and the backdrop; the preview's tag stays set until the next
     * tap.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			ImageView preview = (ImageView)findViewById(R.id.imgPreview);
			View backgroundView = findViewById(R.id.imageView1);
			TextView textView = (TextView)findViewById(R.id.txt_title);
			TextView descriptionView = (TextView)findViewById(R.id.txt_description);
			
			preview.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
			backgroundView.setVisibility(View.GONE);
		}
    };
    
    
    /**
     * Opens the settings screen with the canvas id and the header's current title; its result
     * returns to onActivityResult under mRequestCode.
     */
    private View.OnClickListener settingListener = new View.OnClickListener(){
		public void onClick(View v) {
			TextView titleView = (TextView)findViewById(R.id.title);
			
			String canvasID = getCanvasIDFromIntent();
	        String title = titleView.getText().toString();
	        
	        Intent intent = new Intent();
	        intent.setClass(v.getContext(), GallerySettingActivity.class);
	        intent.putExtra("canvasid", canvasID);
	        intent.putExtra("canvasTitle", title);
	        startActivityForResult(intent, mRequestCode);
		}
    	
    };
   
   
   /**
    * Only cells that carry a GridData tag respond. The tapped position is written into the data,
    * and the data is stored on the preview before the load starts, so the image listener can check
    * whether its result still matches the latest tap.
    */
   private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ImageView iView= (ImageView)view;
		if(iView.getTag() != null){
			GridData data = (GridData)iView.getTag();
			data.setIndex(position);
			ImageView preview = (ImageView)findViewById(R.id.imgPreview);
			preview.setTag(data);
			
			task = new LoadGridImageTask(view.getContext());
			task.setListener(imageLoadListener);
			task.execute(data);
		}
	}
	   
   };
   
   public GridReceiver.SimpleGridBroadcastReceiverListener broadcastListener = new GridReceiver.SimpleGridBroadcastReceiverListener(){

	// Updates the header only when the canvas title is non-empty and the description is non-null.
	public void onReceivedTitleDescriptionOnly(Context context, Intent intent) {
		GridData gridData = (GridData)intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());
    	
    	if(gridData.getCanvasTitle() != null && !gridData.getCanvasTitle().equals("") && gridData.getCanvasDescription() != null)
    		dislayCanvasTitleDescription(gridData.getCanvasTitle(), gridData.getCanvasDescription());
		
	}

	// Draws the thumbnail first, then applies the same header rule as the title-only case.
	public void onReceivedThumbnail(Context context, Intent intent) {
		GridData gridData = (GridData)intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());
		displayThumbnail(intent);
		
		if(gridData.getCanvasTitle() != null && !gridData.getCanvasTitle().equals("") && gridData.getCanvasDescription() != null)
    		dislayCanvasTitleDescription(gridData.getCanvasTitle(), gridData.getCanvasDescription());
	}

	@Override
	public void onReceivedThumbnailFailed(Context context, Intent intent) {
		GalleryScrollView gridView = (GalleryScrollView)findViewById(R.id.gallery);
		GridData gridData = (GridData)intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());
		int viewID = intent.getIntExtra(GridServiceIntent.VIEW_ID.getName(), -1);
		
		for(int i = 0; i < gridView.getChildCount(); i++){
			ImageView iView= (ImageView)gridView.getChildAt(i);
			if(iView.getId() == viewID && viewID != -1){
				Log.w("Sylaren", "Thumbnails Failed " + viewID);
    			GridService.removeQueue(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName() + iView.getId());
    			GridService.addQueue(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName() + iView.getId(), gridData);
    			
    			Intent intent2 = new Intent();
                intent2.putExtra(GridServiceIntent.VIEW_ID.getName(), iView.getId());
                intent2.putExtra(GridServiceIntent.QUEUE_TYPE.getName(), GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName());
                intent2.putExtra(GridServiceIntent.GRID_DATA.getName(), gridData);
                intent2.setClass(iView.getContext(), GridService.class);
                iView.getContext().startService(intent2);
			}
		}
	}

	// Copies the downloaded image path into the adapter's item at the broadcast's index, then
	// removes that index's entry from the image queue. An index past the list's end is ignored,
	// e.g. index 9 in a 9-item grid.
	public void onReceivedImage(Context context, Intent intent) {
		GridData gridData = (GridData)intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());
		GalleryScrollView gallery = (GalleryScrollView)findViewById(R.id.gallery);
		GridArrayAdapter gridAdapter = (GridArrayAdapter)gallery.getAdapter();
		if(gridAdapter != null){
			ArrayList<GridData> grid =  gridAdapter.getGalleries();
			if(grid != null && grid.size() > gridData.getIndex()){
				GridData data = grid.get(gridData.getIndex());
				
				data.setImagePath(gridData.getImagePath());
				GridImageService.removeQueue(GridServiceQueue.GRID_TEMPLATE_IMAGE.getName() + data.getIndex());
			}
		}
	}
	   
   };
   
   /**
    * onPrepareExecution creates the progress dialog that the result and error callbacks later
    * dismiss, so it must run first. Each result installs a new adapter, then starts image loading
    * for the same canvas on the task that delivered it.
    */
   private LoadGridDataTask.SimpleLoadGridDataListener listener = new LoadGridDataTask.SimpleLoadGridDataListener(){
	   ProgressDialog dialog;

	@Override
	public void onReceivedResult(Object sender, ArrayList<GridData> grid) {
		GridArrayAdapter gridAdapter;
		GalleryScrollView gridView = (GalleryScrollView)findViewById(R.id.gallery);
        
        gridAdapter = new GridArrayAdapter(GridPreviewV2Activity.this);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setGalleries(grid);
        gridAdapter.notifyDataSetChanged();
        
        dialog.dismiss();
        
        String canvasID = getCanvasIDFromIntent();
        ((LoadGridDataTask)sender).startLoadingImages(grid, canvasID);
	}

	@Override
	public void onReceivedError(Object sender, String message) {
		dialog.dismiss();
	}

	@Override
	public void onPrepareExecution(Object sender) {
		dialog = ProgressDialog.show(GridPreviewV2Activity.this, "", "Loading Photos ...");
	}
	   
   };
   
   private LoadGridImageTask.SimpleLoadGridImageListener imageLoadListener = new LoadGridImageTask.SimpleLoadGridImageListener(){
	   ProgressDialog dialog;

	@Override
	public void onReceivedResult(Object sender, GridData data, Bitmap bitmap) {
		
		
		ImageView preview = (ImageView)findViewById(R.id.imgPreview);
		
		GridData grid = (GridData)preview.getTag(); 
		
		// Prevent Multiple Click
		if(grid == null || grid.getIndex() == data.getIndex()){
			
			Resources r = getResources();
			Point screenSize = getScreenSize();
			float size = (float) screenSize.x;
			// The image area keeps a 480:630 ratio of the screen width, e.g. 1080 wide gives about
			// 822.9 tall.
			float height = screenSize.x * 480.0f / 630.0f;
			
			// With no title and no description the photo gets a 5dp padded border inside a 15dp
			// inset. At density 2 and width 1080 the target is 1080 - 60 - 20 = 1000 wide and
			// (int)(822.9 - 60) - 20 = 742 tall, and the view is the image size plus 20 each way.
			if(data.getTitle().equals("") && data.getDescription().equals("")){
				Log.w("GRIDDATA", "Showing Border");
				int padding = (int) TypedValue.applyDimension(
			            TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
				
			    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
			    Bitmap image = ImageManupulator.ImageResizing(getContentResolver() , bitmap, (int)(size - (px * 2)) - (padding * 2), (int)(height - (px * 2)) - (padding * 2));
			    // The source bitmap is recycled here; from this point only the resized image is
			    // referenced.
			    bitmap.recycle();
	
			    RelativeLayout.LayoutParams iViewParams = new RelativeLayout.LayoutParams(image.getWidth() + (padding * 2),
			    		image.getHeight() + (padding * 2));
			    	
			    	
			    iViewParams.addRule(RelativeLayout.BELOW, R.id.description);
				iViewParams.setMargins((int) (size - image.getWidth()) / 2- (padding * 2) - 8, (int) (height - image.getHeight()) / 2 - (padding * 2) - 8, 0, 0);
			    preview.setLayoutParams(iViewParams);
			    
			    preview.setImageBitmap(image);
			    preview.setPadding(padding, padding, padding, padding);
			    preview.setVisibility(View.VISIBLE);
			    preview.setScaleType(ImageView.ScaleType.CENTER);
			    
			} else {
				// With text present, the photo is fitted inside a box inset by 15dp on each side,
				// given a white background and centered by equal margins on both axes, and then
				// the overlay text is shown.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
				Bitmap image = ImageManupulator.ResizeImageAlwayModify(bitmap, size - px * 2, height - px * 2);
				bitmap.recycle();
				
				preview.setImageBitmap(image);
				preview.setVisibility(View.VISIBLE);
				preview.setBackgroundColor(Color.WHITE);
				RelativeLayout.LayoutParams iViewParams = new RelativeLayout.LayoutParams(image.getWidth(),
			    		image.getHeight());
				iViewParams.addRule(RelativeLayout.BELOW, R.id.description);
				iViewParams.setMargins((int) (size - image.getWidth()) / 2, (int) (height - image.getHeight()) / 2, (int) (size - image.getWidth()) / 2, (int) (height - image.getHeight()) / 2);
				preview.setLayoutParams(iViewParams);
				
				showPreviewText(data);
			}
							    
			dialog.dismiss();
		}
	}

	@Override
	public void onProgressUpdate(Object sender, int offset, int total) {
		// Multiplying as a long keeps offset times 100 from overflowing on large totals; e.g. 512
		// of 2048 shows 25%. A total of -1 means the size is unknown.
		if(total != -1){
			dialog.setMessage("Loading " + offset * 100L / total + "%");
		} else {
			dialog.setMessage("Loading ...");
		}
	}

	@Override
	public void onReceivedError(Object sender, String message) {
		dialog.dismiss();
	}

	@Override
	public void onPrepareExecution(Object sender) {
		dialog = ProgressDialog.show(GridPreviewV2Activity.this, "", "Loading ...");
	}
   
   };
   
   /**
    * The dialog created in onPrepareExecution is dismissed by whichever result or error callback
    * arrives. Success offers a way to the gallery list, ONLYME explains the privacy requirement,
    * and any other result offers Retry.
    */
   private PostGalleryTask.SimplePostGalleryListener postListener = new PostGalleryTask.SimplePostGalleryListener(){
	private ProgressDialog dialog ;
	   	
	public void onReceivedResult(POSTING_RESULT data) {
		this.dialog.dismiss();
		if(data == POSTING_RESULT.SUCCESS){
			new AlertDialog.Builder(GridPreviewV2Activity.this)
			.setTitle("Message")
			.setMessage("Posted Successfully")
			.setPositiveButton("OK", postSuccessListener)
			.show();
		} else if(data == POSTING_RESULT.ONLYME){ 
			new AlertDialog.Builder(GridPreviewV2Activity.this)
			.setTitle("Error")
			.setMessage("\"Your privacy setting must be set to \'Everyone\' or \'Only My Friends\' to post to Facebook you can change this in the edit detail screen\"")
			.setPositiveButton("OK", negativeListener)
			.show();
		} else {
			new AlertDialog.Builder(GridPreviewV2Activity.this)
			.setTitle("Error")
			.setMessage("Failed to post on Facebook. Please try again.")
			.setNegativeButton(R.string.CANCEL, negativeListener)
			.setPositiveButton(R.string.RETRY, positiveListener)
			.show();
		}
		
	}
	
	
	
	// Retry calls executePost again, which starts a new task reporting to this same listener.
	private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();	
			executePost();	
		}
		
	};
	
	// After a successful post, OK opens the user's gallery list; this screen stays on the back
	// stack.
	private DialogInterface.OnClickListener postSuccessListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(GridPreviewV2Activity.this, MyGalleriesActivity.class);
			startActivity(intent);
		}
		
	};
	
	private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();	
		}
		
	};

	// Shows the task's error message with the same Cancel and Retry choices as a failed post.
	public void onReceivedError(String message) {
		this.dialog.dismiss();
		new AlertDialog.Builder(GridPreviewV2Activity.this)
		.setTitle("Error")
		.setMessage(message)
		.setNegativeButton(R.string.CANCEL, negativeListener)
		.setPositiveButton(R.string.RETRY, positiveListener)
		.show();
		
		
	}

	public void onPrepareExecution() {
		this.dialog = ProgressDialog.show(GridPreviewV2Activity.this, "", "Posting ...");
		
	}
	   
   };
   
   /**
    * Decodes the broadcast's bytes into the cell whose view id matches and stores the bitmap in
    * the shared LRU cache under the item's cache name. An id of -1 skips every cell.
    */
   private void displayThumbnail(Intent intent){
	   GalleryScrollView gridView = (GalleryScrollView)findViewById(R.id.gallery);
	   GridData gridData = (GridData)intent.getParcelableExtra(GridServiceIntent.GRID_DATA.getName());
	   byte[] bitmapData = intent.getByteArrayExtra(GridServiceIntent.IMAGE_BYTE.getName());
	   int viewID = intent.getIntExtra(GridServiceIntent.VIEW_ID.getName(), -1);
	   
	   for(int i = 0; i < gridView.getChildCount(); i++){
			ImageView iView= (ImageView)gridView.getChildAt(i);
			
			if(iView.getId() == viewID && viewID != -1){
				
				Bitmap image = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
				iView.setBackgroundColor(Color.WHITE);
				iView.setImageBitmap(image);
				
				
				Log.w("Sylaren", "Thumbnail display " + viewID);
				BitmapLruCache cache = Global.getCacheInstance(this);
				cache.put(gridData.getCacheNamed(), image);
			}
	   }
   }
   
   /**
    * Reads the canvas id and Facebook user id straight from the intent, so unlike
    * getCanvasIDFromIntent an absent extra becomes null. The access token comes from the active
    * Facebook session, which the authentication step before this call provides.
    */
   private void executePost(){
	String canvasID = getIntent().getStringExtra(this.getString(R.string.extra_canvasID));
	String facebookUID = getIntent().getStringExtra(this.getString(R.string.extra_facebook));
    	
    String url = getString(R.string.TEMPORARY_URL);
    String namespace = getString(R.string.WS_NAMESPACE);
    String method = getString(R.string.POST_METHOD);
    
    Map<String, String> params = new HashMap<String, String>();
    params.put(getString(R.string.PARAM_canvasID), canvasID);
    params.put(getString(R.string.PARAM_FACEBOOKID), facebookUID);
    params.put(getString(R.string.PARAM_ACCESSTOKEN), Session.getActiveSession().getAccessToken());

    PostGalleryTask postTask = new PostGalleryTask(this, url, namespace,
    		method, params);

    postTask.setListener(postListener);
    postTask.execute();
   }
   
   

}
