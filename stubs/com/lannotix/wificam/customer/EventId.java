// Stand-in for the vendor camera SDK's event ids (the ids the app registers).
package com.lannotix.wificam.customer;

public final class EventId {
    /** intValue1 = battery level (0-100, above 100 charging). */
    public static final int BATTERY_LEVEL_CHANGED = 1;
    public static final int SDCARD_FULL = 17;
    /** stringValue1 = file name. */
    public static final int CAPTURE_COMPLETE = 33;
    public static final int VIDEO_ON = 34;
    public static final int VIDEO_OFF = 35;
    public static final int CAPTURE_START = 36;
    /** intValue1 = 1 caching, 2 ready. */
    public static final int PLAYBACK_CACHING_STATE = 67;
    public static final int PLAYBACK_END = 69;
    /** doubleValue1 = position in seconds. */
    public static final int PLAYBACK_PROGRESS = 70;
    public static final int CONNECTION_DISCONNECTED = 74;
    /** intValue1 = file handle, stringValue1 = file name. */
    public static final int FILE_ADDED = 81;
    public static final int TIMELAPSE_STOP = 82;
    /** intValue1 = seconds recorded. */
    public static final int VIDEO_RECORDING_TIME = 99;
    /** intValue1 = seconds recorded (second id for the same tick). */
    public static final int VIDEO_RECORDING_TIME_ELAPSED = 103;
    /** Custom event: card removed or missing. */
    public static final int CUSTOM_SDCARD_REMOVED = 0x5001;

    private EventId() {
    }
}
