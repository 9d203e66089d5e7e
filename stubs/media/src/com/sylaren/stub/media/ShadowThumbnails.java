package com.sylaren.stub.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Stands in for the device's thumbnail service behind MediaStore.Images.Thumbnails.getThumbnail
 * (on Android 15 ContentResolver.loadThumbnail and ImageDecoder, which fail under Robolectric): it
 * looks the image's _data up through the media provider and returns that file decoded, cut to its
 * centre square and scaled to a 96x96 micro thumbnail, or null when the id or the file is unknown.
 * Applied to every test and to the start by src/test/resources/robolectric.properties.
 */
@Implements(MediaStore.Images.Thumbnails.class)
public class ShadowThumbnails {

	/**
	 * Kind and options are ignored: MINI_KIND also gets 96x96, not the platform's 512x384.
	 */
	@Implementation
	protected static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + " = " + origId, null, null);
		if (cursor == null)
			return null;
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return null;
		// Centre square scaled to 96x96, as the platform's micro thumbnails (ThumbnailUtils'
		// extractThumbnail draws through a Canvas and gives transparent pixels under Robolectric)
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, 96, 96, true);
	}
}
