/*
 * Runs the gimbal control and settings screens with the device's gimbal model set to G5 instead of
 * I12. Each test connects from MainActivity through CamLink, follows the started intents screen by
 * screen, and checks the commands the camera receives by searching its log from a saved size. The
 * model is reset to I12 in a finally block, so a later test sees it however this one ends. After
 * each test, close destroys the screens and waits for the link to go quiet.
 */
package com.norveto.zone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

/** Gimbals page with a model other than I12: the gimbal screen and its settings (portrait: one list per screen). */
@RunWith(RobolectricTestRunner.class)
public class AeeGimbalsActivityTest {

	@After
	public void close() {
		// Destroys every screen the test opened and waits for the link's threads, so the next test
		// does not start with a busy link.
		CamLink.closeAll();
	}

	@Test
	public void otherGimbalModelShootsAndSetsThroughLists() throws Exception {
		DeviceStandIn d = Devices.start();
		// The model is set before connecting, so the connect path opens the G5 screen, not the I12
		// one.
		d.gimbal("G5");
		try {
			// Every check below searches from this log size, so the checks confirm that each line
			// was sent but not the order of the lines.
			int n = d.log().size();
			AeeGimbalsActivity g = CamLink.follow(CamLink.connect(3, 0), AeeGimbalsActivity.class).get();
			CamLink.sent(d, n, "camera 1800");
			CamLink.assertLive(g);
			g.findViewById(R.id.iv_gimballock).performClick();
			g.findViewById(R.id.iv_gimballock).performClick();
			// Two taps on the lock send two different 1794 values, 32 then 64.
			CamLink.sent(d, n, "camera 1794 32");
			CamLink.sent(d, n, "camera 1794 64");
			// A leftward drag (x 300 to 150) sends 1794 2, where the I12 test's downward drag
			// sends 1794 8.
			AeeI12GimbalsActivityTest.swipe(g, 300, 300, 150, 300);
			CamLink.sent(d, n, "camera 1794 2");

			ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
			CamLink.sent(d, n, "camera 3");
			g.findViewById(R.id.iv_operate).performClick();
			CamLink.sent(d, n, "camera 1 get_dv_fs");
			CamLink.sent(d, n, "camera 513");
			ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
			g.findViewById(R.id.iv_operate).performClick();
			CamLink.sent(d, n, "camera 514");

			g.findViewById(R.id.iv_photo_mode).performClick();
			// Photo modes are in a popup window, reached through the application's shadow.
			shadowOf(g.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_signal_shot).performClick();
			CamLink.sent(d, n, "camera 2 single photo_mode");
			g.findViewById(R.id.iv_operate).performClick();
			CamLink.sent(d, n, "camera 769");

			g.findViewById(R.id.iv_camera_setting).performClick();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			// follow fails unless the screen the gimbal activity started last is the settings
			// screen.
			AeeGimbalsSettingActivity set = CamLink.follow(g, AeeGimbalsSettingActivity.class).get();
			CamLink.sent(d, n, "camera 260");
			pick(d, set, R.id.photo_resolution, "photo_size");
			pick(d, set, R.id.photo_tlm, "photo_tlm");

			set.findViewById(R.id.set_ssid).performClick();
			AeeCameraWifiConfigActivity wifi = CamLink.follow(set, AeeCameraWifiConfigActivity.class).get();
			((EditText) wifi.findViewById(R.id.new_ssid)).setText("Gimbal");
			((EditText) wifi.findViewById(R.id.new_password)).setText("12345678");
			wifi.findViewById(R.id.save).performClick();
			CamLink.idle();
			// Saving without the confirmation field shows confirm_password_is_empty.
			assertEquals(wifi.getString(R.string.confirm_password_is_empty), ShadowToast.getTextOfLatestToast());
			((EditText) wifi.findViewById(R.id.confirm_password)).setText("12345678");
			// The log size is reset so the Wi-Fi line must come from the second save.
			n = d.log().size();
			wifi.findViewById(R.id.save).performClick();
			CamLink.sent(d, n, "camera 2049 Gimbal$12345678");
		} finally {
			// Restores the model the other tests expect.
			d.gimbal("I12");
		}
	}

	@Test
	public void connectAgainOpensTheScreenOfTheConnectedModel() throws Exception {
		DeviceStandIn d = Devices.start();
		d.gimbal("G5");
		try {
			MainActivity main = CamLink.connect(3, 0);
			CamLink.follow(main, AeeGimbalsActivity.class);
			// follow consumes the recorded intent, so the second call requires a new start of the
			// G5 screen after the second connect tap.
			main.findViewById(R.id.rl_main_connect).performClick();
			CamLink.follow(main, AeeGimbalsActivity.class);
		} finally {
			d.gimbal("I12");
		}
	}

	/** Taps a settings row, picks another option in SelectSimpleActivity's list and checks the camera took it. */
	static void pick(DeviceStandIn d, android.app.Activity set, int row, String key) {
		// 300 ms of looper time before the tap.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		set.findViewById(row).performClick();
		SelectSimpleActivity sel = CamLink.follow(set, SelectSimpleActivity.class).get();
		ListView list = sel.findViewById(R.id.setting_detail);
		// More than one option must be listed so that position 1 exists.
		CamLink.waitFor(key + " options", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		String old = CamLink.setting(d, key);
		int n = d.log().size();
		shadowOf(list).performItemClick(1);
		// Waits until the camera's stored value differs from the old one, then requires exactly
		// one "camera 2 ..." line ending in the key since the tap, so the choice is written once.
		CamLink.waitFor(key + " set", () -> !old.equals(CamLink.setting(d, key)));
		assertEquals(1, d.log().subList(n, d.log().size()).stream().filter(s -> s.startsWith("camera 2 ") && s.endsWith(key)).count());
	}
}
