/*
 * Uploads a list of images in the background, one multipart POST for each image not yet marked as
 * saved on the server, and marks each image with the result. Each image is read through the
 * ContentResolver obtained in onPreExecute, then resized, rotated and encoded as JPEG. It is
 * posted with the user id, canvas id, title and description, and the server's reply body, parsed
 * as a boolean, is the result. Progress and completion are shown in views of the hosting activity,
 * so the context passed in must be an Activity. onPostExecute sets hasFailure if any image is
 * still unsaved, then sets isCompleted.
 */
package com.sylaren.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylaren.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileUploadTask extends
		AsyncTask<ArrayList<ImageData>, Integer, ArrayList<ImageData>> {

	private Context context = null;
	private String target = "";
	private ArrayList<ImageData> images = null;
	private ContentResolver resolver;
	private String userid = "";
	private String canvasid = "";

	public FileUploadTask(Context context, String targetURL, String userid, String canvasid) {
		this.context = context;
		target = targetURL;
		this.userid = userid;
		this.canvasid = canvasid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		resolver = context.getContentResolver();
	}

	@Override
	protected ArrayList<ImageData> doInBackground(
			ArrayList<ImageData>... params) {
		// Only the first list passed to execute is used.
		int fileCount = params[0].size();
		this.images = params[0];
		// Progress values are (files done, total); onProgressUpdate shows the count and, as
		// thumbnail, the image uploaded next.
		publishProgress(0, fileCount);
		for (int i = 0; i < fileCount; i++) {
			try {
				// Images already saved are skipped, so running the task again on the returned list
				// retries only the failures.
				if (!params[0].get(i).IsServerSaved()) {
					boolean result = send(target, params[0].get(i).getPath(),
							params[0].get(i).getFilename(), params[0].get(i)
									.getTitle(), params[0].get(i)
									.getDescription(), params[0].get(i)
									.getRotation());
					params[0].get(i).SetServerSaved(result);
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory or any exception leaves the image's saved flag unchanged,
				// and the loop moves on to the next image.
				Log.d("sylaren", "file upload class: out of memory exception");
			} catch (Exception e) {
				Log.d("sylaren", "file upload class: other exception "
						+ params[0].get(i).IsServerSaved() + " "
						+ e.getLocalizedMessage());
			}
			// Example: with three images, progress goes (0,3), (1,3), (2,3), (3,3), whether each
			// upload succeeded or not.
			publishProgress(i + 1, fileCount);
		}
		return params[0];
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);

		TextView tview = (TextView) ((Activity) context)
				.findViewById(R.id.lbl_loadingTitle);
		tview.setText("Uploading Photos ...");

		// After the last file (or with an empty list) the thumbnail is left as it is.
		if (this.images != null && progress[0] < this.images.size()) {
			ImageView iview = (ImageView) ((Activity) context)
					.findViewById(R.id.iview_loadingImage);

			iview.setImageBitmap(this.images.get(progress[0])
					.getThumbnail());
		}

		tview = (TextView) ((Activity) context)
				.findViewById(R.id.lbl_loadingDetail);
		tview.setText("Total File Uploaded : " + progress[0]
				+ " out of " + progress[1]);
	}

	@Override
	protected void onPostExecute(ArrayList<ImageData> result) {
		super.onPostExecute(result);
		// End process
		TextView tview = (TextView) ((Activity) context)
				.findViewById(R.id.lbl_loadingDetail);
		tview.setText("Upload Completed");

		for (int i = 0; i < result.size(); i++) {
			if (!result.get(i).IsServerSaved()) {
				// The flag is only ever set to true, so one unsaved image is enough to report a
				// failure.
				hasFailure = true;
			}
		}

		isCompleted = true;
	}

	/**
	 * Both flags are written in onPostExecute on the main thread. isCompleted is set after
	 * hasFailure, so once it is true, hasFailure no longer changes.
	 */
	public boolean hasFailure = false;
	public boolean isCompleted = false;

	private boolean send(String targetURL, String path, String filename,
			String title, String description, Integer rotation) throws Exception {

		String packageName = context.getPackageName();

		Bitmap image = null;
		// Example: the package com.photostory.android resizes with 600 and 800, and any other
		// package with 600 and 450.
		if (packageName.equals("com.photostory.android")) {
			image = ImageManupulator.ImageResizing(resolver, path, 600, 800);

		} else {
			image = ImageManupulator.ImageResizing(resolver, path, 600, 450);
		}

		if (image == null)
			return false;

		Matrix mat = new Matrix();
		// postRotate takes degrees, so a rotation of 90 turns the image a quarter turn.
		// createBitmap with filtering on smooths the rotated pixels.
		mat.postRotate(rotation);
		Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
				image.getHeight(), mat, true);

		if (rotated == null)
			return false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		rotated.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] byte_arr = baos.toByteArray();

		Log.w("Byte size", " Total = " + byte_arr.length);

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(targetURL);

		String serverResponse;
		try {
			InputStreamBody inputBody = new InputStreamBody(
					new ByteArrayInputStream(byte_arr), filename + ".jpg");

			MultipartEntity mEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			mEntity.addPart("user-file", inputBody);
			// FacebookUID and canvasID are added only when they are non-empty. Title and
			// description are always sent, and the file part is named filename plus .jpg.
			if (userid != null
					&& !userid.equals("")) {
				StringBody id = new StringBody(userid);
				mEntity.addPart("FacebookUID", id);
			}

			if (canvasid != null
					&& !canvasid.equals("")) {
				StringBody canvasBody = new StringBody(canvasid);
				mEntity.addPart("canvasID", canvasBody);
			}

			StringBody bodytitle = new StringBody(title);
			mEntity.addPart("title", bodytitle);

			StringBody bodyDescription = new StringBody(description);
			mEntity.addPart("description", bodyDescription);

			post.setEntity(mEntity);

			Log.w("============ file upload ===", "Begin Upload");

			HttpResponse httpResponse = client.execute(post);

			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			httpResponse.getEntity().writeTo(outstream);
			byte[] byteResponse = outstream.toByteArray();
			// The reply is decoded with the platform's default charset.
			serverResponse = new String(byteResponse);

			Log.w("============ file upload ===", serverResponse
					+ " ========= " + httpResponse.getStatusLine());
		} catch (Exception e) {
			// something went wrong. connection with the server error
			Log.w("============", String.valueOf(e.getMessage()));
			return false;
		} finally {
			// This runs on success and on failure: the connection manager is shut down and both
			// bitmaps are recycled, so neither bitmap may be used after this point.
			client.getConnectionManager().shutdown();
			image.recycle();
			rotated.recycle();
		}

		baos.flush();
		baos.close();

		// Example: a body of true in any letter case gives true; false, an empty body, true
		// followed by a newline, or a JSON reply all give false.
		return Boolean.parseBoolean(serverResponse);
	}
}
