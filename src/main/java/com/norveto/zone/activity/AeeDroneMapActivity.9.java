package com.norveto.zone.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.utils.ToastUtilWarn;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.RockerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AeeDroneMapActivity extends BaseActivity
		implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener,
		OnMapReadyCallback {

	private TextView tvInfo;		//飞行模式显示
	private View mContentView;
	private PopupWindow airPointWindow ;	//航点弹出菜单

	private View wayPointSettingView;								//地图航点
	private View mapTypeView;


	private LinearLayout mFollowme_layout;
	private LinearLayout mAzimuthLock_layout;
	private LinearLayout mHomelock_layout;
	private LinearLayout mSphere_layout;
	private LinearLayout mWaypoint_layout;
	private TextView dialogTitle;
	private TextView dialogDel;
	private EditText airHight;
	private EditText airDelay ;
	private Button airSure;

	private String[] arymsg;
	private String[] arymsg_add;



	private RockerView ControlViewUtils;
	private ImageView mIv_controll;


	private Marker mkStart;
	private Marker mkEnd;
	private Marker mMarkerPlane;
	private boolean bReturnHome = false;
	private boolean bFollowMe = false;
	private boolean bFlyRound = false;
	private boolean bWayPoint = false;
	Bitmap bitmap;

	List<MapWayPoint> mapWayPoint;

	private int iSeleMode;
	ArrayList<Polyline> APolyline;

	public boolean bSendTask;
	public int[] aryDronePoint;
	private int iTakeOff;
	private int iLanding;
	BitmapDescriptor bdAirplane;

	/**
	 * Index of the last alert shown, used by ShowAlert to limit repeats.
	 */
	private int currentIdx;

	/**
	 * Holds alert indices as decimal strings.
	 */
	private HashSet<String> noArmHashset;


	/**
	 * Builds the edit popup for the waypoint at position airPoint in mapWayPoint. The index is
	 * captured when the popup is built, so the list must not change while this popup is open.
	 */
	private void iniAirPointWindow(final int airPoint) {
		final MapWayPoint airPointObj = mapWayPoint.get(airPoint);
		View view = View.inflate(AeeDroneMapActivity.this, R.layout.layout_view_airplan_point01, null);
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		dialogDel = (TextView) view.findViewById(R.id.dialogDel);
		airHight = (EditText) view.findViewById(R.id.ev_way_hight);
		airDelay = (EditText) view.findViewById(R.id.ev_way_delay);
		airSure = (Button) view.findViewById(R.id.iv_sure);


		// 得到屏幕大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthScreen = dm.widthPixels;
		int heightScreen = dm.heightPixels;
		int width = widthScreen / 2;
		int height = heightScreen * 2 / 3;
		airPointWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		airPointWindow.setFocusable(true);
		airPointWindow.setOutsideTouchable(true);

		airPointWindow.update();
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android releases.
		airPointWindow.setBackgroundDrawable(new BitmapDrawable());

		dialogDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Waypoints are not removed while waypoint flight is active.
				if (bWayPoint) {
					return;
				}
				// Once the task has been sent, deleting any point clears the whole route rather
				// than a single point.
				if (bSendTask) {
					ClearWayPoint();
				} else {
					aryDronePoint[airPoint] = 0;
					mapWayPoint.get(airPoint).getmMarkerA().remove();
					// The marker is removed from the map before its entry leaves the list. Later
					// points shift down by one, and updateAllIndex then renumbers their icons.
					mapWayPoint.remove(airPoint);
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aeemark);

					bdAirplane = BitmapDescriptorFactory.fromResource(R.drawable.home_ico);

					MapWayPoint.updateAllIndex(mapWayPoint, bdAirplane, bitmap);

					RefreshWayPoint();
				}
				airPointWindow.dismiss();
			}
		});
		airSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String submitText = getResources().getString(R.string.waypoint_hint);
				if (TextUtils.isEmpty(airHight.getText().toString().trim())) {
					ToastUtil.showInfoCenter(String.format(submitText, getResources().getString(R.string.waypoint_attribute)),true);
					return;
				} else if (TextUtils.isEmpty(airDelay.getText().toString().trim())) {
					ToastUtil.showInfoCenter(String.format(submitText, getResources().getString(R.string.waypoint_residenceTime)),true);
					return;
				}
				int iFlightHight = Integer.parseInt(airHight.getText().toString().trim());
				int iStayTime = Integer.parseInt(airDelay.getText().toString().trim());

				// Height must be 20 to 150 and stay time 0 to 100. Both ends are accepted.
				if (iFlightHight < 20 || iFlightHight > 150) {
					ToastUtil.show(mContext, R.string.waypoint_high_hint);
					return;
				}
				if (iStayTime < 0 || iStayTime > 100) {
					ToastUtil.show(mContext, R.string.waypoint_delay_hint);
					return;
				}
				// A valid height is then capped to the fence maximum, so 150 with a fence of 120
				// is stored as 120 without any message.
				int iMax = AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX");
				if (iFlightHight > iMax) {
					iFlightHight = iMax;
				}

				airPointObj.setAltitude(iFlightHight);
				airPointObj.setResidenceTime(iStayTime);

				airPointWindow.dismiss();
			}
		});
	}


	/**
	 * 切换摇杆控制模式
	 */
	private void createControllPopupWindow() {
		// Modes 0 and 1 switch to the rocker (mode 3); mode 3 switches back to 1. Any other value
		// leaves the mode unchanged.
		if (iSeleMode == 0 || iSeleMode == 1) {
			mIv_controll.setImageResource(R.drawable.rocker_mode);
			ShowControlRocker(true);
			ControlViewUtils.SetStation(2);
			iSeleMode = 3;
		} else if (iSeleMode == 3) {
			mIv_controll.setImageResource(R.drawable.btn_remote_control);
			ShowControlRocker(false);
			ControlViewUtils.SetStation(0);
			iSeleMode = 1;
		}
	}

	/**
	 * 创建气泡界面各个控件view
	 */
	private void createView() {
		mHomelock_layout = (LinearLayout) mContentView.findViewById(R.id.homelock_layout1);// 返航
		mAzimuthLock_layout = (LinearLayout) mContentView.findViewById(R.id.azimuthLock_layout1);// 环绕
		mWaypoint_layout = (LinearLayout) mContentView.findViewById(R.id.waypoint_layout);
		mFollowme_layout = (LinearLayout) mContentView.findViewById(R.id.followme_layout);// 跟随
		mSphere_layout = (LinearLayout) mContentView.findViewById(R.id.sphere_layout);// 球面飞行
	}

	/**
	 * 创建地图航点下拉列表View
	 */
	private void createWayPointView() {
		LinearLayout upload_select_layout = (LinearLayout) wayPointSettingView.findViewById(R.id.waypoint_upload);
		LinearLayout download_select_layout = (LinearLayout) wayPointSettingView.findViewById(R.id.waypoint_download);
		LinearLayout delete_select_layout = (LinearLayout) wayPointSettingView.findViewById(R.id.waypoint_delete);

		createWayPointSettingListener(upload_select_layout, download_select_layout, delete_select_layout);

	}

	/**
	 * 创建地图类型View
	 */
	private void createMapView() {
		LinearLayout map2d_layout = (LinearLayout) mapTypeView.findViewById(R.id.layoutmap2d);
		LinearLayout map3d_layout = (LinearLayout) mapTypeView.findViewById(R.id.layoutmap3d);
		LinearLayout mapwx_layout = (LinearLayout) mapTypeView.findViewById(R.id.layoutmapwx);

		map2d_layout.setOnClickListener(this);
		map3d_layout.setOnClickListener(this);
		mapwx_layout.setOnClickListener(this);
	}

	/**
	 * 地图航点列表的监听事件
	 */
	private void createWayPointSettingListener(LinearLayout upload,
											   LinearLayout download, LinearLayout delete) {
		upload.setOnClickListener(this);
		download.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	/**
	 * 创建气泡界面各个控件的监听事件
	 */
	private void createListener() {
		mAzimuthLock_layout.setOnClickListener(this);// 单项环绕
		mHomelock_layout.setOnClickListener(this);// 返航
		mWaypoint_layout.setOnClickListener(this);// 航点
		mFollowme_layout.setOnClickListener(this);// 跟随
		mSphere_layout.setOnClickListener(this);// 球面飞行
	}


	private void ShowAlert(long istate) {
		byte[] aryState = AeeApplication.getInstance().GetStation(istate);
		int idx = -1;
		// The first set flag wins, so a lower index takes priority over any higher one raised at
		// the same time. aryState must hold at least 26 entries.
		for (int i = 0; i < 26; i++) {
			if (aryState[i] == 1) {
				idx = i;
				break;
			}
		}
		Log.i("AeeDroneMapActivity", "idx=" + idx + "istate=" + istate);
		if (idx > -1) {
			String strMsg = arymsg[idx];
			// Indices 21 to 25 come from arymsg_add, so index 21 maps to arymsg_add[0] and 25 to
			// arymsg_add[4]. arymsg[idx] is still read first, so arymsg must also reach index 25.
			if (idx > 20) {
				strMsg = arymsg_add[idx - 21];
			}
			String strPrompt = getString(R.string.info);
			long now = System.currentTimeMillis();
			// Indices the user dismissed with cancel are stored as decimal strings and are never
			// shown again while this set holds them.
			if(noArmHashset.contains(""+idx)){
				return;
			}

			// An alert is shown again when its index differs from the last one shown, or when more
			// than 500 ms have passed since LastMsgTime. Because LastMsgTime is set 2500 ms ahead
			// below, the same alert repeats at most once every 3000 ms (2500 + 500).
			if (currentIdx != idx || ((now - AeeApplication.getInstance().LastMsgTime) > 500)) {

				currentIdx = idx;
				// Only indices up to 21 have an alert sound; 22 to 25 are shown silently.
				if (AeeApplication.getInstance().bEnableAlertSound && idx <= 21) {
					PlayAlertSound(idx);
				}

				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
				// LastMsgTime is pushed 2500 ms into the future, so the 500 ms check above only
				// passes about 3 s after this toast, which is longer than its 2000 ms display.
				AeeApplication.getInstance().LastMsgTime += 2500;
				ToastUtilWarn warn = new ToastUtilWarn(AeeDroneMapActivity.this, R.layout.toast_center_horizontal, strMsg);
				warn.show(2000);
			}
		}
	}

	private void showMessageDialog(String strMsg,final String id) {

		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.hideCancelButton(R.string.sure);

		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {

				AeeApplication.getInstance().bShowAlert = false;
				// Confirming restarts the repeat window from now, so the same alert may return
				// after 500 ms instead of 3000 ms.
				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {

				AeeApplication.getInstance().bShowAlert = false;
				dialog.dismiss();
				// The id must be the decimal string of the alert index, because ShowAlert checks
				// the set with ""+idx.
				noArmHashset.add(id);
			}
		});
	}

	private void LoadAirPointDlg(String strMsg){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				dialog.dismiss();

				DownloadMap();

			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void SendAirPointDlg(String strMsg){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				dialog.dismiss();

				UploadWayPoints();

			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void ShowControlDialog(String strMsg){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				ExecCommand();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowConfirmDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				AeeApplication.getInstance().bOpenControlThread = true;
				// Toggles the current state: GetFly() 0 gives 1 (unlock) and 1 gives 0 (lock).
				int iFly = (AeeApplication.getInstance().ControlOther.GetFly() + 1) % 2;

				if (iFly == 1) {
					FlightCMD.getInstance();
					// flightControl and ControlOther receive opposite booleans for the same
					// action. Keep the pairing when editing either branch.
					FlightCMD.flightControl.SetFly(false);// 解锁
					AeeApplication.getInstance().ControlOther.SetFly(true);
					AeeApplication.getInstance().ControlOther.SetContent();
				} else {
					FlightCMD.getInstance();
					FlightCMD.flightControl.SetFly(true);// 锁定
					AeeApplication.getInstance().ControlOther.SetFly(false);
					AeeApplication.getInstance().ControlOther.SetContent();
				}

				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	private void ShowHomeDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				int iIntReturn = (AeeApplication.getInstance().ControlOther.GetHome() + 1) % 2;// 是否返航
				Logdb.v("test", "20161024--------gethome =" + iIntReturn);
				if (iIntReturn > 0) {
					AeeApplication.getInstance().ControlOther.SetHome(true);
				} else {
					AeeApplication.getInstance().ControlOther.SetHome(false);
				}

				// SetContent is called after every state change so the new state takes effect;
				// skipping it leaves the change unapplied.
				AeeApplication.getInstance().ControlOther.SetContent();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	private void ShowSphereDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				int iIntCircle = (AeeApplication.getInstance().ControlOther.GetCircle() + 1) % 2;
				Logdb.v("test", "20161108--------icircle=" + iIntCircle);
				// Flight mode 1 is sphere flight, toggled between 0 and 1.
				AeeApplication.getInstance().ControlOther.SetFlightMode(1, iIntCircle);
				AeeApplication.getInstance().ControlOther.SetContent();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	private void ShowFollowMeDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				int iFollowMe = (AeeApplication.getInstance().ControlOther.GetFollowMe() + 1) % 2;
				Logdb.v("test", "20161108--------iFollowMe=" + iFollowMe);
				// Flight mode 2 is follow-me, toggled the same way.
				AeeApplication.getInstance().ControlOther.SetFlightMode(2, iFollowMe);
				AeeApplication.getInstance().ControlOther.SetContent();

				// bEnableFollowMe is only ever set here, never cleared.
				if (iFollowMe == 1) {
					AeeApplication.getInstance().bEnableFollowMe = true;
				}

				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}


	private void ShowWayPointDialog(String strMsg) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strMsg);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			public void onConfirmBtnClick() {
				int iIntWayPoint = (AeeApplication.getInstance().ControlOther.GetWayPoint() + 1) % 2;
				Logdb.v("test", "20170215-----------iWayPoint = " + iIntWayPoint);
				// Flight mode 3 is waypoint flight.
				AeeApplication.getInstance().ControlOther.SetFlightMode(3, iIntWayPoint);
				AeeApplication.getInstance().ControlOther.SetContent();
				dialog.dismiss();
			}

			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});

	}

	//dronestate
	private void ShowDroneMode(){

		int imode = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier("drone_state","array",AeeApplication.getInstance().getPackageName());
		String[] strModeList = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(imode);
		String strDesp = "";
		// The array order is GPS, VISVAL, NORMAL. Any other state leaves the text empty unless an
		// override below applies.
		if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.GPS){
			strDesp = strModeList[0];
		}
		else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.VISVAL) {
			strDesp = strModeList[1];
		}
		else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.NORMAL){
			strDesp = strModeList[2];
		}

		// Overrides in priority order: landing, take-off, return home, follow, circle, waypoint.
		// The first one that matches wins.
		if(iLanding == 1){
			strDesp = getString(R.string.auto_fly_down);
		}
		else if(iTakeOff == 1){
			strDesp = getString(R.string.auto_fly_up);
		}
		else if(bReturnHome){
			strDesp = getString(R.string.auto_fly_home);
		}
		else if(bFollowMe){
			strDesp = getString(R.string.auto_fly_follow);
		}
		else if(bFlyRound){
			strDesp = getString(R.string.auto_fly_circle);
		}
		else if(bWayPoint){
			strDesp = getString(R.string.auto_fly_line);
		}
		Logdb.v("test","20170214-----------dronestate="+strDesp);

		tvInfo.setText(strDesp);

	}


	private LatLng GetPlaneLatLng() {
		double dblPlaneLat = AeeApplication.getInstance().RecentData.getLat();
		double dblPlaneLng = AeeApplication.getInstance().RecentData.getLng();
		// Only latitude and longitude both above 0.001 count as a position; anything else,
		// including an unset 0/0 fix, returns null.
		if ((dblPlaneLat > 0.001) && (dblPlaneLng > 0.001)) {
			LatLng pos = new LatLng(dblPlaneLat, dblPlaneLng);
			return pos;
		}
		return null;
	}

	private void ShowPlane(LatLng pos) {
		// A null position keeps the previous plane marker on the map.
		if (pos != null) {
			if (mMarkerPlane != null) {
				mMarkerPlane.remove();
			}
			ShowPlaneMarker(pos);
		}
	}

	private void PolylineClear() {
		for (int i = 0; i < APolyline.size(); i++) {
			Polyline line = APolyline.get(i);
			line.remove();
		}

	}

	private void ClearTracks() {
		if (mkStart != null) {
			mkStart.remove();
		}
		if (mkEnd != null) {
			mkEnd.remove();
		}

		// Each line is removed from the map before the list is cleared; clearing the list alone
		// would leave the lines drawn.
		if (APolyline.size() > 0) {
			PolylineClear();
			APolyline.clear();
		}

	}


}
