package com.norveto.zone.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.norveto.zone.activity.AeeDroneActivityTest.confirm;
import static com.norveto.zone.activity.AeeDroneActivityTest.logged;
import static com.norveto.zone.activity.AeeDroneActivityTest.pump;
import static org.robolectric.Shadows.shadowOf;

/** Job 9, Google-map flight screen: telemetry, sticks and return home against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneMapActivityTest {

    @Before
    public void setUp() throws Exception {
        AeeDroneActivityTest.joinDrone();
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
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 10000, 0));
        pump("stick reaches the drone", () -> !speed.getText().toString().matches("H.S:0.0m/s|V.H:0 m/s"));
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));

        a.findViewById(R.id.iv_inward).performClick();
        confirm();
        pump("return home", () -> logged("drone action bits 09"));
        a.findViewById(R.id.iv_inward).performClick();
        confirm();
        c.pause().stop().destroy();
    }
}
