/*
 * Lets the user read and change the settings of a connected camera or gimbal through ControlCMD.
 * onResume posts GET_BASE_INFO to mHandler, and handleMessage then runs getBaseInfo. Its worker
 * thread fetches all settings, copies them from AeeApplication's cameraSettingMap into the string
 * fields through getInfo, and posts initSettingDatas to fill the value labels. In landscape, a row
 * tap fetches that key's options into systemArrayName (and systemArrayValue for translated keys),
 * records the row in index and lists the options on the right; onItemClick sends the pick through
 * clickItemSendMsg and refreshes. In any other orientation, a tap starts SelectSimpleActivity with
 * a fromFlag code and puts the current value in AeeApplication.value.
 */
package com.norveto.zone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.service.ControlCMD.SocketInfoReTurnInfo;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Params;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The suppression covers the SimpleDateFormat patterns built in setitemdate without a Locale. Both
 * the row views and the right-hand option list report to this one activity, and handleMessage
 * overrides the BaseActivity hook that receives the messages sent to the inherited mHandler.
 */
@SuppressLint("SimpleDateFormat")
public class AeeGimbalsSettingActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * The delayed message that onResume sends; handleMessage turns it into a getBaseInfo call. The
	 * same switch also handles 32799, sent after a format, and 32800, which closes the upgrade
	 * dialog.
	 */
	private final static int GET_BASE_INFO = 0x0001;

	private RelativeLayout videoResolution_bg;// 视频分辨率
	private ToggleButton bitRate;// 比特率

	private ToggleButton videoStamps;// 视频 是否加水印
	private RelativeLayout photoResolution_bg;// 拍照分辨率
	private RelativeLayout photoShotMode_bg;// 拍照模式
	private RelativeLayout phototlm_bg;// 自动持续连拍
	private ToggleButton photostamps;// 拍照 是否加水印
	private ToggleButton setLoopBacks;// 是否打开循环录像

	private RelativeLayout setupKeytone_bg;// 按键音
	private RelativeLayout setupSelflamp_bg;// 自身指示灯
	private RelativeLayout setupSystemtype_bg;// 制式
	private RelativeLayout dvLanguage_bg;// 语言
	private RelativeLayout setupTime_bg;// 同步时间
	private RelativeLayout online_upgrade_bg, format_bg, nesignation_bg;// 系统升级 格式化 恢复出厂设置
	private RelativeLayout setSSID_bg;// 设置wifi账号密码
	private LinearLayout wifisetting_layout;// wifi

	/**
	 * The panel that holds tv_listTitle and settings_listView. Landscape row taps show it, and
	 * onItemClick hides it again with INVISIBLE, which keeps its layout space.
	 */
	private LinearLayout right_listContent;
	// 右侧模式选择的listview
	private ListView settings_listView;
	private TextView tv_listTitle;

	private TextView myVideoResoultion, myPhotoResoultion, myPhotoShotMode, myPhotoTlm;
	private TextView mySetupKeytone, mySetupSelflamp, mySetupSystemType, myDVLanguage, mySetupTime;
	private TextView dvPid, dvVersion;// 服务端的PID,版本号

	private int screenWidth, screenHeight;
	/**
	 * Compared with the lift point in onTouchEvent to tell a tap from a drag.
	 */
	private float downX, downY;// 手指初始按下的位置
	private CameraData camSetting;
	/**
	 * Written by the worker thread in getSettingsInfo. The reply callbacks in this class declare a
	 * local variable with the same name, so they never touch this field.
	 */
	protected ReceiveMsg receiveMsg;

	/**
	 * Every setting string starts as "" and getInfo turns missing map entries into "", so equals,
	 * contains and split in this class always get a non-null string.
	 */
	private String videoResolution = "";// 拍摄尺寸
	private String videoFov = "";// 视角
	private String videoQuality = "";// 品质
	private String photoSize = "";// 照片尺寸
	private String dvInfo = "";// 设备型号信息
	private String videoStamp = "";// 摄影水印
	private String photoShotMode = "";// 拍照模式
	private String photoSelftimer = "";// 自拍器
	private String photoTlm = "";
	private String setupLoopBack = "";// 是否循环录像
	private String setupKeyTone = "";// 键音
	private String setupSelflamp = "";// 自身指示灯
	private String setupOsd = "";// OSD显示
	private String setupPoweroff = "";// 自动关机延时时间
	private String videoStandard = "";// 视频制式
	private String setupTime = "";
	private String cameraClock = "";
	private String language = "";
	private String videoTimeLapse = "";
	private String photoStamp = "";
	/**
	 * Rebuilt by each getSettingsInfo worker before it calls ControlCMD.cmd.
	 */
	protected SendMsg sendMsg;

	private View mRootView;
	/**
	 * Read from the "currentProduct" extra. With 0, onItemClick forwards a chosen resolution or
	 * size to AeeCameraActivty.myHandler; with any other value, it goes to
	 * AeeGimbalsActivity.gimbalHandler.
	 */
	private int whichProduct;// 当前产品
	private int fromMode;// 进入时的模式
	/**
	 * Becomes true only when the latest matching options reply carries the permission "settable",
	 * and false for any other permission.
	 */
	protected boolean settable = false;// 设置选项是否可以设置
	/**
	 * The code of the row last opened in landscape: 1, 5, 6, 7, 11, 12, 13 or 14. onItemClick
	 * switches on it to pick the key and the array to read. The starting value -1 falls to that
	 * switch's default branch, so nothing is sent.
	 */
	private int index = -1;

	private List<RelativeLayout> item_rl_list = new ArrayList<RelativeLayout>();// 可选中的设置项，用于重置背景
	/**
	 * Set by the AMBA_CD reply callback: true only when the reply exists and its rval is exactly
	 * 0.
	 */
	protected boolean cdUpgrade = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand and kept in mRootView because showWarningPopupWindow anchors its popup
		// to this root view.
		mRootView = View.inflate(AeeGimbalsSettingActivity.this, R.layout.activity_aeecamera_setting, null);
		setContentView(mRootView);
		
		// setContentView has to come first, because every findViewById in initView searches the
		// inflated mRootView.
		init();
		initView();// 初始化界面控件
		initData();// 给控件填充适配器、界面信息
	}

	private void init() {
		// A missing extra reads as 0 for both values, so an intent without "currentProduct" takes
		// the camera-handler path in onItemClick.
		this.whichProduct = getIntent().getIntExtra("currentProduct", 0);
		this.fromMode = getIntent().getIntExtra("currentMode", 0);
	}

	private void initView() {
		videoResolution_bg = (RelativeLayout) findViewById(R.id.video_resolution_bg);
		bitRate = (ToggleButton) findViewById(R.id.bit_rate_switch);
		videoStamps = (ToggleButton) findViewById(R.id.video_stamp);

		photoResolution_bg = (RelativeLayout) findViewById(R.id.photo_resolution_bg);
		photoShotMode_bg = (RelativeLayout) findViewById(R.id.photo_shot_mode_bg);
		phototlm_bg = (RelativeLayout) findViewById(R.id.photo_tlm_bg);
		photostamps = (ToggleButton) findViewById(R.id.photo_stamp);
		setLoopBacks = (ToggleButton) findViewById(R.id.setup_loop_back);
		setupKeytone_bg = (RelativeLayout) findViewById(R.id.setup_key_tone_bg);
		setupSelflamp_bg = (RelativeLayout) findViewById(R.id.setup_selflamp_bg);
		setupSystemtype_bg = (RelativeLayout) findViewById(R.id.setup_system_type_bg);
		dvLanguage_bg = (RelativeLayout) findViewById(R.id.dv_language_bg);
		setupTime_bg = (RelativeLayout) findViewById(R.id.setup_time_bg);
		online_upgrade_bg = (RelativeLayout) findViewById(R.id.online_upgrade_bg);
		format_bg = (RelativeLayout) findViewById(R.id.format_bg);
		nesignation_bg = (RelativeLayout) findViewById(R.id.nesignation_bg);
		setSSID_bg = (RelativeLayout) findViewById(R.id.set_ssid_bg);
		right_listContent = (LinearLayout)findViewById(R.id.ll_right_listcontent);

		tv_listTitle = (TextView)findViewById(R.id.tv_listTitle);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back_camerasetting);

		// I11、I12 云台隐藏水印、自身指示灯和按键音
		RelativeLayout rl_photo_stamp = (RelativeLayout) findViewById(R.id.rl_photo_stamp);
		RelativeLayout rl_video_stamp = (RelativeLayout) findViewById(R.id.rl_video_stamp);
		if (AeeApplication.getInstance().gimbalVersion.startsWith("I11") || AeeApplication.getInstance().gimbalVersion.startsWith("I12")) {
			rl_photo_stamp.setVisibility(View.GONE);
			setupSelflamp_bg.setVisibility(View.GONE);
			rl_video_stamp.setVisibility(View.GONE);
			setupKeytone_bg.setVisibility(View.GONE);
		}

		//自动持续连拍隐藏
		phototlm_bg.setVisibility(View.GONE);

		item_rl_list.add(videoResolution_bg);
		item_rl_list.add(photoResolution_bg);
		item_rl_list.add(photoShotMode_bg);
		item_rl_list.add(phototlm_bg);
		item_rl_list.add(setupKeytone_bg);
		item_rl_list.add(setupSelflamp_bg);
		item_rl_list.add(setupSystemtype_bg);
		item_rl_list.add(dvLanguage_bg);
		item_rl_list.add(setupTime_bg);
		item_rl_list.add(online_upgrade_bg);
		item_rl_list.add(format_bg);
		item_rl_list.add(nesignation_bg);
		item_rl_list.add(setSSID_bg);

		//设置界面高清按钮的按钮切换事件
		bitRate.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					if(ControlCMD.getInstance().setBitRate(on)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						bitRate.setToggleOff(true);
					}
				} else {
					if(ControlCMD.getInstance().setBitRate(false)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						bitRate.setToggleOn(true);
					}
				}
			}
		});
		//是否为高清品质
		if (videoQuality.equals("S.Fine")) {
			bitRate.setToggleOn(true);
		} else {
			bitRate.setToggleOff(true);
		}

		//设置摄影水印
		videoStamps.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					if(ControlCMD.getInstance().setVideoStamp(on)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						videoStamps.setToggleOff(true);
					}
				} else {
					if(ControlCMD.getInstance().setVideoStamp(false)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						videoStamps.setToggleOn(true);
					}
				}

			}
		});
		// At this point videoStamp is still "". It does not contain "off", so the switch starts on
		// until getInfo applies the real value.
		if (videoStamp.contains("off")) {
			videoStamps.setToggleOff(true);
		} else {
			videoStamps.setToggleOn(true);
		}

		//拍照水印
		photostamps.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					if(ControlCMD.getInstance().setPhotoStamp(on)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						photostamps.setToggleOff(true);
					}
				} else {
					if(ControlCMD.getInstance().setPhotoStamp(false)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						photostamps.setToggleOn(true);
					}
				}
			}
		});
		// Same start as the video watermark: photoStamp is "" here, so the switch shows on until
		// getInfo runs.
		if (photoStamp.contains("off")) {
			photostamps.setToggleOff(true);
		} else {
			photostamps.setToggleOn(true);
		}

		//是否开启循环录像
		setLoopBacks.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					// setLookBack is the ControlCMD call that this switch uses for loop recording;
					// on failure the switch is returned to its earlier state.
					if(ControlCMD.getInstance().setLookBack(on)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						setLoopBacks.setToggleOff(true);
					}
				} else {
					if(ControlCMD.getInstance().setLookBack(false)){
						ToastUtil.showInfo(R.string.set_success, true);
					}else{
						ToastUtil.showInfo(R.string.set_failed, true);
						setLoopBacks.setToggleOn(true);
					}
				}
			}
		});

		// Only the exact text "setup_loop_back_on_" counts as on, so "" and any other reply start
		// the switch off.
		if (setupLoopBack.equals("setup_loop_back_on_")) {
			setLoopBacks.setToggleOn(true);
		} else {
			setLoopBacks.setToggleOff(true);
		}

		//panel item 的点击事件等重要事件的注册
		videoResolution_bg.setOnClickListener(this);
		photoResolution_bg.setOnClickListener(this);
		photoShotMode_bg.setOnClickListener(this);
		phototlm_bg.setOnClickListener(this);
		setupKeytone_bg.setOnClickListener(this);
		setupSelflamp_bg.setOnClickListener(this);
		setupSystemtype_bg.setOnClickListener(this);
		dvLanguage_bg.setOnClickListener(this);
		setupTime_bg.setOnClickListener(this);
		online_upgrade_bg.setOnClickListener(this);
		format_bg.setOnClickListener(this);
		nesignation_bg.setOnClickListener(this);
		setSSID_bg.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		//显示item 的详细内容，TextView来显示
		myVideoResoultion = (TextView) findViewById(R.id.my_video_resoultion);
		myPhotoResoultion = (TextView) findViewById(R.id.my_photo_resolutions);
		myPhotoShotMode = (TextView) findViewById(R.id.my_photo_shot_mode);
		myPhotoTlm = (TextView) findViewById(R.id.my_photo_tlm);
		mySetupKeytone = (TextView) findViewById(R.id.my_setup_key_tone);
		mySetupSelflamp = (TextView) findViewById(R.id.my_setup_selflamp);
		mySetupSystemType = (TextView) findViewById(R.id.my_setup_system_type);
		myDVLanguage = (TextView) findViewById(R.id.my_dv_language);
		mySetupTime = (TextView) findViewById(R.id.my_setup_time);
		dvPid = (TextView) findViewById(R.id.dv_pid);
		dvVersion = (TextView) findViewById(R.id.dv_version);

		//WiFi账号和密码设置
		wifisetting_layout = (LinearLayout)findViewById(R.id.wifisetting_ll);

	}

	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The display size goes into screenWidth and screenHeight.
		manager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Sends ControlCMD.stopVF() once when the screen is created.
		ControlCMD.getInstance().stopVF();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from SelectSimpleActivity or
		// AeeCameraWifiConfigActivity fetches the settings again.
		mHandler.sendEmptyMessageDelayed(GET_BASE_INFO, 220);// 获取设置信息的时间需要设置
	}

	/**
	 * Called from handleMessage, from the set-time row and after each successful pick in
	 * onItemClick. The worker thread copies the values in through getInfo only when
	 * getAllCameraSettings returns true. It posts initSettingDatas in both cases, so on failure
	 * the labels show the previous field values again. The calling thread then pauses 289 ms
	 * before returning.
	 */
	private void getBaseInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (ControlCMD.getInstance().getAllCameraSettings()) {
					getInfo();
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initSettingDatas();
					}
				});

			}
		}).start();
		try {
			TimeUnit.MILLISECONDS.sleep(289);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on getBaseInfo's worker thread. If cameraSettingMap is null, every field keeps its
	 * earlier value, but the toggle sync below still runs.
	 */
	protected void getInfo() {
		Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
		if (cameraSettingMap != null) {
			videoResolution = cameraSettingMap.get("video_resolution");
			if (null == videoResolution) {
				videoResolution = "";
			}

			videoFov = cameraSettingMap.get("video_fov");
			if (null == videoFov) {
				videoFov = "";
			}

			videoQuality = cameraSettingMap.get("video_quality");
			if (null == videoQuality) {
				videoQuality = "";
			}

			photoSize = cameraSettingMap.get("photo_size");
			if (null == photoSize) {
				photoSize = "";
			}

			dvInfo = cameraSettingMap.get("get_dv_info");
			if (null == dvInfo) {
				dvInfo = "";
			}

			videoStamp = cameraSettingMap.get("video_stamp");
			if (null == videoStamp) {
				videoStamp = "";
			}

			photoShotMode = cameraSettingMap.get("photo_shot_mode");
			if (null == photoShotMode) {
				photoShotMode = "";
			}

			photoSelftimer = cameraSettingMap.get("photo_selftimer");
			if (null == photoSelftimer) {
				photoSelftimer = "";
			}

			photoTlm = cameraSettingMap.get("photo_tlm");
			if (null == photoTlm) {
				photoTlm = "";
			}

			setupLoopBack = cameraSettingMap.get("video_loop_back");
			if (null == setupLoopBack) {
				setupLoopBack = "";
			}

			setupKeyTone = cameraSettingMap.get("key_tone");
			if (null == setupKeyTone) {
				setupKeyTone = "";
			}

			setupSelflamp = cameraSettingMap.get("setup_selflamp");
			if (null == setupSelflamp) {
				setupSelflamp = "";
			}

			setupOsd = cameraSettingMap.get("setup_osd");
			if (null == setupOsd) {
				setupOsd = "";
			}

			setupPoweroff = cameraSettingMap.get("setup_poweroff");
			if (null == setupPoweroff) {
				setupPoweroff = "";
			}

			videoStandard = cameraSettingMap.get("video_standard");
			if (null == videoStandard) {
				videoStandard = "";
			}

			setupTime = cameraSettingMap.get("setup_time");
			if (null == setupTime) {
				setupTime = "";
			}

			cameraClock = cameraSettingMap.get("camera_clock");
			if (null == cameraClock) {
				cameraClock = "";
			}

			language = cameraSettingMap.get("language");
			if (null == language) {
				language = "";
			}

			videoTimeLapse = cameraSettingMap.get("timelapse_video");
			if (null == videoTimeLapse) {
				videoTimeLapse = "";
			}

			photoStamp = cameraSettingMap.get("photo_stamp");
			if (null == photoStamp) {
				photoStamp = "";
			}

		}

		// The switches are changed inside a Runnable posted to mHandler, so the worker thread
		// never touches the views itself. Example: if video_quality is "S.Fine" and video_stamp is
		// "video_stamp_off", bitRate turns on and videoStamps turns off.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (videoQuality.equals("S.Fine")) {
					bitRate.setToggleOn(true);
				} else {
					bitRate.setToggleOff(true);
				}

				if (videoStamp.contains("off")) {
					videoStamps.setToggleOff(true);
				} else {
					videoStamps.setToggleOn(true);
				}

				if (photoStamp.contains("off")) {
					photostamps.setToggleOff(true);
				} else {
					photostamps.setToggleOn(true);
				}

				if (setupLoopBack.equals("setup_loop_back_on_")) {
					setLoopBacks.setToggleOn(true);
				} else {
					setLoopBacks.setToggleOff(true);
				}
			}
		});
	}

	/**
	 * Resolution, photo size, video standard and camera clock are shown as the raw strings. The
	 * other four values are turned into display names by Params.getNameFromTypeValue, using the
	 * same key names as the map.
	 */
	private void initSettingDatas() {
		myVideoResoultion.setText(videoResolution);
		myPhotoResoultion.setText(photoSize);
		myPhotoShotMode.setText(Params.getNameFromTypeValue("photo_shot_mode", photoShotMode));
		myPhotoTlm.setText(Params.getNameFromTypeValue("photo_tlm", photoTlm));
		mySetupKeytone.setText(Params.getNameFromTypeValue("key_tone", setupKeyTone));
		mySetupSelflamp.setText(Params.getNameFromTypeValue("setup_selflamp", setupSelflamp));
		mySetupSystemType.setText(videoStandard);
		myDVLanguage.setText(Params.getNameFromTypeValue("language", language));
		mySetupTime.setText(cameraClock);
		String pid = "";
		String version = "";
		try {
			// dvInfo is split on single spaces: the first two tokens joined by a space become the
			// PID and the third token becomes the version. With "a b c", the PID is "a b" and the
			// version is "c". With only "a b", the PID is set and reading array[2] throws, so the
			// version stays "". For "", array[1] throws and both stay empty.
			String[] array = dvInfo.split(" ");
			pid = array[0] + " " + array[1];
			version = array[2];
		} catch (Exception e) {
		}

		dvPid.setText(pid);
		dvVersion.setText(version);
	}

	/**
	 * systemArrayName holds the texts shown in the right-hand list. systemArrayValue holds raw
	 * values for keys whose list shows translated names. onItemClick indexes systemArrayValue with
	 * a row position from the name list, so the two arrays are read as parallel.
	 */
	protected String[] systemArrayName;
	protected String[] systemArrayValue;

	/**
	 * Fills systemArrayName with today's date written three ways: day-month-year, year-month-day
	 * and month-day-year. systemArrayValue is left as it was.
	 */
	private void setitemdate() {
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyy");
		SimpleDateFormat month = new SimpleDateFormat("MM-dd-yyyy");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String dd_mm_yyyy = sdf1.format(new Date());
		String mm_dd_yyyy = month.format(new Date());
		String yyyy_mm_dd = day.format(new Date());
		systemArrayName = new String[] { dd_mm_yyyy, yyyy_mm_dd, mm_dd_yyyy };

	}

	@Override
	public void onClick(View v) {
		// Only the landscape layout has the right-hand list and the inline Wi-Fi form; every other
		// orientation uses the ids without the _bg suffix and opens separate screens.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The list is bound on the first landscape tap only. It gets a transparent selector
			// and white one-pixel dividers, and its item clicks go to onItemClick.
			if(settings_listView == null){
				settings_listView = (ListView)findViewById(R.id.right_listview);
				settings_listView.setSelector(new ColorDrawable(0));
				settings_listView.setDivider(new ColorDrawable(Color.WHITE));
				settings_listView.setDividerHeight(1);

				settings_listView.setOnItemClickListener(this);
			}

			// Clears the highlight on every row before the tapped row sets its own. That way at
			// most one row shows the pressed background.
			for(int i = 0; i < item_rl_list.size(); i++){
				item_rl_list.get(i).setBackgroundColor(Color.TRANSPARENT);
			}
			switch (v.getId()) {
			case R.id.iv_back_camerasetting:
				finish();
				break;
			// Each option row follows the same order: set index, highlight the row, show the list
			// panel, set the title, fetch the options, then build the adapter.
			// initSimpleSettingDatas has to come after getSettingsInfo returns, or the list would
			// show the previous row's array.
			case R.id.video_resolution_bg:
				index = 1;
				videoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);

				tv_listTitle.setText(R.string.video_resolutions);
				getSettingsInfo("获取主机视频参数  配置", "video_resolution");
				initSimpleSettingDatas();
				break;
			case R.id.photo_resolution_bg:
				index = 5;
				photoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_resolution);
				getSettingsInfo("获取主机视频参数  配置", "photo_size");

				initSimpleSettingDatas();
				break;
			// From this row on, the three-argument fetch is used, so the list shows display names
			// and onItemClick sends the matching entry of systemArrayValue. For example, index 6
			// and row position 2 send systemArrayValue[2] under "photo_shot_mode".
			case R.id.photo_shot_mode_bg:
				index = 6;
				photoShotMode_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_shot_mode);
				getSettingsInfo("快拍设置  配置", "photo_shot_mode",null);

				initSimpleSettingDatas();
				break;
			case R.id.photo_tlm_bg:
				index = 7;
				phototlm_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_tlm);
				getSettingsInfo("自动持续连拍  配置", "photo_tlm",null);

				initSimpleSettingDatas();
				break;
			case R.id.setup_key_tone_bg:
				index = 11;
				setupKeytone_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_key_tone);
				getSettingsInfo("设置提示音", "key_tone",null);

				initSimpleSettingDatas();
				break;
			case R.id.setup_selflamp_bg:
				index = 12;
				setupSelflamp_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_selflamp);
				getSettingsInfo("状态指示灯", "setup_selflamp",null);

				initSimpleSettingDatas();
				break;
			// This row fetches through the three-argument form too, but onItemClick case 13 sends
			// systemArrayName[position], the display text, and not the raw value.
			case R.id.setup_system_type_bg:
				index = 13;
				setupSystemtype_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_system_type);
				getSettingsInfo("获取视角  配置", "video_standard",null);

				initSimpleSettingDatas();
				break;
			case R.id.dv_language_bg:
				index = 14;
				dvLanguage_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.dv_language);
				getSettingsInfo("DV端语言设置", "language",null);

				initSimpleSettingDatas();
				break;
			// The set-time row is never highlighted. It reports the boolean from
			// ControlCMD.setSystemTime() and then refreshes, so mySetupTime shows the camera_clock
			// value from the next read.
			case R.id.setup_time_bg:
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				if(ControlCMD.getInstance().setSystemTime()){
					ToastUtil.showInfo(R.string.set_success, true);
				}else{
					ToastUtil.showInfo(R.string.set_failed, true);
				}
				getBaseInfo();
				break;
			case R.id.online_upgrade_bg:
				// The upgrade dialog is created once and reused. The format branch replaces this
				// field with a new dialog, and handleMessage case 32800 dismisses whatever dialog
				// the field holds.
				if (progressDialog == null) {
					progressDialog = new MyProgressDialog(AeeGimbalsSettingActivity.this);
				}
				progressDialog.show();
				// Sends AMBA_CD with "/tmp/SD0". The callback only records in cdUpgrade whether
				// rval came back as 0; the steps below do not wait for that reply.
				SendMsg send = new SendMsg(AeeConstants.AMBA_CD, "/tmp/SD0", null);
				ToastUtil.showInfo(R.string.upgrading, true);
				ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object returnObj) {
						ReceiveMsg receiveMsg = (ReceiveMsg)returnObj;
						if(receiveMsg != null && receiveMsg.getRval() == 0){
							cdUpgrade = true;
						}else{
							cdUpgrade = false;
						}
					}
				}, send);

				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// 获取32位整型IP地址
				int ipAddress = wifiInfo.getIpAddress();

				// 返回整型地址转换成“*.*.*.*”地址
				String localIp = "";
				if (ipAddress != 0) {
					// WifiInfo gives the IPv4 address with the first octet in the low byte. For
					// example, 0x0501A8C0 gives 192.168.1.5. The last term parses as (ipAddress >>
					// 24) & 0xff, so the mask removes the sign bits that the shift copies in. An
					// address of 0 leaves localIp as "".
					localIp = ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
				}

				// The phone's address goes to sendFile. After a 220 ms pause, putFile is given
				// mHandler; 32800 is the code in handleMessage that closes the progress dialog.
				ControlCMD.getInstance().sendFile(localIp);
				try {
					TimeUnit.MILLISECONDS.sleep(220);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ControlCMD.getInstance().putFile(mHandler);

				break;
			case R.id.format_bg:
				format_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				// Flag 0 shows the format warning and flag 1 the factory-reset warning; the popup
				// clears the highlight when either button is pressed.
				showNoticeDialog(0);
				break;
			case R.id.nesignation_bg:
				nesignation_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				showNoticeDialog(1);
				break;
			case R.id.set_ssid_bg:
				setSSID_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				// Without a card, the method shows a toast and returns early. The row keeps its
				// highlight and the Wi-Fi form stays hidden.
				if(AeeApplication.getInstance().bNoCard){
					ToastUtil.showInfo(R.string.no_sdCard, true);
					return;
				}
				Button cancelTv = (Button)findViewById(R.id.wifisetting_cancel);
				Button confirmTv = (Button)findViewById(R.id.wifisetting_confirm);

				final EditText et_ssid = (EditText)findViewById(R.id.new_ssid);
				final EditText et_password = (EditText)findViewById(R.id.new_password);
				final EditText et_confirm_password = (EditText)findViewById(R.id.confirm_password);
				wifisetting_layout.setVisibility(View.VISIBLE);
				right_listContent.setVisibility(View.GONE);

				// Both buttons get new listeners on every tap of this row, and each
				// setOnClickListener call replaces the one from the previous tap.
				confirmTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						for(int i = 0; i < item_rl_list.size(); i++){
							item_rl_list.get(i).setBackgroundColor(Color.TRANSPARENT);
						}
						wifisetting_layout.setVisibility(View.GONE);
						String newPssid = et_ssid.getText().toString();
						String newPsd = et_password.getText().toString();
						String confirmPsd = et_confirm_password.getText().toString();

						// After a success, the app-wide flags are set to mark the camera as
						// disconnected and changing Wi-Fi, and listMap is cleared. Then the code
						// waits 88 ms and calls returnToMainActivity. On failure, all three fields
						// are emptied and wifi_setting_fail is shown as well as any specific
						// message from saveWifiConfig.
						if(saveWifiConfig(newPssid, newPsd, confirmPsd)){
							System.out.println("=====setting_isSuccess========");
							AeeApplication.getInstance().isChangeWifi = true;
							AeeApplication.getInstance().isConnectCamera = false;
							AeeApplication.getInstance().isConnect = false;
							AeeApplication.getInstance().listMap = null;
							//等待重启wifi
							try {
								TimeUnit.MILLISECONDS.sleep(88);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							AeeApplication.getInstance().returnToMainActivity();
						}else{
							et_ssid.setText("");
							et_password.setText("");
							et_confirm_password.setText("");
							ToastUtil.showInfo(R.string.wifi_setting_fail, true);
						}
					}
				});

				cancelTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						wifisetting_layout.setVisibility(View.GONE);
						for(int i = 0; i < item_rl_list.size(); i++){
							item_rl_list.get(i).setBackgroundColor(Color.TRANSPARENT);
						}
					}
				});
				break;
			default:
				break;
			}
		} else {
			switch (v.getId()) {
			// In this branch, each tap hands the current value to SelectSimpleActivity through
			// AeeApplication.value, plus a fromFlag code that tells that screen which setting to
			// edit.
			case R.id.video_resolution:
				Intent videoIntent = new Intent(getBaseContext(), SelectSimpleActivity.class);
				videoIntent.putExtra("fromFlag", 32774);
				AeeApplication.getInstance().value = videoResolution;
				startActivity(videoIntent);
				break;
			case R.id.photo_resolution:
				// In fast shot mode, no screen opens, but AeeApplication.value is still set to
				// photoSize below.
				if (AeeApplication.getInstance().isFastShotMode) {
					ToastUtil.showInfo(R.string.fast_not_support_resolution, true);
				} else {
					Intent intentSize = new Intent(getBaseContext(), SelectSimpleActivity.class).putExtra("fromFlag", 32776);
					startActivity(intentSize);
				}
				AeeApplication.getInstance().value = photoSize;
				break;
			case R.id.photo_shot_mode:
				Intent intentShotMode = new Intent(getBaseContext(), SelectSimpleActivity.class);
				intentShotMode.putExtra("fromFlag", 32777);
				AeeApplication.getInstance().value = photoShotMode;
				startActivity(intentShotMode);
				break;
			case R.id.photo_tlm:
				Intent intentphototlm = new Intent(getBaseContext(), SelectSimpleActivity.class);
				intentphototlm.putExtra("fromFlag", 32783);
				AeeApplication.getInstance().value = photoTlm;
				startActivity(intentphototlm);
				break;
			case R.id.setup_key_tone:
				Intent intentKeyTone = new Intent(getBaseContext(), SelectSimpleActivity.class);
				intentKeyTone.putExtra("fromFlag", 32784);
				AeeApplication.getInstance().value = setupKeyTone;
				startActivity(intentKeyTone);
				break;
			case R.id.setup_selflamp:
				Intent intentSelflamp = new Intent(getBaseContext(), SelectSimpleActivity.class);
				intentSelflamp.putExtra("fromFlag", 32785);
				AeeApplication.getInstance().value = setupSelflamp;
				startActivity(intentSelflamp);
				break;
			case R.id.setup_system_type:
				Intent intentSystem = new Intent(getBaseContext(), SelectSimpleActivity.class);
				intentSystem.putExtra("fromFlag", 32788);
				AeeApplication.getInstance().value = videoStandard;
				startActivity(intentSystem);
				break;
			case R.id.dv_language:
				Intent intentDVlanguage = new Intent(getBaseContext(), SelectSimpleActivity.class);
				intentDVlanguage.putExtra("fromFlag", 32789);
				AeeApplication.getInstance().value = language;
				startActivity(intentDVlanguage);
				break;
			case R.id.set_ssid:
				if(AeeApplication.getInstance().bNoCard){
					ToastUtil.showInfo(R.string.no_sdCard, true);
					return;
				}

				Intent intentCameraWifi = new Intent(mContext, AeeCameraWifiConfigActivity.class);
				startActivity(intentCameraWifi);
				break;
			case R.id.format:
				showNoticeDialog(0);
				break;
			case R.id.nesignation:
				showNoticeDialog(1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * This is a field so the reply callback can write it. saveWifiConfig sets it back to false
	 * before each send.
	 */
	boolean setSuccess = false;
	/**
	 * 保存wifi的 名字和密码
	 * 
	 * @param ssid
	 * @param pwd
	 * @param confirmPsd
	 * @return 是否设置成功
	 */
	private boolean saveWifiConfig(String ssid, String pwd,String confirmPsd) {
		// The checks run in this order: empty SSID, empty password, empty confirmation, length,
		// then match. With password "abcd1234" and confirmation "abcd123", the length check fails
		// first, so the mismatch message is never shown.
		if (TextUtils.isEmpty(ssid)) {
			ToastUtil.showInfo(R.string.new_ssid_is_empty, true);
			return false;
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showInfo(R.string.new_password_is_empty, true);
			return false;
		}else if(TextUtils.isEmpty(confirmPsd)){
			ToastUtil.showInfo(R.string.confirm_password_is_empty, true);
			return false;
		}
		
		if (pwd.length() < 8 || confirmPsd.length() < 8) {
			ToastUtil.showInfo(R.string.password_is_too_short, true);
			return false;
		}
		
		if (!TextUtils.equals(confirmPsd, pwd)) {
			ToastUtil.showInfo(R.string.password_is_not_consistent, true);
			return false;
		}
		
		// SSID and password are joined with "$". For example, "Cam" and "abcd1234" become
		// "Cam$abcdefgh". This string is sent with command 2049.
		String params = ssid + "$" + pwd;

		setSuccess = false;
		SendMsg send = new SendMsg(2049, params,null);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object returnObj) {
				ReceiveMsg receiveMsg = (ReceiveMsg)returnObj;
				// Any reply that is not null counts as success, and its rval is not checked. The
				// callback then closes the link and shows the Wi-Fi restart toast.
				if (receiveMsg != null) {
					ControlCMD.getInstance().disConnect();
					ToastUtil.showInfo(R.string.wifi_restart, true);
					setSuccess = true;
				}else{
					setSuccess = false;
				}

			}
		}, send);

		//加长时间，等待wifi重启
		try {
			TimeUnit.MILLISECONDS.sleep(780);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The result is read after the 780 ms pause. If the callback has not run by then, the
		// method returns false.
		return setSuccess;
	}

	// 获取某个设置项的可选值，直接作为显示名称
	private void getSettingsInfo(final String des, final String param) {
		// Asks for the options of one setting key on a worker thread, then holds the caller until
		// the reply is in, for the link's 3 s at most. onClick builds the list right after this
		// returns. A reply that is missing, has rval below zero or echoes another key leaves
		// systemArrayName as the previous row left it.
		Thread optionsThread = new Thread(new Runnable() {

			@Override
			public void run() {
				sendMsg = new SendMsg(des, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, param, null, 18);

				receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
				if (receiveMsg != null && receiveMsg.getRval() >= 0) {
					if (receiveMsg.getParam().equals(param)) {
						// In this form the option strings are shown as they come, and
						// systemArrayValue is not touched. This is why onItemClick reads
						// systemArrayName for rows 1 and 5.
						systemArrayName = AppUtil.getStringArray(receiveMsg.getOptions());

						if (receiveMsg.getPermission().equals("settable")) {
							settable = true;
						} else {
							settable = false;
						}
					}
				}
			}
		});
		optionsThread.start();
		try {
			optionsThread.join(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 获取某个设置项的可选值，并转换为显示名称；第三参数未使用
	private void getSettingsInfo(final String des, final String param, final String param1) {
		// Works like the two-argument form, including the wait of at most 3 s. A matching reply
		// with rval zero or above replaces both arrays. Any other outcome leaves both arrays as
		// they were.
		Thread optionsThread = new Thread(new Runnable() {

			@Override
			public void run() {
				sendMsg = new SendMsg(des, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, param, null, 18);

				receiveMsg = ControlCMD.getInstance().cmd(sendMsg);

				if (receiveMsg != null && receiveMsg.getRval() >= 0) {
					if (receiveMsg.getParam().equals(param)) {
						systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());
						// The names are built from the values just received, so both arrays come
						// from the same reply.
						systemArrayName = Params.getNamesFromValus(param, systemArrayValue);

						if (receiveMsg.getPermission().equals("settable")) {
							settable = true;
						} else {
							settable = false;
						}
					}
				}
			}
		});
		optionsThread.start();
		try {
			optionsThread.join(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void showNoticeDialog(final int flag) {
		final String checkText = getString(R.string.sure_format);
		String sure = getString(R.string.sure);
		String cancle = getString(R.string.cancel);
		// Flag 0 shows the sure_format text. Any other flag shows sure_nesignation; both use the
		// same confirm and cancel labels.
		if (flag == 0) {
			showWarningPopupWindow(checkText, sure, cancle, flag);
		} else {
			showWarningPopupWindow(getString(R.string.sure_nesignation), sure, cancle, flag);
		}
	}

	/**
	 * 警告弹窗：格式化或恢复出厂设置
	 */
	private void showWarningPopupWindow(String warnText, String sureMsg, String cancleMsg, final int flag) {
		
		View contentView = View.inflate(AeeGimbalsSettingActivity.this, R.layout.dialog_warning, null);
		TextView tv_warn = (TextView) contentView.findViewById(R.id.warn_tv);
		TextView tv_sure = (TextView) contentView.findViewById(R.id.sure_tv);
		TextView tv_cancle = (TextView) contentView.findViewById(R.id.cancel_tv);
		tv_warn.setText(warnText);
		tv_sure.setText(sureMsg);
		tv_cancle.setText(cancleMsg);

		// The popup wraps its content and is focusable. Touches outside it are allowed, and
		// together with the transparent background set below they dismiss it.
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置背景后点击外部可关闭
		popupWindow.setFocusable(true);// 取得popwindow焦点
		// The popup is centered on mRootView and shifted sideways by 105 dp, converted to pixels
		// for this screen.
		popupWindow.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(AeeGimbalsSettingActivity.this, 105.0F), 0);
		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				for(int i = 0; i < item_rl_list.size(); i++){
					item_rl_list.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
				if (flag == 0) {// 格式化
					progressDialog = new MyProgressDialog(AeeGimbalsSettingActivity.this);
					progressDialog.setTitle(R.string.formatting);
					progressDialog.show();
					// Before sending the format command, the app clears ImageLoader's disk cache
					// and the videoThumbnailCache folder. The folder's direct children are deleted
					// first because File.delete only removes a folder once it is empty.
					ImageLoader.getInstance().clearDiskCache();
					File file = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
					if(file.exists()){
						File[] children = file.listFiles();
						if (children != null) {
							for (File child : children) {
								child.delete();
							}
						}
						file.delete();
					}

					SendMsg send = new SendMsg(AeeConstants.AMBA_FORMAT, "c", null);
					// Whatever the reply says, the callback posts a Runnable that cancels the
					// dialog and sends 32799. handleMessage then ends the session, sets isFromat
					// and calls returnToMainActivity.
					ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
						@Override
						public void returnInfo(Object returnObj) {
							mHandler.post(new Runnable() {
								public void run() {
									progressDialog.cancel();
									mHandler.sendEmptyMessage(32799);
								}
							});
						}
					}, send);
				} else {// 恢复出厂设置
					// Factory reset is sent as a single SendMsg with the key "set_default" and the
					// value "on". Only a reply with rval zero or above closes the link and calls
					// returnToMainActivity; any other reply shows set_failed.
					SendMsg sendMsg = new SendMsg("恢复出厂设置 ", 2, "on", "set_default", 21);
					ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

						@Override
						public void returnInfo(Object returnObj) {
							ReceiveMsg receiveMsg = (ReceiveMsg)returnObj;
							if (receiveMsg != null && receiveMsg.getRval() >= 0) {
								ControlCMD.getInstance().disConnect();
								AeeApplication.getInstance().isConnectCamera = false;

								AeeApplication.getInstance().returnToMainActivity();
							} else {
								ToastUtil.showInfo(R.string.set_failed, true);
							}
						}
					}, sendMsg);
				}
			}
		});

		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				for(int i = 0; i < item_rl_list.size(); i++){
					item_rl_list.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});

	}

	/**
	 * This one dialog is used by both the upgrade and the format branches.
	 */
	private MyProgressDialog progressDialog;
	

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_BASE_INFO:
			getBaseInfo();
			break;
		// Sent after a format reply. The session is ended and the link dropped before the app
		// leaves this screen.
		case 32799:
			stopSessionExit();
			AeeApplication.getInstance().isFromat = true;
			AeeApplication.getInstance().returnToMainActivity();
			break;

		case 32800:
			// 退出摄像机升级文件
			SendMsg quit = new SendMsg(8, null, null);
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
				@Override
				public void returnInfo(Object returnObj) {
					ReceiveMsg receiveMsg = (ReceiveMsg)returnObj;
					if(receiveMsg != null && receiveMsg.getRval() >= 0){
						AeeApplication.getInstance().returnToProductActivity();
					}		
				}
			}, quit);
			progressDialog.dismiss();

			break;
		}
		// Every code, handled here or not, is still passed on to BaseActivity, and its return
		// value is used.
		return super.handleMessage(msg);
	}

	private void stopSessionExit() {	
		// isEnterProduct is set to -1 first. stopSession gets a callback that does nothing, and
		// disConnect runs right after it without waiting for that callback.
		AeeApplication.getInstance().isEnterProduct = -1;
		ControlCMD.getInstance().stopSession(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object returnObj) {

			}
		});
		ControlCMD.getInstance().disConnect();
		AeeApplication.getInstance().isConnectCamera = false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initSimpleSettingDatas() {
		// settings_listView must already be bound. The landscape branch of onClick binds it before
		// any call here.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AeeGimbalsSettingActivity.this,android.R.layout.simple_list_item_1, systemArrayName) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// getView ignores convertView and builds a new centered white TextView for each
				// row: text size 16 in scaled pixels, 17 px of padding above and below. The text
				// is read straight from systemArrayName, so the list follows that field.
				TextView view = new TextView(AeeGimbalsSettingActivity.this);
				view.setTextSize(16);
				view.setTextColor(Color.WHITE);
				view.setGravity(Gravity.CENTER);
				view.setPadding(0, 17, 0, 17);

				if (null != systemArrayName) {
					String value = systemArrayName[position];
					// "TCN" in any letter case is shown as "TRADITIONAL CHINESE"; every other
					// option text is shown unchanged.
					if ("TCN".equalsIgnoreCase(value)) {
						value = "TRADITIONAL CHINESE";
					}
					view.setText(value);
				}
				return view;
			}
		};
		settings_listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The list panel is hidden and all highlights are cleared before the switch. This happens
		// even when index is -1 and nothing is sent.
		right_listContent.setVisibility(View.INVISIBLE);

		for(int i = 0; i < item_rl_list.size(); i++){
			item_rl_list.get(i).setBackgroundColor(Color.TRANSPARENT);
		}
		switch (index) {
		case 1:
			String resolution = systemArrayName[position];
			// For resolution and photo size, the chosen text goes to the camera or gimbal handler
			// before the setting is sent. Whether the send succeeds does not change that.
			if(whichProduct == 0){
				Message msg1 = AeeCameraActivty.myHandler.obtainMessage();
				msg1.obj = resolution;
				AeeCameraActivty.myHandler.sendMessage(msg1);	
			}else{
				Message msg1 = AeeGimbalsActivity.gimbalHandler.obtainMessage();
				msg1.obj = resolution;
				AeeGimbalsActivity.gimbalHandler.sendMessage(msg1);
			}
			// getBaseInfo is called only when clickItemSendMsg returns true within its 300 ms
			// wait.
			if(clickItemSendMsg(resolution, "video_resolution")){
				getBaseInfo();
			}
			break;

		case 5:
			String size = systemArrayName[position];
			if(whichProduct == 0){
				Message msg1 = AeeCameraActivty.myHandler.obtainMessage();
				msg1.obj = size;
				AeeCameraActivty.myHandler.sendMessage(msg1);
			}else{
				Message msg1 = AeeGimbalsActivity.gimbalHandler.obtainMessage();
				msg1.obj = size;
				AeeGimbalsActivity.gimbalHandler.sendMessage(msg1);
			}
			if(clickItemSendMsg(size, "photo_size")){
				getBaseInfo();
			}

			break;
		case 6:
			// Rows 6, 7, 11, 12 and 14 send the raw value at the same position as the display name
			// that was tapped.
			String photoShotMode = systemArrayValue[position];
			if(clickItemSendMsg(photoShotMode, "photo_shot_mode")){
				getBaseInfo();
			}
			break;
		case 7:
			String phototlm = systemArrayValue[position];
			if(clickItemSendMsg(phototlm, "photo_tlm")){
				getBaseInfo();
			}
			break;
		case 11:
			String setupKeyTone = systemArrayValue[position];
			if(clickItemSendMsg(setupKeyTone, "key_tone")){
				getBaseInfo();
			}
			break;
		case 12:
			String selflamp = systemArrayValue[position];
			if(clickItemSendMsg(selflamp, "setup_selflamp")){
				getBaseInfo();
			}
			break;
		case 13:
			String systemStandard = systemArrayName[position];
			if(clickItemSendMsg(systemStandard, "video_standard")){
				getBaseInfo();
				// After a successful standard change and refresh, the current videoResolution
				// field is forwarded to the same handler that receives resolution picks.
				if(whichProduct == 0){
					Message msg2 = AeeCameraActivty.myHandler.obtainMessage();
					msg2.obj = videoResolution;
					AeeCameraActivty.myHandler.sendMessage(msg2);	
				}else{
					Message msg2 = AeeGimbalsActivity.gimbalHandler.obtainMessage();
					msg2.obj = videoResolution;
					AeeGimbalsActivity.gimbalHandler.sendMessage(msg2);
				}
			}
			break;
		case 14:
			String languageStr = systemArrayValue[position];
			if(clickItemSendMsg(languageStr, "language")){
				getBaseInfo();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * This is a field so the anonymous callback can write it. It is reset at the start of each
	 * call.
	 */
	boolean isSuccessSetting = false;
	/**
	 * Sends command 2 with the chosen value and the setting key. A reply with rval zero or above
	 * counts as success. The result is read from isSuccessSetting after a 300 ms pause.
	 * If the callback has not run by then, false is returned.
	 */
	private boolean clickItemSendMsg(String params, String param) {
		isSuccessSetting = false;
		// The message carries command 2, the chosen value and the setting key, in that order.
		SendMsg send = new SendMsg(2, params, param);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object returnObj) {
				ReceiveMsg receiveMsg = (ReceiveMsg)returnObj;
				if (receiveMsg != null && receiveMsg.getRval() >= 0) {
					ToastUtil.showInfo(R.string.set_success, true);
					isSuccessSetting = true;
				} else {
					ToastUtil.showInfo(R.string.set_failed, true);
					isSuccessSetting = false;
				}
			}
		}, send);

		try {
			TimeUnit.MILLISECONDS.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return isSuccessSetting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This only receives touches that no child view handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("MotionEvent.ACTION_UP");

			float upX = event.getRawX();
			float upY = event.getRawY();
			// A lift within 5 px of the press on both axes counts as a tap and closes the screen.
			// For example, a press at (100,100) and a lift at (103,104) closes it, while a lift at
			// (107,100) is 7 px away and does not.
			if (Math.abs(upX - downX) > 5 || Math.abs(upY - downY) > 5) {
			} else {
				finish();
			}
			break;
		default:
			break;
		}

		// Returning true consumes every touch that reaches the activity, so ACTION_UP arrives
		// after ACTION_DOWN.
		return true;
	}
}
