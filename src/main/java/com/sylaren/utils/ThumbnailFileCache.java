/*
 * Keeps a fixed ring of JPEG thumbnails in one subdirectory of the application directory, each
 * named "<dir>_<slot>_<name>". createThumbnail advances to the next slot, deletes the file in that
 * slot and writes the new bitmap. isThumbnailExists looks a file up by the end of its name. The
 * slot counter is unsynchronized instance state, so createThumbnail calls should come from one
 * thread.
 */
package com.sylaren.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.sylaren.android.CommonActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailFileCache 
{
	protected  String mCacheDirectory                 ="";
	protected  int    mCacheSize               = 100;
	protected  int    currentIndex         = 0;
	
	public ThumbnailFileCache(String cacheDirectory , int cacheSize)
	{
		mCacheDirectory          = cacheDirectory;
		mCacheSize               = cacheSize;
	}
	
	public  boolean  createThumbnail(String filename ,Bitmap thumbnail)
	{
		int BitmapIndex   =   getCurrent();
		Log.w("SylaRen","ThumbnailFileCache.java: calling CreateThumbnail "+ BitmapIndex);
		
		String applicationDir =  CommonActivity.APPLICATION_DIRECTORY + "/" + mCacheDirectory;
	    File directory        =  new File( applicationDir );
	    boolean isExisted     =  directory.exists();
		if( !isExisted )
		{
		    	Log.w("SylaRen","ThumbnailFileCache.java: Create an Application Directory");   		  			
		    	// mkdir creates only the last path element, so this fails when
		    	// APPLICATION_DIRECTORY itself is missing.
		    	isExisted =   directory.mkdir();
		}
		
		if( !isExisted)
			return  false;

	  //Look for a cached file already using this slot
      Log.w("SylaRen","ThumbnailFileCache.java: Start to create a file");   
      // Matches any file in this slot: directory "MYGALLERY" and slot 3 give "^MYGALLERY_3_.*",
      // which does not match "MYGALLERY_31_". Only the first match is deleted.
      SimpleFileFilter  sfr = new SimpleFileFilter("^"+ mCacheDirectory +"_" + BitmapIndex +"_.*");
      File[]            fileLists =  directory.listFiles(sfr);
      
      boolean isDeleted = true;
      //delete the file      
      if( fileLists !=null && fileLists.length> 0)
      {
          Log.w("SylaRen","ThumbnailFileCache.java: Deleting the cached file");    
          isDeleted = fileLists[0].delete();
      }

      if( !isDeleted)
      {
    	  Log.w("SylaRen","ThumbnailFileCache.java: No file Created");           	
    	  return  false;
      }
	     
      // create the thumbnail file
	  File  newFile  = new File( applicationDir  + "/"+ mCacheDirectory +"_" + BitmapIndex +"_" + filename.substring(1) );
	  
	  try {
	        FileOutputStream out = new FileOutputStream(newFile);
	        
	        if( thumbnail == null)
	        {
	        	Log.w("SylaRen","Bitmap is null"); 
	        }
	        
	        // A null thumbnail is only logged; compress then throws NullPointerException, which
	        // the IOException catch does not handle, so it reaches the caller.
	        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        out.close();
	        
	        Log.w("SylaRen","ThumbnailFileCache.java: End of Creating a file. Success"); 
	        
	  }catch(IOException e)
	   {
		  Log.w("SylaRen","ThumbnailFileCache.java: Failure");
		  e.printStackTrace();
		  return false;
	   }  
	   
	   return  true;
	}
	
	
	/**
	 * Advances before use, cycling 1, 2, …, cacheSize, then 0. With cacheSize 100 that is 101
	 * slots, and the first thumbnail takes slot 1.
	 */
	private  int   getCurrent()
	{
		   if( currentIndex ==  mCacheSize)
		   {
			   currentIndex =  0;
		   }
		   else{
		       
		       currentIndex ++;
		   }	
		   Log.w("SylaRen","IndexA"+ currentIndex); 
		   return  currentIndex;
	}
	
	
	
	public String  isThumbnailExists(String  filename)
	{
		
		String cachedPath =  null;
		// Each dot becomes "[.]*" (zero or more dots) inside ".*…$". So "a.jpg" gives
		// ".*a[.]*jpg$", which also matches "ajpg"; other regex characters pass through unescaped.
		// Returns null if the directory or a match is missing.
		String escapedName = filename.replace(".","[.]*");
		Log.w("SylaRen","isThumbnailExists : filename: "+ escapedName);
		String regxFilename = ".*"+ escapedName+"$";
		SimpleFileFilter  sfr = new SimpleFileFilter(regxFilename);
		
		String applicationDir =  CommonActivity.APPLICATION_DIRECTORY + "/" + mCacheDirectory;
        File directory        =  new File( applicationDir );
        
		if( directory.isDirectory() )
		{
		         File[]  fileLists =  directory.listFiles(sfr);  
		         
		         if( fileLists !=null && fileLists.length> 0)
		         {
		        	cachedPath = fileLists[0].getAbsolutePath();		      
		        	
		         }
		}
		
	  return cachedPath;
	}
	
	
	
	
	    
}
