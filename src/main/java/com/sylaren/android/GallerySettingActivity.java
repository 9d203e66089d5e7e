/*
 * Lists a gallery's settings below a header that shows the canvas title, and hands each tapped
 * setting to that setting's own handler. onCreate loads GallerySettingData into a
 * GallerySettingAdapter and adds the title header as a non-selectable list header. When the title
 * editor returns OK, the header text is updated and the returned extras are copied into mResult,
 * which becomes this activity's result for its caller.
 */
package com.sylaren.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylaren.adapter.GallerySettingAdapter;
import com.sylaren.setting.data.GallerySettingData;
import com.sylaren.setting.data.SettingContent;
import com.sylaren.setting.function.Edit;

public class GallerySettingActivity extends CommonActivity
{
	/**
	 * Result sent to the caller; created in onCreate and filled only when an edit returns OK.
	 */
	private Intent mResult;
	/**
	 * Header view kept so its title can be changed later without looking it up through the list.
	 */
	private View mHeader;

	private View.OnClickListener backListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.gallery_setting);
		mResult = new Intent();

		GallerySettingData settings = new GallerySettingData();
		settings.loadSetting(this);

		GallerySettingAdapter settingAdapter = new GallerySettingAdapter(settings.getSetting());
		ListView listContent = (ListView) findViewById(R.id.gallerySetting);
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.list_header, listContent, false);
		mHeader = header;
		String title = this.getIntent().getStringExtra("canvasTitle");
		TextView titleView = (TextView) header.findViewById(R.id.title);
		titleView.setText(title);
		// Adding the header wraps the adapter in a HeaderViewListAdapter; passing false keeps the
		// header from being tapped.
		listContent.addHeaderView(header, null, false);
		listContent.setAdapter(settingAdapter);
		listContent.setOnItemClickListener(itemListener);

		// back Button
		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(backListener);

		// advertisement
		loadGoogleAds();
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View childClicked, int position, long id)
		{
			ListView listContent = (ListView) findViewById(R.id.gallerySetting);
			// getAdapter returns the header wrapper, so the settings adapter has to be unwrapped
			// before items are read.
			GallerySettingAdapter adapter = (GallerySettingAdapter) ((HeaderViewListAdapter) listContent.getAdapter()).getWrappedAdapter();
			SettingContent data = (SettingContent) adapter.getItem(position);

			// The handler is given this activity before onSelected runs, along with the launching
			// intent, so it can act for this screen.
			data.call().setActivity(GallerySettingActivity.this);
			data.call().onSelected(childClicked.getContext(), getIntent());
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		// Edit.REQUEST_CODE is the title edit's request code. The result is forwarded to the caller
		// through mResult.
		case Edit.REQUEST_CODE:
		{
			if (resultCode == RESULT_OK)
			{
				// The new title replaces the header text, and all the returned extras are
				// forwarded, so the caller also sees NEWTITLE.
				String title = data.getStringExtra("NEWTITLE");
				ListView listContent = (ListView) findViewById(R.id.gallerySetting);
				View header = mHeader;
				Log.w("Sylaren", "list count = " + listContent.getChildCount());
				TextView titleView = (TextView) header.findViewById(R.id.title);

				titleView.setText(title);

				mResult.putExtras(data);
				setResult(RESULT_OK, mResult);
			}
		}
			break;
		}

	}
}
