/*
 * Contract for a settings action: setActivity gives it the host activity, and onSelected runs it.
 */
package com.sylaren.setting.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface GallerySettingFunction {
	public void onSelected(Context c, Intent intent);
	public void setActivity(Activity activity);
}
