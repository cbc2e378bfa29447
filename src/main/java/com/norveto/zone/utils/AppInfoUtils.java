package com.norveto.zone.utils;

import android.content.Context;

/**
 * Other name of AppUtil.getAppVersion used by the camera library screens.
 */
public class AppInfoUtils {

	public static int getAppVersion(Context context) {
		return AppUtil.getAppVersion(context);
	}
}
