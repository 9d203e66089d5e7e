/*
 * Drives the Facebook photo picker end to end: each test writes solid-colour JPEG albums into the
 * Facebook and device photo folders, opens the album screen's Facebook row, then taps, scrolls and
 * presses buttons and checks lists, grid colours, dialogs and what the next screen or web service
 * received. Taps and scrolls go through click and scroll, which settle the app after each step so
 * the next assertion sees its result. photoLoads counts every progress dialog shown during the
 * test, so paging is checked by how many loads have happened so far.
 */
package com.sylaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylaren.AppTestBase;
import com.sylaren.adapter.GalleryArrayAdapter;
import com.sylaren.data.PhotoData;
import com.sylaren.stub.host.Host;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picking photos from the user's Facebook albums: the album screen's Facebook row, an album's
 * photo grid (paging, selection) and the create job's upload of the picked photos.
 */
public class FacebookPhotosTest extends AppTestBase {

	/**
	 * Each channel of these three colours is at least 120 away from the other two, far beyond the
	 * tolerance of 12 used below, so a sampled pixel can only match one of them.
	 */
	private static final int RED = Color.rgb(200, 40, 40), GREEN = Color.rgb(40, 160, 40), BLUE = Color.rgb(40, 40, 200);

	@Test
	public void picksTwoFacebookPhotosAndUploadsThemScaledAndRotated() throws Exception {
		Host.makePhotos(photos, "Camera", 1, GREEN);
		Host.registerPhotos(photos);
		// Beach gets two red photos here, and the next line adds a third, larger green one, which
		// is why the list reads Beach (3).
		Host.makePhotos(facebook, "Beach", 2, RED);
		bigPhoto(new File(facebook, "Beach/Beach2.jpg"), GREEN);
		Host.makePhotos(facebook, "Party", 23, BLUE);

		AlbumActivity album = albumScreen();
		ListView list = (ListView) album.findViewById(R.id.albumsView);
		// Only rows currently laid out are read, and the Facebook albums come before the device's
		// Camera album.
		assertEquals("[Beach (3), Party (23), Camera (1)]", titles(list).toString());
		ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.albumImage);
		assertColour(RED, centre(cover.getDrawable()), 12);

		FBGalleryActivity gallery = open(album, "Beach");
		GridView grid = (GridView) gallery.findViewById(R.id.gallery);
		assertEquals(3, grid.getChildCount());
		// Adding 0x20 to the packed colour raises only its lowest byte, blue, so the expected
		// thumbnail is rgb(200, 40, 72), not plain RED.
		assertColour(RED + 0x20, centre(((ImageView) grid.getChildAt(1)).getDrawable()), 12);
		assertColour(RED + 0x20, centre(((PhotoData) grid.getChildAt(1).getTag()).loadingThumbnailFromFacebook(context)), 12);
		// Photo 2 is picked before photo 0, yet below picked holds photo 0 first, so the list puts
		// the most recent pick at the front.
		click(grid, 2);
		click(grid, 0);
		gallery.findViewById(R.id.btnNext).performClick();
		PhotoEditActivity edit = (PhotoEditActivity) Host.next(gallery);
		List<PhotoData> picked = edit.getIntent().getParcelableArrayListExtra("image_ids");
		assertEquals(2, picked.size());
		assertEquals(((PhotoData) grid.getChildAt(0).getTag()).getFBImageID(), picked.get(0).getFBImageID());
		assertEquals(((PhotoData) grid.getChildAt(2).getTag()).getFBImageID(), picked.get(1).getFBImageID());

		// The first photo shown is the one picked last: turn it and give it a title.
		edit.findViewById(R.id.rotateCW).performClick();
		Host.settle();
		TextView title = (TextView) edit.findViewById(R.id.txt_title);
		title.requestFocus();
		title.setText("Sunset");
		title.clearFocus();
		edit.findViewById(R.id.btnPreview).performClick();
		Host.settle();
		GallerySaveActivity save = (GallerySaveActivity) Host.next(edit);

