/*
 * Holds four text settings (title, description, privacy and category) with plain accessors. All
 * four start as empty strings rather than null, so they can be read before any setter runs.
 */
package com.sylaren.data;

public class GalleryData
{
	private String mTitle;
	private String mDescription;
	private String mPrivacy;
	private String mCategory;

	public GalleryData()
	{
		mTitle = "";
		mDescription = "";
		mPrivacy = "";
		mCategory = "";
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getCategory()
	{
		return mCategory;
	}

	public String getPrivacy()
	{
		return mPrivacy;
	}

	public void setTitle(String t)
	{
		mTitle = t;
	}

	public void setDescription(String d)
	{
		mDescription = d;
	}

	public void setCategory(String c)
	{
		mCategory = c;
	}

	public void setPrivacy(String p)
	{
		mPrivacy = p;
	}
}
