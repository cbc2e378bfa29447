package com.norveto.zone.activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.MyOrientationListener;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AeeDroneMapActivity extends BaseActivity implements
        View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {
    private TextView tvBatteryTime, mtv_recordtime,mtv_para,tvInfo;
    private boolean isRecording = false, bPhotoMode = false;// 是否正要录制视频
    private long iRecordStart = 0;
    private boolean isRunListen = false;
    private ImageView miv_wifiStatus;
    String strVideoTime = "";
    private int iValidTime = 20,wifiRssi = 0;
    private int iFlyState = 0;
    private int currentMode = 0;
    private boolean bRefreshSize = false;
    private Sound mSound;

    /**
     * Polls once a second while isRunListen is true. It reads the Wi-Fi signal and timers here and
     * posts the display work to mHandler. A disconnected tick sleeps twice, so it takes about 2 s.
     */
    protected void ThreadRefresh() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean bCheck = false;
                while (isRunListen) {
                    try {
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        wifiRssi = wifiInfo.getRssi();//获取wifi信号强度
                        // The link counts as down when the signal is below -100 dBm or bCOMP is
                        // not 2.
                        if (wifiRssi < -100 || AeeApplication.getInstance().bCOMP != 2) {
                            miv_wifiStatus.setImageResource(R.drawable.wifi_0);
                            bCheck = false;
                            Thread.sleep(1000);
                            bStop = true;
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    refreshTitleStatus();
                                    ClearDispData();
                                }
                            });
                        } else if (wifiRssi > -100) {
                            bStop = false;
                            // bCheck makes the status icon visible only once per connected
                            // stretch. It is reset whenever the link drops.
                            if (bCheck == false) {
                                bCheck = true;
                                miv_wifiStatus.setVisibility(View.VISIBLE);
                            }
                        }
                        if (isRecording) {
                            // Until iRecordStart is set, strVideoTime keeps its last value.
                            if (iRecordStart > 0) {
                                long milliseconds = System
                                        .currentTimeMillis() - iRecordStart;
                                strVideoTime = millisToString(milliseconds);
                            }
                            Logdb.v("test", "20170308--------------strVideoTime="
                                    + strVideoTime);
                        }
                        // Caches the camera size and TV mode, so a change is noticed on the next
                        // tick.
                        if (AeeApplication.getInstance().iCameraVidoSize != iVideoId
                                || AeeApplication.getInstance().iCameraMode != iTVMode) {
                            bRefreshSize = true;
                            iVideoId = AeeApplication.getInstance().iCameraVidoSize;
                            iTVMode = AeeApplication.getInstance().iCameraMode;
                        }
                        // Both branches set bRefreshSize, so ShowSize runs on every connected
                        // tick, and bPhotoMode follows currentMode == 1.
                        if (currentMode == 1) {
                            bRefreshSize = true;
                            bPhotoMode = true;
                        } else {
                            bRefreshSize = true;
                            bPhotoMode = false;
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                synchronized (this) {
                                    // Each failed check bumps iTimes, and a success resets it at
                                    // 130, so only consecutive failures count. On the sixth in a
                                    // row the link is dropped and rebuilt, and message 701 is
                                    // queued 2 s later. Returning with bRead false skips every
                                    // display update for this tick.
                                    if (!GetConnect()) {
                                        tvInfo.setText(getString(R.string.connection_timed_out));
                                        ClearDispData();
                                        iTimes++;
                                        if (iTimes > 5) {
                                            iTimes = 0;
                                            FlightCMD.getInstance()
                                                    .disConnect();
                                            AeeApplication.getInstance().bConnectDrone = false;
                                            tvInfo.setText(getString(R.string.connecting));
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            FlightCMD.getInstance();
                                            droneHandler.sendEmptyMessageDelayed(
                                                    701, 2000);
                                        }
                                        bRead = false;
                                        return;
                                    }
                                    boolean bShowHint = isShowWifiHint;

                                    bRead = true;
                                    iTimes = 0;
                                    refreshTitleStatus();
                                    if (bRefreshSize) {
                                        ShowSize(iTVMode);
                                        bRefreshSize = false;
                                    }
                                    if (bPhotoCreate && !isTakePhoto) {
                                        Logdb.v("test", "20170424-----bphotocreate");
                                        bPhotoCreate = false;
                                        mSound.play(7, 1, 0);
                                    }


                                    // The CRC request is raised at most once per 30 s. lngCrcTime
                                    // starts at 0, so the first connected tick raises it at once.
                                    if(AeeApplication.getInstance().needCRC == false &&
                                            (System.currentTimeMillis() - lngCrcTime) > 30000){
                                        AeeApplication.getInstance().needCRC = true;
                                        lngCrcTime = System.currentTimeMillis();
                                    }

                                    syncDroneData(AeeApplication.getInstance().RecentData);
                                    // Remaining flight time is shown only once a battery capacity
                                    // above zero has been reported. Distance and height are
                                    // truncated to whole units first.
                                    if (AeeApplication.getInstance().biData
                                            .getTotalCapacity() > 0) {

                                        int iDst = (int) AeeApplication.getInstance().RecentData
                                                .getDistance();

                                        int iHgh = (int) AeeApplication.getInstance().RecentData
                                                .getHeight();
                                        iValidTime = GetHowLongFly(iDst, iHgh);
                                        tvBatteryTime
                                                .setText(iValidTime + "min");
                                        ShowBattery();
                                    }

                                    long lsysmte = AeeApplication.getInstance().RecentData
                                            .getStatuWord();
                                    long lflight = AeeApplication.getInstance().RecentData
                                            .getFlightWord();
                                    Logdb.v("test", "20170215---------lsystem="
                                            + lsysmte);
                                    Logdb.v("test", "20170215---------lflight="
                                            + lflight);
                                    // The alert needs both a nonzero iStation and bNeedRefresh.
                                    // Both are cleared afterwards, so each alert shows once.
                                    if (AeeApplication.getInstance().iStation > 0
                                            && AeeApplication.getInstance().bNeedRefresh) {
                                        long iStation = AeeApplication.getInstance().iStation;
                                        ShowAlert(iStation);
                                        AeeApplication.getInstance().iStation = 0;
                                        AeeApplication.getInstance().bNeedRefresh = false;
                                    }
                                    PrintState1();
                                    ShowDroneMode();
                                    SetFlightStatus();
                                    updataSmartIcon();
                                    // The first fix after takeoff starts a new track. Old tracks
                                    // are cleared and the start marker is placed at the converted
                                    // position.
                                    if (iFlyState == 1
                                            && lsFlightLine.size() == 0) {
                                        bDrawLine = true;
                                        ClearTracks();
                                        LatLng objLatLng = GetPlaneLatLng();
                                        LatLng gcj02ToGps84 =GPSToGCJ02(objLatLng);
                                        if (objLatLng != null) {
                                            lsFlightLine.add(gcj02ToGps84);
                                            ShowStartMarker(gcj02ToGps84);
                                        }
                                    } else if (iFlyState == 1
                                            && lsFlightLine.size() > 0) {
                                        LatLng objLast = lsFlightLine.get(lsFlightLine.size() - 1);
                                        LatLng objLatLng = GPSToGCJ02(GetPlaneLatLng());
                                        double dbDis = computeDistanceBetween(objLast, objLatLng);
                                        // A point is appended only when it is more than 1 from the
                                        // last one, which keeps the line from filling with jitter.
                                        if (dbDis > 1) {
                                            lsFlightLine.add(objLatLng);
                                            if (objLatLng != null) {
                                                ShowPlane(objLatLng);
                                            }
                                            ShowRouteLine();
                                            ShowPlaneMarker(objLatLng);
                                        }
                                    } else if (iFlyState == 0) {
                                        if (mMarkerPlane != null) {
                                            mMarkerPlane.remove();
                                        }
                                        if (bDrawLine) {

                                            LatLng objLatLng =GPSToGCJ02(GetPlaneLatLng());
                                            if (objLatLng != null) {
                                                ShowEndMarker(objLatLng);
                                            }
                                            // A track of a single point is kept, so the next
                                            // takeoff goes to the append branch instead of
                                            // starting a new track.
                                            if (lsFlightLine.size() > 1) {
                                                lsFlightLine.clear();
                                            }
                                            bDrawLine = false;
                                        }
                                    }
                                }
                            }
                        });
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logdb.v("test", "20161010------error=" + ex.getMessage());
                    }
                }
            }
        }).start();
    }
    private void refreshTitleStatus() {
        try {
            // Elapsed recording time is shown only in video mode while recording.
            if(!bPhotoMode) {
                if (isRecording) {
                    mtv_recordtime.setText(strVideoTime);
                } else {
                    mtv_recordtime.setText("");
                }
            }else{
                mtv_recordtime.setText("");
            }
            int iLevel = wifiRssi;
            // Example buckets: -45 gives wifi_3, -65 gives wifi_2, -90 gives wifi_1 and -110 gives
            // wifi_0. A positive reading matches none and leaves the icon unchanged.
            if (iLevel>=-50 && iLevel<=0) {//最强
                miv_wifiStatus.setImageResource(R.drawable.wifi_3);
            }else if (iLevel>=-70 && iLevel<-50) {//较强
                miv_wifiStatus.setImageResource(R.drawable.wifi_2);
            }else if (iLevel>=-100 && iLevel<-70) {//较弱
                miv_wifiStatus.setImageResource(R.drawable.wifi_1);
            }else if (iLevel<-100) {//微弱
                miv_wifiStatus.setImageResource(R.drawable.wifi_0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void PrintState() {
        String[] sFlyState = {"电机解锁", "起飞", "降落", "返航", " follow me",
                "热点环绕", "Azimuth Lock", "返航点锁定"};
        // aryDroneAction must hold at least 8 entries here and 13 in PrintState1.
        for (int i = 0; i < 8; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + sFlyState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value="
                    + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }
    private void PrintState1() {
        String[] sFlyState = {"电机解锁", "正在飞行", "起飞", "降落", "返航", " follow me",
                "热点环绕", "Azimuth Lock", "Home Lock", "航线飞行", "安全飞行gps","安全飞行视觉"
                , "半安全飞行"};
        for (int i = 0; i < 13; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + sFlyState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value="
                    + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }
    private int iTimes, iSeleMode;

    private static final String TWO_POINT_ZERO = "00";
    /**
     * Formats a duration as hh:mm:ss, e.g. 3,725,000 ms gives "01:02:05". Hours do not wrap, so
     * 100 h shows three digits. Any negative input gives "00:00:00".
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        // Locale.US keeps the digits ASCII whatever the device locale is.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern(TWO_POINT_ZERO);

        return negative ? "00:00:00" :format.format(hours)+":" +format.format(min) + ":"
                + format.format(sec);
    }
    private String[] getArrayFromRes(String sRes) {
        // An unknown name gives identifier 0, and getStringArray then throws
        // Resources.NotFoundException rather than returning null.
        int re_id = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier(sRes, "array", AeeApplication.getInstance().getPackageName());
        return AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(re_id);
    }

    private void ShowSize(int tvmode) {
        String sSize;
        if(!bPhotoMode) {
            sSize = RefreshResolution(tvmode);
            // The resolution name needs at least two space-separated tokens. The first is cut
            // before "P" and the second before "f", so "1080P 30fps" shows as "1080/30".
            String[] sCurr= sSize.split(" ");
            int iIndex = sCurr[0].indexOf("P");
            int iIndex1 = sCurr[1].indexOf("f");
            if (iIndex > 0) {
                sSize = sCurr[0].substring(0, iIndex);
            } else {
                sSize = sCurr[0];
            }
            if (iIndex1 > 0) {

                sSize += "/" + sCurr[1].substring(0, iIndex1);
            }
        }else{
            int id = SharedPreferencesUtil.getInt("photo_size_id");
            String[] photoSizes = getArrayFromRes("photo_size_name");
            if(photoSizes == null){
                sSize = "N/A";
            }else{
                // An id past the end falls back to the first photo size.
                sSize = id < photoSizes.length ? photoSizes[id] : photoSizes[0];
            }
            // The photo size name must contain ".", since the text before it is kept and "M"
            // appended, so "12.0" shows as "12M".
            sSize = sSize.substring(0,sSize.indexOf("."));
            sSize += "M";
        }
        mtv_para.setText(sSize);
    }

    private String RefreshResolution(int iVidoeMode) {//视频模式
        String videoSize = "";
        String mode = "video_resolution_ntsc_name";
        // Mode 0 selects the NTSC list and any other value the PAL list.
        if(iVidoeMode != 0){
            mode = "video_resolution_pal_name";
        }

        int id = SharedPreferencesUtil.getInt("video_resolution_id");
        String[] sizes = getArrayFromRes(mode);

        // The stored video_resolution_id is 1-based, so 2 selects sizes[1]. Zero or an id past the
        // end falls back to the first entry.
        if(id > 0 && id <= sizes.length){
            videoSize = sizes[id - 1];
        }else{
            videoSize = sizes[0];
        }
        return videoSize;
    }


    //初始化方向传感器
    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                    }
                });
        myOrientationListener.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In select mode 2, Back is swallowed without calling super, so the activity stays
            // open.
            if (iSeleMode == 2) {

                return false;
            }
            return super.onKeyDown(keyCode, event);

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * The RC mapping is used only when parameters have been received and both RCMAP_PITCH and
     * RCMAP_ROLL exist. Pitch 2 gives type 1, roll 1 gives 2 and roll 4 gives 3. Any other values
     * leave iControlType as it was. Otherwise the stored drone_control_type is used.
     */
    public int GetControlType() {
        Map<String, String> mapCfg = AeeApplication.getInstance().FlightSettings;
        if (AeeApplication.getInstance().bFlightParaRev) {

            String sCfg = mapCfg.get("RCMAP_PITCH");
            String sRoll = "";
            int iCfg = 0;
            int iRoll = 0;
            if (sCfg == null) {
                sCfg = "";
            } else {
                // Values arrive as float text, so "2.0" becomes 2. Non-numeric text throws
                // NumberFormatException.
                iCfg = (int) Float.parseFloat(sCfg);
            }
            sRoll = mapCfg.get("RCMAP_ROLL");
            if (sRoll == null) {
                sRoll = "";
            } else {
                iRoll = (int) Float.parseFloat(sRoll);
            }
            if (sCfg.length() > 0 && sRoll.length() > 0) {
                if (iCfg == 2) {
                    AeeApplication.getInstance().iControlType = 1;
                } else if (iRoll == 1) {
                    AeeApplication.getInstance().iControlType = 2;
                } else if (iRoll == 4) {
                    AeeApplication.getInstance().iControlType = 3;
                }
                Logdb.v("test", "20161125------------iControlType="+ AeeApplication.getInstance().iControlType);
            } else {
                AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
                Logdb.v("test", "20161125------------iControlType1111 ="+ AeeApplication.getInstance().iControlType);
            }
        } else {
            AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
            Logdb.v("test", "20161125------------iControlType222 ="+ AeeApplication.getInstance().iControlType);
        }
        return AeeApplication.getInstance().iControlType;
    }
    private int iTVMode;
    private MyOrientationListener myOrientationListener;
    /**
     * Removes the polylines from the map but leaves them in APolyline.
     */
    private void DeleteMap() {
        if (APolyline.size() > 0) {
            for (int i = 0; i < APolyline.size(); i++) {
                Polyline objPolyline = APolyline.get(i);
                objPolyline.remove();
            }
        }
    }

    private int iVideoId;
    private boolean bStop;
    List<LatLng> lsFlightLine;
    private boolean bDrawLine;
    ArrayList<Polyline> APolyline;
    public boolean bRead;
    private long lngCrcTime;
    private boolean bPhotoCreate;
    private Marker mMarkerPlane;
    private boolean isShowWifiHint;
    private Handler droneHandler;
    boolean isTakePhoto;
}
