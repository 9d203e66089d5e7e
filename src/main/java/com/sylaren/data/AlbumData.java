/*
 * Holds one photo album entry, either a device bucket or a Facebook album, and passes it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * seven fields in the same order. The two cache-name methods build lookup keys from the thumbnail
 * ID or the Facebook cover ID.
 */
package com.sylaren.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumData implements Parcelable
{
    private boolean mIsFacebook;
	private String mBucketName;
	private int mNumPhotos;
	private String mBucketID;
	private long mImageID;
	
	private String mFBCoverID;
	private String mFBCoverURL;
	
	public AlbumData(Parcel p)
	{
	    // The flag travels as an int: writeToParcel sends 1 or 0, and any value above zero reads
	    // back as true.
	    mIsFacebook = (p.readInt() > 0);
	    mBucketName = p.readString();
	    mNumPhotos = p.readInt();
	    mBucketID = p.readString();
	    mImageID = p.readLong();
	    mFBCoverID = p.readString();
	    mFBCoverURL = p.readString();
	}
	

	public int describeContents()
    {
        return 0;
    }
	
   	public void writeToParcel(Parcel parcel, int flags)
	{
	    // The write order must match the Parcel constructor's read order exactly. Adding or moving
	    // a field on only one side shifts every later read.
	    parcel.writeInt(isFacebook() ? 1 : 0);
	    parcel.writeString(getBucketName());
	    parcel.writeInt(getNumberPhoto());
	    parcel.writeString(getBucketID());
	    parcel.writeLong(getThumbnailID());
	    parcel.writeString(getFBCoverID());
	    parcel.writeString(getFBCoverURL());
	}
	
	public static final Parcelable.Creator<AlbumData> CREATOR = new Parcelable.Creator<AlbumData>() 
	{
	    public AlbumData createFromParcel(Parcel in) 
	    {
	        return new AlbumData(in);
	    }
	 
	    public AlbumData[] newArray(int size) 
	    {
	        return new AlbumData[size];
	    }
	};
	
	public AlbumData()
	{
		mNumPhotos = 0;
		mBucketID = "";
		// -1 stands until setThumbnailID is called, so a default object gives the cache name
		// "NATIVE_-1".
		mImageID = -1;
		mBucketName = "";
		mIsFacebook = false;
		mFBCoverID = "";
		mFBCoverURL = "";
	}

	public String getFBCoverURL()
	{
		return mFBCoverURL;		
	}
	
	public String getFBCoverID()
	{
		return mFBCoverID;
	}
	
	public boolean isFacebook()
	{
		return mIsFacebook;
	}
	
	public String getBucketName()
	{
		return mBucketName;
	}

	public int getNumberPhoto()
	{
		return mNumPhotos;
	}

	public String getBucketID()
	{
		return mBucketID;
	}

	public long getThumbnailID()
	{
		return mImageID;
	}
	
	public void setFBCoverID(String input)
	{
		mFBCoverID = input;
	}
	
	public void setFBCoverURL(String input)
	{
		mFBCoverURL = input;
	}
	
	public void setIsFacebook(boolean input)
	{
		mIsFacebook = input;
	}

	public void setBucketName(String input)
	{
		mBucketName = input; 
	}
	
	public void setNumberPhotos(int input)
	{
		mNumPhotos = input;
	}
	
	public void setBucketID(String input)
	{
		mBucketID = input;
	}
	
	public void setThumbnailID(long input)
	{
		mImageID = input; 
	}
		
	public String getCacheNameOfNative()
	{
		// The prefix keeps this key distinct from getCacheNameOfFacebook's even when the IDs
		// match: thumbnail 42 gives "NATIVE_42", and cover ID "42" gives "FACEBOOK_42".
		return "NATIVE_" + getThumbnailID();
	}

	public String getCacheNameOfFacebook()
	{
		return "FACEBOOK_" + getFBCoverID();
	}
}
