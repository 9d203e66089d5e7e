package com.sylaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylaren.AppTestBase;
import com.sylaren.data.PhotoData;
import com.sylaren.stub.host.Host;
import com.sylaren.threading.ImageThread;
import com.sylaren.utils.FileUploadTask;
import com.sylaren.utils.ImageData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Home Create → albums → photos → edit → upload and form → preview → post. */
public class CreateGalleryTest extends AppTestBase {

	/**
	 * Wide apart in red and blue (160 each), so a thumbnail's colour shows which album it came
	 * from.
	 */
	private static final int RED = Color.rgb(200, 60, 40), BLUE = Color.rgb(40, 90, 200);

	/** The screens in front (resumed); they pause when the test ends. */
	private final List<Activity> live = new ArrayList<Activity>();

	/**
	 * Runs after every test, for whichever screens it left resumed.
	 */
	@After
	public void pauseScreens() {
		// A resumed screen keeps its Facebook callback on the (static) session for the next test.
		for (Activity activity : live)
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
	}

	@Test
	public void createsUploadsPreviewsAndPostsAGallery() throws Exception {
		// Camera gets three red photos and Holidays two blue ones; registering again lets the
		// library see them, since startHost registered the folder while it was empty.
		Host.makePhotos(photos, "Camera", 3, RED);
		Host.makePhotos(photos, "Holidays", 2, BLUE);
		Host.registerPhotos(photos);
		AlbumActivity album = albums();
		ListView list = (ListView) album.findViewById(R.id.albumsView);
		// A Facebook row comes first, then each library album with its photo count.
		String[] rows = { "Facebook", "Camera (3)", "Holidays (2)" };
		assertEquals(rows.length, list.getChildCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], text(list.getChildAt(i), R.id.title));
		int camera = centre(((ImageView) list.getChildAt(1).findViewById(R.id.albumImage)).getDrawable());
		// RED is 200 red and 40 blue, so a red thumbnail has red well over blue plus 80.
		assertTrue("Camera thumbnail is red", Color.red(camera) > Color.blue(camera) + 80);

		// One photo from Camera, Back, then the selection reaches Holidays, where a second joins it.
		Gallery2Activity gallery = open(album, 1);
		GridView grid = (GridView) gallery.findViewById(R.id.gallery);
		// One cell for each Camera photo.
		assertEquals(3, grid.getChildCount());
		tap(grid, 0);
		assertEquals(1, strip(gallery).getCount());
		back(album, gallery);
		gallery = open(album, 2);
		// The Camera pick is still in the strip after leaving Camera and opening Holidays.
		assertEquals(1, strip(gallery).getCount());
		tap((GridView) gallery.findViewById(R.id.gallery), 1);
		assertEquals(2, strip(gallery).getCount());
		gallery.findViewById(R.id.btnNext).performClick();
		PhotoEditActivity edit = next(gallery, PhotoEditActivity.class);

		// The newest pick (the Holidays photo) shows first: rotate it and name both photos.
		assertEquals(320, preview(edit).getWidth());
		edit.findViewById(R.id.rotateCW).performClick();
		Host.settle();
		assertEquals(240, preview(edit).getWidth());
		assertEquals(320, preview(edit).getHeight());
		type(edit, "Harbour", "Boats at dusk");
		AdapterView<?> thumbs = (AdapterView<?>) edit.findViewById(R.id.gallery1);
		// Picks the other photo, whose title field is still empty.
		thumbs.performItemClick(thumbs.getChildAt(1), 1, 0);
		Host.settle();
		assertEquals("", text(edit, R.id.txt_title));
		type(edit, "Market", "Stalls");
		// A resize (split screen) rebuilds the thumbnails; the photo picked stays.
		View window = edit.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Host.settle();
		// The title still reads Market, so the photo picked was kept through the relayout.
		assertEquals("Market", text(edit, R.id.txt_title));
		// Preview leads on to the save screen, whose uploads already report completed when it is
		// shown.
		edit.findViewById(R.id.btnPreview).performClick();
		Host.settle();
		GallerySaveActivity save = next(edit, GallerySaveActivity.class);
		assertEquals("Upload Completed", text(save, R.id.lbl_loadingDetail));
		// The older upload task, given no photos, completes too.
		FileUploadTask none = new FileUploadTask(save, context.getString(R.string.FORM_IMAGE_UPLOAD), Host.USER_ID, "");
		none.execute(new ArrayList<ImageData>());
		Host.settle();
		assertTrue(none.isCompleted);

