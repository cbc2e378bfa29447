package com.norveto.zone.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Camera setting values and the names the settings screens show for them.
 */
public class Params {

	/** photo_mode values: [0] single, [1] burst, [2] self-timer, [3] interval (continuous). */
	public static final String[] PHOTO_MODE_VALUE = { "single", "burst", "timer", "interval" };

	private static final Map<String, String[][]> NAMES = new HashMap<String, String[][]>();

	static {
		String[][] onOff = { { "on", "On" }, { "off", "Off" } };
		NAMES.put("key_tone", onOff);
		NAMES.put("setup_selflamp", onOff);
		NAMES.put("photo_shot_mode", new String[][] { { PHOTO_MODE_VALUE[0], "Single" }, { PHOTO_MODE_VALUE[1], "Burst" },
				{ PHOTO_MODE_VALUE[2], "Self-timer" }, { PHOTO_MODE_VALUE[3], "Interval" } });
		NAMES.put("camera_iso", new String[][] { { "0", "Auto" }, { "1", "100" }, { "2", "200" }, { "3", "400" },
				{ "4", "800" }, { "5", "1600" }, { "6", "3200" } });
		NAMES.put("camera_ev", new String[][] { { "0", "-1.5" }, { "1", "-1.0" }, { "2", "-0.5" }, { "3", "0" },
				{ "4", "+0.5" }, { "5", "+1.0" }, { "6", "+1.5" } });
		NAMES.put("camera_iq", new String[][] { { "0", "Standard" }, { "1", "Vivid" }, { "2", "Soft" },
				{ "3", "Black & White" } });
	}

	/**
	 * The shown name of a setting value, e.g. ("camera_iso", "2") gives "200". A value without a
	 * name (e.g. photo_tlm "5 sec", video_standard "NTSC") is shown as it is.
	 */
	public static String getNameFromTypeValue(String type, String value) {
		if (value == null)
			return "";
		String[][] names = type == null ? null : NAMES.get(type);
		if (names != null) {
			for (String[] pair : names) {
				if (pair[0].equalsIgnoreCase(value.trim()))
					return pair[1];
			}
		}
		return value;
	}

	/** getNameFromTypeValue for each value, in the same order; null gives an empty array. */
	public static String[] getNamesFromValus(String type, String[] values) {
		if (values == null)
			return new String[0];
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = getNameFromTypeValue(type, values[i]);
		}
		return out;
	}
}
