package com.norveto.zone.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.norveto.zone.newplayer.AeePlayFragment;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.support.Devices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/** Test steps shared by the camera-link screen tests: connect from MainActivity, follow intents, wait. */
final class CamLink {
	private CamLink() {
	}

	/** Opens MainActivity for a product, on a page, with the phone on the camera's Wi-Fi, and taps connect. */
	static MainActivity connect(int productName, int page) throws Exception {
		return connect(productName, page, "192.168.42.2");
	}

	/** The same, with the phone at the given address on the camera's Wi-Fi. */
	static MainActivity connect(int productName, int page, String phoneIp) throws Exception {
		Devices.start();
		Devices.joinWifi("\"AEE_CAM\"", phoneIp);
		MainActivity main = keep(Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("productName", productName)).setup()).get();
		((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(page, false);
		idle();
		main.findViewById(R.id.rl_main_connect).performClick();
		waitFor("login", () -> AeeApplication.getInstance().isConnectCamera);
		ShadowLooper.idleMainLooper(2600, java.util.concurrent.TimeUnit.MILLISECONDS);
		return main;
	}

	/** Starts the screen the given activity asked for last, as Android would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent next = null;
		for (long end = System.currentTimeMillis() + 60_000; next == null && System.currentTimeMillis() < end; ) {
			idle();
			next = shadowOf(from).getNextStartedActivity();
			if (next == null) sleep(50);
		}
		assertNotNull("no screen started", next);
		if (!cls.getName().equals(next.getComponent().getClassName())) fail("started " + next.getComponent());
		return keep(Robolectric.buildActivity(cls, next).setup());
	}

	private static final List<ActivityController<?>> open = new java.util.ArrayList<>();

	private static <T extends Activity> ActivityController<T> keep(ActivityController<T> c) {
		open.add(0, c);
		return c;
	}

	/** Closes the screens a test opened, newest first, so their polling threads stop before the next test. */
	static void closeAll() {
		for (ActivityController<?> c : open) {
			try {
				c.pause().stop().destroy();
			} catch (Throwable ignored) {
				// a screen that already finished itself
			}
		}
		open.clear();
		settle();
	}

	/** The link's threads outlive a test: wait until the camera hears nothing more, close the link, and let them stop. */
	static void settle() {
		AeeApplication app = AeeApplication.getInstance();
		try {
			for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
				int heard = Devices.start().log().size();
				sleep(1000);
				if (heard == Devices.start().log().size() && !app.session) break;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (app.isConnect) ControlCMD.getInstance().disConnect();
		sleep(1500);
	}

	/** Polls the condition in real time (the link runs on threads) while running the main looper; the deadline only ends a hung test. */
	static void waitFor(String what, BooleanSupplier ok) {
		for (long end = System.currentTimeMillis() + 60_000; !ok.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			// The screens' delayed posts run as the time passes, as on a phone.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(20);
		}
		idle();
	}

	/** Waits until the stand-in has logged a line starting with the text, after the given log size. */
	static void sent(DeviceStandIn d, int from, String line) {
		waitFor("\"" + line + "\" at the camera", () -> {
			List<String> log = d.log();
			for (int i = from; i < log.size(); i++) if (log.get(i).startsWith(line)) return true;
			return false;
		});
	}

	/** The resource id of the drawable an ImageView of the screen shows. */
	static int image(Activity a, int id) {
		ImageView v = a.findViewById(id);
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The screen's live view holds a player that has started on the camera's stream. */
	static void assertLive(FragmentActivity a) throws Exception {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.rtsp_surface);
		assertTrue(f instanceof AeePlayFragment);
		Field p = AeePlayFragment.class.getDeclaredField("mPlayer");
		p.setAccessible(true);
		waitFor("live view", () -> {
			try {
				Object player = p.get(f);
				Field state = player == null ? null : player.getClass().getDeclaredField("state");
				if (state != null) state.setAccessible(true);
				return state != null && state.getInt(player) == 4;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The value the camera stand-in holds for a setting. */
	@SuppressWarnings("unchecked")
	static String setting(DeviceStandIn d, String key) {
		return settings(d).get(key);
	}

	/** The camera stand-in's settings (the test changes the model or the battery through them). */
	@SuppressWarnings("unchecked")
	static java.util.Map<String, String> settings(DeviceStandIn d) {
		try {
			Field f = DeviceStandIn.class.getDeclaredField("settings");
			f.setAccessible(true);
			return (java.util.Map<String, String>) f.get(d);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
