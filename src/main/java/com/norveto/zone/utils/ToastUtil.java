/*
 * Shows short or long toasts, optionally centred, from a resource id or a string. Every public
 * method ends in post, which drops a null context or message, then runs the toast at once on the
 * main thread or hands it to a lazily created main-looper Handler.
 */
package com.norveto.zone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;

/**
 * Toasts on the application context. Safe from any thread: the toast is posted to the main looper.
 */
public class ToastUtil {

	private static Handler mainHandler;

	public static void showInfo(int resId, boolean isShort) {
		Context context = AeeApplication.getAppContext();
		if (context == null)
			return;
		post(context, context.getString(resId), isShort, false);
	}

	public static void showInfo(String msg, boolean isShort) {
		post(AeeApplication.getAppContext(), msg, isShort, false);
	}

	public static void showInfoCenter(String msg, boolean isShort) {
		post(AeeApplication.getAppContext(), msg, isShort, true);
	}

	/**
	 * Always short; the context only resolves the string, and the toast itself is made on the
	 * application context.
	 */
	public static void show(Context context, int resId) {
		if (context == null)
			return;
		post(context.getApplicationContext(), context.getString(resId), true, false);
	}

	/**
	 * Synchronized so that concurrent first calls from worker threads end up sharing one Handler.
	 */
	private static synchronized Handler getHandler() {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		return mainHandler;
	}

	private static void post(final Context context, final String msg, final boolean isShort, final boolean center) {
		if (context == null || msg == null)
			return;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
				if (center)
					toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};
		// Making a toast needs a looper thread, so calls from any other thread are posted to the
		// main looper instead of run directly.
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			getHandler().post(show);
	}
}
