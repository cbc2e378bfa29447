package com.norveto.zone.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

/**
 * Holds the state of the drone screen: the video views, the Baidu map and its markers, the iFlytek
 * speech recognizer, GPS listeners and the popup windows. Clicks are received by the activity
 * itself as a View.OnClickListener.
 */
public class AeeDroneActivity extends BaseActivity implements View.OnClickListener {

	String TAG = "AeeDroneActivity";

	private GLSurfaceView glsView;

	public AEEPlayView glview;

	private Sound mSound;

	/** 是否正在录像 **/
	private boolean isRecording = false;
	/** 是否是照相模式 ,默认false:录像模式 */
	private boolean bPhotoMode = false;
	/** 地图是否变大 **/
	private boolean isMapBig = false;
	/** mSurfaceView是否变大 **/
	private boolean isSurfaceViewBig = true;

	public int iCommandId = 0;

	public String strRTSP = "";

	public boolean bEnableVoice = false;
	/**
	 * Starts at -1 rather than the default 0.
	 */
	public int iLastState = -1;
	public String strVoice = "";
	public String strResult = "";

	private long iRecordStart = 0;
	public long lVoiceStart = 0;

	private boolean isRunListen = false;

	String strVideoTime = "";

	/**
	 * Starts at 20, the same value as MAXTIME, but it is a separate, non-final field that can
	 * change on its own.
	 */
	private int iValidTime = 20;

	private int wifiRssi = 0;

	private int iFlyState = 0;

	private int currentMode = 0;

	/**
	 * Built once per activity instance when the field initializers run, before the constructor
	 * body; the second argument is passed as null.
	 */
	AEEControlData sendPlaneData = new AEEControlData(NEWPTZData.TYPE[1], null);

	boolean hasGoogleService = false;

	private boolean bRefreshSize = false;

	private boolean bReturnHome = false;

	private boolean bFollowMe = false;

	private boolean bFlyRound = false;

	private boolean bWayPoint = false;

	private boolean bFollowMode = false;

	/**
	 * Final with no initializer, so every constructor must assign it exactly once or the class
	 * will not compile; the same holds for the other blank finals in this class.
	 */
	private final int SNRMIN;

	/**
	 * No initializer, so this starts false, like every other boolean field here without one; int
	 * and long fields start at 0 and object references at null.
	 */
	boolean isFirstLoc;// 是否首次定位

	BitmapDescriptor bdAirplane;

	BitmapDescriptor bdCurrent;

	BitmapDescriptor bdStart;

	BitmapDescriptor bdPlane;// 小飞机

	List<AirPlanePoint> airPlanePoint;

	public boolean bRead;// 是否读取数据

	private int iVideoId;

	private boolean isFistInt;

	private int currentIdx;

	private int iSeleMode;// 模式选择

	private int itest1;

	// ---------------------------语音-----------------------------

	/** 语音听写对象 */
	private SpeechRecognizer mAsr;
	/** 本地语法文件 */
	private String mLocalGrammar;
	/** 本地词典 */
	private String mLocalLexicon;
	/** 云端语法文件 */
	private String mCloudGrammar;

	/**
	 * 获取语法文件
	 */
	private String grmPath;

	/**
	 * 语法、词典临时变量
	 */
	private String mContent;

	private String mResultType;

	/**
	 * Three blank finals; each constructor has to set all of them before it returns, and they
	 * cannot be reassigned later.
	 */
	private final String KEY_GRAMMAR_ABNF_ID;
	private final String GRAMMAR_TYPE_ABNF;
	private final String GRAMMAR_TYPE_BNF;

	private String mEngineType;

	private GrammarListener grammarListener;

	private InitListener mInitListener;

	// ------------------------------LBS-----------------------------
	public MyLocationListenner myListener;

	private View mRootView;

	private View mContentView, mLockModeView, wayPointSettingView;

	private View mControlView;

	private View mFunction;

	private PopupWindow mPopupWindow, mMap_PopupWindow, photoPop, mLockPopupWindow, mWayPoint_PopupWindow;

	PopupWindow pwMessage;

	private PopupWindow mPopupWindow01;

	private ScaleAnimation mPopupAnimation;

	private FrameLayout mDrones_surface;

	private RelativeLayout mMap_content_layout;
	private PopupWindow airPointWindow, airPointLineWindow;

	private Overlay ooPolylineOverlay;

	private EditText airHight, airDelay;

	private Button airSure, dialogButtonOk;

	private TextView dialogTitle, dialogDel;

