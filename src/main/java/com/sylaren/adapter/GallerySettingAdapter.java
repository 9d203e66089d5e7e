/*
 * Fills rows inflated from setting_content with the title and description of each SettingContent
 * entry. A row is inflated only when no view is offered for recycling. Otherwise the offered row
 * is relabeled in place, and both paths read the entry at the same position.
 */
package com.sylaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylaren.android.R;
import com.sylaren.setting.data.SettingContent;

import java.util.ArrayList;

public class GallerySettingAdapter extends BaseAdapter {
	private ArrayList<SettingContent> mContent;

	public GallerySettingAdapter(ArrayList<SettingContent> content) {
			// Stored by reference, so getCount reflects later changes to the caller's list.
			this.mContent = content;

	
	}

	public int getCount() {
		return mContent.size();
	}

	public Object getItem(int position) {
		return mContent.get(position-1);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with false gives the row layout params matching the parent
			// without attaching it; the list adds it itself.
			RelativeLayout relativeLayout= (RelativeLayout) inflator.inflate(R.layout.setting_content,
					parent, false);
			view = relativeLayout;
			 		TextView title=(TextView)relativeLayout.findViewById(R.id.txtTitle);
			 		TextView description=(TextView)relativeLayout.findViewById(R.id.txtDescription);
			 		title.setText(mContent.get(position).getTitle());
			 		description.setText(mContent.get(position).getDescription());
			 		
			
		} else {
			// Assumes the recycled view is a row from the same layout, so the same text views are
			// found.
			RelativeLayout relativeLayout = (RelativeLayout) convertView;
			 		TextView title=(TextView)relativeLayout.findViewById(R.id.txtTitle);
			 		TextView description=(TextView)relativeLayout.findViewById(R.id.txtDescription);
			 		title.setText(mContent.get(position).getTitle());
			 		description.setText(mContent.get(position).getDescription());
			 		
			 		view=convertView;
		}
		

		return view;
	}

}
