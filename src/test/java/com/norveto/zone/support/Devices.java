package com.norveto.zone.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

import standin.DeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the device stand-in, started once per test JVM on 127.0.0.1, and the phone's Wi-Fi state. */
public final class Devices {
    private static DeviceStandIn standIn;

    private Devices() {
    }

    /** Starts the stand-in if no test of this JVM has; its card folder is in the property standin.card. */
    public static synchronized DeviceStandIn start() throws Exception {
        if (standIn == null && System.getProperty("standin.card") == null) {
            File card = Files.createTempDirectory("card").toFile();
            standIn = DeviceStandIn.start(card, "127.0.0.1", 80, "I12");
            System.setProperty("standin.card", card.getPath());
        }
        return standIn;
    }

    public static File card() {
        return new File(System.getProperty("standin.card"));
    }

    /** Puts the phone on a Wi-Fi network with the given SSID and IPv4 address (as Android's WifiInfo holds it). */
    public static void joinWifi(String ssid, String ip) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        shadow.setSSID(ssid);
        shadow.setRssi(-50);
        shadow.setNetworkId(1);
        shadow.setInetAddress(InetAddresses.parseNumericAddress(ip));
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }
}
