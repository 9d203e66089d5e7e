/*
 * Tests both grid preview screens, the current one and the earlier canvas-drawing one, on
 * galleries built through the test base and opened with the same extras their callers put in. open
 * keeps one screen in the foreground at a time by pausing and stopping the last one, held in
 * shown. The tests check shown text, thumbnail and full-size colours, taps on cells and overlays,
 * posting to the local feed, the settings screen's results, and how GridService requests are
 * retried and queued after failures. drawn crops the rendered window to a view, so colours are
 * read as they are actually drawn.
 */
package com.sylaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sylaren.AppTestBase;
import com.sylaren.adapter.GridArrayAdapter;
import com.sylaren.controls.SquareGridPreviewView;
import com.sylaren.data.GridData;
import com.sylaren.data.PhotoInfo;
import com.sylaren.enumType.GridServiceIntent;
import com.sylaren.enumType.GridServiceQueue;
import com.sylaren.service.GridImageService;
import com.sylaren.service.GridService;
import com.sylaren.stub.host.Host;
import com.sylaren.task.LoadGridDataTask;
import com.sylaren.utils.LoadPreviewData;
import com.sylaren.web.ImageWebUpload;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The grid preview screens, opened with the intents their callers build. */
public class GridPreviewTest extends AppTestBase {

	/**
	 * Controller of the screen opened last; open stops it before starting another.
	 */
	private ActivityController<?> shown;

	@Test
	public void gridShowsThumbnailsAndTappedPhoto() throws Exception {
		String canvas = createGallery("Trip", "Public", Color.RED, Color.GREEN, Color.BLUE);
		GridPreviewV2Activity grid = open(GridPreviewV2Activity.class, saved(canvas));
		Host.settle();

		assertEquals("Trip", text(grid, R.id.title));
		assertEquals("About Trip", text(grid, R.id.description));
		GridView cells = (GridView) grid.findViewById(R.id.gallery);
		assertEquals(3, cells.getChildCount());
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++)
			assertColour(colours[i], centre(((ImageView) cells.getChildAt(i)).getDrawable()), 24);
		// Each cell's full-size photo is downloaded into a cache file of its own.
		ArrayList<GridData> data = ((GridArrayAdapter) cells.getAdapter()).getGalleries();
		for (int i = 0; i < 3; i++) {
			// The adapter's GridData holds the path of the downloaded full-size file for each
			// cell; each one is decoded and checked here.
			Bitmap full = BitmapFactory.decodeFile(data.get(i).getImagePath());
			assertEquals(320, full.getWidth());
			assertColour(colours[i], centre(full), 24);
		}

