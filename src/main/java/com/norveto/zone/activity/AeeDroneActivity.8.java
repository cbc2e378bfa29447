package com.norveto.zone.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.ControlView;
import com.norveto.zone.widget.VerticalSeekBar;
import com.android.gl2jni.AEEPlayView;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import java.text.DecimalFormat;
import java.util.List;

public class AeeDroneActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ControlLayout;//摇杆区域
	private GLSurfaceView glsView;
	public  AEEPlayView glview;
	public MapView mMapView;
	private boolean isSurfaceViewBig = true;
	private int screenWidth;
	private int screenHeight;
	private int left_bottom_contentWidth;
	private int left_bottom_contentHeight;

	private RelativeLayout mMap_content_layout;
	private LinearLayout mBottom_layout;
	private LinearLayout mBattery_layout;

	/** 跟踪: 向内 */
	private ImageView mIv_inward;
	private ImageView miv_maptype;
	private ImageView mIv_smart_fly;//智能飞行
	private ImageView mIv_controll;
	private ImageView mIv_takeoff;
	private ImageView mIv_help;
	private ImageView mIv_video_mode;
	private ImageView mIv_photo_mode;
	private ImageView mIv_voice;
	private ImageView mIv_wayPointSetting;//航点设置


	private LinearLayout mOprate_layout;
	private FrameLayout mDrones_surface;

	private LinearLayout mDrone_frame_top;  //1号机原图框

	private VerticalSeekBar mVertival_seekbar;  //垂直SeekBar

	LayoutInflater inflater;
	private PopupWindow photoPop;//拍照弹出框

	private TextView dialogTitle, dialogDel;
	private EditText airHight, airDelay;
	private Button airSure;
	List<AirPlanePoint> airPlanePoint;
	BitmapDescriptor bdAirplane;
	Bitmap bitmap;

	private PopupWindow airPointWindow;//航点
	private PopupWindow airPointLineWindow;//航线
	private LinearLayout layoutAirplanLine;

	public int[] aryDronePoint;
	private boolean bWayPoint = false;
	/*航点任务发送情况，true表示已发送*/
	public boolean bSendTask = false;

	/*摇杆工具类*/
	private ControlView ControlViewUtils;


	/**
	 * Grows the map from the corner box to full screen, then shrinks the video container into the
	 * corner above it. The first animator drives width, not alpha. Both run 500 ms; the end work
	 * hangs on the height animator only.
	 */
	private void mapSizeChange(){
		ValueAnimator alphaAnimator = ValueAnimator.ofInt(left_bottom_contentWidth,screenWidth);
		ValueAnimator sizeAnimator = ValueAnimator.ofInt(left_bottom_contentHeight,screenHeight);
		//使图层显示在最前面, 否则有些图层看不到
		bringWidgetToFront();
		ControlLayout.bringToFront();

		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mMap_content_layout.getLayoutParams();
				params.width = value;
				mMap_content_layout.setLayoutParams(params);
			}
		});
		sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mMap_content_layout.getLayoutParams();
				params.height = value;
				mMap_content_layout.setLayoutParams(params);
			}
		});

		sizeAnimator.addListener(new Animator.AnimatorListener(){
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 改变fpv surfaceview尺寸
				ViewGroup.LayoutParams params = mDrones_surface.getLayoutParams();
				params.width = left_bottom_contentWidth;
				params.height = left_bottom_contentHeight;

				mDrones_surface.setLayoutParams(params);
				// 设置fpv窗口在微地图上面
				mDrones_surface.bringToFront();
				// 把地图切换类型按钮设置到最顶层, 避免被fpv窗口盖住
				miv_maptype.bringToFront();

				// addView throws if glsView still has a parent, so it is only added when the video
				// is not the large view.
				if(!isSurfaceViewBig){
					// add glsView to map view
					mMapView.addView(glsView);
					mMapView.onResume();
				}

				// Raised last so the newly raised video box does not cover it.
				mIv_wayPointSetting.bringToFront();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		alphaAnimator.setDuration(500);
		sizeAnimator.setDuration(500);

		sizeAnimator.start();
		alphaAnimator.start();
	}

	/**
	 * The reverse swap: video grows to full screen, then the map becomes the corner box drawn
	 * above it.
	 */
	private void surfaceViewSizeChange(){
		ValueAnimator alphaAnimator = ValueAnimator.ofInt(left_bottom_contentWidth,screenWidth);
		ValueAnimator sizeAnimator = ValueAnimator.ofInt(left_bottom_contentHeight,screenHeight);

		mDrones_surface.bringToFront();
		mMap_content_layout.setBackgroundColor(Color.TRANSPARENT);
		mVertival_seekbar.bringToFront();

		//使图层显示在最前面, 否则有些图层看不到
		bringWidgetToFront();
		ControlLayout.bringToFront();

		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mDrones_surface.getLayoutParams();
				params.width = value;
				mDrones_surface.setLayoutParams(params);
			}
		});
		sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer)animation.getAnimatedValue();
				ViewGroup.LayoutParams params = mDrones_surface.getLayoutParams();
				params.height = value;
				mDrones_surface.setLayoutParams(params);
			}
		});

		sizeAnimator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 改变地图尺寸
				ViewGroup.LayoutParams params = mMap_content_layout.getLayoutParams();
				params.width = left_bottom_contentWidth;
				params.height = left_bottom_contentHeight;

				mMap_content_layout.setLayoutParams(params);
				// 设置地图窗口在最上面
				mMap_content_layout.bringToFront();
				// add glsView to map view
				mMapView.addView(glsView);
				mMapView.onResume();

				// The Z order is set before glview is added to the container, so glsView draws
				// over glview.
				glview.setZOrderOnTop(false);
				glsView.setZOrderOnTop(true);
				mDrones_surface.addView(glview);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		alphaAnimator.setDuration(500);
		sizeAnimator.setDuration(500);

		sizeAnimator.start();
		alphaAnimator.start();
	}

	/**
	 * Each call moves a view to the top of its own parent, so among views that share a parent,
	 * later calls end up higher.
	 */
	private void bringWidgetToFront(){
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

	private void createVideoPopupWindow(){
		View contentView = View.inflate(this, R.layout.video_mode_window, null);
		PopupWindow window = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		// A fully transparent background.
		ColorDrawable dw = new ColorDrawable(0x0000);
		window.setBackgroundDrawable(dw);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.right2left_popstyle);
		// Negative dp offsets place the popup left of and above the anchor's bottom-left corner.
		window.showAsDropDown(mIv_video_mode,DensityUtil.dp2px(this, -160),DensityUtil.dp2px(this, -40));
	}

	/**
	 * Modes 0 and 1 switch to rocker mode 3, and mode 3 switches back to 1. Any other mode leaves
	 * everything unchanged.
	 */
	private void createControllPopupWindow(){
		if(iSeleMode == 0 || iSeleMode == 1) {
			mIv_controll.setImageResource(R.drawable.rocker_mode);
			ShowControlRocker(true);
			ControlViewUtils.SetStation(2);
			/*进入摇杆模式*/
			iSeleMode = 3;
		}else if(iSeleMode == 3){
			mIv_controll.setImageResource(R.drawable.btn_remote_control);
			ShowControlRocker(false);
			ControlViewUtils.SetStation(0);
			iSeleMode = 1;
		}
	}

	/*弹出拍照窗口*/
	private void popPhotoWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.photo_mode_window,
				null);
		contentView.findViewById(R.id.tv_signal_shot).setOnClickListener(photoModeOnclick);
		contentView.findViewById(R.id.tv_brust_mode).setOnClickListener(photoModeOnclick);
		// Interval shooting is hidden; only single shot and burst are offered.
		contentView.findViewById(R.id.tv_interval_mode).setVisibility(View.GONE);
		photoPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPop.setFocusable(true);
		photoPop.setOutsideTouchable(true);
		photoPop.setBackgroundDrawable(new BitmapDrawable());
		photoPop.setAnimationStyle(R.style.right2left_popstyle);
		photoPop.showAsDropDown(mIv_photo_mode, DensityUtil.dp2px(this, -210), DensityUtil.dp2px(this,-45));

	}

	/*拍照模式*/
	private int iSeleMode;
	View.OnClickListener photoModeOnclick;

	/**
	 * Always gives seven decimals with no forced leading zero; e.g. 0.5 gives ".5000000". The
	 * decimal separator follows the default locale.
	 */
	public String GetDoubleStr(double d){
		return new DecimalFormat("##.0000000").format(d);
	}

	/**
	 * Sends one waypoint; iSeq 0 is the home point, and 1..size map to airPlanePoint[iSeq - 1].
	 * Returns false when iSeq is past the list or the command is refused.
	 */
	public boolean SendTask(int iSeq){
		int size = airPlanePoint.size();
		/*超出最大航点，强制退出*/
		if(iSeq > size)
			return false;
		/*返航点*/
		if(iSeq == 0){
			LatLng ll = AeeApplication.getLastLatLong();
			// Narrowing to float keeps about 7 significant digits; near 113 degrees one step is
			// about 7.6e-6 degrees, under a metre.
			float x = (float)ll.latitude;
			float y = (float)ll.longitude;
			Log.i("AEE", "航点home x=" + x +"//y="+ y );
			/*发送航点*/
			if(!FlightCMD.getInstance().SetTaskPara(x, y, 20.0F,
					30, iSeq, 1)){
				return false;
			}
		}else {
			AirPlanePoint ap = airPlanePoint.get(iSeq - 1);

			LatLng ll = bd09ToGPS(ap.getLl());
			float x = (float)ll.latitude;
			float y = (float)ll.longitude;
			float z = ap.getAltitude();
			int ResidenceTime = ap.getResidenceTime();
			Log.i("AEE", "航点GPS x=" + x +"//y="+ y +"//z="+ z+"//iseq="+iSeq+"//ihome=0");
			/*发送航点*/
			if(!FlightCMD.getInstance().SetTaskPara(x, y, z, ResidenceTime, iSeq, 0)){
				return false;
			}
		}
		return true;
	}

	/*保存到无人机-等收到响应才停止，最多循环10次*/
	public void SaveTaskToPlane(){
		int size = airPlanePoint.size();
		if(size < 2)
			return;

		// Heartbeat is paused while points are sent and turned back on after the last one.
		AeeApplication.getInstance().isHeart = false;
		/*设置home*/
		LatLng homell = AeeApplication.getLastLatLong();
		float x = (float)homell.latitude;
		float y = (float)homell.longitude;
		bd09ToGPS(homell);
		// Cleared before each point so a true value can only come from a reply to that point.
		AeeApplication.getInstance().bSetWayPoint = false;
		for(int i = 0; i<10; i++) {
			if(FlightCMD.getInstance().SetTaskPara(x, y, 50.0F,
					0, 0, 1)){
				try {
					Thread.sleep(128);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				bSendTask = true;
				if(AeeApplication.getInstance().bSetWayPoint){
					Logdb.v("test", "20161013---------bSetWayPoint1=true");
					break;
				}
			}
		}

		for(int i = 1; i<size; i++) {
			AirPlanePoint ap = airPlanePoint.get(i);
			LatLng ll = ap.getLl();
			x = (float)ll.latitude;
			y = (float)ll.longitude;
			float z = ap.getAltitude();
			int ResidenceTime = ap.getResidenceTime();
			Logdb.v("test", "20161014---坐标系x：=" + x +"--y="+ y +"\n");
			AeeApplication.getInstance().bSetWayPoint = false;

			for(int j = 0; j<10; j++) {
				/*传给飞控的都是地球坐标系*/
				LatLng m_gps = bd09ToGPS(ll);
				x = (float)m_gps.latitude;
				y = (float)m_gps.longitude;
				if(FlightCMD.getInstance().SetTaskPara(x, y, z, ResidenceTime, i, 0)){
					try {
						Thread.sleep(128);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					bSendTask = true;
					if(AeeApplication.getInstance().bSetWayPoint)
						break;
				}
			}
		}

		AeeApplication.getInstance().isHeart = true;
		// All three flags must hold, including the result for the last point sent, before the
		// start dialog is shown.
		if(!bSendTask || !AeeApplication.getInstance().bTaskReturn || !AeeApplication.getInstance().bSetWayPoint) {
			showTip(getString(R.string.waypoint_savetask_error));
			return;
		}

		/*提示开始或结束*/
		 String str = (bWayPoint?getString(R.string.cancel):"") + getString(R.string.waypoint_set) + "?";

		ShowWayPointDialog(str);
	}

	/*显示航线*/
	public void popAirPointLineWindow() {
		iniPopAirPointLineWindow();
		int i;
		int size = airPlanePoint.size();
		if (size < 2)
			return;
		View fl;
		TextView tv_id ;
		TextView tv_state ;
		for (i = 1; i < size + 1; i++) {
			fl = inflater.inflate(R.layout.layout_view_airplan_line, null);

			tv_id = (TextView) fl.findViewById(R.id.air_dot_sign);
			tv_state = (TextView) fl.findViewById(R.id.attribute);
			if (i == size) {
				AirPlanePoint airPoint = airPlanePoint.get(0);
				tv_id.setText("");
				tv_id.setBackgroundResource(R.drawable.home_ico);
				tv_state.setText(airPoint.getAltitude() + "M");
				fl.findViewById(R.id.air_line).setVisibility(View.INVISIBLE);
			} else {
				AirPlanePoint airPoint = airPlanePoint.get(i);
				tv_id.setText(i + "");
				tv_state.setText(airPoint.getAltitude() + "M");
			}
			layoutAirplanLine.addView(fl);
		}
		airPointLineWindow.showAtLocation(mMapView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds a fresh window and an empty row container on every call, so rows never carry over
	 * from the last showing.
	 */
	private void iniPopAirPointLineWindow() {
		View contentView = View.inflate(this, R.layout.layout_view_task_start,
				null);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mPopupWWidth = ((dm.widthPixels) / 2);
		int mPopupWH = ((dm.heightPixels) * 2 / 3);
		airPointLineWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		airPointLineWindow.setFocusable(true);
		airPointLineWindow.setOutsideTouchable(true);
		airPointLineWindow.update();
		airPointLineWindow.setBackgroundDrawable(new BitmapDrawable());
		airPointLineWindow.setAnimationStyle(R.style.AnimationFade);

		layoutAirplanLine = (LinearLayout) contentView
				.findViewById(R.id.layout_airplan_line);
		layoutAirplanLine.removeAllViews();

		contentView.findViewById(R.id.sure).setOnClickListener(this);
	}

	/*显示航点设置窗口*/
	public void popAirPointWindow(int airPoint) {
		// Out-of-range indexes are ignored, so no window opens.
		if(airPoint <0 || airPoint >= airPlanePoint.size())
			return;
		iniAirPointWindow(airPoint);
		airPointWindow.showAtLocation(mIv_voice, Gravity.CENTER, 0, 0);
		AirPlanePoint airPlanePoint1 = airPlanePoint.get(airPoint);
		// The title numbers points from 1, while the list index starts at 0.
		dialogTitle.setText(getResources().getString(R.string.air_point)
				+ (airPoint + 1));
		airHight.setText(airPlanePoint1.getAltitude() + "");
		airDelay.setText(airPlanePoint1.getResidenceTime()+"");
	}

	/*查询无人机上传航点*/
	private boolean NeedSyncData(){
		int size = airPlanePoint.size();
		if(size < 2)
			return false;
		int i;
		for(i = 0; i < size; i++){
			if(i >= 20)
				break;
			if(aryDronePoint[i] == 0)
				return false;
		}
		return true;
	}

	/**飞机航点属性设置*/
	private void iniAirPointWindow(final int airPoint){
		final AirPlanePoint airPlanePoint1 = airPlanePoint.get(airPoint);
		View contentView = View.inflate(this,
				R.layout.layout_view_airplan_point01, null);

		dialogTitle = (TextView) contentView.findViewById(R.id.dialogTitle);
		dialogDel = (TextView) contentView.findViewById(R.id.dialogDel);
		airHight = (EditText) contentView.findViewById(R.id.ev_way_hight);
		airDelay = (EditText) contentView.findViewById(R.id.ev_way_delay);
		airSure = (Button) contentView.findViewById(R.id.iv_sure);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int mPopupWWidth = ((dm.widthPixels) / 2);
		int mPopupWH = ((dm.heightPixels) * 2 / 3);
		airPointWindow = new PopupWindow(contentView,
				mPopupWWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		airPointWindow.setFocusable(true);
		airPointWindow.setOutsideTouchable(true);
		airPointWindow.update();
		airPointWindow.setBackgroundDrawable(new BitmapDrawable());
		dialogDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points cannot be deleted while a waypoint task is active.
				if(bWayPoint)
					return;
				
				if ((!AppUtil.isFastDoubleClick())) {
					// Once the task has been sent, deleting one point clears the whole route
					// instead.
					if(bSendTask){
						ClearWayPoint();
						airPointWindow.dismiss();
					}
					else{
						aryDronePoint[airPoint] = 0;
						// The marker is removed before the list entry, since after removal the
						// same index holds the next point.
						airPlanePoint.get(airPoint).getmMarkerA().remove();
						airPlanePoint.remove(airPoint);
	                	/*重新指定航点信息*/
	                	AirPlanePoint.updateAllIndex(airPlanePoint, bdAirplane, bitmap);
						airPointWindow.dismiss();
						drawPolygon();
					}
				}
			}
		});
		airSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hint = getResources().getString(R.string.waypoint_hint);
				String parameter = "";
				if(TextUtils.isEmpty(airHight.getText().toString().trim())){
					parameter = getResources().getString(
							R.string.waypoint_attribute);
					ToastUtil.showInfoCenter(String.format(hint, parameter), true);
					return;
				}
				else if(TextUtils.isEmpty(airDelay.getText().toString().trim())){
					parameter = getResources().getString(
							R.string.waypoint_residenceTime);
					ToastUtil.showInfoCenter(String.format(hint, parameter), true);
					return;
				}
					
				// parseInt throws on text that is not a whole number, such as "12.5"; only
				// emptiness is checked above.
				int iAlt = Integer.parseInt(airHight.getText().toString().trim());
				int iResTm = Integer.parseInt(airDelay.getText().toString().trim());
				// Altitude must be 20..150 and residence time 0..100, both inclusive.
				if(iAlt < 20 || iAlt > 150)
					ToastUtil.show(mContext, R.string.waypoint_high_hint);
				else if(iResTm < 0 || iResTm > 100)
					ToastUtil.show(mContext, R.string.waypoint_delay_hint);
				else{
					int iMaxAlt = AeeApplication.getInstance()
							.GetFlightValue("FENCE_ALT_MAX");
					/*高度最大值*/
					if (iAlt > iMaxAlt)
						iAlt = iMaxAlt;
					airPlanePoint1.setAltitude(iAlt);
					airPlanePoint1.setResidenceTime(iResTm);
					airPointWindow.dismiss();
					// The send prompt is offered only when every point already has a drone-side
					// slot set.
					if(NeedSyncData()) {
				 	/*提示发送到无人机*/
						String str = getString(R.string.waypoint_send) + "?";
						SendAirPointDlg(str);
					}
				}
			}
		});
	}

}
