package com.norveto.zone.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi state checks.
 */
public class WifiManagerUtil {

	/** Wi-Fi is on and associated with a network. */
	public static boolean isWifiAvailable(WifiManager wifiManager) {
		if (wifiManager == null || !wifiManager.isWifiEnabled())
			return false;
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null && info.getNetworkId() != -1;
	}
}
