package com.norveto.zone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AeeApDronesActivtyTest {

	@After
	public void close() {
		// Runs after every test, including failed ones, so an open link cannot leak into the next
		// test.
		CamLink.closeAll();
	}

	@Test
	public void dronesPageConnectsAndShoots() throws Exception {
		DeviceStandIn d = Devices.start();
		// The log size taken here marks where CamLink.sent begins looking for the command the
		// connect step should produce.
		int n = d.log().size();
		MainActivity main = CamLink.connect(1, 1);
		AeeApDronesActivty cam = CamLink.follow(main, AeeApDronesActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		CamLink.waitFor("settings shown", () -> ((TextView) cam.findViewById(R.id.tv_cam_resolution)).length() > 0);
		CamLink.waitFor("battery", () -> CamLink.image(cam, R.id.iv_camera_battery) == R.drawable.battery_3);
		CamLink.assertLive(cam);

		// The card's file count is taken before recording, so each finished recording or photo
		// must add exactly one file: files + 1 after the video, files + 2 after the single shot.
		int files = Devices.card().list().length;
		n = d.log().size();
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 513");
		// The timer must start with "00:00:0" but not equal "00:00:00", which means it has ticked
		// at least once and still reads under ten seconds.
		CamLink.waitFor("record time", () -> ((TextView) cam.findViewById(R.id.tv_video_time)).getText().toString().startsWith("00:00:0")
				&& !((TextView) cam.findViewById(R.id.tv_video_time)).getText().toString().equals("00:00:00"));
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 514");
		CamLink.waitFor("card file", () -> Devices.card().list().length == files + 1);

		n = d.log().size();
		cam.findViewById(R.id.iv_photo_mode).performClick();
		// The mode menu is a PopupWindow, so it is reached through the application shadow's latest
		// popup rather than through the activity's views.
		PopupWindow pop = shadowOf(cam.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_signal_shot).performClick();
		CamLink.sent(d, n, "camera 2 single photo_mode");
		// Choosing the single-shot mode must switch the resolution label to "12M" right away, with
		// no wait.
		assertEquals("12M", ((TextView) cam.findViewById(R.id.tv_cam_resolution)).getText().toString());
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 769");
		CamLink.waitFor("card file", () -> Devices.card().list().length == files + 2);
	}

	@Test
	public void recordingStoppedAtTheCameraEndsItOnScreen() throws Exception {
		DeviceStandIn d = Devices.start();
		int n = d.log().size();
		AeeApDronesActivty cam = CamLink.follow(CamLink.connect(1, 1), AeeApDronesActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		CamLink.waitFor("settings shown", () -> ((TextView) cam.findViewById(R.id.tv_cam_resolution)).length() > 0);
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 513");
		TextView time = cam.findViewById(R.id.tv_video_time);
		CamLink.waitFor("record time", () -> time.getText().toString().startsWith("00:00:0") && !time.getText().toString().equals("00:00:00"));
		try (Socket s = new Socket("127.0.0.1", DeviceStandIn.CONTROL_PORT)) {
			s.getOutputStream().write("{\"msg_id\":514,\"token\":1}".getBytes(StandardCharsets.UTF_8));
			s.getInputStream().read(new byte[256]);
		}
		CamLink.waitFor("record stopped", () -> CamLink.image(cam, R.id.iv_operate) == R.drawable.btn_video_mode);
		// Once the stop comes from the camera, the timer must be reset to zero as well as the
		// button icon switched back.
		assertEquals("00:00:00", time.getText().toString());
	}

	@Test
	public void recordTappedBeforeTheVideoResolutionIsKnownStartsRecording() throws Exception {
		DeviceStandIn d = Devices.start();
		int n = d.log().size();
		AeeApDronesActivty cam = CamLink.follow(CamLink.connect(1, 1), AeeApDronesActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		CamLink.waitFor("settings shown", () -> ((TextView) cam.findViewById(R.id.tv_cam_resolution)).length() > 0);
		// As on the first screen of a run, before the camera's settings have given a video resolution.
		Field resolution = AeeApDronesActivty.class.getDeclaredField("currentVideoResolution");
		resolution.setAccessible(true);
		// Passing null as the target works only because the field is static; the value is cleared
		// after the settings have arrived, so the tap below runs with no known video resolution.
		resolution.set(null, null);
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 513");
		// The button must already show the stop icon after the start command, even though no
		// resolution was known.
		assertEquals(R.drawable.btn_stop, CamLink.image(cam, R.id.iv_operate));
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 514");
	}

	@Test
	public void connectNeedsThePhoneOnTheCameraNetwork() throws Exception {
		Devices.start();
		// The phone is put on a network called HOME, so the connect tap should be refused.
		Devices.joinWifi("\"HOME\"", "10.0.0.5");
		// The main screen is built directly with productName 1, skipping the product list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("productName", 1)).setup().get();
		((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1, false);
		main.findViewById(R.id.rl_main_connect).performClick();
		// Three seconds of main-looper time give any delayed connect step the chance to run before
		// the checks.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(main.getString(R.string.please_open_wifi), ((TextView) main.findViewById(R.id.tv_main_connect)).getText().toString());
		// The refusal must show only the Wi-Fi hint; a null here means no other screen was
		// started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