		// The tap on cell 1, the green photo, should open the enlarged preview.
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		Host.settle();
		ImageView preview = (ImageView) grid.findViewById(R.id.imgPreview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertColour(Color.GREEN, centre(preview.getDrawable()), 24);

		preview.performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.imageView1).getVisibility());

		// A task without a listener ends quietly on a gallery with no photos.
		new LoadGridDataTask(context, context.getString(R.string.WS_PREVIEW_URL), context.getString(R.string.WS_NAMESPACE),
				context.getString(R.string.WS_PREVIEW_DATA_METHOD), new HashMap<String, String>(), LoadPreviewData.DataType.GRID)
				.execute(new ArrayList<GridData>());
		Host.settle();
	}

	@Test
	public void failedThumbnailIsQueuedAgain() throws Exception {
		String canvas = createGallery("Trip", "Public", Color.RED, Color.GREEN);
		GridPreviewV2Activity grid = open(GridPreviewV2Activity.class, saved(canvas));
		GridView cells = (GridView) grid.findViewById(R.id.gallery);
		// Up to the cells asking GridService for their thumbnails, without running it.
		for (int i = 0; i < 500 && cells.getChildCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, cells.getChildCount());

		// With the service stopped, running the started intents fails each request, so cell 0 is
		// left with no image.
		service.stop();
		assertTrue(runStartedGridServices() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) cells.getChildAt(0)).getDrawable());
		// The full-size photos failed too, and the screen was told: none is still awaited.
		assertTrue(GridImageService.getQueue().isEmpty());
		// Each failure brought a new request for its cell, which is queued under the cell's id.
		List<Intent> retries = startedGridServices();
		List<Integer> retried = new ArrayList<Integer>();
		for (Intent intent : retries)
			retried.add(intent.getIntExtra(GridServiceIntent.VIEW_ID.getName(), -1));
		assertTrue(retried.contains(cells.getChildAt(0).getId()) && retried.contains(cells.getChildAt(1).getId()));
		// The queue key is the GRID_TEMPLATE_THUMBNAIL name followed by the cell's view id.
		assertTrue(GridService.getQueue().containsKey(GridServiceQueue.GRID_TEMPLATE_THUMBNAIL.getName() + cells.getChildAt(1).getId()));

		// Once the service runs again, re-sending the same retry intents fills both cells with
		// their own colours.
		service.start();
		for (Intent intent : retries)
			grid.startService(intent);
		Host.settle();
		assertColour(Color.RED, centre(((ImageView) cells.getChildAt(0)).getDrawable()), 24);
		assertColour(Color.GREEN, centre(((ImageView) cells.getChildAt(1)).getDrawable()), 24);
	}

	@Test
	public void overlayBordersUntitledPhotoAndFramesCaptionedOne() throws Exception {
		String canvas = createGallery("Trip", "Public", Color.RED);
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The blue photo is uploaded with an empty title, so it becomes an untitled second cell
		// next to the captioned red one.
		new ImageWebUpload(context).send(photo, Host.USER_ID, canvas, context.getString(R.string.FORM_IMAGE_UPLOAD),
				"plain.jpg", "", "", 0);
		GridPreviewV2Activity grid = open(GridPreviewV2Activity.class, saved(canvas));
		Host.settle();
		GridView cells = (GridView) grid.findViewById(R.id.gallery);
		ImageView preview = (ImageView) grid.findViewById(R.id.imgPreview);

		cells.performItemClick(cells.getChildAt(1), 1, 1);
		Host.settle();
		Bitmap bordered = drawn(preview);
		// At x = 1 the untitled photo's preview shows the white border, and its centre shows the
		// photo itself.
		assertColour(Color.WHITE, bordered.getPixel(1, bordered.getHeight() / 2), 24);
		assertColour(Color.BLUE, bordered.getPixel(bordered.getWidth() / 2, bordered.getHeight() / 2), 24);
		assertEquals(View.GONE, grid.findViewById(R.id.txt_title).getVisibility());
		preview.performClick();

		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Host.settle();
		assertColour(Color.RED, centre(preview.getDrawable()), 24);
		assertEquals(View.VISIBLE, grid.findViewById(R.id.txt_title).getVisibility());
		// The caption comes from the title that createGallery gave the red photo.
		assertEquals("Trip photo 0", text(grid, R.id.txt_title));
		assertEquals(View.VISIBLE, grid.findViewById(R.id.imageView1).getVisibility());
		grid.findViewById(R.id.imageView1).performClick();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.txt_title).getVisibility());
	}

	@Test
	public void createPostsTheGalleryOrClosesThePreview() throws Exception {
		String open = createGallery("Trip", "Public", Color.RED);
		GridPreviewV2Activity grid = open(GridPreviewV2Activity.class, saved(open));
		Host.settle();
		grid.findViewById(R.id.btnCreate).performClick();
		Host.settle();
		AlertDialog posted = dialog("Posted Successfully");
		// The local server's feed is read back to confirm that the post links to the gallery's
		// preview page.
		assertTrue(read("/graph/me/feed?access_token=t").contains("Preview.aspx?cid=" + open));
		press(posted, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.next(grid) instanceof MyGalleriesActivity);

		String secret = createGallery("Secret", "Private", Color.GREEN);
		grid = open(GridPreviewV2Activity.class, saved(secret));
		Host.settle();
		grid.findViewById(R.id.btnCreate).performClick();
		Host.settle();
		String message = message();
		// A private gallery is not posted; the message explains that the privacy setting must be
		// Everyone.
		assertTrue(message, message.contains("privacy setting must be set to 'Everyone'"));

		// From My Galleries: Edit opens the gallery's settings, whose new title comes back; Create closes.
		grid = open(GridPreviewV2Activity.class, listed(open));
		Host.settle();
		grid.findViewById(R.id.btnEdit).performClick();
		Intent settings = shadowOf(grid).getNextStartedActivity();
		assertEquals(GallerySettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(open, settings.getStringExtra("canvasid"));
		assertEquals("Trip", settings.getStringExtra("canvasTitle"));
		// The settings result's new title replaces the one shown, and the screen's own result
		// carries the canvas id back.
		shadowOf(grid).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("NEWTITLE", "Road trip").putExtra("NEWDESCRIPTION", ""));
		assertEquals("Road trip", text(grid, R.id.title));
		assertEquals(open, shadowOf(grid).getResultIntent().getStringExtra("CANVASID"));
		grid.findViewById(R.id.btnCreate).performClick();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void earlierGridScreenDrawsTheCanvas() throws Exception {
		String canvas = createGallery("Trip", "Public", Color.RED, Color.GREEN, Color.BLUE);
		GridPreviewActivity grid = open(GridPreviewActivity.class, listed(canvas));
		Host.settle();
		assertEquals("Trip", text(grid, R.id.title));
		assertEquals("About Trip", text(grid, R.id.description));
		SquareGridPreviewView view = (SquareGridPreviewView) grid.findViewById(R.id.canvas);
		Bitmap drawn = drawn(view);
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			PhotoInfo tile = view.getCollagesData().get(i);
			// Each tile is sampled at its centre, using the canvas coordinates of the tile data.
			assertColour(colours[i], drawn.getPixel((int) (tile.getX() + tile.getWidth() / 2), (int) (tile.getY() + tile.getHeight() / 2)), 24);
		}
		// A touch on the red tile shows it enlarged on the card; the next touch hides it.
		PhotoInfo red = view.getCollagesData().get(0);
		// The probe point is half the view's width across and 240 canvas units, scaled to the
		// view, down; it is read before the touch to compare against after the second touch.
		int x = view.getWidth() / 2, y = (int) (240 * view.getCanvasScale());
		int before = drawn.getPixel(x, y);
		touch(view, MotionEvent.ACTION_DOWN, red.getX() + red.getWidth() / 2, red.getY() + red.getHeight() / 2);
		assertColour(Color.RED, drawn(view).getPixel(x, y), 24);
		// A touch at (1, 1) falls outside the enlarged tile and hides it again, restoring the
		// pixel read before.
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(before, drawn(view).getPixel(x, y));
		grid.findViewById(R.id.btnEdit).performClick();
		Intent settings = shadowOf(grid).getNextStartedActivity();
		assertEquals(GallerySettingActivity.class.getName(), settings.getComponent().getClassName());
		// A DELETED result from the settings screen closes this screen.
		shadowOf(grid).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("DELETED", true));
		assertTrue(grid.isFinishing());

		grid = open(GridPreviewActivity.class, saved(canvas));
		Host.settle();
		grid.findViewById(R.id.btnCreate).performClick();
		assertTrue(Host.next(grid) instanceof MyGalleriesActivity);
	}

	/** The intent GallerySaveActivity builds for a saved gallery. */
	private Intent saved(String canvas) {
		Intent intent = new Intent();
		intent.putExtra("PREVIEWONLY", false);
		intent.putExtra("facebookID", Host.USER_ID);
		intent.putExtra("canvasID", canvas);
		return intent;
	}

	/** The intent My Galleries builds for one of the user's galleries. */
	private Intent listed(String canvas) {
		Intent intent = new Intent();
		// Unlike saved, these keys come from string resources, which is how My Galleries names
		// them.
		intent.putExtra(context.getString(R.string.extra_canvasID), canvas);
		intent.putExtra(context.getString(R.string.extra_facebook), Host.USER_ID);
		intent.putExtra("ALLOWEDIT", true);
		intent.putExtra("PREVIEWONLY", true);
		return intent;
	}

	/** Opens the screen; the one opened before goes to the background, as on a device. */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		if (shown != null)
			shown.pause().stop();
		intent.setClass(context, screen);
		// setup takes the screen through create, start and resume until visible, so its views can
		// be read at once.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shown = controller;
		return controller.get();
	}

	private List<Intent> startedGridServices() {
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		// Drains every service intent started on the application, not only GridService ones; a
		// later call returns only newer starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			started.add(intent);
		return started;
	}

	private int runStartedGridServices() {
		List<Intent> started = startedGridServices();
		for (Intent intent : started)
			Host.runService(intent);
		return started.size();
	}

	private String read(String path) throws Exception {
		// Reads the whole reply from the local test server on port 18080 as UTF-8 text.
		return new String(new URL("http://localhost:18080" + path).openStream().readAllBytes(), "UTF-8");
	}

	/** What the window shows where the view is, laid out at the screen's size. */
	private static Bitmap drawn(View view) {
		Bitmap window = Host.draw((Activity) view.getContext());
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Crops the rendered window at the view's location and size; the view must lie inside the
		// window, or createBitmap throws.
		return Bitmap.createBitmap(window, at[0], at[1], view.getWidth(), view.getHeight());
	}
}
