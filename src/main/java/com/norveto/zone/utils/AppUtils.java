package com.norveto.zone.utils;

import android.content.Context;

/**
 * Other name of AppUtil.getAppVersion used by the local library screen.
 */
public class AppUtils {

	public static int getAppVersion(Context context) {
		return AppUtil.getAppVersion(context);
	}
}
