/*
 * Lets the user page through the photos of one Facebook album in a grid, pick some of them into a
 * selection bar at the bottom, and pass the picks on. preloadingGalleryFromFacebook fetches a
 * page, and fbPhotoListener fills the grid, rebuilds the bar through updateSelectedGallery and
 * stores the next offset in mOffset. Scrolling to the end of the grid fetches the next page.
 * Thumbnails arrive as IMAGE_PROCESSED broadcasts, which are registered in onResume and
 * unregistered in onPause, and are matched to grid or bar cells by photo ID. Tapping a grid cell
 * adds it to or removes it from the bar, tapping a bar cell arms the remove button, and Next or
 * Back hands the bar's list onward.
 */
package com.sylaren.android;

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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.FacebookRequestError;
import com.sylaren.adapter.GalleryArrayAdapter;
import com.sylaren.adapter.GalleryFacebookAdapter;
import com.sylaren.boardcast.ImageReceiver;
import com.sylaren.controls.GalleryScrollView;
import com.sylaren.controls.GallerySelectedScrollView;
import com.sylaren.data.PhotoData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.enumType.ImageServiceQueue;
import com.sylaren.facebook.FacebookPhoto;
import com.sylaren.service.ImageService;
import com.sylaren.utils.Global;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.senab.bitmapcache.BitmapLruCache;

/**
 * Facebook Gallery Activity<br/>
 * 1) Pull the image from Facebook<br/>
 * 2) Pull the thumbnail image and store to Scrolling Window
 */
public class FBGalleryActivity extends CommonActivity
{
	/**
	 * Holds whichever dialog is current: the progress dialog while a page loads, or the retry
	 * alert after a failure. The scroll listener reads a dialog that is non-null and not showing
	 * as meaning no fetch is running. Until the first page begins, this is null, which blocks
	 * fetches triggered by scrolling.
	 */
	private AlertDialog fbLoadingDialog;

	/**
	 * Position in the selection bar that the user last tapped, or -1 when nothing is marked.
	 * removeListener acts only when this is not -1, and every removal resets it because positions
	 * in the bar shift.
	 */
	private int mIndex = -1;

	

	/**
	 * Offset passed to the next Facebook fetch. It starts at 0 and is replaced by the offset each
	 * completed page reports; -1 means there are no more photos, which stops fetching on scroll.
	 */
	private int mOffset = 0;
	
	/**
	 * Simple Listener for Grabbing Photos from Facebook
	 */
	private FacebookPhoto.SimpleFBPhotoListener fbPhotoListener = new FacebookPhoto.SimpleFBPhotoListener()
	{
		/**
		 * A simple listener for various action for showing dialog
		 */
		private DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener()
		{
			
			// Shared by both error dialogs. The negative button, labelled Retry, fetches again
			// from the unchanged mOffset, so the failed page is requested again. The positive OK
			// button only dismisses.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Retry
				if (which == DialogInterface.BUTTON_NEGATIVE)
				{
					
					// Pull from mOffset
					preloadingGalleryFromFacebook();
				}
				// OK / BACK
				else if (which == DialogInterface.BUTTON_POSITIVE)
				{
					// Dimiss the Dialog
					fbLoadingDialog.dismiss();
				}
			}
		};

		@Override
		public void onBegin(FacebookPhoto sender)
		{
			if ((fbLoadingDialog != null) && fbLoadingDialog.isShowing())
			{
				fbLoadingDialog.dismiss();
			}

			// Any earlier dialog is dismissed first so that only one is tracked. The scroll
			// listener checks this new progress dialog to avoid starting a second fetch while this
			// one runs.
			fbLoadingDialog = ProgressDialog.show(FBGalleryActivity.this, "", "Loading photos from Facebook");
		}

