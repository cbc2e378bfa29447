/*
 * Builds an app-update dialog in code rather than from a layout. build assembles a white vertical
 * column holding a title, then a message or a supplied content view, then a right-aligned button
 * row, and each constructor shows the dialog at once. The message constructor fills the info text
 * after build. The content constructor hides that text and adds the given view below it instead.
 * Both buttons share one click listener, which tells them apart by their ids, and the setters
 * afterwards only change texts of views that build created.
 */
package com.norveto.zone.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.zone.R;

/**
 * App-update dialog. Type 1 shows a message with ok and cancel buttons, type 3 shows the given
 * content view (the download progress) with a cancel button only. It shows itself when built;
 * both buttons report to the listener, by their ids dialog_button_ok and dialog_button_cancel.
 */
public class UpdateAppDialogView extends Dialog {

	private TextView tv_title;
	private TextView tv_info;
	private TextView btn_ok;
	private TextView btn_cancel;

	public UpdateAppDialogView(Context context, View.OnClickListener listener, int type, int titleRes, int infoRes) {
		super(context, R.style.Dialog);
		// build must run before tv_info is touched, because it creates every view the setters use.
		build(context, listener, null, type, titleRes);
		tv_info.setText(infoRes);
		show();
	}

	public UpdateAppDialogView(Context context, View.OnClickListener listener, View content, int type, int titleRes) {
		super(context, R.style.Dialog);
		build(context, listener, content, type, titleRes);
		show();
	}

	private void build(Context context, View.OnClickListener listener, View content, int type, int titleRes) {
		// 16 dp in pixels: at density 2.0 this is 32 px, used as the outer padding and, halved
		// vertically, as the button padding.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);

		tv_title = new TextView(context);
		tv_title.setTextColor(Color.BLACK);
		tv_title.setTextSize(18);
		tv_title.setText(titleRes);
		root.addView(tv_title);

		tv_info = new TextView(context);
		tv_info.setTextColor(Color.DKGRAY);
		tv_info.setPadding(0, pad, 0, pad);
		root.addView(tv_info);
		// With a content view the info text stays in the column but takes no space.
		if (content != null) {
			tv_info.setVisibility(View.GONE);
			root.addView(content);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		btn_cancel = makeButton(context, R.id.dialog_button_cancel, R.string.cancel, pad, listener);
		btn_ok = makeButton(context, R.id.dialog_button_ok, R.string.sure, pad, listener);
		buttons.addView(btn_cancel);
		buttons.addView(btn_ok);
		// The download dialog (type 3) can only be cancelled.
		if (type == 3) {
			btn_ok.setVisibility(View.GONE);
		}
		root.addView(buttons);

		// The dialog is four fifths of the screen width, so a 1080 px wide screen gives 864 px;
		// its height follows its content.
		setContentView(root, new ViewGroup.LayoutParams(
				context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the buttons or back close it; a touch outside does nothing.
		setCanceledOnTouchOutside(false);
	}

	private TextView makeButton(Context context, int id, int textRes, int pad, View.OnClickListener listener) {
		TextView button = new TextView(context);
		button.setId(id);
		button.setText(textRes);
		button.setTextColor(Color.RED);
		button.setPadding(pad, pad / 2, pad, pad / 2);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Overridden so the title goes into this dialog's own text view rather than the window title.
	 */
	@Override
	public void setTitle(int titleId) {
		tv_title.setText(titleId);
	}

	public void setInfo(String info) {
		tv_info.setText(info);
	}

	public void setOkString(int resId) {
		btn_ok.setText(resId);
	}

	public void setCancelString(int resId) {
		btn_cancel.setText(resId);
	}
}
