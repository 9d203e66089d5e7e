/*
 * Writes a bitmap as a JPEG into a named subfolder of the application directory and returns the
 * path of the written file. It returns an empty string when the folder can't be made, an old copy
 * can't be deleted or writing fails. The file name is folder_filename_ followed by filename
 * without its first character. Before writing, the first existing file whose name matches that
 * prefix is deleted, so repeated calls replace the earlier copy instead of adding files.
 */
package com.sylaren.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.sylaren.android.CommonActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileManagement {
	private static CacheFileManagement instance = null;
	
	private CacheFileManagement(){
	}
	
	public static synchronized CacheFileManagement getInstance() {
		if (instance!=null) {
			return instance;
		} else {
			return new CacheFileManagement();
		}
	}
	
	public String generateCacheBitmap(String foldername, Bitmap bitmap, String filename) {
		Log.w("SylaRen","CacheFileManager.java: calling generateCacheFile ");
		
		boolean isDirectoryExists;
		boolean isFileDeleted;
		
		// mkdir below creates only the last directory level, so the folder can't be made if
		// APPLICATION_DIRECTORY itself is missing.
		String filePath = CommonActivity.APPLICATION_DIRECTORY + "/" + foldername;
		
		File file = new File(filePath);
		isDirectoryExists = file.exists();
		
		if (!isDirectoryExists) {
			Log.w("SylaRen","ThumbnailFileCache.java: Create an Application Directory");
			isDirectoryExists = file.mkdir();
		}
		String jpegFilename;
		if (!isDirectoryExists)
		{
			jpegFilename = "";
		} else {
			Log.w("SylaRen","CacheFileManager.java: start create a file");

			//Delete the duplicates files in the cached
			SimpleFileFilter filter = new SimpleFileFilter("^" + foldername + "_" + filename + "_.*");
			// The pattern is anchored at the start. Example: foldername fav and filename x123 give
			// ^fav_x123_.*, which matches the earlier file fav_x123_123. Regex characters in
			// either name are not escaped.
			File[] namelist = file.listFiles(filter);
			//if there is a match, delete the first one
			if (namelist!=null && namelist.length > 0) {
				Log.w("SylaRen","CacheFileManager.java: deleting the file in cached ");
				// Only the first match is removed; any further matches stay in the folder.
				isFileDeleted = namelist[0].delete();
			} else {
				isFileDeleted = true;
			}
			
			if (isFileDeleted) {
				//generate the unique id from the filename
				file = new File(filePath + "/" + foldername + "_" + filename + "_" + filename.substring(1));
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file);
					if (bitmap==null) Log.w("SylaRen","Bitmap is null");
					// A null bitmap is only logged, then throws here; that exception is not an
					// IOException and is not caught, but the finally below still closes the file.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.close();
					
					Log.w("SylaRen","CacheFileManager.java: Successfully created file");
					// This is the same path as the file opened above: for fav and x123 it ends in
					// fav/fav_x123_123. An empty filename makes substring(1) throw.
					jpegFilename = filePath + "/" + foldername + "_" + filename + "_" + filename.substring(1);
				} catch (IOException e) {
					Log.w("SylaRen","CacheFileManager.java: Failed creating file ");
					e.printStackTrace();
					jpegFilename = "";
				} finally {
					// This closes the stream on the paths where an exception skipped the close
					// above; closing a FileOutputStream twice does no harm.
					if (fileOutputStream != null) try { fileOutputStream.close(); } catch (IOException e) { }
				}
			} else {
				Log.w("SylaRen","CacheFileManager.java: no file created ");
				jpegFilename = "";
			}
		}
		return jpegFilename;
	}
}
