/*
 * Runs the camera app's screens under Robolectric against a camera whose card is a temporary
 * folder. Each test places files there, drives the app by taps, then checks the card or the
 * phone's download folder. Helpers join the camera network, open the main pages at a given tab,
 * and reach the camera screen through the connect button. waitFor lets background work finish by
 * idling the main looper in a loop. The tests share static state in the application and camera
 * config, which tearDown resets so each test starts disconnected.
 */
package com.lannotix.wcmapp3.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lannotix.wcmapp3.ExtendComponent.PreviewMjpg;
import com.lannotix.wificam.customer.VirtualCamera;
import com.norveto.zone.R;
import com.norveto.zone.activity.MainActivity;
import com.norveto.zone.activity.ProductActivity;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera pages 1, 2 and 5 connect through the vendor SDK and drive the camera screen, its
 * library, viewer, downloads and settings, and the phone gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class S91CameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The card folder of the current test, fresh for each one.
     */
    File card;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        // Files written here before connecting are what the camera lists, and its recordings,
        // photos, deletes and formats show up here.
        VirtualCamera.setFolder(card);
        // Every media source reports 100 ms long and prepares with no delay, so video playback in
        // the viewer can start under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        // the app let go: the camera's sessions close, and their listeners with them
        if (com.norveto.zone.AeeApplication.getInstance().getCurCamera() != null) {
            com.norveto.zone.AeeApplication.getInstance().getCurCamera().disconnect();
        }
        // Releases the shared camera config so the next test connects anew.
        com.lannotix.wcmapp3.config.CameraConfig.getInstance().release();
        VirtualCamera.setFolder(null);
        // static: a phone gallery left open in select mode would hand it to the next test's screen
        AeeS91LocalLibraryActivity.selectMode = false;
    }

    static void joinCamera() {
        // Joins the network with the camera's name, which the connect test shows the app requires.
        join("\"S91B_CAM\"", "192.168.1.5");
    }

    static void join(String ssid, String ip) {
        Devices.joinWifi(ssid, ip);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls with a 60 second limit. Between checks it runs the main looper's queued work and
        // sleeps 20 ms so background threads get real time.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            // Fails with the given description once the limit passes.
            assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static int count(File dir, String suffix) {
        // list returns null when dir is not a readable folder; that counts as zero.
        String[] names = dir.list((d, n) -> n.endsWith(suffix));
        return names == null ? 0 : names.length;
    }

    /** From the product list to the given page of the cameras, as the user taps it. */
    static MainActivity openCameraPage(int page) {
        // setup runs create, start and resume, so the list is ready to tap.
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class).setup().get();
        // Position 3 of the product list is the entry these tests use.
        shadowOf((ListView) products.findViewById(R.id.list_product)).performItemClick(3);
        // The activity the tap started is built from its own intent, as Android would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(page, false);
        return main;
    }

    static AeeS91CameraActivity openCameraScreen() {
        joinCamera();
        MainActivity main = openCameraPage(1);
        main.findViewById(R.id.rl_main_connect).performClick();
        // Advances the looper's clock 3 seconds so delayed work of the connect step runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent toCam = shadowOf(main).getNextStartedActivity();
        // Connecting must lead to the camera screen; any other target fails here.
        assertEquals(AeeS91CameraActivity.class.getName(), toCam.getComponent().getClassName());
        return Robolectric.buildActivity(AeeS91CameraActivity.class, toCam).setup().get();
    }

    @Test
    public void cameraScreenPreviewsRecordsShootsAndZooms() throws Exception {
        AeeS91CameraActivity cam = openCameraScreen();
        PreviewMjpg preview = cam.findViewById(R.id.s91_preview_mjpg);
        // The preview's frame field is read by reflection; it becomes non-null once a frame
        // arrives.
        java.lang.reflect.Field frame = PreviewMjpg.class.getDeclaredField("frameBitmap");
        frame.setAccessible(true);
        waitFor("a preview frame", () -> {
            try {
                return frame.get(preview) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // video mode: the shutter starts and stops a recording, which lands on the card
        cam.findViewById(R.id.iv_s91_shutter).performClick();
        // The time text is compared as a string, which orders correctly for fixed-width hh:mm:ss,
        // so this waits for at least one second of recording.
        waitFor("a recorded second", () -> cam.timeText.getText().toString().compareTo("00:00:01") >= 0);
        cam.findViewById(R.id.iv_s91_shutter).performClick();
        // count matches the suffix exactly, so only upper-case extensions are counted.
        waitFor("a recorded video", () -> count(card, ".MJPG") == 1);

        // photo popup, first item: still mode; the shutter takes a photo
        cam.findViewById(R.id.iv_s91_photo_mode).performClick();
        // The photo-mode tap opened a popup, and its first item is picked from the latest popup
        // window.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_s91_menu_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cam.findViewById(R.id.iv_s91_shutter).performClick();
        waitFor("a photo", () -> count(card, ".JPG") == 1);
        // The shutter is disabled while a photo is taken; waiting for it keeps the next steps from
        // running mid-shot.
        waitFor("the shutter back", () -> cam.findViewById(R.id.iv_s91_shutter).isEnabled());

        TextView zoom = cam.findViewById(R.id.tv_s91_zoom);
        cam.findViewById(R.id.iv_s91_zoom_plus).performClick();
        // One plus press from the start reads x1.5.
        assertEquals("x1.5", zoom.getText().toString());
        cam.findViewById(R.id.iv_s91_zoom_minus).performClick();
        cam.findViewById(R.id.iv_s91_zoom_minus).performClick();
        assertEquals("x1.0", zoom.getText().toString());
    }

    @Test
    public void backDuringAStillIsIgnoredAndWorksAfterIt() throws Exception {
        AeeS91CameraActivity cam = openCameraScreen();
        cam.findViewById(R.id.iv_s91_photo_mode).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_s91_menu_item1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cam.findViewById(R.id.iv_s91_shutter).performClick();
        cam.findViewById(R.id.iv_s91_back).performClick();
        // Right after the shutter, back must not close the screen.
        assertFalse(cam.isFinishing());
        waitFor("the shutter back", () -> cam.findViewById(R.id.iv_s91_shutter).isEnabled());
        // Once the shutter is enabled again, back closes it.
        cam.findViewById(R.id.iv_s91_back).performClick();
        waitFor("the screen closed", cam::isFinishing);
    }

    /** Writes a real JPEG of the given size to the card, as the camera would have shot it. */
    static File shoot(File dir, String name, int w, int h) throws Exception {
        // Drawn with java.awt and ImageIO because the test runs on the JVM. A filled rectangle in
        // the middle half keeps the picture from being one colour: for 640 by 360 it covers 320 by
        // 180 from the point (160, 90).
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
        File file = new File(dir, name);
        javax.imageio.ImageIO.write(img, "jpg", file);
        return file;
    }

    static void tapItem(android.widget.AdapterView<?> grid, int position) {
        // Idles first so the grid has laid out its children before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        // Passes the position as the item id too.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void libraryDownloadsThenViewerKnowsTheFile() throws Exception {
        File photo = shoot(card, "IMG_0001.JPG", 640, 360);
        AeeS91CameraActivity cam = openCameraScreen();
        cam.findViewById(R.id.iv_s91_library).performClick();
        Intent toLib = shadowOf(cam).getNextStartedActivity();
        AeeS91CameraLibraryActivity lib = Robolectric.buildActivity(AeeS91CameraLibraryActivity.class, toLib).setup().get();
        android.widget.GridView grid = lib.findViewById(R.id.gridView_raw);
        waitFor("the card listing", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The viewer's thumbnail is awaited as a file in the external cache, named after the first
        // item.
        waitFor("a thumbnail saved for the viewer", () -> new File(lib.getExternalCacheDir(),
                "s91thumbnails/" + lib.items.get(0).a() + ".jpg").isFile());

        // Select mode on, so tapping the cell marks it for download instead of opening it.
        lib.findViewById(R.id.select_many_pictures).performClick();
        tapItem(grid, 0);
        lib.findViewById(R.id.download_btn).performClick();
        Intent toDownload = shadowOf(lib).getNextStartedActivity();
        assertEquals(AeeS91DownloadActivity.class.getName(), toDownload.getComponent().getClassName());
        Robolectric.buildActivity(AeeS91DownloadActivity.class, toDownload).setup();
        // The local path the download screen writes for the item; the download is done when its
        // length equals the card file's.
        File local = AeeS91DownloadActivity.localFileOf(lib.items.get(0));
        waitFor("the download", () -> local.length() == photo.length());

        // Pressing select again leaves select mode, so the next tap opens the viewer.
        lib.findViewById(R.id.select_many_pictures).performClick();
        tapItem(grid, 0);
        Intent toViewer = shadowOf(lib).getNextStartedActivity();
        assertEquals(AeeS91ShowCameraFileActivity.class.getName(), toViewer.getComponent().getClassName());
        AeeS91ShowCameraFileActivity viewer = Robolectric.buildActivity(AeeS91ShowCameraFileActivity.class, toViewer).setup().get();
        waitFor("the photo shown", () -> viewer.photoViews.get(0) != null && viewer.photoViews.get(0).getDrawable() != null);
        viewer.findViewById(R.id.download).performClick();
        // With the photo already on the phone, the viewer's download answers with the
        // already-exists toast.
        assertEquals(viewer.getString(R.string.item_already_exist_text), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostConnectionAfterTheDownloadKeepsTheFile() throws Exception {
        File photo = shoot(card, "IMG_0009.JPG", 320, 240);
        AeeS91CameraActivity cam = openCameraScreen();
        cam.findViewById(R.id.iv_s91_library).performClick();
        AeeS91CameraLibraryActivity lib = Robolectric.buildActivity(AeeS91CameraLibraryActivity.class,
                shadowOf(cam).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = lib.findViewById(R.id.gridView_raw);
        waitFor("the card listing", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        lib.findViewById(R.id.select_many_pictures).performClick();
        tapItem(grid, 0);
        lib.findViewById(R.id.download_btn).performClick();
        AeeS91DownloadActivity download = Robolectric.buildActivity(AeeS91DownloadActivity.class,
                shadowOf(lib).getNextStartedActivity()).setup().get();
        File local = AeeS91DownloadActivity.localFileOf(lib.items.get(0));
        // currentIndex 1 means the first and only item is shown finished.
        waitFor("the download shown done", () -> download.currentIndex == 1);
        assertEquals(photo.length(), local.length());

        // Drops the link of the camera at the current session's host.
        VirtualCamera.forHost(com.norveto.zone.AeeApplication.getInstance().getCurCamera().getSDKsession().getIp())
                .dropConnection();
        waitFor("the screen closed", download::isFinishing);
        // The file finished before the drop must keep its full length after the screen closes.
        assertEquals(photo.length(), local.length());
    }

    @Test
    public void settingsWriteTheCameraAndFormatTheCard() throws Exception {
        shoot(card, "IMG_0002.JPG", 320, 240);
        AeeS91CameraActivity cam = openCameraScreen();
        cam.findViewById(R.id.iv_s91_settings).performClick();
        Intent toSettings = shadowOf(cam).getNextStartedActivity();
        AeeS91CameraSettingActivity settings = Robolectric.buildActivity(AeeS91CameraSettingActivity.class, toSettings).setup().get();
        android.view.ViewGroup first = settings.findViewById(R.id.first_group);
        // The first row of the first group opens its option list, and position 1 is chosen from
        // it.
        first.getChildAt(0).performClick();
        ListView options = settings.findViewById(R.id.setting_option_list);
        tapItem(options, 1);
        com.lannotix.wificam.customer.PropertyClient camera =
                com.norveto.zone.AeeApplication.getInstance().getCurCamera().getSDKsession().getPropertyClient();
        // The chosen value is the second supported one. It must now be both the camera's current
        // value and the row's text with "fps" added.
        String chosen = camera.getSupportedStringPropertyValues(0xD605).get(1);
        assertEquals(chosen, camera.getCurrentStringPropertyValue(0xD605));
        assertEquals(chosen + "fps", ((com.norveto.zone.widget.SettingsItemViewWithArrow) first.getChildAt(0)).getRightText());

        android.view.ViewGroup third = settings.findViewById(R.id.third_group);
        // The fifth row of the third group opens a confirm popup; ok formats the card, which
        // empties the card folder.
        third.getChildAt(4).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_tv).performClick();
        waitFor("the card formatted", () -> card.list().length == 0);
    }

    @Test
    public void cameraGalleryListsAndDeletesOnTheCamera() throws Exception {
        shoot(card, "IMG_0003.JPG", 320, 240);
        shoot(card, "IMG_0004.JPG", 320, 240);
        joinCamera();
        // Page 5 holds the camera gallery entry.
        MainActivity main = openCameraPage(5);
        main.findViewById(R.id.rl_camera_gallery).performClick();
        AeeS91CameraLibraryActivityTwo lib = Robolectric.buildActivity(AeeS91CameraLibraryActivityTwo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = lib.findViewById(R.id.gridView_raw);
        waitFor("the card listing", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The card name of the first item, checked on the card after the delete.
        String doomed = lib.items.get(0).c();
        lib.findViewById(R.id.select_many_pictures).performClick();
        tapItem(grid, 0);
        lib.findViewById(R.id.delete_btn).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirm dialog's delete item carries out the deletion.
        dialog.findViewById(R.id.delete_item_tv).performClick();
        waitFor("the file gone from the card and the grid", () -> !new File(card, doomed).exists()
                && grid.getAdapter().getCount() == 1);
    }

    @Test
    public void phoneGallerySharesADownloadedPhoto() throws Exception {
        // Downloaded files are read from the app's download folder, not from the card.
        File downloads = new File(com.norveto.zone.constants.AeeConstants.DOWNLOAD_PATH);
        downloads.mkdirs();
        // The shared text must be the name without its leading six digits, as asserted below.
        File photo = shoot(downloads, "101010IMG_0005.JPG", 320, 240);
        File video = new File(downloads, "101010VID_0006.MJPG");
        // The video is a byte copy of the photo; only its name and extension matter for the
        // listing.
        java.nio.file.Files.copy(photo.toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        joinCamera();
        MainActivity main = openCameraPage(2);
        main.findViewById(R.id.rl_phone_gallery).performClick();
        AeeS91LocalLibraryActivity lib = Robolectric.buildActivity(AeeS91LocalLibraryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = lib.findViewById(R.id.gridview);
        int position = lib.filePathList.indexOf(photo.getAbsolutePath());
        assertTrue(lib.filePathList + " " + photo, position >= 0);
        assertTrue(lib.filePathList.contains(video.getAbsolutePath()));
        lib.findViewById(R.id.share_btn).performClick();
        // Sharing with nothing selected shows the not-selected toast.
        assertEquals(lib.getString(R.string.share_item_not_selected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Manage mode makes the next tap select the photo.
        lib.findViewById(R.id.manage_btn).performClick();
        tapItem(grid, position);
        lib.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(lib).getNextStartedActivity();
        // The started intent is a chooser; the send intent sits in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("IMG_0005.JPG", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void phoneGalleryDeletesOnlyTheFileChosenLast() throws Exception {
        File downloads = new File(com.norveto.zone.constants.AeeConstants.DOWNLOAD_PATH);
        downloads.mkdirs();
        File kept = shoot(downloads, "121212IMG_0010.JPG", 320, 240);
        File doomed = shoot(downloads, "121212IMG_0011.JPG", 320, 240);
        joinCamera();
        MainActivity main = openCameraPage(2);
        main.findViewById(R.id.rl_phone_gallery).performClick();
        AeeS91LocalLibraryActivity lib = Robolectric.buildActivity(AeeS91LocalLibraryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = lib.findViewById(R.id.gridview);
        lib.findViewById(R.id.manage_btn).performClick();
        // The first file is chosen, then manage mode is left and entered again before the second
        // file is chosen.
        tapItem(grid, lib.filePathList.indexOf(kept.getAbsolutePath()));
        lib.findViewById(R.id.manage_btn).performClick();
        lib.findViewById(R.id.manage_btn).performClick();
        tapItem(grid, lib.filePathList.indexOf(doomed.getAbsolutePath()));
        lib.findViewById(R.id.delete_btn).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor("the chosen file deleted", () -> !doomed.exists());
        // Only the file chosen after re-entering manage mode is deleted, so leaving manage mode
        // dropped the first choice.
        assertTrue(kept.exists());
    }

    @Test
    public void connectNeedsTheCameraNetworkAndItsCard() throws Exception {
        // On a network with another name, connect shows the please-connect text.
        join("\"AEE_CAM\"", "192.168.42.7");
        MainActivity main = openCameraPage(1);
        TextView label = main.findViewById(R.id.tv_main_connect);
        main.findViewById(R.id.rl_main_connect).performClick();
        assertEquals(main.getString(R.string.pleaseconnect), label.getText().toString());

        // A path the test expects to be unusable as a card. Even on the camera network, the label
        // then shows the camera-connect text and no screen is started.
        VirtualCamera.setFolder(new File("/proc/no-card"));
        joinCamera();
        main.findViewById(R.id.rl_main_connect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.camera_connect), label.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lostConnectionClosesTheCameraScreen() throws Exception {
        AeeS91CameraActivity cam = openCameraScreen();
        VirtualCamera.forHost(com.norveto.zone.AeeApplication.getInstance().getCurCamera().getSDKsession().getIp())
                .dropConnection();
        // Dropping the camera's link must close the camera screen on its own.
        waitFor("the screen closed", cam::isFinishing);
    }

    @Test
    public void viewerPlaysAVideoOfTheCard() throws Exception {
        // the camera's video: back-to-back JPEG frames
        File a = shoot(tmp.getRoot(), "a.jpg", 320, 240);
        java.io.ByteArrayOutputStream video = new java.io.ByteArrayOutputStream();
        // Ten copies of the same JPEG make ten frames.
        for (int i = 0; i < 10; i++) {
            video.write(java.nio.file.Files.readAllBytes(a.toPath()));
        }
        java.nio.file.Files.write(new File(card, "VID_0001.MJPG").toPath(), video.toByteArray());
        AeeS91CameraActivity cam = openCameraScreen();
        cam.findViewById(R.id.iv_s91_library).performClick();
        AeeS91CameraLibraryActivity lib = Robolectric.buildActivity(AeeS91CameraLibraryActivity.class,
                shadowOf(cam).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = lib.findViewById(R.id.gridView_raw);
        waitFor("the card listing", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        tapItem(grid, 0);
        AeeS91ShowCameraFileActivity viewer = Robolectric.buildActivity(AeeS91ShowCameraFileActivity.class,
                shadowOf(lib).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Playback is asked for before any surface has been announced.
        viewer.findViewById(R.id.playPause).performClick();
        // the surface comes up as it does on a screen
        for (android.view.SurfaceHolder.Callback callback : shadowOf(viewer.videoPlayer).getFakeSurfaceHolder().getCallbacks()) {
            // Each callback the player registered is called with the player's holder, so its start
            // does not wait on a surface.
            callback.surfaceCreated(viewer.videoPlayer.getHolder());
        }
        waitFor("the first frame", () -> viewer.loadingBar.getVisibility() == android.view.View.GONE);
        // Playback has started once the loading bar is gone and the seek bar has moved from zero.
        waitFor("the play position", () -> viewer.seekBar.getProgress() > 0);
    }
}
