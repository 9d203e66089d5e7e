/*
 * Shows the device's external images as a four-column grid of thumbnails, paged 24 at a time from
 * the newest id down, and keeps a list of chosen image ids. init must run first: it sizes the
 * grid, creates the thumbnail task, loads the first page and installs the click handler that
 * toggles selections up to 16. next and previous page by id bounds, using first and last as
 * recorded by loadBoundaryID. Both hand the adapter to preAdapter, which starts a
 * ThumbnailTaskLoader on a cursor for the current whereClause.
 */
package com.sylaren.controls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sylaren.android.R;
import com.sylaren.android.image.ImageCursorAdapter;
import com.sylaren.utils.SimpleDialog;
import com.sylaren.utils.ThumbnailTaskLoader;

import java.util.ArrayList;

public class ThumbnailGridView extends GridView {
	public Activity activity = null;
	public Context context;
	/**
	 * Smallest _id on the shown page (its bottom row), the upper bound for the next page's query.
	 */
	public long last;
	/**
	 * Largest _id on the shown page (its top row), the lower bound when looking for newer pages.
	 */
	public long first;
	/**
	 * Page size, appended to the sort order as a LIMIT clause in every page query.
	 */
	public final int LIMIT = 24;
	public int total_page = 20;
	public int page = 1;
	/**
	 * Ids of chosen images as strings, passed to each ImageCursorAdapter created in init.
	 */
	public ArrayList<String> saved = null;
	public ThumbnailTaskLoader thumbnail_creator;
	/**
	 * Selection for the shown page; preAdapter queries again with it, so it must be set before
	 * preAdapter runs.
	 */
	public String whereClause = "";
	public int counter = 0;
	/**
	 * True when newer pages exist above the shown one; previous does nothing while it is false.
	 */
	public boolean hasPrevious = false;

	/*
	 * Constructor
	 */

	public ThumbnailGridView(Activity activity, Context context) {
		super(context);
		this.activity = activity;
		this.context = context;

	}

	public void init() {
		saved = new ArrayList<String>();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int widthPixel = metrics.widthPixels;
		int marginPixel = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources()
						.getDisplayMetrics());
		// Four columns share the screen width less 15dp; 1080 px at density 3 gives (1080 - 45) /
		// 4 = 258 px per column.
		super.setColumnWidth((widthPixel - marginPixel) / 4);

		super.setVerticalSpacing((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
						.getDisplayMetrics()));
		super.setHorizontalSpacing((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
						.getDisplayMetrics()));

		setNumColumns(4);

		// reset where clause
		whereClause = "";
		String[] BUCKET_ID = new String[1];
		BUCKET_ID[0] = "Camera";

