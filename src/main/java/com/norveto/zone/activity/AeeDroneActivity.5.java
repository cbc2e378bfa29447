package com.norveto.zone.activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.DataPackage3;
import com.norveto.zone.bean.TaskInfoData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.ControlView;
import com.android.gl2jni.AEEPlayView;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.iflytek.cloud.SpeechRecognizer;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneActivity extends BaseActivity implements
        View.OnClickListener {
    String TAG = "AeeDroneActivity";

    /* The view showing the image */
    public AEEPlayView glview;

    private ControlView ControlViewUtils;

    public MapView mMapView;

    private boolean isRecording = false;
    private boolean bPhotoMode = false;

    CameraData camAction;

    private long iRecordStart = 0;
    private boolean isRunListen = false;
    private boolean isRunMap;
    String strVideoTime = "";
    private boolean bRefreshSize = false;

    private Sound mSound;

    /************BdMapAPI**************/
    // 定位相关
    LocationClient mLocClient;
    private BaiduMap mBaiduMap;

    //创建Marker
    List<AirPlanePoint> airPlanePoint;
    private int iTVMode;

    public boolean bSendTask;
    public int iTaskCount;
    private int iCurTask;

    //利用Marker绘制多边形
    List<AirPlanePoint> AryPlanePoint;

    private int iCardState;

    int iStartNum;
    private int dLwaypoint;
    private boolean readFlight;
    private float curHeight;
    private int limit_max_show_time;
    /*****************************/


    private FrameLayout mDrones_surface;
    private ImageView miv_maptype;

    private ImageView mIv_back;

    private ImageView mIv_backToHome;

    private ImageView mIv_takeoff;

    private ImageView mIv_video_mode;

    private ImageView mIv_photo_mode;

    private ImageView mIv_libary;

    private ImageView mIv_controll;

    private ImageView mIv_smart_fly;

    private ImageView mIv_startOrStopRecord;

    private LinearLayout mRecord_time_layout;

    private TextView mtv_recordtime;

    private ImageView mIv_setting;

    private ImageView mIv_voice;

    private ImageView mIv_wayPointSetting;
    private ImageView mIv_inward, iv_bracket;
    private ProgressDialog mProgress;
    Bitmap bitmap;
    private TextView tvvSpeed;
    private TextView tvSpeed;
    private TextView tvHigh;
    private TextView tvDistances;
    private TextView tvStar;
    private ImageView iv_pothook;
    private View bmapViewitem;
    private SpeechRecognizer mAsr;

    private Handler droneHandler;

    /**
     * 依据返回的坐标，重新获取航点
     */
    public void DownloadMap() {
        Log.i("AEE", "---------------------------------------");
        // isRunMap stays true while the worker thread reads waypoints and is cleared on both of
        // its exits, so a call made during a download returns at once.
        if (isRunMap) return;
        int currency = AeeApplication.getInstance().iTaskCount;
        // 初始化数据并开始下载航点
        CheckWayPoints();
        mBaiduMap.clear();
        airPlanePoint.clear();
        // A second CheckWayPoints call runs when iTaskCount is above 99 after the first one.
        if (AeeApplication.getInstance().iTaskCount > 99) {
            CheckWayPoints();
        }

        if (AeeApplication.getInstance().iTaskCount > 0) {
            // The count shown is iTaskCount - 1 because entry 0 of lstTaskInfo is never drawn;
            // markers start at index 1.
            ToastUtil.showInfoCenter(getString(R.string.waypoint_num) + (AeeApplication.getInstance().iTaskCount - 1), true);
            int totalWaypoint = AeeApplication.getInstance().iTaskCount;
            if (mProgress == null || (mProgress != null && !mProgress.isShowing())) {
                progressDialog(AeeApplication.getInstance().iTaskCount - 1, getString(R.string.waypoint_downloads));
            }
            Thread runReadWP = new Thread(new Runnable() {
                @Override
                public void run() {
                    isRunMap = true;
                    // The heartbeat is switched off for the whole read loop and turned back on
                    // once every index has been requested.
                    AeeApplication.getInstance().isHeart = false;
                    Log.i("AEE", "iTaskCount=" + AeeApplication.getInstance().iTaskCount);
                    for (int i = 0; i < AeeApplication.getInstance().iTaskCount; i++) {
                        try {
                            FlightCMD.getInstance().GetSeq(i);
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // The only exit is iCurTask == i; until then GetSeq(i) is sent twice more,
                        // 30 ms apart, after each 20 ms poll.
                        while (true) {
                            try {
                                TimeUnit.MILLISECONDS.sleep(20);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            if (iCurTask == i) break;
                            {
                                FlightCMD.getInstance().GetSeq(i);
                                try {
                                    TimeUnit.MILLISECONDS.sleep(30);
                                    FlightCMD.getInstance().GetSeq(i);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }
                        mProgress.setProgress(i);
                    }
                    AeeApplication.getInstance().isHeart = true;

                    try {
                        // The 288 ms pause comes before lstTaskInfo.size() is compared with
                        // iTaskCount.
                        TimeUnit.MILLISECONDS.sleep(288);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mProgress.cancel();
                    }
                    Logdb.v("test", "20170113-----------------读取航点完成");
                    // A short list is retried once: dLwaypoint 0 schedules DownloadMap again after
                    // 500 ms, and dLwaypoint 1 shows the failure toast and resets it to 0.
                    if (AeeApplication.getInstance().lstTaskInfo.size() < AeeApplication.getInstance().iTaskCount) {
                        if (dLwaypoint == 1) {
                            ToastUtil.showInfo(R.string.failed, true);
                            dLwaypoint = 0;
                            mProgress.cancel();
                        } else {// 缺少航点就多读一次
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("AEE", "重新获取航点");
                                    dLwaypoint = 1;
                                    DownloadMap();
                                }
                            }, 500);
                        }

                        bSendTask = true;
                        // isRunMap is cleared before the 500 ms retry runs, so the guard at the
                        // top of DownloadMap does not turn the retry away.
                        isRunMap = false;
                        return;
                    }

                    // Markers are built only when the last index answered was iTaskCount - 1.
                    if (iCurTask + 1 == AeeApplication.getInstance().iTaskCount) {
                        airPlanePoint.clear();
                        int totalWaypoint = AeeApplication.getInstance().iTaskCount;
                        // 创建Marker的坐标Latlng
                        Logdb.v("test", "20170113-----------------生成数据");
                        for (int i = 1; i < AeeApplication.getInstance().lstTaskInfo.size(); i++) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);
                            BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap((i + ""), bitmap));
                            // 创建Marker
                            TaskInfoData task = AeeApplication.getInstance().lstTaskInfo.get(i);
                            LatLng point;
                            if (i == 0) {
                                if (task == null) {
                                    point = AeeApplication.GetHomeLatLng();
                                } else if ((task.GetLat() < 0.0001) || (task.GetLng() < 0.001)) {
                                    point = AeeApplication.GetHomeLatLng();
                                } else {
                                    point = new LatLng(task.GetLat(), task.GetLng());
                                }
                            } else {
                                point = new LatLng(task.GetLat(), task.GetLng());
                            }
                            if (point != null) {
                                Log.i("AEE", "航点下载 x=" + point.latitude + "//y=" + point.longitude + "//GetSeqNum="
                                        + task.GetSeqNum() + "////" + task.toString());
                            } else {
                                Log.i("AEE", "point==null");
                            }
                            // Task coordinates are converted with GPSTobd09 before they are placed
                            // on the Baidu map; a null point adds no marker.
                            point = GPSTobd09(point);
                            if (point != null) {
                                // The marker label is the list index, and the z-order follows the
                                // waypoint's sequence number.
                                MarkerOptions ooB = new MarkerOptions().position(point).icon(mBitmap).zIndex(task.GetSeqNum())
                                        .draggable(true);
                                Marker m3 = (Marker) mBaiduMap.addOverlay(ooB);
                                AirPlanePoint point2 = new AirPlanePoint(point, mBitmap, m3, ooB);
                                // Height and delay are cast to int, so fractional parts are
                                // dropped.
                                point2.setAltitude((int) (task.GetHeight()));
                                point2.setResidenceTime((int) task.GetDelay());

                                airPlanePoint.add(point2);
                            }
                        }
                        drawPolygon();
                        bSendTask = true;
                        isRunMap = false;
                        mProgress.cancel();
                    }
                }
            });
            runReadWP.start();
        } else {
            ToastUtil.showInfoCenter(getString(R.string.waypoint_num) + "0", true);
        }
    }

    //绘制航线
    public void DrawMap() {
        int iCount = airPlanePoint.size();
        for (int i = 0; i < iCount; i++) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);
            BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromBitmap(AeeApplication.createBitmap((i + ""), bitmap));
            // Each stored position goes through bd09ToGPS and then GPSTobd09 before a marker is
            // placed. Labels start at 0 here and every marker gets zIndex iCount.
            LatLng point = bd09ToGPS(airPlanePoint.get(i).getLl());
            point = GPSTobd09(point);
            MarkerOptions ooB = new MarkerOptions().position(point).icon(mBitmap).zIndex(iCount).draggable(true);
            Marker m3 = (Marker) mBaiduMap.addOverlay(ooB);
            AirPlanePoint point2 = new AirPlanePoint(point, mBitmap, m3, ooB);
            AryPlanePoint.add(point2);

        }

        drawPolygonA();
    }

    private void initListener() {
        mIv_smart_fly.setOnClickListener(this);
        mIv_startOrStopRecord.setOnClickListener(this);
        mIv_video_mode.setOnClickListener(this);
        mIv_photo_mode.setOnClickListener(this);
        mIv_libary.setOnClickListener(this);
        mDrones_surface.setOnClickListener(this);
        mIv_setting.setOnClickListener(this);
        mIv_controll.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mIv_backToHome.setOnClickListener(this);
        mIv_takeoff.setOnClickListener(this);
        mIv_voice.setOnClickListener(this);
        mIv_inward.setOnClickListener(this);
        mIv_wayPointSetting.setOnClickListener(this);
        miv_maptype.setOnClickListener(this);
        bmapViewitem.setOnClickListener(this);
        iv_bracket.setOnClickListener(this);
        iv_pothook.setOnClickListener(this);
    }

    public boolean GetConnect() {
        // The link counts as up only if a packet has been received (lRecentRev > 0) and it is less
        // than 3000 ms old. Example: last packet at 10,000 ms, now 12,500 ms, giving 2,500, so
        // true.
        long mLon = System.currentTimeMillis() - AeeApplication.getInstance().lRecentRev;
        if (AeeApplication.getInstance().lRecentRev > 0 && mLon < 3000) {
            return true;
        }
        Logdb.v("test", "20161010-------delay=" + mLon);
        return false;
    }

    private void syncDroneData(DataPackage3 dp) {

        if (dp == null) return;
        // Nothing is refreshed unless bNeedRefresh is set.
        if (AeeApplication.getInstance().bNeedRefresh) {
            String txt2 = "V.S:" + "" + Hex.int8toFloat(dp.Getvspeed()) + "m/s";
            String txt3 = "H.S:" + "" + dp.getSpeed() + "m/s";
            String txt4 = "H:" + "" + dp.getHeight() + "m";
            String txt5 = "D:" + "" + dp.getDistance() + "m";

            // The satellite count is capped at 15, so 18 satellites shows as 15. CheckResult reads
            // the same iStartNum.
            if ((iStartNum = dp.getGpsNum()) > 15) iStartNum = 15;
            String txt6 = "" + iStartNum;
            tvvSpeed.setText(txt2);
            tvSpeed.setText(txt3);
            tvHigh.setText(txt4);
            tvDistances.setText(txt5);
            tvStar.setText(txt6);
            curHeight = dp.getHeight();
            AeeApplication.getInstance().iStation = dp.getStatuWord();
            // 地理围栏相关
            limit_max_show_time++;
            // A limit of 0 turns its warning off. The altitude warning does not look at
            // FENCE_ENABLE; the distance warning needs it to equal 1.
            if (dp.getHeight() >= AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX")
                    && AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX") != 0 && limit_max_show_time > 6) {//高度警告
                ToastUtil.show(mContext, R.string.limit_th_max);
                limit_max_show_time = 0;
            }// 水平距离警告
            if (GetFlightValue("FENCE_ENABLE") == 1 && dp.getDistance() >= AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS")
                    && AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS") != 0 && limit_max_show_time > 6) {
                ToastUtil.show(mContext, R.string.limit_ts_max);
                limit_max_show_time = 0;
            }
        }
    }

    private void ClearDispData() {

        // Every reading is reset to "N/A" and the satellite count to 0.
        String txt2 = "V.S:" + "N/A";
        String txt3 = "V.H:" + "N/A";
        String txt4 = "H:" + "N/A";
        String txt5 = "D:" + "N/A";

        tvvSpeed.setText(txt2);
        tvSpeed.setText(txt3);
        tvHigh.setText(txt4);
        tvDistances.setText(txt5);
        tvStar.setText("0");
    }

    public void SetSettingView(boolean show) {
        if (show) {
            mIv_setting.setVisibility(View.VISIBLE);

        } else {
            mIv_setting.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        glview.onPause();
        mMapView.onPause();
        isRunListen = false;
    }

    @Override
    protected void onResume() {
        glview.onResume();
        // LastMsgTime is restamped on resume, so time spent paused is not counted as silence.
        AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
        isRunListen = true;
        iTVMode = AeeApplication.getInstance().camState.GetTVMode();
        bRefreshSize = true;
        ThreadRefresh();
        mMapView.onResume();
        SetSettingView(true);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // droneHandler is removed only when flightControl exists; both command links are then
        // disconnected.
        if (FlightCMD.flightControl != null) {
            FlightCMD.flightControl.removeHandler(droneHandler);
        }
        ControlCMD.getInstance().disConnect();
        FlightCMD.getInstance().disConnect();
        readFlight = false;
        isRunListen = false;
        ControlViewUtils.onDestroy();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // mMapView is nulled after its onDestroy, so later uses of this field must check for null.
        mMapView = null;
        mAsr.cancel();
    }

    public void ChangeCameraMode(int mode) {
        // camAction is reused when it exists. The call sleeps 300 ms on the calling thread after
        // each camera command.
        if (camAction == null) camAction = new CameraData();
        camAction.SetCameraMode(mode);
        FlightCMD.getInstance().SendCameraCommand(camAction);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean CheckSDCard() {
        // The camera is asked for its state only while iCardState is 0 and a camera is present.
        // iCardState is read right after the 300 ms wait.
        if (iCardState == 0 && AeeApplication.getInstance().bHasCamera) {
            try {

                camAction = new CameraData();
                camAction.GetCameraState();
                FlightCMD.getInstance().SendCameraCommand(camAction);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {

            }

        }
        String strError = "";
        if (iCardState == 1) {
            strError = getString(R.string.card_full);
        } else if (iCardState == 2) {
            strError = getString(R.string.no_sdCard);
        }
        // 1 means the card is full and 2 means there is no card. Any value above 0 returns true
        // after a toast.
        if (iCardState > 0) {
            ToastUtil.showInfoCenter(strError, true);
            return true;
        }
        return false;

    }

    /**
     * 1 starts recording, 0 stops it, 2 switches to the pressed operate icon and clears the timer,
     * and 3 changes only the icon and bPhotoMode. Other values change nothing.
     */
    public void SetRecordState(int RecordState) {
        Log.i(TAG, "SetRecordState=" + RecordState + "AeeApplication.getInstance().appStatus="
                + AeeApplication.getInstance().appStatus);
        if (RecordState == 1) {
            // 1.显示录像时间控件
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_stop);
            mRecord_time_layout.setVisibility(View.VISIBLE);
            // The start time is moved back by the seconds already recorded so the shown time
            // carries on. Example: videoRecordTime 42 puts iRecordStart 42,000 ms before now.
            iRecordStart = System.currentTimeMillis() - AeeApplication.getInstance().videoRecordTime * 1000;
            Log.i(TAG, "SetRecordState videoRecordTime=" + AeeApplication.getInstance().videoRecordTime + "iRecordStart="
                    + iRecordStart);
            isRecording = true;
            mSound.play(8, 1, 0);
            // 2.录像的时候禁用拍照模式和图库按钮
            mIv_photo_mode.setEnabled(false);
            mIv_libary.setEnabled(false);
            bPhotoMode = false;


        } else if (RecordState == 0) {
            // 1.录像结束，隐藏录像时间控件
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            mSound.play(8, 1, 0);
            // 2.录像结束后恢复拍照模式和图库按钮
            mIv_photo_mode.setEnabled(true);
            mIv_libary.setEnabled(true);
            bPhotoMode = false;

        } else if (RecordState == 2)
        {
            // 模式要切换为操作模式..
            mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            bPhotoMode = true;
        } else if (RecordState == 3)
        {
            // 模式要切换为操作模式..
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
            bPhotoMode = true;
        }

    }

    public boolean CheckResult() {
        // Both checks must pass: the drone must be in GPS state and iStartNum must be at least 6.
        if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR), true);
            return false;
        }
        if (iStartNum < 6) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
            return false;
        }
        return true;

    }

    private void TaskTest() {
        for (int i = 0; i < iTaskCount; i++) {
            // The 128 ms pause follows only a send that returned true; failed indexes go straight
            // on to the next one.
            if (SendTask(i)) {
                try {
                    Thread.sleep(128);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        DrawMap();
    }


}
