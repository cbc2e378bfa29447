package com.norveto.zone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences opened once by init (BaseActivity); same file as SharedPreferencesUtil.
 */
public class PreferenceUtil {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		if (preferences == null)
			preferences = context.getApplicationContext().getSharedPreferences(SharedPreferencesUtil.FILE_NAME,
					Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return preferences == null ? defValue : preferences.getString(key, defValue);
	}

	/** Writes at once (commit), so the value is there when the activity restarts. */
	public static void commitString(String key, String value) {
		if (preferences != null)
			preferences.edit().putString(key, value).commit();
	}
}
