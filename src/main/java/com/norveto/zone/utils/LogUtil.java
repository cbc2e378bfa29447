package com.norveto.zone.utils;

import android.util.Log;

/**
 * Info log, switched by the same flag as Logdb.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		if (Logdb.isDebug)
			Log.i(tag, String.valueOf(msg));
	}
}
