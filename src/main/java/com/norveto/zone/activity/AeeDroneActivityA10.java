/*
 * Drives the drone control screen: it pulls the current camera's SDK objects from the application
 * singleton, sends flight toggles through the application's fdata, and runs the camera's photo,
 * normal video, rotating video and 12-second video captures. Most clicks land in one onClick
 * switch keyed by view id. SDK events and once-a-second recording ticks arrive as messages on
 * MainHandler on the UI thread. The capture flow lives in shared fields: curMode (preview or
 * capture state), currentCameraMode (the picked mode, or 1 while recording), iSelectIndex and
 * bRotate, and these decide which start and stop method runs. onCreate must run initView before
 * initData, and initClint before initStatus, because the animators and battery icon bind to views
 * and initStatus reads cameraProperties.
 */
package com.norveto.zone.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.FlightCMDA10;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.AeeSettingView;
import com.norveto.zone.widget.ControlView_a10;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.SettingMenu;
import com.lannotix.mobilecam.Function.SDKEvent;
import com.lannotix.mobilecam.Function.streaming.CameraStreaming;
import com.lannotix.mobilecam.Function.streaming.VideoStreaming;
import com.lannotix.mobilecam.MyCamera.AeeCamera;
import com.lannotix.mobilecam.SdkApi.CameraAction;
import com.lannotix.mobilecam.SdkApi.CameraProperties;
import com.lannotix.mobilecam.SdkApi.CameraState;
import com.lannotix.mobilecam.SdkApi.FileOperation;
import com.lannotix.mobilecam.SdkApi.PanoramaPreviewPlayback;
import com.lannotix.mobilecam.SdkApi.PanoramaVideoPlayback;
import com.lannotix.mobilecam.data.GlobalApp.ExitApp;
import com.lannotix.mobilecam.data.type.Tristate;
import com.lannotix.mobilecam.utils.ConvertTools;
import com.lannotix.mobilecam.utils.WifiCheck;
import com.lannotix.wcmapp3.Activity.AeeS91CameraLibraryActivity;
import com.lannotix.wcmapp3.camera.CameraHelper;
import com.icatchtek.pancam.customer.ICatchPancamConfig;
import com.icatchtek.pancam.customer.surface.ICatchSurfaceContext;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AeeDroneActivityA10 extends BaseActivity
{
    /**
     * Camera property code for the flash LED, written as a string. In photo mode
     * (currentCameraMode 2) the flash popup writes 0, 1 or 2 for auto, open and close. In the
     * other modes it writes 3 for open and 4 for close, and SetLed writes 4.
     */
    private static final int PIMA_DPC_CUSTOME_STR_LED = 0xd826;  //LED设置
    private SDKEvent sdkEvent;
    private AeeCamera currentCamera;
    private AeeApplication globalInfo;
    private MainHandler mainHandler;
    private CameraProperties cameraProperties;
    private CameraAction cameraAction;
    private CameraStreaming cameraStreaming;
    private VideoStreaming videoStreaming;
    private CameraState cameraState;
    private FileOperation fileOperation;

    private PanoramaVideoPlayback panoramaVideoPlayback;
    private PanoramaPreviewPlayback panoramaPreviewPlayback;

    private RelativeLayout rl_bottom;
    private RelativeLayout rl_leftControll;
    private LinearLayout mLl_top, battery_layout;
    private RelativeLayout mIv_selectMode;
    private ObjectAnimator animationTopExit, animationTopEnter;
    private ObjectAnimator animationBottomExit, animationBottomEnter;
    private ObjectAnimator animationLeftExit, animationLeftEnter;
    private int screenHeigh;
    private int bottomHeight;
    private Handler handler;
    /**
     * Last previewMode handed to changeCameraMode. finishThisActivity stops a running capture only
     * when it is 2, the value changeToNormalVideoMode passes.
     */
    private int curIcatchMode = 0;
    private ICatchSurfaceContext iCatchSurfaceContext;
    private boolean sdCardFullWarning;
    public Sound mSound;
    private WifiCheck wifiTool;
    private ExecutorService executor;
    private MediaPlayer videoCaptureStartBeep;     //开始拍视拍照声音
    private MediaPlayer stillCaptureStartBeep;
    private MediaPlayer modeSwitchBeep;            //改变拍照模式

    // states
    private int curMode = APP_STATE_VIDEO_PREVIEW;//定义拍照模式状态
    /**
     * Values held in curMode. The preview states gate the library, settings and calibration
     * buttons, and the capture states gate the handling of recording-time ticks.
     */
    public final static int APP_STATE_STILL_PREVIEW = 1;
    private final static int APP_STATE_STILL_CAPTURE = 2;
    public final static int APP_STATE_VIDEO_PREVIEW = 3;
    private final static int APP_STATE_VIDEO_CAPTURE = 4;
    private final static int APP_STATE_TIMELAPSE_VIDEO_CAPTURE = 5;
    private final static int APP_STATE_TIMELAPSE_STILL_CAPTURE = 6;
    private final static int APP_STATE_TIMELAPSE_PREVIEW_VIDEO = 7;
    private final static int APP_STATE_TIMELAPSE_PREVIEW_STILL = 8;

    /**
     * Becomes true only when the camera reports the needed function and also accepts
     * setCaptureDelayMode(1) in initStatus.
     */
    private Boolean captureDelayMode = false;
    private Boolean supportStreaming = true;
    private int iFlyState = 0;
    /**
     * Besides the mode picked in the popup, 1 marks a recording in progress, so the next tap on
     * the operate button stops it. Each stop method puts back the mode it belongs to: 0, 3 or 4.
     */
    private int currentCameraMode= 0; //0:video 1:recording 2:photo 3:rotate360 4:12second
    private int lapseTime = 0;

    private boolean isRecordingPointShow = false;
    /**
     * Countdown counters decremented once per recording tick. Their stop methods reset them to 12
     * and 25, and so does the card-missing branch of the handler.
     */
    private int video_12Seconde=12;
    private int videoRotateSecond=25;
    /**
     * Set by the mode rows. stopRecording checks it first, so a rotating recording always ends
     * through StopRotateRecording.
     */
    private boolean bRotate=false;  //true：360video  false：normal video
    /**
     * Flips between 0 and 1 on each cycle tap and picks the direction passed to ControlViewUtils.
     */
    private int iChange = 0;
    private View mControlView;
    private LinearLayout ControlLayout;
    private ControlView_a10 ControlViewUtils;
    private static String showDefaultPhotoResolution;
    private static String showDefaultVideoResolution;
    private TextView tv_resolution;

    private ImageView mIv_videoMode, mIv_photoMode, mIv_panoMode, mIv_12sec_videoMode;
    private ImageView mIv_oprate, mIv_wifi, mIv_battery;
    private ImageView mIv_recordPoint, mIv_flyaction, mIv_setting,mIv_lib,mflash,mIv_help;
    private ImageView mIv_controll, mIvCalibration,mNoHead,mIRFounc,mIvCircle;
    private TextView tv_recordingTime;

    /**
     * Handler message codes chosen by this class. They share MainHandler's switch with the SDK
     * event codes, so they must not collide with them.
     */
    private static final int APP_TAKEPHOTO = 16;
    private static final int UPDATE_RECORDING_TIME = 9;
    private int cacheTime;
    /**
     * Makes the exit path run once even if the back key and the back buttons are pressed in quick
     * succession.
     */
    private boolean isPressBackButton = false;

    private static final int APP_LOWPOWER_ALERT = 17;
    private boolean isFirstGetPictureParams = true;
    private boolean isLowPower = false;
    private PopupWindow selectModePop;
    /**
     * Tracks whether the top, bottom and left panels are slid in. onTouchEvent flips it, and
     * onPause forces it back to true.
     */
    private boolean isControlsShow = true;


    private boolean isTakeOffSelected = false;
    private boolean isNoHeadSelected = false;
    private boolean isIrFouncSelected = false;
    private boolean isCycleSelected = false;

    /**
     * Becomes 1 after startToPanoRecord sends the rotate command. StopRotateRecording clears it
     * and sends the command again only when the recording ended early.
     */
    private int iRotate = 0; //RotateMode: 0---not recoding 1 recording

    /**
     * stopRecording reads 4 here to route to stop12SecondRecording, so the mode rows must keep
     * this in step with currentCameraMode.
     */
    private int iSelectIndex = 1; //1:photo 2:video 3:360video 4:12second
    /**
     * Cleared by one SDK event. After that, the next recording tick resets the screen to normal
     * video.
     */
    private boolean isCardExist = true;

    private RelativeLayout rl_back;

    private View rootView;

    private static final int APP_LED_FLICK_AUTO = 0;
    private static final int APP_LED_FLICK_OPEN = 1;
    private static final int APP_LED_FLICK_CLOSE = 2;
    /**
     * onResume arms the lock and stamps lLockTime, and onPause clears it. The take-off button acts
     * only while the lock is armed and more than MAX_LOCK_TIME ms have passed since the stamp.
     */
    private boolean bTakeOffLock = false;
    private long lLockTime = 0;
    /**
     * Cleared by both buttons of showConfirmDialog.
     */
    private boolean bDialogShow = false;
    private final int MAX_LOCK_TIME = 3000;

    /**
     * Removing all children first keeps mControlView from being added twice. Adding a view that
     * already has a parent throws IllegalStateException, and onRestart has already re-added it by
     * the time onResume calls this.
     */
    public void ShowControlRocker(boolean bShow) {
        if(bShow) {
            ControlLayout.removeAllViews();
            ControlLayout.addView(mControlView);
            ControlLayout.setVisibility(View.VISIBLE);
        }else {
            ControlLayout.removeAllViews();
            ControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Keeps the display awake while the drone is being flown from this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The root view is kept because showSelectModePop centres its popup on it.
        rootView = View.inflate(this, R.layout.activity_drones_a10, null);
        setContentView(rootView);

        mSound = new Sound(this);
        // The order matters. createControlsAnimation in initData binds animators to views found by
        // initView, and the listeners need every view already looked up.
        initView();
        initData();
        initListener();

        // The stick surface is inflated separately so it can be detached and re-attached to
        // layoutControlSurface across onStop, onRestart and the library screen without rebuilding
        // ControlViewUtils.
        mControlView  = View.inflate(this, R.layout.layout_view_control_a10, null);
        ControlViewUtils = new ControlView_a10(this, mControlView);
        ControlLayout = (LinearLayout) findViewById(R.id.layoutControlSurface);
        ControlLayout.setVisibility(View.VISIBLE);
        ControlLayout.addView(mControlView);
        // Raised so the calibration icon stays above the freshly added control surface.
        mIvCalibration.bringToFront();


        // Station 2 is the value the joystick choice in the control popup sets, so the screen
        // starts in that mode.
        ControlViewUtils.SetStation(2);

        // The four toggles start unselected. SetLed then writes the closed-flash value and icon,
        // because the screen opens in video mode.
        isNoHeadSelected = false;
        isIrFouncSelected = false;
        isTakeOffSelected = false;
        isCycleSelected = false;
        SetLed();
    }

    /**
     * Writes 4, the closed-flash value outside photo mode, and shows the closed icon. It runs at
     * startup and whenever a video-type mode is applied on popup dismiss.
     */
    private void SetLed() {
        cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, "4");
        mflash.setImageResource(R.drawable.flash_close);
    }

    /**
     * Confirm clears the application's bShowAlert flag and records LastMsgTime. Cancel sets
     * bShowAlert to true. The dialog is shown before its texts and listener are set.
     */
    private void showMessageDialog(String message){
        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);

        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(message);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                AeeApplication.getInstance().bShowAlert = false;
                AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
                dialog.dismiss();
            }

            @Override
            public void onCancelBtnClick() {
                AeeApplication.getInstance().bShowAlert = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * A new popup is built on each tap. Remote control picks station 0 and hides the stick
     * surface, while motion play (1) and joystick (2) show it, and each choice also changes the
     * button icon.
     */
    private void createControllPopupWindow() {
        View contentView = View.inflate(this, R.layout.controll_mode_window, null);
        LinearLayout remoteControl_ll = (LinearLayout) contentView
                .findViewById(R.id.remotecontrol_layout);
        LinearLayout motionPlay_ll = (LinearLayout) contentView
                .findViewById(R.id.motionplay_layout);
        LinearLayout joystick_ll = (LinearLayout) contentView
                .findViewById(R.id.joystick_layout);

        ImageView remoteControl_iv = (ImageView) contentView
                .findViewById(R.id.iv_remotecontrol);

        ImageView motionPlay_iv = (ImageView) contentView
                .findViewById(R.id.iv_motionplay);

        ImageView joystick_iv = (ImageView) contentView
                .findViewById(R.id.iv_joystick);

        final PopupWindow controllPopupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // A transparent background with outside touch and focus enabled lets a tap outside close
        // the popup and lets it take key focus.
        controllPopupWindow.setOutsideTouchable(true);

        controllPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        controllPopupWindow.setFocusable(true);
        controllPopupWindow.setAnimationStyle(R.style.left2right_popstyle);

        // Anchored to the control button, shifted 50 dp right and 50 dp up from the default
        // drop-down spot.
        controllPopupWindow.showAsDropDown(mIv_controll, DensityUtil.dp2px(
                AeeDroneActivityA10.this, 50), DensityUtil.dp2px(
                AeeDroneActivityA10.this, -50));

        remoteControl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllPopupWindow.dismiss();
                mIv_controll.setImageResource(R.drawable.btn_remote_control);
                ShowControlRocker(false);
                ControlViewUtils.SetStation(0);
            }
        });

        motionPlay_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllPopupWindow.dismiss();
                mIv_controll.setImageResource(R.drawable.body_feeling_model);
                ShowControlRocker(true);
                ControlViewUtils.SetStation(1);
            }
        });

        joystick_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllPopupWindow.dismiss();
                mIv_controll.setImageResource(R.drawable.rocker_mode);
                ShowControlRocker(true);
                ControlViewUtils.SetStation(2);
            }
        });
    }

    private void createflashWindow() {
        View contentView = View.inflate(this, R.layout.flash_window, null);
        TextView flash_close = (TextView) contentView
                .findViewById(R.id.tv_flash_close);
        TextView flash_auto = (TextView) contentView
                .findViewById(R.id.tv_flash_auto);
        TextView flash_open = (TextView) contentView
                .findViewById(R.id.tv_flash_open);

        // Auto flash is offered only in photo mode. Its click handler checks the mode again before
        // writing anything.
        if(currentCameraMode==2){
            flash_auto.setVisibility(View.VISIBLE);
        }else{
            flash_auto.setVisibility(View.GONE);
        }

        final PopupWindow controllPopupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        controllPopupWindow.setOutsideTouchable(true);

        controllPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        controllPopupWindow.setFocusable(true);
        controllPopupWindow.setAnimationStyle(R.style.left2right_popstyle);

        controllPopupWindow.showAsDropDown(mflash, DensityUtil.dp2px(
                AeeDroneActivityA10.this, 50), DensityUtil.dp2px(
                AeeDroneActivityA10.this, -50));

        flash_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllPopupWindow.dismiss();
                if(currentCameraMode==2){
                    mflash.setImageResource(R.drawable.flash_auto);
                    cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, String.valueOf(APP_LED_FLICK_AUTO));
                    cameraProperties.getCurrentStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED);
                }
            }
        });

        flash_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllPopupWindow.dismiss();
                mflash.setImageResource(R.drawable.flash_open);
                // The same button writes a different value by mode: in photo mode open sends 1 and
                // close sends 2, otherwise they send 3 and 4.
                if(currentCameraMode == 2){
                    cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, "1");
                }else{
                    cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, "3");
                }

                cameraProperties.getCurrentStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED);
            }
        });

        flash_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllPopupWindow.dismiss();
                mflash.setImageResource(R.drawable.flash_close);
                if(currentCameraMode == 2){
                    cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, "2");
                }else{
                    cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, "4");
                }

                cameraProperties.getCurrentStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED);
            }
        });
    }


    /**
     * Every view listed here routes to this activity's onClick, which dispatches on view id.
     */
    private void initListener() {
        mIv_flyaction.setOnClickListener(this);
        mIv_controll.setOnClickListener(this);
        mIv_selectMode.setOnClickListener(this);
        mIv_oprate.setOnClickListener(this);

        mIv_setting.setOnClickListener(this);
        mIv_lib.setOnClickListener(this);
        mIv_help.setOnClickListener(this);
        mflash.setOnClickListener(this);
        mNoHead.setOnClickListener(this);
        mIRFounc.setOnClickListener(this);
        mIvCircle.setOnClickListener(this);
        mIvCalibration.setOnClickListener(this);

        rl_back.setOnClickListener(this);

    }

    /**
     * Reached from the back key, both back buttons and onDestroy. deleteTheListener guards itself
     * with isDelEvent, so the second call from onDestroy removes no listener twice.
     */
    private void finishThisActivity() {
        if (curIcatchMode == 2) {
            if (cameraState.isMovieRecording()) {
                cameraAction.stopVideoCapture();
            }
        }
        deleteTheListener();
        stopPreview();
        finish();
    }

    private void initView() {
        mIv_flyaction = (ImageView) findViewById(R.id.iv_flyaction);
        mIv_controll = (ImageView) findViewById(R.id.iv_controll);
        mIv_oprate = (ImageView) findViewById(R.id.iv_oprate_a10);
         mIv_help = (ImageView) findViewById(R.id.iv_help);
        mIv_selectMode = (RelativeLayout) findViewById(R.id.rl_selectmode);
        mIv_setting = (ImageView) findViewById(R.id.iv_setting_a10);

        mIv_recordPoint = (ImageView) findViewById(R.id.iv_record_point);

        mIv_lib = (ImageView) findViewById(R.id.iv_lib_a10);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_leftControll = (RelativeLayout) findViewById(R.id.rl_left_controll);

        tv_recordingTime = (TextView) findViewById(R.id.tv_recordtime_a10);
        mLl_top = (LinearLayout) findViewById(R.id.drone_frame_top_a10);

        mIv_oprate.setImageResource(R.drawable.btn_video_mode);
        mflash = (ImageView) findViewById(R.id.iv_forced_flash);

        mNoHead=(ImageView) findViewById(R.id.iv_no_head);
        mIRFounc=(ImageView) findViewById(R.id.iv_IR_founc);
        mIvCircle=(ImageView) findViewById(R.id.iv_cycle);
        mIvCalibration=(ImageView) findViewById(R.id.iv_calibration);

        mIv_videoMode = (ImageView) findViewById(R.id.iv_showtmode_video);
        mIv_photoMode = (ImageView) findViewById(R.id.iv_showtmode_photo);
        mIv_panoMode = (ImageView) findViewById(R.id.iv_showtmode_pano);
        mIv_12sec_videoMode = (ImageView) findViewById(R.id.iv_showtmode_12second);

        mIv_battery = (ImageView) findViewById(R.id.iv_battery_a10);
        mIv_wifi = (ImageView) findViewById(R.id.iv_wifi_a10);
        tv_resolution = (TextView) findViewById(R.id.a10_resolution);
        // The red recording dot stays hidden until a recording starts.
        mIv_recordPoint.setVisibility(View.INVISIBLE);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);

    }

    /**
     * Hidden when the settings screen opens and shown again by onResume.
     */
    public void SetSettingView(boolean bShow){
        if (bShow) {
            mIv_setting.setVisibility(View.VISIBLE);
        }else {
            mIv_setting.setVisibility(View.GONE);
        }
    }

    private void initData() {
        getScreenSize();
        createControlsAnimation();
        mainHandler = new MainHandler();
        // The camera comes from the application singleton and must already be set, because
        // initClint dereferences it at once.
        currentCamera = AeeApplication.getInstance().getCurCamera();

        videoCaptureStartBeep = MediaPlayer.create(this, R.raw.camera_timer);//开始拍视拍照声音
        stillCaptureStartBeep = MediaPlayer.create(this, R.raw.captureburst);
        modeSwitchBeep = MediaPlayer.create(this, R.raw.focusbeep);
        // initClint must come before initStatus, since initStatus reads the battery level and
        // functions through cameraProperties.
        initClint();

        initStatus();
    }
    private void setlog(){
        Logdb.v("test","20170302-------log1");
    }

    /**
     * Only the height is kept. onTouchEvent uses it to find where the bottom bar begins.
     */
    private void getScreenSize() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeigh = dm.heightPixels;
    }

    /**
     * The exit animators slide the top bar up 30 dp, the bottom bar down 65 dp and the left panel
     * left 55 dp, each over 500 ms, and the enter animators play the reverse. onTouchEvent uses
     * the same 30 and 65 dp to define the middle tap zone.
     */
    private void createControlsAnimation() {
        animationTopExit = ObjectAnimator.ofFloat(mLl_top, "translationY", 0.0f,
                -DensityUtil.dp2px(AeeDroneActivityA10.this, 30.0f));
        animationTopExit.setDuration(500);

        animationTopEnter = ObjectAnimator.ofFloat(mLl_top,
                "translationY", -DensityUtil.dp2px(AeeDroneActivityA10.this,
                        30.0f), 0.0f);
        animationTopEnter.setDuration(500);

        animationBottomExit = ObjectAnimator.ofFloat(rl_bottom, "translationY",
                0.0f, DensityUtil.dp2px(AeeDroneActivityA10.this, 65.0f));
        animationBottomExit.setDuration(500);

        animationBottomEnter = ObjectAnimator.ofFloat(rl_bottom,
                "translationY", DensityUtil.dp2px(AeeDroneActivityA10.this,
                        65.0f), 0.0f);
        animationBottomEnter.setDuration(500);

        animationLeftExit = ObjectAnimator.ofFloat(rl_leftControll,"translationX",0.0f,
                -DensityUtil.dp2px(AeeDroneActivityA10.this, 55.0f));
        animationLeftExit.setDuration(500);

        animationLeftEnter = ObjectAnimator.ofFloat(rl_leftControll,
                "translationX",-DensityUtil.dp2px(AeeDroneActivityA10.this,
                        55.0f), 0.0f);
        animationLeftEnter.setDuration(500);
    }

    /**
     * Wraps the panorama video and preview playback objects in streaming helpers. Every later
     * camera call goes through the fields set here.
     */
    private void initClint() {
        currentCamera = AeeApplication.getInstance().getCurCamera();
        cameraProperties = currentCamera.getCameraProperties();
        cameraAction = currentCamera.getCameraAction();
        cameraState = currentCamera.getCameraState();
        fileOperation = currentCamera.getFileOperation();
        panoramaVideoPlayback = currentCamera.getPanoramaVideoPlayback();
        videoStreaming = new VideoStreaming(panoramaVideoPlayback);
        panoramaPreviewPlayback = currentCamera.getPanoramaPreviewPlayback();
        cameraStreaming = new CameraStreaming(panoramaPreviewPlayback);
    }

    /**
     * Writes the given LED state number as its decimal string.
     */
    private void SetFlash(int a10_led) {

        cameraProperties.setStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED, String.valueOf(a10_led));

    }

    /**
     * SDKEvent is bound to mainHandler, so each registered camera event arrives as a message in
     * MainHandler. deleteTheListener removes the same eleven codes, and the two lists must stay in
     * step.
     */
    private void initStatus() {
        sdCardFullWarning = false;
        ExitApp.getInstance().addActivity(this);
        // A single-thread executor, so tasks submitted to it would run one at a time in order.
        executor = Executors.newSingleThreadExecutor();

        globalInfo = AeeApplication.getInstance();
        globalInfo.setCurrentApp(this);

        setBatteryLevelIcon();

        sdkEvent = new SDKEvent(mainHandler);
        sdkEvent.addEventListener(17);
        sdkEvent.addEventListener(36);
        sdkEvent.addEventListener(35);
        sdkEvent.addEventListener(82);
        sdkEvent.addEventListener(34);
        sdkEvent.addEventListener(1);
        sdkEvent.addEventListener(33);
        sdkEvent.addEventListener(74);
        sdkEvent.addEventListener(81);
        sdkEvent.addCustomizeEventListener(0x5001);
        sdkEvent.addEventListener(103);

        // Capture delay mode is requested only when the camera reports function 55280, and the
        // flag is set only if the camera accepts it.
        if (cameraProperties.hasFunction(55280)) {
            int value = 1;
            if (cameraProperties.setCaptureDelayMode(value)) {
                captureDelayMode = true;
            }
        }

        // The cache time is clamped to at least 200. A reported 150 becomes 200, while 500 stays
        // 500, before both values go to the pancam config.
        cacheTime = cameraProperties.getPreviewCacheTime();
        if (cacheTime < 200) {
            cacheTime = 200;
        }
        ICatchPancamConfig.getInstance().setPreviewCacheParam(cacheTime, 200);
    }

    /**
     * @param deviceMode
     * @param previewMode preview mode passed to the camera
     */
    public void changeCameraMode(int deviceMode, final int previewMode)//deviceMode 设备模式
    {
        // Recorded on the calling thread before the worker starts, so finishThisActivity sees the
        // new mode at once even while the camera is still switching.
        curIcatchMode = previewMode;

        // The preview-mode change and the preview restart run on a fresh thread each call, off the
        // UI thread. Two quick calls can therefore overlap.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                cameraAction.changePreviewMode(previewMode);
                startPreview();
            }
        });
        thread.start();
    }

    private long lastCilckTime = 0;
    private boolean allowClickButtoms = true;
    /**
     * Rejects calls within 2000 ms of the last accepted one. With calls at 0, 1500 and 2100 ms,
     * the second returns false and the third switches the camera to preview mode 1.
     */
    private boolean changePhotoMode() {
        if (System.currentTimeMillis() - lastCilckTime < 2000) {
            return false;
        }
        lastCilckTime = System.currentTimeMillis();
        stopPreview();
        changeCameraMode(1, 1);
        tv_resolution.setText(showDefaultPhotoResolution);
        return true;
    }

    /**
     * Used for the normal, rotating and 12-second video modes alike. Each switches the camera to
     * preview mode 2 and shows the video resolution label, which getCameraParams fills.
     */
    private void changeToNormalVideoMode() {

        if (!allowClickButtoms) {
            return;
        }
        allowClickButtoms = false;

        tv_recordingTime.setVisibility(View.VISIBLE);
        stopPreview();
        changeCameraMode(1, 2);
        tv_resolution.setText(showDefaultVideoResolution);

        allowClickButtoms = true;
    }

    /**
     * Maps the camera's battery number to an icon: 50 gives battery_2, 20 gives battery_1 and sets
     * isLowPower, -1 hides the icon with battery_0 set, and 120 shows the charging icon. Once
     * isLowPower is true while the application's bGetPara is set, the early return keeps the empty
     * icon and leaves isLowPower true.
     */
    public void setBatteryLevelIcon() {
        int num = cameraProperties.getBatteryElectric();
        if (isLowPower == true && AeeApplication.getInstance().bGetPara) {
            mIv_battery.setVisibility(View.VISIBLE);
            mIv_battery.setImageResource(R.drawable.s91_battery_0);
            return;
        }
        if (num >= 0) {
            mIv_battery.setVisibility(View.VISIBLE);
        } else {
            mIv_battery.setVisibility(View.INVISIBLE);
        }
        if (num >= 0 && num <= 33) {
            isLowPower = true;
        } else {
            isLowPower = false;
        }
        if (num <= 0) {
            mIv_battery.setImageResource(R.drawable.s91_battery_0);
        } else if (num <= 33) {
            mIv_battery.setImageResource(R.drawable.s91_battery_1);
        } else if (num <= 66) {
            mIv_battery.setImageResource(R.drawable.s91_battery_2);
        } else if (num <= 100) {
            mIv_battery.setImageResource(R.drawable.s91_battery_3);
        } else if (num > 100) {
            mIv_battery.setImageResource(R.drawable.battery_charge);
        }
    }

    /**
     * Tap feedback that grows the icon from half to full size about its centre over 500 ms.
     */
    private void setAnimation(ImageView iv) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        iv.startAnimation(scaleAnimation);
    }

    /**
     * Turns the query-like string into space-separated numbers and takes the first. For
     * "MJPG?W=1280&H=720&BR=4000000" the tokens are 1280, 720 and 4000000, so the width is 1280. A
     * non-numeric token throws NumberFormatException.
     */
    private int getResolutionWidth(String resolution) {
        String temp = resolution.replace("MJPG?W=", "");
        String temp2 = temp.replace("&H=", " ");
        String temp3 = temp2.replace("&BR=", " ");
        String temp4 = temp3.replace("&", " ");

        String[] strings = temp4.split(" ");
        return Integer.parseInt(strings[0]);
    }

    /**
     * Same parse as getResolutionWidth but returns the second token, 720 in that example.
     */
    private int getResolutionHeigth(String resolution) {
        String temp = resolution.replace("MJPG?W=", "");
        String temp2 = temp.replace("&H=", " ");
        String temp3 = temp2.replace("&BR=", " ");
        String temp4 = temp3.replace("&", " ");
        String[] strings = temp4.split(" ");
        return Integer.parseInt(strings[1]);
    }

    /**
     * Same parse, third token, 4000000 in that example. A string with fewer than three tokens
     * throws ArrayIndexOutOfBoundsException.
     */
    private int getResolutionBitrate(String resolution) {
        String temp = resolution.replace("MJPG?W=", "");
        String temp2 = temp.replace("&H=", " ");
        String temp3 = temp2.replace("&BR=", " ");
        String temp4 = temp3.replace("&", " ");
        String[] strings = temp4.split(" ");
        return Integer.parseInt(strings[2]);
    }

    /**
     * The first timer shows the centred toast right away and then every 10 s. The second timer
     * fires once after cnt ms, cancels the toast and stops the first timer. Both run on timer
     * threads, not the UI thread.
     */
    public void showLowerPower(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        }, 0, 10000);
        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }

    /**
     * Called by MainHandler on each battery event while isLowPower is true, so each such event
     * starts a new pair of timers.
     */
    public void ShowWarning() {
        // With cnt at 10000 ms, the warning runs for about ten seconds.
        showLowerPower(Toast.makeText(this, getString(R.string.a10_low_power), Toast.LENGTH_LONG), 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the surface from its current visibility. When it is visible, the view onRestart
        // added is removed and added back once. When it is gone, that view is cleared again.
        ShowControlRocker(ControlLayout.getVisibility() == View.VISIBLE);

        // Registers this activity with the application again, since other screens may have
        // replaced it while this one was in the background.
        globalInfo.setCurrentApp(this);

        SetSettingView(true);

        if(!AeeApplication.isSdCardExist){
            ToastUtil.showInfoCenter(getString(R.string.no_sdCard), true);
        }

        rl_bottom.bringToFront();

        // Arms the take-off lock. The fly button stays inert for the first MAX_LOCK_TIME ms after
        // each resume.
        bTakeOffLock = true;
        lLockTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop detached the control view, so it has no parent here and can be added back.
        ControlLayout.addView(mControlView);
        mIvCalibration.bringToFront();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. A new receiver instance is made each time the
        // activity starts.
        registerWifiReceiver();
    }

    /**
     * Wi-Fi状态变化的广播接收器
     *
     */
    private class WifiSSReceiver extends BroadcastReceiver {
        private WifiManager wifi;

        /**
         * Updates the icon once at construction, so the Wi-Fi level shows before the first RSSI
         * broadcast arrives.
         */
        public WifiSSReceiver() {
            wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            changeWifiStatusIcon();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Wi-Fi连接相关信息
            changeWifiStatusIcon();
        }

        /**
         * calculateSignalLevel with 6 levels gives 0 to 5, and pairs of levels share an icon: 0
         * and 1 give wifi_1, and 4 and 5 give wifi_3. With no BSSID there is no connection, and
         * the icon is left as it was.
         */
        private void changeWifiStatusIcon() {
            WifiInfo info = wifi.getConnectionInfo();
            //在没有获取到BSSID不处理
            if (info.getBSSID() == null) {
                return;
            }
            int level = WifiManager.calculateSignalLevel(info.getRssi(), 6);

            switch (level) {
                case 0:
                case 1:
                    mIv_wifi.setImageResource(R.drawable.wifi_1);
                    break;
                case 2:
                case 3:
                    mIv_wifi.setImageResource(R.drawable.wifi_2);
                    break;
                case 4:
                case 5:
                    mIv_wifi.setImageResource(R.drawable.wifi_3);
                    break;
            }
        }
    }

    private WifiSSReceiver wifiSSReceiver;

    private void registerWifiReceiver() {
        // Listens only for signal-strength changes, so connect and disconnect events alone do not
        // update the icon.
        IntentFilter intent = new IntentFilter("android.net.wifi.RSSI_CHANGED");
        wifiSSReceiver = new WifiSSReceiver();
        registerReceiver(wifiSSReceiver, intent);
    }

    private boolean isDelEvent=false;
    /**
     * Does nothing without a connected camera or after a first removal. isDelEvent makes the
     * removal happen at most once per activity instance.
     */
    private void deleteTheListener() {
        if (currentCamera == null)
            return;
        if (!currentCamera.isConnected()) {
            return;
        }
        if (isDelEvent) {
            return;
        }
        sdkEvent.delEventListener(17);
        sdkEvent.delEventListener(36);
        sdkEvent.delEventListener(35);
        sdkEvent.delEventListener(82);
        sdkEvent.delEventListener(34);
        sdkEvent.delEventListener(1);
        sdkEvent.delEventListener(33);
        sdkEvent.delEventListener(74);
        sdkEvent.delEventListener(81);
        sdkEvent.delCustomizeEventListener(0x5001);
        sdkEvent.delEventListener(103);
        isDelEvent = true;

    }

    /**
     * Created in initData on the UI thread, so both SDK events and the recording timer's messages
     * are handled there and may touch views. The codes other than this class's own constants are
     * SDK event ids.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 4100:
                    Tristate tristate = Tristate.FALSE;
                    mIv_oprate.setImageResource(R.drawable.btn_operate);
                    cameraProperties.getRemainImageNum();
                    curMode = APP_STATE_STILL_PREVIEW;
                    break;
                // After this, the next recording tick takes the reset branch below instead of
                // showing the time.
                case 4367:
                    isCardExist = false;
                    break;
                case APP_LOWPOWER_ALERT:
                    mSound.play(9,1,0);
                    Logdb.v("test","20160117-------lowpower alert");
                    break;
                // The capture runs inside this message, on the UI thread, after the click that
                // posted it has returned.
                case APP_TAKEPHOTO:
                    TakePhotoTask.run();
                    break;
                case 4104:
                    stopPreview();
                    Logdb.v("test","20161201------------wifi disconnect");
                    break;
                // Shows the card-full toast and, if a recording is running, stops it through the
                // same routing as the stop button.
                case 4098:
                    ToastUtil.showInfoCenter(getString(R.string.card_full), true);
                    if (curMode == APP_STATE_VIDEO_CAPTURE) {
                        stopRecording();

                        mIv_recordPoint.setVisibility(View.INVISIBLE);

                    }

                    break;
                // Refreshes the battery icon, and while the level counts as low it also plays the
                // alert sound and starts a ten-second warning toast.
                case 4097:
                    setBatteryLevelIcon();
                    Logdb.v("test","20161201------------battery changed");
                    if (isLowPower) {
                        mSound.play(9,1,0);
                        ShowWarning();
                    }
                    break;
                // arg1 is the elapsed seconds and arg2 the countdown kind: 12, 25 or 0 for none.
                // Ticks are handled only in the capture states, so late ticks after a stop are
                // ignored.
                case UPDATE_RECORDING_TIME:

                    if (curMode == APP_STATE_VIDEO_CAPTURE || curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE
                            || curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        // With no card or no remaining image count, the timer is cancelled and the
                        // whole screen returns to normal video mode with counters and controls
                        // reset.
                        if (isCardExist && cameraProperties.getRemainImageNum() > 0) {
                            tv_recordingTime.setText(ConvertTools.secondsToHours(msg.arg1));
                        } else {

                            lapseTime = 0;
                            recordingTimer.cancel();
                            recordingTimer = null;
                            tv_recordingTime.setText("00:00:00");

                            mIv_recordPoint.setVisibility(View.INVISIBLE);
                            curMode = APP_STATE_VIDEO_PREVIEW;
                            //恢复成普通录影模式
                            mIv_oprate.setImageResource(R.drawable.btn_video_mode);
                            currentCameraMode = 0;

                            mIv_selectMode.setEnabled(true);
                            mflash.setEnabled(true);
                            mIv_setting.setEnabled(true);
                            mIv_oprate.setEnabled(true);
                            video_12Seconde = 12;
                            videoRotateSecond = 25;
                            iRotate = 0;
                            isRecordingPointShow = false;
                            break;
                        }
                        // isRecordingPointShow flips at the end of each tick, so the dot blinks
                        // with a two-second period.
                        if(isRecordingPointShow){
                            mIv_recordPoint.setVisibility(View.INVISIBLE);
                        }
                        else{
                            mIv_recordPoint.setVisibility(View.VISIBLE);
                        }

                        // The counter starts at 12. The first tick shows count_11, the eleventh
                        // shows count_1, and the twelfth reaches 0 and stops the recording.
                        if(msg.arg2 == 12) {
                            video_12Seconde --;
                            if(video_12Seconde==11)
                                mIv_oprate.setImageResource(R.drawable.count_11);
                            else if(video_12Seconde==10)
                                mIv_oprate.setImageResource(R.drawable.count_10);
                            else if(video_12Seconde==9)
                                mIv_oprate.setImageResource(R.drawable.count_9);
                            else if(video_12Seconde==8)
                                mIv_oprate.setImageResource(R.drawable.count_8);
                            else if(video_12Seconde==7)
                                mIv_oprate.setImageResource(R.drawable.count_7);
                            else if(video_12Seconde==6)
                                mIv_oprate.setImageResource(R.drawable.count_6);
                            else if(video_12Seconde==5)
                                mIv_oprate.setImageResource(R.drawable.count_5);
                            else if(video_12Seconde==4)
                                mIv_oprate.setImageResource(R.drawable.count_4);
                            else if(video_12Seconde==3)
                                mIv_oprate.setImageResource(R.drawable.count_3);
                            else if(video_12Seconde==2)
                                mIv_oprate.setImageResource(R.drawable.count_2);
                            else if(video_12Seconde==1)
                                mIv_oprate.setImageResource(R.drawable.count_1);
                            else if(video_12Seconde==0) {
                                stop12SecondRecording();
                            }
                        }
                        else if(msg.arg2 == 25) {
                            // The rotating recording ends by itself on the 25th tick. lapseTime is
                            // 25 then, so StopRotateRecording does not send the second rotate
                            // command.
                            videoRotateSecond --;
                            if(videoRotateSecond==0) {
                                StopRotateRecording();
                            }
                        }
                        isRecordingPointShow = !isRecordingPointShow;

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * At most one timer runs. startMovieRecordingTimer cancels any previous one, and every stop
     * path and onDestroy cancel and null it.
     */
    private Timer recordingTimer;
    /**
     * Refreshes the battery icon and then posts the battery event code, whose handler refreshes
     * again and may raise the low-power warning.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            setBatteryLevelIcon();
            mainHandler.obtainMessage(4097, 0).sendToTarget();
        }
    };

    /**
     * Sets all four toggle icons in one call from the given drawables.
     */
    private void changeSelectIconShow(int noHeadRes, int irFouncRes, int flyActionRes, int cycleRes) {
        mNoHead.setImageResource(noHeadRes);
        mIRFounc.setImageResource(irFouncRes);
        mIv_flyaction.setImageResource(flyActionRes);
        mIvCircle.setImageResource(cycleRes);
    }

    /**
     * The icon is chosen from the flag before the caller flips it. If isNoHeadSelected is false,
     * headless_h shows and the caller then sets it true. Any index other than 1 to 4 resets all
     * four icons and flags.
     */
    private void changeSelectIconShow(int index) {
        //0:normalmode 1:headless 2:IR_founc 3:flyMode 4:cycle
        if(index == 1) {
            if (!isNoHeadSelected) mNoHead.setImageResource(R.drawable.headless_h);
            else mNoHead.setImageResource(R.drawable.headless_n);
        }
        else if (index == 2) {
            if (!isIrFouncSelected) mIRFounc.setImageResource(R.drawable.avoidance_h);
            else mIRFounc.setImageResource(R.drawable.avoidance_n);
        }
        else if (index == 3) {
            if (!isTakeOffSelected) mIv_flyaction.setImageResource(R.drawable.takeoff_h);
            else mIv_flyaction.setImageResource(R.drawable.takeoff_n);
        }
        else if (index == 4) {
            if (!isCycleSelected) mIvCircle.setImageResource(R.drawable.cycle_h);
            else mIvCircle.setImageResource(R.drawable.cycle_n);
        }
        else {
            mNoHead.setImageResource(R.drawable.headless_n);
            mIRFounc.setImageResource(R.drawable.avoidance_n);
            mIv_flyaction.setImageResource(R.drawable.takeoff_n);
            mIvCircle.setImageResource(R.drawable.cycle_n);

            isNoHeadSelected = false;
            isIrFouncSelected = false;
            isTakeOffSelected = false;
            isCycleSelected = false;
        }
    }

    /**
     * Confirm toggles flight through SetFlyAction and cancel dismisses the dialog. Both clear
     * bDialogShow.
     */
    private void showConfirmDialog(String message){
        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);

        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(message);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                SetFlyAction();
                bDialogShow = false;
            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
                bDialogShow = false;
            }
        });
    }
    /**
     * The icon is updated from the old flag, then the flag flips. iFlyState alternates 1, 0, 1, so
     * the first call sends take-off and hides calibration, and the next sends land and shows it.
     * onDestroy checks iFlyState to land on exit.
     */
    private void SetFlyAction() {
        changeSelectIconShow(3);
        isTakeOffSelected = !isTakeOffSelected;
        iFlyState = (++iFlyState) % 2;
        if(iFlyState == 1) {
            AeeApplication.getInstance().fdata.SetFlyAction(true);

            mIvCalibration.setVisibility(View.GONE);
        }
        else {
            AeeApplication.getInstance().fdata.SetFlyDown();
            mIvCalibration.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_forced_flash:
                setAnimation(mflash);
                createflashWindow();
                break;

            case R.id.iv_flyaction:
                // take off / land only once the lock time after resume has passed
                if(bTakeOffLock == true) {
                    // The nested checks come down to one rule. With a resume at time t, a tap at
                    // t+2500 ms is ignored, a tap at t+3100 ms toggles flight, and after onPause
                    // no tap acts until the next resume.
                    if((bTakeOffLock == true && System.currentTimeMillis() - lLockTime > MAX_LOCK_TIME)){
                        if(bTakeOffLock == true && System.currentTimeMillis() - lLockTime > MAX_LOCK_TIME ){

                            SetFlyAction();
                        }

                    }

                }
                break;

            case R.id.iv_controll:
                setAnimation(mIv_controll);
                createControllPopupWindow();
                break;


            // Toggles headless mode in the shared flight data and logs the resulting outgoing
            // bytes as spaced uppercase hex.
            case R.id.iv_no_head:
                changeSelectIconShow(1);
                isNoHeadSelected = !isNoHeadSelected;
                AeeApplication.getInstance().fdata.SetNoHead();
                Logdb.v("test","20161031--fdata1="+Hex.printStringDivision(Hex.encodeHexStr(AeeApplication.getInstance().fdata.toSendBytes()).toUpperCase(),2));
                break;

            case R.id.iv_IR_founc:
                changeSelectIconShow(2);
                isIrFouncSelected = !isIrFouncSelected;
                AeeApplication.getInstance().fdata.SetIR();
                Logdb.v("test","20161031--fdata1="+Hex.printStringDivision(Hex.encodeHexStr(AeeApplication.getInstance().fdata.toSendBytes()).toUpperCase(),2));
                break;

            case R.id.iv_cycle:

                // Odd taps pass true to SetDirection and even taps pass false, in step with
                // isCycleSelected.
                changeSelectIconShow(4);
                isCycleSelected = !isCycleSelected;
                iChange = (++iChange) % 2;
                if(iChange ==1) {

                    ControlViewUtils.SetDirection(true);

                }
                else {
                    ControlViewUtils.SetDirection(false);

                }

                break;
            // The preview and stream are stopped according to curMode before calibration opens.
            // isPreviewEnter is set for the next screen and cleared in onDestroy.
            case R.id.iv_calibration:
                Intent intent = new Intent(this,AutoCalibrationOneActivity.class);
                if(curMode == APP_STATE_STILL_PREVIEW){
                    stopPreview();
                }else if (curMode == APP_STATE_VIDEO_PREVIEW) {
                    stopMediaStream();
                    stopPreview();
                }
                AeeApplication.getInstance().isPreviewEnter = true;
                startActivity(intent);

                break;
            case R.id.iv_help:
                Intent intent1 = new Intent(this,OperateGuideActivityA10.class);

                // Tells the guide screen which screen opened it.
                intent1.putExtra("fromWhere", "DroneActivity");
                startActivity(intent1);
                break;

            // Requires a card. The branch follows currentCameraMode: 2 takes a photo, 0, 3 and 4
            // start their recordings if the camera reports remaining time, and 1 stops the running
            // recording.
            case R.id.iv_oprate_a10:
                if(!AeeApplication.isSdCardExist){
                    ToastUtil.showInfoCenter(getString(R.string.insert_sdcard), true);
                    break;
                }

                // Disabled at once and re-enabled by the thread below, which absorbs rapid double
                // taps.
                mIv_oprate.setEnabled(false);
                if (currentCameraMode == 2)
                {
                    if (cameraProperties.getRemainImageNum() > 0) {
                        mIv_oprate.setImageResource(R.drawable.operate_pressed);
                        // The photo goes through the handler as APP_TAKEPHOTO, so the pressed icon
                        // is set before the capture call runs.
                        mainHandler.obtainMessage(APP_TAKEPHOTO, 0).sendToTarget();
                        mSound.play(7,1,0);
                    } else {
                        ToastUtil.showInfoCenter(getString(R.string.card_full), true);
                    }

                }
                else if(currentCameraMode == 0)
                {
                    if (cameraProperties.getRecordingRemainTime() > 0) {
                        mIv_recordPoint.setVisibility(View.VISIBLE);
                        startToRecord();
                    } else {
                        ToastUtil.showInfoCenter(getString(R.string.card_full), true);
                    }

                }

                else if(currentCameraMode == 1) {
                    stopRecording();
                    mIv_recordPoint.setVisibility(View.INVISIBLE);
                }
                else if(currentCameraMode == 3) {
                    if (cameraProperties.getRecordingRemainTime() > 0) {
                        startToPanoRecord();
                    } else {
                        ToastUtil.showInfoCenter(getString(R.string.card_full), true);
                    }
                }
                else if(currentCameraMode == 4) //12Seconde Video
                {
                    if (cameraProperties.getRecordingRemainTime() > 0) {
                        startTo12SecondRecord();
                    } else {
                        ToastUtil.showInfoCenter(getString(R.string.card_full), true);
                    }
                }
                // Runs after every branch, so the button is enabled again 300 ms later whatever
                // the branch set, including after startTo12SecondRecord disabled it.
                new Thread() {
                    public void run() {
                        SystemClock.sleep(300);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIv_oprate.setEnabled(true);
                                Logdb.v("test", "20161204----------mIv_oprate setEnabled(true) ");
                            }
                        });
                    }
                }.start();

                break;

            case R.id.iv_setting_a10:
                // The settings icon is hidden here and shown again by onResume when this screen
                // returns.
                SetSettingView(false);
                Intent intent2 = new Intent(this, AeeCameraSettingActivityA10.class);
                if (curMode == APP_STATE_STILL_PREVIEW) {
                    stopPreview();
                } else if (curMode == APP_STATE_VIDEO_PREVIEW) {
                    stopMediaStream();
                    stopPreview();
                }
                startActivity(intent2);

                break;


            case R.id.iv_lib_a10:
                setAnimation(mIv_lib);
                    // The library opens only from a preview state, and only if both stopPreview
                    // and stopMediaStream succeed. The control view is detached first, and
                    // onRestart re-attaches it on return.
                    if (curMode == APP_STATE_STILL_PREVIEW || curMode == APP_STATE_VIDEO_PREVIEW ||
                            curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO || curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                        if (!stopPreview()) {
                            break;
                        }
                        if (!stopMediaStream()) {
                            break;
                        }
                        ControlLayout.removeView(mControlView);
                        startActivity(new Intent(this, AeeS91CameraLibraryActivity.class));
                    }

                break;
            case R.id.iv_drone_back_a10:
                if (!isPressBackButton) {
                    isPressBackButton = true;
                    finishThisActivity();
                }
                break;
            case R.id.rl_selectmode:
                if(!AeeApplication.isSdCardExist){
                    ToastUtil.showInfoCenter(getString(R.string.insert_sdcard), true);
                    break;
                }
                // Only the mode icon currently shown gets the tap animation. The checks stop at
                // the first visible one.
                if(mIv_videoMode.isShown()) {
                    setAnimation(mIv_videoMode);
                }
                else if(mIv_photoMode.isShown()) {
                    setAnimation(mIv_photoMode);
                }
                else if(mIv_panoMode.isShown()) {
                    setAnimation(mIv_panoMode);
                }
                else if(mIv_12sec_videoMode.isShown()) {
                    setAnimation(mIv_12sec_videoMode);
                }
                showSelectModePop();
                break;
            // Picks photo mode. Dismissing the popup fires its dismiss listener, which applies the
            // camera switch for the new currentCameraMode.
            case R.id.rl_photo_mode:
                currentCameraMode = 2;
                bRotate = false;
                selectModePop.dismiss();
                tv_resolution.setText(showDefaultPhotoResolution);
                iSelectIndex = 1;

                // The flash icon follows the camera's current LED value, parsed from the third
                // character on when the string has at least four. A value ending in 01 gives 1 and
                // the open icon, while a shorter or non-numeric value leaves -1 and the closed
                // icon.
                String strLed = cameraProperties.getCurrentStringPropertyValue(PIMA_DPC_CUSTOME_STR_LED);


                int iLedState = -1 ;
                if(strLed.length()>=4) {
                    try {
                        iLedState = Integer.parseInt(strLed.substring(2));
                    } catch (NumberFormatException e) {
                    }
                }
                if(iLedState==APP_LED_FLICK_AUTO) {
                    mflash.setImageResource(R.drawable.flash_auto);
                }
                else if(iLedState==APP_LED_FLICK_OPEN) {
                    mflash.setImageResource(R.drawable.flash_open);
                }
                else {
                    mflash.setImageResource(R.drawable.flash_close);
                }
                Logdb.v("test","20170219-----iLed ="+iLedState);
                Logdb.v("test","20170219-----strLed ="+strLed);


                break;
            case R.id.rl_video_mode:
                currentCameraMode = 0;
                bRotate = false;
                selectModePop.dismiss();
                tv_resolution.setText(showDefaultVideoResolution);
                iSelectIndex = 2;
                break;
            // Rotating video is the only mode that sets bRotate, which sends stopRecording to
            // StopRotateRecording.
            case R.id.rl_pano_mode:
                currentCameraMode = 3;
                bRotate = true;
                selectModePop.dismiss();
                tv_resolution.setText(showDefaultVideoResolution);
                iSelectIndex = 3;
                break;
            case R.id.rl_12video_mode:
                currentCameraMode = 4;
                bRotate = false;
                selectModePop.dismiss();
                tv_resolution.setText(showDefaultVideoResolution);
                iSelectIndex = 4;
                break;
            case R.id.rl_back:
                if (!isPressBackButton) {
                    isPressBackButton = true;
                    finishThisActivity();
                }
                break;

            default:
                break;
        }

    }
    /**
     * Routes the stop by mode: rotate first, then the 12-second index, then normal video. If the
     * camera refuses to stop, the normal path returns with the recording state unchanged so the
     * stop can be tried again.
     */
    private void stopRecording()
    {
        if (bRotate) {
            StopRotateRecording();
        } else {
            if (iSelectIndex == 4) {
                stop12SecondRecording();
            } else {

                videoCaptureStartBeep.start();
                //stop record
                if (!stopMoiveRecording())
                {
                    return;
                }

                isRecordingPointShow = false;
                lapseTime = 0;
                if (recordingTimer != null) {
                    recordingTimer.cancel();
                    recordingTimer = null;
                }
                tv_recordingTime.setText("00:00:00");
                mIv_recordPoint.setVisibility(View.INVISIBLE);
                curMode = APP_STATE_VIDEO_PREVIEW;
                //恢复成普通录影模式
                mIv_oprate.setImageResource(R.drawable.btn_video_mode);
                // Back to normal video, so the next tap on the operate button starts a new
                // recording instead of stopping.
                currentCameraMode = 0;

                mIv_selectMode.setEnabled(true);
                mflash.setEnabled(true);
                mIv_setting.setEnabled(true);
                mIv_oprate.setEnabled(true);
            }
        }
    }
    /**
     * The beep plays and iRotate clears before the camera is asked to stop. The second rotate
     * command goes out only when the stop comes before 25 s, for example after a manual stop at 10
     * s.
     */
    private void StopRotateRecording() {
        videoCaptureStartBeep.start();

        if(iRotate ==1){
            iRotate = 0;

            if(lapseTime< 25)
            {
                AeeApplication.getInstance().fdata.SetRotate();
                AeeApplication.getInstance().fdata.toSendBytes();
            }
        }
        //stop record
        if (!stopMoiveRecording())
        {
            return;
        }

        isRecordingPointShow = false;
        lapseTime = 0;
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        tv_recordingTime.setText("00:00:00");
        mIv_recordPoint.setVisibility(View.INVISIBLE);
        curMode = APP_STATE_VIDEO_PREVIEW;
        mIv_oprate.setImageResource(R.drawable.btn_video_mode);
        // Returns to rotating mode, so the next tap starts another rotating recording with the
        // counter back at 25.
        currentCameraMode = 3;
        videoRotateSecond = 25;
        mIv_oprate.setEnabled(true);
        mIv_selectMode.setEnabled(true);
        mflash.setEnabled(true);
        mIv_setting.setEnabled(true);
    }

    /**
     * Ends a 12-second recording and restores the count_12 icon with the counter at 12, so the
     * next tap starts another.
     */
    private void stop12SecondRecording() {
        videoCaptureStartBeep.start();
        //stop record
        if (!stopMoiveRecording())
        {
            return;
        }
        isRecordingPointShow = false;
        lapseTime = 0;
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        tv_recordingTime.setText("00:00:00");
        mIv_recordPoint.setVisibility(View.INVISIBLE);
        curMode = APP_STATE_VIDEO_PREVIEW;
        mIv_oprate.setImageResource(R.drawable.count_12);
        currentCameraMode = 4;
        video_12Seconde = 12;

        mIv_oprate.setEnabled(true);
        mIv_selectMode.setEnabled(true);
        mflash.setEnabled(true);
        mIv_setting.setEnabled(true);
    }

    private boolean stopMoiveRecording() {
        return cameraAction.stopVideoCapture();
    }

    /**
     * On failure the screen stays in normal video preview. On success, currentCameraMode 1 makes
     * the next tap stop, and mode and settings are locked until the stop.
     */
    private void startToRecord() {
        if (!startMoiveRecording())
        {
            curMode = APP_STATE_VIDEO_PREVIEW;
            currentCameraMode = 0;
            return;
        }
        curMode = APP_STATE_VIDEO_CAPTURE;
        currentCameraMode = 1;

        mIv_oprate.setImageResource(R.drawable.btn_stop);
        videoCaptureStartBeep.start();
        startMovieRecordingTimer(0,0);
        mIv_selectMode.setEnabled(false);
        mIv_setting.setEnabled(false);
    }

    public int aeeGetRecordingRemainTime()
    {
        return cameraProperties.getRecordingRemainTime();
    }
    /**
     * The rotate command is sent only after the camera has started recording, and iRotate becomes
     * 1 so the stop knows it was sent. On failure currentCameraMode becomes 0.
     */
    private void startToPanoRecord() {
        if (!startMoiveRecording())
        {
            curMode = APP_STATE_VIDEO_PREVIEW;
            currentCameraMode = 0;
            return;
        }
        if(iRotate == 0) {
            AeeApplication.getInstance().fdata.SetRotate();
            AeeApplication.getInstance().fdata.toSendBytes();
            iRotate = (iRotate + 1) % 2;
        }
        curMode = APP_STATE_VIDEO_CAPTURE;
        currentCameraMode = 1;

        mIv_oprate.setImageResource(R.drawable.btn_stop);
        videoCaptureStartBeep.start();
        startMovieRecordingTimer(0,25);
        mIv_selectMode.setEnabled(false);
        mIv_setting.setEnabled(false);


    }
    /**
     * The operate button gets no new icon here. The countdown icons appear from the first tick,
     * and the 12th tick ends the recording.
     */
    private void startTo12SecondRecord() {
        if (!startMoiveRecording())
        {
            curMode = APP_STATE_VIDEO_PREVIEW;
            currentCameraMode = 0;
            return;
        }
        curMode = APP_STATE_VIDEO_CAPTURE;
        currentCameraMode = 1;

        videoCaptureStartBeep.start();
        startMovieRecordingTimer(0,12);
        mIv_oprate.setEnabled(false);
        mIv_selectMode.setEnabled(false);
        mIv_setting.setEnabled(false);
    }
    private boolean startMoiveRecording() {
        return cameraAction.startMovieRecord();
    }


    /**
     * No ticks are scheduled unless the camera reports function 55293 and curMode is already a
     * capture state, so callers must set curMode first. Without ticks neither the time display nor
     * the 12 and 25 second countdowns advance.
     */
    private void startMovieRecordingTimer(int time, final int is12SecondVideo) {
        if (cameraProperties.hasFunction(55293) && time >= 0) {
            if (curMode == APP_STATE_VIDEO_CAPTURE ||
                    curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE ||
                    curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                if (recordingTimer != null) {
                    recordingTimer.cancel();
                    recordingTimer = null;
                }
                lapseTime = time;
                // A daemon timer. Its first tick comes after 1 s and then every second, with
                // lapseTime incremented on the timer thread before each message.
                recordingTimer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        lapseTime += 1;
                        mainHandler.obtainMessage(UPDATE_RECORDING_TIME, lapseTime,is12SecondVideo).sendToTarget();

                    }
                };
                recordingTimer.schedule(timerTask, 1000, 1000);
            }
        }
    }

    private boolean stopPreview(){
        // startPreview draws nothing on this screen, so no preview is left running.
        return true;
    }

    private void startPreview(){
    }

    @Override
    protected void onPause() {
        // Clears the take-off lock and slides the panels back in, so the screen is fully shown
        // when the activity returns.
        bTakeOffLock = false;

        animationTopEnter.start();
        animationBottomEnter.start();
        animationLeftEnter.start();
        isControlsShow = true;
        super.onPause();
    }

    /**
     * A false result stops the library button from leaving this screen.
     */
    private boolean stopMediaStream() {
        return CameraHelper.getInstance().stopMediaStream(panoramaPreviewPlayback.getPreviewClient());
    }

    @Override
    protected void onStop() {
        // Matches the registration in onStart. onRestart re-adds the control view removed here.
        if (wifiSSReceiver != null) {
            unregisterReceiver(wifiSSReceiver);
        }
        ControlLayout.removeView(mControlView);
        super.onStop();
    }

    private void takePicture() {
        cameraAction.capturePhoto();
    }

    /**
     * Run directly by MainHandler, so the capture call happens on the UI thread.
     */
    Runnable TakePhotoTask=new Runnable() {
        @Override
        public void run() {
            takePicture();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key exits once through finishThisActivity. Every key event is consumed, since
        // this returns true for all key codes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                ) {
            if (!isPressBackButton) {
                isPressBackButton = true;
                finishThisActivity();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // If still flying, the land command is sent and the UI thread waits 700 ms before the
        // flight link is disconnected below.
        if(iFlyState==1) {
            AeeApplication.getInstance().fdata.SetFlyDown();
            try {
                TimeUnit.MILLISECONDS.sleep(700);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // finishThisActivity runs again here. Its listener removal is guarded, and any running
        // recording is stopped before disconnecting.
        AeeApplication.getInstance().isPreviewEnter = false;
        finishThisActivity();
        FlightCMDA10.getInstance().disConnect();
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        mainHandler.removeMessages(UPDATE_RECORDING_TIME);
        // The beep players are released last, after every path that could start them has been shut
        // down.
        videoCaptureStartBeep.release();
        stillCaptureStartBeep.release();
        modeSwitchBeep.release();
        super.onDestroy();
    }

    /**
     * Builds the short resolution labels from the first photo and video setting values. The photo
     * label is the first 3 characters of a 14-character value, or else the first 2.
     */
    private void getCameraParams() {
        AeeSettingView view = new AeeSettingView(AeeDroneActivityA10.this, currentCamera);
        List<SettingMenu> photoList = view.getPhotoSettingParams();
        List<SettingMenu> videoList = view.getVideoSettingParams();
        String xx = photoList.get(0).value;
        if (xx.length() == 14) {
            showDefaultPhotoResolution = xx.substring(0, 3);
        } else {
            showDefaultPhotoResolution = xx.substring(0, 2);
        }
        String xx2 = videoList.get(0).value;
        // Worked trace: "1920x1080 30fps" drops its last 3 characters to "1920x1080 30", keeps
        // "1080 30" after the x, and yields "1080p/30fps". A height containing 2160 becomes 4K and
        // one containing 1524 becomes 2.7K.
        xx2 = xx2.substring(0, xx2.length() - 3);
        String xx3 = xx2.split("x")[1];
        String[] xx4 = xx3.split(" ");
        if (xx4[0].contains("2160")) {
            xx4[0] = "4K";
        } else if (xx4[0].contains("1524")) {
            xx4[0] = "2.7K";
        }
        showDefaultVideoResolution = xx4[0] + "p/" + xx4[1] + "fps";
        if (currentCameraMode == 2) {
            tv_resolution.setText(showDefaultPhotoResolution);
        } else {
            tv_resolution.setText(showDefaultVideoResolution);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts. With controls shown, a lift between the top 30 dp band
        // and the bottom 65 dp band hides them. With a 1080 px screen at density 2, that is
        // between y 60 and 950. When they are hidden, any lift shows them again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float uptoY = event.getRawY();

            if (isControlsShow) {


                int topHeight=DensityUtil.dp2px(AeeDroneActivityA10.this, 30.0f);
                int bottomHeight =screenHeigh-DensityUtil.dp2px(AeeDroneActivityA10.this, 65.0f);


                if(uptoY>topHeight&& uptoY<bottomHeight) {
                    animationTopExit.start();
                    animationBottomExit.start();
                    animationLeftExit.start();
                    isControlsShow = false;
                }

            } else {
                animationTopEnter.start();
                animationBottomEnter.start();
                animationLeftEnter.start();
                isControlsShow = true;
            }


        }
        return true;
    }

    /**
     * A new centred popup is built on each tap and kept in selectModePop so the mode rows can
     * dismiss it. Its listeners are attached right after it is shown.
     */
    private void showSelectModePop(){
        View contentView = View.inflate(this, R.layout.a10select_mode_layout, null);

        selectModePop = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        selectModePop.setFocusable(true);
        selectModePop.setOutsideTouchable(true);
        selectModePop.setBackgroundDrawable(new BitmapDrawable());
        selectModePop.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        RelativeLayout rl_photo_mode = (RelativeLayout) contentView
                .findViewById(R.id.rl_photo_mode);
        RelativeLayout rl_video_mode = (RelativeLayout) contentView
                .findViewById(R.id.rl_video_mode);
        RelativeLayout rl_pano_mode = (RelativeLayout) contentView
                .findViewById(R.id.rl_pano_mode);
        RelativeLayout rl_12sec_video_mode = (RelativeLayout) contentView
                .findViewById(R.id.rl_12video_mode);

        initSelectModeListener(rl_photo_mode,rl_video_mode,rl_pano_mode,rl_12sec_video_mode);
    }

    /**
     * The mode rows reuse onClick. The dismiss listener applies whatever currentCameraMode holds,
     * so closing the popup by an outside tap re-applies the current mode. It does nothing while a
     * recording holds the value 1, though the select button is disabled then anyway.
     */
    private void initSelectModeListener(RelativeLayout rl_photo_mode,RelativeLayout rl_video_mode,RelativeLayout rl_pano_mode,RelativeLayout rl_12sec_video_mode) {

        rl_photo_mode.setOnClickListener(this);
        rl_video_mode.setOnClickListener(this);
        rl_pano_mode.setOnClickListener(this);
        rl_12sec_video_mode.setOnClickListener(this);

        selectModePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (currentCameraMode == 2) {
                    showWhichMode(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                    mIv_oprate.setImageResource(R.drawable.btn_operate);
                    changeToPhotoMode();
                } else if (currentCameraMode == 0) {
                    showWhichMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    mIv_oprate.setImageResource(R.drawable.btn_video_mode);
                    changeToNormalVideoMode();
                    SetLed();
                }
                else if (currentCameraMode == 3) {
                    showWhichMode(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    mIv_oprate.setImageResource(R.drawable.btn_video_mode);
                    changeToNormalVideoMode();
                    SetLed();
                }
                else if(currentCameraMode == 4) {
                    showWhichMode(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                    mIv_oprate.setImageResource(R.drawable.count_12);
                    changeToNormalVideoMode();
                    SetLed();
                }
            }
        });
    }

    /**
     * Argument order is photo, video, pano, 12-second, which differs from the field declaration
     * order.
     */
    private void showWhichMode(int photo,int video,int pano,int s12) {
        mIv_photoMode.setVisibility(photo);
        mIv_videoMode.setVisibility(video);
        mIv_panoMode.setVisibility(pano);
        mIv_12sec_videoMode.setVisibility(s12);

    }

    /**
     * Switches the camera to preview mode 1 directly, without the 2000 ms guard in
     * changePhotoMode, and hides the recording-time text and dot.
     */
    private void changeToPhotoMode() {
        mIv_oprate.setImageResource(R.drawable.btn_operate);
        tv_recordingTime.setVisibility(View.INVISIBLE);
        mIv_recordPoint.setVisibility(View.INVISIBLE);
        Tristate tristate = Tristate.FALSE;
        stopPreview();
        changeCameraMode(1, 1);
    }

}
