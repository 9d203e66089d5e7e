/*
 * Holds one photo that comes either from the device media store, keyed by a native ID, or from
 * Facebook, keyed by an image ID and two URLs, and turns it into bitmaps. The object can travel
 * between components as a Parcelable. loadingImage picks the source: a non-empty Facebook image ID
 * selects the download path, otherwise the media-store path. Both full-image paths resize to a
 * size that depends on the running package, then rotate by the stored rotation. Both thumbnail
 * loaders first consult the shared BitmapLruCache from Global under a per-source key and fill it
 * on a miss.
 */
package com.sylaren.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.sylaren.android.R;
import com.sylaren.utils.Global;
import com.sylaren.utils.ImageManupulator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.senab.bitmapcache.BitmapLruCache;

/*
 * This class is Short Story Photo Data Object
 *	
 */
public class PhotoData implements Parcelable{
	
	private String mFBImageID = "";		// Photo ID when the photo is uploaded
	private String mThumbnailURL = "";		// Thumbnail Photo image URL
	private String mFBImageURL = "";		// Photo image URL
	private String mFBObjectID = "";		// Facebook Object ID which uniquely represent the photo object
	/**
	 * Used to build the native cache keys and the media-store query. It must stay non-null,
	 * because writeToParcel and loadingThumbnailFromNative unbox it.
	 */
	private Long mNativeID = (long) -1;	// = -1 , when the photo is null otherwise it is a valid photo
	private int mRotation = 0;	// keeps the photo rotation
	private String mTitle = "";	
	private String mDescription = "";
	private boolean mIsUploaded = false;
	
	private int mFBPhoto_width = 0;
	private int mFBPhoto_height = 0;
	
	// Specify the thread object of the running object
	private Thread mThread;

	public PhotoData(){}
	

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering either side
	 * would shift every later value into the wrong field.
	 */
	public PhotoData(Parcel in) {
		mFBImageID = in.readString();
		mThumbnailURL = in.readString();
		mFBImageURL = in.readString();
		mFBObjectID = in.readString();
		mNativeID = in.readLong();
		mRotation = in.readInt();
		mTitle = in.readString();
		mDescription = in.readString();
		// The flag travels as an int, 1 for true and 0 for false, since it is written with
		// writeInt.
		mIsUploaded = ( in.readInt() != 0)? true : false;
		mFBPhoto_width = in.readInt();
		mFBPhoto_height = in.readInt(); 
	}
	

	// Setter
	public void setFBImageID(String value) {mFBImageID = value; }
	public void setNativeID(Long value) {mNativeID = value; }
	public void setThumbnailURL (String value) {mThumbnailURL = value;}
	public void setFBImageURL (String value) {mFBImageURL = value; }
	public void setFBObjectID (String value) {mFBObjectID = value; }
	public void setRotation(int value) {mRotation = value; }
	public void setTitle(String value) {mTitle = value; }
	public void setDescription(String value) {mDescription = value; }
	public void setThread(Thread value) {mThread = value;}
	public void isUploaded (boolean value) {mIsUploaded = value;}
	
	public void setFBPhotoWidth(int value) {mFBPhoto_width = value;}
	public void setFBPhotoHeight(int value) {mFBPhoto_height = value;}
	
	// Getter
	public String getFBImageID() {return mFBImageID;}
	public String getThumbnailURL() {return mThumbnailURL;}
	public String getFBImageURL() {return mFBImageURL; }
	public Long getNativeID() {return mNativeID; }
	public String getFBObjectID() {return mFBObjectID; }
	public int getRotation() {return mRotation; }
	public String getTitle() {return mTitle; }
	public String getDescription() {return mDescription; }
	public Thread getThread() {return mThread;}
	public boolean isUploaded() {return mIsUploaded;}
	
	public int getFBPhotoWidth() {return mFBPhoto_width;}
	public int getFBPhotoHeight() {return mFBPhoto_height;}
	
	/**
	 * A null or empty image ID means a media-store photo, which decides the branch taken in
	 * loadingImage.
	 */
	public boolean isFacebook() {return (mFBImageID != null && !(mFBImageID.equals(""))); }
	
	@Override
	public int describeContents() {
		return 0;
	}
	

