package com.sylaren;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.Session;
import com.sylaren.android.R;
import com.sylaren.stub.host.Host;
import com.sylaren.stub.service.SylaRenService;
import com.sylaren.utils.JsonParser;
import com.sylaren.utils.MessageWS;
import com.sylaren.web.ImageWebUpload;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs each test as the start does: the service stand-in on the app's port, with an empty
 * Facebook photos folder, and an empty device photo library.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected Context context;
	protected SylaRenService service;
	protected File photos;
	protected File facebook;

	@Before
	public void startHost() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Session.setActiveSession(null);
		photos = temp.newFolder("photos");
		facebook = temp.newFolder("facebook");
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
		String canvas = new MessageWS(context).createAccount(Host.USER_ID, "Alex", "Tester");
		for (int i = 0; i < colours.length; i++) {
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
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		String url = context.getString(R.string.WS_URL);
		return new JsonParser(url, context.getString(R.string.WS_NAMESPACE), context.getString(method), map).getStringFromUrl(url);
	}
}