		// Category item 3 and the Everyone button; the service stores them below as Travel and
		// Public.
		fill(save, "Summer", 3, R.id.privacy_everyone);
		save.findViewById(R.id.btn_next).performClick();
		Host.settle();
		GalleryPreviewActivity previewScreen = next(save, GalleryPreviewActivity.class);
		// The canvas id that the save screen passed on names the new gallery in the checks below.
		String canvas = previewScreen.getIntent().getStringExtra("canvasID");
		String url = shadowOf((android.webkit.WebView) previewScreen.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost:18080/PreviewHtml5.aspx?cid=" + canvas + "&fid=" + Host.USER_ID + "&"));
		assertTrue(get(url).contains("<h1>Summer</h1>"));

		previewScreen.findViewById(R.id.btnCreate).performClick();
		Host.settle();
		// Create posts the gallery; its success dialog stays open until it is pressed below.
		AlertDialog posted = dialog("Posted Successfully");

		JSONObject detail = new JSONObject(call(R.string.EDIT_METHOD, "facebookUID", Host.USER_ID, "canvasID", canvas));
		assertEquals("Summer", detail.getString("canvasTitle"));
		assertEquals("About Summer", detail.getString("canvasDescription"));
		assertEquals("Travel", detail.getString("category"));
		assertEquals("Public", detail.getString("privacy"));
		// Stored in pick order, newest first: the turned Harbour photo is 240x320, and Market is
		// 320x240 as taken.
		JSONArray stored = new JSONArray(call(R.string.WS_PREVIEW_DATA_METHOD, "canvasID", canvas));
		assertEquals(2, stored.length());
		assertPhoto(stored.getJSONObject(0), "Harbour", "Boats at dusk", 240, 320);
		assertPhoto(stored.getJSONObject(1), "Market", "Stalls", 320, 240);
		JSONArray feed = new JSONObject(get("http://localhost:18080/graph/me/feed?access_token=x")).getJSONArray("data");
		assertEquals(1, feed.length());
		assertEquals("Summer", feed.getJSONObject(0).getString("message"));
		assertTrue(feed.getJSONObject(0).getString("link").contains("cid=" + canvas));

		// OK on the posted dialog leads to My Galleries; a fresh home screen then features the one
		// new gallery.
		press(posted, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyGalleriesActivity.class.getName(), started(previewScreen));
		GridView featured = (GridView) home().findViewById(R.id.iview_feat_gallery);
		assertEquals(1, featured.getAdapter().getCount());
		// getView with no view to reuse builds the cell, so its title is read without a layout
		// pass.
		assertEquals("Summer", ((TextView) featured.getAdapter().getView(0, null, featured).findViewById(R.id.fav_preview_text)).getText());
	}

	@Test
	public void selectionStopsAtTheMaximumAndPhotosComeOffTheStrip() throws Exception {
		// max comes from an integer resource; one photo more than max lets the test try to go
		// over.
		int max = context.getResources().getInteger(R.integer.MESSAGE_MAXUPLOAD);
		Host.makePhotos(photos, "Camera", max + 1, RED);
		Host.registerPhotos(photos);
		Gallery2Activity gallery = open(albums(), 1);
		GridView grid = (GridView) gallery.findViewById(R.id.gallery);
		for (int i = 0; i < max; i++)
			tap(grid, i);
		assertEquals(max, strip(gallery).getCount());
		// The extra tap shows a Warning with the string of the same name, leaves the strip at max
		// and leaves the cell unmarked (white).
		tap(grid, max);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle().toString());
		assertEquals(context.getString(R.string.MESSAGE_MAXUPLOAD), shadowOf(warning).getMessage().toString());
		assertEquals(max, strip(gallery).getCount());
		assertEquals(Color.WHITE, background(grid.getChildAt(max)));

		// Tapping a selected photo again deselects it.
		tap(grid, 0);
		assertEquals(max - 1, strip(gallery).getCount());
		assertEquals(Color.WHITE, background(grid.getChildAt(0)));

