package com.norveto.zone.activity;

import com.norveto.zone.constants.AeeConstants;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AeeCameraActivty extends BaseActivity implements View.OnClickListener {

    /**
     * Message code handled in handleMessage, whose obj is cast to the battery text String.
     */
    public static final int GET_DV_BATTERY = 100;

    // Re-enables the controls after a single or burst shot
    private static final int MSG_PHOTO_FINISH = 32773;

    /**
     * The photo, video and library buttons are disabled together while recording, continuous
     * capture or a single or burst shot is in progress, and re-enabled together when it ends.
     */
    private ImageView wifiSignal, battery, recordPoint, photoMode, videoMode;
    private ImageView libary;
    private ImageView operate;
    /**
     * Static so the static myHandler can write into it from outside this instance; onDestroy nulls
     * it only while it still holds this instance's view.
     */
    private static TextView resolution;
    private TextView videoTime;
    private LinearLayout rightFrame;
    /**
     * Set on resume; while true, every poll tick starts a full settings read. It is cleared on the
     * main thread only after a read succeeds and its labels are applied, so a failed read is
     * retried on the next tick.
     */
    private boolean isFirst = false;
    private String dvBat;
    protected String recordTimes;
    private boolean isRunListen;
    /**
     * Each refreshStatus call increments this, and its loop continues only while its captured copy
     * still matches. A thread started before a pause therefore exits even if onResume sets
     * isRunListen back to true before that thread checks it again; volatile lets the worker see
     * the main thread's increment.
     */
    private volatile int listenGeneration;

    private PopupWindow photoPop;

    /**
     * Lets the photo label be cut from photoSize only on the first photo-mode tap after photoSize
     * is known.
     */
    private boolean isFirstSelected = true;
    private boolean photoSelected = false;
    /**
     * Set by the poll loop from the IP check; true makes the loop finish the screen.
     */
    private boolean cameraBreak = false;

    /**
     * View id of the last item chosen in the photo popup; it picks the photo icon and the mode
     * reapplied when the popup closes, and onDestroy resets it to single shot.
     */
    private int currentPhotoMode = R.id.tv_signal_shot;
    private int wifiRssi;

    /**
     * Sent one second after a player error; handleMessage here has no case for it, so only
     * super.handleMessage sees it.
     */
    private final int MSG_REFRESH = 101;

    /**
     * Last nonzero IP the poll loop saw; it is left unchanged when the IP drops to 0.0.0.0.
     */
    public String strLastIp = "0.0.0.0";

    /**
     * Poll ticks since resume; battery is requested when it reaches a multiple of 5 (ticks 5, 10,
     * 15 ...). onPause and onDestroy reset it to 0.
     */
    private  int dvCounter = 0;

    private AeePlayFragment mFragment;
    private FrameLayout frameSurface;
    private int mVideoWidth;
    private int mVideoHeight;

    private String currentResolution;

    /**
     * Both start at 999, so until they are parsed the first clause of the card check in
     * reFreashCameraData holds and reports a card that is present and not full.
     */
    private int iVideoMinute = 999;
    private int iPhotoFiles = 999;
    private String photoSize;
    /**
     * Count parsed from the settings; values above MAX_FILE_NUM or unparsable values become 0.
     */
    private int ipics = 0;

    /**
     * Ceiling for ipics; a parsed count above 60000 is treated as 0.
     */
    public final int MAX_FILE_NUM = 60000;
    /**
     * selectedMode is 0 for video and 1 for photo; selectedType is 0 video, 1 single shot, 2 burst
     * and 3 continuous, as the onClick mode methods set them.
     */
    private int selectedMode = 0;
    public int selectedType = 0;

    /**
     * True while recording, set either by the operate button or by the first settings read finding
     * the camera already recording.
     */
    private boolean isRecord = false;
    /**
     * True while continuous capture runs; home, back, settings, library and every mode switch
     * refuse with a toast while it is set.
     */
    private boolean isContinuous;
    private int[] data;
    private TextView tv_warn;
    private Map<String, String> cameraSettingMap;
    private String dvInfo;
    private String surplusvideoTimes;
    /**
     * When true, the operate button takes the continuous start/stop path instead of the video or
     * photo path.
     */
    private boolean isContinuousSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window shows the preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        initView();

    }

    /**
     * Binds the views, points every button at onClick, then starts the stream into rtsp_surface;
     * OpenRtsp needs frameSurface's container id to exist first.
     */
    private void initView() {
        ImageView homeButton = (ImageView) findViewById(R.id.iv_cam_home);
        resolution = (TextView) findViewById(R.id.tv_cam_resolution);
        videoTime = (TextView) findViewById(R.id.tv_video_time);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        recordPoint = (ImageView) findViewById(R.id.record_point);
        wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
        battery = (ImageView) findViewById(R.id.iv_camera_battery);
        ImageView settingImageView = (ImageView) findViewById(R.id.iv_camera_setting);
        ImageView cack = (ImageView) findViewById(R.id.iv_cam_cack);
        homeButton.setOnClickListener(this);
        settingImageView.setOnClickListener(this);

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
        OpenRtsp();

    }

    private void OpenRtsp() {
        // The stream URL is built from the host helper with a fixed default address and the /live
        // path.
        mFragment = AeePlayFragment.newInstance("rtsp://" + AeeConstants.host("192.168.42.1") + "/live");
        mFragment.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // On a playback error the video view is hidden and MSG_REFRESH is queued one
                // second later.
                mFragment.mVideoView.setVisibility(View.GONE);

                Message message = mHandler.obtainMessage();
                message.what = MSG_REFRESH;
                mHandler.sendMessageDelayed(message, 1000);

                return false;
            }
        });
        // replace() puts the player fragment into rtsp_surface; the four animations apply to this
        // transaction and to its reverse on pop.
        this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                .replace(R.id.rtsp_surface, mFragment)
                .commit();
    }

    /**
     * Flags are reset before polling starts, so the first tick reads all settings and a stale
     * disconnect flag is not acted on.
     */
    @Override
    protected void onResume() {
        cameraBreak = false;
        isFirst = true;
        // The viewfinder is reset and a loading toast shown before the status loop starts.
        ControlCMD.getInstance().ResetVF();
        ToastUtil.showInfo(R.string.preview_loading, true);

        refreshStatus();
        super.onResume();
    }

    /**
     * Starts the one-second status loop on a new worker thread; it stops when isRunListen is
     * cleared, when a newer call bumps listenGeneration, or when it finishes the screen.
     */
    @SuppressWarnings("deprecation")
    private void refreshStatus() {
        isRunListen = true;
        final int generation = ++listenGeneration;
        new Thread(new Runnable() {
            public void run() {
                while (isRunListen && generation == listenGeneration) {
                    try {
                        // Wi-Fi state is read on every tick. Any exception thrown in this body
                        // lands in the catch below, which sleeps one second before looping, so
                        // repeated failures do not spin.
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        wifiRssi = info.getRssi();//获取wifi信号强度
                        int ipAddress = info.getIpAddress();
                        String ip = getCameraIp(ipAddress);
                        // A zero IP from getCameraIp counts as a lost camera link.
                        if (ip.equals("0.0.0.0")) {
                            cameraBreak = true; // ip为0.0.0.0，摄像头断开
                        } else {
                            strLastIp = ip;
                            cameraBreak = false;
                        }
                        // On a lost link the application's connection flags are cleared before
                        // finish(), and break ends this thread.
                        if (cameraBreak) {
                            AeeApplication.getInstance().isConnectCamera = false;
                            AeeApplication.getInstance().isConnect = false;
                            finish();
                            break;
                        } else {
                            // An RSSI of -200 is handled like a lost link: the flags and token are
                            // reset, the loop flag is cleared and the screen finishes.
                            if (wifiRssi != -200) {
                                if (isFirst) {
                                    refreshData();
                                }
                                // Battery is requested every fifth tick rather than every tick;
                                // the counter keeps growing until a pause or destroy resets it.
                                dvCounter++;

                                if (dvCounter % 5 == 0) {
                                    getDVBattery();
                                }

                                // While recording, the elapsed time is fetched synchronously on
                                // this worker. recordTimes and the map entry change only for a
                                // reply with rval >= 0 and type video_time; otherwise the previous
                                // time is kept.
                                if (isRecord) {
                                    SendMsg msg = new SendMsg("录像计时", 1, null, "video_time", 21);
                                    ReceiveMsg receiveMsg = ControlCMD.getInstance().cmd(msg);

                                    if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getType().equals("video_time")) {
                                        recordTimes = receiveMsg.getParam().toString();
                                        AeeApplication.getInstance().cameraSettingMap.put("video_time", recordTimes);
                                    }
                                    // The view refresh is posted to mHandler because the battery
                                    // icon and the recording indicator are views; it runs on both
                                    // branches.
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
                                            rerfeshWifi();
                                        }
                                    });
                                }
                                // Paces the loop at roughly one tick per second, plus the time the
                                // commands take.
                                TimeUnit.SECONDS.sleep(1);
                            } else {
                                AeeApplication.getInstance().isConnect = false;
                                AeeApplication.getInstance().token = -1000;
                                isRunListen = false;
                                finish();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 开机自动刷新拍照参数
     */
    protected void refreshData() {
        // Reads every camera setting on its own thread so the poll loop and the main thread do not
        // wait. Only a successful read copies the values and posts the label refresh; a failed
        // read leaves isFirst set for a retry.
        new Thread(new Runnable() {

            public void run() {
                boolean bOK = ControlCMD.getInstance().getAllCameraSettings();

                if (bOK) {
                    Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
                    if (cameraSettingMap != null) {
                        // Battery text, remaining video time, video resolution and device info are
                        // taken from the settings map the read filled in.
                        dvBat = cameraSettingMap.get("get_dv_bat");
                        surplusvideoTimes = cameraSettingMap.get("video_time");
                        currentResolution = cameraSettingMap.get("video_resolution");
                        dvInfo = cameraSettingMap.get("get_dv_info");
                        if (dvInfo != null) {
                            // isA7Mode follows whether the device info contains a fixed model
                            // marker; a missing info entry leaves it unchanged.
                            if (dvInfo.contains("AEE S41C")) {
                                AeeApplication.getInstance().isA7Mode = true;
                            } else {
                                AeeApplication.getInstance().isA7Mode = false;
                            }
                        }
                    }

                    // The posted runnable reads isFirst on the main thread, so the first
                    // successful read passes true and applies the camera's own state before
                    // isFirst is cleared.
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
     * Derives the on-screen resolution, the file counts and the card flags from the settings map.
     * get_dv_fs is split on single spaces, and fields 1 to 4 are read by index. Any exception
     * outside the inner tries, such as a missing key making get return null, reaches the outer
     * catch, and nothing after that point is updated.
     */
    private void reFreashCameraData(boolean isInit) {
        try {
            Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
            String[] fsStr = cameraSettingMap.get("get_dv_fs").split(" ");
            String videoResolution = cameraSettingMap.get("video_resolution");
            photoSize = cameraSettingMap.get("photo_size");
            String videoFov = cameraSettingMap.get("video_fov");

            if (cameraSettingMap != null) {
                // Only on the first read after a resume is the camera's own state adopted: status
                // 3 selects continuous capture (mode 1, type 3), and status 2 selects recording
                // (mode 0, type 0), with the stop icon and the other buttons disabled.
                if (isInit) {
                    // camera is in continuous shooting
                    if (AeeApplication.getInstance().appStatus == 3) {
                        isContinuous = true;
                        isContinuousSelect = true;
                        selectedMode = 1;
                        selectedType = 3;
                    } else {
                        isContinuous = false;
                    }
                    // camera is recording
                    if (AeeApplication.getInstance().appStatus == 2) {
                        isRecord = true;
                        selectedMode = 0;
                        selectedType = 0;
                        operate.setImageResource(R.drawable.btn_stop);
                        videoMode.setEnabled(false);
                        photoMode.setEnabled(false);
                        libary.setEnabled(false);
                    }
                }

                try {
                    // Which fields are parsed depends on the selected type; single-shot and
                    // continuous results are also published to the application as iCurrentNum and
                    // iTotalNum.
                    switch (this.selectedType) {
                        case 0:
                            // Video: field 1 becomes iVideoMinute and field 3, when present,
                            // becomes ipics; a parse failure sets that value to 0 instead of
                            // leaving the earlier one.
                            currentVideoResolution = AppUtil.getVideoResolution(videoResolution);
                            resolution.setText(currentVideoResolution);
                            try {
                                iVideoMinute = Integer.parseInt(fsStr[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                iVideoMinute = 0;
                            }
                            try {
                                if (fsStr.length > 3) {
                                    // getformat pads the number and the result is parsed again, so
                                    // the value is unchanged: "37" becomes "0037" and then 37.
                                    // Non-numeric text throws and gives 0.
                                    ipics = Integer.parseInt(getformat(fsStr[3]));
                                } else {
                                    ipics = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ipics = 0;
                            }
                            // A count over 60000 is treated as 0, so it takes part in the card
                            // check as an empty count.
                            if (ipics > MAX_FILE_NUM) {
                                ipics = 0;
                            }
                            break;
                        case 1:
                            // The photo label drops the last 16 characters of photo_size; a
                            // shorter or null value throws, and the try around the switch catches
                            // it, skipping the rest of this case.
                            resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                            try {
                                if (fsStr.length > 2) {
                                    // Field 2 becomes the photo file count and field 4 the picture
                                    // count; each defaults to 0 when its field is absent or
                                    // unparsable.
                                    iPhotoFiles = Integer.parseInt(getformat(fsStr[2]));
                                } else {
                                    iPhotoFiles = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iPhotoFiles = 0;
                            }

                            try {
                                if (fsStr.length > 4) {
                                    ipics = Integer.parseInt(getformat(fsStr[4]));
                                } else {
                                    ipics = 0;
                                }
                            } catch (Exception e) {
                                ipics = 0;
                            }

                            if (ipics > MAX_FILE_NUM) {
                                ipics = 0;
                            }
                            AeeApplication.getInstance().iCurrentNum = ipics;
                            AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                            break;
                        case 2:
                            resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                            // Burst needs at least five fields before it reads either count; with
                            // fewer, both are 0. Its counts are not published to the application.
                            try {
                                if (fsStr.length > 4) {
                                    iPhotoFiles = Integer.parseInt(getformat(fsStr[2]));
                                    ipics = Integer.parseInt(getformat(fsStr[4]));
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
                        case 3:
                            resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                            // Continuous parses without an inner try, so bad text jumps to the
                            // catch after the switch. Whatever was assigned before the failing
                            // parse stays, and the application counts are not published.
                            if (fsStr.length > 4) {
                                iPhotoFiles = Integer.parseInt(getformat(fsStr[2]));

                                ipics = Integer.parseInt(getformat(fsStr[4]));

                                if (ipics > MAX_FILE_NUM) {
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

                // Example: iPhotoFiles 0, iVideoMinute 0 and ipics 50 pass the outer test through
                // ipics >= 2, fail the inner test because 50 > 10, and so set card full. With
                // ipics 5 the card is present and not full. With ipics 1 and both other counts
                // below 2, the no-card flag is set.
                if ((iPhotoFiles >= 2 && iVideoMinute >= 2) || ipics >= 2) {
                    if ((iPhotoFiles >= 2 && iVideoMinute >= 2) || ipics <= 10) {
                        AeeApplication.getInstance().bNoCard = false;
                        AeeApplication.getInstance().bCardFull = false;
                    } else {
                        AeeApplication.getInstance().bNoCard = false;
                        AeeApplication.getInstance().bCardFull = true;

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

    /**
     * Parses the text, formats it to at least four digits, and returns the string; a
     * NumberFormatException reaches the caller.
     */
    private String getformat(String str) {
        int parseInt = Integer.parseInt(str);
        String pic = String.format("%04d", parseInt);
        return pic;
    }

    /**
     * Passes mHandler to the battery command; the reply handling for GET_DV_BATTERY is in
     * handleMessage.
     */
    private void getDVBattery() {
        ControlCMD.getInstance().getDvBat(mHandler);
    }

    /**
     * Updates the battery icon and the recording indicator, once per tick and after each settings
     * read. Text containing ':' skips the icon. Ranges: 90 and up full, 75 to 89 battery_3, 26 to
     * 74 battery_2, 6 to 25 battery_1, 1 to 5 battery_0, and 0 the charge icon, so 80 shows
     * battery_3; a negative value leaves the icon unchanged. A null dvBat throws before the
     * indicator code, and the catch skips both for that call.
     */
    @SuppressWarnings("deprecation")
    private void rerfeshWifi() {
        try {
            if (!dvBat.contains(":")) {
                int battery_charge = Integer.parseInt(dvBat);
                if (battery_charge >= 90) {
                    battery.setImageResource(R.drawable.icn_battery_100);
                } else if (battery_charge < 90 && battery_charge >= 75) {
                    battery.setImageResource(R.drawable.battery_3);
                } else if (battery_charge < 75 && battery_charge > 25) {
                    battery.setImageResource(R.drawable.battery_2);
                } else if (battery_charge <= 25 && battery_charge > 5) {
                    battery.setImageResource(R.drawable.battery_1);
                } else if (battery_charge <= 5 && battery_charge > 0) {
                    battery.setImageResource(R.drawable.battery_0);
                } else if (battery_charge == 0) {
                    battery.setImageResource(R.drawable.battery_charge);
                }
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.55f);
            // While recording, the dot blinks between alpha 1.0 and 0.55 every 800 ms and repeats
            // forever; each call starts a new animation, so it restarts on every tick.
            if (isRecord) {
                videoTime.setText(recordTimes);
                recordPoint.setVisibility(View.VISIBLE);
                alphaAnimation.setDuration(800);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setRepeatMode(Animation.RESTART);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                recordPoint.startAnimation(alphaAnimation);
            } else {
                // When not recording, the time label resets to 00:00:00 and the dot stops blinking
                // and is hidden.
                videoTime.setText("00:00:00");
                recordPoint.clearAnimation();
                recordPoint.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getCameraIp(int ipAddress) {
        String ip = "0.0.0.0";

        // A zero value becomes 0.0.0.0. The status loop takes that as a lost
        // connection and finishes the activity.
        if (ipAddress == 0) {
            ip = "0.0.0.0";    //end if ipAddress == 0
        } else {
            ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
        } //end else ipAddress != 0

        return ip;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clearing isRunListen makes the poll thread exit at its next check, up to about a second
     * later; isFirst is cleared so that thread starts no further settings read.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isFirst = false;
            isRunListen = false;
            dvCounter = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All navigation is refused while continuous capture runs; settings and the library are also
     * refused while recording.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_cam_home:
                if (isContinuous) {
                    Toast.makeText(AeeCameraActivty.this, getResources().getString(R.string.stopcontinuous), Toast.LENGTH_SHORT).show();
                } else {
                    AeeApplication.getInstance().returnToProductActivity();
                }
                break;
            case R.id.iv_cam_cack:
                if (isContinuous) {
                    Toast.makeText(AeeCameraActivty.this, getResources().getString(R.string.stopcontinuous), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            case R.id.iv_camera_setting:
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                } else if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                } else {
                    Intent intent = new Intent();
                    // currentMode tells the settings screen whether video (0) or photo (1) is
                    // active; product 0 is passed as a fixed value.
                    intent.putExtra("currentMode", currentMode);
                    intent.putExtra("currentProduct", 0);
                    intent.setClass(AeeCameraActivty.this, AeeGimbalsSettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_photo_mode:
                // Setting currentMode to 1 makes myHandler show later photo-size updates on
                // screen. The popup applies the chosen photo mode when it is tapped and again when
                // it closes.
                currentMode = 1;
                // The photo size label is derived from photo_size only on the first tap after it
                // is known. Later taps reuse currentPhotoResolution.
                if (isFirstSelected && photoSize != null) {
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    System.out.println("photoSize-------------------->>>" + photoSize);
                    currentPhotoResolution = photoSize.substring(0, photoSize.length() - 16);
                    resolution.setText(currentPhotoResolution);
                    isFirstSelected = false;
                }
                // If photoSize was never read, this shows whatever currentPhotoResolution already
                // holds, possibly from another instance, because the field is static.
                resolution.setText(currentPhotoResolution);
                operate.setImageResource(R.drawable.btn_operate);
                videoMode.setImageResource(R.drawable.btn_record_n);
                popPhotoWindow();
                break;
            case R.id.iv_video_mode:
                // onClickVideo changes the selection only when not recording or in continuous
                // capture, while the label and icons below change in every case.
                currentMode = 0;
                resolution.setText(currentVideoResolution);
                onClickVideo(true);
                photoSelected = false;
                operate.setImageResource(R.drawable.btn_video_mode);
                videoMode.setImageResource(R.drawable.btn_record_h);
                // The photo icon switches to the unselected variant that matches the last popup
                // choice.
                if (currentPhotoMode == R.id.tv_signal_shot) {
                    photoMode.setImageResource(R.drawable.btn_photo_n);
                } else if (currentPhotoMode == R.id.tv_brust_mode) {
                    photoMode.setImageResource(R.drawable.btn_burst_n);
                } else if (currentPhotoMode == R.id.tv_interval_mode) {
                    photoMode.setImageResource(R.drawable.btn_time_lapse_n);
                }
                break;
            case R.id.iv_libary:
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                } else if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), SelectLibraryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_operate:
                // The continuous path toggles on isContinuous: the first tap starts capture, and
                // the next tap runs the stop sequence below.
                if (isContinuousSelect) {
                    if (!isContinuous) {

                        // stopOperate refuses to start when the card is full or missing, leaving
                        // every control as it was.
                        if (stopOperate()) return;
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        tv_warn.setVisibility(View.VISIBLE);
                        operate.setImageResource(R.drawable.btn_stop);
                        // Capture starts through takePhoto after the mode switch to continuous;
                        // the warning stays visible until stop.
                        ControlCMD.getInstance().takePhoto();
                        isContinuous = true;
                    } else {
                        tv_warn.setVisibility(View.GONE);
                        // operate is disabled until the worker finishes the stop sequence, so a
                        // second tap cannot send another stop.
                        operate.setEnabled(false);
                        operate.setClickable(false);
                        ControlCMD.getInstance().stopContinus();
                        // The order matters: stop, wait 300 ms, reset the viewfinder, wait 1 s,
                        // then re-enable. Both waits run on a worker thread, and the controls stay
                        // disabled until they end.
                        new Thread(new Runnable() {
                            public void run() {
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

                                mHandler.post(new Runnable() {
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
                                });
                            }
                        }).start();
                    }
                } else {
                    tv_warn.setVisibility(View.GONE);
                    // Video toggles on isRecord; starting is card-checked and disables the other
                    // buttons, and stopping re-enables them at once.
                    if (selectedMode == 0) {
                        if (!isRecord) {
                            if (stopOperate()) return;
                            isRecord = true;
                            operate.setImageResource(R.drawable.btn_stop);
                            photoMode.setEnabled(false);
                            videoMode.setEnabled(false);
                            libary.setEnabled(false);
                            ControlCMD.getInstance().record(true);
                        } else {
                            isRecord = false;
                            operate.setImageResource(R.drawable.btn_video_mode);
                            ControlCMD.getInstance().record(false);
                            photoMode.setEnabled(true);
                            videoMode.setEnabled(true);
                            libary.setEnabled(true);
                        }
                    } else if (selectedMode == 1) {
                        // Photo: after the card check the controls are disabled and the right
                        // frame is dimmed until MSG_PHOTO_FINISH arrives.
                        if (stopOperate()) return;
                        operate.setImageResource(R.drawable.operate_pressed);
                        rightFrame.setAlpha(0.5f);
                        operate.setEnabled(false);
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        ControlCMD.getInstance().takePhoto();
                        if (selectedType == 1) {
                            // Re-enable delays are 2800 ms for single shot and 7000 ms for burst;
                            // other types schedule none.
                            mHandler.sendEmptyMessageDelayed(MSG_PHOTO_FINISH, 2800);
                        } else if (selectedType == 2) {
                            mHandler.sendEmptyMessageDelayed(MSG_PHOTO_FINISH, 7000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Battery text that is empty or contains ':' leaves the icon unchanged; numeric text uses the
     * same ranges as rerfeshWifi. Every message, handled here or not, is then passed to
     * super.handleMessage.
     */
    @Override
    public boolean handleMessage(Message arg0) {
        switch (arg0.what) {
            case GET_DV_BATTERY:
                dvBat = (String) arg0.obj;
                if (TextUtils.isEmpty(dvBat) || !dvBat.contains(":")) {
                    if (!TextUtils.isEmpty(dvBat)) {
                        int battery_charge = Integer.parseInt(dvBat);
                        if (battery_charge >= 90) {
                            battery.setImageResource(R.drawable.icn_battery_100);
                        } else if (battery_charge < 90 && battery_charge >= 75) {
                            battery.setImageResource(R.drawable.battery_3);
                        } else if (battery_charge < 75 && battery_charge > 25) {
                            battery.setImageResource(R.drawable.battery_2);
                        } else if (battery_charge <= 25 && battery_charge > 5) {
                            battery.setImageResource(R.drawable.battery_1);
                        } else if (battery_charge <= 5 && battery_charge > 0) {
                            battery.setImageResource(R.drawable.battery_0);
                        } else if (battery_charge == 0) {
                            battery.setImageResource(R.drawable.battery_charge);
                        }
                    }
                }
                break;
            case MSG_PHOTO_FINISH:
                // Undoes what the photo branch of onClick set: icon, enabled states and the
                // frame's alpha.
                operate.setImageResource(R.drawable.btn_operate);
                operate.setEnabled(true);
                photoMode.setEnabled(true);
                videoMode.setEnabled(true);
                libary.setEnabled(true);
                rightFrame.setAlpha(1.0f);
                break;
            default:
                break;
        }
        return super.handleMessage(arg0);
    }

    /**
     * Returns true after a toast when the card is full (checked first) or missing; callers then
     * return without starting anything.
     */
    private boolean stopOperate() {
        if (AeeApplication.getInstance().bCardFull) {
            ToastUtil.showInfo(R.string.card_full, true);
            return true;
        } else if (AeeApplication.getInstance().bNoCard) {
            ToastUtil.showInfo(R.string.no_sdCard, true);
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh popup on every call. Focusable plus outside-touchable with a background
     * drawable lets a tap outside close it. It opens offset -210 dp and -45 dp from the photo
     * button, with the offsets converted to pixels by DensityUtil.
     */
    private void popPhotoWindow() {
        View view = getLayoutInflater().inflate(R.layout.photo_mode_window, null);
        TextView signalShot = (TextView) view.findViewById(R.id.tv_signal_shot);
        TextView burstMode = (TextView) view.findViewById(R.id.tv_brust_mode);
        TextView timeLaps = (TextView) view.findViewById(R.id.tv_interval_mode);

        signalShot.setOnClickListener(photoModeOnclick);
        burstMode.setOnClickListener(photoModeOnclick);
        timeLaps.setOnClickListener(photoModeOnclick);

        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(AeeCameraActivty.this, -210), DensityUtil.dp2px(AeeCameraActivty.this, -45));
        photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // Closing the popup reapplies the mode for currentPhotoMode, and each onClick method
            // sends its switch command. An item tap has already sent one and then calls dismiss,
            // so it sends a second; a tap outside reapplies the last chosen mode.
            @Override
            public void onDismiss() {
                if (currentPhotoMode == R.id.tv_signal_shot) {
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    onClickPhoto(true);
                } else if (currentPhotoMode == R.id.tv_brust_mode) {
                    photoMode.setImageResource(R.drawable.btn_burst_h);
                    onClickFastShot(true);
                } else if (currentPhotoMode == R.id.tv_interval_mode) {
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);
                    onClickContinous(true);
                    // Set here because onClickContinous does not set isContinuousSelect itself.
                    isContinuousSelect = true;
                }
            }
        });
    }

    /**
     * Each item records its id in currentPhotoMode, applies its mode, updates the label, and then
     * closes the popup, which triggers onDismiss.
     */
    View.OnClickListener photoModeOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            photoSelected = true;
            switch (v.getId()) {
                case R.id.tv_signal_shot:
                    currentPhotoMode = R.id.tv_signal_shot;
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    onClickPhoto(true);
                    resolution.setText(currentPhotoResolution);
                    photoPop.dismiss();
                    break;
                case R.id.tv_brust_mode:
                    currentPhotoMode = R.id.tv_brust_mode;
                    photoMode.setImageResource(R.drawable.btn_burst_h);
                    onClickFastShot(true);
                    // Burst fixes the label at 12M and stores it in currentPhotoResolution, so
                    // later photo-mode taps show it; the interval item only sets the text.
                    currentPhotoResolution = "12M";
                    resolution.setText(currentPhotoResolution);
                    photoPop.dismiss();
                    break;
                case R.id.tv_interval_mode:
                    currentPhotoMode = R.id.tv_interval_mode;
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);
                    isContinuousSelect = true;
                    onClickContinous(true);
                    resolution.setText("12M");
                    photoPop.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refuses with a toast while recording or in continuous capture; otherwise it clears the
     * continuous and fast-shot flags and selects mode 0, type 0.
     */
    private void onClickVideo(boolean isClick) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
        } else if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
        } else {
            isContinuousSelect = false;
            AeeApplication.getInstance().isFastShotMode = false;
            selectedMode = 0;
            selectedType = 0;
        }
    }

    /**
     * Sends the switch with the first photo mode value only when isClick is true. The result toast
     * reads the application's setMode flag as it stands right after that call, then type 1 is
     * selected.
     */
    protected void onClickPhoto(boolean isClick) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
        } else if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
        } else {
            isContinuousSelect = false;
            if (isClick) {
                ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[0], "photo_mode");
            }
            if (AeeApplication.getInstance().setMode) {
                ToastUtil.showInfo(R.string.set_success, true);
            } else {
                ToastUtil.showInfo(R.string.set_failed, true);
            }
            AeeApplication.getInstance().isFastShotMode = false;
            selectedType = 1;
            selectedMode = 1;
        }
    }

    /**
     * Same as onClickPhoto but with the second mode value; it sets the fast-shot flag and selects
     * type 2.
     */
    protected void onClickFastShot(boolean isClick) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        } else if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        isContinuousSelect = false;
        if (isClick) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[1], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode = true;
        selectedMode = 1;
        selectedType = 2;

    }

    /**
     * 连拍
     */
    protected void onClickContinous(boolean isClick) {
        // Sends the mode value at index 3 and selects type 3 without a result toast. Callers must
        // set isContinuousSelect for operate to take the continuous path.
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        } else if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (isClick) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[3], "photo_mode");
        }
        AeeApplication.getInstance().isFastShotMode = false;
        selectedMode = 1;
        selectedType = 3;
    }

    /**
     * Sets the whole window's alpha; 1.0 is opaque and lower values fade it.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Static, so the labels outlive this instance and are shared with myHandler and any later
     * instance.
     */
    private static String currentPhotoResolution, currentVideoResolution;

    /**
     * Receives a resolution string in msg.obj. Text containing 'M' is treated as a photo size and
     * trimmed by 16 characters, and other text goes through AppUtil as a video resolution. The
     * on-screen label changes only when the kind matches currentMode; the other kind is just
     * stored, and a null label view is skipped.
     */
    public static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rval = (String) msg.obj;
            if (currentMode == 0) {
                if (rval.contains("M")) {
                    currentPhotoResolution = rval.substring(0, rval.length() - 16);
                } else {
                    currentVideoResolution = AppUtil.getVideoResolution(rval);
                    if (resolution != null) resolution.setText(currentVideoResolution);
                }
            } else {
                if (rval.contains("M")) {
                    currentPhotoResolution = rval.substring(0, rval.length() - 16);
                    if (resolution != null) resolution.setText(currentPhotoResolution);
                } else {
                    currentVideoResolution = AppUtil.getVideoResolution(rval);
                }
            }
        }
    };
    /**
     * 0 for video and 1 for photo, set by the mode buttons; myHandler uses it to choose which
     * label to show.
     */
    private static int currentMode;

    /**
     * Back is refused with a toast while continuous capture runs, as home and close are in
     * onClick.
     */
    @Override
    public void onBackPressed() {
        if (isContinuous) {
            Toast.makeText(AeeCameraActivty.this, getResources().getString(R.string.stopcontinuous), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The static label is cleared only if it is still this instance's view, so a newer screen's
     * label survives this one's destruction.
     */
    @Override
    protected void onDestroy() {
        currentPhotoMode = R.id.tv_signal_shot;
        dvCounter = 0;
        if (resolution == findViewById(R.id.tv_cam_resolution)) {
            resolution = null;
        }
        super.onDestroy();
    }
}
