package com.norveto.zone.utils;

import android.util.Log;

/**
 * Debug log: writes to android.util.Log only while isDebug is true.
 */
public class Logdb {

	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}
}
