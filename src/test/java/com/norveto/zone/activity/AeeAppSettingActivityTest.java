package com.norveto.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.support.Devices;
import com.norveto.zone.utils.PreferenceUtil;
import com.norveto.zone.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The side menu (shop, settings, support, legal, specs) and the settings items. */
@RunWith(RobolectricTestRunner.class)
public class AeeAppSettingActivityTest {

    /**
     * The intent is used both to check which screen was started and to build it, so its extras
     * reach the new activity. If nothing was started, next is null and the call throws before any
     * assertion.
     */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static AeeAppSettingActivity settingsOfDrones() {
        // ProductActivityTest's helpers launch the product list and open entry 0; the settings tap
        // on that main screen must start AeeAppSettingActivity.
        MainActivity main = ProductActivityTest.open(ProductActivityTest.launch(), 0);
        main.findViewById(R.id.tv_setting).performClick();
        return follow(main, AeeAppSettingActivity.class);
    }

    /** Taps the Wi-Fi password row with a drone's network in the scan results and opens the password screen. */
    private static WifiPswChangeActivity wifiPassword(AeeAppSettingActivity settings) {
        ScanResult drone = new ScanResult();
        drone.SSID = "AEE_CONDOR_1234";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The drone's SSID must be in the scan results before the tap, so the password screen can
        // find a network to offer.
        shadowOf(wifi).setScanResults(Collections.singletonList(drone));
        settings.findViewById(R.id.rl_changewifi).performClick();
        return follow(settings, WifiPswChangeActivity.class);
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked again after each idle and a 20 ms sleep; after 60 seconds the
        // test fails with the name of what it waited for.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling the main looper lets posted UI work run, and the sleep gives other threads
            // time to post results.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sideMenuOpensShopSupportLegalSpecsAndSettings() throws Exception {
        MainActivity main = ProductActivityTest.open(ProductActivityTest.launch(), 0);
        main.findViewById(R.id.tv_shop).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop row starts no app screen; it must send an ACTION_VIEW intent with the shop link
        // as its data.
        assertEquals(main.getString(R.string.shop_link), shop.getDataString());

        main.findViewById(R.id.tv_support).performClick();
        SupportActivity support = follow(main, SupportActivity.class);
        shadowOf((ListView) support.findViewById(R.id.support_listview1)).performItemClick(0);
        ProductInSupportActivity faq = follow(support, ProductInSupportActivity.class);
        assertEquals(faq.getString(R.string.CONDOR), text(faq.getWindow().getDecorView(), R.id.tv_supportproduct_title));
        // The first support entry must open the CONDOR FAQ with five expandable groups.
        assertEquals(5, ((ExpandableListView) faq.findViewById(R.id.expand_listview)).getExpandableListAdapter().getGroupCount());

        main.findViewById(R.id.tv_legal).performClick();
        LegalActivity legal = follow(main, LegalActivity.class);
        assertEquals(legal.getString(R.string.legal_content), text(legal.getWindow().getDecorView(), R.id.tv_legal_content));

        main.findViewById(R.id.product_specs).performClick();
        ProductParamsActivity specs = follow(main, ProductParamsActivity.class);
        assertNotNull(((ImageView) specs.findViewById(R.id.pv_params)).getDrawable());

        main.findViewById(R.id.tv_setting).performClick();
        AeeAppSettingActivity settings = follow(main, AeeAppSettingActivity.class);
        assertEquals("V1.0", text(settings.getWindow().getDecorView(), R.id.tv_version));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_changewifi).getVisibility());
        settings.findViewById(R.id.clear_appcache).performClick();
        TextView cache = settings.findViewById(R.id.tv_appcachesize);
        // Clearing the cache runs in the background, so the label is polled until it reads
        // "0.0KB".
        waitFor("cache cleared", () -> cache.getText().toString().equals("0.0KB"));
    }

    @Test
    public void firmwareCheckAsksTheDroneItsVersionAndOffersTheNewerFiles() throws Exception {
        DeviceStandIn standIn = Devices.start();
        // The phone is put on a remote controller network, so the update check can ask the drone
        // for its version.
        Devices.joinWifi("\"AEE_RC_CON_1234\"", "192.168.3.5");
        AeeAppSettingActivity settings = settingsOfDrones();
        // no update files: nothing to offer
        for (String name : new String[]{"addtion", "app", "encode", "Remoter"}) {
            new File(AeeConstants.FW_UPDATE_PATH, name).delete();
        }
        settings.findViewById(R.id.rl_firmware_update).performClick();
        assertEquals(settings.getString(R.string.fir_update_hint), ShadowToast.getTextOfLatestToast());

        new File(AeeConstants.FW_UPDATE_PATH).mkdirs();
        assertTrue(new File(AeeConstants.FW_UPDATE_PATH, "app").createNewFile());
        SharedPreferencesUtil.putString("strMk10Ver", "3.7.0");
        settings.findViewById(R.id.rl_firmware_update).performClick();
        TextView version = settings.findViewById(R.id.tvversion);
        waitFor("drone version", () -> version.getText().toString().equals("V3.6.0"));
        assertTrue(standIn.log().contains("version 3.6.0"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(settings.getString(R.string.appsetting_firmwareupdate) + "?", text(offer.getWindow().getDecorView(), R.id.warn_tv));

        // the drone already has the local files' version
        offer.dismiss();
        // Marking the local files as 3.6.0, the same as the drone reports, must give the
        // up-to-date toast instead of an offer. The toast reset before the tap means the wait sees
        // only the new one.
        SharedPreferencesUtil.putString("strMk10Ver", "3.6.0");
        ShadowToast.reset();
        settings.findViewById(R.id.rl_firmware_update).performClick();
        waitFor("up-to-date toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareCheckOnTheInternetDownloadsAndUnpacksTheListedFirmware() throws Exception {
        // Port 0 lets the system pick a free port; site and the zip URL are built from the port
        // that was actually bound.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String site = "http://127.0.0.1:" + web.getAddress().getPort(), zip = site + "/mk10_3.7.0.zip";
        // A one-element array is used because the handler lambda can only capture effectively
        // final locals, yet the test must change the offered version later.
        String[] offered = {"3.7.0"};
        web.createContext("/mk10.xml", ex -> {
            // The handler builds the update list on each request from offered[0], so changing it
            // changes the next response.
            byte[] xml = ("<updates><update><time>2026-01-01</time><name>mk10_" + offered[0] + ".zip</name><version>" + offered[0]
                    + "</version><url>" + site + "/mk10_" + offered[0] + ".zip</url></update></updates>").getBytes("UTF-8");
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
            ex.close();
        });
        web.start();
        // The property is set before any check runs and is cleared in finally, together with
        // stopping the server, so later tests do not inherit either.
        System.setProperty("firmware.check.url", "http://127.0.0.1:" + web.getAddress().getPort() + "/mk10.xml");
        try {
            Devices.joinWifi("\"HOME\"", "192.168.0.9");
            PackageInfo provider = new PackageInfo();
            provider.packageName = "com.android.providers.downloads";
            // A downloads provider package is installed in the shadow package manager before the
            // check starts.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
            AeeAppSettingActivity settings = settingsOfDrones();
            settings.findViewById(R.id.rl_firmware_update).performClick();
            waitFor("firmware offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();

            // the download manager fetches the listed file into its destination, then reports it
            DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
            // settings.taskId is used as the id of the request given to the DownloadManager, so
            // the shadow can return that request.
            DownloadManager.Request request = shadowOf(downloads).getRequest(settings.taskId);
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            assertEquals(zip, shadow.getUri().toString());
            File target = new File(shadow.getDestination().getPath());
            target.getParentFile().mkdirs();
            // The test plays the download manager: it writes into the request's destination a zip
            // holding one entry, "encode", of three bytes.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
                out.putNextEntry(new ZipEntry("encode"));
                out.write(new byte[]{1, 2, 3});
            }
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // After the status is set to successful, the completion broadcast must make the screen
            // unpack the zip. That yields a three-byte encode file and the stored version 3.7.0.
            settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            shadowOf(getMainLooper()).idle();
            assertEquals(3, new File(AeeConstants.FW_UPDATE_PATH, "encode").length());
            assertEquals("3.7.0", SharedPreferencesUtil.getString("strMk10Ver"));

            // a second check on the same screen sees the version the server offers now
            offered[0] = "3.8.0";
            // Dialogs are reset, so the wait below passes only on a new offer for 3.8.0 and not on
            // the earlier one.
            ShadowAlertDialog.reset();
            settings.findViewById(R.id.rl_firmware_update).performClick();
            waitFor("newer firmware offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            web.stop(0);
            System.clearProperty("firmware.check.url");
        }
    }

    @Test
    public void wifiPasswordOpensOnlyOnTheRemoteControllersNetwork() {
        // On the HOME network the password row must be refused with the connect-remote toast.
        Devices.joinWifi("\"HOME\"", "192.168.0.9");
        AeeAppSettingActivity settings = settingsOfDrones();
        settings.findViewById(R.id.rl_changewifi).performClick();
        assertEquals(settings.getString(R.string.connect_remote), ShadowToast.getTextOfLatestToast());

        // A battery of 5 percent must give the low-battery toast; it is set back to 100 so the
        // later tap in this test passes that check.
        AeeApplication.getInstance().iBatteryPercent = 5;
        settings.findViewById(R.id.rl_changewifi).performClick();
        assertEquals(settings.getString(R.string.battery_low), ShadowToast.getTextOfLatestToast());
        AeeApplication.getInstance().iBatteryPercent = 100;

        Devices.joinWifi("\"AEE_RC_CON_1234\"", "192.168.3.5");
        WifiPswChangeActivity password = wifiPassword(settings);
        View panel = password.findViewById(R.id.wflightcontrol);
        assertTrue(panel.isShown());
        // Opening the password screen on the remote controller network must leave the
        // application's iDeviceId at 3.
        assertEquals(3, AeeApplication.getInstance().iDeviceId);
    }

    @Test
    public void wifiPasswordFinishAsksOnceTheWifiIsReported() {
        Devices.joinWifi("\"AEE_RC_CON_1234\"", "192.168.3.5");
        AeeAppSettingActivity settings = settingsOfDrones();
        WifiPswChangeActivity password = wifiPassword(settings);
        // The connectivity broadcast, idled through, stands for the Wi-Fi being reported; after
        // that the finish tap must open the password confirmation dialog.
        password.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        password.findViewById(R.id.tv_finish).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertEquals(password.getString(R.string.password) + "?", text(ask.getWindow().getDecorView(), R.id.warn_tv));
    }

    @Test
    public void languageIsStoredAndTheRestartedAppShowsItsItems() {
        AeeAppSettingActivity settings = settingsOfDrones();
        settings.findViewById(R.id.rl_set_language).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // Choosing a language ends in an exit call. The trap turns it into a SecurityException
        // with message "exit 0", so the JVM keeps running, and finally puts the earlier security
        // manager back.
        System.setSecurityManager(new ProductActivityTest.ExitTrap());
        try {
            languages.findViewById(R.id.tv_language_chinese).performClick();
            fail("the language switch restarts the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The choice must be stored as "zh" before the exit.
        assertEquals("zh", PreferenceUtil.getString("language", "default"));

        // the restarted settings screen is in Chinese and offers the offline maps
        AeeAppSettingActivity restarted = settingsOfDrones();
        // After the restart the offline map row must be visible and lead to the offline maps
        // screen, whose current city row shows the loading-location text.
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.rl_downloadmap).getVisibility());
        restarted.findViewById(R.id.rl_downloadmap).performClick();
        DownLoadOfflineMaps maps = follow(restarted, DownLoadOfflineMaps.class);
        assertEquals(maps.getString(R.string.loding_location),
                text(maps.findViewById(R.id.current_city), R.id.title));
    }
}
