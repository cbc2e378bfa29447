package com.lannotix.mobilecam.utils;

/**
 * Wi-Fi link check of the camera screens (held as a field; the SDK session does the check).
 */
public class WifiCheck {
}
