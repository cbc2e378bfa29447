/*
 * Runs ControlCMD and ControlThread against a camera that Devices.start brings up and joinWifi
 * makes reachable. Each test starts after the link has logged in on its own, then sends commands,
 * takes a photo, lists and downloads card files, moves a wifi config file both ways, and cuts the
 * camera's power. State is read from and sometimes written to the shared AeeApplication instance,
 * and any test that changes it puts it back in finally. The await helper drives the main looper so
 * that timeouts the app posts there still fire while the test thread waits.
 */
package com.norveto.zone.service;

import android.os.Handler;
import android.os.Looper;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.activity.DownLoadActivity;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.support.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

import static org.junit.Assert.*;

/** The camera's JSON link (ControlCMD/ControlThread) and its card, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    /**
     * Kept so a test can switch the device's power off and back on.
     */
    private DeviceStandIn camera;

    @Before
    public void joinCamera() throws Exception {
        camera = Devices.start();
        Devices.joinWifi("AEE_CAM", "192.168.42.2");
        ControlThread.getInstance().connectSocket();
        // the link logs in by itself; a call on this thread meanwhile would log in again alongside it,
        // and its reply timeout (posted to this thread's looper) could never fire
        AeeApplication app = AeeApplication.getInstance();
        // Login has finished once the link is connected to the camera, the token is no longer
        // -1000 and session is false.
        await(() -> app.isConnect && app.isConnectCamera && app.token != -1000 && !app.session);
    }

    /** Waits up to 60 s, letting the main looper run the app's own timeouts meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Returns on timeout without failing; the caller's next assertion is what fails if the
        // condition never held.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static List<FileAttr> listCard() {
        ReceiveMsg ls = ControlCMD.getInstance().cmd(new SendMsg(AeeConstants.AMBA_LS, null, null));
        // A non-zero rval fails here, before the listing is parsed.
        assertEquals(0, ls.getRval());
        return FileAttr.getFileAttr(ls.getListing());
    }

    private static FileAttr named(List<FileAttr> files, String name) {
        for (FileAttr f : files) if (f.getName().equals(name)) return f;
        // Returns null when no file has that name, which the download test asserts against.
        return null;
    }

    @Test
    public void logsInReadsSettingTakesPhotoAndListsIt() throws Exception {
        ReceiveMsg info = ControlCMD.getInstance().cmd(new SendMsg(1, "", "get_dv_info"));
        // A positive token shows the login in joinCamera completed and was stored.
        assertTrue(AeeApplication.getInstance().token > 0);
        assertEquals("get_dv_info", info.getType());
        assertTrue(info.getParam().toString().startsWith("AEE "));

        int before = listCard().size();
        // Cleared first so the assertion below proves this takePhoto call set it.
        AeeApplication.getInstance().takePhotoSuccess = false;
        ControlCMD.getInstance().takePhoto();
        assertTrue(AeeApplication.getInstance().takePhotoSuccess);
        List<FileAttr> after = listCard();
        assertEquals(before + 1, after.size());
        // The new photo is taken to be the last entry of the listing.
        FileAttr photo = after.get(after.size() - 1);
        assertTrue(photo.getName().endsWith(".JPG"));
        // The uri is strDownload, then the file name, then "@@" and whatever follows.
        assertTrue(photo.getUri().startsWith(AeeApplication.getInstance().strDownload + photo.getName() + "@@"));
    }

    @Test
    public void settingWrittenReadsBackAndUnknownOneIsRefused() {
        ReceiveMsg set = ControlCMD.getInstance().cmd(new SendMsg(2, "PAL", "video_standard"));
        assertEquals(0, set.getRval());
        // Type 2 writes a setting and type 1 reads it back with an empty param.
        assertEquals("PAL", ControlCMD.getInstance().cmd(new SendMsg(1, "", "video_standard")).getParam());
        assertTrue(ControlCMD.getInstance().cmd(new SendMsg(1, "", "no_such_key")).getRval() < 0);
        // Writes NTSC back after the checks; its reply is not checked.
        ControlCMD.getInstance().cmd(new SendMsg(2, "NTSC", "video_standard"));
    }

    @Test
    public void recordWithTheCameraOffGivesFalseAfterARecordThatWorked() {
        AeeApplication app = AeeApplication.getInstance();
        assertTrue(ControlCMD.getInstance().record(true));
        app.isConnectCamera = false;
        try {
            // Clearing isConnectCamera alone makes record(false) return false, even though
            // record(true) just worked.
            assertFalse(ControlCMD.getInstance().record(false));
        } finally {
            app.isConnectCamera = true;
            // Restores the flag before stopping the recording, so the stop is sent as a normal
            // call.
            ControlCMD.getInstance().record(false);
        }
    }

    @Test
    public void cardFileDownloadsOverHttp() throws Exception {
        byte[] bytes = new byte[200_000];
        new Random(7).nextBytes(bytes);
        // A fixed seed of 7 gives the same 200,000 bytes on every run.
        Files.write(new File(Devices.card(), "YDXJ7001.MP4").toPath(), bytes);
        FileAttr video = named(listCard(), "YDXJ7001.MP4");
        assertNotNull(video);
        List<FileAttr> wanted = new ArrayList<>();
        wanted.add(video);
        // The wanted list is put in the application before the activity is built, so it is already
        // there when DownLoadActivity starts.
        AeeApplication.getInstance().need2DownloadFiles = wanted;
        File saved = new File(AeeConstants.AEE_GALLERY_PATH, video.getSaveName());
        // Any file left by an earlier run is deleted, so the byte comparison cannot pass on stale
        // data.
        saved.delete();

        Robolectric.buildActivity(DownLoadActivity.class).setup();
        // Waits for status 3, then the saved file must match the card file byte for byte.
        await(() -> video.getDownLoadStatus() == 3);
        assertEquals(3, video.getDownLoadStatus());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void wifiConfigGoesUpAndComesBackWholeOverTheDataPort() throws Exception {
        File dir = Files.createTempDirectory("conf").toFile();
        StringBuilder text = new StringBuilder("AP_SSID=AEE_TEST\nAP_PASSWD=12345678\n");
        while (text.length() < 300_000) text.append("# ").append(text.length()).append('\n');
        File sent = new File(dir, "sent.conf"), got = new File(dir, "wifi.conf");
        Files.write(sent.toPath(), text.toString().getBytes());
        AtomicReference<Object> put = new AtomicReference<>(), get = new AtomicReference<>();
        ControlCMD.getInstance().saveWifiConfig(put::set, sent.getPath());
        // The get is only started after the save has reported, so it reads back what was just
        // saved.
        await(() -> put.get() != null);
        ControlCMD.getInstance().getWifiConfig(get::set, got.getPath());
        await(() -> get.get() != null);
        // The comparison uses equals on the callback's Object, so it must be exactly Boolean.TRUE.
        assertEquals(Boolean.TRUE, get.get());
        assertEquals(text.toString(), new String(Files.readAllBytes(got.toPath())));
    }

    @Test
    public void wifiConfigThatCannotBeReadIsNotReportedAsSaved() throws Exception {
        File missing = new File(Files.createTempDirectory("conf").toFile(), "missing.conf");
        AtomicReference<Object> put = new AtomicReference<>();
        ControlCMD.getInstance().saveWifiConfig(put::set, missing.getPath());
        await(() -> put.get() != null);
        // A file that does not exist must report FALSE.
        assertEquals(Boolean.FALSE, put.get());
    }

    @Test
    public void cameraSwitchedOffFailsTheLoginAndGivesNoReply() throws Exception {
        AtomicBoolean tried = new AtomicBoolean();
        Handler linkState = new Handler(Looper.getMainLooper(), m -> {
            // Only records that message 32778 arrived; every message is marked handled.
            if (m.what == 32778) tried.set(true);
            return true;
        });
        camera.power(false);
        try {
            ControlThread.getInstance().addHandler(linkState);
            ControlThread.getInstance().connectSocket();
            AeeApplication app = AeeApplication.getInstance();
            // the first link's heartbeat may report (still connected) before this attempt does
            await(() -> tried.get() && !app.isConnect);
            assertFalse(app.isConnect);
            app.iErrorCount = 0;
            // Resetting the error count and token means the command below must try a fresh login,
            // and the counter shows that it failed.
            app.token = -1000;
            // With no camera to answer, cmd gives null rather than a reply.
            assertNull(ControlCMD.getInstance().cmd(new SendMsg(1, "", "get_dv_bat")));
            assertTrue(app.iErrorCount > 0);
            assertFalse(app.isConnectCamera);
        } finally {
            // The handler is removed and power restored in finally, so later tests see a live
            // camera even if an assertion failed.
            ControlThread.getInstance().removeHandler(linkState);
            camera.power(true);
        }
    }
}
