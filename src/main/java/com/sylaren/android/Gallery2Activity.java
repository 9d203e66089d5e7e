/*
 * Runs a photo picker screen in which a grid of one bucket's photos feeds a strip of chosen
 * photos. Tapping a grid cell adds the photo to the front of the strip's adapter list or removes
 * it, and tapping a strip item marks it for the remove button. onStart hands that same list to the
 * grid's cursor adapter. While the activity is resumed, a receiver listens for "IMAGE_PROCESSED"
 * broadcasts and puts decoded thumbnails into the visible cells whose native ID matches. Back
 * returns the list to the caller under "SELECTEDPHOTO", and Next passes it on for editing.
 */
package com.sylaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sylaren.adapter.GalleryArrayAdapter;
import com.sylaren.adapter.GalleryCursorAdapter;
import com.sylaren.boardcast.ImageReceiver;
import com.sylaren.boardcast.ImageReceiver.SimpleImageBroadcastReceiverListener;
import com.sylaren.controls.GalleryScrollView;
import com.sylaren.controls.GallerySelectedScrollView;
import com.sylaren.controls.GallerySelectedScrollView.SimpleAnimateListener;
import com.sylaren.data.PhotoData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.enumType.ImageServiceQueue;
import com.sylaren.service.ImageService;
import com.sylaren.utils.Global;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class Gallery2Activity extends CommonActivity  {
	private ProgressDialog mDialog;
	/**
	 * Strip position of the item marked for removal, with -1 meaning none; selectedListener sets
	 * it, and removeListener and clickedListener reset it to -1.
	 */
	private int mIndex = -1;
    /**
     * A new receiver is built and registered in every onResume and unregistered in onPause, so it
     * exists only while the activity is resumed.
     */
    private ImageReceiver receiver;
    /**
     * Runs after the strip finishes a hide or unhide animation and moves the strip: below the grid
     * when hidden, or pinned to the parent's bottom when shown.
     */
    private SimpleAnimateListener animateListener = new SimpleAnimateListener() {
		
		@Override
		public void onFinished(Gallery v,boolean hasHide) {
			if (hasHide) {
				ImageButton btnHide = (ImageButton) 
					   Gallery2Activity.this.findViewById(R.id.btnHide);
				btnHide.setImageResource(R.drawable.collapse);
				// Building new LayoutParams from only the width and height drops every rule added
				// earlier, so BELOW and ALIGN_PARENT_BOTTOM never stack up across toggles.
				LayoutParams params = (LayoutParams) v.getLayoutParams();
				v.setLayoutParams(new LayoutParams(params.width,params.height));
				// Reads the params back so the rule is added to the fresh object that the view now
				// holds.
				params = (LayoutParams) v.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.gallery);
				v.setLayoutParams(params);
			}else{
				
				ImageButton btnHide = (ImageButton) 
						   Gallery2Activity.this.findViewById(R.id.btnHide);
				btnHide.setImageResource(R.drawable.expand);
				LayoutParams params = (LayoutParams) v.getLayoutParams();
				v.setLayoutParams(new LayoutParams(params.width,params.height));
				params = (LayoutParams) v.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				v.setLayoutParams(params);
			}
			
		}
	};
	/**
	 * Toggles the strip with its own hidden flag; the icon swap happens later, in animateListener.
	 */
	private OnClickListener hideListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
					Gallery2Activity.this.findViewById(R.id.gallerySelected);
			if (gallerySelectedView.getIsHide()) {
				gallerySelectedView.doUnHide();
			}else{
				gallerySelectedView.doHide();
			}
			
		}
	};
	/**
	 * Decides whether the hide toggle is shown from the grid's scroll position and the number of
	 * selected photos.
	 */
	private OnScrollListener galleryScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
					Gallery2Activity.this.findViewById(R.id.gallerySelected);
			ImageButton btnHide = (ImageButton) 
					   Gallery2Activity.this.findViewById(R.id.btnHide);
			
			
			// Show the hide toggle once the grid is scrolled to its end and something is selected
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount&&
					((GalleryArrayAdapter)gallerySelectedView.getAdapter()).getGalleries().size() > 0&&
					!(firstVisibleItem == 0&&visibleItemCount <= 7)) {
				// Uses the same icon for each state as animateListener, so the icon agrees with
				// the strip whichever path set it last.
				if (gallerySelectedView.getIsHide()) {
					btnHide.setImageResource(R.drawable.collapse);
				}else btnHide.setImageResource(R.drawable.expand); 
				
				btnHide.setVisibility(View.VISIBLE);
			}else if (((GalleryArrayAdapter)gallerySelectedView.getAdapter()).getGalleries().size() == 0 )
				 btnHide.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Starts the next step only when at least one photo is selected; with an empty list a tap does
	 * nothing.
	 */
	private OnClickListener nextListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
						Gallery2Activity.this.findViewById(R.id.gallerySelected);
					
				ArrayList<PhotoData> photos = ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries();
				if (photos.size() > 0 ) {
					Intent intent = new Intent();
					// The package name picks the route: a package ending in "sylaren.com" starts
					// the design action, and any other starts PhotoEditActivity directly.
					if (getPackageName().endsWith("sylaren.com")) 
					{
						 // ArrayList matches the Serializable overload of putExtra, so the list
						 // travels as a Serializable extra here, unlike the parcelable list used
						 // in the other branch.
						 intent.putExtra("image_ids", photos);
						 // An implicit intent whose action string comes from resources, so
						 // whichever activity declares that action handles it.
						 intent .setAction(getResources().getString(R.string.ACTION_DESIGN));
						 startActivity(intent);
					}else{
						 intent.putParcelableArrayListExtra("image_ids", photos);
						 intent.setClass(getApplication(), PhotoEditActivity.class);
						 startActivity(intent);
					}
					 
				}
					 
				
				
			}
		};
     
    /**
     * Marks a tapped strip item: every attached child is set white first, so only the tapped view
     * ends up orange, and then the remove button appears.
     */
    private OnItemClickListener selectedListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                long id) {

            // The adapter position, which also indexes the adapter's list and is used as such by
            // removeListener.
            mIndex = position;
            GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
                    Gallery2Activity.this.findViewById(R.id.gallerySelected);
            for (int linc =0;linc<gallerySelectedView.getChildCount();linc++){
                View v = gallerySelectedView.getChildAt(linc);
                 v.setBackgroundColor(Color.WHITE);
            }
             int color = Color.rgb(255, 102, 0);
            view.setBackgroundColor(color);
            Button removeBtn = (Button) Gallery2Activity.this.findViewById(R.id.btnRemove);
            removeBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Removes the marked strip item; it does nothing unless an item is marked.
     */
    private OnClickListener removeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIndex != -1) {
                GallerySelectedScrollView  gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);
                // Clears the grid highlight before removing, because after remove(mIndex) that
                // index would point to the next photo.
                updateDeselection(((GalleryArrayAdapter) gallerySelectedView.getAdapter()).
                        getGalleries().get(mIndex));
                ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().remove(mIndex);
                ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();
                mIndex = -1;
                // An empty strip is collapsed to GONE and its flag reset to not hidden, so the
                // next addition starts from the shown state.
                if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() <= 0) {
                    Button removeBtn = (Button) Gallery2Activity.this.findViewById(R.id.btnRemove);
                    removeBtn.setVisibility(View.INVISIBLE);
                    gallerySelectedView.setIsHide(false);
                    gallerySelectedView.clearAnimation();
                    gallerySelectedView.setVisibility(View.GONE);
                    ImageButton btnHide = (ImageButton) Gallery2Activity.this.findViewById(R.id.btnHide);
                    btnHide.setVisibility(View.INVISIBLE);

                }
                // Runs in either case, since mIndex is now -1 and nothing is marked.
                Button removeBtn = (Button) Gallery2Activity.this.findViewById(R.id.btnRemove);
                removeBtn.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Toggles a grid photo in or out of the selection, with the strip's list as the single record
     * of what is chosen.
     */
    private OnItemClickListener clickedListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                long id) {
            int width;
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // Display.getSize exists from API 13; older platforms fall back to the deprecated
            // getWidth.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
                display.getSize(size);
                width = size.x;
            }else{
                width = display.getWidth();
            }
            GallerySelectedScrollView  gallerySelectedView =  (GallerySelectedScrollView)
                    Gallery2Activity.this.findViewById(R.id.gallerySelected);
            int index = ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).
                    containsID((PhotoData) view.getTag());

                // A non-negative result is taken as the photo's index in the strip list, so the
                // tap removes it.
                if (index  > -1) {
                    Log.w("Gallery", "Remove "+index);
                    ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).
                            getGalleries().remove(index);
                    ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();
                    view.setBackgroundColor(Color.WHITE);
                    if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() == 0){

                         Log.w("Gallery", "Gone");
                         gallerySelectedView.setIsHide(false);
                         gallerySelectedView.clearAnimation();
                         gallerySelectedView.setVisibility(View.GONE);
                         Button remove = (Button)findViewById(R.id.btnRemove);
                         remove.setVisibility(View.INVISIBLE);
                         ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
                         btnHide.setVisibility(View.INVISIBLE);
                    }
                    // Removing a photo shifts strip positions, so the strip mark is cleared and
                    // the remove button hidden until an item is picked again.
                    mIndex = -1;
                    Button remove = (Button)findViewById(R.id.btnRemove);
                    remove.setVisibility(View.INVISIBLE);

                }else{
                    // Enforces a cap read from resources; with a cap of 10 and 10 already
                    // selected, the dialog appears and nothing changes.
                    if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).
                        getGalleries().size() >= getResources().
                            getInteger(R.integer.MESSAGE_MAXUPLOAD)) {
                        showMaximumReachedDialog();
                        return;
                    }
                    // Strip height is a quarter of screen width, e.g. 1080 px wide gives 270 px;
                    // reapplied here because animateListener may have left a BELOW rule.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, width / 4);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    gallerySelectedView.setLayoutParams(params);

                    // Converts 5 dp to pixels for item spacing, e.g. 10 px at density 2.0.
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            5, getResources().getDisplayMetrics());
                    gallerySelectedView.setSpacing((int)px);
                    ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).
                            getGalleries().add(0,(PhotoData)view.getTag());
                    gallerySelectedView.setVisibility(View.VISIBLE);
                    ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();
                    // Shows the strip after an addition even if the user had hidden it.
                    gallerySelectedView.doUnHide();
                    int color = Color.rgb(255, 102, 0);
                    view.setBackgroundColor(color);
                    Button remove = (Button)findViewById(R.id.btnRemove);
                    remove.setVisibility(View.INVISIBLE);
                }

        }
    };

	/**
	 * Sets up the strip before onStart reads its adapter: it resets the image queue, wires the
	 * buttons, sizes the strip and loads its adapter from the caller's selection or an empty list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
        int width;
		// Gives ImageService an empty queue map for this screen.
		ImageService.setQueue(new ConcurrentHashMap<>());
        loadGoogleAds();
        Button removeBtn = (Button)findViewById(R.id.btnRemove);
        removeBtn.setOnClickListener(removeListener);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
            display.getSize(size);
            width = size.x;
        }else{
            width = display.getWidth();
        }
        GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
               findViewById(R.id.gallerySelected);
        gallerySelectedView.setOnItemClickListener(selectedListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, width / 4);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gallerySelectedView.setLayoutParams(params);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        gallerySelectedView.setSpacing((int)px);
        // Restores a selection that the caller passed in, so reopening the picker keeps earlier
        // choices; an empty list leaves the strip's visibility as the layout set it.
        if(getIntent().hasExtra("SELECTEDPHOTO")){
            ArrayList<PhotoData> photosID = getIntent().getParcelableArrayListExtra("SELECTEDPHOTO");
            if (photosID.size() > 0){
                 gallerySelectedView.setVisibility(View.VISIBLE);
                gallerySelectedView.loadAdapter(width,photosID);
                ((GalleryArrayAdapter)gallerySelectedView.getAdapter()).setSelectedGallery(photosID);
                ((GalleryArrayAdapter)gallerySelectedView.getAdapter()).notifyDataSetChanged();
            }else{
                gallerySelectedView.loadAdapter(width,new ArrayList<PhotoData>());
            }
        }else gallerySelectedView.loadAdapter(width,new ArrayList<PhotoData>());
        ((GalleryArrayAdapter)gallerySelectedView.getAdapter()).setViewSize(width / 4);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(nextListener);
        ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
        btnHide.setOnClickListener(hideListener);
	}
	/**
	 * Reloads the grid for the "BUCKETID" extra on every start and wires its listeners; it depends
	 * on the strip adapter that onCreate created.
	 */
	@Override
	public void onStart() {
		super.onStart();
		int width;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
			display.getSize(size);
			width = size.x;
		}else{
			width = display.getWidth();
		}
	    String bucketID = getIntent().getStringExtra("BUCKETID");
		GalleryScrollView galleryView = (GalleryScrollView) findViewById(R.id.gallery);
		galleryView.loadGalleryToAdapter(width,bucketID);
		galleryView.setOnItemClickListener(clickedListener);
        galleryView.setOnScrollListener(galleryScrollListener);
        GalleryCursorAdapter adapter  = (GalleryCursorAdapter) galleryView.getAdapter();
        GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
                findViewById(R.id.gallerySelected);
        // Passes the strip's list object to the grid adapter so cells can be drawn as selected
        // when they are bound.
        adapter.setSelectedList(((GalleryArrayAdapter)gallerySelectedView.getAdapter()).getGalleries());
        gallerySelectedView.setAnimateListener(animateListener);
	}
	/**
	 * Whitens the grid cell of a deselected photo by native ID; only attached children are
	 * checked, so cells scrolled off screen are left as they are.
	 */
	private void updateDeselection(PhotoData data){
		GalleryScrollView galleryView = (GalleryScrollView) findViewById(R.id.gallery);
		for (int linc = 0; linc < galleryView.getChildCount(); linc++) {
            PhotoData photo = (PhotoData) galleryView.getChildAt(linc).getTag();
			if (photo.getNativeID().equals(data.getNativeID())) {
				View v = galleryView.getChildAt(linc);
		         v.setBackgroundColor(Color.WHITE);
			}
		}
	}
    /**
     * Shows a one-button warning with the resource message; OK only dismisses it.
     */
    public void showMaximumReachedDialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.MESSAGE_MAXUPLOAD)).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Calls super but returns true without adding items, so the menu holds only what the
         // superclass adds.
         super.onCreateOptionsMenu(menu);
         return true;
     }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Platforms before API 7 do not route the back key to onBackPressed
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.ECLAIR_MR1 
    	        && keyCode == android.view.KeyEvent.KEYCODE_BACK
    	        && event.getRepeatCount() == 0) {
    	    onBackPressed();
    	}

    	// Passes the key to super in every case, including after the manual onBackPressed call.
    	return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns the current selection to the caller as RESULT_OK before closing; a null list becomes
	 * an empty one, so the extra is always present.
	 */
	@Override
	public void onBackPressed() {
		GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
				findViewById(R.id.gallerySelected);
		ArrayList<PhotoData> data = ((GalleryArrayAdapter)gallerySelectedView.getAdapter()).getGalleries();
		if (data == null) data = new ArrayList<PhotoData>();
		Intent intent = new Intent();
        intent.putParcelableArrayListExtra("SELECTEDPHOTO", data);
		setResult(Activity.RESULT_OK, intent);
        finish();
		super.onBackPressed();
	}
	/**
	 * Detaches the grid adapter's cursor by passing null before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		GalleryScrollView galleryView = (GalleryScrollView) findViewById(R.id.gallery);
		((GalleryCursorAdapter)galleryView.getAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Gives ImageService a fresh queue on each resume, matching the clear in onPause.
        ImageService.setQueue(new ConcurrentHashMap<>());
        IntentFilter filter = new IntentFilter("IMAGE_PROCESSED");
        receiver = new ImageReceiver();
        receiver.setListener(broadcastListener);
        this.registerReceiver(receiver, filter);
	}

	/**
	 * Stops receiving broadcasts first, then empties the queue so pending thumbnail work for this
	 * screen is dropped.
	 */
	@Override
	public void onPause() {
        this.unregisterReceiver(receiver);
        ImageService.getQueue().clear();
       	super.onPause();
	}
    /**
     * Linear scan of the strip list comparing native IDs; used to restore the orange highlight
     * after a thumbnail loads.
     */
    public boolean containsSelected(PhotoData data) {
        GallerySelectedScrollView gallerySelectedView =  (GallerySelectedScrollView)
                findViewById(R.id.gallerySelected);
        ArrayList<PhotoData> photos = ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries();
        for (int linc = 0; linc < photos.size(); linc++) {
            if(data.getNativeID().equals(photos.get(linc).getNativeID()))
                return true;
        }
        return false;
    }
    /**
     * Places a processed thumbnail into the matching visible view, with the queue type choosing
     * between grid and strip.
     */
    public SimpleImageBroadcastReceiverListener broadcastListener = new SimpleImageBroadcastReceiverListener() {
        @Override
        public void onReceived(Context context, Intent intent) {
            try{
            // Broadcasts without a queue type are ignored.
            if (intent.hasExtra(ImageServiceIntent.QUEUE_TYPE.getName())) {
                PhotoData photoData = (PhotoData) intent
                        .getParcelableExtra(ImageServiceIntent.PHOTO_DATA.getName());
                if (intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName())
                        .equals(ImageServiceQueue.PHOTO_GALLERY.getName())) {
                    GalleryScrollView view = (GalleryScrollView) findViewById(R.id.gallery);
                    for (int linc = 0; linc < view.getChildCount(); linc++) {
                        // Casts each grid child to ImageView, so every grid cell is expected to be
                        // one.
                        ImageView iView = (ImageView) view.getChildAt(linc);
                        PhotoData pData = (PhotoData) iView.getTag();
                        if (pData.getNativeID().equals(photoData.getNativeID())) {
                            byte[] data = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE
                                    .getName());
                            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                            iView.setBackgroundColor(Color.WHITE);
                            iView.setImageBitmap(image);
                            // Puts the grid thumbnail into the shared bitmap cache under the
                            // photo's native cache name so later binds can reuse it.
                            BitmapLruCache cache = Global.getCacheInstance(context);
                            cache.put(photoData.getCacheNameOfNative(), image);
                            // The cell is set white first and turned orange again if the photo is
                            // selected, so the highlight survives the image arriving.
                            if (containsSelected(pData)) {
                                int color = Color.rgb(255, 102, 0);
                                iView.setBackgroundColor(color);
                            }
                            // Stops at the first matching cell; grid thumbnails are not cached by
                            // the strip branch below.
                            break;
                        }

                    }
                } else if (intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName())
                        .equals(ImageServiceQueue.PHOTO_SELECTED.getName())) {
                    GallerySelectedScrollView gallerySelectedView =
                            (GallerySelectedScrollView)findViewById(R.id.gallerySelected);

                    Log.w("GallerySelected", "CALLED");
                    for (int linc = 0; linc < gallerySelectedView.getChildCount(); linc++) {
                        ImageView iView = (ImageView) gallerySelectedView.getChildAt(linc);
                        PhotoData data = (PhotoData) iView.getTag();
                        // Only non-Facebook strip items are matched against the processed photo's
                        // native ID.
                        if (!data.isFacebook()) {
                            if (data.getNativeID().equals(photoData.getNativeID())) {
                                byte[] dataByte = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE
                                        .getName());
                                Bitmap image = BitmapFactory.decodeByteArray(dataByte, 0, dataByte.length);
                                iView.setBackgroundColor(Color.WHITE);
                                iView.setImageBitmap(image);
                            }
                        }
                    }
                }
            }
            }catch(Exception ex){
                // Any failure is logged with a fallback text when the message is null and then
                // dropped, so a bad broadcast does not end the activity.
                Log.w("Boardcast - Photo", ex.getMessage() == null ?
                        "Boardcast exception in album gallery" : ex.getMessage());
            }
        }
    };
}
