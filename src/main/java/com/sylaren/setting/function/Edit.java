/*
 * Opens the gallery editor for the selected canvas. onSelected builds an intent carrying the given
 * intent's canvasid extra and starts it for a result with REQUEST_CODE. The calling activity then
 * receives the editor's result.
 */
package com.sylaren.setting.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sylaren.android.GalleryEditActivity;
import com.sylaren.android.R;

public class Edit implements GallerySettingFunction {

	/**
	 * The calling activity can match this code when the editor's result comes back.
	 */
	public static final int REQUEST_CODE = 10001;
	
	public Edit()
	{
		
	}

	@Override
	public void onSelected(Context c, Intent gallery) {
		Log.w("SylaRen", "Edit class: onSelected called");
		
		Intent intent = new Intent();
		
		String prefix = c.getPackageName();
		
		// Packages ending in "sylaren.com" resolve the editor through an action string; every
		// other package targets GalleryEditActivity directly.
		if(prefix.endsWith("sylaren.com")) {
			intent.setAction(c.getResources().getString(R.string.ACTION_EDIT));
		} else {
			intent.setClass(c, GalleryEditActivity.class);
		}
		
		// c is cast to Activity next, so a context that is not an Activity throws
		// ClassCastException.
		intent.putExtra("canvasid", gallery.getStringExtra("canvasid"));
		((Activity)c).startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void setActivity(Activity activity) {
		//do nothing
	}

}
