/*
 * A settings row that inflates item_settings_toggle into itself, with a label and a ToggleButton
 * from the com.zcw.togglebutton library. The label comes from styled attribute index 0. Only the
 * AttributeSet constructor inflates the layout, so setText needs a view built that way.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.R;
import com.zcw.togglebutton.ToggleButton;

public class SettingsItemViewWithToggle extends RelativeLayout {

	private TextView tv;
	private ToggleButton toggle;
	private String text;
	private Context context;

	public SettingsItemViewWithToggle(Context context) {
		super(context);
		
	}

	public SettingsItemViewWithToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemViewWithToggle);
		text = ta.getString(0);
		ta.recycle();
		initView();
	}

	public SettingsItemViewWithToggle(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	private void initView() {
		// Passing this as the root attaches the layout's children directly to this RelativeLayout.
		View view = View.inflate(context, R.layout.item_settings_toggle, this);
		tv = (TextView) view.findViewById(R.id.tv_itemtoggle);
		toggle = (ToggleButton) view.findViewById(R.id.toggle_item_setting);
		tv.setText(text);
	}
	
	public void setText(int resid){
		tv.setText(resid);
	}
	
}
