/*
 * Builds one password block in code: a row with a title and a model label, then two single-line
 * masked fields for the new password and its confirmation. Callers fill the labels through the
 * setters and read both fields back to compare them.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.zone.R;

/**
 * Password block for one device: its title and model, then the new password and its
 * confirmation.
 */
public class WifiPswChangeView extends LinearLayout {

	private TextView tv_title;
	private TextView tv_model;
	private EditText et_new;
	private EditText et_confirm;

	public WifiPswChangeView(Context context) {
		this(context, null);
	}

	public WifiPswChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 8 dp in pixels, for example 16 px at density 2.0.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.BLACK);
		tv_title.setTextSize(16);
		tv_model = new TextView(context);
		tv_model.setTextColor(Color.GRAY);
		tv_model.setPadding(pad, 0, 0, 0);
		header.addView(tv_title);
		header.addView(tv_model);
		addView(header);

		et_new = makePasswordField(context);
		et_confirm = makePasswordField(context);
		addView(et_new);
		addView(et_confirm);
	}

	private EditText makePasswordField(Context context) {
		EditText field = new EditText(context);
		field.setSingleLine(true);
		field.setHint(R.string.password);
		// The password variation masks what is typed.
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		field.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	public void setProductTitle(int resId) {
		tv_title.setText(resId);
	}

	public void setProductModel(String model) {
		tv_model.setText(model);
	}

	public String getNewPassword() {
		// Trimmed, so leading and trailing spaces are dropped and "abc " reads back equal to
		// "abc".
		return et_new.getText().toString().trim();
	}

	public String getConfirmPassword() {
		return et_confirm.getText().toString().trim();
	}
}
