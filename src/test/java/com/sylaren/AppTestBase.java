package com.sylaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.sylaren.android.R;
import com.sylaren.android.SylaRenEntry;
import com.sylaren.stub.host.Host;
import com.sylaren.stub.service.SylaRenService;
import com.sylaren.utils.Global;
import com.sylaren.utils.JsonParser;
import com.sylaren.utils.MessageWS;
import com.sylaren.web.ImageWebUpload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs each test as the start does: the service stand-in on the app's port, with an empty
 * Facebook photos folder, an empty device photo library and, as a new process has, an empty
 * thumbnail cache (photo ids restart in every test's library).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Each test gets new folders, deleted afterwards, so photo files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected Context context;
	protected SylaRenService service;
	protected File photos;
	protected File facebook;

	@Before
	public void startHost() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The Facebook session is static, so a session left by an earlier test would otherwise be
		// seen here.
		Session.setActiveSession(null);
		// Photo ids restart in every test's library, so a cached thumbnail kept under a reused id
		// would show another test's picture.
		ReflectionHelpers.setStaticField(Global.class, "mCache", null);
		photos = temp.newFolder("photos");
		facebook = temp.newFolder("facebook");
		// stopHost stops this service after every test, even a failed one.
		service = Host.startService(facebook);
		Host.registerPhotos(photos);
	}

	@After
	public void stopHost() {
		service.stop();
	}

	/**
	 * Makes a gallery of the signed-in user as the app does (CreateAccount, the photos' upload,
	 * CreateGallery) and returns its canvas id. Photo i is a plain picture of colours[i].
	 */
	protected String createGallery(String title, String privacy, int... colours) throws Exception {
		// The account is made first because its canvas id is needed by every upload below.
		String canvas = new MessageWS(context).createAccount(Host.USER_ID, "Alex", "Tester");
		for (int i = 0; i < colours.length; i++) {
			// Each photo is a single flat colour, so its centre pixel still shows that colour
			// after JPEG and scaling.
			Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			photo.eraseColor(colours[i]);
			new ImageWebUpload(context).send(photo, Host.USER_ID, canvas, context.getString(R.string.FORM_IMAGE_UPLOAD),
					"photo" + i + ".jpg", title + " photo " + i, "", 0);
		}
		new MessageWS(context).createGallery(Host.USER_ID, canvas, "Travel", title, "About " + title, privacy);
		return canvas;
	}

	/** The service's reply to a SOAP method, the parameters given as name, value pairs. */
	protected String call(int method, String... params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Parameters must come in name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException. LinkedHashMap keeps them in the order given.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		String url = context.getString(R.string.WS_URL);
		return new JsonParser(url, context.getString(R.string.WS_NAMESPACE), context.getString(method), map).getStringFromUrl(url);
	}

	/** The home screen as the app starts, settled. */
	protected static SylaRenEntry launchHome() {
		SylaRenEntry home = Robolectric.buildActivity(SylaRenEntry.class).setup().get();
		Host.settle();
		return home;
	}

	/**
	 * The featured grid's cells as laid out on screen, title to cell; their thumbnails load while
	 * the host settles.
	 */
	protected static Map<String, View> cells(Activity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.iview_feat_gallery);
		// An explicit 480x800 measure and layout gives the grid a size, so it creates its child
		// cells.
		activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		activity.getWindow().getDecorView().layout(0, 0, 480, 800);
		// Settling lets the thumbnail loads started by the layout finish before the cells are
		// read.
		Host.settle();
		Map<String, View> cells = new LinkedHashMap<String, View>();
		// Only the laid-out children are read. When two cells share a title, the later cell
		// replaces the earlier one under that key.
		for (int i = 0; i < grid.getChildCount(); i++)
			cells.put(text(grid.getChildAt(i), R.id.fav_preview_text), grid.getChildAt(i));
		return cells;
	}

	/** The colour in the middle of the picture a grid cell shows. */
	protected static int thumbnail(View cell) {
		// The image must hold a BitmapDrawable; any other drawable throws ClassCastException in
		// centre.
		return centre(((ImageView) cell.findViewById(R.id.fav_preview_image)).getDrawable());
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The message of the latest alert dialog. */
	protected static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** The latest alert dialog, showing the message. */
	protected static AlertDialog dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, message());
		assertTrue(dialog.isShowing());
		return dialog;
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.settle();
	}

	/** The class of the activity from started last (taken off its list), null when none. */
	protected static String started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// start, or null.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	protected static int centre(Bitmap bitmap) {
		// Integer halves are used, so a 320x240 bitmap is read at 160, 120.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	protected static int centre(Drawable drawable) {
		return centre(((BitmapDrawable) drawable).getBitmap());
	}

	/** The colours match, each channel within less than the given error (JPEG's). */
	protected static void assertColour(int expected, int actual, int within) {
		// Alpha is masked off, so the message shows six hex digits.
		String message = String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF);
		// Each channel's difference must be strictly below within; alpha is not compared.
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < within
				&& Math.abs(Color.green(expected) - Color.green(actual)) < within
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < within);
	}

	/** One touch event; xy holds each pointer's x, y. */
	protected static void touch(View view, int action, float... xy) {
		// A trailing odd value in xy is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal the pointer indices, 0 to count - 1.
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same. The remaining arguments are meta state, button
		// state, x and y precision 1, device, edge flags, source and flags, all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
