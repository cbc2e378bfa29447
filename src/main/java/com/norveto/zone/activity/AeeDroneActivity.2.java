package com.norveto.zone.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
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

public class AeeDroneActivity extends BaseActivity implements View.OnClickListener {

    CameraData camAction;
    String TAG = "AeeDroneActivity";

    private LocationManager locMan; // 位置管理器
    // 摄像机录像图标
    private ImageView mIv_video_mode;
    private ImageView mIv_photo_mode;
    private ImageView photoMode;
    private PopupWindow photoPop;
    private boolean isRecording = false;
    private boolean bPhotoMode = false;
    public int iCommandId = 0;
    private int currentMode = 0;
    private boolean bFollowMe = false;
    private int iStatNum = 0;
    private final int SNRMIN = 20;


    ///////////////////////////////////////////////////

    public MyLocationListenner myListener = new MyLocationListenner();
    // 定位相关
    boolean isFirstLoc = true; // 是否首次定位

    private int iTimes = 0;

    ///////////////////////////////////////////////////标记点
    //地图上的标记点图标
    BitmapDescriptor bdAirplane = BitmapDescriptorFactory.fromResource(R.drawable.home_ico);
    BitmapDescriptor bdCurrent = BitmapDescriptorFactory.fromResource(R.drawable.current_ico);
    BitmapDescriptor bdStart = BitmapDescriptorFactory.fromResource(R.drawable.point_ico);
    BitmapDescriptor bdPlane = BitmapDescriptorFactory.fromResource(R.drawable.plane_ico);
    List<AirPlanePoint> airPlanePoint = new ArrayList<>();
    private List<Overlay> textOverlay = new ArrayList<Overlay>();

    ///////////////////////////////////////////////////飞行路线控制
    private int iSeleMode = 0;
    public boolean bRead = false;

    ArrayList<Polyline> APolyline = new ArrayList<Polyline>();
    private int iTVMode = 0;

    private int iVideoId = 0;

    //////////////////////////////////////////////////////////////////////////////////

    private boolean isFistInt = true;
    private int currentIdx = -1;
    // 语法、词典临时变量
    private String mLocalGrammar = null;
    private String mLocalLexicon = null;
    private String mCloudGrammar = null;
    // 本地语法文件
    private String grmPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/msc/test";
    /**
     * Only "json" and "xml" give recognition text. Any other value yields an empty result, so no
     * command runs.
     */
    private String mResultType = "json";    // 结果类型
    private final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
    private final String GRAMMAR_TYPE_ABNF = "abnf";
    private final String GRAMMAR_TYPE_BNF = "bnf";
    private String mEngineType = "cloud";
    private SharedPreferences mSharedPreferences;

    public boolean bSendTask = false;
    public boolean bMapDefine = false;
    public boolean bStart = false;
    public int iTaskCount = 0;

    private boolean bShowLock0 = false;
    private boolean bShowLock1 = false;
    private boolean bShowLock2 = false;

    ////////////////////////////////////////////////////////////////////
    private boolean bStop = false;
    private int iCurTask = -1;
    private int iCurSeq = -1;
    private boolean IsiCurSeq = false;
    public int[] aryDronePoint = new int[20];

    List<AirPlanePoint> AryPlanePoint = new ArrayList<>();
    List<AirPlanePoint> AryWayPoint = new ArrayList<>();
    List<LatLng> lsFlightLine = new ArrayList<>();
    private boolean bDrawLine = false;

    /////////////////////////////////////////////////////////////////////
    private int itest = 0;
    private long iFlightState = 0;
    private int iConnectType = 0;
    private int iFlying = 0;
    private int iTakeOff = 0;
    private int iLanding = 0;
    private int itest1 = 0;
    private long lngCrcTime = 0;
    private int iAppStatus = 0;
    private int iPhotos = 0;
    private int iPhotoMode = 0;

    private int iLockState = 0;

    private int iCardState = 0;
    private int currentLockMode = 0;
    private boolean bFirstInit = true;
    private boolean bPhotoCreate = false;

    private ImageView mIv_startOrStopRecord;
    private TextView tvHomeStar;//gps信号

    // 俯仰控制值
    private int iPatch = 0;

    int iStartNum = 0;
    int wifistate= 0;

    private boolean isRunMap=false;
    private int dLwaypoint = 0;
    private int uLwaypoint = 0;
    private boolean isSenPoint = false;
    private boolean readFlight=true;
    private float curHeight = 0f;
    private int limit_max_show_time = 0;
    private boolean isShowWifiHint = false;

    private HashSet<String> noArmHashset = new HashSet<>();

