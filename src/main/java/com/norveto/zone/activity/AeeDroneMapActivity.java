/*
 * Runs the drone's main flight screen. It shows the live video view and a Google map side by side
 * and swaps which one fills the screen. Taps, long presses, voice results and dialogs become
 * commands sent through FlightCMD and through the ControlOther object that AeeApplication holds. A
 * refresh thread started in onResume wakes about once a second, reads the telemetry and camera
 * state kept in AeeApplication, and posts UI updates, alerts and the flight track drawing.
 * Waypoints live in mapWayPoint as map markers; upload and download run on worker threads that
 * poll fields set by flyCallback and droneHandler. Many command bursts clear
 * AeeApplication.isHeart first and set it again after the exchange.
 */
package com.norveto.zone.activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.os.Build;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.bean.NEWPTZData;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.service.MyOrientationListener;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.RockerView;
import com.norveto.zone.widget.VerticalSeekBar;
import com.android.gl2jni.AEEPlayView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.speech.util.XmlParser;
import java.util.concurrent.TimeUnit;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.norveto.zone.utils.ToastUtil;
import com.google.android.gms.maps.LocationSource;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.speech.util.FucUtil;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Color;
import android.util.DisplayMetrics;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.SharedPreferencesUtil;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import com.norveto.zone.map.MyCustomTileProvider;
import com.norveto.zone.map.PermissionUtils;
import com.norveto.zone.map.utils.GCJPointer;
import com.norveto.zone.map.utils.WGSPointer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.norveto.zone.bean.DataPackage3;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.utils.Hex;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import java.text.DecimalFormat;
import com.norveto.zone.utils.ToastUtilWarn;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

/**
 * The map arrives through onMapReady after getMapAsync, and the my-location button is handled
 * here. Every view click registered with this activity arrives in onClick, which switches on the
 * view id; popup rows and menu entries are wired to the same method.
 */
