/*
 * Robolectric tests for the signed-in user's own galleries. Each test creates galleries on the
 * test service, signs in from the home screen and walks the list, preview, settings and editor as
 * a user would. It then checks both the screens and either the record read back through call() or
 * the Facebook feed. The helpers chain in that order: myGalleries() gives the list, open() a
 * preview, settings() the settings screen with one row tapped. Host.back() hands each screen the
 * result of the one above; recreated() stands in for screens Android rebuilt while covered.
 */
package com.sylaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.sylaren.AppTestBase;
import com.sylaren.stub.host.Host;
import com.sylaren.utils.MessageWS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** My Galleries: the signed-in user's galleries, their preview and settings (edit, post, delete). */
public class MyGalleriesTest extends AppTestBase {

	private static final int RED = Color.rgb(220, 40, 30), BLUE = Color.rgb(30, 60, 210);
	/**
	 * Positions of the Edit, Post and Delete rows that settings() taps. They go to getChildAt,
	 * which counts from the first visible row, so they match adapter positions only while the list
	 * is scrolled to the top.
	 */
	private static final int EDIT = 1, POST = 2, DELETE = 3;

	/** Signs in from the home screen's My Galleries button and opens the list. */
	private MyGalleriesActivity myGalleries() {
		// The My Galleries button signs in through the Facebook Session first, so settling comes
		// before the list is opened.
		SylaRenEntry home = launchHome();
		home.findViewById(R.id.btnview_myItems).performClick();
		Host.settle();
		// The list covers the home screen, which stops, as on a device.
		return (MyGalleriesActivity) Host.open(home);
	}

