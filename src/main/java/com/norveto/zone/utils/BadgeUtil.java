/*
 * Sends the launcher badge broadcast with a count, this package's name and the class of its launch
 * activity; resetBadgeCount sends a count of 0.
 */
package com.norveto.zone.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge, through the common badge broadcast; launchers without support ignore it.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		if (context == null)
			return;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// A negative count is sent as 0.
		intent.putExtra("badge_count", Math.max(0, count));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", getLauncherClassName(context));
		context.sendBroadcast(intent);
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}

	private static String getLauncherClassName(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// With no launch activity the class name is sent empty.
		if (launch == null || launch.getComponent() == null)
			return "";
		return launch.getComponent().getClassName();
	}
}
