/*
 * These tests start a JDK HttpServer on a free localhost port that serves the update XML held in
 * the xml field and a zero-filled 200000-byte APK. The system property app.update.url points the
 * update check at this server and is cleared after each test. One test launches ProductActivity,
 * accepts the offer dialog and follows it to the install intent; the other calls UpdateManager
 * directly for its result codes.
 */
package com.norveto.zone.service;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.activity.ProductActivity;
import com.norveto.zone.constants.AeeConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static com.norveto.zone.activity.AeeAppSettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's self-update check from the launcher, against an update XML served here (setting app.update.url). */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private HttpServer web;
    private String xml;
    private final byte[] apk = new byte[200000];

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/update.xml", ex -> {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            // An empty xml answers 404 with no body (length -1), which stands for a missing update
            // file.
            ex.sendResponseHeaders(xml.isEmpty() ? 404 : 200, xml.isEmpty() ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.createContext("/zone.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        web.start();
        System.setProperty("app.update.url", url("/update.xml"));
        // Removes an earlier download so the length check sees only this test's file.
        new File(AeeConstants.DOWNLOAD_PATH, "zone.apk").delete();
    }

    @After
    public void stop() {
        web.stop(0);
        System.clearProperty("app.update.url");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    /**
     * Builds the update XML; the APK URL points at this server.
     */
    private void offer(int version) {
        xml = "<update><version>" + version + "</version><name>zone.apk</name><url>" + url("/zone.apk")
                + "</url><info>Faster links</info></update>";
    }

    @Test
    public void launcherOffersANewerAppDownloadsAndInstallsIt() throws Exception {
        // Version 2 is offered as newer than the app; version 1 in the other test counts as the
        // same.
        offer(2);
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ProductActivity list = Robolectric.buildActivity(ProductActivity.class, main).setup().get();
        waitFor("update offer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The info text is the second child of the OK button's grandparent, so this lookup depends
        // on the dialog's layout.
        TextView info = (TextView) ((android.view.ViewGroup) notice.findViewById(R.id.dialog_button_ok).getParent().getParent()).getChildAt(1);
        assertTrue(info.getText().toString().endsWith("\nFaster links"));
        notice.findViewById(R.id.dialog_button_ok).performClick();

        File apkFile = new File(AeeConstants.DOWNLOAD_PATH, "zone.apk");
        // The install activity only starts once the download has finished.
        waitFor("install", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkFile.getPath(), install.getData().getPath());
        // The downloaded file must be all 200000 bytes served.
        assertEquals(apk.length, apkFile.length());
    }

    @Test
    public void sameVersionIsUpToDateAndAMissingOrBrokenXmlIsAnError() throws Exception {
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication());
        offer(1);
        AtomicInteger told = new AtomicInteger();
        // With the same version, the callback reports 1 and no dialog is shown.
        manager.checkUpdateCallback(told::set, true);
        assertEquals(1, told.get());
        assertEquals(null, ShadowDialog.getLatestDialog());
        xml = "";
        // Both a 404 and a truncated document give 3.
        assertEquals(3, manager.isUpdate());
        xml = "<update><version>";
        assertEquals(3, manager.isUpdate());
        // Nothing listens on port 1, so the connection fails and isUpdate gives 2.
        System.setProperty("app.update.url", "http://127.0.0.1:1/update.xml");
        assertEquals(2, manager.isUpdate());
    }
}
