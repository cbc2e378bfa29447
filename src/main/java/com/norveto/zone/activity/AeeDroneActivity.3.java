package com.norveto.zone.activity;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.ControlView;
import com.norveto.zone.widget.VerticalSeekBar;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.speech.util.FucUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AeeDroneActivity extends BaseActivity implements View.OnClickListener {
	private ReadThread rthread;
	private Sound mSound;

	private String[] arymsg; // 字符数组
	private String[] arymsg_add;
	private View mRootView;
	private SharedPreferences mSharedPreferences;
	private ImageView mIv_startOrStopRecord;
	private boolean isRecording = false;
	private ImageView mIv_photo_mode;
	private ImageView mIv_video_mode;
	private boolean bPhotoMode = false;
	private PopupWindow photoPop;
	private ImageView[] ImgBattery;

	CameraData camAction;
	// 返回家中按钮
	private ImageView mIv_inward;
	private ImageView mIv_takeoff;
	private ImageView mIv_lockstate;
	private ImageView mIv_voice;
	private View mControlView;
	private ControlView ControlViewUtils;
	private LinearLayout ControlLayout;
	public int iCommandId = 0;
	public boolean bEnableVoice = false;
	private VerticalSeekBar mVertival_seekbar;
	private RelativeLayout mMap_content_layout;
	private int iFlyState = 0;
	private boolean bReturnHome = false;
	private boolean bFollowMe = false;
	private boolean bFlyRound = false;
	private boolean bWayPoint = false;
	private boolean bFollowMode = false;
	private int iStatNum = 0;
	private LocationManager locMan;
	private int iFlying;
	private int iTakeOff;
	private int iLanding;
	private int iLockState;
	public final LocationListener mLocationListener;
	private List<GpsSatellite> numSatelliteList;
	private final GpsStatus.Listener statusListener;
	private SeekBar.OnSeekBarChangeListener seekBarListener;

	private class OnLongClickListenerImpl implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// When bStop is set, the long click is not consumed and voice does not start.
			if (bStop)
				return false;
			// The bEnableVoice check keeps repeated long clicks from starting a second listening
			// session.
			if (!bEnableVoice) {
				bEnableVoice = true;
				StartVoice();
			}
			return true;
		}

	}

	/**
	 * Sends the camera command up to 3 times, 205 ms apart, and blocks the calling thread for up
	 * to about 615 ms. It gives up early if appStatus is already 1 or 2. It returns true only if
	 * appStatus is 2 after the loop. If appStatus becomes 1, the loop stops and the result is
	 * false.
	 */
	public boolean TakePhoto() {

		camAction = new CameraData(3);
		int iState = AeeApplication.getInstance().appStatus;
		Log.i("AEE", "istate=" + iState);
		if (iState == 2 || iState == 1) {
			return false;
		}

		int i = 0;
		while (AeeApplication.getInstance().appStatus != 1
				&& i < 3) {
			FlightCMD.getInstance().SendCameraCommand(camAction);
			i++;

			try {
				TimeUnit.MILLISECONDS.sleep(205);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (AeeApplication.getInstance().appStatus == 2) {
			iState = AeeApplication.getInstance().appStatus;
		}
		Log.i("AEE", "istate=" + iState);

		if (iState == 2) {
			return true;
		} else {
			return false;
		}
	}

	private void InitBattery() {
		ImgBattery = new ImageView[6];
		ImgBattery[0] = (ImageView) findViewById(R.id.battery1);
		ImgBattery[1] = (ImageView) findViewById(R.id.battery2);
		ImgBattery[2] = (ImageView) findViewById(R.id.battery3);
		ImgBattery[3] = (ImageView) findViewById(R.id.battery4);
		ImgBattery[4] = (ImageView) findViewById(R.id.battery5);
		ImgBattery[5] = (ImageView) findViewById(R.id.battery6);

	}

	/**
	 * Maps the battery percent to a level: above 89 is 5, above 74 is 4, above 59 is 3, above 44
	 * is 2, above 30 is 1, above 15 is 0, and anything else is -1. The first level+1 of the six
	 * icons are shown, so 50% shows three normal icons and 15% or below shows none.
	 */
	private void ShowBattery() {
		int i, k, iLev;
		int iBatPercent = AeeApplication.getInstance().iBatteryPercent;
		iLev = -1;
		if (iBatPercent > 89)
			iLev = 5;
		else if (iBatPercent > 74)
			iLev = 4;
		else if (iBatPercent > 59)
			iLev = 3;
		else if (iBatPercent > 44)
			iLev = 2;
		else if (iBatPercent > 30)
			iLev = 1;
		else if (iBatPercent > 15)
			iLev = 0;

		k = 0;
		for (i = 0; i < 6; i++) {
			if (iLev<=0) {
				ImgBattery[i].setImageDrawable(getResources().getDrawable(
						R.drawable.pack_up));
			}
			else if (iLev == 1) {
				ImgBattery[i].setImageDrawable(getResources().getDrawable(
						R.drawable.battery_low));
			}
			else {
			ImgBattery[i].setImageDrawable(getResources().getDrawable(
					R.drawable.battery_normal));
		}
			if (k <= iLev)
				ImgBattery[i].setVisibility(View.VISIBLE);
			else
				ImgBattery[i].setVisibility(View.INVISIBLE);
			k++;
		}
	}

	/**
	 * Negative thrust or speed counts as 0. All division is integer division. For example, 80%
	 * battery with thrust 800 and speed 100 gives 80/5*60 − 10 − 10 = 940, and 940/60 = 15.
	 */
	public int GetHowLongFly(int iThrust, int iSpeed) {
		int iBatPercent = AeeApplication.getInstance().iBatteryPercent;
		int iTime = 0;
		if (iThrust < 0)
			iThrust = 0;
		if (iSpeed < 0)
			iSpeed = 0;
		iTime = iBatPercent / 5 * 60 - iThrust / 80 - iSpeed / 10;
		iTime = iTime / 60;
		return iTime;
	}

	public static LatLng convertGPSToBaidu(LatLng mGPS) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(mGPS);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/**
	 * Inverts the forward conversion by reflection: the point is converted once and the offset is
	 * applied the other way (2 × input − converted). For example, an input latitude of 40.000 that
	 * converts to 40.006 gives 39.994. Both results are rounded half-up to 6 decimal places.
	 */
	public static LatLng convertBaiduToGPS(LatLng mGPS) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(mGPS);

		LatLng desLatLng = converter.convert();
		/**
		 * 百度转GPS,2倍的百度点-逆推出来的点
		 */
		double doublelat = mGPS.latitude * 2 - desLatLng.latitude;
		double doublelgt = mGPS.longitude * 2 - desLatLng.longitude;
		BigDecimal latBD = new BigDecimal(doublelat);
		BigDecimal lgtBD = new BigDecimal(doublelgt);
		double latitude = latBD.setScale(6, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		double longitude = lgtBD.setScale(6, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return new LatLng(latitude, longitude);
	}

	public static LatLng bd09ToGPS(LatLng gotoloc) {
		double bd_lat = gotoloc.latitude;
		double bd_lon = gotoloc.longitude;
		// bd09towgs84 takes longitude first and returns [longitude, latitude], hence the swapped
		// indices.
		double[] gps = AeeApplication.getInstance()
				.bd09towgs84(bd_lon, bd_lat);
		LatLng gpsLoc = new LatLng(gps[1], gps[0]);
		return gpsLoc;
	}

	// 地球坐标(GPS)转百度坐标(BD09)
	public static LatLng GPSTobd09(LatLng gotoloc) {
		// A null input returns null instead of throwing.
		if (gotoloc == null) {
			return null;
		}
		double bd_lat = gotoloc.latitude;
		double bd_lon = gotoloc.longitude;
		// Same argument and result order as bd09ToGPS: longitude first.
		double[] gps = AeeApplication.getInstance().wgs84tobd09(bd_lon, bd_lat);
		LatLng gpsLoc = new LatLng(gps[1], gps[0]);
		return gpsLoc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		arymsg = new String[0];
		arymsg_add = new String[0];
		arymsg = getResources().getStringArray(R.array.alert_msg);
		arymsg_add = getResources().getStringArray(R.array.alert_msg_add);

		// -界面始终亮屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSound = new Sound(this);
		mRootView = View.inflate(this, R.layout.activity_drones, null);

		setContentView(mRootView);
		FlightCMD.getInstance();
		initView();
		initData();
		initListener();
		InitBattery();

		// 控制界面
		mControlView = View.inflate(this, R.layout.layout_view_control, null);

		ControlViewUtils = new ControlView(this, mControlView);
		ControlLayout = (LinearLayout) findViewById(R.id.layoutControlSurface);
		ControlLayout.setVisibility(View.GONE);
		ControlLayout.addView(mControlView);
		// 控制油门加速
		mVertival_seekbar.setOnSeekBarChangeListener(seekBarListener);
		// 按住麦克语音控制
		mIv_voice.setOnLongClickListener(new OnLongClickListenerImpl());
		mIv_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("TAG", "onTouch execute, action " + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (bEnableVoice) {
						bEnableVoice = false;
						StopVoice();
					}
				}
				// Returning false lets the long-click listener still fire, so holding the button
				// starts voice and releasing it stops voice.
				return false;
			}
		});

		// 判断GPS是否可用
		try {
			// Location updates are requested only with fine or coarse permission. Any exception is
			// swallowed so the screen still opens without GPS.
			locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// 没有定位权限时只跳过定位监听
			if (ActivityCompat.checkSelfPermission(AeeDroneActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(AeeDroneActivity.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Updates every 1000 ms with no minimum distance.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
						0, mLocationListener);
				locMan.addGpsStatusListener(statusListener);
			}
		} catch (Exception e) {

		}

		initMap();
		mMap_content_layout.setVisibility(View.VISIBLE);

		rthread = new ReadThread(this);
		rthread.start();

		// The utility has to exist before createRecognizer is called.
		SpeechUtility.createUtility(AeeDroneActivity.this, "appid="
				+ getString(R.string.app_id) + "," + "force_login"
				+ "=true" + "," + "engine_mode" + "="
				+ "msc");
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mAsr = SpeechRecognizer.createRecognizer(AeeDroneActivity.this,
				mInitListener);

		mLocalLexicon = "测试\n";

		mLocalGrammar = FucUtil.readFile(this, "call.bnf", "utf-8");

		// 读取网络语法
		mCloudGrammar = FucUtil.readFile(this, "grammar_sample.abnf", "utf-8");

		mSharedPreferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mEngineType = "local";
		// This relies on mEngineType and mLocalGrammar being set above.
		InitGrammar();
		// 清空航点
		lsFlightLine.clear();

		getCameraState();
	}

	public int InitGrammar() {
		// 编译
		mContent = new String(mLocalGrammar);
		// 指定引擎类型
		mAsr.setParameter("params", null);
		mAsr.setParameter("text_encoding", "utf-8");
		mAsr.setParameter("engine_type", mEngineType);
		mAsr.setParameter("grm_build_path", grmPath);
		mAsr.setParameter("asr_res_path", getResourcePath());

		int ret = mAsr.buildGrammar("bnf", mContent,
				grammarListener);
		// A non-zero code is shown as a toast and returned. The build result itself arrives in
		// grammarListener.
		if (ret != 0) {
			showTip("error code:=" + ret);
		} else {
			ret = 0;
		}
		return ret;
	}

	private Toast mToast;
	private SpeechRecognizer mAsr;

	private String mContent;

	// 本地语法文件
	private String mLocalGrammar;
	// 本地词典
	private String mLocalLexicon;
	// 云端语法文件
	private String mCloudGrammar;
	private String grmPath;

	private String mEngineType;

	private String mResultType;

	private GrammarListener grammarListener;

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener;

	/**
	 * 显示结果
	 *
	 * @param text
	 */
	private void showTip(final String text) {
		// Posted to the UI thread so it can be called from recognizer callbacks. Reusing one Toast
		// replaces the old text instead of stacking toasts.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(text);
				mToast.show();
			}
		});
	}

	public boolean setParam() {
		boolean result = true;
		// 清空参数
		mAsr.setParameter("params", null);
		// 设置识别引擎
		mAsr.setParameter("engine_type", mEngineType);

		// Cloud mode needs a grammar id saved under "grammar_abnf_id". Without it, this returns
		// false and StartVoice does not start listening.
		if ("cloud".equalsIgnoreCase(mEngineType)) {
			String grammarId = mSharedPreferences.getString(
					"grammar_abnf_id", null);
			if (TextUtils.isEmpty(grammarId)) {
				result = false;
			} else {
				mAsr.setParameter("result_type", mResultType);
				mAsr.setParameter("cloud_grammar", grammarId);
			}

		} else {
			mAsr.setParameter("asr_res_path", getResourcePath());
			mAsr.setParameter("grm_build_path", grmPath);
			mAsr.setParameter("result_type", mResultType);
			// This grammar name is the one declared in call.bnf.
			mAsr.setParameter("local_grammar", "call");

			mAsr.setParameter("mixed_threshold", "30");
		}
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mAsr.setParameter("audio_format", "wav");
		mAsr.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/asr.wav");
		return result;
	}

	// 返回资源文件
	private String getResourcePath() {
		StringBuffer tempBuffer = new StringBuffer();
		// 识别通用资源
		tempBuffer.append(ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));

		return tempBuffer.toString();
	}

	public static Location getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return null;
		}
		// Falls back to the network provider's last fix and can still return null.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	/**
	 * Only satellites with SNR of at least 20 are counted. A null status resets the count to 0.
	 * Events other than satellite status keep the previous count.
	 */
	private int updateGpsStatus(int event, GpsStatus status) {
		int iCnt = 0;
		if (status == null) {
			iStatNum = 0;
		} else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			 int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> iters = status.getSatellites().iterator();
			numSatelliteList.clear();
			while (iters.hasNext() && iCnt <= maxSatellites) {
				GpsSatellite s = iters.next();
				Logdb.v("test", "20160729 -----SNR=" + s.getSnr());
				if (s.getSnr() >= 20) {
					numSatelliteList.add(s);
					iCnt++;
				}
			}
			iStatNum = numSatelliteList.size();
		}
		return iStatNum;
	}

	private void SetFlightStatus() {

		// iFlyState and bStartSaveRecord change only when index 0 is exactly 0 or 1; any other
		// value leaves them as they were.
		if (AeeApplication.getInstance().aryDroneAction[0] == 1) {

			iFlyState = 1;
			AeeApplication.getInstance().bStartSaveRecord = true;
		} else if (AeeApplication.getInstance().aryDroneAction[0] == 0) {

			iFlyState = 0;
			AeeApplication.getInstance().bStartSaveRecord = false;
		}
		if (AeeApplication.getInstance().aryDroneAction[1] == 1) {
			iFlying = 1;

		} else {
			iFlying = 0;
		}

		if (AeeApplication.getInstance().aryDroneAction[2] == 1) {
			iTakeOff = 1;
		} else {
			iTakeOff = 0;
		}
		if (AeeApplication.getInstance().aryDroneAction[3] == 1) {
			iLanding = 1;
		} else {
			iLanding = 0;
		}
		if (AeeApplication.getInstance().aryDroneAction[4] == 1) {
			bReturnHome = true;

		} else {
			bReturnHome = false;
		}
		/************* Follow Me ************/
		if (AeeApplication.getInstance().aryDroneAction[5] == 1) {
			bFollowMe = true;
			// Follow-me is switched on in the application here but never switched off in this
			// method.
			AeeApplication.getInstance().bEnableFollowMe = true;
		} else {
			bFollowMe = false;
		}
		/************* Fly Round ************/
		if (AeeApplication.getInstance().aryDroneAction[6] == 1) {

			bFlyRound = true;

		} else {

			bFlyRound = false;
		}
		/************* Way Point ************/
		if (AeeApplication.getInstance().aryDroneAction[9] == 1) {
			bWayPoint = true;
		} else {
			bWayPoint = false;
		}
		/************* Follow Mode ************/
		if (AeeApplication.getInstance().aryDroneAction[13] == 1) {
			bFollowMode = true;
		} else {
			bFollowMode = false;
		}
		/************ Lock State 7--本地 8-remote cancel-0***********/
		if (AeeApplication.getInstance().aryDroneAction[7] == 1) {
			if (bShowLock1) {
				ToastUtil.showInfoCenter(arymsg[27], true);
				bShowLock1 = false;
			}
			iLockState = 1;

		} else if (AeeApplication.getInstance().aryDroneAction[8] == 1) {
			if (bShowLock2) {
				ToastUtil.showInfoCenter(arymsg[28], true);
				bShowLock2 = false;
			}
			iLockState = 2;
		} else {
			if (bShowLock0) {
				iLockState = 0;
				ToastUtil.showInfoCenter(getString(R.string.lock_cancle), true);
				bShowLock0 = false;
			} else
				iLockState = 0;
		}
		if (AeeApplication.getInstance().aryDroneAction[7] == 1)
			mIv_lockstate.setImageResource(R.drawable.lock1);
		else if (AeeApplication.getInstance().aryDroneAction[8] == 1)
			mIv_lockstate.setImageResource(R.drawable.home_lock);
		else
			mIv_lockstate.setImageResource(R.drawable.nolock);
	}

	// 接受语音识别消息
	private RecognizerListener mRecognizerListener;

	private boolean bShowLock0, bShowLock1, bShowLock2;

	public void StartVoice() {
		if (!setParam()) {
			return;
		}

		mAsr.startListening(mRecognizerListener);

	}

	public void StopVoice() {
		mAsr.stopListening();
	}

	List<LatLng> lsFlightLine;

	public void ExecCommand() {
		// Commands 1–3 drive the camera. While appStatus is 1, only command 3 (stop) is accepted.
		if (iCommandId > 0 && iCommandId < 4) {
			if (AeeApplication.getInstance().appStatus == 1
					&& iCommandId != 3) {
				ToastUtil.showInfoCenter(
						getString(R.string.please_stop_record), true);
				return;
			}
			if (iCommandId == 1) {
				onClick(mIv_video_mode);
				onClick(mIv_startOrStopRecord); // 录像
			} else if (iCommandId == 2) {
				onClick(mIv_photo_mode);
				onClick(mIv_startOrStopRecord);
				photoPop.dismiss();
			} else if (iCommandId == 3) {
				// Stop does nothing unless a recording is running.
				if (isRecording == false)
					return;
				onClick(mIv_video_mode);
				onClick(mIv_startOrStopRecord);
				bPhotoMode = false;

			}
		} else if (iCommandId == 4) {
			// Take-off is accepted only when not flying. Commands 5 and 6 are accepted only when
			// flying, and command 5 presses the same take-off button.
			if (iFlyState == 1)
				return;
			onClick(mIv_takeoff);
		} else if (iCommandId == 5) {
			// 有飞行时点着陆
			if (iFlyState == 0)
				return;
			onClick(mIv_takeoff);

		} else if (iCommandId == 6) {
			// 有飞行时点回本点
			if (iFlyState == 0)
				return;
			onClick(mIv_inward);
		}

		else if (iCommandId == 7)
			SaveTaskToPlane();
		else if (iCommandId == 8)
			ClearWayPoint();
		else if (iCommandId == 9)
			DownloadMap();
	}

	private String GetShowCommand(int iCmdId) {
		String szShow;
		switch (iCmdId) {
		case 1:
			szShow = getString(R.string.voice_action_record);
			break;
		case 2:
			szShow = getString(R.string.voice_action_photo);
			break;
		case 3:
			szShow = getString(R.string.voice_action_stop);
			break;
		case 4:
			szShow = getString(R.string.voice_action_flyup);
			break;
		case 5:
			szShow = getString(R.string.voice_action_flydown);
			break;
		case 6:
			szShow = getString(R.string.voice_action_return);
			break;
		// Ids 7–9 have no entry and show the unrecognised text.
		default:
			szShow = getString(R.string.voice_action_noreg);
			break;
		}

		return szShow;
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// "\\s*" also matches empty strings, so every whitespace run is removed. A null input
			// gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	private int GetPercent(String msg) {
		int iPercent = 0;

		try {
			// Empty, non-numeric or out-of-range input yields 0.
			iPercent = Integer.valueOf(replaceBlank(msg));
		} catch (NumberFormatException e) {
			Logdb.v("test", "20161013----------iType" + e.getMessage());
			iPercent = 0;
		}
		return iPercent;
	}

}
