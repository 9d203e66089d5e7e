/*
 * Holds one settings row: a mutable title and description for display, and the action that runs
 * when the row is picked.
 */
package com.sylaren.setting.data;

import com.sylaren.setting.function.GallerySettingFunction;

public class SettingContent {
	private String mTitle;
	private String mDescription;
	
	private GallerySettingFunction mFunction;
	
	public SettingContent(String title, String description, GallerySettingFunction function)
	{
		mTitle = title;
		mDescription = description;
		mFunction = function;
	}
	
	/**
	 * Returns the stored action without invoking it; callers run it through onSelected.
	 */
	public GallerySettingFunction call()
	{
		return mFunction;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public void setDescription(String description) 
	{
		mDescription = description;
	}
}