		// do query
		Cursor image_cursor = getContext().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				whereClause, null, "_id DESC" + " LIMIT " + LIMIT);

		// stop a running thumbnail creator before starting a new one
		if (thumbnail_creator != null && !thumbnail_creator.isCancelled()) {
			thumbnail_creator.cancel(true);
		}
		// Created before preAdapter, which reads its status and needs it non-null.
		thumbnail_creator = new ThumbnailTaskLoader(activity,
				this, false);

		// queue to adapter
		preAdapter(new ImageCursorAdapter(activity, image_cursor, saved, true));
		loadBoundaryID(image_cursor);

		// Set up action listener
		super.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View item,
					int index, long id) {
				ImageCursorAdapter current_adapter = (ImageCursorAdapter) getAdapter();
				Cursor image_cursor = current_adapter.getCursor();

				// Grid positions follow cursor rows, so the tapped index gives the image id.
				image_cursor.moveToPosition(index);
				long _id = image_cursor.getLong(image_cursor
						.getColumnIndex(MediaStore.Images.Media._ID));

				item.setPadding(item
						.getContext()
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.thumbnail_medium_padding), item
						.getContext()
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.thumbnail_medium_padding), item
						.getContext()
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.thumbnail_medium_padding), item
						.getContext()
						.getResources()
						.getDimensionPixelOffset(
								R.dimen.thumbnail_medium_padding));

				boolean mark = false;

				if (saved.contains(String.valueOf(_id)))
					mark = true;

				// Reset to the unselected colour first; the selected colour is applied only when
				// the id is added.
				item.setBackgroundColor(item.getResources().getColor(
						R.color.thumbnail_medium_unselected));

				if (!mark) {
					// At 16 chosen images a new pick is refused with an alert, and the item keeps
					// the unselected colour.
					if (saved.size() >= 16) {
						SimpleDialog.showAlert("Warning",
								"Maximum selected photos reached.",
								activity);
						return;
					}

					item.setBackgroundColor(item.getResources().getColor(
							R.color.thumbnail_medium_selected));

					saved.add(String.valueOf(_id));
				} else {
					saved.remove(String.valueOf(_id));
				}
			}
		});
	}

	/*
	 * go to next page
	 */
	public void next() {
		// Paging forward needs at least one older image; whereClause then takes the 24 ids just
		// below the shown page's smallest.
		if (hasMore() && page < total_page) {
			hasPrevious = true;
			whereClause = "_id < " + last;

			String[] BUCKET_ID = new String[1];
			BUCKET_ID[0] = "Camera";

			ImageCursorAdapter current_adapter = (ImageCursorAdapter) getAdapter();
			// do the query
			Cursor image_cursor = getContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					whereClause, null, "_id DESC" + " LIMIT " + LIMIT);

			// The new cursor replaces the adapter's one, and the bounds move so a further next
			// continues from this page.
			current_adapter.changeCursor(image_cursor);
			loadBoundaryID(image_cursor);
			preAdapter(current_adapter);
		}
	}

	/*
	 * go to previous pages
	 */
	public void previous() {
		// Reads up to 25 ids just above first, in ascending order; a 25th row shows that yet
		// another page lies further up.
		Cursor tempCursor = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media._ID + " > " + first, null,
				MediaStore.Images.Media._ID + " LIMIT " + (LIMIT + 1));

		long upperID = 0;
		long lowerID = 0;

		if (hasPrevious) {
			// With 25 rows the page is rows 1 to 24: first 100 with newer ids 101 to 130 gives
			// lowerID 101 and upperID 124, and hasPrevious stays true; fewer rows mean this is the
			// newest page, running to the last row.
			if (tempCursor.getCount() >= LIMIT + 1) {
				if (tempCursor.moveToLast()) {
					int pos = tempCursor.getPosition();
					tempCursor.moveToPosition(pos - 1);

					upperID = tempCursor.getLong(tempCursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					hasPrevious = true;
				}
			} else {
				if (tempCursor.moveToLast()) {
					upperID = tempCursor.getLong(tempCursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					hasPrevious = false;
				}
			}
			if (tempCursor.moveToFirst()) {
				lowerID = tempCursor.getLong(tempCursor
						.getColumnIndex(MediaStore.Images.Media._ID));
			}

			// The previous page is the id range from lowerID to upperID, read back in descending order.
			whereClause = MediaStore.Images.Media._ID + " <= " + upperID + " AND "
					+ MediaStore.Images.Media._ID + " >= " + lowerID;
			Cursor image_cursor = getContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					whereClause, null, "_id DESC" + " LIMIT " + LIMIT);

			ImageCursorAdapter current_adapter = (ImageCursorAdapter) getAdapter();
			loadBoundaryID(image_cursor);
			current_adapter.changeCursor(image_cursor);
			preAdapter(current_adapter);
		}
	}

	/*
	 * check if it has more items
	 */
	public boolean hasMore() {
		Cursor tempCursor = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media._ID + " < " + last, null,
				MediaStore.Images.Media._ID + " DESC LIMIT 1");

		// Any image with a smaller id than last means an older page exists.
		if (tempCursor.getCount() < 1)
			return false;
		else
			return true;
	}

	/*
	 * Prepare Cursor
	 */
	private void loadBoundaryID(Cursor image_cursor) {
		// Rows come in descending id order, so the first row holds the largest id and the last row
		// the smallest; an empty cursor leaves both unchanged.
		if (image_cursor.moveToFirst()) {
			first = image_cursor.getLong(image_cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
		}

		if (image_cursor.moveToLast()) {
			last = image_cursor.getLong(image_cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
		}
	}

	/*
	 * Add rows to adapter with single thread
	 */
	public void preAdapter(ListAdapter adapter) {
		// A separate query with the same whereClause and limit supplies the rows the thumbnail
		// task works through.
		Cursor image_cursor = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.ImageColumns._ID,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME },
				whereClause, null, "_id DESC" + " LIMIT " + LIMIT);

		// a task runs only once, so paging stops the one started before and starts a new one
		if (thumbnail_creator.getStatus() != AsyncTask.Status.PENDING) {
			thumbnail_creator.cancel(true);
			thumbnail_creator = new ThumbnailTaskLoader(activity,
					this, false);
		}
		thumbnail_creator.loadAdapter(adapter);
		thumbnail_creator.execute(image_cursor);
	}

	public void invalidate() {
		super.invalidate();
	}
}
