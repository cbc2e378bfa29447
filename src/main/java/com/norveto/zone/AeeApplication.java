/*
 * Holds process-wide state for the app as a single Application object. onCreate stores the
 * instance, creates storage folders, starts the image loader, the xUtils and ijkplayer libraries,
 * and seeds the drone, battery, camera and control objects. Screens then read and write the same
 * public fields through getInstance(). Flight packets pass through SetDroneState, which unpacks
 * status bits into aryDroneAction and dronestate for GetArmed and GetLockState to read.
 * ReadFlightPara and ReadOtherPara request flight parameters by index and record replies in
 * ReadFlag. Static helpers convert coordinates between WGS-84, GCJ-02 and BD-09 and keep last and
 * home positions as "lat,lng" preferences.
 */
package com.norveto.zone;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.norveto.zone.activity.ProductActivity;
import com.norveto.zone.bean.BattaryData;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.CameraState;
import com.norveto.zone.bean.DataPackage3;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.FlightAData;
import com.norveto.zone.bean.FollowMePara;
import com.norveto.zone.bean.PTZData;
import com.norveto.zone.bean.SendSetPara;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.WifiManageClass;
import com.norveto.zone.utils.BitmapUtils;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.lannotix.mobilecam.MyCamera.AeeCamera;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.x;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Almost all state here is public and read or written directly by other classes, and none of it is
 * guarded by locks in this class.
 */
public class AeeApplication extends Application{
	/**
	 * Assigned only in onCreate, so it is null until the platform has created the Application,
	 * which is why getInstance() can return null.
	 */
	private static AeeApplication instance= null;

	/**
	 * Constant for video mode
	 */
	public final static int MODE_PLAYBACK = 1;
	
	/**
	 * Constant for video mode
	 */
	public final static int MODE_OPERATION = 2;
	
	/**
	 * Current mode
	 */
	public static int currentMode = 0;
	
	/**
	 * Static and shared by every caller; getOperationStatus returns it unchanged.
	 */
	public static int pbMode = MODE_PLAYBACK;
	
	/**
	 * Forbidden output sound
	 */
	public static boolean forbidAudioOutput;
	
	public static boolean enableSoftwareDecoder;
	
	/**
	 * Video time of playback
	 */
	public static double videoPbCurrentTime = -1;

	public static String CurrentLocalPreviewPhotoPath = "";

	/**
	 * Camera filter
	 */
	public static final String CAMERA_FILTER = "WDV8000";
	
	/**
	 * Camera default password
	 */
	public static final String CAMERA_PASSWORD = "1234567890";
	
	public static final String WIFILIST_SORT_WITH_STARTSTRING = "SBC";
	public static final int WIFI_DISCONNECT_CODE = -200;
	
	public static final int EVENT_BATTERY_ELETRIC_CHANGED = 4097;
	public static final int EVENT_SD_CARD_FULL = 4098;
	public static final int EVENT_VIDEO_OFF = 4099;
	public static final int EVENT_CAPTURE_COMPLETED = 4100;
	public static final int EVENT_CAPTURE_START = 4101;
	public static final int EVENT_FILE_ADDED = 4102;
	public static final int EVENT_VIDEO_ON = 4103;
	public static final int EVENT_CONNECTION_FAILURE = 4104;
	public static final int EVENT_TIME_LAPSE_STOP = 4105;
	public static final int EVENT_SERVER_STREAM_ERROR = 4106;
	public static final int EVENT_VIDEO_RECORDING_TIME = 4107;
	public static final int EVENT_FILE_DOWNLOAD = 4364;
	public static final int EVENT_FW_UPDATE_COMPLETED = 4365;
	public static final int EVENT_FW_UPDATE_POWEROFF = 4366;
	public static final int EVENT_NO_SD_CARD = 4367;
	
	public static final int MESSAGE_LOAD_BITMAP_SUCCESS = 10;
	public static final int MESSAGE_LOAD_BITMAP_FAILED = 11;
	public static final int MESSAGE_ALL_TASKS_DONE = 12;
	public static final int MESSAGE_AWAKE_ONE_CAMERA = 8193;
	public static final int MESSAGE_REMOVE_CAMERA = 8194;
	public static final int MESSAGE_REMOVE_ALL_CAMERA = 8195;
	public static final int MESSAGE_AWAKE_ALL_CAMERA = 8196;
	public static final int MESSAGE_UPDATE_UI_BURST_ICON = 8197;
	public static final int MESSAGE_UPDATE_UI_WHITE_BALANCE_ICON = 8198;
	public static final int MESSAGE_UPDATE_UI_IMAGE_SIZE = 8199;
	public static final int MESSAGE_UPDATE_UI_VIDEO_SIZE = 8200;
	public static final int MESSAGE_UPDATE_UI_CAPTURE_DELAY = 8201;
	public static final int MESSAGE_FORMAT_SUCCESS = 8202;
	public static final int MESSAGE_FORMAT_FAILED = 8203;
	public static final int MESSAGE_FORMAT_SD_START = 8204;
	public static final int MESSAGE_SETTING_TIMELAPSE_STILL_MODE = 8207;
	public static final int MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE = 8208;
	public static final int MESSAGE_ZOOM_COMPLETED = 8209;
	public static final int MESSAGE_GET_NEW_CAMERA = 8210;
	public static final int MESSAGE_UPDATE_UI_SLOW_MOTION = 8211;
	public static final int MESSAGE_UPDATE_UI_UPSIDE_DOWN = 8212;
	public static final int MESSAGE_AUTO_DOWNLOAD_COMPLETED = 8213;
	public static final int MESSAGE_UPDATE_FW_SUCCESS = 8214;
	public static final int MESSAGE_UPDATE_FW_FAILED = 8215;
	public static final int MESSAGE_UPDATE_FW_POWEROFF = 8216;
	public static final int MESSAGE_RETURN_LOCAL_PHOTO_VIEW = 8217;
	public static final int MESSAGE_UPDATE_VIDEOPB_BAR = 8217;
	public static final int MESSAGE_DELETE_CAMERA = 8218;
	public static final int MESSAGE_CAMERA_SEARCH_SELECTED = 8229;
	public static final int MESSAGE_CAMERA_SCAN_TIME_OUT = 8231;
	
	/**
	 * Support setting function
	 */
	public static boolean isSupportSetting = false;
	/**
	 * Support reconnection
	 */
	public static boolean isSupportAutoReconnection = false;
	/**
	 * Support broadcast function
	 */
	public static boolean isSupportBroadcast = false;
	/**
	 * Support audio output
	 */
	public static boolean isSupportAudio = true;

	
	
	/**
	 * The list of camera in the database
	 */
	private List<AeeCamera> aeeCameraList= new LinkedList<AeeCamera>();
	
	private AeeCamera curCamera;
	
