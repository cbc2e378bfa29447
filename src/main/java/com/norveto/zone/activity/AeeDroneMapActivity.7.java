package com.norveto.zone.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.android.gl2jni.AEEPlayView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drone control screen that shows the video surface and a Google map side by side and routes every
 * button click through one onClick. Camera, waypoint and lock commands go through the FlightCMD
 * and AeeApplication singletons.
 */
public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {

    public AEEPlayView glview;

    private FrameLayout mDrones_surface;
    private ImageView mIv_photo_mode;
    private ImageView mIv_setting;
    private ImageView mIv_smart_fly;
    private ImageView mIv_startOrStopRecord;
    private ImageView mIv_video_mode;
    private ImageView mIv_wayPointSetting;
    private PopupWindow mMap_PopupWindow;
    private PopupWindow mPopupWindow;
    private PopupWindow mWayPoint_PopupWindow;
    private View mapTypeView;
    private View wayPointSettingView;

    private boolean isRecording = false;
    private boolean bPhotoMode = false;
    private boolean isMapBig = false;
    private boolean isSurfaceViewBig = true;
    private int iFlyState = 0;
    private int currentMode = 0;   // 当前视频或拍照 0:视频  1:拍照
    private boolean bRefreshSize = false;
    private GoogleMap mMap;
    private boolean bReturnHome = false;
    private boolean bWayPoint = false;
    List<MapWayPoint> mapWayPoint;
    private Sound mSound;
    private int iTVMode;
    public boolean bSendTask;
    public boolean bStart;
    public int iTaskCount;
    private boolean bShowLock0, bShowLock1, bShowLock2;
    /**
     * Per-waypoint slots. ClearWayPoint zeroes one slot for each waypoint in mapWayPoint.
     */
    public int[] aryDronePoint;

    /**
     * Time at which CRC checking was last suspended for a camera command.
     */
    private long lngCrcTime;
    private int iPhotoMode;

    PolylineOptions lineOptions;
    Polyline pline;
    CameraData camAction;

    private int currentLockMode; // 0：普通模式 1：锁头 2：锁方向

    private ImageView miv_maptype;

    private PopupWindow mLockPopupWindow;
    //加锁模式布局内容
    private View mLockModeView;
    private ImageView iv_bracket;
    private ImageView iv_pothook;
    private LinearLayout llt_bracket;
    private LinearLayout llt_pothook;
    private boolean bPhotoCreate;
    boolean isTakePhoto;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // This clears the whole map overlay and the waypoint list in one go. It leaves
                // aryDronePoint and lstTaskInfo untouched, unlike ClearWayPoint.
                mapWayPoint.clear();
                mMap.clear();

                AeeApplication.getInstance().iTaskCount = 0;
                //系统在休眠间阻止发命令
                AeeApplication.getInstance().isHeart = false;
                FlightCMD.getInstance().ClearTask(); //清航点
                try {
                    // The 180 ms pause lets the clear-task command go out before heartbeat
                    // resumes. An interrupt only skips the rest of the wait, and heartbeat is
                    // still restored.
                    TimeUnit.MILLISECONDS.sleep(180);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AeeApplication.getInstance().isHeart = true;
                break;
            case R.id.iv_drone_backtohome://go to home
                AeeApplication.getInstance().returnToProductActivity();
                break;
            case R.id.iv_drone_setting:
                if (!AeeApplication.getInstance().bGetPara) {
                    ToastUtil.showInfoCenter(getString(R.string.common_loading), true);
                }
                mIv_setting.setVisibility(View.GONE);
                Intent intent = new Intent(this, AeeDroneSettingActivity.class);
                intent.putExtra("IsRecord", isRecording);
                startActivity(intent);
                break;
            case R.id.iv_drones_photo_mode://拍照模式
                // Switching between photo and video is refused unless appStatus is 0 or below. The
                // recording stop loop waits for appStatus 0, so no switch happens while it reads
                // 1.
                if (AeeApplication.getInstance().appStatus > 0) {

                    return;
                }

                currentMode = 1;
                mIv_video_mode.setImageResource(R.drawable.btn_record_n);
                // iPhotoMode 0 selects the single-shot icon and 1 the burst icon. Any other value
                // leaves the photo icon as it was.
                if (iPhotoMode == 0) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
                } else if (iPhotoMode == 1) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
                }
                mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
                Logdb.v("test", "20161028-----GetVideoPhotoMode=" + AeeApplication.getInstance().camState.GetVideoPhotoMode());
                popPhotoWindow();
                // The size refresh is requested only when actually coming from video mode. The
                // video branch always requests one.
                if (!bPhotoMode) {
                    bRefreshSize = true;
                }
                bPhotoMode = true;
                break;
            case R.id.iv_drones_video_mode://视频模式
                if (AeeApplication.getInstance().appStatus > 0) {

                    return;
                }

                currentMode = 0;
                mIv_video_mode.setImageResource(R.drawable.btn_record_h);
                if (iPhotoMode == 0) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
                } else if (iPhotoMode == 1) {
                    mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
                }
                Logdb.v("test", "20170307-----iPhotoMode" + iPhotoMode);
                mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
                iTVMode = AeeApplication.getInstance().camState.GetTVMode();
                Logdb.v("test" ,"20161028-----TVMODE"+iTVMode);
                Logdb.v("test", "20161028-----GetVideoPhotoMode=" + AeeApplication.getInstance().camState.GetVideoPhotoMode());
                bRefreshSize = true;
                bPhotoMode = false;
                break;
            case R.id.drones_surface:
                // Clicking the surface only acts when it is the small view. It moves glview back
                // to full size, restores the hook and bracket controls, and turns the waypoint
                // button into the help button.
                if (!isSurfaceViewBig) {
                    llt_pothook.setVisibility(View.VISIBLE);
                    llt_bracket.setVisibility(View.VISIBLE);
                    mIv_wayPointSetting.setVisibility(View.GONE);
                    mDrones_surface.removeView(glview);
                    surfaceViewSizeChange();
                    mIv_wayPointSetting.setImageResource(R.drawable.btn_help);
                    mIv_wayPointSetting.bringToFront();
                    isMapBig = false;
                    isSurfaceViewBig = true;
                }
                break;
            case R.id.start_stop_record://开始或结束录像和拍照
                // A true result from CheckSDCard aborts both photo and recording.
                if (CheckSDCard()){
                    return;
                }
                if (bPhotoMode) {//拍照
                    isTakePhoto = true;
                    mIv_startOrStopRecord.setEnabled(false);
                    Logdb.v("test", "20170424-------------photo start");
                    //记录拍照前照片总数
                    int iBeforeTake = AeeApplication.getInstance().camState.GetPhotoFileNum();
                    if (TakePhoto()) {
                        //拍照后照片总数大于照片前总数，说明拍照成功
                        if (AeeApplication.getInstance().camState.GetPhotoFileNum() > iBeforeTake) {
                            mSound.play(7, 1, 0);
                        } else if (bPhotoCreate) {
                            mSound.play(7, 1, 0);
                            bPhotoCreate = false;
                            Logdb.v("test", "20170424-------------take photo create=");
                        }
                    }
                    isTakePhoto = false;
                    // The shutter button stays disabled for 500 ms after a shot, then is
                    // re-enabled and its icon reset on the UI thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIv_startOrStopRecord.setEnabled(true);
                                    mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
                                    Logdb.v("test", "20170328-------------photo  set isTakePhoto =false");
                                }
                            });
                        }
                    };
                    thread.start();
                    Logdb.v("test", "20170306------take photo end");
                } else {//录像
                    if (!isRecording) {
                        mIv_startOrStopRecord.setEnabled(false);
                        // Heartbeat is switched off and given 158 ms to go quiet before the camera
                        // command is sent. It is switched back on after the send loop on both the
                        // start and the stop path.
                        AeeApplication.getInstance().isHeart = false;
                        try {
                            TimeUnit.MILLISECONDS.sleep(158);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // CRC checking is turned off and the moment is stamped in lngCrcTime. Both
                        // are set before the camera command, so the stamp marks when checking was
                        // suspended.
                        AeeApplication.getInstance().needCRC = false;
                        lngCrcTime = System.currentTimeMillis();
                        // Start-recording path. Counting the 158 ms pause plus three sends with
                        // 205 ms sleeps, onClick can hold the UI thread for about 158 + 3 × 205 =
                        // 773 ms. The re-enable runnable posted after 1000 ms therefore runs only
                        // once onClick has returned.
                        camAction = new CameraData(1);
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(1000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIv_startOrStopRecord.setEnabled(true);
                                    }
                                });
                            }
                        };
                        thread.start();

                        int iCount = 0;
                        // Resends the start action at most three times. It stops early once
                        // appStatus reads 1, and gives up silently after the third send, whatever
                        // appStatus then holds.
                        while (AeeApplication.getInstance().appStatus != 1) {
                            if (iCount < 3) {
                                FlightCMD.getInstance().SendCameraCommand(camAction);
                                iCount++;
                            } else {
                                break;
                            }
                            try {
                                TimeUnit.MILLISECONDS.sleep(205);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AeeApplication.getInstance().isHeart = true;
                    } else {
                        mIv_startOrStopRecord.setEnabled(false);
                        AeeApplication.getInstance().isHeart = false;
                        try {
                            TimeUnit.MILLISECONDS.sleep(158);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        AeeApplication.getInstance().needCRC = false;
                        lngCrcTime = System.currentTimeMillis();
                        camAction = new CameraData(2);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                SystemClock.sleep(300);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIv_startOrStopRecord.setEnabled(true);
                                    }
                                });
                            }
                        };
                        thread.start();

                        int iCount = 0;
                        // Stop path, with up to five sends. Here the loop waits for appStatus to
                        // fall back to 0. The worst case blocks for 158 + 5 × 205 = 1183 ms.
                        while (AeeApplication.getInstance().appStatus != 0) {
                            if (iCount < 5) {
                                FlightCMD.getInstance().SendCameraCommand(camAction);
                                iCount++;
                            } else {
                                break;
                            }
                            try {
                                TimeUnit.MILLISECONDS.sleep(205);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        AeeApplication.getInstance().isHeart = true;

                    }
                    bStart = false;
                }
                break;
            case R.id.sphere_layout:
                showFunction(R.id.sphere_layout, false);
                break;
            case R.id.homelock_layout1:
                showFunction(R.id.homelock_layout1, false);
                break;
            case R.id.azimuthLock_layout1:
                showFunction(R.id.azimuthLock_layout1, false);
                break;
            case R.id.waypoint_layout:
                showFunction(R.id.waypoint_layout, false);
                break;

            case R.id.followme_layout:
                showFunction(R.id.followme_layout, false);
                break;
            case R.id.iv_inward://一键返航
                if (!CheckResult())
                    return;
                // The dialog text offers return-home, or its cancel when bReturnHome is already
                // set.
                ShowHomeDialog(!bReturnHome ? getString(R.string.voice_action_return) : getString(R.string.cancel) + "?");
                break;
            case R.id.iv_smart://智能飞行
                if (!CheckResult())
                    return;
                initSmart();
                break;
            case R.id.iv_smart_voice://智能语音
                ToastUtil.showInfoCenter(getString(R.string.voice_start), true);
                break;
            case R.id.iv_takeoff://起飞
                // Takeoff needs a GPS or VISVAL drone state, which shows a toast if missing. It
                // also needs a connected drone, and returns without a message if not.
                if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS
                                && AeeApplication.getInstance().dronestate != AeeConstants.DroneState.VISVAL) {
                    ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR), true);
                    break;
                }
                if (!AeeApplication.getInstance().bConnectDrone)
                    return;
                // iFlyState 1 makes the confirm dialog offer landing. Any other value offers
                // takeoff.
                ShowConfirmDialog(iFlyState == 1 ? getString(R.string.voice_action_flydown) : getString(R.string.voice_action_flyup));
                break;
            case R.id.iv_controll:
                createControllPopupWindow();
                break;
            case R.id.iv_drone_back:
                finish();
                break;
            case R.id.iv_pothook:
                ToastUtil.showInfo(R.string.long_press_hookupanddown, true);
                break;
            case R.id.iv_bracket:
                ToastUtil.showInfo(R.string.long_press_automaticupanddown, true);
                break;
            case R.id.iv_waypoint_setting:
                // With the map enlarged, this button opens the waypoint popup, unless a waypoint
                // run is flagged. With the video enlarged, it opens the help page instead.
                if (!isSurfaceViewBig) {
                    if (bWayPoint) {
                        return;
                    }
                    if (wayPointSettingView == null) {
                        wayPointSettingView = View.inflate(this, R.layout.waypointsetting_window, null);
                    }
                    if (mWayPoint_PopupWindow == null) {
                        mWayPoint_PopupWindow = new PopupWindow(wayPointSettingView, DensityUtil.dp2px(this, 230), ViewGroup.LayoutParams.WRAP_CONTENT);
                        mWayPoint_PopupWindow.setOutsideTouchable(true);
                        mWayPoint_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                        mWayPoint_PopupWindow.setFocusable(true);
                        mWayPoint_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
                    }
                    // The popup is 230 dp wide and shifted 250 dp left and 48 dp up, so it opens
                    // beside the anchor on its left side.
                    mWayPoint_PopupWindow.showAsDropDown(mIv_wayPointSetting, DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));
                    createWayPointView();

                } else {
                    Intent mWayPointIntent = new Intent(this,HelpPageOneActivity.class);
                    mWayPointIntent.putExtra("show_kind", "a20");
                    startActivity(mWayPointIntent);
                }
                break;
            case R.id.waypoint_upload:
                if (bWayPoint) {
                    return;
                }
                UploadWayPoints();
                mWayPoint_PopupWindow.dismiss();
                break;
            case R.id.waypoint_download:
                mWayPoint_PopupWindow.dismiss();
                try {
                    DownloadMap();
                } catch (Exception ex) {
                    // download failures are ignored
                }

                break;
            case R.id.waypoint_delete:
                mWayPoint_PopupWindow.dismiss();
                // Delete closes the popup before checking bWayPoint. Upload checks first, so a
                // blocked upload leaves the popup open.
                if (bWayPoint) {
                    return;
                }
                ClearWayPoint();
                break;
            case R.id.iv_maptype:
                if (mapTypeView == null) {
                    mapTypeView = View.inflate(this, R.layout.mapsetting_window, null);
                }
                if (mMap_PopupWindow == null) {
                    mMap_PopupWindow = new PopupWindow(mapTypeView, DensityUtil.dp2px(this, 230), ViewGroup.LayoutParams.WRAP_CONTENT);
                    mMap_PopupWindow.setOutsideTouchable(true);
                    mMap_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    mMap_PopupWindow.setFocusable(true);
                    mMap_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
                }
                mMap_PopupWindow.showAsDropDown(miv_maptype, DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));

                createMapView();
                break;

            case R.id.layoutmap2d:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                miv_maptype.setImageResource(R.drawable.map2d);
                mMap_PopupWindow.dismiss();
                break;
            case R.id.layoutmapwx:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                mMap_PopupWindow.dismiss();
                miv_maptype.setImageResource(R.drawable.mapwx);
                break;
            case R.id.layoutmap3d:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                miv_maptype.setImageResource(R.drawable.map3d);
                mMap_PopupWindow.dismiss();
                break;

            case R.id.selectlockmode_layout2:
            case R.id.selectlockmode_layout:

                // The lock popup view and window are built once and reused. The two entries are
                // relabelled on every open because they depend on currentLockMode.
                if (mLockModeView==null){
                    mLockModeView = View.inflate(this, R.layout.lock_mode_pop, null);
                }
                ImageView lockOne = (ImageView)mLockModeView.findViewById(R.id.iv_lockmode_one);
                TextView lockOneName = (TextView)mLockModeView.findViewById(R.id.tv_lockmode_one);
                ImageView lockTwo = (ImageView)mLockModeView.findViewById(R.id.iv_lockmode_two);
                TextView lockTwoName = (TextView)mLockModeView.findViewById(R.id.tv_lockmode_two);

                // the popup offers the two modes other than the current one
                if (this.currentLockMode==0){
                    lockOne.setImageResource(R.drawable.icon_home_lock);
                    lockOneName.setText(R.string.home_lock);

                    lockTwo.setImageResource(R.drawable.azimuth_lock);
                    lockTwoName.setText(R.string.azimuth_lock);


                }else if (this.currentLockMode == 1){
                    lockOne.setImageResource(R.drawable.icon_normal_hl);
                    lockOneName.setText(R.string.normal_mode);

                    lockTwo.setImageResource(R.drawable.azimuth_lock);
                    lockTwoName.setText(R.string.azimuth_lock);

                }else if (currentLockMode == 2){
                    lockOne.setImageResource(R.drawable.icon_normal_hl);
                    lockOneName.setText(R.string.normal_mode);

                    lockTwo.setImageResource(R.drawable.icon_home_lock);
                    lockTwoName.setText(R.string.home_lock);
                }


                if (mLockPopupWindow==null){
                    mLockPopupWindow = new PopupWindow(mLockModeView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLockPopupWindow.setOutsideTouchable(true);
                    mLockPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    mLockPopupWindow.setFocusable(true);
                }
                mLockPopupWindow.showAsDropDown(mIv_smart_fly, DensityUtil.dp2px(this, 57), DensityUtil.dp2px(this, 10));
                // Listeners are attached again on each open, after the window is shown.
                initLockPop();
                break;

        }
    }

    //航点清空
    private void ClearWayPoint(){
        int iCount = mapWayPoint.size();
        for (int i=0;i<iCount;i++){
            aryDronePoint[i] = 0;
        }
        bSendTask = false;
        ClearLine();
        if (pline!=null) {
            pline.remove();
        }
        for(final MapWayPoint waypoint: mapWayPoint){
            waypoint.getmMarkerA().remove();
        }
        lineOptions.getPoints().clear();
        mapWayPoint.clear();
        FlightCMD.getInstance().ClearTask();
        AeeApplication.getInstance().iTaskCount = 0;
        AeeApplication.getInstance().lstTaskInfo.clear();

    }

    private void initLockPop(){
        LinearLayout normalLock = (LinearLayout) mLockModeView.findViewById(R.id.ll_normallock);
        LinearLayout homeLock = (LinearLayout) mLockModeView.findViewById(R.id.ll_homelock);
        LinearLayout azimuth = (LinearLayout) mLockModeView.findViewById(R.id.ll_azimuth);
        initLockPopListener(normalLock,homeLock,azimuth);
    }

    /**
     * currentLockMode and the value passed to SetLockedType differ. Mode 1 (home lock) sends 2,
     * mode 2 (direction lock) sends 1, and normal sends 0. Each bShowLock flag index follows the
     * sent value, not the mode.
     */
    private void initLockPopListener(LinearLayout normalLock,LinearLayout homeLock,LinearLayout azimuth){

        homeLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockPopupWindow.dismiss();
                mPopupWindow.dismiss();
                // Its branches follow the first entry's label set in onClick. It goes to home lock
                // from mode 0 and back to normal from mode 1 or 2. Only entering home lock is
                // gated by CheckResult.
                if (currentLockMode==0){
                    if (!CheckResult()){
                        return;
                    }
                    currentLockMode = 1;
                    AeeApplication.getInstance().ControlOther.SetLockedType(2);
                    bShowLock2 = true;

                }else if (currentLockMode==1||currentLockMode==2){
                    currentLockMode = 0;
                    AeeApplication.getInstance().ControlOther.SetLockedType(0);
                    bShowLock0 = true;
                }

            }
        });


        azimuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockPopupWindow.dismiss();
                mPopupWindow.dismiss();
                // Its branches follow the second entry's label. It goes to direction lock from
                // mode 0 or 1. From mode 2 it switches to home lock, which again passes
                // CheckResult first.
                if (currentLockMode==0 || currentLockMode==1){
                    currentLockMode = 2;
                    AeeApplication.getInstance().ControlOther.SetLockedType(1);
                    bShowLock1 = true;
                }else if (currentLockMode==2){
                    if (!CheckResult()){
                        return;
                    }
                    currentLockMode = 1;
                    AeeApplication.getInstance().ControlOther.SetLockedType(2);
                    bShowLock2 = true;

                }
            }
        });


    }
}
