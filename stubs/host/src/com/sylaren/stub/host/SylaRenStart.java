/*
 * Starts the app as Android's launcher would, with Robolectric as its host: the service
 * stand-in on this machine (or the one already running there), the device photo library
 * stand-in, then SylaRenEntry created, started, resumed and visible. Prints what the home screen
 * shows and writes a screenshot to target/home.png.
 *
 *   mvn -B test -Dtest=SylaRenStart [-Dphotos=DIR] [-Dfacebook.photos=DIR]
 */
package com.sylaren.stub.host;

import android.graphics.Color;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sylaren.android.R;
import com.sylaren.android.SylaRenEntry;
import com.sylaren.stub.service.SylaRenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;

@RunWith(RobolectricTestRunner.class)
public class SylaRenStart {

	@Test
	public void start() throws Exception {
		File photos = folder("photos", "target/start/photos");
		File facebook = folder("facebook.photos", "target/start/facebook");
		SylaRenService service = null;
		try {
			service = Host.startService(facebook);
		} catch (BindException e) {
			System.out.println("Using the service already running on the app's port");
		}
		Host.registerPhotos(photos);

		// A plain intent to the class, not the MAIN and LAUNCHER intent a launcher sends.
		SylaRenEntry home = Robolectric.buildActivity(SylaRenEntry.class).setup().get();
		Host.settle();

		System.out.println("Home screen:");
		System.out.println("  [" + ((Button) home.findViewById(R.id.btnview_created)).getText() + "]");
		System.out.println("  [" + ((Button) home.findViewById(R.id.btnview_myItems)).getText() + "]");
		System.out.println("  " + ((TextView) home.findViewById(R.id.lbl_textlabel)).getText());
		GridView grid = (GridView) home.findViewById(R.id.iview_feat_gallery);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.fav_preview_text);
			System.out.println("  gallery: " + title.getText());
		}
		File png = new File("target/home.png");
		Host.screenshot(home, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		if (service != null)
			service.stop();
	}

	/** The folder a property names, else a small one made here with a few generated photos. */
	private static File folder(String property, String made) throws Exception {
		if (System.getProperty(property) != null)
			return new File(System.getProperty(property));
		File dir = new File(made);
		if (!dir.exists()) {
			Host.makePhotos(dir, "Camera", 3, Color.rgb(200, 60, 40));
			Host.makePhotos(dir, "Holidays", 2, Color.rgb(40, 90, 200));
		}
		return dir;
	}
}
