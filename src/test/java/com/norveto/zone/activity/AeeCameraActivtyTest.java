package com.norveto.zone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.norveto.zone.R;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

/** Cameras page: pages 0 and 4 open the camera screen, page 3 the drones' camera screen. */
@RunWith(RobolectricTestRunner.class)
public class AeeCameraActivtyTest {

	@After
	public void close() {
		CamLink.closeAll();
	}

	@Test
	public void cameraPageShootsAndOpensSettings() throws Exception {
		DeviceStandIn d = Devices.start();
		Map<String, String> settings = CamLink.settings(d);
		settings.put("get_dv_bat", "60");
		try {
			int n = d.log().size();
			AeeCameraActivty cam = CamLink.follow(CamLink.connect(4, 0), AeeCameraActivty.class).get();
			CamLink.sent(d, n, "camera 3");
			CamLink.assertLive(cam);
			CamLink.waitFor("battery", () -> CamLink.image(cam, R.id.iv_camera_battery) == R.drawable.battery_2);

			int files = Devices.card().list().length;
			cam.findViewById(R.id.iv_operate).performClick();
			CamLink.sent(d, n, "camera 513");
			cam.findViewById(R.id.iv_operate).performClick();
			CamLink.sent(d, n, "camera 514");
			cam.findViewById(R.id.iv_photo_mode).performClick();
			shadowOf(cam.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_brust_mode).performClick();
			CamLink.sent(d, n, "camera 2 burst photo_mode");
			cam.findViewById(R.id.iv_operate).performClick();
			CamLink.sent(d, n, "camera 769");
			// The video and the burst shot must each add one file, so the card holds files + 2.
			CamLink.waitFor("card file", () -> Devices.card().list().length == files + 2);

			// 7.1 s of looper time pass before the settings tap.
			ShadowLooper.idleMainLooper(7100, TimeUnit.MILLISECONDS);
			cam.findViewById(R.id.iv_camera_setting).performClick();
			AeeGimbalsSettingActivity set = CamLink.follow(cam, AeeGimbalsSettingActivity.class).get();
			CamLink.sent(d, n, "camera 260");
			// The resolution pick is done with AeeGimbalsActivityTest's helper, against the
			// gimbals settings screen that this camera opens.
			AeeGimbalsActivityTest.pick(d, set, R.id.video_resolution, "video_resolution");
		} finally {
			settings.put("get_dv_bat", "85");
		}
	}

	@Test
	public void phoneAddressAbove128ConnectsTheCamera() throws Exception {
		DeviceStandIn d = Devices.start();
		int n = d.log().size();
		AeeCameraActivty cam = CamLink.follow(CamLink.connect(4, 0, "192.168.42.200"), AeeCameraActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		CamLink.assertLive(cam);
	}

	@Test
	public void intervalShootingMustStopBeforeTheModeChanges() throws Exception {
		DeviceStandIn d = Devices.start();
		int n = d.log().size();
		AeeCameraActivty cam = CamLink.follow(CamLink.connect(4, 4), AeeCameraActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		cam.findViewById(R.id.iv_photo_mode).performClick();
		shadowOf(cam.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_interval_mode).performClick();
		CamLink.sent(d, n, "camera 2 interval photo_mode");
		cam.findViewById(R.id.iv_operate).performClick();
		// Interval shooting is started here, so the next mode change meets a camera that is still
		// shooting.
		CamLink.sent(d, n, "camera 769");

		n = d.log().size();
		cam.findViewById(R.id.iv_photo_mode).performClick();
		shadowOf(cam.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_brust_mode).performClick();
		// Choosing burst mode while shooting must only show the stop-first toast.
		CamLink.idle();
		assertEquals(cam.getString(R.string.please_stop_continous), ShadowToast.getTextOfLatestToast());
		// the shutter still stops the interval shooting, and no mode change reached the camera before it
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 770");
		// No "camera 2 " mode command may appear in the log from n on, so the refused burst choice
		// never reached the camera.
		assertFalse(d.log().subList(n, d.log().size()).stream().anyMatch(s -> s.startsWith("camera 2 ")));
	}

	@Test
	public void photoModeWithoutAPhotoSizeOpensThePhotoModes() throws Exception {
		DeviceStandIn d = Devices.start();
		Map<String, String> settings = CamLink.settings(d);
		String size = settings.remove("photo_size");
		try {
			int n = d.log().size();
			AeeCameraActivty cam = CamLink.follow(CamLink.connect(4, 0), AeeCameraActivty.class).get();
			// The app must ask the camera for photo_size when it finds none, and the photo mode
			// tap must then show the mode popup.
			CamLink.sent(d, n, "camera 1 photo_size");
			cam.findViewById(R.id.iv_photo_mode).performClick();
			assertTrue(shadowOf(cam.getApplication()).getLatestPopupWindow().isShowing());
		} finally {
			settings.put("photo_size", size);
		}
	}

	@Test
	public void page3OpensTheDronesCameraScreen() throws Exception {
		DeviceStandIn d = Devices.start();
		int n = d.log().size();
		AeeApDronesActivty cam = CamLink.follow(CamLink.connect(4, 3), AeeApDronesActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		// On this page the drones camera screen must load its settings and send the same start and
		// stop commands as on the drones page.
		CamLink.waitFor("settings shown", () -> ((TextView) cam.findViewById(R.id.tv_cam_resolution)).length() > 0);
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 513");
		cam.findViewById(R.id.iv_operate).performClick();
		CamLink.sent(d, n, "camera 514");
	}
}