    /**
     * Upload progress records the waypoint in iCurSeq and raises IsiCurSeq for the reader.
     * Download progress only records iCurTask.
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
    private final int PARAMETER = 701;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * cases run one at a time on that thread. Their sleeps hold it for the whole sequence.
     */
    private Handler droneHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Camera status update. The capture-mode icon is set from iPhotoMode only on the
                // first update after isFistInt is reset; later updates change icons only through
                // the appStatus branches below.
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
                    // bPhotoCreate is raised once on each entry into appStatus 2. Resetting
                    // iAppStatus to 0 for any other status lets the next entry into 2 raise it
                    // again.
                    if (AeeApplication.getInstance().appStatus == 2) {
                        if (iAppStatus != AeeApplication.getInstance().appStatus) {
                            iAppStatus = AeeApplication.getInstance().appStatus;
                            bPhotoCreate = true;
                        }

                    } else {
                        iAppStatus = 0;
                    }
                    // Only real transitions reach SetRecordState. Status 1 while not recording
                    // starts the video state, status 0 while recording stops it, and status 2
                    // picks the photo state. Repeated identical updates fall through without
                    // effect.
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

                // Parameter read sequence. The heartbeat is held off around each request, opened
                // for the 100 ms gap, and always set back on at the end, even after an
                // interruption. The sleeps space the requests: 100 ms, then 200 ms, then 100 ms.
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
                        // The second camera-state request is skipped while appStatus is 1.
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
                    // msg.obj must be an Integer. A null or other type throws here instead of
                    // showing a dialog.
                    int iCase = (Integer) msg.obj;
                    ShowFlyDialog(iCase);
                    break;
            }
        }
    };

    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null) {
                // The grammar id is stored only for the cloud engine, and an empty id is not
                // stored. The commit still runs either way.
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
                // An empty result produces no command. This happens with an unknown mResultType or
                // an empty parse. The text is split on commas: the first field is the command and
                // the second is the confidence.
                if (text.length() > 0) {
                    String[] aryText = text.split(",");
                    iCommandId = GetVoiceCommand(aryText[0]);

                    int iPercent = GetPercent(aryText[1]);
                    Logdb.v("test", "20161013--iPercent=" + iPercent);
                    Log.i(TAG, "iCommandId=" + iCommandId + "text=" + text);
                    // Commands run only when confidence is strictly above 40, so exactly 40 is
                    // rejected.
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
        public void onLocationChanged(Location location) {
            Log.i("AEE", "location=");
            location.getProvider();
            if (location != null) {
                Log.i("AEE", "location=" + location.toString());
                // Degrees are scaled by 10^7 and truncated to int, so 22.5431234 becomes
                // 225431234. The widest value, 180 * 10^7 = 1,800,000,000, still fits below
                // Integer.MAX_VALUE.
                double dLat = location.getLatitude() * 10000000;
                double dLng = location.getLongitude() * 10000000;
                if(AeeApplication.getInstance().fmpara!=null){
                    AeeApplication.getInstance().fmpara.SetXY((int) dLat, (int) dLng);
                    AeeApplication.getInstance().fmpara.SetAlt((float) location.getAltitude());

                    // The fix accuracy in metres is what goes into setfYaw, not a heading.
                    AeeApplication.getInstance().fmpara.setfYaw(location.getAccuracy());
                    AeeApplication.getInstance().fmpara.SetContent();
                    // Follow-me is switched on only when a fix arrives while fmpara exists.
                    // Nothing here switches it back off.
                    if (bFollowMe) {
                        AeeApplication.getInstance().bEnableFollowMe = true;
                    }

                }

            }
        }

        // Turning the provider off clears the satellite count held in iStatNum.
        public void onProviderDisabled(String provider) {
            iStatNum = 0;
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
    /**
     * GPS状态监听，显示可用卫星数
     */
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {

            // Without fine-location permission the satellite count shown in tvHomeStar keeps its
            // last value.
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

    ///////////////////////////////////////////////////////////////////////////////////////////
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    private int GET_SETTING = 1;
    boolean isTakePhoto = false;

    private boolean isContinuousSelect = false;
    View.OnClickListener photoModeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isContinuousSelect = false;
            switch (view.getId()) {
                // Single shot. Nothing is sent if capture mode is already 0. The heartbeat is
                // paused and the CRC check is turned off, with lngCrcTime marking when. If the
                // mode has not changed 158 ms after the first send, the command is sent up to
                // twice more, 18 ms apart.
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
                    // iPhotoMode is set locally whether or not the camera confirmed the change.
                    // The next status message overwrites it with the camera's value.
                    iPhotoMode = 0;
                    AeeApplication.getInstance().isHeart = true;
                    photoPop.dismiss();
                    break;
                // Burst. Nothing is sent if capture mode is already 1. Unlike single shot, the 158
                // ms wait comes before the first send, and the first resend check follows after
                // only 18 ms.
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
                // Interval mode only changes the icon and the isContinuousSelect flag. No camera
                // command is sent.
                case R.id.tv_interval_mode: //延时拍
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);
                    isContinuousSelect = true;
                    photoPop.dismiss();
                    break;
            }

        }
    };

    MyCustomTransparentDialog msgDialog = null;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seek bar position is offset by 103 to give the pitch value, so progress 0 sends
            // 103 and progress 50 sends 153. The pitch is sent on every change, including changes
            // made from code.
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
}
