/*
 * Drives AeeDroneSettingActivity under Robolectric with the drone link joined through
 * AeeDroneActivityTest's helpers. It checks that each fragment, list and switch writes its
 * parameter to the drone and that the screen shows values read back. setUp opens AeeDroneActivity
 * and waits until the application is connected and its FlightSettings cache holds FM_MODE_SELECT.
 * It then taps the settings icon and builds the settings screen from the recorded intent. Writes
 * are observed as lines in the device log (logged, loggedSince after mark, Devices.start().log()),
 * and cache entries in AeeApplication are overwritten so a test can tell a fresh read of the drone
 * from the cached value.
 */
package com.norveto.zone.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.FlightControl;
import com.norveto.zone.support.Devices;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.norveto.zone.activity.AeeDroneActivityTest.loggedSince;
import static com.norveto.zone.activity.AeeDroneActivityTest.mark;
import static com.norveto.zone.activity.AeeDroneActivityTest.logged;
import static com.norveto.zone.activity.AeeDroneActivityTest.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight settings: each fragment, list and switch writes its parameter to the drone and shows it read back. */
@RunWith(RobolectricTestRunner.class)
public class AeeDroneSettingActivityTest {
    /**
     * The flight screen stays open for the whole test because the settings screen is launched from
     * it; tearDown destroys it only after the settings screen.
     */
    private ActivityController<AeeDroneActivity> flight;
    private ActivityController<AeeDroneSettingActivity> screen;
    private AeeDroneSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // The link is joined before the flight screen is built; the pump below then polls until
        // the application reports the connection.
        AeeDroneActivityTest.joinDrone();
        flight = Robolectric.buildActivity(AeeDroneActivity.class).setup();
        // Being connected is not enough: the test also waits until FM_MODE_SELECT is cached, so
        // parameters have arrived before the settings screen does its first read.
        pump("parameters", () -> AeeApplication.getInstance().bConnectDrone
                && AeeApplication.getInstance().FlightSettings.containsKey("FM_MODE_SELECT"));
        flight.get().findViewById(R.id.iv_drone_setting).performClick();
        // The click only records an intent under Robolectric, so the controller builds the
        // settings screen from getNextStartedActivity itself.
        screen = Robolectric.buildActivity(AeeDroneSettingActivity.class,
                shadowOf(flight.get()).getNextStartedActivity()).setup();
        settings = screen.get();
    }

    @After
    public void tearDown() throws Exception {
        // The screen's read thread is joined first, bounded to 30 s, so it is not still working
        // when the screens are destroyed; join returns after the timeout even if the thread is
        // alive.
        settings.rthread.join(30_000);
        // Screens close in reverse of the order they were opened: settings first, then flight.
        screen.pause().stop().destroy();
        flight.pause().stop().destroy();
        // leaveDrone is an instance method, hence the throwaway AeeDroneActivityTest.
        new AeeDroneActivityTest().leaveDrone();
    }

    /** Waits for the screen's own read of every parameter (its ReadThread) and shows the result. */
    private void readDone() throws Exception {
        settings.rthread.join(30_000);
        // The join only bounds the wait; idling the main looper afterwards runs what the screen
        // queued, so the views show the values read.
        ShadowLooper.idleMainLooper();
    }

    /** The cache holds stale values when the user leaves the screen and comes back: it reads the drone again. */
    private void comeBack(String... stale) throws Exception {
        // stale is read as key, value pairs: comeBack("A", "1", "B", "2") puts A=1 and B=2; an odd
        // count throws at stale[i + 1].
        for (int i = 0; i < stale.length; i += 2) AeeApplication.getInstance().FlightSettings.put(stale[i], stale[i + 1]);
        // Pausing, stopping, restarting and resuming takes the screen through the path that reads
        // the drone again, which readDone then waits for.
        screen.pause().stop().restart().resume();
        readDone();
    }

    private String right(int item) {
        // The row's right-hand label, where the screen shows the current value of that setting.
        return ((TextView) settings.findViewById(item).findViewById(R.id.item_right)).getText().toString();
    }

    /** Taps a row, then the entry at position in the list it opens. */
    private void choose(int item, int position) {
        settings.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = settings.findViewById(R.id.drone_right_list);
        // performItemClick needs a row view, so one is built from the adapter for that position
        // with no view to reuse.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper();
    }

    private View toggle(int item) {
        return settings.findViewById(item).findViewById(R.id.toggle_item_setting);
    }

    private boolean on(int item) throws Exception {
        // getDeclaredField only finds a field declared on the toggle's own class, not one
        // inherited from a superclass.
        Field f = toggle(item).getClass().getDeclaredField("toggleOn");
        f.setAccessible(true);
        return f.getBoolean(toggle(item));
    }

    /** Waits until the stand-in logged the entry after the mark. */
    private static void since(int mark, String entry) throws Exception {
        // Only lines logged after the mark count, so an identical line from an earlier step cannot
        // satisfy the wait.
        pump(entry, () -> loggedSince(mark, entry));
    }

    private View open(int item) {
        settings.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the view of whichever fragment the tap placed in drone_setting_rightfragment;
        // callers look up tv_value or ev_value in it.
        return settings.getSupportFragmentManager().findFragmentById(R.id.drone_setting_rightfragment).getView();
    }

    private void enter(int item, String value, String expected) throws Exception {
        View f = open(item);
        ((EditText) f.findViewById(R.id.ev_value)).setText(value);
        f.findViewById(R.id.confirm).performClick();
        // Waits for the exact log line; pump decides what happens if it never comes.
        pump(expected, () -> logged(expected));
    }

    @Test
    public void fragmentsReadAndWriteTheirParameters() throws Exception {
        // After the read, the cache is overwritten: PILOT_GMB_SPD with 7.0 and CIRCLE_RADIUS with
        // 9900.0.
        readDone();
        AeeApplication.getInstance().FlightSettings.put("PILOT_GMB_SPD", "7.0");
        AeeApplication.getInstance().FlightSettings.put("CIRCLE_RADIUS", "9900.0");
        View speed = open(R.id.item_cloudplatform);
        assertNotEquals("7", ((TextView) speed.findViewById(R.id.tv_value)).getText().toString());
        // Since entering 30 below writes CIRCLE_RADIUS 3000.0, a value taken from the cache would
        // show as 9900.0 / 100 = 99; the fragment must not show it, nor 7 for the gimbal speed.
        assertNotEquals("99", ((EditText) open(R.id.item_followmelimit).findViewById(R.id.ev_value)).getText().toString());

        // Entered values map differently per row: height limit 120 is written as 120.0, return
        // height 40 as 4000.0, follow-me radius 30 as 3000.0.
        enter(R.id.item_limithigh, "120", "drone param FENCE_ALT_MAX = 120.0");
        enter(R.id.item_backhigh, "40", "drone param RTL_ALT = 4000.0");
        enter(R.id.item_followmelimit, "30", "drone param CIRCLE_RADIUS = 3000.0");
        // The distance-limit switch is turned on, only if it is off, before the radius is entered;
        // the looper is idled so the tap is handled first.
        if (!on(R.id.item_limitspace_switch)) toggle(R.id.item_limitspace_switch).performClick();
        ShadowLooper.idleMainLooper();
        enter(R.id.item_limitspace, "300", "drone param FENCE_RADIUS = 300.0");
        SeekBar low = open(R.id.item_alarm).findViewById(R.id.sb_alarm_one);
        low.setProgress(5);
        // setProgress does not end a touch, and the write follows the end of tracking, so the test
        // calls the listener's onStopTrackingTouch itself; progress 5 is written as FS_LOW_BATT
        // 2450.0.
        shadowOf(low).getOnSeekBarChangeListener().onStopTrackingTouch(low);
        pump("low battery alarm", () -> logged("drone param FS_LOW_BATT = 2450.0"));
        speed = open(R.id.item_cloudplatform);
        SeekBar bar = speed.findViewById(R.id.sb_limitheight);
        bar.setProgress(2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Gimbal speed progress 2 is written as PILOT_GMB_SPD 3.0.
        pump("gimbal speed", () -> logged("drone param PILOT_GMB_SPD = 3.0"));
        // After the write the cache holds the new value 3, replacing the 7.0 put in above.
        assertEquals(3, AeeApplication.getInstance().GetFlightValue("PILOT_GMB_SPD"));

        // The log size before the attempt, so only lines after it are checked.
        int before = Devices.start().log().size();
        View f = open(R.id.item_limithigh);
        ((EditText) f.findViewById(R.id.ev_value)).setText("10");
        f.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Entering 10 for the height limit is refused: no FENCE_ALT_MAX line may appear in the log
        // within 500 ms of looper time.
        for (String s : Devices.start().log().subList(before, Devices.start().log().size())) {
            assertFalse(s, s.startsWith("drone param FENCE_ALT_MAX"));
        }
    }

    /** The link drops: the height limit write gets no answer, and the screen says so instead of waiting for ever. */
    @Test
    public void heightLimitWithoutAnAnswerFails() throws Exception {
        readDone();
        // The FlightCMD singleton and its flightControl are saved before leaving the drone and put
        // back after, so the screen still has a link to write through while the drone no longer
        // answers.
        Field cmd = FlightCMD.class.getDeclaredField("instance");
        cmd.setAccessible(true);
        Object link = cmd.get(null);
        FlightControl control = FlightCMD.flightControl;
        new AeeDroneActivityTest().leaveDrone();
        cmd.set(null, link);
        FlightCMD.flightControl = control;
        String cached = String.valueOf(AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX"));
        // onRefresh waits for an answer, so it runs on its own thread; it writes the cached height
        // limit unchanged.
        Thread write = new Thread(() -> settings.onRefresh(18, cached));
        write.start();
        // Waits up to 60 s for the write to give up.
        write.join(60_000);
        // Set after the join and before the check, so it cannot be what ended the wait being
        // checked.
        AeeApplication.getInstance().bFlightParaRev = true;
        assertFalse("the write still waits for an answer", write.isAlive());
        ShadowLooper.idleMainLooper();
        // The screen reports the failed write with the set_failed toast.
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.set_failed)));
    }

    @Test
    public void listsAndStickModeWriteTheirParameterAndShowItReadBack() throws Exception {
        readDone();
        // The mark is taken after the read, so the waits below count only lines from these taps.
        int from = mark();
        choose(R.id.item_main_control, 1);
        choose(R.id.item_flymode, 1);
        choose(R.id.item_flyguide, 1);
        choose(R.id.item_lowbatteryback, 1);
        // Position 2 of the signal-loss list is written as FS_THR_ENABLE 3.0, while position 1 of
        // the low-battery list is written as FS_BATT_ENABLE 2.0.
        choose(R.id.item_thr_enable, 2);
        choose(R.id.item_bitrate, 1);
        ExpandableListView modes = open(R.id.item_rockermode).findViewById(R.id.rocker_expandlistview);
        // The first stick mode in the expandable list writes four channel maps: pitch 2, roll 1,
        // throttle 3, yaw 4.
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        for (String p : new String[]{"PILOT_RC_MODE = 1.0", "PILOT_FM_MODE = 1.0", "FM_MODE_SELECT = 1.0", "FS_BATT_ENABLE = 2.0",
                "FS_THR_ENABLE = 3.0", "RCMAP_PITCH = 2.0", "RCMAP_ROLL = 1.0", "RCMAP_THROTTLE = 3.0", "RCMAP_YAW = 4.0"}) {
            since(from, "drone param " + p);
        }
        // The bitrate choice at position 1 goes to the camera as "drone camera 09".
        since(from, "drone camera 09");
        String[] lowBattery = settings.getResources().getStringArray(R.array.low_power_action);
        String[] signalLoss = settings.getResources().getStringArray(R.array.outof_control_action);
        // The rows' labels are the array entries at the positions chosen.
        assertEquals(lowBattery[1], right(R.id.item_lowbatteryback));
        assertEquals(signalLoss[2], right(R.id.item_thr_enable));

        // The cache is set to values other than those written; after coming back, the rows must
        // show the written choices again, so they came from a fresh read.
        comeBack("PILOT_RC_MODE", "0.0", "PILOT_FM_MODE", "0.0", "FM_MODE_SELECT", "0.0", "RCMAP_PITCH", "3.0", "RCMAP_THROTTLE", "2.0");
        String[] device = settings.getResources().getStringArray(R.array.drone_control_name);
        assertEquals(device[1], right(R.id.item_main_control));
        assertEquals(device[1], right(R.id.item_flymode));
        assertEquals(settings.getResources().getStringArray(R.array.follow_me_guide)[1], right(R.id.item_flyguide));
        // With the channel maps read again as written, the stick mode row shows the USA_user
        // label.
        assertEquals(settings.getString(R.string.USA_user), right(R.id.item_rockermode));
    }

    @Test
    public void switchesWriteTheirParameterAndShowItReadBack() throws Exception {
        readDone();
        int from = mark();
        // States are taken before the taps so the expected writes can be computed in either
        // direction.
        boolean fence = on(R.id.item_limitspace_switch), lightsOn = on(R.id.item_led_switch), flow = on(R.id.item_flow_switch);
        boolean stamp = on(R.id.item_showtime);
        toggle(R.id.item_limitspace_switch).performClick();
        toggle(R.id.item_led_switch).performClick();
        toggle(R.id.item_flow_switch).performClick();
        toggle(R.id.item_showtime).performClick();
        toggle(R.id.item_automatic).performClick();
        toggle(R.id.item_hook).performClick();
        settings.findViewById(R.id.item_imu).performClick();
        // Fence and flow write the opposite of their old state, e.g. fence on writes 0.0.
        since(from, "drone param FENCE_ENABLE = " + (fence ? "0.0" : "1.0"));
        // The LED writes its old state instead, e.g. lights on writes 1.0.
        since(from, "drone param PILOT_NAVI_LED = " + (lightsOn ? "1.0" : "0.0"));
        since(from, "drone param FLOW_ENABLE = " + (flow ? "0.0" : "1.0"));
        // The time-stamp switch goes to the camera as "0b" when it was on and "0a" when it was
        // off.
        since(from, "drone camera " + (stamp ? "0b" : "0a"));
        since(from, "drone mode bits 31");
        // The IMU row sends command 241 with param5 2.0.
        since(from, "drone command 241 param5 2.0");

        // Novice mode on: the distance-limit switch is refused and stays as it was; off: the limits are read again.
        toggle(R.id.item_novice).performClick();
        since(from, "drone param FENCE_USER_NEW = 1.0");
        // A mark taken once novice mode is on, so only what follows it is checked for a fence
        // write.
        int blocked = mark();
        toggle(R.id.item_limitspace_switch).performClick();
        ShadowLooper.idleMainLooper();
        // The refused tap leaves the switch as the first tap set it, !fence.
        assertEquals(!fence, on(R.id.item_limitspace_switch));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(settings.getString(R.string.drone_setting_novice)));
        toggle(R.id.item_novice).performClick();
        since(from, "drone param FENCE_USER_NEW = 0.0");
        // After novice mode is turned off, 500 ms of looper time let the screen read the limits
        // again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The height label must match the cached FENCE_ALT_MAX and not show 30.
        assertEquals(String.valueOf(AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX")), right(R.id.item_limithigh));
        assertNotEquals("30", right(R.id.item_limithigh));
        // No FENCE_ENABLE write may follow the refused tap.
        for (String s : Devices.start().log().subList(blocked, Devices.start().log().size())) {
            assertFalse(s, s.startsWith("drone param FENCE_ENABLE"));
        }

        // Every stale value is the opposite of what was written, and novice mode is cached as on;
        // after the fresh read the switches must show the written states.
        comeBack("FENCE_ENABLE", fence ? "1.0" : "0.0", "PILOT_NAVI_LED", lightsOn ? "0.0" : "1.0",
                "FLOW_ENABLE", flow ? "1.0" : "0.0", "FENCE_USER_NEW", "1.0");
        assertEquals(!fence, on(R.id.item_limitspace_switch));
        assertEquals(!lightsOn, on(R.id.item_led_switch));
        assertEquals(!flow, on(R.id.item_flow_switch));
        assertFalse(on(R.id.item_novice));
        // Automatic and hook were each tapped once above and must read back as on.
        assertTrue(on(R.id.item_automatic) && on(R.id.item_hook));
    }
}
