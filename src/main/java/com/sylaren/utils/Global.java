/*
 * Keeps one bitmap cache for the whole process and a few Facebook profile strings in a private
 * SharedPreferences file. getCacheInstance builds the cache lazily under the class lock and
 * returns that same object on every later call. Each save method opens its own editor, and the
 * value reaches the file only when its flag is true. The getters return an empty string for a key
 * that was never saved or was cleared, and ClearFBPreference empties the whole file.
 */
package com.sylaren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import uk.co.senab.bitmapcache.BitmapLruCache;

/**
 * a global class to get/set all sorts of bit of informations 
 *
 */
public class Global {
	/**
	 * Written only inside the synchronized getter, so two threads asking at once still share one
	 * cache.
	 */
	static private BitmapLruCache mCache = null;	

	public static synchronized BitmapLruCache getCacheInstance(Context ctx)
    {
    	// Only the first call builds the cache; the Context of every later call is ignored.
    	if (null == mCache) {    		
    		File dir = null;
    		// The folder goes on external storage only in the MEDIA_MOUNTED state; read-only or
    		// absent storage falls back to the app's cache directory.
    		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    			dir = new File (Environment.getExternalStorageDirectory() + "/sylaren");
    		}
    		else {
    			dir = new File (ctx.getApplicationContext().getCacheDir() + "/sylaren");
    		}    		    		    		
    		dir.mkdirs();
    		
    		BitmapLruCache.Builder builder = new BitmapLruCache.Builder(ctx);
            builder.setMemoryCacheEnabled(true);
            // With recycling disabled, the cache does not recycle bitmaps itself, so a bitmap may
            // still be held by a view after the cache drops it.
            builder.setRecyclePolicy(BitmapLruCache.RecyclePolicy.DISABLED);                			
            builder.setMemoryCacheMaxSizeUsingHeapSize();
    		// Only the memory cache is active, so cached bitmaps do not outlive the process.
    		builder.setDiskCacheEnabled(false);
            builder.setDiskCacheLocation(dir);             
            mCache = builder.build();
    	}    	
    	return mCache;
    }
	
    /**
     * Every Facebook getter, setter and ClearFBPreference share this one preferences file.
     */
    private static String fb_preference = "FacebookPreference"; 
	public static void saveFBNameToPreference(Context ctx, String name, boolean flag) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("NAME", name);
        // Without commit the editor and its change are dropped; e.g. saveFBNameToPreference(ctx,
        // "a", false) followed by saveFBIDToPreference(ctx, "b", true) stores only ID, because the
        // two calls use separate editors.
        if (flag) {
        	editor.commit();
        }        
    }
	
	public static void saveFBFirstnameToPreference(Context ctx, String firstname, boolean flag) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("FIRSTNAME", firstname);
        if (flag) {
        	editor.commit();
        }        
    }
	
	public static void saveFBLastnameToPreference(Context ctx, String lastname, boolean flag) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LASTNAME", lastname);
        if (flag) {
        	editor.commit();
        }        
    }
	
	public static void saveFBIDToPreference(Context ctx, String id, boolean flag) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ID", id);
        if (flag) {
        	editor.commit();
        }        
    }
	
	
	
	public static String getFBName(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        return settings.getString("NAME", "");
    }
	
	public static String getFBFirstname(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        return settings.getString("FIRSTNAME", "");
    }
	
	public static String getFBLastname(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        return settings.getString("LASTNAME", "");
    }
	
	public static String getFBID(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        return settings.getString("ID", "");
    }
	
	/**
	 * Removes all four keys at once and commits synchronously, so the getters return empty strings
	 * right after.
	 */
	public static void ClearFBPreference(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(fb_preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
}