	/** The titles of the user's galleries as the service lists them. */
	private List<String> serviceTitles() throws Exception {
		// The service replies with a JSON array of gallery objects for this user id; the titles
		// keep the service's order.
		JSONArray galleries = new JSONArray(call(R.string.WS_FG_METHOD_GetMyPhotoGalleries, "facebookuid", Host.USER_ID));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < galleries.length(); i++)
			titles.add(galleries.getJSONObject(i).getString("title"));
		return titles;
	}

	/** Taps the gallery's cell and opens its preview. */
	private static HistoryPreviewActivity open(MyGalleriesActivity list, String title) {
		GridView grid = (GridView) list.findViewById(R.id.iview_feat_gallery);
		// Cells are keyed by title, so the title must be shown in the grid; a missing one gives a
		// null cell.
		View cell = cells(list).get(title);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		return (HistoryPreviewActivity) Host.next(list);
	}

	/** Opens the preview's settings and taps a row. */
	private static GallerySettingActivity settings(HistoryPreviewActivity preview, int row) {
		preview.findViewById(R.id.btnEdit).performClick();
		// Edit on the preview starts the settings screen; the row is then tapped by position and
		// settled, so its dialog or next screen is ready for the caller.
		GallerySettingActivity settings = (GallerySettingActivity) Host.next(preview);
		ListView rows = (ListView) settings.findViewById(R.id.gallerySetting);
		rows.performItemClick(rows.getChildAt(row), row, 0);
		Host.settle();
		return settings;
	}

	/** The screen as Android makes it anew (after a rotation) while covered: created and started, not yet resumed or shown. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> recreated(T activity) {
		// Built from the covered screen's own intent so the new instance has the same extras. It
		// stops after postCreate; the caller hands it the result with Host.back before calling
		// visible(), as Android delivers results before resume. The cast is unchecked because
		// getClass() gives a Class of some Activity subtype.
		return (ActivityController<T>) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).create().start().postCreate(null);
	}

	/** Picks a category as the user does: the category button, then an item of its list. */
	private static void pickCategory(GalleryEditActivity edit, int item) {
		edit.findViewById(R.id.btn_category).performClick();
		Host.settle();
		// The index is a position in the category dialog's list: from the tests below, 5 stores
		// Nature, and 0 leaves no category selected.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.settle();
	}

	/** The signed-in user's Facebook feed. */
	private static JSONArray feed() throws Exception {
		// The reply is kept in a one-element array because the callback runs later on the main
		// thread; Host.settle() must come first, or reply[0] is still null. The request has no
		// parameters, so only the active session's access token is sent.
		final Response[] reply = new Response[1];
		new Request(Session.getActiveSession(), "me/feed", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				reply[0] = response;
			}
		}).executeAsync();
		Host.settle();
		// A Graph list reply holds its entries in the data array.
		return reply[0].getGraphObject().getInnerJSONObject().getJSONArray("data");
	}

	@Test
	public void editedTitleReachesServiceAndGrid() throws Exception {
		String beach = createGallery("Beach", "Public", RED);
		createGallery("Lakes", "Public", BLUE);
		MyGalleriesActivity list = myGalleries();
		// Lakes, created second, is expected first.
		assertEquals("[Lakes, Beach]", cells(list).keySet().toString());

		HistoryPreviewActivity preview = open(list, "Beach");
		String url = shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl();
		// Here the preview URL also carries the user's Facebook id as fid, right after the cid.
		assertTrue(url, url.startsWith(context.getString(R.string.preview_url_html5) + "?cid=" + beach + "&fid=" + Host.USER_ID + "&"));
		GallerySettingActivity settings = settings(preview, EDIT);
		assertEquals("Beach", text(settings, R.id.title));
		// On a device the editor's first frame (whose spinner callback clears the category) comes
		// before the service's reply with the details.
		GalleryEditActivity edit = (GalleryEditActivity) Host.showNext(settings);
		// These details come from the service's reply after the editor's first frame; a Public
		// gallery shows as the Everyone button.
		assertEquals("Beach", text(edit, R.id.txt_title));
		assertEquals("About Beach", text(edit, R.id.txt_description));
		assertEquals("Travel", text(edit, R.id.btn_category));
		assertTrue(((RadioButton) edit.findViewById(R.id.privacy_everyone)).isChecked());

		((TextView) edit.findViewById(R.id.txt_title)).setText("Beach Days");
		edit.findViewById(R.id.btnSave).performClick();
		Host.settle();
		press(dialog("Saved Successfully"), AlertDialog.BUTTON_POSITIVE);
		// The stored record, read back by gallery id and user id, has the new title, while
		// description, category and privacy keep their old values.
		JSONObject saved = new JSONObject(call(R.string.EDIT_METHOD, "canvasid", beach, "facebookUID", Host.USER_ID));
		assertEquals("Beach Days", saved.getString("canvasTitle"));
		assertEquals("About Beach", saved.getString("canvasDescription"));
		assertEquals("Travel", saved.getString("category"));
		assertEquals("Public", saved.getString("privacy"));

		// Settings and preview, made anew while covered, get their results before they resume.
		edit.findViewById(R.id.btnBack).performClick();
		ActivityController<GallerySettingActivity> shown = recreated(settings);
		settings = shown.get();
		Host.back(settings, edit);
		shown.visible();
		assertEquals("Beach Days", text(settings, R.id.title));
		settings.findViewById(R.id.btnBack).performClick();
		// The preview is rebuilt the same way, and its Create button returns to the list, which
		// shows the new title in place of the old one.
		preview = recreated(preview).get();
		Host.back(preview, settings);
		preview.findViewById(R.id.btnCreate).performClick();
		Host.back(list, preview);
		assertEquals("[Lakes, Beach Days]", cells(list).keySet().toString());
	}

	@Test
	public void saveShowsValidationMessageUntilTitleAndCategoryAreGiven() throws Exception {
		String beach = createGallery("Beach", "Public", RED);
		GallerySettingActivity settings = settings(open(myGalleries(), "Beach"), EDIT);
		GalleryEditActivity edit = (GalleryEditActivity) Host.showNext(settings);

		((TextView) edit.findViewById(R.id.txt_title)).setText("");
		pickCategory(edit, 1);
		pickCategory(edit, 0);
		edit.findViewById(R.id.btnSave).performClick();
		Host.settle();
		String separator = System.getProperty("line.separator");
		press(dialog("Please enter a title " + separator + "Category not selected " + separator), AlertDialog.BUTTON_POSITIVE);
		// The refused save leaves the stored title as Beach.
		assertEquals("Beach", new JSONObject(call(R.string.EDIT_METHOD, "canvasid", beach, "facebookUID", Host.USER_ID)).getString("canvasTitle"));

		((TextView) edit.findViewById(R.id.txt_title)).setText("Woods");
		// Item 5 stores Nature, and the Only Me button stores Private.
		pickCategory(edit, 5);
		((RadioButton) edit.findViewById(R.id.privacy_onlyme)).performClick();
		edit.findViewById(R.id.btnSave).performClick();
		Host.settle();
		press(dialog("Saved Successfully"), AlertDialog.BUTTON_POSITIVE);
		JSONObject saved = new JSONObject(call(R.string.EDIT_METHOD, "canvasid", beach, "facebookUID", Host.USER_ID));
		assertEquals("Woods", saved.getString("canvasTitle"));
		assertEquals("Nature", saved.getString("category"));
		assertEquals("Private", saved.getString("privacy"));
	}

	@Test
	public void deletedGalleryLeavesGridAndService() throws Exception {
		createGallery("Beach", "Public", RED);
		createGallery("Lakes", "Public", BLUE);
		MyGalleriesActivity list = myGalleries();
		HistoryPreviewActivity preview = open(list, "Beach");
		GallerySettingActivity settings = settings(preview, DELETE);

		// Delete asks first. After both dialogs the service lists only Lakes, and going back
		// through the preview leaves only Lakes in the grid.
		press(dialog("Are you sure you want to delete this?"), AlertDialog.BUTTON_POSITIVE);
		press(dialog("Deleted Successfully"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("[Lakes]", serviceTitles().toString());
		Host.back(preview, settings);
		Host.back(list, preview);
		assertEquals("[Lakes]", cells(list).keySet().toString());
	}

	@Test
	public void postingPublicGalleryReachesFeedAndPrivateIsRefused() throws Exception {
		String beach = createGallery("Beach", "Public", RED);
		createGallery("Diary", "Private", BLUE);
		MyGalleriesActivity list = myGalleries();

		// Diary is Private, so posting it is refused with a message naming the privacy values that
		// allow it, and the feed stays empty.
		HistoryPreviewActivity preview = open(list, "Diary");
		GallerySettingActivity settings = settings(preview, POST);
		press(dialog("Do you want to post to Facebook?"), AlertDialog.BUTTON_POSITIVE);
		String refused = message();
		assertTrue(refused, refused.contains("privacy setting must be set to 'Everyone' or 'Only My Friends'"));
		assertEquals(0, feed().length());
		// Back out of settings and preview to the list before trying the public gallery.
		settings.findViewById(R.id.btnBack).performClick();
		Host.back(preview, settings);
		preview.findViewById(R.id.btnCreate).performClick();
		Host.back(list, preview);

		settings(open(list, "Beach"), POST);
		press(dialog("Do you want to post to Facebook?"), AlertDialog.BUTTON_POSITIVE);
		// Success is only shown, not pressed. The feed then holds one post whose message is the
		// title and whose link names this gallery's cid.
		dialog("Posted Successfully");
		JSONArray feed = feed();
		assertEquals(1, feed.length());
		assertEquals("Beach", feed.getJSONObject(0).getString("message"));
		assertTrue(feed.getJSONObject(0).getString("link").contains("cid=" + beach + "&"));
	}

	@Test
	public void listShowsOnlyOwnGalleriesRefreshReloadsBackAndCreateGoHome() throws Exception {
		createGallery("Beach", "Public", RED);
		MessageWS ws = new MessageWS(context);
		// A gallery owned by another account, so the list is shown to hold only the signed-in
		// user's galleries.
		ws.createGallery("200002", ws.createAccount("200002", "Sam", "Other"), "Travel", "Elsewhere", "Not mine", "Public");
		MyGalleriesActivity list = myGalleries();
		Map<String, View> cells = cells(list);
		assertEquals("[Beach]", cells.keySet().toString());
		assertColour(RED, thumbnail(cells.get("Beach")), 16);

		// A private gallery still shows in its owner's list once textView1 is tapped to reload it.
		createGallery("Lakes", "Private", BLUE);
		list.findViewById(R.id.textView1).performClick();
		Host.settle();
		cells = cells(list);
		assertEquals("[Lakes, Beach]", cells.keySet().toString());
		assertColour(BLUE, thumbnail(cells.get("Lakes")), 16);

		// The back press and the Create button both start the home screen; Create also finishes
		// the list.
		list.onBackPressed();
		assertEquals(SylaRenEntry.class.getName(), started(list));
		list.findViewById(R.id.btnCreate).performClick();
		assertEquals(SylaRenEntry.class.getName(), started(list));
		assertTrue(list.isFinishing());
	}
}