		@Override
		public void onCompleted(FacebookPhoto sender, ArrayList<PhotoData> photos, int offset)
		{	
			// Rebuilds the selection bar on every page by merging the SELECTEDPHOTO extra with
			// what the bar already holds, so the bar's adapter exists before its list is read
			// below.
			updateSelectedGallery();
			
			// Storing the returned offset lets the next scroll to the end continue after this
			// page, or stop when the offset is -1.
			mOffset = offset;
			
			// Get the Screen Size
			Display display = FBGalleryActivity.this.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			
			
			int width;
			
			// Display.getSize is used from HONEYCOMB_MR2 on, and older platforms fall back to
			// getWidth. This width is given to the grid adapter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				display.getSize(size);
				width = size.x;
			}
			else
			{
				width = display.getWidth();
			}
			
			GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView)findViewById(R.id.gallerySelected);
			GalleryArrayAdapter selectedAdapter = (GalleryArrayAdapter)gallerySelectedView.getAdapter();
			
			GalleryScrollView galleryView = (GalleryScrollView)findViewById(R.id.gallery);
			
			GalleryFacebookAdapter photoAdapter = null;
			// The grid adapter is created only for the first page, and later pages append to the
			// same adapter. In both branches it receives the bar's current list so it can tell
			// which photos are selected.
			if (galleryView.getAdapter() == null)
			{
				photoAdapter = new GalleryFacebookAdapter(FBGalleryActivity.this, width);
				photoAdapter.setSelectedList(selectedAdapter.getGalleries());
				
				galleryView.setAdapter(photoAdapter);
			}
			else
			{
				photoAdapter = (GalleryFacebookAdapter)galleryView.getAdapter();
				photoAdapter.setSelectedList(selectedAdapter.getGalleries());
			}
			
			//Store the old scroll position
			int oldScrollX = galleryView.getScrollX();
			int oldScrollY = galleryView.getScrollY();
			
			galleryView.setOnItemClickListener(clickedListener);
		
			photoAdapter.getGalleries().addAll(photos);
			galleryView.scrollTo(oldScrollX, oldScrollY);
			
			fbLoadingDialog.dismiss();
		}

		// Both failure callbacks replace the progress dialog with an alert offering OK and Retry.
		// While that alert shows, the scroll listener will not start another fetch.
		@Override
		public void onError(FacebookPhoto sender, String error)
		{
			// Dismiss the Current Dialog
			fbLoadingDialog.dismiss();

			// Build the Dialog that enable retry
			fbLoadingDialog = new AlertDialog.Builder(FBGalleryActivity.this).setPositiveButton("OK", alertListener)
					.setNegativeButton("Retry", alertListener).setMessage(R.string.FACEBOOK_REQUEST_PHOTO_ERROR)
					.show();
		}

		@Override
		public void onFacebookServerError(FacebookPhoto sender, FacebookRequestError error)
		{
			// Dismiss the Current Dialog
			fbLoadingDialog.dismiss();

			// Build the Dialog that enable retry
			fbLoadingDialog = new AlertDialog.Builder(FBGalleryActivity.this).setPositiveButton("OK", alertListener)
					.setNegativeButton("Retry", alertListener).setMessage(R.string.FACEBOOK_REQUEST_PHOTO_ERROR)
					.show();
		}
	};

	private ProgressDialog mDialog;

	/**
	 * Simple Animate Listener for Animation Control
	 */
	private GallerySelectedScrollView.SimpleAnimateListener animateListener = new GallerySelectedScrollView.SimpleAnimateListener()
	{
		// Runs after the bar's hide or show animation ends. Building fresh params from only the
		// width and height drops every earlier layout rule, so exactly one rule is added
		// afterwards: BELOW the grid when hidden, which pushes the bar past the bottom, or
		// ALIGN_PARENT_BOTTOM when shown. The button shows collapse when the bar is hidden and
		// expand when it is shown.
		@Override
		public void onFinished(Gallery v, boolean hasHide)
		{
			// Hiding the Selected Bar
			if (hasHide)
			{
				// Change the Image to Collapse
				ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
				btnHide.setImageResource(R.drawable.collapse);

				// Clear gallery rules
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				v.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));

				// Add Rules
				params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.gallery);
				v.setLayoutParams(params);
			}
			else
			{
				// Change the Image to Expand
				ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
				btnHide.setImageResource(R.drawable.expand);

				// Clear gallery rules
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				v.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));

				// Add Rules
				params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				v.setLayoutParams(params);
			}
		}
	};

	/**
	 * A listener for Hiding or Unhide Selected Bar
	 */
	private View.OnClickListener hideListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);
			// Chooses the direction from the bar's own hide flag. The icon is swapped later, in
			// animateListener, once the animation finishes.
			if (gallerySelectedView.getIsHide())
			{
				gallerySelectedView.doUnHide();
			}
			else
			{
				gallerySelectedView.doHide();
			}
		}
	};

	/**
	 * A Lisenter for Scrolling Listener
	 */
	private AbsListView.OnScrollListener galleryScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int totalItemCount)
		{
			GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);
			ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);

			// The hide button is shown only when three things hold: the grid's last item is
			// visible, the bar holds at least one photo, and the grid is not a short list seen
			// whole from the top. Example: firstVisible 0, visibleItemCount 6 and totalItemCount 6
			// fail the third test. The else branch then runs and, with a non-empty bar, leaves the
			// button as it was.
			if ((firstVisible + visibleItemCount) >= totalItemCount
					&& ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() > 0 
					&& (firstVisible != 0 || visibleItemCount > 7))
			{
				if (gallerySelectedView.getIsHide())
				{
					btnHide.setImageResource(R.drawable.collapse);
				}
				else
				{
					btnHide.setImageResource(R.drawable.expand);
				}

				btnHide.setVisibility(View.VISIBLE);
			}
			else
			{
				// Only an empty bar forces the button invisible; in every other case its
				// visibility is left unchanged.
				if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() == 0)
				{
					btnHide.setVisibility(View.INVISIBLE);
				}
			}

			// The next page is requested only when all of these hold: the grid has an adapter, a
			// dialog has been created and is not showing (so no fetch is running and no error
			// alert is up), the last item is visible, and mOffset is not -1. onScroll fires many
			// times, so the showing progress dialog is what prevents duplicate requests.
			GalleryFacebookAdapter adapter = (GalleryFacebookAdapter) view.getAdapter();

			// Pull the image when it meets the end of scroll (an offset of -1 means no more photos)
			if ((adapter != null && adapter.getGalleries() != null) 
					&& fbLoadingDialog != null && !fbLoadingDialog.isShowing()
					&& (firstVisible + visibleItemCount) >= totalItemCount && mOffset != -1)
			{
				Log.w("SCROLL", Integer.toString(mOffset));
				preloadingGalleryFromFacebook();
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}
	};

	/**
	 * A listener for Next Button
	 */
	private View.OnClickListener nextListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);
			ArrayList<PhotoData> photos = ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries();

			// An empty bar does nothing. Both branches put the whole list under image_ids; one
			// targets the action named by the ACTION_DESIGN string resource, and the other names
			// PhotoEditActivity.
			if (photos.size() > 0)
			{
				// Create the Intent
				Intent intent = new Intent();
				
				// Builds whose package name ends in "sylaren.com" hand the selection to whatever
				// activity handles ACTION_DESIGN. Other builds open PhotoEditActivity directly.
				if (getPackageName().endsWith("sylaren.com"))
				{
					intent.putExtra("image_ids", photos);
					intent.setAction(getResources().getString(R.string.ACTION_DESIGN));
					startActivity(intent);
				}	
				else
				{
					intent.putParcelableArrayListExtra("image_ids", photos);
					intent.setClass(getApplication(), PhotoEditActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * A listener to allow user to remove the image from the Selected Scroll
	 * Window
	 */
	private AdapterView.OnItemClickListener selectedListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// Remembers the tapped position for removeListener. It repaints every visible bar cell
			// white and the tapped one orange, so exactly one cell is marked, then shows the
			// remove button.
			mIndex = position;

			GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);

			for (int i = 0; i < gallerySelectedView.getChildCount(); i++)
			{
				gallerySelectedView.getChildAt(i).setBackgroundColor(Color.WHITE);
			}

			view.setBackgroundColor(Color.rgb(255, 102, 0));

			// Display the Remove Button
			Button removeBtn = (Button) findViewById(R.id.btnRemove);
			removeBtn.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * A listener to remove image from Selected Bar
	 */
	private View.OnClickListener removeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mIndex != -1)
			{
				// updateDeselection must read the entry at mIndex before that entry is removed, or
				// the grid cell would keep its orange mark. If the removal empties the bar, the
				// bar's hide flag is reset, any animation is cancelled, and the bar is collapsed
				// with GONE along with both buttons.
				GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);

				// Update the Other UI to deselect it
				updateDeselection(((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().get(mIndex));

				// Remove from Selection
				((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().remove(mIndex);
				((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();

				mIndex = -1;

				// Hide the View
				if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() <= 0)
				{
					Button removeBtn = (Button) findViewById(R.id.btnRemove);
					removeBtn.setVisibility(View.INVISIBLE);

					gallerySelectedView.setIsHide(false);
					gallerySelectedView.clearAnimation();
					gallerySelectedView.setVisibility(View.GONE);

					ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
					btnHide.setVisibility(View.INVISIBLE);
				}

				// The remove button is hidden after every removal because mIndex no longer points
				// at a marked cell.
				Button removeBtn = (Button) findViewById(R.id.btnRemove);
				removeBtn.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * A Listener for Selected Gallery
	 */
	private AdapterView.OnItemClickListener clickedListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// Get the Screen Size
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();

			int width;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				display.getSize(size);
				width = size.x;
			}
			else
			{
				width = display.getWidth();
			}

			// Membership is tested by Facebook image ID through containsFBID, which yields the
			// list index or a negative value. A photo already in the bar is removed and its grid
			// cell repainted white. A new photo is added unless the bar already holds
			// MESSAGE_MAXUPLOAD photos.
			GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);

			// Check if the image already in the list
			int index = ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).containsFBID((PhotoData) view.getTag());

			if (index > -1)
			{
				((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().remove(index);
				((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();
				view.setBackgroundColor(Color.WHITE);

				// Hide the Selected Gallery if there is no Photo
				if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() == 0)
				{
					Log.w("Gallery", "Gone");
					gallerySelectedView.setIsHide(false);
					gallerySelectedView.clearAnimation();
					gallerySelectedView.setVisibility(View.GONE);

					Button removeBtn = (Button) findViewById(R.id.btnRemove);
					removeBtn.setVisibility(View.INVISIBLE);

					ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
					btnHide.setVisibility(View.INVISIBLE);
				}

				// Positions in the bar shift after a removal, so the bar's mark is cleared and the
				// remove button hidden until an item is tapped again.
				mIndex = -1;
				Button removeBtn = (Button) findViewById(R.id.btnRemove);
				removeBtn.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Example: if the limit were 10 and the bar held ten photos, the tap would only
				// open the warning dialog and add nothing.
				if (((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().size() 
						>= getResources().getInteger(R.integer.MESSAGE_MAXUPLOAD))
				{
					showMaximumReachedDialog();
				}
				else
				{
					// Adding a photo re-applies the bar layout: full width, a height of a quarter
					// of the screen width (a 1080 px wide screen gives 270 px), pinned to the
					// bottom, with 5 dp spacing converted to pixels. The photo is inserted at
					// index 0 so the newest pick appears first, and doUnHide brings the bar back
					// if it was hidden.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
							width / 4);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					gallerySelectedView.setLayoutParams(params);

					float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
							.getDisplayMetrics());
					gallerySelectedView.setSpacing((int) space);

					((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries().add(0,
							(PhotoData) view.getTag());
					
					gallerySelectedView.setVisibility(View.VISIBLE);
					((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();
					gallerySelectedView.doUnHide();

					view.setBackgroundColor(Color.rgb(255, 102, 0));

					Button removeBtn = (Button) findViewById(R.id.btnRemove);
					removeBtn.setVisibility(View.INVISIBLE);
				}

			}
		}
	};

	/**
	 * A Receiver to get the broadcast receiver
	 */
	private ImageReceiver receiver;

	/**
	 * A Simple Receiver for Photo Service
	 */
	public ImageReceiver.SimpleImageBroadcastReceiverListener broadcastListener = new ImageReceiver.SimpleImageBroadcastReceiverListener()
	{
		// Handles IMAGE_PROCESSED broadcasts that carry a queue type, the photo's data and the
		// encoded image bytes. The queue type decides whether the grid or the bar is searched. Any
		// exception, such as a child that is not an ImageView or a missing extra, is caught and
		// logged rather than thrown out of the receiver.
		@Override
		public void onReceived(Context context, Intent intent)
		{
			try
			{
				if (intent.hasExtra(ImageServiceIntent.QUEUE_TYPE.getName()))
				{
					PhotoData photoData = (PhotoData) intent.getParcelableExtra(ImageServiceIntent.PHOTO_DATA
							.getName());

					if (intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()).equals(
							ImageServiceQueue.PHOTO_GALLERY_FACEBOOK.getName()))
					{
						GalleryScrollView view = (GalleryScrollView) findViewById(R.id.gallery);

						for (int i = 0; i < view.getChildCount(); i++)
						{
							// Get the child
							ImageView iView = (ImageView) view.getChildAt(i);

							// Get Photo Data
							PhotoData pData = ((PhotoData) iView.getTag());

							// Check the Photo
							if (pData.getFBImageID().equals(photoData.getFBImageID()))
							{
								// Only the grid's current children are searched, so an image for a
								// cell that has scrolled away is not applied here. The decoded
								// bitmap is also put into the shared cache under the photo's
								// Facebook cache name.
								byte[] data = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE.getName());
								Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

								iView.setBackgroundColor(Color.WHITE);
								iView.setImageBitmap(image);

								Log.w("Cache", "Start to Cache");

								// Cache
								BitmapLruCache cache = Global.getCacheInstance(context);
								cache.put(photoData.getCacheNameOfFacebook(), image);

								// Setting the image painted the background white, so a photo
								// already in the bar gets its orange selection mark back.
								if (containsSelected(pData))
								{
									int color = Color.rgb(255, 102, 0);
									iView.setBackgroundColor(color);
								}

								// Grid cells are matched by Facebook ID, and the first match ends
								// the search.
								break;
							}
						}
					}
					else if (intent.getStringExtra(ImageServiceIntent.QUEUE_TYPE.getName()).equals(
							ImageServiceQueue.PHOTO_SELECTED.getName()))
					{
						GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);

						Log.w("GallerySelected", "CALLED");

						// Bar cells are matched by native ID for local photos and by Facebook ID
						// for Facebook photos. The loop does not stop at a match, so every
						// matching cell is updated.
						for (int i = 0; i < gallerySelectedView.getChildCount(); i++)
						{
							// Get the child
							ImageView iView = (ImageView) gallerySelectedView.getChildAt(i);

							// Get the data
							PhotoData data = (PhotoData) iView.getTag();

							// Check if the data is from Facebook
							if (!data.isFacebook())
							{
								// Compare
								if (data.getNativeID().equals(photoData.getNativeID()))
								{
									byte[] dataByte = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE.getName());
									Bitmap image = BitmapFactory.decodeByteArray(dataByte, 0, dataByte.length);

									iView.setBackgroundColor(Color.WHITE);
									iView.setImageBitmap(image);
								}
							}
							else
							{
								// Compare
								if (data.getFBImageID().equals(photoData.getFBImageID()))
								{
									byte[] dataByte = intent.getByteArrayExtra(ImageServiceIntent.IMAGE_BYTE.getName());
									Bitmap image = BitmapFactory.decodeByteArray(dataByte, 0, dataByte.length);

									iView.setBackgroundColor(Color.WHITE);
									iView.setImageBitmap(image);
								}
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				Log.w("Boardcast - Photo", (ex.getMessage() == null) ? "Boardcast exception in album gallery" : ex
						.getMessage());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		
		loadGoogleAds();

		// The image service queue is replaced with an empty map before any fetch, and the
		// listeners are wired next. The first page is requested last, so every view and listener
		// exists when its callbacks arrive.
		ImageService.setQueue(new ConcurrentHashMap<>());

		Button removeBtn = (Button) findViewById(R.id.btnRemove);
		removeBtn.setOnClickListener(removeListener);

		GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);
		gallerySelectedView.setOnItemClickListener(selectedListener);

		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(nextListener);

		ImageButton btnHide = (ImageButton) findViewById(R.id.btnHide);
		btnHide.setOnClickListener(hideListener);

		// Pull Photo from Facebook
		preloadingGalleryFromFacebook();
	}

	/**
	 * Fetch the next page of photos of the album from Facebook
	 */
	public void preloadingGalleryFromFacebook()
	{
		// A new FacebookPhoto is made for each request with the current mOffset. The album comes
		// from the BUCKETID extra, and all results come back through fbPhotoListener.
		FacebookPhoto photo = new FacebookPhoto(mOffset);
		photo.setListener(fbPhotoListener);

		photo.fetchPhoto(getIntent().getStringExtra("BUCKETID"));
	}

	/**
	 * Rebuilds the selection bar from the SELECTEDPHOTO extra plus the bar's current photos,
	 * removes duplicates, reloads the adapter, and attaches the grid scroll listener and the bar
	 * animation listener. It runs once per completed page, so the duplicate removal below is what
	 * keeps repeated calls from doubling the bar's contents.
	 */
	public void updateSelectedGallery()
	{
		// Update Selected Photo with the Data
		float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);
		gallerySelectedView.setSpacing((int) space);

		// Get the Screen Size
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		int width;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth();
		}

		GalleryArrayAdapter adapter = null;
		adapter = (GalleryArrayAdapter) gallerySelectedView.getAdapter();

		ArrayList<PhotoData> photosID = new ArrayList<PhotoData>();

		if (getIntent().hasExtra("SELECTEDPHOTO"))
		{
			photosID = getIntent().getParcelableArrayListExtra("SELECTEDPHOTO");
			Log.w("PHOTOS1", Integer.toString(getIntent().getParcelableArrayListExtra("SELECTEDPHOTO").size()));
		}

		if (adapter != null && adapter.getGalleries() != null)
		{
			photosID.addAll(adapter.getGalleries());
		}

		// Duplicates are removed pairwise, keeping the first occurrence. An entry counts as a
		// duplicate only when both its Facebook ID and its native ID equal those of an earlier
		// entry. Example: for [A, B, A], the pass with i at 0 removes index 2. j is decremented so
		// the element shifted into the freed slot is still compared.
		if (photosID.size() > 0)
		{
			// Remove the Duplicate Photo
			for (int i = 0; i < photosID.size() - 1; i++)
			{
				for (int j = i + 1; j < photosID.size(); j++)
				{
					PhotoData dataI = photosID.get(i);
					PhotoData dataJ = photosID.get(j);

					if (dataI.getFBImageID().equals(dataJ.getFBImageID()))
					{
						if (dataI.getNativeID().equals(dataJ.getNativeID()))
						{
							// Remove the Duplicate
							photosID.remove(j);
							j--;
						}
					}
				}
			}

			// Update UI
			gallerySelectedView.setIsHide(false);
			gallerySelectedView.setVisibility(View.VISIBLE);
			gallerySelectedView.loadAdapter(width, photosID);

			((GalleryArrayAdapter) gallerySelectedView.getAdapter()).setSelectedGallery(photosID);
			((GalleryArrayAdapter) gallerySelectedView.getAdapter()).notifyDataSetChanged();
		}
		else
		{
			// An empty bar still gets an adapter because the other handlers cast and read it
			// without a null check.
			gallerySelectedView.loadAdapter(width, new ArrayList<PhotoData>());
		}

		((GalleryArrayAdapter) gallerySelectedView.getAdapter()).setViewSize(width / 4);

		GalleryScrollView galleryView = (GalleryScrollView) findViewById(R.id.gallery);
		galleryView.setOnScrollListener(galleryScrollListener);
		gallerySelectedView.setAnimateListener(animateListener);

		// The bar is pinned to the bottom with a height of a quarter of the screen width, matching
		// the view size set on its adapter.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, width / 4);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		gallerySelectedView.setLayoutParams(params);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * A callback for updating the view when the Selected Photo is removed
	 * 
	 * @param data The Photo Data
	 */
	private void updateDeselection(PhotoData data)
	{
		// Clears the orange mark on visible grid cells whose Facebook ID matches. Cells scrolled
		// out of view are not touched here.
		GalleryScrollView galleryView = (GalleryScrollView) findViewById(R.id.gallery);

		for (int i = 0; i < galleryView.getChildCount(); i++)
		{
			PhotoData photoData = (PhotoData) galleryView.getChildAt(i).getTag();

			if (photoData.getFBImageID().equals(data.getFBImageID()))
			{
				galleryView.getChildAt(i).setBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * Alert the user that maximum number of photos have been reached
	 */
	public void showMaximumReachedDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Warning");
		alertDialogBuilder.setMessage(getResources().getString(R.string.MESSAGE_MAXUPLOAD));

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});

		alertDialogBuilder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Allow the Activity Manager to load the previous Activity<br/>
	 * when user wishes to finish the current activity by pressing the BACK key 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Backing to previous activity
		if ((Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.ECLAIR_MR1) && (keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			// On platforms older than ECLAIR_MR1, a first press of BACK is routed to onBackPressed
			// here so the selection is returned. The event is still passed to the superclass
			// afterwards.
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// Pass Information to the Previous Activity when the back button is Pressed
		GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);

		GalleryArrayAdapter adapter = (GalleryArrayAdapter) gallerySelectedView.getAdapter();

		// The bar's list is returned as SELECTEDPHOTO with RESULT_OK, and an empty list is sent
		// when the adapter has none. updateSelectedGallery reads that same extra name when this
		// screen is started with it.
		if (adapter != null)
		{
			// Get the Preview Data
			ArrayList<PhotoData> data = ((GalleryArrayAdapter) gallerySelectedView.getAdapter())
					.getGalleries();

			if (data == null)
			{
				data = new ArrayList<PhotoData>();
			}

			// Put Photos ID
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("SELECTEDPHOTO", data);
			setResult(RESULT_OK, intent);

			// Force to Close
			this.finish();
		}

		super.onBackPressed();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Make sure the Image Service's Queue is clear at the beginning
		ImageService.setQueue(new ConcurrentHashMap<>());

		IntentFilter filter = new IntentFilter("IMAGE_PROCESSED");
		receiver = new ImageReceiver();
		receiver.setListener(broadcastListener);

		registerReceiver(receiver, filter);
	}

	@Override
	public void onPause()
	{
		// Unregistering here matches the registration in onResume, and the shared queue is emptied
		// while the screen is not in the foreground.
		unregisterReceiver(receiver);

		ImageService.getQueue().clear();
		
		super.onPause();
	}

	/**
	 * Check if the image is selected in the Selected Bar
	 * 
	 * @param data The data of Image
	 * @return True - if is exist.<br/>
	 *         False - if is not exist.
	 */
	public boolean containsSelected(PhotoData data)
	{
		// Searches the bar's list linearly by Facebook ID only. The broadcast handler uses it to
		// restore the orange mark after a new image is set.
		boolean result = false;

		GallerySelectedScrollView gallerySelectedView = (GallerySelectedScrollView) findViewById(R.id.gallerySelected);

		// Get the List of Photos
		ArrayList<PhotoData> myPhotos = ((GalleryArrayAdapter) gallerySelectedView.getAdapter()).getGalleries();

		// Search it
		for (int i = 0; i < myPhotos.size(); i++)
		{
			if (data.getFBImageID().equals(myPhotos.get(i).getFBImageID()))
			{
				result = true;
				break;
			}
		}

		return result;
	}	
}
