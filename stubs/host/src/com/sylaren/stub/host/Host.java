/*
 * Stands in for the part of the Android host that Robolectric does not play: it runs the
 * IntentServices the app starts (one at a time, on a worker thread, as Android does), lets the
 * app's AsyncTasks and threads finish while the main looper delivers their results and
 * broadcasts, and draws an activity's window to a PNG file. Shared by the start and the tests.
 */
package com.sylaren.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sylaren.android.R;
import com.sylaren.stub.media.MediaProvider;
import com.sylaren.stub.service.SylaRenService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class Host {

	private Host() {
	}

	/** The Facebook user the service stand-in signs in. */
	public static final String USER_ID = "100001";

	/**
	 * Starts the service stand-in at the port the app's strings name, its Facebook albums being
	 * the subfolders of facebookPhotos.
	 */
	public static SylaRenService startService(File facebookPhotos) throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.WS_URL)).getPort();
		SylaRenService service = new SylaRenService(port, facebookPhotos, USER_ID, "Alex", "Tester");
		service.start();
		return service;
	}

	/** Makes the device's photo library the image files under folder, one album a subfolder. */
	public static void registerPhotos(File folder) {
		Robolectric.setupContentProvider(MediaProvider.class, "media").index(folder);
	}

	/** Writes count plain JPEG photos of the given colours into folder/album. */
	public static void makePhotos(File folder, String album, int count, int color) throws Exception {
		File dir = new File(folder, album);
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color + i * 0x20);
			OutputStream out = new FileOutputStream(new File(dir, album + i + ".jpg"));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Repeats until nothing is left to do for a while: runs the due main-looper messages, the
	 * services the app has started, and waits for its background tasks.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 15 && System.currentTimeMillis() < deadline) {
			boolean busy = false;
			if (!main.isIdle()) {
				main.idle();
				busy = true;
			}
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				runService(started);
				busy = true;
			}
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || threadsRunning())
				busy = true;
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Launches, as Android would, the activity that from started last (created, started,
	 * resumed, visible) and lets it settle; null when from started none.
	 */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Activity activity = (Activity) Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Launches, as Android does, the activity from started while from goes to the background:
	 * from pauses, the new one comes up, from stops.
	 */
	public static Activity open(Activity from) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
		Activity next = next(from);
		// From gets no onSaveInstanceState before it stops, unlike Android.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(from);
		settle();
		return next;
	}

	/**
	 * Launches the activity from started with its AsyncTasks held until it is up (on a device its
	 * first frame comes long before any reply), and lets it settle.
	 */
	public static Activity showNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Activity activity = show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Launches the activity with the intent, its AsyncTasks held until it is up; not settled. */
	public static <T extends Activity> T show(Class<T> type, Intent intent) {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		return activity;
	}

	/**
	 * Closes the finished child as Android does: it pauses, the parent starts again if it had
	 * stopped, gets its result and comes to the front if it had paused, the child is destroyed;
	 * then lets the parent settle.
	 */
	public static void back(Activity parent, Activity child) {
		if (!child.isFinishing())
			throw new IllegalStateException(child + " has not finished");
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(child);
		if (ReflectionHelpers.<Boolean> getField(parent, "mStopped")) {
			ShadowInstrumentation.getInstrumentation().callActivityOnRestart(parent);
			ShadowInstrumentation.getInstrumentation().callActivityOnStart(parent);
		}
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (!parent.isResumed())
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(parent);
		// The child skips onStop, which Android calls before onDestroy.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(child);
		settle();
	}

	/** Whether a plain thread the app (or a stand-in) started is still running. */
	private static boolean threadsRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.isAlive() && thread.getName().matches("Thread-\\d+"))
				return true;
		return false;
	}

	/** Creates the started IntentService and hands it the intent on a worker thread. */
	public static void runService(final Intent intent) {
		try {
			// Each intent gets a new service, created and destroyed around it, and onStartCommand
			// is never called; Android keeps one instance while intents queue.
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			@SuppressWarnings({ "unchecked", "rawtypes" })
			final IntentService service = (IntentService) Robolectric.buildIntentService((Class) type, intent).create().get();
			final Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handle.invoke(service, intent);
					} catch (Exception e) {
						// On Android an uncaught exception here ends the app; here it is only
						// printed and the service is still destroyed.
						e.printStackTrace();
					}
				}
			});
			worker.start();
			worker.join();
			service.onDestroy();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lays the activity's window out at the screen's size and returns what it draws. */
	public static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes what the activity's window draws as a PNG. */
	public static void screenshot(Activity activity, File png) throws Exception {
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
