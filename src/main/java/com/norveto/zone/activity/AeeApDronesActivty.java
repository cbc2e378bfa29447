/*
 * Shows the camera's live RTSP preview with buttons for recording video and taking photos, and
 * keeps the battery and recording indicators in step with the camera over Wi‑Fi. onCreate builds
 * the views and mounts a player fragment. onResume starts a polling thread that checks the Wi‑Fi
 * link each second, loads the camera settings through refreshData, asks for the recording time
 * while recording, and posts rerfeshWifi to the UI thread. Clicks go through onClick, which checks
 * card state with stopOperate, sends commands through ControlCMD and schedules follow-up messages
 * for handleMessage. The fields isRecord, isContinuous, selectedMode and selectedType are shared
 * by the poller, the settings thread and the click handlers, and decide what each button does.
 */
package com.norveto.zone.activity;

import com.norveto.zone.constants.AeeConstants;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Messages sent through the inherited mHandler use the what codes that the handleMessage override
 * below switches on, so a new delayed action needs a matching case there.
 */
public class AeeApDronesActivty extends BaseActivity implements View.OnClickListener {
    private AeePlayFragment mFragment;
    /**
     * Set by onResume and cleared on the UI thread once the first settings load is applied. On
     * each poll tick while it is still true, the poller starts another refreshData.
     */
    private boolean isFirst = false;
    private ImageView wifiSignal;
    private ImageView battery;
    private ImageView videoMode;
    private ImageView photoMode;
    private ImageView operate;
    private ImageView libary;
    private PopupWindow photoPop;
    /**
     * The first tap on the photo button reads the photo resolution from photoSize. Later taps
     * reuse currentPhotoResolution.
     */
    private boolean isFirstSelected = true;
    /**
     * Set when an entry in the photo popup is chosen. If the popup closes while it is false,
     * onDismiss falls back to single-photo mode. The video button clears it.
     */
    private boolean photoSelected = false;
    /**
     * Latest signal reading from the poller. The sentinel -200 makes the poller mark the link lost
     * and finish the activity.
     */
    private int wifiRssi;
    private Map<String, String> cameraSettingMap;
    /**
     * True when Wi‑Fi reports no IPv4 address. The poller then clears the shared connection flags
     * and finishes the activity.
     */
    private boolean cameraBreak = false;
    /**
     * Also matched as the literal case 101 in handleMessage, which reopens the stream. Changing
     * one value without the other breaks the reconnect.
     */
    private final int MSG_REFRESH = 101;
    private final int MSG_BATT = 102;
    private final int MSG_RECORDTIME = 103;
    /**
     * Last non-zero Wi‑Fi address seen by the poller, in the dotted form produced by getCameraIp.
     */
    public String strLastIp = "0.0.0.0";
    /**
     * Battery text from the settings key get_dv_bat. rerfeshWifi parses it as an integer to pick
     * the icon.
     */
    private String dvBat;
    //剩余录像时间
    private String surplusvideoTimes;
    private String currentResolution;
    private int mVideoWidth;
    private int mVideoHeight;
    private String dvInfo;
    private int[] data;
    /**
     * Both counters start at 999, so the card checks in reFreashCameraData are not tripped by the
     * counter that the current mode does not parse. In video mode, for example, iPhotoFiles stays
     * 999 and only iVideoMinute is compared with 2.
     */
    private int iVideoMinute = 999;
    private int iPhotoFiles = 999;
    /**
     * Count parsed from field 3 or 4 of get_dv_fs. Values above MAX_FILE_NUM are reset to 0.
     */
    private int ipics = 0;
    /**
     * Upper bound for parsed file counts. A count of 60001 is treated as 0.
     */
    public final int MAX_FILE_NUM = 60000;
    private String photoSize;
    private LinearLayout rightFrame;
    /**
     * Static so the static myHandler can update the label without an activity reference. initView
     * must run before that handler receives a message.
     */
    private static TextView resolution;
    private static String currentPhotoResolution;
    private static String currentVideoResolution;
    //0:video mode 1:photo mode
    private static int currentMode;
    /**
     * 0 for video and 1 for photo. selectedType refines it: 0 video, 1 single photo, 2 fast shot,
     * 3 continuous, matching the switch in reFreashCameraData.
     */
    private int selectedMode = 0;
    public int selectedType = 0;
    /**
     * True while the camera is recording. The poller then requests video_time each tick, and the
     * settings, library and mode buttons refuse to act.
     */
    private boolean isRecord = false;
    /**
     * Last video_time reply. It is written on the polling thread and shown on the UI thread by
     * rerfeshWifi.
     */
    protected String recordTimes;
    /**
     * True while continuous shooting runs. It blocks settings, library, mode changes and the back
     * key until the operate button stops it.
     */
    private boolean isContinuous;
    private Timer stationTimer = null;
    private volatile boolean isRunListen;
    /**
     * Volatile because the UI thread changes it and the polling thread reads it. Each
     * refreshStatus call increments it, so a loop started earlier sees a mismatch on its next
     * check and exits.
     */
    private volatile int listenGeneration;
    private TextView tv_warn;
    private TextView warnVideo;
    /**
     * Routes the operate button to the continuous-shooting start/stop path instead of the record
     * or photo path.
     */
    private boolean isContinuousSelect = false;
    private TextView videoTime;
    private ImageView recordPoint;
    private FrameLayout frameSurface;

