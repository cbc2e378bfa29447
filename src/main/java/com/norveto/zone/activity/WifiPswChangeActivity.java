/*
 * Lets the user enter new Wi-Fi passwords in a flight control pane and a remote control pane,
 * labelled from the SSID in the launch intent and the application's device id. A receiver
 * registered in onResume and removed in onStop keeps wifistate current. The finish button proceeds
 * only when wifistate is 2 and the current SSID maps to connect device 3. It then copies the
 * flight control fields into strOrg and strNew and shows a confirm dialog, whose confirm button
 * runs SetPassword on them when iFlag is 1.
 */
package com.norveto.zone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.WifiManageClass;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.WifiPswChangeView;

public class WifiPswChangeActivity extends BaseActivity{
	private WifiPswChangeView remotecontroll,flightcontroll;
	
	private ImageView iv_back;
	private TextView tv_finish;
	private String strTitle="";
	private String strModel="";
	private String strWifi="";
	private int iFlag=0;
	private int iConnect=0;
	
	private WifiReceiver wifireceiver;
	// 0: no network, 1: mobile only, 2: wifi connected
	public int wifistate=0;
	
	private String strNew,strOrg,strRemotePwd,strRemoteConfirm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wifi_pswchange);
		
		initView();
		initListener();
		strWifi=getIntent().getStringExtra("wifiname");
		// the model follows the first 11 characters of the SSID, without its enclosing characters
		if(strWifi.length()>11){
			// For an SSID of 11 characters followed by "(X1)", substring(11) gives "(X1)", and
			// dropping its first and last character leaves "X1".
			strModel=strWifi.substring(11);
			int x=strModel.length()-1;
			strModel=strModel.substring(1, x);
		}
		// Device id 2 labels the flight control pane as a drone and 3 as a remote control; any
		// other id leaves that pane unlabelled and only shows the connect-wifi toast.
		if(AeeApplication.getInstance().iDeviceId==2){
			strTitle="Drone";
			flightcontroll.setProductTitle(R.string.support_drone);
			flightcontroll.setProductModel(strModel);
		}else if(AeeApplication.getInstance().iDeviceId==3){
			strTitle=this.getString(R.string.remotecontroll);
			flightcontroll.setProductTitle(R.string.remotecontroll);
			flightcontroll.setProductModel(strModel);
		}else{
			ToastUtil.showInfo(R.string.connect_wifi, true);
		}
		initData();

	}
	private void initView() {
		remotecontroll=(WifiPswChangeView) findViewById(R.id.remotecontroll);
		flightcontroll=(WifiPswChangeView) findViewById(R.id.wflightcontrol);
		iv_back=(ImageView) findViewById(R.id.iv_backup);
		tv_finish=(TextView) findViewById(R.id.tv_finish);
	}
	private void initData() {
		remotecontroll.setProductTitle(R.string.remotecontroll);
	}
	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}
	
	private void ShowControlDialog(String message) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				WifiPswChangeActivity.this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(message);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// jugde stays 0 unless iFlag is 1, when it takes SetPassword's result; the reset
				// toast appears only for a result of 1.
				int jugde=0;
				if(iFlag==1){
					jugde=SetPassword(strOrg,strNew);
				}
				if(jugde==1){
					ToastUtil.showInfo(R.string.reset_device, true);
				}
				dialog.dismiss();
			}

			
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Only compares the two strings. Either one shorter than 8 characters gives -1 with a
	 * too-short toast, identical strings give -1 silently, and any other pair gives -2 with a
	 * not-consistent toast; "abcd1234" against "abcd12345" returns -2.
	 */
	public int SetPassword(String OrgPassword,String NewPassword) {
		if(OrgPassword.length()<8||NewPassword.length()<8){
			ToastUtil.showInfo(R.string.password_is_too_short, true);
			return -1;
		}

		if (NewPassword.length()==OrgPassword.length()&&TextUtils.equals(OrgPassword, NewPassword)) {
			return -1;
		} else {
			ToastUtil.showInfo(R.string.password_is_not_consistent, true);
			return -2;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backup:
			finish();
			break;
		case R.id.tv_finish:
			if(wifistate==2){
				// A null SSID leaves connectDevice at 0, which falls through to the connect-remote
				// toast.
				AeeApplication.getInstance().wmc=new WifiManageClass(this);
				String oldSSID = AeeApplication.getInstance().wmc.getSSID();
				Intent intent=new Intent();
				intent.setClass(this, WifiPswChangeActivity.class);
				int connectDevice=0;
				if(oldSSID!=null){
					connectDevice=AeeApplication.getInstance().GetConnectDevice(oldSSID);
				}
				if(connectDevice==3){
					// strOrg takes the flight control pane's new-password field and strNew its
					// confirm field, so SetPassword compares the user's two entries.
					strNew=flightcontroll.getConfirmPassword();
					strOrg=flightcontroll.getNewPassword();
					strRemotePwd=remotecontroll.getNewPassword();
					strRemoteConfirm=remotecontroll.getConfirmPassword();
					ShowControlDialog(this.getString(R.string.password)+"?");
				} else {
					ToastUtil.showInfoCenter(this.getString(R.string.connect_remote), true);
				}
			}
			break;
		}
	}
	@Override
	protected void onStop() {
		// Unregister errors are swallowed, and the field is cleared either way so the next
		// onResume registers a fresh receiver.
		try {
			if(wifireceiver!=null){
				this.unregisterReceiver(wifireceiver);
			}
		} catch (Exception e) {
		}
		wifireceiver=null;
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			registerWifiReceiver();
		} catch (Exception e) {
		}
	}
	private void registerWifiReceiver() {
		// Signal-strength and connectivity changes trigger the receiver, so wifistate is refreshed
		// whenever either changes.
		if(wifireceiver!=null){
			return;
		}
		IntentFilter changeFilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
		changeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		wifireceiver = new WifiReceiver();
		this.registerReceiver(wifireceiver, changeFilter);
	}
	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = mConnectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			// Without mobile network info, internet is null and only the Wi-Fi branch can change
			// wifistate.
			NetworkInfo.State internet = mobileInfo != null ? mobileInfo.getState() : null;
			// In order: Wi-Fi down with mobile up gives 1, both down gives 0, and Wi-Fi connected
			// gives 2 whatever the mobile state; Wi-Fi down with no mobile info leaves wifistate
			// unchanged.
			if (wifi != null && internet != null
					&& NetworkInfo.State.CONNECTED != wifi
					&& NetworkInfo.State.CONNECTED == internet) {
				wifistate = 1;
			} else if (wifi != null && internet != null
					&& NetworkInfo.State.CONNECTED != wifi
					&& NetworkInfo.State.CONNECTED != internet) {
				wifistate = 0;
			} else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
				wifistate = 2;
			
			}
		}

	}
}