public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

	private static final int MAX_WAYPOINT_NUM = 20; //航点最大次数
	private static final int SHOWMSG_DELAY = 1000 * 30; //毫秒
	public static final double PI = 3.14159265358979323;
	/**
	 * Mean earth radius in meters. It has the same value as EARTH_RADIUS and as the literal used
	 * by computeDistanceBetween and toRadiusLatLng.
	 */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;
	private static final int MAXTIME = 20;
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	private boolean mPermissionDenied = false;
	private GoogleMap mMap;
    private MarkerOptions ooAircraft;
	private GpsStatus gpsStatus;
    private Marker mMarkerAircraft;
	private int iTimes=0;
	private long delaySendMsg=330;

	private int screenWidth, screenHeight;

	//飞机数据类型
	List<AirPlanePoint> airPlanePoint=new ArrayList<AirPlanePoint>();
	//航点数据类型
	List<MapWayPoint> mapWayPoint=new ArrayList<MapWayPoint>();

	Geocoder geocoder;
	/**
	 * Flight track polylines. ShowRouteLine and ClearTracks remove them from the map and empty
	 * this list before a new track is drawn.
	 */
	ArrayList<Polyline> APolyline = new ArrayList<Polyline>();
	
	/**
	 * iTVMode and iVideoId hold the last TV output mode and video resolution id seen. The refresh
	 * thread compares them with AeeApplication's camera values and sets bRefreshSize when they
	 * differ, so ShowSize relabels the resolution.
	 */
	private int iTVMode=0;
	private int iVideoId=0;

    private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
    /**
     * Only a cloud grammar build keeps its id. It is stored under grammar_abnf_id, which setParam
     * reads to select the cloud grammar. onCreate sets mEngineType to local before building, so in
     * that path no id is stored.
     */
    private GrammarListener grammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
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
    /**
     * Speech callbacks. Volume, start, end and error only show tips; onResult parses the
     * recognized text into a command number and a confidence and may run ExecCommand.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			showTip(getString(R.string.voice_volume) + volume);
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			if (result != null && !TextUtils.isEmpty(result.getResultString())) {
				String text;
				// Any result type other than json or xml gives empty text, which the length check
				// below skips without acting.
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
				if (text.length() > 0) {
					// 结果格式：命令,置信度
					String[] parts = text.split(",");
					// A text such as take off,85 splits into take off and 85: GetVoiceCommand
					// gives 4 and GetPercent gives 85, which passes the 40 threshold and runs
					// ExecCommand. parts[1] is read without a length check, so the parsed text
					// needs a comma.
					iCommandId = GetVoiceCommand(parts[0]);
					int iPercent = GetPercent(parts[1]);
					Logdb.v("test", "20161013--iPercent=" + iPercent);
					// Confidence of 40 or less only reports the phrase as not recognized.
					// iCommandId has already been overwritten by then, so a later
					// ShowControlDialog confirm would run that command.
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
	}; // 识别回调
	private WifiReceiver wifireceiver;

    private final int SNRMIN = 20;
	private int iStatNum = 0;
	
	private float curHeight=0;//当前高度

	/**
	 * One-shot toast flags, set by the lock menus when a lock change is requested. SetFlightStatus
	 * shows the matching toast once the drone reports that lock state and clears the flag, so each
	 * request produces at most one toast.
	 */
	private boolean bShowLock0=false;
	private boolean bShowLock1=false;
	private boolean bShowLock2=false;
	private int left_bottom_contentWidth;
	private int left_bottom_contentHeight;
	/**
	 * Retry markers. dLwaypoint is 1 while DownloadMap's single automatic retry runs. uLwaypoint
	 * counts upload restarts, and UploadWayPoints gives up once it exceeds 1.
	 */
	private int dLwaypoint = 0;
	private int uLwaypoint = 0;
	/**
	 * UploadWayPoints only logs and returns while this is true, so a second tap cannot start a
	 * parallel upload thread.
	 */
	private boolean isSenPoint=false;//是否处于航点发送中
	/**
	 * Lets the first camera status message set the photo mode icon from the camera's capture mode;
	 * later messages only change it through the state branches.
	 */
	private boolean  isFistInt=true;
	/**
	 * Message code for re-reading camera state, flight parameters and the firmware version. The
	 * refresh thread sends it as the literal 701, two seconds after it forces a reconnect.
	 */
	private final int PARAMETER=701;
	private int 		GET_SETTING =1;
	/**
	 * The handler is bound to the thread that constructs the activity, so the sleeps in its cases
	 * block that thread. Messages come from flightControl, which initData hands this handler to,
	 * from SendMapMsg on worker threads, and from the refresh thread.
	 */
	private Handler droneHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//读取相机状态、飞控参数与版本
				case PARAMETER:
					// isHeart is cleared around each request and set briefly between them. The
					// sleeps space the requests 100 and 200 ms apart, so this case holds the
					// handler thread for about 400 ms, or 300 ms when appStatus is 1.
					AeeApplication.getInstance().isHeart = false;
					camAction = new CameraData(0);
					camAction.GetCameraState();
					FlightCMD.getInstance().SendCameraCommand(camAction);
					AeeApplication.getInstance().ReadFlightPara();
					try {
						AeeApplication.getInstance().isHeart = true;
						Thread.sleep(100);
						AeeApplication.getInstance().isHeart = false;
						FlightCMD.getInstance().GetFlightVersion();
						Thread.sleep(200);
						AeeApplication.getInstance().ReadOtherPara();

						// A second camera state request, with CameraData(2), goes out unless
						// appStatus is 1, which the status case below treats as recording.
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
					// msg.obj must be an Integer. ShowFlyDialog maps 1 and 2 to the two
					// interference messages; any other value shows an empty toast.
					int iDialog = (Integer) msg.obj;
					ShowFlyDialog(iDialog);
				}
				break;
				//相机状态更新
				case 36866:
				{
					// Any camera status message marks the camera as present. That enables the
					// state queries in ReadThread and getCameraState and the card check in
					// CheckSDCard.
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
					// While a capture started by TakePhoto is under way, the shutter keeps its
					// pressed image.
					if (isTakePhoto) {
						mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
					}
					// The first photo count seen only sets the baseline; bFirstInit keeps opening
					// the screen from counting as a new photo. Every later difference sets
					// PhotoChange.
					if (iPhotos != AeeApplication.getInstance().camState.GetPhotoFileNum()) {
						iPhotos = AeeApplication.getInstance().camState.GetPhotoFileNum();
						if (bFirstInit) {
							bFirstInit = false;
						} else {
							PhotoChange = true;
						}
					}
					// appStatus 1 while isRecording is false switches the UI to video mode and
					// starts the recording display through SetRecordState(1), with the clock
					// backdated by the time already recorded.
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
					// appStatus 0 while the recording display is on ends it and plays the record
					// sound.
					if (AeeApplication.getInstance().appStatus == 0 && isRecording) {
						SetRecordState(0);
						break;
					}
					// appStatus 2 is the photo state. The first message after entering it sets
					// bPhotoCreate, which the refresh tick or the shutter handler turns into one
					// shutter sound.
					if (AeeApplication.getInstance().appStatus == 2) {
						if (iAppStatus != AeeApplication.getInstance().appStatus) {
							iAppStatus = AeeApplication.getInstance().appStatus;
							bPhotoCreate = true;
						}
						if (iPhotos != AeeApplication.getInstance().camState.GetPhotoFileNum()) {
							iPhotos = AeeApplication.getInstance().camState.GetPhotoFileNum();
							PhotoChange = true;
						}
						// If the UI is not yet in photo mode, it switches and stops there.
						// Otherwise the shutter shows its ready image unless a capture is in
						// progress.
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
					// None of the branches above matched, so the next entry into state 2 counts as
					// a change again.
					iAppStatus = 0;
				}
				break;
				case 36867:
					// Sequence number of the task the drone last reported. DownloadMap polls
					// iCurTask to know when each requested task has arrived.
					iCurTask = ((TaskInfoData) msg.obj).GetSeqNum();
					break;
				//刷新地图上的航点
				case 36868:
				{
					// Rebuilds the waypoint markers from lstTaskInfo after a download. Index 0 is
					// skipped because task 0 is the home entry. For iCurTask 3 and a list of four
					// entries, the loop draws tasks 1 to 3 labelled 1 to 3. Only the list is
					// cleared here; DownloadMap has already cleared the map.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);
					if (mapWayPoint.size() != 0) {
						mapWayPoint.clear();
					}
					for (int i = 1; i < iCurTask + 1 && AeeApplication.getInstance().lstTaskInfo.size() > i; i++) {
						TaskInfoData data = AeeApplication.getInstance().lstTaskInfo.get(i);
						// Task coordinates are treated as GPS (WGS-84) and converted to GCJ-02 for
						// display, the same conversion used for the phone position and the flight
						// track.
						LatLng latlng = GPSToGCJ02(new LatLng(data.GetLat(), data.GetLng()));
						if (latlng != null) {
							Marker marker = AddMarker(latlng, i);
							BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap("" + i, bitmap));
							MapWayPoint wpmarker = new MapWayPoint(latlng, descriptor, marker);
							wpmarker.setAltitude((int) data.GetHeight());
							wpmarker.setResidenceTime((int) data.GetDelay());
							mapWayPoint.add(wpmarker);
						}
					}
					// Draws the route line through the rebuilt markers when there are at least
					// two.
					RefreshWayPoint();
				}
				break;
				default:
					break;
			}
		}
	};

	private LatLng HomePoint;
	//地图上显示手机所在位置
	public LatLng userLoc=null;

	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Set true by each refresh pass that finds the link alive and false by each pass that does
	 * not. ReadThread waits for it before its first parameter read, and ReadFlightParaThread reads
	 * only while it holds.
	 */
	public boolean bRead=false;


    // 用户语音
    private SpeechRecognizer mAsr;
    // 缓存
    private SharedPreferences mSharedPreferences;
    /**
     * Recognizer result format. onResult parses json and xml and treats any other value as no
     * result.
     */
    private String mResultType = "json";
    private  final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
    private final String GRAMMAR_TYPE_ABNF = "abnf"; // 识别语法类型
    private final String GRAMMAR_TYPE_BNF = "bnf";
    /**
     * Either cloud or local. onCreate sets local before InitGrammar, which decides the branch
     * setParam takes and whether grammarListener stores a grammar id.
     */
    private String mEngineType = "cloud";
    private String mContent;
    private String mLocalGrammar = null;
    private String mLocalLexicon = null;
    private String mCloudGrammar = null;
    private Toast mToast;
    /**
     * Directory, under external storage, where the local grammar build is written and later read
     * by the recognizer.
     */
    private String grmPath = Environment.getExternalStorageDirectory().getAbsolutePath()
		+ "/msc/test";
    
    /**
     * Set once tasks have been written to the drone or read from it. While it is true, deleting a
     * single waypoint in the point editor clears all of them instead.
     */
    public boolean bSendTask=false;
    public boolean bMapDefine=false;
    public boolean bStart=false;
    public int iTaskCount=0;
	private boolean bStop=false;
    /**
     * Starts at -1 before any report. Both flyCallback.dloadWayP and message 36867 write it.
     */
    private int iCurTask=-1;//已完成飞行的航点序号

    /** From API 31 the GpsStatus calls throw: the same count (SNR, i.e. C/N0, of at least 20) from GnssStatus. */
    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            int n = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) if (status.getCn0DbHz(i) >= 20) n++;
            iStatNum = n;
            tvHomeStar.setText(n + "");
        }
    };

	/**
	 * Used below API 31. Each event reads the current GpsStatus and shows the count that
	 * updateGpsStatus derives from it.
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			GpsStatus gpsStatus = locMan.getGpsStatus(null);
			String stastus = "" + updateGpsStatus(event, gpsStatus);
			tvHomeStar.setText(stastus);
		}
	};

	/**
	 * Reused buffer of satellites that passed the SNR test; only its size is read, as the count.
	 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
	//定位监听
	public final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Scaled to degrees times 10^7 for the integer packet, so 22.5 degrees becomes
				// 225000000. A longitude of at most 180 gives 1.8 billion, which stays inside the
				// int range.
				double lat = location.getLatitude() * 1E07;
				double lon = location.getLongitude() * 1E07;
				// Only the first fix converts to GCJ-02, centres the map at zoom 14 and installs
				// the location source. Later fixes do not update userLoc.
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
				// Each fix updates the follow-me parameters when fmpara exists: position,
				// altitude, and the fix accuracy passed to setfYaw, followed by SetContent.
				if (AeeApplication.getInstance().fmpara != null) {
					AeeApplication.getInstance().fmpara.SetXY((int) lat, (int) lon);
					AeeApplication.getInstance().fmpara.SetAlt((float) location.getAltitude());
					AeeApplication.getInstance().fmpara.setfYaw(location.getAccuracy());
					System.out.println("fYaw=" + location.getAccuracy());
					AeeApplication.getInstance().fmpara.SetContent();
					// While the drone reports follow-me, each new fix sets bEnableFollowMe again.
					if (bFollowMe) {
						AeeApplication.getInstance().bEnableFollowMe = true;
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Turning the provider off resets the satellite count, so executeOperate refuses to
			// start follow-me until fixes return.
			iStatNum = 0;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};


	private static final int COMMAND_DELAY = 128; //发送命令间隔

	private int itest=0;

	private long iFlightState=0;//飞行状态
	private int iConnectType=0;//连接状态
	private int iFlying=0;
	private int iTakeOff=0;

	private int iLanding=0;
	private int itest1=0;
	/**
	 * Time at which a camera command last cleared needCRC. The refresh pass sets needCRC again
	 * once 30 s have passed since then.
	 */
	private long lngCrcTime=0;
	private int iAppStatus=0;//镜头录像拍照状态
	private int iPhotos=0;//镜头拍照数量
	private boolean PhotoChange=false;//照片是否发生变化
	private int iPhotoMode=0;//镜头拍照模式（单拍|连拍）
	private int iLockState=0;//锁定状态

	static final double EARTH_RADIUS = 6.371009E06;
	private static final int MAX_POINT_NUM = 3;
	private static final int SHOW_ALARM_MSG_DELAY = 500;
	private LinearLayout ControlLayout;
	private RockerView ControlViewUtils;
	/**
	 * Six battery segment images, filled by InitBattery and redrawn by ShowBattery.
	 */
	private ImageView[] ImgBattery;
	private TextView NameSpeed;
	private EditText airDelay;
	private EditText airHight;
	private PopupWindow airPointLineWindow;
	private PopupWindow airPointWindow;
	private Button airSure;
	private String[] arymsg;
	private String[] arymsg_add;
	private TextView attributeValue;
	private SeekBar attributeValueSeekBar;
	private ImageView battery;
	CameraData camAction;
	private Button dialogButtonOk;
	private TextView dialogDel;
	private TextView dialogTitle;
	public AEEPlayView glview;
	private int iPatch;
	LayoutInflater inflater;
	private ImageView iv_bracket;
	private ImageView iv_pothook;
	private LinearLayout layoutAirplanLine;
	private ImageView libary;
	private LinearLayout llt_bracket;
	private LinearLayout llt_pothook;
	private LocationManager locMan;
	private LinearLayout mAzimuthLock_layout;
	private LinearLayout mBattery_layout;
	private LinearLayout mBottom_layout;
	private View mContentView;
	private View mControlView;
	private LinearLayout mDrone_frame_top;
	private FrameLayout mDrones_surface;
	private LinearLayout mFollowme_layout;
	private View mFunction;
	private LinearLayout mHomelock_layout;
	private ImageView mIv_back;
	private ImageView mIv_backToHome;
	private ImageView mIv_clear;
	private ImageView mIv_controll;
	private ImageView mIv_help;
	private ImageView mIv_inward;
	private ImageView mIv_libary;
	private ImageView mIv_lockstate;
	private ImageView mIv_photo_mode;
	private ImageView mIv_setting;
	private ImageView mIv_smart_fly;
	private ImageView mIv_startOrStopRecord;
	private ImageView mIv_takeoff;
	private ImageView mIv_video_mode;
	private ImageView mIv_voice;
	private ImageView mIv_wayPointSetting;
	private View mLockModeView;
	private LinearLayout mLockMode_layout;
	private LinearLayout mLockMode_layout2;
	private PopupWindow mLockPopupWindow;
	private PopupWindow mMap_PopupWindow;
	private RelativeLayout mMap_content_layout;
	private Marker mMarkerPlane;
	private LinearLayout mOprate_layout;
	private ScaleAnimation mPopupAnimation;
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindow01;
	private ProgressDialog mProgress;
	private LinearLayout mRecord_time_layout;
	private View mRootView;
	private Sound mSound;
	private LinearLayout mSphere_layout;
	private VerticalSeekBar mVertival_seekbar;
	private int mVideoHeight;
	private int mVideoWidth;
	private PopupWindow mWayPoint_PopupWindow;
	private LinearLayout mWaypoint_layout;
	protected int mXDirection;
	private View mapTypeView;
	private View mapview;
	private ImageView miv_maptype;
	private ImageView miv_wifiStatus;
	private Marker mkEnd;
	private Marker mkStart;
	private TextView mtv_para;
	private TextView mtv_recordtime;
	private MyOrientationListener myOrientationListener;
	private ImageView operate;
	private ImageView photoMode;
	private PopupWindow photoPop;
	PopupWindow pwMessage;
	private TextView resolution;
	private ReadThread rthread;
	private TextView tvBatteryTime;
	private TextView tvDistances;
	private TextView tvHigh;
	private TextView tvHomeStar;
	private TextView tvInfo;
	private TextView tvSpeed;
	private TextView tvStar;
	private TextView tvvSpeed;
	private ImageView videoMode;
	private TextView videoTime;
	private View wayPointSettingView;
	private TextView waypointResidenceTime;
	private SeekBar waypointResidenceTimeSeekBar;
	private TextView waypointSpeed;
	private SeekBar waypointSpeedSeekBar;
	private ImageView wifiSignal;
	private boolean isRecording = false;
	private boolean bPhotoMode = false;
	private boolean isMapBig = false;
	private boolean isSurfaceViewBig = true;
	/**
	 * Voice command number from GetVoiceCommand: 1 to 9, or 0 when the words matched nothing.
	 * ExecCommand acts on it.
	 */
	public int iCommandId = 0;
	public String strRTSP = "";
	public boolean bEnableVoice = false;
	public int iLastState = -1;
	public String strVoice = "";
	public String strResult = "";
	/**
	 * Start time of the recording clock in milliseconds; 0 means no recording display.
	 */
	private long iRecordStart = 0L;
	public long lVoiceStart = 0L;
	private boolean isRunListen = false;
	/**
	 * Generation counter for ThreadRefresh. Each new loop takes the next value, and any older loop
	 * stops when it sees the value changed. volatile makes that change visible across threads.
	 */
	private volatile int iRefreshGen = 0;
	String strVideoTime = "";
	private int iValidTime = 20;
	/**
	 * Last Wi-Fi RSSI in dBm read by the refresh thread; refreshTitleStatus maps it to a signal
	 * icon.
	 */
	private int wifiRssi = 0;
	private int iFlyState = 0;
	private int currentMode = 0;
	AEEControlData sendPlaneData = new AEEControlData(NEWPTZData.TYPE[1], null);
	boolean hasGoogleService = false;
	private List<DraggableCircle> mCircles = new ArrayList<>(1);
	private boolean bRefreshSize = false;
	private boolean bReturnHome = false;
	private boolean bFollowMe = false;
	private boolean bFlyRound = false;
	private boolean bWayPoint = false;
	Bitmap bitmap=null;
	/**
	 * Stick mode. createControllPopupWindow toggles it between 3, with the on-screen sticks shown,
	 * and 1, with them hidden; it starts at 0. onKeyDown swallows the back key when it is 2.
	 */
	private int iSeleMode=0;
	/**
	 * Per-waypoint flags, 20 entries. ClearWayPoint and the point editor's delete zero them, and
	 * NeedSyncData requires all of them to be nonzero.
	 */
	public int[] aryDronePoint=new int[20];
	List<AirPlanePoint> AryPlanePoint=new ArrayList<AirPlanePoint>();
	List<AirPlanePoint> AryWayPoint=new ArrayList<AirPlanePoint>();
	/**
	 * Flight track points in GCJ-02. The refresh pass fills the list while iFlyState is 1 and
	 * clears it at landing.
	 */
	List<LatLng> lsFlightLine=new ArrayList<LatLng>();
	/**
	 * Reused options for the track polyline; ShowRouteLine empties and refills its points on each
	 * redraw.
	 */
	PolylineOptions trackLineOptions=new PolylineOptions();
	Polyline plTrackLine=null;
	/**
	 * Set when a track starts, so that the first pass after landing places the end marker exactly
	 * once.
	 */
	private boolean bDrawLine=false;
	//绘制地图航线图
	List<LatLng> routes =new ArrayList<LatLng>();
	List<MarkerOptions> routesMark =new ArrayList<MarkerOptions>();
	/**
	 * Shared options for the waypoint route line. RefreshWayPoint, drag end, RemoveWayPoint and
	 * drawPolygon clear its points before refilling. AddRoute and AddLine append to whatever it
	 * already holds.
	 */
	PolylineOptions lineOptions=new PolylineOptions();
	/**
	 * Route polylines added by AddRoute, AddLine, drag end and drawPolygon. ClearLine removes all
	 * of them from the map; pline is tracked separately.
	 */
	List<Polyline> lsLine=new ArrayList<Polyline>();
	Polyline  pline=null;
	BitmapDescriptor bdAirplane=null;
	private int currentLockMode=0;//锁状态
	private boolean bFirstInit=true;
	private boolean bPhotoCreate=false;
	int iCardState = 0;
	int iStartNum=0;
	public boolean bWayPointRefresh=true;
	private boolean isRunMap=false;//地图页面是否运行
	private int pointNUmberc = 0;
	int wifistate = 0;
	private int iCurSeq=-1;//已上传航点数
	/**
	 * Set by flyCallback.uploadWayP together with iCurSeq. UploadWayPoints clears it when it
	 * handles the request, so each request is acted on once.
	 */
	private  boolean IsiCurSeq=false;
	/**
	 * Counts syncDroneData refreshes since the last fence warning; a warning is shown only once
	 * the count has passed 6.
	 */
	private int limit_max_show_time=0;
	private boolean isShowWifiHint=false;
	/**
	 * Index of the alert ShowAlert last showed, used by its repeat throttle.
	 */
	private int currentIdx = -1;
	/**
	 * Alert ids, as decimal strings, that the user dismissed with cancel in showMessageDialog.
	 * ShowAlert stays silent for them from then on.
	 */
	private HashSet<String> noArmHashset = new HashSet<String>();
	/**
	 * Gets the sequence number the drone asks for during upload and the task id received during
	 * download. Both methods only set fields that the worker threads poll.
	 */
	FlyCallback flyCallback = new FlyCallback() {
		@Override
		public void uploadWayP(int seq) {// 上传航点
			iCurSeq=seq;
			IsiCurSeq=true;
		}

		@Override
		public void dloadWayP(int taskId) {// 下载航点(任务点)
			iCurTask = taskId;
		}
	};
	private boolean
			mIsVideoSizeKnown = false,
			mIsVideoReadyToBePlayed = false;
	
	boolean            isTakePhoto=false;//拍照状态为false
	private boolean isContinuousSelect=false;
	//拍照模式选择：连拍、定时、单拍
	View.OnClickListener photoModeOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			isContinuousSelect = false;
			int id = view.getId();
			if (id == R.id.tv_brust_mode) {
				// Already in burst mode: only the popup closes and no command is sent.
				if (AeeApplication.getInstance().iPhotoCaptureMode == 1) {
					photoPop.dismiss();
					return;
				}
				mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
				CameraData data = new CameraData();
				// Burst switch on the UI thread. It pauses isHeart, waits 158 ms, clears needCRC
				// and stamps lngCrcTime so the refresh pass restores it 30 s later, then sends
				// camera photo mode 2.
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
				// The local iPhotoMode uses 0 for single and 1 for burst, while the camera
				// commands sent use 1 and 2.
				iPhotoMode = 1;
			} else if (id == R.id.tv_interval_mode) {
				// Interval mode only changes an icon and sets isContinuousSelect; popPhotoWindow
				// hides this entry.
				photoMode.setImageResource(R.drawable.btn_time_lapse_h);
				isContinuousSelect = true;
				photoPop.dismiss();
			} else if (id == R.id.tv_signal_shot) {
				if (AeeApplication.getInstance().iPhotoCaptureMode == 0) {
					photoPop.dismiss();
					return;
				}
				mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
				// Single-shot switch. Unlike burst, it sends first and then waits 158 ms before
				// checking whether the mode took.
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
			// The slider's 0 to 50 range from initView maps to pitch 103 to 153, so the initial 25
			// gives 128. Each change sets the pitch and calls SetContent right away.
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

	private static final String TWO_POINT_ZERO = "00";

	public AeeDroneMapActivity(){
	}

    /**
     * Lets worker threads hand results to droneHandler, so the marker work in its cases runs on
     * the handler's thread. Nothing is sent if the handler is null.
     */
    private void SendMapMsg(int what, Object obj, int arg1)
    {
        if (droneHandler != null)
        {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            droneHandler.sendMessage(msg);
        }
    }

    /**
     * Starts one capture and waits on the calling thread for appStatus 2. It returns false at once
     * when appStatus is already 1 or 2, and true only if the camera reached 2 within the wait.
     */
    public boolean TakePhoto()
    {
        int iRet = 0;
        camAction = new CameraData(3);
        int iState = AeeApplication.getInstance().appStatus;
        if (iState == 2 ||
                iState == 1)
        {
            return false;
        }
        FlightCMD.getInstance().SendCameraCommand(camAction);
        // After the first send it waits 128 ms, then polls every 128 ms for at most 18 rounds,
        // resending in the first 3. The worst case is 19 waits, about 2.4 s, and four sends in
        // all.
        int continueCount = 0;
        try
        {
            Thread.sleep(128);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // Wait for the camera to report status 2, resending the command a few times
        while (AeeApplication.getInstance().appStatus != 2)
        {

            try
            {
                Thread.sleep(128);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            if (continueCount < 3)
            {
                FlightCMD.getInstance().SendCameraCommand(camAction);
            }


            continueCount++;

            if (continueCount > 17)
            {
                break;
            }

        }
        Logdb.v("test", "20170424----------take photo delay end");
        iState = AeeApplication.getInstance().appStatus;
        if (iState == 2)
        {
            iRet = 1;
        } else
        {
            iRet = 0;
        }

        if (iRet > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void InitBattery()
    {
        // Must run before the first ShowBattery; onCreate calls it after the layout is set.
        ImgBattery = new ImageView[6];
        ImgBattery[0] = (ImageView) findViewById(R.id.battery1);
        ImgBattery[1] = (ImageView) findViewById(R.id.battery2);
        ImgBattery[2] = (ImageView) findViewById(R.id.battery3);
        ImgBattery[3] = (ImageView) findViewById(R.id.battery4);
        ImgBattery[4] = (ImageView) findViewById(R.id.battery5);
        ImgBattery[5] = (ImageView) findViewById(R.id.battery6);
    }

    private void ShowBattery()
    {
        // Converts the battery percent to the index of the top visible segment: above 89 gives 5,
        // above 74 gives 4, above 59 gives 3, above 44 gives 2, above 30 gives 1, above 15 gives
        // 0, and anything lower gives -1.
        int iGrid = 0;
        int iCount = 6;
        Logdb.v("test", "20170228------battery="+AeeApplication.getInstance().iBatteryPercent);
        if (AeeApplication.getInstance().iBatteryPercent > 89)
        {
            iGrid = 5;
        } else if (AeeApplication.getInstance().iBatteryPercent > 74)
        {
            iGrid = 4;
        } else if (AeeApplication.getInstance().iBatteryPercent > 59)
        {
            iGrid = 3;
        } else if (AeeApplication.getInstance().iBatteryPercent > 44)
        {
            iGrid = 2;
        } else if (AeeApplication.getInstance().iBatteryPercent > 30)
        {
            iGrid = 1;
        } else if (AeeApplication.getInstance().iBatteryPercent > 15)
        {
            iGrid = 0;
        } else
        {
            iGrid = -1;
        }
        // Index 0 or -1 uses the pack_up image, 1 uses battery_low, and higher values use
        // battery_normal. Segments up to iGrid are visible, so 80 percent shows five normal
        // segments and 10 percent shows none.
        for (int i=0; i<iCount; i++)
        {
            if (iGrid <= 0)
            {
                ImgBattery[i].setImageDrawable(getResources().getDrawable(R.drawable.pack_up));
            }
            else if (iGrid == 1)
            {
                ImgBattery[i].setImageDrawable(getResources().getDrawable(R.drawable.battery_low));
            }
            else
            {
                ImgBattery[i].setImageDrawable(getResources().getDrawable(R.drawable.battery_normal));
            }

            if (i <= iGrid)
            {
                ImgBattery[i].setVisibility(View.VISIBLE);
            }
            else
            {
                ImgBattery[i].setVisibility(View.INVISIBLE);
            }
        }

    }

    // Rough remaining flight time estimate from battery, distance and height
    public int GetHowLongFly(int iDistance, int iHeight)
    {
        int iBatterTime = 0;
        int iValidBatter = AeeApplication.getInstance().iBatteryPercent;
        int iFighterDistance = iDistance;
        int iValidHeight = iHeight;

        if (iFighterDistance < 0)
        {
            iFighterDistance = 0;
        }

        if (iValidHeight < 0)
        {
            iValidHeight = 0;
        }

        // The percent is cut to whole steps of 5, each worth 60. With 80 percent that gives 960;
        // 400 m of distance subtracts 400/80 = 5 for 955, and 50 m of height subtracts 50/10 = 5
        // for 950. 950/60 returns 15. Negative inputs count as 0, and the result can still go
        // below zero.
        iBatterTime = iValidBatter / 5 * 60;

        iBatterTime = iBatterTime - iFighterDistance / 80;

        iBatterTime = iBatterTime - iValidHeight / 10;


        return iBatterTime / 60;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The alert text arrays are indexed by ShowAlert and SetFlightStatus, so they are loaded
        // before any view work.
        arymsg = new String[0];
        arymsg = getResources().getStringArray(R.array.alert_msg);
        arymsg_add = new String[0];
        arymsg_add = getResources().getStringArray(R.array.alert_msg_add);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSound = new Sound(this);
        mRootView = View.inflate(this, R.layout.activity_drones_map, null);
        setContentView(mRootView);
        // Obtains the FlightCMD instance before initData reads FlightCMD.flightControl.
        FlightCMD.getInstance();
        isGooglePlayServiceAvailable(this);
        // initView must run first. initData and initListener use the views it finds, and
        // ThreadRefresh writes to them later.
        initView();
        initData();
        initListener();
        InitBattery();

        mControlView = View.inflate(this, R.layout.layout_view_control, null);
        // The stick overlay starts hidden inside ControlLayout; ShowControlRocker re-adds it when
        // it is shown.
        ControlViewUtils = new RockerView(this, mControlView);
        ControlLayout = (LinearLayout) findViewById(R.id.layoutControlSurface);
        ControlLayout.setVisibility(View.GONE);
        ControlLayout.addView(mControlView);

        mVertival_seekbar.setOnSeekBarChangeListener(seekBarListener);

        // Voice runs while the button is held. The long press starts listening, and the touch
        // listener stops on ACTION_UP. The touch listener returns false so the long press still
        // fires.
        mIv_voice.setOnLongClickListener(new OnLongClickListenerImpl());
        mIv_voice.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.d("TAG", "onTouch execute, action " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP && bEnableVoice)
                {
                    bEnableVoice = false;
                    StopVoice();
                }
                return false;
            }
        });

        try
        {
            // Without location permission the request throws a SecurityException, which is
            // swallowed here; onRequestPermissionsResult registers again once permission is
            // granted. Fixes come every 1000 ms with no distance filter.
            locMan = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);

            // Above API 30 the satellite count comes from GnssStatus, and below it from GpsStatus.
            // onDestroy tears down the same branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) locMan.registerGnssStatusCallback(gnssCallback, null);
            else locMan.addGpsStatusListener(statusListener);
        } catch (Exception ex)
        {

        }
        initMap();

        mMap_content_layout.setVisibility(View.VISIBLE);

        // ReadThread starts now but waits until a refresh pass sets bRead.
        rthread = new ReadThread(this);
        rthread.start();

        // The speech utility is set up with the app id from resources before the recognizer is
        // created.
        SpeechUtility.createUtility(this, "appid" + "=" + getString(R.string.app_id)
                + "," + "force_login" + "=true" + "," + "engine_mode" + "=" + "msc");
        mAsr = SpeechRecognizer.createRecognizer
                (this, mInitListener);

        mLocalLexicon = "测试\n";
        mLocalGrammar = FucUtil.readFile(this, "call.bnf", "utf-8");
        mCloudGrammar = FucUtil
                .readFile(this, "grammar_sample.abnf", "utf-8");
        mSharedPreferences = getSharedPreferences(getPackageName(),
                MODE_PRIVATE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Local engine: InitGrammar builds the BNF grammar read from call.bnf into grmPath, and
        // grammarListener does not store an id.
        mEngineType = "local";
        InitGrammar();
        lsFlightLine.clear();
        getCameraState();
    }
    public int InitGrammar()
    {
        // Builds from the local grammar text whatever mEngineType is. A nonzero return is the SDK
        // error code and is also shown as a tip.
        mContent = new String(mLocalGrammar);
        mAsr.setParameter("params", null);
        mAsr.setParameter("text_encoding", "utf-8");
        mAsr.setParameter("engine_type", mEngineType);
        mAsr.setParameter("grm_build_path", grmPath);
        mAsr.setParameter("asr_res_path", getResourcePath());
        int ret = mAsr.buildGrammar("bnf", mContent, grammarListener);
        if (ret != 0)
        {
            showTip("error code:=" + ret);
        }
        return ret;
    }
    /**
     * Posts to the UI thread because recognizer callbacks and worker threads call it. A single
     * Toast is reused, so a new tip replaces the current text.
     */
    private void showTip(final String tip)
    {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                mToast.setText(tip);
                mToast.show();
            }
        });
    }
    /**
     * Configures the recognizer before each listening session. Cloud needs the grammar id saved by
     * grammarListener and returns false without it; local always returns true. Each session's
     * audio is saved as asr.wav under external storage.
     */
    public boolean setParam()
    {
        boolean result = false;
        mAsr.setParameter("params", null);
        mAsr.setParameter("engine_type", mEngineType);
        if ("cloud".equalsIgnoreCase(mEngineType))
        {
            String grammarId = mSharedPreferences
                    .getString("grammar_abnf_id", null);
            if (TextUtils.isEmpty(grammarId))
            {
                result = false;
            } else
            {
                mAsr.setParameter("result_type", mResultType);
                mAsr.setParameter("cloud_grammar", grammarId);
                result = true;
            }
        } else
        {
            mAsr.setParameter("asr_res_path", getResourcePath());
            mAsr.setParameter("grm_build_path", grmPath);

            mAsr.setParameter("result_type", mResultType);
            mAsr.setParameter("local_grammar", "call");
            mAsr.setParameter("mixed_threshold", "30");
            result = true;
        }

        mAsr.setParameter("audio_format", "wav");
        mAsr.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/asr.wav");


        return result;
    }

    /**
     * Path to the bundled asr/common.jet resource in assets, in the form the speech SDK expects
     * for local recognition.
     */
    private String getResourcePath()
    {
        StringBuffer tempBuffer = new StringBuffer();
        tempBuffer.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }

    /**
     * Called once, on the first fix. The button listener returns true, which consumes the click so
     * the camera stays put. The custom location source pushes the converted userLoc when the layer
     * activates, so the my-location layer shows the GCJ-02 position.
     */
    private void changePhoneLocation()
    {
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
        {
            @Override
            public boolean onMyLocationButtonClick()
            {
                return true;
            }
        });

        mMap.setLocationSource(new LocationSource()
        {
            @Override
            public void activate(LocationSource.OnLocationChangedListener listener)
            {
                Location location = new Location("gps");
                location.setLatitude(userLoc.latitude);
                location.setLongitude(userLoc.longitude);
                listener.onLocationChanged(location);
                Log.i("AEE", "activate=" + location.getLatitude() + "//" + location.getLongitude());
            }

            @Override
            public void deactivate()
            {

            }
        });
    }

    private class OnLongClickListenerImpl implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            // While the refresh loop reports no link (bStop), the long press is not consumed and
            // voice does not start.
            if (bStop)
            {
                return false;
            }
            if (!bEnableVoice)
            {
                bEnableVoice = true;
                StartVoice();
            }
            return true;
        }
    }

    /**
     * Returns the last known GPS fix, or the network one when GPS has none; either can be null.
     */
    public static Location getLocation(Context context)
    {
        LocationManager mgr = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        Location l = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (null != l)
        {
            return l;
        } else
        {
            return mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    // Counts satellites with a usable signal (SNR >= 20); other events keep the last count
    private int updateGpsStatus(int event, GpsStatus status)
    {
        // A null status zeroes the count. Events other than satellite status return the previous
        // count unchanged.
        if (status == null)
        {
            iStatNum = 0;
        } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
        {

            int iStatMx = status.getMaxSatellites();
            Iterator<GpsSatellite> it = status.getSatellites().iterator();
            numSatelliteList.clear();
            int count = 0;
            // Stops after counting one more entry than getMaxSatellites reports. Satellites under
            // 20 SNR are skipped without counting.
            while (it.hasNext() && count <= iStatMx)
            {
                GpsSatellite gs = it.next();
                Logdb.v("test", "20160729 -----SNR="+gs.getSnr());
                if  (gs.getSnr()<20.0f)
                {
                    continue;
                }
                numSatelliteList.add(gs);
                count++;
            }
            iStatNum = numSatelliteList.size();
        }

        return iStatNum;
    }

    private void SetFlightStatus()
    {
        // aryDroneAction follows PrintState1's labels, with index 0 as motor unlock. A 1 there
        // sets iFlyState and bStartSaveRecord, 0 clears both, and any other value leaves them as
        // they were.
        if (AeeApplication.getInstance().aryDroneAction[0] == 1)
        {
            iFlyState = 1;
            AeeApplication.getInstance().bStartSaveRecord = true;

        } else if (AeeApplication.getInstance().aryDroneAction[0] == 0)
        {
            iFlyState = 0;
            AeeApplication.getInstance().bStartSaveRecord = false;

        }

        if (AeeApplication.getInstance().aryDroneAction[1] == 1)
        {
            iFlying = 1;
        } else
        {
            iFlying = 0;
        }

        if (AeeApplication.getInstance().aryDroneAction[2] == 1)
        {
            iTakeOff = 1;
        } else
        {
            iTakeOff = 0;
        }

        if (AeeApplication.getInstance().aryDroneAction[3] == 1)
        {
            iLanding = 1;
        } else
        {
            iLanding = 0;
        }

        if (AeeApplication.getInstance().aryDroneAction[4] == 1)
        {
            bReturnHome = true;
        } else
        {
            bReturnHome = false;
        }


        if (AeeApplication.getInstance().aryDroneAction[5] == 1)
        {
            bFollowMe = true;
        } else
        {
            bFollowMe = false;
        }


        if (AeeApplication.getInstance().aryDroneAction[6] == 1)
        {
            bFlyRound = true;
        } else
        {
            bFlyRound = false;
        }

        if (AeeApplication.getInstance().aryDroneAction[9] == 1)
        {
            bWayPoint = true;
        } else
        {
            bWayPoint = false;
        }

        // Index 7 takes precedence over 8. Each lock toast shows only if the menu raised the
        // matching bShowLock flag, and the flag is then cleared so it shows once.
        if (AeeApplication.getInstance().aryDroneAction[7] == 1)
        {
            if (bShowLock1)
            {
                ToastUtil.showInfoCenter(arymsg[27], true);
                bShowLock1 = false;
            }
            iLockState = 1;
        } else if (AeeApplication.getInstance().aryDroneAction[8] == 1)
        {
            if (bShowLock2)
            {
                ToastUtil.showInfoCenter(arymsg[28], true);
                bShowLock2 = false;
            }
            iLockState = 2;
        } else
        {
            if (bShowLock0)
            {
                iLockState = 0;
                ToastUtil.showInfoCenter(getString(R.string.lock_cancle), true);
                bShowLock0 = false;
            } else
            {
                iLockState = 0;
            }

        }

        // The lock icon follows the same precedence as the state above.
        if (AeeApplication.getInstance().aryDroneAction[7] == 1)
        {

            mIv_lockstate.setImageResource(R.drawable.lock1);
        } else if (AeeApplication.getInstance().aryDroneAction[8] == 1)
        {
            mIv_lockstate.setImageResource(R.drawable.home_lock);
        } else
        {
            mIv_lockstate.setImageResource(R.drawable.nolock);
        }

    }

    public void StartVoice()
    {
        // When setParam returns false (cloud engine with no saved grammar id), listening is
        // skipped without a tip.
        boolean result = setParam();
        if (!result)
        {
            return;
        }

        mAsr.startListening(mRecognizerListener);
    }

    public void StopVoice()
    {
        mAsr.stopListening();

    }

    public void ExecCommand()
    {
        // Commands 1 to 3 drive the camera by simulating the same button clicks a user makes.
        // While appStatus is 1 only stop (3) is allowed.
        if (iCommandId > 0 && iCommandId < 4)
        {
            if (AeeApplication.getInstance().appStatus == 1 && iCommandId != 3)
            {
                ToastUtil.showInfoCenter(getString(R.string.please_stop_record), true);
                return;
            }
            // Record: video mode, then the shutter, which starts recording through the onClick
            // record branch.
            if (iCommandId == 1)
            {

                {
                    onClick(mIv_video_mode);
                    onClick(mIv_startOrStopRecord);
                }

            } else if (iCommandId == 2)
            {

                // Photo: the mode click opens the photo popup and the shutter takes a picture; the
                // popup is dismissed afterwards.
                onClick(mIv_photo_mode);
                onClick(mIv_startOrStopRecord);
                photoPop.dismiss();
            } else if (iCommandId == 3)
            {
                // Stop acts only while recording; the shutter click in video mode ends it.
                if (!isRecording)
                {
                    return;
                }
                onClick(mIv_video_mode);
                onClick(mIv_startOrStopRecord);
                bPhotoMode = false;
            }
        } else if (iCommandId == 4)
        {
            // Take off (4) runs only when not armed and land (5) only when armed. Both open the
            // confirmation dialog through mIv_takeoff, whose confirm toggles ControlOther's fly
            // state.
            if (iFlyState == 1)
            {
                return;
            }
            onClick(mIv_takeoff);
        } else if (iCommandId == 5)
        {
            if (iFlyState == 0)
            {
                return;
            }

            onClick(mIv_takeoff);

        } else if (iCommandId == 6)
        {
            if (iFlyState == 0)
            {
                return;
            }
            // Return home (6) needs an armed drone and opens the same dialog as the return button.
            onClick(mIv_inward);
        } else if (iCommandId == 7)
        {
            // Save, clear and download (7 to 9) call the waypoint routines directly, without a
            // dialog.
            SaveTaskToPlane();
        } else if (iCommandId == 8)
        {
            ClearWayPoint();
        } else if (iCommandId == 9)
        {
            DownloadMap();
        }
    }

    /**
     * Display text for commands 1 to 6. Commands 7 to 9 and 0 fall to the not-recognized text.
     */
    private String GetShowCommand(int iCommand)
    {
        String CmdMeaning = "";

        switch (iCommand)
        {
            case 1:
                CmdMeaning = getString(R.string.voice_action_record);
                break;
            case 2:
                CmdMeaning = getString(R.string.voice_action_photo);
                break;
            case 3:
                CmdMeaning = getString(R.string.voice_action_stop);
                break;
            case 4:
                CmdMeaning = getString(R.string.voice_action_flyup);
                break;
            case 5:
                CmdMeaning = getString(R.string.voice_action_flydown);
                break;
            case 6:
                CmdMeaning = getString(R.string.voice_action_return);
                break;
            default:
                CmdMeaning = getString(R.string.voice_action_noreg);
                break;
        }
        return CmdMeaning;
    }

    public static String replaceBlank(String str)
    {
        String dest = "";
        if (str != null)
        {
            // The pattern also matches empty runs, so replaceAll strips every whitespace
            // character: " 8 5 " becomes "85". null gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private int GetPercent(String oPercent)
    {
        int iType = 0;
        // Confidence text becomes an int after whitespace is removed. Anything unparsable is
        // logged and yields 0, which the 40 threshold in onResult rejects.
        try
        {
            iType = Integer.valueOf(replaceBlank(oPercent));
        } catch (NumberFormatException e)
        {
            Logdb.v("test", "20161013----------iType" + e.getMessage());
        }

        return iType;
    }

    public int GetVoiceCommand(String sWords)
    {

        int iRet = 0;

        char[] msg = sWords.toCharArray();
        char[] tmp_msg = new char[4];
        int l = 0;
        // Collect up to four non-Latin characters before the first ideographic full stop
        for (int i = 0; i < msg.length; i++)
        {
            if (msg[i] == '。')
            {
                break;
            }

            if (msg[i] > 255)
            {
                tmp_msg[l] = msg[i];
                l++;
            }
            if (l > 3)
            {
                break;
            }
        }

        // The whole phrase must match, ignoring case. "TAKE OFF" gives 4, "Return" reaches the
        // sixth branch and gives 6, and unknown text gives 0.
        if (sWords.equalsIgnoreCase("Video"))
        {
            iRet = 1;
        } else if (sWords.equalsIgnoreCase("take a picture"))
        {
            iRet = 2;
        } else if (sWords.equalsIgnoreCase("stop"))
        {
            iRet = 3;
        } else if (sWords.equalsIgnoreCase("take off"))
        {
            iRet = 4;
        } else if (sWords.equalsIgnoreCase("landing"))
        {
            iRet = 5;
        } else if (sWords.equalsIgnoreCase("take off") || sWords.equalsIgnoreCase("Return"))
        {
            iRet = 6;
        } else if (sWords.equalsIgnoreCase("save"))
        {
            iRet = 7;
        } else if (sWords.equalsIgnoreCase("Clear"))
        {
            iRet = 8;
        } else if (sWords.equalsIgnoreCase("map"))
        {
            iRet = 9;
        }

        return iRet;
    }

    // Maps an alert code to the index of its sound clip
    private void PlayAlertSound(int iAlert)
    {
        int iVoice = -1;
        final int iAlertMsg = 15;
        // The position in this 15-entry table is the sound index. Alert 19 sits at position 2 and
        // plays sound 2; an alert not in the table, such as 5, plays nothing.
        int aryAlert[] = {3, 10, 19, 1, 16, 17, 18, -1, -2, -3, 2, 20, 23, 24, 22};

        for (int i = 0; i < iAlertMsg; i++)
        {
            if (iAlert == aryAlert[i])
            {
                iVoice = i;
                break;
            }
        }

        if (iVoice >= 0)
        {
            mSound.play(iVoice, 1, 0);
        }

    }

    public void ShowControlRocker(boolean show)
    {
        if (show)
        {
            // removeAllViews before addView keeps mControlView from being added twice, since a
            // view can have only one parent.
            ControlLayout.removeAllViews();
            ControlLayout.addView(mControlView);
            ControlLayout.setVisibility(View.VISIBLE);


        } else
        {
            ControlLayout.removeAllViews();
            ControlLayout.setVisibility(View.GONE);
        }
    }
	
	private void initView() {
		mIv_smart_fly = (ImageView) findViewById(R.id.iv_smart);
		mIv_startOrStopRecord = (ImageView) findViewById(R.id.start_stop_record);
		mIv_video_mode = (ImageView) findViewById(R.id.iv_drones_video_mode);
		mIv_photo_mode = (ImageView) findViewById(R.id.iv_drones_photo_mode);
		mIv_help = (ImageView) findViewById(R.id.iv_help);
		mIv_libary = (ImageView) findViewById(R.id.iv_drones_libary);
		mIv_voice = (ImageView) findViewById(R.id.iv_smart_voice);// 语音输入
		mIv_inward = (ImageView) findViewById(R.id.iv_inward);
		mIv_takeoff = (ImageView) findViewById(R.id.iv_takeoff);
		mIv_setting = (ImageView) findViewById(R.id.iv_drone_setting);
		mIv_controll = (ImageView) findViewById(R.id.iv_controll);
		mIv_back = (ImageView) findViewById(R.id.iv_drone_back);
		mIv_backToHome = (ImageView) findViewById(R.id.iv_drone_backtohome);
		mRecord_time_layout = (LinearLayout) findViewById(R.id.record_time_layout);
		mBattery_layout = (LinearLayout) findViewById(R.id.ll_battery);
		mDrone_frame_top = (LinearLayout) findViewById(R.id.drone_frame_top);
		mOprate_layout = (LinearLayout) findViewById(R.id.ll_oprate);
		mBottom_layout = (LinearLayout) findViewById(R.id.ll_bottom);
		mMap_content_layout = (RelativeLayout) findViewById(R.id.map_content_layout);
		mDrones_surface = (FrameLayout) findViewById(R.id.drones_surface);
		mVertival_seekbar = (VerticalSeekBar) findViewById(R.id.vertical_seekbar);

		miv_wifiStatus = (ImageView) findViewById(R.id.iv_wifi);
		mIv_wayPointSetting = (ImageView) findViewById(R.id.iv_waypoint_setting);
		miv_maptype = (ImageView) findViewById(R.id.iv_maptype);

		mIv_lockstate = (ImageView) findViewById(R.id.iv_lock);
		mIv_lockstate.setImageResource(R.drawable.nolock);

		// Pitch slider range 0 to 50, centred at 25. seekBarListener adds 103 to send 103 to 153.
		mVertival_seekbar.setMax(50);
		mVertival_seekbar.setProgress(25);
		mtv_para = (TextView) findViewById(R.id.tvParam);
		mIv_clear = (ImageView) findViewById(R.id.iv_clear);
		tvvSpeed = (TextView) findViewById(R.id.tvvSpeed);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvHigh = (TextView) findViewById(R.id.tvHigh);
		tvDistances = (TextView) findViewById(R.id.tvDistances);
		tvBatteryTime = (TextView) findViewById(R.id.tvbatterytime);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		mtv_recordtime = (TextView) findViewById(R.id.tv_recordtime);
		tvStar = (TextView) findViewById(R.id.tv_star);
		tvHomeStar = (TextView) findViewById(R.id.tv_homestar);

		tvvSpeed.setText("V.S:" + 0 + " m/s");
		tvSpeed.setText("V.H:" + 0 + " m/s");
		tvHigh.setText("H:" + 0 + " m");
		tvDistances.setText("D:" + 0 + " m");
		tvHomeStar.setText("0");
		tvStar.setText("0");

        strVideoTime = "00:00:00";
        mtv_recordtime.setText(strVideoTime);
        //自定义显示画面
    	glview=new AEEPlayView(getApplication(),this);
        
    	// The video surface lives inside mDrones_surface; surfaceViewSizeChange removes it and
    	// re-adds it around the resize animation.
    	mDrones_surface.addView(glview);

		// The voice button is shown only when the application's isen() returns true.
		if (AeeApplication.getInstance().isen()) {
			mIv_voice.setVisibility(View.VISIBLE);
		} else {
			mIv_voice.setVisibility(View.INVISIBLE);
		}

		iv_bracket = (ImageView) findViewById(R.id.iv_bracket);
		iv_pothook = (ImageView) findViewById(R.id.iv_pothook);
		llt_bracket = (LinearLayout) findViewById(R.id.llt_bracket);
		llt_pothook = (LinearLayout) findViewById(R.id.llt_pothook);

		// long press toggles the landing gear
		iv_bracket.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int gear;
				// Toggles the stored isGear value: 0 becomes 1, and 1 or any other value becomes
				// 0. The value is stored before the command is set, so the preference flips even
				// without a link.
				if (SharedPreferencesUtil.getInt("isGear") == 0) {
					gear = 1;
				} else {
					gear = 0;
				}
				SharedPreferencesUtil.putInt("isGear", gear);
				AeeApplication.getInstance().ControlOther.SetGear(gear);
				// The success toast appears only with a drone link, though the value is stored and
				// set either way.
				if (AeeApplication.getInstance().bConnectDrone) {
					ToastUtil.showInfo(R.string.set_success, true);
				}
				return true;
			}
		});

		// pressed highlight for the gear button
		iv_bracket.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					llt_bracket.setBackgroundResource(R.drawable.settings_item_pressed);
				} else if (action == MotionEvent.ACTION_UP) {
					llt_bracket.setBackgroundResource(0);
				}
				return false;
			}
		});

		// pressed highlight for the hook button
		iv_pothook.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					llt_pothook.setBackgroundResource(R.drawable.settings_item_pressed);
				} else if (action == MotionEvent.ACTION_UP) {
					llt_pothook.setBackgroundResource(0);
				}
				return false;
			}
		});

		// long press toggles the hook
		iv_pothook.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int hook;
				// Same toggle as the gear, on the stored isHook value and ControlOther.SetHook.
				if (SharedPreferencesUtil.getInt("isHook") == 0) {
					hook = 1;
				} else {
					hook = 0;
				}
				SharedPreferencesUtil.putInt("isHook", hook);
				AeeApplication.getInstance().ControlOther.SetHook(hook);
				if (AeeApplication.getInstance().bConnectDrone) {
					ToastUtil.showInfo(R.string.set_success, true);
				}
				return true;
			}
		});
	}

	private void initData() {
		// Registers droneHandler and flyCallback with flightControl; onDestroy removes the
		// handler.
		if (FlightCMD.flightControl != null) {
			FlightCMD.flightControl.addHandler(droneHandler);
		}
		FlightCMD.flightControl.addFlyCallback(flyCallback);

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen size and the 120 x 70 dp corner window size are the two ends of the map and
        // video swap animations.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        left_bottom_contentWidth = DensityUtil.dp2px(this, 120);
        left_bottom_contentHeight = DensityUtil.dp2px(this, 70);

        // The video starts full screen, so the corner button starts as help rather than the
        // waypoint menu.
        if(isSurfaceViewBig){
        	mIv_wayPointSetting.setImageResource(R.drawable.btn_help);
        }else{
        	mIv_wayPointSetting.setImageResource(R.drawable.waypoint_setting);
        }
	}
	
	static double hav (double x)
	{
	    // hav(x) = sin²(x/2).
	    double sinSqX = Math.sin(x / 2);
	    return sinSqX * sinSqX;
	}

	static double havDistance (double lat1, double lat2, double dLng)
	{
	    // Haversine of the central angle between two points, from their latitudes and longitude
	    // difference, all in radians.
	    return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
	}

	static double arcHav (double x)
	{
	    // Inverse haversine: 2·asin(√h) gives the central angle back.
	    return 2.0 * Math.asin(Math.sqrt(x));
	}

	// Returns the angular distance between two points on the unit sphere; the arguments are in radians.
	private static double distanceRadians (double lat1, double lng1,
	                                       double lat2, double lng2)
	{
	    return arcHav(havDistance(lat1, lat2, lng1 - lng2));
	}

	// Returns the angle between two LatLngs on the unit sphere, in radians.
	static double computeAngleBetween (LatLng from, LatLng to)
	{
	    // Degrees are converted with this class's toRadians before the haversine.
	    return distanceRadians(
	        toRadians(from.latitude), toRadians(from.longitude),
	        toRadians(to.latitude), toRadians(to.longitude));
	}

	// Returns the distance between two LatLngs, in meters.
	public static double computeDistanceBetween (LatLng from, LatLng to)
	{
	    // The central angle times 6371009 m gives the distance. A 1-degree latitude step is
	    // 0.0174533 rad, about 111195 m.
	    return computeAngleBetween(from, to) * 6371009.0;
	}

	private void AddRoute(List<LatLng> lsRoute) {
		// Appends to the shared lineOptions without clearing it, so every earlier point stays in
		// the new line.
		lineOptions.geodesic(true);
		lineOptions.addAll(lsRoute);
		lineOptions.width(3);
		lineOptions.color(Color.BLUE);
		pline = mMap.addPolyline(lineOptions);
		lsLine.add(pline);
	}

	private void ClearRoute(List<LatLng> lsRoute) {
		lsRoute.clear();
	}

	private void ClearLine() {
		// Removes each route line from the map, then forgets them. pline is removed separately by
		// the callers.
		for (Polyline pl : lsLine) {
			pl.remove();
		}
		lsLine.clear();
	}

	// 用于连线后再设置航迹
	private void RefreshWayPoint() {
		// Removes every route line, then draws one new line through all markers in list order when
		// there are at least two; a single marker leaves no line. Errors are printed and
		// swallowed.
		try {
			if (lsLine.size() > 0) {
				ClearLine();
			}

			if (pline != null) {
				pline.remove();
			}

			if (mapWayPoint.size() > 1) {
				lineOptions.getPoints().clear();
				lineOptions.geodesic(true);
					for (int i = 0; i < mapWayPoint.size(); i++) {
						lineOptions.add(mapWayPoint.get(i).getLl());
					}
					lineOptions.width(3);
					lineOptions.color(Color.BLUE);
					pline = mMap.addPolyline(lineOptions);
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ShowRouteLine() {
		try {
			// Drops older track lines, then draws one line through all of lsFlightLine once it
			// holds at least two points.
			if (APolyline.size() > 0) {
				for (Polyline pl : APolyline) {
					pl.remove();
				}
				APolyline.clear();
			}

			if (plTrackLine != null) {
				plTrackLine.remove();
			}

			if (lsFlightLine.size() > 1) {
				trackLineOptions.getPoints().clear();
				trackLineOptions.geodesic(true);
				for (int i = 0; i < lsFlightLine.size(); i++) {
					trackLineOptions.add(lsFlightLine.get(i));
				}
				
				trackLineOptions.width(3);
				trackLineOptions.color(Color.BLUE);
				plTrackLine = mMap.addPolyline(trackLineOptions);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ShowStartMarker(LatLng ll) {
		// Only one start marker exists at a time; the previous one is removed first. The end and
		// plane markers follow the same rule.
		if (mkStart != null)
			mkStart.remove();

		MarkerOptions markeroption = new MarkerOptions();
		markeroption.draggable(true);
		markeroption.position(ll);
		markeroption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_ico)); 	//需要res目录下有该文件
		mkStart = mMap.addMarker(markeroption);
	}

	private void ShowEndMarker(LatLng ll) {
		if (mkEnd != null)
			mkEnd.remove();

		MarkerOptions markeroption = new MarkerOptions();
		markeroption.draggable(true);
		markeroption.position(ll);
		markeroption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_ico)); 	//需要res目录下有该文件
		mkEnd = mMap.addMarker(markeroption);
	}

	private void ShowPlaneMarker(LatLng ll) {
		if (mMarkerPlane != null)
			mMarkerPlane.remove();

		MarkerOptions markeroption = new MarkerOptions();
		markeroption.draggable(false);
		markeroption.position(ll);
		markeroption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.plane_ico)); 	//需要res目录下有该文件
		mMarkerPlane = mMap.addMarker(markeroption);
	}

	private void initMap() {

		// One-element array so the anonymous callback can store the map it receives. Without Play
		// services the map container is emptied, hasGoogleService stays false and getMapAsync is
		// never called, so mMap stays null.
		final GoogleMap[] map = new GoogleMap[1];
		// 检查google服务是否可用
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			hasGoogleService = true;
			Log.e("YXH", "GooglePlayServicesUtil service is available.  "
					+ hasGoogleService);
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// getMapAsync(this) sets mMap in onMapReady; the second callback stores the same map
			// in map[0].
			mapFragment.getMapAsync(this);
			mapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					map[0] = googleMap;
				}

			});
			mapview = mapFragment.getView();
			geocoder = new Geocoder(this);
			// The listeners below are attached only if map[0] is already set when this check runs;
			// getMapAsync delivers the map through its callback.
			if (map[0] != null) {
				map[0].getUiSettings().setMyLocationButtonEnabled(false);
				// 地图点击事件
				map[0].setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng arg0) {

						// The first tap on the small map enlarges it. The map grows to full
						// screen, the stick overlay and the gear and hook buttons hide, and the
						// corner button becomes the waypoint menu.
						if (!isMapBig) {
							mMap_content_layout
									.setBackgroundColor(Color.parseColor("#cccccc"));
							mapSizeChange();

							isMapBig = true;
							isSurfaceViewBig = false;
							mIv_controll
									.setImageResource(R.drawable.btn_remote_control);
							ShowControlRocker(false);
							ControlViewUtils.SetStation(0);
							llt_pothook.setVisibility(View.GONE);
							llt_bracket.setVisibility(View.GONE);
							mIv_wayPointSetting.setVisibility(View.VISIBLE);
							mIv_wayPointSetting
									.setImageResource(R.drawable.waypoint_setting);

							// With fewer than two local waypoints, asks the drone for its task
							// count (a 280 ms wait on this thread) and offers a download if it
							// reports any.
							if (mapWayPoint.size() < 2) {
								if (GetWayPointCount() > 0) {
									String content = getString(R.string.waypoint_load);
									LoadAirPointDlg(content);

								}
							}
						}
					}
				});

				map[0].setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

					@Override
					public void onMapLongClick(LatLng arg0) {
						// No editing while the drone flies a waypoint route, and at most 20 points
						// are accepted.
						if (bWayPoint)
							return;

						if (mapWayPoint.size() >= 20) {
							ToastUtil.showInfoCenter(
									getString(R.string.waypoint_number_large),
									true);
							return;
						}

						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.aeemark);

						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.draggable(true);
						markerOptions.position(arg0);
						// index is the new point's 0-based position, and its label is 1-based.
						// With 3 points the new marker reads 4 and the editor opens for index 3.
						int index = mapWayPoint.size();
						BitmapDescriptor des = BitmapDescriptorFactory
								.fromBitmap(AeeApplication.createBitmap(""
										+ (mapWayPoint.size() + 1), bitmap));
						markerOptions.icon(des);
						Marker marker = mMap.addMarker(markerOptions);
						mapWayPoint.add(new MapWayPoint(arg0, des, marker));

						RefreshWayPoint();

						popAirPointWindow(index);

					}
				});

				// 标记拖拽事件监听
				map[0].setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
					@Override
					public void onMarkerDragStart(Marker marker) {

					}

					@Override
					public void onMarkerDragEnd(Marker marker) {

						// Moves the stored position to where the marker was dropped, then redraws
						// the route line through all points. pline must already exist, since it is
						// removed without a null check.
						MapWayPoint.updateLL(
								mapWayPoint,
								new LatLng(marker.getPosition().latitude,
										marker.getPosition().longitude), marker);
						ClearLine();
						MapWayPoint.getAirPlanePosition(mapWayPoint,
								marker);
						pline.remove();
						lineOptions.getPoints().clear();
						lineOptions.geodesic(true);
						for (int i = 0; i < mapWayPoint.size(); i++) {
							lineOptions.add(mapWayPoint.get(i).getLl());
						}

						lineOptions.width(3);
						lineOptions.color(Color.BLUE);
						pline = mMap.addPolyline(lineOptions);
						Logdb.v("test",
								"20170406--------pline getid=" + pline.getId());
						Logdb.v(
								"test",
								"20170406--------pline getindex="
										+ pline.getZIndex());
						lsLine.add(pline);

					}

					@Override
					public void onMarkerDrag(Marker marker) {

					}
				});

				// 标记点击事件监听
				map[0].setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker arg0) {

						mMap.getProjection().toScreenLocation(
								arg0.getPosition());
						// Index of the tapped marker in mapWayPoint. popAirPointWindow ignores
						// values outside the list, so taps on other markers show nothing.
						int i = MapWayPoint.getAirPlanePosition(mapWayPoint,
								arg0);

						popAirPointWindow(i);

						Log.i("AEE", "onMarkerClick");
						// Returning true consumes the tap, so the default camera move and info
						// window do not happen.
						return true;
					}
				});

			}
		} else {
			Log.e("YXH",
					"GooglePlayServicesUtil service is NOT available.  true");
			hasGoogleService = false;
			mMap_content_layout.removeAllViews();
		}

	}

	public void RemoveWayPoint(Marker marker) {

		// Removes the marker and its entry, renumbers the remaining markers, and redraws the route
		// only when two or more remain.
		int index = MapWayPoint.getAirPlanePosition(mapWayPoint, marker);
		marker.remove();
		ClearLine();
		mapWayPoint.remove(index);

		BitmapDescriptor homeIco = BitmapDescriptorFactory
				.fromResource(R.drawable.home_ico);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aeemark);
		MapWayPoint.updateAllIndex(mapWayPoint, homeIco, bitmap);
		pline.remove();

		lineOptions.getPoints().clear();
		lineOptions.geodesic(true);
		for (int i = 0; i < mapWayPoint.size(); i++) {
			lineOptions.add(mapWayPoint.get(i).getLl());
		}

		lineOptions.width(3);
		lineOptions.color(Color.BLUE);

		if (mapWayPoint.size() > 1) {
			pline = mMap.addPolyline(lineOptions);

		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// Adds the custom tile overlay above the base map. If a fix already exists it centres on
		// the phone at zoom 12; otherwise the first fix centres at zoom 14.
		mMap.setOnMyLocationButtonClickListener(this);
		enableMyLocation();
		MyCustomTileProvider mcp = new MyCustomTileProvider(
				getApplicationContext());
		mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mcp));
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if (null != userLoc) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(userLoc,
					12f);
			mMap.moveCamera(update);
			mMap.animateCamera(update);
		}
	}

	/**
	 * Enables the My Location layer if the fine location permission has been
	 * granted.
	 */
	private void enableMyLocation() {
		// Request code 1 here is the code onRequestPermissionsResult checks.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Permission to access the location is missing.
			PermissionUtils.requestPermission(this, 1,
					Manifest.permission.ACCESS_FINE_LOCATION, true);
		} else {
			// Access to the location has been granted to the app.
			mMap.setMyLocationEnabled(true);

		}
	}

	private void DrawLine() {
		// Draws a fixed four-point route from the literal coordinates and pans to its first point.
		// routes keeps growing if this is called again.
		routes.add(new LatLng(22.650590, 113.913660));
		routes.add(new LatLng(22.657079, 113.914684));
		routes.add(new LatLng(22.675414, 113.925838));
		routes.add(new LatLng(22.679085, 113.933420));
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.geodesic(true);
		polylineOptions.addAll(routes);
		polylineOptions.width(3);
		polylineOptions.color(Color.BLUE);
		mMap.addPolyline(polylineOptions);

		CameraUpdate update = CameraUpdateFactory.newLatLng(routes.get(0));

		mMap.animateCamera(update);

	}

	public Marker AddMarker(LatLng pos, int txt) {
		// Numbered, draggable marker built from the aeemark bitmap with the text drawn by
		// createBitmap.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aeemark);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.draggable(true);
		markerOptions.position(pos);
		markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(AeeApplication.createBitmap("" + txt, bitmap)));

		Marker marker = mMap.addMarker(markerOptions);
		return marker;

	}

	private void AddLine(LatLng pos, int iSize) {
		lineOptions.geodesic(true);
		// Adds the segment from waypoint iSize-1 to pos onto the shared options; iSize must be at
		// least 1.
		lineOptions.add(mapWayPoint.get(iSize - 1).getLl());
		lineOptions.add(pos);
		lineOptions.width(3);
		lineOptions.color(Color.BLUE);
		pline = mMap.addPolyline(lineOptions);
		lsLine.add(pline);

	}

	private void showNoFlyZone() {
		final LatLng sydney = new LatLng(22.6505900, 113.913660);
		final LatLng siegen = new LatLng(22.679085, 113.933420);
		DraggableCircle mutableCircle;
		// The circle's radius is the distance between the two literal points.
		mutableCircle = new DraggableCircle(sydney,siegen);
		mCircles.add(mutableCircle);

	}

	/**
	 * Returns the {@code LatLng} which lies the given {@code radius} meters
	 * east of the given {@code LatLng}.
	 * 
	 * @param from
	 *            The {@code LatLng} from which to start.
	 * @param radius
	 *            Radius in meters
	 */
	public LatLng toRadiusLatLng(LatLng from, double radius) {
		// Moves east by radius on a sphere. For 1000 m at latitude 60, 1000/6371009 rad is
		// 0.008993 degrees, and dividing by cos 60 = 0.5 gives 0.017986 degrees of longitude.
		double deltaLongitudeDegrees = Math.toDegrees(radius / 6371009)
				/ Math.cos(Math.toRadians(from.latitude));
		return new LatLng(from.latitude, from.longitude
				+ deltaLongitudeDegrees);
	}

	/**
	 * Returns the distance between {@code from} and {@code to} LatLngs.
	 * 
	 * @param from
	 *            The {@code LatLng} which lies at the origin of distance
	 * @param to
	 *            The {@code LatLng} which should lie at the end of distance
	 */
	public double toRadiusMeters(LatLng from, LatLng to) {
		float[] result = new float[1];
		// Location.distanceBetween uses the WGS-84 ellipsoid, so the result can differ slightly
		// from computeDistanceBetween's sphere.
		Location.distanceBetween(from.latitude, from.longitude, to.latitude,
				to.longitude, result);
		return result[0];
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Used until the first fix; changePhoneLocation then installs a listener that consumes the
		// click.
		Toast.makeText(this, "To my Location", Toast.LENGTH_SHORT).show();

		// Return false so that we don't consume the event and the default
		// behavior still occurs
		// (the camera animates to the user's current position).
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 1) {
			return;
		}

		if (PermissionUtils.isPermissionGranted(permissions, grantResults,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			try {
				// Repeats the location registration from onCreate, which could not succeed without
				// the permission.
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) locMan.registerGnssStatusCallback(gnssCallback, null);
				else locMan.addGpsStatusListener(statusListener);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Enable the my location layer if the permission has been granted.
			enableMyLocation();
		} else {
			// Remember the denial until the fragments resume.
			mPermissionDenied = true;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (mPermissionDenied) {
			// Permission was not granted; reset the flag.
			mPermissionDenied = false;
		}
	}

	public void marker(double latitude, double longitude) {// 设置经纬度
		LatLng point = new LatLng(latitude, longitude);

		mMap.addMarker(new MarkerOptions().position(point).title("GoogleMap")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_ico))); // 设置标签
																						
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point,// 设置定位经纬度
				13);
		mMap.animateCamera(cameraUpdate);// 动画移动到该位置
	}

	public int GetWayPointCount() {	 
		// Asks for the task count and returns whatever AeeApplication.iTaskCount holds after 280
		// ms. DownloadMap treats that count as including task 0. The calling thread is blocked for
		// the wait.
		AeeApplication.getInstance().isHeart = false;
		FlightCMD.getInstance().GetTaskCount();
		try {
			TimeUnit.MILLISECONDS.sleep(280);
 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AeeApplication.getInstance().isHeart = true;
		return AeeApplication.getInstance().iTaskCount;
	}

	private void CheckWayPoints() {
		// Same request and wait as GetWayPointCount, without returning the count.
		AeeApplication.getInstance().isHeart = false;

		try {
			FlightCMD.getInstance().GetTaskCount();
			TimeUnit.MILLISECONDS.sleep(280);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AeeApplication.getInstance().isHeart = true;

	}

	public static LatLng GetHomeLatLng() {
		LatLng homeLatLng = null;
		// Stored as "lat,lng", so "10.5,20.25" gives LatLng(10.5, 20.25). An empty value returns
		// null; text without a comma throws.
		String HomeLatLng = SharedPreferencesUtil
				.getString("HomeLatLng");

		if (!TextUtils.isEmpty(HomeLatLng)) {
			double latitude = Double.parseDouble(HomeLatLng.split(",")[0]);
			double longitude = Double.parseDouble(HomeLatLng.split(",")[1]);

			homeLatLng = new LatLng(latitude, longitude);
		}
		return homeLatLng;
	}

	/**
	 * 把GPS坐标转换为GCJ-02坐标
	 */
	public static LatLng GPSToGCJ02(LatLng latLng) {
		if (latLng == null)
			return null;

		// Converts from WGS-84 to the GCJ-02 datum through WGSPointer.
		double latitude = latLng.latitude;
		double longitude = latLng.longitude;
		AeeApplication.getInstance();
		WGSPointer w2gPointer = new WGSPointer(latitude, longitude);
		GCJPointer gcjPointer = w2gPointer.toGCJPointer();

		return new LatLng(gcjPointer.getLatitude(),
				gcjPointer.getLongitude());

	}

	public LatLng GCJ02ToGPS(LatLng latLng) {
		if (latLng == null)
			return null;

		double latitude = latLng.latitude;
		double longitude = latLng.longitude;
		AeeApplication.getInstance();
		// Reverse conversion, used before coordinates are sent to the drone.
		GCJPointer g2wPointer = new GCJPointer(latitude, longitude);
		WGSPointer wgsPointer = g2wPointer.toWGSPointer();
		return new LatLng(wgsPointer.getLatitude(),
				wgsPointer.getLongitude());

	}

	public void DownloadMap() {

		// Only one download at a time. The worker thread sets isRunMap and clears it when it ends.
		if (isRunMap) {
			return;
		}

		int iMapTaskCount = AeeApplication.getInstance().iTaskCount;

		// 检查下航点个数
		CheckWayPoints();

		// clear removes every marker, line and overlay on the map, including the phone location
		// and any track markers, before the waypoints are redrawn.
		mMap.clear();

		mapWayPoint.clear();

		// Counts from 2 to 99 are accepted. Task 0 is home, so the toast and the progress maximum
		// show the count minus 1 as waypoints.
		if (AeeApplication.getInstance().iTaskCount > 1
				&& AeeApplication.getInstance().iTaskCount < 100) {
			ToastUtil.showInfoCenter(
					getString(R.string.waypoint_num)
							+ (AeeApplication.getInstance().iTaskCount - 1),
					true);
			iMapTaskCount = AeeApplication.getInstance().iTaskCount;

			if (mProgress == null
					|| (mProgress != null && !mProgress.isShowing())) {
				progressDialog(
						AeeApplication.getInstance().iTaskCount - 1,
						getString(R.string.waypoint_downloads));
			}

			new Thread(new Runnable() {

				@Override
				public void run() {

					isRunMap = true;

					BitmapFactory.decodeResource(
							getResources(), R.drawable.aeemark);

					// isHeart stays cleared for the whole download loop.
					AeeApplication.getInstance().isHeart = false;

					mapWayPoint.clear();

					// Requests every task, home included, then waits 280 ms.
					for (int i = 0; i < AeeApplication.getInstance().iTaskCount; i++) {

						try {
							FlightCMD.getInstance().GetSeq(i);
							TimeUnit.MILLISECONDS.sleep(280);
						} catch (InterruptedException e) {
							e.printStackTrace();
							mProgress.cancel();
						}
						// 等待当前航点返回，未返回则重新请求
						int iTry = 0;
						// Polls every 20 ms for iCurTask to reach i, re-requesting twice 30 ms
						// apart between polls, and moves on after five retries. The worst case per
						// task is 280 + 5 × 50 + 20 = 550 ms.
						while (true) {

							try {
								TimeUnit.MILLISECONDS.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (iCurTask == i || ++iTry > 5) {
								break;
							}

							FlightCMD.getInstance().GetSeq(i);
							try {
								TimeUnit.MILLISECONDS.sleep(30);
								FlightCMD.getInstance().GetSeq(i);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						mProgress.setProgress(i);
					}
					AeeApplication.getInstance().isHeart = true;
					Logdb.v("test",
							"20170113-----------------读取航点完成");

					// Fewer stored entries than tasks means some replies were missed. One
					// automatic retry runs after 500 ms, marked by dLwaypoint; a second shortfall
					// shows a failure toast.
					if (AeeApplication.getInstance().lstTaskInfo.size() < AeeApplication
							.getInstance().iTaskCount) {

						if (dLwaypoint == 1) {
							ToastUtil.showInfo(R.string.failed, true);
							dLwaypoint = 0;
							mProgress.cancel();
						} else {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {

									Log.i("AEE", "重新获取航点");
									dLwaypoint = 1;
									DownloadMap();

								}
							}, 500);
						}

						bSendTask = true;
						isRunMap = false;
						return;
					}

					// When the last task has arrived, droneHandler rebuilds the markers on its own
					// thread through message 36868.
					if (iCurTask + 1 == AeeApplication.getInstance().iTaskCount) {

						int temp = AeeApplication.getInstance().iTaskCount;

						Logdb.v("test",
								"20170113-----------------生成数据");

						SendMapMsg(36868, mapWayPoint, iCurTask);

						Logdb.v(
								"test",
								"20170113-----------------生成数据结束 iCurTask="
										+ iCurTask);
						Logdb.v("test",
								"20170113----------------绘图结束");

						bSendTask = true;

					}

					isRunMap = false;
					mProgress.cancel();
				}

			}).start();

		} else {
			ToastUtil.showInfoCenter(getString(R.string.waypoint_num) + "0",
					true);
		}

	}/**支架图层*/



    private void initListener() {
        // Every button and layout registered here is handled by onClick.
        mIv_smart_fly.setOnClickListener(this);
        mIv_startOrStopRecord.setOnClickListener(this);
        mIv_video_mode.setOnClickListener(this);
        mIv_photo_mode.setOnClickListener(this);
        mIv_libary.setOnClickListener(this);

        mMap_content_layout.setOnClickListener(this);
        mDrones_surface.setOnClickListener(this);

        mIv_setting.setOnClickListener(this);
        mIv_controll.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mIv_backToHome.setOnClickListener(this);
        mIv_takeoff.setOnClickListener(this);
        mIv_voice.setOnClickListener(this);
        mIv_inward.setOnClickListener(this);
        mIv_clear.setOnClickListener(this);
        mIv_wayPointSetting.setOnClickListener(this);
        miv_maptype.setOnClickListener(this);
        iv_bracket.setOnClickListener(this);
        iv_pothook.setOnClickListener(this);


    }

    public boolean GetConnect() {
        // The link counts as alive when a packet arrived within the last 3000 ms. lRecentRev 0
        // means nothing has been received yet.
        long iTimeDiff = System.currentTimeMillis() - AeeApplication.getInstance().lRecentRev;
        if (AeeApplication.getInstance().lRecentRev > 0 && iTimeDiff < 3000) {
            return true;
        } else {
            Logdb.v("test", "20161010-------" + "delay=" + iTimeDiff);
            return false;
        }
    }

    private void syncDroneData(DataPackage3 pSYNdataInfo) {
        if(pSYNdataInfo==null){
            return;
        }
        // Only runs while AeeApplication.bNeedRefresh is set.
        if (AeeApplication.getInstance().bNeedRefresh) {
            String vspeed = "V.S:" + Hex.int8toFloat(pSYNdataInfo.Getvspeed()) + "m/s";
            String speed = "H.S:" + pSYNdataInfo.getSpeed() + "m/s";
            String tvHighs = "H:" + pSYNdataInfo.getHeight() + "m";
            String distances = "D:" + pSYNdataInfo.getDistance() + "m";
            iStartNum = pSYNdataInfo.getGpsNum();
            // The satellite display tops out at 15; CheckResult compares this clamped value with
            // 6.
            if (iStartNum>15){
                iStartNum =15;
            }
            String starTNum = iStartNum + "";
            tvvSpeed.setText(vspeed);
            tvSpeed.setText(speed);
            tvHigh.setText(tvHighs);
            tvDistances.setText(distances);
            tvStar.setText(starTNum);
            AeeApplication.getInstance().iStation = pSYNdataInfo.getStatuWord();
            curHeight = pSYNdataInfo.getHeight();
            // Fence warnings fire for height at or above FENCE_ALT_MAX (0 disables this one), or
            // distance at or above FENCE_RADIUS when FENCE_ENABLE is 1. A toast shows only once
            // the counter has passed 6, and then resets it, so at most one warning appears per
            // seven refreshed calls.
            limit_max_show_time++;
            if (pSYNdataInfo.getHeight() >= AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX") && AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX") != 0) {
                if (limit_max_show_time > 6) {
                    ToastUtil.show(mContext, R.string.limit_th_max);
                    limit_max_show_time = 0;
                }
            }
            if (GetFlightValue("FENCE_ENABLE")==1 && pSYNdataInfo.getDistance() >= AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS")) {
                if (limit_max_show_time > 6) {
                    ToastUtil.show(mContext, R.string.limit_ts_max);
                    limit_max_show_time = 0;
                }
            }

        }
    }

    private void ClearDispData() {
        // N/A placeholders while the link is down; the satellite count shows 0.
        String Vspeed = "V.S:" + "N/A";
        String speed = "H.S:" + "N/A";
        String high = "H:" + "N/A";
        String distances = "D:" + "N/A";
        tvvSpeed.setText(Vspeed);
        tvSpeed.setText(speed);
        tvHigh.setText(high);
        tvDistances.setText(distances);
        tvStar.setText("0");
    }

    public void SetSettingView(boolean isShow) {
        if (isShow) {
            mIv_setting.setVisibility(View.VISIBLE);
        } else {
            mIv_setting.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        glview.onPause();
        // The refresh loop ends at its next check of isRunListen.
        isRunListen = false;
    }

    @Override
    protected void onResume() {
        glview.onResume();
        // Resets LastMsgTime so ShowAlert's throttle starts from now, then starts a refresh loop
        // with a new generation so any earlier loop stops.
        AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
        isRunListen = true;
        iTVMode = AeeApplication.getInstance().camState.GetTVMode();
        bRefreshSize = true;
        ThreadRefresh();
        SetSettingView(true);
		super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop, the stick view and speech, and unregisters location and the
        // handler. The satellite callback teardown matches the API branch used when registering.
        isRunListen = false;
        ControlViewUtils.onDestroy();
        mAsr.cancel();
        if (locMan != null) {
            locMan.removeUpdates(mLocationListener);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) locMan.unregisterGnssStatusCallback(gnssCallback);
            else locMan.removeGpsStatusListener(statusListener);
        }
        if (FlightCMD.flightControl != null) {
            FlightCMD.flightControl.removeHandler(droneHandler);
        }

    }

    public void ChangeCameraMode(int iType) {
        // Reuses camAction when it is set, then waits 300 ms on the calling thread.
        if (camAction == null) {
            camAction = new CameraData();
        }
        camAction.SetCameraMode(iType);
        FlightCMD.getInstance().SendCameraCommand(camAction);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean CheckSDCard() {

        // With card state still 0 and a camera present, requests fresh state and waits 300 ms. The
        // method returns true, blocking the capture, for 1 (full) or 2 (missing), after a toast.
        if (iCardState == 0 && AeeApplication.getInstance().bHasCamera) try {

            camAction = new CameraData();
            camAction.GetCameraState();
            FlightCMD.getInstance().SendCameraCommand(camAction);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

        String strMsg = "";

        if (iCardState == 1) {
            strMsg = getString(R.string.card_full);
        } else if (iCardState == 2) {
            strMsg = getString(R.string.no_sdCard);
        }
        if (iCardState > 0) {
            ToastUtil.showInfoCenter(strMsg, true);
            return true;
        } else return false;
    }


    public void SetRecordState(int iType) {
        if (iType == 1) { // VIDEO START
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_stop);
            mRecord_time_layout.setVisibility(View.VISIBLE);
            // Backdates the start by the seconds already recorded so the clock continues.
            // videoRecordTime 30 gives now minus 30000 ms, which shows as 00:00:30.
            iRecordStart = System.currentTimeMillis() - AeeApplication.getInstance().videoRecordTime * 1000;
            isRecording = true;
            mSound.play(8, 1, 0);
            mIv_photo_mode.setEnabled(false);
            mIv_libary.setEnabled(false);
            bPhotoMode = false;

        } else if (iType == 0) { //  VIDEO END
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            mSound.play(8, 1, 0);
            mIv_photo_mode.setEnabled(true);
            mIv_libary.setEnabled(true);
            bPhotoMode = false;
        } else if (iType == 2) {//  2 PHOTO END
            // Type 2 switches the display to photo mode and clears the clock; type 3 only restores
            // the ready shutter image.
            mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            bPhotoMode = true;
        } else if (iType == 3) { //  3 PHOTO
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
            bPhotoMode = true;
        }
    }


    public boolean CheckResult() {
        // Smart functions need GPS mode and at least 6 satellites, as clamped by syncDroneData.
        if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR), true);
            return false;
        } else if (iStartNum < 6) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
            return false;
        }
        return true;
    }


    private void TaskTest() {
        boolean bRet = false;
        // Sends tasks 0 to iTaskCount-1, waiting 128 ms after each one that SendTask accepts.
        for (int i = 0; i < iTaskCount; i++) {
            bRet = SendTask(i);
            if (bRet) {
                try {
                    Thread.sleep(128);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void ImageCommand(int iType) {
        // Same framing as the other camera commands: isHeart off, a 158 ms wait, needCRC off,
        // send, isHeart on. The bytes sent are logged in hex.
        AeeApplication.getInstance().isHeart = false;
        try {
            TimeUnit.MILLISECONDS.sleep(158);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AeeApplication.getInstance().needCRC = false;
        camAction = new CameraData(2);
        camAction.StartImageProcessing(iType);
        FlightCMD.getInstance().SendCameraCommand(camAction);
        Logdb.v("test", "20170216=" + Hex.printStringDivision(Hex.encodeHexStr(camAction.toSendBytes()).toUpperCase(), 2));
        AeeApplication.getInstance().isHeart = true;
    }
    private void UploadWayPoints() {
        if (!isSenPoint) {
            // Resets request tracking, then counts task 0 (home) plus one per marker, so 3 markers
            // give iTaskCount 4 and a progress maximum of 3. With no markers the count is 1 and
            // nothing is sent.
            iCurSeq = -1;
            IsiCurSeq = false;
            iTaskCount = mapWayPoint.size() + 1;
            if (iTaskCount < 2) {   //未设置过航点
                ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
                return;
            }
            AeeApplication.getInstance().bTaskReturn = false;
            progressDialog(iTaskCount - 1, getString(R.string.waypoint_send));
            new Thread() {
                public void run() {
                    int i = 0;
                    AeeApplication.getInstance().isHeart = false;
                    isSenPoint = true;
                    // Announces the task count up to 6 times, 128 ms apart, until bTaskReturn
                    // shows the drone accepted it.
                    while (!AeeApplication.getInstance().bTaskReturn) {
                        try {
                            FlightCMD.getInstance().SendViewTask(iTaskCount);
                            Thread.sleep(128);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            isSenPoint = false;
                        }
                        i++;
                        if (i > 5) {
                            break;
                        }
                    }
                    if (AeeApplication.getInstance().bTaskReturn) {
                        AeeApplication.getInstance().bSetWayPoint = false;
                        AeeApplication.getInstance().bSetWayPointFaile = false;

                        // Task j is sent only when the drone asks for it; each request sets
                        // IsiCurSeq and iCurSeq through flyCallback.
                        for (int j = 0; j < iTaskCount; j++) {

                            AeeApplication.getInstance().isHeart = false;

                            // Polls every 128 ms until IsiCurSeq is raised, then clears it so
                            // each raised flag is handled once. Six polls without a request move
                            // on without sending this task.
                            int iWait = 0;
                            while (true) {

                                if (IsiCurSeq) {
                                    IsiCurSeq = false;
                                    iWait = 0;
                                    Log.i("AEE", "iCurSeq 01=" + iCurSeq + "//j=" + j + "iTaskCount=" + iTaskCount);
                                    // A request for an earlier sequence is answered with that
                                    // task, and the wait for j continues.
                                    if (iCurSeq < j) {
                                        SendTask(iCurSeq);
                                        continue;
                                    }

                                    isSenPoint = true;
                                    if (SendTask(j)) {
                                        try {
                                            Thread.sleep(128);
                                        } catch (InterruptedException e) {
                                            isSenPoint = false;
                                            e.printStackTrace();
                                        }
                                    }

                                    // After the last task, keeps resending whichever sequence is
                                    // requested, polling every 20 ms, until bSetWayPoint turns
                                    // true or no request comes for about 0.8 s.
                                    if ((j == iTaskCount - 1) && !AeeApplication.getInstance().bSetWayPoint) {
                                        Log.i("AEE", "iCurSeq 06 " + "iCurSeq=" + iCurSeq + "//j=" + j);
                                        while (true) {
                                            Log.i("AEE", "iCurSeq 06 " + "IsiCurSeq=" + IsiCurSeq + "//j=" + j);
                                            if (IsiCurSeq && !AeeApplication.getInstance().bSetWayPoint) {
                                                IsiCurSeq = false;
                                                iWait = 0;
                                                Log.i("AEE", "iCurSeq 06 1=" + iCurSeq + "//j=" + j);
                                                SendTask(iCurSeq);

                                            } else if (AeeApplication.getInstance().bSetWayPoint) {
                                                isSenPoint = false;
                                                AeeApplication.getInstance().isHeart = true;
                                                break;
                                            } else if (++iWait > 38) {
                                                break;
                                            }

                                            try {
                                                Thread.sleep(20);
                                            } catch (InterruptedException e) {
                                                isSenPoint = false;
                                                e.printStackTrace();
                                            }


                                        }
                                    }
                                    // Progress moves only for tasks that were requested.
                                    mProgress.setProgress(j);
                                    break;

                                }
                                if (++iWait > 5) {
                                    break;
                                }
                                try {
                                    Thread.sleep(128);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }


                        }
                        // bSetWayPointFaile starts a fresh upload 100 ms later. uLwaypoint goes 0,
                        // 1, 2, and the third failure gives up with error 2.
                        if (AeeApplication.getInstance().bSetWayPointFaile) {
                            Log.i("AEE", "航点上传失败 重传");
                            if (uLwaypoint > 1) {
                                uLwaypoint = 0;
                                ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error) + ":" + 2, true);
                                AeeApplication.getInstance().isHeart = true;
                                isSenPoint = false;
                                return;
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("AEE", "重新获取航点 uLwaypoint=" + uLwaypoint);
                                    isSenPoint = false;
                                    uLwaypoint++;
                                    UploadWayPoints();
                                }
                            }, 100);
                            isSenPoint =false;
                            mProgress.cancel();
                        } else {
                            AeeApplication.getInstance().isHeart = true;

                            // Gives the drone 640 ms to confirm. SendResult(0) is sent and
                            // bSendTask set only if bSetWayPoint is true by then.
                            try {
                                Thread.sleep(640);
                            } catch (InterruptedException e) {
                                isSenPoint = false;
                                e.printStackTrace();
                            }
                            if (AeeApplication.getInstance().bSetWayPoint) {

                                FlightCMD.getInstance().SendResult(0);
                                bSendTask = true;
                                isSenPoint = false;
                                AeeApplication.getInstance().isHeart = true;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showInfoCenter(getString(R.string.waypoint_send_ok), true);
                                    }
                                });
                                mProgress.cancel();
                            } else {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error) + ":" + 2, true);
                                    }
                                });
                                AeeApplication.getInstance().isHeart = true;
                                isSenPoint = false;
                                mProgress.cancel();
                            }

                        }
                    } else {
                        // The task count was never acknowledged: error 1.
                        mHandler.post(new Runnable() {
                            public void run() {
                                ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error) + ":" + 1, true);
                            }
                        });
                        AeeApplication.getInstance().isHeart = true;
                        isSenPoint = false;
                        mProgress.cancel();
                    }

                }

            }.start();
        } else {
            Log.i("AEE", "isSenPoint=" + isSenPoint);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clears local points and the whole map, zeroes the task count and tells the drone
                // to clear its tasks, pausing isHeart for 180 ms on the UI thread. Unlike
                // ClearWayPoint, it leaves lstTaskInfo and the shared line options as they are.
                mapWayPoint.clear();
                mMap.clear();

                AeeApplication.getInstance().iTaskCount = 0;
                //系统在休眠间阻止发命令
                AeeApplication.getInstance().isHeart = false;
                FlightCMD.getInstance().ClearTask(); //清航点
                try {
                    TimeUnit.MILLISECONDS.sleep(180);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AeeApplication.getInstance().isHeart = true;
                break;
            case R.id.iv_drone_backtohome://go to home
                AeeApplication.getInstance().returnToProductActivity();
                break;
            case R.id.iv_drone_setting:
                // Settings open even before parameters have arrived, after a loading toast. The
                // button stays hidden until onResume shows it again.
                if (!AeeApplication.getInstance().bGetPara) {
                    ToastUtil.showInfoCenter(getString(R.string.common_loading), true);
                }
                mIv_setting.setVisibility(View.GONE);
                Intent intent = new Intent(this, AeeDroneSettingActivity.class);
                intent.putExtra("IsRecord", isRecording);
                startActivity(intent);
                break;
            case R.id.iv_drones_photo_mode://拍照模式
                // Mode buttons are ignored while the camera is busy (appStatus above 0).
                if (AeeApplication.getInstance().appStatus > 0) {

                    return;
                }

                currentMode = 1;
                mIv_video_mode.setImageResource(R.drawable.btn_record_n);
                if (iPhotoMode == 0) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
                } else if (iPhotoMode == 1) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
                }
                mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
                Logdb.v("test", "20161028-----GetVideoPhotoMode=" + AeeApplication.getInstance().camState.GetVideoPhotoMode());
                popPhotoWindow();
                // Switching from video into photo requests a resolution relabel.
                if (!bPhotoMode) {
                    bRefreshSize = true;
                }
                bPhotoMode = true;
                break;
            case R.id.iv_drones_video_mode://视频模式
                if (AeeApplication.getInstance().appStatus > 0) {

                    return;
                }

                currentMode = 0;
                mIv_video_mode.setImageResource(R.drawable.btn_record_h);
                if (iPhotoMode == 0) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
                } else if (iPhotoMode == 1) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
                }
                Logdb.v("test", "20170307-----iPhotoMode" + iPhotoMode);
                mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
                iTVMode = AeeApplication.getInstance().camState.GetTVMode();
                Logdb.v("test" ,"20161028-----TVMODE"+iTVMode);
                Logdb.v("test", "20161028-----GetVideoPhotoMode=" + AeeApplication.getInstance().camState.GetVideoPhotoMode());
                bRefreshSize = true;
                bPhotoMode = false;
                break;
            case R.id.drones_surface:
                // Tapping the small video window swaps back: video full screen, map to the corner,
                // and the gear and hook buttons return.
                if (!isSurfaceViewBig) {
                    llt_pothook.setVisibility(View.VISIBLE);
                    llt_bracket.setVisibility(View.VISIBLE);
                    mIv_wayPointSetting.setVisibility(View.GONE);
                    mDrones_surface.removeView(glview);
                    surfaceViewSizeChange();
                    mIv_wayPointSetting.setImageResource(R.drawable.btn_help);
                    mIv_wayPointSetting.bringToFront();
                    isMapBig = false;
                    isSurfaceViewBig = true;
                }
                break;
            case R.id.start_stop_record://开始或结束录像和拍照
                // No capture or recording with a full or missing card.
                if (CheckSDCard()){
                    return;
                }
                if (bPhotoMode) {//拍照
                    isTakePhoto = true;
                    mIv_startOrStopRecord.setEnabled(false);
                    Logdb.v("test", "20170424-------------photo start");
                    //记录拍照前照片总数
                    int iBeforeTake = AeeApplication.getInstance().camState.GetPhotoFileNum();
                    // TakePhoto blocks this thread for up to about 2.4 s. The shutter sound plays
                    // when the photo count grew, or when the status handler flagged entry into
                    // state 2.
                    if (TakePhoto()) {
                        //拍照后照片总数大于照片前总数，说明拍照成功
                        if (AeeApplication.getInstance().camState.GetPhotoFileNum() > iBeforeTake) {
                            mSound.play(7, 1, 0);
                        } else if (bPhotoCreate) {
                            mSound.play(7, 1, 0);
                            bPhotoCreate = false;
                            Logdb.v("test", "20170424-------------take photo create=");
                        }
                    }
                    isTakePhoto = false;
                    // A helper thread re-enables the shutter and resets its image 500 ms later.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIv_startOrStopRecord.setEnabled(true);
                                    mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
                                    Logdb.v("test", "20170328-------------photo  set isTakePhoto =false");
                                }
                            });
                        }
                    };
                    thread.start();
                    Logdb.v("test", "20170306------take photo end");
                } else {//录像
                    // Start recording: up to 3 sends, 205 ms apart, until appStatus is 1. The
                    // button unlocks after 1 s.
                    if (!isRecording) {
                        mIv_startOrStopRecord.setEnabled(false);
                        AeeApplication.getInstance().isHeart = false;
                        try {
                            TimeUnit.MILLISECONDS.sleep(158);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AeeApplication.getInstance().needCRC = false;
                        lngCrcTime = System.currentTimeMillis();
                        camAction = new CameraData(1);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIv_startOrStopRecord.setEnabled(true);
                                    }
                                });
                            }
                        };
                        thread.start();

                        int iCount = 0;
                        while (AeeApplication.getInstance().appStatus != 1) {
                            if (iCount < 3) {
                                FlightCMD.getInstance().SendCameraCommand(camAction);
                                iCount++;
                            } else {
                                break;
                            }
                            try {
                                TimeUnit.MILLISECONDS.sleep(205);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AeeApplication.getInstance().isHeart = true;
                    } else {
                        // Stop recording: up to 5 sends, 205 ms apart, until appStatus is 0. The
                        // button unlocks after 300 ms.
                        mIv_startOrStopRecord.setEnabled(false);
                        AeeApplication.getInstance().isHeart = false;
                        try {
                            TimeUnit.MILLISECONDS.sleep(158);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AeeApplication.getInstance().needCRC = false;
                        lngCrcTime = System.currentTimeMillis();
                        camAction = new CameraData(2);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(300);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIv_startOrStopRecord.setEnabled(true);
                                    }
                                });
                            }
                        };
                        thread.start();

                        int iCount = 0;
                        while (AeeApplication.getInstance().appStatus != 0) {
                            if (iCount < 5) {
                                FlightCMD.getInstance().SendCameraCommand(camAction);
                                iCount++;
                            } else {
                                break;
                            }
                            try {
                                TimeUnit.MILLISECONDS.sleep(205);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AeeApplication.getInstance().isHeart = true;

                    }
                    bStart = false;
                }
                break;
            case R.id.sphere_layout:
                showFunction(R.id.sphere_layout, false);
                break;
            case R.id.homelock_layout1:
                showFunction(R.id.homelock_layout1, false);
                break;
            case R.id.azimuthLock_layout1:
                showFunction(R.id.azimuthLock_layout1, false);
                break;
            case R.id.waypoint_layout:
                showFunction(R.id.waypoint_layout, false);
                break;

            case R.id.followme_layout:
                showFunction(R.id.followme_layout, false);
                break;
            case R.id.iv_inward://一键返航
                if (!CheckResult())
                    return;
                // The dialog offers return when not returning and cancel otherwise; confirming
                // toggles ControlOther's home flag.
                ShowHomeDialog(!bReturnHome ? getString(R.string.voice_action_return) : getString(R.string.cancel) + "?");
                break;
            case R.id.iv_smart://智能飞行
                if (!CheckResult())
                    return;
                initSmart();
                break;
            case R.id.iv_smart_voice://智能语音
                ToastUtil.showInfoCenter(getString(R.string.voice_start), true);
                break;
            case R.id.iv_takeoff://起飞
                // Arming needs GPS or visual positioning and a live link. The dialog says land
                // when iFlyState is 1 and take off otherwise.
                if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS
                                && AeeApplication.getInstance().dronestate != AeeConstants.DroneState.VISVAL) {
                    ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR), true);
                    break;
                }
                if (!AeeApplication.getInstance().bConnectDrone)
                    return;
                ShowConfirmDialog(iFlyState == 1 ? getString(R.string.voice_action_flydown) : getString(R.string.voice_action_flyup));
                break;
            case R.id.iv_controll:
                createControllPopupWindow();
                break;
            case R.id.iv_drone_back:
                finish();
                break;
            case R.id.iv_pothook:
                ToastUtil.showInfo(R.string.long_press_hookupanddown, true);
                break;
            case R.id.iv_bracket:
                ToastUtil.showInfo(R.string.long_press_automaticupanddown, true);
                break;
            case R.id.iv_waypoint_setting:
                // The corner button is the waypoint menu only while the map is large; with the
                // video large it opens the help page.
                if (!isSurfaceViewBig) {
                    if (bWayPoint) {
                        return;
                    }
                    if (wayPointSettingView == null) {
                        wayPointSettingView = View.inflate(this, R.layout.waypointsetting_window, null);
                    }
                    if (mWayPoint_PopupWindow == null) {
                        // The popup is built once and reused; createWayPointView wires its rows to
                        // onClick on each opening.
                        mWayPoint_PopupWindow = new PopupWindow(wayPointSettingView, DensityUtil.dp2px(this, 230), ViewGroup.LayoutParams.WRAP_CONTENT);
                        mWayPoint_PopupWindow.setOutsideTouchable(true);
                        mWayPoint_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        mWayPoint_PopupWindow.setFocusable(true);
                        mWayPoint_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
                    }
                    mWayPoint_PopupWindow.showAsDropDown(mIv_wayPointSetting, DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));
                    createWayPointView();

                } else {
                    Intent mWayPointIntent = new Intent(this,HelpPageOneActivity.class);
                    mWayPointIntent.putExtra("show_kind", "a20");
                    startActivity(mWayPointIntent);
                }
                break;
            case R.id.waypoint_upload:
                if (bWayPoint) {
                    return;
                }
                UploadWayPoints();
                mWayPoint_PopupWindow.dismiss();
                break;
            case R.id.waypoint_download:
                mWayPoint_PopupWindow.dismiss();
                try {
                    DownloadMap();
                } catch (Exception ex) {
                    // download failures are reported to the user
                    ToastUtil.showInfo(R.string.failed, true);
                }

                break;
            case R.id.waypoint_delete:
                mWayPoint_PopupWindow.dismiss();
                if (bWayPoint) {
                    return;
                }
                ClearWayPoint();
                break;
            case R.id.iv_maptype:
                if (mapTypeView == null) {
                    mapTypeView = View.inflate(this, R.layout.mapsetting_window, null);
                }
                if (mMap_PopupWindow == null) {
                    mMap_PopupWindow = new PopupWindow(mapTypeView, DensityUtil.dp2px(this, 230), ViewGroup.LayoutParams.WRAP_CONTENT);
                    mMap_PopupWindow.setOutsideTouchable(true);
                    mMap_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    mMap_PopupWindow.setFocusable(true);
                    mMap_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
                }
                mMap_PopupWindow.showAsDropDown(miv_maptype, DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));

                createMapView();
                break;

            case R.id.layoutmap2d:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                miv_maptype.setImageResource(R.drawable.map2d);
                mMap_PopupWindow.dismiss();
                break;
            case R.id.layoutmapwx:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                mMap_PopupWindow.dismiss();
                miv_maptype.setImageResource(R.drawable.mapwx);
                break;
            case R.id.layoutmap3d:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                miv_maptype.setImageResource(R.drawable.map3d);
                mMap_PopupWindow.dismiss();
                break;

            case R.id.selectlockmode_layout2:
            case R.id.selectlockmode_layout:

                if (mLockModeView==null){
                    mLockModeView = View.inflate(this, R.layout.lock_mode_pop, null);
                }
                // Slot labels by mode. The first slot is home lock in mode 0 and normal
                // afterwards; the second is azimuth in modes 0 and 1 and home lock in mode 2.
                // initLockPopListener reads the mode the same way.
                ImageView lockOne = (ImageView)mLockModeView.findViewById(R.id.iv_lockmode_one);
                TextView lockOneName = (TextView)mLockModeView.findViewById(R.id.tv_lockmode_one);
                ImageView lockTwo = (ImageView)mLockModeView.findViewById(R.id.iv_lockmode_two);
                TextView lockTwoName = (TextView)mLockModeView.findViewById(R.id.tv_lockmode_two);

                // the popup offers the two modes other than the current one
                if (this.currentLockMode==0){
                    lockOne.setImageResource(R.drawable.icon_home_lock);
                    lockOneName.setText(R.string.home_lock);

                    lockTwo.setImageResource(R.drawable.azimuth_lock);
                    lockTwoName.setText(R.string.azimuth_lock);


                }else if (this.currentLockMode == 1){
                    lockOne.setImageResource(R.drawable.icon_normal_hl);
                    lockOneName.setText(R.string.normal_mode);

                    lockTwo.setImageResource(R.drawable.azimuth_lock);
                    lockTwoName.setText(R.string.azimuth_lock);

                }else if (currentLockMode == 2){
                    lockOne.setImageResource(R.drawable.icon_normal_hl);
                    lockOneName.setText(R.string.normal_mode);

                    lockTwo.setImageResource(R.drawable.icon_home_lock);
                    lockTwoName.setText(R.string.home_lock);
                }


                if (mLockPopupWindow==null){
                    mLockPopupWindow = new PopupWindow(mLockModeView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLockPopupWindow.setOutsideTouchable(true);
                    mLockPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    mLockPopupWindow.setFocusable(true);
                }
                mLockPopupWindow.showAsDropDown(mIv_smart_fly, DensityUtil.dp2px(this, 57), DensityUtil.dp2px(this, 10));
                initLockPop();
                break;

        }
    }

    //航点清空
    private void ClearWayPoint(){
        // Zeroes the per-point flags, removes every route line and marker, and empties the shared
        // line options. Tasks are cleared on both sides: ClearTask on the drone, and the task
        // count and lstTaskInfo locally. The map itself is not cleared, so track and phone markers
        // stay.
        int iCount = mapWayPoint.size();
        for (int i=0;i<iCount;i++){
            aryDronePoint[i] = 0;
        }
        bSendTask = false;
        ClearLine();
        if (pline!=null) {
            pline.remove();
        }
        for(final MapWayPoint waypoint: mapWayPoint){
            waypoint.getmMarkerA().remove();
        }
        lineOptions.getPoints().clear();
        mapWayPoint.clear();
        FlightCMD.getInstance().ClearTask();
        AeeApplication.getInstance().iTaskCount = 0;
        AeeApplication.getInstance().lstTaskInfo.clear();

    }

    private void initLockPop(){
        LinearLayout normalLock = (LinearLayout) mLockModeView.findViewById(R.id.ll_normallock);
        LinearLayout homeLock = (LinearLayout) mLockModeView.findViewById(R.id.ll_homelock);
        LinearLayout azimuth = (LinearLayout) mLockModeView.findViewById(R.id.ll_azimuth);
        initLockPopListener(normalLock,homeLock,azimuth);
    }

    private void initLockPopListener(LinearLayout normalLock,LinearLayout homeLock,LinearLayout azimuth){

        // First slot. From mode 0 it engages home lock (mode 1, locked type 2) after the GPS
        // check; from mode 1 or 2 it returns to normal (type 0). Both menus close first, and the
        // bShowLock flag makes SetFlightStatus toast once the drone confirms.
        homeLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockPopupWindow.dismiss();
                mPopupWindow.dismiss();
                if (currentLockMode==0){
                    if (!CheckResult()){
                        return;
                    }
                    currentLockMode = 1;
                    AeeApplication.getInstance().ControlOther.SetLockedType(2);
                    bShowLock2 = true;

                }else if (currentLockMode==1||currentLockMode==2){
                    currentLockMode = 0;
                    AeeApplication.getInstance().ControlOther.SetLockedType(0);
                    bShowLock0 = true;
                }

            }
        });


        // Second slot. From mode 0 or 1 it engages azimuth lock (mode 2, type 1); in mode 2 the
        // slot reads home lock and switches to mode 1, type 2, after the GPS check.
        azimuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockPopupWindow.dismiss();
                mPopupWindow.dismiss();
                if (currentLockMode==0 || currentLockMode==1){
                    currentLockMode = 2;
                    AeeApplication.getInstance().ControlOther.SetLockedType(1);
                    bShowLock1 = true;
                }else if (currentLockMode==2){
                    if (!CheckResult()){
                        return;
                    }
                    currentLockMode = 1;
                    AeeApplication.getInstance().ControlOther.SetLockedType(2);
                    bShowLock2 = true;

                }
            }
        });


    }

    private void mapSizeChange() {
        // Width and height animate together over 500 ms from the corner size to the full screen.
        // When the height animation ends, the video shrinks to the corner and is raised with the
        // controls above the map.
        ValueAnimator fw = ValueAnimator.ofInt(left_bottom_contentWidth, screenWidth);
        ValueAnimator fh = ValueAnimator.ofInt(left_bottom_contentHeight, screenHeight);
        bringWidgetToFront();
        ControlLayout.bringToFront();
        fw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mMap_content_layout.getLayoutParams();
                layoutParams.width = currentValue;
                mMap_content_layout.setLayoutParams(layoutParams);
            }
        });

        fh.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mMap_content_layout.getLayoutParams();
                layoutParams.height = currentValue;
                mMap_content_layout.setLayoutParams(layoutParams);
            }
        });
        fh.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = mDrones_surface.getLayoutParams();
                layoutParams.width = left_bottom_contentWidth;
                layoutParams.height = left_bottom_contentHeight;
                mDrones_surface.setLayoutParams(layoutParams);
                mDrones_surface.bringToFront();
                mIv_wayPointSetting.bringToFront();
                miv_maptype.bringToFront();
                bringWidgetToFront();
                ControlLayout.bringToFront();
                if (isSurfaceViewBig) {

                } else {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fw.setDuration(500);
        fh.setDuration(500);
        fh.start();
        fw.start();
    }

    private void surfaceViewSizeChange() {
        // Reverse swap: the video layer grows from the corner to full screen while glview is
        // detached from it. At the end the map shrinks to the corner on top, and glview is
        // re-added with setZOrderOnTop(false).
        ValueAnimator fw = ValueAnimator.ofInt(left_bottom_contentWidth, screenWidth);
        ValueAnimator fh = ValueAnimator.ofInt(left_bottom_contentHeight, screenHeight);
        mDrones_surface.bringToFront();
        mMap_content_layout.setBackgroundColor(0x00000000);
        mVertival_seekbar.bringToFront();
        bringWidgetToFront();
        ControlLayout.bringToFront();
        fw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mDrones_surface.getLayoutParams();
                layoutParams.width = currentValue;
                mDrones_surface.setLayoutParams(layoutParams);

            }
        });

        fh.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mDrones_surface.getLayoutParams();
                layoutParams.height = currentValue;
                mDrones_surface.setLayoutParams(layoutParams);
            }

        });
        fh.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = mMap_content_layout.getLayoutParams();
                layoutParams.width = left_bottom_contentWidth;
                layoutParams.height = left_bottom_contentHeight;
                mMap_content_layout.setLayoutParams(layoutParams);
                mMap_content_layout.bringToFront();
                ControlLayout.bringToFront();
                glview.setZOrderOnTop(false);
                mDrones_surface.addView(glview);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fw.setDuration(500);
        fh.setDuration(500);

        fh.start();
        fw.start();
    }

    private void bringWidgetToFront() {
        // Raises the overlay controls after each swap so neither the map nor the video covers
        // them.
        mDrone_frame_top.bringToFront();
        mIv_help.bringToFront();
        mOprate_layout.bringToFront();
        mIv_voice.bringToFront();
        mIv_inward.bringToFront();
        mIv_takeoff.bringToFront();
        mIv_controll.bringToFront();
        mIv_smart_fly.bringToFront();
        mBottom_layout.bringToFront();
        mBattery_layout.bringToFront();
    }

    private void createVideoPopupWindow() {
        final View contentView = View.inflate(this, R.layout.video_mode_window, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.right2left_popstyle);
        popupWindow.showAsDropDown(mIv_video_mode, DensityUtil.dp2px(AeeDroneMapActivity.this, -160), DensityUtil.dp2px(AeeDroneMapActivity.this, -40));
    }

    /**
     * popwindow  of photo mode selected
     */
    private void popPhotoWindow() {
        // 填充popupwindow布局
        View view = getLayoutInflater().inflate(R.layout.photo_mode_window, null);
        // 子布局中包含的控件及其事件
        TextView photoTv = (TextView) view.findViewById(R.id.tv_signal_shot);// 单拍模式
        // A new popup is built on each opening and stored in photoPop, which photoModeOnclick and
        // ExecCommand dismiss; the interval entry is hidden.
        TextView brustModel = (TextView) view
                .findViewById(R.id.tv_brust_mode);// 连拍模式
        TextView interverModel = (TextView) view
                .findViewById(R.id.tv_interval_mode);
        interverModel.setVisibility(View.GONE);
        // 添加监听事件
        photoTv.setOnClickListener(photoModeOnclick);
        brustModel.setOnClickListener(photoModeOnclick);

        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        // 输出内容有背景效果
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        photoPop.showAsDropDown(mIv_photo_mode, DensityUtil.dp2px(AeeDroneMapActivity.this, -210), DensityUtil.dp2px(AeeDroneMapActivity.this, -45));

    }

    public void popAirPointWindow(int nIndex) {

        // Ignores indices outside mapWayPoint. Otherwise builds a fresh editor for the point,
        // shows it centred, and fills the title with the 1-based number and the fields with the
        // stored height and stay time.
        if (nIndex < 0 || nIndex >= mapWayPoint.size()) return;

        iniAirPointWindow(nIndex);
        airPointWindow.showAtLocation(mIv_voice,
                Gravity.CENTER, 0, 0);

        MapWayPoint tWayPoint = mapWayPoint.get(nIndex);
        dialogTitle.setText(getResources().getString(R.string.air_point) + (nIndex + 1));
        airHight.setText(tWayPoint.getAltitude() + "");

        airDelay.setText(tWayPoint.getResidenceTime()
                + "");
    }

    private void iniPopAirPointLineWindow() {

        View view = View.inflate(this,
                R.layout.layout_view_task_start, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels / 2;
        int height = dm.heightPixels * 2 / 3;
        airPointLineWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        airPointLineWindow.setFocusable(true);
        airPointLineWindow.setOutsideTouchable(true);
        airPointLineWindow.update();
        airPointLineWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        airPointLineWindow.setAnimationStyle(R.style.AnimationFade);

        layoutAirplanLine = (LinearLayout) view.findViewById(R.id.layout_airplan_line);
        layoutAirplanLine.removeAllViews();
        view.findViewById(R.id.sure).setOnClickListener(this);
    }

    /**
     * 显示每一个航点的具体信息
     */
    public void popAirPointLineWindow() {
        iniPopAirPointLineWindow();
        int nSize = airPlanePoint.size();
        if (nSize < 2) {
            return;
        } else {
            AirPlanePoint tAirPlanePoint = null;

            // Rows run from 1 to nSize. Rows below nSize show entries 1 to nSize-1; the last row
            // shows entry 0 as home, without a connecting line. nSize 3 gives rows 1, 2, home.
            for (int pLineIndex = 1; pLineIndex < nSize + 1; pLineIndex++) {
                View tLineView = inflater.inflate(
                        R.layout.layout_view_airplan_line, null);
                TextView dotSign = (TextView) tLineView.findViewById(R.id.air_dot_sign);
                TextView tvAttribute = (TextView) tLineView.findViewById(R.id.attribute);
                if (pLineIndex == nSize) {
                    tAirPlanePoint = airPlanePoint.get(0);
                    dotSign.setText("");
                    dotSign.setBackgroundResource(R.drawable.home_ico);
                    tvAttribute.setText(tAirPlanePoint.getAltitude() + "M");
                    tLineView.findViewById(R.id.air_line).setVisibility(View.INVISIBLE);
                } else {
                    tAirPlanePoint = airPlanePoint.get(pLineIndex);
                    dotSign.setText(pLineIndex + "");
                    tvAttribute.setText(tAirPlanePoint.getAltitude() + "M");
                }
                layoutAirplanLine.addView(tLineView);
            }
        }


    }


    public String GetDoubleStr(double lfNum) {

        // Always seven decimals with no forced leading zero, so 0.5 becomes .5000000 and 22.1
        // becomes 22.1000000. The separator follows the default locale.
        DecimalFormat temp = new DecimalFormat("##.0000000");

        return temp.format(lfNum);

    }

    public boolean SendTask(int Index) {
        boolean bResult = false;
        int count = mapWayPoint.size();
        // Index 0 is the home task, and index k sends waypoint k-1. Index may equal the waypoint
        // count but not exceed it.
        if (Index > count) return false;

        if (0 == Index) {

            // The home task uses fixed parameters (20 and 30 with flag 1) rather than a map point.
            HomePoint = new LatLng(22.647338620169513, 113.91157485544682);
            if (FlightCMD.getInstance().SetTaskPara(0f, 0f, 20f, 30, Index, 1)) {
                bResult = true;
            }

        } else {

            try {
                MapWayPoint MapPoint = mapWayPoint.get(Index - 1);
                if (MapPoint == null) return bResult;
                LatLng llPoint = MapPoint.getLl();
                Log.i("AEE", "\u822a\u70b9\u672a\u8f6c\u5316\u524dlatitude=" + llPoint.latitude + "//longitude =" + llPoint.longitude);
                // Map points are GCJ-02 and go out in WGS-84. SetTaskPara receives the converted
                // latitude first and the converted longitude second.
                LatLng tPoint = GCJ02ToGPS(llPoint);
                float Longitude = (float) tPoint.latitude;
                float Latitude = (float) tPoint.longitude;

                Log.i("AEE", "\u822a\u70b9\u8f6c\u5316\u540elatitude=" + Longitude + "//longitude =" + Latitude);
                float Altitude = MapPoint.getAltitude();
                int ResidenceTime = MapPoint.getResidenceTime();

                // 协议坐标系显示
                Logdb.v("test", "20161222---baidu \u5750\u6807\u7cfb:x\uff1a=" + GetDoubleStr(llPoint.latitude) + "--y=" + GetDoubleStr(llPoint.longitude) + "\n");
                Logdb.v("test", "20161222---GPS_Point:x\uff1a=" + Longitude + "--y=" + Latitude + "\n");

                if (FlightCMD.getInstance().SetTaskPara(Longitude, Latitude, Altitude, ResidenceTime, Index, 0)) {
                    bResult = true;
                }
            } catch (Exception e) {
                // Any failure, such as a negative index, is printed and returns false.
                e.printStackTrace();
                return false;
            }

        }

        return bResult;

    }

    /**
     * 将航点任务发送给飞行器
     */
    public void SaveTaskToPlane() {
        // Works from airPlanePoint, not from the map markers; fewer than two entries does nothing.
        int nSize = airPlanePoint.size();
        if (nSize < 2) {
            return;
        } else {

            AeeApplication.getInstance().isHeart = false;//停止定时获取心跳包
            AeeApplication.getInstance();

            // The home task comes from the stored home position with height 50 and flag 1. It is
            // retried up to 10 times until bSetWayPoint is set, with a 128 ms wait after each
            // accepted send.
            LatLng homeLatLng = GetHomeLatLng();
            float dLatitude = (float) homeLatLng.latitude;
            float dLongitude = (float) homeLatLng.longitude;

            Logdb.v("test", "20161014---home \u5750\u6807\u7cfbx\uff1a=" + dLatitude + "--y=" + dLongitude + "\n");
            Logdb.v("test", "20161014---home \u5750\u6807\u7cfbx(gps)\uff1a=" + homeLatLng.latitude + "--y=" + homeLatLng.longitude + "\n");

            AeeApplication.getInstance().bSetWayPoint = false;
            for (int i = 0; i < 10; i++) {
                if (FlightCMD.getInstance().SetTaskPara(
                        dLatitude, dLongitude, 50f, 0, 0, 1)) {

                    try {
                        Thread.sleep(128);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bSendTask = true;

                    if (AeeApplication.getInstance().bSetWayPoint) {
                        Logdb.v("test", "20161013---------bSetWayPoint1=true");
                        break;
                    }
                }
            }


            // Entries 1 onward go out as tasks 1 onward in WGS-84. Each is retried up to 10 times,
            // with bSetWayPoint reset first.
            for (int pLineIndex = 1; pLineIndex < nSize; pLineIndex++) {

                AirPlanePoint tAirPlanePoint = airPlanePoint.get(pLineIndex);
                float fAltitude = tAirPlanePoint.getAltitude();
                int residence = tAirPlanePoint.getResidenceTime();
                Logdb.v("test", "20161014---\u5750\u6807\u7cfbx\uff1a=" + dLatitude + "--y=" + dLongitude + "\n");
                AeeApplication.getInstance().bSetWayPoint = false;
                for (int i = 0; i < 10; i++) {//尝试10次

                    LatLng wayLatLng = GCJ02ToGPS(new LatLng(tAirPlanePoint.getLl().latitude, tAirPlanePoint.getLl().longitude));
                    dLatitude = (float) wayLatLng.latitude;

                    dLongitude = (float) wayLatLng.longitude;

                    if (FlightCMD.getInstance().SetTaskPara(
                            dLatitude, dLongitude, fAltitude, residence,
                            pLineIndex, 0)) {

                        try {
                            Thread.sleep(128);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bSendTask = true;

                        if (AeeApplication.getInstance().bSetWayPoint) {
                            break;
                        }
                    }
                }
            }

            AeeApplication.getInstance().isHeart = true;
            // All three flags must hold before the dialog offers to start the route; confirming
            // toggles waypoint flight.
            if (bSendTask
                    && AeeApplication.getInstance().bTaskReturn
                    && AeeApplication.getInstance().bSetWayPoint // 判断是否对应的ID航点发送完成
                    ) {


                String sShow = !bWayPoint ? (getString(R.string.waypoint_set) + "?") : (getString(R.string.cancel)
                        + getString(R.string.waypoint_set) + "?");

                ShowWayPointDialog(sShow);

            } else {
                showTip(getString(R.string.waypoint_savetask_error));
            }
        }


    }

    private boolean NeedSyncData() {
        //判断是否需要同步
        boolean Result = true;
        int Error = -1;

        int nSize = airPlanePoint.size();
        if (nSize < 2) {
            Result = false;
            return Result;
        }


        // True only when each of the first nSize flags is set; the first zero found makes the
        // result false.
        for (int i = 0; i < nSize; i++) {

            if (i > 20) {

                break;
            }

            if (0 == aryDronePoint[i]) {

                Error = i;
                break;
            }
        }

        return (Error < 0);

    }


	private void iniAirPointWindow(final int airPoint) {
		final MapWayPoint airPointObj = mapWayPoint.get(airPoint);
		View view = View.inflate(AeeDroneMapActivity.this, R.layout.layout_view_airplan_point01, null);
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogDel = (TextView) view.findViewById(R.id.dialogDel);
		airHight = (EditText) view.findViewById(R.id.ev_way_hight);
		airDelay = (EditText) view.findViewById(R.id.ev_way_delay);
		airSure = (Button) view.findViewById(R.id.iv_sure);


		// 得到屏幕大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthScreen = dm.widthPixels;
		int heightScreen = dm.heightPixels;
		int width = widthScreen / 2;
		int height = heightScreen * 2 / 3;
		airPointWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		airPointWindow.setFocusable(true);
		airPointWindow.setOutsideTouchable(true);

		airPointWindow.update();
		airPointWindow.setBackgroundDrawable(new BitmapDrawable());

		dialogDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No deletion during waypoint flight. After tasks were sent or loaded (bSendTask),
				// delete clears every point; otherwise it removes this one, renumbers the rest and
				// redraws the line.
				if (bWayPoint) {
					return;
				}
				if (bSendTask) {
					ClearWayPoint();
				} else {
					aryDronePoint[airPoint] = 0;
					mapWayPoint.get(airPoint).getmMarkerA().remove();
					mapWayPoint.remove(airPoint);
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);

					bdAirplane = BitmapDescriptorFactory.fromResource(R.drawable.home_ico);

					MapWayPoint.updateAllIndex(mapWayPoint, bdAirplane, bitmap);

					RefreshWayPoint();
				}
				airPointWindow.dismiss();
			}
		});
		airSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String submitText = getResources().getString(R.string.waypoint_hint);
				if (TextUtils.isEmpty(airHight.getText().toString().trim())) {
					ToastUtil.showInfoCenter(String.format(submitText, getResources().getString(R.string.waypoint_attribute)),true);
					return;
				} else if (TextUtils.isEmpty(airDelay.getText().toString().trim())) {
					ToastUtil.showInfoCenter(String.format(submitText, getResources().getString(R.string.waypoint_residenceTime)),true);
					return;
				}
				int iFlightHight = Integer.parseInt(airHight.getText().toString().trim());
				int iStayTime = Integer.parseInt(airDelay.getText().toString().trim());

				// Height must be 20 to 150 and stay time 0 to 100. A height above a positive
				// FENCE_ALT_MAX is lowered to it, so 120 with a fence of 100 stores 100. Empty or
				// out-of-range fields show a hint and keep the popup open.
				if (iFlightHight < 20 || iFlightHight > 150) {
					ToastUtil.show(mContext, R.string.waypoint_high_hint);
					return;
				}
				if (iStayTime < 0 || iStayTime > 100) {
					ToastUtil.show(mContext, R.string.waypoint_delay_hint);
					return;
				}
				int iMax = AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX");
				if (iMax > 0 && iFlightHight > iMax) {
					iFlightHight = iMax;
				}

				airPointObj.setAltitude(iFlightHight);
				airPointObj.setResidenceTime(iStayTime);

				airPointWindow.dismiss();
			}
		});
	}


	/**
	 * 切换摇杆控制模式
	 */
	private void createControllPopupWindow() {
		// Toggles the on-screen sticks. Modes 0 and 1 show them with SetStation(2) and move to 3;
		// mode 3 hides them with SetStation(0) and moves to 1.
		if (iSeleMode == 0 || iSeleMode == 1) {
			mIv_controll.setImageResource(R.drawable.rocker_mode);
			ShowControlRocker(true);
			ControlViewUtils.SetStation(2);
			iSeleMode = 3;
		} else if (iSeleMode == 3) {
			mIv_controll.setImageResource(R.drawable.btn_remote_control);
			ShowControlRocker(false);
			ControlViewUtils.SetStation(0);
			iSeleMode = 1;
		}
	}

	/**
	 * 创建气泡界面各个控件view
	 */
	private void createView() {
		mHomelock_layout = (LinearLayout) mContentView.findViewById(R.id.homelock_layout1);// 返航
		mAzimuthLock_layout = (LinearLayout) mContentView.findViewById(R.id.azimuthLock_layout1);// 环绕
		mWaypoint_layout = (LinearLayout) mContentView.findViewById(R.id.waypoint_layout);
		mFollowme_layout = (LinearLayout) mContentView.findViewById(R.id.followme_layout);// 跟随
		mSphere_layout = (LinearLayout) mContentView.findViewById(R.id.sphere_layout);// 球面飞行
	}

	/**
	 * 创建地图航点下拉列表View
	 */
	private void createWayPointView() {
		LinearLayout upload_select_layout = (LinearLayout) wayPointSettingView.findViewById(R.id.waypoint_upload);
		LinearLayout download_select_layout = (LinearLayout) wayPointSettingView.findViewById(R.id.waypoint_download);
		LinearLayout delete_select_layout = (LinearLayout) wayPointSettingView.findViewById(R.id.waypoint_delete);

		createWayPointSettingListener(upload_select_layout, download_select_layout, delete_select_layout);

	}

	/**
	 * 创建地图类型View
	 */
	private void createMapView() {
		LinearLayout map2d_layout = (LinearLayout) mapTypeView.findViewById(R.id.layoutmap2d);
		LinearLayout map3d_layout = (LinearLayout) mapTypeView.findViewById(R.id.layoutmap3d);
		LinearLayout mapwx_layout = (LinearLayout) mapTypeView.findViewById(R.id.layoutmapwx);

		map2d_layout.setOnClickListener(this);
		map3d_layout.setOnClickListener(this);
		mapwx_layout.setOnClickListener(this);
	}

	/**
	 * 地图航点列表的监听事件
	 */
	private void createWayPointSettingListener(LinearLayout upload,
											   LinearLayout download, LinearLayout delete) {
		upload.setOnClickListener(this);
		download.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	/**
	 * 创建气泡界面各个控件的监听事件
	 */
	private void createListener() {
		mAzimuthLock_layout.setOnClickListener(this);// 单项环绕
		mHomelock_layout.setOnClickListener(this);// 返航
		mWaypoint_layout.setOnClickListener(this);// 航点
		mFollowme_layout.setOnClickListener(this);// 跟随
		mSphere_layout.setOnClickListener(this);// 球面飞行
	}


	private void ShowAlert(long istate) {
		// GetStation turns the status word into per-alert flags; the lowest set index among the
		// first 26 is the one shown.
		byte[] aryState = AeeApplication.getInstance().GetStation(istate);
		int idx = -1;
		for (int i = 0; i < 26; i++) {
			if (aryState[i] == 1) {
				idx = i;
				break;
			}
		}
		Log.i("AeeDroneMapActivity", "idx=" + idx + "istate=" + istate);
		if (idx > -1) {
			String strMsg = arymsg[idx];
			// Indices up to 20 use alert_msg, and 21 and above use alert_msg_add, so 23 reads
			// alert_msg_add[2]. arymsg[idx] is read first for every index.
			if (idx > 20) {
				strMsg = arymsg_add[idx - 21];
			}
			String strPrompt = getString(R.string.info);
			long now = System.currentTimeMillis();
			if(noArmHashset.contains(""+idx)){
				return;
			}

			// A new alert index shows at once. The same index repeats only when now exceeds
			// LastMsgTime by 500 ms, and LastMsgTime is set 2500 ms ahead, so a repeat comes at
			// least 3 s after the last toast.
			if (currentIdx != idx || ((now - AeeApplication.getInstance().LastMsgTime) > 500)) {

				currentIdx = idx;
				// Sound plays only for indices up to 21, and only when alert sounds are enabled.
				if (AeeApplication.getInstance().bEnableAlertSound && idx <= 21) {
					PlayAlertSound(idx);
				}

				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
				AeeApplication.getInstance().LastMsgTime += 2500;
				ToastUtilWarn warn = new ToastUtilWarn(AeeDroneMapActivity.this, R.layout.toast_center_horizontal, strMsg);
				warn.show(2000);
			}
		}
	}

	private void showMessageDialog(String strMsg,final String id) {

		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.hideCancelButton(R.string.sure);

		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			// Confirm resets LastMsgTime. Cancel adds id to noArmHashset so ShowAlert stays silent
			// for that alert from then on.
			public void onConfirmBtnClick() {

				AeeApplication.getInstance().bShowAlert = false;
				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {

				AeeApplication.getInstance().bShowAlert = false;
				dialog.dismiss();
				noArmHashset.add(id);
			}
		});
	}

	private void LoadAirPointDlg(String strMsg){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// Confirm starts DownloadMap, which has its own guards for the task count and a
				// running download.
				dialog.dismiss();

				DownloadMap();

			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void SendAirPointDlg(String strMsg){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				dialog.dismiss();

				UploadWayPoints();

			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void ShowControlDialog(String strMsg){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// Runs whatever command iCommandId holds when the user confirms.
				ExecCommand();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowConfirmDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				// The new state is the opposite of GetFly: 0 gives iFly 1 and 1 gives 0, so each
				// confirm flips it. flightControl gets the inverse flag of ControlOther.
				// bOpenControlThread is set on every confirm.
				AeeApplication.getInstance().bOpenControlThread = true;
				int iFly = (AeeApplication.getInstance().ControlOther.GetFly() + 1) % 2;

				if (iFly == 1) {
					FlightCMD.getInstance();
					FlightCMD.flightControl.SetFly(false);// 解锁
					AeeApplication.getInstance().ControlOther.SetFly(true);
					AeeApplication.getInstance().ControlOther.SetContent();
				} else {
					FlightCMD.getInstance();
					FlightCMD.flightControl.SetFly(true);// 锁定
					AeeApplication.getInstance().ControlOther.SetFly(false);
					AeeApplication.getInstance().ControlOther.SetContent();
				}

				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	private void ShowHomeDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				// Flips the home flag: GetHome 0 sets it, 1 clears it, then SetContent runs.
				int iIntReturn = (AeeApplication.getInstance().ControlOther.GetHome() + 1) % 2;// 是否返航
				Logdb.v("test", "20161024--------gethome =" + iIntReturn);
				if (iIntReturn > 0) {
					AeeApplication.getInstance().ControlOther.SetHome(true);
				} else {
					AeeApplication.getInstance().ControlOther.SetHome(false);
				}

				AeeApplication.getInstance().ControlOther.SetContent();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	private void ShowSphereDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				// Toggles flight mode 1 the same way, from the current circle flag.
				int iIntCircle = (AeeApplication.getInstance().ControlOther.GetCircle() + 1) % 2;
				Logdb.v("test", "20161108--------icircle=" + iIntCircle);
				AeeApplication.getInstance().ControlOther.SetFlightMode(1, iIntCircle);
				AeeApplication.getInstance().ControlOther.SetContent();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	private void ShowFollowMeDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				// Toggles flight mode 2; turning it on also sets bEnableFollowMe.
				int iFollowMe = (AeeApplication.getInstance().ControlOther.GetFollowMe() + 1) % 2;
				Logdb.v("test", "20161108--------iFollowMe=" + iFollowMe);
				AeeApplication.getInstance().ControlOther.SetFlightMode(2, iFollowMe);
				AeeApplication.getInstance().ControlOther.SetContent();

				if (iFollowMe == 1) {
					AeeApplication.getInstance().bEnableFollowMe = true;
				}

				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}


	private void ShowWayPointDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				// Toggles flight mode 3, waypoint flight, from the current flag.
				int iIntWayPoint = (AeeApplication.getInstance().ControlOther.GetWayPoint() + 1) % 2;
				Logdb.v("test", "20170215-----------iWayPoint = " + iIntWayPoint);
				AeeApplication.getInstance().ControlOther.SetFlightMode(3, iIntWayPoint);
				AeeApplication.getInstance().ControlOther.SetContent();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	//dronestate
	private void ShowDroneMode(){

		// Base text from the drone_state array by positioning mode: 0 for GPS, 1 for visual, 2 for
		// normal. Any other mode leaves it empty.
		int imode = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier("drone_state","array",AeeApplication.getInstance().getPackageName());
		String[] strModeList = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(imode);
		String strDesp = "";
		if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.GPS){
			strDesp = strModeList[0];
		}
		else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.VISVAL) {
			strDesp = strModeList[1];
		}
		else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.NORMAL){
			strDesp = strModeList[2];
		}

		// An active automatic action replaces the base text, checked in the order landing,
		// take-off, return, follow, circle, route.
		if(iLanding == 1){
			strDesp = getString(R.string.auto_fly_down);
		}
		else if(iTakeOff == 1){
			strDesp = getString(R.string.auto_fly_up);
		}
		else if(bReturnHome){
			strDesp = getString(R.string.auto_fly_home);
		}
		else if(bFollowMe){
			strDesp = getString(R.string.auto_fly_follow);
		}
		else if(bFlyRound){
			strDesp = getString(R.string.auto_fly_circle);
		}
		else if(bWayPoint){
			strDesp = getString(R.string.auto_fly_line);
		}
		Logdb.v("test","20170214-----------dronestate="+strDesp);

		tvInfo.setText(strDesp);

	}


	private LatLng GetPlaneLatLng() {
		double dblPlaneLat = AeeApplication.getInstance().RecentData.getLat();
		double dblPlaneLng = AeeApplication.getInstance().RecentData.getLng();
		// Only latitude and longitude both further than 0.001 from zero count as a position;
		// anything else, including an unset 0/0 fix, returns null.
		if ((Math.abs(dblPlaneLat) > 0.001) && (Math.abs(dblPlaneLng) > 0.001)) {
			LatLng pos = new LatLng(dblPlaneLat, dblPlaneLng);
			return pos;
		}
		return null;
	}

	private void ShowPlane(LatLng pos) {
		if (pos != null) {
			if (mMarkerPlane != null) {
				mMarkerPlane.remove();
			}
			ShowPlaneMarker(pos);
		}
	}

	private void PolylineClear() {
		for (int i = 0; i < APolyline.size(); i++) {
			Polyline line = APolyline.get(i);
			line.remove();
		}

	}

	private void ClearTracks() {
		// Removes the start and end markers and the older track lines before a new flight starts.
		if (mkStart != null) {
			mkStart.remove();
		}
		if (mkEnd != null) {
			mkEnd.remove();
		}

		if (APolyline.size() > 0) {
			PolylineClear();
			APolyline.clear();
		}

	}

    protected void ThreadRefresh() {
        // Each call takes a new generation number, which ends any older loop.
        final int iGen = ++iRefreshGen;
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean bCheck = false;
                // The loop runs while the activity is resumed and this is the newest generation.
                // Each pass reads link state off the UI thread, posts the display work, then
                // sleeps 1 s.
                while (isRunListen && iGen == iRefreshGen) {
                    try {
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        wifiRssi = wifiInfo.getRssi();//获取wifi信号强度
                        // RSSI below -100 dBm or bCOMP other than 2 counts as no link. bStop
                        // blocks voice, the Wi-Fi icon shows empty and telemetry shows N/A, after
                        // an extra 1 s wait.
                        if (wifiRssi < -100 || AeeApplication.getInstance().bCOMP != 2) {
                            bCheck = false;
                            Thread.sleep(1000);
                            bStop = true;
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    miv_wifiStatus.setImageResource(R.drawable.wifi_0);
                                    refreshTitleStatus();
                                    ClearDispData();
                                }
                            });
                        } else if (wifiRssi > -100) {
                            bStop = false;
                            if (bCheck == false) {
                                bCheck = true;
                                miv_wifiStatus.setVisibility(View.VISIBLE);
                            }
                        }
                        // The clock text is computed here and shown by refreshTitleStatus on the
                        // UI thread.
                        if (isRecording) {
                            if (iRecordStart > 0) {
                                long milliseconds = System
                                        .currentTimeMillis() - iRecordStart;
                                strVideoTime = millisToString(milliseconds);
                            }
                            Logdb.v("test", "20170308--------------strVideoTime="
                                    + strVideoTime);
                        }
                        // A change in camera resolution or TV mode requests a relabel and stores
                        // the new values.
                        if (AeeApplication.getInstance().iCameraVidoSize != iVideoId
                                || AeeApplication.getInstance().iCameraMode != iTVMode) {
                            bRefreshSize = true;
                            iVideoId = AeeApplication.getInstance().iCameraVidoSize;
                            iTVMode = AeeApplication.getInstance().iCameraMode;
                        }
                        // Both branches set bRefreshSize, so the size label is redrawn on every
                        // live pass; bPhotoMode follows currentMode.
                        if (currentMode == 1) {
                            bRefreshSize = true;
                            bPhotoMode = true;
                        } else {
                            bRefreshSize = true;
                            bPhotoMode = false;
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                synchronized (this) {
                                    // Each pass without a packet in 3 s counts. The sixth in a row
                                    // disconnects, waits 500 ms on the UI thread, and schedules
                                    // message 701 for 2 s later to reload camera state and
                                    // parameters.
                                    if (!GetConnect()) {
                                        tvInfo.setText(getString(R.string.connection_timed_out));
                                        ClearDispData();
                                        iTimes++;
                                        if (iTimes > 5) {
                                            iTimes = 0;
                                            FlightCMD.getInstance()
                                                    .disConnect();
                                            AeeApplication.getInstance().bConnectDrone = false;
                                            tvInfo.setText(getString(R.string.connecting));
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            FlightCMD.getInstance();
                                            droneHandler.sendEmptyMessageDelayed(
                                                    701, 2000);
                                        }
                                        bRead = false;
                                        return;
                                    }
                                    boolean bShowHint = isShowWifiHint;

                                    // A live link sets bRead, which releases ReadThread, and
                                    // resets the failure count.
                                    bRead = true;
                                    iTimes = 0;
                                    refreshTitleStatus();
                                    if (bRefreshSize) {
                                        ShowSize(iTVMode);
                                        bRefreshSize = false;
                                    }
                                    if (bPhotoCreate && !isTakePhoto) {
                                        Logdb.v("test", "20170424-----bphotocreate");
                                        bPhotoCreate = false;
                                        mSound.play(7, 1, 0);
                                    }


                                    // needCRC comes back 30 s after a camera command turned it
                                    // off.
                                    if(AeeApplication.getInstance().needCRC == false &&
                                            (System.currentTimeMillis() - lngCrcTime) > 30000){
                                        AeeApplication.getInstance().needCRC = true;
                                        lngCrcTime = System.currentTimeMillis();
                                    }

                                    syncDroneData(AeeApplication.getInstance().RecentData);
                                    // Remaining time and battery segments appear only once a
                                    // battery capacity is reported.
                                    if (AeeApplication.getInstance().biData
                                            .getTotalCapacity() > 0) {

                                        int iDst = (int) AeeApplication.getInstance().RecentData
                                                .getDistance();

                                        int iHgh = (int) AeeApplication.getInstance().RecentData
                                                .getHeight();
                                        iValidTime = GetHowLongFly(iDst, iHgh);
                                        tvBatteryTime
                                                .setText(iValidTime + "min");
                                        ShowBattery();
                                    }

                                    long lsysmte = AeeApplication.getInstance().RecentData
                                            .getStatuWord();
                                    long lflight = AeeApplication.getInstance().RecentData
                                            .getFlightWord();
                                    Logdb.v("test", "20170215---------lsystem="
                                            + lsysmte);
                                    Logdb.v("test", "20170215---------lflight="
                                            + lflight);
                                    // Each alert status is shown once, because iStation and
                                    // bNeedRefresh are cleared after ShowAlert.
                                    if (AeeApplication.getInstance().iStation > 0
                                            && AeeApplication.getInstance().bNeedRefresh) {
                                        long iStation = AeeApplication.getInstance().iStation;
                                        ShowAlert(iStation);
                                        AeeApplication.getInstance().iStation = 0;
                                        AeeApplication.getInstance().bNeedRefresh = false;
                                    }
                                    PrintState1();
                                    ShowDroneMode();
                                    SetFlightStatus();
                                    updataSmartIcon();
                                    // The first pass with iFlyState 1 and an empty track clears
                                    // the old markers and starts the track at the plane's position
                                    // with a start marker.
                                    if (iFlyState == 1
                                            && lsFlightLine.size() == 0) {
                                        bDrawLine = true;
                                        ClearTracks();
                                        LatLng objLatLng = GetPlaneLatLng();
                                        LatLng gcj02ToGps84 =GPSToGCJ02(objLatLng);
                                        if (objLatLng != null) {
                                            lsFlightLine.add(gcj02ToGps84);
                                            ShowStartMarker(gcj02ToGps84);
                                        }
                                    } else if (iFlyState == 1
                                            && lsFlightLine.size() > 0) {
                                        // Later passes add a point only after the plane has moved
                                        // more than 1 m from the last one, then redraw the plane
                                        // and the line. A missing position gives distance 0 and
                                        // adds nothing.
                                        LatLng objLast = lsFlightLine.get(lsFlightLine.size() - 1);
                                        LatLng objLatLng = GPSToGCJ02(GetPlaneLatLng());
                                        double dbDis = objLatLng == null ? 0 : computeDistanceBetween(objLast, objLatLng);
                                        if (dbDis > 1) {
                                            lsFlightLine.add(objLatLng);
                                            if (objLatLng != null) {
                                                ShowPlane(objLatLng);
                                            }
                                            ShowRouteLine();
                                            ShowPlaneMarker(objLatLng);
                                        }
                                    } else if (iFlyState == 0) {
                                        // After landing the plane marker goes. The first such pass
                                        // also places the end marker and empties the track when it
                                        // holds more than one point.
                                        if (mMarkerPlane != null) {
                                            mMarkerPlane.remove();
                                        }
                                        if (bDrawLine) {

                                            LatLng objLatLng =GPSToGCJ02(GetPlaneLatLng());
                                            if (objLatLng != null) {
                                                ShowEndMarker(objLatLng);
                                            }
                                            if (lsFlightLine.size() > 1) {
                                                lsFlightLine.clear();
                                            }
                                            bDrawLine = false;
                                        }
                                    }
                                }
                            }
                        });
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logdb.v("test", "20161010------error=" + ex.getMessage());
                    }
                }
            }
        }).start();
    }
    private void refreshTitleStatus() {
        try {
            // The clock shows only while recording in video mode; photo mode always blanks it.
            if(!bPhotoMode) {
                if (isRecording) {
                    mtv_recordtime.setText(strVideoTime);
                } else {
                    mtv_recordtime.setText("");
                }
            }else{
                mtv_recordtime.setText("");
            }
            // RSSI in dBm maps to an icon: -45 gives wifi_3, -60 wifi_2, -85 wifi_1, and below
            // -100 wifi_0. Positive values change nothing.
            int iLevel = wifiRssi;
            if (iLevel>=-50 && iLevel<=0) {//最强
                miv_wifiStatus.setImageResource(R.drawable.wifi_3);
            }else if (iLevel>=-70 && iLevel<-50) {//较强
                miv_wifiStatus.setImageResource(R.drawable.wifi_2);
            }else if (iLevel>=-100 && iLevel<-70) {//较弱
                miv_wifiStatus.setImageResource(R.drawable.wifi_1);
            }else if (iLevel<-100) {//微弱
                miv_wifiStatus.setImageResource(R.drawable.wifi_0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void PrintState() {
        String[] sFlyState = {"电机解锁", "起飞", "降落", "返航", " follow me",
                "热点环绕", "Azimuth Lock", "返航点锁定"};
        for (int i = 0; i < 8; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + sFlyState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value="
                    + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }
    private void PrintState1() {
        // Logs which of the 13 aryDroneAction flags are set, with their labels, and every raw
        // value.
        String[] sFlyState = {"电机解锁", "正在飞行", "起飞", "降落", "返航", " follow me",
                "热点环绕", "Azimuth Lock", "Home Lock", "航线飞行", "安全飞行gps","安全飞行视觉"
                , "半安全飞行"};
        for (int i = 0; i < 13; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + sFlyState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value="
                    + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }
    public static String millisToString(long millis) {
        // 3725000 ms is 3725 s: 5 s remain, 62 min gives 2 min, and 1 hour, formatted "01:02:05".
        // Hours over 99 print all their digits, and negative input gives 00:00:00.
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern(TWO_POINT_ZERO);

        return negative ? "00:00:00" :format.format(hours)+":" +format.format(min) + ":"
                + format.format(sec);
    }
    private String[] getArrayFromRes(String sRes) {
        // Looks up a string array by name. A missing name gives id 0, and getStringArray then
        // throws Resources.NotFoundException.
        int re_id = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier(sRes, "array", AeeApplication.getInstance().getPackageName());
        return AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(re_id);
    }

    private void ShowSize(int tvmode) {
        String sSize;
        // Video label: for an entry like "1080P 30fps", the text before P and before f gives
        // "1080/30". The entry needs a space to have a second part.
        if(!bPhotoMode) {
            sSize = RefreshResolution(tvmode);
            String[] sCurr= sSize.split(" ");
            int iIndex = sCurr[0].indexOf("P");
            int iIndex1 = sCurr[1].indexOf("f");
            if (iIndex > 0) {
                sSize = sCurr[0].substring(0, iIndex);
            } else {
                sSize = sCurr[0];
            }
            if (iIndex1 > 0) {

                sSize += "/" + sCurr[1].substring(0, iIndex1);
            }
        }else{
            // Photo label: the entry text up to the first dot plus M, so "12.0 MP" gives "12M"; an
            // out-of-range id falls back to entry 0. The entry needs a dot.
            int id = SharedPreferencesUtil.getInt("photo_size_id");
            String[] photoSizes = getArrayFromRes("photo_size_name");
            if(photoSizes == null){
                sSize = "N/A";
            }else{
                sSize = id < photoSizes.length ? photoSizes[id] : photoSizes[0];
            }
            sSize = sSize.substring(0,sSize.indexOf("."));
            sSize += "M";
        }
        mtv_para.setText(sSize);
    }

    private String RefreshResolution(int iVidoeMode) {//视频模式
        String videoSize = "";
        // TV mode 0 uses the NTSC list, and any other mode the PAL list. The stored id is 1-based:
        // id 3 reads sizes[2], while 0 or anything past the end reads sizes[0].
        String mode = "video_resolution_ntsc_name";
        if(iVidoeMode != 0){
            mode = "video_resolution_pal_name";
        }

        int id = SharedPreferencesUtil.getInt("video_resolution_id");
        String[] sizes = getArrayFromRes(mode);

        if(id > 0 && id <= sizes.length){
            videoSize = sizes[id - 1];
        }else{
            videoSize = sizes[0];
        }
        return videoSize;
    }


    //初始化方向传感器
    private void initOritationListener() {
        // Starts an orientation listener whose callback ignores the value.
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                    }
                });
        myOrientationListener.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is swallowed when iSeleMode is 2, home and menu are always swallowed, and other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (iSeleMode == 2) {

                return false;
            }
            return super.onKeyDown(keyCode, event);

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
    public int GetControlType() {
        Map<String, String> mapCfg = AeeApplication.getInstance().FlightSettings;
        // Once parameters have arrived, RCMAP_PITCH 2 gives type 1; otherwise RCMAP_ROLL 1 gives 2
        // and 4 gives 3, and other values keep the previous type. Values parse as floats, so "2.0"
        // counts as 2. If either parameter is missing, or none have arrived, the stored
        // drone_control_type is used.
        if (AeeApplication.getInstance().bFlightParaRev) {

            String sCfg = mapCfg.get("RCMAP_PITCH");
            String sRoll = "";
            int iCfg = 0;
            int iRoll = 0;
            if (sCfg == null) {
                sCfg = "";
            } else {
                iCfg = (int) Float.parseFloat(sCfg);
            }
            sRoll = mapCfg.get("RCMAP_ROLL");
            if (sRoll == null) {
                sRoll = "";
            } else {
                iRoll = (int) Float.parseFloat(sRoll);
            }
            if (sCfg.length() > 0 && sRoll.length() > 0) {
                if (iCfg == 2) {
                    AeeApplication.getInstance().iControlType = 1;
                } else if (iRoll == 1) {
                    AeeApplication.getInstance().iControlType = 2;
                } else if (iRoll == 4) {
                    AeeApplication.getInstance().iControlType = 3;
                }
                Logdb.v("test", "20161125------------iControlType="+ AeeApplication.getInstance().iControlType);
            } else {
                AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
                Logdb.v("test", "20161125------------iControlType1111 ="+ AeeApplication.getInstance().iControlType);
            }
        } else {
            AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
            Logdb.v("test", "20161125------------iControlType222 ="+ AeeApplication.getInstance().iControlType);
        }
        return AeeApplication.getInstance().iControlType;
    }
    private void DeleteMap() {
        // Removes the track lines from the map but keeps them in APolyline.
        if (APolyline.size() > 0) {
            for (int i = 0; i < APolyline.size(); i++) {
                Polyline objPolyline = APolyline.get(i);
                objPolyline.remove();
            }
        }
    }

    // Draws the waypoint route; the first waypoint is saved as home position.
    private  void drawPolygon()
    {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Needs at least two points. It replaces the shared line options with all
                    // marker positions, adds the line and sets bMapDefine.
                    int mSize = mapWayPoint.size();
                    Logdb.v("test","20170308--------size="+mSize);
                    if(mSize<2)
                        return;

                    boolean bFstPoint = false;
                    List<LatLng> lp = new ArrayList<LatLng>();
                    for(MapWayPoint tmp:mapWayPoint) {
                        lp.add(tmp.getLl());
                        // Only the first point is saved as home, in the markers' GCJ-02
                        // coordinates.
                        if(!bFstPoint) {
                            AeeApplication.getInstance().SaveHomeLatLong(tmp.getLl().latitude,tmp.getLl().longitude);
                            bFstPoint = true;
                        }
                    }
                    lineOptions.geodesic(true);
                    lineOptions.getPoints().clear();
                    lineOptions.addAll(lp);
                    lineOptions.width(3);
                    lineOptions.color(Color.BLUE);
                    pline = mMap.addPolyline(lineOptions);
                    lsLine.add(pline);
                    bMapDefine = true;

                }


            });
            thread.start();

    }
    private  void drawPolygonA()
    {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int mSize = AryPlanePoint.size();
                    if(mSize<2)
                        return;
                    List<LatLng> lp = new ArrayList<LatLng>();
                    int i=0;
                    for(AirPlanePoint tmp:AryPlanePoint){

                    }
                    LatLng ll;
                    double dis=0;
                    for(i=0;i<mSize;i++) {

                        ll = lp.get(i);
                        if(i==mSize)
                            ll = lp.get(0);
                        else
                            ll = lp.get(i+1);
                        dis += 0;
                        String back = "0 M";
                    }

                }


            });
            thread.start();

    }


	private void registerWifiReceiver() {
		// Listens for RSSI change broadcasts; WifiReceiver checks the network state at each one.
		IntentFilter intentfilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
		wifireceiver = new WifiReceiver();
		registerReceiver(wifireceiver, intentfilter);
		
	}

	private boolean isItemValid(int id){
		boolean value = true;
		String errorItem = "";
		// Smart modes exclude each other. Sphere needs no route or follow, follow needs no route
		// or circle, and route needs no follow or circle. A refused item names itself in the
		// toast.
		switch (id) {
		case R.id.sphere_layout:
			if (bWayPoint||bFollowMe) {
				value = false;
				errorItem = "Sphere Focus";
			}
			break;
		case R.id.followme_layout:
			if (bWayPoint||bFlyRound) {
				value = false;
				errorItem = "Follow Me";
			}
			break;
		case R.id.waypoint_layout:
			if (bFollowMe||bFlyRound) {
				value = false;
				errorItem = "Waypoint";
			}
			break;
		default:
			break;
		}	
		if (!value) {
			ToastUtil.showInfo(String.format(getResources().getString(R.string.executed_no01), errorItem), true);
		}
		return value;
	}
	
	private void progressDialog(int default_progress,String title) {
		// A new dialog is created on each call and stored in mProgress. Its maximum is the number
		// of waypoints, and worker threads update and cancel it.
		mProgress = new ProgressDialog(mContext);
		mProgress.setIcon(R.drawable.aeemark);
		mProgress.setTitle(title);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(default_progress);
		mProgress.show();
	}

	public class ReadThread extends Thread {
		private Context mContext;

		public ReadThread(Context context) {

			mContext = context;
		}

		@Override
		public void run() {
            // Waits in 100 ms steps for the first live refresh pass.
            while (!bRead) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Logdb.v("test","20161109---------start");
            AeeApplication.getInstance().isHeart = false;
            // Reads parameters, then clears bCameraStateRefreshed so that only a refresh during
            // the waits below counts: 250 ms, plus 288 ms when a camera is present.
            AeeApplication.getInstance().ReadFlightPara();
            AeeApplication.getInstance().bCameraStateRefreshed = false;

            try {
                TimeUnit.MILLISECONDS.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logdb.v("test","20161125---------itype="+GetControlType());

			// Not once the screen is gone: getInstance() would open the drone link again.
			if(AeeApplication.getInstance().bHasCamera && !isDestroyed()){
				camAction = new CameraData(0);
				camAction.GetCameraState();
				FlightCMD.getInstance().SendCameraCommand(camAction);
                try {
                    TimeUnit.MILLISECONDS.sleep(288);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
			// A fresh camera state supplies TV mode and resolution; otherwise the stored tv_output
			// and video_resolution_id are used.
			if(AeeApplication.getInstance().bCameraStateRefreshed) {
				iTVMode = AeeApplication.getInstance().camState.GetTVMode();
				iVideoId = AeeApplication.getInstance().camState.GetVideoResolution();
                bRefreshSize = true;
                Logdb.v("test","20161109---------iTVMode1="+iTVMode);
			} else {
				iTVMode = SharedPreferencesUtil.getInt("tv_output");
				iVideoId = SharedPreferencesUtil.getInt("video_resolution_id");
                Logdb.v("test","20161109---------iTVMode2="+iTVMode);
			}
            AeeApplication.getInstance().isHeart = true;
                Logdb.v("test","20161109---------end");
		}
	}

	public class ReadFlightParaThread extends Thread {
		private Context mContext;

		public ReadFlightParaThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			// Rereads parameters every 3 s while bRead holds and checks again every 100 ms
			// otherwise; the loop never ends.
			while (true) {
				while (bRead) {
					AeeApplication.getInstance().ReadFlightPara();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Queries the camera state a few times in the background.
	private void getCameraState(){
		new Thread(new Runnable() {
				
	            @Override
	            public void run() {
					// Sends up to three state requests, each after a 3 s wait. Without a camera
					// nothing is sent and each pass waits 1 s more, about 12 s in all. It ends with
					// the screen: a request after that would open the drone link again.
					for (int i=0; i<3; i++){
						try {
					        TimeUnit.MILLISECONDS.sleep(3000);
					    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
						if (isDestroyed()) return;
						if(AeeApplication.getInstance().bHasCamera){
							camAction = new CameraData(0);
							camAction.GetCameraState();
							FlightCMD.getInstance().SendCameraCommand(camAction);
						} else {
							try {
								TimeUnit.MILLISECONDS.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
	    			    
	            }
		
	        }).start();  
	}

	private int GetFlightValue(String str){
		// Converts parameter text to int through float, so "30.0" gives 30 and "2.7" gives 2. A
		// missing key gives 0.
		String temp = AeeApplication.getInstance().FlightSettings.get(str);
		int value = 0;
        if(temp==null)
            return value;

        value  = (int)Float.valueOf(temp).floatValue();
        return value;
	}

	/**
	 * Tracks Wi-Fi and mobile network state changes.
	 */
	public class WifiReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// At each broadcast, Wi-Fi down with mobile up sets wifistate 1 and both down sets 0;
			// either case drops the drone link. Wi-Fi up sets 2 and shows the reconnect text.
			ConnectivityManager ct = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo pi = ct.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
			NetworkInfo.State wifi = pi.getState();  
			pi = ct.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			NetworkInfo.State mobile = pi.getState();  
			
			if (wifi != null && mobile != null  
			        && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == mobile) {  
			    // 手机网络连接成功  
				wifistate = 1;
				tvInfo.setText(getString(R.string.NOT_CONNECTED));
				FlightCMD.getInstance().disConnect();//断开飞机wifi
			} else if (wifi != null && mobile != null  
			        && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile) {  
			    // 手机没有任何的网络  	
					wifistate = 0;
					tvInfo.setText(getString(R.string.NOT_CONNECTED));
					FlightCMD.getInstance().disConnect();//断开飞机wifi
			} else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {  
			    // 无线网络连接成功  
					wifistate = 2;
					tvInfo.setText(getString(R.string.dialog_btn_reconnect));
			}
		}
		
	}

	private void executeOperate(int id){
		switch (id){
		case R.id.sphere_layout:
			// Sphere mode needs at least 10 m of height, then toggles flight mode 1.
			if(curHeight < 10.0F){
				ToastUtil.showInfoCenter(getString(R.string.cur_th_mix), true);
				break;
			}

			int default_flag = AeeApplication.getInstance().ControlOther.GetCircle();
			default_flag = (default_flag + 1) % 2;
			AeeApplication.getInstance().ControlOther.SetFlightMode(1, default_flag);
			AeeApplication.getInstance().ControlOther.SetContent();
			hidePopupWindow();
			break;
        case R.id.waypoint_layout:
            // The route needs at least two tasks, home plus one point. The count is fetched first
            // if the cached one is short.
            if (AeeApplication.getInstance().iTaskCount < 2)
                GetWayPointCount();
            if (AeeApplication.getInstance().iTaskCount < 2) {
                ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
                break;
            }
            int way_flag = AeeApplication.getInstance().ControlOther.GetWayPoint();
            way_flag = (way_flag + 1) % 2;
            AeeApplication.getInstance().ControlOther.SetFlightMode(3, way_flag);
            AeeApplication.getInstance().ControlOther.SetContent();
            hidePopupWindow();
            break;
        case R.id.followme_layout:
            // Follow-me needs PILOT_FM_MODE "1" or "1.0".
            if (!"1.0".equals(AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE")) &&
                    !"1".equals(AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE"))) {
                ToastUtil.showInfo(String.format(getResources().getString(R.string.executed_no01),
                        getResources().getString(R.string.follow_me_no_moble)), true);
                break;
            }

            // Starting follow-me also needs at least 5 phone satellites; stopping skips this
            // check.
            if (!bFollowMe && iStatNum < 5) {
                ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
                break;
            }
            int fm_flag = AeeApplication.getInstance().ControlOther.GetFollowMe();
            fm_flag = (fm_flag + 1) % 2;
            AeeApplication.getInstance().ControlOther.SetFlightMode(2, fm_flag);
            AeeApplication.getInstance().ControlOther.SetContent();
            if(bFollowMe)
                AeeApplication.getInstance().bEnableFollowMe = true;
            hidePopupWindow();
            break;

        case R.id.azimuthLock_layout1:
            // Each lock entry here toggles between that lock and normal.
            if(currentLockMode == 0){
                currentLockMode = 1;
                AeeApplication.getInstance().ControlOther.SetLockedType(1);
                bShowLock1 = true;
            } else {
                currentLockMode = 0;
                AeeApplication.getInstance().ControlOther.SetLockedType(0);
            }
            hidePopupWindow();
            break;
        case R.id.homelock_layout1:
            if(currentLockMode == 0){
                currentLockMode = 2;
                AeeApplication.getInstance().ControlOther.SetLockedType(2);
                bShowLock2 = true;
            } else {
                currentLockMode = 0;
                AeeApplication.getInstance().ControlOther.SetLockedType(0);
            }
            hidePopupWindow();
            break;
        default:
            break;
        }
		
	}

	private void showFunction(final int id, boolean show){
		if(mFunction == null){
			mFunction = View.inflate(AeeDroneMapActivity.this, R.layout.smart_fly_option, null);
		}		
		TextView tvTitle = (TextView) mFunction.findViewById(R.id.title);
		TextView tvContent = (TextView) mFunction.findViewById(R.id.content);
		Button btn = (Button) mFunction.findViewById(R.id.sure);
		// show true means the mode is active, so the button reads cancel. Both labels run
		// executeOperate, which toggles the mode.
		if(!show){
			btn.setText(R.string.executed_now);
		}else{
			btn.setText(R.string.cancel);
		}
		// Closes the mode menu. The detail popup is created once and reused.
		if(mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();

		if(mPopupWindow01 == null){
            mPopupWindow01 = new PopupWindow(mFunction, DensityUtil.dp2px(AeeDroneMapActivity.this, 230), -1);
            mPopupWindow01.setOutsideTouchable(true);
            mPopupWindow01.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mPopupWindow01.setFocusable(true);
            mPopupWindow01.setAnimationStyle(R.style.right2left_popstyle);
        }
        mPopupWindow01.showAtLocation(mDrone_frame_top, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		switch (id) {
		case R.id.sphere_layout:
			tvTitle.setText(R.string.sphere_focus);
			tvContent.setText(R.string.sphere_focus_detail);			
			break;
		case R.id.waypoint_layout:
			tvTitle.setText(R.string.way_point);
			tvContent.setText(R.string.way_point_detail);
			break;
		case R.id.followme_layout:
			tvTitle.setText(R.string.follow_me);
			tvContent.setText(R.string.follow_me_detail);
			break;
		case R.id.azimuthLock_layout1:
			tvTitle.setText(R.string.azimuth_lock);
			tvContent.setText(R.string.azimuth_lock_detail);
			break;
		case R.id.homelock_layout1:
			tvTitle.setText(R.string.home_lock);
			tvContent.setText(R.string.home_lock_detail);
			break;
		default:
			break;		
			
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				executeOperate(id);				
			}
		});
	}
	
	private void updataSmartIcon(){
		// Icon priority: follow, circle, route, then lock state.
		if(bFollowMe){
			mIv_smart_fly.setImageResource(R.drawable.with_the_film1_select_icon);
			return;
		}
		if(bFlyRound){
			mIv_smart_fly.setImageResource(R.drawable.hotspot_surround1_select_icon);
			return;
		}
		if(bWayPoint){
			mIv_smart_fly.setImageResource(R.drawable.waypoint_flight1_select_icon);
			return;
		}
		if(iLockState == 1){
			mIv_smart_fly.setImageResource(R.drawable.back_lock1_select_icon);
		}else if(iLockState == 2){
			mIv_smart_fly.setImageResource(R.drawable.heading_lock1_select_icon);
		}else{
			mIv_smart_fly.setImageResource(R.drawable.intelligence_icon);
		}
	}

	private void hidePopupWindow(){
		if(mPopupWindow01 != null && mPopupWindow01.isShowing()){
			mPopupWindow01.dismiss();
		}
	}
	
	private void initSmart(){
		// An active mode opens its own panel with cancel.
		if(bFollowMe){
			showFunction(R.id.followme_layout, true);
			return;
		}
		if(bFlyRound){
			showFunction(R.id.sphere_layout, true);
			return;
		}
		if(bWayPoint){
			showFunction(R.id.waypoint_layout, true);
			return;
		}
		if(iLockState == 1){
			showFunction(R.id.azimuthLock_layout1, true);
			return;
		}			
		if(iLockState == 2){
			showFunction(R.id.homelock_layout1, true);
			return;
		}
		
		// With no active mode, the menu opens, and its views are found and wired on each opening.
		if (mContentView == null)
			mContentView = View.inflate(AeeDroneMapActivity.this, R.layout.smart_fly_window1, null);
		if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContentView, DensityUtil.dp2px(AeeDroneMapActivity.this, 280), DensityUtil.dp2px(AeeDroneMapActivity.this, 170));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.left2right_popstyle);
		}
        mPopupWindow.showAsDropDown(mIv_smart_fly, DensityUtil.dp2px(AeeDroneMapActivity.this, 45), DensityUtil.dp2px(AeeDroneMapActivity.this, -36));
        createView();
		createListener();
	}

    private void ShowFlyDialog(int iMode){
		// 设计干扰提示内容
        String showinfo = "";
		// Only modes 1 and 2 have texts; any other value shows an empty toast.
		switch (iMode){
		case 1:
			showinfo = getResources().getString(R.string.interfere1);
		break;
			
		case 2:
			showinfo = getResources().getString(R.string.interfere0);
		break;

        default:
            break;
		}
        ToastUtil.showInfoCenter(showinfo, true);
	}

    public boolean isGooglePlayServiceAvailable(Context ctx) {

        // Shows a toast and returns false for any result other than SUCCESS; onCreate ignores the
        // return value.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

        switch (errorCode) {

            case ConnectionResult.SUCCESS:
                return true;
            default:
                ToastUtil.show(mContext,R.string.google_sercie_no);
                break;
        }
        return false;
    }
    public static double toRadians(double degrees) {
        // 90 degrees gives π/2.
        return degrees / 180 * Math.PI;
    }

    private class DraggableCircle {
        private double radius;

        private Marker centerMarker;
        private Marker radiusMarker;
        private Circle circle;

        public DraggableCircle(LatLng center, double radius) {
            // Adds a centre marker, a marker on the edge placed radius meters east, and a filled
            // circle.
            this.radius = radius;
            centerMarker = mMap.addMarker(new MarkerOptions()
                    .position(center));
            radiusMarker = mMap.addMarker(new MarkerOptions()
                    .position(toRadiusLatLng(center, radius))
            );
            circle = mMap.addCircle(
                    new CircleOptions()
                            .center(center)
                            .radius(radius)
                            .fillColor(Color.RED));
        }

        public DraggableCircle(LatLng center, LatLng radiusLatLng) {
            // The radius is the distance to the given edge point.
            radius = toRadiusMeters(center, radiusLatLng);
            centerMarker = mMap.addMarker(new MarkerOptions()
                    .position(center));
            radiusMarker = mMap.addMarker(new MarkerOptions()
                    .position(radiusLatLng));

            circle = mMap.addCircle(new CircleOptions().center(center).radius(radius).fillColor(Color.YELLOW));
        }

    }
}