	/** 航线 */
	private Marker mkStart;
	private Marker mkEnd;
	private Overlay olLine;

	// ------------------------------3D_SENSOR------------------------------

	private MyOrientationListener myOrientationListener;

	/** 屏幕的宽高 */
	private int screenWidth, screenHeight, left_bottom_contentWidth, left_bottom_contentHeight;

	/**
	 * Only declared; the array stays null until it is allocated, so indexing it before then throws
	 * NullPointerException.
	 */
	private ImageView ImgBattery[];

	private ControlView ControlViewUtils;

	private String[] arymsg;

	private String[] arymsg_add;

	Bitmap bitmap;

	CameraData camAction;

	/** 在百度地图上显示的图标 */
	private Marker mMarkerPlane;

	protected int mXDirection;

	public boolean bSendTask;

	public boolean bMapDefine;

	public boolean bStart;

	private int iConnectType;

	private int iFlying;

	private int iTakeOff;

	private int iLanding;

	private long lngCrcTime;

	private boolean bFirstInit;

	private boolean bPhotoCreate;

	int iStartNum;

	int wifistate;

	private boolean isRunMap;

	private int uLwaypoint;

	private boolean readFlight;

	private int limit_max_show_time, iTimes;

	/**
	 * Adding the same string twice keeps a single entry. The set is null until it is created.
	 */
	private HashSet<String> noArmHashset;

	/**
	 * Mean Earth radius in metres, kept as a double so distance math stays in floating point; one
	 * degree of great-circle arc is 6371009 × π / 180 ≈ 111195 m.
	 */
	public static final double RADIUS_OF_EARTH_METERS = 6371009;

	private static final int MAXTIME = 20;

	private static final int COMMAND_DELAY = 128;

	/**
	 * Blank final like SNRMIN: set once per instance during construction and fixed afterwards.
	 */
	private final int PARAMETER;

	private static final int SHOWMSG_DELAY = 30000;

	private static final int SHOW_ALARM_MSG_DELAY = 500;

	private int GET_SETTING;

	/** 飞机航点类 */
	List<AirPlanePoint> AryPlanePoint;

	List<AirPlanePoint> AryWayPoint;

	/** 读取数据的线程 */
	private ReadThread rthread;

	/** 当前航点序列号 */
	private int iCurSeq;

	private boolean IsiCurSeq;

	private int iCurTask;

	private static final int MAX_WAYPOINT_NUM = 20;

	private boolean bStop;
	private int iPatch;
	public int[] aryDronePoint;
	private boolean bShowLock0;
	private boolean bShowLock1;
	private boolean bShowLock2;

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

	ArrayList<Polyline> APolyline;
	private ProgressDialog mProgress;

	private int iTVMode;

	private boolean isSenPoint;

	List<LatLng> lsFlightLine;

	private List<Overlay> textOverlay;

	private boolean bDrawLine;

	private RecognizerListener mRecognizerListener;
	/**
	 * Public and final: other classes can read this listener, but the reference cannot be replaced
	 * after construction.
	 */
	public final LocationListener mLocationListener;
	private boolean isContinuousSelect;

	private long iFlightState;
	/** 地图 */
	public MapView mMapView;

	private BaiduMap mBaiduMap;

	LayoutInflater inflater;

	private float curHeight;
	/** 卫星数 */
	private int iStatNum = 0;

	private int dLwaypoint;

	private int itest;

	/** 卫星编号 */
	private List<GpsSatellite> numSatelliteList;

	/** 定位管理类 **/
	private LocationManager locMan;

	/** 百度地图的定位服务 */
	LocationClient mLocClient;

	/** 定位管理器的状态监听器 */
	private final GpsStatus.Listener statusListener;

	private ImageView mIv_inward;

	private ImageView mIv_help;

	private ImageView mIv_backToHome;

	private int iAppStatus;

	private int iPhotos;

	private int iPhotoMode;

	private int iLockState;

	private int iCardState;

	private int currentLockMode;

	private boolean isShowWifiHint;

	private boolean mPermissionDenied = false;

	MyCustomTransparentDialog msgDialog;

	private Handler droneHandler;

	FlyCallback flyCallback;

	private SeekBar.OnSeekBarChangeListener seekBarListener;

	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown;
	private boolean mIsVideoReadyToBePlayed;

	/** 用于保存app的一些常用配置 */
	private SharedPreferences mSharedPreferences;

	public int iTaskCount;// 飞机任务数

	boolean isTakePhoto;

	View.OnClickListener photoModeOnclick;
}