	/**
	 * The Android parcel machinery uses this to rebuild instances and arrays when reading a
	 * PhotoData from a Parcel.
	 */
	public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>() {
		@Override
		public PhotoData createFromParcel(Parcel in) {
			return new PhotoData(in);
		}

		@Override
		public PhotoData[] newArray(int size) {
			return new PhotoData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getFBImageID());
		dest.writeString(getThumbnailURL());
		dest.writeString(getFBImageURL());
		dest.writeString(getFBObjectID());
		// Unboxes the Long, so a null native ID throws a NullPointerException here.
		dest.writeLong(getNativeID());
		dest.writeInt(getRotation());
		dest.writeString(getTitle());
		dest.writeString(getDescription());
		dest.writeInt( (mIsUploaded)? 1:0 );
		dest.writeInt(getFBPhotoWidth());
		dest.writeInt(getFBPhotoHeight());
		
	}
	
	/**
	 * Cache keys are prefixed by source and kind so entries cannot collide in the shared cache,
	 * e.g. native ID 42 gives NATIVE_42 here and IMAGE_NATIVE_42 below.
	 */
	public String getCacheNameOfNative(){
		return "NATIVE_" + getNativeID();
	}
	
	public String getCacheNameOfFacebook(){
		return "FACEBOOK_" + getFBImageID();
	}
	
	public String getImageCacheNameOfNative(){
		return "IMAGE_NATIVE_" + getNativeID();
	}
	
	public String getImageCacheNameOfFacebook(){
		return "IMAGE_FACEBOOK_" + getFBImageID();
	}
	
	// Load Image from facebook and native, with outofmemory exceptions
	public Bitmap loadingFromFacebook(Context c) {

		// Downloads the full image from the Facebook image URL, resizes it, then rotates it. Any
		// exception or OutOfMemoryError is logged and yields null, and the connection is always
		// disconnected in finally.
		HttpURLConnection conn = null;
		try {
			// Read the data from the FB image URL
			URL url = new URL(getFBImageURL());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[16384];
			// Copies the response body into memory in 16 KB chunks until read returns -1 at end of
			// stream, so the whole image is buffered before decoding.
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			is.close();
			buffer.flush();
		
			Bitmap resizedBmap;
			
			// The collection story package uses a taller target size
			String packageName = c.getPackageName(); 
			// The size arguments are 600 and 800 when the app's package name equals the
			// collection-story string resource, and 600 and 450 otherwise.
			if(packageName.equals(c.getResources().getString(R.string.PACKAGE_COLLECTION_STORY)))
				resizedBmap = ImageManupulator.ImageResizing(c.getContentResolver(),
						buffer.toByteArray(),
					600, 800);
			else
				resizedBmap = ImageManupulator.ImageResizing(c.getContentResolver(),
						buffer.toByteArray(),
						600, 450);
			
			
			buffer.close();
				
			// If resizing yields null, control falls through to return null.
			if (resizedBmap != null) {
				Matrix mat = new Matrix();
				// postRotate takes degrees. For example, a rotation of 90 applied to a 600x450
				// bitmap produces a 450x600 result, and filtering smooths non-right angles.
				mat.postRotate(getRotation());
				Bitmap bitmap  =  Bitmap.createBitmap(resizedBmap, 0, 0, resizedBmap.getWidth(),
						resizedBmap.getHeight(), mat, true);
			
				resizedBmap.recycle();
				
				return bitmap;
			}
			
		} catch(OutOfMemoryError e) {
			Log.w("Image", e.getMessage());
		} catch(Exception e) {
			Log.w("SylaRen", "Error: PhotoDataImageTask class: loadingFromFacebook ");
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	public Bitmap loadingFromNative(Context c) {

		// Looks up the file path of the media-store row whose _id equals the native ID, resizes
		// that file, and rotates it like the Facebook path. It returns null when no row matches or
		// resizing fails.
		Cursor imagecursor = null;
		try {
			String[] columns = { MediaStore.Images.Media.DATA };
			imagecursor = MediaStore.Images.Media.query(c.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "_id = " + getNativeID() , null, "date_added");
			// Returns on the first row that decodes; with no rows the loop is skipped. A null
			// cursor would throw here, which the Exception handler turns into null.
			while(imagecursor.moveToNext()){
				Bitmap bMap;
				int index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				
				// The collection story package uses a taller target size
				String packageName = c.getPackageName(); 
				if(packageName.equals(c.getResources().getString(R.string.PACKAGE_COLLECTION_STORY)))
					bMap = ImageManupulator.ImageResizing(c.getContentResolver(), imagecursor.getString(index), 600, 800);
				else
					bMap = ImageManupulator.ImageResizing(c.getContentResolver(), imagecursor.getString(index), 600, 450);
				
				if (bMap != null) {
					Matrix mat = new Matrix();
					mat.postRotate(getRotation());
					
					Bitmap bitmap  =  Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),
							bMap.getHeight(), mat, true);
					bMap.recycle();	
					
					return bitmap;
				}
			}
			
		} catch(OutOfMemoryError ex){
			ex.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if (imagecursor != null)
				imagecursor.close();
		}
		
		return null;
	}
	
