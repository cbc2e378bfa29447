package com.norveto.zone.activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.speech.util.XmlParser;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {
	CameraData camAction;
	private GoogleMap mMap;

	private boolean isRecording=false;//是否正在录像
	private boolean bPhotoMode=false;//当前相机是否为拍照模式
	private ImageView mIv_video_mode;//录像，拍照
	private ImageView mIv_startOrStopRecord;//开始或停止录像、拍照
	private ImageView mIv_photo_mode;
	private PopupWindow photoPop;
	private ImageView photoMode;

	//语音命令字
	public int iCommandId=0;
	private int currentMode=0;

	private boolean bFollowMe=false;//是否在执行跟随

	private TextView tvHomeStar;
	private int iStatNum=0;
	private final int SNRMIN = 20;
	private GpsStatus gpsStatus;
	boolean isFirstLoc = true;// 是否首次定位
	private SharedPreferences mSharedPreferences;
	private int iTimes=0;
	Bitmap bitmap=null;
	private long delaySendMsg=330;
	private int iPatch;//云台角度

	//飞机数据类型
	List<AirPlanePoint> airPlanePoint=new ArrayList<AirPlanePoint>();
	//航点数据类型
	List<MapWayPoint> mapWayPoint=new ArrayList<MapWayPoint>();

	private int iSeleMode=0;
	public boolean bRead=false;

	ArrayList<Polyline> APolyline = new ArrayList<Polyline>();
	private int iTVMode=0;

	private int iVideoId=0;

	private String mLocalGrammar = null;
	private String mLocalLexicon = null;
	private String mCloudGrammar = null;
private String grmPath = Environment.getExternalStorageDirectory().getAbsolutePath()
		+ "/msc/test";
private String mResultType = "json";
private  final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
	private final String GRAMMAR_TYPE_ABNF = "abnf";
	private final String GRAMMAR_TYPE_BNF = "bnf";
	private String mEngineType = "cloud";

	public boolean bSendTask=false;
	public boolean bMapDefine=false;
	public boolean bStart=false;
	public int iTaskCount=0;
	private boolean bShowLock0=false;
	private boolean bShowLock1=false;
	private boolean bShowLock2=false;
	private boolean bStop=false;
	private int iCurTask=-1;//已完成飞行的航点序号
	public int[] aryDronePoint=new int[20];

	List<AirPlanePoint> AryPlanePoint=new ArrayList<AirPlanePoint>();
	List<AirPlanePoint> AryWayPoint=new ArrayList<AirPlanePoint>();
	List<LatLng> lsFlightLine=new ArrayList<LatLng>();
	PolylineOptions trackLineOptions=new PolylineOptions();
	Polyline plTrackLine=null;
	private boolean bDrawLine=false;

	private int itest=0;
	private long iFlightState=0;//飞行状态
	private int iConnectType=0;//连接状态
	private int iFlying=0;
	private int iTakeOff=0;
	private int iLanding=0;


	private int itest1=0;
	private long lngCrcTime=0;
	private int iAppStatus=0;//镜头录像拍照状态
	private int iPhotos=0;//镜头拍照数量
	private boolean PhotoChange=false;//照片是否发生变化
	private int iPhotoMode=0;//镜头拍照模式（单拍|连拍）
	private int iLockState=0;//锁定状态

	private boolean  isFistInt=true;
	//绘制地图航线图
	List<LatLng> routes =new ArrayList<LatLng>();
	List<MarkerOptions> routesMark =new ArrayList<MarkerOptions>();
	PolylineOptions lineOptions=new PolylineOptions();
	List<Polyline> lsLine=new ArrayList<Polyline>();
	Polyline  pline=null;
	BitmapDescriptor bdAirplane=null;

	//地图上显示手机所在位置
	public LatLng userLoc=null;
	private int currentLockMode=0;//锁状态
	private boolean bFirstInit=true;
	private boolean bPhotoCreate=false;
	int iCardState = 0;

	int iStartNum=0;
	public boolean bWayPointRefresh=true;

	private boolean isRunMap=false;//地图页面是否运行
	private boolean isSenPoint=false;//是否处于航点发送中
	private int dLwaypoint = 0;
	private int uLwaypoint = 0;
	private int pointNUmberc = 0;

	int wifistate = 0;
	private int iCurSeq=-1;//已上传航点数
	private  boolean IsiCurSeq=false;
	private float curHeight=0;//当前高度
	private int limit_max_show_time=0;
	private boolean isShowWifiHint=false;
	private int currentIdx = -1;
	private HashSet<String> noArmHashset = new HashSet<String>();
	FlyCallback flyCallback = new FlyCallback() {
		@Override
		public void uploadWayP(int seq) {// 上传航点
			// IsiCurSeq marks that a new upload count has arrived in iCurSeq.
			iCurSeq=seq;
			IsiCurSeq=true;
		}

		@Override
		public void dloadWayP(int taskId) {// 下载航点(任务点)
			iCurTask = taskId;
		}
	};

	private final int PARAMETER=701;
	private Handler droneHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//读取相机状态、飞控参数与版本
				case PARAMETER:
					// The heartbeat is paused while the camera state, flight parameters and
					// version are read. It is let through for 100 ms in between and is always left
					// on at the end, even after an interrupt.
					AeeApplication.getInstance().isHeart = false;
					camAction = new CameraData(0);
					camAction.GetCameraState();
					FlightCMD.getInstance().SendCameraCommand(camAction);
					AeeApplication.getInstance().ReadFlightPara();
					try {
						AeeApplication.getInstance().isHeart = true;
						// These sleeps block the handler's thread for about 300 to 400 ms in
						// total.
						Thread.sleep(100);
						AeeApplication.getInstance().isHeart = false;
						FlightCMD.getInstance().GetFlightVersion();
						Thread.sleep(200);
						AeeApplication.getInstance().ReadOtherPara();

						// The second camera state query is skipped when appStatus is 1.
						if (AeeApplication.getInstance().appStatus != 1) {
							Thread.sleep(100);
							camAction = new CameraData(2);
							camAction.GetCameraState();
							FlightCMD.getInstance().SendCameraCommand(camAction);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					AeeApplication.getInstance().isHeart = true;
					break;
				case 1000001:
				{
					// For this message, msg.obj must be an Integer, and for 36867 a TaskInfoData;
					// anything else makes the cast throw.
					int iDialog = (Integer) msg.obj;
					ShowFlyDialog(iDialog);
				}
				break;
				//相机状态更新
				case 36866:
				{
					AeeApplication.getInstance().bHasCamera = true;
					iPhotoMode = AeeApplication.getInstance().camState.GetPhotoCaptureMode();
					iCardState = AeeApplication.getInstance().camState.GetCardState();
					Logdb.v("test", "20170328-------------photo  num=" + AeeApplication.getInstance().camState.GetPhotoFileNum());
					if (isFistInt) {
						isFistInt = false;
						if (iPhotoMode == 0) {
							mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
						} else if (iPhotoMode == 1) {
							mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
						}
					}
					if (isTakePhoto) {
						mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
					}
					// The first photo count seen only sets the baseline. Later changes set
					// PhotoChange.
					if (iPhotos != AeeApplication.getInstance().camState.GetPhotoFileNum()) {
						iPhotos = AeeApplication.getInstance().camState.GetPhotoFileNum();
						if (bFirstInit) {
							bFirstInit = false;
						} else {
							PhotoChange = true;
						}
					}
					// Each status branch ends the case with break, so only one SetRecordState call
					// runs per update.
					if (AeeApplication.getInstance().appStatus == 1 && !isRecording) {
						currentMode = 0;
						mIv_video_mode.setImageResource(R.drawable.btn_record_h);
						if (iPhotoMode == 0) {
							mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
						} else if (iPhotoMode == 1) {
							mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
						}
						SetRecordState(1);
						break;
					}
					if (AeeApplication.getInstance().appStatus == 0 && isRecording) {
						SetRecordState(0);
						break;
					}
					if (AeeApplication.getInstance().appStatus == 2) {
						if (iAppStatus != AeeApplication.getInstance().appStatus) {
							iAppStatus = AeeApplication.getInstance().appStatus;
							bPhotoCreate = true;
						}
						if (iPhotos != AeeApplication.getInstance().camState.GetPhotoFileNum()) {
							iPhotos = AeeApplication.getInstance().camState.GetPhotoFileNum();
							PhotoChange = true;
						}
						if (!bPhotoMode) {
							currentMode = 1;
							mIv_video_mode.setImageResource(R.drawable.btn_record_n);
							if (iPhotoMode == 0) {
								mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
							} else if (iPhotoMode == 1) {
								mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
							}
							SetRecordState(2);
							break;
						}
						if (!isTakePhoto) {
							SetRecordState(3);
						}
						break;
					}
					// Any status other than 1 or 2 that reaches here resets the remembered status,
					// so a later change to 2 sets bPhotoCreate again.
					iAppStatus = 0;
				}
				break;
				case 36867:
					iCurTask = ((TaskInfoData) msg.obj).GetSeqNum();
					break;
				//刷新地图上的航点
				case 36868:
				{
					// Template bitmap; each waypoint marker gets a copy labelled with its index.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);
					if (mapWayPoint.size() != 0) {
						mapWayPoint.clear();
					}
					// Index 0 of lstTaskInfo is never drawn. Markers are placed for entries 1
					// through iCurTask, limited by the list size. With iCurTask at -1 or 0, none
					// are added; with iCurTask 3 and five entries, entries 1, 2 and 3 are drawn.
					for (int i = 1; i < iCurTask + 1 && AeeApplication.getInstance().lstTaskInfo.size() > i; i++) {
						TaskInfoData data = AeeApplication.getInstance().lstTaskInfo.get(i);
						LatLng latlng = GPSToGCJ02(new LatLng(data.GetLat(), data.GetLng()));
						// A point that fails conversion is skipped, so mapWayPoint can be shorter
						// than the loop count, while the labels still carry the task list index.
						if (latlng != null) {
							Marker marker = AddMarker(latlng, i);
							BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap("" + i, bitmap));
							MapWayPoint wpmarker = new MapWayPoint(latlng, descriptor, marker);
							wpmarker.setAltitude((int) data.GetHeight());
							wpmarker.setResidenceTime((int) data.GetDelay());
							mapWayPoint.add(wpmarker);
						}
					}
					RefreshWayPoint();
				}
				break;
				default:
					break;
			}
		}
	};

	private GrammarListener grammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
				// The grammar id is stored only for the cloud engine and only when it is
				// non-empty. commit() writes synchronously.
				if (mEngineType.equals("cloud")) {
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					if (!TextUtils.isEmpty(grammarId)) {
						editor.putString("grammar_abnf_id", grammarId);
					}
					editor.commit();
				}
			} else {
				showTip("error code:" + error.getErrorCode());
			}
		}
	};

	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			showTip(getString(R.string.voice_volume) + volume);
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			if (result != null && !TextUtils.isEmpty(result.getResultString())) {
				String text;
				if (mResultType.equals("json")) {
					text = JsonParser.GetGrammarResult(result.getResultString());
					Logdb.v("test", "20161013--json=" + text);
				} else if (mResultType.equals("xml")) {
					text = XmlParser.parseNluResult(result.getResultString());
					Logdb.v("test", "20161013--xml=" + text);
				} else {
					text = "";
				}
				showTip(text);
				// The recognised text is expected as "command,confidence".
				if (text.length() > 0) {
					// 结果格式：命令,置信度
					String[] parts = text.split(",");
					iCommandId = GetVoiceCommand(parts[0]);
					int iPercent = GetPercent(parts[1]);
					Logdb.v("test", "20161013--iPercent=" + iPercent);
					// Confidence must be above 40; exactly 40 is rejected.
					if (iPercent > 40) {
						ExecCommand();
					} else {
						showTip(getString(R.string.voice_action_noreg));
					}
				}
			}
		}

		@Override
		public void onEndOfSpeech() {
			showTip(getString(R.string.speak_end));
		}

		@Override
		public void onBeginOfSpeech() {
			showTip(getString(R.string.speak_begin));
		}

		@Override
		public void onError(SpeechError error) {
			showTip("onError Code\uff1a" + error.getErrorCode());
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	public final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Coordinates go to the flight side as degrees times 1E7, cut to int. For example,
				// 22.5431234 becomes 225431234. A longitude of 180 gives 1.8E9, which still fits
				// in an int.
				double lat = location.getLatitude() * 1E07;
				double lon = location.getLongitude() * 1E07;
				// userLoc is null only until the first fix, so the map is centred on the phone
				// (zoom 14) just once. Later fixes only update fmpara.
				if (userLoc == null) {
					System.out.println("\u624b\u673a\u5750\u6807\u70b9----\u300b" + location.getLatitude() + "///" + location.getLongitude());
					userLoc = new LatLng(location.getLatitude(), location.getLongitude());
					LatLng latlng = GPSToGCJ02(new LatLng(userLoc.latitude, userLoc.longitude));
					userLoc = latlng;
					System.out.println("\u624b\u673a\u8f6c\u6362\u540e\u5750\u6807\u70b9----\u300b" + userLoc.latitude + "///" + userLoc.longitude);
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(userLoc, 14.0f);
					mMap.moveCamera(update);
					mMap.animateCamera(update);
					changePhoneLocation();
				}
				// Without fmpara the phone position is not passed on, and follow-me is not enabled
				// even when bFollowMe is set.
				if (AeeApplication.getInstance().fmpara != null) {
					AeeApplication.getInstance().fmpara.SetXY((int) lat, (int) lon);
					AeeApplication.getInstance().fmpara.SetAlt((float) location.getAltitude());
					AeeApplication.getInstance().fmpara.setfYaw(location.getAccuracy());
					System.out.println("fYaw=" + location.getAccuracy());
					AeeApplication.getInstance().fmpara.SetContent();
					// Follow-me is switched on from the first fix that arrives while bFollowMe is
					// true. This block never clears it.
					if (bFollowMe) {
						AeeApplication.getInstance().bEnableFollowMe = true;
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Losing the provider resets the satellite count.
			iStatNum = 0;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();

	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			// locMan must be assigned before this listener is registered.
			GpsStatus gpsStatus = locMan.getGpsStatus(null);
			String stastus = "" + updateGpsStatus(event, gpsStatus);
			tvHomeStar.setText(stastus);
		}
	};

	public AeeDroneMapActivity(){
	}

	private boolean
			mIsVideoSizeKnown = false,
			mIsVideoReadyToBePlayed = false;

	private int 		GET_SETTING =1;
	boolean            isTakePhoto=false;//拍照状态为false
	private boolean isContinuousSelect=false;

	private LocationManager 	        locMan;

	//拍照模式选择：连拍、定时、单拍
	View.OnClickListener photoModeOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isContinuousSelect = false;
			int id = view.getId();
			// Capture mode 1 (burst) is requested with SetPhotoMode(2). If the mode is already 1,
			// only the popup is closed.
			if (id == R.id.tv_brust_mode) {
				if (AeeApplication.getInstance().iPhotoCaptureMode == 1) {
					photoPop.dismiss();
					return;
				}
				mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
				CameraData data = new CameraData();
				// The heartbeat is stopped and given 158 ms to drain before the mode command is
				// sent. needCRC is cleared and the time noted in lngCrcTime.
				AeeApplication.getInstance().isHeart = false;
				try {
					TimeUnit.MILLISECONDS.sleep(158);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				AeeApplication.getInstance().needCRC = false;
				lngCrcTime = System.currentTimeMillis();
				data.SetPhotoMode(2);
				FlightCMD.getInstance().SendCameraCommand(data);
				try {
					TimeUnit.MILLISECONDS.sleep(18);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 模式未切换成功时重发
				if (AeeApplication.getInstance().iPhotoCaptureMode != 1) {
					FlightCMD.getInstance().SendCameraCommand(data);
					try {
						TimeUnit.MILLISECONDS.sleep(18);
						FlightCMD.getInstance().SendCameraCommand(data);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				AeeApplication.getInstance().isHeart = true;
				photoPop.dismiss();
				iPhotoMode = 1;
			} else if (id == R.id.tv_interval_mode) {
				// Interval mode only changes the icon and sets isContinuousSelect. No command is
				// sent here.
				photoMode.setImageResource(R.drawable.btn_time_lapse_h);
				isContinuousSelect = true;
				photoPop.dismiss();
			} else if (id == R.id.tv_signal_shot) {
				// Capture mode 0 (single) is requested with SetPhotoMode(1). Here the command goes
				// out first, and the 158 ms wait comes before the check.
				if (AeeApplication.getInstance().iPhotoCaptureMode == 0) {
					photoPop.dismiss();
					return;
				}
				mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
				AeeApplication.getInstance().needCRC = false;
				lngCrcTime = System.currentTimeMillis();
				AeeApplication.getInstance().isHeart = false;
				CameraData data = new CameraData();
				data.SetPhotoMode(1);
				FlightCMD.getInstance().SendCameraCommand(data);
				try {
					TimeUnit.MILLISECONDS.sleep(158);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 模式未切换成功时重发
				if (AeeApplication.getInstance().iPhotoCaptureMode != 0) {
					FlightCMD.getInstance().SendCameraCommand(data);
					try {
						TimeUnit.MILLISECONDS.sleep(18);
						FlightCMD.getInstance().SendCameraCommand(data);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				iPhotoMode = 0;
				AeeApplication.getInstance().isHeart = true;
				photoPop.dismiss();
			}
		}
	};

	MyCustomTransparentDialog msgDialog = null;

	//云台俯仰角调节
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The pitch sent is the progress offset by 103, so progress 0 gives 103 and progress
			// 50 gives 153.
			iPatch = progress + 103;
			seekBar.setProgress(progress);
			AeeApplication.getInstance().ControlOther.SetPitch(iPatch);
			AeeApplication.getInstance().ControlOther.SetContent();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
