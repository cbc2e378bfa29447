/*
 * Runs the I12 gimbal screen and its settings in landscape, the default gimbal model for the
 * connect path. The main test connects from MainActivity, follows intents to AeeI12GimbalsActivity
 * and then to AeeI12GimbalsSettingActivity, checking camera commands through CamLink.sent from a
 * saved log size. The portrait test overrides the class qualifier so a settings row opens
 * SelectSimpleActivity. swipe is shared with the G5 test to feed drags straight into an activity's
 * onTouchEvent.
 */
package com.norveto.zone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

/** Gimbals page with the I12 model: connect, get_dv_info, the I12 screen and its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AeeI12GimbalsActivityTest {

	@After
	public void close() {
		CamLink.closeAll();
	}

	@Test
	public void i12GimbalMovesShootsAndSetsIso() throws Exception {
		DeviceStandIn d = Devices.start();
		int n = d.log().size();
		AeeI12GimbalsActivity g = CamLink.follow(CamLink.connect(3, 0), AeeI12GimbalsActivity.class).get();
		// Connecting with the I12 model asks the camera for get_dv_info before the live commands.
		CamLink.sent(d, n, "camera 1 get_dv_info");
		CamLink.sent(d, n, "camera 1800");
		CamLink.assertLive(g);

		g.findViewById(R.id.iv_gimballock).performClick();
		g.findViewById(R.id.iv_gimballock).performClick();
		CamLink.sent(d, n, "camera 1794 32");
		CamLink.sent(d, n, "camera 1794 64");
		g.findViewById(R.id.iv_backcenter).performClick();
		// The centre button sends 1794 16, and the downward drag (y 100 to 220) sends 1794 8.
		CamLink.sent(d, n, "camera 1794 16");
		swipe(g, 300, 100, 300, 220);
		CamLink.sent(d, n, "camera 1794 8");

		CamLink.sent(d, n, "camera 3");
		g.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 513");
		// 1100 ms of looper time pass between starting and stopping the recording.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		g.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 514");

		g.findViewById(R.id.iv_photo_mode).performClick();
		shadowOf(g.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_interval_mode).performClick();
		CamLink.sent(d, n, "camera 2 interval photo_mode");
		g.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 769");
		g.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 770");

		g.findViewById(R.id.iv_camera_setting).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		AeeI12GimbalsSettingActivity set = CamLink.follow(g, AeeI12GimbalsSettingActivity.class).get();
		CamLink.sent(d, n, "camera 1833");
		set.findViewById(R.id.setup_iso_bg).performClick();
		ListView list = set.findViewById(R.id.right_listview);
		// The I12 ISO list has exactly 7 entries.
		CamLink.waitFor("ISO list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		n = d.log().size();
		shadowOf(list).performItemClick(3);
		// Entry 3 goes to the camera as 1828 with "D", followed by 1829, and the label then reads
		// 400.
		CamLink.sent(d, n, "camera 1828 D");
		CamLink.sent(d, n, "camera 1829");
		CamLink.waitFor("ISO label", () -> "400".equals(((TextView) set.findViewById(R.id.my_setup_iso)).getText().toString()));

		// With the card size set to 0, starting a video must end in the card_full toast.
		d.setCardSize(0);
		g.findViewById(R.id.iv_video_mode).performClick();
		g.findViewById(R.id.iv_operate).performClick();
		CamLink.waitFor("card full warning", () -> g.getString(R.string.card_full).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(qualifiers = "port")
	public void portraitSettingsRowOpensItsOptions() throws Exception {
		Devices.start();
		AeeI12GimbalsActivity g = CamLink.follow(CamLink.connect(3, 0), AeeI12GimbalsActivity.class).get();
		g.findViewById(R.id.iv_camera_setting).performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		AeeI12GimbalsSettingActivity set = CamLink.follow(g, AeeI12GimbalsSettingActivity.class).get();
		set.findViewById(R.id.video_resolution_bg).performClick();
		CamLink.follow(set, SelectSimpleActivity.class);
	}

	/** A finger drag on the preview, as the screen's onTouchEvent receives it. */
	static void swipe(android.app.Activity a, float x0, float y0, float x1, float y1) {
		// All three events share the down time t and are spaced 50 ms apart; the move and up
		// events carry the end point.
		long t = SystemClock.uptimeMillis();
		// The events go straight to the activity's onTouchEvent, not through the view tree.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