		// A photo picked in the strip goes with Remove, and its cell is no longer marked.
		AdapterView<?> strip = (AdapterView<?>) gallery.findViewById(R.id.gallerySelected);
		// getItem at the first visible position is the item whose view is child 0, the one
		// clicked.
		int position = strip.getFirstVisiblePosition();
		PhotoData removed = (PhotoData) strip.getAdapter().getItem(position);
		strip.performItemClick(strip.getChildAt(0), position, 0);
		View remove = gallery.findViewById(R.id.btnRemove);
		// Remove shows once a strip item is picked.
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		Host.settle();
		// After Remove there is one photo fewer; the removed id is in neither the strip nor a
		// marked grid cell, and Remove is hidden again.
		assertEquals(max - 2, strip.getAdapter().getCount());
		for (int i = 0; i < strip.getAdapter().getCount(); i++)
			assertFalse(((PhotoData) strip.getAdapter().getItem(i)).getNativeID().equals(removed.getNativeID()));
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((PhotoData) grid.getChildAt(i).getTag()).getNativeID().equals(removed.getNativeID()))
				assertEquals(Color.WHITE, background(grid.getChildAt(i)));
		assertEquals(View.INVISIBLE, remove.getVisibility());
		// A photo with no thumbnail (deleted meanwhile) ends its loading thread quietly.
		new ImageThread(context, 999999L).run();

		// A photo marked in the strip, then deselected in the grid, leaves nothing to Remove.
		strip.performItemClick(strip.getChildAt(0), strip.getFirstVisiblePosition(), 0);
		// The grid tap takes one more photo off the strip (max - 3), and Remove is hidden.
		tap(grid, 1);
		assertEquals(max - 3, strip.getAdapter().getCount());
		assertEquals(View.INVISIBLE, remove.getVisibility());
	}

	@Test
	public void missingFieldsRefusedUploadAndPrivatePost() throws Exception {
		Host.makePhotos(photos, "Camera", 2, RED);
		Host.registerPhotos(photos);
		// A photo's thumbnail, read from the library, then copied from the cache; a photo not in the library has none.
		PhotoData first = new PhotoData();
		// Id 1 is the first library photo, since ids restart in each test's library.
		first.setNativeID(1L);
		// Two reads, first from the library and then from the cache; JPEG colours may drift, hence
		// the tolerance of 24.
		for (int i = 0; i < 2; i++)
			assertColour(RED, centre(first.loadingThumbnailFromNative(context)), 24);
		// A PhotoData with no id set gives null.
		assertNull(new PhotoData().loadingThumbnailFromNative(context));
		Gallery2Activity gallery = open(albums(), 1);
		tap((GridView) gallery.findViewById(R.id.gallery), 0);
		gallery.findViewById(R.id.btnNext).performClick();
		PhotoEditActivity edit = next(gallery, PhotoEditActivity.class);
		// Facebook unreachable: the sign-in ends and the button can be pressed again.
		service.stop();
		// The sign-in fails with the service down; the Preview button must be enabled again for a
		// second try.
		edit.findViewById(R.id.btnPreview).performClick();
		Host.settle();
		assertTrue(edit.findViewById(R.id.btnPreview).isEnabled());
		// With the service back, Preview signs in and creates the account.
		service.start();
		edit.findViewById(R.id.btnPreview).performClick();
		Host.settle();
		// The account exists; the service then refuses the upload's connection.
		service.stop();
		GallerySaveActivity save = next(edit, GallerySaveActivity.class);
		// Back, confirmed, closes the save screen and leaves no dialog; Next opens a new one.
		save.onBackPressed();
		// Back asks whether to cancel the upload; confirming finishes the save screen.
		press(dialog(context.getString(R.string.MESSAGE_UPLOAD_CANCELLED)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(save.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Finished, so it is no longer paused after the test.
		live.remove(save);
		// Back on the edit screen, Preview again opens a fresh save screen, whose uploads fail
		// because the service is stopped.
		Host.back(edit, save);
		service.start();
		edit.findViewById(R.id.btnPreview).performClick();
		Host.settle();
		service.stop();
		save = next(edit, GallerySaveActivity.class);

		// With an empty form, the alert lists each missing field on its own line.
		save.findViewById(R.id.btn_next).performClick();
		Host.settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter:", shadowOf(alert).getTitle().toString());
		assertEquals("Title\nCategory\nPrivacy Setting\n", shadowOf(alert).getMessage().toString());

		// Category item 1 and Only Me; as the uploads failed, Next warns and stays on this screen.
		fill(save, "Secret", 1, R.id.privacy_onlyme);
		save.findViewById(R.id.btn_next).performClick();
		Host.settle();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Not all photo(s) were uploaded."));
		assertNull(started(save));

		// The service is back before OK, so what OK sets off can reach it.
		service.start();
		press(alert, DialogInterface.BUTTON_POSITIVE);
		// The photos are up; the gallery's creation fails and says so.
		service.stop();
		// Creation fails with the service down; the failure dialog is dismissed and nothing
		// starts.
		save.findViewById(R.id.btn_next).performClick();
		Host.settle();
		press(dialog("Failed to save. Please try again."), DialogInterface.BUTTON_POSITIVE);
		assertNull(started(save));
		service.start();
		// With the service up, Next creates the gallery and opens its preview.
		save.findViewById(R.id.btn_next).performClick();
		Host.settle();
		GalleryPreviewActivity previewScreen = next(save, GalleryPreviewActivity.class);
		String canvas = previewScreen.getIntent().getStringExtra("canvasID");
		// One photo is stored, and Only Me is saved as Private.
		assertEquals(1, new JSONArray(call(R.string.WS_PREVIEW_DATA_METHOD, "canvasID", canvas)).length());
		assertEquals("Private", new JSONObject(call(R.string.EDIT_METHOD, "facebookUID", Host.USER_ID, "canvasID", canvas)).getString("privacy"));

		// Posting a private gallery is refused with an Error, and nothing reaches the feed.
		previewScreen.findViewById(R.id.btnCreate).performClick();
		Host.settle();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(alert).getTitle().toString());
		assertTrue(shadowOf(alert).getMessage().toString().contains("Your privacy setting must be set to 'Everyone' or 'Only My Friends'"));
		assertEquals(0, new JSONObject(get("http://localhost:18080/graph/me/feed?access_token=x")).getJSONArray("data").length());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		// OK closes the error without leaving the preview.
		assertNull(started(previewScreen));
	}

	// ---- walking the screens ----

	private SylaRenEntry home() {
		// Each home launch is tracked so that it gets paused after the test.
		SylaRenEntry home = launchHome();
		live.add(home);
		return home;
	}

	/** Home, Create: the album screen with its albums listed. */
	private AlbumActivity albums() {
		SylaRenEntry home = home();
		// Create on the home screen opens the album list.
		home.findViewById(R.id.btnview_created).performClick();
		return next(home, AlbumActivity.class);
	}

	private Gallery2Activity open(AlbumActivity album, int row) {
		ListView list = (ListView) album.findViewById(R.id.albumsView);
		// Clicking a row opens that album's photos; row 0 is the Facebook row.
		list.performItemClick(list.getChildAt(row), row, 0);
		return next(album, Gallery2Activity.class);
	}

	/** Back on the photo screen: the album screen gets its result and comes to the front again. */
	private void back(AlbumActivity album, Gallery2Activity gallery) {
		// The photo screen finishes; Host.back hands its result to the album screen, which is in
		// front again.
		gallery.onBackPressed();
		live.remove(gallery);
		Host.back(album, gallery);
		live.add(album);
	}

	/** The screen from started, launched while from goes to the background, as Android does. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// from leaves live because it goes to the background. Host.open gives the activity it
		// started, or null, which fails with the type's name; the cast fails if a different screen
		// started.
		live.remove(from);
		Activity next = Host.open(from);
		assertNotNull(type.getSimpleName() + " started", next);
		live.add(next);
		return type.cast(next);
	}

	private static void tap(GridView grid, int cell) {
		grid.performItemClick(grid.getChildAt(cell), cell, 0);
		// Settles so that selection and thumbnail work finish before the next check.
		Host.settle();
	}

	/** Types a photo's title and description as the user does, the title field having focus. */
	private static void type(Activity edit, String title, String description) {
		TextView titleView = (TextView) edit.findViewById(R.id.txt_title);
		titleView.requestFocus();
		titleView.setText(title);
		((TextView) edit.findViewById(R.id.txt_description)).setText(description);
	}

	/** The form: title, the category picked from the button's list, and a privacy button. */
	private static void fill(Activity save, String title, int category, int privacy) {
		((TextView) save.findViewById(R.id.txt_title)).setText(title);
		((TextView) save.findViewById(R.id.txt_description)).setText("About " + title);
		save.findViewById(R.id.btn_category).performClick();
		// The category button shows a list dialog; clickOnItem picks the item at that index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(category);
		save.findViewById(privacy).performClick();
		// Settles after the privacy button is pressed.
		Host.settle();
	}

	private static android.widget.Adapter strip(Activity gallery) {
		return ((AdapterView<?>) gallery.findViewById(R.id.gallerySelected)).getAdapter();
	}

	private static Bitmap preview(Activity edit) {
		// The bitmap that the edit screen currently shows for the picked photo.
		return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	private static int background(View view) {
		// Cells mark selection by background colour; a background that is not a ColorDrawable
		// fails the cast.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private static void assertPhoto(JSONObject photo, String title, String description, int width, int height) throws Exception {
		assertEquals(title, photo.getString("title"));
		assertEquals(description, photo.getString("description"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decodes only the bounds of the stored file, so only its width and height are checked.
		size.inJustDecodeBounds = true;
		byte[] data = bytes(photo.getString("fullURL"));
		BitmapFactory.decodeByteArray(data, 0, data.length, size);
		assertEquals(title + " width", width, size.outWidth);
		assertEquals(title + " height", height, size.outHeight);
	}

	private static String get(String url) throws Exception {
		return new String(bytes(url), "UTF-8");
	}

	private static byte[] bytes(String url) throws Exception {
		// Reads the whole response; try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
