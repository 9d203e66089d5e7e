package com.sylaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sylaren.AppTestBase;
import com.sylaren.controls.SquareCollagePreviewView;
import com.sylaren.controls.SquarePhotoArrangement;
import com.sylaren.data.BackupPhotoInfo;
import com.sylaren.data.PhotoInfo;
import com.sylaren.stub.host.Host;
import com.sylaren.utils.BrowserClientForSubmission;
import com.sylaren.utils.LoadPreviewData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

/** Collage: arrange a canvas's photos, save and preview the arrangement; the arrange page. */
public class CollageTest extends AppTestBase {

	/**
	 * Far apart in the red and blue channels (190 and 180), so the 30-per-channel tolerance of
	 * assertShows cannot confuse them.
	 */
	private static final int RED = Color.rgb(220, 40, 30), BLUE = Color.rgb(30, 60, 210);
	/**
	 * The URLs the tests expect for the first (red) and second (blue) uploaded photo; placed and
	 * the saved JSON pick photos out by them.
	 */
	private static final String PHOTO1 = "http://localhost:18080/photo/1.jpg", PHOTO2 = "http://localhost:18080/photo/2.jpg";

	/** The extras GallerySaveActivity (and My Galleries) put for the canvas. */
	private Intent canvasIntent(String canvas) {
		// The keys come from string resources, so the extras carry the same names the activities
		// are given.
		return new Intent().putExtra(context.getString(R.string.extra_facebook), Host.USER_ID)
				.putExtra(context.getString(R.string.extra_canvasID), canvas);
	}

