package com.norveto.zone.activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Geocoder;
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

/**
 * Screen that hosts the Google map next to the drone controls. As OnMapReadyCallback it receives
 * the map asynchronously, and as OnMyLocationButtonClickListener it decides whether a click on the
 * my-location button is consumed.
 */
public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

	private static final int MAX_WAYPOINT_NUM = 20; //航点最大次数
	/**
	 * 1000 * 30 = 30000 ms, that is 30 seconds.
	 */
	private static final int SHOWMSG_DELAY = 1000 * 30; //毫秒
	/**
	 * This literal rounds to the same double as Math.PI; the digits beyond double precision are
	 * dropped.
	 */
	public static final double PI = 3.14159265358979323;
	public static final double RADIUS_OF_EARTH_METERS = 6371009;
	private static final int MAXTIME = 20;
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	private boolean mPermissionDenied = false;
	/**
	 * Starts null; a GoogleMap is only handed out through onMapReady, so any use before that
	 * callback needs a null check.
	 */
	private GoogleMap mMap;
    private MarkerOptions ooAircraft;
	private GpsStatus gpsStatus;
    private Marker mMarkerAircraft;
	private int iTimes;
	private long delaySendMsg;

	private int screenWidth, screenHeight;

	List<AirPlanePoint> airPlanePoint;
	List<MapWayPoint> mapWayPoint;

	Geocoder geocoder;
	ArrayList<Polyline> APolyline;
	
	private int iTVMode;
	private int iVideoId;

    private InitListener mInitListener ;
    private GrammarListener grammarListener ;
    private RecognizerListener mRecognizerListener; // 识别回调
	private WifiReceiver wifireceiver;

    /**
     * SNRMIN has no initializer, so as a blank final it must be assigned exactly once on every
     * constructor path; the same holds for PARAMETER, the three grammar strings, statusListener
     * and mLocationListener.
     */
    private final int SNRMIN;
	private int iStatNum = 0;
	
	private float curHeight;

	private boolean bShowLock0,bShowLock1,bShowLock2;
	private int left_bottom_contentWidth;
	private int left_bottom_contentHeight;
	private int dLwaypoint;
	private int uLwaypoint;
	private boolean isSenPoint;
	private boolean isFistInt;
	private final int PARAMETER;
	private int GET_SETTING;
	private Handler droneHandler;

	private LatLng HomePoint;
	public LatLng userLoc;

	boolean isFirstLoc;
	public boolean bRead;


    // 用户语音
    private SpeechRecognizer mAsr;
    // 缓存
    private SharedPreferences mSharedPreferences;
    private String mResultType;
    private final String KEY_GRAMMAR_ABNF_ID;
    private final String GRAMMAR_TYPE_ABNF; // 识别语法类型
    private final String GRAMMAR_TYPE_BNF;
    private String mEngineType;
    private String mContent;
    private String mLocalGrammar;
    private String mLocalLexicon;
    private String mCloudGrammar;
    private Toast mToast;
    private String grmPath ;
    
    public boolean bSendTask;
    public boolean bMapDefine;
    public boolean bStart;
    public int iTaskCount;
	private boolean bStop;
    private int iCurTask;

	private final GpsStatus.Listener statusListener;

	private List<GpsSatellite> numSatelliteList;
	//定位监听
	public final LocationListener mLocationListener;


	/**
	 * At 128 ms per command, at most about 7.8 commands go out each second (1000 / 128 = 7.8125).
	 */
	private static final int COMMAND_DELAY = 128; //发送命令间隔

	private int itest;

	private long iFlightState;
	private int iConnectType;
	private int iFlying;
	private int iTakeOff;

	private int iLanding;
	private int itest1;
	private long lngCrcTime;
	private int iAppStatus,iPhotos;
	private boolean PhotoChange;
	private int iPhotoMode;
	private int iLockState;

	/**
	 * Holds the same value as RADIUS_OF_EARTH_METERS, since 6.371009E06 equals 6371009 metres;
	 * changing only one makes the two constants disagree.
	 */
	static final double EARTH_RADIUS = 6.371009E06;
	/**
	 * Kept apart from MAX_WAYPOINT_NUM (20); the two limits differ and neither is derived from the
	 * other.
	 */
	private static final int MAX_POINT_NUM = 3;
	private static final int SHOW_ALARM_MSG_DELAY = 500;
	private LinearLayout ControlLayout;
	private RockerView ControlViewUtils;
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
	public int iCommandId = 0;
	/**
	 * Starts as an empty string rather than null, so string methods can be called on it before any
	 * assignment.
	 */
	public String strRTSP = "";
	public boolean bEnableVoice = false;
	public int iLastState = -1;
	public String strVoice = "";
	public String strResult = "";
	private long iRecordStart = 0L;
	public long lVoiceStart = 0L;
	private boolean isRunListen = false;
	String strVideoTime = "";
	private int iValidTime = 20;
	private int wifiRssi = 0;
	private int iFlyState = 0;
	private int currentMode = 0;
	/**
	 * Built during field initialization, before any constructor body runs, so NEWPTZData.TYPE must
	 * hold at least two entries or creating the activity throws ArrayIndexOutOfBoundsException.
	 */
	AEEControlData sendPlaneData = new AEEControlData(NEWPTZData.TYPE[1], null);
	boolean hasGoogleService = false;
	/**
	 * The initial capacity of 1 only sizes the first backing array; the list still grows past one
	 * circle.
	 */
	private List<DraggableCircle> mCircles = new ArrayList<>(1);
	private boolean bRefreshSize = false;
	private boolean bReturnHome = false;
	private boolean bFollowMe = false;
	private boolean bFlyRound = false;
	private boolean bWayPoint = false;
	Bitmap bitmap;
	private int iSeleMode;
	public int[] aryDronePoint;
	List<AirPlanePoint> AryPlanePoint;
	List<AirPlanePoint> AryWayPoint;
	List<LatLng> lsFlightLine;
	PolylineOptions trackLineOptions;
	Polyline plTrackLine;
	private boolean bDrawLine;
	List<LatLng> routes;
	List<MarkerOptions> routesMark;
	PolylineOptions lineOptions;
	List<Polyline> lsLine;
	Polyline pline;
	BitmapDescriptor bdAirplane;
	private int currentLockMode;
	private boolean bFirstInit;
	private boolean bPhotoCreate;
	int iCardState;
	int iStartNum;
	public boolean bWayPointRefresh;
	private boolean isRunMap;
	private int pointNUmberc;
	int wifistate;
	private int iCurSeq;
	private boolean IsiCurSeq;
	private int limit_max_show_time;
	private boolean isShowWifiHint;
	private int currentIdx;
	private HashSet<String> noArmHashset;
	FlyCallback flyCallback;
	private boolean mIsVideoSizeKnown;
	private boolean mIsVideoReadyToBePlayed;
	boolean isTakePhoto;
	private boolean isContinuousSelect;
	View.OnClickListener photoModeOnclick;
	MyCustomTransparentDialog msgDialog;
	private SeekBar.OnSeekBarChangeListener seekBarListener;

}
