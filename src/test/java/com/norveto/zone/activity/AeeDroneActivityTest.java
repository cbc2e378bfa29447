package com.norveto.zone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.FlightControl;
import com.norveto.zone.support.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9, Baidu-map flight screen: telemetry, actions and waypoints against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneActivityTest {

    @Before
    public void setUp() throws Exception {
        joinDrone();
    }

    /**
     * Puts the phone on the drone's network. Robolectric makes a new Application for each test while
     * the link singleton would keep the previous one's context, so the link is made anew as in a new process.
     */
    static void joinDrone() throws Exception {
        Devices.start();
        Devices.joinWifi("\"AEE_CONDOR_TEST\"", "192.168.3.100");
        Field link = FlightControl.class.getDeclaredField("flightControl");
        link.setAccessible(true);
        link.set(null, null);
    }

    /** Runs the main looper and waits (up to 20 s) until the condition holds. */
    static void pump(String what, BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what + " " + Devices.start().log());
    }

    static boolean logged(String entry) {
        try {
            for (String s : Devices.start().log()) if (s.startsWith(entry)) return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.sure_tv).performClick();
    }

    static void longPress(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static View popup(Activity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void telemetryActionsAndWaypoints() throws Exception {
        ActivityController<AeeDroneActivity> c = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        AeeDroneActivity a = c.get();
        TextView star = a.findViewById(R.id.tv_star), high = a.findViewById(R.id.tvHigh);
        pump("telemetry", () -> "12".contentEquals(star.getText()));
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        pump("take-off", () -> logged("drone action bits 05"));
        pump("height", () -> high.getText().toString().matches("H:[1-9].*"));
        a.findViewById(R.id.iv_takeoff).performClick();
        confirm();
        pump("land", () -> logged("drone action bits 01"));

        View map = a.findViewById(R.id.bmapView);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 2; i++) {
            longPress(map, map.getWidth() / 3 + i * 40, map.getHeight() / 2);
            ((EditText) popup(a).findViewById(R.id.ev_way_hight)).setText("40");
            popup(a).findViewById(R.id.iv_sure).performClick();
        }
        assertEquals(2, a.airPlanePoint.size());
        a.findViewById(R.id.iv_waypoint_setting).performClick();
        popup(a).findViewById(R.id.waypoint_upload).performClick();
        pump("upload", () -> logged("drone mission uploaded 3"));
        c.pause().stop().destroy();
    }

}