    //定义handler对象
    public static Handler myHandler = new Handler() {
        //重写handleMessage()方法，此方法在UI线程运行
        public void handleMessage(Message msg) {
            // msg.obj must be a non-null String, because the cast and contains call rely on it.
            String size = (String) msg.obj;
            if (AeeApDronesActivty.currentMode == 0) {//当前是视频模式
                if (size.contains("M")) {//当前是拍照分辨率
                    // substring needs at least 16 characters. Exactly 16 leaves an empty
                    // resolution, and fewer throws StringIndexOutOfBoundsException.
                    AeeApDronesActivty.currentPhotoResolution = size.substring(0, size.length() - 16);
                } else {//视频分辨率
                    AeeApDronesActivty.currentVideoResolution = AppUtil.getVideoResolution(size);
                    AeeApDronesActivty.resolution.setText(AeeApDronesActivty.currentVideoResolution);
                }
            } else {//当前是拍照模式
                if (size.contains("M")) {//当前是拍照分辨率
                    AeeApDronesActivty.currentPhotoResolution = size.substring(0, size.length() - 16);
                    AeeApDronesActivty.resolution.setText(AeeApDronesActivty.currentPhotoResolution);
                } else {//视频分辨率
                    AeeApDronesActivty.currentVideoResolution = AppUtil.getVideoResolution(size);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set first, because initView looks up its views and OpenRtsp puts the
        // fragment into its rtsp_surface container.
        setContentView(R.layout.activity_camera_m1);
        initView();
        OpenRtsp();
    }


    private void initView() {
        ImageView ivHome;
        ImageView ivSet;
        ImageView backButton;
        ivHome = (ImageView) findViewById(R.id.iv_cam_home);
        resolution = (TextView) findViewById(R.id.tv_cam_resolution);
        videoTime = (TextView) findViewById(R.id.tv_video_time);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        recordPoint = (ImageView) findViewById(R.id.record_point);
        wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
        battery = (ImageView) findViewById(R.id.iv_camera_battery);
        ivSet = (ImageView) findViewById(R.id.iv_camera_setting);
        backButton = (ImageView) findViewById(R.id.iv_cam_cack);
        warnVideo = (TextView) findViewById(R.id.tv_warn_video);
        ivHome.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        rightFrame = (LinearLayout) findViewById(R.id.right_frame);
        photoMode = (ImageView) findViewById(R.id.iv_photo_mode);
        videoMode = (ImageView) findViewById(R.id.iv_video_mode);
        operate = (ImageView) findViewById(R.id.iv_operate);
        libary = (ImageView) findViewById(R.id.iv_libary);
        photoMode.setOnClickListener(this);
        videoMode.setOnClickListener(this);
        operate.setOnClickListener(this);
        libary.setOnClickListener(this);
        backButton.setOnClickListener(this);
        frameSurface = (FrameLayout) findViewById(R.id.rtsp_surface);
    }

    private void OpenRtsp() {
        //视频预览
        String strUrl = "rtsp://" + AeeConstants.host("192.168.42.1") + "/live";
        Log.v("test", "20210430-------------strUrl=" + strUrl);
        // Each call creates a new player fragment, and the replace below swaps out any previous
        // one in the same container.
        mFragment = AeePlayFragment.newInstance(strUrl);
        // On a player error, the video view is hidden and MSG_REFRESH is sent 1 s later.
        // handleMessage then calls OpenRtsp again, so a failing stream is retried about once a
        // second.
        mFragment.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {

                mFragment.mVideoView.setVisibility(View.GONE);
                Message message = mHandler.obtainMessage();
                message.what = MSG_REFRESH;
                mHandler.sendMessageDelayed(message, 1000);
                return false;
            }
        });
        // The transaction swaps the fragment into rtsp_surface with slide animations. commit
        // schedules it instead of running it at once.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.rtsp_surface, mFragment).commit();

    }


    @Override
    protected void onResume() {
        // Resets the camera side through ControlCMD before the preview and polling restart.
        ControlCMD.getInstance().ResetVF();
        ToastUtil.showInfo(R.string.preview_loading, true);
        // Clearing cameraBreak and setting isFirst makes the new polling loop reload the camera
        // settings once after each resume.
        cameraBreak = false;
        isFirst = true;
        refreshStatus();
        super.onResume();
    }

    /**
     * Starts a new polling thread on every call. It ticks about once a second while isRunListen is
     * true and no newer call has started, and stops after onPause or onDestroy clear the flag or
     * the connection drops.
     */
    private void refreshStatus() {

        // Set before the thread starts, so the loop condition holds on its first check.
        isRunListen = true;
        // The final local copy ties this thread to one generation. A later call bumps
        // listenGeneration and ends this loop.
        final int generation = ++listenGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRunListen && generation == listenGeneration) {
                    try {
                        // The Wi‑Fi state is read again on every tick, so a dropped link is
                        // noticed within about one second.
                        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wi = wm.getConnectionInfo();
                        wifiRssi = wi.getRssi();
                        // The packed address is formatted as is; getCameraIp maps only 0 to
                        // 0.0.0.0.
                        int ipaddress = wi.getIpAddress();
                        String ip = getCameraIp(ipaddress);
                        // A zero address means the phone has no Wi‑Fi IPv4 address, which this
                        // code treats as losing the camera.
                        if (ip.equals("0.0.0.0")) {
                            cameraBreak = true;
                        } else {
                            strLastIp = ip;
                            cameraBreak = false;
                        }
                        // On a lost link, the shared connection flags are cleared, the activity
                        // finishes, and the loop breaks without sleeping.
                        if (cameraBreak) {
                            AeeApplication.getInstance().isConnectCamera = false;
                            AeeApplication.getInstance().isConnect = false;
                            finish();
                            break;
                        } else {
                            // -200 is the one signal value treated as disconnected. It takes the
                            // else branch, which ends the session and resets the token.
                            if (wifiRssi != -200) {
                                // Each tick runs this while isFirst is still true, so several
                                // refreshData threads can start before the first one's UI post
                                // clears the flag.
                                if (isFirst) {
                                    refreshData();
                                }
                                if (isRecord) {
                                    // Asks for the elapsed recording time with request code 21 and
                                    // type video_time. The reply is used only when it is non-null,
                                    // has rval of 0 or more, and has the same type.
                                    SendMsg orin = new SendMsg("录像计时", 1, null, "video_time", 21);
                                    ReceiveMsg rec = ControlCMD.getInstance().cmd(orin);
                                    if (rec != null && rec.getRval() >= 0 && rec.getType().equals("video_time")) {
                                        recordTimes = rec.getParam().toString();
                                        // The time is also written into the shared settings map,
                                        // so other screens reading video_time see the current
                                        // value.
                                        AeeApplication.getInstance().cameraSettingMap.put("video_time", recordTimes);
                                    }
                                }
                                // rerfeshWifi changes views, so it is posted to the UI thread
                                // instead of being called from this background thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rerfeshWifi();
                                    }
                                });
                                TimeUnit.SECONDS.sleep(1);
                            } else {
                                // This branch clears isRunListen instead of breaking. The loop
                                // ends when the condition is checked again.
                                AeeApplication.getInstance().isConnect = false;
                                AeeApplication.getInstance().token = -1000;
                                isRunListen = false;
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as a failed command, is printed and the loop runs
                        // again at once, because the one-second sleep was skipped.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread because getAllCameraSettings talks to the camera. The fields and UI
     * are updated only when that call returns true.
     */
    protected void refreshData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ControlCMD.getInstance().getAllCameraSettings()) {
                    Map<String, String> settings = AeeApplication.getInstance().cameraSettingMap;
                    if (settings != null) {
                        dvBat = settings.get("get_dv_bat");
                        surplusvideoTimes = settings.get("video_time");
                        currentResolution = settings.get("video_resolution");
                        dvInfo = settings.get("get_dv_info");
                        String time = settings.get("video_time");
                        // A non-empty video_time without 00:00:00 means the camera is already
                        // recording. For example, 00:02:10 switches the screen to record state,
                        // and 00:00:00 leaves it alone.
                        if (!TextUtils.isEmpty(time) && !time.contains("00:00:00")) {
                            isRecord = true;
                            selectedMode = 0;
                            selectedType = 0;
                            if (isRecord) {//正在录像
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        operate.setImageResource(R.drawable.btn_stop);
                                        // The extra warning and time label appear only when the
                                        // stored video resolution ends with 100, 120 or 240. On
                                        // the first load, currentVideoResolution may still be
                                        // empty, and then this is skipped.
                                        if (!TextUtils.isEmpty(currentVideoResolution) && (currentVideoResolution.endsWith("100") || currentVideoResolution.endsWith
                                                ("120") || currentVideoResolution.endsWith("240"))) {
                                            warnVideo.setVisibility(View.VISIBLE);
                                            videoTime.setText(time);
                                        }
                                    }
                                });
                            }
                        }
                        // Model text in get_dv_info sets two shared flags. A match in the first
                        // list sets isA7Mode, and within it a match in the second list also sets
                        // isOL60S. Any other text clears isA7Mode and sets isOL60S, which
                        // popPhotoWindow reads to hide the interval option.
                        if (dvInfo != null) {
                            if (dvInfo.contains("AEE S41C")
                                    || dvInfo.contains("AEE OL60S")
                                    || dvInfo.contains("LIVEMAN")
                                    || dvInfo.contains("AEE M1")
                                    || dvInfo.contains("AEE S60 PLUS")) {//A7平台的摄像机
                                AeeApplication.getInstance().isA7Mode = true;
                                Log.v("test", "20210513-----isA7Mode=true");
                                if (dvInfo.contains("AEE OL60S")
                                        || dvInfo.contains("LIVEMAN")
                                        || dvInfo.contains("AEE M1")) {//OL60S系列
                                    AeeApplication.getInstance().isOL60S = true;
                                } else {
                                    AeeApplication.getInstance().isOL60S = false;
                                }
                            } else {
                                AeeApplication.getInstance().isA7Mode = false;
                                AeeApplication.getInstance().isOL60S = true;
                            }
                        }
                    }
                    // The settings are applied on the UI thread, and isFirst is cleared
                    // afterwards. That clearing stops the poller from starting more refreshData
                    // threads.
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
     * The parameter shadows the field of the same name, so the value passed in decides whether the
     * first-load appStatus mapping runs. get_dv_fs is a space-separated list whose fields 1 to 4
     * supply the counters below.
     */
    private void reFreashCameraData(boolean isFirst) {
        try {
            Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
            // A value that starts with 0 and has no spaces, such as "0", means no card. Only
            // bNoCard is then set, and the counters and labels are left unchanged. A missing key
            // throws and is caught by the outer catch.
            if (cameraSettingMap.get("get_dv_fs").startsWith("0") && cameraSettingMap.get("get_dv_fs").split(" ").length == 1) {
                AeeApplication.getInstance().bNoCard = true;
            } else {
                String[] dvFs = cameraSettingMap.get("get_dv_fs").split(" ");
                String videoResolution = cameraSettingMap.get("video_resolution");
                photoSize = cameraSettingMap.get("photo_size");
                if (cameraSettingMap != null) {
                    // On the first load, appStatus 3 restores continuous shooting and 2 restores
                    // recording. Any other value leaves the current selection as it is.
                    if (isFirst) {
                        if (AeeApplication.getInstance().appStatus == 3) {
                            isContinuous = true;
                            isContinuousSelect = true;
                            selectedType = 3;
                            selectedMode = 1;
                        } else {
                            isContinuous = false;
                        }

                        if (AeeApplication.getInstance().appStatus == 2) {
                            isRecord = true;
                            selectedMode = 0;
                            selectedType = 0;
                            operate.setImageResource(R.drawable.btn_stop);
                        }
                    }
                    try {
                        switch (selectedType) {
                            case 0://视频模式
                                currentVideoResolution = AppUtil.getVideoResolution(videoResolution);
                                resolution.setText(currentVideoResolution);
                                try {
                                    // Field 1 gives the video minutes. If it is missing or not a
                                    // number, the value is 0, which counts as low space in the
                                    // card check.
                                    iVideoMinute = Integer.parseInt(dvFs[1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    iVideoMinute = 0;
                                }
                                try {
                                    if (dvFs.length > 3) {
                                        // getformat zero-pads the number and parseInt reads it
                                        // back, so "7" becomes "0007" and then 7. Text that is not
                                        // a number lands in the catch and gives 0.
                                        ipics = Integer.parseInt(getformat(dvFs[3]));
                                    } else {
                                        ipics = 0;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ipics = 0;
                                }

                                if (ipics > MAX_FILE_NUM) {
                                    ipics = 0;
                                }
                                break;
                            case 1://普通拍照模式
                                // Photo types show photo_size with its last 16 characters removed.
                                // If photoSize is null or too short, the exception is caught below
                                // and the label is not changed.
                                resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                                try {
                                    if (dvFs.length > 2) {
                                        iPhotoFiles = Integer.parseInt(getformat(dvFs[2]));
                                    } else {
                                        iPhotoFiles = 0;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    iPhotoFiles = 0;
                                }
                                try {
                                    if (dvFs.length > 4) {
                                        ipics = Integer.parseInt(getformat(dvFs[4]));
                                    } else {
                                        ipics = 0;
                                    }
                                } catch (Exception e) {
                                    ipics = 0;
                                }
                                if (ipics > MAX_FILE_NUM) {
                                    ipics = 0;
                                }
                                // Single-photo and continuous modes publish their counts to the
                                // shared iCurrentNum and iTotalNum. Fast shot does not.
                                AeeApplication.getInstance().iCurrentNum = ipics;
                                AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                                break;
                            case 2://快速拍照模式
                                resolution.setText(photoSize.substring(0, photoSize.length() - 16));

                                try {
                                    if (dvFs.length > 4) {
                                        iPhotoFiles = Integer.parseInt(getformat(dvFs[2]));
                                        ipics = Integer.parseInt(getformat(dvFs[4]));
                                    } else {
                                        iPhotoFiles = 0;
                                        ipics = 0;
                                    }
                                } catch (Exception e) {
                                    iPhotoFiles = 0;
                                    ipics = 0;
                                }
                                if (ipics > MAX_FILE_NUM) {

                                    ipics = 0;
                                }
                                break;
                            case 3://连拍模式
                                resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                                // Unlike the other cases, a parse failure here has no local catch.
                                // It jumps to the catch below and skips the shared counts, so
                                // iPhotoFiles and ipics keep whatever value they reached.
                                if (dvFs.length > 4) {
                                    iPhotoFiles = Integer.parseInt(getformat(dvFs[2]));
                                    if ((ipics = Integer.parseInt(getformat(dvFs[4]))) > MAX_FILE_NUM) {
                                        ipics = 0;
                                    }
                                } else {
                                    iPhotoFiles = 0;
                                    ipics = 0;
                                }
                                AeeApplication.getInstance().iCurrentNum = ipics;
                                AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Card check: low space (either counter below 2) with ipics below 2 means no
                    // card, and with ipics above 10 means a full card. For example, iVideoMinute 1
                    // with ipics 0 means no card, 1 with 50 means full, and 1 with 5 sets neither
                    // flag.
                    if ((iPhotoFiles < 2 || iVideoMinute < 2) && ipics < 2) {
                        AeeApplication.getInstance().bNoCard = true;
                        AeeApplication.getInstance().bCardFull = false;
                    } else if ((iPhotoFiles < 2 || iVideoMinute < 2) && ipics > 10) {
                        AeeApplication.getInstance().bCardFull = true;
                        AeeApplication.getInstance().bNoCard = false;
                    } else {
                        AeeApplication.getInstance().bCardFull = false;
                        AeeApplication.getInstance().bNoCard = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number as text with at least four digits. Callers parse it again, so only the
     * numeric value matters. A NumberFormatException from text that is not a number goes to the
     * caller's catch.
     */
    private String getformat(String t) {
        return String.format("%04d", Integer.parseInt(t));
    }

    /**
     * Updates the battery icon and the recording indicator from the latest fields. The poller and
     * refreshData both call it on the UI thread.
     */
    private void rerfeshWifi() {
        Log.v("test", "20210519------rerfeshWifi begin");
        try {
            // A null or non-numeric dvBat is caught, and the icon stays as it was.
            int battery_value = Integer.parseInt(dvBat);
            // The bands are 90 and up, 75 to 89, 26 to 74, 6 to 25, 1 to 5, and 0 for charging.
            // For example, 80 shows battery_3. Negative values change nothing.
            if (battery_value >= 90) {
                battery.setImageResource(R.drawable.icn_battery_100);
            } else if (battery_value < 90 && battery_value >= 75) {
                battery.setImageResource(R.drawable.battery_3);
            } else if (battery_value < 75 && battery_value > 25) {
                battery.setImageResource(R.drawable.battery_2);
            } else if (battery_value <= 25 && battery_value > 5) {
                battery.setImageResource(R.drawable.battery_1);
            } else if (battery_value <= 5 && battery_value > 0) {
                battery.setImageResource(R.drawable.battery_0);
            } else if (battery_value == 0) {
                battery.setImageResource(R.drawable.battery_charge);
            }
        } catch (Exception e) {
            Log.v("test", "20210519------rerfeshWifi error=" + e.toString());
            e.printStackTrace();
        }
        Log.v("test", "20210519------rerfeshWifi");
        // The blinking red dot fades between full and 55% opacity every 800 ms and repeats without
        // end while recording.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.55f);
        if (isRecord) {
            Log.v("test", "20210519------isRecord=true");
            // This check reads the label before it is overwritten. A stop is detected only when
            // the label showed a running time and the new recordTimes is 00:00:00. For example, a
            // label of 00:01:05 followed by a reply of 00:00:00 returns the screen to stopped
            // state.
            boolean isRecording = !TextUtils.isEmpty(videoTime.getText()) && !videoTime.getText().toString().contains("00:00:00");
            videoTime.setText(recordTimes);
            recordPoint.setVisibility(View.VISIBLE);
            animation.setDuration(800);//设置动画持续时间
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);//设置重复次数
            // The animation is restarted on every tick while recording, and the UI is reset below
            // if the recording has stopped.
            recordPoint.startAnimation(animation);
            if (isRecording) {
                if (!TextUtils.isEmpty(recordTimes) && recordTimes.contains("00:00:00")) {
                    Log.v("test", "20210519------isRecording=true");
                    videoTime.setText("00:00:00");
                    recordPoint.clearAnimation();
                    recordPoint.setVisibility(View.INVISIBLE);
                    isRecord = false;
                    operate.setImageResource(R.drawable.btn_video_mode);
                    photoMode.setEnabled(true);
                    videoMode.setEnabled(true);
                    libary.setEnabled(true);
                    if (warnVideo.getVisibility() == View.VISIBLE) {
                        warnVideo.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            Log.v("test", "20210519------isRecord=false");
            videoTime.setText("00:00:00");
            recordPoint.clearAnimation();
            recordPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * WifiInfo packs the IPv4 address with its first octet in the lowest byte. For example,
     * 0x04030201 prints octets 1, 2, 3 and 4 in that order. The final mask turns the sign-extended
     * top byte back into 0 to 255.
     */
    public String getCameraIp(int i) {
        if (i == 0) {
            return "0.0.0.0";
        }
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Clears isFirst and isRunListen so the polling loop exits on its next check and does
            // not start more settings loads. onResume sets both again.
            isFirst = false;
            isRunListen = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When no timer exists yet, it creates a daemon Timer whose task runs after 1 s and then every
     * second. The task stores in bCameraConnect whether the Wi‑Fi address is 0.
     */
    private void StartTimer() {
        if (stationTimer != null) {
            stationTimer.cancel();
            stationTimer = null;
        } else {
            stationTimer = new Timer(true);
        }
        //开启任务，1s检查连接
        TimerTask task = new TimerTask() {
            boolean bCameraConnect = true;

            @Override
            public void run() {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                Message message = new Message();
                if (wi.getIpAddress() == 0) {
                    bCameraConnect = true;
                } else {
                    bCameraConnect = false;
                }

            }
        };
        //定时器开启1s后执行任务，然后1s定时1次
        stationTimer.schedule(task, 1000, 1000);
    }

    /**
     * Stops playback by calling the fragment's stop and destroy callbacks directly. The
     * record-stop path then reopens the stream with MSG_REFRESH 2 s later.
     */
    public void VideoClose() {
        mFragment.onStop();
        mFragment.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cam_cack:
                finish();
                break;
            case R.id.iv_cam_home:
                AeeApplication.getInstance().returnToProductActivity();
                break;
            case R.id.iv_camera_setting:
                // Settings are refused with a toast when there is no card, during recording, or
                // during continuous shooting. Otherwise GET_CAMERA_SETTINGS is posted 208 ms later
                // and handled in handleMessage.
                if (AeeApplication.getInstance().bNoCard) {
                    ToastUtil.showInfo(R.string.no_sdCard, true);
                    return;
                }
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                    return;
                }
                if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                    return;
                }
                mHandler.sendEmptyMessageDelayed(GET_CAMERA_SETTINGS, 208);
                break;
            case R.id.iv_libary:
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                    return;
                }
                if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                    return;
                }
                // The library opens only when neither recording nor continuous shooting is
                // running. The card state is not checked here.
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), SelectLibraryActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_operate:
                // With continuous shooting selected, the button toggles it. A press while running
                // sends stopContinus, and a press while idle checks the card and then starts
                // shooting.
                if (isContinuousSelect) {
                    Log.v("test", "20210513---isContinuousSelect");
                    if (isContinuous) {
                        tv_warn.setVisibility(View.GONE);
                        operate.setEnabled(false);
                        operate.setClickable(false);
                        // The buttons are re-enabled 1.3 s after the stop command, without
                        // blocking the thread handling the click.
                        ControlCMD.getInstance().stopContinus();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoMode.setEnabled(true);
                                videoMode.setEnabled(true);
                                libary.setEnabled(true);
                                isContinuous = false;
                                operate.setImageResource(R.drawable.btn_operate);
                                operate.setEnabled(true);
                                operate.setClickable(true);
                            }
                        }, 1300);
                    } else {
                        if (stopOperate()) return;
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        tv_warn.setVisibility(View.VISIBLE);
                        operate.setImageResource(R.drawable.btn_stop);
                        ControlCMD.getInstance().takePhoto();
                        // The stream is reopened one second after the shot command through
                        // MSG_REFRESH and OpenRtsp.
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_REFRESH;
                        mHandler.sendMessageDelayed(message, 1000);
                        isContinuous = true;
                    }
                } else {
                    Log.v("test", "20210513--- record");
                    tv_warn.setVisibility(View.GONE);
                    // Video path: the first press checks the card, locks the other buttons and
                    // starts recording. A press during recording stops it, closes the player and
                    // reopens the stream 2 s later.
                    if (selectedMode == 0 && !isRecord) {
                        if (stopOperate()) return;
                        isRecord = true;
                        operate.setImageResource(R.drawable.btn_stop);
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        ControlCMD.getInstance().record(true);
                        if (!TextUtils.isEmpty(currentVideoResolution) && (currentVideoResolution.endsWith("100") || currentVideoResolution.endsWith("120") || currentVideoResolution.endsWith("240"))) {
                            warnVideo.setVisibility(View.VISIBLE);
                        }
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_REFRESH;
                        mHandler.sendMessageDelayed(message, 1000);
                    } else if (selectedMode == 0 && isRecord) {
                        isRecord = false;
                        operate.setImageResource(R.drawable.btn_video_mode);
                        ControlCMD.getInstance().record(false);
                        photoMode.setEnabled(true);
                        videoMode.setEnabled(true);
                        libary.setEnabled(true);
                        if (warnVideo.getVisibility() == View.VISIBLE) {
                            warnVideo.setVisibility(View.GONE);
                        }
                        VideoClose();
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_REFRESH;
                        mHandler.sendMessageDelayed(message, 2000);
                    } else if (selectedMode == 1) {//拍照模式
                        if (stopOperate()) return;
                        operate.setImageResource(R.drawable.operate_pressed);
                        rightFrame.setAlpha(0.5f);
                        operate.setEnabled(false);
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        ControlCMD.getInstance().takePhoto();
                        Message message = mHandler.obtainMessage();
                        message.what = MSG_REFRESH;
                        mHandler.sendMessageDelayed(message, 1000);
                        Log.v("test", "20210508   openRtsp");
                        if (selectedType == 1) {
                            mHandler.sendEmptyMessageDelayed(32773, 2800);
                        } else if (selectedType == 2) {//快速拍照逻辑一样
                            mHandler.sendEmptyMessageDelayed(32773, 7000);
                        }
                    }
                }
                break;
            // currentMode 1 makes the static handler show photo resolutions. If photoSize is still
            // null on the first tap, the exception is caught and the label keeps its old text.
            case R.id.iv_photo_mode:
                currentMode = 1;
                try {
                    if (isFirstSelected) {
                        photoMode.setImageResource(R.drawable.btn_photo_h);
                        currentPhotoResolution = photoSize.substring(0, photoSize.length() - 16);
                        resolution.setText(currentPhotoResolution);
                        isFirstSelected = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resolution.setText(currentPhotoResolution);
                operate.setImageResource(R.drawable.btn_operate);
                videoMode.setImageResource(R.drawable.btn_record_n);
                // The mode itself is applied only when a popup entry is chosen or the popup
                // closes.
                popPhotoWindow();
                break;
            case R.id.iv_video_mode:
                // currentMode 0 makes the static handler show video resolutions. onClickVideo then
                // resets the selection to video, unless recording or continuous shooting blocks it
                // with a toast.
                currentMode = 0;
                resolution.setText(currentVideoResolution);
                onClickVideo(true);
                photoSelected = false;
                operate.setImageResource(R.drawable.btn_video_mode);
                videoMode.setImageResource(R.drawable.btn_record_h);
                photoMode.setImageResource(R.drawable.btn_photo_n);
                break;
            case R.id.rl_set_language:
                getLayoutInflater();
                break;
        }

    }

    /**
     * what code for the delayed settings request sent by onClick and handled in handleMessage.
     */
    private static final int GET_CAMERA_SETTINGS = 32809;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case GET_CAMERA_SETTINGS:
                // The settings screen opens only if stopVF succeeds. It receives the current mode
                // and a product index of 0, and a failure shows a toast instead.
                if (ControlCMD.getInstance().stopVF()) {
                    Intent intent = new Intent();
                    intent.putExtra("currentMode", currentMode);
                    intent.putExtra("currentProduct", 0);
                    intent.setClass(this, AeeApDronesSettingActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showInfo(R.string.get_setting_failed, true);
                }
                break;
            // Delayed end of a photo shot: restores the operate icon, enables all mode buttons
            // again and undims the right panel.
            case 32773:
                operate.setImageResource(R.drawable.btn_operate);
                operate.setEnabled(true);
                photoMode.setEnabled(true);
                videoMode.setEnabled(true);
                libary.setEnabled(true);
                rightFrame.setAlpha(1.0f);
                Log.v("test", "20210518------take photo success");
                break;
            // Same value as MSG_REFRESH. It reopens the preview after errors, shots and the end of
            // a recording.
            case 101://刷新
                OpenRtsp();
                break;
        }
        // Every message is also passed to the base class after the local handling.
        return super.handleMessage(message);
    }

    /**
     * Returns true, after showing a toast, when a capture must not start. A full card is checked
     * first, so when both flags are set the user sees card_full.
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

    /**
     * Builds the photo-mode popup with single, burst and interval entries that all share
     * photoModeOnclick. The interval entry is hidden when isOL60S is set.
     */
    private void popPhotoWindow() {
        LayoutInflater factory = getLayoutInflater();//获取LayoutInflater对象
        final View view = factory.inflate(R.layout.photo_mode_window, null);//获取view对象
        TextView signalShot = (TextView) view.findViewById(R.id.tv_signal_shot);
        TextView brustShot = (TextView) view.findViewById(R.id.tv_brust_mode);
        TextView intervalShot = (TextView) view.findViewById(R.id.tv_interval_mode);
        if (AeeApplication.getInstance().isOL60S) {//OL60S无延时摄影
            intervalShot.setVisibility(View.GONE);
        }
        signalShot.setOnClickListener(photoModeOnclick);
        brustShot.setOnClickListener(photoModeOnclick);
        intervalShot.setOnClickListener(photoModeOnclick);
        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        // A background drawable, together with outside-touchable, lets a touch outside the popup
        // close it on older platform versions.
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        // The offsets, converted from dp to pixels, place the popup to the left of and above the
        // photo button.
        photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(AeeApDronesActivty.this, -210), DensityUtil.dp2px(AeeApDronesActivty.this, -45));
        // Closing the popup without a choice still selects single-photo mode, so the photo button
        // never stays highlighted without a mode sent.
        photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!photoSelected) {
                    onClickPhoto(true);
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                }
            }
        });
    }

    View.OnClickListener photoModeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before dismiss, because dismiss fires onDismiss, which would otherwise apply
            // single-photo mode on top of this choice.
            photoSelected = true;
            switch (v.getId()) {
                case R.id.tv_signal_shot://单张拍照模式
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    onClickPhoto(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_brust_mode://快速拍照模式
                    photoMode.setImageResource(R.drawable.btn_burst_h);
                    onClickFastShot(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_interval_mode://连拍
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);
                    // Only the interval choice routes the operate button to continuous shooting;
                    // the other choices clear it once the mode change is accepted.
                    isContinuousSelect = true;
                    onClickContinous(true);
                    photoPop.dismiss();
                    break;
            }
        }
    };

    /**
     * Switches only the local state to video. No command is sent, and sendModeKey is not read. It
     * refuses with a toast during recording or continuous shooting.
     */
    private void onClickVideo(boolean sendModeKey) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        isContinuousSelect = false;
        AeeApplication.getInstance().isFastShotMode = false;
        selectedMode = 0;
        selectedType = 0;
    }

    protected void onClickPhoto(boolean sendModeKey) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        isContinuousSelect = false;
        if (sendModeKey) {
            // Sends photo mode entry 0 to the camera. The toast below reports the shared setMode
            // flag as it stands after the call.
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[0], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode = false;
        if (!TextUtils.isEmpty(currentPhotoResolution)) {
            resolution.setText(currentPhotoResolution);
        }
        selectedType = 1;
        selectedMode = 1;
    }

    protected void onClickFastShot(boolean sendModeKey) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        isContinuousSelect = false;
        if (sendModeKey) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[1], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode = true;
        // Fast shot shows a fixed 12.0M label instead of the camera's photo size.
        resolution.setText("12.0M");
        selectedMode = 1;
        selectedType = 2;
    }

    /**
     * Sends photo mode entry 3 and selects continuous type. The caller in photoModeOnclick sets
     * isContinuousSelect. No success toast is shown here.
     */
    protected void onClickContinous(boolean sendModeKey) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (sendModeKey) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[3], "photo_mode");
        }
        AeeApplication.getInstance().isFastShotMode = false;

        selectedMode = 1;
        selectedType = 3;
    }


    /**
     * Dims or restores the whole window. alpha is a window opacity from 0 to 1.
     */
    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;//0.0~1.0
        getWindow().setAttributes(lp);
    }


    @Override
    public void onBackPressed() {
        // Back is ignored, with a toast, while continuous shooting runs, so the user must stop it
        // with the operate button first.
        if (isContinuous) {
            Toast.makeText(AeeApDronesActivty.this, getResources().getString(R.string.stopcontinuous), Toast.LENGTH_SHORT).show();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFirst = false;
        // Like onPause, this ends the polling loop on its next check. The loop does not hold on to
        // a destroyed activity for long.
        isRunListen = false;
    }


}
