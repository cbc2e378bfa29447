/*
 * Runs the flight screen for a drone, with a GL video view and a Baidu map that swap between full
 * screen and a small corner when tapped. A refresh thread started in onResume wakes about every
 * 500 ms, checks Wi-Fi and how fresh the telemetry is, and posts UI work that reads shared
 * AeeApplication state to update readouts, alerts, icons and the flight track. Map waypoints live
 * in airPlanePoint in BD09 coordinates and move to and from the flight controller on worker
 * threads that wait on the flyCallback fields. Commands go out through FlightCMD and ControlOther,
 * mostly with isHeart cleared meanwhile, and recognized speech reaches the same button paths
 * through ExecCommand.
 */
package com.norveto.zone.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.GnssStatus;
import android.os.Build;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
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
import com.norveto.zone.bean.NEWPTZData;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.service.MyOrientationListener;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.widget.ControlView;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.VerticalSeekBar;
import com.android.gl2jni.AEEPlayView;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.app.ActivityCompat;
import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.speech.util.XmlParser;
import java.util.concurrent.TimeUnit;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.norveto.zone.utils.ToastUtil;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.speech.util.FucUtil;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ZoomControls;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.norveto.zone.bean.DataPackage3;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.Hex;
import com.baidu.mapapi.map.MapStatus;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import com.norveto.zone.utils.AppUtil;
import java.text.DecimalFormat;
import com.norveto.zone.utils.ToastUtilWarn;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.utils.DistanceUtil;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.TextOptions;

public class AeeDroneActivity extends BaseActivity implements View.OnClickListener {

	String TAG = "AeeDroneActivity";

	/**
	 * The map view's first child, fetched in initMap. mapSizeChange and surfaceViewSizeChange
	 * detach it, re-add it and flip its z-order, so whichever of map and video is small draws on
	 * top.
	 */
	private GLSurfaceView glsView;

	/**
	 * Video surface placed in mDrones_surface by initView. It is paused and resumed with the
	 * activity, and it is removed and re-added when the video grows back to full screen.
	 */
	public AEEPlayView glview;

	/**
	 * Sounds are played by index: 7 after a photo, 8 when recording starts or stops, and for
	 * alerts the position found by PlayAlertSound.
	 */
	private Sound mSound;

	/** 是否正在录像 **/
	private boolean isRecording = false;
	/** 是否是照相模式 ,默认false:录像模式 */
	private boolean bPhotoMode = false;
	/** 地图是否变大 **/
	private boolean isMapBig = false;
	/** mSurfaceView是否变大 **/
	private boolean isSurfaceViewBig = true;

	/**
	 * Command id from GetVoiceCommand, 0 when nothing matched. ExecCommand and ShowControlDialog
	 * act on whatever value it last held.
	 */
	public int iCommandId = 0;

	public String strRTSP = "";

	/**
	 * True from the long press that starts listening until the finger lifts, which stops listening
	 * and clears it.
	 */
	public boolean bEnableVoice = false;
	public int iLastState = -1;
	public String strVoice = "";
	public String strResult = "";

	/**
	 * Wall-clock start of the current recording in milliseconds, backdated by the camera's
	 * reported elapsed time. It is 0 whenever nothing is recording, and then the refresh loop
	 * stops updating strVideoTime.
	 */
	private long iRecordStart = 0;
	public long lVoiceStart = 0;

	/**
	 * Loop condition for the ThreadRefresh worker: set in onResume, cleared in onPause and
	 * onDestroy.
	 */
	private boolean isRunListen = false;

	/**
	 * Generation number for ThreadRefresh. Each call takes a new value, and a worker left over
	 * from an earlier resume sees the mismatch on its next check and exits, so only the newest
	 * worker keeps looping. It is volatile because the UI thread writes it and the workers read
	 * it.
	 */
	private volatile int iRefreshGen = 0;

	/**
	 * Elapsed recording time as hh:mm:ss, written by the refresh worker and shown by
	 * refreshTitleStatus.
	 */
	String strVideoTime = "";

	/**
	 * Remaining flight estimate in minutes from GetHowLongFly, shown beside the battery bars.
	 */
	private int iValidTime = 20;

	/**
	 * Latest Wi-Fi RSSI in dBm. The refresh worker writes it on every pass and refreshTitleStatus
	 * maps it to a signal icon.
	 */
	private int wifiRssi = 0;

	/**
	 * Becomes 1 when aryDroneAction[0] reads 1 and 0 when it reads 0. It chooses between the
	 * takeoff and landing prompt and drives the flight-track recording in the refresh loop.
	 */
	private int iFlyState = 0;

	/**
	 * 0 for video, 1 for photo. Each refresh pass copies it into bPhotoMode.
	 */
	private int currentMode = 0;

	AEEControlData sendPlaneData = new AEEControlData(NEWPTZData.TYPE[1], null);

	boolean hasGoogleService = false;

	/**
	 * Set when the resolution label may be out of date; the posted refresh work calls ShowSize and
	 * clears it.
	 */
	private boolean bRefreshSize = false;

	/**
	 * bReturnHome, bFollowMe, bFlyRound, bWayPoint and bFollowMode mirror aryDroneAction indexes
	 * 4, 5, 6, 9 and 13. SetFlightStatus refreshes them on every pass that has fresh telemetry.
	 */
	private boolean bReturnHome = false;

	private boolean bFollowMe = false;

	private boolean bFlyRound = false;

	private boolean bWayPoint = false;

	private boolean bFollowMode = false;

	private final int SNRMIN = 20;

	// 定位相关
    boolean isFirstLoc = true; // 是否首次定位

	///////////////////////////////////////////////////标记点
    //地图上的标记点图标
    BitmapDescriptor bdAirplane = BitmapDescriptorFactory.fromResource(R.drawable.home_ico);

	/**
	 * Track and plane icons: bdStart marks where a flight's track begins, bdCurrent where it ends
	 * after landing, and bdPlane the live aircraft position. bdAirplane is handed to
	 * updateAllIndex when a single point is deleted.
	 */
	BitmapDescriptor bdCurrent = BitmapDescriptorFactory.fromResource(R.drawable.current_ico);

	BitmapDescriptor bdStart = BitmapDescriptorFactory.fromResource(R.drawable.point_ico);

	BitmapDescriptor bdPlane = BitmapDescriptorFactory.fromResource(R.drawable.plane_ico);// 小飞机

	/**
	 * The user's route in BD09 coordinates, held to at most 20 entries by the long-press handler.
	 * SendTask sends entry n−1 as sequence n because sequence 0 is the home point, and drawPolygon
	 * stores entry 0 as the home location.
	 */
	List<AirPlanePoint> airPlanePoint = new ArrayList<>();

	/**
	 * Gate for ReadThread. The posted refresh work sets it true when telemetry is fresh and false
	 * when it is stale.
	 */
	public boolean bRead = false;// 是否读取数据

	/**
	 * Video size id last seen from the camera; a change sets bRefreshSize.
	 */
	private int iVideoId = 0;

	//////////////////////////////////////////////////////////////////////////////////

    private boolean isFistInt = true;

	/**
	 * Index of the alert ShowAlert last showed. A different index is shown at once, the same one
	 * only after the throttle window.
	 */
	private int currentIdx = -1;

	///////////////////////////////////////////////////飞行路线控制
    private int iSeleMode = 0;// 模式选择

	private int itest1 = 0;

	// ---------------------------语音-----------------------------

	/** 语音听写对象 */
	private SpeechRecognizer mAsr;
	/** 本地语法文件 */
	// 语法、词典临时变量
    private String mLocalGrammar = null;
	/** 本地词典 */
	private String mLocalLexicon = null;
	/** 云端语法文件 */
	private String mCloudGrammar = null;

	/**
	 * 获取语法文件
	 */
	// 本地语法文件
    private String grmPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/msc/test";

	/**
	 * 语法、词典临时变量
	 */
	private String mContent;

    /**
     * "json" sends recognizer results through JsonParser.GetGrammarResult and "xml" through
     * XmlParser. Any other value yields empty text and no command, and setParam passes the same
     * value as the result type.
     */
    private String mResultType = "json";    // 结果类型

	private final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
	private final String GRAMMAR_TYPE_ABNF = "abnf";
	private final String GRAMMAR_TYPE_BNF = "bnf";

	/**
	 * Starts as "cloud", but onCreate switches it to "local" before InitGrammar, so the grammar is
	 * built locally and setParam takes its local branch. The cloud branch needs a grammar id that
	 * grammarListener has stored.
	 */
	private String mEngineType = "cloud";

