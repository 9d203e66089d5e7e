/*
 * Holds one photo record and passes it between Android components as a Parcelable. The record
 * covers paths and URLs for a full image and its thumbnail, two pairs of texts, two ints, a string
 * ID and a loaded flag. The Parcel constructor and writeToParcel handle all twelve fields in one
 * fixed order, so the two must change together. getCacheNamed derives a cache key from the
 * thumbnail URL.
 */
package com.sylaren.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GridData implements Parcelable
{
    /**
     * This prefix is used only by getCacheNamed. It is a per-object constant and is not written to
     * the Parcel.
     */
    private final String GRID_THUMBNAIL_NAME = "GRID_THUMBNAIL";
    private String mImagePath;
    private String mThumbnailPath;
    private String mImageUrl;
    private String mThumbnailURL;
    private String mCanvasTitle;
    private String mCanvasDescription;
    private String mTitle;
    private String mDescription;
    private int mID;
    private int mIndex;
    private String mCanvasID;
    private boolean mThumbnailLoaded;
    
    
    public GridData()
    {
    	// mTitle, mDescription and mImageUrl are not set here and start as null. Parcel writes and
    	// reads null strings, so parcelling still round-trips them.
    	mImagePath = "";
    	mThumbnailPath = "";
    	mThumbnailURL = "";
    	mCanvasTitle = "";
    	mCanvasDescription = "";
    	// mID and mIndex stay at -1 until setID and setIndex are called.
    	mID = -1;
    	mIndex = -1;
    	mCanvasID = "";
    	mThumbnailLoaded = false;
    }
    
    public GridData(Parcel in)
    {
   	 // Reads must follow writeToParcel's order one for one; any mismatch shifts every later field.
   	 mTitle = in.readString();
   	 mDescription = in.readString();
   	 mImagePath = in.readString();
   	 mThumbnailPath = in.readString();
   	 mImageUrl = in.readString();
   	 mThumbnailURL = in.readString();
   	 mCanvasTitle = in.readString();
   	 mCanvasDescription = in.readString();
   	 mID = in.readInt();
   	 mIndex = in.readInt();
   	 mCanvasID = in.readString();
   	 // The flag travels as an int: 1 or 0 on write, and any non-zero value reads as true.
   	 mThumbnailLoaded = in.readInt()!=0;
    }
    
    
    public void setThumbnailURL(String tu)
    {
    	mThumbnailURL = tu;
    }
    
    public String getThumbnailURL()
    {
    	return mThumbnailURL;
    }
    
    public void setThumbnailPath(String tp)
    {
    	mThumbnailPath = tp;
    }
    
    public String getThumbnailPath()
    {
    	return mThumbnailPath;
    }
    
    public void setImagePath(String path)
    {
        mImagePath = path;        
    }
    
    public String getImagePath()
    {
        return mImagePath;
    }
    
    public void setCanvasTitle(String title)
    {
        mCanvasTitle = title;
    }
    
    public String getCanvasTitle()
    {
        return mCanvasTitle;
    }
    
    public void setCanvasDescription(String description)
    {
        mCanvasDescription = description;
    }
    
    public String getCanvasDescription()
    {
        return mCanvasDescription;
    }
   
    public void setUrl(String s)
    {
        mImageUrl = s;
    }
    
    public String getUrl()
    {
        return mImageUrl;
    }
    
    public void setTitle(String t)
    {
        mTitle = t;
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public void setDescription(String d)
    {
        mDescription = d;
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public void setID(int id)
    {
    	mID = id;
    }
    
    public int getID()
    {
    	return mID;
    }
   
    
    public void setIndex(int index)
    {
    	mIndex = index;
    }
    
    public int getIndex()
    {
    	return mIndex;
    }
    
    public void setCanvasID(String id)
    {
    	mCanvasID = id;
    }
    
    public String getCanvasID()
    {
    	return mCanvasID;
    }
    
    /**
     * This has the same name as the getter; the boolean argument makes it the setter.
     */
    public void isThumbnailLoaded(boolean loaded)
    {
    	mThumbnailLoaded = loaded;
    }
    
    public boolean isThumbnailLoaded()
    {
    	return mThumbnailLoaded;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	// Write order must mirror the Parcel constructor's reads exactly.
    	dest.writeString(mTitle);
    	dest.writeString(mDescription);
    	dest.writeString(mImagePath);
    	dest.writeString(mThumbnailPath);
    	dest.writeString(mImageUrl);
    	dest.writeString(mThumbnailURL);
    	dest.writeString(mCanvasTitle);
    	dest.writeString(mCanvasDescription);
    	dest.writeInt(mID);
    	dest.writeInt(mIndex);
    	dest.writeString(mCanvasID);
    	dest.writeInt((mThumbnailLoaded) ? 1 : 0);
    }
    
    public static final Parcelable.Creator<GridData> CREATOR = new Parcelable.Creator<GridData>() 
    {
        public GridData createFromParcel(Parcel in) 
        {
            return new GridData(in);
        }
     
        public GridData[] newArray(int size) 
        {
            return new GridData[size];
        }
    };
    
    public String getCacheNamed()
	{
		// Example: thumbnail URL "a.jpg" gives the key "GRID_THUMBNAIL_a.jpg". Objects with equal
		// thumbnail URLs share one key.
		return GRID_THUMBNAIL_NAME + "_" + mThumbnailURL;
	}
}