	public Bitmap loadingThumbnailFromFacebook(Context c) {
		// On a cache hit it returns a drawn copy of the cached thumbnail. On a miss it downloads
		// the thumbnail URL, decodes it at full size without resizing, and caches it under the
		// FACEBOOK_ key.
		HttpURLConnection conn = null;
		try {
			
			BitmapLruCache cache = Global.getCacheInstance(c);
	  		
			if (cache.contains(getCacheNameOfFacebook())) {
				 
				Drawable drawableBitmap = cache.get(getCacheNameOfFacebook());
		    	// The cached entry is a Drawable, so it is drawn onto a fresh ARGB_8888 bitmap of
		    	// its own size; the caller gets a separate bitmap rather than the cached one.
		    	Bitmap bmap = Bitmap.createBitmap(drawableBitmap.getIntrinsicWidth(), drawableBitmap.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    	    		
		    	Canvas canvas = new Canvas(bmap); 
		    	drawableBitmap.setBounds(0, 0, drawableBitmap.getIntrinsicWidth(), drawableBitmap.getIntrinsicHeight());
		    	drawableBitmap.draw(canvas);
		    	Log.w("ImageCached", "Thumbnail Cached Used");
	    		return bmap;
			}
			
			 // Read the data from the thumbnail URL
			URL url = new URL(getThumbnailURL());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			 
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[16384];
			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			is.close();
			buffer.flush();
			byte[] imageData = buffer.toByteArray();
			// decodeByteArray returns null when the bytes are not a decodable image.
			Bitmap bMap = BitmapFactory.decodeByteArray(imageData,0,imageData.length);
	            
	            
	        // Storing under the same key checked above means later calls for this image ID take
	        // the cached branch and skip the network.
	        cache.put(getCacheNameOfFacebook(), bMap);
			 
			buffer.close();
	            	
			return bMap;
						
		} catch(OutOfMemoryError e){
			Log.w("Image", e.getMessage());
		} catch (MalformedURLException e) {
			Log.w("Image", e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.w("Image", e.getMessage());
			e.printStackTrace();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		 
		return null;
	}
	
	/*
	 * If the thumbnail is cached, return a copy of it
	 * Otherwise load the thumbnail from the media store and cache it
	 */
	public Bitmap loadingThumbnailFromNative(Context c) {
		 
		// Only OutOfMemoryError and IOException are caught here, so other runtime exceptions
		// propagate to the caller rather than becoming null.
		try {
	        
			BitmapLruCache cache = Global.getCacheInstance(c);
			
			if (cache.contains(getCacheNameOfNative())) {
				 
				Drawable drawableBitmap = cache.get(getCacheNameOfNative());
		    	// The cached entry is a Drawable, so it is drawn onto a fresh ARGB_8888 bitmap of
		    	// its own size; the caller gets a separate bitmap rather than the cached one.
		    	Bitmap bmap = Bitmap.createBitmap(drawableBitmap.getIntrinsicWidth(), drawableBitmap.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    	    		
		    	Canvas canvas = new Canvas(bmap); 
		    	drawableBitmap.setBounds(0, 0, drawableBitmap.getIntrinsicWidth(), drawableBitmap.getIntrinsicHeight());
		    	drawableBitmap.draw(canvas);
		    	Log.w("ImageCached", "Thumbnail Cached Used");
				return bmap;
			}

			// Asks the media store for the smallest thumbnail kind for this native ID; this can
			// block while the thumbnail is generated.
			Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(c.getContentResolver(), getNativeID().longValue(), MediaStore.Images.Thumbnails.MICRO_KIND,	new BitmapFactory.Options());
			// A missing thumbnail returns null without touching the cache.
			if (bitmap == null)
				return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 0 is ignored. The encode and decode round trip
			// yields a separate bitmap, which is the one cached and returned.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapdata = bos.toByteArray();	            
			Bitmap bMap = BitmapFactory.decodeByteArray(bitmapdata,0,bitmapdata.length);
	            
	        cache.put(getCacheNameOfNative(), bMap);
			
			bos.close();
			  
			return bMap;
			
		} catch(OutOfMemoryError e){
			Log.w("Image", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		return null;
	}
	
	/**
	 * Dispatches on isFacebook, so a photo with an empty image ID is always loaded from the media
	 * store, whatever its URLs hold.
	 */
	public Bitmap loadingImage(Context c){
		if (!isFacebook())
			return loadingFromNative(c);
		return loadingFromFacebook(c);
	}

}
