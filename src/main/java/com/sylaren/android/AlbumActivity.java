/*
 * Shows the device's photo folders, plus a Facebook entry, as a list, and lets the user pick
 * photos inside them before moving on to editing. A CursorLoader queries MediaStore, an
 * AlbumThread groups the rows into AlbumData through the AlbumHandler, and the handler's listener
 * builds or refreshes the AlbumAdapter. Thumbnails arrive later as "IMAGE_PROCESSED" broadcasts,
 * which are decoded into the matching visible row and cached. The photo selection is carried
 * between screens in the mPhotos intent, which is refreshed from each gallery's result. The
 * receiver and the ImageService queue are set up in onResume and torn down in onPause, so those
 * two calls must stay paired.
 */
package com.sylaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.FacebookRequestError;
import com.sylaren.adapter.AlbumAdapter;
import com.sylaren.boardcast.ImageReceiver;
import com.sylaren.data.AlbumData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.facebook.FacebookAlbum;
import com.sylaren.service.ImageService;
import com.sylaren.threading.AlbumThread;
import com.sylaren.threading.handler.AlbumHandler;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.Global;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class AlbumActivity extends CommonActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Request code used for both the native and the Facebook gallery, so onActivityResult handles
	 * their results the same way.
	 */
	private final int REQUESTCODE = 10000;
	private final int LOADER_ID = 1;
	private AlbumHandler handler;
	/**
	 * Paging offset for Facebook album fetches; it starts at 0 and is replaced by the offset
	 * reported in each completed fetch.
	 */
	private int mOffset = 0;
	private LoaderManager.LoaderCallbacks<Cursor> mCallback;
	/**
	 * Used only as a bag of extras: it holds the "SELECTEDPHOTO" list that is passed to each
	 * gallery and to the next screen.
	 */
	private Intent mPhotos;
	private ProgressDialog dialog;
	/**
	 * Holds the Facebook progress dialog or, after an error, the retry alert, so whichever is
	 * current can be dismissed.
	 */
	private AlertDialog fbLoadingDialog;
	private ImageReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity);
		loadGoogleAds();
		mPhotos = new Intent();
		handler = new AlbumHandler(this);
		handler.setListener(listener);
		// A fresh, empty decode queue is installed before any thumbnails are requested; onResume
		// installs another one each time the screen returns.
		ImageService.setQueue(new ConcurrentHashMap<>());
		ListView view = (ListView) findViewById(R.id.albumsView);
		view.setOnItemClickListener(albumClicked);
		view.setOnScrollListener(scrollListener);

		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(nextListener);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w("ALBUM", "THIS GOT PAUSED");
		// Pairs with the registerReceiver call in onResume; without it the receiver would stay
		// registered after the activity leaves the foreground.
		unregisterReceiver(this.receiver);
		// clear all pending decodes in the thread pool queue
		ImageService.getQueue().clear();
	}

	@Override
	public void onResume() {
		super.onResume();

		// initLoader reuses an existing loader with this id, so returning to the screen reconnects
		// to it rather than restarting the query.
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
		ImageService.setQueue(new ConcurrentHashMap<>());

		IntentFilter filter = new IntentFilter("IMAGE_PROCESSED");
		this.receiver = new ImageReceiver();
		this.receiver.setListener(this.broadcastListener);
		registerReceiver(receiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The progress dialog is dismissed in the AlbumHandler listener once the albums have been
		// grouped, not when the cursor arrives.
		dialog = ProgressDialog.show(AlbumActivity.this, "",
				"Loading photo folders");
		final String[] projection = new String[] {
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATE_ADDED,
				MediaStore.Images.Media._ID };
		Log.w("HASHSIZE", "Calling cursor");
		// No selection is given, so every external image row is returned, ordered by DATE_ADDED
		// ascending, the default for an SQL ORDER BY.
		return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.ImageColumns.DATE_ADDED);

	}

	private FacebookCallback fbCallback = new FacebookCallback() {

		@Override
		public void resultingAction() {
			// fetch the facebook albums
			FacebookAlbum album = new FacebookAlbum(mOffset);
			album.setListener(fbAlbumListener);
			album.fetchAlbum();
		}

		@Override
		public void resultingCancelled() {

		}
	};

	private FacebookAlbum.SimpleFBAlbumListener fbAlbumListener = new FacebookAlbum.SimpleFBAlbumListener() {
		
		private DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//pressing OK
				if(which == DialogInterface.BUTTON_POSITIVE){
					fbLoadingDialog.dismiss();
				}
				//pressing retry
				else if(which == DialogInterface.BUTTON_NEGATIVE){
					FacebookAlbum album = new FacebookAlbum(mOffset);
					album.setListener(fbAlbumListener);
					album.fetchAlbum();
				}
			}
		};
		
		@Override
		public void onBegin(FacebookAlbum album) {
			// if there is a dialog up, closing it first
			if (fbLoadingDialog != null && fbLoadingDialog.isShowing())
				fbLoadingDialog.dismiss();

			fbLoadingDialog = ProgressDialog.show(AlbumActivity.this, "",
					"Loading albums from Facebook");
		}

		@Override
		public void onCompleted(FacebookAlbum album,
				LinkedHashMap<String, AlbumData> albums, int offset) {
			// The "FACEBOOK" key is the placeholder entry that onLoadFinished adds to the
			// handler's map.
			if (handler.getAlbums().containsKey("FACEBOOK")) {
				handler.getAlbums().remove("FACEBOOK");
			}
			mOffset = offset;
			ListView view = (ListView) findViewById(R.id.albumsView);
			// The fetched Facebook albums go into the LinkedHashMap first and the adapter's
			// current albums are appended, so Facebook albums come first. On a duplicate key, the
			// adapter's existing entry replaces the fetched one.
			albums.putAll(((AlbumAdapter) view.getAdapter()).getAlbums());
			((AlbumAdapter) view.getAdapter()).setAlbums(albums);
			((AlbumAdapter) view.getAdapter()).notifyDataSetChanged();
			fbLoadingDialog.dismiss();
		}

		@Override
		public void onError(FacebookAlbum sender, String error) {
			fbLoadingDialog.dismiss();
			// offer the user to retry
			if (AlbumActivity.this.isFinishing() == false) {
				fbLoadingDialog = new AlertDialog.Builder(AlbumActivity.this)
						.setPositiveButton("OK", this.alertListener)
						.setNegativeButton("Retry", this.alertListener)
						.setMessage(R.string.FACEBOOK_REQUEST_ALBUM_ERROR)
						.show();

			}
		}
		
		@Override
		public void onFacebookServerError(FacebookAlbum sender, FacebookRequestError error){
			fbLoadingDialog.dismiss();
			finish();
			Log.w("CHECK ERROR","OK");
			if(isFinishing()==false){
				fbLoadingDialog = new AlertDialog.Builder(AlbumActivity.this)
					.setPositiveButton("OK", this.alertListener)
					.setNegativeButton("Retry", this.alertListener)
					.setMessage(R.string.FACEBOOK_REQUEST_ALBUM_ERROR)
					.show();
			}
		}
	};

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Grouping runs only while the handler's map is empty, so a second cursor delivery, such
		// as after initLoader reconnects in onResume, does not start another AlbumThread.
		if (handler.getAlbums() != null && handler.getAlbums().size() == 0) {
			handler.getAlbums().clear();
			// try to extract the images in sub thread
			AlbumThread albumTask = new AlbumThread(this, data, handler);
			albumTask.start();

			// create a new album for facebook thumbnail
			AlbumData fbAlbum = new AlbumData();
			fbAlbum.setIsFacebook(true);
			fbAlbum.setBucketName("Facebook");
			// The Facebook placeholder is stored under the fixed key "FACEBOOK"; onCompleted
			// removes that key when real Facebook albums arrive.
			handler.getAlbums().put("FACEBOOK", fbAlbum);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	private View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// launch another activity
			Intent intent = new Intent();
			// Nothing is launched unless at least one photo is selected, so a tap with an empty or
			// missing selection does nothing.
			if (mPhotos.hasExtra("SELECTEDPHOTO") && mPhotos.getParcelableArrayListExtra("SELECTEDPHOTO").size()>0) {
				intent.putExtra("image_ids",
						mPhotos.getParcelableArrayListExtra("SELECTEDPHOTO"));
				// When the package name ends with the given suffix, the next screen is reached
				// through an implicit intent action; otherwise PhotoEditActivity is started
				// directly.
				if(getPackageName().endsWith("sylaren.com")){
					intent.setAction(getResources().getString(R.string.ACTION_DESIGN));
					startActivity(intent);
				}else{
					intent.setClass(getApplication(),
							PhotoEditActivity.class);
					startActivity(intent);
				}
				
			}
		}
	};

	private AdapterView.OnItemClickListener albumClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View itemView, int position,
				long id) {
			ImageView view = (ImageView) itemView.findViewById(R.id.albumImage);
			// A row's image tag tells the album kinds apart: an AlbumData tag marks a Facebook
			// entry, and a String tag holds a native bucket ID.
			if (view.getTag().getClass().equals(AlbumData.class)) {
				AlbumData album = (AlbumData) view.getTag();
				// An AlbumData whose bucket ID is empty starts Facebook read authentication for
				// "user_photos"; fbCallback then fetches the albums.
				if (album.getBucketID().equals("")) {
					facebook.authenticateWithRead(
							Arrays.asList("user_photos"), fbCallback);
				} else {
					// launch facebook album
					AlbumData data = (AlbumData) view.getTag();
					Intent intent = new Intent();
					intent.putExtra("BUCKETID", data.getBucketID());
					// The current selection is forwarded so the gallery can show it, and the
					// gallery returns its updated selection through onActivityResult.
					if (mPhotos.hasExtra("SELECTEDPHOTO")) {
						intent.putExtra(
								"SELECTEDPHOTO",
								mPhotos.getParcelableArrayListExtra("SELECTEDPHOTO"));
					}
					intent.setClass(AlbumActivity.this, FBGalleryActivity.class);
					AlbumActivity.this.startActivityForResult(intent, REQUESTCODE);
				}
			} else {
				String bucketID = (String) view.getTag();

				Intent intent = new Intent();
				intent.putExtra("BUCKETID", bucketID);
				if (mPhotos.hasExtra("SELECTEDPHOTO")) {
					intent.putExtra("SELECTEDPHOTO",
							mPhotos.getParcelableArrayListExtra("SELECTEDPHOTO"));
				}
				intent.setClass(AlbumActivity.this, Gallery2Activity.class);
				AlbumActivity.this.startActivityForResult(intent, REQUESTCODE);
			}

		}
	};

	private AlbumHandler.AlbumHandlerListener listener = new AlbumHandler.AlbumHandlerListener() {

		@Override
		public void onFinished() {
			ListView view = (ListView) findViewById(R.id.albumsView);
			
			Display display = getWindowManager().getDefaultDisplay();
			int width = 0;
			Point size = new Point();
			// Display.getSize exists from API 13 onward; older devices fall back to the deprecated
			// getWidth.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			    display.getSize(size);
			    width = size.x;
			}
			else{
			    width = display.getWidth();
			}
			
			// The adapter is created once with the handler's album map and the screen width; later
			// calls only notify it that the data changed.
			if (view.getAdapter() == null) {
				AlbumAdapter adapter = new AlbumAdapter(AlbumActivity.this, handler.getAlbums(),width);
				view.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				AlbumAdapter adapter = (AlbumAdapter) view.getAdapter();
				adapter.notifyDataSetChanged();
			}
			// The loader's dialog is cleared to null after dismissing, so a repeated onFinished
			// does not dismiss it again.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODE:
			// keep the returned photo selection
			if (resultCode == Activity.RESULT_OK) {
				if (data.hasExtra("SELECTEDPHOTO")) {
					// The whole extras bundle of mPhotos is replaced with the returned one, but
					// only when the result is RESULT_OK and carries "SELECTEDPHOTO".
					this.mPhotos.replaceExtras(data);
				}
			}
			break;
		}
	}

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	};
	
	
	public ImageReceiver.SimpleImageBroadcastReceiverListener broadcastListener = new ImageReceiver.SimpleImageBroadcastReceiverListener(){

		@Override
		public void onReceived(Context context, Intent intent) {
			try{
				ListView view = (ListView) findViewById(R.id.albumsView);
				// The broadcast names the album it belongs to; its bucket ID is matched against
				// each visible row.
				AlbumData data = (AlbumData) intent.getParcelableExtra(ImageServiceIntent.ALBUM_DATA.getName());
				// Only rows currently attached to the ListView are checked, so a thumbnail for an
				// off-screen album is not applied to any row.
				for(int i=0;i<view.getChildCount();i++){
					RelativeLayout relative = (RelativeLayout) view.getChildAt(i);
					ImageView iView = (ImageView) relative.findViewById(R.id.albumImage);
					if(iView.getTag().getClass().equals(String.class)){
						String album = (String) iView.getTag();
						if(album.equals(data.getBucketID())){
							//update the image view
							byte[] byteData = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE.getName());
							Bitmap image = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
							iView.setBackgroundColor(Color.WHITE);
							iView.setImageBitmap(image);
							//update cache
							BitmapLruCache cache = Global.getCacheInstance(context);
							// Native thumbnails are cached under the native cache name and
							// Facebook ones under the Facebook cache name, so the two kinds are
							// kept apart.
							cache.put(data.getCacheNameOfNative(), image);
						}
					}else if(iView.getTag().getClass().equals(AlbumData.class)){
						AlbumData album = (AlbumData) iView.getTag();
						// A Facebook row matches only when its AlbumData is flagged as Facebook
						// and its bucket ID equals the broadcast album's.
						if(album.isFacebook() && album.getBucketID().equals(data.getBucketID())){
							//update the image view
							byte[] byteData = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE.getName());
							Bitmap image = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
							iView.setBackgroundColor(Color.WHITE);
							iView.setImageBitmap(image);
							//update cache
							BitmapLruCache cache = Global.getCacheInstance(context);
							cache.put(data.getCacheNameOfFacebook(), image);
						}
						
					}
				}
			}catch(Exception ex){
				// Any failure while applying a broadcast is logged, and the list is left as it
				// was; a null exception message is replaced with a fixed text.
				Log.w("Boardcast - Album", (ex.getMessage()==null)?"Boardcast exception in album gallery":ex.getMessage());
			}
		}
		
	};
}
