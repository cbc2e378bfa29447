/*
 * Tests the gallery flow (SelectLibraryActivity, LibraryActivity, ShowPicOrVideoActivity,
 * DownLoadActivity) against the camera card folder from Devices.card() and the phone's gallery
 * folder. Tests write files onto the card or into the gallery, log in through ControlCMD, and let
 * SelectLibraryActivity load the camera listing into AeeApplication.files. Each started screen is
 * built by hand from the intent the previous one recorded, and grid cells are tapped by file index
 * through the sticky-header adapter. The tests hold the application's own lists (files,
 * localFiles, need2DownloadFiles) and wait for their sizes or entries' download status to change.
 * After each test, CamLink.settle lets the link go quiet and closes it.
 */
package com.norveto.zone.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.support.Devices;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The gallery: SelectLibraryActivity -> LibraryActivity -> ShowPicOrVideoActivity / DownLoadActivity, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The phone-side gallery folder, where downloads are saved and local files are listed from.
     */
    private final File gallery = new File(AeeConstants.AEE_GALLERY_PATH);

    @Before
    public void setUp() throws Exception {
        Devices.start();
        // The folder may already exist, in which case mkdirs returns false; the result is not
        // checked.
        gallery.mkdirs();
    }

    /** Polls the condition while running the main looper; the deadline only ends a test that hangs. */
    private static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round advances the main looper by 50 ms and sleeps 20 ms of real time, since the
        // link runs on threads.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // At the deadline it returns the last check instead of failing, so callers wrap it in
        // assertTrue.
        return cond.getAsBoolean();
    }

    private static File card(String name, int size) throws Exception {
        File f = new File(Devices.card(), name);
        byte[] b = new byte[size];
        // Content is a repeating pattern, e.g. i = 37 gives 259, stored as byte 3, so a
        // byte-for-byte compare after download means something.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 7);
        Files.write(f.toPath(), b);
        return f;
    }

    /** The phone on the camera's network. */
    private static void join(String ip) {
        // The network name is passed in quotes.
        Devices.joinWifi("\"CAM\"", ip);
    }

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Fails unless the intent exists and names the expected class; then the screen is built
        // and set up.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The camera link up and logged in, as the screens that open the gallery leave it (a dropped link is fetched again). */
    private static void login() throws Exception {
        AeeApplication app = AeeApplication.getInstance();
        boolean up = false;
        // Up to three rounds, each waiting up to 60 s; each round calls ControlCMD.getInstance()
        // again.
        for (int i = 0; i < 3 && !up; i++) {
            ControlCMD.getInstance();
            // Logged in means connected with the camera flag set, a token other than -1000 and no
            // session still open.
            up = waitFor(() -> app.isConnect && app.isConnectCamera && app.token != -1000 && !app.session);
        }
        assertTrue(up);
    }

    @After
    public void tearDown() {
        CamLink.settle();
    }

    /** SelectLibraryActivity lists the card; its camera entry opens the library. */
    private LibraryActivity cameraLibrary() throws Exception {
        login();
        SelectLibraryActivity select = Robolectric.buildActivity(SelectLibraryActivity.class).setup().get();
        // A non-null files list means the camera listing has loaded.
        assertTrue(waitFor(() -> AeeApplication.getInstance().files != null));
        select.findViewById(R.id.rl_camera_library).performClick();
        return start(LibraryActivity.class, shadowOf(select).getNextStartedActivity());
    }

    private static int indexOf(List<FileAttr> files, String name) {
        for (int i = 0; i < files.size(); i++) if (files.get(i).getName().equals(name)) return i;
        fail(name + " not listed");
        // fail throws, so this return is never reached but is needed to compile.
        return -1;
    }

    /** Taps the grid cell of files[position] (the sticky-header grid places cells after header rows). */
    private static void tap(GridView grid, int position) throws Exception {
        // translatePosition is private, so it is called by reflection; it maps a grid position to
        // a wrapped position whose mPosition is the file index.
        Method translate = StickyGridHeadersBaseAdapterWrapper.class.getDeclaredMethod("translatePosition", int.class);
        translate.setAccessible(true);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object p = translate.invoke(grid.getAdapter(), i);
            Field f = p.getClass().getDeclaredField("mPosition");
            f.setAccessible(true);
            // Header cells map to other positions and are skipped; the first cell matching the
            // file index is clicked.
            if (f.getInt(p) == position) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
                return;
            }
        }
        // No grid cell maps to that file index.
        fail("no cell for " + position);
    }

    /** The screen opened the share chooser with the gallery file. */
    private static void assertShared(android.app.Activity a, File file) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose stream URI must point at the gallery
        // file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(file.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    private static void confirmDialog(int buttonId) {
        // The dialog shown last; each dialog has its own confirm button id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void cameraGalleryFromMainViewsPlaysDownloadsAndDeletesVideo() throws Exception {
        // The video between two pictures: the viewer's buttons must act on the page shown, not a neighbour.
        for (File f : Devices.card().listFiles((d, n) -> n.endsWith(".JPG") || n.endsWith(".MP4"))) f.delete();
        File before = card("GAL0001.JPG", 20_000);
        File mp4 = card("GAL0002.MP4", 50_000);
        File after = card("GAL0003.JPG", 20_000);
        join("192.168.42.2");
        // Product 4; the gallery button on the main screen connects to the camera before opening
        // the library.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("productName", 4)).setup().get();
        main.findViewById(R.id.rl_camera_gallery).performClick();
        assertTrue(waitFor(() -> AeeApplication.getInstance().isConnectCamera));
        // 3000 ms of looper time after the connection, before the library screen's intent is read.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        SelectLibraryActivity select = start(SelectLibraryActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(waitFor(() -> AeeApplication.getInstance().files != null));
        select.findViewById(R.id.rl_camera_library).performClick();
        LibraryActivity lib = start(LibraryActivity.class, shadowOf(select).getNextStartedActivity());
        List<FileAttr> files = AeeApplication.getInstance().files;
        assertEquals(3, files.size());

        tap(lib.findViewById(R.id.library_gv), indexOf(files, mp4.getName()));
        ShowPicOrVideoActivity show = start(ShowPicOrVideoActivity.class, shadowOf(lib).getNextStartedActivity());
        assertEquals(View.VISIBLE, show.findViewById(R.id.video_play_bottom).getVisibility());
        show.findViewById(R.id.iv_video_playorpause).performClick();
        ShadowVideoView player = shadowOf((android.widget.VideoView) show.findViewById(R.id.surfaceview_video));
        // The video plays from the camera's download URL plus the file name, not from a local
        // copy.
        assertEquals(AeeApplication.getInstance().strDownload + mp4.getName(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        show.findViewById(R.id.iv_video_download).performClick();
        FileAttr video = files.get(indexOf(files, mp4.getName()));
        File saved = new File(gallery, video.getSaveName());
        // Done means the saved file is as long as the card file and the entry's status is 3.
        assertTrue(waitFor(() -> saved.length() == mp4.length() && video.getDownLoadStatus() == 3));
        show.findViewById(R.id.iv_video_delete).performClick();
        confirmDialog(R.id.sure_tv);
        // Deleting from the viewer removes only the video, from the card and from the list,
        // leaving the two pictures.
        assertTrue(waitFor(() -> !mp4.exists() && files.size() == 2));
        assertTrue(before.exists() && after.exists());
    }

    @Test
    public void viewerDownloadMarksItsOwnFileAfterSwipe() throws Exception {
        File pic = card("GAL0601.JPG", 20_000);
        File mp4 = card("GAL0602.MP4", 50_000);
        LibraryActivity lib = cameraLibrary();
        List<FileAttr> files = AeeApplication.getInstance().files;
        tap(lib.findViewById(R.id.library_gv), indexOf(files, mp4.getName()));
        ShowPicOrVideoActivity show = start(ShowPicOrVideoActivity.class, shadowOf(lib).getNextStartedActivity());
        show.findViewById(R.id.iv_video_download).performClick();
        // the user swipes to the picture while the video downloads
        ((ViewPager) show.findViewById(R.id.showpic_viewpager)).setCurrentItem(indexOf(files, pic.getName()), false);
        FileAttr video = files.get(indexOf(files, mp4.getName()));
        assertTrue(waitFor(() -> video.getDownLoadStatus() == 3));
        assertNotEquals(3, files.get(indexOf(files, pic.getName())).getDownLoadStatus());
    }

    @Test
    public void selectedCameraFileDownloadsWithProgress() throws Exception {
        // One file: xUtils locks each download by a hash of its save path, and the long paths of the
        // host's storage folder hash alike, so two parallel downloads would lock each other out here.
        File mp4 = card("GAL0102.MP4", 300_000);
        LibraryActivity lib = cameraLibrary();
        List<FileAttr> files = AeeApplication.getInstance().files;
        // Selection mode, so the tap below selects the file instead of opening the viewer.
        lib.findViewById(R.id.select_tv).performClick();
        tap(lib.findViewById(R.id.library_gv), indexOf(files, mp4.getName()));
        // With a file selected, the right icon opens DownLoadActivity for the selection.
        lib.findViewById(R.id.library_right_iv).performClick();
        DownLoadActivity down = start(DownLoadActivity.class, shadowOf(lib).getNextStartedActivity());
        ListView list = down.findViewById(R.id.download_file_list);
        assertEquals(1, list.getAdapter().getCount());
        FileAttr item = AeeApplication.getInstance().need2DownloadFiles.get(0);
        File saved = new File(gallery, item.getSaveName());
        assertTrue(waitFor(() -> item.getDownLoadStatus() == 3));
        // The saved file matches the card file byte for byte, and both counters end at its length,
        // 300000.
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(mp4.length(), item.totalSize);
        assertEquals(mp4.length(), item.currentSize);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(down.getString(R.string.load_finish), ((TextView) row.findViewById(R.id.tv_file_state)).getText().toString());
    }

    @Test
    public void phoneGalleryOnCameraPage3ListsAndDeletesPhoneFiles() throws Exception {
        // The listed name is only the part after the last underscore, e.g. LOC0002.JPG, which is
        // what indexOf looks for.
        File a = new File(gallery, "AEE_20250101_100000_CAM_LOC0001.JPG");
        File b = new File(gallery, "AEE_20250102_100000_CAM_LOC0002.JPG");
        Files.write(a.toPath(), new byte[]{1});
        Files.write(b.toPath(), new byte[]{2});
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("productName", 4)).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3, false);
        main.findViewById(R.id.rl_phone_gallery).performClick();
        SelectLibraryActivity select = start(SelectLibraryActivity.class, shadowOf(main).getNextStartedActivity());
        select.findViewById(R.id.rl_local_library).performClick();
        LibraryActivity lib = start(LibraryActivity.class, shadowOf(select).getNextStartedActivity());

        List<FileAttr> files = AeeApplication.getInstance().localFiles;
        int before = files.size();
        // Every picture or video in the gallery folder is listed, including any left by earlier
        // tests.
        assertEquals(gallery.listFiles((d, n) -> n.endsWith(".JPG") || n.endsWith(".MP4")).length, before);
        GridView grid = lib.findViewById(R.id.library_gv);
        assertEquals(before, ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount());
        tap(grid, indexOf(files, "LOC0002.JPG"));
        ShowPicOrVideoActivity show = start(ShowPicOrVideoActivity.class, shadowOf(lib).getNextStartedActivity());
        // In the phone library the viewer's download button shares the file instead.
        show.findViewById(R.id.iv_showPic_download).performClick();
        assertShared(show, b);
        lib.findViewById(R.id.select_tv).performClick();
        tap(grid, indexOf(files, "LOC0001.JPG"));
        lib.findViewById(R.id.library_delete_iv).performClick();
        // 100 ms of looper time so the delete dialog is up before it is confirmed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        confirmDialog(R.id.confirmdelete_tv);
        // the screen drops the deleted entries from the grid's list when the delete thread tells it (32793)
        for (long end = System.currentTimeMillis() + 60_000; !lib.mHandler.hasMessages(32793) && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertTrue(waitFor(() -> !a.exists() && files.size() == before - 1));
        // The unselected file is kept.
        assertTrue(b.exists());
    }

    @Test
    public void cameraDeleteRemovesSelectedFilesAndCountsFailures() throws Exception {
        File x = card("GAL0201.JPG", 100), y = card("GAL0202.JPG", 100), z = card("GAL0203.MP4", 100);
        LibraryActivity lib = cameraLibrary();
        List<FileAttr> files = AeeApplication.getInstance().files;
        int before = files.size();
        GridView grid = lib.findViewById(R.id.library_gv);
        lib.findViewById(R.id.select_tv).performClick();
        for (File f : new File[]{x, y, z}) tap(grid, indexOf(files, f.getName()));
        // With one file already gone, the camera fails one delete: all three entries still leave
        // the list, and the toast counts 1 failure.
        assertTrue(y.delete()); // gone from the card before the delete reaches the camera
        lib.findViewById(R.id.library_delete_iv).performClick();
        confirmDialog(R.id.confirmdelete_tv);
        assertTrue(waitFor(() -> files.size() == before - 3));
        assertFalse(x.exists());
        assertFalse(z.exists());
        assertEquals(lib.getString(R.string.deletefail) + " 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraDeleteWithLinkDownClosesProgressAndKeepsFiles() throws Exception {
        File x = card("GAL0401.JPG", 100);
        LibraryActivity lib = cameraLibrary();
        List<FileAttr> files = AeeApplication.getInstance().files;
        int before = files.size();
        lib.findViewById(R.id.select_tv).performClick();
        tap(lib.findViewById(R.id.library_gv), indexOf(files, x.getName()));
        // The camera is powered off and the application flag cleared before the delete is
        // confirmed; power is restored in finally for later tests.
        Devices.start().power(false); // the camera goes away before the delete is confirmed
        try {
            AeeApplication.getInstance().isConnectCamera = false;
            lib.findViewById(R.id.library_delete_iv).performClick();
            confirmDialog(R.id.confirmdelete_tv);
            // The progress dialog must close instead of waiting, and the list and card file stay
            // as they were.
            assertTrue(waitFor(() -> !lib.mProgressDialog.isShowing()));
            assertEquals(before, files.size());
            assertTrue(x.exists());
        } finally {
            Devices.start().power(true);
        }
    }

    @Test
    public void narrowVideoGetsThumbnailInGridAndCameraIcon() throws Exception {
        File video = card("AAA0001.MP4", 100);
        String url = AeeApplication.getInstance().strDownload + video.getName();
        // A 320x240 frame is registered for the video's download URL before login, so a thumbnail
        // can be read from it.
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 1000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        login();
        SelectLibraryActivity select = Robolectric.buildActivity(SelectLibraryActivity.class).setup().get();
        // The play badge on the camera library entry shows once its icon is the video's thumbnail,
        // which must hold a bitmap.
        assertTrue(waitFor(() -> select.findViewById(R.id.iv_cameralib_play).getVisibility() == View.VISIBLE));
        ImageView icon = select.findViewById(R.id.iv_camera_library);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        select.findViewById(R.id.rl_camera_library).performClick();
        start(LibraryActivity.class, shadowOf(select).getNextStartedActivity());
        List<FileAttr> files = AeeApplication.getInstance().files;
        FileAttr cell = files.get(indexOf(files, video.getName()));
        // The grid entry for the video also gets its thumbnail.
        assertTrue(waitFor(() -> cell.bitmap != null));
    }

    @Test
    public void libraryReloadsOnResumeAfterShareTap() throws Exception {
        File a = new File(gallery, "AEE_20250201_100000_CAM_SHR0001.JPG");
        Files.write(a.toPath(), new byte[]{1});
        ActivityController<LibraryActivity> c = Robolectric.buildActivity(LibraryActivity.class,
                new Intent().putExtra("fromWhere", "local_lib")).setup();
        LibraryActivity lib = c.get();
        GridView grid = lib.findViewById(R.id.library_gv);
        lib.findViewById(R.id.select_tv).performClick();
        tap(grid, indexOf(AeeApplication.getInstance().localFiles, "SHR0001.JPG"));
        lib.findViewById(R.id.library_right_iv).performClick();
        assertShared(lib, a);
        // The first resume after the share keeps the list; a second file is then written so the
        // next resume shows whether the folder was read again.
        c.pause().resume(); // back from sharing: the list stays
        Files.write(new File(gallery, "AEE_20250201_100001_CAM_SHR0002.JPG").toPath(), new byte[]{2});
        c.pause().resume(); // any later return reloads the folder
        // indexOf fails the test if the new file was not listed, and the grid's count must match
        // the reloaded list.
        indexOf(AeeApplication.getInstance().localFiles, "SHR0002.JPG");
        assertEquals(AeeApplication.getInstance().localFiles.size(),
                ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void downloadOfFileMissingOnCardFails() throws Exception {
        File gone = card("GAL0301.MP4", 1000);
        LibraryActivity lib = cameraLibrary();
        List<FileAttr> files = AeeApplication.getInstance().files;
        lib.findViewById(R.id.select_tv).performClick();
        tap(lib.findViewById(R.id.library_gv), indexOf(files, gone.getName()));
        // The file is selected, then deleted from the card before the download starts.
        assertTrue(gone.delete());
        lib.findViewById(R.id.library_right_iv).performClick();
        DownLoadActivity down = start(DownLoadActivity.class, shadowOf(lib).getNextStartedActivity());
        FileAttr item = AeeApplication.getInstance().need2DownloadFiles.get(0);
        // The download ends in status 5, leaving neither the saved file nor a .tmp file, and the
        // row shows load_fail.
        assertTrue(waitFor(() -> item.getDownLoadStatus() == 5));
        assertFalse(new File(gallery, item.getSaveName()).exists());
        assertFalse(new File(gallery, item.getSaveName() + ".tmp").exists());
        ListView list = down.findViewById(R.id.download_file_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(down.getString(R.string.load_fail), ((TextView) row.findViewById(R.id.tv_file_state)).getText().toString());
    }
}
