/*
 * Shows the connected camera's settings and sends changes back to it through the ControlCMD
 * singleton. Each onResume starts a worker that asks for every camera setting, copies the values
 * from the application's cameraSettingMap into this activity's string fields, and then posts the
 * toggle states and value labels to the UI thread. In landscape, tapping a row highlights it and
 * fetches that setting's options on a worker thread. When the reply marks the setting settable,
 * handleMessage fills the right-hand list, and the chosen item is sent back according to the row's
 * index. Format, factory reset, Wi-Fi change and time sync run through reply callbacks and
 * numbered mHandler messages, and several of these finish by disconnecting and returning to the
 * main activity.
 */
package com.norveto.zone.activity;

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
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.service.ControlCMD.SocketInfoReTurnInfo;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Params;
import com.norveto.zone.utils.PropertiesConfig;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click listener for every row and for the option list. mHandler, mContext and
 * handleMessage are inherited, and handleMessage is overridden below.
 */
public class AeeApDronesSettingActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Comes from the "currentProduct" extra and defaults to 0. A value of 0 sends chosen
	 * resolutions to AeeApDronesActivty.myHandler, and any other value sends them to
	 * AeeI12GimbalsActivity.gimbalHandler.
	 */
	private int whichProduct;
	private int fromMode;
	private TextView tv_listTitle;
	/**
	 * Holds the request and reply from the most recent option fetch. The worker threads in
	 * getSettingsInfo write these fields.
	 */
	protected SendMsg sendMsg;
	protected ReceiveMsg receiveMsg;

	private ListView settings_listView;
	private LinearLayout right_listContent;
	private LinearLayout wifisetting_layout;
	private RelativeLayout videoResolution_bg;
	private RelativeLayout photoResolution_bg;
	private RelativeLayout photoShotMode_bg;
	private RelativeLayout phototlm_bg;
	private RelativeLayout setupKeytone_bg;
	private RelativeLayout setupSelflamp_bg;
	private RelativeLayout setupSystemtype_bg;
	private RelativeLayout dvLanguage_bg;
	private RelativeLayout setupTime_bg;
	private RelativeLayout format_bg;
	private RelativeLayout online_upgrade_bg;
	private RelativeLayout nesignation_bg;
	private RelativeLayout setSSID_bg;
	/**
	 * Each toggle's listener sends its new state right away. If the call returns false, the
	 * listener shows a failure toast and flips the toggle back.
	 */
	private ToggleButton bitRate;
	private ToggleButton videoStamps;
	private ToggleButton photostamps;
	private ToggleButton setLoopBacks;
	private ToggleButton videoCorrection;

	private TextView myVideoResoultion;
	private TextView myPhotoResoultion;
	private TextView myPhotoShotMode;
	private TextView myPhotoTlm;
	private TextView mySetupKeytone;
	private TextView mySetupSelflamp;
	private TextView mySetupSystemType;
	private TextView myDVLanguage;
	private TextView mySetupTime;
	private TextView dvPid, dvVersion;
	private EditText et_ssid, et_password;
	/** 二次确认密码 */
	private EditText confirm_password;
	/**
	 * One shared dialog covers upgrade, format, and the A7-mode Wi-Fi save.
	 */
	private MyProgressDialog progressDialog;
	/** 当前item下标 */
	private int index = -1;
	/** 视频分辨率 */
	private String videoResolution = "";
	/** 视频视角 */
	private String videoFov = "";
	/** 视频质量 */
	private String videoQuality = "";
	/** 拍照分辨率 */
	private String photoSize = "";
	/** DV信息：PID、固件版本号 */
	private String dvInfo = "";
	/** 视频水印 */
	private String videoStamp = "";
	/** 拍照模式 */
	private String photoShotMode = "";
	/** 拍照延时 (定时拍照时间间隔) */
	private String photoSelftimer = "";
	/** 自动持续连拍 */
	private String photoTlm = "";
	/** 循环录影 */
	private String setupLoopBack = "";
	/** 提示音 */
	private String setupKeyTone = "";
	/** 状态指示灯 */
	private String setupSelflamp = "";
	/** 菜单语言 */
	private String setupOsd = "";
	/** 自动灭屏 */
	private String setupPoweroff = "";
	/** 视频制式 */
	private String videoStandard = "";
	/** 时间戳 */
	private String setupTime = "";
	/** 当前摄像机时间 */
	private String cameraClock = "";
	/** DV端语言 */
	private String language = "";
	/**
	 * Filled by getInfo but not shown anywhere in this class.
	 */
	private String videoTimeLapse = "";
	/**
	 * Drives the photostamps toggle. Any value that contains "off" turns it off.
	 */
	private String photoStamp = "";

	/** 设置项 */
	protected String[] systemArrayName;
	/**
	 * Holds the raw option values, parallel to systemArrayName by position. Only the
	 * three-argument getSettingsInfo fills it, so onItemClick reads it only for indexes 6, 7, 11,
	 * 12 and 14.
	 */
	protected String[] systemArrayValue;
	/** 设置 */
	protected boolean settable = false;
	/**
	 * Written by the reply callback in clickItemSendMsg and read after that method's fixed wait.
	 */
	boolean isSuccessSetting = false;
	/**
	 * mHandler message that tells handleMessage to build the option list once a settable option
	 * reply has arrived.
	 */
	private static final int GET_SETTING_PARAMS_FINISH = 800;
	private int screenWidth;
	private int screenHeight;
	private String ssid;
	private String password;
	private String confirmPassword;

	/**
	 * Every row that can be highlighted. Clicks, popups and list picks loop over this list to
	 * clear all highlights before or after an action.
	 */
	private List<RelativeLayout> item_rl_list = new ArrayList<RelativeLayout>();
	/**
	 * Set from the reply to the CD command during online upgrade: true only when rval is 0.
	 */
	protected boolean cdUpgrade = false;
	/**
	 * Key names used both in the Properties object and in the Wi-Fi config file at
	 * AeeConstants.WIFI_CONF_PATH.
	 */
	private final String AP_SSID = "AP_SSID";
	private final String AP_PASSWD = "AP_PASSWD";
	private String apSsid;
	private String apPasswd;
	/**
	 * Loaded in the getWifiConfig callback. Handler message 32801 writes the new SSID and password
	 * only when this is non-null.
	 */
	private Properties properties;
	/**
	 * Shared by saveWifiConfig and saveLeWifiConfig. Their reply callbacks set it, and both
	 * methods return it after waiting.
	 */
	boolean setSuccess = false;
	/**
	 * Used as the anchor view for the warning popup.
	 */
	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		mRootView = View.inflate(this, R.layout.activity_aeecamera_setting, null);
		setContentView(mRootView);
		progressDialog = new MyProgressDialog(this);
		// 初始化方法
		init();
		// Must run after setContentView because it uses findViewById. At this point every setting
		// string is still "", so the toggles begin from those empty-value rules until getInfo
		// runs.
		initView();
		initData();
	}

	private void init() {
		// The default of 0 selects the drone screen's handler in onItemClick.
		whichProduct = getIntent().getIntExtra("currentProduct", 0);
		fromMode = getIntent().getIntExtra("currentMode", 0);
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

		right_listContent = (LinearLayout) findViewById(R.id.ll_right_listcontent);
		tv_listTitle = (TextView) findViewById(R.id.tv_listTitle);

		RelativeLayout photoStamp_rl = (RelativeLayout) findViewById(R.id.rl_photo_stamp);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back_camerasetting);
		RelativeLayout video_stamp = (RelativeLayout) findViewById(R.id.rl_video_stamp);
		RelativeLayout video_birate = (RelativeLayout) findViewById(R.id.rl_video_bitrate);
		RelativeLayout rl_video_correction = (RelativeLayout) findViewById(R.id.rl_video_correction);
		videoCorrection = (ToggleButton) findViewById(R.id.video_correction);
		// In fast-shot mode the photo resolution row is greyed and disabled, so it no longer
		// delivers clicks.
		if (AeeApplication.getInstance().isFastShotMode) {
			photoResolution_bg.setBackgroundColor(Color.parseColor("#616161"));
			photoResolution_bg.setEnabled(false);
		}
		// On the OL60S model, several rows are hidden and the lens correction row is shown
		// instead.
		if (AeeApplication.getInstance().isOL60S) {
			setupSelflamp_bg.setVisibility(View.GONE);
			video_birate.setVisibility(View.GONE);
			dvLanguage_bg.setVisibility(View.GONE);
			video_stamp.setVisibility(View.GONE);
			rl_video_correction.setVisibility(View.VISIBLE);
			phototlm_bg.setVisibility(View.GONE);
			photoStamp_rl.setVisibility(View.GONE);
		}
		// These rows share one highlight; onClick, the popup buttons and onItemClick reset every
		// row in this list to a transparent background.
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

		// Calls setVideoCorrection synchronously with the new state. On a false result it shows
		// set_failed and moves the toggle back to its previous side.
		videoCorrection.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					if (ControlCMD.getInstance().setVideoCorrection(on)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoCorrection.setToggleOff(true);
					}
				} else {
					if (ControlCMD.getInstance().setVideoCorrection(false)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoCorrection.setToggleOn(true);

					}
				}

			}
		});
		// Same pattern for bit rate: it calls setBitRate and reverts the toggle on a false result.
		bitRate.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					if (ControlCMD.getInstance().setBitRate(on)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						bitRate.setToggleOff(true);
					}
				} else {
					if (ControlCMD.getInstance().setBitRate(false)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						bitRate.setToggleOn(true);
					}

				}

			}
		});
		// Only the exact value "S.Fine" turns bit rate on. Any other value, including the empty
		// string before the first fetch, turns it off.
		if (videoQuality.equals("S.Fine")) {
			bitRate.setToggleOn(true);
		} else {
			bitRate.setToggleOff(true);
		}

		videoStamps.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					if (ControlCMD.getInstance().setVideoStamp(on)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoStamps.setToggleOff(true);
					}
				} else {
					if (ControlCMD.getInstance().setVideoStamp(false)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoStamps.setToggleOn(true);
					}
				}
			}
		});
		// Matches by substring: any value that contains "off" means off. The empty default
		// contains no "off", so the toggle shows on until real data arrives.
		if (videoStamp.contains("off")) {
			videoStamps.setToggleOff(true);
		} else {
			videoStamps.setToggleOn(true);

		}

		photostamps.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					if (ControlCMD.getInstance().setPhotoStamp(on)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						photostamps.setToggleOff(true);
					}
				} else {
					if (ControlCMD.getInstance().setPhotoStamp(false)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						photostamps.setToggleOn(true);
					}
				}
			}
		});
		// Uses the same substring rule as the video stamp toggle, applied to photoStamp.
		if (photoStamp.contains("off")) {
			photostamps.setToggleOff(true);
		} else {
			photostamps.setToggleOn(true);

		}
		setLoopBacks.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					if (ControlCMD.getInstance().setLookBack(on)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						setLoopBacks.setToggleOff(true);
					}
				} else {
					if (ControlCMD.getInstance().setLookBack(false)) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						setLoopBacks.setToggleOn(true);
					}

				}
			}
		});
		// Needs an exact match with "setup_loop_back_on_". Anything else, including "", leaves
		// loop recording off.
		if (setupLoopBack.equals("setup_loop_back_on_")) {
			setLoopBacks.setToggleOn(true);
		} else {
			setLoopBacks.setToggleOff(true);

		}
		// Every row routes to onClick, which branches on orientation and view id.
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

		// These labels are filled later by initSettingDatas once the settings fetch ends.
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
		wifisetting_layout = (LinearLayout) findViewById(R.id.wifisetting_ll);

	}

	private void initData() {
		// Stores the screen size in pixels; it is not read again within this class.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the settings each time the activity returns to the foreground, including after
		// a child screen closes.
		getBaseInfo();
	}

	private void getBaseInfo() {
		// Runs getAllCameraSettings on a new thread and copies the values only when it returns
		// true. It always posts initSettingDatas, so on failure the labels show whatever the
		// fields already held.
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
		// Pauses the calling thread for 289 ms after starting the worker. The fetch itself may
		// still be running when the caller resumes.
		try {
			TimeUnit.MILLISECONDS.sleep(289);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * TODO 获取信息
	 */
	protected void getInfo() {
		// Runs on the worker thread. Each missing key becomes "", so later equals and contains
		// checks never see null. If the whole map is null, the fields keep their previous values
		// and the toggles below are still reposted.
		Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
		if (cameraSettingMap != null) {
			videoResolution = cameraSettingMap.get("video_resolution");
			videoResolution = videoResolution == null ? "" : videoResolution;
			videoFov = cameraSettingMap.get("video_fov");
			videoFov = videoFov == null ? "" : videoFov;
			videoQuality = cameraSettingMap.get("video_quality");
			videoQuality = videoQuality == null ? "" : videoQuality;
			// Read from "get_gsensor". This value feeds the lens correction toggle.
			videoGensor = cameraSettingMap.get("get_gsensor");
			videoGensor = videoGensor == null ? "" : videoGensor;

			photoSize = cameraSettingMap.get("photo_size");
			photoSize = photoSize == null ? "" : photoSize;
			// Parsed in initSettingDatas into a PID and a firmware version.
			dvInfo = cameraSettingMap.get("get_dv_info");
			dvInfo = dvInfo == null ? "" : dvInfo;
			videoStamp = cameraSettingMap.get("video_stamp");
			videoStamp = videoStamp == null ? "" : videoStamp;
			photoShotMode = cameraSettingMap.get("photo_shot_mode");
			photoShotMode = photoShotMode == null ? "" : photoShotMode;
			photoSelftimer = cameraSettingMap.get("photo_selftimer");
			photoSelftimer = photoSelftimer == null ? "" : photoSelftimer;
			photoTlm = cameraSettingMap.get("photo_tlm");
			photoTlm = photoTlm == null ? "" : photoTlm;
			setupLoopBack = cameraSettingMap.get("video_loop_back");
			setupLoopBack = setupLoopBack == null ? "" : setupLoopBack;
			setupKeyTone = cameraSettingMap.get("key_tone");
			setupKeyTone = setupKeyTone == null ? "" : setupKeyTone;
			setupSelflamp = cameraSettingMap.get("setup_selflamp");
			setupSelflamp = setupSelflamp == null ? "" : setupSelflamp;
			setupOsd = cameraSettingMap.get("setup_osd");
			setupOsd = setupOsd == null ? "" : setupOsd;
			setupPoweroff = cameraSettingMap.get("setup_poweroff");
			setupPoweroff = setupPoweroff == null ? "" : setupPoweroff;
			videoStandard = cameraSettingMap.get("video_standard");
			videoStandard = videoStandard == null ? "" : videoStandard;
			setupTime = cameraSettingMap.get("setup_time");
			setupTime = setupTime == null ? "" : setupTime;
			cameraClock = cameraSettingMap.get("camera_clock");
			cameraClock = cameraClock == null ? "" : cameraClock;
			language = cameraSettingMap.get("language");
			language = language == null ? "" : language;
			videoTimeLapse = cameraSettingMap.get("timelapse_video");
			videoTimeLapse = videoTimeLapse == null ? "" : videoTimeLapse;
			photoStamp = cameraSettingMap.get("photo_stamp");
			photoStamp = photoStamp == null ? "" : photoStamp;

		}

		// These repeat initView's toggle rules with the fresh values; the rules must stay
		// identical in both places. The toggles are updated through mHandler.
		mHandler.post(new Runnable() {
			// Runs on the UI thread, because the toggles are views.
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
				// Only this refresh sets the correction toggle: "set_gsensor_off" turns it off and
				// any other value turns it on. Before the first fetch, the toggle keeps its layout
				// default.
				if (videoGensor.equals("set_gsensor_off")) {
					videoCorrection.setToggleOff(true);
				} else {
					videoCorrection.setToggleOn(true);

				}
			}
		});
	}

	/**
	 * TODO 初始化数据
	 */
	private void initSettingDatas() {
		// Runs on the UI thread via mHandler.post. Resolution, photo size, video standard and
		// clock show raw values; the rest are mapped to display names by Params using the
		// setting's key.
		myVideoResoultion.setText(videoResolution);
		myPhotoResoultion.setText(photoSize);
		myPhotoShotMode.setText(Params.getNameFromTypeValue("photo_shot_mode", photoShotMode));
		myPhotoTlm.setText(Params.getNameFromTypeValue("photo_tlm", photoTlm));
		mySetupKeytone.setText(Params.getNameFromTypeValue("key_tone", setupKeyTone));
		mySetupSelflamp.setText(Params.getNameFromTypeValue("setup_selflamp", setupSelflamp));
		mySetupSystemType.setText(videoStandard);
		myDVLanguage.setText(Params.getNameFromTypeValue("language", language));
		mySetupTime.setText(cameraClock);
		String pidStr = "";
		String versionStr = "";
		try {
			// Splits on runs of whitespace, takes the second token as the PID and takes the text
			// after the last colon as the version. For "a B c:1.2" this gives PID "B" and version
			// "1.2". With fewer than two tokens, the index error is swallowed and both stay "".
			// With no colon, lastIndexOf returns -1, so the version is the whole string.
			String[] pid = dvInfo.split("\\s+");
			pidStr = pid[1];
			versionStr = dvInfo.substring(dvInfo.lastIndexOf(":") + 1);

		} catch (Exception e) {
		}

		if (!TextUtils.isEmpty(pidStr)) {
			// A PID containing "S41C" is shown with a fixed display label instead of the raw PID.
			if (pidStr.contains("S41C")) {
				dvPid.setText("S60 Plus");
			} else {
				dvPid.setText(pidStr);
			}

		}
		// Always written, so an empty version clears any earlier text.
		dvVersion.setText(versionStr);
	}

	/**
	 * Touch-down position in raw screen pixels, compared on ACTION_UP in onTouchEvent.
	 */
	private float downX;
	private float downY;
	/**
	 * The sensor setting from getInfo. It feeds only the correction toggle.
	 */
	private String videoGensor = "";

	@Override
	public void onClick(View v) {
		// Landscape shows options in the side list of this activity. The other branch maps view
		// ids to separate screens.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Binds the option list lazily, once. After that, initSimpleSettingDatas can rely on
			// it being non-null, because option fetches start only from this branch.
			if (settings_listView == null) {
				settings_listView = (ListView) findViewById(R.id.right_listview);
				settings_listView.setSelector(new ColorDrawable(0));
				settings_listView.setDivider(new ColorDrawable(0xFFFFFFFF));
				settings_listView.setDividerHeight(1);
				settings_listView.setOnItemClickListener(this);
			}
			// Clears every highlight before the tapped row is marked.
			for (int i = 0; i < item_rl_list.size(); i++) {
				item_rl_list.get(i).setBackgroundColor(0);
			}
			// Empties the list at once, so options from the previous row do not show while the new
			// fetch is in flight.
			settings_listView.setAdapter(null);
			switch (v.getId()) {
			case R.id.iv_back_camerasetting:
				finish();
				break;
			case R.id.video_resolution_bg:
				// Index 1 uses the two-argument fetch, which fills only systemArrayName.
				// onItemClick case 1 therefore sends the displayed text itself.
				index = 1;
				videoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.video_resolutions);
				getSettingsInfo("获取主机视频参数  配置", "video_resolution");
				break;
			case R.id.photo_resolution_bg:
				// Index 5 also uses the two-argument fetch, so the chosen name is sent as is.
				index = 5;
				photoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_resolution);
				getSettingsInfo("获取主机视频参数  配置", "photo_size");
				break;
			case R.id.photo_shot_mode_bg:
				// The three-argument fetch fills both arrays, so onItemClick sends the raw value
				// at the chosen position rather than the display name.
				index = 6;
				photoShotMode_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_shot_mode);
				getSettingsInfo("快拍设置  配置", "photo_shot_mode", null);
				break;
			case R.id.photo_tlm_bg:
				index = 7;
				phototlm_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_tlm);
				getSettingsInfo("自动持续连拍  配置", "photo_tlm", null);
				break;
			case R.id.setup_key_tone_bg:
				index = 11;
				setupKeytone_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_key_tone);
				getSettingsInfo("设置提示音", "key_tone", null);
				break;
			case R.id.setup_selflamp_bg:
				index = 12;
				setupSelflamp_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_selflamp);
				getSettingsInfo("状态指示灯", "setup_selflamp", null);
				break;
			case R.id.setup_system_type_bg:
				index = 13;
				setupSystemtype_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_system_type);
				getSettingsInfo("获取视角  配置", "video_standard", null);
				break;
			case R.id.dv_language_bg:
				index = 14;
				dvLanguage_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.dv_language);
				getSettingsInfo("DV端语言设置", "language", null);
				break;
			// Sets the camera clock synchronously and toasts the result. getBaseInfo then
			// refetches everything so the time label updates.
			case R.id.setup_time_bg:
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				if (ControlCMD.getInstance().setSystemTime()) {
					ToastUtil.showInfo(R.string.set_success, true);
				} else {
					ToastUtil.showInfo(R.string.set_failed, true);
				}
				getBaseInfo();

				break;
			case R.id.online_upgrade_bg:
				// Upgrade sequence: change the camera directory to /tmp/SD0, wait 200 ms, send
				// this phone's Wi-Fi IP to sendFile, wait 220 ms, then call putFile with mHandler.
				// The CD reply only records cdUpgrade.
				progressDialog.show();
				// CD Upgrade
				SendMsg cdMsg = new SendMsg(AeeConstants.AMBA_CD, "/tmp/SD0", null);
				ToastUtil.showInfo(R.string.upgrading, true);
				ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
					@Override
					public void returnInfo(Object data) {
						ReceiveMsg receiveMsg = (ReceiveMsg) data;
						if (receiveMsg != null) {
							if (receiveMsg.getRval() == 0) {
								cdUpgrade = true;
							} else {
								cdUpgrade = false;
							}
						} else {
							cdUpgrade = false;
						}
					}
				}, cdMsg);
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// WifiInfo packs the IPv4 address lowest byte first, so the first dotted field
				// comes from bits 0–7 and the last from bits 24–31. The & 0xFF after each shift
				// drops sign-extended bits, so a top byte of 0xC0 yields 192, not a negative
				// number. An address of 0 leaves serverIp as "".
				int ipAddress = wifiInfo.getIpAddress();
				String serverIp = "";
				if (ipAddress != 0) {
					serverIp = ((ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
							+ (ipAddress >> 24 & 0xFF));
				}
				ControlCMD.getInstance().sendFile(serverIp);
				try {
					TimeUnit.MILLISECONDS.sleep(220);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ControlCMD.getInstance().putFile(mHandler);
				break;
			case R.id.format_bg:
				// Format and reset only highlight the row and open the confirmation popup with
				// flag 0 or 1; the work runs when the user confirms.
				format_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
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
				// Without a card, this returns with the row highlighted and the Wi-Fi panel not
				// shown.
				if (AeeApplication.getInstance().bNoCard) {
					ToastUtil.showInfo(R.string.no_sdCard, true);
					return;
				}
				// These lookups and listeners repeat on every open, so each open replaces the
				// previous confirm and cancel handlers.
				Button wifisetting_cancel = (Button) findViewById(R.id.wifisetting_cancel);
				Button wifisetting_confirm = (Button) findViewById(R.id.wifisetting_confirm);
				et_ssid = (EditText) findViewById(R.id.new_ssid);
				et_password = (EditText) findViewById(R.id.new_password);
				confirm_password = (EditText) findViewById(R.id.confirm_password);
				// Clears all three fields so a previous entry is never resubmitted.
				et_ssid.setText("");
				et_password.setText("");
				confirm_password.setText("");
				wifisetting_layout.setVisibility(View.VISIBLE);
				right_listContent.setVisibility(View.GONE);
				wifisetting_confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears highlights and reads the fields when confirmed. Nothing is sent
						// unless checkWifiConfig passes.
						for (int i = 0; i < item_rl_list.size(); i++) {
							item_rl_list.get(i).setBackgroundColor(0);
						}
						ssid = et_ssid.getText().toString();
						password = et_password.getText().toString();
						confirmPassword = confirm_password.getText().toString();
						
						if (!checkWifiConfig(ssid, password, confirmPassword)) {
							return;
						}
						// A7 models other than OL60S edit the camera's Wi-Fi config file. The
						// callback loads it into properties, and message 32801 continues after 450
						// ms in handleMessage.
						if (AeeApplication.getInstance().isA7Mode && !AeeApplication.getInstance().isOL60S) {
							// 获取wifi配置文件
							progressDialog.show();
							ControlCMD.getInstance().getWifiConfig(new SocketInfoReTurnInfo() {

								@Override
								public void returnInfo(Object data) {
									// The reply data is cast to Boolean and reports whether the
									// config file was fetched.
									boolean isGetWifiCfg = (Boolean) data;
									if (isGetWifiCfg) {
										properties = PropertiesConfig.loadConfig(mContext,
												AeeConstants.WIFI_CONF_PATH);
										apSsid = properties.getProperty(AP_SSID, "");
										apPasswd = properties.getProperty(AP_PASSWD, "");
										mHandler.sendEmptyMessageDelayed(32801, 450);
									} else {
										// The failure path touches views and the dialog, so it
										// switches to the UI thread.
										AeeApDronesSettingActivity.this.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												et_ssid.setText("");
												et_password.setText("");
												confirm_password.setText("");
												ToastUtil.showInfo(R.string.wifi_setting_fail, true);
												progressDialog.cancel();
											}
										});

									}
								}
							}, AeeConstants.WIFI_CONF_PATH);

						} else {
							// OL60S ignores the save result and always disconnects and returns to
							// the main activity.
							if (AeeApplication.getInstance().isOL60S) {
								saveLeWifiConfig(ssid, password, confirmPassword);
								wifisetting_layout.setVisibility(View.GONE);
								AeeApplication.getInstance().isConnectCamera = false;
								ControlCMD.getInstance().disConnect();
								AeeApplication.getInstance().returnToMainActivity();
							} else {
								// Other models leave only when saveWifiConfig reports a reply.
								// Otherwise the fields are cleared and a failure toast is shown.
								if (saveWifiConfig(ssid, password, confirmPassword)) {
									wifisetting_layout.setVisibility(View.GONE);
									AeeApplication.getInstance().isConnectCamera = false;
									ControlCMD.getInstance().disConnect();
									AeeApplication.getInstance().returnToMainActivity();
								} else {
									et_ssid.setText("");
									et_password.setText("");
									confirm_password.setText("");
									ToastUtil.showInfo(R.string.wifi_setting_fail, true);
								}
							}
						}
					}
				});
				// Cancel hides the panel and clears highlights without sending anything.
				wifisetting_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						wifisetting_layout.setVisibility(View.GONE);
						for (int i = 0; i < item_rl_list.size(); i++) {
							item_rl_list.get(i).setBackgroundColor(0);
						}
					}
				});
				break;
			}
		} else {
			// Each case stores the current value in the application's value field and opens
			// SelectSimpleActivity with its own fromFlag code.
			switch (v.getId()) {
			case R.id.video_resolution:
				Intent video_resolution = new Intent(getBaseContext(), SelectSimpleActivity.class);
				video_resolution.putExtra("fromFlag", 32774);
				AeeApplication.getInstance().value = videoResolution;
				startActivity(video_resolution);
				break;
			case R.id.photo_resolution:
				// The current photo size is stored even when fast-shot mode blocks opening the
				// chooser.
				if (AeeApplication.getInstance().isFastShotMode) {
					ToastUtil.showInfo(R.string.fast_not_support_resolution, true);
				} else {
					Intent photo_resolution = new Intent(getBaseContext(), SelectSimpleActivity.class);
					photo_resolution.putExtra("fromFlag", 32776);
					startActivity(photo_resolution);
				}
				AeeApplication.getInstance().value = photoSize;
				break;
			case R.id.photo_shot_mode:
				Intent photo_shot_mode = new Intent(getBaseContext(), SelectSimpleActivity.class);
				photo_shot_mode.putExtra("fromFlag", 32777);
				AeeApplication.getInstance().value = photoShotMode;
				startActivity(photo_shot_mode);
				break;
			case R.id.photo_tlm:
				Intent photo_tlm = new Intent(getBaseContext(), SelectSimpleActivity.class);
				photo_tlm.putExtra("fromFlag", 32783);
				AeeApplication.getInstance().value = photoTlm;
				startActivity(photo_tlm);
				break;
			case R.id.setup_key_tone:
				Intent setup_key_tone = new Intent(getBaseContext(), SelectSimpleActivity.class);
				setup_key_tone.putExtra("fromFlag", 32784);
				AeeApplication.getInstance().value = setupKeyTone;
				startActivity(setup_key_tone);
				break;
			case R.id.setup_selflamp:
				Intent setup_selflamp = new Intent(getBaseContext(), SelectSimpleActivity.class);
				setup_selflamp.putExtra("fromFlag", 32785);
				AeeApplication.getInstance().value = setupSelflamp;
				startActivity(setup_selflamp);
				break;
			case R.id.setup_system_type:
				Intent setup_system_type = new Intent(getBaseContext(), SelectSimpleActivity.class);
				setup_system_type.putExtra("fromFlag", 32788);
				AeeApplication.getInstance().value = videoStandard;
				startActivity(setup_system_type);
				break;
			case R.id.dv_language:
				Intent setup_language = new Intent(getBaseContext(), SelectSimpleActivity.class);
				setup_language.putExtra("fromFlag", 32789);
				AeeApplication.getInstance().value = language;
				startActivity(setup_language);
				break;
			case R.id.setup_time:

				// Same time sync as the landscape branch, followed by a full refresh.
				if (ControlCMD.getInstance().setSystemTime()) {
					ToastUtil.showInfo(R.string.set_success, true);
				} else {
					ToastUtil.showInfo(R.string.set_failed, true);
				}
				getBaseInfo();
				break;
			case R.id.format:
				showNoticeDialog(0);
				break;
			case R.id.nesignation:
				showNoticeDialog(1);
				break;
			case R.id.set_ssid:
				if (AeeApplication.getInstance().bNoCard) {
					ToastUtil.showInfo(R.string.no_sdCard, true);
					return;
				}
				// SSID changes in this branch open AeeCameraWifiConfigActivity instead of the
				// inline panel.
				Intent set_ssid = new Intent(mContext, AeeCameraWifiConfigActivity.class);
				startActivity(set_ssid);

				break;
			}
		}

	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast. Only the two
	 * password lengths are bounded (at least 8); SSID length is not. An 8-character password with
	 * a 7-character confirmation reports "too short" rather than "not consistent", because the
	 * length check comes first.
	 */
	private boolean checkWifiConfig(String ssid, String password, String confirmPassword) {

		if (TextUtils.isEmpty(ssid)) {
			ToastUtil.showInfo(R.string.new_ssid_is_empty, true);
			return false;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showInfo(R.string.new_password_is_empty, true);
			return false;
		} else if (TextUtils.isEmpty(confirmPassword)) {

			ToastUtil.showInfo(R.string.confirm_password_is_empty, true);
			return false;
		} else if (password.length() < 8|confirmPassword.length() < 8) {
			ToastUtil.showInfo(R.string.password_is_too_short, true);
			return false;
		} else if (!TextUtils.equals(confirmPassword, password)) {

			ToastUtil.showInfo(R.string.password_is_not_consistent, true);
			return false;
		}
		return true;

	}

	/**
	 * Sends "ssid$password" with command 2049; for example, SSID "cam" and password "12345678"
	 * become "cam$12345678". Any non-null reply counts as success, without checking rval. The
	 * method returns setSuccess as it stands after a 380 ms wait.
	 */
	private boolean saveWifiConfig(String newSsid, String newPassword, String confirmPassword) {
		String msgParam = newSsid + "$" + newPassword;
		SendMsg sendMsg = new SendMsg(2049, msgParam, null);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object data) {
				ReceiveMsg receiveMsg = (ReceiveMsg) data;
				if (receiveMsg != null) {
					ToastUtil.showInfo(R.string.wifi_restart, true);
					setSuccess = true;

				} else {
					setSuccess = false;
				}
			}
		}, sendMsg);
		try {
			TimeUnit.MILLISECONDS.sleep(380);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return setSuccess;

	}

	/**
	 * Same as saveWifiConfig but with command 1844. Only the OL60S path calls it.
	 */
	private boolean saveLeWifiConfig(String newSsid, String newPassword, String confirmPassword) {
		String msgParam = newSsid + "$" + newPassword;
		SendMsg sendMsg = new SendMsg(1844, msgParam, null);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object data) {
				ReceiveMsg receiveMsg = (ReceiveMsg) data;
				if (receiveMsg != null) {
					ToastUtil.showInfo(R.string.wifi_restart, true);
					setSuccess = true;
				} else {
					setSuccess = false;
				}
			}
		}, sendMsg);
		try {
			TimeUnit.MILLISECONDS.sleep(380);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return setSuccess;

	}

	/**
	 * TODO 获取单个配置项目
	 * 
	 * @param strDeviceName
	 * 
	 * @param config
	 */
	private void getSettingsInfo(final String strDeviceName, final String config) {
		// On a worker thread, asks the camera for one setting's options. A reply is used only when
		// rval is at least 0 and its param matches the requested key. The list is filled only when
		// permission is "settable"; otherwise the list stays empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMsg = new SendMsg(strDeviceName, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, config, null, 18);
				receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
				if (receiveMsg != null) {
					if (receiveMsg.getRval() >= 0) {
						if (receiveMsg.getParam().equals(config)) {
							systemArrayName = AppUtil.getStringArray(receiveMsg.getOptions());
							if (receiveMsg.getPermission().equals("settable")) {
								settable = true;
								mHandler.sendEmptyMessage(GET_SETTING_PARAMS_FINISH);
							} else {
								settable = false;
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * TODO 获取单个配置项目的取值及显示名称
	 * 
	 * @param strDeviceName
	 * 
	 * @param config
	 */
	private void getSettingsInfo(final String strDeviceName, final String config, final String video_quality) {
		// Like the two-argument version, but keeps the raw options in systemArrayValue and maps
		// them to display names via Params, so a list position selects both.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMsg = new SendMsg(strDeviceName, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, config, null, 18);
				receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
				if (receiveMsg != null) {
					if (receiveMsg.getRval() >= 0) {
						if (receiveMsg.getParam().equals(config)) {
							systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());
							systemArrayName = Params.getNamesFromValus(config, systemArrayValue);
							if (receiveMsg.getPermission().equals("settable")) {
								settable = true;
								mHandler.sendEmptyMessage(GET_SETTING_PARAMS_FINISH);
							} else {
								settable = false;
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * TODO 弹窗提示是否格式化或者重置
	 * 
	 * @param flag
	 */
	private void showNoticeDialog(final int flag) {
		// Flag 0 asks to format and any other flag asks to reset; the flag is passed through to
		// the popup's confirm handler.
		String format_msg = getString(R.string.sure_format);
		String sure = getString(R.string.sure);
		String cancel = getString(R.string.cancel);
		if (flag == 0) {
			showWarningPopupWindow(format_msg, sure, cancel, flag);
		} else {
			String res_msg = getString(R.string.sure_nesignation);
			showWarningPopupWindow(res_msg, sure, cancel, flag);
		}

	}

	/**
	 * TODO 显示警告弹窗
	 * 
	 * @param warning
	 * @param sure
	 * @param cancel
	 * @param flag
	 */
	private void showWarningPopupWindow(String warning, String sure, String cancel, final int flag) {
		// Builds a centred popup of wrapped size, shifted 105 dp along x from centre.
		View pw_content = View.inflate(this, R.layout.dialog_warning, null);
		TextView warn_tv = (TextView) pw_content.findViewById(R.id.warn_tv);
		TextView sure_tv = (TextView) pw_content.findViewById(R.id.sure_tv);
		TextView cancel_tv = (TextView) pw_content.findViewById(R.id.cancel_tv);
		warn_tv.setText(warning);
		sure_tv.setText(sure);
		cancel_tv.setText(cancel);
		final PopupWindow pb = new PopupWindow(pw_content, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Together with the background drawable, this lets a tap outside the popup dismiss it.
		pb.setOutsideTouchable(true);// 设置外部面板可点击
		pb.setBackgroundDrawable(new ColorDrawable(0));
		pb.setFocusable(true);
		pb.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(AeeApDronesSettingActivity.this, 105.0F), 0);
		sure_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pb.dismiss();
				for (int i = 0; i < item_rl_list.size(); i++) {
					item_rl_list.get(i).setBackgroundColor(0);
				}

				// Format first clears the image loader's disk cache and the video thumbnail
				// folder. It deletes the folder's direct files, then the folder; File.delete does
				// not remove a non-empty folder, so nested content would keep it.
				if (flag == 0) {
					ImageLoader.getInstance().clearDiskCache();
					File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
					if (cacheDir.exists()) {
						File[] cachedFiles = cacheDir.listFiles();
						if (cachedFiles != null) {
							for (File cachedFile : cachedFiles) {
								cachedFile.delete();
							}
						}
						cacheDir.delete();
					}

					progressDialog.show();
					// A7 mode sends the bare format command, other modes send it with "c". Either
					// way, any reply closes the dialog and queues message 32799 after one second.
					if (AeeApplication.getInstance().isA7Mode) {
						ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
							@Override
							public void returnInfo(Object data) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										progressDialog.cancel();
									}
								});
								mHandler.sendEmptyMessageDelayed(32799, 1000);
							}
						}, AeeConstants.AMBA_FORMAT);
					} else {
						SendMsg formatMsg = new SendMsg(AeeConstants.AMBA_FORMAT, "c", null);
						ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
							@Override
							public void returnInfo(Object data) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										progressDialog.cancel();
									}
								});
								mHandler.sendEmptyMessageDelayed(32799, 1000);
							}
						}, formatMsg);

					}
				} else {
					// The reset value depends on mode. A reply with rval of at least 0 disconnects
					// and returns to the main activity on the UI thread. Any other reply,
					// including null, shows set_failed from the callback's thread.
					String value = AeeApplication.getInstance().isA7Mode ? "set_default_yes" : "on";
					SendMsg resetMsg = new SendMsg("恢复出厂设置 ", 2, value, "set_default", 21);
					ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
						@Override
						public void returnInfo(Object data) {
							ReceiveMsg receiveMsg = (ReceiveMsg) data;
							if (receiveMsg != null && receiveMsg.getRval() >= 0) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										ControlCMD.getInstance().disConnect();
										AeeApplication.getInstance().isConnectCamera = false;
										AeeApplication.getInstance().returnToMainActivity();
									}
								});
							} else {
								ToastUtil.showInfo(R.string.set_failed, true);
							}
						}
					}, resetMsg);

				}

			}
		});
		// Cancel closes the popup and clears highlights without sending a command.
		cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.dismiss();
				for (int i = 0; i < item_rl_list.size(); i++) {
					item_rl_list.get(i).setBackgroundColor(0);
				}
			}
		});

	}

	/**
	 * Every message is also passed to the inherited handleMessage after its case here runs.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Builds the option list from systemArrayName on the UI thread.
		case GET_SETTING_PARAMS_FINISH:
			initSimpleSettingDatas();
			break;
		// Sent one second after a format reply. It ends the session, marks the format flag on the
		// application, and returns to the main activity.
		case 32799:
			stopSessionExit();
			AeeApplication.getInstance().isFromat = true;
			AeeApplication.getInstance().returnToMainActivity();

			break;

		// Sends command 8 without parameters; a reply with rval of at least 0 moves to the product
		// screen. The dialog is dismissed at once, without waiting for that reply.
		case 32800:
			SendMsg powerMsg = new SendMsg(8, null, null);
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object data) {
					ReceiveMsg receiveMsg = (ReceiveMsg) data;
					if (receiveMsg != null) {
						if (receiveMsg.getRval() >= 0) {
							AeeApplication.getInstance().returnToProductActivity();
						}
					}
				}
			}, powerMsg);
			progressDialog.dismiss();
			break;
		// Writes the new SSID and the confirmation password into both the in-memory properties and
		// the file, then uploads the file. checkWifiConfig has already made confirmPassword equal
		// to password.
		case 32801:
			if (properties != null) {
				properties.setProperty(AP_SSID, ssid);
				properties.setProperty(AP_PASSWD, confirmPassword);
				PropertiesConfig.setProfileString(AeeConstants.WIFI_CONF_PATH, AP_SSID, ssid);
				PropertiesConfig.setProfileString(AeeConstants.WIFI_CONF_PATH, AP_PASSWD, confirmPassword);
				// 保存文件
				ControlCMD.getInstance().saveWifiConfig(new SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object data) {
						boolean isSaveSuccess = (Boolean) data;
						// After a successful save, the callback thread sleeps 80 ms and message
						// 32802 restarts Wi-Fi after another 1.5 s. On failure the fields are
						// cleared and the dialog is closed.
						if (isSaveSuccess) {
							// 重启wifi
							try {
								TimeUnit.MILLISECONDS.sleep(80);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.sendEmptyMessageDelayed(32802, 1500);
						} else {
							AeeApDronesSettingActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									et_ssid.setText("");
									et_password.setText("");
									confirm_password.setText("");
									ToastUtil.showInfo(R.string.wifi_setting_fail, true);
									progressDialog.cancel();
								}
							});

						}
					}
				}, AeeConstants.WIFI_CONF_PATH);
			}
			break;

		// Picks the restart command by model. Whatever the reply, the UI hides the panel,
		// disconnects and returns to the main activity.
		case 32802:
			// 重启wifi
			int cmd = AeeApplication.getInstance().isOL60S ? AeeConstants.AMBA_WIFI_LE_RESTART: AeeConstants.AMBA_WIFI_RESTART;
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
				@Override
				public void returnInfo(Object data) {
					AeeApDronesSettingActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							wifisetting_layout.setVisibility(View.GONE);
							progressDialog.cancel();
							AeeApplication.getInstance().isConnectCamera = false;
							ControlCMD.getInstance().disConnect();
							AeeApplication.getInstance().returnToMainActivity();
						}
					});
				}
			}, cmd);
			break;

		}
		// The return value comes from the inherited handler, not from the cases above.
		return super.handleMessage(msg);
	}

	/**
	 * Marks no product as entered and asks the camera to stop the session with an empty callback.
	 * It then disconnects at once, without waiting for that reply.
	 */
	private void stopSessionExit() {
		AeeApplication.getInstance().isEnterProduct = -1;
		ControlCMD.getInstance().stopSession(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object data) {
			}
		});
		ControlCMD.getInstance().disConnect();
		AeeApplication.getInstance().isConnectCamera = false;
	}

	/**
	 * TODO 初始化设置数据
	 */
	private void initSimpleSettingDatas() {
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				systemArrayName) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Builds a new centred white TextView for every row, ignoring convertView and the
				// list_item layout. A name equal to "TCN" in any letter case is shown as
				// "TRADITIONAL CHINESE", while the array itself keeps the original text.
				TextView tv = new TextView(AeeApDronesSettingActivity.this);
				tv.setTextSize(16);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 17, 0, 17);
				String string = systemArrayName[position];
				tv.setText("TCN".equalsIgnoreCase(string) ? "TRADITIONAL CHINESE" : string);
				return tv;
			}
		};
		settings_listView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// INVISIBLE hides the panel but keeps its space in the layout.
		right_listContent.setVisibility(View.INVISIBLE);
		for (int i = 0; i < item_rl_list.size(); i++) {
			item_rl_list.get(i).setBackgroundColor(0);
		}
		// index is the value set by the last landscape row tap. A value such as -1 matches no
		// case, so nothing is sent.
		switch (index) {
		case 1:
			// The chosen text goes to the product screen's handler before the camera is told. That
			// screen receives it even if the set then fails.
			String videoResolutions = systemArrayName[position];
			if (whichProduct == 0) {
				Message msg = AeeApDronesActivty.myHandler.obtainMessage();
				msg.obj = videoResolutions;
				AeeApDronesActivty.myHandler.sendMessage(msg);
			} else {
				Message msg = AeeI12GimbalsActivity.gimbalHandler.obtainMessage();
				msg.obj = videoResolutions;
				AeeI12GimbalsActivity.gimbalHandler.sendMessage(msg);
			}
			// Refreshes all settings only when clickItemSendMsg reports a reply.
			if (clickItemSendMsg(videoResolutions,"video_resolution")) {
				getBaseInfo();
			}
			break;
		case 5:
			String photoResolutions = systemArrayName[position];
			if (whichProduct == 0) {
				Message msg = AeeApDronesActivty.myHandler.obtainMessage();
				msg.obj = photoResolutions;
				AeeApDronesActivty.myHandler.sendMessage(msg);
			} else {
				Message msg = AeeI12GimbalsActivity.gimbalHandler.obtainMessage();
				msg.obj = photoResolutions;
				AeeI12GimbalsActivity.gimbalHandler.sendMessage(msg);
			}
			if (clickItemSendMsg(photoResolutions,"photo_size")) {
				getBaseInfo();
			}
			break;
		case 6:
			// These indexes send the raw value at the tapped position, not its display name.
			if (clickItemSendMsg(systemArrayValue[position],"photo_shot_mode")) {
				getBaseInfo();
			}
			break;
		case 7:
			if (clickItemSendMsg(systemArrayValue[position],"photo_tlm")) {
				getBaseInfo();
			}
			break;
		case 11:
			if (clickItemSendMsg(systemArrayValue[position],"key_tone")) {
				getBaseInfo();
			}
			break;
		case 12:
			if (clickItemSendMsg(systemArrayValue[position],"setup_selflamp")) {
				getBaseInfo();
			}
			break;
		case 13:
			// Video standard sends the display name. After a successful set, the current
			// videoResolution field is forwarded to the same product handler used by cases 1 and
			// 5.
			if (clickItemSendMsg(systemArrayName[position],"video_standard")) {
				getBaseInfo();
				if (whichProduct == 0) {
					Message msg = AeeApDronesActivty.myHandler.obtainMessage();
					msg.obj = videoResolution;
					AeeApDronesActivty.myHandler.sendMessage(msg);
				} else {
					Message msg = AeeI12GimbalsActivity.gimbalHandler.obtainMessage();
					msg.obj = videoResolution;
					AeeI12GimbalsActivity.gimbalHandler.sendMessage(msg);
				}
			}
			break;
		case 14:
			if (clickItemSendMsg(systemArrayValue[position],"language")) {
				getBaseInfo();
			}
			break;
		}
	}

	/**
	 * Sends command 2 with the chosen value and setting key, for example value "x" for key
	 * "key_tone". The flag is cleared first, and any non-null reply sets it. The result is the
	 * flag after a 300 ms wait, so a reply that arrives later is not counted.
	 */
	private boolean clickItemSendMsg(String value, String command) {
		SendMsg sendMsg = new SendMsg(2, value, command);
		isSuccessSetting = false;
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object data) {
				ReceiveMsg receiveMsg = (ReceiveMsg) data;
				if (receiveMsg != null) {
					ToastUtil.showInfo(R.string.set_success, true);
					isSuccessSetting = true;
				} else {
					ToastUtil.showInfo(R.string.set_failed, true);
					isSuccessSetting = false;
				}
			}
		}, sendMsg);
		try {
			TimeUnit.MILLISECONDS.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return isSuccessSetting;

	}

	/**
	 * Only touches not consumed by child views reach here. A tap moving at most 5 px on both axes
	 * closes the screen: a press at (100,100) released at (103,104) finishes, while a release at
	 * (110,100) moves 10 px and is ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getRawX();
			float upY = event.getRawY();
			float distanceX = Math.abs(upX - downX);
			float distanceY = Math.abs(upY - downY);
			float MaxDistance = 5.0F;
			if (distanceX > MaxDistance || distanceY > MaxDistance) {
				// Any larger movement is treated as a swipe: the event is consumed and the screen
				// stays open.
				return true;
			}
			finish();
			break;
		default:
			break;
		}

		return true;

	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Asks the camera to reset its viewfinder as the screen closes, then holds this thread for
    	// 288 ms.
    	ControlCMD.getInstance().ResetVF();
    	try {
			TimeUnit.MILLISECONDS.sleep(288); //等待重置
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

}
