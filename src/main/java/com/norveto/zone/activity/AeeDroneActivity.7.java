package com.norveto.zone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.sound.Sound;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.android.gl2jni.AEEPlayView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneActivity extends BaseActivity implements
		OnClickListener {

	private View bmapViewitem;
	CameraData camAction;
	private GLSurfaceView glsView;
	public AEEPlayView glview;
	private ImageView iv_bracket;
	private ImageView iv_pothook;
	private LinearLayout llt_bracket;
	private LinearLayout llt_pothook;
	private BaiduMap mBaiduMap;
	private FrameLayout mDrones_surface;
	private ImageView mIv_photo_mode;
	private ImageView mIv_setting;
	private ImageView mIv_smart_fly;
	private ImageView mIv_startOrStopRecord;
	private ImageView mIv_video_mode;
	private ImageView mIv_wayPointSetting;
	private View mLockModeView;
	private PopupWindow mLockPopupWindow;
	public MapView mMapView;
	private PopupWindow mMap_PopupWindow;
	private RelativeLayout mMap_content_layout;
	private PopupWindow mPopupWindow;
	private Sound mSound;
	private PopupWindow mWayPoint_PopupWindow;
	private View mapTypeView;
	private ImageView miv_maptype;
	private View wayPointSettingView;
	private boolean isRecording = false;
	private boolean bPhotoMode = false;
	private boolean isMapBig = false;
	private boolean isSurfaceViewBig = true;
	private int iFlyState = 0;
	private int currentMode = 0;
	private boolean bRefreshSize = false;
	private boolean bReturnHome = false;
	private boolean bWayPoint = false;
	List<AirPlanePoint> airPlanePoint;

	private int iTVMode;
	public boolean bSendTask;


	public boolean bStart;

	private boolean bShowLock0;
	private boolean bShowLock1;
	private boolean bShowLock2;



	public int[] aryDronePoint;

	private long lngCrcTime;
	private int iPhotoMode;

	private int currentLockMode;

	private boolean bPhotoCreate;
	boolean isTakePhoto;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_drone_backtohome:
				AeeApplication.getInstance().returnToProductActivity();
				break;
	
			case R.id.iv_drone_back:
				this.finish();
				break;
	
			case R.id.iv_drones_video_mode:

				// Mode switching is ignored while appStatus is above 0, for example while
				// recording.
				if (AeeApplication.getInstance().appStatus > 0)
					return;
				currentMode = 0;
				mIv_video_mode.setBackgroundResource(R.drawable.settings_item_pressed);
				if (iPhotoMode == 0){
					mIv_photo_mode.setImageResource(R.drawable.btn_photo_n);
				}else if (iPhotoMode == 1){
					mIv_photo_mode.setImageResource(R.drawable.btn_burst_n);
				}
				Logdb.v("test", "20170307-----iPhotoMode"+iPhotoMode);
				mIv_startOrStopRecord.setImageResource(R.drawable.btn_start_record);
			iTVMode = AeeApplication.getInstance().camState.GetTVMode();
			Logdb.v("test", "20161028-----TVMODE" + iTVMode);
			Logdb.v("test", "20161028-----GetVideoPhotoMode=" + AeeApplication.getInstance().camState.GetVideoPhotoMode());
			bRefreshSize = true;
			bPhotoMode = false;
			break;

		case R.id.iv_drones_photo_mode:

			if (AeeApplication.getInstance().appStatus > 0)
				return;
			currentMode = 1;
			mIv_video_mode.setBackgroundResource(R.color.translate);
			if (iPhotoMode == 0){
				mIv_photo_mode.setImageResource(R.drawable.btn_photo_h);
			}else if (iPhotoMode == 1){
				mIv_photo_mode.setImageResource(R.drawable.btn_burst_h);
			}

			mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);




			int imode = AeeApplication.getInstance().camState.GetVideoPhotoMode();
			Log.i("takePhoto","imode" + imode);
			Logdb.v("test", "20161028-----GetVideoPhotoMode=" + imode);
			popPhotoWindow();
			// Size refresh is requested only on a real switch from video to photo. Repeated photo
			// taps only reopen the photo window.
			if (!bPhotoMode)
				bRefreshSize = true;
			bPhotoMode = true;

			break;

		case R.id.start_stop_record:
			// A true result from CheckSDCard aborts both photo and recording.
			if (CheckSDCard())
				return;
			if (bPhotoMode) {
				isTakePhoto = true;
				mIv_startOrStopRecord.setEnabled(false);
				// A new photo is detected by comparing the camera's photo file count before and
				// after the capture. If the count has not grown, the sound plays only when
				// bPhotoCreate was set, and that flag is consumed here.
				int photoFileNum = AeeApplication.getInstance().camState.GetPhotoFileNum();
				Log.e("takePhoto","takePhoto--->" +TakePhoto());
				TakePhoto();
				if (AeeApplication.getInstance().camState.GetPhotoFileNum() > photoFileNum) {
					// 提示拍照成功
					mSound.play(7,1,0);
				} else {

					
						// 提示拍照成功
						if (bPhotoCreate) {
							mSound.play(7,1,0);
							bPhotoCreate = false; 
						}
					
				}
				isTakePhoto = false;
				// The shutter button stays disabled for 680 ms after a capture, then gets back its
				// photo icon.
				new Thread() {
					public void run() {
						SystemClock.sleep(680);
						runOnUiThread(new Runnable() {
							public void run() {
								mIv_startOrStopRecord.setEnabled(true);
								mIv_startOrStopRecord.setImageResource(R.drawable.btn_operate);
							}
						});
					}
				}.start();
			} else {
				if (!isRecording) {
					mIv_startOrStopRecord.setEnabled(false);
					// Heartbeat sending is switched off before the camera command burst and
					// switched back on at 225 only after the retries finish. The 158 ms pause
					// after clearing it lets the channel go quiet before the first camera command.
					AeeApplication.getInstance().isHeart = false;
					try {
						TimeUnit.MILLISECONDS.sleep(158);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					AeeApplication.getInstance().needCRC = false;
					lngCrcTime = System.currentTimeMillis(); 
					camAction = new CameraData(1);
					new Thread() {
						public void run() {
							SystemClock.sleep(1000);
							runOnUiThread(new Runnable() {
								public void run() {
									mIv_startOrStopRecord.setEnabled(true);
								}
							});
						}
					}.start();
					// The start command is resent until appStatus reports 1, at most 3 times with
					// 205 ms between sends. The worst case blocks for 3 × 205 = 615 ms plus the
					// earlier 158 ms.
					int iCount = 0;
					while (AeeApplication.getInstance().appStatus != 1
							&& iCount < 3) {
						FlightCMD.getInstance().SendCameraCommand(camAction);
						iCount++;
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
					new Thread() {
						public void run() {
							SystemClock.sleep(300);
							runOnUiThread(new Runnable() {
								public void run() {
									mIv_startOrStopRecord.setEnabled(true);
								}
							});
						}
					}.start();
					// The stop command is resent until appStatus returns to 0, at most 5 times.
					// The worst case is 5 × 205 = 1025 ms plus 158 ms. The button stays disabled
					// only 300 ms, so it can come back before the retries end.
					int iCount = 0;
					while (AeeApplication.getInstance().appStatus != 0
							&& iCount < 5) {
						FlightCMD.getInstance().SendCameraCommand(camAction);
						iCount++;
						try {
							TimeUnit.MILLISECONDS.sleep(205);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					AeeApplication.getInstance().isHeart = true;
				}
			}
			// bStart is cleared after every press of the record button, in either mode.
			bStart = false;
			break;
	
		case R.id.iv_drone_setting:

			Log.i("AEE", "iv_drone_setting");

			if (!AeeApplication.getInstance().bGetPara){
				ToastUtil.showInfoCenter(getString(R.string.common_loading),true);
			}
			mIv_setting.setVisibility(View.GONE);

			Intent droneSettingIntent = new Intent(AeeDroneActivity.this,AeeDroneSettingActivity.class);
			droneSettingIntent.putExtra("IsRecord", isRecording);
			startActivity(droneSettingIntent);
			break;
		case R.id.iv_smart_voice:
			ToastUtil.showInfoCenter(getString(R.string.voice_start),true);
			break;

		case R.id.iv_waypoint_setting:
			// The same button shows help while the video is large (icon btn_help) and waypoint
			// settings while the map is large.
			if (isSurfaceViewBig) {
				Intent intent = new Intent(this, HelpPageOneActivity.class);
				intent.putExtra("show_kind", "a20");
				this.startActivity(intent);
			}else{

				if (bWayPoint){
					return;
				}
				if (wayPointSettingView == null) {
					wayPointSettingView = View.inflate(this, R.layout.waypointsetting_window, null);
				}
				if (mWayPoint_PopupWindow == null) {
					mWayPoint_PopupWindow = new PopupWindow(wayPointSettingView, DensityUtil.dp2px(this, 230), LayoutParams.WRAP_CONTENT);
					mWayPoint_PopupWindow.setOutsideTouchable(true);
					mWayPoint_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
					mWayPoint_PopupWindow.setFocusable(true);
					mWayPoint_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
				}
				// The 230 dp popup is shifted 250 dp left, so it ends 20 dp left of the anchor,
				// and 48 dp up.
				mWayPoint_PopupWindow.showAsDropDown(mIv_wayPointSetting, DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));

				createWayPointView();
			}
			break;


		case R.id.bmapViewitem:

			Log.i("AEE", "onMapClick bmapViewitem");

			// The overlay view is removed from the map and its Z-order lowered, so the enlarged
			// map is not covered by the video surface.
			if (!isMapBig) {
				mMapView.removeView(glsView);
				glsView.setZOrderOnTop(false);
				mMap_content_layout.setBackgroundColor(Color.parseColor("#cccccc"));
				mapSizeChange();
				isMapBig = true;
				isSurfaceViewBig = false;

				mIv_wayPointSetting.setImageResource(R.drawable.waypoint_setting);
				llt_pothook.setVisibility(View.GONE);
				llt_bracket.setVisibility(View.GONE);
				mIv_wayPointSetting.setVisibility(View.VISIBLE);
				// Offers to load stored waypoints only when the map holds fewer than 2 points and
				// at least one is stored.
				if (airPlanePoint.size() < 2 && GetWayPointCount() > 0) {
					LoadAirPointDlg(getString(R.string.waypoint_load));
				}
				bmapViewitem.setVisibility(View.GONE);
			}
			break;
		case R.id.drones_surface:

			Log.i("AEE", "onMapClick drones_surface isSurfaceViewBig="+isSurfaceViewBig + "//isMapBig="+isMapBig);

			if (!isSurfaceViewBig) {
				llt_pothook.setVisibility(View.VISIBLE);
				llt_bracket.setVisibility(View.VISIBLE);
				mIv_wayPointSetting.setVisibility(View.GONE);

				mMapView.removeView(glsView);
				mDrones_surface.removeView(glview);
				surfaceViewSizeChange();
				mIv_wayPointSetting.setImageResource(R.drawable.btn_help);
				isMapBig = false;
				isSurfaceViewBig = true;
				bmapViewitem.setVisibility(View.VISIBLE);
			}
			break;
	
		case R.id.iv_takeoff:
			// Takeoff or landing is offered only in GPS or VISVAL drone state. The prompt says
			// land when iFlyState is 1 and take off otherwise.
			if (AeeApplication.getInstance().dronestate != AeeConstants.DroneState.GPS && AeeApplication.getInstance().dronestate != AeeConstants.DroneState.VISVAL) {
				ToastUtil.showInfoCenter(getString(R.string.GPS_ERROR),true);
			} else if (AeeApplication.getInstance().bConnectDrone) {
				ShowConfirmDialog(iFlyState == 1 ? getString(R.string.voice_action_flydown):getString(R.string.voice_action_flyup));
			}
			break;

		case R.id.iv_smart:
			if (!CheckResult()){
				return;
			}

			initSmart();
			break;

		case R.id.iv_inward:
			if (!CheckResult()){

				return;
			}

			// The dialog offers return home, or cancel when a return is already active.
			ShowHomeDialog(!bReturnHome ? getString(R.string.voice_action_return):getString(R.string.cancel)+"?");
			break;

		case R.id.iv_pothook:
			ToastUtil.showInfo(R.string.long_press_hookupanddown,true);
			break;
		case R.id.iv_bracket:
			ToastUtil.showInfo(R.string.long_press_automaticupanddown,true);
			break;

		case R.id.iv_controll:
			createControllPopupWindow();
			break;
		case R.id.iv_maptype:
			if (mapTypeView == null) {
				mapTypeView = View.inflate(this, R.layout.mapsetting_window, null);
			}
			if (mMap_PopupWindow == null) {
				mMap_PopupWindow = new PopupWindow(mapTypeView, DensityUtil.dp2px(this, 230), LayoutParams.WRAP_CONTENT);
				mMap_PopupWindow.setOutsideTouchable(true);
				mMap_PopupWindow.setBackgroundDrawable(new ColorDrawable(0));
				mMap_PopupWindow.setFocusable(true);
				mMap_PopupWindow.setAnimationStyle(R.style.right2left_popstyle);
			}
			mMap_PopupWindow.showAsDropDown(miv_maptype,
					DensityUtil.dp2px(this, -250), DensityUtil.dp2px(this, -48));
			createMapView();

		break;
		case R.id.layoutmap2d:
		 		setMapType(1);
		 		miv_maptype.setImageResource(R.drawable.map2d);
				mMap_PopupWindow.dismiss();
		 		break;
		case R.id.layoutmap3d:
				setMapType(2);
		 		miv_maptype.setImageResource(R.drawable.map3d);
				mMap_PopupWindow.dismiss();
				
	 			break;
		case R.id.layoutmapwx:
					setMapType(3);
					mMap_PopupWindow.dismiss();
					miv_maptype.setImageResource(R.drawable.mapwx);
		 			break;
		case R.id.selectlockmode_layout:
		// Both lock-mode entries open the same popup, which is built once and reused.
		case R.id.selectlockmode_layout2:{
			if (mLockModeView == null) {
				mLockModeView = View.inflate(this, R.layout.lock_mode_pop, null);
			}
			ImageView ivLockmodeOne = (ImageView) mLockModeView.findViewById(R.id.iv_lockmode_one);
			TextView tvLockmodeOne= (TextView) mLockModeView.findViewById(R.id.tv_lockmode_one);
			ImageView ivLockmodeTwo = (ImageView) mLockModeView.findViewById(R.id.iv_lockmode_two);
			TextView tvLockmodeTwo= (TextView) mLockModeView.findViewById(R.id.tv_lockmode_two);
			// The popup labels come from the current mode. Mode 0 offers home and azimuth lock,
			// mode 1 offers normal and azimuth, and mode 2 offers normal and home lock.
			if (currentLockMode == 0){
				ivLockmodeOne.setImageResource(R.drawable.icon_home_lock);
				tvLockmodeOne.setText(R.string.home_lock);
				ivLockmodeTwo.setImageResource(R.drawable.azimuth_lock);
				tvLockmodeTwo.setText(R.string.azimuth_lock);
			}else if (currentLockMode == 1){
				ivLockmodeOne.setImageResource(R.drawable.icon_normal_hl);
				tvLockmodeOne.setText(R.string.normal_mode);
				ivLockmodeTwo.setImageResource(R.drawable.azimuth_lock);
				tvLockmodeTwo.setText(R.string.azimuth_lock);
			}else if (currentLockMode == 2){
				ivLockmodeOne.setImageResource(R.drawable.icon_normal_hl);
				tvLockmodeOne.setText(R.string.normal_mode);
				ivLockmodeTwo.setImageResource(R.drawable.icon_home_lock);
				tvLockmodeTwo.setText(R.string.home_lock);
			}
			if (mLockPopupWindow == null) {
				mLockPopupWindow = new PopupWindow(mLockModeView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mLockPopupWindow.setOutsideTouchable(true);
				mLockPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
				mLockPopupWindow.setFocusable(true);
			}
			mLockPopupWindow.showAsDropDown(mIv_smart_fly, DensityUtil.dp2px(this, 57), DensityUtil.dp2px(this, 10));
			// Listeners are attached again each time the popup opens, so they always act on the
			// current mode.
			initLockPop();
			break;
		}
		case R.id.homelock_layout1:
			showFunction(R.id.homelock_layout1, false);
			break;
		case R.id.azimuthLock_layout1:
			showFunction(R.id.azimuthLock_layout1, false);
			break;
		case R.id.sphere_layout:
			showFunction(R.id.sphere_layout, false);
			break;
		case R.id.waypoint_layout:
			showFunction(R.id.waypoint_layout, false);
			break;
		case R.id.followme_layout:
			showFunction(R.id.followme_layout, false);
			break;
		case R.id.waypoint_upload:

			// Waypoint upload, delete and the settings popup are all blocked while bWayPoint is
			// set.
			if (bWayPoint){
				return;
			}

			UploadWayPoints();
			mWayPoint_PopupWindow.dismiss();
			break;
			
			
		case R.id.waypoint_download:
			mWayPoint_PopupWindow.dismiss();
			try {
				DownloadMap();
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		case R.id.waypoint_delete:
			if (bWayPoint){
				return;
			}

			mWayPoint_PopupWindow.dismiss();
			ClearWayPoint();
			break;

		// This clears only the map overlay and the local point list. The task on the drone and the
		// stored task info are left in place, unlike ClearWayPoint.
		case R.id.iv_clear:
			mBaiduMap.clear();
			airPlanePoint.clear();
			drawPolygon();
			break;

			
		}
	}

	/**
	 * Clears the waypoint task everywhere: map overlay, point array, local list, the drone task,
	 * and the app's task count and list.
	 */
	private void ClearWayPoint() {
		mBaiduMap.clear();
		int iCount = airPlanePoint.size();
		// Only as many entries as there are map points are zeroed, so aryDronePoint must hold at
		// least airPlanePoint.size() entries. The size is read here, before the list is cleared
		// below.
		for (int i = 0; i < iCount; i++) {
			aryDronePoint[i] = 0;
		}
		bSendTask = false;
		airPlanePoint.clear();
		drawPolygon();
		FlightCMD.getInstance().ClearTask();
		AeeApplication.getInstance().iTaskCount = 0;
		AeeApplication.getInstance().lstTaskInfo.clear();
	}

	private void initLockPop() {
		LinearLayout normalLockLayout = (LinearLayout) mLockModeView.findViewById(R.id.ll_normallock);
		LinearLayout homeLockLayout = (LinearLayout) mLockModeView.findViewById(R.id.ll_homelock);
		LinearLayout azimuthLayout = (LinearLayout) mLockModeView.findViewById(R.id.ll_azimuth);

		initLockPopListener(normalLockLayout,homeLockLayout,azimuthLayout);

	}

	private void initLockPopListener(LinearLayout normalLockLayout , LinearLayout homeLockLayout , LinearLayout azimuthLayout){
		homeLockLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both popups are dismissed before the check, so they close even when the mode
				// change is refused.
				mLockPopupWindow.dismiss();
				mPopupWindow.dismiss();
				// The local lock mode is not the value sent to the drone. Mode 1 sends type 2,
				// mode 2 sends type 1, and mode 0 sends type 0. From mode 0 this goes to mode 1,
				// but only if CheckResult passes. From mode 1 or 2 it goes back to 0.
				if (currentLockMode == 0 ){
					if (!CheckResult()){

						return;
					}

					currentLockMode = 1;
					AeeApplication.getInstance().ControlOther.SetLockedType(2);
					bShowLock2 = true;
				}else if (currentLockMode == 1 || currentLockMode == 2){
					currentLockMode = 0;
					AeeApplication.getInstance().ControlOther.SetLockedType(0);
					bShowLock0 = true;
				}
			}
		});

		azimuthLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLockPopupWindow.dismiss();
				mPopupWindow.dismiss();
				// From mode 0 or 1 this goes to mode 2 (type 1) without any check. From mode 2 it
				// goes to mode 1 (type 2), but only if CheckResult passes.
				if (currentLockMode == 0 || currentLockMode ==1){
					currentLockMode = 2;
					AeeApplication.getInstance().ControlOther.SetLockedType(1);
					bShowLock1 = true;
				}else if (currentLockMode ==2){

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