	private List<com.lannotix.wificam.customer.type.d> fileList;
	
	private List<ICatchFile> newfilelist;


	public LinkedList<ICatchFile> SelectedTaskList;//当前选中的文件列表
	public LinkedList<ICatchFile> s91IsSelectedTaskList;//s91选择的文件列表

	/** S91 camera layer: the live-preview handle of the SDK session, set by prepareSession(). */
	public static com.lannotix.wificam.customer.h sdkSession;
	public static boolean needParseRtspUrl = false;
	public static boolean streamUnsupported = false;
	/** Camera library: 1 browse, 2 select. */
	public static int libraryMode = 1;
	public String selectedSettingValue;
	/** 2 hides download and share in the camera file viewer. */
	public int connectMode;
	/** Files handed from a camera library to the download screen. */
	public LinkedList<com.lannotix.wificam.customer.type.d> downloadList;

	/**
	 * Each call returns the CameraConfig singleton; getCamera is only another name for this
	 * method.
	 */
	public com.lannotix.wcmapp3.config.CameraConfig getCameraConfig()
	{
		return com.lannotix.wcmapp3.config.CameraConfig.getInstance();
	}

	public com.lannotix.wcmapp3.config.CameraConfig getCamera()
	{
		return getCameraConfig();
	}

	/** Opens the S91 SDK session unless one is open, and publishes its preview handle. */
	public void prepareSession()
	{
		// prepare() runs before getPreviewClient() is read, and the result overwrites the static
		// sdkSession on every call, so all users see the newest handle.
		sdkSession = getCameraConfig().prepare().getPreviewClient();
	}

	public List<com.lannotix.wificam.customer.type.d> getCameraFiles()
	{
		return getFileList();
	}
	
	/**
	 * Written by GetConnectDevice: 2 when the last SSID it classified matched either known
	 * pattern, -1 when it matched neither.
	 */
	public byte bCOMP = -1;
	/**
	 * Enable saving APP log
	 **/
	public static boolean saveAPPLog = false;
	/**
	 * Enable saving SDK log
	 **/
	public static boolean saveSDKLog = false;
	
	public List<AeeCamera> getAeeCameraList()
	{
		return aeeCameraList;
	}
	
	public void addAeeCamera(AeeCamera camera)
	{
		aeeCameraList.add(camera);
	}
	
	public void setCurCamera(AeeCamera curCamera)
	{
		this.curCamera = curCamera;
	}
	
	public AeeCamera getCurCamera()
	{
		return curCamera;
	}
	
	public boolean setNewFileList(List<ICatchFile> newfilelist)
	{
		this.newfilelist = newfilelist;
		return true;
	}
	
	public List<ICatchFile> getNewFileList()
	{
		// The conditional returns the field in both branches, so null here only means
		// setNewFileList was never called or was given null.
		return newfilelist==null?null:newfilelist;
	}
	
	/**
	 * Returns true at the first visible network that GetConnectDevice recognises (result above 0)
	 * and whose SSID also exists as an entry under AEE_GALLERY_TEMP. It depends on wmc, which
	 * onCreate creates last. Each classification rewrites bCOMP, so afterwards bCOMP reflects the
	 * last SSID examined.
	 */
	public boolean isLogined()
	{
		String strSearchPath = AeeConstants.AEE_GALLERY_TEMP + File.separator;
		boolean bLogin = false;
		
		wmc.startScan(); 
		List<ScanResult> wifiList = wmc.getWifiList(); 
		for(int i=0; i<wifiList.size(); i++){ 
			String strWifiName = wifiList.get(i).SSID;
			if(GetConnectDevice(strWifiName)>0)
			{
				if(CheckFile(strWifiName))
				{
					bLogin = true;
					break;
				}
			}
		} 
		
		return bLogin;
	}
	
	/**
	 * Only SSIDs classified as 2 are compared. The text after the first eleven characters must
	 * appear inside name. For example, SSID AEE_CONDOR_1234 gives 1234, so a name such as CAM-1234
	 * matches and the search stops.
	 */
	public boolean CheckDevice(String name)
	{
		wmc.startScan(); 
		List<ScanResult> wifiList = wmc.getWifiList(); 
		boolean bLogin = false;
		
		for(int i=0; i<wifiList.size(); i++)
		{ 
			String strWifiName = wifiList.get(i).SSID;
			int iRet = GetConnectDevice(strWifiName);
			if(iRet==2)
			{
				// GetConnectDevice returns 2 only for SSIDs longer than ten characters, so
				// substring(11) cannot go past the end here.
				if(name.contains(strWifiName.substring(11)))
				{
					bLogin = true;
					break;
				}
			}
		} 
		
		return bLogin;
	}

	/**
	 * True when AEE_GALLERY_TEMP/name exists, whether as a file or a folder; nothing is created.
	 */
	public boolean CheckFile(String name)
	{
		boolean bLogin = false;
		String strPath = AeeConstants.AEE_GALLERY_TEMP + File.separator + name;
		File f = new File(strPath);
		if(f.exists())
		{
			bLogin = true;
		}
		return bLogin;
	}
	
	private Activity activity;

	/**
	 * Returns the Application itself as a Context, and null before onCreate has run.
	 */
	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Returns the Activity last passed to setCurrentApp rather than the Application, so it is null
	 * until a screen registers itself.
	 */
	public Context getContext() {
		return activity;
	}


	public BDLocation location;
	
	public Location UserLocation;

