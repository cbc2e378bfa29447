/*
 * Runs a camera-and-gimbal control screen. It shows a live RTSP preview in a fragment, turns touch
 * drags into gimbal direction commands, and toggles a gimbal lock. It starts single photos,
 * bursts, interval shots and recordings through the ControlCMD singleton. A worker loop started by
 * refreshStatus polls Wi-Fi state about once a second and finishes the screen when the camera link
 * drops. The same loop relays flags that other code sets on the application object (lock state,
 * gimbal error, photo and video start/stop) to the UI through mHandler. refreshData and
 * reFreashCameraData read the camera settings map to fill in resolution, battery, storage counts
 * and card state, while isRecord, selectedMode, selectedType and timeCount are shared by the loop,
 * timers and click handlers.
 */
package com.norveto.zone.activity;

import com.norveto.zone.constants.AeeConstants;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.newplayer.AeePlayFragment;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Params;
import com.norveto.zone.utils.ToastUtil;
import com.lannotix.mobilecam.utils.ConvertTools;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@SuppressWarnings("deprecation")
public class AeeGimbalsActivity extends BaseActivity {

    /**
     * Handled in handleMessage only by setting canSendMessage back to true, which lets the next
     * gated drag command through sendMsgToGimbal.
     */
    public static final int GIMBAL_CONTROL = 32813;
    /**
     * Posted 120 ms after a tap on the settings icon; handleMessage then opens the settings
     * activity with the current mode.
     */
    private static final int GET_SETTINGS = 32808;
    /**
     * Posted one second after a player error, once the video view has been hidden.
     */
    private final int MSG_REFRESH = 101;
    /**
     * Position at ACTION_DOWN. Each move is measured from here rather than from the previous move,
     * so a drag keeps giving the same direction until the finger lifts.
     */
    private float downX;
    private float downY;
    /**
     * Gimbal warning popup. It is set back to null when either dialog button is pressed or a 1799
     * message arrives, and showWarnDialog builds a new one whenever it is null.
     */
    private PopupWindow pb;
    private ImageView iv_backcenter;
    private ImageView iv_takemyself;
    private ImageView iv_gimballock;
    private ImageView iv_horizontalscroll;
    private LinearLayout seekBar_layout;
    private ImageView iv_add;
    private ImageView iv_reduce;
    private SeekBar gimbal_seekbar;
    private boolean swipeToggle = false; // 斜向滑动时交替发送两个方向指令的开关
    /**
     * Static so the static gimbalHandler can write to it. It holds the label from the most recent
     * initView call.
     */
    private static TextView resolution;

