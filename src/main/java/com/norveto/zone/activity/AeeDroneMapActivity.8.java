package com.norveto.zone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.widget.VerticalSeekBar;
import com.android.gl2jni.AEEPlayView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.List;

public class AeeDroneMapActivity extends BaseActivity implements
        View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    private PopupWindow photoPop;

    private int screenHeight;
    private int screenWidth;
    private RelativeLayout mMap_content_layout;
    private LinearLayout mBattery_layout;
    private FrameLayout mDrones_surface;
    private LinearLayout mBottom_layout;
    private LinearLayout mOprate_layout;
    private LinearLayout mDrone_frame_top;
    public AEEPlayView glview;

    private ImageView miv_maptype;
    private VerticalSeekBar mVertival_seekbar;
    private ImageView mIv_wayPointSetting;

    private boolean isSurfaceViewBig = true;

    private boolean bWayPoint = false; // 是否航点飞行
    private PopupWindow airPointWindow;

    List<AirPlanePoint> airPlanePoint;

    private PopupWindow airPointLineWindow;
    private LinearLayout layoutAirplanLine;

    List<MapWayPoint> mapWayPoint;

    public boolean bSendTask = false;
    private TextView dialogTitle;
    private EditText airHight;
    private EditText airDelay;
    private LatLng HomePoint;
    private int left_bottom_contentWidth;
    private int left_bottom_contentHeight;
    public int[] aryDronePoint;
    private ImageView mIv_takeoff;
    private ImageView mIv_voice;
    private ImageView mIv_smart_fly;
    private ImageView mIv_help;
    private ImageView mIv_inward;
    private LinearLayout ControlLayout;
    private ImageView mIv_controll;
    private ImageView mIv_photo_mode;
    private ImageView mIv_video_mode;

    LayoutInflater inflater;
    View.OnClickListener photoModeOnclick;

    /**
     * Grows the map from the small corner box to full screen over 500 ms. When it ends, the drone
     * surface takes the small box and is raised above the map. Only fh has an end listener, which
     * relies on both animators sharing the same duration.
     */
    private void mapSizeChange() {
        ValueAnimator fw = ValueAnimator.ofInt(left_bottom_contentWidth, screenWidth);
        ValueAnimator fh = ValueAnimator.ofInt(left_bottom_contentHeight, screenHeight);
        bringWidgetToFront();
        ControlLayout.bringToFront();
        fw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mMap_content_layout.getLayoutParams();
                layoutParams.width = currentValue;
                mMap_content_layout.setLayoutParams(layoutParams);
            }
        });

        fh.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mMap_content_layout.getLayoutParams();
                layoutParams.height = currentValue;
                mMap_content_layout.setLayoutParams(layoutParams);
            }
        });
        fh.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = mDrones_surface.getLayoutParams();
                layoutParams.width = left_bottom_contentWidth;
                layoutParams.height = left_bottom_contentHeight;
                mDrones_surface.setLayoutParams(layoutParams);
                mDrones_surface.bringToFront();
                mIv_wayPointSetting.bringToFront();
                miv_maptype.bringToFront();
                // The surface was just raised, so the overlay widgets and ControlLayout must be
                // raised again after it or they would be hidden.
                bringWidgetToFront();
                ControlLayout.bringToFront();
                if (isSurfaceViewBig) {

                } else {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fw.setDuration(500);
        fh.setDuration(500);
        fh.start();
        fw.start();
    }

    /**
     * Mirrors mapSizeChange: the drone surface grows to full screen and the map shrinks into the
     * corner box once the height animation ends.
     */
    private void surfaceViewSizeChange() {
        ValueAnimator fw = ValueAnimator.ofInt(left_bottom_contentWidth, screenWidth);
        ValueAnimator fh = ValueAnimator.ofInt(left_bottom_contentHeight, screenHeight);
        mDrones_surface.bringToFront();
        // A transparent map container lets the enlarged surface show through while both overlap
        // during the animation.
        mMap_content_layout.setBackgroundColor(0x00000000);
        mVertival_seekbar.bringToFront();
        bringWidgetToFront();
        ControlLayout.bringToFront();
        fw.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mDrones_surface.getLayoutParams();
                layoutParams.width = currentValue;
                mDrones_surface.setLayoutParams(layoutParams);

            }
        });

        fh.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mDrones_surface.getLayoutParams();
                layoutParams.height = currentValue;
                mDrones_surface.setLayoutParams(layoutParams);
            }

        });
        fh.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams layoutParams = mMap_content_layout.getLayoutParams();
                layoutParams.width = left_bottom_contentWidth;
                layoutParams.height = left_bottom_contentHeight;
                mMap_content_layout.setLayoutParams(layoutParams);
                mMap_content_layout.bringToFront();
                ControlLayout.bringToFront();
                // The Z-order flag is cleared before glview is attached to the resized container.
                glview.setZOrderOnTop(false);
                mDrones_surface.addView(glview);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fw.setDuration(500);
        fh.setDuration(500);

        fh.start();
        fw.start();
    }

    /**
     * bringToFront reorders siblings, so call order sets stacking: each later view ends up above
     * the earlier ones, leaving mBattery_layout on top.
     */
    private void bringWidgetToFront() {
        mDrone_frame_top.bringToFront();
        mIv_help.bringToFront();
        mOprate_layout.bringToFront();
        mIv_voice.bringToFront();
        mIv_inward.bringToFront();
        mIv_takeoff.bringToFront();
        mIv_controll.bringToFront();
        mIv_smart_fly.bringToFront();
        mBottom_layout.bringToFront();
        mBattery_layout.bringToFront();
    }

    private void createVideoPopupWindow() {
        final View contentView = View.inflate(this, R.layout.video_mode_window, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.right2left_popstyle);
        // Offsets are relative to the anchor's bottom-left corner, placing the popup 160 dp to the
        // left and 40 dp up from mIv_video_mode.
        popupWindow.showAsDropDown(mIv_video_mode, DensityUtil.dp2px(AeeDroneMapActivity.this, -160), DensityUtil.dp2px(AeeDroneMapActivity.this, -40));
    }

    /**
     * popwindow  of photo mode selected
     */
    private void popPhotoWindow() {
        // 填充popupwindow布局
        View view = getLayoutInflater().inflate(R.layout.photo_mode_window, null);
        // 子布局中包含的控件及其事件
        TextView photoTv = (TextView) view.findViewById(R.id.tv_signal_shot);// 单拍模式
        TextView brustModel = (TextView) view
                .findViewById(R.id.tv_brust_mode);// 连拍模式
        TextView interverModel = (TextView) view
                .findViewById(R.id.tv_interval_mode);
        // The interval option is hidden and gets no listener; only single and burst shots are
        // offered.
        interverModel.setVisibility(View.GONE);
        // 添加监听事件
        photoTv.setOnClickListener(photoModeOnclick);
        brustModel.setOnClickListener(photoModeOnclick);

        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        // 输出内容有背景效果
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        // This places the popup 210 dp to the left and 45 dp up from the bottom-left corner of
        // mIv_photo_mode.
        photoPop.showAsDropDown(mIv_photo_mode, DensityUtil.dp2px(AeeDroneMapActivity.this, -210), DensityUtil.dp2px(AeeDroneMapActivity.this, -45));

    }

    public void popAirPointWindow(int nIndex) {

        // Out-of-range indexes are ignored, so no window is shown.
        if (nIndex < 0 || nIndex >= mapWayPoint.size()) return;

        iniAirPointWindow(nIndex);
        airPointWindow.showAtLocation(mIv_voice,
                Gravity.CENTER, 0, 0);

        MapWayPoint tWayPoint = mapWayPoint.get(nIndex);
        // The title shows a 1-based waypoint number, so index 0 appears as waypoint 1.
        dialogTitle.setText(getResources().getString(R.string.air_point) + (nIndex + 1));
        airHight.setText(tWayPoint.getAltitude() + "");

        airDelay.setText(tWayPoint.getResidenceTime()
                + "");
    }

    private void iniPopAirPointLineWindow() {

        View view = View.inflate(this,
                R.layout.layout_view_task_start, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels / 2;
        int height = dm.heightPixels * 2 / 3;
        airPointLineWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        airPointLineWindow.setFocusable(true);
        airPointLineWindow.setOutsideTouchable(true);
        airPointLineWindow.update();
        airPointLineWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        airPointLineWindow.setAnimationStyle(R.style.AnimationFade);

        layoutAirplanLine = (LinearLayout) view.findViewById(R.id.layout_airplan_line);
        // The row container is emptied so rows from an earlier call are never shown twice.
        layoutAirplanLine.removeAllViews();
        view.findViewById(R.id.sure).setOnClickListener(this);
    }

    /**
     * 显示每一个航点的具体信息
     */
    public void popAirPointLineWindow() {
        iniPopAirPointLineWindow();
        int nSize = airPlanePoint.size();
        // With fewer than 2 points (home only), the window is still built but stays empty and is
        // not shown.
        if (nSize < 2) {
            return;
        } else {
            AirPlanePoint tAirPlanePoint = null;

            // The loop runs one step past the last waypoint, and that extra pass wraps to element
            // 0 to draw the home row last with its connecting line hidden. For example, nSize 3
            // gives rows "1", "2", then home.
            for (int pLineIndex = 1; pLineIndex < nSize + 1; pLineIndex++) {
                View tLineView = inflater.inflate(
                        R.layout.layout_view_airplan_line, null);
                TextView dotSign = (TextView) tLineView.findViewById(R.id.air_dot_sign);
                TextView tvAttribute = (TextView) tLineView.findViewById(R.id.attribute);
                if (pLineIndex == nSize) {
                    tAirPlanePoint = airPlanePoint.get(0);
                    dotSign.setText("");
                    dotSign.setBackgroundResource(R.drawable.home_ico);
                    tvAttribute.setText(tAirPlanePoint.getAltitude() + "M");
                    tLineView.findViewById(R.id.air_line).setVisibility(View.INVISIBLE);
                } else {
                    tAirPlanePoint = airPlanePoint.get(pLineIndex);
                    dotSign.setText(pLineIndex + "");
                    tvAttribute.setText(tAirPlanePoint.getAltitude() + "M");
                }
                layoutAirplanLine.addView(tLineView);
            }
        }


    }


    public String GetDoubleStr(double lfNum) {

        // Always prints seven decimals and drops a zero integer part; for example, 22.5 gives
        // "22.5000000" and 0.5 gives ".5000000". The decimal separator follows the default locale.
        DecimalFormat temp = new DecimalFormat("##.0000000");

        return temp.format(lfNum);

    }

    /**
     * Index 0 is the home entry and index n sends mapWayPoint[n - 1], so Index == count is
     * allowed; for example, with 3 points, Index 3 sends element 2. Index > count returns false,
     * and a negative index fails in get() and is caught below, so it also returns false.
     */
    public boolean SendTask(int Index) {
        boolean bResult = false;
        int count = mapWayPoint.size();
        if (Index > count) return false;

        if (0 == Index) {

            // HomePoint is only stored here; the home entry itself is sent with zero coordinates
            // and a final argument of 1, while normal waypoints pass 0.
            HomePoint = new LatLng(22.647338620169513, 113.91157485544682);
            if (FlightCMD.getInstance().SetTaskPara((float) 0, (float) 0, (float) 20, 30, Index, 1)) {
                bResult = true;
            }

        } else {

            try {
                MapWayPoint MapPoint = mapWayPoint.get(Index - 1);
                if (MapPoint == null) return bResult;
                LatLng llPoint = MapPoint.getLl();
                Log.i("AEE", "\u822a\u70b9\u672a\u8f6c\u5316\u524dlatitude=" + llPoint.latitude + "//longitude =" + llPoint.longitude);
                LatLng tPoint = GCJ02ToGPS(llPoint);
                float Longitude = (float) tPoint.latitude;
                float Latitude = (float) tPoint.longitude;

                Log.i("AEE", "\u822a\u70b9\u8f6c\u5316\u540elatitude=" + Longitude + "//longitude =" + Latitude);
                float Altitude = MapPoint.getAltitude();
                int ResidenceTime = MapPoint.getResidenceTime();

                // 协议坐标系显示
                Logdb.v("test", "20161222---baidu \u5750\u6807\u7cfb:x\uff1a=" + GetDoubleStr(llPoint.latitude) + "--y=" + GetDoubleStr(llPoint.longitude) + "\n");
                Logdb.v("test", "20161222---GPS_Point:x\uff1a=" + Longitude + "--y=" + Latitude + "\n");

                if (FlightCMD.getInstance().SetTaskPara(Longitude, Latitude, Altitude, ResidenceTime, Index, 0)) {
                    bResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as an index out of range or a failed conversion, makes the
                // send report false.
                return false;
            }

        }

        return bResult;

    }

    /**
     * 将航点任务发送给飞行器
     */
    public void SaveTaskToPlane() {
        int nSize = airPlanePoint.size();
        if (nSize < 2) {
            return;
        } else {

            // Heartbeat polling is paused for the whole upload and turned back on after the last
            // waypoint.
            AeeApplication.getInstance().isHeart = false;//停止定时获取心跳包
            AeeApplication.getInstance();

            LatLng homeLatLng = null;
            float dLatitude = (float) homeLatLng.latitude;
            float dLongitude = (float) homeLatLng.longitude;

            Logdb.v("test", "20161014---home \u5750\u6807\u7cfbx\uff1a=" + dLatitude + "--y=" + dLongitude + "\n");
            Logdb.v("test", "20161014---home \u5750\u6807\u7cfbx(gps)\uff1a=" + homeLatLng.latitude + "--y=" + homeLatLng.longitude + "\n");

            AeeApplication.getInstance().bSetWayPoint = false;
            // This makes up to 10 attempts for the home entry. After each accepted send it waits
            // 128 ms and stops once bSetWayPoint has become true, so a send that is always
            // accepted but never flagged takes about 10 × 128 = 1280 ms.
            for (int i = 0; i < 10; i++) {
                if (FlightCMD.getInstance().SetTaskPara(
                        dLatitude, dLongitude, (float) 50, 0, 0, 1)) {

                    try {
                        Thread.sleep(128);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bSendTask = true;

                    if (AeeApplication.getInstance().bSetWayPoint) {
                        Logdb.v("test", "20161013---------bSetWayPoint1=true");
                        break;
                    }
                }
            }


            // Starts at 1 because element 0 is the home entry already sent above, and pLineIndex
            // doubles as the task index sent to the aircraft.
            for (int pLineIndex = 1; pLineIndex < nSize; pLineIndex++) {

                AirPlanePoint tAirPlanePoint = airPlanePoint.get(pLineIndex);
                float fAltitude = tAirPlanePoint.getAltitude();
                int residence = tAirPlanePoint.getResidenceTime();
                Logdb.v("test", "20161014---\u5750\u6807\u7cfbx\uff1a=" + dLatitude + "--y=" + dLongitude + "\n");
                // The flag is cleared before each waypoint, so a true value afterwards belongs to
                // this waypoint only.
                AeeApplication.getInstance().bSetWayPoint = false;
                for (int i = 0; i < 10; i++) {//尝试10次

                    LatLng wayLatLng = null;
                    dLatitude = (float) wayLatLng.latitude;

                    dLongitude = (float) wayLatLng.longitude;

                    if (FlightCMD.getInstance().SetTaskPara(
                            dLatitude, dLongitude, fAltitude, residence,
                            pLineIndex, 0)) {

                        try {
                            Thread.sleep(128);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bSendTask = true;

                        if (AeeApplication.getInstance().bSetWayPoint) {
                            break;
                        }
                    }
                }
            }

            AeeApplication.getInstance().isHeart = true;
            // bSetWayPoint here reflects only the last waypoint sent; earlier ones are not
            // rechecked. bSendTask only needs one accepted send.
            if (bSendTask
                    && AeeApplication.getInstance().bTaskReturn
                    && AeeApplication.getInstance().bSetWayPoint // 判断是否对应的ID航点发送完成
                    ) {


                // The prompt offers to set waypoints, or to cancel them when waypoint flight is
                // already on.
                String sShow = !bWayPoint ? (getString(R.string.waypoint_set) + "?") : (getString(R.string.cancel)
                        + getString(R.string.waypoint_set) + "?");

                ShowWayPointDialog(sShow);

            } else {
                showTip(getString(R.string.waypoint_savetask_error));
            }
        }


    }

    /**
     * Returns false for fewer than 2 points. Otherwise it returns true only when none of the
     * checked aryDronePoint entries is 0. At most 21 entries (indices 0 to 20) are checked, so
     * with nSize 30 only 0..20 are examined. aryDronePoint must hold at least min(nSize, 21)
     * entries.
     */
    private boolean NeedSyncData() {
        //判断是否需要同步
        boolean Result = true;
        int Error = -1;

        int nSize = airPlanePoint.size();
        if (nSize < 2) {
            Result = false;
            return Result;
        }


        for (int i = 0; i < nSize; i++) {

            if (i > 20) {

                break;
            }

            if (0 == aryDronePoint[i]) {

                Error = i;
                break;
            }
        }

        return (Error < 0);

    }


}
