package com.norveto.zone.service;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi as Android's WifiManager reports it: state, connected SSID and IP, scans.
 */
public class WifiManageClass {

	private WifiManager mWifiManager;

	public WifiManageClass(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** True while Wi-Fi is on and the phone holds an address on a network. */
	public boolean getWifiStatus() {
		if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
			return false;
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info != null && info.getIpAddress() != 0;
	}

	/**
	 * SSID of the connected network as WifiInfo gives it (in quotes), or null when not connected.
	 */
	public String getSSID() {
		if (!getWifiStatus()) {
			return null;
		}
		String ssid = mWifiManager.getConnectionInfo().getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		return ssid;
	}

	/**
	 * The phone's IPv4 address on Wi-Fi, dotted. Throws IllegalStateException when Wi-Fi is off or
	 * has no address.
	 */
	public String getIP() {
		if (!getWifiStatus()) {
			throw new IllegalStateException("no Wi-Fi connection");
		}
		int ip = mWifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	public void startScan() {
		if (mWifiManager != null) {
			mWifiManager.startScan();
		}
	}

	/** Results of the last scan, never null. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}
}
