/*
 * Drives the live preview screen of a gimbal camera: it plays the RTSP stream, turns swipes and
 * buttons into gimbal commands through ControlCMD, and runs video, single, burst and interval
 * capture. onResume opens the stream and, 880 ms later, GET_ALL_SETTINGS starts refreshStatus.
 * That background loop checks Wi-Fi about once a second, reacts to one-shot flags on
 * AeeApplication and posts UI changes to mHandler. Requests such as getDvFs are handed mHandler,
 * and handleMessage has the cases that turn their codes into SD card, lock and button state.
 * selectedMode, selectedType, isRecord and the single recording Timer are shared by the click
 * handlers, the loop and those cases.
 */
package com.norveto.zone.activity;

import com.norveto.zone.constants.AeeConstants;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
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

public class AeeI12GimbalsActivity extends BaseActivity {
    private View mRootView;
    private ImageView iv_backcenter, iv_takemyself, iv_add, iv_reduce, iv_gimballock, iv_horizontalscroll, iv_shutdown;
    private ImageView battery, videoMode, photoMode, operate, libary;
    private ImageView wifiSignal, recordPoint;
    /**
     * Static so the static gimbalHandler can write it; each onCreate rebinds it to the newest
     * instance's label.
     */
    private static TextView resolution;
    private TextView  tv_sure, tv_cancel, tv_warn, tv_warn_error, tv_remainTime, tv_sdCardRemain;
    /**
     * Takes a resolution string in msg.obj and sorts it by content: one containing "M" is a photo
     * size, anything else goes through AppUtil.getVideoResolution as a video resolution. Both
     * kinds are stored, but the label changes only when the kind matches currentMode, 0 for video
     * and 1 for photo. Example: with currentMode 0, a photo string updates currentPhotoResolution
     * and leaves the visible video label alone.
     */
    public static Handler gimbalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            if (currentMode == 0) {
                if (data.contains("M")) {
                    // Drops the last 16 characters, the same trim applied to photo_size elsewhere
                    // in this class; the string must be at least 16 characters long or substring
                    // throws.
                    currentPhotoResolution = data.substring(0, data.length() - 16);
                } else {
                    currentVideoResolution = AppUtil.getVideoResolution(data);
                    resolution.setText(currentVideoResolution);
                }
            } else {
                if (data.contains("M")) {
                    currentPhotoResolution = data.substring(0, data.length() - 16);
                    resolution.setText(currentPhotoResolution);
                } else {
                    currentVideoResolution = AppUtil.getVideoResolution(data);
                }
            }
        }
    };
    /**
     * Latest photo and video labels, kept static so the static gimbalHandler and the instance code
     * read and write the same values.
     */
    private static String currentPhotoResolution, currentVideoResolution;
    /**
     * 0 after the video button, 1 after the photo button; gimbalHandler uses it to pick which
     * label to show, and GET_SETTINGS passes it to the settings activity.
     */
    private static int currentMode;
    private String currentResolution;
    /**
     * Filled from cameraSettingMap by refreshData; dvBat drives the battery icon in rerfeshWifi,
     * and videoRemainTime is the HH:MM:00 text built by setRecordRemainTime.
     */
    private String dvBat,  surplusvideoTimes, videoRemainTime;
    /**
     * Set in onResume; while it stays true the polling loop calls refreshData on every tick. It is
     * cleared only after a successful settings fetch or in onPause.
     */
    private boolean isFirst = false;
    private float downX, downY;
    /**
     * True until the first photo-button press, which re-derives currentPhotoResolution from
     * photoSize.
     */
    private boolean isFirstSelected = true;
    /**
     * Set when a photo popup entry is picked; if the popup closes while this is false, the dismiss
     * listener falls back to single shot.
     */
    private boolean photoSelected = false;
    /**
     * isRecord mirrors whether a video recording is running and steers the operate button; add and
     * reduce change the seek bar only while canSendMsg is true.
     */
    private boolean isRecord, canSendMsg = true;
    /**
     * wifiRssi is written by the polling thread and read by rerfeshWifi; timeCount is the elapsed
     * recording time in seconds that the Timer increments and formats.
     */
    private int wifiRssi, timeCount = 0;
    /**
     * Loop flag for refreshStatus; onPause clears it so the thread leaves at its next check.
     */
    private boolean isRunListen;
    /**
     * True while interval capture runs; it blocks mode changes, the settings and library buttons,
     * and the back key.
     */
    private boolean isContinuous;
    /**
     * Taken from the video_loop_back setting; when true, the record and photo paths skip the SD
     * space check.
     */
    private boolean isLoopBackMode = false;
    /**
     * Set by the polling loop when AeeApplication reports a video start or stop, always to
     * opposite values.
     */
    private boolean isGimbalControllToStart = false, isGimbalControllToStop = false;
    /**
     * canSendMessage throttles the three-argument sendMsgToGimbal; gestureToggle alternates the
     * two axes sent for a diagonal swipe.
     */
    private boolean canSendMessage = true, gestureToggle = false;
    private LinearLayout seekBar_layout, rightFrame;
    private SeekBar gimbal_seekbar;
    /**
     * Message codes with cases in handleMessage: GET_DV_FS_FINISH carries the SD card status text,
     * and GIMBAL_CONTROL reopens the gimbal command throttle.
     */
    public static final int GET_DV_FS_FINISH = 101, GIMBAL_CONTROL = 0x802D;
    /**
     * GET_ALL_SETTINGS starts the polling loop and GET_SETTINGS opens the settings screen; both
     * are sent delayed to mHandler.
     */
    private static final int GET_ALL_SETTINGS = 0x802A, GET_SETTINGS = 0x8028;
    /**
     * Code that carries the lock state from initData's query in arg1.
     */
    private static final int GIMBAL_LOCK = 0x21;// 锁定状态
    /**
     * Overlay shown in place of the stream after a playback error, built from m_bitmap, which the
     * photo path captures from the fragment.
     */
    ImageView img_pinch;
    Bitmap m_bitmap;
    /**
     * Gimbal-error popup, kept so repeated showWarnDialog calls reuse one window; nulled when its
     * buttons dismiss it or when the 1799 case runs.
     */
    private PopupWindow pb;
    private RelativeLayout rl_gimbalFourBtn;
    /**
     * Sent delayed after a playback error or a photo to remove the overlay and open the stream
     * again.
     */
    private final int MSG_REFRESH= 0x69;
    private FrameLayout frameSurface;
    protected String recordTimes;
    /**
     * Set by the polling loop when the Wi-Fi address leaves the camera subnet; reset in onResume.
     */
    private boolean cameraBreak=false;
    private boolean isFirstError=true;
    /**
     * Upper bound for parsed file counts; any larger value is replaced by 0.
     */
    public final int MAX_FILE_NUM = 60000;
    /**
     * selectedMode is 0 for video and 1 for photo; selectedType picks the case in
     * reFreashCameraData: 0 normal video, 1 single photo, 2 burst, 3 interval.
     */
    private int selectedMode = 0;
    public int selectedType = 0;
    /**
     * Read from the launching Intent's isMainEnter extra, default false.
     */
    private boolean isMainEnter;
    /**
     * Counts recording Timer ticks; every fifth tick requests a fresh SD card report, so about
     * every 5 seconds while recording.
     */
    private int sdSpaceCounter=0;
    private AeePlayFragment mFragment;
    private boolean isContinuousSelect = false;
    /**
     * Only one recording timer runs: each start path creates one only when timer is null, and
     * every stop path cancels both and nulls them together.
     */
    private TimerTask timerTask;
    private Timer timer;
    private boolean isGimballock =false;
    private int mVideoWidth, mVideoHeight;

    /**
     * mRootView is kept as the anchor for the popups; init requests an SD report before the views
     * are looked up, and listeners are bound last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕长亮
        mRootView = View.inflate(this, R.layout.activity_gimbals_preview, null);
        setContentView(mRootView);
        init();
        initView();
        initData();
        initListener();
    }

    private void init() {
        // Hands mHandler to getDvFs; the reply text is the space-separated layout parsed in the
        // GET_DV_FS_FINISH case.
        ControlCMD.getInstance().getDvFs(mHandler);
    }

    private void initView() {
        rl_gimbalFourBtn = (RelativeLayout) findViewById(R.id.rl_gimbal);
        // Shows the gimbal button group; the horizontal-scroll button below is hidden but still
        // gets a click listener.
        rl_gimbalFourBtn.setVisibility(View.VISIBLE);
        iv_backcenter = (ImageView) findViewById(R.id.iv_backcenter);
        iv_takemyself = (ImageView) findViewById(R.id.iv_takemyself);
        iv_gimballock= (ImageView) findViewById(R.id.iv_gimballock);
        iv_horizontalscroll= (ImageView) findViewById(R.id.iv_horizontalscroll);
        iv_horizontalscroll.setVisibility(View.GONE);
        seekBar_layout = (LinearLayout) findViewById(R.id.gimbal_sb_layout);
        iv_add = (ImageView) findViewById(R.id.add);
        iv_reduce = (ImageView) findViewById(R.id.reduce);
        gimbal_seekbar = (SeekBar) findViewById(R.id.gimbal_sb);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_cam_home);
        iv_shutdown = (ImageView) findViewById(R.id.iv_shutdown);
        // Rebinds the static label to this instance, so gimbalHandler writes to the most recently
        // created screen.
        resolution = (TextView) findViewById(R.id.tv_cam_resolution);
        videoTime = (TextView) findViewById(R.id.tv_video_time);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        tv_remainTime = (TextView) findViewById(R.id.tv_remain_time);
        tv_sdCardRemain = (TextView) findViewById(R.id.tv_sdcard_remain_space);

        recordPoint = (ImageView) findViewById(R.id.record_point);
        wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
        battery = (ImageView) findViewById(R.id.iv_camera_battery);
        ImageView iv_setting = (ImageView) findViewById(R.id.iv_camera_setting);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_cam_cack);

        iv_home.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        //模式选择
        rightFrame = (LinearLayout) findViewById(R.id.right_frame);
        photoMode = (ImageView) findViewById(R.id.iv_photo_mode);
        videoMode = (ImageView) findViewById(R.id.iv_video_mode);
        operate = (ImageView) findViewById(R.id.iv_operate);
        libary = (ImageView) findViewById(R.id.iv_libary);
        photoMode.setOnClickListener(this);
        videoMode.setOnClickListener(this);
        operate.setOnClickListener(this);
        libary.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        frameSurface = (FrameLayout) findViewById(R.id.rtsp_surface);
    }

    /**
     * Builds a new play fragment for the camera's stream URL and swaps it into rtsp_surface. It is
     * called from onResume and from the MSG_REFRESH case, so each call replaces the previous
     * fragment.
     */
    private void OpenRtsp(){
        mFragment = AeePlayFragment.newInstance("rtsp://" + AeeConstants.host("192.168.42.1") + "/live");
        // On a playback error the video view is hidden and the last captured bitmap is shown
        // full-size in its place; MSG_REFRESH, sent 1800 ms later, removes it and reopens the
        // stream.
        mFragment.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                mFragment.mVideoView.setVisibility(View.GONE);
                // Removes the previous overlay first so repeated errors keep just one image in
                // frameSurface.
                frameSurface.removeView(img_pinch);
                img_pinch = new ImageView(getApplication());
                img_pinch.setImageBitmap(m_bitmap);
                img_pinch.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                frameSurface.addView(img_pinch);
                Message msg = mHandler.obtainMessage();

                msg.what = MSG_REFRESH;
                mHandler.sendMessageDelayed(msg, 1800);
                Log.v("test", "20210621------------send message");
                return false;
            }
        });
        // Replace, not add, keeps a single fragment in the container; commit is asynchronous, so
        // the fragment is attached after this method returns.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.rtsp_surface, mFragment).commit();
    }
    /**
     * Reads the entry flag, then asks the camera for the gimbal lock state with request code 1800
     * and the session token. The reply arrives in a callback, and its rval is forwarded as arg1 of
     * a GIMBAL_LOCK message for handleMessage to apply. A null reply sends nothing, and the icon
     * keeps its layout default.
     */
    private void initData() {

        isMainEnter=getIntent().getBooleanExtra("isMainEnter",false);

        SendMsg msg = new SendMsg(1800, AeeApplication.getInstance().token, null, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object o) {
                ReceiveMsg receiveMsg = (ReceiveMsg) o;
                if (receiveMsg != null) {
                    int rval = receiveMsg.getRval();
                    Message msg = mHandler.obtainMessage(GIMBAL_LOCK, rval, 0);
                    mHandler.sendMessage(msg);
                }
            }
        }, msg);
    }


    /**
     * The activity is the listener for every gimbal button; onClick dispatches by view id.
     */
    private void initListener() {
        iv_backcenter.setOnClickListener(this);
        iv_takemyself.setOnClickListener(this);
        iv_gimballock.setOnClickListener(this);
        iv_horizontalscroll.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_reduce.setOnClickListener(this);
        iv_shutdown.setOnClickListener(this);
    }


    /**
     * Each resume clears the break flag, sets isFirst so the loop reloads settings, calls ResetVF
     * and shows a loading toast. GET_ALL_SETTINGS is queued 880 ms ahead to start the polling
     * loop, and the stream is reopened right away.
     */
    @Override
    protected void onResume() {
        cameraBreak = false;
        isFirst = true;
        ControlCMD.getInstance().ResetVF();
        ToastUtil.showInfo(R.string.preview_loading, true);

        mHandler.sendEmptyMessageDelayed(GET_ALL_SETTINGS, 880);

        OpenRtsp();
        super.onResume();
    }


    @Override
    protected void onRestart() {
        // Coming back to this screen requests a fresh SD card report.
        super.onRestart();
        checkSDCardFull();
    }

    /**
     * Identity of the current polling thread; a loop whose thread no longer matches stops, so a
     * second refreshStatus call retires the older loop.
     */
    private volatile Thread mListenThread;

    /**
     * Starts the polling thread. Each pass reads Wi-Fi and finishes the activity when the camera
     * link is lost. It turns one-shot AeeApplication flags into UI updates posted to mHandler,
     * runs refreshData while isFirst is set, refreshes the icons and then sleeps a second.
     */
    private void refreshStatus() {
        isRunListen = true;
        mListenThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Exits when isRunListen is cleared or when a newer refreshStatus call has
                // replaced mListenThread.
                while (isRunListen && Thread.currentThread() == mListenThread) {
                    try {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        wifiRssi = wifiInfo.getRssi();
                        int ipAdd = wifiInfo.getIpAddress();
                        if (!strLastIp.equalsIgnoreCase(getCameraIp(ipAdd))) {
                            strLastIp =  getCameraIp(ipAdd);
                            if (!isCameraIP(ipAdd)) {
                                cameraBreak = true;
                            } else {
                                cameraBreak = false;
                            }
                        }
                        // A lost link marks the application as disconnected from the camera and
                        // closes this screen; break ends the loop at once.
                        if(cameraBreak){
                            AeeApplication.getInstance().isConnectCamera = false;
                            AeeApplication.getInstance().isConnect=false;
                            finish();
                            break;
                        }else if (wifiRssi != -200) {//获取wifi 信号
                            // Lock results 1798 and 1799 are forwarded as message codes. Their
                            // cases reset the flag to 0, so a flag is resent on each tick until
                            // its case has run. An unlock result also clears a pending gimbal
                            // error, so no warning is raised this tick.
                            if (AeeApplication.getInstance().gimbalLockStateFlag == 1798 || AeeApplication.getInstance().gimbalLockStateFlag == 1799) {
                                if (AeeApplication.getInstance().gimbalError && AeeApplication.getInstance().gimbalLockStateFlag == 1799) {
                                    AeeApplication.getInstance().gimbalError = false;
                                }
                                mHandler.sendEmptyMessage(AeeApplication.getInstance().gimbalLockStateFlag);
                            }
                            // Posted on every tick while gimbalError is set. Cancel only
                            // dismisses, so the popup returns on the next tick; Sure and an unlock
                            // result clear the flag.
                            if (AeeApplication.getInstance().gimbalError) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWarnDialog();
                                    }
                                });
                            }
                            // A photo reported by the camera locks the mode buttons, dims the
                            // right frame and switches the UI to photo mode; 32773, sent 2800 ms
                            // later, restores them. Clearing photoToken afterwards makes each
                            // report act once.
                            if (AeeApplication.getInstance().photoToken) {

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AeeI12GimbalsActivity.this, getResources().getString(R.string.photo_taking), Toast.LENGTH_LONG).show();
                                        if (AeeApplication.getInstance().isFastShotMode) {
                                            photoMode.setImageResource(R.drawable.btn_burst_h);
                                        } else {
                                            photoMode.setImageResource(R.drawable.btn_photo_h);

                                        }
                                        operate.setImageResource(R.drawable.operate_pressed);
                                        videoMode.setImageResource(R.drawable.btn_record_n);
                                        // selectedType is reset to single photo only when coming
                                        // from another mode, so a type already chosen in photo
                                        // mode is kept. Example: selectedMode 1 with selectedType
                                        // 2 stays 2.
                                        if(selectedMode!=1){
                                            selectedType=1;
                                        }
                                        selectedMode = 1;
                                        rightFrame.setAlpha(0.5f);
                                        operate.setEnabled(false);
                                        photoMode.setEnabled(false);
                                        videoMode.setEnabled(false);
                                        libary.setEnabled(false);
                                        videoTime.setVisibility(View.INVISIBLE);
                                        resolution.setText(currentPhotoResolution);
                                        Log.v("test", "20210621------photoToken=true");
                                    }
                                });
                                TimeUnit.MILLISECONDS.sleep(280);
                                mHandler.sendEmptyMessageDelayed(32773,2800);
                                AeeApplication.getInstance().photoToken = false;
                            } else if (AeeApplication.getInstance().videoStart) {//录制成功
                                isGimbalControllToStop = false;
                                isGimbalControllToStart = true;
                                if (timer == null) {
                                    timer = new Timer();
                                    // Ticks every second after a 100 ms delay: bumps
                                    // sdSpaceCounter, requests an SD report on every fifth tick,
                                    // posts the formatted timeCount to the UI thread and then
                                    // increments it.
                                    timerTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            sdSpaceCounter++;
                                            if (sdSpaceCounter % 5 == 0) {
                                                ControlCMD.getInstance().getDvFs(mHandler);//check sd card space
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    videoTime.setText(ConvertTools.secondsToHours(timeCount));
                                                }
                                            });
                                            timeCount++;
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
                                        selectedType=0;
                                        photoMode.setEnabled(false);
                                        videoMode.setEnabled(false);
                                        libary.setEnabled(false);
                                        videoTime.setVisibility(View.VISIBLE);
                                        tv_remainTime.setVisibility(View.VISIBLE);
                                        resolution.setText(currentVideoResolution);
                                    }
                                });
                                TimeUnit.MILLISECONDS.sleep(280);
                                AeeApplication.getInstance().videoStart = false;
                            } else if (AeeApplication.getInstance().videoStop) {
                                sdSpaceCounter = 0;
                                isGimbalControllToStart = false;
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
                                        selectedType=0;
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
                            // isFirst is cleared only inside refreshData's UI post after a
                            // successful fetch, so a failed fetch is retried on the next tick.
                            if (isFirst) {
                                refreshData();
                            }
                            // Both branches refresh the battery, Wi-Fi and record dot on the UI
                            // thread; the idle branch also resets the time text.
                            if (isRecord) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*获取wifi信息*/
                                        rerfeshWifi();
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoTime.setText("00:00:00");
                                        /*获取wifi信息*/
                                        rerfeshWifi();
                                    }
                                });
                            }
                            // Paces the loop to about one pass per second, on top of the sleeps
                            // above.
                            TimeUnit.SECONDS.sleep(1);
                        } else {
                            // An RSSI of exactly -200 is treated as lost Wi-Fi: the session token
                            // is set to -1000, the loop is stopped and the activity finishes.
                            AeeApplication.getInstance().isConnect = false;
                            AeeApplication.getInstance().token = -1000;
                            isRunListen = false;
                            finish();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SystemClock.sleep(1000);
                    }
                }
            }
        });
        mListenThread.start();
    }

    /**
     * Shows the gimbal-error popup, building it once and reusing pb on later calls. Sure dismisses
     * it, clears gimbalError, sends the same "64"/1799 command as the lock button's unlock branch
     * and shows the unlocked icon; Cancel only dismisses. Both null pb, so the next call builds a
     * fresh window. The listeners are bound again on every call.
     */
    private void showWarnDialog() {

        if (pb == null) {
            View contentView = View.inflate(this, R.layout.dialog_warning, null);
            tv_warn_error = (TextView) contentView.findViewById(R.id.warn_tv);
            tv_sure = (TextView) contentView.findViewById(R.id.sure_tv);
            tv_cancel = (TextView) contentView.findViewById(R.id.cancel_tv);
            tv_warn_error.setText(R.string.gimbal_error);
            tv_sure.setText(R.string.sure);
            tv_cancel.setText(R.string.cancel);
            pb = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pb.setOutsideTouchable(true);
            pb.setBackgroundDrawable(new ColorDrawable(0));
            pb.setFocusable(true);
            pb.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(AeeI12GimbalsActivity.this, 0), 0);
        } else {
            pb.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(AeeI12GimbalsActivity.this, 0), 0);
        }

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pb.dismiss();
                pb = null;
                AeeApplication.getInstance().gimbalError = false;
                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "64",1799);
                iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                isGimballock=false;
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pb.dismiss();
                pb = null;
            }
        });
    }

    //准备发送协议更新数据
    protected void refreshData() {

        // Runs on a new thread because getAllCameraSettings blocks until it returns a result. On
        // success the fields are read from cameraSettingMap and the UI work is posted to mHandler;
        // on failure nothing changes and isFirst stays set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(ControlCMD.getInstance().getAllCameraSettings()){
                    Map<String, String> settingMap = AeeApplication.getInstance().cameraSettingMap;
                    if (settingMap != null) {

                        dvBat=settingMap.get("get_dv_bat");//battery

                        surplusvideoTimes=settingMap.get("video_time");
                        currentResolution=settingMap.get("video_resolution");

                        String dvInfo = settingMap.get("get_dv_info");
                        String loopback = settingMap.get("video_loop_back");

                        // A missing or empty value leaves isLoopBackMode as it was; any value
                        // other than setup_loop_back_on_ turns loop-back off.
                        if(!TextUtils.isEmpty(loopback)){
                            if(loopback.equals("setup_loop_back_on_")){
                                isLoopBackMode = true;
                            }else{
                                isLoopBackMode = false;
                            }
                        }
                        // get_dv_info is split on single spaces and its second token is stored as
                        // the gimbal version, so it needs at least two tokens.
                        if(!TextUtils.isEmpty(dvInfo)){
                            String[] dvinfos = dvInfo.split(" ");
                            String version = dvinfos[1];
                            AeeApplication.getInstance().gimbalVersion = version;
                        }
                    }
                    // Passes the field isFirst, so reFreashCameraData restores recording or
                    // interval state only on the first successful fetch after a resume.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            reFreashCameraData(isFirst);//resolution
                            rerfeshWifi();//battery,wifi,record
                            isFirst = false;
                        }
                    });
                }
            }
        }).start();
    }

    private void setRecordRemainTime(String time){

        // Turns a whole number of minutes into HH:MM:00, taking the minutes as the remainder by 60
        // and the hours from the rest. Example: "125" gives minute 5 and hour 2, and the label
        // shows "/02:05:00". A non-numeric value throws NumberFormatException to the caller.
        Integer remainSecond=Integer.parseInt(time);
        int minute=remainSecond%60;
        int hour=(remainSecond-minute)/60;

        videoRemainTime=String.format("%02d",hour)+":"+String.format("%02d",minute)+":"+"00";
        tv_remainTime.setText("/" + videoRemainTime);
    }
    //更新相机参数
    private void reFreashCameraData(boolean isFirst) {

        // Applies cameraSettingMap to the screen: the remaining time from get_dv_fs field 1 and
        // the photo label from photo_size. On a first load it restores interval or recording state
        // from appStatus, then reads the file counts for the selected type and sets the card
        // flags. The whole body is in one try, so a missing key or bad number stops the rest and
        // is only logged.
        try {
            Map<String, String> settingMap= AeeApplication.getInstance().cameraSettingMap;

            // Split on single spaces here, while the GET_DV_FS_FINISH case splits on runs of
            // whitespace.
            String[] dvFsInfo = settingMap.get("get_dv_fs").split(" ");
            setRecordRemainTime(dvFsInfo[1]);

            String videoMainType = settingMap.get("video_resolution");
            photoSize=settingMap.get("photo_size");

            String videoFov=settingMap.get("video_fov");

            currentPhotoResolution = photoSize.substring(0, photoSize.length() - 16);

            System.out.println("selectedMode==="+selectedMode);
            if (settingMap != null) {


                // The parameter shadows the field, so this is the value passed in by refreshData.
                if(isFirst){
                        // In photo mode the remaining label shows the photo count saved from the
                        // last SD report.
                        if (selectedMode==1 && !TextUtils.isEmpty(photoNumber)){
                            tv_remainTime.setText(photoNumber);
                        }

                        // appStatus 3 restores an interval capture already running on the camera,
                        // so the operate button will stop it and the interval parsing is used.
                        if(AeeApplication.getInstance().appStatus==3){
                            isContinuous=true;
                            isContinuousSelect=true;
                            selectedMode = 1;
                            selectedType=3;
                        }else{
                            isContinuous=false;
                        }

                    // Restores a recording already running: a background request for video_time
                    // fetches the elapsed time, and the Timer continues from it.
                    if (AeeApplication.getInstance().appStatus == 2) {//记录视频状态

                        isRecord=true;
                        selectedMode = 0;
                        selectedType=0;
                        new Thread() {
                            @Override
                            public void run() {
                                SendMsg msg = new SendMsg("录像计时", 1, null, "video_time", 21);
                                ReceiveMsg reply = ControlCMD.getInstance().cmd(msg);
                                // Only a non-negative rval with type video_time is accepted;
                                // otherwise the clock is not started here.
                                if (reply != null && reply.getRval() >= 0 && reply.getType().equals("video_time")) {
                                    recordTimes = reply.getParam().toString();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoTime.setText(recordTimes);
                                            String[] times = recordTimes.split(":");
                                            // Converts HH:MM:SS to seconds. Example: "01:02:03"
                                            // gives 3 + 2*60 + 1*3600 = 3723. The reply needs
                                            // three colon-separated numbers.
                                            timeCount = Integer.parseInt(times[2]) + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[0]) * 60 * 60;

                                            if (timer == null) {
                                                timer = new Timer();
                                                // This Timer starts after one second and increments
                                                // before posting the display, while the other two
                                                // timers post first.
                                                timerTask = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        sdSpaceCounter++;
                                                        if (sdSpaceCounter % 5 == 0) {
                                                            ControlCMD.getInstance().getDvFs(mHandler);//check sd card space
                                                        }
                                                        timeCount++;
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
                                    });
                                }
                            }
                        }.start();
                        operate.setImageResource(R.drawable.btn_stop);
                    }


                }
                try {
                    // Each type reads its own get_dv_fs fields; a short reply or a bad number
                    // falls back to 0 for that count.
                    switch (selectedType) {
                        case 0://normal
                            if(videoMainType.contains("3840x2160 30P")){
                                currentVideoResolution = AppUtil.getVideoResolution(videoMainType);
                            }else if(videoMainType.contains("3840x2160 25P")){
                                currentVideoResolution = AppUtil.getVideoResolution(videoMainType);
                            }else{
                                currentVideoResolution = AppUtil.getVideoResolution(videoMainType);
                            }
                            // For normal video, each branch above derives the label from
                            // video_resolution through AppUtil.
                            resolution.setText(currentVideoResolution);
                            try {

                                // A bad field 1 sets iVideoMinute to 0, which makes the card check
                                // below consult ipics.
                                iVideoMinute = Integer.parseInt(dvFsInfo[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                iVideoMinute = 0;
                            }
                            try {
                                // Field 3 is read only when present; getformat zero-pads and the
                                // result is parsed again, so "42" becomes "0042" and then 42.
                                if(dvFsInfo.length>3){
                                    ipics = Integer.parseInt(getformat(dvFsInfo[3]));
                                }else{
                                    ipics=0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ipics = 0;
                            }
                            // Counts above MAX_FILE_NUM are treated as 0.
                            if(ipics > MAX_FILE_NUM){
                                ipics = 0;
                            }
                            break;
                        // Single photo reads field 2 as the photo count and field 4 as ipics, and
                        // publishes both to AeeApplication as iTotalNum and iCurrentNum.
                        case 1://photo
                            resolution.setText(currentPhotoResolution);
                            try {
                                if(dvFsInfo.length>2){

                                    iPhotoFiles = Integer.parseInt(getformat(dvFsInfo[2]));
                                }else{
                                    iPhotoFiles = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iPhotoFiles = 0;
                            }
                            try {
                                if(dvFsInfo.length>4){

                                    ipics = Integer.parseInt(getformat(dvFsInfo[4]));
                                }else{
                                    ipics = 0;
                                }
                            } catch (Exception e) {
                                ipics = 0;
                            }
                            if(ipics > MAX_FILE_NUM){
                                ipics = 0;
                            }
                            AeeApplication.getInstance().iCurrentNum = ipics;
                            AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                            break;
                        // Burst needs at least five fields for both counts, otherwise both are 0;
                        // these values are not published to AeeApplication.
                        case 2://fastshot
                            resolution.setText(currentPhotoResolution);
                            try {
                                if(dvFsInfo.length>4){
                                    iPhotoFiles = Integer.parseInt(getformat(dvFsInfo[2]));
                                    ipics = Integer.parseInt(getformat(dvFsInfo[4]));
                                }else{
                                    ipics = 0;
                                    iPhotoFiles = 0;
                                }
                            } catch (Exception e) {
                                ipics = 0;
                                iPhotoFiles = 0;
                            }
                            if(ipics > MAX_FILE_NUM){
                                ipics = 0;
                            }
                            break;
                        // Interval has no inner try, so a bad number here jumps to the outer
                        // catch, which logs and then continues with the card check using the
                        // values set so far.
                        case 3://continous
                            resolution.setText(currentPhotoResolution);
                            if(dvFsInfo.length>4){
                                iPhotoFiles = Integer.parseInt(getformat(dvFsInfo[2]));
                                ipics = Integer.parseInt(getformat(dvFsInfo[4]));
                                if (ipics > MAX_FILE_NUM) {
                                    ipics = 0;
                                }
                            }else{
                                ipics = 0;
                                iPhotoFiles = 0;
                            }
                            AeeApplication.getInstance().iCurrentNum = ipics;
                            AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // If either the photo count or the video minutes is below 2, ipics decides: below
                // 2 means no card, above 10 means full, otherwise neither. Example: iPhotoFiles
                // 999, iVideoMinute 1 and ipics 0 set bNoCard. With both counts at 2 or more, both
                // flags are cleared.
                if (iPhotoFiles < 2 || iVideoMinute < 2) {
                    if(ipics < 2){
                        AeeApplication.getInstance().bNoCard = true;
                        AeeApplication.getInstance().bCardFull = false;
                    }else if(ipics > 10){
                        AeeApplication.getInstance().bCardFull = true;
                        AeeApplication.getInstance().bNoCard = false;
                    }else{
                        AeeApplication.getInstance().bCardFull = false;
                        AeeApplication.getInstance().bNoCard = false;
                    }
                } else {
                    AeeApplication.getInstance().bCardFull = false;
                    AeeApplication.getInstance().bNoCard = false;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getformat(String photoNumber) {
        // Zero-pads to four digits: "7" gives "0007" and longer numbers keep their digits.
        // Non-numeric input throws NumberFormatException, which every caller catches.
        return String.format("%04d", Integer.parseInt(photoNumber));
    }
    //显示电池，wifi,record
    private void rerfeshWifi() {
        // Updates the battery, record dot and Wi-Fi icons from dvBat, isRecord and wifiRssi; it is
        // called on the UI thread after each poll and after each settings load.
        try {
            if (!TextUtils.isEmpty(dvBat)) {
                int batVal = Integer.parseInt(dvBat);
                // Battery bands: 90 and up is full, then 75 to 89, 26 to 74, 6 to 25, 1 to 5, and
                // 0 shows the charging icon; a negative value changes nothing. Example: 80 selects
                // battery_3.
                if (batVal >= 90) {
                    battery.setImageResource(R.drawable.icn_battery_100);
                } else if (batVal < 90 && batVal >= 75) {
                    battery.setImageResource(R.drawable.battery_3);
                } else if (batVal < 75 && batVal > 25) {
                    battery.setImageResource(R.drawable.battery_2);
                } else if (batVal <= 25 && batVal > 5) {
                    battery.setImageResource(R.drawable.battery_1);
                } else if (batVal <= 5 && batVal > 0) {
                    battery.setImageResource(R.drawable.battery_0);
                } else if (batVal == 0) {
                    battery.setImageResource(R.drawable.battery_charge);
                }
            }

            // While recording, each call starts a new endless fade from full to 55% opacity, 800
            // ms per cycle, which restarts the dot's blink.
            AlphaAnimation animation = new AlphaAnimation(1f, 0.55f);

            if (isRecord) {
                recordPoint.setVisibility(View.VISIBLE);
                animation.setDuration(800);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                recordPoint.startAnimation(animation);
            } else {
                // When not recording, the time text is reset and the dot stops blinking and is
                // hidden.
                videoTime.setText("00:00:00");
                recordPoint.clearAnimation();
                recordPoint.setVisibility(View.INVISIBLE);
            }

            // Wi-Fi bands in dBm: -50 to 0 gives three bars, -70 to -51 two, -100 to -71 one, and
            // below -100 none; a positive value leaves the icon as it is. Example: -65 selects
            // wifi_2.
            if (wifiRssi >= -50 && wifiRssi <= 0) {
                wifiSignal.setImageResource(R.drawable.wifi_3);
            } else if (wifiRssi < -50 && wifiRssi >= -70) {
                wifiSignal.setImageResource(R.drawable.wifi_2);
            } else if (wifiRssi < -70 && wifiRssi >= -100) {
                wifiSignal.setImageResource(R.drawable.wifi_1);
            } else if (wifiRssi < -100) {
                wifiSignal.setImageResource(R.drawable.wifi_0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getCameraIp( int ipAdd ){
        // Formats the int from WifiInfo.getIpAddress lowest byte first. Example: 0x04030201 yields
        // the octets 1, 2, 3 and 4 in that order. 0 gives the same text strLastIp starts with.
        if(ipAdd==0){
            return "0.0.0.0";
        }
        return ((ipAdd & 0xff) + "." +
                ((ipAdd >> 8) & 0xff) + "." +
                ((ipAdd >> 16) & 0xff) + "." +
                (ipAdd >> 24 & 0xff));
    }

    public boolean isCameraIP( int ipAdd ){
        // Uses the same byte order as getCameraIp; the address counts as the camera's when the
        // fixed subnet text appears in it, and 0 returns false.
        if(ipAdd==0){
            return false;
        }
        String cameraIp = (ipAdd & 0xff) + "." + ((ipAdd >> 8) & 0xff) + "." + ((ipAdd >> 16) & 0xff) + "." + (ipAdd >> 24 & 0xff);
        if(cameraIp.contains("192.168.42")){
            return true;
        }
        return false;
    }
    //屏幕旋转
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Stops the polling loop at its next check and pauses the player fragment directly; the
        // recording Timer keeps running until onDestroy.
        super.onPause();
        try {
            isFirst = false;
            isRunListen = false;
            if(mFragment!=null){
                mFragment.onPause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showSDCardWarn() {
        // Requests a fresh SD report and sleeps 300 ms on the calling thread. Callers then read
        // sdCardSpace, which holds what the last handled report set. It is 0 until a reply with a
        // sixth field arrives, so a check made before that refuses the action.
        checkSDCardFull();
        try {
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_backcenter:
                // Throttled command "16"; it is dropped while canSendMessage is false.
                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "16");
                break;
            case R.id.iv_gimballock:
                // Toggles the lock through the unthrottled threaded sender: "32" with event 1798
                // when unlocked, "64" with 1799 when locked. The icon and isGimballock flip at
                // once, before any reply; the 1798 and 1799 cases in handleMessage also set them.
                if(!isGimballock){
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "32",1798);
                    iv_gimballock.setImageResource(R.drawable.gimballock_n);
                }else{
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "64",1799);
                    iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                }
                isGimballock=!isGimballock;
                break;

            case R.id.iv_horizontalscroll:
                sendMsgToGimbal(1794, AeeApplication.getInstance().token, "64");
                break;
            // Steps the seek bar by one, within 0 to 63.
            case R.id.add:
                int i = gimbal_seekbar.getProgress();
                if (canSendMsg) {
                    if (i != 63)
                        gimbal_seekbar.setProgress(++i);
                }
                break;
            case R.id.reduce:
                i = gimbal_seekbar.getProgress();
                if (canSendMsg) {
                    if (i != 0)
                        gimbal_seekbar.setProgress(--i);
                }
                break;
            // onClickVideo changes the mode state only when nothing is running; the label, icon
            // and remaining-time changes below are made in either case.
            case R.id.iv_video_mode:

                currentMode=0;
                resolution.setText(currentVideoResolution);
                onClickVideo(true);
                photoSelected = false;
                operate.setImageResource(R.drawable.btn_video_mode);
                videoMode.setImageResource(R.drawable.btn_record_h);
                photoMode.setImageResource(R.drawable.btn_photo_n);
                tv_remainTime.setVisibility(View.VISIBLE);
                videoTime.setVisibility(View.VISIBLE);
                tv_remainTime.setText("/" + videoRemainTime);
                break;
            // The first press re-derives the photo label from photoSize; every press then opens
            // the photo popup, whose choice sets the capture type.
            case R.id.iv_photo_mode:
                currentMode=1;
                if(isFirstSelected){
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    if(photoSize!=null){
                        currentPhotoResolution = photoSize.substring(0, photoSize.length() - 16);
                    }
                    resolution.setText(currentPhotoResolution);
                    isFirstSelected = false;
                }
                resolution.setText(currentPhotoResolution);
                operate.setImageResource(R.drawable.btn_operate);
                videoMode.setImageResource(R.drawable.btn_record_n);
                videoTime.setVisibility(View.INVISIBLE);
                popPhotoWindow();
                break;
            case R.id.iv_cam_cack:
                finish();
                break;
            case R.id.iv_cam_home:
                AeeApplication.getInstance().returnToProductActivity();
                break;
            // Asks for confirmation through showWarningPopupWindow; the command is sent only on
            // Sure.
            case R.id.iv_shutdown:
                String sure = getString(R.string.sure);
                String cancel = getString(R.string.cancel);
                showWarningPopupWindow(getString(R.string.sure_to_shutdown),sure,cancel);
                break;
            // Settings open after 120 ms through GET_SETTINGS, and only when neither recording nor
            // interval capture is running.
            case R.id.iv_camera_setting:

                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                }else if(isContinuous){
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                }else {
                    mHandler.sendEmptyMessageDelayed(GET_SETTINGS, 120);
                }
                break;
            case R.id.iv_libary:
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                }else if(isContinuous){
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), SelectLibraryActivity.class);
                    startActivity(intent);
                }
                break;
            // Three paths: an interval selection toggles continuous capture, video mode starts or
            // stops recording, and photo mode takes one shot through command 769.
            case R.id.iv_operate:
                if(isContinuousSelect){
                    // Stopping disables the operate button and sends stopContinus. After 300 ms it
                    // calls ResetVF, and after a further second it re-enables the buttons; both
                    // sleeps run inside this click handler.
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

                        // Starting asks for a fresh report and waits 400 ms; capture is refused
                        // only when space is below 10 and the card state is "1".
                        checkSDCardFull();
                        try {
                            TimeUnit.MILLISECONDS.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (sdCardSpace < 10 && sdCardState.equals("1")) {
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
                }
               else{
                    tv_warn.setVisibility(View.GONE);

                    // Unless loop-back is on, recording is refused when sdCardSpace is below 10. A
                    // thread re-enables the operate button a second later, whatever record(true)
                    // returns.
                    if(selectedMode == 0 && !isRecord){
                        //检查sd卡空间
                        if(!isLoopBackMode){

                            showSDCardWarn();
                            if(sdCardSpace < 10){
                                return;
                            }
                        }

                        new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        operate.setEnabled(true);
                                    }
                                });
                            }
                        }.start();
                        // record(true) returns whether recording began; only then are the controls
                        // locked and the Timer started with no initial delay.
                        isRecord = ControlCMD.getInstance().record(true);
                        if (isRecord) {
                            videoTime.setText("00:00:00");
                            operate.setImageResource(R.drawable.btn_stop);
                            photoMode.setEnabled(false);
                            videoMode.setEnabled(false);
                            libary.setEnabled(false);
                            if (operate.isEnabled()) {
                                operate.setEnabled(false);
                            }

                            if (timer == null) {
                                timer = new Timer();
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        sdSpaceCounter++;
                                        if (sdSpaceCounter % 5 == 0) {
                                            ControlCMD.getInstance().getDvFs(mHandler);//check sd card space
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                videoTime.setText(ConvertTools.secondsToHours(timeCount));
                                            }
                                        });
                                        timeCount++;
                                    }
                                };
                                timer.schedule(timerTask, 0, 1000);
                            }
                        }
                }
                    else if (selectedMode == 0 && isRecord) {
                        operate.setImageResource(R.drawable.btn_video_mode);
                        // record(false) returns true when stopping worked, so isRecord becomes its
                        // negation. On success the Timer is cancelled, the counters are reset and
                        // operate is disabled for 900 ms.
                        isRecord = !ControlCMD.getInstance().record(false);
                        if(!isRecord){

                            photoMode.setEnabled(true);
                            videoMode.setEnabled(true);
                            libary.setEnabled(true);
                            videoTime.setText("00:00:00");
                            recordTimes = "00:00:00";
                            operate.setEnabled(false);
                            timeCount = 0;
                            sdSpaceCounter = 0;
                            if (timer != null) {
                                timer.cancel();
                                timerTask.cancel();
                                timer = null;
                                timerTask = null;
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(900);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            operate.setEnabled(true);
                                        }
                                    });
                                }
                            }.start();
        }
                    } else if (selectedMode == 1) {//takephoto
                        // A single shot: after the space check the controls are locked, the frame
                        // is dimmed and the current frame is kept in m_bitmap for the error
                        // overlay. Command 769 answers with a Boolean. True restores the controls
                        // after 1 s and reopens the stream after 2 s; false restores them at once.
                        if(!isLoopBackMode){
                            showSDCardWarn();
                            if(sdCardSpace < 10){
                                return;
                            }
                        }
                        operate.setImageResource(R.drawable.operate_pressed);
                        rightFrame.setAlpha(0.5f);
                        operate.setEnabled(false);
                        photoMode.setEnabled(false);
                        videoMode.setEnabled(false);
                        libary.setEnabled(false);
                        m_bitmap = mFragment.getBitmap();
                        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                            @Override
                            public void returnInfo(Object o) {
                                Boolean res = (Boolean) o;
                                if (res) {
                                    mHandler.sendEmptyMessageDelayed(32773, 1000);

                                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 2000);

                                } else {
                                    mHandler.sendEmptyMessage(32773);
                                }
                            }
                        }, 769);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void showWarningPopupWindow(String warningTv,String sureTv,String cancelTv){
        // Builds a new confirmation popup on each call; this local pb is separate from the field
        // used by showWarnDialog. Sure stops a running recording when in video mode and sends
        // request 1809 without a token. Once a reply arrives it returns to the product screen;
        // Cancel only dismisses.
        View contentView=View.inflate(this,R.layout.dialog_warning,null);
        TextView tvWarn=(TextView)contentView.findViewById(R.id.warn_tv);
        TextView tvSure=(TextView)contentView.findViewById(R.id.sure_tv);
        TextView tvCancel=(TextView)contentView.findViewById(R.id.cancel_tv);
        tvWarn.setText(warningTv);
        tvSure.setText(sureTv);
        tvCancel.setText(cancelTv);
        final PopupWindow pb = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pb.setOutsideTouchable(true);
        pb.setBackgroundDrawable(new ColorDrawable(0));
        pb.setFocusable(true);
        pb.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(this, 0), 0);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb.dismiss();
                if(selectedMode == 0){
                    if(isRecord){
                        ControlCMD.getInstance().record(false);
                    }
                }
                SendMsg msg = new SendMsg(1809, null, null);
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object o) {
                        AeeApplication.getInstance().returnToProductActivity();
                    }
                },msg,false);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb.dismiss();
            }
        });
    }

    public void VideoClose() {
        // Stops and destroys the player fragment through direct lifecycle calls and drops the
        // reference until OpenRtsp creates a new one.
        if (mFragment != null) {
        mFragment.onStop();
        mFragment.onDestroy();
            mFragment=null;
        }
    }

    /*
    *
    * 处理接收信息
    *
    * */
    @Override
    public boolean handleMessage(Message msg) {
        // Dispatches the codes this screen sends or hands to mHandler: SD reports, lock state,
        // throttle release, screen changes, stream reload and control restore. Every case falls
        // through to super.handleMessage, whose result is returned.
        switch (msg.what) {
            case GET_DV_FS_FINISH: {
                String rst = (String) msg.obj;
                // Same get_dv_fs layout. Field 0 is the card state ("2" no card, "1" full), 1 the
                // remaining video minutes, 2 the photo count and 5 the free space. The no-card
                // case stops here without reading the other fields. The full case resets the
                // recording state and still parses the rest. Fields missing from a short reply are skipped.
                String[] results = rst.split("\\s+");
                if(results.length>0){
                    // Stored before the branches; the interval-start check in onClick compares it
                    // with "1".
                    sdCardState = results[0];
                    if("2".equals(results[0])) {
                        Toast.makeText(this, getResources().getString(R.string.no_sdCard), Toast.LENGTH_SHORT).show();
                        break;
                    }else  if("1".equals(results[0])) {
                        Toast.makeText(this, getResources().getString(R.string.card_full), Toast.LENGTH_SHORT).show();
                        // A full card resets the screen to idle video: recording flags, selection,
                        // buttons, label and time, and the Timer is cancelled.
                        photoSelected = false;
                        isRecord = false;
                        operate.setImageResource(R.drawable.btn_video_mode);
                        selectedMode = 0;
                        selectedType=0;
                        photoMode.setEnabled(true);
                        videoMode.setEnabled(true);
                        libary.setEnabled(true);
                        resolution.setText(currentVideoResolution);
                        videoTime.setText("00:00:00");
                        timeCount = 0;
                        if (timer != null) {
                            timer.cancel();
                            timerTask.cancel();
                            timer = null;
                            timerTask = null;
                        }
                    }

                    // Kept as photoNumber for the photo popup, onClickPhoto and the first-load
                    // restore.
                    if(results.length>2){
                        photoNumber=results[2];
                    }


                    // The remaining label shows the photo count in photo mode and the remaining
                    // recording time otherwise.
                    if(selectedMode==1){
                        if(results.length>2){
                            tv_remainTime.setText(results[2]);
                        }
                    }else if(results.length>1){
                        setRecordRemainTime(results[1]);
                    }
                    if(results.length>5){
                        sdCardSpace = Integer.parseInt(results[5]);
                        parseSdCardRemainSpace();//显示剩余空间
                    }
                }
                // Runs for every reply except no-card, whose break leaves the switch; it adds a
                // card_full toast when space is below 10.
                checkSDSpace();
                break;
            }

            case GIMBAL_LOCK:
                // Also asks for an SD report. arg1 is the rval from initData: 0 or 2 shows
                // unlocked, 1 locked, and 3 sets gimbalError and shows the warning popup; other
                // values change nothing.
                checkSDCardFull();
                int lockState = msg.arg1;
                if (lockState == 0 || lockState == 2) {
                    isGimballock =false;
                    iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);// 解锁
                } else if (lockState == 1) {
                    iv_gimballock.setImageResource(R.drawable.gimballock_n);// 锁定
                    isGimballock = true;
                }else if (lockState == 3) {
                    AeeApplication.getInstance().gimbalError = true;
                    showWarnDialog();
                }

                break;
            case GIMBAL_CONTROL:
                // Reopens the throttle used by the three-argument sendMsgToGimbal.
                canSendMessage = true;

                break;


            case GET_SETTINGS:
                // Opens the gimbal settings screen with the current mode and product 1.
                Intent intent = new Intent();
                intent.putExtra("currentMode", currentMode);
                intent.putExtra("currentProduct", 1);
                intent.setClass(this, AeeI12GimbalsSettingActivity.class);
                startActivity(intent);
                break;
            case 1798:
                // Lock confirmed: the flag is reset so the polling loop stops resending it, and
                // the icon shows locked.
                AeeApplication.getInstance().gimbalLockStateFlag = 0;
                iv_gimballock.setImageResource(R.drawable.gimballock_n);// 锁定
                isGimballock = true;
                break;
            case 1799:
                // Unlock confirmed: besides the reset and the icon, any open gimbal-error popup is
                // closed and pb is nulled.
                AeeApplication.getInstance().gimbalLockStateFlag = 0;
                isGimballock =false;
                iv_gimballock.setImageResource(R.drawable.horizontalscroll_n);
                if (pb != null) {
                    pb.dismiss();
                    pb = null;
                }
                break;
            case GET_ALL_SETTINGS:


                // Starts a new polling thread; onResume queues this code each time, and the newer
                // thread replaces the older one through mListenThread.
                refreshStatus();
                break;
            case MSG_REFRESH:
                // Drops the error overlay and builds a fresh player fragment.
                frameSurface.removeView(img_pinch);
                OpenRtsp();
                break;
            case 32773:

                // Restores the controls after a photo; in burst mode ResetVF is also called.
                operate.setImageResource(R.drawable.btn_operate);
                operate.setEnabled(true);
                photoMode.setEnabled(true);
                videoMode.setEnabled(true);
                libary.setEnabled(true);
                rightFrame.setAlpha(1f);
                if(selectedType==2){
                    ControlCMD.getInstance().ResetVF();
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private void parseSdCardRemainSpace() {
        // Divides sdCardSpace by 1024 and shows it with a G suffix: one decimal above 1024, two at
        // or below. Example: 2560 shows 2.5G and 512 shows 0.50G.
        double sdCardRemainSpace = sdCardSpace/1024.0;
        if(sdCardSpace>1024){
            String retainSpace=String.format("%.1f",sdCardRemainSpace);
            tv_sdCardRemain.setText(getResources().getString(R.string.remain) + "\n" + retainSpace+"G");
        }else {
            String retainSpace=String.format("%.2f",sdCardRemainSpace);
            tv_sdCardRemain.setText(getResources().getString(R.string.remain) + "\n" + retainSpace+"G");
        }
    }

    private void checkSDSpace(){
        // Below 10, the same threshold the operate paths use, a card_full toast is shown.
        if(sdCardSpace < 10){
            ToastUtil.showInfo(R.string.card_full, true);
        }
    }

    private boolean stopOperate() {
        // Returns true with a toast when AeeApplication reports a full card or no card, checking
        // full first.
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
     * First character of the last get_dv_fs reply seen by checkSDFull.
     */
    private char sdFullFlag;
    /**
     * The counts start at 999 so the card check in reFreashCameraData consults ipics only after a
     * parse has lowered a count.
     */
    private int iPhotoFiles=999, ipics = 0, iVideoMinute=999;

    private String photoNumber,photoSize;
    private String sdCardState;
    /**
     * Starts at the text getCameraIp returns for 0, so having no address registers as no change.
     */
    public String strLastIp = "0.0.0.0";// 上一次的ip

    private void checkSDFull() {
        // Sends a get_dv_fs request and, from the callback, stores the reply's first character in
        // sdFullFlag, then sleeps 288 ms on the calling thread. A null or empty reply leaves the
        // flag as it was.
        SendMsg msg = new SendMsg(1, "", "get_dv_fs");
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object o) {
                ReceiveMsg receiveMsg = (ReceiveMsg) o;
                if(receiveMsg!=null){

                    String retVal = (String) receiveMsg.getParam();
                    if (!TextUtils.isEmpty(retVal)) {
                        sdFullFlag = retVal.charAt(0);
                    }
                }

            }
        }, msg);
        try {
            TimeUnit.MILLISECONDS.sleep(288);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Free-space value from field 5 of the last SD report; it is 0 until a report with at least
     * six fields has been handled.
     */
    private int sdCardSpace=0;

    private void checkSDCardFull() {
        // Only requests a report; the GET_DV_FS_FINISH case applies the result later.
        ControlCMD.getInstance().getDvFs(mHandler);

    }

    private PopupWindow photoPop;

    private void popPhotoWindow() {

        // Opens a new photo-type popup next to the photo button, offset 165 dp left and 45 dp up,
        // with the interval entry hidden. It also shows the last photo count, and on dismiss
        // without a pick it applies single shot.
        final View contentView = getLayoutInflater().inflate(R.layout.photo_mode_window, null);

        final TextView signalShot = (TextView) contentView.findViewById(R.id.tv_signal_shot);
        final TextView burstMode = (TextView) contentView.findViewById(R.id.tv_brust_mode);
        final TextView intervalMode = (TextView) contentView.findViewById(R.id.tv_interval_mode);

        signalShot.setOnClickListener(photoModeOnclick);
        burstMode.setOnClickListener(photoModeOnclick);
        intervalMode.setOnClickListener(photoModeOnclick);
        intervalMode.setVisibility(View.GONE);

        photoPop = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(this, -165), DensityUtil.dp2px(this, -45));
        if(!TextUtils.isEmpty(photoNumber)){
            tv_remainTime.setText(photoNumber);
        }
        photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!photoSelected) {
                    //no mode picked, fall back to single shot
                    onClickPhoto(true);
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                }
            }
        });
    }

    /**
     * photoSelected is set before dismiss() so the dismiss listener skips the fallback;
     * isContinuousSelect is cleared for every pick and set again only for interval.
     */
    View.OnClickListener photoModeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isContinuousSelect = false;
            photoSelected = true;
            switch (v.getId()) {
                case R.id.tv_signal_shot:
                    photoMode.setImageResource(R.drawable.btn_photo_h);
                    onClickPhoto(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_brust_mode:
                    photoMode.setImageResource(R.drawable.btn_burst_h);
                    onClickFastShot(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_interval_mode:
                    photoMode.setImageResource(R.drawable.btn_time_lapse_h);
                    isContinuousSelect = true;
                    onClickContinous(true);
                    photoPop.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private TextView videoTime;

    private void onClickVideo(boolean flag) {
        // Clears the interval selection first, even when refusing. When nothing is running it
        // leaves burst mode and selects normal video; no command is sent to the camera here.
        isContinuousSelect = false;
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return ;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return ;
        }
        AeeApplication.getInstance().isFastShotMode = false;
        selectedMode = 0;
        selectedType=0;
    }
    protected void onClickPhoto(boolean flag) {
        // Refuses while recording or during interval capture. With flag set it sends the
        // single-shot photo_mode value. It then picks the toast from AeeApplication.setMode as it
        // stands after switchMode returns, and selects type 1.
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return ;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return ;
        }
        if (flag) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[0], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode = false;
        if(!TextUtils.isEmpty(photoNumber)){
            tv_remainTime.setText(photoNumber);
        }

        selectedType = 1;
        selectedMode = 1;
    }
    protected void onClickFastShot(boolean flag) {
        // Same checks as onClickPhoto with the burst value; success also shows 12M in the label,
        // and type 2 is selected even after a failed switch.
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return ;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (flag) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[1], "photo_mode");
        }
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
            resolution.setText("12M");
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }

        AeeApplication.getInstance().isFastShotMode = true;
        selectedMode = 1;
        selectedType=2;
    }

    protected void onClickContinous(boolean flag) {
        // Selects the interval value and type 3 without a result toast; isContinuous itself is set
        // by the operate button or by the appStatus restore.
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return ;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (flag) {
            ControlCMD.getInstance().switchMode(Params.PHOTO_MODE_VALUE[3], "photo_mode");
        }
        AeeApplication.getInstance().isFastShotMode = false;
        selectedMode = 1;
        selectedType=3;
    }

    private void backgroundAlpha(float bgAlpha) {
        // Dims or restores the whole window by setting its alpha attribute.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    @Override
    public void onBackPressed() {
        // Back is swallowed with a toast while interval capture runs.
        if(isContinuous){
            Toast.makeText(this,getResources().getString(R.string.stopcontinuous),Toast.LENGTH_SHORT).show();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels the recording Timer, then sends "0" unless AeeApplication.isChangeWifi is set;
        // "0" passes the throttle.
        if (timer != null) {
            System.out.println("onDestory---timer");
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        if(!AeeApplication.getInstance().isChangeWifi){
            sendMsgToGimbal(1794, AeeApplication.getInstance().token,"0");
        }

    }

    private void sendMsgToGimbal(int type, int token, String zoomValue) {
        // Throttled sender: one command goes out, then canSendMessage stays false until
        // GIMBAL_CONTROL, a touch down or up, or a "0" command reopens it. Example: a swipe sends
        // "8", and further move events are dropped until one of those happens.
        if ("0".equals(zoomValue)) {
            canSendMessage = true;
        }
        if (canSendMessage) {
            canSendMessage = false;
            SendMsg sengMsg = new SendMsg(type, token, zoomValue, null);
            ControlCMD.getInstance().controlGimbal(sengMsg, mHandler);
        }

    }
    private  void sendMsgToGimbal(final int type, final int token, final String zoomValue, final int handlerEvent){
        // Unthrottled sender used for lock changes: it runs controlGimbal on a new thread with the
        // handler event code, then sleeps 80 ms there.
        final SendMsg sengMsg = new SendMsg(type, token, zoomValue, null);

        new Thread(){
            @Override
            public void run() {
                try {
                    ControlCMD.getInstance().controlGimbal(sengMsg, handlerEvent);
                    TimeUnit.MILLISECONDS.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Turns swipes on the screen into gimbal moves. Down stores the start point and reopens the
     * throttle. Each move measures the offset from that start and, past 38 px, picks a direction
     * by angle. Up sends "0" three times, and every event is consumed.
     */
    @Override

    public boolean onTouchEvent(MotionEvent event) {
        int action=event.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                canSendMessage = true;
                downX=event.getX();
                downY=event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float upX=event.getX();
                float upY=event.getY();

                float moveY=upY-downY;
                float moveX=upX-downX;

                // Straight down: the ratio lies between tan 157° and tan 203°, about -0.42 to
                // 0.42, so the swipe is within 23° of vertical. Example: moveY 100 and moveX 30
                // give -0.3 and send "8".
                if(moveY>38){
                    //down
                    double ratio = moveX/-moveY;
                    if(ratio<=Math.tan(Math.toRadians(203))&&ratio>=Math.tan(Math.toRadians(157))){
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "8");
                        return true;
                    }
                }
                if(moveY<-38){
                    //up
                    double ratio = moveX/-moveY;
                    // Straight up uses the same band, since tan 337° and tan 383° equal about
                    // -0.42 and 0.42.
                    if(ratio<=Math.tan(Math.toRadians(383))&&ratio>=Math.tan(Math.toRadians(337))){
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "4");
                        return true;
                    }
                }
                // Left or right when |moveY|/|moveX| is at most tan 23°. Example: moveX -100 and
                // moveY 20 give 0.2 and send "2". These branches don't return early, but the
                // method still returns true.
                if((moveX<-38)&&Math.abs(moveY)/Math.abs(moveX)<=Math.tan(Math.toRadians(23))&&Math.abs(moveY)/Math.abs(moveX)>=Math.tan(Math.toRadians(0))){
                    //left
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "2");
                }else if((moveX>38)&&Math.abs(moveY)/Math.abs(moveX)<=Math.tan(Math.toRadians(23))&&Math.abs(moveY)/Math.abs(moveX)>=Math.tan(Math.toRadians(0))){
                    //right
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "1");
                }else if((moveX>0)&&(moveY<-38)&&(-moveY)/moveX<=Math.tan(Math.toRadians(67))&&(-moveY)/moveX>=Math.tan(Math.toRadians(23))){
                    //right up
                    if(gestureToggle){
                        // Right-up diagonal, -moveY/moveX between tan 23° and tan 67° (about 0.42
                        // to 2.36): it alternates "4" and "1" on each move event. Example: moveX
                        // 60 and moveY -60 give 1. The toggle flips even when the throttle drops
                        // the send.
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "4");
                    }else{
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "1");
                    }
                    gestureToggle=!gestureToggle;
                    return  true;
                }else if((moveX<0)&&(moveY<-38)&&(-moveY)/moveX<=Math.tan(Math.toRadians(337))&&(-moveY)/moveX>=Math.tan(Math.toRadians(293))){
                    //left up
                    if(gestureToggle){
                        // Left-up: the ratio is negative here, between tan 293° and tan 337°
                        // (about -2.36 to -0.42), and the sends alternate "4" and "2".
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "4");
                        gestureToggle=false;
                    }else{
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "2");
                        gestureToggle=true;
                    }
                    return  true;
                }else if((moveX<0)&&(moveY>38)&&-moveY/moveX>=Math.tan(Math.toRadians(203))&&-moveY/moveX<=Math.tan(Math.toRadians(247))){
                    //left down
                    if(gestureToggle){
                        // Left-down: the ratio is between tan 203° and tan 247°, about 0.42 to
                        // 2.36, and the sends alternate "8" and "2".
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "8");
                        gestureToggle=false;
                    }else{
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "2");
                        gestureToggle=true;
                    }
                    return  true;
                }else if((moveX>0)&&(moveY>38)&&-moveY/moveX>=Math.tan(Math.toRadians(113))&&-moveY/moveX<=Math.tan(Math.toRadians(157))){
                    //right down
                    if(gestureToggle){
                        // Right-down: the ratio is between tan 113° and tan 157°, about -2.36 to
                        // -0.42, and the sends alternate "8" and "1".
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "8");
                        gestureToggle=false;
                    }else{
                        sendMsgToGimbal(1794, AeeApplication.getInstance().token, "1");
                        gestureToggle=true;
                    }
                    return  true;
                }
                break;
            case MotionEvent.ACTION_UP:
                canSendMessage = true;
                // All three sends go out, because "0" reopens the throttle before each check.
                for(int i=0;i<=2;i++){
                    sendMsgToGimbal(1794, AeeApplication.getInstance().token, "0");
                }
                break;
        }
        return  true;
    }
}
