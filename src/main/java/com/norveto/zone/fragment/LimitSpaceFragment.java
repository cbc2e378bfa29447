/*
 * Lets the user edit one numeric flight setting. initData reads the stored FENCE_RADIUS value into
 * the text field. The confirm button checks the typed number, and if it is in range it reports the
 * number through the inherited listener with code 20.
 */
package com.norveto.zone.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.utils.ToastUtil;

public class LimitSpaceFragment extends BaseFragment{
	private TextView tv_title,tv_detail;
	private Button confirm;
	private EditText ev_value;
	private int iValue=0;
	/**
	 * These inclusive bounds are checked on confirm, and both also appear, suffixed with m, in the
	 * out-of-range toast.
	 */
	private int MinValue=30;
	private int MaxValue=500;
	private int value=0;
	@Override
	protected View initView() {
		View view=View.inflate(getActivity(), R.layout.limithigh_layout01, null);
		tv_title=(TextView)view.findViewById(R.id.limitheight_title);
		tv_detail=(TextView)view.findViewById(R.id.tv_detail);
		confirm=(Button)view.findViewById(R.id.confirm);
		ev_value=(EditText)view.findViewById(R.id.ev_value);
		return view;
	}

	@Override
	protected void initData() {
		tv_title.setText(R.string.drone_setting_limitspace);
		tv_detail.setText(R.string.space_limit);
		iValue = AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS");
		SetValue();
	}
	public void SetValue(){
		ev_value.setText("" + iValue);
		Log.i("AEE","SetValue ivalue="+iValue);
	}
	@Override
	protected void initListener() {
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String result = getResources().getString(R.string.waypoint_hint);
				String s=ev_value.getText().toString().trim();
				// Blank or whitespace-only input shows a hint built from the setting's title and
				// returns before any parsing.
				if(TextUtils.isEmpty(s)){
					ToastUtil.showInfoCenter(String.format(result, getResources().getString(R.string.drone_setting_limitspace)),true);
					return;
				}
				value=Integer.parseInt(ev_value.getText().toString().trim());
				// Example: 20 fails the lower bound and shows the range toast with 30m and 500m;
				// 120 passes and is sent as the string "120".
				if(MinValue<=value&&value<=MaxValue){
					if(listener!=null){
						listener.onRefresh(20, ""+value);
					}
				}else{
					ToastUtil.showInfoCenter(String.format(getResources().getString(R.string.value_limit), getResources().getString(R.string.drone_setting_limitspace),MinValue+"m",MaxValue+"m"),true);
				}
				
			}
			
		});

	}

}
