/*
 * Reads and writes string, int and boolean settings in the "aee_settings" preferences file,
 * looking the file up again on each call through AeeApplication's context. Writes use apply, so
 * they reach disk asynchronously; PreferenceUtil opens the same file but commits instead.
 */
package com.norveto.zone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveto.zone.AeeApplication;

/**
 * App settings in one preferences file, reached through the application context (no init call).
 * Without an application, reads give the default and writes are dropped.
 */
public class SharedPreferencesUtil {

	static final String FILE_NAME = "aee_settings";

	/**
	 * Null while the application context is unavailable, which each getter turns into its default
	 * ("", 0 or defValue) and each setter into doing nothing.
	 */
	static SharedPreferences getPreferences() {
		Context context = AeeApplication.getAppContext();
		if (context == null)
			return null;
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		SharedPreferences sp = getPreferences();
		return sp == null ? "" : sp.getString(key, "");
	}

	public static void putString(String key, String value) {
		SharedPreferences sp = getPreferences();
		if (sp != null)
			sp.edit().putString(key, value).apply();
	}

	public static int getInt(String key) {
		SharedPreferences sp = getPreferences();
		return sp == null ? 0 : sp.getInt(key, 0);
	}

	public static void putInt(String key, int value) {
		SharedPreferences sp = getPreferences();
		if (sp != null)
			sp.edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences sp = getPreferences();
		return sp == null ? defValue : sp.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences sp = getPreferences();
		if (sp != null)
			sp.edit().putBoolean(key, value).apply();
	}
}
