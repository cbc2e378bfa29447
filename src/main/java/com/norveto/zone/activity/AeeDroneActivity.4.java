package com.norveto.zone.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.fly.FlyCallback;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.VerticalSeekBar;
import com.android.gl2jni.AEEPlayView;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIv_back;
	public MapView mMapView;
	private BaiduMap mBaiduMap;
	private Handler droneHandler;
	private LinearLayout mDrone_frame_top;
	private LinearLayout mBattery_layout;
	private LinearLayout mOprate_layout;
	private LinearLayout mBottom_layout;
	private LinearLayout mRecord_time_layout;
	private ImageView miv_wifiStatus, iv_pothook, iv_bracket;
	private ImageView miv_maptype;
	private boolean isMapBig = false;
	private ImageView mIv_wayPointSetting;
	private FrameLayout mDrones_surface;
	private ImageView mIv_backToHome;
	private ImageView mIv_startOrStopRecord;
	private ImageView mIv_smart_fly;
	private ImageView mIv_inward;
	private ImageView mIv_takeoff;
	private ImageView mIv_setting;
	private ImageView mIv_controll;
	private ImageView mIv_libary;
	private ImageView mIv_help;
	private ImageView mIv_video_mode;
	private ImageView mIv_photo_mode;
	private ImageView mIv_voice;
	private ImageView mIv_lockstate;
	private RelativeLayout mMap_content_layout;
	private VerticalSeekBar mVertival_seekbar;
	private TextView tvInfo;
	private TextView tvBatteryTime;
	private TextView tvHomeStar;
	private TextView tvStar;
	private TextView tvvSpeed;
	private TextView tvSpeed;
	private TextView tvHigh;
	private TextView tvDistances;
	private TextView mtv_para;
	private TextView mtv_recordtime;
	public MyLocationListenner myListener;
	
	private int screenWidth;
	private int screenHeight;
	private int left_bottom_contentHeight;
	private int left_bottom_contentWidth;
	private LinearLayout llt_bracket,llt_pothook;// 控球中锁线和摘钩的布局

	private LinearLayout ControlLayout;
	LocationClient mLocClient;
	private boolean isSurfaceViewBig = true;
	public AEEPlayView glview;
	private GLSurfaceView glsView;
	private Sound mSound;
	private View mControlView; // 控球揺杆的view
	private View bmapViewitem;
	Bitmap bitmap;
	LayoutInflater inflater;
	String strVideoTime = "";
	private boolean bWayPoint = false;
	List<AirPlanePoint> airPlanePoint;

	/**
	 * 飞控响应
	 */
	FlyCallback flyCallback;

	/**
	 * Clearing before adding matters because mControlView may still sit in ControlLayout from an
	 * earlier call, and adding a view that already has a parent throws IllegalStateException.
	 */
	public void ShowControlRocker(boolean bShow){
		if (bShow){
			ControlLayout.removeAllViews();
			ControlLayout.addView(mControlView);
			ControlLayout.setVisibility(View.VISIBLE);
		}else{
			ControlLayout.removeAllViews();
			ControlLayout.setVisibility(View.GONE);	
		}	
	}
	/**
	 * 播放预警提示音
	 */
	private void PlayAlertSound(int alertNo){
		int idx = -1;
		// The position of alertNo in this table is the sound index passed to mSound.play, so order
		// matters: alertNo 19 plays sound 2 and alertNo -1 plays sound 7. Codes not in the table
		// play nothing.
		int alertNum[] = new int[]{3,10,19,1,16,17,18,-1,-2,-3,2,20,23,24,22};
		// The bound 15 must match the table length; an entry added to the table is never searched
		// unless this bound grows too.
		for(int i=0;i<15;i++){
			if(alertNo == alertNum[i]){
				idx = i;
				break;
			}
		}
		if(idx >= 0){
			mSound.play(idx, 1, 0);
		}
	}
	/**
	 * Maps recognised phrases to commands 1 to 9 and returns 0 for anything else. Voice must not
	 * be null, since toCharArray is called on it straight away.
	 */
	public int GetVoiceCommand(String Voice){
		
		int iCommand = 0;
		char cI[] = Voice.toCharArray();
		int k = 0;
		char cStr[] = new char[4];
		// Scanning stops at the first '。'. Only characters above 255 are collected, so Latin
		// letters, digits and spaces are skipped.
		for(int i = 0; i < cI.length; i ++){
			if(cI[i] == '。'){
				break;
			}
			if(cI[i] > 255){
				cStr[k] = cI[i];
				k++;
				// The buffer holds at most four characters, so the loop stops once the fourth has
				// been stored.
				if(k > 3){
					break;
				}
			}
			
		}
		
		if(Integer.toHexString(cStr[0]).equalsIgnoreCase("5f55")&&
				Integer.toHexString(cStr[1]).equalsIgnoreCase("50cf")){
			iCommand = 1;
		}else if((Integer.toHexString(cStr[0]).equalsIgnoreCase("62cd")
				&&Integer.toHexString(cStr[1]).equalsIgnoreCase("7167"))||
				(Integer.toHexString(cStr[0]).equalsIgnoreCase("724c")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("7167"))){
			iCommand = 2;
		}else if(Integer.toHexString(cStr[0]).equalsIgnoreCase("505c")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("6b62")){
			iCommand = 3;
		}else if((Integer.toHexString(cStr[0]).equalsIgnoreCase("8d77")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("98de"))||
				(Integer.toHexString(cStr[0]).equalsIgnoreCase("542f")
						&&Integer.toHexString(cStr[1]).equalsIgnoreCase("98de"))){
			iCommand = 4;
		}else if(Integer.toHexString(cStr[0]).equalsIgnoreCase("964d")
				&&Integer.toHexString(cStr[1]).equalsIgnoreCase("843d")){
			iCommand = 5;
		}else if((Integer.toHexString(cStr[0]).equalsIgnoreCase("8fd4")
				&&Integer.toHexString(cStr[1]).equalsIgnoreCase("822a"))||
				Voice.equalsIgnoreCase("取消")){
			iCommand = 6;
		}else if(Voice.equalsIgnoreCase("保存")){
			iCommand = 7;
		}else if(Voice.equalsIgnoreCase("清除")){
			iCommand = 8;
		}else if(Voice.equalsIgnoreCase("地图")){
			iCommand = 9;
		}else{
			iCommand = 0;
		}
		return iCommand;
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		bmapViewitem = findViewById(R.id.bmapViewitem);
		mIv_smart_fly = (ImageView) findViewById(R.id.iv_smart);
		mIv_startOrStopRecord = (ImageView) findViewById(R.id.start_stop_record);
		mIv_video_mode = (ImageView) findViewById(R.id.iv_drones_video_mode);
		mIv_photo_mode = (ImageView) findViewById(R.id.iv_drones_photo_mode);
		mIv_help = (ImageView) findViewById(R.id.iv_help);
		mIv_libary = (ImageView) findViewById(R.id.iv_drones_libary);
		mIv_voice = (ImageView) findViewById(R.id.iv_smart_voice);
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
		// The seek bar starts at the middle of its 0 to 50 range.
		mVertival_seekbar.setMax(50);
		mVertival_seekbar.setProgress(25);
		mtv_para = (TextView) findViewById(R.id.tvParam);
		tvvSpeed = (TextView) findViewById(R.id.tvvSpeed);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvHigh = (TextView) findViewById(R.id.tvHigh);
		tvDistances = (TextView) findViewById(R.id.tvDistances);
		tvBatteryTime = (TextView) findViewById(R.id.tvbatterytime);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		mtv_recordtime = (TextView) findViewById(R.id.tv_recordtime);

		tvStar = (TextView) findViewById(R.id.tv_star);
		tvHomeStar = (TextView) findViewById(R.id.tv_homestar);
		tvvSpeed.setText("V.S:0 m/s");
		tvSpeed.setText("V.H:0 m/s");
		tvHigh.setText("H:0 m");
		tvDistances.setText("D:0 m");
		tvHomeStar.setText("0");
		tvStar.setText("0");
		strVideoTime = "00:00:00";
		mtv_recordtime.setText(strVideoTime);

		glview = new AEEPlayView(getApplication(), this);
		mDrones_surface.addView(glview);
		// The voice button stays in the layout when hidden (INVISIBLE, not GONE), so the layout
		// around it does not shift.
		if (AeeApplication.getInstance().isChinese()) {
			mIv_voice.setVisibility(View.VISIBLE);
		} else {
			mIv_voice.setVisibility(View.INVISIBLE);
		}

		// 左下角控球控制
		iv_bracket = (ImageView) findViewById(R.id.iv_bracket);
		iv_pothook = (ImageView) findViewById(R.id.iv_pothook);
		llt_bracket = (LinearLayout) findViewById(R.id.llt_bracket);
		llt_pothook = (LinearLayout) findViewById(R.id.llt_pothook);

		iv_bracket.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				int iGear = SharedPreferencesUtil.getInt("isGear");
				// Any stored value other than 0 becomes 0, so the setting always toggles between 0
				// and 1. It is saved before it is sent to the drone.
				iGear = (iGear == 0)?1:0;		
	        	SharedPreferencesUtil.putInt("isGear",iGear);
	    		
				AeeApplication.getInstance().ControlOther.SetGear(iGear);
				boolean isConnect = AeeApplication.getInstance().bConnectDrone;
				return true;
			}
		});

		iv_bracket.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					llt_bracket
							.setBackgroundResource(R.drawable.settings_item_pressed);
					break;
				case MotionEvent.ACTION_UP:
					llt_bracket.setBackgroundResource(0);
					break;
				}
				// Returning false leaves the event unconsumed, so the long-click listener still
				// fires. This listener only changes the pressed background.
				return false;
			}
		});

		iv_pothook.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					llt_pothook
							.setBackgroundResource(R.drawable.settings_item_pressed);
					break;
				case MotionEvent.ACTION_UP:
					llt_pothook.setBackgroundResource(0);
					break;
					
				}
				return false;
			}
		});

		iv_pothook.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				int iHook = SharedPreferencesUtil.getInt("isHook");
				iHook = (iHook == 0)?1:0;		
	        	SharedPreferencesUtil.putInt("isHook",iHook);
	    		
				AeeApplication.getInstance().ControlOther.SetHook(iHook);
				boolean isConnect = AeeApplication.getInstance().bConnectDrone;
				return true;
			}
		});

	}

	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Without a flight control instance, neither the handler nor the callback is registered,
		// and this screen gets no flight updates.
		if(FlightCMD.flightControl != null){
			FlightCMD.flightControl.addHandler(droneHandler);	
			FlightCMD.flightControl.addFlyCallback(flyCallback);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		left_bottom_contentWidth = DensityUtil.dp2px(this, 120);
		left_bottom_contentHeight = DensityUtil.dp2px(this, 70);
		// The waypoint button shows only while the map is the large view, not the video surface.
		if (isSurfaceViewBig) {
			mIv_wayPointSetting.setVisibility(View.GONE);
		} else {
			mIv_wayPointSetting.setVisibility(View.VISIBLE);
			mIv_wayPointSetting.setImageResource(R.drawable.waypoint_setting);
		}
		
		
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.onPause();
		// Views added later draw on top, so bmapViewitem sits above the map.
		mMap_content_layout.removeAllViews();
		mMapView.setVisibility(View.VISIBLE);
		mMap_content_layout.addView(mMapView);
		mMap_content_layout.addView(bmapViewitem);
		mBaiduMap.setMyLocationEnabled(true);

		View child = (View) mMapView.getChildAt(1);
		// The child at index 1 is hidden only when it is one of these two types; any other view
		// there is left alone.
		if (child instanceof ImageView || child instanceof ZoomControls) {
			child.setVisibility(View.INVISIBLE);
		}

		// The map draws through its own GLSurfaceView. Putting it on top keeps it visible over the
		// video surface while the map is small.
		glsView = (GLSurfaceView) mMapView.getChildAt(0);
		if (glsView != null) {
			glsView.setZOrderOnTop(true);
			glsView.setZOrderMediaOverlay(true);
		}

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				Log.i("AEE", "onMapClick");
				// Clicks do anything only while the map is small. The map's surface leaves the top
				// layer before the layout is resized to make the map large.
				if (!isMapBig) {
					mMapView.removeView(glsView);
					glsView.setZOrderOnTop(false);
					mMap_content_layout.setBackgroundColor(Color
							.parseColor("#cccccc"));
					mapSizeChange();
					isMapBig = true;
					isSurfaceViewBig = false;
					mIv_wayPointSetting
							.setImageResource(R.drawable.waypoint_setting);

					Log.i("AEE", "airPlanePoint.size()="
							+ airPlanePoint.size() + "GetWayPointCount()="
							+ GetWayPointCount());
					// The load prompt appears only when fewer than two points are held locally but
					// the drone reports stored tasks. GetWayPointCount blocks the calling thread
					// for about 280 ms.
					if (airPlanePoint.size() < 2 && GetWayPointCount() > 0) { // 未获取航点信息
						String result = getString(R.string.waypoint_load);
						LoadAirPointDlg(result);
					}
				}
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public void onMapPoiClick(MapPoi poi) {
			}
		});

		mMapView.showScaleControl(false);// 隐藏掉百度地图比例尺
		mMapView.showZoomControls(false);// 隐藏掉百度地图缩放控制器
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aeemark);

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				if (bWayPoint) {
					return;
				}
				int num = airPlanePoint.size();
				// At most 20 waypoints. Labels count from 1, so the first point is shown as "1".
				// zIndex num draws newer markers over older ones.
				if (num >= 20) {
					ToastUtil.showInfoCenter(
							getString(R.string.waypoint_number_large), true);
					return;
				}
				Bitmap createBitmap = AeeApplication.createBitmap(num + 1
						+ "", bitmap);

				BitmapDescriptor descriptor = BitmapDescriptorFactory
						.fromBitmap(createBitmap);
				MarkerOptions markerOptions = new MarkerOptions()
						.position(point).icon(descriptor).zIndex(num)
						.draggable(true);
				Marker temp = (Marker) mBaiduMap.addOverlay(markerOptions);
				airPlanePoint.add(new AirPlanePoint(point, descriptor, temp,
						markerOptions));
				drawPolygon();
				popAirPointWindow(num);
			}

		});

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDrag(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				AirPlanePoint.updateLL(airPlanePoint, new LatLng(marker
						.getPosition().latitude, marker.getPosition().longitude),
						marker);
				drawPolygon();
			}

			@Override
			public void onMarkerDragStart(Marker marker) {

			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				mBaiduMap.getProjection().toScreenLocation(
						marker.getPosition()); // 得到标记的屏幕坐标
				int num = AirPlanePoint.getAirPlanePosition(airPlanePoint, marker);
				popAirPointWindow(num);
				// Returning false lets the map also run its default marker handling.
				return false;
			}
		});

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes arrive every 1000 ms in bd09ll coordinates, the coordinate type the Baidu map
		// uses.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.animateMapStatus(msu);
		initOritationListener();
		mMapView.onResume();
		// The z-order is set again after onResume so the map surface stays on top.
		glsView.setZOrderOnTop(true);
	}

	/**
	 * 获取航点数目
	 * 
	 * @return
	 */
	public int GetWayPointCount() {
		// isHeart is off only while the count is requested and is set back even if the sleep is
		// interrupted. The value returned is whatever iTaskCount holds after 280 ms; if no reply
		// has arrived by then, it is the earlier value.
		AeeApplication.getInstance().isHeart = false;
		FlightCMD.getInstance().GetTaskCount();
		try {
			TimeUnit.MILLISECONDS.sleep(280);// 简单的延时调用函数sleep（延时时间，时间单位）
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AeeApplication.getInstance().isHeart = true;
		return AeeApplication.getInstance().iTaskCount;

	}

	/**
	 * 检测执行航点航线
	 */
	private void CheckWayPoints() {
		// Sends the same task-count request as GetWayPointCount, with the same 280 ms wait, but
		// does not return the result.
		AeeApplication.getInstance().isHeart = false;
		try {
			FlightCMD.getInstance().GetTaskCount();
			TimeUnit.MILLISECONDS.sleep(280);// 简单的延时调用函数sleep（延时时间，时间单位）
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AeeApplication.getInstance().isHeart = true;
	}

}
