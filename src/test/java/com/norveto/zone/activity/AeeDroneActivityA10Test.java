/*
 * Robolectric tests that drive the A10 screens from MainActivity's connect button through the
 * guide, both calibration steps, the flight screen and the camera settings. Results are read from
 * four places: the Devices log, the packet returned by AeeApplication fdata.toSendBytes, the
 * VirtualCamera folder and the shown toasts. Before each test, setUp starts Devices, supplies
 * media info and joins a named wifi. Each button press is preceded by a countLog baseline, and
 * awaitLog or awaitCount then waits in real time, up to 60 s, for the new entry, so entries from
 * earlier presses are not counted.
 */
package com.norveto.zone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotix.mobilecam.SdkApi.CameraProperties;
import com.lannotix.wcmapp3.Activity.AeeS91CameraLibraryActivity;
import com.lannotix.wificam.customer.VirtualCamera;
import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.support.Devices;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.widget.AppSingleRocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The A10 connect from MainActivity, guide, calibration, the flight screen and its camera settings. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneActivityA10Test {

    @Before
    public void setUp() throws Exception {
        Devices.start();
        // Robolectric's MediaPlayer needs media info for every data source it is given; this
        // answers any source with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The SSID carries its own quotes, the form in which WifiManager reports SSIDs;
        // connectOffTheA10NetworkAsksToJoinIt replaces this network with another one.
        Devices.joinWifi("\"AEE_A10_TEST\"", "192.168.1.100");
    }

    /** Taps MainActivity's connect button on the A10 page and returns the screen redirectToMain opens. */
    private Intent connect() {
        // The extra productName 2 is what these A10 tests pass; the Condor test in
        // AeeDroneActivityTest passes 1 instead.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("productName", 2)).setup().get();
        main.findViewById(R.id.rl_main_connect).performClick();
        // Advances the main looper by 2.6 s so that any delayed work queued by the click runs
        // before the started activity is read; a shorter idle could leave no started intent.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, which open() then rejects.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks the intent before building from it, so that a redirect to the wrong screen fails here
     * with both class names rather than later with a missing view; setup() takes the activity
     * through create, start and resume.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Polls every 50 ms until an entry starts with the given text, or until 60 s (60_000_000_000
     * ns) have passed; this counts real time, because the main looper is not advanced here.
     */
    private static void awaitLog(String entry) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < end) {
            for (String s : Devices.start().log()) if (s.startsWith(entry)) return;
            Thread.sleep(50);
        }
        // The failure message includes the whole log so the entries that did arrive can be seen.
        throw new AssertionError("stand-in never logged " + entry + ": " + Devices.start().log());
    }

    /**
     * Counts only exact matches, unlike awaitLog's prefix match; a count taken before an action
     * serves as the baseline for awaitCount.
     */
    private static int countLog(String entry) throws Exception {
        int n = 0;
        for (String s : Devices.start().log()) if (s.equals(entry)) n++;
        return n;
    }

    @Test
    public void connectCalibrateAndFly() throws Exception {
        // With this flag true, connect leads to the guide screen, as the open() call below
        // asserts.
        SharedPreferencesUtil.putBoolean("a10_first_enter", true);
        Intent guide = connect();
        assertEquals("Maintivity", guide.getStringExtra("fromWhere"));
        Activity guideScreen = open(OperateGuideActivityA10.class, guide).get();
        guideScreen.findViewById(R.id.tv_guide_a10_next).performClick();

        Activity one = open(AutoCalibrationOneActivity.class, shadowOf(guideScreen).getNextStartedActivity()).get();
        one.findViewById(R.id.tv_calibration_step1_next).performClick();
        Activity two = open(AutoCalibrationTwoActivity.class, shadowOf(one).getNextStartedActivity()).get();
        // Waits until calibration step two has produced this stick entry before the confirm button
        // is pressed.
        awaitLog("a10 sticks roll 244 pitch 255 gas 0 yaw 244");
        two.findViewById(R.id.tv_calibration_step2_confirm).performClick();

        ActivityController<AeeDroneActivityA10> flight = open(AeeDroneActivityA10.class, shadowOf(two).getNextStartedActivity());
        AeeDroneActivityA10 a10 = flight.get();
        // Sleeps 3.1 s of real time after the flight screen opens and before the first button
        // press.
        Thread.sleep(3100);
        // Takes the baseline before the press, so that only a new take-off entry can satisfy the
        // wait.
        int takeOffs = countLog("a10 take-off");
        a10.findViewById(R.id.iv_flyaction).performClick();
        awaitCount("a10 take-off", takeOffs + 1);
        int headless = countLog("a10 headless");
        a10.findViewById(R.id.iv_no_head).performClick();
        awaitCount("a10 headless", headless + 1);

        AppSingleRocker right = (AppSingleRocker) a10.findViewById(R.id.rightRocker);
        // The centre of the right rocker, where the drag starts and ends.
        int[] c = {right.getWidth() / 2, right.getHeight() / 2};
        long t = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        // Moves 10000 px up, far past the rocker's edge, so the knob is pushed to its limit; the
        // expected entry then has pitch 0 and the other three values at 128.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, c[0], c[1] - 10000, 0));
        awaitLog("a10 sticks roll 128 pitch 0 gas 128 yaw 128");
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c[0], c[1], 0));

        int lands = countLog("a10 land");
        // The same button pressed a second time is expected to log a landing rather than a
        // take-off.
        a10.findViewById(R.id.iv_flyaction).performClick();
        awaitCount("a10 land", lands + 1);

        a10.findViewById(R.id.rl_selectmode).performClick();
        // The mode menu appears as a popup window, so its item is found through the application's
        // latest popup.
        View pano = shadowOf(a10.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_pano_mode);
        pano.performClick();
        // Runs the main looper so the mode chosen in the popup takes effect before the shutter is
        // pressed.
        ShadowLooper.idleMainLooper();
        int rotates = countLog("a10 rotate");
        a10.findViewById(R.id.iv_oprate_a10).performClick();
        awaitCount("a10 rotate", rotates + 1);

        a10.findViewById(R.id.rl_selectmode).performClick();
        shadowOf(a10.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_photo_mode).performClick();
        ShadowLooper.idleMainLooper();
        // Counts the files in the camera folder before the shot; the loop below waits until that
        // count changes.
        int photos = VirtualCamera.getFolder().list().length;
        a10.findViewById(R.id.iv_oprate_a10).performClick();
        ShadowLooper.idleMainLooper();
        for (long end = System.nanoTime() + 60_000_000_000L; VirtualCamera.getFolder().list().length == photos && System.nanoTime() < end; ) Thread.sleep(50);
        assertEquals(photos + 1, VirtualCamera.getFolder().list().length);
        ImageView shutter = a10.findViewById(R.id.iv_oprate_a10);
        // Each round sleeps and then runs the main looper, so the shutter's drawable update on the
        // main thread is applied before it is checked again.
        for (long end = System.nanoTime() + 60_000_000_000L; shadowOf(shutter.getDrawable()).getCreatedFromResId() != R.drawable.btn_operate && System.nanoTime() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(R.drawable.btn_operate, shadowOf(shutter.getDrawable()).getCreatedFromResId());
        a10.findViewById(R.id.iv_lib_a10).performClick();
        // The library button must start AeeS91CameraLibraryActivity; only the started intent is
        // checked, and that screen is never built.
        assertEquals(AeeS91CameraLibraryActivity.class.getName(), shadowOf(a10).getNextStartedActivity().getComponent().getClassName());
        // Takes the flight screen through pause, stop, restart and resume, as when coming back
        // from the library, and then checks that the mode menu still works.
        flight.pause().stop().restart().start().resume();
        a10.findViewById(R.id.rl_selectmode).performClick();
        shadowOf(a10.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_video_mode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a10.findViewById(R.id.tv_recordtime_a10).getVisibility());
        a10.findViewById(R.id.iv_drone_back_a10).performClick();
        flight.pause().stop().destroy();
    }

    @Test
    public void cancelledRockerDragCentresTheSticks() throws Exception {
        // With the flag false, connect goes straight to calibration; here its result is ignored
        // and the flight screen is built without an intent.
        SharedPreferencesUtil.putBoolean("a10_first_enter", false);
        connect();
        ActivityController<AeeDroneActivityA10> flight = Robolectric.buildActivity(AeeDroneActivityA10.class).setup();
        AppSingleRocker right = (AppSingleRocker) flight.get().findViewById(R.id.rightRocker);
        int[] c = {right.getWidth() / 2, right.getHeight() / 2};
        // 0x80 is 128 for each of the four bytes.
        byte[] centre = {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80};
        long t = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, c[0], c[1] - 10000, 0));
        // copyOfRange with an end of 5 takes bytes 1 through 4; after the drag they must differ
        // from the centre values.
        assertFalse(Arrays.equals(centre, Arrays.copyOfRange(AeeApplication.getInstance().fdata.toSendBytes(), 1, 5)));
        // A parent that takes over the gesture sends the rocker a cancel instead of a lift.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, c[0], c[1], 0));
        // After the cancel, all four bytes must be back at 128.
        assertArrayEquals(centre, Arrays.copyOfRange(AeeApplication.getInstance().fdata.toSendBytes(), 1, 5));
        flight.pause().stop().destroy();
    }

    @Test
    public void connectOffTheA10NetworkAsksToJoinIt() {
        // Replaces the network joined in setUp with another one, so the connect button finds the
        // phone off the A10 network.
        Devices.joinWifi("\"HOME\"", "10.0.0.5");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("productName", 2)).setup().get();
        main.findViewById(R.id.rl_main_connect).performClick();
        // Only the label is checked: it must read the pleaseconnect text.
        assertEquals(main.getString(R.string.pleaseconnect), ((TextView) main.findViewById(R.id.tv_main_connect)).getText().toString());
    }

    @Test
    public void laterConnectGoesToCalibrationAndTakeOffIsLockedAfterResume() throws Exception {
        SharedPreferencesUtil.putBoolean("a10_first_enter", false);
        // open() asserts that with the flag false the connect goes to calibration step one, with
        // no guide first.
        Activity one = open(AutoCalibrationOneActivity.class, connect()).get();
        one.findViewById(R.id.tv_calibration_step1_exit).performClick();
        assertTrue(one.isFinishing());

        ActivityController<AeeDroneActivityA10> flight = Robolectric.buildActivity(AeeDroneActivityA10.class).setup();
        flight.get().findViewById(R.id.iv_flyaction).performClick();
        // Index 5 of the packet must still be 0 after the take-off press on a freshly built flight
        // screen.
        assertEquals(0, AeeApplication.getInstance().fdata.toSendBytes()[5]);
        flight.pause().stop().destroy();
    }

    @Test
    public void cameraSettingsWriteTheCameraAndRefuseAShortPassword() throws Exception {
        SharedPreferencesUtil.putBoolean("a10_first_enter", false);
        connect();
        AeeCameraSettingActivityA10 s = Robolectric.buildActivity(AeeCameraSettingActivityA10.class).setup().get();
        ViewGroup video = s.findViewById(R.id.ll_left_videosetting);
        // Clicks the first entry of the video settings column, which fills the right-hand list.
        video.getChildAt(0).performClick();
        ListView list = s.findViewById(R.id.camera_rightlist_a10);
        // Runs the main looper so the list is filled before an item is clicked.
        ShadowLooper.idleMainLooper();
        CameraProperties camera = AeeApplication.getInstance().getCurCamera().getCameraProperties();
        List<String> sizes = camera.getSupportedVideoSizes();
        // Picks the last supported video size, and the next line checks that the camera's string
        // property 54789 now holds that size.
        shadowOf(list).performItemClick(sizes.size() - 1);
        assertEquals(sizes.get(sizes.size() - 1), camera.getCurrentStringPropertyValue(54789));

        // Keeps the old password, so it can be shown to be unchanged after the refused attempt.
        String password = camera.getCameraPassword();
        ((ViewGroup) s.findViewById(R.id.ll_left_othersetting)).getChildAt(1).performClick();
        ((EditText) s.findViewById(R.id.new_password_a10)).setText("1234");
        ((EditText) s.findViewById(R.id.confirm_password_a10)).setText("1234");
        // Both fields hold the same four-character password, so only its length can be the reason
        // it is refused.
        s.findViewById(R.id.wifisetting_confirm_a10).performClick();
        assertEquals(s.getString(R.string.password_limit), ShadowToast.getTextOfLatestToast());
        // The refusal must leave the camera's password as it was.
        assertEquals(password, camera.getCameraPassword());
    }

    /**
     * Waits until at least n exact entries are present, so extra entries do not fail the test; the
     * log is included in the assertion message.
     */
    private static void awaitCount(String entry, int n) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (countLog(entry) < n && System.nanoTime() < end) Thread.sleep(50);
        assertTrue(entry + " x" + n + ": " + Devices.start().log(), countLog(entry) >= n);
    }
}
