/*
 * Edits a second numeric flight setting, read from FENCE_ALT_MAX, on the same layout, with an
 * inclusive range of 30 to 300. An in-range entry is normally sent through the inherited listener
 * with code 18. If the entry is below a floor taken from RTL_ALT, it is raised to that floor, and
 * nothing is sent until a confirm dialog is accepted. The value field carries the number from the
 * click handler into the dialog callback.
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
import com.norveto.zone.widget.MyCustomTransparentDialog;

public class LimithighFragment extends BaseFragment{
	private TextView tv_title,tv_detail;
	private Button confirm;
	private EditText ev_value;
	private int MinValue=30;
	private int MaxValue=300;
	private int backHight=0;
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
		tv_title.setText(R.string.drone_setting_limithigh);
		tv_detail.setText(R.string.high_limit);
		value = AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX");
		// Integer division drops any remainder, so 3050 becomes 30; on confirm, this floor is
		// compared against the typed value.
		backHight=AeeApplication.getInstance().GetFlightValue("RTL_ALT")/100;
		SetValue();
	}
	public void SetValue(){
		ev_value.setText("" + value);
		Log.i("AEE","SetValue ivalue="+value);
	}
	@Override
	protected void initListener() {
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String result = getResources().getString(R.string.waypoint_hint);
				String s=ev_value.getText().toString().trim();
				if(TextUtils.isEmpty(s)){
					ToastUtil.showInfoCenter(String.format(result, getResources().getString(R.string.drone_setting_limithigh)),true);
					return;
				}
				value=Integer.parseInt(ev_value.getText().toString().trim());
				if(MinValue<=value&&value<=MaxValue){
					// Example: with a floor of 50, an entry of 40 passes the 30..300 check, value
					// becomes 50, and the dialog message is formatted with 50 rather than 40.
					if(backHight>value){
						value=backHight;
						String result1 = String.format(getResources().getString(R.string.limit_h),value);
						ShowConfirmDialog(result1);
					}else{
						if(listener!=null){
							listener.onRefresh(18, ""+value);
						}
					}
				}else{
					ToastUtil.showInfoCenter(String.format(getResources().getString(R.string.value_limit), getResources().getString(R.string.drone_setting_limithigh),MinValue+"m",MaxValue+"m"),true);
				}
				
			}
			
		});

	}
	private void ShowConfirmDialog(String result){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(getActivity(), false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessageTextColor(getResources().getColor(R.color.white));
		dialog.setMessage(result);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				if(listener!=null){
					listener.onRefresh(18, ""+value);
					// Rewrites the text field with the raised value so it matches what was sent;
					// this runs only when a listener is set.
					SetValue();
				}
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				// Cancel leaves value at the raised number while the text field still shows the
				// typed one.
				dialog.dismiss();
			}
            
        });
	}

}