    /**
     * 收到分辨率变化时更新当前照片/录像分辨率
     */
    public static Handler gimbalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String value = (String) msg.obj;
            if (currentMode == 0) {
                if (value.contains("M")) {
                    currentPhotoResolution = value.substring(0, value.length() - 16);
                } else {
                    currentVideoResolution = AppUtil.getVideoResolution(value);
                    resolution.setText(currentVideoResolution);
                }
            } else if (value.contains("M")) {
                currentPhotoResolution = value.substring(0, value.length() - 16);
                resolution.setText(currentPhotoResolution);
            } else {
                currentVideoResolution = AppUtil.getVideoResolution(value);
            }
        }
    };
    private TextView videoTime;
    private ImageView recordPoint;
    private ImageView wifiSignal;
    private ImageView battery;
    private ImageView photoMode;
    private ImageView videoMode;
    private ImageView operate;
    private ImageView libary;
    /**
     * Seconds shown on the record clock. Timer threads add to it, and the UI thread resets or sets
     * it.
     */
    private int timeCount = 0;
    /**
     * At most one timer runs. Every start path creates one only when this is null, so repeated
     * start signals do not double the count.
     */
    private Timer timer;
    private TimerTask timerTask;
    protected String recordTimes;
    private String dvBat;
    private String surplusvideoTimes;
    private String currentResolution;
    /**
     * Mirrors the lock icon. It is flipped by taps and set by GIMBAL_LOCK, 1798 and 1799 messages
     * and by the warning dialog.
     */
    private boolean isGimballock = false;
    private boolean gimbalControllToStart = false;
    private boolean isGimbalControllToStop = false;
    /**
     * Gate for the three-argument sendMsgToGimbal. It is cleared on each send, and set again by
     * GIMBAL_CONTROL, touch down or up, or a "0" parameter.
     */
    private boolean canSendMessage = true;
    private FrameLayout frameSurface;
    /**
     * 主界面跳转到此界面为true,反之为false
     */
    private boolean isMainEnter;
    private AeePlayFragment mFragment;
    private View mRootView;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Checked by the add and reduce buttons; the code here only assigns it at its declaration.
     */
    private boolean canSendMsg = true;

    /**
     * Message code for the reply to initData's request; arg1 carries the reply's rval.
     */
    private static final int GIMBAL_LOCK = 0x21;
    /**
     * First character of the get_dv_fs reply. '1' means the card is full and '2' means there is no
     * card; it keeps its last value when a reply is empty or missing.
     */
    private char sdFullFlag;
    private TextView tv_warn;
    private LinearLayout rightFrame;
    private RelativeLayout rl_gimbalFourBtn;
    private TextView tv_warn_error;
    private TextView tv_sure;
    private TextView tv_cancel;
    private boolean isFirstError = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRootView = View.inflate(this, R.layout.activity_camera, null);
        setContentView(mRootView);
        initView();
        initData();
        initListener();
    }
    
    private void initView() {
        rl_gimbalFourBtn = (RelativeLayout) findViewById(R.id.rl_gimbal);
        // The four-button gimbal panel is shown. The horizontal-scroll button is hidden but still
        // gets a click listener in initListener.
        rl_gimbalFourBtn.setVisibility(View.VISIBLE);
        iv_backcenter = (ImageView) findViewById(R.id.iv_backcenter);
        iv_takemyself = (ImageView) findViewById(R.id.iv_takemyself);
        iv_gimballock = (ImageView) findViewById(R.id.iv_gimballock);
        iv_horizontalscroll = (ImageView) findViewById(R.id.iv_horizontalscroll);
        iv_horizontalscroll.setVisibility(View.GONE);
        seekBar_layout = (LinearLayout) findViewById(R.id.gimbal_sb_layout);
        iv_add = (ImageView) findViewById(R.id.add);
        iv_reduce = (ImageView) findViewById(R.id.reduce);
        gimbal_seekbar = (SeekBar) findViewById(R.id.gimbal_sb);
        
        ImageView iv_home = (ImageView) findViewById(R.id.iv_cam_home);
        resolution = (TextView) findViewById(R.id.tv_cam_resolution);
        videoTime = (TextView) findViewById(R.id.tv_video_time);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        recordPoint = (ImageView) findViewById(R.id.record_point);
        wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
        battery = (ImageView) findViewById(R.id.iv_camera_battery);
        ImageView iv_setting = (ImageView) findViewById(R.id.iv_camera_setting);
        ImageView cack = (ImageView) findViewById(R.id.iv_cam_cack);
        iv_home.setOnClickListener(this);
        iv_setting.setOnClickListener(this);

        rightFrame = (LinearLayout) findViewById(R.id.right_frame);
        photoMode = (ImageView) findViewById(R.id.iv_photo_mode);
        videoMode = (ImageView) findViewById(R.id.iv_video_mode);
        operate = (ImageView) findViewById(R.id.iv_operate);
        libary = (ImageView) findViewById(R.id.iv_libary);
        photoMode.setOnClickListener(this);
        videoMode.setOnClickListener(this);
        operate.setOnClickListener(this);
        libary.setOnClickListener(this);
        cack.setOnClickListener(this);
        frameSurface = (FrameLayout) findViewById(R.id.rtsp_surface);
        // Loads the preview fragment into rtsp_surface, which must already be in the layout when
        // the transaction commits.
        OpenRtsp();
    }

    private void OpenRtsp() {
        // The host comes from AeeConstants.host, which is given a fallback literal.
        String url = "rtsp://" + AeeConstants.host("192.168.42.1") + "/live";
        mFragment = AeePlayFragment.newInstance(url);
        // On a playback error the video view is hidden and MSG_REFRESH is posted after one second.
        // Returning false reports the error as not handled to the player.
        mFragment.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mFragment.mVideoView.setVisibility(View.GONE);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_REFRESH;
                mHandler.sendMessageDelayed(msg, 1000);
                return false;
            }
        });

        // replace swaps out any fragment already in rtsp_surface. The four animations cover enter,
        // exit, pop-enter and pop-exit.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.rtsp_surface, mFragment).commit();
    }
    
    private void initData() {
        // Defaults to false when the extra is missing. It decides whether an in-progress recording
        // found at first load starts the local clock.
        isMainEnter = getIntent().getBooleanExtra("isMainEnter", false); 
        // Asks the camera for its state with request code 1800 and the session token. The reply
        // arrives in a callback, so its rval is handed to mHandler as a GIMBAL_LOCK message
        // instead of touching views there.
        SendMsg sendMsg = new SendMsg(1800, AeeApplication.getInstance().token,
                null, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

            @Override
            public void returnInfo(Object returnMsg) {
                ReceiveMsg receiveMsg = (ReceiveMsg) returnMsg;
                if (receiveMsg != null) {
                    int flag = receiveMsg.getRval();

                    Message msg = mHandler.obtainMessage(GIMBAL_LOCK, flag, 0);
                    mHandler.sendMessage(msg);

                }

            }
        }, sendMsg);
    }

    private void initListener() {
        iv_backcenter.setOnClickListener(this);
        iv_takemyself.setOnClickListener(this);
        iv_gimballock.setOnClickListener(this);
        iv_horizontalscroll.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_reduce.setOnClickListener(this);
    }
    
    /**
     * Posted 880 ms after onResume; handleMessage answers it by starting the status loop.
     */
    private static final int GET_ALL_SETTINGS = 32810;
    
    /**
     * Upper bound for file counts parsed in reFreashCameraData. Any larger value is replaced by 0.
     */
    public final int MAX_FILE_NUM = 60000;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GIMBAL_LOCK:
                // An rval of 0 or 2 shows the unlocked icon and 1 shows the locked one. An rval of
                // 3 marks a gimbal error on the application object and opens the warning dialog;
                // other values change nothing.
                switch (msg.arg1) {
                    case 0:
                        isGimballock = false;
                        iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                        break;
                    case 1:
                        iv_gimballock.setImageResource(R.drawable.gimballock_n);
                        isGimballock = true;
                        break;
                    case 2:
                        isGimballock = false;
                        iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                        break;
                    case 3:
                        AeeApplication.getInstance().gimbalError = true;
                        showWarnDialog();
                        break;
                    default:
                        break;
                }
                break;
            // Reset the shared flag to 0 so the status loop relays this lock state only once.
            case 1798:
                AeeApplication.getInstance().gimbalLockStateFlag = 0;
                iv_gimballock.setImageResource(R.drawable.gimballock_n);
                isGimballock = true;
                
                break;
            // Unlock confirmation: the flag is reset as for 1798, and any open warning popup is
            // closed and released.
            case 1799:
                AeeApplication.getInstance().gimbalLockStateFlag = 0;
                isGimballock = false;
                iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                if (pb != null) {
                    pb.dismiss();
                    pb = null;
                }

                break;
            // Posted 2800 ms after a single shot or 5200 ms after a burst. It restores the
            // controls that were disabled and dimmed when the shot started.
            case 32773://停止拍照
                if (mFragment != null) {
                    mFragment.onPause();
                }
                operate.setImageResource(R.drawable.btn_operate);
                operate.setEnabled(true);
                photoMode.setEnabled(true);
                videoMode.setEnabled(true);
                libary.setEnabled(true);
                rightFrame.setAlpha(1.0f);
                // After a burst (selectedType 2) the view-finder is reset before the preview
                // resumes.
                if (selectedType == 2) {
                    ControlCMD.getInstance().ResetVF();
                }
                if (mFragment != null) {
                    mFragment.onResume();
                }
                break;
            case GET_ALL_SETTINGS:
                refreshStatus();
                break;
            case GET_SETTINGS:
                Intent intent = new Intent();
                // currentMode tells the settings screen whether video (0) or photo (1) was last
                // chosen.
                intent.putExtra("currentMode", currentMode);
                intent.putExtra("currentProduct",1);
                intent.setClass(AeeGimbalsActivity.this, AeeGimbalsSettingActivity.class);
                startActivity(intent);
                break;
            case GIMBAL_CONTROL:
                canSendMessage = true;
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Static, so it keeps its value across instances. 0 is video and 1 is photo; it is read by
     * gimbalHandler and passed to settings.
     */
    private static int currentMode;

    @Override
    protected void onResume() {
        System.out.println("onresume");
        cameraBreak = false;
        isFirst = true;
        ControlCMD.getInstance().ResetVF();
        ToastUtil.showInfo(R.string.preview_loading, true);
        mHandler.sendEmptyMessageDelayed(GET_ALL_SETTINGS, 880);
        if (mFragment != null) {
            mFragment.onResume();
        }
        super.onResume();
    }
    
    /**
     * Cleared by onPause and on Wi-Fi loss to end the polling loop after its current pass.
     */
    private boolean isRunListen;
    /**
     * Each refreshStatus call takes a new value, so any older loop thread sees a mismatch and
     * exits. Only the newest loop keeps running after repeated resumes.
     */
    private volatile int listenGeneration;
    
    /**
     * 刷新状态
     */
    private void refreshStatus() {
        // Starts one polling thread. Each pass checks the camera link and relays pending photo and
        // video events, plus lock and error flags, to the UI. It loads settings while isFirst is
        // set, refreshes the icons, then sleeps one second.
        isRunListen = true;
        final int generation = ++listenGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Exits when onPause clears isRunListen or when a newer refreshStatus call bumps
                // listenGeneration.
                while (isRunListen && generation == listenGeneration) {
                    try {
                        // 获取WiFi服务
                        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                        // 获取当前连接的WiFi信息
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // 获取wifi信号相对手机的强度
                        wifiRssi = wifiInfo.getRssi();
                        int ipAddress = wifiInfo.getIpAddress();

                        if (!strLastIp.equalsIgnoreCase(getCameraIp(ipAddress))) {
                            strLastIp = getCameraIp(ipAddress);// 保存本次的IP地址
                            if (!isCameraIP(ipAddress)) {
                                cameraBreak = true;
                            } else {
                                cameraBreak = false;
                            }
                        }
                        
                        // Leaving the camera subnet marks both connection flags false, closes the
                        // screen and ends this loop at once.
                        if (cameraBreak) {// 相机断开，退出界面并结束监听
                            AeeApplication.getInstance().isConnectCamera = false;
                            AeeApplication.getInstance().isConnect = false;
                            finish();
                            break;
                        } else {
                            // An RSSI of -200 is treated as Wi-Fi lost. The token is set to -1000
                            // and the loop stops on its next condition check.
                            if (wifiRssi == -200) {// 如果wifi断开，断开与相机的连接并退出
                                AeeApplication.getInstance().isConnect = false;
                                AeeApplication.getInstance().token = -1000;
                                isRunListen = false;
                                finish();
                            } else {
                                // Another component stores 1798 or 1799 in gimbalLockStateFlag. It
                                // is forwarded as a message whose what equals that code, and an
                                // unlock (1799) also clears a pending gimbal error so the dialog
                                // is not shown again.
                                if (AeeApplication.getInstance().gimbalLockStateFlag == 1798 || AeeApplication.getInstance().gimbalLockStateFlag == 1799) {
                                    if (AeeApplication.getInstance().gimbalError && AeeApplication.getInstance().gimbalLockStateFlag == 1799) {
                                        AeeApplication.getInstance().gimbalError = false;
                                    }
                                    mHandler.sendEmptyMessage(AeeApplication.getInstance().gimbalLockStateFlag);
                                }
                                
                                // While gimbalError stays true this runs every pass. After Cancel
                                // (which leaves the flag set) the dialog reappears on the next
                                // pass.
                                if (AeeApplication.getInstance().gimbalError) {
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            showWarnDialog();
                                        }
                                    });
                                }
                                
                                // Only one of the photoToken, videoStart and videoStop events is
                                // handled per pass, in that order. Each one's flag is cleared only
                                // after a 280 ms pause.
                                if (AeeApplication.getInstance().photoToken) {
                                    mHandler.post(new Runnable() {

                                        public void run() {
                                            Toast.makeText(AeeGimbalsActivity.this, getResources().getString(R.string.photo_taking), Toast.LENGTH_LONG).show();
                                            if (AeeApplication.getInstance().isFastShotMode) {
                                                photoMode.setImageResource(R.drawable.btn_burst_h);
                                            } else {
                                                photoMode.setImageResource(R.drawable.btn_photo_h);
                                            }
                                            operate.setImageResource(R.drawable.operate_pressed);
                                            videoMode.setImageResource(R.drawable.btn_record_n);
                                            // selectedType is forced to 1 only when the screen was
                                            // not already in photo mode, so an existing burst or
                                            // interval type is kept.
                                            if (selectedMode != 1) {
                                                selectedType = 1;
                                            }
                                            selectedMode = 1;
                                            rightFrame.setAlpha(0.5f);
                                            operate.setEnabled(false);
                                            photoMode.setEnabled(false);
                                            videoMode.setEnabled(false);
                                            libary.setEnabled(false);
                                            resolution.setText(currentPhotoResolution);
                                        }
                                    });
                                    TimeUnit.MILLISECONDS.sleep(280);
                                    // The same 2800 ms reset used after a tapped single shot
                                    // re-enables the controls.
                                    mHandler.sendEmptyMessageDelayed(32773, 2800);
                                    AeeApplication.getInstance().photoToken = false;
                            } else if (AeeApplication.getInstance().videoStart) {
                                isGimbalControllToStop = false;
                                gimbalControllToStart = true;
                                // The first tick runs 100 ms after scheduling. It shows timeCount
                                // before adding one, so the clock reads 00:00:00, then 00:00:01 a
                                // second later.
                                if (timer == null) {
                                    timer = new Timer();
                                    timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    videoTime.setText(ConvertTools.secondsToHours(timeCount));
                                                }
                                            });
                                            timeCount += 1;
                                        }
                                    };
                                    timer.schedule(timerTask, 100, 1000);
                                }
                                mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                        photoSelected = false;
                                        isRecord = true;
                                        operate.setImageResource(R.drawable.btn_stop);
                                        videoMode.setImageResource(R.drawable.btn_record_h);
                                        photoMode.setImageResource(R.drawable.btn_photo_n);
                                        selectedMode = 0;
                                        selectedType = 0;
                                        photoMode.setEnabled(false);
                                        videoMode.setEnabled(false);
                                        libary.setEnabled(false);
                                        resolution.setText(currentVideoResolution);
                                     
                                }
                                });
                                TimeUnit.MILLISECONDS.sleep(280);
                                AeeApplication.getInstance().videoStart = false;
                            } else if (AeeApplication.getInstance().videoStop) {
                                gimbalControllToStart = false;
                                isGimbalControllToStop = true;

                                if (timer != null) {
                                    timer.cancel();
                                    timerTask.cancel();
                                    timer = null;
                                    timerTask = null;
                                }
                                mHandler.post(new Runnable() {
                                     @Override
        public void run() {
                                            photoSelected = false;
                                            isRecord = false;
                                            operate.setImageResource(R.drawable.btn_video_mode);
                                            selectedMode = 0;
                                            selectedType = 0;
                                            photoMode.setEnabled(true);
                                            videoMode.setEnabled(true);
                                            libary.setEnabled(true);
                                            resolution.setText(currentVideoResolution);
                                            videoTime.setText("00:00:00");
                                            timeCount = 0;
                                           
                                        }
                                    });
                                TimeUnit.MILLISECONDS.sleep(280);
                                AeeApplication.getInstance().videoStop = false;
                                
                            }
                            // Until the posted update in refreshData clears isFirst, each pass
                            // starts another settings fetch.
                            if (isFirst) {
                                refreshData();
                            }
                            // When not recording, the clock text is forced back to 00:00:00 before
                            // the icons refresh.
                            if (isRecord) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        rerfeshWifi();
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        videoTime.setText("00:00:00");
                                        rerfeshWifi();
                                    }
                                });
                            }
                            TimeUnit.SECONDS.sleep(1);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        SystemClock.sleep(1000);
                    }
                }

            }
        }).start();
    }

    /**
     * The popup is built once and kept in pb, then shown centred over the root view. The button
     * listeners are set again on every call, so they always act on the current pb.
     */
    private void showWarnDialog() {
                if (pb == null) {
                    View inflate = View.inflate(this, R.layout.dialog_warning, null);
                    tv_warn_error = (TextView) inflate.findViewById(R.id.warn_tv);
                    tv_sure = (TextView) inflate.findViewById(R.id.sure_tv);
                    tv_cancel = (TextView) inflate.findViewById(R.id.cancel_tv);
                    tv_warn_error.setText(R.string.gimbal_error);
                    tv_sure.setText(R.string.sure);
                    tv_cancel.setText(R.string.cancel);
                    pb = new PopupWindow(inflate, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    pb.setOutsideTouchable(true);
                    pb.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pb.setFocusable(true);
                    pb.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(this, 0), 0);
                } else {
                    pb.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(this, 0),
                            0);
                }
                // Confirming clears the error and sends parameter "64" with return code 1799 on a
                // worker thread. The icon and isGimballock are set to unlocked at once.
                tv_sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pb.dismiss();
                        pb = null;
                        AeeApplication.getInstance().gimbalError = false;
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token,
                                "64", 1799);
                        iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                        isGimballock = false;
                    }
                });
                // Cancel only hides the popup. gimbalError stays set, so the status loop shows it
                // again.
                tv_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pb.dismiss();
                        pb = null;
                    }
                });
    }

    /**
     * Runs getAllCameraSettings off the UI thread. Only on success does it read battery, remaining
     * video time and resolution, and it takes the second space-separated token of get_dv_info as
     * the gimbal version (for "a b c" that is "b").
     */
    protected void refreshData() {
       
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean boo = ControlCMD.getInstance().getAllCameraSettings();
                if (boo) {
                    Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
                    if (cameraSettingMap != null) {
                        dvBat = cameraSettingMap.get("get_dv_bat");
                        surplusvideoTimes = cameraSettingMap.get("video_time");
                        currentResolution =cameraSettingMap.get("video_resolution");
                        String dvInfo = cameraSettingMap.get("get_dv_info");
                        if (!TextUtils.isEmpty(dvInfo)) {
                            StringBuilder sBuilder = new StringBuilder();
                            String[] split = dvInfo.split(" ");
                            sBuilder.append(split[1]);
                            AeeApplication.getInstance().gimbalVersion = sBuilder.toString();
                        }

                    }

                    // View work is posted to the UI thread; isFirst is cleared there, after the
                    // first full update.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            reFreashCameraData(isFirst);
                            rerfeshWifi();
                            isFirst = false;
                        }
                    });
                }
                
            }
        }).start();
    }

    /**
     * Reads the settings map on the UI thread. On the first call it restores recording or interval
     * state from appStatus. It then parses storage numbers for the current selectedType and
     * derives the card-full and no-card flags. Any exception, including a missing key, skips the
     * rest of the update.
     */
    private void reFreashCameraData(boolean isFirst) {
        try 
        {
            Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
            String get_dv_fs = cameraSettingMap.get("get_dv_fs");
            // get_dv_fs is split on spaces. Index 1 is parsed for video, 2 and 4 for photo counts,
            // and 3 for the video-mode photo count.
            String[] fileSystem = get_dv_fs.split(" ");
            String vResolution = cameraSettingMap.get("video_resolution");
            photoSize = cameraSettingMap.get("photo_size");
            String videoFovs = cameraSettingMap.get("video_fov");
            // The photo resolution keeps photo_size minus its last 16 characters, matching
            // gimbalHandler.
            String Resolution = photoSize.substring(0,photoSize.length() - 16);
            currentPhotoResolution = Resolution;
            
            if (null != cameraSettingMap) {
                if (isFirst) {
                    // appStatus 3 restores interval shooting, so the operate button acts as a stop
                    // for continuous shots.
                    if (AeeApplication.getInstance().appStatus == 3) {
                        isContinuous = true;
                        isContinuousSelect = true;
                        selectedMode = 1;
                        selectedType = 3;
                    } else {
                        isContinuous = false;
                    }

                    // appStatus 2 means a recording is already running. The elapsed time is
                    // fetched as a video_time command on a worker thread, and the operate button
                    // shows stop at once.
                    if (AeeApplication.getInstance().appStatus == 2) {
                        isRecord = true;
                        selectedMode = 0;
                        selectedType = 0;
                        new Thread() {
                            public void run() {
                                String itemname="录像计时";
                                int sendwaytype=1;
                                String token=null;
                                String cmd="video_time";
                                int type=21;
                                SendMsg msg =new SendMsg(itemname,sendwaytype,token,cmd,type);
                                ReceiveMsg mReceiveMsg = ControlCMD.getInstance().cmd(msg);
                                if(mReceiveMsg != null && mReceiveMsg.getRval() >= 0 && mReceiveMsg.getType().equals("video_time"))
                                {
                                    recordTimes = mReceiveMsg.getParam().toString();
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            videoTime.setText(recordTimes);
                                            //获取当前录像时间(s)
                                            String[] timeStr = recordTimes.split(":");
                                            // Converts HH:MM:SS to seconds; for example "01:02:03"
                                            // gives 3 + 2*60 + 1*3600 = 3723.
                                            timeCount = Integer.parseInt(timeStr[2]) + Integer.parseInt(timeStr[1])*60 + Integer.parseInt(timeStr[0])*60*60;
                                            // The clock only counts on locally when the screen was
                                            // opened from the main screen. Here each tick adds one
                                            // before displaying, so the first shown value is the
                                            // fetched time plus one.
                                            if (isMainEnter) {
                                                if (timer == null) {
                                                    timer = new Timer();
                                                    timerTask = new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            timeCount += 1;
                                                            runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    videoTime.setText(ConvertTools.secondsToHours(timeCount));
                                                                }
                                                            });
                                                        }
                                                    };
                                                    timer.schedule(timerTask, 1000, 1000);
                                                }
                                            }
                                        }
                                    });
                                }

                            };
                        }.start();
                        
                        operate.setImageResource(R.drawable.btn_stop);
                    }
                }
                try {
                    // selectedType is 0 for video, 1 single shot, 2 burst and 3 interval, as set
                    // by the onClick* mode methods.
                    switch (selectedType) {
                    case 0:

                        if (vResolution.contains("3840x2160 30P")) {
                            currentVideoResolution = AppUtil.getVideoResolution(vResolution);
                        }else if (vResolution.contains("3840x2160 25P")) {
                            currentVideoResolution = AppUtil.getVideoResolution(vResolution);
                        }else{
                            currentVideoResolution = AppUtil.getVideoResolution(vResolution);
                        }
                        resolution.setText(currentVideoResolution);
                        int ileftminutes=0;
                        int iphotos=0;
                        try
                        {
                            // A missing or non-numeric field yields 0 minutes instead of ending
                            // the update.
                            ileftminutes = Integer.parseInt(fileSystem[1]);
                        }catch(Exception ee){
                            ee.printStackTrace();
                            ileftminutes=0;
                        }
                        // 解析失败时按0处理
                        try
                        {
                            // The video-mode photo count needs at least four fields. For example
                            // "x 120 5 42" gives 120 minutes and 42 photos.
                            if(fileSystem.length>3)
                            {
                                String temp =getformat(fileSystem[3]);
                                iphotos=Integer.parseInt(temp);
                            }
                            else
                                iphotos =0;
                        }
                        catch(Exception ee)
                        {
                            ee.printStackTrace();
                            iphotos=0;
                        }
                        
                        if(iphotos>MAX_FILE_NUM)
                            iphotos=0;
                        iVideoMinute=ileftminutes;
                        ipics=iphotos;
                        break;
                    case 1:

                        resolution.setText(currentPhotoResolution);
                        int iphotosize = 0;
                        try{
                            if(fileSystem.length>2)
                            {
                                iphotosize = Integer.parseInt(getformat(fileSystem[2]));
                            }else
                                iphotosize = 0;

                        }catch(Exception ee){
                            ee.printStackTrace();
                            iphotosize = 0;
                        }
                        iPhotoFiles = iphotosize;

                        // getformat pads to four digits and parseInt reads the same number back,
                        // so "7" becomes "0007" and then 7; non-numeric text throws and counts as
                        // 0.
                        int ileftimages;
                        try
                        {
                            if(fileSystem.length > 4)
                            {
                                String temp = getformat(fileSystem[4]);
                                ileftimages = Integer.parseInt(temp);
                            }
                            else
                                ileftimages=0;
                        }
                        catch(Exception ee)
                        {
                            ileftimages=0;
                        }
                        if(ileftimages>MAX_FILE_NUM)
                            ileftimages=0;

                        ipics = ileftimages;

                        // The single-shot and interval counts are also published to the
                        // application object.
                        AeeApplication.getInstance().iCurrentNum = ipics;
                        AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                        break;
                    case 2:
                        resolution.setText(currentPhotoResolution);
                        int iphots=0;
                        int iremainpics = 0;

                        // 解析失败时按0处理
                        try
                        {
                            // Both counts are read only when all five fields exist. If either
                            // parse fails, both fall back to 0.
                            if(fileSystem.length>4)
                            {
                                iphots=Integer.parseInt(getformat(fileSystem[2]));
                                iremainpics=Integer.parseInt(getformat(fileSystem[4]));
                            }
                            else
                            {
                                iphots =0;
                                iremainpics =0;
                            }
                        }
                        catch(Exception ee)
                        {
                            iphots=0;
                            iremainpics=0;
                        }

                        iPhotoFiles = iphots;

                        if(iremainpics>MAX_FILE_NUM)
                            iremainpics=0;

                        ipics = iremainpics;
                        break;
                    case 3:
                        resolution.setText(currentPhotoResolution);
                     
                        // No local try here, so a bad field jumps to the outer catch. iPhotoFiles
                        // and ipics then keep their previous values.
                        if (fileSystem.length>4) {
                            iPhotoFiles = Integer.parseInt(getformat(fileSystem[2]));
                            ipics = Integer.parseInt(getformat(fileSystem[4]));
                            if(ipics>MAX_FILE_NUM)
                                ipics=0;
                        }else{
                            iPhotoFiles=0;
                            ipics =0;
                        }
                        
                        AeeApplication.getInstance().iCurrentNum = ipics;
                        AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                        break;
                    default:
                        break;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The card is empty (bNoCard) unless both iPhotoFiles and iVideoMinute are at
                // least 2 or ipics is at least 2. It is full only when that pair check fails and
                // ipics exceeds 10. For example, iPhotoFiles 1 with ipics 50 sets bCardFull, while
                // iPhotoFiles 1 with ipics 0 sets bNoCard.
                if (((iPhotoFiles >= 2) && (iVideoMinute >= 2)) || (ipics >= 2)) {
                    if (((iPhotoFiles >= 2) && (iVideoMinute >= 2)) || (ipics <= 10)) {
                        AeeApplication.getInstance().bCardFull = false;
                        AeeApplication.getInstance().bNoCard = false;
                    } else {
                        AeeApplication.getInstance().bCardFull = true;
                        AeeApplication.getInstance().bNoCard = false;
                    }
                } else {
                    AeeApplication.getInstance().bNoCard = true;
                    AeeApplication.getInstance().bCardFull = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * 方法功能：把数字字符串格式化为至少四位、前面补0的字符串
     * @param temSt
     * @return
     */
    private String getformat(String temSt)
    {
        int teg=Integer.parseInt(temSt);
        String temp="%04d";
        temp = String.format(temp,teg);
        return temp;
    }
    private void rerfeshWifi() {

        try {
          // If dvBat is null or not numeric, parseInt throws and the record dot and Wi-Fi icon are
          // not updated on this call. A negative level leaves the battery icon unchanged.
          int level = Integer.parseInt(dvBat);
          
          // Battery ranges: 90 and up is full, 75–89 is level 3, 26–74 is level 2, 6–25 is level
          // 1, 1–5 is level 0, and exactly 0 shows charging.
          if (level >=90) {
              battery.setImageResource(R.drawable.icn_battery_100);
          } else if (level < 90 && level >= 75) {
              battery.setImageResource(R.drawable.battery_3);
          }  else if (level < 75 && level > 25) {
              battery.setImageResource(R.drawable.battery_2);
          }  else if (level <= 25 && level > 5) {
              battery.setImageResource(R.drawable.battery_1);
            
          }  else if (level <= 5 && level > 0) {
              battery.setImageResource(R.drawable.battery_0);
              
          } else if(level == 0) {
              battery.setImageResource(R.drawable.battery_charge);
          }

            // While recording, the red dot fades between full and 55% opacity every 800 ms with no
            // end. Otherwise the clock resets and the dot is hidden.
            AlphaAnimation animation = new AlphaAnimation(1.0F, 0.55F);
            if (isRecord) {
                recordPoint.setVisibility(View.VISIBLE);
                animation.setDuration(800);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                recordPoint.startAnimation(animation);
            } else {
                videoTime.setText("00:00:00");
                recordPoint.clearAnimation();
                recordPoint.setVisibility(View.INVISIBLE);
            }
            /* refresh signal strength */
            if (wifiRssi >= -50 && wifiRssi <= 0) { // best signal
                wifiSignal.setImageResource(R.drawable.wifi_3);
            } else if (wifiRssi >= -70 && wifiRssi < -50) { // better signal
                wifiSignal.setImageResource(R.drawable.wifi_2);
            } else if (wifiRssi >= -100 && wifiRssi < -70) { // good signal
                wifiSignal.setImageResource(R.drawable.wifi_1);
            } else if (wifiRssi < -100) { // poor signal
                wifiSignal.setImageResource(R.drawable.wifi_0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * True while interval shooting runs. It blocks mode changes, the library, settings and the
     * back key.
     */
    private boolean isContinuous;
    
    /**
     * Last RSSI read by the status loop, used by rerfeshWifi for the signal icon.
     */
    private int wifiRssi;
    /**
     * 是否连接相机产生变化
     */
    private boolean cameraBreak = false;
    
    public String strLastIp = "0.0.0.0";
    
    // 获取WIFI网络的Ip地址
    public String getCameraIp(int ipAddress) {

        if (ipAddress == 0) {
            return "0.0.0.0";
        }
        String ipString = (ipAddress & 0xFF) + "." + 
                       ((ipAddress >> 8) & 0xFF) + "." + 
                       ((ipAddress >> 16) & 0xFF)+ "."
                       +(ipAddress >> 24 & 0xFF);

        return ipString;
    }

    //判断WIFI网络的Ip地址是否属于相机
    public boolean isCameraIP(int ipAddress) 
    {

        if (ipAddress == 0) {
            return false;
        }
        String ipString = (ipAddress & 0xFF) + "." + 
                       ((ipAddress >> 8) & 0xFF) + "." + 
                       ((ipAddress >> 16) & 0xFF)+ "."
                       +(ipAddress >> 24 & 0xFF);

        if( ipString.contains("192.168.42"))
        return true;
        
        return false;
    }

    /**
     * Set by onResume and cleared by onPause or after the first settings update. While true, the
     * loop fetches settings and reFreashCameraData restores the running state.
     */
    private boolean isFirst = false;

    /**
     * Static so the static gimbalHandler can update them; they keep their last values across
     * screen instances.
     */
    private static String currentVideoResolution;
    private static String currentPhotoResolution;
    private String photoSize;
    /**
     * Only the first photo-mode tap recomputes the photo resolution from photoSize.
     */
    private boolean isFirstSelected = true;
    private PopupWindow photoPop;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private boolean photoSelected = false;
    
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isFirst = false;
            isRunListen = false;
            if (mFragment != null)
                mFragment.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkSDFull already waits 288 ms for the reply; this adds 400 ms more on the calling thread
     * before reading sdFullFlag. It returns false and shows a toast when the card is full or
     * missing.
     */
    private boolean showSDCardWarn() {
        checkSDFull();
        try {
            TimeUnit.MILLISECONDS.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (sdFullFlag == '1') {
            Toast.makeText(this, getResources().getString(R.string.card_full), Toast.LENGTH_SHORT).show();
            return false;
        } else if (sdFullFlag == '2') {
            Toast.makeText(this, getResources().getString(R.string.no_sdCard), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true and shows a toast when the cached flags from reFreashCameraData report a full
     * or missing card.
     */
    private boolean stopOperate() {
        if (AeeApplication.getInstance().bCardFull) {
            ToastUtil.showInfo(R.string.card_full, true);
            return true;
        }
        if (AeeApplication.getInstance().bNoCard) {
            ToastUtil.showInfo(R.string.no_sdCard, true);
            return true;
        }
        return false;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backcenter:
                // Re-centre command with parameter "16"; like all gated drag commands it is
                // dropped while canSendMessage is false.
                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "16");
                break;
            case R.id.iv_takemyself:
                break;
            // The icon and isGimballock change at once without waiting for the reply. The lock
            // ("32") and unlock ("64") requests run on a worker thread with return codes 1798 and
            // 1799.
            case R.id.iv_gimballock:
                if (!isGimballock) {//如果处于没锁的状态
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "32", 1798);
                    iv_gimballock.setImageResource(R.drawable.gimballock_n);
                } else {//如果处于锁的状态
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "64", 1799);
                    iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                }
                isGimballock = !isGimballock;
                break;
            case R.id.iv_horizontalscroll:
                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "64");
                break;
            case R.id.add:
                int m = gimbal_seekbar.getProgress();
                // Steps the slider by one, kept within 0 to 63.
                if (canSendMsg && m != 63) {
                    gimbal_seekbar.setProgress(m + 1);
                }
                break;
            case R.id.reduce:
                int n = gimbal_seekbar.getProgress();
                if (canSendMsg && n != 0) {
                    gimbal_seekbar.setProgress(n - 1);
                }
                break;
            case R.id.iv_cam_home:
                AeeApplication.getInstance().returnToProductActivity();;
                break;
            case R.id.iv_cam_cack:
                finish();
                break;
            case R.id.iv_libary:
                // The media library cannot be opened during a recording or interval shooting.
                if (isRecord){
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                    return;
                } else if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                    return;
                } else {
                    Intent lIntent = new Intent();
                    lIntent.setClass(getBaseContext(), SelectLibraryActivity.class);
                    startActivity(lIntent);
                }
                break;
            case R.id.iv_operate:
                // In interval mode the button toggles shooting. Stopping waits 300 ms and then 1 s
                // on the UI thread between commands before re-enabling the controls. Starting
                // checks the card first and leaves the warning text visible.
                if (isContinuousSelect) {
                    if (isContinuous) {
                        tv_warn.setVisibility(View.GONE);
                        operate.setEnabled(false);
                        operate.setClickable(false);
                        ControlCMD.getInstance().stopContinus();
                        try {
                            TimeUnit.MILLISECONDS.sleep(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ControlCMD.getInstance().ResetVF();
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        photoMode.setEnabled(true);
                        videoMode.setEnabled(true);
                        libary.setEnabled(true);
                        isContinuous = false;
                        operate.setImageResource(R.drawable.btn_operate);
                        operate.setEnabled(true);
                        operate.setClickable(true);
                    } else {
                        checkSDFull();
                        try {
                            TimeUnit.MILLISECONDS.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (sdFullFlag == '1') {
                            Toast.makeText(this, getResources().getString(R.string.card_full), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (sdFullFlag == '2') {
                            Toast.makeText(this, getResources().getString(R.string.no_sdCard), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        tv_warn.setVisibility(View.VISIBLE);
                        operate.setImageResource(R.drawable.btn_stop);
                        ControlCMD.getInstance().takePhoto();
                        Toast.makeText(this, getResources().getString(R.string.photo_taking), Toast.LENGTH_LONG).show();
                        isContinuous = true;
                    }
                } else {
                    tv_warn.setVisibility(View.GONE);
                    // Start recording. A card check must pass, and a thread re-enables the operate
                    // button one second later, after it was disabled below. The clock starts only
                    // when record(true) reports success.
                    if (selectedMode == 0 && !isRecord){
                        if (!showSDCardWarn()) {
                            return;
                        } else {
                            new Thread() {
                                public void run() {
                                    SystemClock.sleep(1000);
                                    runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            operate.setEnabled(true);
                                        }
                                    });
                                };
                            }.start();
                        }
                        isRecord = ControlCMD.getInstance().record(true);
                        if (isRecord) {
                            videoTime.setText("00:00:00");
                            operate.setImageResource(R.drawable.btn_stop);
                            photoMode.setEnabled(false);
                            videoMode.setEnabled(false);
                            libary.setEnabled(false);
                            operate.setEnabled(false);
                            if (timer == null) {
                                timer = new Timer();
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoTime.setText(ConvertTools.secondsToHours(timeCount));
                                            }
                                        });
                                        timeCount += 1;
                                    }
                                };
                                timer.schedule(timerTask, 100, 1000);
                            }
                        }
                    } else if (selectedMode == 0 && isRecord){
                        operate.setImageResource(R.drawable.btn_video_mode);
                        isRecord = !ControlCMD.getInstance().record(false);
                        if (!isRecord) {
                            photoMode.setEnabled(true);
                            videoMode.setEnabled(true);
                            libary.setEnabled(true);
                            videoTime.setText("00:00:00");
                            recordTimes = "00:00:00";
                            operate.setEnabled(false);
                            timeCount = 0;
                            if (timer != null) {
                                timer.cancel();
                                timerTask.cancel();
                                timer = null;
                                timerTask = null;
                            }
                            new Thread() {
                                public void run() {
                                    SystemClock.sleep(900);
                                    runOnUiThread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            operate.setEnabled(true);
                                        }
                                    });
                                };
                            }.start();
                        }
                    } else if (selectedMode == 1) {
                        if (!showSDCardWarn()) {
                            return;
                        }
                        operate.setImageResource(R.drawable.operate_pressed);
                        rightFrame.setAlpha(0.5f);
                        operate.setEnabled(false);
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        ControlCMD.getInstance().takePhoto();
                        Toast.makeText(this, getResources().getString(R.string.photo_taking), Toast.LENGTH_LONG).show();
                        if (selectedType  == 1) {
                            mHandler.sendEmptyMessageDelayed(32773, 2800);
                        } else {
                            if (selectedType  == 2) {
                                mHandler.sendEmptyMessageDelayed(32773, 5200);
                            }
                        }
                    }
                }
                break;
            case R.id.iv_camera_setting:
                // Settings open only when neither recording nor interval shooting is active.
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                } else if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                } else {
                    mHandler.sendEmptyMessageDelayed(GET_SETTINGS, 120);
                }
                break;
            case R.id.iv_photo_mode:
                // Switching to photo mode always opens the photo-type popup. The photo label is
                // refreshed from photoSize on the first tap.
                currentMode = 1;;
                if (isFirstSelected ) {
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    if (photoSize != null) {
                        currentPhotoResolution = photoSize.substring(0, photoSize.length() - 16);
                    }
                    resolution.setText(currentPhotoResolution);
                    isFirstSelected = false;
                }
                resolution.setText(currentPhotoResolution);
                operate.setImageResource(R.drawable.btn_operate);
                videoMode.setImageResource(R.drawable.btn_record_n);
                popPhotoWindow();
                break;
            case R.id.iv_video_mode:
                // onClickVideo may refuse with a toast during recording or interval shooting, but
                // the icons and currentMode below still switch to video.
                currentMode = 0;
                resolution.setText(currentVideoResolution);
                onClickVideo(true);
                photoSelected = false;
                operate.setImageResource(R.drawable.btn_video_mode);
                videoMode.setImageResource(R.drawable.btn_record_h);
                photoMode.setImageResource(R.drawable.btn_photo_n);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for get_dv_fs and stores the first character of the reply in sdFullFlag from the
     * callback. The 288 ms sleep is the only wait for that reply, so a slower reply leaves the
     * previous flag in place.
     */
    private void checkSDFull() {
        // 发送消息字符串
        final SendMsg mSendMsg = new SendMsg(1, "", "get_dv_fs");
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

            @Override
            public void returnInfo(Object returnMsg) {
                if (null != returnMsg) {
                    String param = (String) (((ReceiveMsg) returnMsg).getParam());
                    if (!TextUtils.isEmpty(param)) {
                        sdFullFlag = param.charAt(0);
                    }
                }
            }
        }, mSendMsg);

        try {
            TimeUnit.MILLISECONDS.sleep(288);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A new popup is built on each call. Dismissing it without choosing a type (photoSelected
     * still false) selects single shot. The interval option is hidden.
     */
    private void popPhotoWindow() {
        View photoView = getLayoutInflater().inflate(R.layout.photo_mode_window, null);
        TextView tv_photoSignal = (TextView) photoView.findViewById(R.id.tv_signal_shot);
        TextView tv_photoBrust = (TextView) photoView.findViewById(R.id.tv_brust_mode);
        TextView tv_photoNtervalMode = (TextView) photoView.findViewById(R.id.tv_interval_mode);
        tv_photoSignal.setOnClickListener(photoModeOnclick);
        tv_photoBrust.setOnClickListener(photoModeOnclick);
        tv_photoNtervalMode.setOnClickListener(photoModeOnclick);
        tv_photoNtervalMode.setVisibility(View.GONE);
        photoPop = new PopupWindow(photoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        // A background drawable is set so touches outside the popup can dismiss it.
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(this, -165), DensityUtil.dp2px(this, -45));
        photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (!photoSelected) {
                    onClickPhoto(true);
                    photoMode.setImageResource(R.drawable.btn_photo_h);;
                }
            }
        });
    }

    /**
     * Sets photoSelected before dismissing, so the dismiss listener does not also apply single
     * shot. isContinuousSelect stays true only for the interval option.
     */
    View.OnClickListener photoModeOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isContinuousSelect = false;
            photoSelected = true;
            switch (v.getId()) {
                case R.id.tv_signal_shot:
                    photoMode.setImageResource(R.drawable.btn_photo_h);;
                    onClickPhoto(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_brust_mode:
                    photoMode.setImageResource(R.drawable.btn_burst_h);;
                    onClickFastShot(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_interval_mode:
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);;
                    isContinuousSelect = true;
                    onClickContinous(true);
                    photoPop.dismiss();
                    break;
            }
        }
    };

    
    /**
     * selectedMode is 0 for video and 1 for photo; selectedType refines it (0 video, 1 single, 2
     * burst, 3 interval).
     */
    private int selectedMode = 0;
    public int selectedType =0; 
    /**
     * Default 999 keeps the card check in reFreashCameraData reading as not empty until real
     * values are parsed.
     */
    private int iVideoMinute = 999;
    private int iPhotoFiles = 999;
    private int ipics = 0;
    private boolean isRecord = false;
    private boolean isContinuousSelect=false;
    
    /*选择视频模式*/
    private void onClickVideo(boolean clicked){
        isContinuousSelect = false;
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        AeeApplication.getInstance().isFastShotMode=false;//连拍模式标志
        selectedMode = 0;
        selectedType=0;
    }

    
    // 选择拍照模式
    protected void onClickPhoto(boolean clicked) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (clicked) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[0], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode=false;//连拍模式标志
        selectedType = 1;
        selectedMode = 1;
    }
    
    // 选择连拍模式
    protected void onClickFastShot(boolean click) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (click) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[1], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
            resolution.setText("12M");
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode=true;//连拍模式标志
        selectedMode = 1;
        selectedType=2;
    }
    
    // 选择间隔拍照模式
    protected void onClickContinous(boolean click) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (click) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[3], "photo_mode");
        }
        AeeApplication.getInstance().isFastShotMode = false;// 连拍模式标志
        selectedMode = 1;
        selectedType = 3;
    }
    
    /**
     * 设置添加屏幕的背景透明度
     * 
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
    @Override
    public void onBackPressed() {
        if(isContinuous)
        {
            Toast.makeText(this,getResources().getString(R.string.stopcontinuous), Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }
    
    @Override  
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("===onDestroy===");
        if (!AeeApplication.getInstance().isChangeWifi) {
            sendMsgToGimbal(1794, AeeApplication.getInstance().token, "0");
        }
        if (mFragment != null) {
            mFragment.onStop();
            mFragment.onDestroy();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    
    /**
     * Parameter "0" reopens the gate first, so it is always sent. Other parameters are sent only
     * when the gate is open and then close it until GIMBAL_CONTROL or a touch reopens it. For
     * example, two quick "8" moves send once.
     */
    private void sendMsgToGimbal(int code, int token, String param) {
        if ("0".equals(param)) {
            canSendMessage = true;
        }
        if (canSendMessage) {
            canSendMessage = false;
            SendMsg sendMsg = new SendMsg(code, token, param, null);
            ControlCMD.getInstance().controlGimbal(sendMsg, mHandler);
        }
    }
    
    /**
     * Not gated by canSendMessage. Each call starts its own thread that sends the command with the
     * code the reply should carry, then sleeps 80 ms before the thread ends.
     */
    private void sendMsgToGimbal(int code, int token, String param, final int returnCode) {
        final SendMsg sendMsg = new SendMsg(code, token, param, null);
        new Thread() {
            public void run() {
                try {
                    ControlCMD.getInstance().controlGimbal(sendMsg, returnCode);
                    TimeUnit.MILLISECONDS.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                canSendMessage = true;
                // Each "0" call reopens the gate itself, so all three stop commands are sent.
                for (int i = 0; i <= 2; i++) {
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "0");
                }
                
                break;
            case MotionEvent.ACTION_DOWN:
                canSendMessage = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x_move = event.getX();
                float y_move = event.getY();// moveY

                float y_sub = y_move - downY;// y的移动位移
                float x_sub = x_move - downX;// x的移动位移
                // 检测逻辑说明:将0到90°和270到360°移动的角度变换成0到180°,计算二者的斜率k
                if (y_sub > 38) {// 移动距离太小时不发送控制命令
                    double k = -(x_sub / y_sub);// 斜率k 当y=1时 x就是k
                    double tdown = Math.tan(Math.toRadians(90 + 113));
                    double tup = Math.tan(Math.toRadians(90 + 67));
                    
                    if (k <= tdown && k >= tup) {// 上移
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "8");
                        return true;
                    }
                }
                // Upward drag: tan(337°) and tan(383°) give the same ±0.42 band. For example x_sub
                // 10 and y_sub -50 give k 0.2 and send "4".
                if (y_sub < -38) {// 移动距离太小时不发送控制命令
                    double k = -(x_sub / y_sub);// 斜率k 当y=1时 x就是k
                    double tdown = Math.tan(Math.toRadians(90 + 293));
                    double tup = Math.tan(Math.toRadians(90 + 247));
                    if (k <= tdown && k >= tup) {
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "4");// 下移
                        return true;
                    }
                }

                // Horizontal drags send "2" to the left or "1" to the right when |y|/|x| is at
                // most tan(23°) ≈ 0.42. For example x_sub -60 and y_sub 20 give 0.33 and send "2".
                if (x_sub < -38 && (Math.abs(y_sub) / Math.abs(x_sub) >= Math.tan(Math.toRadians(0))) && (Math.abs(y_sub) / Math.abs(x_sub) <= Math.tan(Math.toRadians(23)))) {
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "2");// 左移

                } else if (x_sub > 38 && (Math.abs(y_sub) / x_sub >= Math.tan(Math.toRadians(0))) && (Math.abs(y_sub) / x_sub <= Math.tan(Math.toRadians(23)))) {
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "1");// 右移

                } else {
                    // Up-and-right diagonal: k = -y/x must fall between tan(23°) ≈ 0.42 and
                    // tan(67°) ≈ 2.36. Each matching move alternates "4" and "1"; for example
                    // x_sub 50 and y_sub -50 give k 1.
                    if (x_sub > 0 && y_sub < -38) {
                        double k = -(y_sub / x_sub);// 斜率k 当x=1时 y就是k
                        double tdown = Math.tan(Math.toRadians(90 - 23));
                        double tup = Math.tan(Math.toRadians(90 - 67));
                        if (k <= tdown && k >= tup) {
                            if (swipeToggle) {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "4");// 下移
                            } else {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "1");// 右移
                            }
                            swipeToggle = !swipeToggle;
                            return true;
                        }
                    }

                    // Up-and-left diagonal: k is negative here and must fall between tan(293°) ≈
                    // -2.36 and tan(337°) ≈ -0.42. Moves alternate "4" and "2" through
                    // swipeToggle.
                    if (x_sub < 0 && y_sub < -38) {
                        double k = -(y_sub / x_sub);// 斜率k 当x=1时 y就是k
                        double tdown = Math.tan(Math.toRadians(90 + 247));
                        double tup = Math.tan(Math.toRadians(90 + 203));
                        if (k <= tdown && k >= tup) {
                            if (swipeToggle) {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "4");// 下移
                                swipeToggle = false;
                            } else {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "2");// 左移
                                swipeToggle = true;
                            }
                            return true;
                        }
                    }

                    // Down-and-left diagonal: k must fall between tan(203°) ≈ 0.42 and tan(247°) ≈
                    // 2.36. Moves alternate "8" and "2".
                    if (x_sub < 0 && y_sub > 38) {
                        double k = -(y_sub / x_sub);// 斜率k 当x=1时 y就是k
                        double tdown = Math.tan(Math.toRadians(90 + 113));
                        double tup = Math.tan(Math.toRadians(90 + 157));
                        if (k >= tdown && k <= tup) {
                            if (swipeToggle) {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "8");// 上移
                                swipeToggle = false;
                            } else {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "2");// 左移
                                swipeToggle = true;
                            }
                            return true;
                        }
                    }

                    // Down-and-right diagonal: k must fall between tan(113°) ≈ -2.36 and tan(157°)
                    // ≈ -0.42. Moves alternate "8" and "1"; for example x_sub 50 and y_sub 50 give
                    // k -1.
                    if (x_sub > 0 && y_sub > 38) {
                        double k = -(y_sub / x_sub);// 斜率k 当x=1时 y就是k
                        double tdown = Math.tan(Math.toRadians(90 + 23));
                        double tup = Math.tan(Math.toRadians(90 + 67));
                        if (k >= tdown && k <= tup) {
                            if (swipeToggle) {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "8");// 上移
                                swipeToggle = false;
                            } else {
                                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "1");// 右移
                                swipeToggle = true;
                            }
                            return true;
                        }
                    }
                }

                break;
        }
        return true;
    }
}
