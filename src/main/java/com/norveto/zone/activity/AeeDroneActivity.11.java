package com.norveto.zone.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.ToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneActivity extends BaseActivity implements View.OnClickListener {
	public boolean bEnableVoice = false;

	private ProgressDialog mProgress;

	private boolean bRefreshSize = false;
	private boolean bFollowMe = false;
	private boolean bFlyRound = false;
	private boolean bWayPoint = false;
	private int iStatNum = 0;
	// 定位相关
	public MapView mMapView;
	private BaiduMap mBaiduMap;
	// 是否首次定位
	boolean isFirstLoc;
	CameraData camAction;
	private PopupWindow mPopupWindow;
	private PopupWindow mLockPopupWindow;
	private LinearLayout mDrone_frame_top;
	private ImageView mIv_smart_fly;
	
	private View mContentView;
	
	private View mFunction;
	private PopupWindow mPopupWindow01 ;
	/** 航线数组*/
	List<AirPlanePoint> airPlanePoint ;
	private List<Overlay> textOverlay;
	private Overlay ooPolylineOverlay;
	ArrayList<Polyline> APolyline;
	private boolean bShowLock0;
	private boolean bShowLock1;
	private boolean bShowLock2;
	private boolean bStop;
	private int iLockState;
	private int currentLockMode;
	
	private void drawPolygon() 
	{
		new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	int iSize = airPlanePoint.size();
		    	Logdb.v("test","20170308--------"+"size="+iSize);
				// Old route and labels are removed before the size check, so a list of fewer than
				// two points clears the map route.
				if (ooPolylineOverlay != null)
				{
					ooPolylineOverlay.remove();				
				}
				for(Overlay oo:textOverlay)
				{
					oo.remove();	
				}
				if (iSize < 2)
				{
				   return;
				}
				List<LatLng> pts = new ArrayList<LatLng>();
				int i = 0;
				for(AirPlanePoint item:airPlanePoint)
				{
					pts.add(item.getLl());
					// Only the first point is saved as the home position; i stops later points
					// from overwriting it.
					if(0 == i)
					{
						AeeApplication.getInstance().SaveHomeLatLong(item.getLl().latitude, item.getLl().longitude);
						i += 1;
					}
				}
				PolylineOptions ooPolyline = new PolylineOptions().width(3).color(0xFF0000FF).points(pts).dottedLine(true);
				ooPolylineOverlay = mBaiduMap.addOverlay(ooPolyline);
				for(int icount = 0;icount<iSize-1;icount++)
				{
					int d = (int) DistanceUtil.getDistance(pts.get(icount), pts.get(icount+1));
					// The label sits at the plain average of the two ends, e.g. (30.000,120.0) and
					// (30.002,120.0) give 30.001. The int cast drops the fraction, so 222.4 m
					// shows as "222 M".
					double  iLatitude =  (pts.get(icount).latitude + pts.get(icount+1).latitude)/2;
					double  iLongitude =  (pts.get(icount).longitude + pts.get(icount+1).longitude)/2;
					LatLng sw = new LatLng(iLatitude, iLongitude);
					String distance = d + " M";
					TextOptions ooText = new TextOptions().bgColor(0xAA000000)
							   .fontSize(30).fontColor(0xFFFFFFFF)
							   .text(distance)
							   .rotate(0).position(sw);
					textOverlay.add((Overlay)mBaiduMap.addOverlay(ooText));
				}	
				// Set only when a route of at least two points was drawn.
				bMapDefine = true;
		    }
		  }).start();
		
	}

    List<AirPlanePoint> AryPlanePoint; 
	private void drawPolygonA() 
	{
		new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	int iSize = AryPlanePoint.size();
				// With fewer than two points this returns before removing anything, so the route
				// already drawn stays on the map.
				if (iSize < 2)
				{
				   return;
				}
				if (ooPolylineOverlay != null)
				{
					ooPolylineOverlay.remove();				
				}
				for(Overlay oo:textOverlay)
				{
					oo.remove();	
				}
				List<LatLng> pts = new ArrayList<LatLng>();
				int i = 0;
				for(AirPlanePoint item:AryPlanePoint)
				{
					pts.add(item.getLl());
					if(0 == i)
					{
						AeeApplication.getInstance().SaveHomeLatLong(item.getLl().latitude, item.getLl().longitude);
						i += 1;
					}
				}
				// Closing the loop: pts now holds iSize+1 points, so pts.get(icount+1) stays in
				// bounds for every icount below iSize and the last label covers last point back to
				// first. With 3 points there are 3 labels.
				pts.add(AryPlanePoint.get(0).getLl());
				PolylineOptions ooPolyline = new PolylineOptions().width(3).color(0xFF0000FF).points(pts).dottedLine(true);
				ooPolylineOverlay = mBaiduMap.addOverlay(ooPolyline);
				for(int icount = 0;icount<iSize;icount++)
				{
					int d = 0;
					LatLng ll;
					if(icount == iSize)
					{
						ll = pts.get(0);
						d = (int) DistanceUtil.getDistance(pts.get(icount), ll);
					}
					else
					{
						d = (int) DistanceUtil.getDistance(pts.get(icount), pts.get(icount+1));
						ll = pts.get(icount+1);
					}
					double  iLatitude =  (pts.get(icount).latitude + ll.latitude)/2;
					double  iLongitude =  (pts.get(icount).longitude + ll.longitude)/2;
					LatLng sw = new LatLng(iLatitude, iLongitude);
					String distance = d + " M";
					TextOptions ooText = new TextOptions().bgColor(0xAA000000)
							   .fontSize(30).fontColor(0xFFFFFFFF)
							   .text(distance)
							   .rotate(0).position(sw);
					textOverlay.add((Overlay)mBaiduMap.addOverlay(ooText));
				}	
		    }
		  }).start();
		
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
			{
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			AeeApplication.getInstance().location = location;
			Logdb.v("test","20170208--------"+"收到定位信息");
			if (isFirstLoc ) {
				// 第一次定位时，将地图位置移动到当前位置
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
				// Stored as "latitude,longitude" text, only on the first fix.
				SharedPreferencesUtil.putString("LatLong", location.getLatitude()+","+location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				Log.i("AEE", "第一次定位信息"+location.getLatitude()+","+location.getLongitude());
				Logdb.v("test","20170208--------"+"第一次定位信息");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
	private void DeleteMap()
	{
    	if(APolyline.size() >0)
    	{
        	for(int i = 0;i<APolyline.size();i++)
        	{
        		APolyline.get(i).remove();
        	}
    	}

	}
    

	public boolean bRead = false;
	public class ReadThread extends Thread
	{
		private Context mContext;
		public ReadThread(Context c)
		{
			mContext = c;
		}
		public void run()
		{
		   // Polls every 100 ms until bRead is set, does one read pass, then the break ends the
		   // thread. Clearing readFlight ends it without a pass.
		   while(readFlight)
		   {
			   if(!bRead)
			   {
				   try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				   continue;
			   }
			   Logdb.v("test","20161109---------"+"start");
	           // isHeart stays false for the whole read and is set true again at the end.
	           AeeApplication.getInstance().isHeart = false;

        	   //读取飞行参数
        	   AeeApplication.getInstance().ReadFlightPara();
        	   // Cleared before the camera query, so only a reply within the 200 ms wait below
        	   // counts as fresh. Otherwise the saved preferences are used.
        	   AeeApplication.getInstance().bCameraStateRefreshed = false;
				try {
					TimeUnit.MILLISECONDS.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Logdb.v("test","20161125---------"+"itype="+GetControlType());

				if(AeeApplication.getInstance().bHasCamera)
				{
					camAction = new CameraData(0);
					camAction.GetCameraState();
			        FlightCMD.getInstance().SendCameraCommand(camAction);
					try {
						TimeUnit.MILLISECONDS.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(AeeApplication.getInstance().bCameraStateRefreshed)
				{
					iTVMode = AeeApplication.getInstance().camState.GetTVMode();
					iVideoId =  AeeApplication.getInstance().camState.GetVideoResolution();
					bRefreshSize = true;
					Logdb.v("test","20161109---------"+"iTVMode1="+iTVMode);
				}
				else
				{
					iTVMode = SharedPreferencesUtil.getInt("tv_output");
					iVideoId = SharedPreferencesUtil.getInt("video_resolution_id");
					Logdb.v("test","20161109---------"+"iTVMode2="+iTVMode);
				}

				AeeApplication.getInstance().isHeart = true;
				
				Logdb.v("test","20161109---------"+"end");
										
			   break;
		   }
	     }
	 }
    
	private boolean readFlight;
    
	private int iTVMode = 0;
	private int iVideoId = 0;
	
    public boolean bMapDefine = false;
    private void progressDialog(int max,String title) 
    { // 显示进度对话框
		mProgress = new ProgressDialog(mContext);// 创建对象
		mProgress.setIcon(R.drawable.aeemark);// 设置标题图标
		mProgress.setTitle(title);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
		mProgress.setMax(max);// 设置总进度
		mProgress.show();
    }

	/** 当前操作的照相机的状态*/
	private void getCameraState()
	{
		new Thread(new Runnable() {
			public void run()
			{ 
				// Three rounds, each a 3 s wait and then a query. A round takes about 3.2 s with a
				// camera and 4 s without. ReadOtherPara runs only after all three.
				for(int i = 0;i<3;i++)
				{
					try {
						TimeUnit.MILLISECONDS.sleep(3000);//休眠3s
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(AeeApplication.getInstance().bHasCamera)
					{
					   AeeApplication.getInstance().isHeart = false;
					   camAction = new CameraData(0);
					   camAction.GetCameraState();
			           FlightCMD.getInstance().SendCameraCommand(camAction);
			           try {
							TimeUnit.MILLISECONDS.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							TimeUnit.MILLISECONDS.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					AeeApplication.getInstance().isHeart = true;
				}
				
				//读取其它参数
				AeeApplication.getInstance().ReadOtherPara();
			}
	    }).start();		
	
    }
	
	private int GetFlightValue(String strVar)
	{
		String value = AeeApplication.getInstance().FlightSettings.get(strVar);
		if(value == null)
		{
			return 0;
		}
		// A missing key gives 0. Values are parsed as float and truncated, so "1.0" gives 1 and
		// "2.7" gives 2. A non-numeric value throws NumberFormatException.
		return (int)Float.valueOf(value).floatValue();
	}
	private float curHeight;
	
	/**
	 * While a mode is active, its cancel panel is shown instead of the menu. The checks run in the
	 * same priority order as updataSmartIcon.
	 */
	private void initSmart() {
		if (bFollowMe) {
			showFunction(R.id.followme_layout,true);
			return;
		}
		if (bFlyRound) {
			showFunction(R.id.sphere_layout,true);

			return;
		}
		if (bWayPoint) {
			showFunction(R.id.waypoint_layout,true);

			return;
		}
		if (iLockState == 1) {
			showFunction(R.id.azimuthLock_layout1,true);

			return;
		}
		if (iLockState == 2) {
			showFunction(R.id.homelock_layout1,true);

			return;
		}
		if (mContentView == null) {
			mContentView = View.inflate(AeeDroneActivity.this, R.layout.smart_fly_window1, null);
		}
		if (mPopupWindow == null) {
			// Created once and reused on later calls; the size is 280 x 170 dp.
			mPopupWindow = new PopupWindow(mContentView, DensityUtil.dp2px(AeeDroneActivity.this, 280), DensityUtil.dp2px(AeeDroneActivity.this, 170));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.left2right_popstyle);
		}
		mPopupWindow.showAsDropDown(mIv_smart_fly,DensityUtil.dp2px(AeeDroneActivity.this, 45),DensityUtil.dp2px(AeeDroneActivity.this, -36));
		createView();
		createListener();
	}
	/**
	 * 返航点锁定处理
	 */
	private void itemHomeLock() {
		mLockPopupWindow.dismiss();
		mPopupWindow.dismiss();
		// Only mode 0 can be locked, and only after CheckResult passes. Modes 1 and 2 are
		// unlocked.
		if (currentLockMode == 0) {
			if (!CheckResult()) {
				return;
			}
			currentLockMode = 1;
			AeeApplication.getInstance().ControlOther.SetLockedType(2);
			bShowLock2=true;
		} else if (currentLockMode == 1||currentLockMode == 2) {
			currentLockMode = 0;
			AeeApplication.getInstance().ControlOther.SetLockedType(0);
			bShowLock0=true;
		}
	}
	private void executeOperate(int id) {
		switch (id) {
		case R.id.followme_layout:
			// The mode is compared as text, so both "1" and "1.0" count as enabled.
			if(!AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE").equals("1.0")&&!AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE").equals("1"))
			{
				ToastUtil.showInfo(String.format(getResources().getString(R.string.executed_no01), getResources().getString(R.string.follow_me_no_moble)), true);
			}else{
				// Fewer than 5 blocks starting follow-me but not stopping it, since bFollowMe
				// skips the check.
				if(!bFollowMe&&iStatNum<5)
				{
					ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
				
				}else{
					// (x + 1) % 2 toggles the mode: 0 becomes 1 and 1 becomes 0.
					int iChoose = (AeeApplication.getInstance().ControlOther
							.GetFollowMe() + 1) % 2;
					AeeApplication.getInstance().ControlOther.SetFlightMode(2,
							iChoose);
					AeeApplication.getInstance().ControlOther.SetContent();
					if (bFollowMe) {
						AeeApplication.getInstance().bEnableFollowMe=true;
					}
					hidePopupWindow();
				}
			}
			break;
		case R.id.sphere_layout:
			// Orbit needs a current height of at least 10.
			if(curHeight<10)
			{
				ToastUtil.showInfoCenter(getString(R.string.cur_th_mix), true);
			}else{
				int iChoose = (AeeApplication.getInstance().ControlOther
						.GetCircle() + 1) % 2;
				AeeApplication.getInstance().ControlOther.SetFlightMode(1,
						iChoose);
				AeeApplication.getInstance().ControlOther.SetContent();
				hidePopupWindow();
			}
			break;
		case R.id.waypoint_layout:
			// The count is re-read only when it looks too low, then checked again before giving
			// up.
			if(AeeApplication.getInstance().iTaskCount<2){
				GetWayPointCount();
			}
			if(AeeApplication.getInstance().iTaskCount<2){
				ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
				
			}else{
				int iChoose = (AeeApplication.getInstance().ControlOther
						.GetWayPoint() + 1) % 2;
				AeeApplication.getInstance().ControlOther.SetFlightMode(3,
						iChoose);
				AeeApplication.getInstance().ControlOther.SetContent();
				hidePopupWindow();
			}
		
			break;
		case R.id.homelock_layout1:
			// Home lock uses mode 2 and locked type 2. Any other current mode is turned off
			// instead.
			if (currentLockMode == 0) {
				currentLockMode = 2;
				AeeApplication.getInstance().ControlOther.SetLockedType(2);
				bShowLock2=true;
			} else {
				currentLockMode = 0;
				AeeApplication.getInstance().ControlOther.SetLockedType(0);
			}
			hidePopupWindow();
			break;
		case R.id.azimuthLock_layout1:
			// Azimuth lock uses mode 1 and locked type 1. Any other current mode is turned off
			// instead.
			if (currentLockMode == 0) {
				currentLockMode = 1;
				AeeApplication.getInstance().ControlOther.SetLockedType(1);
				bShowLock1=true;
			} else {
				currentLockMode = 0;
				AeeApplication.getInstance().ControlOther.SetLockedType(0);
				
			}
			hidePopupWindow();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示图文信息
	 */
	private void showFunction (final int id,boolean test) {
		
		if (mFunction == null) {
			mFunction = View.inflate(AeeDroneActivity.this, R.layout.smart_fly_option, null);
		}
		TextView titleTv = (TextView)mFunction.findViewById(R.id.title);
		TextView contentTv = (TextView)mFunction.findViewById(R.id.content);
		Button bt = (Button)mFunction.findViewById(R.id.sure);
		// test true labels the button as cancel. Either way the button runs executeOperate, which
		// toggles the mode.
		if(!test){
			bt.setText(R.string.executed_now);
		}else{
			bt.setText(R.string.cancel);
		}
		// The menu is closed first so only one of the two popups is visible.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mPopupWindow01 == null) {
			mPopupWindow01 = new PopupWindow(mFunction, DensityUtil.dp2px(AeeDroneActivity.this, 230), ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow01.setOutsideTouchable(true);
			mPopupWindow01.setBackgroundDrawable(new ColorDrawable(0));
			mPopupWindow01.setFocusable(true);
			mPopupWindow01.setAnimationStyle(R.style.right2left_popstyle);
			
		} 
			mPopupWindow01.showAtLocation(mDrone_frame_top, Gravity.BOTTOM|Gravity.RIGHT,0,0);

		
		switch (id) {
		case R.id.followme_layout:
			titleTv.setText(R.string.follow_me);
			contentTv.setText(R.string.follow_me_detail);
			break;
		case R.id.sphere_layout:
			titleTv.setText(R.string.sphere_focus);
			contentTv.setText(R.string.sphere_focus_detail);
			break;
		case R.id.waypoint_layout:
			titleTv.setText(R.string.way_point);
			contentTv.setText(R.string.way_point_detail);
			break;
		case R.id.homelock_layout1:
			titleTv.setText(R.string.home_lock);
			contentTv.setText(R.string.home_lock_detail);
			break;
		case R.id.azimuthLock_layout1:
			titleTv.setText(R.string.azimuth_lock);
			contentTv.setText(R.string.azimuth_lock_detail);
			break;
		default:
			break;
		}
		// One shared view and popup are reused, so each call replaces the listener and the button
		// acts on the latest id.
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				executeOperate(id);
			}
		});
	}
	private void updataSmartIcon() {

		if (bFollowMe) {
			mIv_smart_fly.setImageResource(R.drawable.with_the_film1_select_icon);
			return;
		}
		if (bFlyRound) {
			mIv_smart_fly.setImageResource(R.drawable.hotspot_surround1_select_icon);

			return;
		}
		if (bWayPoint) {
			mIv_smart_fly.setImageResource(R.drawable.waypoint_flight1_select_icon);

			return;
		}
		if (iLockState == 1) {
			mIv_smart_fly.setImageResource(R.drawable.back_lock1_select_icon);

			return;
		}
		if (iLockState == 2) {
			mIv_smart_fly.setImageResource(R.drawable.heading_lock1_select_icon);

			return;
		}
		mIv_smart_fly.setImageResource(R.drawable.intelligence_icon);
	}
	/**
	 * 隐藏弹出窗口
	 */
	private void hidePopupWindow(){
		if (mPopupWindow01 != null && mPopupWindow01.isShowing()) {
			mPopupWindow01.dismiss();
		}
	}
	private class OnLongClickListenerImpl implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			// 停止状态下不响应长按
			if(bStop){
				return false;
			}
			// 如果当时没有说话则先开始说话
			if(!bEnableVoice)
			{
				bEnableVoice = true;
				StartVoice();
			}

			return true;
		}
			
	}
	/**
	 * 干扰提示框
	 * 
	 */
	private void ShowFlyDialog(int dialogType) {
		// Types other than 1 and 2 show an empty message.
		String title = "";
		if (dialogType == 1) {
			title = getResources().getString(R.string.interfere1);
		} else if(dialogType ==2){
			title = getResources().getString(R.string.interfere0);
		}
		ToastUtil.showInfoCenter(title,true);
	}
}
