/*
 * Lazily builds and hands out one shared ThumbnailFileCache per kind, each of size 100 in
 * directory "MYGALLERY" or "FEATURED". Both getters are static synchronized, so they lock the
 * class and never create a second instance. CacheType names the same two kinds, but neither getter
 * takes it.
 */
package com.sylaren.utils;

public class ThumbnailFileCacheFactory 
{
	 private static ThumbnailFileCache myGallery      = null;
	 private static ThumbnailFileCache featured       = null;
	
    public enum CacheType
    {
    	     MYGALLERY,
    	     FEATURED
    	   
    	     ;
    }
	 
	public static synchronized ThumbnailFileCache getMyGalleryCache()
	{
		 if ( myGallery ==  null)
     	 {
			myGallery   =  new ThumbnailFileCache("MYGALLERY"      , 100);
	        return myGallery;
     	 }else
     	 {		    	  
     	     return myGallery;   
     	 }
      
	}
	
	public static synchronized ThumbnailFileCache getFeaturedCache()
	{
		 if ( featured ==  null)
     	 {
			featured   =  new ThumbnailFileCache("FEATURED"      , 100);
	        return featured;
     	 }else
     	 {		    	  
     	     return featured;   
     	 }
      
	}
	
	
	
		
	
	 
}
