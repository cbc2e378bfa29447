/*
 * Shows and changes the settings of a camera or gimbal reached over Wi-Fi through the ControlCMD
 * singleton. On each resume a delayed GET_BASE_INFO message runs getBaseInfo. It fetches every
 * setting on a worker thread, copies them from AeeApplication.cameraSettingMap into string fields,
 * then chains ISO and EV queries whose last reply posts initSettingDatas to fill the labels. In
 * landscape, tapping a row fills the right-hand ListView with options and records an index code;
 * onItemClick reads that code to send the chosen value, then refetches. In portrait, rows open
 * separate screens instead. The fields index, systemArrayName and systemArrayValue carry state
 * from the tap that builds the list to the tap that picks an item.
 */
package com.norveto.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Params;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for every setting row and the back arrow, and as the item-click
 * listener for the landscape option list; handleMessage overrides the superclass version and
 * receives what is posted through the inherited mHandler.
 */
public class AeeI12GimbalsSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Row containers, one per setting; initView adds every one of them to item_rl_list so all
     * highlights can be cleared in one loop.
     */
    private RelativeLayout videoResolution_bg, photoResolution_bg, photoShotMode_bg, phototlm_bg, setupKeytone_bg, setupISO_bg,
            setupEv_bg, setupIQ_bg, dvLanguage_bg, setupTime_bg, online_upgrade_bg, format_bg, nesignation_bg,
            setupSelflamp_bg, setupSystemtype_bg, setSSID_bg;
    /**
     * Root of the inflated layout, kept because showWarningPopupWindow anchors its popup to it.
     */
    private View mRootView;

    /**
     * Value labels beside each row are written only by initSettingDatas; tv_listTitle is the
     * heading above the landscape option list.
     */
    private TextView myVideoResoultion, myPhotoResoultion, myPhotoShotMode, myPhotoTlm, myIso, myEv, myIQ, mySetupKeytone,
            mySetupSelflamp, mySetupSystemType, myDVLanguage, mySetupTime, dvPid, dvVersion, tv_listTitle;

    /**
     * wifisetting_layout is the inline SSID/password form and right_listContent holds the option
     * list; the landscape branch shows at most one of them at a time.
     */
    private LinearLayout wifisetting_layout, right_listContent;
    /**
     * Looked up lazily on the first landscape tap, so it stays null while only the portrait branch
     * has run; initSimpleSettingDatas needs it already set.
     */
    private ListView settings_listView;

    /**
     * Raw setting strings copied by getInfo; they start as "" and getInfo turns missing map
     * entries into "", so the equals and contains checks on them never meet null.
     */
    private String videoResolution = "", videoFov = "", videoQuality = "", photoSize = "", dvInfo = "", videoStamp = "", photoShotMode = "",
            photoSelftimer = "", photoTlm = "", setupLoopBack = "", setupKeyTone = "", setupSelflamp = "", setupOsd = "", setupPoweroff = "", videoStandard = "", setupTime = "", cameraClock = "", language = "", videoTimeLapse = "", photoStamp = "";
    /**
     * Seven letters, A to G, sent for ISO, EV and IQ in place of the list position; position 0
     * sends "A" and position 3 sends "D". The IQ list has four entries, so it only reaches "D".
     */
    private String[] isoAndEvFlagArray;

    /**
     * Each switch sends its new state at once and flips itself back when ControlCMD reports
     * failure.
     */
    private ToggleButton bitRate, videoStamps, photostamps, setLoopBacks;
    private CameraData camSetting;
    /**
     * Shared by the upgrade path, which creates it lazily, the format path, which always creates a
     * new one, and message 32800, which dismisses it.
     */
    private MyProgressDialog progressDialog;
    /**
     * whichProduct selects where a chosen resolution is forwarded: 0 goes to
     * AeeCameraActivty.myHandler and any other value to AeeI12GimbalsActivity.gimbalHandler.
     */
    private int fromMode, whichProduct, screenWidth, screenHeight;
    /**
     * True only when the last options reply carried the permission text "settable"; replies that
     * fail the checks in getSettingsInfo leave it unchanged.
     */
    protected boolean settable = false;
    /**
     * Written by the reply callback in clickItemSendMsg and read back after the latch wait.
     */
    boolean isSuccessSetting = false;
    /**
     * Code of the list now shown in landscape: -1 before any row is tapped, then 1, 5, 6, 7 or 11
     * to 17 as set in onClick. onItemClick switches on the same numbers.
     */
    private int index = -1;
    /**
     * Written by the reply callback in saveWifiConfig and returned once that method stops waiting.
     */
    boolean setSuccess = false;
    /**
     * Used only to reset every row to background colour 0 (fully transparent) before a row is
     * highlighted or after a panel closes.
     */
    private List<RelativeLayout> item_rl_list = new ArrayList<>();

    /**
     * systemArrayName holds the labels shown in the list; systemArrayValue holds the raw values at
     * the same positions, and onItemClick picks from one or the other depending on the case.
     */
    protected String[] systemArrayName;
    protected String[] systemArrayValue;
    /**
     * Written from the worker thread inside getSettingsInfo and read only there.
     */
    protected SendMsg sendMsg;
    protected ReceiveMsg receiveMsg;
    /**
     * what-code handled in handleMessage; onResume posts it so the fetch starts after a short
     * delay.
     */
    private static final int GET_BASE_INFO = 1;
    /**
     * Outcome of the change-directory step of the upgrade, set by its callback; the main thread
     * reads it after the latch wait.
     */
    protected boolean cdUpgrade = false;
    private int currentIqRval = 0;
    /**
     * rval of the replies to commands 1829 and 1833, turned into labels through Params under
     * camera_iso and camera_ev.
     */
    private int currentISORval = 0;
    private int currentEvRval = 0;
    /**
     * Raw image_info string; initSettingDatas shows only its first whitespace-separated token as
     * the IQ label.
     */
    private String imageInfo = "";
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with ACTION_UP in onTouchEvent.
     */
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before initData and the later fetch write to them; mRootView is kept
        // because the warning popup is anchored to it.
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(this, R.layout.activity_aeegimbals_setting, null);
        setContentView(mRootView);
        init();
        initView();
        initData();
    }

    private void init() {
        // Both extras default to 0 when absent, so a launch without currentProduct forwards
        // resolutions to the camera handler.
        whichProduct = getIntent().getIntExtra("currentProduct", 0);
        fromMode = getIntent().getIntExtra("currentMode", 0);
    }

    private void initView() {
        videoResolution_bg = (RelativeLayout) this.findViewById(R.id.video_resolution_bg);
        bitRate = (ToggleButton) this.findViewById(R.id.bit_rate_switch);
        videoStamps = (ToggleButton) this.findViewById(R.id.video_stamp);
        photoResolution_bg = (RelativeLayout) this.findViewById(R.id.photo_resolution_bg);
        photoShotMode_bg = (RelativeLayout) this.findViewById(R.id.photo_shot_mode_bg);
        phototlm_bg = (RelativeLayout) this.findViewById(R.id.photo_tlm_bg);
        photostamps = (ToggleButton) this.findViewById(R.id.photo_stamp);
        setLoopBacks = (ToggleButton) this.findViewById(R.id.setup_loop_back);
        setupKeytone_bg = (RelativeLayout) this.findViewById(R.id.setup_key_tone_bg);
        setupSelflamp_bg = (RelativeLayout) this.findViewById(R.id.setup_selflamp_bg);
        setupISO_bg = (RelativeLayout) this.findViewById(R.id.setup_iso_bg);
        setupEv_bg = (RelativeLayout) this.findViewById(R.id.setup_ev_bg);
        setupIQ_bg = (RelativeLayout) this.findViewById(R.id.setup_iq_bg);

        setupSystemtype_bg = (RelativeLayout) this.findViewById(R.id.setup_system_type_bg);
        dvLanguage_bg = (RelativeLayout) this.findViewById(R.id.dv_language_bg);
        setupTime_bg = (RelativeLayout) this.findViewById(R.id.setup_time_bg);
        online_upgrade_bg = (RelativeLayout) this.findViewById(R.id.online_upgrade_bg);

        format_bg = (RelativeLayout) this.findViewById(R.id.format_bg);
        nesignation_bg = (RelativeLayout) this.findViewById(R.id.nesignation_bg);
        setSSID_bg = (RelativeLayout) this.findViewById(R.id.set_ssid_bg);
        right_listContent = (LinearLayout) findViewById(R.id.ll_right_listcontent);
        tv_listTitle = (TextView) findViewById(R.id.tv_listTitle);

        ImageView camSetting_back = (ImageView) this.findViewById(R.id.iv_back_camerasetting);
        RelativeLayout rl_photo_stamp = (RelativeLayout) this.findViewById(R.id.rl_photo_stamp);
        RelativeLayout rl_video_stamp = (RelativeLayout) this.findViewById(R.id.rl_video_stamp);

        // gimbalVersion must be non-null here. For versions starting with "I11" or "I12", the
        // photo stamp, video stamp, key-tone and selflamp rows are hidden, but they stay in
        // item_rl_list and keep their listeners.
        if (AeeApplication.getInstance().gimbalVersion.startsWith("I11")
                || AeeApplication.getInstance().gimbalVersion.startsWith("I12")) {
            rl_photo_stamp.setVisibility(View.GONE);
            setupSelflamp_bg.setVisibility(View.GONE);

            rl_video_stamp.setVisibility(View.GONE);
            setupKeytone_bg.setVisibility(View.GONE);
        }
        // The time-lapse photo row is hidden for every version, yet its click case and list code 7
        // remain in place.
        phototlm_bg.setVisibility(View.GONE);
        item_rl_list.add(videoResolution_bg);
        item_rl_list.add(photoResolution_bg);
        item_rl_list.add(photoShotMode_bg);
        item_rl_list.add(phototlm_bg);
        item_rl_list.add(setupISO_bg);
        item_rl_list.add(setupEv_bg);
        item_rl_list.add(setupIQ_bg);

        item_rl_list.add(setupKeytone_bg);
        item_rl_list.add(setupSelflamp_bg);
        item_rl_list.add(setupSystemtype_bg);
        item_rl_list.add(dvLanguage_bg);
        item_rl_list.add(setupTime_bg);
        item_rl_list.add(online_upgrade_bg);
        item_rl_list.add(format_bg);
        item_rl_list.add(nesignation_bg);
        item_rl_list.add(setSSID_bg);

        // A successful set leaves the switch where the user put it; a failed set shows set_failed
        // and turns it back, off when the user turned it on and on when the user turned it off.
        bitRate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    if (ControlCMD.getInstance().setBitRate(on)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        bitRate.setToggleOff(true);
                    }
                } else {
                    if (ControlCMD.getInstance().setBitRate(false)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        bitRate.setToggleOn(true);
                    }
                }
            }
        });
        // initView runs before any fetch, so videoQuality is still "" here and bitRate starts off;
        // the runnable posted by getInfo sets the real state later.
        if (videoQuality.equals("S.Fine")) {
            bitRate.setToggleOn(true);
        } else {
            bitRate.setToggleOff(true);
        }

        videoStamps.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    if (ControlCMD.getInstance().setVideoStamp(on)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        videoStamps.setToggleOff(true);
                    }
                } else {
                    if (ControlCMD.getInstance().setVideoStamp(false)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        videoStamps.setToggleOn(true);
                    }
                }

            }
        });

        // Any value without "off" counts as on; "" from a field not yet fetched therefore shows
        // the video stamp as on until getInfo updates it.
        if (videoStamp.contains("off")) {
            videoStamps.setToggleOff(true);
        } else {
            videoStamps.setToggleOn(true);
        }

        // Same pattern as videoStamps, but it sends setPhotoStamp.
        photostamps.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    if (ControlCMD.getInstance().setPhotoStamp(on)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        photostamps.setToggleOff(true);
                    }
                } else {
                    if (ControlCMD.getInstance().setPhotoStamp(false)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        photostamps.setToggleOn(true);
                    }
                }

            }
        });
        // As with the video stamp, the initial "" shows the switch on until data arrives.
        if (photoStamp.contains("off")) {
            photostamps.setToggleOff(true);
        } else {
            photostamps.setToggleOn(true);
        }

        // Same switch pattern; the loop-back state goes through ControlCMD.setLookBack.
        setLoopBacks.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    if (ControlCMD.getInstance().setLookBack(on)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        setLoopBacks.setToggleOff(true);
                    }
                } else {
                    if (ControlCMD.getInstance().setLookBack(false)) {
                        ToastUtil.showInfo(R.string.set_success, true);
                    } else {
                        ToastUtil.showInfo(R.string.set_failed, true);
                        setLoopBacks.setToggleOn(true);
                    }
                }

            }
        });

        // Only the exact text "setup_loop_back_on_" counts as on; any other value, including "",
        // shows off.
        if (setupLoopBack.equals("setup_loop_back_on_")) {
            setLoopBacks.setToggleOn(true);
        } else {
            setLoopBacks.setToggleOff(true);
        }

        // Every row and the back arrow send their clicks to onClick, which branches first on
        // orientation and then on the view id.
        videoResolution_bg.setOnClickListener(this);
        photoResolution_bg.setOnClickListener(this);
        photoShotMode_bg.setOnClickListener(this);
        phototlm_bg.setOnClickListener(this);
        setupKeytone_bg.setOnClickListener(this);
        setupISO_bg.setOnClickListener(this);
        setupEv_bg.setOnClickListener(this);
        setupIQ_bg.setOnClickListener(this);
        setupSelflamp_bg.setOnClickListener(this);
        setupSystemtype_bg.setOnClickListener(this);
        dvLanguage_bg.setOnClickListener(this);
        setupTime_bg.setOnClickListener(this);
        online_upgrade_bg.setOnClickListener(this);
        format_bg.setOnClickListener(this);
        nesignation_bg.setOnClickListener(this);
        setSSID_bg.setOnClickListener(this);
        camSetting_back.setOnClickListener(this);

        myVideoResoultion = (TextView) this.findViewById(R.id.my_video_resoultion);
        myPhotoResoultion = (TextView) this.findViewById(R.id.my_photo_resolutions);
        myPhotoShotMode = (TextView) this.findViewById(R.id.my_photo_shot_mode);
        myPhotoTlm = (TextView) this.findViewById(R.id.my_photo_tlm);
        myIso = (TextView) this.findViewById(R.id.my_setup_iso);
        myEv = (TextView) this.findViewById(R.id.my_setup_ev);
        myIQ = (TextView) this.findViewById(R.id.my_setup_iq);
        mySetupKeytone = (TextView) this.findViewById(R.id.my_setup_key_tone);
        mySetupSelflamp = (TextView) this.findViewById(R.id.my_setup_selflamp);
        mySetupSystemType = (TextView) findViewById(R.id.my_setup_system_type);
        myDVLanguage = (TextView) this.findViewById(R.id.my_dv_language);
        mySetupTime = (TextView) this.findViewById(R.id.my_setup_time);
        dvPid = (TextView) this.findViewById(R.id.dv_pid);
        dvVersion = (TextView) this.findViewById(R.id.dv_version);
        wifisetting_layout = (LinearLayout) findViewById(R.id.wifisetting_ll);
    }

    private void initData() {
        isoAndEvFlagArray = new String[]{"A", "B", "C", "D", "E", "F", "G"};

        // Screen size is read from the default display into screenWidth and screenHeight; stopVF
        // is then sent once, when the screen is created rather than on each resume.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        ControlCMD.getInstance().stopVF();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs 220 ms after every resume, so returning from SelectSimpleActivity or the
        // Wi-Fi screen refreshes the labels.
        mHandler.sendEmptyMessageDelayed(GET_BASE_INFO, 220L);
    }

    /**
     * The fetch runs on a new thread, and this caller then sleeps 300 ms. getInfo and the ISO/EV
     * chain therefore write fields from that background thread; getInfo's toggles and
     * initSettingDatas are posted back through mHandler.
     */
    private void getBaseInfo() {
        // getInfo runs only when getAllCameraSettings returns true; getCurrentISO runs either way,
        // so the ISO, EV and other labels are still redrawn from the current fields after a failed
        // full fetch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ControlCMD.getInstance().getAllCameraSettings()) {
                    getInfo();
                }
                getCurrentISO();
            }
        }).start();
        try {
            // This blocks whichever thread called getBaseInfo, which from handleMessage, onClick
            // and onItemClick is the thread that dispatches those events.
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void getCurrentISO() {
        // Command 1829 takes no arguments; the value comes back as the reply's rval. The EV query
        // starts only from this callback, so a null reply here stops the chain and
        // initSettingDatas does not run.
        SendMsg msg = new SendMsg(1829, null, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

            @Override
            public void returnInfo(Object info) {
                if (info != null) {
                    ReceiveMsg responseMsg = (ReceiveMsg) info;
                    currentISORval = responseMsg.getRval();
                    getCurrentEv();
                }

            }
        }, msg, false);
    }

    private void getCurrentEv() {
        // Command 1833 is the second link of the chain. A non-null reply stores its rval and posts
        // initSettingDatas to the main thread, which is the only place in this class that redraws
        // the value labels.
        SendMsg msg = new SendMsg(1833, null, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

            @Override
            public void returnInfo(Object info) {
                if (info != null) {
                    ReceiveMsg responseMsg = (ReceiveMsg) info;
                    currentEvRval = responseMsg.getRval();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            initSettingDatas();

                        }
                    });
                }

            }
        }, msg, false);

    }

    protected void getInfo() {
        // If the application map is null, every field keeps its previous value, but the toggle
        // runnable below is still posted and reapplies those values.
        Map<String, String> settingMap = AeeApplication.getInstance().cameraSettingMap;
        if (null != settingMap) {
            // Each lookup follows the same rule: a key missing from the map becomes "" so later
            // equals, contains and split calls never meet null.
            videoResolution = settingMap.get("video_resolution");
            if (videoResolution == null) {
                videoResolution = "";
            }
            videoFov = settingMap.get("video_fov");
            if (videoFov == null) {
                videoFov = "";
            }
            videoQuality = settingMap.get("video_quality");
            if (videoQuality == null) {
                videoQuality = "";
            }
            photoSize = settingMap.get("photo_size");
            if (photoSize == null) {
                photoSize = "";
            }
            dvInfo = settingMap.get("get_dv_info");
            if (dvInfo == null) {
                dvInfo = "";
            }
            videoStamp = settingMap.get("video_stamp");
            if (videoStamp == null) {
                videoStamp = "";
            }
            photoShotMode = settingMap.get("photo_shot_mode");
            if (photoShotMode == null) {
                photoShotMode = "";
            }
            photoSelftimer = settingMap.get("photo_selftimer");
            if (photoSelftimer == null) {
                photoSelftimer = "";
            }
            photoTlm = settingMap.get("photo_tlm");
            if (photoTlm == null) {
                photoTlm = "";
            }
            setupLoopBack = settingMap.get("video_loop_back");
            if (setupLoopBack == null) {
                setupLoopBack = "";
            }
            setupKeyTone = settingMap.get("key_tone");
            if (setupKeyTone == null) {
                setupKeyTone = "";
            }
            setupSelflamp = settingMap.get("setup_selflamp");
            if (setupSelflamp == null) {
                setupSelflamp = "";
            }
            setupOsd = settingMap.get("setup_osd");
            if (setupOsd == null) {
                setupOsd = "";
            }
            setupPoweroff = settingMap.get("setup_poweroff");
            if (setupPoweroff == null) {
                setupPoweroff = "";
            }

            videoStandard = settingMap.get("video_standard");
            if (videoStandard == null) {
                videoStandard = "";
            }
            setupTime = settingMap.get("setup_time");
            if (setupTime == null) {
                setupTime = "";
            }
            cameraClock = settingMap.get("camera_clock");
            if (cameraClock == null) {
                cameraClock = "";
            }
            language = settingMap.get("language");
            if (language == null) {
                language = "";
            }
            videoTimeLapse = settingMap.get("timelapse_video");
            if (videoTimeLapse == null) {
                videoTimeLapse = "";
            }
            photoStamp = settingMap.get("photo_stamp");
            if (photoStamp == null) {
                photoStamp = "";
            }
            imageInfo = settingMap.get("image_info");
            if (imageInfo == null) {
                imageInfo = "";
            }
            // Writes the raw image_info value to standard output on every fetch.
            System.out.println("imageInfo--->" + imageInfo);
        }
        // getInfo runs on getBaseInfo's worker thread, so the toggles are set on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // These four checks repeat the start-up checks in initView, now against fetched
                // values; for example, video_quality "S.Fine" turns bitRate on and anything else
                // turns it off.
                if (videoQuality.equals("S.Fine")) {
                    bitRate.setToggleOn(true);
                } else {
                    bitRate.setToggleOff(true);
                }

                if (videoStamp.contains("off")) {
                    videoStamps.setToggleOff(true);
                } else {
                    videoStamps.setToggleOn(true);
                }

                if (photoStamp.contains("off")) {
                    photostamps.setToggleOff(true);
                } else {
                    photostamps.setToggleOn(true);
                }

                if (setupLoopBack.equals("setup_loop_back_on_")) {
                    setLoopBacks.setToggleOn(true);
                } else {
                    setLoopBacks.setToggleOff(true);
                }
            }
        });
    }

    private void initSettingDatas() {
        // Resolution, photo size, video standard and the camera clock are shown as received; the
        // other settings go through Params.getNameFromTypeValue with a type key to get their
        // display text.
        myVideoResoultion.setText(videoResolution);

        myPhotoResoultion.setText(photoSize);

        String photoshotmode = Params.getNameFromTypeValue("photo_shot_mode", photoShotMode);

        myPhotoShotMode.setText(photoshotmode);

        String getPhotoTlm = Params.getNameFromTypeValue("photo_tlm", photoTlm);
        myPhotoTlm.setText(getPhotoTlm);

        // The int rval is turned into text before the lookup, so an ISO rval of 3 is looked up as
        // "3" under camera_iso.
        String iso = Params.getNameFromTypeValue("camera_iso", currentISORval + "");
        myIso.setText(iso);

        String ev = Params.getNameFromTypeValue("camera_ev", currentEvRval + "");
        myEv.setText(ev);

        String keytone = Params.getNameFromTypeValue("key_tone", setupKeyTone);
        mySetupKeytone.setText(keytone);

        String selflamp = Params.getNameFromTypeValue("setup_selflamp", setupSelflamp);
        mySetupSelflamp.setText(selflamp);

        mySetupSystemType.setText(videoStandard);

        String languages = Params.getNameFromTypeValue("language", language);

        myDVLanguage.setText(languages);

        mySetupTime.setText(cameraClock);

        // The IQ label changes only when imageInfo is non-empty; "2 5 1" splits on runs of
        // whitespace and looks up "2" under camera_iq. An empty imageInfo leaves the label as it
        // was.
        if (!TextUtils.isEmpty(imageInfo)) {
            String[] imageInfoArr = imageInfo.split("\\s+");
            String iqValue = imageInfoArr[0];
            String iqTrans = Params.getNameFromTypeValue("camera_iq", iqValue);
            myIQ.setText(iqTrans);
        }

        // dvInfo is split on single spaces. "A B C" gives the product label "A B" and the version
        // "C". With two tokens the label is set, then ss[2] throws, and the version stays "". With
        // one token, or with "", ss[1] throws first, so both stay "". Any exception is swallowed.
        String carName = "";
        String versionName = "";
        try {
            String[] ss = dvInfo.split(" ");
            carName = ss[0] + " " + ss[1];
            versionName = ss[2];
        } catch (Exception e) {

        }
        dvPid.setText(carName);
        dvVersion.setText(versionName);
    }

    /**
     * 显示item日期
     */
    private void setitemdate() {
        // Builds today's date in three formats and stores them in systemArrayName in the order
        // day-first, year-first, month-first; this differs from the order the formatters are
        // declared in.
        SimpleDateFormat sdfDD_MR_YYYY = new SimpleDateFormat("dd-MM-yyy");
        SimpleDateFormat sdfMR_DD_YYYY = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat sdfYYYY_MR_DD = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String strDate = sdfDD_MR_YYYY.format(date);
        String strDate2 = sdfMR_DD_YYYY.format(date);
        String strDate3 = sdfYYYY_MR_DD.format(date);
        systemArrayName = new String[]{strDate, strDate3, strDate2};
    }

    @Override
    public void onClick(View arg0) {

        // Landscape shows options in the right-hand panel of this screen; any other orientation
        // opens separate activities in the else branch.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The ListView is configured once: a transparent selector, 1-pixel white dividers, and
            // this activity as its item-click listener.
            if (settings_listView == null) {
                settings_listView = (ListView) findViewById(R.id.right_listview);
                settings_listView.setSelector(new ColorDrawable(0));
                settings_listView.setDivider(new ColorDrawable(Color.WHITE));
                settings_listView.setDividerHeight(1);
                settings_listView.setOnItemClickListener(this);

            }
            // Every highlight is cleared first, so only the row tapped now ends up highlighted.
            for (int i = 0; i < item_rl_list.size(); i++) {
                item_rl_list.get(i).setBackgroundColor(0);
            }


            switch (arg0.getId()) {
            case R.id.video_resolution_bg:
                // Each list row sets index before loading options; onItemClick uses the same code.
                // Here 1 means the chosen label itself is sent as the video resolution.
                index = 1;
                videoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.video_resolutions);

                //初始化数据
                getSettingsInfo("获取主机视频参数  配置", "video_resolution");
                // The adapter is built from whatever systemArrayName holds when getSettingsInfo
                // returns once the reply has been handled, or after 3 s.
                initSimpleSettingDatas();

                break;


            // The two-argument getSettingsInfo, used for both resolutions, fills only
            // systemArrayName with the raw options; that is why onItemClick cases 1 and 5 send the
            // name and not systemArrayValue.
            case R.id.photo_resolution_bg:
                index = 5;
                photoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.photo_resolution);
                //初始化数据
                getSettingsInfo("获取主机视频参数  配置", "photo_size");
                initSimpleSettingDatas();
                break;

            // The three-argument overload fills systemArrayValue with raw options and
            // systemArrayName with their display names at matching positions.
            case R.id.photo_shot_mode_bg:
                index = 6;
                photoShotMode_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.photo_shot_mode);
                //初始化数据
                getSettingsInfo("快拍设置  配置", "photo_shot_mode", null);
                initSimpleSettingDatas();
                break;
            case R.id.photo_tlm_bg:
                index = 7;
                phototlm_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.photo_tlm);
                //初始化数据
                getSettingsInfo("自动持续连拍  配置", "photo_tlm", null);
                initSimpleSettingDatas();
                break;
            // ISO, EV and IQ lists are not fetched from the camera; fixed value arrays are mapped
            // to names locally.
            case R.id.setup_iso_bg:
                index = 11;
                setupISO_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.setup_iso);
                //初始化数据
                getSupportIso();

                // The adapter is built right after the fixed arrays are set, with no network wait.
                initSimpleSettingDatas();
                break;

            case R.id.setup_ev_bg:
                index = 12;
                setupEv_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.setup_ev);
                getSupportEv();

                initSimpleSettingDatas();
                break;

            case R.id.setup_iq_bg:
                index = 13;
                setupIQ_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.setup_iq);
                getSupportIQ();

                initSimpleSettingDatas();
                break;
            case R.id.setup_key_tone_bg:
                index = 14;
                setupKeytone_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.setup_key_tone);
                //初始化数据
                getSettingsInfo("设置提示音", "key_tone", null);
                initSimpleSettingDatas();
                break;
            case R.id.setup_selflamp_bg:
                index = 15;
                setupSelflamp_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.setup_selflamp);
                //初始化数据
                getSettingsInfo("状态指示灯", "setup_selflamp", null);
                initSimpleSettingDatas();
                break;
            case R.id.setup_system_type_bg:
                index = 16;
                setupSystemtype_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.setup_system_type);
                //初始化数据
                getSettingsInfo("获取视角  配置", "video_standard", null);
                initSimpleSettingDatas();

                break;
            case R.id.dv_language_bg:
                index = 17;
                dvLanguage_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                right_listContent.setVisibility(View.VISIBLE);
                wifisetting_layout.setVisibility(View.GONE);
                tv_listTitle.setText(R.string.dv_language);
                //初始化数据
                getSettingsInfo("DV端语言设置", "language", null);
                initSimpleSettingDatas();

                break;

            // The time row has no list: setSystemTime is sent straight away, its result is
            // toasted, and getBaseInfo refreshes the clock label.
            case R.id.setup_time_bg:
                wifisetting_layout.setVisibility(View.GONE);
                right_listContent.setVisibility(View.GONE);
                if (ControlCMD.getInstance().setSystemTime()) {
                    ToastUtil.showInfo(R.string.set_success, true);
                } else {
                    ToastUtil.showInfo(R.string.set_failed, true);
                }
                getBaseInfo();

                break;

            case R.id.online_upgrade_bg:
                // The dialog is created on the first upgrade tap and reused afterwards.
                if (progressDialog == null) {
                    progressDialog = new MyProgressDialog(AeeI12GimbalsSettingActivity.this);
                }
                progressDialog.show();
                // The upgrade runs in fixed steps separated by sleeps on the calling thread:
                // change directory to "/tmp/SD0", then sendFile with the phone's IP, then putFile
                // with mHandler. The later steps run only when the first reply had rval 0.
                SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_CD, "/tmp/SD0", null);
                // A latch of count 1 lets this thread wait up to 3 s for the callback. cdUpgrade
                // is cleared first so that a timeout counts as failure.
                final CountDownLatch cdLatch = new CountDownLatch(1);
                cdUpgrade = false;
                ToastUtil.showInfo(R.string.upgrading, true);
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object info) {
                        ReceiveMsg responseMsg = (ReceiveMsg) info;

                        if (responseMsg != null && responseMsg.getRval() == 0) {
                            cdUpgrade = true;
                        } else {
                            cdUpgrade = false;
                        }
                        cdLatch.countDown();

                    }
                }, sendMsg);
                try {
                    cdLatch.await(3000, TimeUnit.MILLISECONDS);
                    // After the wait, a further 200 ms sleep on the same thread comes before the
                    // result is checked.
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // break leaves the switch with the dialog dismissed, so nothing is sent or put
                // when the directory change failed or timed out.
                if (!cdUpgrade) {
                    progressDialog.dismiss();
                    ToastUtil.showInfo(R.string.set_failed, true);
                    break;
                }
                // An empty address stays "" when Wi-Fi reports 0, and sendFile receives it
                // unchanged.
                String ipAddress = "";

                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                int ipAddresss = wifiinfo.getIpAddress();
                if (ipAddresss != 0) {
                    // getIpAddress packs the address lowest byte first, so the low byte is the
                    // first octet: 0x0101A8C0 gives 192.168.1.1.
                    ipAddress = (ipAddresss & 0xFF) + "." + ((ipAddresss >> 8) & 0xFF) + "."
                            + ((ipAddresss >> 16) & 0xFF) + "." + (ipAddresss >> 24 & 0xFF);
                }

                // sendFile and putFile run on this thread 220 ms apart; putFile receives mHandler,
                // and the dialog stays open after this case returns.
                ControlCMD.getInstance().sendFile(ipAddress);
                try {
                    TimeUnit.MILLISECONDS.sleep(220);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                ControlCMD.getInstance().putFile(mHandler);

                break;

            case R.id.format_bg:
                // Format and the other reset clear both panels, then wait for confirmation in the
                // popup; status 0 means format and 1 means the set_default request.
                format_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                wifisetting_layout.setVisibility(View.GONE);
                right_listContent.setVisibility(View.GONE);
                showNoticeDialog(0);
                break;

            case R.id.nesignation_bg:
                nesignation_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                wifisetting_layout.setVisibility(View.GONE);
                right_listContent.setVisibility(View.GONE);
                showNoticeDialog(1);
                break;

            case R.id.set_ssid_bg:
                setSSID_bg.setBackgroundResource(R.drawable.settings_item_pressed);
                // Without a card, a toast is shown and the method returns before the form opens;
                // the row keeps its highlight.
                if (AeeApplication.getInstance().bNoCard) {
                    ToastUtil.showInfo(R.string.no_sdCard, true);
                    return;
                }
                // The form views are looked up on every tap, and both listeners are reassigned
                // each time, replacing the previous ones.
                final Button cancel_btn = (Button) findViewById(R.id.wifisetting_cancel);
                final Button confirm_btn = (Button) findViewById(R.id.wifisetting_confirm);
                final EditText et_ssid = (EditText) findViewById(R.id.new_ssid);
                final EditText et_password = (EditText) findViewById(R.id.new_password);
                final EditText confirm_password = (EditText) findViewById(R.id.confirm_password);

                wifisetting_layout.setVisibility(View.VISIBLE);
                right_listContent.setVisibility(View.GONE);
                confirm_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < item_rl_list.size(); i++) {
                            item_rl_list.get(i).setBackgroundColor(0);
                        }
                        wifisetting_layout.setVisibility(View.GONE);
                        String ssid = et_ssid.getText().toString();
                        String password = et_password.getText().toString();
                        String confirmpassword = confirm_password.getText().toString();
                        // On success, the connection flags and listMap are cleared and the app
                        // returns to the main activity after 88 ms. On failure, all three fields
                        // are emptied so the form restarts blank.
                        if (saveWifiConfig(ssid, password, confirmpassword)) {
                            AeeApplication.getInstance().isChangeWifi = true;
                            AeeApplication.getInstance().isConnectCamera = false;
                            AeeApplication.getInstance().isConnect = false;
                            AeeApplication.getInstance().listMap = null;
                            try {
                                TimeUnit.MILLISECONDS.sleep(88);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            AeeApplication.getInstance().returnToMainActivity();
                        } else {
                            et_ssid.setText("");
                            et_password.setText("");
                            confirm_password.setText("");
                            ToastUtil.showInfo(R.string.wifi_setting_fail, true);
                        }

                    }
                });

                // Cancel only hides the form and clears highlights; the text already typed stays
                // in the fields.
                cancel_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        wifisetting_layout.setVisibility(View.GONE);
                        for (int i = 0; i < item_rl_list.size(); i++) {
                            item_rl_list.get(i).setBackgroundColor(0);
                        }

                    }
                });
                break;

                // The back arrow closes the screen in both orientations.
                case R.id.iv_back_camerasetting:
                    finish();
                    break;

                default:
                    break;
            }
        } else {
            // In portrait, each row opens SelectSimpleActivity with its own fromFlag number and
            // hands over the current raw value through AeeApplication.value.
            switch (arg0.getId()) {

                case R.id.video_resolution_bg:
                    Intent intent_resolution = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    intent_resolution.putExtra("fromFlag", 32774);
                    AeeApplication.getInstance().value = videoResolution;
                    startActivity(intent_resolution);
                    break;

                case R.id.photo_resolution_bg:
                    // In fast-shot mode the selector is not opened, but AeeApplication.value is
                    // still set to photoSize.
                    if (AeeApplication.getInstance().isFastShotMode) {
                        ToastUtil.showInfo(R.string.fast_not_support_resolution, true);
                    } else {
                        Intent intent_photo = new Intent(getBaseContext(), SelectSimpleActivity.class);
                        intent_photo.putExtra("fromFlag", 32776);
                        startActivity(intent_photo);
                    }
                    AeeApplication.getInstance().value = photoSize;

                    break;

                case R.id.photo_shot_mode_bg:
                    Intent photoshotshoot = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    photoshotshoot.putExtra("fromFlag", 32777);
                    AeeApplication.getInstance().value = photoShotMode;
                    startActivity(photoshotshoot);
                    break;

                case R.id.photo_tlm_bg:
                    Intent intentPhotoTlm = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    intentPhotoTlm.putExtra("fromFlag", 32783);
                    AeeApplication.getInstance().value = photoTlm;
                    startActivity(intentPhotoTlm);
                    break;

                case R.id.setup_key_tone_bg:
                    Intent setupkeytone = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    setupkeytone.putExtra("fromFlag", 32784);
                    AeeApplication.getInstance().value = setupKeyTone;
                    startActivity(setupkeytone);
                    break;

                case R.id.setup_selflamp_bg:
                    Intent setupselflam = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    setupselflam.putExtra("fromFlag", 32785);
                    AeeApplication.getInstance().value = setupSelflamp;
                    startActivity(setupselflam);
                    break;

                case R.id.setup_system_type_bg:
                    Intent setupsystemtype = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    setupsystemtype.putExtra("fromFlag", 32788);
                    AeeApplication.getInstance().value = videoStandard;
                    startActivity(setupsystemtype);
                    break;

                case R.id.dv_language_bg:
                    Intent dvLanguage = new Intent(getBaseContext(), SelectSimpleActivity.class);
                    dvLanguage.putExtra("fromFlag", 32789);
                    AeeApplication.getInstance().value = language;
                    startActivity(dvLanguage);
                    break;
                // The card check mirrors landscape; the Wi-Fi form here is
                // AeeCameraWifiConfigActivity, not the inline layout.
                case R.id.set_ssid_bg:
                    if (AeeApplication.getInstance().bNoCard) {
                        ToastUtil.showInfo(R.string.no_sdCard, true);
                        return;
                    }
                    startActivity(new Intent(mContext, AeeCameraWifiConfigActivity.class));
                    break;

                case R.id.format_bg:
                    showNoticeDialog(0);
                    break;

                case R.id.nesignation_bg:
                    showNoticeDialog(1);
                    break;

                case R.id.iv_back_camerasetting:
                    finish();
                    break;

                // Taps on rows with no case above, such as ISO, EV, IQ, time and upgrade, end here
                // and do nothing in portrait.
                default:
                    break;
            }
        }

    }

    /**
     * The reply decides success only through the setSuccess field, which the callback writes and
     * this method reads once the reply has been handled; with no reply within 3 s it is false.
     * Any non-null reply counts as success, whatever its rval.
     */
    private boolean saveWifiConfig(String ssid, String password, String confirmpassword) {
        // Checks run in order and stop at the first failure, each with its own toast: empty SSID,
        // empty password, empty confirmation, either password shorter than 8 characters, then a
        // mismatch.
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showInfo(R.string.new_ssid_is_empty, true);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showInfo(R.string.new_password_is_empty, true);
            return false;
        }
        if (TextUtils.isEmpty(confirmpassword)) {
            ToastUtil.showInfo(R.string.confirm_password_is_empty, true);
            return false;
        }
        if (password.length() < 8 || confirmpassword.length() < 8) {
            ToastUtil.showInfo(R.string.password_is_too_short, true);
            return false;
        }

        if (!TextUtils.equals(confirmpassword, password)) {
            ToastUtil.showInfo(R.string.password_is_not_consistent, true);
            return false;
        }
        // SSID and password travel as one argument joined by "$"; "cam" and "12345678" become
        // "cam$12345678" for command 2049.
        String mRemoteWifiSsid = ssid + "$" + password;
        SendMsg wifiSettingMsg = new SendMsg(2049, mRemoteWifiSsid, null);
        final CountDownLatch wifiLatch = new CountDownLatch(1);
        // Cleared before sending, so the value returned after a timeout is false.
        setSuccess = false;

        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

            @Override
            public void returnInfo(Object info) {
                ReceiveMsg responseMsg = (ReceiveMsg) info;
                if (responseMsg != null) {
                    // A reply disconnects ControlCMD and shows wifi_restart before success is
                    // recorded; the latch is released on both branches.
                    ControlCMD.getInstance().disConnect();
                    ToastUtil.showInfo(R.string.wifi_restart, true);
                    setSuccess = true;
                } else {
                    setSuccess = false;
                }
                wifiLatch.countDown();

            }
        }, wifiSettingMsg);

        try {
            // The wait lasts at most 3 s; an interruption is only printed, and the current value
            // of setSuccess is returned.
            wifiLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return setSuccess;
    }

    private void getSettingsInfo(final String currentSetting, final String param) {
        // The request runs on its own thread and the caller joins it for up to 3 s. A null reply,
        // a negative rval or a reply for another param leaves systemArrayName and settable as they
        // were, so the list shows whatever it held before.
        Thread optionsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                sendMsg = new SendMsg(currentSetting, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, param, null, 18);
                receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
                // getParam must match the requested key, so a reply meant for another setting is
                // not taken as this one's options.
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getParam().equals(param)) {

                    // The options become the displayed labels directly, with no translation
                    // through Params.
                    systemArrayName = AppUtil.getStringArray(receiveMsg.getOptions());
                    if (receiveMsg.getPermission().equals("settable")) {
                        settable = true;
                    } else {
                        settable = false;
                    }

                }
            }
        });
        optionsThread.start();
        try {
            // If the thread is still running after 3 s, the caller goes on and builds the list
            // anyway; the thread may write the shared fields later.
            optionsThread.join(3000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void getSettingsInfo(final String currentSetting, final String param, final String value) {
        // Same request and checks as the two-argument version, but the raw options go to
        // systemArrayValue and their display names to systemArrayName, in the same order, so a
        // tapped position finds both.
        Thread optionsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                sendMsg = new SendMsg(currentSetting, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS, param, null, 18);
                receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
                if (receiveMsg != null && receiveMsg.getRval() >= 0 && receiveMsg.getParam().equals(param)) {
                    systemArrayValue = AppUtil.getStringArray(receiveMsg.getOptions());
                    systemArrayName = Params.getNamesFromValus(param, systemArrayValue);
                    if (receiveMsg.getPermission().equals("settable")) {
                        settable = true;
                    } else {
                        settable = false;
                    }

                }
            }
        });
        optionsThread.start();
        try {
            optionsThread.join(3000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void getSupportIso() {
        // Seven fixed values, "0" to "6", matching the seven letters in isoAndEvFlagArray position
        // for position.
        systemArrayValue = new String[]{"0", "1", "2", "3", "4", "5", "6",};
        systemArrayName = Params.getNamesFromValus("camera_iso", systemArrayValue);
    }

    private void getSupportEv() {
        // EV uses the same seven values as ISO, mapped through the camera_ev names.
        systemArrayValue = new String[]{"0", "1", "2", "3", "4", "5", "6",};
        systemArrayName = Params.getNamesFromValus("camera_ev", systemArrayValue);
    }

    private void getSupportIQ() {
        // IQ has four values, so onItemClick case 13 sends only letters A to D.
        systemArrayValue = new String[]{"0", "1", "2", "3",};
        systemArrayName = Params.getNamesFromValus("camera_iq", systemArrayValue);
    }

    private void showNoticeDialog(int statues) {
        // Both prompts share the sure and cancel labels; status 0 shows sure_format and any other
        // value shows sure_nesignation.
        String content = this.getString(R.string.sure_format);
        String makeSureTxt = this.getString(R.string.sure);
        String cancleTxt = this.getString(R.string.cancel);
        if (statues == 0) {
            showWarningPopupWindow(content, makeSureTxt, cancleTxt, statues);
        } else {
            String qingchuChuanshe = this.getString(R.string.sure_nesignation);
            showWarningPopupWindow(qingchuChuanshe, makeSureTxt, cancleTxt, statues);
        }

    }

    private void showWarningPopupWindow(String content, String okBtn, String cancelBtn, final int flag) {

        View popWindow = View.inflate(this, R.layout.dialog_warning, null);

        final TextView warnningText = (TextView) popWindow.findViewById(R.id.warn_tv);
        final TextView sure = (TextView) popWindow.findViewById(R.id.sure_tv);
        final TextView cancle = (TextView) popWindow.findViewById(R.id.cancel_tv);
        warnningText.setText(content);
        sure.setText(okBtn);
        cancle.setText(cancelBtn);

        // The popup wraps its content, closes on a touch outside and is focusable; it sits at the
        // centre of the root view, shifted 105 dp to the side.
        final PopupWindow popupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(AeeI12GimbalsSettingActivity.this, 105), 0);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                for (int i = 0; i < item_rl_list.size(); i++) {
                    item_rl_list.get(i).setBackgroundColor(0);
                }
                // Before the format command, the ImageLoader disk cache and the
                // videoThumbnailCache folder are cleared. Files go first because File.delete
                // removes a directory only once it is empty.
                if (flag == 0) {
                    progressDialog = new MyProgressDialog(AeeI12GimbalsSettingActivity.this);
                    progressDialog.setTitle(R.string.formatting);
                    progressDialog.show();

                    // 清理本地缓存
                    ImageLoader.getInstance().clearDiskCache();
                    File localCacheFile = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
                    if (localCacheFile.exists()) {
                        File[] cachedFiles = localCacheFile.listFiles();
                        if (cachedFiles != null) {
                            for (File cachedFile : cachedFiles) {
                                cachedFile.delete();
                            }
                        }
                        localCacheFile.delete();
                    }

                    SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_FORMAT, "c", null);
                    // The callback ignores the reply: whether or not the format succeeded, it
                    // closes the dialog and sends 32799, which ends the session and returns to the
                    // main screen.
                    ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

                        @Override
                        public void returnInfo(Object info) {

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.cancel();

                                    mHandler.sendEmptyMessage(32799);
                                }
                            });

                        }
                    }, sendMsg);
                } else {
                    // The reset request passes "on" for set_default. Only an rval of 0 or more
                    // disconnects and returns to the main screen; anything else shows set_failed.
                    SendMsg sendMsg = new SendMsg("恢复出厂设置 ", 2, "on", "set_default", 21);

                    ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

                        @Override
                        public void returnInfo(Object info) {

                            ReceiveMsg receiveMsg = (ReceiveMsg) info;
                            if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                                ControlCMD.getInstance().disConnect();
                                AeeApplication.getInstance().isConnectCamera = false;

                                AeeApplication.getInstance().returnToMainActivity();
                            } else {
                                ToastUtil.showInfo(R.string.set_failed, true);
                            }

                        }
                    }, sendMsg);
                }

            }
        });

        // Cancel only closes the popup and clears the row highlights.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                for (int i = 0; i < item_rl_list.size(); i++) {
                    item_rl_list.get(i).setBackgroundColor(0);
                }

            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        // GET_BASE_INFO starts the fetch; 32799 follows a format; 32800 sends command 8. The
        // superclass handler always runs afterwards and its result is returned.
        switch (msg.what) {
            case GET_BASE_INFO:
                getBaseInfo();
                break;
            case 32799:
                stopSessionExit();
                // The session is stopped and isFromat is set before leaving for the main activity.
                AeeApplication.getInstance().isFromat = true;
                AeeApplication.getInstance().returnToMainActivity();
                break;

            case 32800:

                // Command 8 is sent asynchronously; only a reply with an rval of 0 or more returns
                // to the product activity.
                SendMsg sendMsg = new SendMsg(8, null, null);

                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

                    @Override
                    public void returnInfo(Object info) {

                        ReceiveMsg receiveMsg = (ReceiveMsg) info;
                        if (receiveMsg != null && receiveMsg.getRval() >= 0) {

                            AeeApplication.getInstance().returnToProductActivity();
                        }

                    }
                }, sendMsg);
                // The dialog is dismissed as soon as the command is queued, without waiting for
                // the reply; progressDialog must already exist from an upgrade or format.
                progressDialog.dismiss();

                break;

            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 中止session并断开连接
     */
    private void stopSessionExit() {
        // isEnterProduct is reset to -1, then stopSession is sent with an empty callback and
        // disConnect runs at once, without waiting for its reply.
        AeeApplication.getInstance().isEnterProduct = -1;
        ControlCMD.getInstance().stopSession(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object receiveMsg) {

            }
        });
        ControlCMD.getInstance().disConnect();
        AeeApplication.getInstance().isConnectCamera = false;
    }

    private void initSimpleSettingDatas() {

        // Each row gets a new white 16sp TextView with 17-pixel vertical padding. Its text is read
        // from the systemArrayName field when drawn, and "TCN" in any case is shown as TRADITIONAL
        // CHINESE.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, systemArrayName) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(AeeI12GimbalsSettingActivity.this);
                view.setTextSize(16);
                view.setTextColor(Color.WHITE);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 17, 0, 17);
                String name = systemArrayName[position];
                view.setText("TCN".equalsIgnoreCase(name) ? "TRADITIONAL CHINESE" : name);
                return view;
            }
        };
        // A new adapter replaces the previous one on every row tap, so the list always reflects
        // the arrays set just before.
        settings_listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // INVISIBLE keeps the panel's space in the layout, unlike GONE; all highlights are cleared
        // before the setting is sent.
        right_listContent.setVisibility(View.INVISIBLE);
        for (int i = 0; i < item_rl_list.size(); i++) {
            item_rl_list.get(i).setBackgroundColor(0);
        }
        switch (index) {
            case 1:
                // The chosen label is posted to the camera or gimbal activity's static handler
                // before the camera confirms it; getBaseInfo runs only after clickItemSendMsg
                // reports success.
                String dpii = systemArrayName[position];
                if (whichProduct == 0) {
                    Message msg = AeeCameraActivty.myHandler.obtainMessage();
                    msg.obj = dpii;
                    AeeCameraActivty.myHandler.sendMessage(msg);

                } else {
                    Message msg = AeeI12GimbalsActivity.gimbalHandler.obtainMessage();
                    msg.obj = dpii;
                    AeeI12GimbalsActivity.gimbalHandler.sendMessage(msg);
                }
                if (clickItemSendMsg(dpii, "video_resolution")) {
                    getBaseInfo();
                }
                break;

            case 5:
                String photoresolution = systemArrayName[position];
                if (whichProduct == 0) {
                    Message msg = AeeCameraActivty.myHandler.obtainMessage();
                    msg.obj = photoresolution;
                    AeeCameraActivty.myHandler.sendMessage(msg);

                } else {
                    Message msg = AeeI12GimbalsActivity.gimbalHandler.obtainMessage();
                    msg.obj = photoresolution;
                    AeeI12GimbalsActivity.gimbalHandler.sendMessage(msg);
                }
                if (clickItemSendMsg(photoresolution, "photo_size")) {
                    getBaseInfo();
                }
                break;
            case 6:
                // Cases 6, 7, 14, 15 and 17 send systemArrayValue, since their lists came from the
                // three-argument fetch; cases 1, 5 and 16 send the displayed name.
                if (clickItemSendMsg(systemArrayValue[position], "photo_shot_mode")) {
                    getBaseInfo();
                }
                break;
            case 7:
                if (clickItemSendMsg(systemArrayValue[position], "photo_tlm")) {
                    getBaseInfo();
                }
                break;
            case 11:

                // ISO sends the letter for the tapped position with command 1828. The reply is
                // handled asynchronously, and any non-null reply triggers a refetch that also
                // rereads ISO through command 1829.
                String flags = isoAndEvFlagArray[position];
                SendMsg send1 = new SendMsg(1828, flags, null);
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

                    @Override
                    public void returnInfo(Object info) {
                        if (info != null) {
                            getBaseInfo();

                        }

                    }
                }, send1, false);

                break;

            case 12:
                String currentEvVa = isoAndEvFlagArray[position];
                // EV uses command 1832 with the same letter mapping; the reply is not awaited, and
                // a non-null one refetches.
                SendMsg currentEv = new SendMsg(1832, currentEvVa, null);
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

                    @Override
                    public void returnInfo(Object info) {
                        if (info != null) {
                            getBaseInfo();

                        }

                    }
                }, currentEv, false);
                break;

            case 13:
                String currentIqRVal = isoAndEvFlagArray[position];
                // IQ uses command 1824 with the letter for positions 0 to 3; the IQ label then
                // refreshes from image_info in the refetch.
                SendMsg currentIQsend = new SendMsg(1824, currentIqRVal, null);
                ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

                    @Override
                    public void returnInfo(Object info) {
                        if (info != null) {
                            getBaseInfo();

                        }

                    }
                }, currentIQsend, false);
                break;

            case 14:
                if (clickItemSendMsg(systemArrayValue[position], "key_tone")) {
                    getBaseInfo();
                }
                break;
            case 15:
                if (clickItemSendMsg(systemArrayValue[position], "setup_selflamp")) {
                    getBaseInfo();
                }
                break;

            case 16:
                // After a successful change, getBaseInfo returns following its 300 ms sleep, and
                // the videoResolution field at that moment is forwarded to the camera or gimbal
                // handler.
                if (clickItemSendMsg(systemArrayName[position], "video_standard")) {
                    getBaseInfo();
                    if (whichProduct == 0) {
                        Message msg = AeeCameraActivty.myHandler.obtainMessage();
                        msg.obj = videoResolution;
                        AeeCameraActivty.myHandler.sendMessage(msg);

                    } else {
                        Message msg = AeeI12GimbalsActivity.gimbalHandler.obtainMessage();
                        msg.obj = videoResolution;
                        AeeI12GimbalsActivity.gimbalHandler.sendMessage(msg);
                    }
                }

                break;
            case 17:
                if (clickItemSendMsg(systemArrayValue[position], "language")) {
                    getBaseInfo();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Command 2 sets one setting, named by flag, to value. Any non-null reply counts as success
     * and shows the toast. The result is the isSuccessSetting field as the callback left it once
     * the reply has been handled; with no reply within 3 s it is false.
     */
    private boolean clickItemSendMsg(String value, String flag) {
        SendMsg sendMsgs = new SendMsg(2, value, flag);
        final CountDownLatch replyLatch = new CountDownLatch(1);
        // Cleared before sending, so if no reply arrives within 3 s the method returns false. A
        // late callback still shows its toast after the false result has been returned.
        isSuccessSetting = false;

        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object info) {
                ReceiveMsg receiveMsg = (ReceiveMsg) info;
                if (receiveMsg != null) {

                    ToastUtil.showInfo(R.string.set_success, true);
                    isSuccessSetting = true;
                } else {
                    ToastUtil.showInfo(R.string.set_failed, true);
                    isSuccessSetting = false;
                }
                replyLatch.countDown();

            }
        }, sendMsgs);

        try {
            replyLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isSuccessSetting;
    }

    // 手指点击(未滑动)屏幕其他位置时关闭界面
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps ACTION_UP coming after ACTION_DOWN. A release
        // within 5 pixels on both axes closes the screen: down at (100,200) and up at (103,204)
        // finishes; up at (107,200) does not.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Writes a line to standard output on every release, before the distance checks.
                System.out.println("MotionEvent.ACTION_UP");

                float upx = event.getRawX();
                float upy = event.getRawY();
                // Either axis moving more than 5 pixels counts as a drag and keeps the screen
                // open.
                if (Math.abs(upx - downX) > 5) {
                    return true;
                }
                if (Math.abs(upy - downY) > 5) {
                    return true;
                }
                finish();

                break;

            default:
                break;
        }
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
