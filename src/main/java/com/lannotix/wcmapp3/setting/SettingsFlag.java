package com.lannotix.wcmapp3.setting;

/**
 * True while the camera settings screen is open; the session watch leaves the camera alone then.
 */
public class SettingsFlag {
    public static boolean active = false;
}