	/**
	 *  Get AEE Application instance
	 *
	 */
	public static AeeApplication getInstance()
	{
		// Never creates an instance. Before onCreate it prints a stack trace and returns null, so
		// code that can run that early must check the result.
		if(instance==null)
		{
			try
			{
				throw new Exception("Application is null!");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Reports the link as up while ConnectTime is positive and less than 4000 ms old. With
	 * ConnectTime 10000 and a current time of 13500, the gap is 3500 and the result is true; at
	 * 14000 it is false. The initial value 0 always gives false.
	 */
	public boolean GetConnect()
	{
		boolean bConnect = false;
		long currentTime = System.currentTimeMillis();
		
		if((AeeApplication.getInstance().ConnectTime > 0)&&((currentTime - AeeApplication.getInstance().ConnectTime) < 4000))
		{
			bConnect = true;
		}
		
		return bConnect;
	}
	
	
	private void SetSoundEnable() {
		bEnableAlertSound = true;
	}

	private void SetSoundDisable() {
		bEnableAlertSound = false;
	}

	/**
	 * Classifies an SSID as 2 when it contains AEE_CONDOR and 3 when it contains AEE_RC_CON, but
	 * only when it is longer than ten characters. A bare AEE_CONDOR, exactly ten characters,
	 * therefore gives 0. The first test wins, so a name containing both patterns gives 2. As a
	 * side effect, bCOMP becomes 2 on a match and -1 otherwise.
	 */
	public int GetConnectDevice(String strSSID)
	{
		int iRet = 0;
		
		if(strSSID.length()>10)
		{
			if(strSSID.contains("AEE_CONDOR"))
			{
				iRet = 2;
				bCOMP = 2;
				
			}
			else if(strSSID.contains("AEE_RC_CON"))
			{
				iRet = 3;
				bCOMP = 2;
			}
		}
		
		if(0==iRet)
		{
			bCOMP = -1;
		}
		
		return iRet;
			
	}
	
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    
    /**
	 * Database name
	 */
	public static final String CAMERA_CONNECTINFO_DATEBASE_NAME = "camerainfo_db42.db";
	/**
	 * camera ID
	 */
	private String ssid;
	/**
	 * Database version
	 */
	public static final int CAMERA_SLOTSQLITE_VERSION = 1;
	
	private SQLiteDatabase db ;
	/**
	 * Auto download allow
	 */
	public static boolean autoDownloadAllow = false;
	/**
	 * Limit size
	 */
	public static float autoDownloadSizeLimit = 1f;
	/**
	 * Still download file
	 */
	public List<FileAttr> need2DownloadFiles;
	/**
	 * Save file name
	 */
	public List<FileAttr> files;
	/**
	 * All files in Lib
	 */
	public List<FileAttr> localFiles;
	/**
	 * Download status
	 */
	private boolean isDownloading = false;
	/**
	 * Download Path
	 */
	public static final String AUTO_DOWNLOAD_PATH = "/DCIM/WCMapp3/";
	
	private ProgressDialog progressDialog;
	
	private int reconnectTime;
	
	public int gimbalLockStateFlag = 0;
	
	public boolean session = false;
	
	/**
	 * Channel switch count
	 */
	public int iErrorCount = 0;
	/**
	 * Login token
	 */
	public int token = -1000;
	/**
	 * Camera 2.0 connection status
	 */
	public boolean isConnectCamera = false;
	/**
	 * Camera ssid
	 */
	public String hotSpotName;
	
	
	public String strLastPath = "/tmp/fuse_d/DCIM/100MEDIA/";
	/**
	 * Field initializers run when the object is constructed, so this address is built once, before
	 * onCreate, from whatever AeeConstants.host returns.
	 */
	public String strDownload = "http://" + AeeConstants.host("192.168.42.1") + "/DCIM/100MEDIA/";
	public boolean videoStart = false;
	public boolean videoStop = false;
	public boolean buttonPressed = false;
	public boolean photoToken = false;
	public boolean setMode = false;
	
	public int remoteKey = 0;
	
	public boolean clearAppcacheRu = false;
	
	public int iTotalNum = 0;
	public int iCurrentNum = 0;
	public boolean bCardFull = false;
	public boolean bNoCard = false;
	public boolean setGensor = false;
	/**
	 * The report status of connection
	 */
	public int appStatus = 0;
	/**
	 * The recording time 
	 */
	public int videoRecordTime = 0;
	/**
	 * Flag for control
	 */
	public boolean bOpenControlThread = false;
	public boolean bCloseControlThread = false;
	/**
	 * Current data mode
	 */
	public AeeConstants.DataAction datamode = AeeConstants.DataAction.receive_send;
	
	public boolean bAutoGetCameraInfo = false;
	/**
	 * Flag for fw update
	 */
	public boolean bfwupdate = false;
	/**
	 * Current drone FW version
	 */
	public String strDroneVer = "3.0.0";
	
	public String strMk10Ver = "V1.0";
	
	public String strDronePwd = "";
	
	
	public int iFileIndex = 0;
	
	
	public long iStation = 0;
	
	public boolean bShowAlert = false;
	public long LastMsgTime = 0;
	
	public boolean bNeedRefresh = false;
	
	public boolean bEnableAlertSound = true;
	
	public boolean bFlightParaRev = false;
	
	public boolean bGoogleMap = false;
	
	public String strSSID = "";

	
	public long lVoiceBegin = 0;
	public int iVoiceCmd = 0;
	
	public int iDeviceId = 0;
	
	public boolean bVideoStart = false;
	public boolean bVideoStop = false;
	
	public long iMainThreadId = 0;
	
	public AeeConstants.DroneState dronestate = AeeConstants.DroneState.NORMAL;
	
	/**
	 * Fourteen flags, one for each flight-word bit from 0 to 13, written by SetDroneState. Index 0
	 * is the flag GetLockState and GetArmed test, and indexes 10, 11 and 12 choose dronestate.
	 */
	public int[] aryDroneAction = {0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	
	/**
	 * A millisecond timestamp compared with System.currentTimeMillis() by GetConnect; 0 means it
	 * was never set.
	 */
	public long ConnectTime = 0;
	public boolean isRockerPressed = false;
	public int photodelay = 0;
	public int burstNum = 0;
	public boolean isOL60S = false;
	//0:捕获电量减够，1：捕获电量
	public int[] PowerAlterValue = {30, 10};
	public boolean bReceiveFlightData = false;
	
	
	public boolean bEnableFollowMe = false;
	public boolean bGetPara = false;
	public boolean bHasCamera = false;
	
	public boolean bTaskReturn = false;
	
	public boolean bStartSaveRecord = false;
	
	public long lRecentRev = 0;
	
	//视频倾斜保护标记
	public int iCameraVidoSize = 0;
	
	public int iCameraMode = 0;
	
	//Card状态----占于外部存储控制标记
	public int iCardState = 0;
	
	
	public DataPackage3 RecentData;//最新数据
	//		目前高度，
	//		目前距离，
	//		目前电压，
	//		当前经纬度，
	//		总卫星，
	
	public BattaryData biData;
	
	public int iControlType = 0;//0:云台，1:航行控制
	public Map<String, String[]> listMap;

	public CameraData camData;


	public CameraState camState;


	public SendSetPara ControlOther;


	public FlightAData fdata;

	public FollowMePara fmpara;
	
	public PTZData ptzdata;

	public List<TaskInfoData> lstTaskInfo;

	public boolean bUpdate = false;
	
	public boolean bSetWayPoint = false;
	public boolean bSetWayPointFaile = false;
	
	public int iPhotoCaptureMode = 0;
	
	/**
	 * One slot for each flight-parameter index from 0 to 20, where 1 means a reply arrived.
	 * Indexes 7, 8 and 18 are never requested, so their slots stay 0, and no method here clears
	 * the flags.
	 */
	public byte[] ReadFlag = new byte[21];
	
	public boolean bFlightParaUpdate = false;
	
	public Map<String, String> FlightSettings;
	
	public boolean bCameraStateRefreshed;
	
	public boolean isHeart = true;
	
	public ArrayList<String> localLibFileList = new ArrayList<String>();
	
	public int iTaskCount = 0;
	
	public int iBatteryPercent = 100;
	
	public boolean isStopVF;
	public boolean mainActivityisShow;
	public String value;
	
	public boolean isRestVF = false;
	public boolean takePhotoSuccess = false;
	public boolean setBitRate = false;
	public boolean setVideoStamp = false;
	public boolean setPhotoStamp = false;
	public boolean setLookBack = false;
	public boolean setSystemTime = false;
	public boolean isFastShotMode = false;
	public boolean bConnectDrone = false;
	public boolean bReceiveData = false;
	public boolean sendFile = false;
	public boolean isPutFile = false;
	public boolean needCRC = true;
	public boolean isFromat = false;
	public String gimbalVersion = "";
	public boolean isA7Mode = false;
	public boolean isFlyMode = false;
	public boolean isA10FirstCome = false;
	public boolean gimbalError = false;
	public boolean isPreviewEnter = false;
	public boolean isChangeWifi = false;
	public boolean isLoopBackMode = false;
	
	public final static String PROPERTY_CFG = "/SportCamResoure/netconfig.properties";
	
	/** 
     * 升级文件名(代码小包) 
     */  
    public final static String UPDATEFW_FILENAME = "/sdcard/SportCamResoure/sphost.BRN";
    
    /*
     * 电池容量
     * */
    public final static int mBatteryCapacity = 7000; // mA/H 

	public static final boolean isFirstCdFileDirectory = true;
	public static boolean isFirstInMainActivity = true;
	public static boolean isSdCardExist = true;
	public String settingBurstShow;
	/** 
	 * 百度地图坐标
	 *  */  
	public static double x_pi =  3.14159265358979324 * 3000.0 / 180.0;  
	  
	/** 
	 * π 
	 *  */  
	public static double pi = 3.1415926535897932384626;  
	
	/**
	 * Equal to pi at double precision; the conversions below use pi.
	 */
	public static double PI = 3.141592653589793;
	  
	/** 
	 * 长半轴 
	 *  */  
	public static double earthSemiMajorAxis = 6378245.0;  
	  
	/** 
	 * 偏心率平方 
	 *  */  
	public static double ee = 0.00669342162296594323;  
	/**
	 * Created at the end of onCreate; isLogined and CheckDevice scan through it.
	 */
	public WifiManageClass wmc;
	
	/**
	 * Returns the SelectedTaskList object itself, so changes the caller makes show up in the
	 * shared list.
	 */
	public LinkedList<ICatchFile> getDownloadFileList(){
		return SelectedTaskList==null?null:SelectedTaskList;
	}
	public boolean setDownLoadFileList(LinkedList<ICatchFile> fileList){
		this.SelectedTaskList=fileList;
		return true;
	}
	/**
	 * Builds each shared object only when its field is still null, so values that already exist
	 * are kept. The order matters: later steps reach this object through getInstance().
	 */
	public void onCreate() {
		super.onCreate();
		// Must come first, because the getInstance() calls below would otherwise return null and
		// the Init calls would throw.
		instance = this;
		// Creates the storage folders. Existing folders are skipped, so the repeated call further
		// down changes nothing once these exist.
		createSDFile();
		x.Ext.init(this);
		initImageLoader();
		AeeApplication.getInstance().InitPlaneData();
		AeeApplication.getInstance().InitBattary();
		// Create the app directories
		createSDFile();
		
		AeeApplication.getInstance().lstTaskInfo = new ArrayList<TaskInfoData>();  
		
		//初始化播放来
		IjkMediaPlayer.loadLibrariesOnce(null);
		// The native libraries are loaded on the previous line, so this profiling call can reach
		// them.
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		

		if(camData==null){
			camData = new CameraData(1);
		}
		
		//初始化相机子参数相关
		AeeApplication.getInstance().InitCameraSetting();
		
		//初始化云台相机状态机
		if(null == camState){
			camState = new CameraState();
		}
		
		if(null == ControlOther)
		{
			byte[] temp = new byte[3];
			temp[0] = 0;
			temp[1] = 0;
			temp[2] = 5;
			// SetPitch runs before SetContent, so the content that is built includes the pitch
			// value.
			ControlOther = new SendSetPara(15,temp);
			ControlOther.SetPitch(128);
			ControlOther.SetContent();		
		}
		

		if(null == fdata)
		{
			fdata = new FlightAData();				
		}
		
		if(fmpara == null)
		{
			byte[] temp = new byte[53];
			// Starts from 53 zero bytes. SetContent is called once alone and once more to get the
			// bytes for the hex log, which prints them in two-character groups.
			fmpara = new FollowMePara(86, temp);
			fmpara.SetContent();
			String strLog = Hex.encodeHexStr(fmpara.SetContent()).toUpperCase();
			Logdb.v("test","20160725--------fmpara="+Hex.printStringDivision(strLog, 2));
		}
		
		AeeApplication.getInstance().InitFlightSetting();
		
		// bfwupdate mirrors whether any firmware update file is already present in FW_UPDATE_PATH.
		if(!isUpdateFileExist())
		{
			bfwupdate = false;
		}
		else
		{
			bfwupdate = true;
		}
		
		// Created last, so Wi-Fi helpers called before this point would find wmc null.
		if(wmc==null){
			wmc = new WifiManageClass(this);
		}
	}
	
	/**
	 * Gives RecentData zero values for height, distance, voltage, satellite count, position and
	 * speed, so readers have a non-null packet before the first real one.
	 */
	private void InitPlaneData()
	{
		RecentData = new DataPackage3();
		RecentData.setGpsNum(0);
		RecentData.setHeight(0);
		RecentData.setDistance(0);
		RecentData.setVoltage(0);
		RecentData.setLat(0.0f);
		RecentData.setLng(0.0f);
		RecentData.setSpeed(0.0f);
	}
	
	/**
	 * Unpacks the low 32 bits of lSta into a 32-byte array, one byte per bit, with bit 0 at index
	 * 0. For lSta 5 (binary 101), entries 0 and 2 are 1 and all others stay 0. Bits above 31 are
	 * ignored.
	 */
	public byte[] GetStation(long lSta) 
	{
		byte tempbyte = 0;
		int i = 0;
		byte[] bytedata = new byte[32];
		
		long temp = lSta;  
		
		for(i=0;i<32;i++)
		{
			tempbyte = (byte)((temp>>>i)&0x1);
			if(tempbyte == 1)
			{
				bytedata[i] = 1;
			}
		}
		
		return bytedata;
	}
	
	/**
	 * Decodes nothing itself: it reads aryDroneAction[0], so the answer reflects the most recent
	 * SetDroneState call.
	 */
	public boolean GetLockState()
	{
		 boolean bLock = false;
		 
		 if(AeeApplication.getInstance().aryDroneAction[0]==1)
		 {
			 bLock = true;
		 }
		 
		 return bLock;
	}
	
	/**
	 * Unpacks a packet's status word and flight word into shared state. With a non-negative flight
	 * word, its bits 0 to 13 overwrite aryDroneAction, and bits 10, 11 and 12, checked in that
	 * order, select GPS, VISVAL or NORMAL. If none of those bits is set, dronestate is left
	 * unchanged.
	 */
	public void SetDroneState(DataPackage3 data)
	{
		int i = 0;
		long lStatus = 0;
		long lFlightStatus = 0;
		byte tempByte;
		int[] StatusAry = new int[32];
		int[] FlightStatusAry = new int[32];
		
		lStatus = data.getStatuWord();
		lFlightStatus = data.getFlightWord();
		
		for(i=0;i<32;i++)
		{	
			tempByte = (byte)((lStatus>>>i)&0x1);
			if(tempByte == 1)
			{
				StatusAry[i] = 1;
			}
			else
			{
				StatusAry[i] = 0;
			}
		}
		
		// For flight word 1025 (bits 0 and 10 set), aryDroneAction[0] and [10] become 1 and
		// dronestate becomes GPS.
		if(lFlightStatus >= 0)
		{
			for(i=0;i<14;i++)
			{	
				tempByte = (byte)((lFlightStatus>>>i)&0x1);
				if(tempByte == 1)
				{
					FlightStatusAry[i] = 1;
				}
				else
				{
					FlightStatusAry[i] = 0;
				}
				
				AeeApplication.getInstance().aryDroneAction[i] = FlightStatusAry[i];
			}
			
			if(AeeApplication.getInstance().aryDroneAction[10]==1)
			{
				AeeApplication.getInstance().dronestate = AeeConstants.DroneState.GPS;
			}
			else if(AeeApplication.getInstance().aryDroneAction[11]==1)
			{
				AeeApplication.getInstance().dronestate = AeeConstants.DroneState.VISVAL;
			}
			else if(AeeApplication.getInstance().aryDroneAction[12]==1)
			{
				AeeApplication.getInstance().dronestate = AeeConstants.DroneState.NORMAL;
			}
		}

		
		
		// The two branches are separated by the sign, so each packet updates state from one word
		// only. Here status bits 29, 30 and 31 choose the state, and status bits 21 to 28
		// overwrite aryDroneAction[0] to [7], leaving [8] to [13] as they were.
		if(lFlightStatus < 0)
		{
			if(StatusAry[29]==1)
			{
				AeeApplication.getInstance().dronestate = AeeConstants.DroneState.GPS;
			}
			else if(StatusAry[30]==1)
			{
				AeeApplication.getInstance().dronestate = AeeConstants.DroneState.VISVAL;
			}
			else if(StatusAry[31]==1)
			{
				AeeApplication.getInstance().dronestate = AeeConstants.DroneState.NORMAL;
			}
			for(i=0;i<8;i++)
			{	
				AeeApplication.getInstance().aryDroneAction[i] = StatusAry[i+21];
			}
			
			Logdb.v("test","20170214----------iFlightStatus<0");
		}
	}
	
    /**
     * Decodes the packet first, which updates aryDroneAction and dronestate for every reader, then
     * reports index 0, the same flag GetLockState reads.
     */
    public boolean GetArmed(DataPackage3 data)
    {
    	boolean bArmed = false;
    	
    	SetDroneState(data);
    	
    	if(aryDroneAction[0]==1)
    	{
    		bArmed = true;
    	}
    	else
    	{
    		bArmed = false;
    	}
    
    	
    	return bArmed;
    }
	
	/**
	 * Seeds biData with fixed starting values; the total capacity of 7000 matches
	 * mBatteryCapacity.
	 */
	private void InitBattary()
	{
		biData = new BattaryData();
		biData.setCapacity(3000);//现有电量（毫安）
		biData.setTotalCapacity(7000);//总电量（毫安）
		int[] vol = {12000,4001,4002,4003};
		biData.SetVol(vol);
		biData.SetCurrentvalue(1);//当前电流大小（毫安）
		biData.SetLife(100);//充电次数
	}
	
	/**
	 * Does nothing when RecentData is null. Voltage and satellite count are left as they were.
	 */
	public void SetPlaneData(float fHeight,float fDistance,float fLat,float fLng,float fSpeed)
	{
		if(RecentData!=null)
		{
			RecentData.setHeight(fHeight);
			RecentData.setDistance(fDistance);
			RecentData.setLat(fLat);
			RecentData.setLng(fLng);
			RecentData.setSpeed(fSpeed);
		}
	}
	
	
	// 百度语音SDK离线资源文件判断
	public boolean isSoundFileExist111(){
		// True only when both named files exist in AEE_BAIDU_VOICE.
		boolean isExist = false;
		String sSoundFileName = AeeConstants.AEE_BAIDU_VOICE + File.separator
				+ "s_1";
		String sSound_bin_FileName = AeeConstants.AEE_BAIDU_VOICE
				+ File.separator + "s_2_InputMethod";
		
		File soundFile = new File(sSoundFileName);
		File sound_bin_File = new File(sSound_bin_FileName);
		if (soundFile.exists()&&sound_bin_File.exists()) {
				isExist = true;
		} else {
			isExist = false;
		}
		return isExist;

	}

	//云台相机总初始化
	public void InitCameraSetting(){
		
		// Rebuilds the map from scratch on every call, so values stored earlier are lost. Each of
		// the ten keys gets the first entry of its resource array, and an empty array would throw
		// ArrayIndexOutOfBoundsException.
		cameraSettingMap = new HashMap<String, String>();

		String[] video_resolution = getResources().getStringArray(
				R.array.video_resolution_name);	
		cameraSettingMap.put("video_resolution", video_resolution[0]);
		Logdb.v("test", "initcamerasetting,videoResolution" + video_resolution[0]);
		String[] video_fov = getResources().getStringArray(
				R.array.video_fov_name);
		cameraSettingMap.put("video_fov", video_fov[0]);
		
		String[] video_quality = getResources().getStringArray(
				R.array.video_quality_name);
		cameraSettingMap.put("video_quality", video_quality[0]);
		
		String[] photo_size = getResources().getStringArray(
				R.array.photo_size_name);
		cameraSettingMap.put("photo_size", photo_size[0]);
		

		String[] video_stamp = getResources().getStringArray(
				R.array.video_stamp_name);
		cameraSettingMap.put("video_stamp", video_stamp[0]);
		
		String[] photo_shot_mode = getResources().getStringArray(
				R.array.photo_shot_mode_name);
		cameraSettingMap.put("photo_shot_mode", photo_shot_mode[0]);
		
		String[] photo_stamp = getResources().getStringArray(
				R.array.photo_stamp_name);
		cameraSettingMap.put("photo_stamp", photo_stamp[0]);
		
		String[] photo_tlm = getResources().getStringArray(
				R.array.photo_tlm_name);
		cameraSettingMap.put("photo_tlm", photo_tlm[0]);
		
		String[] photo_selftimer = getResources().getStringArray(
				R.array.photo_selftimer_name);
		cameraSettingMap.put("photo_selftimer", photo_selftimer[0]);

		
		String[] video_standard = getResources().getStringArray(
				R.array.video_standard_name);
		cameraSettingMap.put("video_standard", video_standard[0]);


	}
	
	public Map<String, String> cameraSettingMap;
	/**
	 * Creates the map only when it is missing, so values already stored survive later calls.
	 */
	public void InitFlightSetting()
	{
		if(FlightSettings==null)
		{
			FlightSettings = new HashMap<String, String>();
		}
	}
	
	/**
	 * Runs at most once while bGetPara stays false, and only when bConnectDrone is set and
	 * iDeviceId is positive. It requests parameters 0 to 20 except 7, 8 and 18, eighteen in all.
	 * For each, it clears bFlightParaRev, sleeps, and counts the request as answered if the flag
	 * is true afterwards. bGetPara turns true even when replies are missing, so later calls return
	 * at once.
	 */
	public void ReadFlightPara()
	{
		if(bGetPara)
		{
			return;
		}
		
		if((bConnectDrone)&&(iDeviceId>0))
		{
			// One link for the whole read: getInstance() would open the link again after a screen closed it.
			FlightCMD cmd = FlightCMD.getInstance();
			for(int i=0;i<21;i++)
			{
				if(i != 7 && i != 8 && i != 18)
				{
					bFlightParaRev = false;
					// This inner loop runs a single attempt.
					for(int j=0;j<1;j++)
					{
						try {
							cmd.ReadFlightPara(i);
							// Sleeps on the calling thread; the first pass blocks for at least 18
							// × 128 = 2304 ms, and the second pass can add up to 1800 ms more.
							Thread.sleep(128);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if(bFlightParaRev)
						{
							break;
						}
					}
					
					if(bFlightParaRev)
					{
						ReadFlag[i] = 1;
					}
				}
			}
			
			// Resends each index still unanswered, once, with a 100 ms gap. This pass does not
			// update ReadFlag.
			for(int i=0;i<21;i++)
			{
				if(i != 7 && i != 8 && i != 18)
				{
					if(ReadFlag[i] == 0)
					{
						try {
							cmd.ReadFlightPara(i);
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			bGetPara = true;
		}

	}
	
	/**
	 * Ignores bGetPara, so it can run after ReadFlightPara has finished. For indexes whose
	 * ReadFlag is still 0, it sends up to two requests with 80 ms waits and sets the flag on the
	 * first reply. If index 3 fails both tries, ReadFlag[3] stays 0 and the next call retries it.
	 */
	public void ReadOtherPara()
	{
		if((bConnectDrone)&&(iDeviceId>0))
		{
			for(int i=0;i<21;i++)
			{
				if(i != 7 && i != 8 && i != 18)
				{
					if(ReadFlag[i] == 0)
					{
						bFlightParaRev = false;
						for(int j=0;j<2;j++)
						{
							try {
								FlightCMD.getInstance().ReadFlightPara(i);
								Thread.sleep(80);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							if(bFlightParaRev)
							{
								ReadFlag[i] = 1;
								break;
							}
						}
					}
				}
			}
		}

	}
	
	/**
	 * Copies the named asset into FW_UPDATE_PATH under the same name, in 5120-byte chunks,
	 * replacing any file already there. I/O errors are printed and swallowed. The finally block
	 * closes both streams whether or not the copy completed.
	 */
	private void CopyResFile(String strName)
	{
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		OutputStream myOutput = null;
		try {
			is = am.open(strName);
			String filePath = AeeConstants.FW_UPDATE_PATH + File.separator + strName;
			myOutput = new FileOutputStream(filePath);
			is.available();
			byte[] buffer = new byte[5120];

			int count = 0;

			while ((count = is.read(buffer)) > 0) {
				myOutput.write(buffer, 0, count);
			}
			myOutput.close();
			myOutput.flush();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (myOutput != null) myOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * True when at least one of the four names exists under FW_UPDATE_PATH. The loop stops at the
	 * first hit, and iRet is only compared with 0.
	 */
	public boolean isUpdateFileExist()
	{
		int i = 0;
		int iRet = -1;
		
		String[] FileName = {"addtion","app","encode","Remoter"};
		
		for(i=0;i<4;i++)
		{
			String strDes = AeeConstants.FW_UPDATE_PATH + File.separator + FileName[i];
			File f = new File(strDes);
			if(f.exists())
			{
				iRet = i;
				break;
			}	
		}
		
		
		return iRet >= 0;
	}
	
	/**
	 * Copies four assets in order. Because CopyResFile catches IOException, a missing asset only
	 * prints a stack trace and the remaining assets are still copied.
	 */
	public void CopyFirmWareFile() {
		String[] fileName = {"aee_addtion.bin","aee_app.bin","aee_encode.bin","aee_Remoter.bin"};
		for(int i=0;i<4;i++)
		{
			String strName = fileName[i];
			CopyResFile(strName);
		}
	}
	
	/**
	 * A missing key gives 0. A stored string is parsed as a float and truncated toward zero, so
	 * "12.7" gives 12 and "-3.9" gives -3. A value that cannot be parsed, or a null FlightSettings
	 * map, lands in the catch block and gives -1.
	 */
	public int GetFlightValue(String strName)
	{
		int iVal = 0;
		
		try
		{
			String strVal = AeeApplication.getInstance().FlightSettings.get(strName);
			if(strVal == null)
			{
				iVal = 0;
			}
			else
			{
				iVal = (int)Float.valueOf(strVal).floatValue();
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
			iVal = -1;
		}
		
		
		return iVal;
	}
	
	
	private void initImageLoader() {
		// ImageLoader has to be initialised before any screen displays images through it; this
		// uses the library's default configuration.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Creates six folders, including any missing parents; the result of mkdirs is ignored.
	 */
	private void createSDFile() {

		File Ae_Gallery_dir = new File(AeeConstants.AEE_GALLERY_PATH);
		if (!Ae_Gallery_dir.exists()) {
			Ae_Gallery_dir.mkdirs();
		}

		File temp_dir = new File(AeeConstants.AEE_GALLERY_TEMP);
		if (!temp_dir.exists()) {
			temp_dir.mkdirs();
		}

		File temp_dir1 = new File(AeeConstants.DOWNLOAD_PATH);
		if (!temp_dir1.exists()) {
			temp_dir1.mkdirs();
		}

		File temp_dir2 = new File(AeeConstants.FW_UPDATE_PATH);
		if (!temp_dir2.exists()) {
			temp_dir2.mkdirs();
		}


		File temp_dir4 = new File(AeeConstants.AEES91_GALLERY_PATH);
		if (!temp_dir4.exists()) {
			temp_dir4.mkdirs();
		}

		File temp_dir5 = new File(AeeConstants.AEE_FLY_DATA);
		if (!temp_dir5.exists()) {
			temp_dir5.mkdirs();
		}
	}

	/**
	 * Compares the suffix of Locale.getLanguage(), so a language code ending in zh counts, not
	 * only zh itself. isja and isen work the same way.
	 */
	public boolean isChinese() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isja() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("ja")) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isen() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("en")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws through createDrawable, then turns the drawable back into a Bitmap with BitmapUtils.
	 */
	public static Bitmap createBitmap(String text, Bitmap bitmap){
		return BitmapUtils.drawableToBitmap(createDrawable(text, bitmap));
	}
	/**
	 * Draws the text over the center of a copy of the bitmap.
	 */
	public static Drawable createDrawable(String text, Bitmap bitmap){
		// The copy is ARGB_8888 at the source size. The text's left end and baseline sit at
		// (width/2 - 5, height/2 + 5). For a 100×60 bitmap that is (45, 35), so longer text
		// extends to the right of centre.
		int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
        Rect dst = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, src, dst, photoPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(22.0f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(text, (bitmapWidth / 2)-5, (bitmapHeight / 2)+5, textPaint);


        canvas.save();
        canvas.restore();
        // Application resources let BitmapDrawable scale for the screen density; getInstance()
        // must already be set here.
        Drawable drawable = new BitmapDrawable(getInstance().getApplicationContext().getResources(), bm);
        
        return drawable;
	}
	/**
	 * 内存吃紧才会调用
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	private Context context;
	//	创建一个activity集合
	public List<Activity> activitys;
	
	public List<Activity> getActivitys() {
		return activitys;
	}
	/**
	 * 	设置当前的Activity  
	 * @param currentActivity
	 */
	public void setCurrentApp(Activity currentActivity){
		// Stores the Activity that getContext and getCurrentApp later return.
		activity=currentActivity;
	}

	public Activity getCurrentApp(){
		return activity;
	}

	/**
	 * 	设置Activity集合
	 * @param activitys
	 */
	public void setActivitys(List<Activity> activitys) {
		this.activitys = activitys;
	}
	/**
	 * 	将新建的Activity添加到集合中
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// Creates the list on first use. Both return methods below iterate activitys directly, so
		// they need at least one earlier addActivity or setActivitys call. Duplicate entries are
		// kept.
		if(activitys == null)
		{
			activitys = new ArrayList<>();
		}
		activitys.add(activity);
	}

	/**
	 * Finishes each listed Activity whose fully qualified class name ends with none of
	 * MainActivity, ProductActivity or SplashActivity. Unlike returnToProductActivity, it leaves
	 * every entry in the list.
	 */
	public void returnToMainActivity() {
		for (Activity activity : activitys) {
			if (activity != null) {
				String activityName = activity.getClass().getName();
				if (!activityName.endsWith("MainActivity")&&!activityName.endsWith("ProductActivity")&&!activityName.endsWith("SplashActivity")){
					activity.finish();
				}
			}
		}
	}
	public void returnToProductActivity(){
		Iterator<Activity> iterator = activitys.iterator();//迭代遍历
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (!(activity instanceof ProductActivity)) {
				// The removal goes through the iterator because removing from the list inside a
				// for-each loop would throw ConcurrentModificationException.
				activity.finish();
				//从集合中移除需要迭代遍历
				iterator.remove();
			}

		}
	}
	public int isEnterProduct=-1;
	public boolean isConnect = false;
	/**
	 * Parses the LatLong preference as "lat,lng", so "22.5,113.9" gives LatLng(22.5, 113.9). An
	 * empty value returns null, and a malformed number throws NumberFormatException to the caller.
	 */
	public static LatLng getLastLatLong()
	{
		LatLng latLong = null;
		String LatLong = SharedPreferencesUtil.getString("LatLong");
		if(!TextUtils.isEmpty(LatLong)){
			double latitude = Double.parseDouble(LatLong.split(",")[0]);
			double longitude = Double.parseDouble(LatLong.split(",")[1]);
			latLong = new LatLng(latitude, longitude);
		}
		return latLong;
	}


	public void SaveLatLong(double latitude,double longtitude)
	{
		LatLng latLng= new LatLng(latitude, longtitude);
		// Writes two fields in Java's default double-to-string form, which getLastLatLong parses
		// back.
		SharedPreferencesUtil.putString("LatLong", latitude+","+longtitude);
	}


	public static LatLng GetHomeLatLng()
	{
		LatLng latLong = null;
		// Same "lat,lng" format as getLastLatLong, stored under HomeLatLng by SaveHomeLatLong.
		String LatLong = SharedPreferencesUtil.getString("HomeLatLng");
		if(!TextUtils.isEmpty(LatLong)){
			double latitude = Double.parseDouble(LatLong.split(",")[0]);
			double longitude = Double.parseDouble(LatLong.split(",")[1]);
			latLong = new LatLng(latitude, longitude);
		}
		return latLong;
	}

	public void SaveHomeLatLong(double latitude,double longtitude)
	{
		LatLng latLng= new LatLng(latitude, longtitude);
		SharedPreferencesUtil.putString("HomeLatLng", latitude+","+longtitude);
	}



	/**
	 * gps坐标转百度坐标
	 * @param lon
	 * @param lat
	 * @return
	 */
	public static double[] wgs84tobd09(double lon, double lat){

		// Converts in two steps, WGS-84 to GCJ-02 and then GCJ-02 to BD-09. Arguments and result
		// are both in {lng, lat} order.
		double[] gcj = wgs84togcj02(lon, lat);
		double[] bd = gcj02tobd09(gcj[0], gcj[1]);
		return bd;
	}
	/**
	 * 百度坐标转gps坐标*
	 * @param bd_lon
	 * @param bd_lat
	 * @return
	 */
	public static double[] bd09towgs84(double bd_lon, double bd_lat){

		// Reverses wgs84tobd09. The GCJ-02 to WGS-84 step is an approximation, so a round trip can
		// differ slightly from the starting point.
		double[] gcj = bd09togcj02(bd_lon, bd_lat);
		double[] wgs = gcj02towgs84(gcj[0],gcj[1]);
		return wgs;
	}
	/**
	 * gcj02到wgs84的转换*
	 * @param lng
	 * @param lat
	 * @return
	 */
	public static double[] gcj02towgs84(double lng, double lat) {
		// Approximately inverts wgs84togcj02. It computes the forward offset at the given point
		// and returns 2·input − forward(input). Outside the out_of_china box the point comes back
		// unchanged.
		double dlat = transformlat(lng - 105.0, lat - 35.0);
		double dlng = transformlng(lng - 105.0, lat - 35.0);
		if(out_of_china(lng, lat)){
			return new double[]{lng, lat};
		}else{
			double radlat = lat / 180.0 * pi;
			double magic = Math.sin(radlat);
			magic = 1 - ee * magic * magic;
			double sqrtmagic = Math.sqrt(magic);
			dlat = (dlat * 180.0) / ((earthSemiMajorAxis * (1 - ee)) / (magic * sqrtmagic) * pi);
			dlng = (dlng * 180.0) / (earthSemiMajorAxis / sqrtmagic * Math.cos(radlat) * pi);
			double mglat = lat + dlat;
			double mglng = lng + dlng;
			return new double[]{lng * 2 - mglng, lat * 2 - mglat};
		}
	}

	/**
	 * Latitude offset term with arguments already shifted by 105 and 35; it uses the same formula
	 * as transformLat1.
	 */
	public static double transformlat(double lng, double lat){
		double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
		ret += (20.0 * Math.sin(6.0 * lng * pi) + 20.0 * Math.sin(2.0 * lng * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(lat / 12.0 * pi) + 320 * Math.sin(lat * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Longitude counterpart of transformlat, using the same formula as transformLon1.
	 */
	public static double transformlng(double lng, double lat){
		double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
		ret += (20.0 * Math.sin(6.0 * lng * pi) + 20.0 * Math.sin(2.0 * lng * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(lng * pi) + 40.0 * Math.sin(lng / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(lng / 12.0 * pi) + 300.0 * Math.sin(lng / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 BD-09 坐标转换成GCJ-02 坐标
	 *
	 * @param bd_lon
	 * @param bd_lat
	 * @return
	 */
	public static double[] bd09togcj02(double bd_lon, double bd_lat) {
		// Removes the BD-09 shifts of 0.0065 and 0.006, then undoes the small radius and angle
		// changes in polar form. gcj02tobd09 applies the same steps in the opposite order.
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new double[] { gg_lng, gg_lat };
	}

	/**
	 * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 * * 将 GCJ-02 坐标转换成 BD-09 坐标
	 *
	 * @param lng
	 * @param lat
	 */
	public static double[] gcj02tobd09(double lng, double lat) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_pi);
		double bd_lng = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		return new double[] { bd_lng, bd_lat };
	}

	/**
	 * WGS84转GCj02
	 *
	 * @param lng
	 * @param lat
	 * @return
	 */
	public static double[] wgs84togcj02(double lng, double lat) {
		// Adds an offset computed from the distances to 105 E, 35 N, scaled by the local ellipsoid
		// radii from earthSemiMajorAxis and ee. Outside the box the input comes back unchanged. The result is {lng,
		// lat}.
		double dlat = transformlat(lng - 105.0, lat - 35.0);
		double dlng = transformlng(lng - 105.0, lat - 35.0);
		if(out_of_china(lng, lat)){
			return new double[]{lng, lat};
		}else{
			double radlat = lat / 180.0 * pi;
			double magic = Math.sin(radlat);
			magic = 1 - ee * magic * magic;
			double sqrtmagic = Math.sqrt(magic);
			dlat = (dlat * 180.0) / ((earthSemiMajorAxis * (1 - ee)) / (magic * sqrtmagic) * pi);
			dlng = (dlng * 180.0) / (earthSemiMajorAxis / sqrtmagic * Math.cos(radlat) * pi);
			double mglat = lat + dlat;
			double mglng = lng + dlng;
			return new double[]{mglng, mglat};
		}
	}

	public static boolean out_of_china(double lng, double lat) {
		// A rectangle test rather than a border; values exactly on an edge count as inside.
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {// 判断坐标是否在国外
			return true;
		} else return false;
	}


	///////////////////////////////GPS////////////////

	/**
	 * GPS坐标系到火星坐标系的转换
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static double[] transform(double lat, double lng){
		// Gives the same result as wgs84togcj02 but takes (lat, lng) and still returns longitude
		// in a[0] and latitude in a[1].
		double[] a = new double[2];
		if(outOfChina1(lat, lng)){
			a[1] = lat;
			a[0] = lng;
			return a;
		}else{
			double dLat = transformLat1(lng - 105.0, lat - 35.0);
			double dLng = transformLon1(lng - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * pi;
			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			dLat = (dLat * 180.0) / ((AeeApplication.earthSemiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
			dLng = (dLng * 180.0) / (AeeApplication.earthSemiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
			double mgLat = lat + dLat;
			double mgLng = lng + dLng;
			a[1] = mgLat;
			a[0] = mgLng;
			return a;
		}
	}
	public static double transformLat1(double x, double y){
		double a = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y
				* y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		a += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		a += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		a += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return a;
	}
	public static double transformLon1(double x, double y){
		double a = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		a += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		a += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		a += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return a;
	}

	/**
	 * 判断是否在国内，不在国内则不做偏移
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static boolean outOfChina1(double lat, double lng){
		// The same box as out_of_china, with the parameters taken in (lat, lng) order.
		if(lng < 72.004 || lng > 137.8347)
			return true;
		if(lat < 0.8293 || lat > 55.8271)
			return true;
		return false;
	}
	/////////////////////////////////////////////////////////////////
	public static int getCityCode()
	{
		// Reads a third comma-separated field from LatLong, so "22.5,113.9,340" gives 340.
		// SaveLatLong writes only two fields; with such a value split(",")[2] throws, the
		// exception is caught, and 0 is returned.
		int CityCode = 0;
		try{
		
		String LatLong = SharedPreferencesUtil.getString("LatLong");
		if(!TextUtils.isEmpty(LatLong))
		{
			CityCode= Integer.parseInt(LatLong.split(",")[2]);
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return CityCode ;

	}
	
	public static String getformatMB(long value){
		// Divides by 1024 twice and rounds to two places, so 1572864 bytes gives 1.50MB.
		// Formatting uses the default locale, so the decimal mark can be a comma.
		return String.format("%.2f", value/1024.0/1024.0)+"MB";
	}
	
	public void setSsid(String ssid)
	{
		this.ssid = ssid;
	}
	
	public boolean setFileList(List<com.lannotix.wificam.customer.type.d> fileList)
	{
		this.fileList = fileList;
		return true;
	}
	
	public List<com.lannotix.wificam.customer.type.d> getFileList()
	{
		// Returns the stored list or null; getCameraFiles delegates here.
		return fileList==null?null:fileList;
	}
	
	public void setDownloadStatus(boolean isDownloading)
	{
		this.isDownloading = isDownloading;
	}
	
	public static int getOperationStatus()
	{
		// Returns the static pbMode, which is shared by all callers rather than held per instance.
		return pbMode;
	}

	public Context getAeeAppContext(){
		// Returns the Application itself, unlike getContext, which returns the current Activity.
		return this;
	}
}
