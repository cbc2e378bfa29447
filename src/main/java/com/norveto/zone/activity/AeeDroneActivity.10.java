package com.norveto.zone.activity;
import android.content.Context;
import android.graphics.Color;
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
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drone screen: polls Wi-Fi and drone state, draws the flight track on a Baidu map, and shows
 * camera, battery and control status.
 */
public class AeeDroneActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tvBatteryTime;
    private ImageView miv_wifiStatus;
    private TextView mtv_recordtime, mtv_para;
    private Sound mSound;
    private boolean isRecording = false;
    private boolean bPhotoMode = false;
    private long iRecordStart = 0;
    private MyOrientationListener myOrientationListener; // 自定义定位方向监听器
    protected int mXDirection;
    private Marker mMarkerPlane; // 飞机图标
    private Marker mkStart;
    private Marker mkEnd;
    private Overlay olLine;
    private BaiduMap mBaiduMap;
    private boolean isRunListen = false;    //监听WIFI状态的线程是否在执行
    String strVideoTime = "";
    private int iValidTime = 20;    //预估飞机的有效飞行时间（分钟）
    private int wifiRssi = 0; // 无人机wifi信号
    private int iFlyState = 0;  // 飞机是否正在飞行
    private int currentMode = 0;
    private boolean mPermissionDenied = false;
    private boolean bRefreshSize = false;
    private TextView tvInfo;
    /**
     * Count of consecutive ticks where GetConnect failed.
     */
    private int iTimes;
    BitmapDescriptor bdCurrent;
    BitmapDescriptor bdStart;
    private int iSeleMode;
    public boolean bRead;
    /**
     * Every drawn track polyline, kept so the whole track can be removed at once.
     */
    ArrayList<Polyline> APolyline;
    private int iTVMode;
    private int iVideoId;
    private boolean bStop;
    /**
     * Track points already passed through GPSTobd09. The first one is the start marker's position.
     */
    List<LatLng> lsFlightLine;
    private boolean bDrawLine;
    private long lngCrcTime;
    private boolean bPhotoCreate;
    private boolean isShowWifiHint;
    private Handler droneHandler;
    boolean isTakePhoto;

    /**
     * Background loop that runs while isRunListen is true, about every 500 ms. It reads the Wi-Fi
     * RSSI and posts the telemetry, map and camera updates to mHandler. Exceptions are caught per
     * iteration, so one failure does not end the loop.
     */
    protected void ThreadRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bshow = false;
                while (isRunListen) {
                    try {
                        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wm.getConnectionInfo();
                        wifiRssi = info.getRssi();
                        // 当无WiFi信号，或COMP状态不为2时，判断为连接已断开
                        if (wifiRssi < -100 || AeeApplication.getInstance().bCOMP != 2) {
                            // 说明WiFi连接失败
                            miv_wifiStatus.setImageResource(R.drawable.wifi_0);
                            // Reset so the icon is made visible again once the link returns.
                            bshow = false;
                            Thread.sleep(1000);
                            // bStop is set only after the 1 s wait. Then the title is refreshed
                            // and the display cleared on the handler thread.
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
                            if (!bshow) {
                                bshow = true;
                                miv_wifiStatus.setVisibility(View.VISIBLE);
                            }
                        }
                        // iRecordStart of 0 means recording has no start time yet, so nothing is
                        // formatted.
                        if (isRecording && iRecordStart > 0) {
                            long l = System.currentTimeMillis() - iRecordStart;
                            strVideoTime = millisToString(l);
                        }
                        // This caches the camera size and mode seen on the last tick, so a change
                        // in either is noticed.
                        if (AeeApplication.getInstance().iCameraVidoSize != iVideoId ||
                                AeeApplication.getInstance().iCameraMode != iTVMode) {
                            bRefreshSize = true;
                            iVideoId = AeeApplication.getInstance().iCameraVidoSize;
                            iTVMode = AeeApplication.getInstance().iCameraMode;
                        }
                        // Both branches set bRefreshSize, so ShowSize runs on every connected
                        // tick. currentMode 1 selects the photo display.
                        if (currentMode == 1) {
                            bRefreshSize = true;
                            bPhotoMode = true;
                        } else {
                            bRefreshSize = true;
                            bPhotoMode = false;
                        }

                        // All view and map work for this tick runs on the handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (this) {
                                    if (GetConnect()) {
                                        boolean bShow = isShowWifiHint;
                                        bRead = true;
                                        // Reset on every successful read, so only consecutive
                                        // timeouts count towards the reconnect below.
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

                                        if (!AeeApplication.getInstance().needCRC) {
                                            // This re-arms needCRC at most once every 30 s.
                                            // lngCrcTime starts at 0, so the first check re-arms
                                            // it at once.
                                            if (System.currentTimeMillis() - lngCrcTime > 30 * 1000) {
                                                AeeApplication.getInstance().needCRC = true;
                                                lngCrcTime = System.currentTimeMillis();
                                            }
                                        }

                                        syncDroneData(AeeApplication.getInstance().RecentData);
                                        // The flight time estimate is shown only once the battery
                                        // reports a positive total capacity.
                                        if (AeeApplication.getInstance().biData.getTotalCapacity() > 0) {
                                            int iDis = (int) AeeApplication.getInstance().RecentData.getDistance();
                                            int iHeight = (int) AeeApplication.getInstance().RecentData.getHeight();
                                            iValidTime = GetHowLongFly(iDis, iHeight);
                                            tvBatteryTime.setText(iValidTime + "min");
                                            ShowBattery();
                                        }

                                        long lSystem = AeeApplication.getInstance().RecentData.getStatuWord();
                                        long lFlight = AeeApplication.getInstance().RecentData.getFlightWord();

                                        Logdb.v("test", "20170215---------lsystem=" + lSystem);
                                        Logdb.v("test", "20170215---------lflight=" + lFlight);

                                        // The alert is shown once. Both iStation and bNeedRefresh
                                        // are cleared so later ticks do not show it again.
                                        if (AeeApplication.getInstance().iStation > 0 && AeeApplication.getInstance().bNeedRefresh) {
                                            long l = AeeApplication.getInstance().iStation;
                                            ShowAlert(l);
                                            AeeApplication.getInstance().iStation = 0;
                                            AeeApplication.getInstance().bNeedRefresh = false;
                                        }

                                        PrintState1();
                                        ShowDroneMode();
                                        SetFlightStatus();
                                        updataSmartIcon();
                                        /* 记录飞机的飞行轨迹
                                         * 思路：当飞机处于飞行状态时，将当前飞机的经纬度储存记录。并绘制出飞机飞过的轨迹
                                         * */
                                        if (iFlyState == 1 && lsFlightLine.size() == 0) {
                                            // This is the first flying tick with an empty track,
                                            // so overlays from any earlier flight are removed
                                            // before the new start marker is placed.
                                            bDrawLine = true;
                                            if (mkStart != null) {
                                                mkStart.remove();
                                            }
                                            if (olLine != null) {
                                                olLine.remove();
                                            }
                                            if (APolyline.size() > 0) {
                                                PolylineClear();
                                                APolyline.clear();
                                            }
                                            if (mkEnd != null) {
                                                mkEnd.remove();
                                            }
                                            LatLng ll = GetPlaneLatLng();
                                            LatLng newL = GPSTobd09(ll);
                                            if (ll != null) {
                                                lsFlightLine.add(newL);
                                                OverlayOptions ooA = new MarkerOptions().position(newL)
                                                        .icon(bdStart);
                                                mkStart = (Marker) (mBaiduMap.addOverlay(ooA));
                                            }
                                        } else if (iFlyState == 1 && lsFlightLine.size() > 0) {
                                            // The last recorded point is the reference for the
                                            // distance test below.
                                            LatLng start = lsFlightLine.get(lsFlightLine.size() - 1);
                                            //添加飞机图标
                                            LatLng p = GetPlaneLatLng();
                                            if (p != null) {
                                                ShowPlane(p);
                                            }

                                            LatLng llNew = GPSTobd09(GetPlaneLatLng());
                                            int iLength = (int) DistanceUtil.getDistance(start, llNew);
                                            // Truncated to whole metres, so a point is added only
                                            // when it is at least 2 m from the last one (1.9 m
                                            // gives 1 and is skipped). Each added point draws a
                                            // new polyline over the whole list, and every one is
                                            // kept in APolyline so they can all be removed later.
                                            if (iLength > 1) { //大于1m记录，并画线
                                                lsFlightLine.add(llNew);
                                                OverlayOptions overlayOptions = new PolylineOptions()
                                                        .width(3)
                                                        .color(Color.BLUE)
                                                        .points(lsFlightLine).dottedLine(false);
                                                Polyline polyline = (Polyline) mBaiduMap.addOverlay(overlayOptions);
                                                APolyline.add(polyline);
                                            }
                                        } else if (iFlyState == 0) {
                                            if (mMarkerPlane != null) {
                                                mMarkerPlane.remove();
                                            }

                                            //飞机落地后，绘制终点。清除所有LatLng集合
                                            if (bDrawLine) {
                                                // The end marker is drawn and the list cleared only
                                                // when more than the start point was recorded. With
                                                // a single point the list is kept, but bDrawLine is
                                                // reset either way.
                                                LatLng end = GPSTobd09(GetPlaneLatLng());
                                                if (lsFlightLine.size() > 1) {
                                                    OverlayOptions ooA = new MarkerOptions().position(end)
                                                            .icon(bdCurrent);
                                                    mkEnd = (Marker) (mBaiduMap.addOverlay(ooA));
                                                    lsFlightLine.clear();
                                                }
                                                bDrawLine = false;
                                            }
                                        }

                                    } else {
                                        // 如果无法接收无人机回传的信息，说明可能遇到网络阻塞现象，提示用户
                                        tvInfo.setText(getString(R.string.connection_timed_out));
                                        ClearDispData();
                                        iTimes++;
                                        // After more than 5 timeouts in a row (the 6th tick) the
                                        // socket is dropped, the drone is marked as disconnected,
                                        // and message 701 is scheduled 2 s later.
                                        if (iTimes > 5) {
                                            iTimes = 0;
                                            // 断开socket连接
                                            FlightCMD.getInstance().disConnect();
                                            AeeApplication.getInstance().bConnectDrone = false;
                                            tvInfo.setText(getString(R.string.connecting));
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            FlightCMD.getInstance();
                                            droneHandler.sendEmptyMessageDelayed(701, 2000);
                                        }
                                        bRead = false;
                                    }
                                }
                            }
                        });
                        // Sets the polling period. The delay adds to the 1 s wait on the
                        // disconnected path.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logdb.v("test", "20161010------error=" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is only cleared here. Nothing else is done on resume.
        if (mPermissionDenied) {
            mPermissionDenied = false;
        }
    }

    /**
     * The record time shows only while recording in video mode. RSSI buckets: -50..0 gives 3 bars,
     * -70..-51 gives 2, -100..-71 gives 1, and below -100 gives 0. Positive values leave the icon
     * unchanged.
     */
    private void refreshTitleStatus() {
        try {
            if (!bPhotoMode && isRecording) {
                mtv_recordtime.setText(strVideoTime);
            } else {
                mtv_recordtime.setText("");
            }

            int wifiRssi = this.wifiRssi;
            if (wifiRssi >= -50 && wifiRssi <= 0) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_3);
            } else if (wifiRssi >= -70 && wifiRssi < -50) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_2);
            } else if (wifiRssi >= -100 && wifiRssi < -70) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_1);
            } else if (wifiRssi < -100) {
                miv_wifiStatus.setImageResource(R.drawable.wifi_0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the first 8 action flags, so aryDroneAction must hold at least 8 entries.
     */
    private void PrintState() {
        String aryForState[] = new String[]{"电机解锁", "起飞", "降落", "返航",
                " follow me", "热点环绕", "航向锁定", "返航点锁定"};
        for (int i = 0; i < 8; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + aryForState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value=" + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }

    /**
     * Logs 13 action flags in the order of the labels. aryDroneAction must hold at least 13
     * entries.
     */
    private void PrintState1() {
        String aryForState[] = new String[]{"电机解锁", "正在飞行", "起飞", "降落",
                "返航", " follow me", "热点环绕", "Azimuth Lock", "返航点锁定", "航线飞行", "安全飞行gps", "安全飞行视觉", "半安全飞行"};
        for (int i = 0; i < 13; i++) {
            if (AeeApplication.getInstance().aryDroneAction[i] == 1) {
                Log.v("test", "20160722" + aryForState[i]);
            }
            Logdb.v("test", "20160722-----i=" + i + ",value=" + AeeApplication.getInstance().aryDroneAction[i]);
        }
    }

    /**
     * Formats a duration as HH:MM:SS. For example, 3723000 ms gives "01:02:03". Hours do not wrap,
     * so 90000000 ms gives "25:00:00", and any negative value gives "00:00:00". Locale.US keeps
     * the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        long elapsedSeconds = Math.abs(millis) / 1000;
        int second = (int) (elapsedSeconds % 60);
        elapsedSeconds /= 60;
        int minute = (int) (elapsedSeconds % 60);
        int hour = (int) (elapsedSeconds / 60);
        DecimalFormat f = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        f.applyPattern("00");

        String time;
        if (negative) {
            time = "00:00:00";
        } else {
            time = f.format(hour)
                    + ":" + f.format(minute) + ":" + f.format(second);
        }
        return time;
    }

    /**
     * Looks up a string-array resource by name. An unknown name yields id 0, and getStringArray
     * then throws Resources.NotFoundException.
     */
    private String[] getArrayFromRes(String sArrayName) {
        int resId = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier(sArrayName, "array", AeeApplication.getInstance().getPackageName());
        String[] sArray = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(resId);
        return sArray;
    }

    /**
     * In video mode an entry such as "1080P 30fps" becomes "1080/30". The entry must have at least
     * two space-separated parts. In photo mode the entry is cut at its first "." and "M" is
     * appended, so "8.0M" becomes "8M". An entry without a "." throws.
     */
    private void ShowSize(int iMode) {
        String str = null;
        String strRes = "";
        String strFps = "";
        if (!bPhotoMode) {
            str = RefreshResolution(iMode);
            String[] strs;
            strs = str.split(" ");
            int ip = strs[0].indexOf("P");
            int ifp = strs[1].indexOf("f");
            if (ip > 0) {
                strRes = strs[0].substring(0, ip);
            } else {
                strRes = strs[0];
            }
            if (ifp > 0) {
                strFps = strs[1].substring(0, ifp);
                strRes = strRes + "/" + strFps;
            }

        } else {
            int iPhtoSizeId = SharedPreferencesUtil.getInt("photo_size_id");
            String[] listPhotoSize = getArrayFromRes("photo_size_name");
            if (listPhotoSize == null) {
                strRes = "N/A";
            } else if (iPhtoSizeId < listPhotoSize.length) {
                strRes = listPhotoSize[iPhtoSizeId];
            } else {
                strRes = listPhotoSize[0];
            }
            strRes = strRes.substring(0, strRes.indexOf(".")) + "M";
        }
        mtv_para.setText(strRes);
    }

    /**
     * iMode 0 reads the NTSC list and any other value the PAL list. The stored id is 1-based, and
     * 0 or an out-of-range id gives the first entry.
     */
    private String RefreshResolution(int iMode) {
        String return_temp = "";
        String para = "video_resolution_ntsc_name";
        if (iMode == 0) {
            para = "video_resolution_ntsc_name";
        } else {
            para = "video_resolution_pal_name";
        }
        int value = SharedPreferencesUtil.getInt("video_resolution_id");
        String[] array = getArrayFromRes(para);
        if (value > 0 && value <= array.length) {
            return_temp = array[value - 1];
        } else {
            return_temp = array[0];
        }
        return return_temp;
    }

    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        // The heading is truncated to whole degrees. Location data is pushed to
                        // the map only once a location is known.
                        mXDirection = (int) x;
                        // 构造定位数据
                        BDLocation location = AeeApplication.getInstance().location;
                        if (location != null) {
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                            // 此处设置开发者获取到的方向信息，顺时针0-360
                                    .direction(mXDirection)
                                    .latitude(location.getLatitude())
                                    .longitude(location.getLongitude()).build();
                            // 设置定位数据
                            mBaiduMap.setMyLocationData(locData);
                        }
                    }
                });
        myOrientationListener.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 2, BACK skips the default handling, so it does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (iSeleMode == 2) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获得当前的遥控器操控模式（美国手、中国手、日本手）
     *
     * @return int
     */
    public int GetControlType() {
        // Used only when flight parameters have arrived and both RCMAP_PITCH and RCMAP_ROLL are
        // present. Values are parsed as float and truncated, so "2.0" counts as 2. A value that
        // does not parse throws NumberFormatException.
        int iYaw = 0, iEle = 0;
        int iRet = 0;
        Map<String, String> strSet = AeeApplication.getInstance().FlightSettings;
        if (AeeApplication.getInstance().bFlightParaRev) {
            String temp = "", temp1 = "";
            temp = strSet.get("RCMAP_PITCH");
            if (temp == null) {
                temp = "";
                iEle = 0;
            } else {
                iEle = (int) Float.parseFloat(temp);
            }
            String tempRoll = strSet.get("RCMAP_ROLL");
            if (tempRoll != null) {
                iYaw = (int) Float.parseFloat(tempRoll);
                temp1 = tempRoll;
            }
            if (temp.length() > 0 && temp1.length() > 0) {
                // Pitch 2 gives type 1, otherwise roll 1 gives type 2 and roll 4 gives type 3. Any
                // other combination keeps the previous iControlType.
                if (iEle == 2) {
                    AeeApplication.getInstance().iControlType = 1;
                } else if (iYaw == 1) {
                    AeeApplication.getInstance().iControlType = 2;
                } else if (iYaw == 4) {
                    AeeApplication.getInstance().iControlType = 3;
                }
                Logdb.v("test", "20161125------------iControlType=" + AeeApplication.getInstance().iControlType);
            } else {
                // Without both mappings the stored drone_control_type is used.
                AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
                Logdb.v("test", "20161125------------iControlType1111 =" + AeeApplication.getInstance().iControlType);
            }
        } else {
            AeeApplication.getInstance().iControlType = SharedPreferencesUtil.getInt("drone_control_type");
            Logdb.v("test", "20161125------------iControlType222 =" + AeeApplication.getInstance().iControlType);
        }
        iRet = AeeApplication.getInstance().iControlType;
        return iRet;
    }
}
