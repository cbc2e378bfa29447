/*
 * Shows a picker of options for one device setting, chosen by the integer "fromFlag" extra. On
 * create, a worker thread asks the device through ControlCMD for that setting's options. It fills
 * systemArrayName with the rows to show and, for some flags, systemArrayValue with the raw device
 * values that Params maps to those names. It then posts to mHandler, and initTitle sets the
 * heading and builds the list. Tapping a row sends the chosen value with its setting key back to
 * the device and toasts the result. The arrays written by the worker thread are read by the
 * adapter and the click handler.
 */
package com.norveto.zone.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.Params;
import com.norveto.zone.utils.ToastUtil;

/**
 * 点击应用简单设置，弹出现在框的Activity
 */
public class SelectSimpleActivity extends BaseActivity {

	private TextView simpleSetTitle;
	private ListView settingDetail;

	private String currentSetting;
	private int fromFlag;

	protected SendMsg sendMsg;
	protected ReceiveMsg receiveMsg;
	/**
	 * Rows shown in the list. It is also the value sent on click for the flags that have no value
	 * mapping.
	 */
	protected String[] systemArrayName;
	/**
	 * Raw device values in the same order as systemArrayName, so index i of both is the same
	 * option. Only the mapped flags fill it: 32777, 32783, 32784, 32785, 32788 and 32789.
	 */
	protected String[] systemArrayValue;
	/**
	 * Written only by the worker thread in initView. No other shown code reads it.
	 */
	protected boolean settable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_aeecamera_selectsimple);
		initView();
		initListener();
	}

	private void initView() {
		simpleSetTitle = (TextView) findViewById(R.id.simple_set_title);
		settingDetail = (ListView) findViewById(R.id.setting_detail);
		settingDetail.setDivider(new ColorDrawable(Color.WHITE));
		settingDetail.setDividerHeight(1);

		// The default of 0 matches no case in the switches below. The list then stays empty and
		// the title keeps its layout text.
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starts as an empty array so that a failed request still leaves the adapter with
				// zero rows. That covers a null reply, a negative rval, a mismatched param or an
				// exception.
				systemArrayName = new String[0];
				try {
					switch (fromFlag) {
					case 32774:
						// 设备视频参数设置
						sendMsg = new SendMsg("获取主机视频参数  配置",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"video_resolution", null, 18);
						// This overload returns the reply directly. Running it on the worker
						// thread keeps the wait off the UI.
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							// The reply must echo the requested key. A reply for another key is
							// ignored and the list stays empty.
							if (receiveMsg.getParam().equals(
									"video_resolution")) {
								// Video resolution options are shown and sent as they are, so no
								// value array is built for this flag.
								systemArrayName = AppUtil
										.getStringArray(receiveMsg.getOptions());
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32776:
						// 设备拍照参数设置
						sendMsg = new SendMsg("获取主机拍照参数  配置",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"photo_size", null, 18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals("photo_size")) {
								systemArrayName = AppUtil
										.getStringArray(receiveMsg.getOptions());
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32777:
						// 设备快拍设置
						sendMsg = new SendMsg("快拍设置  配置",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"photo_shot_mode", null, 18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals(
									"photo_shot_mode")) {
								// The device values are kept so the click handler can turn a row
								// position back into the raw value. Params converts them to
								// display names in the same order.
								systemArrayValue = AppUtil
										.getStringArray(receiveMsg.getOptions());
								systemArrayName = Params
										.getNamesFromValus(
												"photo_shot_mode",
												systemArrayValue);
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32783:
						// 自动持续连拍
						sendMsg = new SendMsg("自动持续连拍  配置",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"photo_tlm", null, 18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals(
									"photo_tlm")) {
								systemArrayValue = AppUtil
										.getStringArray(receiveMsg.getOptions());
								systemArrayName = Params
										.getNamesFromValus(
												"photo_tlm",
												systemArrayValue);
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32784:
						// 提示音设置
						sendMsg = new SendMsg("设置提示音",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"key_tone", null, 18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals("key_tone")) {
								systemArrayValue = AppUtil
										.getStringArray(receiveMsg.getOptions());
								systemArrayName = Params
										.getNamesFromValus("key_tone",
												systemArrayValue);
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32785:
						// 状态指示灯
						sendMsg = new SendMsg("状态指示灯",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"setup_selflamp", null, 18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals(
									"setup_selflamp")) {
								systemArrayValue = AppUtil
										.getStringArray(receiveMsg.getOptions());
								systemArrayName = Params
										.getNamesFromValus(
												"setup_selflamp",
												systemArrayValue);
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32788:
						// 设置视角
						sendMsg = new SendMsg("获取视角  配置",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
								"video_standard", null, 18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals(
									"video_standard")) {
								// This flag fills both arrays, but its click case sends
								// systemArrayName[position], the display name.
								systemArrayValue = AppUtil
										.getStringArray(receiveMsg.getOptions());
								systemArrayName = Params
										.getNamesFromValus(
												"video_standard",
												systemArrayValue);
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					case 32789:
						// dv_language
						sendMsg = new SendMsg("DV端语言设置",
								AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, "language", null,
								18);
						receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {// 成功
							if (receiveMsg.getParam().equals(
									"language")) {
								systemArrayValue = AppUtil
										.getStringArray(receiveMsg.getOptions());
								systemArrayName = Params
										.getNamesFromValus(
												"language",
												systemArrayValue);
								if (receiveMsg.getPermission().equals(
										"settable"))// 判断是否可以配置
									settable = true;
								else
									settable = false;
							}
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				settable = true;
				// initTitle runs only after the worker has finished filling the arrays, so the
				// adapter is built from their final contents.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						initTitle();
					}
				});
			}
		}).start();
	}

	private void initTitle() {
		// Starts from the value held by AeeApplication. For the mapped flags it is converted to
		// its display name through Params.
		currentSetting = AeeApplication.getInstance().value;

		switch (fromFlag) {
		// Both the video and photo flags use the same resolution title.
		case 32774:
			simpleSetTitle.setText(R.string.resolution);

			break;
		case 32776:
			simpleSetTitle.setText(R.string.resolution);
			break;
		case 32777:
			simpleSetTitle.setText(R.string.photo_shot_mode);
			currentSetting = Params.getNameFromTypeValue("photo_shot_mode",
					currentSetting);
			break;
		case 32783:
			simpleSetTitle.setText(R.string.photo_tlm);
			currentSetting = Params.getNameFromTypeValue("photo_tlm",
					currentSetting);
			break;
		case 32784:
			simpleSetTitle
					.setText(R.string.setup_key_tone);
			currentSetting = Params.getNameFromTypeValue("key_tone",
					currentSetting);
			break;
		case 32785:
			simpleSetTitle
					.setText(R.string.setup_selflamp);
			currentSetting = Params.getNameFromTypeValue("setup_selflamp",
					currentSetting);
			break;
		case 32788:
			simpleSetTitle
					.setText(R.string.setup_system_type);
			break;
		case 32789:
			simpleSetTitle
					.setText(R.string.dv_language);
			currentSetting = Params.getNameFromTypeValue("language",
					currentSetting);
			break;
		}
		// Built last so the list is created from the arrays that the worker thread has already
		// filled.
		initSimpleSettingDatas();
	}

	private void initSimpleSettingDatas() {
		// The adapter is backed by systemArrayName. getView makes a new styled TextView on every
		// call and does not reuse convertView, so row i always shows systemArrayName[i].
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, systemArrayName) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = new TextView(SelectSimpleActivity.this);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(18);
				textView.setPadding(15, 15, 0, 15);
				textView.setText(systemArrayName[position]);
				return textView;
			}
		};
		settingDetail.setAdapter(adapter);
	}

	private void initListener() {
		settingDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// These fields belong to the listener, so they keep the previous click's values. A
			// flag with no case below sends them again, or sends empty strings on the first click.
			String param = "";
			String type = "";

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据当前设置项取出选中的值并发送给设备
				switch (fromFlag) {
				// 设置设备视频参数
				case 32774:
					param = systemArrayName[position];
					type = "video_resolution";
					break;
				// 设置设备拍照参数
				case 32776:
					param = systemArrayName[position];
					type = "photo_size";
					break;
				// For the mapped flags the position indexes systemArrayValue, so the raw value is
				// sent. For example, tapping row 1 sends systemArrayValue[1], not the name shown
				// on that row.
				case 32777:
					param = systemArrayValue[position];
					type = "photo_shot_mode";
					break;
				case 32783:
					param = systemArrayValue[position];
					type = "photo_tlm";
					break;
				case 32784:
					param = systemArrayValue[position];
					type = "key_tone";
					break;
				case 32785:
					param = systemArrayValue[position];
					type = "setup_selflamp";
					break;
				case 32788:
					param = systemArrayName[position];
					type = "video_standard";
					break;
				case 32789:
					param = systemArrayValue[position];
					type = "language";
					break;
				}

				// A non-null reply with a non-negative rval is reported as success, anything else
				// as failure. The callback is the only place the result is seen.
				SendMsg sendMsg = new SendMsg(2, param, type);
				// This overload takes a callback and passes the reply to it as an Object, unlike
				// the blocking call in initView.
				ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
					@Override
					public void returnInfo(Object info) {
						ReceiveMsg rm = (ReceiveMsg) info;
						if (rm != null && rm.getRval() >= 0) {
							ToastUtil.showInfo(R.string.set_success, true);
						} else {
							ToastUtil.showInfo(R.string.set_failed, true);
						}
					}
				}, sendMsg);
			}
		});
	}
}
