/*
 * Robolectric tests for AeeDroneActivity against the drone reached through Devices, together with
 * static helpers that AeeDroneMapActivityTest also imports. setUp joins the drone's wifi,
 * reflectively disconnects the FlightCMD instance and clears the FlightControl singleton, and
 * grants fine location. leaveDrone disconnects FlightCMD and waits for the previous link's main
 * loop to end before closing the link. pump advances the main looper in 100 ms steps, with 50 ms
 * real sleeps, until a condition holds. mark and loggedSince limit log checks to entries added
 * after a point, so that entries from an earlier screen do not count.
 */
package com.norveto.zone.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.FlightControl;
import com.norveto.zone.support.Devices;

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
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baidu-map flight screen: telemetry, actions and waypoints against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneActivityTest {

    @Before
    public void setUp() throws Exception {
        joinDrone();
        // Fine location is granted so the screens can receive the GPS fixes given by phoneGps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Puts the phone on the drone's network. Robolectric makes a new Application for each test while
     * the link singletons would keep the previous one's link and threads, so they are closed and made anew as in a new process.
     */
    public static void joinDrone() throws Exception {
        Devices.start();
        Devices.joinWifi("\"AEE_CONDOR_TEST\"", "192.168.3.100");
        // Reaches the private static instance field by reflection, so that an instance left from
        // an earlier test is disconnected before this test connects.
        Field cmd = FlightCMD.class.getDeclaredField("instance");
        cmd.setAccessible(true);
        if (cmd.get(null) != null) ((FlightCMD) cmd.get(null)).disConnect();
        Field link = FlightControl.class.getDeclaredField("flightControl");
        link.setAccessible(true);
        // Clears the link singleton, so the next use finds no instance from the previous
        // Application.
        link.set(null, null);
    }

    /**
     * Ends the test's drone link while its Application is still current: the link's main loop, which may be
     * inside a 2 s wait before a reconnect, stops (it clears iMainThreadId), and a connect it started then is closed too.
     */
    @After
    public void leaveDrone() throws Exception {
        Field link = FlightControl.class.getDeclaredField("flightControl");
        link.setAccessible(true);
        FlightControl old = (FlightControl) link.get(null);
        Field cmd = FlightCMD.class.getDeclaredField("instance");
        cmd.setAccessible(true);
        if (cmd.get(null) != null) ((FlightCMD) cmd.get(null)).disConnect();
        // When no link was made during the test, there is no main loop to wait for.
        if (old == null) return;
        // Both conditions must hold: the application's iMainThreadId is back to 0 and the old link
        // reports not connected.
        pump("main loop ended", () -> AeeApplication.getInstance().iMainThreadId == 0 && !old.bConnected);
        // DisConnectDrone is private, so it is invoked by reflection on the instance captured
        // before the wait.
        Method close = FlightControl.class.getDeclaredMethod("DisConnectDrone");
        close.setAccessible(true);
        close.invoke(old);
    }

    /** Runs the main looper and waits until the condition holds (60 s at most, a safety net). */
    static void pump(String what, BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < end) {
            // Advances the main looper's clock by 100 ms and runs the tasks that fall due, then
            // tests the condition.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what + " " + Devices.start().log());
    }

    /**
     * Searches the whole log by prefix, not only the part after a mark.
     */
    static boolean logged(String entry) {
        try {
            for (String s : Devices.start().log()) if (s.startsWith(entry)) return true;
        } catch (Exception e) {
            // The checked exception is wrapped because these checks run inside BooleanSupplier
            // lambdas, which cannot throw one.
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** Position in the stand-in's log, so a test looks only at what came after it. */
    static int mark() throws Exception {
        // Entries appended after this call have an index at or above the returned size.
        return Devices.start().log().size();
    }

    static boolean loggedSince(int mark, String entry) {
        try {
            List<String> log = Devices.start().log();
            // subList starts at the mark, so earlier entries are skipped; a mark larger than the
            // log size would throw.
            for (String s : log.subList(mark, log.size())) if (s.startsWith(entry)) return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** The text of any warning toast shown so far (the toast's own layout). */
    static boolean toastShown(String text) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only toasts whose view is a TextView are compared, and their text must match
            // exactly; toasts with any other view are skipped.
            if (t.getView() instanceof TextView && text.contentEquals(((TextView) t.getView()).getText())) return true;
        }
        return false;
    }

    /** The phone's GPS: seven satellites heard at 30 dB-Hz, then a fix at the given place. */
    static void phoneGps(Activity a, double lat, double lng) {
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        GnssStatus.Builder b = new GnssStatus.Builder();
        // Satellites 1 to 7 are added at 30 dB-Hz, 45° elevation and 90° azimuth, each with
        // ephemeris and almanac and used in the fix, with no carrier frequency and no baseband
        // reading.
        for (int i = 1; i <= 7; i++) b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
        shadowOf(lm).simulateGnssStatus(b.build());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(3);
        // The wall time and elapsed realtime are both set to now, so the fix is current rather
        // than stale.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Runs the activity's main looper so the status and location listeners receive both
        // updates.
        shadowOf(a.getMainLooper()).idle();
    }

    static void confirm() {
        // Assumes a dialog is open and clicks its sure_tv view; with no dialog, this throws a
        // NullPointerException.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.sure_tv).performClick();
    }

    static void longPress(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper past the long-press timeout by 100 ms, so the long press fires
        // before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the map: it grows, and offers the drone's route when the screen holds none. */
    static void tap(View map) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (10,10), 50 ms apart, count as a single tap; the 400 ms idle then
        // lets the map's response run.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    static View popup(Activity a) {
        // The content view of the most recent popup, which is used for the waypoint editor, the
        // settings panel and the smart-fly menu.
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void telemetryActionsAndWaypoints() throws Exception {
        ActivityController<AeeDroneActivity> c = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        AeeDroneActivity a = c.get();
        TextView star = a.findViewById(R.id.tv_star), high = a.findViewById(R.id.tvHigh);
        // Waits for a star count of 12 and for the FENCE_ALT_MAX setting to be read before the
        // first action.
        pump("telemetry and height limit", () -> "12".contentEquals(star.getText())
                && AeeApplication.getInstance().FlightSettings.containsKey("FENCE_ALT_MAX"));
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        // Each press of iv_takeoff opens a dialog, and the action is expected only after
        // confirm().
        pump("take-off", () -> logged("drone action bits 05"));
        // The regex accepts H: followed by a digit from 1 to 9, so the shown height must have
        // risen from zero.
        pump("height", () -> high.getText().toString().matches("H:[1-9].*"));
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        pump("land", () -> logged("drone action bits 01"));

        View map = a.findViewById(R.id.bmapView);
        tap(map);
        for (int i = 0; i < 2; i++) {
            // Two long presses 40 px apart, at one third of the width and half the height, each
            // open the waypoint popup, where a height of 40 is entered and confirmed.
            longPress(map, map.getWidth() / 3 + i * 40, map.getHeight() / 2);
            ((EditText) popup(a).findViewById(R.id.ev_way_hight)).setText("40");
            popup(a).findViewById(R.id.iv_sure).performClick();
        }
        assertEquals(2, a.airPlanePoint.size());
        a.findViewById(R.id.iv_waypoint_setting).performClick();
        popup(a).findViewById(R.id.waypoint_upload).performClick();
        pump("upload", () -> logged("drone mission uploaded 3"));
        // The second point's latitude is saved before the screen is destroyed, for comparison with
        // the downloaded route.
        double lat = a.airPlanePoint.get(1).getLl().latitude;
        c.pause().stop().destroy();

        // A new screen holds no points: the download fetches the drone's mission and draws it.
        int from = mark();
        ActivityController<AeeDroneActivity> c2 = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        AeeDroneActivity b = c2.get();
        // Waits for a link entry added after the mark, and for flight data, before the map is
        // tapped.
        pump("link", () -> loggedSince(from, "drone link") && AeeApplication.getInstance().bReceiveFlightData);
        tap(b.findViewById(R.id.bmapView));
        confirm();
        pump("download drawn", () -> b.airPlanePoint.size() == 2);
        // The downloaded latitude must match the uploaded one to within 1e-5 degrees, and the
        // height must be the 40 entered.
        assertEquals(lat, b.airPlanePoint.get(1).getLl().latitude, 1e-5);
        assertEquals(40, b.airPlanePoint.get(1).getAltitude());
        c2.pause().stop().destroy();
    }

    @Test
    public void alarmShownAndGimbalPitchSent() throws Exception {
        ActivityController<AeeDroneActivity> c = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        AeeDroneActivity a = c.get();
        TextView star = a.findViewById(R.id.tv_star);
        pump("telemetry", () -> "12".contentEquals(star.getText()));
        // Raises alarm index 4, taps the top of the pitch bar and expects pitch 153.
        alarmAndPitch(a, 4, true, "153");
        c.pause().stop().destroy();
    }

    @Test
    public void orbitAndFollowMe() throws Exception {
        ActivityController<AeeDroneActivity> c = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        AeeDroneActivity a = c.get();
        TextView star = a.findViewById(R.id.tv_star), high = a.findViewById(R.id.tvHigh), info = a.findViewById(R.id.tv_info);
        pump("telemetry and parameters", () -> "12".contentEquals(star.getText())
                && AeeApplication.getInstance().FlightSettings.containsKey("PILOT_FM_MODE"));
        // The mark is set before take-off, so the orbit, follow-me and land entries of this run
        // are the only ones counted.
        int from = mark();
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        // Orbit is started only once the shown height starts with H:10.
        pump("at orbit height", () -> high.getText().toString().startsWith("H:10"));

        smart(a, R.id.sphere_layout);
        pump("orbit", () -> loggedSince(from, "drone action bits 15") && a.getString(R.string.auto_fly_circle).contentEquals(info.getText()));
        // A second smart() call with a mode running opens that mode's cancel panel, which stops
        // the orbit.
        smart(a, R.id.sphere_layout);
        pump("orbit off", () -> !a.getString(R.string.auto_fly_circle).contentEquals(info.getText()));

        // A phone fix is given before follow-me is chosen, and the target is then expected in the
        // log as 22.5,113.5.
        phoneGps(a, 22.5, 113.5);
        smart(a, R.id.followme_layout);
        pump("follow-me", () -> loggedSince(from, "drone action bits 25") && loggedSince(from, "drone follow-me target 22.5,113.5")
                && a.getString(R.string.auto_fly_follow).contentEquals(info.getText()));
        // Follow-me is cancelled before the landing press.
        smart(a, R.id.followme_layout);
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        pump("land", () -> loggedSince(from, "drone action bits 01"));
        c.pause().stop().destroy();
    }

    @Test
    public void connectOnTheCondorPageOpensTheDroneLink() throws Exception {
        // productName 1 selects the Condor page; this test passes once bConnectDrone turns true.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("productName", 1)).setup().get();
        main.findViewById(R.id.rl_main_connect).performClick();
        pump("drone link", () -> AeeApplication.getInstance().bConnectDrone);
    }

    @Test
    public void headingSensorsStopWithTheScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer and magnetic sensors are added before the screen is built, so the
        // screen has sensors to register listeners on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<AeeDroneActivity> c = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        c.pause().stop().destroy();
        // After destroy, no sensor listener may remain registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** The alarm bit of the status word shows its warning; a tap at the top or bottom of the pitch bar reaches the drone. */
    static void alarmAndPitch(Activity a, int alarm, boolean top, String pitch) throws Exception {
        // The alarm index selects the expected warning text from the alert_msg array.
        String text = a.getResources().getStringArray(R.array.alert_msg)[alarm];
        try {
            Devices.start().droneAlarm(alarm, true);
            pump("alarm shown", () -> toastShown(text));
        } finally {
            // The alarm is cleared in finally, so a timed-out wait does not leave it raised for
            // the rest of the test.
            Devices.start().droneAlarm(alarm, false);
        }
        // The mark is set after the alarm step, so only pitch entries from the tap below count.
        int from = mark();
        View bar = a.findViewById(R.id.vertical_seekbar);
        // With top true, the tap lands at y 0; otherwise it lands at the bar's full height, its
        // bottom edge.
        int y = top ? 0 : bar.getHeight();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2, y, 0));
        pump("pitch", () -> loggedSince(from, "drone gimbal pitch " + pitch));
    }

    /** Smart-fly button: while a mode runs it offers its cancel panel, else the menu and then the item. */
    static void smart(Activity a, int item) {
        a.findViewById(R.id.iv_smart).performClick();
        // When the popup's sure view is not a Button, the popup is the menu, so the item is
        // clicked first; otherwise the popup is the cancel panel, and only sure is clicked.
        if (!(popup(a).findViewById(R.id.sure) instanceof Button)) {
            popup(a).findViewById(item).performClick();
        }
        popup(a).findViewById(R.id.sure).performClick();
        // Runs the main looper so the chosen start or cancel takes effect before the caller
        // checks.
        shadowOf(a.getMainLooper()).idle();
    }

}
