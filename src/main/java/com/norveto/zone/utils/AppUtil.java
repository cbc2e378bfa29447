package com.norveto.zone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.norveto.zone.service.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App, device, file and camera-reply helpers.
 */
public class AppUtil {

	private static final Pattern RESOLUTION = Pattern.compile("(\\d+)x(\\d+)\\s+(\\d+(?:\\.\\d+)?)P");
	private static long lastClickTime = 0;

	/** Root of external storage. */
	public static String getFilePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getVersionName(Context context) {
		return UpdateManager.getVersionName(context);
	}

	public static int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLand(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** True when called again within 500 ms of the previous accepted call. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 500)
			return true;
		lastClickTime = now;
		return false;
	}

	/**
	 * Compares dotted versions field by field as numbers: "3.6.0" against "3.5.8" gives 1. A null or
	 * empty version counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = (a == null || a.trim().isEmpty()) ? new String[] { "0" } : a.trim().split("\\.");
		String[] pb = (b == null || b.trim().isEmpty()) ? new String[] { "0" } : b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int va = i < pa.length ? leadingNumber(pa[i]) : 0;
			int vb = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (va != vb)
				return va < vb ? -1 : 1;
		}
		return 0;
	}

	private static int leadingNumber(String s) {
		int v = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
			v = v * 10 + (s.charAt(i) - '0');
		}
		return v;
	}

	/** Creates the folder (and its parents) if it is missing. */
	public static void createFile(File file) {
		if (!file.exists())
			file.mkdirs();
	}

	/** MD5 of the file content as lower-case hex, or "" when it cannot be read. */
	public static String getFileMD5(File file) {
		if (file == null || !file.isFile())
			return "";
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return Hex.encodeHexStr(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Short label of a camera resolution, e.g. "1920x1080 30P 16:9" gives "1080P30". */
	public static String getVideoResolution(String raw) {
		if (raw == null)
			return "";
		Matcher m = RESOLUTION.matcher(raw);
		if (m.find())
			return m.group(2) + "P" + m.group(3);
		return raw;
	}

	/**
	 * Flattens a camera reply param into key/value text: accepts an object, or an array of
	 * objects (e.g. [{"video_time":"00:10:00"},{"md5sum":"ab.."}]).
	 */
	public static Map<String, String> getMapFromString(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null)
			return map;
		try {
			String t = text.trim();
			if (t.startsWith("[")) {
				JSONArray array = new JSONArray(t);
				for (int i = 0; i < array.length(); i++) {
					Object item = array.get(i);
					if (item instanceof JSONObject)
						putAll(map, (JSONObject) item);
				}
			} else if (t.startsWith("{")) {
				putAll(map, new JSONObject(t));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private static void putAll(Map<String, String> map, JSONObject object) {
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.opt(key) == null ? null : object.opt(key).toString());
		}
	}

	/**
	 * Camera app state: 2 while recording, 3 while interval capture runs, 1 idle, 0 unknown. A
	 * number is taken as is.
	 */
	public static int getAppStatus(String status) {
		if (status == null)
			return 0;
		String s = status.trim().toLowerCase();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// named state
		}
		if (s.contains("record"))
			return 2;
		if (s.contains("interval") || s.contains("continu") || s.contains("timelapse"))
			return 3;
		if (s.length() > 0)
			return 1;
		return 0;
	}

	/** Options of a camera reply (array, list or JSON text) as strings; null gives an empty array. */
	public static String[] getStringArray(Object options) {
		List<String> list = new ArrayList<String>();
		if (options instanceof String[]) {
			return (String[]) options;
		} else if (options instanceof JSONArray) {
			JSONArray array = (JSONArray) options;
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		} else if (options instanceof List) {
			for (Object o : (List<?>) options) {
				list.add(String.valueOf(o));
			}
		} else if (options != null) {
			String text = options.toString().trim();
			try {
				return getStringArray(new JSONArray(text));
			} catch (JSONException e) {
				if (text.length() > 0)
					list.add(text);
			}
		}
		return list.toArray(new String[0]);
	}
}