	private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            // Only a cloud build returns an id worth keeping, stored under KEY_GRAMMAR_ABNF_ID for
            // setParam. A local build has nothing to save, and a failed build of either kind shows
            // its error code.
            if (error == null) {
                if (mEngineType.equals("cloud")) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    if (!TextUtils.isEmpty(grammarId))
                        editor.putString(KEY_GRAMMAR_ABNF_ID, grammarId);
                    editor.commit();
                }
            } else {
                showTip("error code:" + error.getErrorCode());
            }
        }
    };

	/**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

	// ------------------------------LBS-----------------------------
	///////////////////////////////////////////////////

    public MyLocationListenner myListener = new MyLocationListenner();

	private View mRootView;

	private View mContentView, mLockModeView, wayPointSettingView;

	private View mControlView;

	private View mFunction;

	/**
	 * These popups are created on first use and then reused, except photoPop, which popPhotoWindow
	 * builds anew on every open.
	 */
	private PopupWindow mPopupWindow, mMap_PopupWindow, photoPop, mLockPopupWindow, mWayPoint_PopupWindow;

	PopupWindow pwMessage;

	private PopupWindow mPopupWindow01;

	private ScaleAnimation mPopupAnimation;

	private FrameLayout mDrones_surface;

	private RelativeLayout mMap_content_layout;
	private PopupWindow airPointWindow, airPointLineWindow;

	/**
	 * The dashed route line. drawPolygon and drawPolygonA remove the previous one before adding a
	 * new one, so only one is on the map.
	 */
	private Overlay ooPolylineOverlay;

	private EditText airHight, airDelay;

	private Button airSure, dialogButtonOk;

	private TextView dialogTitle, dialogDel;

	/** 航线 */
	private Marker mkStart;
	/**
	 * mkStart, mkEnd and olLine belong to the recorded flight track. They are removed when the
	 * next flight's track starts.
	 */
	private Marker mkEnd;
	private Overlay olLine;

	// ------------------------------3D_SENSOR------------------------------

	private MyOrientationListener myOrientationListener;

	/** 屏幕的宽高 */
	private int screenWidth, screenHeight, left_bottom_contentWidth, left_bottom_contentHeight;

	/**
	 * Six battery bar images, filled by InitBattery and redrawn by ShowBattery.
	 */
	private ImageView ImgBattery[];

	private ControlView ControlViewUtils;

	/**
	 * Alert texts. ShowAlert reads indexes 0 to 20 from arymsg and indexes 21 and above from
	 * arymsg_add, offset by 21. SetFlightStatus reads entries 27 and 28 for its lock toasts.
	 */
	private String[] arymsg;

	private String[] arymsg_add;

	Bitmap bitmap;

	CameraData camAction;

	/** 在百度地图上显示的图标 */
	private Marker mMarkerPlane;

	/**
	 * Compass heading in degrees from the orientation listener, truncated to int.
	 */
	protected int mXDirection;

	/**
	 * Set after a route exchange with the drone. While it is true, deleting one point from its
	 * dialog clears the whole route, on the drone too, instead of only that point.
	 */
	public boolean bSendTask = false;

	/**
	 * Set once drawPolygon has drawn a route of at least two points.
	 */
	public boolean bMapDefine = false;

	public boolean bStart = false;

	private int iConnectType = 0;

	/**
	 * iFlying, iTakeOff and iLanding mirror aryDroneAction indexes 1, 2 and 3. ShowDroneMode lets
	 * landing and takeoff override the status text.
	 */
	private int iFlying = 0;

	private int iTakeOff = 0;

	private int iLanding = 0;

	/**
	 * Time needCRC was last cleared by a camera command. The refresh pass sets needCRC back to
	 * true once 30 s have passed since this stamp.
	 */
	private long lngCrcTime = 0;

	private boolean bFirstInit = true;

	/**
	 * Raised when the camera status moves into appStatus 2 from another value. Whichever consumer
	 * sees it first plays the shutter sound once and clears it.
	 */
	private boolean bPhotoCreate = false;

	/**
	 * Satellite count reported by the drone, clamped to 15 for display. CheckResult needs at least
	 * 6.
	 */
	int iStartNum = 0;

	int wifistate= 0;

	/**
	 * True while a DownloadMap worker runs, so a second request returns at once.
	 */
	private boolean isRunMap=false;

	/**
	 * Upload retry counter. After a reported failure the upload restarts while the counter is 0 or
	 * 1, so there are at most three attempts. Success or giving up resets it.
	 */
	private int uLwaypoint = 0;

	/**
	 * Loop flag for ReadThread, cleared in onDestroy.
	 */
	private boolean readFlight=true;

	/**
	 * Counts consecutive refresh passes with stale telemetry. The sixth in a row drops and reopens
	 * the link and resets the count.
	 */
	private int iTimes = 0;
	/**
	 * Counts telemetry frames between fence warnings. A warning needs more than 6 frames since the
	 * previous one, so warnings come at least seven frames apart.
	 */
	private int limit_max_show_time = 0;

	/**
	 * Adding the same string twice keeps a single entry.
	 */
	private HashSet<String> noArmHashset = new HashSet<>();

	public static final double RADIUS_OF_EARTH_METERS = 6371009;

	private static final int MAXTIME = 20;

	private static final int COMMAND_DELAY = 128;

	/**
	 * Message code that droneHandler handles by re-reading camera state, flight parameters and the
	 * flight version. The reconnect path in the refresh loop sends the same code as the literal
	 * 701.
	 */
	private final int PARAMETER = 701;

	private static final int SHOWMSG_DELAY = 30000;

	private static final int SHOW_ALARM_MSG_DELAY = 500;

	private int GET_SETTING = 1;

	/** 飞机航点类 */
	List<AirPlanePoint> AryPlanePoint = new ArrayList<>();

	List<AirPlanePoint> AryWayPoint = new ArrayList<>();

	/** 读取数据的线程 */
	private ReadThread rthread;

	/** 当前航点序列号 */
	private int iCurSeq = -1;

	/**
	 * Raised by flyCallback.uploadWayP together with iCurSeq, and lowered by the upload worker
	 * once it has acted on that request. It is volatile because the callback writes it and the
	 * upload worker thread reads it.
	 */
	private volatile boolean IsiCurSeq = false;

	/**
	 * Last sequence number the drone answered during a download. The download worker waits until
	 * it equals the sequence just requested.
	 */
	private int iCurTask = -1;

	private static final int MAX_WAYPOINT_NUM = 20;

	////////////////////////////////////////////////////////////////////
    private boolean bStop = false;
	// 俯仰控制值
    private int iPatch = 0;
	/**
	 * Per-point flags, cleared by ClearWayPoint and by a single-point delete. NeedSyncData asks to
	 * upload an edited route only when the first min(size, 20) flags are all non-zero.
	 */
	public int[] aryDronePoint = new int[20];
	/**
	 * Each bShowLock flag is raised when a lock change is requested. SetFlightStatus lowers it
	 * after showing the matching toast, so each request toasts once, when the drone reports the
	 * new state.
	 */
	private boolean bShowLock0 = false;
	private boolean bShowLock1 = false;
	private boolean bShowLock2 = false;

	private TextView NameSpeed;

	private TextView videoTime, resolution, waypointSpeed, waypointResidenceTime, attributeValue;
	private SeekBar waypointSpeedSeekBar, waypointResidenceTimeSeekBar, attributeValueSeekBar;

	private ImageView wifiSignal, battery, photoMode, videoMode;

	/** 设置 */
	private ImageView mIv_setting;
	/** 拍照录像 */
	private ImageView operate;
	/** 飞机相册 */
	private ImageView libary;
	/** 起飞降落 */
	private ImageView mIv_takeoff;
	private ImageView mIv_startOrStopRecord;
	/** 退出 */
	private ImageView mIv_back;
	/** 手机和遥控器的语音 */
	private ImageView mIv_voice;
	private TextView mtv_recordtime;

	private ImageView mIv_video_mode;
	private ImageView mIv_photo_mode;

	private View bmapViewitem;
	private TextView tvBatteryTime, tvSpeed, tvvSpeed, tvDistances, tvStar, tvHomeStar, tvHigh, tvInfo, mtv_para;

	private LinearLayout ControlLayout, mOprate_layout, mRecord_time_layout, mWaypoint_layout, mSphere_layout, mHomelock_layout, mAzimuthLock_layout,
			mFollowme_layout, mBattery_layout, mBottom_layout, mDrone_frame_top;

	private VerticalSeekBar mVertival_seekbar;

	private ImageView mIv_libary;

	/** 习飞系统 */
	private ImageView mIv_smart_fly;

	/** 控制 */
	private ImageView mIv_controll;

	/** 性能解锁指示灯 */
	private ImageView mIv_lockstate;

	/** 航点设置 */
	private ImageView mIv_wayPointSetting;

	private LinearLayout layoutAirplanLine;
	private ImageView iv_pothook;

	private LinearLayout llt_pothook;
	/** 角度支架 */
	private ImageView iv_bracket;

	private LinearLayout llt_bracket;

	private ImageView miv_wifiStatus;

	private ImageView miv_maptype;

	private View mapTypeView;

	private Toast mToast;

	/**
	 * Track segments drawn during flight. Each segment is a new polyline over all recorded points,
	 * and all of them are removed when the next flight's track starts.
	 */
	ArrayList<Polyline> APolyline = new ArrayList<Polyline>();
	private ProgressDialog mProgress;

	private int iTVMode = 0;

	/**
	 * Set while an upload worker runs; the worker clears it on every exit path.
	 */
	private boolean isSenPoint = false;

	/**
	 * BD09 points of the current flight's track. An empty list while flying tells the refresh pass
	 * to start a new track.
	 */
	List<LatLng> lsFlightLine = new ArrayList<>();

	private List<Overlay> textOverlay = new ArrayList<Overlay>();

	/**
	 * True from the first track point until the landing marker is drawn.
	 */
	private boolean bDrawLine = false;

	/**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip(getString(R.string.speak_begin));
        }

        @Override
        public void onError(SpeechError error) {
            showTip("onError Code：" + error.getErrorCode());
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip(getString(R.string.speak_end));
        }


        // The text is split on commas: the first field is matched to a command id and the second
        // is read as a percent score. Only a score above 40 runs the command, so a score of 40 is
        // rejected and 41 is accepted.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            if (null != results && !TextUtils.isEmpty(results.getResultString())) {


                String text = "";
                if (mResultType.equals("json")) {
                    text = JsonParser.GetGrammarResult(results.getResultString());
                    Logdb.v("test", "20161013--json=" + text);
                } else if (mResultType.equals("xml")) {
                    text = XmlParser.parseNluResult(results.getResultString());
                    Logdb.v("test", "20161013--xml=" + text);
                } else {
                    text = "";
                }

                showTip(text);
                // Empty text, which includes an unknown result type, shows an empty toast and runs
                // nothing.
                if (text.length() > 0) {
                    String[] aryText = text.split(",");
                    iCommandId = GetVoiceCommand(aryText[0]);

                    int iPercent = GetPercent(aryText[1]);
                    Logdb.v("test", "20161013--iPercent=" + iPercent);
                    Log.i(TAG, "iCommandId=" + iCommandId + "text=" + text);
                    if (iPercent > 40) {

                        ExecCommand();

                    } else {

                        showTip(getString(R.string.voice_action_noreg));
                    }


                }

            }
        }


        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip(getString(R.string.voice_volume) + volume);
        }


        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
	/**
     * 实现GPS监听
     */
    public final LocationListener mLocationListener = new LocationListener() {
        // Degrees are scaled by 10^7 and truncated for SetXY, so a latitude of 22.5431234 becomes
        // 225431234. The fix accuracy in metres is passed to setfYaw, and each fix re-arms
        // bEnableFollowMe while the drone reports follow-me.
        public void onLocationChanged(Location location) {
            Log.i("AEE", "location=");
            location.getProvider();
            if (location != null) {
                Log.i("AEE", "location=" + location.toString());
                double dLat = location.getLatitude() * 10000000;
                double dLng = location.getLongitude() * 10000000;
                if(AeeApplication.getInstance().fmpara!=null){
                    AeeApplication.getInstance().fmpara.SetXY((int) dLat, (int) dLng);
                    AeeApplication.getInstance().fmpara.SetAlt((float) location.getAltitude());

                    AeeApplication.getInstance().fmpara.setfYaw(location.getAccuracy());
                    AeeApplication.getInstance().fmpara.SetContent();
                    if (bFollowMe) {
                        AeeApplication.getInstance().bEnableFollowMe = true;
                    }

                }

            }
        }

        // Losing the GPS provider zeroes the phone's satellite count, which blocks starting
        // follow-me in executeOperate.
        public void onProviderDisabled(String provider) {
            iStatNum = 0;
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
	private boolean isContinuousSelect = false;

	private long iFlightState = 0;
	/** 地图 */
	public MapView mMapView;

	private BaiduMap mBaiduMap;

	LayoutInflater inflater;

	/**
	 * Drone height from the last telemetry frame. Circling needs at least 10.
	 */
	private float curHeight = 0f;
	/** 卫星数 */
	private int iStatNum = 0;

	/**
	 * Becomes 1 after the first short download, so the retry that follows reports failure instead
	 * of retrying again.
	 */
	private int dLwaypoint = 0;

	/////////////////////////////////////////////////////////////////////
    private int itest = 0;

	/** 卫星编号 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();

	/** 定位管理类 **/
	private LocationManager locMan;

	/** 百度地图的定位服务 */
	LocationClient mLocClient;

    /** From API 31 the GpsStatus calls throw: the same count (SNR, i.e. C/N0, of at least 20) from GnssStatus. */
    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Example: satellites at 18, 22 and 35 dB-Hz give a count of 2.
            int n = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) if (status.getCn0DbHz(i) >= 20) n++;
            iStatNum = n;
            tvHomeStar.setText(n + "");
        }
    };

	/** 定位管理器的状态监听器 */
	/**
     * GPS状态监听，显示可用卫星数
     */
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {

            // getGpsStatus needs fine location permission, so without it the shown count stays as
            // it was.
            if (ActivityCompat.checkSelfPermission(AeeDroneActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            /*GpsStatus会随着GPS的状态改变而变化  */
            GpsStatus gpsStatus = locMan.getGpsStatus(null);
            int iStatCount = 0;
            iStatCount = updateGpsStatus(event, gpsStatus);
            String sStatel = iStatCount + "";
            tvHomeStar.setText(sStatel);
        }
    };

	private ImageView mIv_inward;

	private ImageView mIv_help;

	private ImageView mIv_backToHome;

	private int iAppStatus = 0;

	private int iPhotos = 0;

	private int iPhotoMode = 0;

	private int iLockState = 0;

	private int iCardState = 0;

	private int currentLockMode = 0;

	private boolean isShowWifiHint = false;

	private boolean mPermissionDenied = false;

	MyCustomTransparentDialog msgDialog = null;

    /**
     * Receives messages from the flight link once initData registers it. It was built on the UI
     * thread, so its cases run there and their sleeps hold up the UI.
     */
    private Handler droneHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 36866 refreshes the camera-derived fields and then brings the record
                // controls in line with appStatus. Status 1 while not yet recording enters record
                // mode, and 0 while recording leaves it. Status 2 enters photo mode, or, if
                // already there with no photo being taken, resets the shutter icon.
                case 36866:
                    AeeApplication.getInstance().bHasCamera = true;
                    iPhotoMode = AeeApplication.getInstance().camState.GetPhotoCaptureMode();
                    iCardState = AeeApplication.getInstance().camState.GetCardState();
                    AeeApplication.getInstance().camState.GetPhotoFileNum();
                    if (isTakePhoto) {
                        mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
                    }
                    if (isFistInt) {
                        isFistInt = false;
                        if (iPhotoMode == 0) {
                            mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
                        } else if (iPhotoMode == 1) {
                            mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
                        }
                    }
                    // iAppStatus only tracks entries into status 2. Any other status resets it to
                    // 0, so the next time status 2 appears bPhotoCreate is raised again.
                    if (AeeApplication.getInstance().appStatus == 2) {
                        if (iAppStatus != AeeApplication.getInstance().appStatus) {
                            iAppStatus = AeeApplication.getInstance().appStatus;
                            bPhotoCreate = true;
                        }

                    } else {
                        iAppStatus = 0;
                    }
                    if (AeeApplication.getInstance().appStatus == 1 && !isRecording) {

                        currentMode = 0;
                        mIv_video_mode.setBackgroundResource(R.drawable.settings_item_pressed);
                        if (iPhotoMode == 0) {
                            mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
                        } else if (iPhotoMode == 1) {
                            mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
                        }

                        SetRecordState(1);
                    } else if (AeeApplication.getInstance().appStatus == 0 && isRecording) {
                        SetRecordState(0);
                    } else if (AeeApplication.getInstance().appStatus == 2) {
                        if (!bPhotoMode) {
                            currentMode = 1;
                            mIv_video_mode.setImageResource(R.drawable.btn_record_n);
                            if (iPhotoMode == 0) {
                                mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
                            } else if (iPhotoMode == 1) {
                                mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
                            }
                            SetRecordState(2);
                        } else if (!isTakePhoto) {
                            SetRecordState(3);
                        }
                    }

                    break;

                // Re-reads state after a reconnect in this order: a camera state query, flight
                // parameters, isHeart set true for 100 ms, the version request, other parameters,
                // and, unless the camera reports status 1, a CameraData(2) command. The sleeps add
                // about 300 ms, or 400 ms when appStatus is not 1.
                case PARAMETER:

                    Log.i(TAG, "ReadFlightPara");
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

                // msg.obj must be an Integer dialog type for ShowFlyDialog.
                case 1000001:
                    int iCase = (Integer) msg.obj;
                    ShowFlyDialog(iCase);
                    break;
            }
        }
    };

    /**
     * Handshake for route transfers. uploadWayP records the sequence the drone asks for next and
     * raises IsiCurSeq; dloadWayP records the sequence whose data just arrived.
     */
    FlyCallback flyCallback = new FlyCallback() {
        @Override
        public void uploadWayP(int waypointid) {
            iCurSeq = waypointid;
            IsiCurSeq = true;
        }

        @Override
        public void dloadWayP(int waypointid) {
            iCurTask = waypointid;
        }
    }
            ;

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress runs from 0 to 50 (set in initView), giving pitch values 103 to 153; the
            // starting progress of 25 corresponds to 128. Each change is sent at once through
            // ControlOther.
            iPatch = (progress + 103);
            seekBar.setProgress(progress);
            Log.i("AEE", "iPatch=" + iPatch);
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

	private int mVideoWidth;
	private int mVideoHeight;
	///////////////////////////////////////////////////////////////////////////////////////////
    private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	/** 用于保存app的一些常用配置 */
	private SharedPreferences mSharedPreferences;

	public int iTaskCount = 0;// 飞机任务数

	boolean isTakePhoto = false;

	/**
	 * Each capture choice closes the popup at once if the camera already reports that mode.
	 * Otherwise the command is sent, and after a wait it is sent twice more, 18 ms apart, if the
	 * camera still reports the old mode. Capture mode 0 is requested with SetPhotoMode(1) and mode
	 * 1 with SetPhotoMode(2). Clearing needCRC and stamping lngCrcTime lets the refresh loop set
	 * needCRC again after 30 s. The sleeps run on the UI thread.
	 */
	View.OnClickListener photoModeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isContinuousSelect = false;
            switch (view.getId()) {
                case R.id.tv_signal_shot: //单拍
                    if (AeeApplication.getInstance().iPhotoCaptureMode == 0) {
                        photoPop.dismiss();
                        return;
                    }
                    mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
                    AeeApplication.getInstance().needCRC = false;
                    lngCrcTime = System.currentTimeMillis();
                    AeeApplication.getInstance().isHeart = false;

                    CameraData action0 = new CameraData();
                    action0.SetPhotoMode(1);
                    FlightCMD.getInstance().SendCameraCommand(action0);
                    try {
                        TimeUnit.MILLISECONDS.sleep(158);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (AeeApplication.getInstance().iPhotoCaptureMode!=0){
                        FlightCMD.getInstance().SendCameraCommand(action0);
                        try {
                            TimeUnit.MILLISECONDS.sleep(18);
                            FlightCMD.getInstance().SendCameraCommand(action0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    iPhotoMode = 0;
                    AeeApplication.getInstance().isHeart = true;
                    photoPop.dismiss();
                    break;
                case R.id.tv_brust_mode: //连拍
                    if (AeeApplication.getInstance().iPhotoCaptureMode == 1) {
                        photoPop.dismiss();
                        return;
                    }
                    mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);

                    CameraData action = new CameraData();
                    AeeApplication.getInstance().isHeart = false;
                    try {
                        TimeUnit.MILLISECONDS.sleep(158);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AeeApplication.getInstance().needCRC = false;
                    lngCrcTime = System.currentTimeMillis();

                    action.SetPhotoMode(2);
                    FlightCMD.getInstance().SendCameraCommand(action);
                    try {
                        TimeUnit.MILLISECONDS.sleep(18);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (AeeApplication.getInstance().iPhotoCaptureMode!=1){
                        FlightCMD.getInstance().SendCameraCommand(action);
                        try {
                            TimeUnit.MILLISECONDS.sleep(18);
                            FlightCMD.getInstance().SendCameraCommand(action);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    AeeApplication.getInstance().isHeart = true;
                    photoPop.dismiss();
                    iPhotoMode = 1;
                    break;
                // Only changes an icon and a flag; popPhotoWindow hides this option.
                case R.id.tv_interval_mode: //延时拍
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);
                    isContinuousSelect = true;
                    photoPop.dismiss();
                    break;
            }

        }
    };


	/**
	 * Refuses while the camera reports status 1 or 2. Otherwise it sends CameraData(3) up to three
	 * times, 205 ms apart, stopping early if the status becomes 1. It returns true only if the
	 * status then reads 2, and it can block for about 615 ms.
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
		// iState still holds the status read before sending, so only a fresh 2 makes the result
		// true.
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
	 * Maps the percent to a level: above 89 is 5, above 74 is 4, above 59 is 3, above 44 is 2,
	 * above 30 is 1, above 15 is 0, and anything lower is -1. Bar i is visible when i ≤ level, so
	 * level+1 bars show. At 65% the level is 3 and four normal bars show; at 20% one bar shows
	 * with the pack_up icon; at 10% none show.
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
	 * Integer arithmetic: minutes = (percent / 5 · 60 − thrust / 80 − speed / 10) / 60, with
	 * negative inputs clamped to 0. For 80%, thrust 400 and speed 50: 16·60 = 960, minus 5 and
	 * minus 5 gives 950, which is 15 min. The refresh loop passes distance and height as the two
	 * arguments.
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

	/**
	 * Runs the point through a CoordinateConverter without setting a source type and returns the
	 * converter's result unchanged.
	 */
	public static LatLng convertGPSToBaidu(LatLng mGPS) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(mGPS);
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/**
	 * Approximates the inverse of the forward conversion by reflecting: result = 2·p − f(p),
	 * rounded half-up to six decimals. Example: a latitude of 30.000000 that converts to 30.006000
	 * gives 29.994000. The result is only as close as the conversion offset is constant between p
	 * and the answer.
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

	/**
	 * The application helper takes longitude first and returns [longitude, latitude], hence the
	 * swapped indexes when the LatLng is built.
	 */
	public static LatLng bd09ToGPS(LatLng gotoloc) {
		double bd_lat = gotoloc.latitude;
		double bd_lon = gotoloc.longitude;
		double[] gps = AeeApplication.getInstance()
				.bd09towgs84(bd_lon, bd_lat);
		LatLng gpsLoc = new LatLng(gps[1], gps[0]);
		return gpsLoc;
	}

	// 地球坐标(GPS)转百度坐标(BD09)
	public static LatLng GPSTobd09(LatLng gotoloc) {
		// Null in gives null out, so callers can pass GetPlaneLatLng results straight through.
		if (gotoloc == null) {
			return null;
		}
		double bd_lat = gotoloc.latitude;
		double bd_lon = gotoloc.longitude;
		double[] gps = AeeApplication.getInstance().wgs84tobd09(bd_lon, bd_lat);
		LatLng gpsLoc = new LatLng(gps[1], gps[0]);
		return gpsLoc;
	}

	/**
	 * The order matters. The views must exist before initData, initListener and InitBattery touch
	 * them, and initMap needs mMap_content_layout and bmapViewitem from initView. The recognizer
	 * must be created before InitGrammar. ReadThread starts early but idles until the refresh loop
	 * reports a live link.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Placeholders, replaced by the resource arrays on the next lines.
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
		// Lifting the finger ends a listen that the long press started. Returning false leaves the
		// event to the normal long-click and click handling.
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
				return false;
			}
		});

		// 判断GPS是否可用
		try {
			// Asks for GPS fixes every 1000 ms with no minimum distance. On API 31 and later
			// satellite counts come from gnssCallback, earlier from statusListener. Without either
			// location permission no listener is registered, and any exception here is swallowed
			// so the screen still opens.
			locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// 没有定位权限时只跳过定位监听
			if (ActivityCompat.checkSelfPermission(AeeDroneActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(AeeDroneActivity.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
						0, mLocationListener);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) locMan.registerGnssStatusCallback(gnssCallback, null);
				else locMan.addGpsStatusListener(statusListener);
			}
		} catch (Exception e) {

		}

		// initMap also starts the Baidu location client and the orientation listener.
		initMap();
		mMap_content_layout.setVisibility(View.VISIBLE);

		rthread = new ReadThread(this);
		rthread.start();

		// The speech utility has to exist before the recognizer is created from it.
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
		// Forces local recognition before the grammar build below.
		mEngineType = "local";
		InitGrammar();
		// 清空航点
		lsFlightLine.clear();

		// Starts the delayed camera-state queries.
		getCameraState();
	}

	/**
	 * Builds the BNF grammar read from call.bnf with the current engine and build path. A non-zero
	 * return is shown as a toast and returned; with 0 there was no immediate error, and
	 * grammarListener receives the outcome.
	 */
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
		if (ret != 0) {
			showTip("error code:=" + ret);
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * 显示结果
	 *
	 * @param text
	 */
	private void showTip(final String text) {
		// Results and errors may arrive off the UI thread, so the toast is updated there. Reusing
		// one Toast makes each new text replace the previous one.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(text);
				mToast.show();
			}
		});
	}

	/**
	 * Returns false only for the cloud engine with no stored grammar id, and StartVoice then does
	 * not listen. The local branch points at the grammar named call built by InitGrammar and sets
	 * a mixed threshold of 30. Both branches save the captured audio as a WAV file.
	 */
	public boolean setParam() {
		boolean result = true;
		// 清空参数
		mAsr.setParameter("params", null);
		// 设置识别引擎
		mAsr.setParameter("engine_type", mEngineType);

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
		// Builds the path of the common recognition resource packed in the app assets.
		StringBuffer tempBuffer = new StringBuffer();
		// 识别通用资源
		tempBuffer.append(ResourceUtil.generateResourcePath(this,
				ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));

		return tempBuffer.toString();
	}

	/**
	 * Returns the last known GPS fix, falling back to the network provider. It returns null
	 * without either location permission or when neither provider has a fix.
	 */
	public static Location getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return null;
		}
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	/**
	 * A null status zeroes the count. Only satellite-status events recount; any other event
	 * returns the previous count. A satellite counts when its SNR is at least 20, so SNRs of 12,
	 * 25 and 31 give 2.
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

	/**
	 * Copies the drone action flags into fields. Index 0 sets iFlyState and bStartSaveRecord, and
	 * any value other than 0 or 1 leaves them alone. Indexes 1 to 3 are flight phases, 4 return
	 * home, 5 follow-me, 6 circling, 9 route flight and 13 follow mode. Indexes 7 and 8 give the
	 * lock state, with 7 taking precedence.
	 */
	private void SetFlightStatus() {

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
			// A lock toast appears only when a request raised the matching bShowLock flag, so a
			// lock that is already active on entry does not toast.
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
		// The lock icon follows the same order, index 7 before index 8.
		if (AeeApplication.getInstance().aryDroneAction[7] == 1)
			mIv_lockstate.setImageResource(R.drawable.lock1);
		else if (AeeApplication.getInstance().aryDroneAction[8] == 1)
			mIv_lockstate.setImageResource(R.drawable.home_lock);
		else
			mIv_lockstate.setImageResource(R.drawable.nolock);
	}

	/**
	 * setParam has to run first so the engine, grammar and result type are in place before
	 * listening.
	 */
	public void StartVoice() {
		if (!setParam()) {
			return;
		}

		mAsr.startListening(mRecognizerListener);

	}

	public void StopVoice() {
		mAsr.stopListening();
	}

	/**
	 * Ids 1 to 3 drive the camera and are refused while recording, except 3, which only acts while
	 * recording. Ids 4 and 5 both press the takeoff button, whose dialog picks takeoff or landing
	 * from iFlyState; 4 is ignored when flying and 5 when grounded. Id 6 needs the drone in
	 * flight. Ids 7, 8 and 9 save, clear or download the route.
	 */
	public void ExecCommand() {
		if (iCommandId > 0 && iCommandId < 4) {
			if (AeeApplication.getInstance().appStatus == 1
					&& iCommandId != 3) {
				ToastUtil.showInfoCenter(
						getString(R.string.please_stop_record), true);
				return;
			}
			// Selecting the mode first makes the shutter press start video or take a photo. The
			// photo branch also closes the capture popup that photo mode opens.
			if (iCommandId == 1) {
				onClick(mIv_video_mode);
				onClick(mIv_startOrStopRecord); // 录像
			} else if (iCommandId == 2) {
				onClick(mIv_photo_mode);
				onClick(mIv_startOrStopRecord);
				photoPop.dismiss();
			} else if (iCommandId == 3) {
				if (isRecording == false)
					return;
				onClick(mIv_video_mode);
				onClick(mIv_startOrStopRecord);
				bPhotoMode = false;

			}
		} else if (iCommandId == 4) {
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

	/**
	 * Display names for ids 1 to 6. Any other id, 7 to 9 included, gets the not-recognized text.
	 */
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
		default:
			szShow = getString(R.string.voice_action_noreg);
			break;
		}

		return szShow;
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Removes every whitespace character, so " 55 \n" becomes "55".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Anything that does not parse as an integer, an empty field included, scores 0 and so never
	 * passes the threshold in onResult.
	 */
	private int GetPercent(String msg) {
		int iPercent = 0;

		try {
			iPercent = Integer.valueOf(replaceBlank(msg));
		} catch (NumberFormatException e) {
			Logdb.v("test", "20161013----------iType" + e.getMessage());
			iPercent = 0;
		}
		return iPercent;
	}

	/**
	 * Removing all children first keeps the control view from being added twice.
	 */
	public void ShowControlRocker(boolean bShow){
		if (bShow){
			ControlLayout.removeAllViews();
			ControlLayout.addView(mControlView);
			ControlLayout.setVisibility(View.VISIBLE);
		}else{
			ControlLayout.removeAllViews();
			ControlLayout.setVisibility(View.GONE);	
		}	
	}
	/**
	 * 播放预警提示音
	 */
	private void PlayAlertSound(int alertNo){
		// Maps an alert number to a sound by its position in the table: alertNo 10 sits at
		// position 1, so sound 1 plays. Numbers not in the table play nothing. ShowAlert passes
		// indexes 0 to 21, so only those present in the table make a sound.
		int idx = -1;
		int alertNum[] = new int[]{3,10,19,1,16,17,18,-1,-2,-3,2,20,23,24,22};
		for(int i=0;i<15;i++){
			if(alertNo == alertNum[i]){
				idx = i;
				break;
			}
		}
		if(idx >= 0){
			mSound.play(idx, 1, 0);
		}
	}
	/**
	 * Keeps at most four characters above code 255 that come before the first ideographic full
	 * stop; slots left unfilled stay zero. The first two codes are compared as lowercase hex
	 * against fixed pairs. Commands 6 to 9 can also match when the whole text equals a fixed word.
	 * No match returns 0.
	 */
	public int GetVoiceCommand(String Voice){
		
		int iCommand = 0;
		char cI[] = Voice.toCharArray();
		int k = 0;
		char cStr[] = new char[4];
		for(int i = 0; i < cI.length; i ++){
			if(cI[i] == '。'){
				break;
			}
			if(cI[i] > 255){
				cStr[k] = cI[i];
				k++;
				if(k > 3){
					break;
				}
			}
			
		}
		
		if(Integer.toHexString(cStr[0]).equalsIgnoreCase("5f55")&&
				Integer.toHexString(cStr[1]).equalsIgnoreCase("50cf")){
			iCommand = 1;
		}else if((Integer.toHexString(cStr[0]).equalsIgnoreCase("62cd")
				&&Integer.toHexString(cStr[1]).equalsIgnoreCase("7167"))||
				(Integer.toHexString(cStr[0]).equalsIgnoreCase("724c")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("7167"))){
			iCommand = 2;
		}else if(Integer.toHexString(cStr[0]).equalsIgnoreCase("505c")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("6b62")){
			iCommand = 3;
		}else if((Integer.toHexString(cStr[0]).equalsIgnoreCase("8d77")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("98de"))||
				(Integer.toHexString(cStr[0]).equalsIgnoreCase("542f")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("98de"))){
			iCommand = 4;
		}else if(Integer.toHexString(cStr[0]).equalsIgnoreCase("964d")
				&&Integer.toHexString(cStr[1]).equalsIgnoreCase("843d")){
			iCommand = 5;
		}else if((Integer.toHexString(cStr[0]).equalsIgnoreCase("8fd4")
				&&Integer.toHexString(cStr[1]).equalsIgnoreCase("822a"))||
				Voice.equalsIgnoreCase("取消")){
			iCommand = 6;
		}else if(Voice.equalsIgnoreCase("保存")){
			iCommand = 7;
		}else if(Voice.equalsIgnoreCase("清除")){
			iCommand = 8;
		}else if(Voice.equalsIgnoreCase("地图")){
			iCommand = 9;
		}else{
			iCommand = 0;
		}
		return iCommand;
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Binds the widgets and sets zeroed readouts; glview is created here and added to the
		// video container.
		bmapViewitem = findViewById(R.id.bmapViewitem);
		mIv_smart_fly = (ImageView) findViewById(R.id.iv_smart);
		mIv_startOrStopRecord = (ImageView) findViewById(R.id.start_stop_record);
		mIv_video_mode = (ImageView) findViewById(R.id.iv_drones_video_mode);
		mIv_photo_mode = (ImageView) findViewById(R.id.iv_drones_photo_mode);
		mIv_help = (ImageView) findViewById(R.id.iv_help);
		mIv_libary = (ImageView) findViewById(R.id.iv_drones_libary);
		mIv_voice = (ImageView) findViewById(R.id.iv_smart_voice);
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
		// The seek bar listener is attached later in onCreate, so setting max 50 and progress 25
		// here sends no pitch.
		mVertival_seekbar.setMax(50);
		mVertival_seekbar.setProgress(25);
		mtv_para = (TextView) findViewById(R.id.tvParam);
		tvvSpeed = (TextView) findViewById(R.id.tvvSpeed);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvHigh = (TextView) findViewById(R.id.tvHigh);
		tvDistances = (TextView) findViewById(R.id.tvDistances);
		tvBatteryTime = (TextView) findViewById(R.id.tvbatterytime);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		mtv_recordtime = (TextView) findViewById(R.id.tv_recordtime);

		tvStar = (TextView) findViewById(R.id.tv_star);
		tvHomeStar = (TextView) findViewById(R.id.tv_homestar);
		tvvSpeed.setText("V.S:0 m/s");
		tvSpeed.setText("V.H:0 m/s");
		tvHigh.setText("H:0 m");
		tvDistances.setText("D:0 m");
		tvHomeStar.setText("0");
		tvStar.setText("0");
		strVideoTime = "00:00:00";
		mtv_recordtime.setText(strVideoTime);

		glview = new AEEPlayView(getApplication(), this);
		mDrones_surface.addView(glview);
		// The voice button is visible only when isChinese() is true.
		if (AeeApplication.getInstance().isChinese()) {
			mIv_voice.setVisibility(View.VISIBLE);
		} else {
			mIv_voice.setVisibility(View.INVISIBLE);
		}

		// 左下角控球控制
		iv_bracket = (ImageView) findViewById(R.id.iv_bracket);
		iv_pothook = (ImageView) findViewById(R.id.iv_pothook);
		llt_bracket = (LinearLayout) findViewById(R.id.llt_bracket);
		llt_pothook = (LinearLayout) findViewById(R.id.llt_pothook);

		// A long press flips the persisted isGear value between 0 and 1 and sends it. Returning
		// true consumes the press, so the short-press hint does not also fire.
		iv_bracket.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				int iGear = SharedPreferencesUtil.getInt("isGear");
				iGear = (iGear == 0)?1:0;		
	        	SharedPreferencesUtil.putInt("isGear",iGear);
	    		
				AeeApplication.getInstance().ControlOther.SetGear(iGear);
				boolean isConnect = AeeApplication.getInstance().bConnectDrone;
				return true;
			}
		});

		// Highlights the surrounding layout while pressed. Returning false lets click and
		// long-press handling continue.
		iv_bracket.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					llt_bracket
							.setBackgroundResource(R.drawable.settings_item_pressed);
					break;
				case MotionEvent.ACTION_UP:
					llt_bracket.setBackgroundResource(0);
					break;
				}
				return false;
			}
		});

		iv_pothook.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					llt_pothook
							.setBackgroundResource(R.drawable.settings_item_pressed);
					break;
				case MotionEvent.ACTION_UP:
					llt_pothook.setBackgroundResource(0);
					break;
					
				}
				return false;
			}
		});

		// Same toggle as the bracket, for the persisted isHook value sent with SetHook.
		iv_pothook.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				int iHook = SharedPreferencesUtil.getInt("isHook");
				iHook = (iHook == 0)?1:0;		
	        	SharedPreferencesUtil.putInt("isHook",iHook);
	    		
				AeeApplication.getInstance().ControlOther.SetHook(iHook);
				boolean isConnect = AeeApplication.getInstance().bConnectDrone;
				return true;
			}
		});

	}

	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The handler and waypoint callback are registered only if the flight link object exists
		// at this point. Otherwise droneHandler messages and transfer handshakes never arrive
		// here.
		if(FlightCMD.flightControl != null){
			FlightCMD.flightControl.addHandler(droneHandler);	
			FlightCMD.flightControl.addFlyCallback(flyCallback);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Size of the small corner window used by both resize animations.
		left_bottom_contentWidth = DensityUtil.dp2px(this, 120);
		left_bottom_contentHeight = DensityUtil.dp2px(this, 70);
		// The video starts full screen, so the waypoint button stays hidden until the map is
		// enlarged.
		if (isSurfaceViewBig) {
			mIv_wayPointSetting.setVisibility(View.GONE);
		} else {
			mIv_wayPointSetting.setVisibility(View.VISIBLE);
			mIv_wayPointSetting.setImageResource(R.drawable.waypoint_setting);
		}
		
		
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// The second call wins, so the map opens in normal mode.
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The map view is paused while it is moved into mMap_content_layout with bmapViewitem over
		// it, and resumed at the end of initMap.
		mMapView.onPause();
		mMap_content_layout.removeAllViews();
		mMapView.setVisibility(View.VISIBLE);
		mMap_content_layout.addView(mMapView);
		mMap_content_layout.addView(bmapViewitem);
		mBaiduMap.setMyLocationEnabled(true);

		// Child 1 is hidden only if it is an image or zoom control.
		View child = mMapView.getChildAt(1);
		if (child instanceof ImageView || child instanceof ZoomControls) {
			child.setVisibility(View.INVISIBLE);
		}

		// Child 0 is taken as the map's GL surface and placed on top so the small map draws over
		// the video.
		glsView = (GLSurfaceView) mMapView.getChildAt(0);
		if (glsView != null) {
			glsView.setZOrderOnTop(true);
			glsView.setZOrderMediaOverlay(true);
		}

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				Log.i("AEE", "onMapClick");
				// Only a small map reacts. It grows to full screen, and if there are fewer than
				// two local points while the drone reports tasks, a dialog offers to download
				// them. GetWayPointCount blocks this UI callback for about 280 ms.
				if (!isMapBig) {
					mMapView.removeView(glsView);
					glsView.setZOrderOnTop(false);
					mMap_content_layout.setBackgroundColor(Color
							.parseColor("#cccccc"));
					mapSizeChange();
					isMapBig = true;
					isSurfaceViewBig = false;
					mIv_wayPointSetting
							.setImageResource(R.drawable.waypoint_setting);

					Log.i("AEE", "airPlanePoint.size()="
							+ airPlanePoint.size() + "GetWayPointCount()="
							+ GetWayPointCount());
					if (airPlanePoint.size() < 2 && GetWayPointCount() > 0) { // 未获取航点信息
						String result = getString(R.string.waypoint_load);
						LoadAirPointDlg(result);
					}
				}
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public void onMapPoiClick(MapPoi poi) {
			}
		});

		mMapView.showScaleControl(false);// 隐藏掉百度地图比例尺
		mMapView.showZoomControls(false);// 隐藏掉百度地图缩放控制器
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aeemark);

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				// Ignored during route flight and once 20 points exist. The marker shows the
				// 1-based number, uses the index as its z-order and is draggable. The route is
				// then redrawn and the new point's settings dialog opens.
				if (bWayPoint) {
					return;
				}
				int num = airPlanePoint.size();
				if (num >= 20) {
					ToastUtil.showInfoCenter(
							getString(R.string.waypoint_number_large), true);
					return;
				}
				Bitmap createBitmap = AeeApplication.createBitmap(num + 1
						+ "", bitmap);

				BitmapDescriptor descriptor = BitmapDescriptorFactory
						.fromBitmap(createBitmap);
				MarkerOptions markerOptions = new MarkerOptions()
						.position(point).icon(descriptor).zIndex(num)
						.draggable(true);
				Marker temp = (Marker) mBaiduMap.addOverlay(markerOptions);
				airPlanePoint.add(new AirPlanePoint(point, descriptor, temp,
						markerOptions));
				drawPolygon();
				popAirPointWindow(num);
			}

		});

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDrag(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// A drag updates only the stored coordinate of the matching point, and then the
				// route and distances are redrawn.
				AirPlanePoint.updateLL(airPlanePoint, new LatLng(marker
						.getPosition().latitude, marker.getPosition().longitude),
						marker);
				drawPolygon();
			}

			@Override
			public void onMarkerDragStart(Marker marker) {

			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				mBaiduMap.getProjection().toScreenLocation(
						marker.getPosition()); // 得到标记的屏幕坐标
				// popAirPointWindow ignores any index outside the route, so taps on markers that
				// are not route points open nothing. Returning false keeps the map's default
				// marker handling.
				int num = AirPlanePoint.getAirPlanePosition(airPlanePoint, marker);
				popAirPointWindow(num);
				return false;
			}
		});

		// The Baidu client reports BD09 fixes every 1000 ms to myListener. These place the user
		// dot and are separate from the raw GPS listener that feeds fmpara.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Starts at zoom 18; the orientation listener then supplies the heading for the user dot.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.animateMapStatus(msu);
		initOritationListener();
		mMapView.onResume();
		glsView.setZOrderOnTop(true);
	}

	/**
	 * 获取航点数目
	 * 
	 * @return
	 */
	public int GetWayPointCount() {
		// Asks the drone for its task count and waits 280 ms for the reply to update iTaskCount.
		// The stored value is returned whether or not a reply came, so it may be from an earlier
		// query. The caller is blocked for the whole wait.
		AeeApplication.getInstance().isHeart = false;
		FlightCMD.getInstance().GetTaskCount();
		try {
			TimeUnit.MILLISECONDS.sleep(280);// 简单的延时调用函数sleep（延时时间，时间单位）
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AeeApplication.getInstance().isHeart = true;
		return AeeApplication.getInstance().iTaskCount;

	}

	/**
	 * 检测执行航点航线
	 */
	private void CheckWayPoints() {
		// Same request and wait as GetWayPointCount, without returning the count.
		AeeApplication.getInstance().isHeart = false;
		try {
			FlightCMD.getInstance().GetTaskCount();
			TimeUnit.MILLISECONDS.sleep(280);// 简单的延时调用函数sleep（延时时间，时间单位）
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AeeApplication.getInstance().isHeart = true;
	}

    /**
     * 依据返回的坐标，重新获取航点
     */
    public void DownloadMap() {
        Log.i("AEE", "---------------------------------------");
        // A download already in progress makes further requests return.
        if (isRunMap) return;
        int currency = AeeApplication.getInstance().iTaskCount;
        // 初始化数据并开始下载航点
        CheckWayPoints();
        mBaiduMap.clear();
        airPlanePoint.clear();
        // A count above 99 is queried once more.
        if (AeeApplication.getInstance().iTaskCount > 99) {
            CheckWayPoints();
        }

        // The count includes the home point, so the toast and the progress maximum show count − 1.
        if (AeeApplication.getInstance().iTaskCount > 0) {
            ToastUtil.showInfoCenter(getString(R.string.waypoint_num) + (AeeApplication.getInstance().iTaskCount - 1), true);
            int totalWaypoint = AeeApplication.getInstance().iTaskCount;
            if (mProgress == null || (mProgress != null && !mProgress.isShowing())) {
                progressDialog(AeeApplication.getInstance().iTaskCount - 1, getString(R.string.waypoint_downloads));
            }
            Thread runReadWP = new Thread(new Runnable() {
                @Override
                public void run() {
                    isRunMap = true;
                    AeeApplication.getInstance().isHeart = false;
                    Log.i("AEE", "iTaskCount=" + AeeApplication.getInstance().iTaskCount);
                    // Requests every sequence from 0, the home point, to count − 1, waiting 100 ms
                    // after each first request before polling.
                    for (int i = 0; i < AeeApplication.getInstance().iTaskCount; i++) {
                        try {
                            FlightCMD.getInstance().GetSeq(i);
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // The loop exits when iCurTask == i or after six unanswered polls; until
                        // then GetSeq(i) is sent twice more, 30 ms apart, after each 20 ms poll.
                        int iTry = 0;
                        while (true) {
                            try {
                                TimeUnit.MILLISECONDS.sleep(20);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            if (iCurTask == i || ++iTry > 5) break;
                            {
                                FlightCMD.getInstance().GetSeq(i);
                                try {
                                    TimeUnit.MILLISECONDS.sleep(30);
                                    FlightCMD.getInstance().GetSeq(i);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }
                        // The progress bar advances after each sequence whether or not it was
                        // answered.
                        mProgress.setProgress(i);
                    }
                    AeeApplication.getInstance().isHeart = true;

                    try {
                        TimeUnit.MILLISECONDS.sleep(288);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mProgress.cancel();
                    }
                    Logdb.v("test", "20170113-----------------读取航点完成");
                    // Fewer task records than the count means some sequences were missed. The
                    // first short result retries the whole download after 500 ms with dLwaypoint =
                    // 1, and a second short result shows failure. Example: a count of 5 with 4
                    // records retries once.
                    if (AeeApplication.getInstance().lstTaskInfo.size() < AeeApplication.getInstance().iTaskCount) {
                        if (dLwaypoint == 1) {
                            ToastUtil.showInfo(R.string.failed, true);
                            dLwaypoint = 0;
                            mProgress.cancel();
                        } else {// 缺少航点就多读一次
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

                    // Markers are built only when the last answered sequence is the final one;
                    // otherwise the worker ends without redrawing.
                    if (iCurTask + 1 == AeeApplication.getInstance().iTaskCount) {
                        airPlanePoint.clear();
                        int totalWaypoint = AeeApplication.getInstance().iTaskCount;
                        // 创建Marker的坐标Latlng
                        Logdb.v("test", "20170113-----------------生成数据");
                        // Starts at record 1, so the home record is not drawn; each marker is
                        // labelled with its sequence number.
                        for (int i = 1; i < AeeApplication.getInstance().lstTaskInfo.size(); i++) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);
                            BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap((i + ""), bitmap));
                            // 创建Marker
                            TaskInfoData task = AeeApplication.getInstance().lstTaskInfo.get(i);
                            LatLng point;
                            if (i == 0) {
                                if (task == null) {
                                    point = AeeApplication.GetHomeLatLng();
                                } else if ((task.GetLat() < 0.0001) || (task.GetLng() < 0.001)) {
                                    point = AeeApplication.GetHomeLatLng();
                                } else {
                                    point = new LatLng(task.GetLat(), task.GetLng());
                                }
                            } else {
                                point = new LatLng(task.GetLat(), task.GetLng());
                            }
                            if (point != null) {
                                Log.i("AEE", "航点下载 x=" + point.latitude + "//y=" + point.longitude + "//GetSeqNum="
                                        + task.GetSeqNum() + "////" + task.toString());
                            } else {
                                Log.i("AEE", "point==null");
                            }
                            // Task records are converted with GPSTobd09 because airPlanePoint and
                            // the map use BD09.
                            point = GPSTobd09(point);
                            if (point != null) {
                                MarkerOptions ooB = new MarkerOptions().position(point).icon(mBitmap).zIndex(task.GetSeqNum())
                                        .draggable(true);
                                Marker m3 = (Marker) mBaiduMap.addOverlay(ooB);
                                AirPlanePoint point2 = new AirPlanePoint(point, mBitmap, m3, ooB);
                                point2.setAltitude((int) (task.GetHeight()));
                                point2.setResidenceTime((int) task.GetDelay());

                                airPlanePoint.add(point2);
                            }
                        }
                        drawPolygon();
                        bSendTask = true;
                        isRunMap = false;
                        mProgress.cancel();
                    }
                }
            });
            runReadWP.start();
        } else {
            ToastUtil.showInfoCenter(getString(R.string.waypoint_num) + "0", true);
        }
    }

    //绘制航线
    public void DrawMap() {
        // Sends every route point through WGS84 and back, appends a numbered marker copy to
        // AryPlanePoint, and then draws the closed loop with drawPolygonA.
        int iCount = airPlanePoint.size();
        for (int i = 0; i < iCount; i++) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);
            BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap((i + ""), bitmap));
            LatLng point = bd09ToGPS(airPlanePoint.get(i).getLl());
            point = GPSTobd09(point);
            MarkerOptions ooB = new MarkerOptions().position(point).icon(mBitmap).zIndex(iCount).draggable(true);
            Marker m3 = (Marker) mBaiduMap.addOverlay(ooB);
            AirPlanePoint point2 = new AirPlanePoint(point, mBitmap, m3, ooB);
            AryPlanePoint.add(point2);

        }

        drawPolygonA();
    }

    /**
     * Each listed widget sends its taps to onClick, which switches on the view id.
     */
    private void initListener() {
        mIv_smart_fly.setOnClickListener(this);
        mIv_startOrStopRecord.setOnClickListener(this);
        mIv_video_mode.setOnClickListener(this);
        mIv_photo_mode.setOnClickListener(this);
        mIv_libary.setOnClickListener(this);
        mDrones_surface.setOnClickListener(this);
        mIv_setting.setOnClickListener(this);
        mIv_controll.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mIv_backToHome.setOnClickListener(this);
        mIv_takeoff.setOnClickListener(this);
        mIv_voice.setOnClickListener(this);
        mIv_inward.setOnClickListener(this);
        mIv_wayPointSetting.setOnClickListener(this);
        miv_maptype.setOnClickListener(this);
        bmapViewitem.setOnClickListener(this);
        iv_bracket.setOnClickListener(this);
        iv_pothook.setOnClickListener(this);
    }

    /**
     * The link counts as live when a packet arrived within the last 3000 ms. An lRecentRev of 0
     * means nothing has arrived yet.
     */
    public boolean GetConnect() {
        long mLon = System.currentTimeMillis() - AeeApplication.getInstance().lRecentRev;
        if (AeeApplication.getInstance().lRecentRev > 0 && mLon < 3000) {
            return true;
        }
        Logdb.v("test", "20161010-------delay=" + mLon);
        return false;
    }

    /**
     * Updates the readouts only when the application has flagged new data. Vertical speed is
     * decoded with Hex.int8toFloat and the satellite count is clamped to 15. The status word is
     * copied to iStation for ShowAlert.
     */
    private void syncDroneData(DataPackage3 dp) {

        if (dp == null) return;
        if (AeeApplication.getInstance().bNeedRefresh) {
            String verticalSpeedText = "V.S:" + "" + Hex.int8toFloat(dp.Getvspeed()) + "m/s";
            String horizontalSpeedText = "H.S:" + "" + dp.getSpeed() + "m/s";
            String heightText = "H:" + "" + dp.getHeight() + "m";
            String distanceText = "D:" + "" + dp.getDistance() + "m";

            if ((iStartNum = dp.getGpsNum()) > 15) iStartNum = 15;
            String satelliteCountText = "" + iStartNum;
            tvvSpeed.setText(verticalSpeedText);
            tvSpeed.setText(horizontalSpeedText);
            tvHigh.setText(heightText);
            tvDistances.setText(distanceText);
            tvStar.setText(satelliteCountText);
            curHeight = dp.getHeight();
            AeeApplication.getInstance().iStation = dp.getStatuWord();
            // 地理围栏相关
            limit_max_show_time++;
            // The altitude warning fires when height reaches a non-zero FENCE_ALT_MAX. The
            // distance warning fires when FENCE_ENABLE is 1 and distance reaches a non-zero
            // FENCE_RADIUS. Both share limit_max_show_time, so one warning silences the other for
            // the next seven frames.
            if (dp.getHeight() >= AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX")
                    && AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX") != 0 && limit_max_show_time > 6) {//高度警告
                ToastUtil.show(mContext, R.string.limit_th_max);
                limit_max_show_time = 0;
            }// 水平距离警告
            if (GetFlightValue("FENCE_ENABLE") == 1 && dp.getDistance() >= AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS")
                    && AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS") != 0 && limit_max_show_time > 6) {
                ToastUtil.show(mContext, R.string.limit_ts_max);
                limit_max_show_time = 0;
            }
        }
    }

    /**
     * Used while the link is down: readouts show N/A and the satellite count shows 0.
     */
    private void ClearDispData() {

        String verticalSpeedText = "V.S:" + "N/A";
        String horizontalSpeedText = "V.H:" + "N/A";
        String heightText = "H:" + "N/A";
        String distanceText = "D:" + "N/A";

        tvvSpeed.setText(verticalSpeedText);
        tvSpeed.setText(horizontalSpeedText);
        tvHigh.setText(heightText);
        tvDistances.setText(distanceText);
        tvStar.setText("0");
    }

    public void SetSettingView(boolean show) {
        if (show) {
            mIv_setting.setVisibility(View.VISIBLE);

        } else {
            mIv_setting.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Clearing isRunListen ends the refresh worker at its next check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glview.onPause();
        mMapView.onPause();
        isRunListen = false;
    }

    /**
     * Starts a fresh refresh worker, and the generation counter retires any worker left from
     * before. LastMsgTime is reset, which restarts alert throttling.
     */
    @Override
    protected void onResume() {
        glview.onResume();
        AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
        isRunListen = true;
        iTVMode = AeeApplication.getInstance().camState.GetTVMode();
        bRefreshSize = true;
        ThreadRefresh();
        mMapView.onResume();
        SetSettingView(true);
        super.onResume();
    }

    /**
     * Unregisters the handler and closes both command links. It then stops ReadThread and the
     * refresh worker, followed by location, orientation, the map and the recognizer. mMapView is
     * set to null so that late Baidu fixes are ignored by MyLocationListenner.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (FlightCMD.flightControl != null) {
            FlightCMD.flightControl.removeHandler(droneHandler);
        }
        ControlCMD.getInstance().disConnect();
        FlightCMD.getInstance().disConnect();
        readFlight = false;
        isRunListen = false;
        ControlViewUtils.onDestroy();
        mLocClient.stop();
        if (locMan != null) {
            locMan.removeUpdates(mLocationListener);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) locMan.unregisterGnssStatusCallback(gnssCallback);
            else locMan.removeGpsStatusListener(statusListener);
        }
        mBaiduMap.setMyLocationEnabled(false);
        myOrientationListener.stop();
        mMapView.onDestroy();
        mMapView = null;
        mAsr.cancel();
    }

    /**
     * Reuses camAction if one exists and blocks the caller for 300 ms after sending.
     */
    public void ChangeCameraMode(int mode) {
        if (camAction == null) camAction = new CameraData();
        camAction.SetCameraMode(mode);
        FlightCMD.getInstance().SendCameraCommand(camAction);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * With card state 0 and a camera present, it queries the camera and waits 300 ms. It returns
     * true, which blocks the action, for state 1 (card_full toast) or 2 (no_sdCard toast). Any
     * other positive state also blocks, with an empty message.
     */
    private boolean CheckSDCard() {
        if (iCardState == 0 && AeeApplication.getInstance().bHasCamera) {
            try {

                camAction = new CameraData();
                camAction.GetCameraState();
                FlightCMD.getInstance().SendCameraCommand(camAction);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {

            }

        }
        String strError = "";
        if (iCardState == 1) {
            strError = getString(R.string.card_full);
        } else if (iCardState == 2) {
            strError = getString(R.string.no_sdCard);
        }
        if (iCardState > 0) {
            ToastUtil.showInfoCenter(strError, true);
            return true;
        }
        return false;

    }

    /**
     * 1 enters recording, 0 leaves it, 2 enters photo mode with the capture icon, and 3 only
     * resets the shutter icon in photo mode. Starting and stopping play sound 8 and disable or
     * re-enable the photo-mode and library buttons.
     */
    public void SetRecordState(int RecordState) {
        Log.i(TAG, "SetRecordState=" + RecordState + "AeeApplication.getInstance().appStatus="
                + AeeApplication.getInstance().appStatus);
        if (RecordState == 1) {
            // 1.显示录像时间控件
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_stop);
            mRecord_time_layout.setVisibility(View.VISIBLE);
            // Backdates the start by the camera's reported elapsed seconds so the timer carries
            // on. With videoRecordTime 12 the start is now − 12000 ms, and the timer reads
            // 00:00:12 at once.
            iRecordStart = System.currentTimeMillis() - AeeApplication.getInstance().videoRecordTime * 1000;
            Log.i(TAG, "SetRecordState videoRecordTime=" + AeeApplication.getInstance().videoRecordTime + "iRecordStart="
                    + iRecordStart);
            isRecording = true;
            mSound.play(8, 1, 0);
            // 2.录像的时候禁用拍照模式和图库按钮
            mIv_photo_mode.setEnabled(false);
            mIv_libary.setEnabled(false);
            bPhotoMode = false;


        } else if (RecordState == 0) {
            // 1.录像结束，隐藏录像时间控件
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            mSound.play(8, 1, 0);
            // 2.录像结束后恢复拍照模式和图库按钮
            mIv_photo_mode.setEnabled(true);
            mIv_libary.setEnabled(true);
            bPhotoMode = false;

        } else if (RecordState == 2)
        {
            // 模式要切换为操作模式..
            mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            bPhotoMode = true;
        } else if (RecordState == 3)
        {
            // 模式要切换为操作模式..
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
            bPhotoMode = true;
        }

    }

    /**
     * Needs GPS positioning and at least 6 satellites reported by the drone; each failure toasts
     * its reason.
     */
    public boolean CheckResult() {
        if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR), true);
            return false;
        }
        if (iStartNum < 6) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
            return false;
        }
        return true;

    }

    /**
     * Sends sequences 0 to iTaskCount − 1, pausing 128 ms after each accepted one, and then draws
     * the loop copy.
     */
    private void TaskTest() {
        for (int i = 0; i < iTaskCount; i++) {
            if (SendTask(i)) {
                try {
                    Thread.sleep(128);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        DrawMap();
    }



	/**
	 * 上传航点
	 */
	private void UploadWayPoints() {
		// Announces the task count and then answers the drone's requests one sequence at a time.
		// iTaskCount is the point count plus the home point, so an empty route gives 1 and is
		// refused. Everything after the progress dialog runs on a worker thread.
		IsiCurSeq	= false;
		iCurSeq		= -1;
		iTaskCount	= airPlanePoint.size() + 1;

		if( iTaskCount < 2 ){
			ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
			return;
		}
		AeeApplication.getInstance().bTaskReturn = false;
		progressDialog(airPlanePoint.size(), getString(R.string.waypoint_send));
		new Thread(){
			public void run() {

				AeeApplication.getInstance().isHeart = false;
				isSenPoint	 = true;
				int i=0;
				// Announces up to six times, 128 ms apart, until the drone acknowledges with
				// bTaskReturn.
				while(!AeeApplication.getInstance().bTaskReturn){
					try {
						FlightCMD.getInstance().SendViewTask(iTaskCount);
						Thread.sleep(128);
					} catch (InterruptedException e) {
						e.printStackTrace();
						isSenPoint = false;
					}

					i++;
					if( i > 5 ) break;
				}

				if(AeeApplication.getInstance().bTaskReturn){
					AeeApplication.getInstance().bSetWayPoint	 = false;
					AeeApplication.getInstance().bSetWayPointFaile = false;
					// For each sequence j, earlier sequences the drone asks for again are resent
					// before j itself is sent.
					for(int j =  0 ; j < iTaskCount; j++){
						AeeApplication.getInstance().isHeart = false;
						// Wait for the requested sequence, polling up to six times; resend earlier points until it reaches j
						int iWait = 0;
						while(true){
							if(!IsiCurSeq){
								if(++iWait > 5)	break;
								try {
									Thread.sleep(128);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								continue;
							}
							IsiCurSeq = false;
							iWait = 0;
							// Example at j = 3: a request for 1 resends point 1 and keeps waiting,
							// while a request for 3 or higher ends the wait and point 3 is sent.
							if(iCurSeq < j)	SendTask(iCurSeq);
							else				break;
						}

						isSenPoint = false;
						// The 20 ms pause follows only an accepted send.
						if( SendTask(j) )
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
							isSenPoint = false;
						}

						// After the final sequence, the loop keeps resending whatever sequence is
						// requested until bSetWayPoint confirms the whole task, or no request comes
						// for about 0.8 s.
						if(j == iTaskCount-1 && !AeeApplication.getInstance().bSetWayPoint){
							iWait = 0;
							while(true){
								if(IsiCurSeq && !AeeApplication.getInstance().bSetWayPoint){
									IsiCurSeq	= false;
									iWait = 0;
									SendTask(iCurSeq);
								}
								else if(AeeApplication.getInstance().bSetWayPoint || ++iWait > 38){
									break;
								}
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
									isSenPoint = false;
								}
							}
						}

						AeeApplication.getInstance().isHeart = true;
						mProgress.setProgress(j);
					}

					// A failure report restarts the whole upload after 100 ms while uLwaypoint is
					// 0 or 1. At 2 it gives up and shows error suffix 2.
					if( AeeApplication.getInstance().bSetWayPointFaile ) {
						Log.i("AEE", "航点上传失败 重传");
						if( uLwaypoint > 1 ){
							uLwaypoint = 0;
							mProgress.cancel();
							ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error)+":2",true);
							AeeApplication.getInstance().isHeart = true;
							isSenPoint = false;
							return;
						}
						mProgress.cancel();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.i("AEE", "重新获取航点 uLwaypoint="+uLwaypoint);
								isSenPoint = false;
								uLwaypoint++;
								UploadWayPoints();
							}
						},100);
						isSenPoint = false;
						return;
					}

				}else{
					ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error)+":1",true);
					mProgress.cancel();
					AeeApplication.getInstance().isHeart = true;
					isSenPoint = false;
					return;
				}

				AeeApplication.getInstance().isHeart = true;
				try {
					Thread.sleep(640);
				} catch (InterruptedException e) {
					e.printStackTrace();
					isSenPoint = false;
				}

				// After a 640 ms wait, bSetWayPoint decides the outcome. Success sends
				// SendResult(0) and marks the route as exchanged.
				if(AeeApplication.getInstance().bSetWayPoint){
					FlightCMD.getInstance().SendResult(0);
					bSendTask = true;
					isSenPoint = false;
					uLwaypoint = 0;
					ToastUtil.showInfoCenter(getString(R.string.waypoint_send_ok), true);
					mProgress.cancel();
				}else{
					ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error)+":2",true);
					mProgress.cancel();
					AeeApplication.getInstance().isHeart = true;
					isSenPoint = false;
				}
			};
		}.start();
	}

	//-----------------------------------------------------------------------
	/**
	 * 功能：设置地图类型
	 * @param index
	 * */
	void setMapType(int index) {
		// 1 is the flat normal map, 2 a satellite map tilted by 45 degrees, 3 a flat satellite
		// map.
		MapStatusUpdate mapStatusUpdateMap = null;
		if(index == 1){
			mapStatusUpdateMap =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(0)
					.build());
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
		//3D地图
		else if(index == 2){
			mapStatusUpdateMap =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(-45)
					.build());
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}else if(index == 3){
			mapStatusUpdateMap =MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(mBaiduMap.getMapStatus())
					.overlook(0)
					.build());
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}
		mBaiduMap.animateMapStatus(mapStatusUpdateMap);
	}

	/**
	 * Handles taps from buttons, popups and the map widgets. ExecCommand also calls it, so voice
	 * commands reuse these paths.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_drone_backtohome:
				AeeApplication.getInstance().returnToProductActivity();
				break;
	
			case R.id.iv_drone_back:
				this.finish();
				break;
	
			case R.id.iv_drones_video_mode:

				// Mode switches are ignored while the camera is busy, that is while appStatus is
				// above 0.
				if (AeeApplication.getInstance().appStatus > 0)
					return;
				currentMode = 0;
				mIv_video_mode.setBackgroundResource(R.drawable.settings_item_pressed);
				if (iPhotoMode == 0){
					mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
				}else if (iPhotoMode == 1){
					mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
				}
				Logdb.v("test", "20170307-----iPhotoMode"+iPhotoMode);
				mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
			iTVMode = AeeApplication.getInstance().camState.GetTVMode();
			Logdb.v("test", "20161028-----TVMODE" + iTVMode);
			Logdb.v("test", "20161028-----GetVideoPhotoMode=" + AeeApplication.getInstance().camState.GetVideoPhotoMode());
			bRefreshSize = true;
			bPhotoMode = false;
			break;

		case R.id.iv_drones_photo_mode:

			if (AeeApplication.getInstance().appStatus > 0)
				return;
			currentMode = 1;
			mIv_video_mode.setBackgroundResource(R.color.translate);
			if (iPhotoMode == 0){
				mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
			}else if (iPhotoMode == 1){
				mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
			}

			mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);




			int imode = AeeApplication.getInstance().camState.GetVideoPhotoMode();
			Log.i("takePhoto","imode" + imode);
			Logdb.v("test", "20161028-----GetVideoPhotoMode=" + imode);
			popPhotoWindow();
			// bRefreshSize is raised only when switching from video, since the label then changes
			// from resolution to photo size.
			if (!bPhotoMode)
				bRefreshSize = true;
			bPhotoMode = true;

			break;

		// Refused when CheckSDCard reports a card problem. In photo mode one photo is taken;
		// otherwise recording starts or stops. The button is disabled during the action and
		// re-enabled later by a short-lived thread.
		case R.id.start_stop_record:
			if (CheckSDCard())
				return;
			if (bPhotoMode) {
				isTakePhoto = true;
				mIv_startOrStopRecord.setEnabled(false);
				int photoFileNum = AeeApplication.getInstance().camState.GetPhotoFileNum();
				boolean bTaken = TakePhoto();
				Log.e("takePhoto","takePhoto--->" + bTaken);
				// A rise in the photo file count, or a pending bPhotoCreate, confirms the shot and
				// plays the shutter sound. The button comes back 680 ms later.
				if (AeeApplication.getInstance().camState.GetPhotoFileNum() > photoFileNum) {
					// 提示拍照成功
					mSound.play(7,1,0);
				} else {

					
						// 提示拍照成功
						if (bPhotoCreate) {
							mSound.play(7,1,0);
							bPhotoCreate = false; 
						}
					
				}
				isTakePhoto = false;
				new Thread() {
					public void run() {
						SystemClock.sleep(680);
						runOnUiThread(new Runnable() {
							public void run() {
								mIv_startOrStopRecord.setEnabled(true);
								mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
							}
						});
					}
				}.start();
			} else {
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
					new Thread() {
						public void run() {
							SystemClock.sleep(1000);
							runOnUiThread(new Runnable() {
								public void run() {
									mIv_startOrStopRecord.setEnabled(true);
								}
							});
						}
					}.start();
					int iCount = 0;
					// Sends the start command up to three times, 205 ms apart, until the camera
					// reports status 1. The stop path below tries up to five times until it
					// reports 0. Both loops block the UI thread.
					while (AeeApplication.getInstance().appStatus != 1
							&& iCount < 3) {
						FlightCMD.getInstance().SendCameraCommand(camAction);
						iCount++;
						try {
							TimeUnit.MILLISECONDS.sleep(205);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					AeeApplication.getInstance().isHeart = true;
				} else {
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
					new Thread() {
						public void run() {
							SystemClock.sleep(300);
							runOnUiThread(new Runnable() {
								public void run() {
									mIv_startOrStopRecord.setEnabled(true);
								}
							});
						}
					}.start();
					int iCount = 0;
					while (AeeApplication.getInstance().appStatus != 0
							&& iCount < 5) {
						FlightCMD.getInstance().SendCameraCommand(camAction);
						iCount++;
						try {
							TimeUnit.MILLISECONDS.sleep(205);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					AeeApplication.getInstance().isHeart = true;
				}
			}
			bStart = false;
			break;
	
		case R.id.iv_drone_setting:

			Log.i("AEE", "iv_drone_setting");

			// Without received parameters a loading toast appears, but the settings screen still
			// opens; the current recording state is passed as IsRecord.
			if (!AeeApplication.getInstance().bGetPara){
				ToastUtil.showInfoCenter(getString(R.string.common_loading),true);
			}
			mIv_setting.setVisibility(View.GONE);

			Intent droneSettingIntent = new Intent(AeeDroneActivity.this,AeeDroneSettingActivity.class);
			droneSettingIntent.putExtra("IsRecord", isRecording);
			startActivity(droneSettingIntent);
			break;
		case R.id.iv_smart_voice:
			ToastUtil.showInfoCenter(getString(R.string.voice_start),true);
			break;

		case R.id.iv_waypoint_setting:
			// With the video full screen this is a help button. With the map full screen it opens
			// the route menu, which is refused during route flight.
			if (isSurfaceViewBig) {
				Intent intent = new Intent(this, HelpPageOneActivity.class);
				intent.putExtra("show_kind", "a20");
				this.startActivity(intent);
			}else{

				if (bWayPoint){
					return;
				}
				if (wayPointSettingView == null) {
					wayPointSettingView = View.inflate(this, R.layout.waypointsetting_window, null);
				}
				if (mWayPoint_PopupWindow == null) {
					mWayPoint_PopupWindow = new PopupWindow(wayPointSettingView, DensityUtil.dp2px(this, 230), LayoutParams.WRAP_CONTENT);
					mWayPoint_PopupWindow.setOutsideTouchable(true);
					mWayPoint_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
					mWayPoint_PopupWindow.setFocusable(true);
					mWayPoint_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
				}
				mWayPoint_PopupWindow.showAsDropDown(mIv_wayPointSetting, DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));

				createWayPointView();
			}
			break;


		// Same growth as a map tap, and it also hides the hook and bracket controls and this
		// overlay.
		case R.id.bmapViewitem:

			Log.i("AEE", "onMapClick bmapViewitem");

			if (!isMapBig) {
				mMapView.removeView(glsView);
				glsView.setZOrderOnTop(false);
				mMap_content_layout.setBackgroundColor(Color.parseColor("#cccccc"));
				mapSizeChange();
				isMapBig = true;
				isSurfaceViewBig = false;

				mIv_wayPointSetting.setImageResource(R.drawable.waypoint_setting);
				llt_pothook.setVisibility(View.GONE);
				llt_bracket.setVisibility(View.GONE);
				mIv_wayPointSetting.setVisibility(View.VISIBLE);
				if (airPlanePoint.size() < 2 && GetWayPointCount() > 0) {
					LoadAirPointDlg(getString(R.string.waypoint_load));
				}
				bmapViewitem.setVisibility(View.GONE);
			}
			break;
		// Acts only when the video is small: the video grows and the map shrinks. glview is
		// removed here and re-added when the animation ends.
		case R.id.drones_surface:

			Log.i("AEE", "onMapClick drones_surface isSurfaceViewBig="+isSurfaceViewBig + "//isMapBig="+isMapBig);

			if (!isSurfaceViewBig) {
				llt_pothook.setVisibility(View.VISIBLE);
				llt_bracket.setVisibility(View.VISIBLE);
				mIv_wayPointSetting.setVisibility(View.GONE);

				mMapView.removeView(glsView);
				mDrones_surface.removeView(glview);
				surfaceViewSizeChange();
				mIv_wayPointSetting.setImageResource(R.drawable.btn_help);
				isMapBig = false;
				isSurfaceViewBig = true;
				bmapViewitem.setVisibility(View.VISIBLE);
			}
			break;
	
		case R.id.iv_takeoff:
			// Takeoff and landing need GPS or visual positioning and a connected drone; the dialog
			// wording follows iFlyState.
			if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS && AeeApplication.getInstance().dronestate != AeeConstants.DroneState.VISVAL) {
				ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR),true);
			} else if (AeeApplication.getInstance().bConnectDrone) {
				ShowConfirmDialog(iFlyState == 1 ? getString(R.string.voice_action_flydown):getString(R.string.voice_action_flyup));
			}
			break;

		case R.id.iv_smart:
			if (!CheckResult()){
				return;
			}

			initSmart();
			break;

		case R.id.iv_inward:
			if (!CheckResult()){

				return;
			}

			// The dialog offers to start return-home, or to cancel it when the drone already
			// reports return-home.
			ShowHomeDialog(!bReturnHome ? getString(R.string.voice_action_return):getString(R.string.cancel)+"?");
			break;

		case R.id.iv_pothook:
			ToastUtil.showInfo(R.string.long_press_hookupanddown,true);
			break;
		case R.id.iv_bracket:
			ToastUtil.showInfo(R.string.long_press_automaticupanddown,true);
			break;

		case R.id.iv_controll:
			createControllPopupWindow();
			break;
		case R.id.iv_maptype:
			if (mapTypeView == null) {
				mapTypeView = View.inflate(this, R.layout.mapsetting_window, null);
			}
			if (mMap_PopupWindow == null) {
				mMap_PopupWindow = new PopupWindow(mapTypeView, DensityUtil.dp2px(this, 230), LayoutParams.WRAP_CONTENT);
				mMap_PopupWindow.setOutsideTouchable(true);
				mMap_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
				mMap_PopupWindow.setFocusable(true);
				mMap_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
			}
			mMap_PopupWindow.showAsDropDown(miv_maptype,
					DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));
			createMapView();

		break;
		case R.id.layoutmap2d:
		 		setMapType(1);
		 		miv_maptype.setImageResource(R.drawable.map2d);
				mMap_PopupWindow.dismiss();
		 		break;
		case R.id.layoutmap3d:
				setMapType(2);
		 		miv_maptype.setImageResource(R.drawable.map3d);
				mMap_PopupWindow.dismiss();
				
	 			break;
		case R.id.layoutmapwx:
					setMapType(3);
					mMap_PopupWindow.dismiss();
					miv_maptype.setImageResource(R.drawable.mapwx);
		 			break;
		// The popup lists the two lock modes other than currentLockMode, where 0 is normal, 1 home
		// lock and 2 azimuth lock.
		case R.id.selectlockmode_layout:
		case R.id.selectlockmode_layout2:{
			if (mLockModeView == null) {
				mLockModeView = View.inflate(this, R.layout.lock_mode_pop, null);
			}
			ImageView ivLockmodeOne = (ImageView) mLockModeView.findViewById(R.id.iv_lockmode_one);
			TextView tvLockmodeOne= (TextView) mLockModeView.findViewById(R.id.tv_lockmode_one);
			ImageView ivLockmodeTwo = (ImageView) mLockModeView.findViewById(R.id.iv_lockmode_two);
			TextView tvLockmodeTwo= (TextView) mLockModeView.findViewById(R.id.tv_lockmode_two);
			if (currentLockMode == 0){
				ivLockmodeOne.setImageResource(R.drawable.icon_home_lock);
				tvLockmodeOne.setText(R.string.home_lock);
				ivLockmodeTwo.setImageResource(R.drawable.azimuth_lock);
				tvLockmodeTwo.setText(R.string.azimuth_lock);
			}else if (currentLockMode == 1){
				ivLockmodeOne.setImageResource(R.drawable.icon_normal_hl);
				tvLockmodeOne.setText(R.string.normal_mode);
				ivLockmodeTwo.setImageResource(R.drawable.azimuth_lock);
				tvLockmodeTwo.setText(R.string.azimuth_lock);
			}else if (currentLockMode == 2){
				ivLockmodeOne.setImageResource(R.drawable.icon_normal_hl);
				tvLockmodeOne.setText(R.string.normal_mode);
				ivLockmodeTwo.setImageResource(R.drawable.icon_home_lock);
				tvLockmodeTwo.setText(R.string.home_lock);
			}
			if (mLockPopupWindow == null) {
				mLockPopupWindow = new PopupWindow(mLockModeView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLockPopupWindow.setOutsideTouchable(true);
				mLockPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
				mLockPopupWindow.setFocusable(true);
			}
			mLockPopupWindow.showAsDropDown(mIv_smart_fly, DensityUtil.dp2px(this, 57), DensityUtil.dp2px(this, 10));
			initLockPop();
			break;
		}
		// These rows open the explanation panel with an execute button.
		case R.id.homelock_layout1:
			showFunction(R.id.homelock_layout1, false);
			break;
		case R.id.azimuthLock_layout1:
			showFunction(R.id.azimuthLock_layout1, false);
			break;
		case R.id.sphere_layout:
			showFunction(R.id.sphere_layout, false);
			break;
		case R.id.waypoint_layout:
			showFunction(R.id.waypoint_layout, false);
			break;
		case R.id.followme_layout:
			showFunction(R.id.followme_layout, false);
			break;
		// Refused during route flight.
		case R.id.waypoint_upload:

			if (bWayPoint){
				return;
			}

			UploadWayPoints();
			mWayPoint_PopupWindow.dismiss();
			break;
			
			
		case R.id.waypoint_download:
			mWayPoint_PopupWindow.dismiss();
			try {
				DownloadMap();
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		case R.id.waypoint_delete:
			if (bWayPoint){
				return;
			}

			mWayPoint_PopupWindow.dismiss();
			ClearWayPoint();
			break;

		// Clears only the local route; the drone's task list is left as it is.
		case R.id.iv_clear:
			mBaiduMap.clear();
			airPlanePoint.clear();
			drawPolygon();
			break;

			
		}
	}

	/**
	 * Clears the point flags, the local route, the drone's task list and the cached task count and
	 * records. bSendTask is reset so that a single-point delete again removes just one point.
	 */
	private void ClearWayPoint() {
		mBaiduMap.clear();
		int iCount = airPlanePoint.size();
		for (int i = 0; i < iCount; i++) {
			aryDronePoint[i] = 0;
		}
		bSendTask = false;
		airPlanePoint.clear();
		drawPolygon();
		FlightCMD.getInstance().ClearTask();
		AeeApplication.getInstance().iTaskCount = 0;
		AeeApplication.getInstance().lstTaskInfo.clear();
	}

	private void initLockPop() {
		LinearLayout normalLockLayout = (LinearLayout) mLockModeView.findViewById(R.id.ll_normallock);
		LinearLayout homeLockLayout = (LinearLayout) mLockModeView.findViewById(R.id.ll_homelock);
		LinearLayout azimuthLayout = (LinearLayout) mLockModeView.findViewById(R.id.ll_azimuth);

		initLockPopListener(normalLockLayout,homeLockLayout,azimuthLayout);

	}

	/**
	 * currentLockMode 1 means home lock (locked type 2) and 2 means azimuth lock (type 1). The
	 * home-lock row toggles between 0 and 1 and needs a GPS check to turn the lock on. The azimuth
	 * row goes to 2 from 0 or 1, and from 2 it switches to home lock. Each change raises the
	 * bShowLock flag that SetFlightStatus toasts on.
	 */
	private void initLockPopListener(LinearLayout normalLockLayout , LinearLayout homeLockLayout , LinearLayout azimuthLayout){
		homeLockLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLockPopupWindow.dismiss();
				mPopupWindow.dismiss();
				if (currentLockMode == 0 ){
					if (!CheckResult()){

						return;
					}

					currentLockMode = 1;
					AeeApplication.getInstance().ControlOther.SetLockedType(2);
					bShowLock2 = true;
				}else if (currentLockMode == 1 || currentLockMode == 2){
					currentLockMode = 0;
					AeeApplication.getInstance().ControlOther.SetLockedType(0);
					bShowLock0 = true;
				}
			}
		});

		azimuthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLockPopupWindow.dismiss();
				mPopupWindow.dismiss();
				if (currentLockMode == 0 || currentLockMode ==1){
					currentLockMode = 2;
					AeeApplication.getInstance().ControlOther.SetLockedType(1);
					bShowLock1 = true;
				}else if (currentLockMode ==2){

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


	/**
	 * Grows the map container from the small size to full screen over 500 ms. When the height
	 * animation ends, the video shrinks to the corner and is brought forward along with the
	 * map-type and waypoint buttons.
	 */
	private void mapSizeChange(){
		ValueAnimator alphaAnimator = ValueAnimator.ofInt(left_bottom_contentWidth,screenWidth);
		ValueAnimator sizeAnimator = ValueAnimator.ofInt(left_bottom_contentHeight,screenHeight);
		//使图层显示在最前面, 否则有些图层看不到
		bringWidgetToFront();
		// bringWidgetToFront and the control layer keep the overlays above the resized views.
		ControlLayout.bringToFront();

		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mMap_content_layout.getLayoutParams();
				params.width = value;
				mMap_content_layout.setLayoutParams(params);
			}
		});
		sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mMap_content_layout.getLayoutParams();
				params.height = value;
				mMap_content_layout.setLayoutParams(params);
			}
		});

		sizeAnimator.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 改变fpv surfaceview尺寸
				ViewGroup.LayoutParams params = mDrones_surface.getLayoutParams();
				params.width = left_bottom_contentWidth;
				params.height = left_bottom_contentHeight;

				mDrones_surface.setLayoutParams(params);
				// 设置fpv窗口在微地图上面
				mDrones_surface.bringToFront();
				// 把地图切换类型按钮设置到最顶层, 避免被fpv窗口盖住
				miv_maptype.bringToFront();

				// The callers set isSurfaceViewBig to false right after starting the animation, so
				// by its end this check sees the new layout and reattaches the map's GL surface.
				if(!isSurfaceViewBig){
					// add glsView to map view
					mMapView.addView(glsView);
					mMapView.onResume();
				}

				mIv_wayPointSetting.bringToFront();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		alphaAnimator.setDuration(500);
		sizeAnimator.setDuration(500);

		sizeAnimator.start();
		alphaAnimator.start();
	}

	/**
	 * The reverse swap: the video grows to full screen over 500 ms. When the height animation
	 * ends, the map shrinks to the corner on top and its GL surface is reattached. glview, which
	 * the caller removed, is then added back beneath it.
	 */
	private void surfaceViewSizeChange(){
		ValueAnimator alphaAnimator = ValueAnimator.ofInt(left_bottom_contentWidth,screenWidth);
		ValueAnimator sizeAnimator = ValueAnimator.ofInt(left_bottom_contentHeight,screenHeight);

		mDrones_surface.bringToFront();
		mMap_content_layout.setBackgroundColor(Color.TRANSPARENT);
		mVertival_seekbar.bringToFront();

		//使图层显示在最前面, 否则有些图层看不到
		bringWidgetToFront();
		ControlLayout.bringToFront();

		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mDrones_surface.getLayoutParams();
				params.width = value;
				mDrones_surface.setLayoutParams(params);
			}
		});
		sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mDrones_surface.getLayoutParams();
				params.height = value;
				mDrones_surface.setLayoutParams(params);
			}
		});

		sizeAnimator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 改变地图尺寸
				ViewGroup.LayoutParams params = mMap_content_layout.getLayoutParams();
				params.width = left_bottom_contentWidth;
				params.height = left_bottom_contentHeight;

				mMap_content_layout.setLayoutParams(params);
				// 设置地图窗口在最上面
				mMap_content_layout.bringToFront();
				// add glsView to map view
				mMapView.addView(glsView);
				mMapView.onResume();

				glview.setZOrderOnTop(false);
				glsView.setZOrderOnTop(true);
				mDrones_surface.addView(glview);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		alphaAnimator.setDuration(500);
		sizeAnimator.setDuration(500);

		sizeAnimator.start();
		alphaAnimator.start();
	}

	/**
	 * Raises the top bar, side buttons, bottom bar and battery above both resized views.
	 */
	private void bringWidgetToFront(){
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

	private void createVideoPopupWindow(){
		View contentView = View.inflate(this, R.layout.video_mode_window, null);
		PopupWindow window = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		window.setBackgroundDrawable(dw);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.right2left_popstyle);
		window.showAsDropDown(mIv_video_mode,DensityUtil.dp2px(this, -160),DensityUtil.dp2px(this, -40));
	}

	/**
	 * Toggles the on-screen sticks. From mode 0 or 1 they are shown with ControlView station 2 and
	 * the mode becomes 3; from mode 3 they are hidden with station 0 and the mode becomes 1.
	 */
	private void createControllPopupWindow(){
		if(iSeleMode == 0 || iSeleMode == 1) {
			mIv_controll.setImageResource(R.drawable.rocker_mode);
			ShowControlRocker(true);
			ControlViewUtils.SetStation(2);
			/*进入摇杆模式*/
			iSeleMode = 3;
		}else if(iSeleMode == 3){
			mIv_controll.setImageResource(R.drawable.btn_remote_control);
			ShowControlRocker(false);
			ControlViewUtils.SetStation(0);
			iSeleMode = 1;
		}
	}

	/*弹出拍照窗口*/
	private void popPhotoWindow() {
		// Builds a new popup each time. The interval option is hidden, so only single and burst
		// capture are offered.
		View contentView = getLayoutInflater().inflate(R.layout.photo_mode_window,
				null);
		contentView.findViewById(R.id.tv_signal_shot).setOnClickListener(photoModeOnclick);
		contentView.findViewById(R.id.tv_brust_mode).setOnClickListener(photoModeOnclick);
		contentView.findViewById(R.id.tv_interval_mode).setVisibility(View.GONE);
		photoPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPop.setFocusable(true);
		photoPop.setOutsideTouchable(true);
		photoPop.setBackgroundDrawable(new BitmapDrawable());
		photoPop.setAnimationStyle(R.style.right2left_popstyle);
		photoPop.showAsDropDown(mIv_photo_mode, DensityUtil.dp2px(this, -210), DensityUtil.dp2px(this,-45));

	}

	/**
	 * Seven fixed decimals; because the integer digits are optional, 0.5 formats as ".5000000" and
	 * 12.25 as "12.2500000".
	 */
	public String GetDoubleStr(double d){
		return new DecimalFormat("##.0000000").format(d);
	}

	/**
	 * Sequence 0 is the home point from getLastLatLong, sent at 20 m with 30 and the home flag.
	 * Sequence n sends airPlanePoint[n − 1], converted to WGS84, with its altitude and residence
	 * time. With three points, sequences 0 to 3 are valid and 4 is refused. Returns whether
	 * SetTaskPara accepted the point.
	 */
	public boolean SendTask(int iSeq){
		int size = airPlanePoint.size();
		/*超出最大航点，强制退出*/
		if(iSeq > size)
			return false;
		/*返航点*/
		if(iSeq == 0){
			LatLng ll = AeeApplication.getLastLatLong();
			float x = (float)ll.latitude;
			float y = (float)ll.longitude;
			Log.i("AEE", "航点home x=" + x +"//y="+ y );
			/*发送航点*/
			if(!FlightCMD.getInstance().SetTaskPara(x, y, 20.0F,
					30, iSeq, 1)){
				return false;
			}
		}else {
			AirPlanePoint ap = airPlanePoint.get(iSeq - 1);

			LatLng ll = bd09ToGPS(ap.getLl());
			float x = (float)ll.latitude;
			float y = (float)ll.longitude;
			float z = ap.getAltitude();
			int ResidenceTime = ap.getResidenceTime();
			Log.i("AEE", "航点GPS x=" + x +"//y="+ y +"//z="+ z+"//iseq="+iSeq+"//ihome=0");
			/*发送航点*/
			if(!FlightCMD.getInstance().SetTaskPara(x, y, z, ResidenceTime, iSeq, 0)){
				return false;
			}
		}
		return true;
	}

	/*保存到无人机-等收到响应才停止，最多循环10次*/
	public void SaveTaskToPlane(){
		// Needs at least two route points. The home is sent up to 10 times, with 128 ms after each
		// accepted send, until bSetWayPoint confirms. Then the point at each index i, starting at
		// 1, is sent as sequence i in the same way, converted to WGS84 first. The caller is
		// blocked throughout.
		int size = airPlanePoint.size();
		if(size < 2)
			return;

		AeeApplication.getInstance().isHeart = false;
		/*设置home*/
		LatLng homell = AeeApplication.getLastLatLong();
		float x = (float)homell.latitude;
		float y = (float)homell.longitude;
		bd09ToGPS(homell);
		AeeApplication.getInstance().bSetWayPoint = false;
		for(int i = 0; i<10; i++) {
			if(FlightCMD.getInstance().SetTaskPara(x, y, 50.0F,
					0, 0, 1)){
				try {
					Thread.sleep(128);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				bSendTask = true;
				if(AeeApplication.getInstance().bSetWayPoint){
					Logdb.v("test", "20161013---------bSetWayPoint1=true");
					break;
				}
			}
		}

		for(int i = 1; i<size; i++) {
			AirPlanePoint ap = airPlanePoint.get(i);
			LatLng ll = ap.getLl();
			x = (float)ll.latitude;
			y = (float)ll.longitude;
			float z = ap.getAltitude();
			int ResidenceTime = ap.getResidenceTime();
			Logdb.v("test", "20161014---坐标系x：=" + x +"--y="+ y +"\n");
			AeeApplication.getInstance().bSetWayPoint = false;

			for(int j = 0; j<10; j++) {
				/*传给飞控的都是地球坐标系*/
				LatLng m_gps = bd09ToGPS(ll);
				x = (float)m_gps.latitude;
				y = (float)m_gps.longitude;
				if(FlightCMD.getInstance().SetTaskPara(x, y, z, ResidenceTime, i, 0)){
					try {
						Thread.sleep(128);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					bSendTask = true;
					if(AeeApplication.getInstance().bSetWayPoint)
						break;
				}
			}
		}

		AeeApplication.getInstance().isHeart = true;
		// Any missing acknowledgement shows an error. Otherwise the dialog offers to start route
		// flight, or to cancel it when the drone is already flying the route.
		if(!bSendTask || !AeeApplication.getInstance().bTaskReturn || !AeeApplication.getInstance().bSetWayPoint) {
			showTip(getString(R.string.waypoint_savetask_error));
			return;
		}

		/*提示开始或结束*/
		 String str = (bWayPoint?getString(R.string.cancel):"") + getString(R.string.waypoint_set) + "?";

		ShowWayPointDialog(str);
	}

	/*显示航线*/
	public void popAirPointLineWindow() {
		// Lists points 1 to size − 1 with their altitudes, then a final home row that shows point
		// 0's altitude without a connecting line.
		iniPopAirPointLineWindow();
		int i;
		int size = airPlanePoint.size();
		if (size < 2)
			return;
		View fl;
		TextView tv_id ;
		TextView tv_state ;
		for (i = 1; i < size + 1; i++) {
			fl = inflater.inflate(R.layout.layout_view_airplan_line, null);

			tv_id = (TextView) fl.findViewById(R.id.air_dot_sign);
			tv_state = (TextView) fl.findViewById(R.id.attribute);
			if (i == size) {
				AirPlanePoint airPoint = airPlanePoint.get(0);
				tv_id.setText("");
				tv_id.setBackgroundResource(R.drawable.home_ico);
				tv_state.setText(airPoint.getAltitude() + "M");
				fl.findViewById(R.id.air_line).setVisibility(View.INVISIBLE);
			} else {
				AirPlanePoint airPoint = airPlanePoint.get(i);
				tv_id.setText(i + "");
				tv_state.setText(airPoint.getAltitude() + "M");
			}
			layoutAirplanLine.addView(fl);
		}
		airPointLineWindow.showAtLocation(mMapView, Gravity.BOTTOM, 0, 0);
	}

	private void iniPopAirPointLineWindow() {
		View contentView = View.inflate(this, R.layout.layout_view_task_start,
				null);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mPopupWWidth = ((dm.widthPixels) / 2);
		int mPopupWH = ((dm.heightPixels) * 2 / 3);
		airPointLineWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		airPointLineWindow.setFocusable(true);
		airPointLineWindow.setOutsideTouchable(true);
		airPointLineWindow.update();
		airPointLineWindow.setBackgroundDrawable(new BitmapDrawable());
		airPointLineWindow.setAnimationStyle(R.style.AnimationFade);

		layoutAirplanLine = (LinearLayout) contentView
				.findViewById(R.id.layout_airplan_line);
		layoutAirplanLine.removeAllViews();

		contentView.findViewById(R.id.sure).setOnClickListener(this);
	}

	/*显示航点设置窗口*/
	public void popAirPointWindow(int airPoint) {
		// Out-of-range indexes are ignored; the title shows the 1-based point number.
		if(airPoint <0 || airPoint >= airPlanePoint.size())
			return;
		iniAirPointWindow(airPoint);
		airPointWindow.showAtLocation(mIv_voice, Gravity.CENTER, 0, 0);
		AirPlanePoint airPlanePoint1 = airPlanePoint.get(airPoint);
		dialogTitle.setText(getResources().getString(R.string.air_point)
				+ (airPoint + 1));
		airHight.setText(airPlanePoint1.getAltitude() + "");
		airDelay.setText(airPlanePoint1.getResidenceTime()+"");
	}

	/*查询无人机上传航点*/
	private boolean NeedSyncData(){
		// True only with at least two points and all flags set for the first min(size, 20).
		int size = airPlanePoint.size();
		if(size < 2)
			return false;
		int i;
		for(i = 0; i < size; i++){
			if(i >= 20)
				break;
			if(aryDronePoint[i] == 0)
				return false;
		}
		return true;
	}

	/**飞机航点属性设置*/
	private void iniAirPointWindow(final int airPoint){
		// Builds a fresh dialog for one point. Delete removes just this point and renumbers the
		// rest, unless the route was already exchanged, in which case the whole route is cleared.
		// Save needs both fields and accepts altitude 20 to 150 and residence 0 to 100. Altitude
		// is capped at a positive FENCE_ALT_MAX, so 120 with a fence of 100 is stored as 100.
		final AirPlanePoint airPlanePoint1 = airPlanePoint.get(airPoint);
		View contentView = View.inflate(this,
				R.layout.layout_view_airplan_point01, null);

		dialogTitle = (TextView) contentView.findViewById(R.id.dialogTitle);
		dialogDel = (TextView) contentView.findViewById(R.id.dialogDel);
		airHight = (EditText) contentView.findViewById(R.id.ev_way_hight);
		airDelay = (EditText) contentView.findViewById(R.id.ev_way_delay);
		airSure = (Button) contentView.findViewById(R.id.iv_sure);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mPopupWWidth = ((dm.widthPixels) / 2);
		int mPopupWH = ((dm.heightPixels) * 2 / 3);
		airPointWindow = new PopupWindow(contentView,
				mPopupWWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		airPointWindow.setFocusable(true);
		airPointWindow.setOutsideTouchable(true);
		airPointWindow.update();
		airPointWindow.setBackgroundDrawable(new BitmapDrawable());
		dialogDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bWayPoint)
					return;
				
				// Rapid repeated taps are ignored.
				if ((!AppUtil.isFastDoubleClick())) {
					if(bSendTask){
						ClearWayPoint();
						airPointWindow.dismiss();
					}
					else{
						aryDronePoint[airPoint] = 0;
						airPlanePoint.get(airPoint).getmMarkerA().remove();
						airPlanePoint.remove(airPoint);
	                	/*重新指定航点信息*/
	                	AirPlanePoint.updateAllIndex(airPlanePoint, bdAirplane, bitmap);
						airPointWindow.dismiss();
						drawPolygon();
					}
				}
			}
		});
		airSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hint = getResources().getString(R.string.waypoint_hint);
				String parameter = "";
				if(TextUtils.isEmpty(airHight.getText().toString().trim())){
					parameter = getResources().getString(
							R.string.waypoint_attribute);
					ToastUtil.showInfoCenter(String.format(hint, parameter), true);
					return;
				}
				else if(TextUtils.isEmpty(airDelay.getText().toString().trim())){
					parameter = getResources().getString(
							R.string.waypoint_residenceTime);
					ToastUtil.showInfoCenter(String.format(hint, parameter), true);
					return;
				}
					
				int iAlt = Integer.parseInt(airHight.getText().toString().trim());
				int iResTm = Integer.parseInt(airDelay.getText().toString().trim());
				if(iAlt < 20 || iAlt > 150)
					ToastUtil.show(mContext, R.string.waypoint_high_hint);
				else if(iResTm < 0 || iResTm > 100)
					ToastUtil.show(mContext, R.string.waypoint_delay_hint);
				else{
					int iMaxAlt = AeeApplication.getInstance()
							.GetFlightValue("FENCE_ALT_MAX");
					/*高度最大值*/
					if (iMaxAlt > 0 && iAlt > iMaxAlt)
						iAlt = iMaxAlt;
					airPlanePoint1.setAltitude(iAlt);
					airPlanePoint1.setResidenceTime(iResTm);
					airPointWindow.dismiss();
					// When NeedSyncData holds, the user is asked to upload the edited route.
					if(NeedSyncData()) {
				 	/*提示发送到无人机*/
						String str = getString(R.string.waypoint_send) + "?";
						SendAirPointDlg(str);
					}
				}
			}
		});
	}

	/**
	 * Finds the smart-flight rows in the panel; createListener then sends their taps to onClick.
	 */
	private void createView() {
		mHomelock_layout = mContentView.findViewById(R.id.homelock_layout1);
		mAzimuthLock_layout =  mContentView.findViewById(R.id.azimuthLock_layout1);
		mWaypoint_layout= mContentView.findViewById(R.id.waypoint_layout);
		mFollowme_layout = mContentView.findViewById(R.id.followme_layout);
		mSphere_layout = mContentView.findViewById(R.id.sphere_layout);
	}

	private void createWayPointView() {
		LinearLayout waypoint_upload_layout = wayPointSettingView.findViewById(R.id.waypoint_upload);
		LinearLayout waypoint_download_layout = wayPointSettingView.findViewById(R.id.waypoint_download);
		LinearLayout waypoint_delete = wayPointSettingView.findViewById(R.id.waypoint_delete);

		createWayPointSettingListener(waypoint_upload_layout, waypoint_download_layout, waypoint_delete);

	}

	private void createMapView() {
		LinearLayout mapType2d_layout = mapTypeView.findViewById(R.id.layoutmap2d);
		LinearLayout mapType3d_layout = mapTypeView.findViewById(R.id.layoutmap3d);
		LinearLayout mapTypeWX_layout = mapTypeView.findViewById(R.id.layoutmapwx);


		mapType2d_layout.setOnClickListener(this);
		mapType3d_layout.setOnClickListener(this);
		mapTypeWX_layout.setOnClickListener(this);


	}


	private void createWayPointSettingListener(LinearLayout waypoint_upload_layout, LinearLayout waypoint_download_layout, LinearLayout  waypoint_delete) {
        waypoint_upload_layout.setOnClickListener(this);
        waypoint_download_layout.setOnClickListener(this);
        waypoint_delete.setOnClickListener(this);
    }

	private void createListener() {
		mAzimuthLock_layout.setOnClickListener(this);
		mHomelock_layout.setOnClickListener(this);
		mWaypoint_layout.setOnClickListener(this);
		mFollowme_layout.setOnClickListener(this);
		mSphere_layout.setOnClickListener(this);
    }


    private void ShowAlert(long istate){
        // Takes the first set flag among 26 as the alert index. Indexes 0 to 20 read arymsg and 21
        // to 25 read arymsg_add at index − 21. Indexes muted from the message dialog are skipped.
        byte[] byremote = AeeApplication.getInstance().GetStation(istate);
        int idx = -1;

        for(int i = 0; i < 26; i++)
        {
            if(byremote[i] == 1)
            {
                idx = i;
                break;
            }
        }

        Log.i(TAG,"idx="+idx+"istate="+istate);

        if(idx > -1){
            String str = arymsg[idx];
            if(idx > 20){
                str = arymsg_add[idx - 21];
            }

            if(noArmHashset.contains(""+idx)){
                return;
            }

			getString(R.string.info);
			long time = System.currentTimeMillis();
			// A new index shows at once, while the same index again needs the time to pass
			// LastMsgTime + 500. Because LastMsgTime is set 2500 ms ahead, a repeat comes no
			// sooner than 3 s later. A sound plays only for indexes up to 21, and only when alert
			// sounds are on.
			if((currentIdx != idx) || (time- AeeApplication.getInstance().LastMsgTime > 500)){ //多条警告，只显示一条
				currentIdx = idx;
				if(AeeApplication.getInstance().bEnableAlertSound){
					if(idx <= 21){
						PlayAlertSound(idx);
					}
				}
				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis()+2500;
                new ToastUtilWarn(this, R.layout.toast_center_horizontal,str).show(2000);
			}
		}

	}


	/**
	 * Confirm only dismisses. Cancel also mutes this alert index, stored in the same string form
	 * that ShowAlert looks up.
	 */
	private void showMessageDialog(final String str, final String idx){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.hideCancelButton(R.string.sure);
		dialog.setMessage(str);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				AeeApplication.getInstance().bShowAlert = false;
				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				//下次相同信息，直接返回
				AeeApplication.getInstance().bShowAlert = false;
				noArmHashset.add(idx);
				dialog.dismiss();
			}
		});
	}

    /**
     * 加载航线对话框
     */
	private void LoadAirPointDlg(String str){
		// Confirm starts DownloadMap, which clears the local route before loading.
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(str);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				dialog.dismiss();
                DownloadMap();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 发送航线对话框
	 */
	private void SendAirPointDlg(String str){
		// Confirm uploads the current route.
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(str);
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

	/**
	 * Runs whatever command id is current when the user confirms.
	 */
	private void ShowControlDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				ExecCommand();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	/**
	 * Toggles flight by the parity of GetFly. An even value sets ControlOther's fly flag and
	 * clears the link's; an odd value does the reverse, so GetFly 0 sends SetFly(true).
	 * bOpenControlThread is raised first.
	 */
	private void ShowConfirmDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
			    AeeApplication.getInstance().bOpenControlThread = true;
		        if(((AeeApplication.getInstance().ControlOther.GetFly()+1)%2)==1)
		        {
		            FlightCMD.getInstance();
                    FlightCMD.flightControl.SetFly(false);
                    AeeApplication.getInstance().ControlOther.SetFly(true);
		            AeeApplication.getInstance().ControlOther.SetContent();
                }else {
                    FlightCMD.getInstance();
                    FlightCMD.flightControl.SetFly(true);
                    AeeApplication.getInstance().ControlOther.SetFly(false);
                    AeeApplication.getInstance().ControlOther.SetContent();
                }

				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void ShowHomeDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// (GetHome + 1) % 2 flips the current value: 0 requests return home and 1 cancels
				// it.
				int i = (AeeApplication.getInstance().ControlOther.GetHome()+1)%2;
				Logdb.v("test","20161024--------gethome ="+i);
				if (i > 0)
				{
					AeeApplication.getInstance().ControlOther.SetHome(true);
				}
				else
				{
					AeeApplication.getInstance().ControlOther.SetHome(false);
				}

				AeeApplication.getInstance().ControlOther.SetContent();

				dialog.dismiss();
			}
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowSphereDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// Flight mode 1 with the flipped circling value.
				int i = (AeeApplication.getInstance().ControlOther.GetCircle()+1)%2;
				//定点环绕
				Logdb.v("test","20161108--------icircle="+i);
				AeeApplication.getInstance().ControlOther.SetFlightMode(1,i);
				AeeApplication.getInstance().ControlOther.SetContent();

				dialog.dismiss();
			}
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowFollowMeDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// Flight mode 2 with the flipped follow-me value; while the drone reports
				// follow-me, bEnableFollowMe is re-armed.
				int i = (AeeApplication.getInstance().ControlOther.GetFollowMe()+1)%2;
				//跟点
				Logdb.v("test","20161108--------iFollowMe="+i);
				AeeApplication.getInstance().ControlOther.SetFlightMode(2,i);
				AeeApplication.getInstance().ControlOther.SetContent();
				if (bFollowMe)
				{
					AeeApplication.getInstance().bEnableFollowMe = true;
				}
				dialog.dismiss();
			}
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowWayPointDialog(String string) {
        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
                this, false);
        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(string);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                // Flight mode 3 with the flipped route value.
                int i = (AeeApplication.getInstance().ControlOther.GetWayPoint() + 1) % 2;
                //航线,WayPoint
                Logdb.v("test", "20170215-----------iWayPoint = " + i);
                AeeApplication.getInstance().ControlOther.SetFlightMode(3, i);
                AeeApplication.getInstance().ControlOther.SetContent();

                dialog.dismiss();
            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }
        });
    }



	private void ShowDroneMode(){
		String string = "";
		// The base text comes from the drone_state array by positioning state. An automatic action
		// then overrides it, checked in the order landing, takeoff, return home, follow-me,
		// circling, route.
		int id = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier("drone_state", "array", AeeApplication.getInstance().getPackageName());
	    String[] dronestate = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(id);
		if (AeeApplication.getInstance().dronestate == AeeConstants.DroneState.GPS){
			string = dronestate[0];
		}else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.VISVAL){
			string = dronestate[1];
		}else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.NORMAL){
			string = dronestate[2];
		}

		if(iLanding == 1){
			string = getString(R.string.auto_fly_down);
		}else if(iTakeOff == 1){
			string = getString(R.string.auto_fly_up);
		}else if(bReturnHome){
			string = getString(R.string.auto_fly_home);
		}else if(bFollowMe){
			string = getString(R.string.auto_fly_follow);
		}else if(bFlyRound){
			string = getString(R.string.auto_fly_circle);
		}else if(bWayPoint) {
            string = getString(R.string.auto_fly_line);
        }

		Logdb.v("test", "20170214-----------dronestate="+string);
		tvInfo.setText(string);
	}

	/**
	 * Returns null unless both latitude and longitude are further than 0.001 from zero, so a 0,0
	 * position gives no plane.
	 */
	private LatLng GetPlaneLatLng(){
        // These are the drone's WGS84 values; callers convert the result with GPSTobd09 before it
        // reaches the map.
        double droneLat = AeeApplication.getInstance().RecentData.getLat();
        double droneLng = AeeApplication.getInstance().RecentData.getLng();
        if ((Math.abs(droneLat) > 0.001) && (Math.abs(droneLng) > 0.001)){
            LatLng droneLatLng = new LatLng(droneLat, droneLng);
            return droneLatLng;
        }
        return null;
    }

    /**
     * Keeps a single plane marker by removing the previous one before adding the new position.
     */
    private void ShowPlane(LatLng point){
        if (null == point)
            return;
        if (mMarkerPlane != null)
            mMarkerPlane.remove();

        LatLng point1 = GPSTobd09(point);
        if (null == point1)
            return;

        MarkerOptions option = new MarkerOptions()
                .position(point1)
                .icon(bdPlane);
        mMarkerPlane = (Marker) mBaiduMap.addOverlay(option);
    }


    /**
     * Removes the polylines from the map but leaves the list for the caller to clear.
     */
    private void PolylineClear(){
        Polyline line;
        for(int i = 0; i< APolyline.size(); i++){
            line = APolyline.get(i);
            line.remove();
        }
    }

    protected void ThreadRefresh() {
        // On each pass the worker reads the RSSI and treats a value below −100, or bCOMP other
        // than 2, as a lost link. It then updates the record timer and the resolution flags, posts
        // UI work and sleeps 500 ms. It ends when isRunListen is cleared or a newer generation
        // starts.
        final int iGen = ++iRefreshGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bshow = false;
                while (isRunListen && iGen == iRefreshGen) {
                    try {
                        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wm.getConnectionInfo();
                        wifiRssi = info.getRssi();
                        // 当无WiFi信号，或COMP状态不为2时，判断为连接已断开
                        if (wifiRssi < -100 || AeeApplication.getInstance().bCOMP != 2) {
                            // 说明WiFi连接失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    miv_wifiStatus.setImageResource(R.drawable.wifi_0);
                                }
                            });
                            // A lost link sleeps an extra second, sets bStop so voice long-presses
                            // are ignored, and posts a cleared display.
                            bshow = false;
                            Thread.sleep(1000);
                            bStop = true;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshTitleStatus();
                                    ClearDispData();
                                }
                            });
                        } else if (wifiRssi > -100) {
                            bStop = false;
                            if (!bshow) {
                                bshow = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        miv_wifiStatus.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                        if (isRecording && iRecordStart > 0) {
                            long l = System.currentTimeMillis() - iRecordStart;
                            strVideoTime = millisToString(l);
                        }
                        // A new video size or camera mode forces the resolution label to be
                        // rebuilt.
                        if (AeeApplication.getInstance().iCameraVidoSize != iVideoId ||
                                AeeApplication.getInstance().iCameraMode != iTVMode) {
                            bRefreshSize = true;
                            iVideoId = AeeApplication.getInstance().iCameraVidoSize;
                            iTVMode = AeeApplication.getInstance().iCameraMode;
                        }
                        // Both branches raise bRefreshSize, so ShowSize runs on every live pass.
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
                                    // With fresh telemetry this enables ReadThread and resets the
                                    // stale counter. It then updates titles, labels, battery,
                                    // alerts, status text, flags and icons, and finally the flight
                                    // track. Stale telemetry shows a timeout and counts toward a
                                    // reconnect.
                                    if (GetConnect()) {
                                        boolean bShow = isShowWifiHint;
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

                                        // needCRC is restored 30 s after a camera command cleared
                                        // it.
                                        if (!AeeApplication.getInstance().needCRC) {
                                            if (System.currentTimeMillis() - lngCrcTime > 30 * 1000) {
                                                AeeApplication.getInstance().needCRC = true;
                                                lngCrcTime = System.currentTimeMillis();
                                            }
                                        }

                                        syncDroneData(AeeApplication.getInstance().RecentData);
                                        // The battery estimate is shown only when a total capacity
                                        // is reported.
                                        if (AeeApplication.getInstance().biData.getTotalCapacity() > 0) {
                                            int iDis = (int) AeeApplication.getInstance().RecentData.getDistance();
                                            int iHeight = (int) AeeApplication.getInstance().RecentData.getHeight();
                                            iValidTime = GetHowLongFly(iDis, iHeight);
                                            tvBatteryTime.setText(iValidTime + "min");
                                            ShowBattery();
                                        }

                                        long lSystem = AeeApplication.getInstance().RecentData.getStatuWord();
                                        long lFlight = AeeApplication.getInstance().RecentData.getFlightWord();

                                        Logdb.v("test", "20170215---------lsystem=" + lSystem);
                                        Logdb.v("test", "20170215---------lflight=" + lFlight);

                                        // The alert word is consumed once: iStation and
                                        // bNeedRefresh are cleared after it is shown.
                                        if (AeeApplication.getInstance().iStation > 0 && AeeApplication.getInstance().bNeedRefresh) {
                                            long l = AeeApplication.getInstance().iStation;
                                            ShowAlert(l);
                                            AeeApplication.getInstance().iStation = 0;
                                            AeeApplication.getInstance().bNeedRefresh = false;
                                        }

                                        PrintState1();
                                        ShowDroneMode();
                                        SetFlightStatus();
                                        updataSmartIcon();
                                        /* 记录飞机的飞行轨迹
                                         * 思路：当飞机处于飞行状态时，将当前飞机的经纬度储存记录。并绘制出飞机飞过的轨迹
                                         * */
                                        if (iFlyState == 1 && lsFlightLine.size() == 0) {
                                            // Track state machine. The first flying pass with no
                                            // points clears the old track and markers and records
                                            // the start. Later flying passes add a point when the
                                            // plane has moved far enough. The first grounded pass
                                            // after a track places the end marker and empties the
                                            // list.
                                            bDrawLine = true;
                                            if (mkStart != null) {
                                                mkStart.remove();
                                            }
                                            if (olLine != null) {
                                                olLine.remove();
                                            }
                                            if (APolyline.size() > 0) {
                                                PolylineClear();
                                                APolyline.clear();
                                            }
                                            if (mkEnd != null) {
                                                mkEnd.remove();
                                            }
                                            LatLng ll = GetPlaneLatLng();
                                            LatLng newL = GPSTobd09(ll);
                                            if (ll != null) {
                                                lsFlightLine.add(newL);
                                                OverlayOptions ooA = new MarkerOptions().position(newL)
                                                        .icon(bdStart);
                                                mkStart = (Marker) (mBaiduMap.addOverlay(ooA));
                                            }
                                        } else if (iFlyState == 1 && lsFlightLine.size() > 0) {
                                            LatLng start = lsFlightLine.get(lsFlightLine.size() - 1);
                                            //添加飞机图标
                                            LatLng p = GetPlaneLatLng();
                                            if (p != null) {
                                                ShowPlane(p);
                                            }

                                            LatLng llNew = GPSTobd09(GetPlaneLatLng());
                                            int iLength = (int) DistanceUtil.getDistance(start, llNew);
                                            // The distance is truncated before the test, so only
                                            // moves of 2 m or more are recorded: 1.9 m becomes 1
                                            // and is skipped, 2.3 m becomes 2 and is added.
                                            if (iLength > 1) { //大于1m记录，并画线
                                                lsFlightLine.add(llNew);
                                                OverlayOptions overlayOptions = new PolylineOptions()
                                                        .width(3)
                                                        .color(Color.BLUE)
                                                        .points(lsFlightLine).dottedLine(false);
                                                Polyline polyline = (Polyline) mBaiduMap.addOverlay(overlayOptions);
                                                APolyline.add(polyline);
                                            }
                                        } else if (iFlyState == 0) {
                                            if (mMarkerPlane != null) {
                                                mMarkerPlane.remove();
                                            }

                                            //飞机落地后，绘制终点。清除所有LatLng集合
                                            if (bDrawLine) {
                                                LatLng end = GPSTobd09(GetPlaneLatLng());
                                                // The end marker needs at least two track points;
                                                // bDrawLine is cleared either way.
                                                if (lsFlightLine.size() > 1) {
                                                    OverlayOptions ooA = new MarkerOptions().position(end)
                                                            .icon(bdCurrent);
                                                    mkEnd = (Marker) (mBaiduMap.addOverlay(ooA));
                                                    lsFlightLine.clear();
                                                }
                                                bDrawLine = false;
                                            }
                                        }

                                    } else {
                                        // 如果无法接收无人机回传的信息，说明可能遇到网络阻塞现象，提示用户
                                        tvInfo.setText(getString(R.string.connection_timed_out));
                                        ClearDispData();
                                        iTimes++;
                                        // On the sixth stale pass in a row the link is dropped and
                                        // the UI thread waits 500 ms. The link object is then
                                        // fetched again, and a PARAMETER message 2 s later
                                        // re-reads state.
                                        if (iTimes > 5) {
                                            iTimes = 0;
                                            // 断开socket连接
                                            FlightCMD.getInstance().disConnect();
                                            AeeApplication.getInstance().bConnectDrone = false;
                                            tvInfo.setText(getString(R.string.connecting));
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            FlightCMD.getInstance();
                                            droneHandler.sendEmptyMessageDelayed(701, 2000);
                                        }
                                        bRead = false;
                                    }
                                }
                            }
                        });
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logdb.v("test", "20161010------error=" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            mPermissionDenied = false;
        }
    }

    /**
     * RSSI bands: −50 to 0 gives wifi_3, −70 to −51 wifi_2, −100 to −71 wifi_1, and below −100
     * wifi_0. A positive value leaves the icon unchanged. Example: −65 dBm shows wifi_2. The
     * record timer shows only while video is recording.
     */
    private void refreshTitleStatus() {
        try {
            if (!bPhotoMode && isRecording) {
                mtv_recordtime.setText(strVideoTime);
            } else {
                mtv_recordtime.setText("");
            }

            int wifiRssi = this.wifiRssi;
            if (wifiRssi >= -50 && wifiRssi <= 0) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_3);
            } else if (wifiRssi >= -70 && wifiRssi < -50) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_2);
            } else if (wifiRssi >= -100 && wifiRssi < -70) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_1);
            } else if (wifiRssi < -100) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs each of the first eight action flags; PrintState1 covers the first thirteen with its
     * own labels.
     */
    private void PrintState() {
        String aryForState[] = new String[]{"电机解锁", "起飞", "降落", "返航",
                " follow me", "热点环绕", "航向锁定", "返航点锁定"};
        for (int i = 0; i < 8; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + aryForState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value=" + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }

    private void PrintState1() {
        String aryForState[] = new String[]{"电机解锁", "正在飞行", "起飞", "降落",
                "返航", " follow me", "热点环绕", "Azimuth Lock", "返航点锁定", "航线飞行", "安全飞行gps", "安全飞行视觉", "半安全飞行"};
        for (int i = 0; i < 13; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + aryForState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value=" + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, which prints 01:02:05, and negative input prints 00:00:00.
     * Hours do not wrap, so 100 hours prints 100:00:00. The US locale keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        long elapsedSeconds = Math.abs(millis) / 1000;
        int second = (int) (elapsedSeconds % 60);
        elapsedSeconds /= 60;
        int minute = (int) (elapsedSeconds % 60);
        int hour = (int) (elapsedSeconds / 60);
        DecimalFormat f = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        f.applyPattern("00");

        String time;
        if (negative) {
            time = "00:00:00";
        } else {
            time = f.format(hour)
                    + ":" + f.format(minute) + ":" + f.format(second);
        }
        return time;
    }

    /**
     * Looks up a string array by its resource name.
     */
    private String[] getArrayFromRes(String sArrayName) {
        int resId = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier(sArrayName, "array", AeeApplication.getInstance().getPackageName());
        String[] sArray = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(resId);
        return sArray;
    }

    /**
     * Video mode turns a resolution entry such as "1080P 30fps" into "1080/30", cutting each field
     * at its first P or f. Photo mode takes the stored photo size entry, falling back to entry 0
     * when the id is out of range, and keeps the text before the first dot plus "M", so "12.0 ..."
     * becomes "12M".
     */
    private void ShowSize(int iMode) {
        String str = null;
        String strRes = "";
        String strFps = "";
        if (!bPhotoMode) {
            str = RefreshResolution(iMode);
            String[] strs;
            strs = str.split(" ");
            int ip = strs[0].indexOf("P");
            int ifp = strs[1].indexOf("f");
            if (ip > 0) {
                strRes = strs[0].substring(0, ip);
            } else {
                strRes = strs[0];
            }
            if (ifp > 0) {
                strFps = strs[1].substring(0, ifp);
                strRes = strRes + "/" + strFps;
            }

        } else {
            int iPhtoSizeId = SharedPreferencesUtil.getInt("photo_size_id");
            String[] listPhotoSize = getArrayFromRes("photo_size_name");
            if (listPhotoSize == null) {
                strRes = "N/A";
            } else if (iPhtoSizeId < listPhotoSize.length) {
                strRes = listPhotoSize[iPhtoSizeId];
            } else {
                strRes = listPhotoSize[0];
            }
            strRes = strRes.substring(0, strRes.indexOf(".")) + "M";
        }
        mtv_para.setText(strRes);
    }

    /**
     * Mode 0 uses the NTSC list and any other mode the PAL list. The stored id is 1-based: id 2
     * gives entry 1, and id 0 or an id past the end gives entry 0.
     */
    private String RefreshResolution(int iMode) {
        String return_temp = "";
        String para = "video_resolution_ntsc_name";
        if (iMode == 0) {
            para = "video_resolution_ntsc_name";
        } else {
            para = "video_resolution_pal_name";
        }
        int value = SharedPreferencesUtil.getInt("video_resolution_id");
        String[] array = getArrayFromRes(para);
        if (value > 0 && value <= array.length) {
            return_temp = array[value - 1];
        } else {
            return_temp = array[0];
        }
        return return_temp;
    }

    /**
     * Each sensor update re-sends the last Baidu fix with the new heading, so the user dot points
     * the way the phone faces.
     */
    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mXDirection = (int) x;
                        // 构造定位数据
                        BDLocation location = AeeApplication.getInstance().location;
                        if (location != null) {
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                            // 此处设置开发者获取到的方向信息，顺时针0-360
                                    .direction(mXDirection)
                                    .latitude(location.getLatitude())
                                    .longitude(location.getLongitude()).build();
                            // 设置定位数据
                            mBaiduMap.setMyLocationData(locData);
                        }
                    }
                });
        myOrientationListener.start();
    }

    /**
     * Back is swallowed when iSeleMode is 2, and Home and Menu are always swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (iSeleMode == 2) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获得当前的遥控器操控模式（美国手、中国手、日本手）
     *
     * @return int
     */
    public int GetControlType() {
        // Reads RCMAP_PITCH and RCMAP_ROLL as floats truncated to int. Pitch 2 gives type 1;
        // otherwise roll 1 gives type 2 and roll 4 gives type 3, and other values keep the
        // previous type. If the parameters have not arrived or either entry is missing, the stored
        // drone_control_type is used instead.
        int iYaw = 0, iEle = 0;
        int iRet = 0;
        Map<String, String> strSet = AeeApplication.getInstance().FlightSettings;
        if (AeeApplication.getInstance().bFlightParaRev) {
            String temp = "", temp1 = "";
            temp = strSet.get("RCMAP_PITCH");
            if (temp == null) {
                temp = "";
                iEle = 0;
            } else {
                iEle = (int) Float.parseFloat(temp);
            }
            String tempRoll = strSet.get("RCMAP_ROLL");
            if (tempRoll != null) {
                iYaw = (int) Float.parseFloat(tempRoll);
                temp1 = tempRoll;
            }
            if (temp.length() > 0 && temp1.length() > 0) {
                if (iEle == 2) {
                    AeeApplication.getInstance().iControlType = 1;
                } else if (iYaw == 1) {
                    AeeApplication.getInstance().iControlType = 2;
                } else if (iYaw == 4) {
                    AeeApplication.getInstance().iControlType = 3;
                }
                Logdb.v("test", "20161125------------iControlType=" + AeeApplication.getInstance().iControlType);
            } else {
                AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
                Logdb.v("test", "20161125------------iControlType1111 =" + AeeApplication.getInstance().iControlType);
            }
        } else {
            AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
            Logdb.v("test", "20161125------------iControlType222 =" + AeeApplication.getInstance().iControlType);
        }
        iRet = AeeApplication.getInstance().iControlType;
        return iRet;
    }
	
	/**
	 * Runs on the UI thread. It removes the previous route line and labels, then with two or more
	 * points draws a dashed line through them and stores point 0 as home. Each leg is labelled at
	 * its midpoint with the distance truncated to whole metres, so 150.7 m shows "150 M".
	 */
	private void drawPolygon() 
	{
		runOnUiThread(new Runnable() 
		{
		    public void run() 
		    {
		    	int iSize = airPlanePoint.size();
		    	Logdb.v("test","20170308--------"+"size="+iSize);
				if (ooPolylineOverlay != null)
				{
					ooPolylineOverlay.remove();				
				}
				for(Overlay oo:textOverlay)
				{
					oo.remove();	
				}
				if (iSize < 2)
				{
				   return;
				}
				List<LatLng> pts = new ArrayList<LatLng>();
				int i = 0;
				for(AirPlanePoint item:airPlanePoint)
				{
					pts.add(item.getLl());
					if(0 == i)
					{
						AeeApplication.getInstance().SaveHomeLatLong(item.getLl().latitude, item.getLl().longitude);
						i += 1;
					}
				}
				PolylineOptions ooPolyline = new PolylineOptions().width(3).color(0xFF0000FF).points(pts).dottedLine(true);
				ooPolylineOverlay = mBaiduMap.addOverlay(ooPolyline);
				for(int icount = 0;icount<iSize-1;icount++)
				{
					int d = (int) DistanceUtil.getDistance(pts.get(icount), pts.get(icount+1));
					double  iLatitude =  (pts.get(icount).latitude + pts.get(icount+1).latitude)/2;
					double  iLongitude =  (pts.get(icount).longitude + pts.get(icount+1).longitude)/2;
					LatLng sw = new LatLng(iLatitude, iLongitude);
					String distance = d + " M";
					TextOptions ooText = new TextOptions().bgColor(0xAA000000)
							   .fontSize(30).fontColor(0xFFFFFFFF)
							   .text(distance)
							   .rotate(0).position(sw);
					textOverlay.add(mBaiduMap.addOverlay(ooText));
				}	
				bMapDefine = true;
		    }
		  });
		
	} 
	/**
	 * Like drawPolygon, but it runs on a worker thread and uses AryPlanePoint. The first point is
	 * appended to close the loop, giving iSize legs, each labelled at its midpoint.
	 */
	private void drawPolygonA() 
	{
		new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	int iSize = AryPlanePoint.size();
				if (iSize < 2)
				{
				   return;
				}
				if (ooPolylineOverlay != null)
				{
					ooPolylineOverlay.remove();				
				}
				for(Overlay oo:textOverlay)
				{
					oo.remove();	
				}
				List<LatLng> pts = new ArrayList<LatLng>();
				int i = 0;
				for(AirPlanePoint item:AryPlanePoint)
				{
					pts.add(item.getLl());
					if(0 == i)
					{
						AeeApplication.getInstance().SaveHomeLatLong(item.getLl().latitude, item.getLl().longitude);
						i += 1;
					}
				}
				pts.add(AryPlanePoint.get(0).getLl());
				PolylineOptions ooPolyline = new PolylineOptions().width(3).color(0xFF0000FF).points(pts).dottedLine(true);
				ooPolylineOverlay = mBaiduMap.addOverlay(ooPolyline);
				for(int icount = 0;icount<iSize;icount++)
				{
					int d = 0;
					LatLng ll;
					if(icount == iSize)
					{
						ll = pts.get(0);
						d = (int) DistanceUtil.getDistance(pts.get(icount), ll);
					}
					else
					{
						d = (int) DistanceUtil.getDistance(pts.get(icount), pts.get(icount+1));
						ll = pts.get(icount+1);
					}
					double  iLatitude =  (pts.get(icount).latitude + ll.latitude)/2;
					double  iLongitude =  (pts.get(icount).longitude + ll.longitude)/2;
					LatLng sw = new LatLng(iLatitude, iLongitude);
					String distance = d + " M";
					TextOptions ooText = new TextOptions().bgColor(0xAA000000)
							   .fontSize(30).fontColor(0xFFFFFFFF)
							   .text(distance)
							   .rotate(0).position(sw);
					textOverlay.add(mBaiduMap.addOverlay(ooText));
				}	
		    }
		  }).start();
		
	}

	/**
	 * Feeds Baidu fixes to the user dot with a fixed direction of 100 until the orientation
	 * listener supplies a heading. It stores each fix in AeeApplication.location for that
	 * listener. Fixes after onDestroy are ignored because mMapView is then null.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
			{
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			AeeApplication.getInstance().location = location;
			Logdb.v("test","20170208--------"+"收到定位信息");
			// The first fix centres the map on the phone and saves "lat,lng" under LatLong.
			if (isFirstLoc ) {
				// 第一次定位时，将地图位置移动到当前位置
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
				SharedPreferencesUtil.putString("LatLong", location.getLatitude()+","+location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				Log.i("AEE", "第一次定位信息"+location.getLatitude()+","+location.getLongitude());
				Logdb.v("test","20170208--------"+"第一次定位信息");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
	private void DeleteMap()
	{
    	if(APolyline.size() >0)
    	{
        	for(int i = 0;i<APolyline.size();i++)
        	{
        		APolyline.get(i).remove();
        	}
    	}

	}
	/**
	 * One-shot parameter reader. It idles in 100 ms steps until the refresh loop first sees live
	 * telemetry, then reads flight parameters, waits 250 ms and computes the control type. It
	 * takes the TV mode and video size from the camera if the camera answered, otherwise from
	 * stored preferences. The break ends the thread after that single pass.
	 */
	public class ReadThread extends Thread
	{
		private Context mContext;
		public ReadThread(Context c)
		{
			mContext = c;
		}
		public void run()
		{
		   while(readFlight)
		   {
			   if(!bRead)
			   {
				   try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				   continue;
			   }
			   Logdb.v("test","20161109---------"+"start");
	           AeeApplication.getInstance().isHeart = false;

        	   //读取飞行参数
        	   AeeApplication.getInstance().ReadFlightPara();
        	   AeeApplication.getInstance().bCameraStateRefreshed = false;
				try {
					TimeUnit.MILLISECONDS.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Logdb.v("test","20161125---------"+"itype="+GetControlType());

				// Not once the screen is gone: getInstance() would open the drone link again.
				if(AeeApplication.getInstance().bHasCamera && !isDestroyed())
				{
					camAction = new CameraData(0);
					camAction.GetCameraState();
			        FlightCMD.getInstance().SendCameraCommand(camAction);
					try {
						TimeUnit.MILLISECONDS.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(AeeApplication.getInstance().bCameraStateRefreshed)
				{
					iTVMode = AeeApplication.getInstance().camState.GetTVMode();
					iVideoId =  AeeApplication.getInstance().camState.GetVideoResolution();
					bRefreshSize = true;
					Logdb.v("test","20161109---------"+"iTVMode1="+iTVMode);
				}
				else
				{
					iTVMode = SharedPreferencesUtil.getInt("tv_output");
					iVideoId = SharedPreferencesUtil.getInt("video_resolution_id");
					Logdb.v("test","20161109---------"+"iTVMode2="+iTVMode);
				}

				AeeApplication.getInstance().isHeart = true;
				
				Logdb.v("test","20161109---------"+"end");
										
			   break;
		   }
	     }
	 }
    private void progressDialog(int max,String title) 
    { // 显示进度对话框
		// Creates a new dialog on every call and replaces the field, so the upload and download
		// workers update whichever dialog was shown last.
		mProgress = new ProgressDialog(mContext);// 创建对象
		mProgress.setIcon(R.drawable.aeemark);// 设置标题图标
		mProgress.setTitle(title);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
		mProgress.setMax(max);// 设置总进度
		mProgress.show();
    }

	/** 当前操作的照相机的状态*/
	private void getCameraState()
	{
		// The 3 s sleeps make this run on its own thread.
		new Thread(new Runnable() {
			public void run()
			{ 
				// Three rounds, each a 3 s wait and then a query. A round takes about 3.2 s with a
				// camera and 4 s without. ReadOtherPara runs only after all three. It ends with the
				// screen: a query after that would open the drone link again.
				for(int i = 0;i<3;i++)
				{
					try {
						TimeUnit.MILLISECONDS.sleep(3000);//休眠3s
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isDestroyed()) return;
					if(AeeApplication.getInstance().bHasCamera)
					{
					   AeeApplication.getInstance().isHeart = false;
					   camAction = new CameraData(0);
					   camAction.GetCameraState();
			           FlightCMD.getInstance().SendCameraCommand(camAction);
			           try {
							TimeUnit.MILLISECONDS.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							TimeUnit.MILLISECONDS.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					AeeApplication.getInstance().isHeart = true;
				}
				
				//读取其它参数
				AeeApplication.getInstance().ReadOtherPara();
			}
	    }).start();		
	
    }
	
	/**
	 * A missing entry reads as 0. Values are parsed as floats and truncated, so "30.0" gives 30.
	 */
	private int GetFlightValue(String strVar)
	{
		String value = AeeApplication.getInstance().FlightSettings.get(strVar);
		if(value == null)
		{
			return 0;
		}
		return (int)Float.valueOf(value).floatValue();
	}
	
	/**
	 * With a mode active, its panel opens with a cancel button, checked in the order follow-me,
	 * circling, route, lock 1, lock 2. Otherwise the smart-flight menu opens; it is inflated once
	 * and reused.
	 */
	private void initSmart() {
		if (bFollowMe) {
			showFunction(R.id.followme_layout,true);
			return;
		}
		if (bFlyRound) {
			showFunction(R.id.sphere_layout,true);

			return;
		}
		if (bWayPoint) {
			showFunction(R.id.waypoint_layout,true);

			return;
		}
		if (iLockState == 1) {
			showFunction(R.id.azimuthLock_layout1,true);

			return;
		}
		if (iLockState == 2) {
			showFunction(R.id.homelock_layout1,true);

			return;
		}
		if (mContentView == null) {
			mContentView = View.inflate(AeeDroneActivity.this, R.layout.smart_fly_window1, null);
		}
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mContentView, DensityUtil.dp2px(AeeDroneActivity.this, 280), DensityUtil.dp2px(AeeDroneActivity.this, 170));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.left2right_popstyle);
		}
		mPopupWindow.showAsDropDown(mIv_smart_fly,DensityUtil.dp2px(AeeDroneActivity.this, 45),DensityUtil.dp2px(AeeDroneActivity.this, -36));
		createView();
		createListener();
	}
	/**
	 * 返航点锁定处理
	 */
	private void itemHomeLock() {
		// Same transitions as the home-lock row in initLockPopListener.
		mLockPopupWindow.dismiss();
		mPopupWindow.dismiss();
		if (currentLockMode == 0) {
			if (!CheckResult()) {
				return;
			}
			currentLockMode = 1;
			AeeApplication.getInstance().ControlOther.SetLockedType(2);
			bShowLock2=true;
		} else if (currentLockMode == 1||currentLockMode == 2) {
			currentLockMode = 0;
			AeeApplication.getInstance().ControlOther.SetLockedType(0);
			bShowLock0=true;
		}
	}
	/**
	 * Follow-me needs a PILOT_FM_MODE of "1" or "1.0", and starting it needs at least 5 phone
	 * satellites. Circling needs a height of at least 10. Route flight needs a task count of at
	 * least 2, queried again if lower. Each action flips the current mode value and closes the
	 * panel. The lock rows here map home lock to mode 2 and azimuth lock to mode 1.
	 */
	private void executeOperate(int id) {
		switch (id) {
		case R.id.followme_layout:
			if(!AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE").equals("1.0")&&!AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE").equals("1"))
			{
				ToastUtil.showInfo(String.format(getResources().getString(R.string.executed_no01), getResources().getString(R.string.follow_me_no_moble)), true);
			}else{
				if(!bFollowMe&&iStatNum<5)
				{
					ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
				
				}else{
					int iChoose = (AeeApplication.getInstance().ControlOther
							.GetFollowMe() + 1) % 2;
					AeeApplication.getInstance().ControlOther.SetFlightMode(2,
							iChoose);
					AeeApplication.getInstance().ControlOther.SetContent();
					if (bFollowMe) {
						AeeApplication.getInstance().bEnableFollowMe=true;
					}
					hidePopupWindow();
				}
			}
			break;
		case R.id.sphere_layout:
			if(curHeight<10)
			{
				ToastUtil.showInfoCenter(getString(R.string.cur_th_mix), true);
			}else{
				int iChoose = (AeeApplication.getInstance().ControlOther
						.GetCircle() + 1) % 2;
				AeeApplication.getInstance().ControlOther.SetFlightMode(1,
						iChoose);
				AeeApplication.getInstance().ControlOther.SetContent();
				hidePopupWindow();
			}
			break;
		case R.id.waypoint_layout:
			if(AeeApplication.getInstance().iTaskCount<2){
				GetWayPointCount();
			}
			if(AeeApplication.getInstance().iTaskCount<2){
				ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
				
			}else{
				int iChoose = (AeeApplication.getInstance().ControlOther
						.GetWayPoint() + 1) % 2;
				AeeApplication.getInstance().ControlOther.SetFlightMode(3,
						iChoose);
				AeeApplication.getInstance().ControlOther.SetContent();
				hidePopupWindow();
			}
		
			break;
		case R.id.homelock_layout1:
			if (currentLockMode == 0) {
				currentLockMode = 2;
				AeeApplication.getInstance().ControlOther.SetLockedType(2);
				bShowLock2=true;
			} else {
				currentLockMode = 0;
				AeeApplication.getInstance().ControlOther.SetLockedType(0);
			}
			hidePopupWindow();
			break;
		case R.id.azimuthLock_layout1:
			if (currentLockMode == 0) {
				currentLockMode = 1;
				AeeApplication.getInstance().ControlOther.SetLockedType(1);
				bShowLock1=true;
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
	/**
	 * 显示图文信息
	 */
	private void showFunction (final int id,boolean test) {
		
		if (mFunction == null) {
			mFunction = View.inflate(AeeDroneActivity.this, R.layout.smart_fly_option, null);
		}
		TextView titleTv = (TextView)mFunction.findViewById(R.id.title);
		TextView contentTv = (TextView)mFunction.findViewById(R.id.content);
		Button bt = (Button)mFunction.findViewById(R.id.sure);
		// test true means the mode is already running, so the button reads cancel, and the same
		// executeOperate call then flips it off.
		if(!test){
			bt.setText(R.string.executed_now);
		}else{
			bt.setText(R.string.cancel);
		}
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mPopupWindow01 == null) {
			mPopupWindow01 = new PopupWindow(mFunction, DensityUtil.dp2px(AeeDroneActivity.this, 230), ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow01.setOutsideTouchable(true);
			mPopupWindow01.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow01.setFocusable(true);
			mPopupWindow01.setAnimationStyle(R.style.right2left_popstyle);
			
		} 
			// The panel is created once and reused; its texts are set after it is shown.
			mPopupWindow01.showAtLocation(mDrone_frame_top, Gravity.BOTTOM|Gravity.RIGHT,0,0);

		
		switch (id) {
		case R.id.followme_layout:
			titleTv.setText(R.string.follow_me);
			contentTv.setText(R.string.follow_me_detail);
			break;
		case R.id.sphere_layout:
			titleTv.setText(R.string.sphere_focus);
			contentTv.setText(R.string.sphere_focus_detail);
			break;
		case R.id.waypoint_layout:
			titleTv.setText(R.string.way_point);
			contentTv.setText(R.string.way_point_detail);
			break;
		case R.id.homelock_layout1:
			titleTv.setText(R.string.home_lock);
			contentTv.setText(R.string.home_lock_detail);
			break;
		case R.id.azimuthLock_layout1:
			titleTv.setText(R.string.azimuth_lock);
			contentTv.setText(R.string.azimuth_lock_detail);
			break;
		default:
			break;
		}
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				executeOperate(id);
			}
		});
	}
	/**
	 * The icon follows the same priority as initSmart.
	 */
	private void updataSmartIcon() {

		if (bFollowMe) {
			mIv_smart_fly.setImageResource(R.drawable.with_the_film1_select_icon);
			return;
		}
		if (bFlyRound) {
			mIv_smart_fly.setImageResource(R.drawable.hotspot_surround1_select_icon);

			return;
		}
		if (bWayPoint) {
			mIv_smart_fly.setImageResource(R.drawable.waypoint_flight1_select_icon);

			return;
		}
		if (iLockState == 1) {
			mIv_smart_fly.setImageResource(R.drawable.back_lock1_select_icon);

			return;
		}
		if (iLockState == 2) {
			mIv_smart_fly.setImageResource(R.drawable.heading_lock1_select_icon);

			return;
		}
		mIv_smart_fly.setImageResource(R.drawable.intelligence_icon);
	}
	/**
	 * 隐藏弹出窗口
	 */
	private void hidePopupWindow(){
		if (mPopupWindow01 != null && mPopupWindow01.isShowing()) {
			mPopupWindow01.dismiss();
		}
	}
	private class OnLongClickListenerImpl implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			// 停止状态下不响应长按
			if(bStop){
				// Long presses are ignored while the refresh loop judges the link lost.
				return false;
			}
			// 如果当时没有说话则先开始说话
			if(!bEnableVoice)
			{
				bEnableVoice = true;
				StartVoice();
			}

			return true;
		}
			
	}
	/**
	 * 干扰提示框
	 * 
	 */
	private void ShowFlyDialog(int dialogType) {
		// Types 1 and 2 pick an interference message; any other type shows an empty toast.
		String title = "";
		if (dialogType == 1) {
			title = getResources().getString(R.string.interfere1);
		} else if(dialogType ==2){
			title = getResources().getString(R.string.interfere0);
		}
		ToastUtil.showInfoCenter(title,true);
	}
}
