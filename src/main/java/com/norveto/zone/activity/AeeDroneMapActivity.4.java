package com.norveto.zone.activity;

import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.VerticalSeekBar;
import com.android.gl2jni.AEEPlayView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

/*
 * Drone map screen: sets up the views and listeners, and draws routes and
 * markers on the map. Also holds great-circle distance helpers.
 */
public class AeeDroneMapActivity extends BaseActivity implements
		View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

	private ImageView mIv_smart_fly;
	private ImageView mIv_startOrStopRecord;
	private ImageView mIv_video_mode;
	private ImageView mIv_photo_mode;
	private ImageView mIv_help;
	private ImageView mIv_libary;
	private ImageView mIv_voice;
	private ImageView mIv_inward;
	private ImageView mIv_takeoff;
	private ImageView mIv_setting;
	private ImageView mIv_controll;
	private ImageView mIv_back;
	private ImageView mIv_backToHome;
	private ImageView mIv_clear;
	private ImageView mIv_lockstate;
	private ImageView mIv_wayPointSetting;
	private ImageView miv_maptype;
	private ImageView miv_wifiStatus;
	private ImageView iv_bracket;
	private ImageView iv_pothook;
	private LinearLayout llt_bracket;
	private LinearLayout llt_pothook;
	private LinearLayout mRecord_time_layout;
	private LinearLayout mBattery_layout;
	private LinearLayout mDrone_frame_top;
	private LinearLayout mOprate_layout;
	private LinearLayout mBottom_layout;
	private RelativeLayout mMap_content_layout;
	private FrameLayout mDrones_surface;
	private VerticalSeekBar mVertival_seekbar;
	private TextView mtv_para;
	private TextView mtv_recordtime;
	private TextView tvBatteryTime;
	private TextView tvDistances;
	private TextView tvHigh;
	private TextView tvHomeStar;
	private TextView tvInfo;
	private TextView tvSpeed;
	private TextView tvStar;
	private TextView tvvSpeed;
	public AEEPlayView glview;

	private int left_bottom_contentHeight;
	private int left_bottom_contentWidth;
	private int screenHeight;
	private int screenWidth;
	private boolean isSurfaceViewBig = true;

	String strVideoTime = "";
	
	private GoogleMap mMap;

	FlyCallback flyCallback;
	private Handler droneHandler;

	private Marker mkStart,mkEnd;
	List<MapWayPoint> mapWayPoint;
	List<LatLng> lsFlightLine;
	ArrayList<Polyline> APolyline;
	PolylineOptions trackLineOptions;
	Polyline plTrackLine;
	PolylineOptions lineOptions;
	List<Polyline> lsLine;

	private Marker mMarkerPlane;

	Polyline pline;
	
	private void initView() {
		mIv_smart_fly = (ImageView) findViewById(R.id.iv_smart);
		mIv_startOrStopRecord = (ImageView) findViewById(R.id.start_stop_record);
		mIv_video_mode = (ImageView) findViewById(R.id.iv_drones_video_mode);
		mIv_photo_mode = (ImageView) findViewById(R.id.iv_drones_photo_mode);
		mIv_help = (ImageView) findViewById(R.id.iv_help);
		mIv_libary = (ImageView) findViewById(R.id.iv_drones_libary);
		mIv_voice = (ImageView) findViewById(R.id.iv_smart_voice);// 语音输入
		mIv_inward = (ImageView) findViewById(R.id.iv_inward);
		mIv_takeoff = (ImageView) findViewById(R.id.iv_takeoff);
		mIv_setting = (ImageView) findViewById(R.id.iv_drone_setting);
		mIv_controll = (ImageView) findViewById(R.id.iv_controll);
		mIv_back = (ImageView) findViewById(R.id.iv_drone_back);
		mIv_backToHome = (ImageView) findViewById(R.id.iv_drone_backtohome);
		mRecord_time_layout = (LinearLayout) findViewById(R.id.record_time_layout);
		mBattery_layout = (LinearLayout) findViewById(R.id.ll_battery);
		mDrone_frame_top = (LinearLayout) findViewById(R.id.drone_frame_top);
		mOprate_layout = (LinearLayout) findViewById(R.id.ll_oprate);
		mBottom_layout = (LinearLayout) findViewById(R.id.ll_bottom);
		mMap_content_layout = (RelativeLayout) findViewById(R.id.map_content_layout);
		mDrones_surface = (FrameLayout) findViewById(R.id.drones_surface);
		mVertival_seekbar = (VerticalSeekBar) findViewById(R.id.vertical_seekbar);

		miv_wifiStatus = (ImageView) findViewById(R.id.iv_wifi);
		mIv_wayPointSetting = (ImageView) findViewById(R.id.iv_waypoint_setting);
		miv_maptype = (ImageView) findViewById(R.id.iv_maptype);

		mIv_lockstate = (ImageView) findViewById(R.id.iv_lock);
		mIv_lockstate.setImageResource(R.drawable.nolock);

		// Progress 25 of 50 starts the bar at its midpoint.
		mVertival_seekbar.setMax(50);
		mVertival_seekbar.setProgress(25);
		mtv_para = (TextView) findViewById(R.id.tvParam);
		mIv_clear = (ImageView) findViewById(R.id.iv_clear);
		tvvSpeed = (TextView) findViewById(R.id.tvvSpeed);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvHigh = (TextView) findViewById(R.id.tvHigh);
		tvDistances = (TextView) findViewById(R.id.tvDistances);
		tvBatteryTime = (TextView) findViewById(R.id.tvbatterytime);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		mtv_recordtime = (TextView) findViewById(R.id.tv_recordtime);
		tvStar = (TextView) findViewById(R.id.tv_star);
		tvHomeStar = (TextView) findViewById(R.id.tv_homestar);

		tvvSpeed.setText("V.S:" + 0 + " m/s");
		tvSpeed.setText("V.H:" + 0 + " m/s");
		tvHigh.setText("H:" + 0 + " m");
		tvDistances.setText("D:" + 0 + " m");
		tvHomeStar.setText("0");
		tvStar.setText("0");

        strVideoTime = "00:00:00";
        mtv_recordtime.setText(strVideoTime);
        //自定义显示画面
    	glview=new AEEPlayView(getApplication(),this);
        
    	// The playback view fills the drone surface frame, which initView creates and attaches
    	// once.
    	mDrones_surface.addView(glview);

		if (AeeApplication.getInstance().isen()) {
			mIv_voice.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
			mIv_voice.setVisibility(View.INVISIBLE);
		}

		iv_bracket = (ImageView) findViewById(R.id.iv_bracket);
		iv_pothook = (ImageView) findViewById(R.id.iv_pothook);
		llt_bracket = (LinearLayout) findViewById(R.id.llt_bracket);
		llt_pothook = (LinearLayout) findViewById(R.id.llt_pothook);

		// long press toggles the landing gear
		iv_bracket.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int gear;
				// A stored 0 switches to 1, and any other value switches back to 0.
				if (SharedPreferencesUtil.getInt("isGear") == 0) {
					gear = 1;
				} else {
					gear = 0;
				}
				// The new state is saved and sent even when no drone is connected. The success
				// toast appears only when one is.
				SharedPreferencesUtil.putInt("isGear", gear);
				AeeApplication.getInstance().ControlOther.SetGear(gear);
				if (AeeApplication.getInstance().bConnectDrone) {
					ToastUtil.showInfo(R.string.set_success, true);
				}
				return true;
			}
		});

		// pressed highlight for the gear button
		iv_bracket.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					llt_bracket.setBackgroundResource(R.drawable.settings_item_pressed);
				} else if (action == MotionEvent.ACTION_UP) {
					llt_bracket.setBackgroundResource(0);
				}
				// Returning false leaves the event unconsumed, so the long-press listener still
				// fires.
				return false;
			}
		});

		// pressed highlight for the hook button
		iv_pothook.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					llt_pothook.setBackgroundResource(R.drawable.settings_item_pressed);
				} else if (action == MotionEvent.ACTION_UP) {
					llt_pothook.setBackgroundResource(0);
				}
				return false;
			}
		});

		// long press toggles the hook
		iv_pothook.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int hook;
				if (SharedPreferencesUtil.getInt("isHook") == 0) {
					hook = 1;
				} else {
					hook = 0;
				}
				SharedPreferencesUtil.putInt("isHook", hook);
				AeeApplication.getInstance().ControlOther.SetHook(hook);
				if (AeeApplication.getInstance().bConnectDrone) {
					ToastUtil.showInfo(R.string.set_success, true);
				}
				return true;
			}
		});
	}

	private void initData() {
		if (FlightCMD.flightControl != null) {
			FlightCMD.flightControl.addHandler(droneHandler);
		}
		FlightCMD.flightControl.addFlyCallback(flyCallback);

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Fixed size of the bottom-left content box: 120 × 70 dp converted to pixels for this
        // display.
        left_bottom_contentWidth = DensityUtil.dp2px(this, 120);
        left_bottom_contentHeight = DensityUtil.dp2px(this, 70);

        // isSurfaceViewBig starts as true, so the help icon is shown at first.
        if(isSurfaceViewBig){
        	mIv_wayPointSetting.setImageResource(R.drawable.btn_help);
        }else{
        	mIv_wayPointSetting.setImageResource(R.drawable.waypoint_setting);
        }
	}
	
	/**
	 * Haversine of an angle in radians: sin²(x/2). For x = π/2, sin(π/4)² = 0.5.
	 */
	static double hav (double x)
	{
	    double sinSqX = Math.sin(x / 2);
	    return sinSqX * sinSqX;
	}

	/**
	 * Haversine of the central angle between two points, from their latitudes and longitude gap,
	 * all in radians.
	 */
	static double havDistance (double lat1, double lat2, double dLng)
	{
	    return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
	}

	/**
	 * Inverse of hav, so arcHav(0.5) = π/2. x must lie in [0, 1]; outside that range Math.asin
	 * returns NaN.
	 */
	static double arcHav (double x)
	{
	    return 2.0 * Math.asin(Math.sqrt(x));
	}

	// Returns the angular distance between two points on the unit sphere; the arguments are in radians.
	private static double distanceRadians (double lat1, double lng1,
	                                       double lat2, double lng2)
	{
	    // The argument order does not matter, because hav is even: hav(-d) = hav(d).
	    return arcHav(havDistance(lat1, lat2, lng1 - lng2));
	}

	// Returns the angle between two LatLngs on the unit sphere, in radians.
	static double computeAngleBetween (LatLng from, LatLng to)
	{
	    // LatLng holds degrees, so each coordinate is converted to radians before the haversine
	    // step.
	    return distanceRadians(
	        toRadians(from.latitude), toRadians(from.longitude),
	        toRadians(to.latitude), toRadians(to.longitude));
	}

	// Returns the distance between two LatLngs, in meters.
	public static double computeDistanceBetween (LatLng from, LatLng to)
	{
	    // 6371009 m is the mean Earth radius. One degree of latitude gives π/180 × 6371009 ≈
	    // 111195 m.
	    return computeAngleBetween(from, to) * 6371009.0;
	}

	private void AddRoute(List<LatLng> lsRoute) {
		// Points are appended to the shared lineOptions, so earlier points stay in it unless they
		// are cleared first, as RefreshWayPoint does. Each drawn line is kept in lsLine so
		// ClearLine can remove it.
		lineOptions.geodesic(true);
		lineOptions.addAll(lsRoute);
		lineOptions.width(3);
		lineOptions.color(Color.BLUE);
		pline = mMap.addPolyline(lineOptions);
		lsLine.add(pline);
	}

	private void ClearRoute(List<LatLng> lsRoute) {
		// This only empties the list. Lines already drawn on the map stay until ClearLine or a
		// refresh removes them.
		lsRoute.clear();
	}

	private void ClearLine() {
		for (Polyline pl : lsLine) {
			pl.remove();
		}
		lsLine.clear();
	}

	// 用于连线后再设置航迹
	private void RefreshWayPoint() {
		try {
			// Old lines come off the map first, so a redraw never leaves an earlier route visible
			// under the new one.
			if (lsLine.size() > 0) {
				ClearLine();
			}

			if (pline != null) {
				pline.remove();
			}

			// A line needs at least two waypoints. With zero or one, the old line has already been
			// removed and nothing new is drawn.
			if (mapWayPoint.size() > 1) {
				// The options object is reused, so its points are emptied before the waypoints are
				// added again in list order.
				lineOptions.getPoints().clear();
				lineOptions.geodesic(true);
					for (int i = 0; i < mapWayPoint.size(); i++) {
						lineOptions.add(mapWayPoint.get(i).getLl());
					}
					lineOptions.width(3);
					lineOptions.color(Color.BLUE);
					pline = mMap.addPolyline(lineOptions);
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ShowRouteLine() {
		try {
			// Same steps as RefreshWayPoint, but for the flown track in lsFlightLine and its own
			// options and polyline.
			if (APolyline.size() > 0) {
				for (Polyline pl : APolyline) {
					pl.remove();
				}
				APolyline.clear();
			}

			if (plTrackLine != null) {
				plTrackLine.remove();
			}

			if (lsFlightLine.size() > 1) {
				trackLineOptions.getPoints().clear();
				trackLineOptions.geodesic(true);
				for (int i = 0; i < lsFlightLine.size(); i++) {
					trackLineOptions.add(lsFlightLine.get(i));
				}
				
				trackLineOptions.width(3);
				trackLineOptions.color(Color.BLUE);
				plTrackLine = mMap.addPolyline(trackLineOptions);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ShowStartMarker(LatLng ll) {
		// The old marker is removed first, so at most one start marker is on the map.
		if (mkStart != null)
			mkStart.remove();

		MarkerOptions markeroption = new MarkerOptions();
		markeroption.draggable(true);
		markeroption.position(ll);
		markeroption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_ico)); 	//需要res目录下有该文件
		mkStart = mMap.addMarker(markeroption);
	}

	/**
	 * Only one end marker is kept. Like the start marker, the user can drag it.
	 */
	private void ShowEndMarker(LatLng ll) {
		if (mkEnd != null)
			mkEnd.remove();

		MarkerOptions markeroption = new MarkerOptions();
		markeroption.draggable(true);
		markeroption.position(ll);
		markeroption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_ico)); 	//需要res目录下有该文件
		mkEnd = mMap.addMarker(markeroption);
	}

	private void ShowPlaneMarker(LatLng ll) {
		// The plane marker is redrawn at each new position and cannot be dragged.
		if (mMarkerPlane != null)
			mMarkerPlane.remove();

		MarkerOptions markeroption = new MarkerOptions();
		markeroption.draggable(false);
		markeroption.position(ll);
		markeroption
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.plane_ico)); 	//需要res目录下有该文件
		mMarkerPlane = mMap.addMarker(markeroption);
	}

}
