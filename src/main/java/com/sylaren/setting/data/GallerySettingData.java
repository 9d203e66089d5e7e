/*
 * Builds the ordered list of settings entries shown for a gallery item: edit, post and delete.
 * Each entry pairs a title and description, mostly taken from app string resources, with the
 * GallerySettingFunction that runs when the entry is chosen. getSetting returns whatever list the
 * latest loadSetting built.
 */
package com.sylaren.setting.data;

import android.content.Context;

import com.sylaren.android.R;
import com.sylaren.setting.function.Deletion;
import com.sylaren.setting.function.Edit;
import com.sylaren.setting.function.Posting;

import java.util.ArrayList;

public class GallerySettingData {
	
	public enum GallerySetting {
		EDIT,
		DELETE,
		POST
	};
	
	/**
	 * Starts empty, so getSetting returns an empty list until loadSetting has run.
	 */
	private ArrayList<SettingContent> contentList = new ArrayList<SettingContent>();
	
	public GallerySettingData()
	{
	}
	
	public ArrayList<SettingContent> getSetting()
	{
		// Callers get the list object itself, so their changes show here until the next
		// loadSetting replaces it.
		return contentList;
	}
	
	public void loadSetting(Context c)
	{
		// A fresh list replaces the old one, so calling loadSetting again still yields three
		// entries rather than appending duplicates.
		contentList = new ArrayList<SettingContent>();
		SettingContent editContent = new SettingContent("", "", new Edit());
		String extra = c.getResources().getString(R.string.EDIT_EXTRA_SETTING);
		// An empty extra string falls back to the app name, so the title becomes the edit label, a
		// space, then that name.
		if(extra.equals("")) 
			extra = c.getResources().getString(R.string.app_name);
		editContent.setTitle(c.getResources().getString(R.string.EDIT_SETTING) + " " + extra);
		editContent.setDescription(c.getResources().getString(R.string.EDIT_SETTING_DESCRIPTION));
		
		SettingContent postContent = new SettingContent("", "", new Posting());
		postContent.setTitle(c.getResources().getString(R.string.POST_SETTING));
		postContent.setDescription("Post to your timeline and newsfeed");
		
		SettingContent deleteContent = new SettingContent("", "", new Deletion());
		deleteContent.setTitle("Delete " + c.getResources().getString(R.string.app_name));
		deleteContent.setDescription("");
		
		// The insertion order here is the order callers see: edit, post, delete.
		contentList.add(editContent);
		contentList.add(postContent);
		contentList.add(deleteContent);
	}
}
