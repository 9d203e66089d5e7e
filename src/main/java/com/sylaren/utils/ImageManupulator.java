package com.sylaren.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap resizing for the photo screens and the upload. Every method returns a new, mutable
 * bitmap and leaves its argument as it is, so callers may recycle the argument afterwards (and
 * Bitmap.createBitmap with a rotation always copies the result). A null bitmap, or a file or
 * byte array that does not decode, gives null. The ContentResolver is not needed.
 */
public class ImageManupulator {

	/**
	 * Decodes the file scaled down to fit within width x height, keeping its aspect ratio. A large
	 * photo is decoded with inSampleSize first so it does not exhaust memory.
	 */
	public static Bitmap ImageResizing(ContentResolver resolver, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For a 4000x3000 file fitted to 1000x1000, 4000/2 and 4000/4 still reach 1000 but 4000/8
		// does not, so the sample is 4 and the decode is 1000x750.
		options.inSampleSize = sampleSize(options, width, height);
		// The second pass decodes the pixels, already reduced by inSampleSize.
		options.inJustDecodeBounds = false;
		return fitAndRecycle(BitmapFactory.decodeFile(path, options), width, height);
	}

	/**
	 * The same for an encoded image held in memory (a downloaded photo).
	 */
	public static Bitmap ImageResizing(ContentResolver resolver, byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return fitAndRecycle(BitmapFactory.decodeByteArray(data, 0, data.length, options), width, height);
	}

	/**
	 * A copy of the bitmap scaled down to fit within width x height, keeping its aspect ratio.
	 */
	public static Bitmap ImageResizing(ContentResolver resolver, Bitmap bitmap, int width, int height) {
		return fit(bitmap, width, height, false);
	}

	/**
	 * A copy scaled down to fit within width x height, keeping its aspect ratio; a bitmap that
	 * already fits keeps its size.
	 */
	public static Bitmap ResizeImage(Bitmap bitmap, float width, float height) {
		return fit(bitmap, width, height, false);
	}

	/**
	 * A copy scaled up or down so it just fits within width x height, keeping its aspect ratio.
	 */
	public static Bitmap ResizeImageAlwayModify(Bitmap bitmap, float width, float height) {
		return fit(bitmap, width, height, true);
	}

	/**
	 * The largest centred square of the bitmap, scaled to size x size.
	 */
	public static Bitmap ResizeAndCropSquare(Bitmap bitmap, float size) {
		if (bitmap == null)
			return null;
		// The square's side is the shorter edge, and the longer edge is trimmed equally on both
		// sides. A 320x240 bitmap gives left 40, top 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		// A fractional size is rounded, so 99.5 gives a 100x100 result.
		return draw(bitmap, new Rect(left, top, left + side, top + side), Math.round(size), Math.round(size));
	}

	// Largest power of two that still leaves the decoded image at least as big as its fitted size
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)
			sample *= 2;
		return sample;
	}

	/**
	 * The decoded bitmap is only an intermediate. fit always draws into a new bitmap, so recycling
	 * the decoded one leaves the result intact.
	 */
	private static Bitmap fitAndRecycle(Bitmap decoded, int width, int height) {
		Bitmap result = fit(decoded, width, height, false);
		if (decoded != null)
			decoded.recycle();
		return result;
	}

	private static Bitmap fit(Bitmap bitmap, float width, float height, boolean enlarge) {
		if (bitmap == null)
			return null;
		// The tighter side decides the scale. A 640x480 bitmap fitted to 320x320 gives min(0.5,
		// 0.667) = 0.5, so the result is 320x240.
		float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
		// Without enlarge, a bitmap that already fits is copied at its own size.
		if (!enlarge && scale > 1.0f)
			scale = 1.0f;
		// The floor of 1 keeps createBitmap from getting a zero size when a very thin image scales
		// down.
		return draw(bitmap, null, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)));
	}

	// Draws the source part of the bitmap (all of it when null) into a new width x height bitmap
	private static Bitmap draw(Bitmap bitmap, Rect source, int width, int height) {
		// createBitmap with a config gives a mutable bitmap, whatever the source's config.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the scaling. A null source draws the whole bitmap, stretched
		// onto the destination.
		new Canvas(result).drawBitmap(bitmap, source, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
