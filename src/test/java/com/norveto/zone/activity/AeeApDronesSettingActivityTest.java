package com.norveto.zone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.support.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandIn;

/** Drones page settings (landscape: rows open the right-hand list), reached from the live screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AeeApDronesSettingActivityTest {

	@After
	public void close() {
		// Closes every CamLink connection after each test.
		CamLink.closeAll();
	}

	private AeeApDronesSettingActivity open(DeviceStandIn d) throws Exception {
		int n = d.log().size();
		AeeApDronesActivty cam = CamLink.follow(CamLink.connect(1, 1), AeeApDronesActivty.class).get();
		CamLink.sent(d, n, "camera 3");
		cam.findViewById(R.id.iv_camera_setting).performClick();
		// 300 ms of looper time lets the settings tap take effect before the "camera 260" command
		// is expected.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		CamLink.sent(d, n, "camera 260");
		AeeApDronesSettingActivity set = CamLink.follow(cam, AeeApDronesSettingActivity.class).get();
		String res = CamLink.setting(d, "video_resolution");
		CamLink.waitFor("labels", () -> res.equals(text(set, R.id.my_video_resoultion)));
		return set;
	}

	@Test
	public void settingsReadWriteAndUploadFirmware() throws Exception {
		DeviceStandIn d = Devices.start();
		AeeApDronesSettingActivity set = open(d);
		assertEquals(CamLink.setting(d, "photo_size"), text(set, R.id.my_photo_resolutions));

		int n = d.log().size();
		set.findViewById(R.id.video_resolution_bg).performClick();
		ListView list = set.findViewById(R.id.right_listview);
		CamLink.waitFor("options", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		String old = CamLink.setting(d, "video_resolution");
		// This picks an option that differs from the current one. If the camera is on item 1, pick
		// is 2; otherwise pick is 1, so the value chosen is never the old one and the command must
		// truly change it.
		int pick = old.equals(list.getAdapter().getItem(1)) ? 2 : 1;
		String chosen = (String) list.getAdapter().getItem(pick);
		shadowOf(list).performItemClick(pick);
		CamLink.sent(d, n, "camera 2 " + chosen + " video_resolution");
		assertEquals(chosen, CamLink.setting(d, "video_resolution"));

		String quality = CamLink.setting(d, "video_quality");
		set.findViewById(R.id.bit_rate_switch).performClick();
		// The bit rate switch carries no expected value; the test only waits for video_quality to
		// change from what it was before the tap.
		CamLink.waitFor("bit rate", () -> !quality.equals(CamLink.setting(d, "video_quality")));

		File fw = new File(AeeConstants.AEE_GALLERY_PATH, "firmware.bin");
		fw.getParentFile().mkdirs();
		byte[] bytes = new byte[200_000];
		// Multiplying by 31 and cutting to a byte gives a repeating pattern that is not all one
		// value, so a dropped, doubled or reordered chunk would break the byte-for-byte comparison
		// below.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
		Files.write(fw.toPath(), bytes);
		n = d.log().size();
		set.findViewById(R.id.online_upgrade_bg).performClick();
		CamLink.sent(d, n, "received firmware.bin " + bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(new File(Devices.card(), "firmware.bin").toPath()));
		new File(Devices.card(), "firmware.bin").delete();
		// The upload counts as done only when the application's isPutFile flag is set and the
		// screen's handler holds a pending message 32800.
		CamLink.waitFor("upload done", () -> AeeApplication.getInstance().isPutFile && set.mHandler.hasMessages(32800));
		// Six seconds of looper time let that pending message run, after which the "camera 8"
		// command and the screen closing are expected.
		ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
		CamLink.sent(d, n, "camera 8");
		CamLink.waitFor("back to the product list", set::isFinishing);
	}

	@Test
	public void wifiFormChecksThenSendsTheNewNetwork() throws Exception {
		DeviceStandIn d = Devices.start();
		AeeApDronesSettingActivity set = open(d);
		set.findViewById(R.id.set_ssid_bg).performClick();
		// The log is noted only after the form opens, so the check at the end counts only what the
		// confirm taps sent.
		int n = d.log().size();
		((EditText) set.findViewById(R.id.new_ssid)).setText("CamNet");
		((EditText) set.findViewById(R.id.new_password)).setText("short");
		((EditText) set.findViewById(R.id.confirm_password)).setText("short");
		// The five-character password "short" is refused first, then the mismatched pair 12345678
		// and 12345679; CamLink.idle lets each toast appear before it is read.
		set.findViewById(R.id.wifisetting_confirm).performClick();
		CamLink.idle();
		assertEquals(set.getString(R.string.password_is_too_short), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.new_password)).setText("12345678");
		((EditText) set.findViewById(R.id.confirm_password)).setText("12345679");
		set.findViewById(R.id.wifisetting_confirm).performClick();
		CamLink.idle();
		assertEquals(set.getString(R.string.password_is_not_consistent), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.confirm_password)).setText("12345678");
		set.findViewById(R.id.wifisetting_confirm).performClick();
		// The command carries the SSID and the password joined by "$".
		CamLink.sent(d, n, "camera 1844 CamNet$12345678");
		// The log from n on must hold exactly one entry starting with "camera 18", so the two
		// refused attempts sent nothing and the valid one was sent only once.
		assertEquals(1, d.log().subList(n, d.log().size()).stream().filter(s -> s.startsWith("camera 18")).count());
		assertTrue(set.isFinishing());
	}

	@Test
	public void formatEmptiesTheCardAndLeavesTheCamera() throws Exception {
		DeviceStandIn d = Devices.start();
		AeeApDronesSettingActivity set = open(d);
		// A 10-byte file is put on the card, so the format can be seen to empty it.
		Files.write(new File(Devices.card(), "YDXJ9000.JPG").toPath(), new byte[10]);
		int n = d.log().size();
		set.findViewById(R.id.format_bg).performClick();
		PopupWindow pop = shadowOf(set.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.sure_tv).performClick();
		CamLink.sent(d, n, "camera 4 c");
		CamLink.waitFor("card emptied", () -> !new File(Devices.card(), "YDXJ9000.JPG").exists());
		// 1.1 s of looper time lets the step after the format run, which sends "camera 258" and
		// closes the screen.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		CamLink.sent(d, n, "camera 258");
		assertTrue(set.isFinishing());
	}

	static String text(AeeApDronesSettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
