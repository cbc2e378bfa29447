/*
 * A settings row that inflates item_settings_arrow into itself, with a left label, a right value
 * text and an arrow image. Both texts come from the styled attributes when the view is built. Only
 * the one- and two-argument constructors inflate the layout, so the setters and HideArrow need a
 * view built that way.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.R;

public class SettingsItemViewWithArrow extends RelativeLayout {

	private String leftText;
	private String rightText;
	private TextView tv_left;
	private TextView tv_right;
	private ImageView iv_arrow;
	private Context context;

	public SettingsItemViewWithArrow(Context context) {
		this(context, null);
	}

	public SettingsItemViewWithArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Reads the attributes by position: index 0 becomes the left text and index 1 the right
		// text.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemViewWithArrow);
		leftText = ta.getString(0);
		rightText = ta.getString(1);
		ta.recycle();
		initView();
	}
	
	public void HideArrow()
	{
		// INVISIBLE keeps the arrow's space in the layout, so the text positions do not shift.
		iv_arrow.setVisibility(View.INVISIBLE);
	}

	public SettingsItemViewWithArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView() {
		View view = View.inflate(context, R.layout.item_settings_arrow, this);
		tv_left = (TextView) view.findViewById(R.id.item_left);
		tv_right = (TextView) view.findViewById(R.id.item_right);
		iv_arrow = (ImageView) view.findViewById(R.id.item_arrow);
		tv_left.setText(leftText);
		tv_right.setText(rightText);
	}
	
	public void setLeftText(int resid) {
		tv_left.setText(resid);
	}

	public void setRightText(int resid) {
		tv_right.setText(resid);
	}

	public void setRightText(String str) {
		tv_right.setText(str);
	}

	public void setTextColor(int color) {
		tv_left.setTextColor(color);
		tv_right.setTextColor(color);
		// Changing the text colour also swaps the arrow to the expand_gray drawable.
		iv_arrow.setImageResource(R.drawable.expand_gray);
	}

	public String getRightText() {
		// Returns the displayed value trimmed of surrounding whitespace.
		return tv_right.getText().toString().trim();
	}

}
