/*
 * Robolectric tests that drive the home screen, SylaRenEntry, as a user would. Galleries are
 * created on the test service through AppTestBase, then the screen is launched and its featured
 * grid, buttons, label and options menu are tapped. Each assertion checks what the screen shows or
 * which screen it starts next. Clicks are followed by Host.settle() before anything is read, since
 * Session status callbacks reach the main thread later. Signing in goes through the static active
 * Session, so the login test changes state that the other screens also read.
 */
package com.sylaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.Session;
import com.sylaren.AppTestBase;
import com.sylaren.stub.host.Host;
import com.sylaren.utils.FacebookAdapter;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The home screen: featured galleries, their preview, the buttons, the menu and the offline dialogs. */
public class HomeScreenTest extends AppTestBase {

	/**
	 * Three clearly different colours, one per gallery, so a thumbnail's colour shows which
	 * gallery it was drawn from, both when first fetched and when read back from the cache.
	 */
	private static final int RED = Color.rgb(220, 40, 30), BLUE = Color.rgb(30, 60, 210), GREEN = Color.rgb(40, 180, 60);

	/** The options menu as the window builds and prepares it. */
	private static Menu menu(Activity activity) {
		// A fresh menu on each call: onCreatePanelMenu fills it through the activity's
		// onCreateOptionsMenu, and onPreparePanel runs onPrepareOptionsMenu. Titles the screen
		// sets there, such as the login item's, therefore match the current sign-in state rather
		// than the inflated default.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/**
	 * The menu is built anew, so the item found is the prepared one, and it is dispatched through
	 * onMenuItemSelected as a tap on the options panel would be. The id must be in the menu, since
	 * findItem gives null otherwise. Host.settle() follows so callers can assert on the outcome at
	 * once.
	 */
	private static void select(Activity activity, int item) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(item));
		Host.settle();
	}

	@Test
	public void featuredGalleriesShowAndOpenTheirPreview() throws Exception {
		// The id returned for Beach is what the preview URL must carry as cid.
		String beach = createGallery("Beach", "Public", RED, GREEN);
		createGallery("Lakes", "Public", BLUE);
		// Notification 7 is posted first and its id is passed in the launch intent, so the
		// assertion after launch shows that the home screen cancels the notification it was opened
		// from.
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(7, new Notification());

		ActivityController<SylaRenEntry> controller = Robolectric.buildActivity(SylaRenEntry.class,
				new Intent(context, SylaRenEntry.class).putExtra(SylaRenEntry.NOTIFICATION_ID, 7)).setup();
		SylaRenEntry home = controller.get();
		Host.settle();
		assertNull(shadowOf(notifications).getNotification(7));
		Map<String, View> cells = cells(home);
		assertEquals(2, cells.size());
		assertColour(RED, thumbnail(cells.get("Beach")), 16);
		assertColour(BLUE, thumbnail(cells.get("Lakes")), 16);

		GridView grid = (GridView) home.findViewById(R.id.iview_feat_gallery);
		View cell = cells.get("Beach");
		// The grid's own position for the cell is used, so the click reaches the item listener as
		// a tap on Beach would, wherever Beach sits in the grid.
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		Activity preview = Host.next(home);
		assertTrue(preview instanceof HistoryPreviewActivity);
		String url = shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the prefix is fixed: the cid must be followed by a further parameter, whose value
		// the test leaves open.
		assertTrue(url, url.startsWith(context.getString(R.string.preview_url_html5) + "?cid=" + beach + "&"));

		// Back home with the service gone, the thumbnails come from the file cache.
		service.stop();
		// A full pause-to-resume cycle, as on returning from the preview; the cells are read again
		// afterwards rather than reusing the views found before.
		controller.pause().stop().restart().start().resume();
		cells = cells(home);
		assertColour(RED, thumbnail(cells.get("Beach")), 16);
		assertColour(BLUE, thumbnail(cells.get("Lakes")), 16);
	}

	@Test
	public void featuredLabelReloadsTheList() throws Exception {
		createGallery("Beach", "Public", RED);
		SylaRenEntry home = launchHome();
		// Lakes is created after the screen has loaded, so the grid still holds only Beach until
		// the label is tapped.
		createGallery("Lakes", "Public", BLUE);
		assertEquals(1, cells(home).size());

		home.findViewById(R.id.lbl_textlabel).performClick();
		Host.settle();
		Map<String, View> cells = cells(home);
		assertEquals(2, cells.size());
		assertColour(BLUE, thumbnail(cells.get("Lakes")), 16);
	}

	@Test
	public void withoutNetworkButtonsAlertAndLabelOffersRefresh() throws Exception {
		createGallery("Beach", "Public", RED);
		SylaRenEntry home = launchHome();
		// The current network is kept so it can be put back later; with no active network the
		// screen treats the device as offline.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		for (int button : new int[] { R.id.btnview_created, R.id.btnview_myItems }) {
			// Cleared on each pass so getLatestDialog returns the alert from this button, not the
			// one left by the previous button.
			ShadowDialog.reset();
			home.findViewById(button).performClick();
			Host.settle();
			Dialog alert = ShadowDialog.getLatestDialog();
			assertEquals(context.getString(R.string.ALERT_INTERNET_UNAVAILABLE),
					((TextView) alert.findViewById(R.id.textView1)).getText().toString());
		}
		// Neither button started another screen while offline.
		assertNull(started(home));

		// A new gallery is made while offline, so the count of 1 below shows that the label asked
		// instead of reloading.
		createGallery("Lakes", "Public", BLUE);
		home.findViewById(R.id.lbl_textlabel).performClick();
		Host.settle();
		AlertDialog refresh = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to refresh the featured results?", shadowOf(refresh).getMessage().toString());
		assertEquals(1, cells(home).size());

		// The network is restored before Yes is pressed, so the reload it triggers can reach the
		// service and show both galleries.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		refresh.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(2, cells(home).size());
	}

	@Test
	public void buttonsOpenTheirScreensAndLabelsReturn() throws Exception {
		ActivityController<SylaRenEntry> controller = Robolectric.buildActivity(SylaRenEntry.class).setup();
		SylaRenEntry home = controller.get();
		Host.settle();
		// Create starts AlbumActivity straight away, with no settle needed.
		home.findViewById(R.id.btnview_created).performClick();
		assertEquals(AlbumActivity.class.getName(), started(home));

		// My Galleries opens only after settling, and by then the active session is open, so the
		// tap signs in before showing the list.
		home.findViewById(R.id.btnview_myItems).performClick();
		Host.settle();
		assertTrue(Host.next(home) instanceof MyGalleriesActivity);
		assertTrue(Session.getActiveSession().isOpened());

		// After the taps both buttons show a loading label; a stop and restart of the screen puts
		// their labels back from resources.
		TextView create = (TextView) home.findViewById(R.id.btnview_created), mine = (TextView) home.findViewById(R.id.btnview_myItems);
		assertEquals("Loading Photos ...", create.getText().toString());
		assertEquals("Loading Photos ...", mine.getText().toString());
		controller.pause().stop().restart().start().resume();
		assertEquals(context.getString(R.string.mainpage_btn_1), create.getText().toString());
		assertEquals(context.getString(R.string.mainpage_btn_2), mine.getText().toString());
	}

	@Test
	public void menuLoginItemFollowsTheSession() throws Exception {
		SylaRenEntry home = launchHome();
		assertEquals("Login to facebook", menu(home).findItem(R.id.menu_item_login).getTitle());

		select(home, R.id.menu_item_login);
		// Peeked rather than taken, so Host.next can still open the started screen; the flag shows
		// the home screen is brought back with any screens above it in the task cleared.
		Intent again = shadowOf(home).peekNextStartedActivity();
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity signedIn = Host.next(home);
		assertEquals("Logout from facebook", menu(signedIn).findItem(R.id.menu_item_login).getTitle());
		// Signing in stores the signed-in user's Facebook id.
		assertEquals(Host.USER_ID, Global.getFBID(context));

		// Selecting the item while signed in drops the active session. The adapter's logout then
		// empties the stored id and names, and the next screen started is a fresh home screen
		// offering login again.
		select(signedIn, R.id.menu_item_login);
		assertNull(Session.getActiveSession());
		((SylaRenEntry) signedIn).getFacebook().logout(signedIn);
		assertEquals("", Global.getFBID(context));
		assertEquals("", Global.getFBFirstname(context) + Global.getFBLastname(context));
		Activity signedOut = Host.next(signedIn);
		assertTrue(signedOut instanceof SylaRenEntry);
		assertEquals("Login to facebook", menu(signedOut).findItem(R.id.menu_item_login).getTitle());

		// Signing in through the older adapter tells its caller.
		final boolean[] told = { false };
		new FacebookAdapter(signedOut, null).authenticate(signedOut, new FacebookCallback() {
			public void resultingAction() { told[0] = true; }
			public void resultingCancelled() { }
		});
		Host.settle();
		assertTrue(told[0]);
	}

	@Test
	public void menuHelpHomeAndExit() throws Exception {
		SylaRenEntry home = launchHome();
		select(home, R.id.menu_item_help);
		Activity help = Host.next(home);
		assertTrue(help instanceof HelpActivity);
		assertEquals(context.getString(R.string.help_text), text(help, R.id.tv_text));

		// getNextStartedActivity takes the intent off the queue, so it is not seen again; Home
		// goes to SylaRenEntry with CLEAR_TOP.
		select(help, R.id.menu_item_home);
		Intent intent = shadowOf(help).getNextStartedActivity();
		assertEquals(SylaRenEntry.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Back finishes the help screen, and Exit finishes the home screen.
		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
		select(home, R.id.menu_item_exit);
		assertTrue(home.isFinishing());
	}
}
