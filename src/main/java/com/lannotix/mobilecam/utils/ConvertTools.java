/*
 * Formats camera times for display.
 */
package com.lannotix.mobilecam.utils;

import java.util.Locale;

/**
 * Conversions for camera values shown on screen.
 */
public class ConvertTools {
    /** 3725 -> "01:02:05". */
    public static String secondsToHours(int seconds) {
        // Negative input clamps to 0, giving "00:00:00".
        int value = Math.max(0, seconds);
        // Hours do not wrap at 24: 90061 gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", value / 3600, value % 3600 / 60, value % 60);
    }
}
