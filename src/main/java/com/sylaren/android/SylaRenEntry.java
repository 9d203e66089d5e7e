package com.sylaren.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sylaren.data.types.GalleryInfo;
import com.sylaren.data.types.GalleryList;
import com.sylaren.utils.FacebookAdapter;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.GalleryListAdapter;
import com.sylaren.utils.LoadGalleryListData;
import com.sylaren.utils.ThumbnailFileCacheFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Home page, with the following functionalities:
 * 1. Featured galleries, loaded from the server into a grid.
 * 2. Create button, opens the album selection.
 * 3. My Galleries, opens the user's galleries after Facebook authentication.
 */

public class SylaRenEntry extends CommonActivity {

	/**
	 * Screen opened by the Create button; a field so subclasses can change it.
	 */
	protected Class<?> ACTIVITY = AlbumActivity.class;
	protected Class<?> ACTIVITY_GALLERY = MyGalleriesActivity.class;

	/**
	 * Intent extra key carrying the id of an upload notification to cancel on launch.
	 */
	public static String NOTIFICATION_ID = "UPLOAD_NOTIFICATION_ID";

	private FacebookAdapter facebookAdapter;
	private GalleryListAdapter mFeaturedAdapter;
	private GalleryList mFeaturedGallery = new GalleryList();