	/** Runs a collage load of the canvas with no listener set. */
	private void loadWithoutListener(String canvas) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("canvasid", canvas);
		// Executed with a new empty list; the test only needs this load to end, failing or
		// succeeding, without stopping the app.
		new LoadPreviewData(context, context.getString(R.string.WS_URL), context.getString(R.string.WS_NAMESPACE),
				context.getString(R.string.WS_ARRANGE_NEW_DATA_METHOD), params, LoadPreviewData.DataType.COLLAGE).execute(new ArrayList<PhotoInfo>());
		Host.settle();
	}

	/** Where the photo's centre is drawn (in the 630-unit square) and its turn in degrees. */
	private static double[] placed(List<PhotoInfo> photos, String url, float scale) {
		// Looks for the photo with the URL; when none matches, the AssertionError at the end fails
		// the test.
		for (PhotoInfo photo : photos) {
			if (!photo.getUrl().equals(url))
				continue;
			float[] centre = { photo.getWidth() / 2, photo.getHeight() / 2 }, v = new float[9];
			// Maps the photo's own centre through its matrix into view pixels; dividing by scale
			// below turns pixels into units of the 630 square, so pixel 236.25 at scale 0.5 is
			// unit 472.5.
			photo.getMatrix().mapPoints(centre);
			photo.getMatrix().getValues(v);
			// For a matrix of rotation and uniform scale, MSCALE_X is s·cos θ and MSKEW_Y is s·sin
			// θ, so atan2 gives θ whatever the scale: a 30-degree turn gives atan2(0.5s, 0.866s) =
			// 30.
			return new double[] { centre[0] / scale, centre[1] / scale, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])) };
		}
		throw new AssertionError("no photo " + url);
	}

	private static void assertPlaced(double[] expected, double[] actual, double within) {
		assertEquals(expected[0], actual[0], within);
		assertEquals(expected[1], actual[1], within);
		// The angle is always held to half a degree, whatever tolerance the position gets.
		assertEquals(expected[2], actual[2], 0.5);
	}

	/** The screen shows the colour at x, y of the 630-unit square the view draws at scale. */
	private static void assertShows(int colour, Activity activity, View view, double x, double y, float scale) throws Exception {
		// Draws the whole activity, so the pixel read is what the screen shows, other views
		// included.
		Bitmap screen = Host.draw(activity);
		int[] origin = new int[2];
		view.getLocationInWindow(origin);
		// Adds the view's window origin to the unit position times scale: x 157.5, y 315 at scale
		// 0.5 with origin (0, 100) reads pixel (79, 258).
		int shown = screen.getPixel(origin[0] + (int) Math.round(x * scale), origin[1] + (int) Math.round(y * scale));
		// Compares blue, green and red (shifts 0, 8, 16), each within 30; alpha is not compared.
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(Integer.toHexString(shown), Math.abs((colour >> shift & 255) - (shown >> shift & 255)) < 30);
	}

	@Test
	public void arrangesSavesAndPreviews() throws Exception {
		String canvas = createGallery("Beach", "Public", RED, BLUE);
		ArrangeActivity arrange = Host.show(ArrangeActivity.class, canvasIntent(canvas));
		Host.settle();
		SquarePhotoArrangement board = (SquarePhotoArrangement) arrange.findViewById(R.id.canvas);
		float s = board.getCanvasScale();
		// 157.5 and 472.5 are a quarter and three quarters of 630, and 315 is its middle: the red
		// photo is expected centred in the left half, the blue one in the right.
		assertShows(RED, arrange, board, 157.5, 315, s);
		assertShows(BLUE, arrange, board, 472.5, 315, s);

		// Drag the blue photo (on top) 30, 20 pixels.
		double[] start = placed(board.getCollagesData(), PHOTO2, s);
		// The same spot in view pixels, where the touches are given.
		float x = 472.5f * s, y = 315 * s;
		touch(board, MotionEvent.ACTION_DOWN, x, y);
		// Three moves of 10 and 20/3 pixels each end at +30, +20, where the finger lifts.
		for (int i = 1; i <= 3; i++)
			touch(board, MotionEvent.ACTION_MOVE, x + 10 * i, y + 20 * i / 3f);
		touch(board, MotionEvent.ACTION_UP, x + 30, y + 20);
		// Turn the red photo 30 degrees: one finger on it, the other going round.
		x = 157.5f * s;
		// Pointer index 1 placed in the action's index bits, so the POINTER_DOWN and POINTER_UP
		// below name the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(board, MotionEvent.ACTION_DOWN, x, y);
		// The second finger lands 50 pixels right of the first, which stays on the red photo.
		touch(board, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 50, y);
		// The second finger circles the first on radius 50 in steps of π/18, that is 10, 20 and 30
		// degrees; 43, 25 on lifting is 50·cos 30 and 50·sin 30, rounded.
		for (int i = 1; i <= 3; i++)
			touch(board, MotionEvent.ACTION_MOVE, x, y, x + 50 * (float) Math.cos(Math.PI * i / 18), y + 50 * (float) Math.sin(Math.PI * i / 18));
		touch(board, MotionEvent.ACTION_POINTER_UP | second, x, y, x + 43, y + 25);
		touch(board, MotionEvent.ACTION_UP, x, y);
		double[] blue = placed(board.getCollagesData(), PHOTO2, s), red = placed(board.getCollagesData(), PHOTO1, s);
		// The drag, converted to units as 30/s and 20/s, must move the blue photo by that much and
		// leave it unturned, within 1.5 units.
		assertPlaced(new double[] { start[0] + 30 / s, start[1] + 20 / s, 0 }, blue, 1.5);
		assertEquals(30, red[2], 0.5);

		// Create saves the arrangement; settle lets the save finish before the service is read.
		arrange.findViewById(R.id.btnCreate).performClick();
		Host.settle();
		// Saved: the blue one moved, the red one turned and last touched, so last (on top).
		JSONArray saved = new JSONArray(call(R.string.WS_ARRANGE_DATA_METHOD, "canvasid", canvas));
		JSONObject b = saved.getJSONObject(0), r = saved.getJSONObject(1);
		assertEquals(PHOTO2, b.getString("fullResolutionURL"));
		// Stored tx and ty are in 630 units, so the drag shows as 30/s and 20/s.
		assertEquals(472.5 + 30 / s, b.getDouble("tx"), 1.5);
		assertEquals(315 + 20 / s, b.getDouble("ty"), 1.5);
		assertEquals(PHOTO1, r.getString("fullResolutionURL"));
		// m11 and m12 hold the cosine and sine terms of the turn, so atan2 recovers 30 degrees,
		// here in radians.
		assertEquals(Math.toRadians(30), Math.atan2(r.getDouble("m12"), r.getDouble("m11")), 0.01);
		// A pure rotation keeps the off-diagonal terms opposite, so m21 = -m12 shows that no skew
		// was saved.
		assertEquals(-r.getDouble("m12"), r.getDouble("m21"), 0.001);

		// Opens the screen that arrange started; saving moves on to the preview and finishes the
		// arrange screen.
		CollagePreviewActivity preview = (CollagePreviewActivity) Host.showNext(arrange);
		assertTrue(arrange.isFinishing());
		assertEquals("Beach", text(preview, R.id.title));
		assertEquals("About Beach", text(preview, R.id.description));
		SquareCollagePreviewView view = (SquareCollagePreviewView) preview.findViewById(R.id.canvas);
		// The preview has its own scale, and placed divides by it, so positions compare with the
		// board's in units even if the two views differ in pixel size.
		float p = view.getCanvasScale();
		assertPlaced(blue, placed(view.getCollagesData(), PHOTO2, p), 1.5);
		assertPlaced(red, placed(view.getCollagesData(), PHOTO1, p), 1.5);
		assertShows(BLUE, preview, view, blue[0], blue[1], p);
		assertShows(RED, preview, view, red[0], red[1], p);

		// Create here leaves the preview for My Galleries.
		preview.findViewById(R.id.btnCreate).performClick();
		assertEquals(MyGalleriesActivity.class.getName(), started(preview));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void photosLoadedBeforeLayoutDrawAtTheViewsSize() throws Exception {
		// Views made in code draw before they have photos.
		new SquarePhotoArrangement(context).draw(new Canvas(Bitmap.createBitmap(63, 63, Bitmap.Config.ARGB_8888)));
		new SquareCollagePreviewView(context).draw(new Canvas(Bitmap.createBitmap(63, 63, Bitmap.Config.ARGB_8888)));
		String canvas = createGallery("Beach", "Public", RED, BLUE);
		// The photos come in before the screens are first laid out.
		ActivityController<ArrangeActivity> arrange = Robolectric.buildActivity(ArrangeActivity.class, canvasIntent(canvas)).create();
		// Both screens are only created; settle lets their loads finish before either is started,
		// resumed and laid out.
		ActivityController<CollagePreviewActivity> preview = Robolectric.buildActivity(CollagePreviewActivity.class, canvasIntent(canvas)).create();
		Host.settle();
		arrange.start().resume().visible();
		preview.start().resume().visible();
		Host.settle();
		SquarePhotoArrangement board = (SquarePhotoArrangement) arrange.get().findViewById(R.id.canvas);
		// The photo sits where expected, so its placement follows the size the view gets in
		// layout, not the size it had when the photo came in.
		assertShows(RED, arrange.get(), board, 157.5, 315, board.getCanvasScale());
		SquareCollagePreviewView view = (SquareCollagePreviewView) preview.get().findViewById(R.id.canvas);
		assertShows(BLUE, preview.get(), view, 472.5, 315, view.getCanvasScale());
	}

	@Test
	public void createWhileLoadingAsksToWaitAndBackAsksToLeave() throws Exception {
		String canvas = createGallery("Beach", "Public", RED, BLUE);
		ArrangeActivity arrange = Host.show(ArrangeActivity.class, canvasIntent(canvas));
		SquarePhotoArrangement board = (SquarePhotoArrangement) arrange.findViewById(R.id.canvas);
		// Waits until every AsyncTask in the shared pool has ended, so the loads' results are
		// queued on the main looper but not yet run.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
			Thread.sleep(20);
		// Runs those queued main-thread tasks one at a time and stops as soon as the board holds a
		// photo.
		while (board.getCollagesData().isEmpty())
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The first photo is in, the rest still coming: Create asks to wait and saves nothing.
		arrange.findViewById(R.id.btnCreate).performClick();
		// OK only closes the wait message.
		press(dialog(context.getString(R.string.MESSAGE_ARRANGE_LOADING)), AlertDialog.BUTTON_POSITIVE);
		assertNull(started(arrange));
		// No zIndex appears in the stored arrangement, so nothing was saved.
		assertEquals(-1, call(R.string.WS_ARRANGE_DATA_METHOD, "canvasid", canvas).indexOf("zIndex"));

		arrange.onBackPressed();
		// The negative button keeps the screen open; the positive one below finishes it and closes
		// the dialog.
		press(dialog(context.getString(R.string.MESSAGE_UPLOAD_CANCELLED)), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(arrange.isFinishing());
		arrange.onBackPressed();
		press(dialog(context.getString(R.string.MESSAGE_UPLOAD_CANCELLED)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(arrange.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(started(arrange));
	}

	@Test
	public void failedLoadOffersRetry() throws Exception {
		String canvas = createGallery("Beach", "Public", RED, BLUE);
		// With the service stopped, every load fails until it starts again.
		service.stop();
		// A load with no listener, failing here and succeeding below, leaves the app running.
		loadWithoutListener(canvas);
		// The screen's own load fails here and raises ARRANGE_ERROR.
		ArrangeActivity arrange = Host.show(ArrangeActivity.class, canvasIntent(canvas));
		Host.settle();
		// The error's Retry fails again while the service is away; then Create offers Retry.
		press(dialog(context.getString(R.string.ARRANGE_ERROR)), AlertDialog.BUTTON_POSITIVE);
		press(dialog(context.getString(R.string.ARRANGE_ERROR)), AlertDialog.BUTTON_NEGATIVE);
		// Create after a failed load offers a Retry instead of saving.
		arrange.findViewById(R.id.btnCreate).performClick();
		AlertDialog retry = dialog(context.getString(R.string.MESSAGE_ARRANGE_LOADING_FAILED));
		// The service starts before Retry is pressed, so this reload succeeds and both photos
		// appear.
		service.start();
		press(retry, AlertDialog.BUTTON_POSITIVE);

		SquarePhotoArrangement board = (SquarePhotoArrangement) arrange.findViewById(R.id.canvas);
		assertShows(RED, arrange, board, 157.5, 315, board.getCanvasScale());
		assertShows(BLUE, arrange, board, 472.5, 315, board.getCanvasScale());
		// This load with no listener now succeeds against the running service.
		loadWithoutListener(canvas);
		// With the photos loaded, Create saves and opens the collage preview.
		arrange.findViewById(R.id.btnCreate).performClick();
		Host.settle();
		assertEquals(CollagePreviewActivity.class.getName(), started(arrange));
	}

	@Test
	public void arrangePageSubmitOpensArrangedPreview() throws Exception {
		String canvas = createGallery("Beach", "Public", RED, BLUE);
		GalleryArrangeActivity page = Host.show(GalleryArrangeActivity.class, canvasIntent(canvas));
		Host.settle();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The page URL names the canvas, the user and kid=android in its query.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(context.getString(R.string.WS_ARRANGEPHOTO_URL) + "?cid=" + canvas + "&fid=" + Host.USER_ID + "&kid=android", url);
		// As the browser: the page loads, the user swaps the photos on it, Next runs Submit().
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		// Robolectric loads no page, so the page's start and finish are played to the client; once
		// the page finishes, the web view shows.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Cuts the JSON layout out of the page, between "var layout = " (13 characters) and the
		// Submit function; swapping the two photos' tx below moves each to the other's side.
		JSONArray layout = new JSONArray(html.substring(html.indexOf("var layout = ") + 13, html.indexOf(";\nfunction Submit()")));
		double left = layout.getJSONObject(0).getDouble("tx");
		layout.getJSONObject(0).put("tx", layout.getJSONObject(1).getDouble("tx"));
		layout.getJSONObject(1).put("tx", left);
		page.findViewById(R.id.btnCreate).performClick();
		// Next only loads the Submit() script; Robolectric runs no JavaScript, so the test posts
		// the form itself below.
		assertEquals("javascript: Submit();", shadowOf(web).getLastLoadedUrl());
		// Takes the form's action attribute and unescapes &amp; so that it works as a URL.
		String action = html.replaceAll("(?s).*<form [^>]*action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Resolved against the page's URL; redirects are not followed, so the Location header can
		// be read.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		// Posts the changed layout as a form field named json.
		out.write(("json=" + URLEncoder.encode(layout.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		out.close();
		String done = new URL(new URL(url), post.getHeaderField("Location")).toString();
		// The redirect's target must end in &result=success.
		assertTrue(done, done.endsWith("&result=success"));
		// The post's page starts first, then its redirect's.
		shadowOf(web).getWebViewClient().onPageStarted(web, new URL(new URL(url), action).toString(), null);
		// Read between the two page starts, so this is the dialog the client holds after the
		// post's page starts; it must be closed once the redirect's page finishes.
		ProgressDialog posting = ((BrowserClientForSubmission) shadowOf(web).getWebViewClient()).progressDialog;
		shadowOf(web).getWebViewClient().onPageStarted(web, done, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, done);
		Host.settle();
		assertFalse(posting.isShowing());

		ArrangedPreviewActivity preview = (ArrangedPreviewActivity) Host.showNext(page);
		assertTrue(page.isFinishing());
		assertEquals("Beach", text(preview, R.id.title));
		assertEquals("About Beach", text(preview, R.id.description));
		SquareCollagePreviewView view = (SquareCollagePreviewView) preview.findViewById(R.id.canvas);
		// The swap shows here: blue on the left, red on the right.
		assertShows(BLUE, preview, view, 157.5, 315, view.getCanvasScale());
		assertShows(RED, preview, view, 472.5, 315, view.getCanvasScale());
		// As on the collage preview, Create leaves for My Galleries.
		preview.findViewById(R.id.btnCreate).performClick();
		assertEquals(MyGalleriesActivity.class.getName(), started(preview));
	}

	@Test
	public void earlierPhotoFramesOnceAndCaptionsItsOwnText() {
		// A 100x80 photo with its 5-unit border is 110x90, centred on the origin.
		BackupPhotoInfo photo = new BackupPhotoInfo();
		photo.setImagePath(new File(temp.getRoot(), "photo.jpg").getPath());
		photo.setBitmap(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
		photo.setupForPreview(context, 1);
		// 55, 45 is the middle of the framed 110x90 (half of each side); it maps to 0, 0 only if
		// the matrix centres the frame on the origin.
		float[] centre = { 55, 45 };
		photo.getMatrix().mapPoints(centre);
		// One string compare, so a failure shows the size and the centre together.
		assertEquals("110x90 at 0,0", (int) photo.getWidth() + "x" + (int) photo.getHeight() + " at " + Math.round(centre[0]) + "," + Math.round(centre[1]));
		// A title and no description: the description's line stays blank.
		photo.setTitle("Beach");
		Bitmap frame = Bitmap.createBitmap(630, 630, Bitmap.Config.ARGB_8888);
		// A 630x630 frame drawn at the origin at scale 1.
		photo.drawFrame(new Canvas(frame), 0, 0, 630, 630, 1);
		// Every pixel in rows 490 to 505, across the full width, must be opaque white.
		for (int y = 490; y < 506; y++)
			for (int x = 0; x < 630; x++)
				assertEquals(Color.WHITE, frame.getPixel(x, y));
	}

	@Test
	public void previewOnlyClosesOrOpensSettings() throws Exception {
		// Signed in from the home screen, as when My Galleries opens a preview.
		SylaRenEntry home = launchHome();
		home.findViewById(R.id.btnview_myItems).performClick();
		Host.settle();
		// My Items opens My Galleries; this is the signed-in state in which the preview is shown.
		assertEquals(MyGalleriesActivity.class.getName(), started(home));
		String canvas = createGallery("Beach", "Public", RED, BLUE);
		// With PREVIEWONLY alone, the Edit button is hidden and Create just closes the screen,
		// starting nothing.
		Intent intent = canvasIntent(canvas).putExtra("PREVIEWONLY", true);
		CollagePreviewActivity preview = Host.show(CollagePreviewActivity.class, intent);
		Host.settle();
		assertEquals(View.GONE, preview.findViewById(R.id.btnEdit).getVisibility());
		preview.findViewById(R.id.btnCreate).performClick();
		assertTrue(preview.isFinishing());
		assertNull(started(preview));

		// putExtra changes the same Intent, so this preview has both PREVIEWONLY and ALLOWEDIT.
		preview = Host.show(CollagePreviewActivity.class, intent.putExtra("ALLOWEDIT", true));
		Host.settle();
		SquareCollagePreviewView view = (SquareCollagePreviewView) preview.findViewById(R.id.canvas);
		assertShows(RED, preview, view, 157.5, 315, view.getCanvasScale());
		preview.findViewById(R.id.btnEdit).performClick();
		// Edit opens the gallery settings with the canvas id and title as extras.
		GallerySettingActivity settings = (GallerySettingActivity) Host.showNext(preview);
		assertEquals(canvas, settings.getIntent().getStringExtra("canvasid"));
		assertEquals("Beach", settings.getIntent().getStringExtra("canvasTitle"));
		// Delete (row 3), confirmed: the preview closes and tells its caller.
		ListView rows = (ListView) settings.findViewById(R.id.gallerySetting);
		rows.performItemClick(rows.getChildAt(3), 3, 0);
		// Confirms the deletion, then acknowledges the success message.
		press(dialog("Are you sure you want to delete this?"), AlertDialog.BUTTON_POSITIVE);
		press(dialog("Deleted Successfully"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		// Returns from settings to the preview, which gets the settings' result and finishes.
		Host.back(preview, settings);
		assertTrue(preview.isFinishing());
		// The preview passes the canvas id and a DELETED flag on as its result.
		assertEquals(canvas, shadowOf(preview).getResultIntent().getStringExtra("CANVASID"));
		assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("DELETED", false));
		// The service no longer finds the canvas; FAILURE shows that it was deleted.
		assertEquals("{\"result\":\"FAILURE\"}", call(R.string.EDIT_METHOD, "canvasid", canvas, "facebookUID", Host.USER_ID));
	}
}
