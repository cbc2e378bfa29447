package com.norveto.zone.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.norveto.zone.activity.AeeDroneActivityTest.logged;
import static com.norveto.zone.activity.AeeDroneActivityTest.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9, flight settings: each fragment reads its parameter from the drone and writes it back. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneSettingActivityTest {
    private ActivityController<AeeDroneActivity> flight;
    private AeeDroneSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        AeeDroneActivityTest.joinDrone();
        flight = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        pump("parameters", () -> AeeApplication.getInstance().bConnectDrone
                && AeeApplication.getInstance().FlightSettings.containsKey("FM_MODE_SELECT"));
        flight.get().findViewById(R.id.iv_drone_setting).performClick();
        settings = Robolectric.buildActivity(AeeDroneSettingActivity.class,
                shadowOf(flight.get()).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        flight.pause().stop().destroy();
    }

    private View open(int item) {
        settings.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        return settings.getSupportFragmentManager().findFragmentById(R.id.drone_setting_rightfragment).getView();
    }

    private void enter(int item, String value, String expected) throws Exception {
        View f = open(item);
        ((EditText) f.findViewById(R.id.ev_value)).setText(value);
        f.findViewById(R.id.confirm).performClick();
        pump(expected, () -> logged(expected));
    }

    @Test
    public void fragmentsReadAndWriteTheirParameters() throws Exception {
        AeeApplication.getInstance().FlightSettings.put("PILOT_GMB_SPD", "7.0");
        AeeApplication.getInstance().FlightSettings.put("CIRCLE_RADIUS", "9900.0");
        View speed = open(R.id.item_cloudplatform);
        assertNotEquals("7", ((TextView) speed.findViewById(R.id.tv_value)).getText().toString());
        assertNotEquals("99", ((EditText) open(R.id.item_followmelimit).findViewById(R.id.ev_value)).getText().toString());

        enter(R.id.item_limithigh, "120", "drone param FENCE_ALT_MAX = 120.0");
        enter(R.id.item_backhigh, "40", "drone param RTL_ALT = 4000.0");
        enter(R.id.item_followmelimit, "30", "drone param CIRCLE_RADIUS = 3000.0");
        speed = open(R.id.item_cloudplatform);
        SeekBar bar = speed.findViewById(R.id.sb_limitheight);
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        pump("gimbal speed", () -> logged("drone param PILOT_GMB_SPD = 3.0"));
        assertEquals(3, AeeApplication.getInstance().GetFlightValue("PILOT_GMB_SPD"));

        int before = Devices.start().log().size();
        View f = open(R.id.item_limithigh);
        ((EditText) f.findViewById(R.id.ev_value)).setText("10");
        f.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        for (String s : Devices.start().log().subList(before, Devices.start().log().size())) {
            assertFalse(s, s.startsWith("drone param FENCE_ALT_MAX"));
        }
    }
}