		// The saved gallery is read back through the preview-data web method, keyed by the canvas
		// id that the save screen received.
		JSONArray stored = new JSONArray(call(R.string.WS_PREVIEW_DATA_METHOD, "canvasID", save.getIntent().getStringExtra("canvasid")));
		assertEquals(2, stored.length());
		assertEquals("Sunset", stored.getJSONObject(0).getString("title"));
		Bitmap turned = download(stored.getJSONObject(0).getString("fullURL"));
		// The edited photo is a red 320x240 one turned a quarter turn, so its sides swap to
		// 240x320.
		assertEquals("240x320", turned.getWidth() + "x" + turned.getHeight());
		assertColour(RED, centre(turned), 12);
		Bitmap scaled = download(stored.getJSONObject(1).getString("fullURL"));
		// Photo 2 is the green 1200x900 one from bigPhoto, stored at half size: 600x450.
		assertEquals("600x450", scaled.getWidth() + "x" + scaled.getHeight());
		assertColour(GREEN, centre(scaled), 12);
	}

	@Test
	@Config(qualifiers = "w640dp-h320dp")
	public void pagesTheAlbumOnScrollStopsAtItsEndAndKeepsTheSelectionShown() throws Exception {
		Host.makePhotos(facebook, "Party", 23, BLUE);
		FBGalleryActivity gallery = open(albumScreen(), "Party");
		GridView grid = (GridView) gallery.findViewById(R.id.gallery);
		assertEquals(20, grid.getAdapter().getCount());
		assertTrue(grid.getLastVisiblePosition() < 19);
		assertEquals(1, photoLoads());
		click(grid, 0);

		for (int i = 0; i < 3; i++)
			scroll(grid, grid.getAdapter().getCount() - 1);
		// The short second page moves the offset on; the empty third one ends the paging.
		assertEquals(23, grid.getAdapter().getCount());
		// The first load plus the short second page and the empty third make three; the third
		// scroll asks for nothing more, so paging has stopped.
		assertEquals(3, photoLoads());
		HashSet<String> ids = new HashSet<String>();
		for (int i = 0; i < 23; i++)
			ids.add(((PhotoData) grid.getAdapter().getItem(i)).getFBImageID());
		// 23 distinct ids means no page was loaded twice or overlapped the one before.
		assertEquals(23, ids.size());

		// The photo picked on the first page is dropped and another picked; redrawn, the grid shows both as they are.
		scroll(grid, 0);
		click(grid, 0);
		click(grid, 1);
		// Scrolling to the far end and back makes the grid rebind its first cells, so their
		// backgrounds come from the stored selection: white for unpicked, orange for picked.
		scroll(grid, 22);
		scroll(grid, 0);
		assertEquals(Color.WHITE, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
		assertEquals(Color.rgb(255, 102, 0), ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
	}

	@Test
	public void selectsDeselectsRemovesUpToTheMaximumAndHandsTheSelectionBack() throws Exception {
		Host.makePhotos(facebook, "Party", 23, BLUE);
		AlbumActivity album = albumScreen();
		FBGalleryActivity gallery = open(album, "Party");
		GridView grid = (GridView) gallery.findViewById(R.id.gallery);
		AdapterView<?> bar = (AdapterView<?>) gallery.findViewById(R.id.gallerySelected);

		// Newest picks come first, so after these two taps entry 0 of the selected bar is grid
		// photo 1.
		click(grid, 0);
		click(grid, 1);
		click(bar, 0);
		click(grid, 1);
		// The bar's mark went with the photo deselected in the grid.
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.btnRemove).getVisibility());
		assertEquals(1, selected(gallery).size());
		assertEquals(((PhotoData) grid.getChildAt(0).getTag()).getFBImageID(), selected(gallery).get(0).getFBImageID());
		click(bar, 0);
		gallery.findViewById(R.id.btnRemove).performClick();
		assertEquals(0, selected(gallery).size());

		int max = gallery.getResources().getInteger(R.integer.MESSAGE_MAXUPLOAD);
		// One tap more than the maximum: the last tap is refused with the warning below and the
		// count stays at max.
		for (int i = 0; i <= max; i++)
			click(grid, i);
		assertEquals(max, selected(gallery).size());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(gallery.getString(R.string.MESSAGE_MAXUPLOAD), shadowOf(warning).getMessage().toString());

		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
		Host.back(album, gallery);
		album.findViewById(R.id.btnNext).performClick();
		PhotoEditActivity edit = (PhotoEditActivity) Host.next(album);
		List<PhotoData> picked = edit.getIntent().getParcelableArrayListExtra("image_ids");
		assertEquals(max, picked.size());
		// Grid photo max - 1 was the last accepted pick, so it leads the list handed to the edit
		// screen.
		assertEquals(((PhotoData) grid.getChildAt(max - 1).getTag()).getFBImageID(), picked.get(0).getFBImageID());
	}

	@Test
	public void showsTheErrorOfAnAlbumGoneAndRetries() throws Exception {
		Host.makePhotos(facebook, "Party", 3, BLUE);
		AlbumActivity album = albumScreen();
		File party = new File(facebook, "Party"), away = new File(temp.getRoot(), "away");
		// Moving the album folder away makes its photo request fail on open; it is moved back
		// before the retry.
		assertTrue(party.renameTo(away));
		FBGalleryActivity gallery = open(album, "Party");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(gallery.getString(R.string.FACEBOOK_REQUEST_PHOTO_ERROR), shadowOf(error).getMessage().toString());
		assertNull(((GridView) gallery.findViewById(R.id.gallery)).getAdapter());

		assertTrue(away.renameTo(party));
		// The dialog's negative button retries the request, which now finds the three photos and
		// fills the grid.
		press(error, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(error.isShowing());
		assertEquals(3, ((GridView) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void opensAnAlbumWithNoPhotos() throws Exception {
		assertTrue(new File(facebook, "Empty").mkdirs());
		AlbumActivity album = albumScreen();
		assertEquals("[Empty (0)]", titles((ListView) album.findViewById(R.id.albumsView)).toString());
		FBGalleryActivity gallery = open(album, "Empty");
		assertEquals(0, ((GridView) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
		// The one loading dialog has closed, and Next with nothing picked starts no screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, photoLoads());
		gallery.findViewById(R.id.btnNext).performClick();
		assertNull(started(gallery));
	}

	/** The album screen as the home screen's Create button opens it, its Facebook row tapped. */
	private AlbumActivity albumScreen() {
		SylaRenEntry home = launchHome();
		home.findViewById(R.id.btnview_created).performClick();
		AlbumActivity album = (AlbumActivity) Host.next(home);
		ListView list = (ListView) album.findViewById(R.id.albumsView);
		// The row titled exactly Facebook is tapped; that is what replaces the rows with the
		// Facebook album titles.
		click(list, titles(list).indexOf("Facebook"));
		return album;
	}

	/**
	 * Every row whose title is the name followed by " (" is tapped, so Party does not also match
	 * an album named Party2.
	 */
	private static FBGalleryActivity open(AlbumActivity album, String name) {
		ListView list = (ListView) album.findViewById(R.id.albumsView);
		List<String> titles = titles(list);
		for (int i = 0; i < titles.size(); i++)
			if (titles.get(i).startsWith(name + " ("))
				click(list, i);
		return (FBGalleryActivity) Host.next(album);
	}

	/**
	 * Only rows that are laid out are read, so an album scrolled off screen is missing from the
	 * result.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(text(list.getChildAt(i), R.id.title));
		return titles;
	}

	private static void click(AdapterView<?> view, int position) {
		// The position is turned into a child index by subtracting the first visible position, so
		// it must be on screen: with row 18 first visible, position 22 is child 4.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, 0);
		Host.settle();
	}

	private static void scroll(GridView grid, int position) {
		// Settling after setSelection lets the grid's scroll handling run, which is what asks for
		// the next page.
		grid.setSelection(position);
		Host.settle();
	}

	private static ArrayList<PhotoData> selected(FBGalleryActivity gallery) {
		return ((GalleryArrayAdapter) ((AdapterView<?>) gallery.findViewById(R.id.gallerySelected)).getAdapter()).getGalleries();
	}

	/** How many pages of photos the album screens asked Facebook for (each shows this dialog). */
	private static int photoLoads() {
		// Dialogs that have since closed are counted too, so the number is the total number of
		// loads so far in the test.
		int loads = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && "Loading photos from Facebook".equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage())))
				loads++;
		return loads;
	}

	private static void bigPhoto(File file, int colour) throws Exception {
		// 1200x900, large enough that the upload path scales it down, as the 600x450 check shows.
		Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static Bitmap download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}
}
