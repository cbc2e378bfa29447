/*
 * Robolectric tests for AeeDroneMapActivity that reuse the static helpers of AeeDroneActivityTest
 * for waiting, log checks, dialogs, popups, touches and GPS. setUp joins the drone through
 * joinDrone and grants fine location, and leaveDrone hands teardown to AeeDroneActivityTest. The
 * tests cover telemetry and sticks with return home, then alarm, pitch, orbit and follow-me, and
 * finally waypoints that are uploaded and then downloaded on a new screen.
 */
package com.norveto.zone.activity;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.norveto.zone.activity.AeeDroneActivityTest.confirm;
import static com.norveto.zone.activity.AeeDroneActivityTest.logged;
import static com.norveto.zone.activity.AeeDroneActivityTest.loggedSince;
import static com.norveto.zone.activity.AeeDroneActivityTest.mark;
import static com.norveto.zone.activity.AeeDroneActivityTest.longPress;
import static com.norveto.zone.activity.AeeDroneActivityTest.phoneGps;
import static com.norveto.zone.activity.AeeDroneActivityTest.popup;
import static com.norveto.zone.activity.AeeDroneActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static com.norveto.zone.activity.AeeDroneActivityTest.smart;
import static com.norveto.zone.activity.AeeDroneActivityTest.pump;
import static org.robolectric.Shadows.shadowOf;

/** Google-map flight screen: telemetry, sticks and return home against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneMapActivityTest {

    @After
    public void leaveDrone() throws Exception {
        // A fresh instance is enough here, since leaveDrone reads only static fields and the
        // current application.
        new AeeDroneActivityTest().leaveDrone();
    }

    @Before
    public void setUp() throws Exception {
        AeeDroneActivityTest.joinDrone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void telemetrySticksAndReturnHome() throws Exception {
        ActivityController<AeeDroneMapActivity> c = Robolectric.buildActivity(AeeDroneMapActivity.class).setup();
        AeeDroneMapActivity a = c.get();
        TextView star = a.findViewById(R.id.tv_star), speed = a.findViewById(R.id.tvSpeed);
        pump("telemetry", () -> "12".contentEquals(star.getText()));

        a.findViewById(R.id.iv_controll).performClick();
        View right = a.findViewById(R.id.rightRocker);
        int x = right.getWidth() / 2, y = right.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag of 10000 px upward, far past the rocker, pushes the stick to its limit.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 10000, 0));
        // Dots in the regex match any character; the wait ends once the speed text matches neither
        // zero reading.
        pump("stick reaches the drone", () -> !speed.getText().toString().matches("H.S:0.0m/s|V.H:0 m/s"));
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));

        a.findViewById(R.id.iv_inward).performClick();
        confirm();
        pump("return home", () -> logged("drone action bits 09"));
        // Return home is pressed and confirmed a second time, with no wait for any log entry
        // before teardown.
        a.findViewById(R.id.iv_inward).performClick();
        confirm();
        c.pause().stop().destroy();
    }

    @Test
    public void alarmPitchOrbitAndFollowMe() throws Exception {
        ActivityController<AeeDroneMapActivity> c = Robolectric.buildActivity(AeeDroneMapActivity.class).setup();
        AeeDroneMapActivity a = c.get();
        TextView star = a.findViewById(R.id.tv_star), high = a.findViewById(R.id.tvHigh), info = a.findViewById(R.id.tv_info);
        pump("telemetry and parameters", () -> "12".contentEquals(star.getText())
                && AeeApplication.getInstance().FlightSettings.containsKey("PILOT_FM_MODE"));
        // Raises alarm index 6, taps the bottom of the pitch bar and expects pitch 103.
        AeeDroneActivityTest.alarmAndPitch(a, 6, false, "103");
        // The mark is set after the alarm step, so only the flight entries that follow are
        // counted.
        int from = mark();

        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        pump("at orbit height", () -> high.getText().toString().startsWith("H:10"));
        smart(a, R.id.sphere_layout);
        pump("orbit", () -> loggedSince(from, "drone action bits 15") && a.getString(R.string.auto_fly_circle).contentEquals(info.getText()));
        smart(a, R.id.sphere_layout);
        pump("orbit off", () -> !a.getString(R.string.auto_fly_circle).contentEquals(info.getText()));
        phoneGps(a, -33.5, 151.25);
        smart(a, R.id.followme_layout);
        pump("follow-me", () -> loggedSince(from, "drone action bits 25") && a.getString(R.string.auto_fly_follow).contentEquals(info.getText()));
        // A second fix is given while follow-me runs, and the target at -33.5,151.25 is expected
        // only after this fix.
        phoneGps(a, -33.5, 151.25);
        pump("phone position sent", () -> loggedSince(from, "drone follow-me target -33.5,151.25"));
        smart(a, R.id.followme_layout);
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        pump("land", () -> loggedSince(from, "drone action bits 01"));
        c.pause().stop().destroy();
    }

    @Test
    public void waypointsUploadedAndDownloaded() throws Exception {
        ActivityController<AeeDroneMapActivity> c = Robolectric.buildActivity(AeeDroneMapActivity.class).setup();
        AeeDroneMapActivity a = c.get();
        // a waypoint's height is capped to the drone's height limit, so the limit is read first
        pump("height limit", () -> AeeApplication.getInstance().FlightSettings.containsKey("FENCE_ALT_MAX"));
        int from = mark();
        a.findViewById(R.id.iv_clear).performClick();
        // The clear button must log a clearing after the mark before any point is placed.
        pump("mission cleared", () -> loggedSince(from, "drone mission cleared"));
        // The map is the view of the fragment with id R.id.map, so touches are sent to that view.
        View map = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map);
        for (int i = 0; i < 2; i++) {
            longPress(map, map.getWidth() / 3 + i * 40, map.getHeight() / 2);
            ((EditText) popup(a).findViewById(R.id.ev_way_hight)).setText("40");
            popup(a).findViewById(R.id.iv_sure).performClick();
        }
        // The second point's latitude is saved before the screen is destroyed, for comparison
        // after the download.
        double lat = a.mapWayPoint.get(1).getLl().latitude;
        a.findViewById(R.id.iv_waypoint_setting).performClick();
        popup(a).findViewById(R.id.waypoint_upload).performClick();
        pump("upload", () -> loggedSince(from, "drone mission uploaded 3"));
        c.pause().stop().destroy();

        // The link stays up; a new screen offers the drone's route on the first map tap and draws it.
        ActivityController<AeeDroneMapActivity> c2 = Robolectric.buildActivity(AeeDroneMapActivity.class).setup();
        AeeDroneMapActivity b = c2.get();
        // Only flight data is awaited here, with no check for a new link entry.
        pump("link", () -> AeeApplication.getInstance().bReceiveFlightData);
        tap(b.getSupportFragmentManager().findFragmentById(R.id.map).getView());
        confirm();
        pump("download drawn", () -> b.mapWayPoint.size() == 2);
        // The downloaded route must match the upload, to within 1e-5 degrees of latitude and at
        // the height of 40 entered.
        assertEquals(lat, b.mapWayPoint.get(1).getLl().latitude, 1e-5);
        assertEquals(40, b.mapWayPoint.get(1).getAltitude());
        c2.pause().stop().destroy();
    }
}