	// activates the load of the featured gallery items when clicked
	// the featured gallery is loaded from the server
	private View.OnClickListener featuredClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both failure cases offer the same refresh dialog instead of the alerts with ids
			// 10001 and 10000 used elsewhere.
			if (!checkInternetAvailability()) {
				reloadGalleryDialog("",
						"Would you like to refresh the featured results?");
			} else if (!checkTSOnline()) {
				reloadGalleryDialog("",
						"Would you like to refresh the featured results?");
			} else {
				// send request of loading the featured gallery from the
				// server
				mFeaturedGallery.setImagesLoaded(false);
				mFeaturedGallery.setJsonLoaded(false);
				LoadFeaturedGallery();
			}
		}
	};

	// manipulate the create button listener
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (!checkInternetAvailability()) {
				showDialog(INTERNETFAILURE);
			} else if (!checkTSOnline()) {
				showDialog(MAINTENANCE);
			} else {

				// show loading indicator on button
				Button btn_next = (Button) v;
				// The label is restored from resources in onResume when the user comes back.
				btn_next.setText("Loading Photos ...");
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ACTIVITY);
				startActivity(intent);
			}
		}
	};

	/*
	 * If my gallery is clicked, it authenticates with Facebook and then
	 * launches MyGalleriesActivity
	 */
	private View.OnClickListener btnMyGalleriesListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.w("My Gallery", "Button Clicked");

			if (!checkInternetAvailability()) {
				showDialog(INTERNETFAILURE);
			} else if (!checkTSOnline()) {
				showDialog(MAINTENANCE);
			} else {

				facebook.authenticate(fbCallback);

			}
		}
	};

	/**
	 * Callback method for my gallery response
	 */
	private FacebookCallback fbCallback = new FacebookCallback() {

		@Override
		public void resultingAction() {
			// show loading indicator on button
			Button btn_next = (Button) findViewById(R.id.btnview_myItems);
			btn_next.setText("Loading Photos ...");

			Log.w("Facebook", "Going to MyGallery");

			Intent intent = new Intent();
			intent.setClass(btn_next.getContext(), ACTIVITY_GALLERY);
			startActivity(intent);

		}

		@Override
		public void resultingCancelled() {
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		Button btnNext = (Button) this.findViewById(R.id.btnview_created);
		btnNext.setText(this.getResources().getText(R.string.mainpage_btn_1));

		Button btn_mygalleries = (Button) this.findViewById(R.id.btnview_myItems);
		btn_mygalleries.setText(this.getResources().getText(R.string.mainpage_btn_2));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Retrieve the ID of notification from the intent and clear if present
		if (this.getIntent().hasExtra(NOTIFICATION_ID)) {
			int notification = this.getIntent()
					.getIntExtra(NOTIFICATION_ID, -1);
			if(notification!=-1)
			{
				NotificationManager notifyManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notifyManager.cancel(notification);
			}
		}

		//Set the featured gallery listener
		GridView grid = (GridView) findViewById(R.id.iview_feat_gallery);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long value) {
				if (!checkInternetAvailability()) {
					showDialog(INTERNETFAILURE);
				} else if (!checkTSOnline()) {
					showDialog(MAINTENANCE);
				} else {

					// a check if the package is sylaren package
					if (mFeaturedGallery.Gallery.size() > position) {
						GalleryInfo info = mFeaturedGallery.Gallery
								.get(position);
						Intent intent = new Intent();
						// The preview target depends on the app's package name. Packages ending in
						// "sylaren.com" use an implicit action; the collage and grid packages
						// open preview-only screens; any other package uses the history preview.
						if (getPackageName().endsWith("sylaren.com")) {
							intent.setAction(getResources().getString(
									R.string.ACTION_PREVIEW));
						} else {
							// Collage 
							if(getPackageName().equals(getResources().getString(R.string.PACKAGE_COLLECTION_COLLAGE)))
							{
								intent.putExtra("PREVIEWONLY", true);
								intent.setClass(SylaRenEntry.this,
										CollagePreviewActivity.class);
							}
							else if(getPackageName().equals(getResources().getString(R.string.PACKAGE_COLLECTION_GRID)))
							{
								intent.putExtra("PREVIEWONLY", true);
								intent.setClass(SylaRenEntry.this,
										GridPreviewV2Activity.class);
							}
							else
							{
								intent.setClass(SylaRenEntry.this,
										HistoryPreviewActivity.class);
							}
						}

						// The canvas id is sent as a string extra under a key read from resources.
						String canvasID = Integer.toString(info.getCanvasID());

						intent.putExtra(
								getResources().getString(
										R.string.extra_canvasID), canvasID);

						startActivity(intent);
					}
				}
			}
		});

		loadGoogleAds();
		// Locate the button in activity_main.xml
		Button btn_create = (Button) findViewById(R.id.btnview_created);
		// Capture button clicks
		btn_create.setOnClickListener(btnListener);

		Button btn_mygalleries = (Button) findViewById(R.id.btnview_myItems);
		// Capture button clicks
		btn_mygalleries.setOnClickListener(btnMyGalleriesListener);

		TextView featured = (TextView) findViewById(R.id.lbl_textlabel);
		// registers the feature click handler here
		featured.setOnClickListener(featuredClicked);

	}

	/**
	 * Displays custom dialog for reload control
	 * 
	 * @param title
	 * @param description
	 */
	private void reloadGalleryDialog(String title, String description) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(description)
				.setCancelable(false)
				.setPositiveButton("Refresh",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (!checkInternetAvailability()) {
									reloadGalleryDialog(
											"",
											"Would you like to refresh the featured results?");
								} else if (!checkTSOnline()) {
									reloadGalleryDialog(
											"",
											"Would you like to refresh the featured results?");
								} else {
									// send request of loading the featured
									// gallery from the server
									mFeaturedGallery.setImagesLoaded(false);
									mFeaturedGallery.setJsonLoaded(false);
									LoadFeaturedGallery();
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	@Override
	public void onStart() {
		super.onStart();

		// The adapter is created again on each start over the same mFeaturedGallery object, so
		// data that has already loaded is shown at once.
		GridView grid = (GridView) findViewById(R.id.iview_feat_gallery);
		mFeaturedAdapter = new GalleryListAdapter(this, mFeaturedGallery,
				ThumbnailFileCacheFactory.CacheType.FEATURED);
		grid.setAdapter(mFeaturedAdapter);
		mFeaturedAdapter.notifyDataSetChanged();
		// Does nothing once the images have loaded, so returning to this screen does not fetch
		// again.
		LoadFeaturedGallery();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (this.getPackageName().endsWith("sylaren.com"))
			inflater.inflate(R.menu.showapp_home_menu, menu);
		else
			inflater.inflate(R.menu.home_menu, menu);

		return true;
	}

	/**
	 * Loads the featured gallery into a grid view for the main activity. Set
	 * the imagesloaded and jsonloaded back to false to load it again.
	 */
	private void LoadFeaturedGallery() {
		// Only the images-loaded flag is checked here; the JSON flag is presumably used by
		// LoadGalleryListData.
		if (mFeaturedGallery.getImagesLoaded() == false) {
			
			// Webservice parameter for featured photo gallery
			String url = this.getResources().getString(R.string.WS_FG_URL);
			String namespace = this.getResources().getString(
					R.string.WS_NAMESPACE);
			String method = this.getResources().getString(
					R.string.WS_FG_METHOD_GetFeaturedPhotoGalleries);
			// The featured-gallery request sends no parameters.
			Map<String, String> params = new HashMap<String, String>();

			Resources res = this.getResources();
			// The placeholder bitmap is decoded on every load, and the task shows it until each
			// thumbnail arrives.
			Bitmap background = BitmapFactory.decodeResource(res,
					R.drawable.blankimage);

			// Create a task that will query the gallery information
			LoadGalleryListData loadFeedData = new LoadGalleryListData(
					mFeaturedAdapter, background, mFeaturedGallery, url,
					namespace, method, params, ThumbnailFileCacheFactory.CacheType.FEATURED);

			loadFeedData.execute();
		}
	}

}
