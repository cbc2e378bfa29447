/*
 * Builds a custom centred toast from a layout, puts the message into the first TextView found, and
 * shows it for a chosen time by cancelling it later from a main-looper Handler.
 */
package com.norveto.zone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Centred warning toast built from a layout; the message goes into the layout's first TextView.
 */
public class ToastUtilWarn {

	private final Toast toast;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ToastUtilWarn(Context context, int layoutId, String msg) {
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		TextView textView = findText(view);
		if (textView != null)
			textView.setText(msg);
		toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// LENGTH_LONG keeps the toast up until show's delayed cancel, as long as ms is shorter
		// than the long duration.
		toast.setDuration(Toast.LENGTH_LONG);
	}

	/** Shows the toast for about ms milliseconds. */
	public void show(int ms) {
		toast.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, ms);
	}

	/**
	 * Depth-first in child order: the view itself if it is a TextView, else the first match in
	 * each child subtree; null when there is none, and the message is then not shown.
	 */
	private static TextView findText(View view) {
		if (view instanceof TextView)
			return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
