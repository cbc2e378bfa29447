/*
 * Keeps at most one blocking progress spinner on screen, using static state that all callers
 * share. Each show method first closes any current dialog. It then builds a new one from the small
 * progress-wheel layout, centres it and starts the wheel. closeProgressDialog stops the wheel and
 * dismisses the dialog. The context passed in must be an Activity, because it is cast to one.
 */
package com.norveto.zone.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norveto.zone.R;

public class MyProgressDialogs {

	private static Dialog mDialog;
	private static ProgressWheel mProgressWheel;
	private static boolean hasInit = false;

	public static void showProgressDialog(Context context, String title) {
		// Closing first makes a second call replace the dialog rather than stack a new one, and it
		// stops the old wheel.
		closeProgressDialog();

		Activity activity = (Activity) context;
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay();
		mDialog = new Dialog(context, R.style.Dialog);
		// The back key cannot dismiss it, so it stays until closeProgressDialog is called.
		mDialog.setCancelable(false);

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_progress_wheel_small, null);
		mDialog.setContentView(view);
		mProgressWheel = (ProgressWheel) view.findViewById(R.id.pw_spinner);

		// A null title shows an empty label instead.
		if (title != null) {
			mProgressWheel.setText(title);
		} else {
			mProgressWheel.setText("");
		}

		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		mProgressWheel.startSpinning();
		mDialog.show();
	}
	
	public static void showProgressDialog(Context context, int title) {
		closeProgressDialog();

		Activity activity = (Activity) context;
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay();
		mDialog = new Dialog(context, R.style.Dialog);
		mDialog.setCancelable(false);

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_progress_wheel_small, null);
		mDialog.setContentView(view);
		mProgressWheel = (ProgressWheel) view.findViewById(R.id.pw_spinner);

		// Resolves the resource id to text, then takes the same path as the string overload.
		String titleString = context.getResources().getString(title);
		if (titleString != null) {
			mProgressWheel.setText(titleString);
		} else {
			mProgressWheel.setText("");
		}

		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		mProgressWheel.startSpinning();
		mDialog.show();
	}

	/**
	 * Each field is cleared after use, so calling this when nothing is shown, or calling it twice,
	 * does nothing.
	 */
	public static void closeProgressDialog() {
		if (mProgressWheel != null) {
			mProgressWheel.stopSpinning();
			mProgressWheel = null;
		}
		
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
}
