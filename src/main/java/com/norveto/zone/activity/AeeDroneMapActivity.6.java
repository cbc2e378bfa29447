package com.norveto.zone.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.DataPackage3;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.RockerView;
import com.android.gl2jni.AEEPlayView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.iflytek.cloud.SpeechRecognizer;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener,
        GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {
    private FrameLayout mDrones_surface;
    private ImageView mIv_setting;
    private ImageView mIv_back, mIv_backToHome, mIv_takeoff, mIv_controll;
    private ImageView mIv_libary,miv_maptype, mIv_smart_fly, mIv_voice, mIv_clear;
    private TextView mtv_recordtime;
    private ImageView mIv_inward;
    public AEEPlayView glview;

    private ImageView mIv_video_mode, mIv_photo_mode;
    private boolean isRecording = false;
    private boolean bPhotoMode = false;
    private ImageView mIv_startOrStopRecord;
    private LinearLayout mRecord_time_layout;

    private RockerView ControlViewUtils;
    private RelativeLayout mMap_content_layout;
    private ProgressDialog mProgress;
    private Handler droneHandler;

    private long iRecordStart = 0;
    private TextView tvvSpeed, tvSpeed, tvHigh, tvDistances, tvStar;
    private boolean isRunListen = false;
    String strVideoTime = "";
    private boolean bRefreshSize = false;

    // 语音语义
    private Sound mSound;
    private SpeechRecognizer mAsr;

    //航点应用
    private ImageView mIv_wayPointSetting;

    List<MapWayPoint> mapWayPoint;
    private int iTVMode;
    public boolean bSendTask;
    public int iTaskCount;
    int iCardState;
    int iStartNum;
    private boolean isSenPoint;
    private int uLwaypoint;
    private int iCurSeq;
    private boolean IsiCurSeq;
    private ImageView iv_pothook;/**钩子图层*/
    private ImageView iv_bracket;/**支架图层*/



    private void initListener() {
        mIv_smart_fly.setOnClickListener(this);
        mIv_startOrStopRecord.setOnClickListener(this);
        mIv_video_mode.setOnClickListener(this);
        mIv_photo_mode.setOnClickListener(this);
        mIv_libary.setOnClickListener(this);

        mMap_content_layout.setOnClickListener(this);
        mDrones_surface.setOnClickListener(this);

        mIv_setting.setOnClickListener(this);
        mIv_controll.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mIv_backToHome.setOnClickListener(this);
        mIv_takeoff.setOnClickListener(this);
        mIv_voice.setOnClickListener(this);
        mIv_inward.setOnClickListener(this);
        mIv_clear.setOnClickListener(this);
        mIv_wayPointSetting.setOnClickListener(this);
        miv_maptype.setOnClickListener(this);
        iv_bracket.setOnClickListener(this);
        iv_pothook.setOnClickListener(this);


    }

    /**
     * Connected means a packet arrived less than 3000 ms ago. An lRecentRev of 0 counts as never
     * connected.
     */
    public boolean GetConnect() {
        long iTimeDiff = System.currentTimeMillis() - AeeApplication.getInstance().lRecentRev;
        if (AeeApplication.getInstance().lRecentRev > 0 && iTimeDiff < 3000) {
            return true;
        } else {
            Logdb.v("test", "20161010-------" + "delay=" + iTimeDiff);
            return false;
        }
    }

    /**
     * Does nothing for null input or while bNeedRefresh is false.
     */
    private void syncDroneData(DataPackage3 pSYNdataInfo) {
        if(pSYNdataInfo==null){
            return;
        }
        if (AeeApplication.getInstance().bNeedRefresh) {
            String vspeed = "V.S:" + Hex.int8toFloat(pSYNdataInfo.Getvspeed()) + "m/s";
            String speed = "H.S:" + pSYNdataInfo.getSpeed() + "m/s";
            String tvHighs = "H:" + pSYNdataInfo.getHeight() + "m";
            String distances = "D:" + pSYNdataInfo.getDistance() + "m";
            iStartNum = pSYNdataInfo.getGpsNum();
            // The display and CheckResult see at most 15 satellites.
            if (iStartNum>15){
                iStartNum =15;
            }
            String starTNum = iStartNum + "";
            tvvSpeed.setText(vspeed);
            tvSpeed.setText(speed);
            tvHigh.setText(tvHighs);
            tvDistances.setText(distances);
            tvStar.setText(starTNum);
            AeeApplication.getInstance().iStation = pSYNdataInfo.getStatuWord();
            curHeight = pSYNdataInfo.getHeight();
            // One counter throttles both fence warnings. A toast needs more than six updates since
            // the last one, and showing either warning resets the counter, so there is at most one
            // warning per seven updates.
            limit_max_show_time++;
            // A FENCE_ALT_MAX of 0 turns the altitude warning off.
            if (pSYNdataInfo.getHeight() >= AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX") && AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX") != 0) {
                if (limit_max_show_time > 6) {
                    ToastUtil.show(mContext, R.string.limit_th_max);
                    limit_max_show_time = 0;
                }
            }
            // The radius warning applies only when FENCE_ENABLE is 1.
            if (GetFlightValue("FENCE_ENABLE")==1 && pSYNdataInfo.getDistance() >= AeeApplication.getInstance().GetFlightValue("FENCE_RADIUS")) {
                if (limit_max_show_time > 6) {
                    ToastUtil.show(mContext, R.string.limit_ts_max);
                    limit_max_show_time = 0;
                }
            }

        }
    }

    /**
     * Shows placeholders and sets the satellite count to 0.
     */
    private void ClearDispData() {
        String Vspeed = "V.S:" + "N/A";
        String speed = "H.S:" + "N/A";
        String high = "H:" + "N/A";
        String distances = "D:" + "N/A";
        tvvSpeed.setText(Vspeed);
        tvSpeed.setText(speed);
        tvHigh.setText(high);
        tvDistances.setText(distances);
        tvStar.setText("0");
    }

    public void SetSettingView(boolean isShow) {
        if (isShow) {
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
        // isRunListen is true only between onResume and onPause or onDestroy.
        isRunListen = false;
    }

    @Override
    protected void onResume() {
        // glview resumes before super.onResume. LastMsgTime is reset so message age counts from
        // now.
        glview.onResume();
        AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
        isRunListen = true;
        iTVMode = AeeApplication.getInstance().camState.GetTVMode();
        // Set on every resume.
        bRefreshSize = true;
        ThreadRefresh();
        SetSettingView(true);
		super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunListen = false;
        ControlViewUtils.onDestroy();
        mAsr.cancel();
        // The handler is removed only when flightControl exists.
        if (FlightCMD.flightControl != null) {
            FlightCMD.flightControl.removeHandler(droneHandler);
        }

    }


    CameraData camAction;

    /**
     * Reuses one CameraData and blocks the calling thread for 300 ms after sending, so camera
     * commands sent in sequence from one thread are at least 300 ms apart.
     */
    public void ChangeCameraMode(int iType) {
        if (camAction == null) {
            camAction = new CameraData();
        }
        camAction.SetCameraMode(iType);
        FlightCMD.getInstance().SendCameraCommand(camAction);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean CheckSDCard() {

        // Queries the camera state only while iCardState is 0 and a camera is present. Any
        // exception here is swallowed.
        if (iCardState == 0 && AeeApplication.getInstance().bHasCamera) try {

            camAction = new CameraData();
            camAction.GetCameraState();
            FlightCMD.getInstance().SendCameraCommand(camAction);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

        String strMsg = "";

        // iCardState is read after the 300 ms wait. Values 1 and 2 pick a message, and any value
        // above 0 returns true to report a card problem.
        if (iCardState == 1) {
            strMsg = getString(R.string.card_full);
        } else if (iCardState == 2) {
            strMsg = getString(R.string.no_sdCard);
        }
        if (iCardState > 0) {
            ToastUtil.showInfoCenter(strMsg, true);
            return true;
        } else return false;
    }


    /**
     * iType 1 starts video, 0 ends video, 2 ends photo and 3 enters photo. Any other value changes
     * nothing.
     */
    public void SetRecordState(int iType) {
        if (iType == 1) { // VIDEO START
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_stop);
            mRecord_time_layout.setVisibility(View.VISIBLE);
            // Backdates the start by the time already recorded, so the clock continues from it. A
            // videoRecordTime of 12 gives a start 12000 ms before now.
            iRecordStart = System.currentTimeMillis() - AeeApplication.getInstance().videoRecordTime * 1000;
            isRecording = true;
            mSound.play(8, 1, 0);
            mIv_photo_mode.setEnabled(false);
            mIv_libary.setEnabled(false);
            bPhotoMode = false;

        } else if (iType == 0) { //  VIDEO END
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            mSound.play(8, 1, 0);
            mIv_photo_mode.setEnabled(true);
            mIv_libary.setEnabled(true);
            bPhotoMode = false;
        } else if (iType == 2) {//  2 PHOTO END
            mIv_startOrStopRecord.setImageResource(R.drawable.operate_pressed);
            mRecord_time_layout.setVisibility(View.INVISIBLE);
            iRecordStart = 0;
            strVideoTime = "";
            mtv_recordtime.setText("");
            isRecording = false;
            bPhotoMode = true;
        } else if (iType == 3) { //  3 PHOTO
            mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
            bPhotoMode = true;
        }
    }


    /**
     * Requires the GPS drone state and at least 6 satellites. iStartNum is the capped count set in
     * syncDroneData.
     */
    public boolean CheckResult() {
        if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR), true);
            return false;
        } else if (iStartNum < 6) {
            ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
            return false;
        }
        return true;
    }


    private void TaskTest() {
        boolean bRet = false;
        // The 128 ms pause follows only a send that returned true.
        for (int i = 0; i < iTaskCount; i++) {
            bRet = SendTask(i);
            if (bRet) {
                try {
                    Thread.sleep(128);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The heartbeat is paused for 158 ms before the command and resumed after it. needCRC is left
     * false afterwards.
     */
    private void ImageCommand(int iType) {
        AeeApplication.getInstance().isHeart = false;
        try {
            TimeUnit.MILLISECONDS.sleep(158);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AeeApplication.getInstance().needCRC = false;
        camAction = new CameraData(2);
        camAction.StartImageProcessing(iType);
        FlightCMD.getInstance().SendCameraCommand(camAction);
        Logdb.v("test", "20170216=" + Hex.printStringDivision(Hex.encodeHexStr(camAction.toSendBytes()).toUpperCase(), 2));
        AeeApplication.getInstance().isHeart = true;
    }

    private float curHeight;
    private int limit_max_show_time;
    /**
     * Uploads mapWayPoint to the flight controller on a worker thread. While isSenPoint is true, a
     * call only logs and returns. In the toasts, code 1 means the task header got no reply and
     * code 2 means the points were not confirmed.
     */
    private void UploadWayPoints() {
        if (!isSenPoint) {
            iCurSeq = -1;
            IsiCurSeq = false;
            // There is one more task than there are waypoints: 3 waypoints give tasks 0 to 3. An
            // empty list gives 1, which is rejected below.
            iTaskCount = mapWayPoint.size() + 1;
            if (iTaskCount < 2) {   //未设置过航点
                ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
                return;
            }
            AeeApplication.getInstance().bTaskReturn = false;
            progressDialog(iTaskCount - 1, getString(R.string.waypoint_send));
            new Thread() {
                public void run() {
                    int i = 0;
                    // The heartbeat stays off for the whole transfer. Every exit path below sets
                    // isHeart back to true, except the restart path, which leaves it off for the
                    // next attempt.
                    AeeApplication.getInstance().isHeart = false;
                    isSenPoint = true;
                    // Announces the task count up to six times, 128 ms apart, and stops early once
                    // bTaskReturn turns true. With no reply, the else branch below reports error
                    // 1.
                    while (!AeeApplication.getInstance().bTaskReturn) {
                        try {
                            FlightCMD.getInstance().SendViewTask(iTaskCount);
                            Thread.sleep(128);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            isSenPoint = false;
                        }
                        i++;
                        if (i > 5) {
                            break;
                        }
                    }
                    if (AeeApplication.getInstance().bTaskReturn) {
                        AeeApplication.getInstance().bSetWayPoint = false;
                        AeeApplication.getInstance().bSetWayPointFaile = false;

                        for (int j = 0; j < iTaskCount; j++) {

                            AeeApplication.getInstance().isHeart = false;

                            // Spins without sleeping until IsiCurSeq is raised, then clears it so
                            // each raised flag is handled once.
                            while (true) {

                                if (IsiCurSeq) {
                                    IsiCurSeq = false;
                                    Log.i("AEE", "iCurSeq 01=" + iCurSeq + "//j=" + j + "iTaskCount=" + iTaskCount);
                                    // A requested sequence lower than j is resent and the loop
                                    // keeps waiting, so the earlier point goes out again before j.
                                    if (iCurSeq < j) {
                                        SendTask(iCurSeq);
                                        continue;
                                    }

                                    isSenPoint = false;
                                    if (SendTask(j)) {
                                        try {
                                            Thread.sleep(128);
                                        } catch (InterruptedException e) {
                                            isSenPoint = false;
                                            e.printStackTrace();
                                        }
                                    }

                                    // After the last task, keeps resending whichever sequence is
                                    // requested, polling every 20 ms, until bSetWayPoint turns
                                    // true.
                                    if ((j == iTaskCount - 1) && !AeeApplication.getInstance().bSetWayPoint) {
                                        Log.i("AEE", "iCurSeq 06 " + "iCurSeq=" + iCurSeq + "//j=" + j);
                                        while (true) {
                                            Log.i("AEE", "iCurSeq 06 " + "IsiCurSeq=" + IsiCurSeq + "//j=" + j);
                                            if (IsiCurSeq && !AeeApplication.getInstance().bSetWayPoint) {
                                                IsiCurSeq = false;
                                                Log.i("AEE", "iCurSeq 06 1=" + iCurSeq + "//j=" + j);
                                                SendTask(iCurSeq);

                                            } else if (AeeApplication.getInstance().bSetWayPoint) {
                                                isSenPoint = false;
                                                AeeApplication.getInstance().isHeart = true;
                                                break;
                                            }

                                            try {
                                                Thread.sleep(20);
                                            } catch (InterruptedException e) {
                                                isSenPoint = false;
                                                e.printStackTrace();
                                            }


                                        }
                                    }
                                    mProgress.setProgress(j);
                                    break;

                                }

                            }


                        }
                        // On failure, the whole upload restarts 100 ms later through mHandler.
                        // uLwaypoint allows two restarts (values 0 and 1); the third failure gives
                        // up with error 2.
                        if (AeeApplication.getInstance().bSetWayPointFaile) {
                            Log.i("AEE", "航点上传失败 重传");
                            if (uLwaypoint > 1) {
                                uLwaypoint = 0;
                                ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error) + ":" + 2, true);
                                AeeApplication.getInstance().isHeart = true;
                                isSenPoint = false;
                                return;
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("AEE", "重新获取航点 uLwaypoint=" + uLwaypoint);
                                    // isSenPoint must be false here, or the guard at the top of
                                    // UploadWayPoints would drop the restart.
                                    isSenPoint = false;
                                    uLwaypoint++;
                                    UploadWayPoints();
                                }
                            }, 100);
                            isSenPoint =false;
                            mProgress.cancel();
                        } else {
                            AeeApplication.getInstance().isHeart = true;

                            // Waits 640 ms before the final check of bSetWayPoint.
                            try {
                                Thread.sleep(640);
                            } catch (InterruptedException e) {
                                isSenPoint = false;
                                e.printStackTrace();
                            }
                            if (AeeApplication.getInstance().bSetWayPoint) {

                                // Only a confirmed upload sends the result and sets bSendTask.
                                FlightCMD.getInstance().SendResult(0);
                                bSendTask = true;
                                isSenPoint = false;
                                AeeApplication.getInstance().isHeart = true;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showInfoCenter(getString(R.string.waypoint_send_ok), true);
                                    }
                                });
                                mProgress.cancel();
                            } else {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error) + ":" + 2, true);
                                    }
                                });
                                AeeApplication.getInstance().isHeart = true;
                                isSenPoint = false;
                                mProgress.cancel();
                            }

                        }
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                ToastUtil.showInfoCenter(getString(R.string.waypoint_savetask_error) + ":" + 1, true);
                            }
                        });
                        AeeApplication.getInstance().isHeart = true;
                        isSenPoint = false;
                        mProgress.cancel();
                    }

                }

            }.start();
        } else {
            Log.i("AEE", "isSenPoint=" + isSenPoint);
        }


    }

}
