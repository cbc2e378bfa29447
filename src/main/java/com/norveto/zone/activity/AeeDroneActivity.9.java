package com.norveto.zone.activity;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.ToastUtilWarn;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.HashSet;

public class AeeDroneActivity extends BaseActivity
		implements View.OnClickListener {
	String TAG = "AeeDroneActivity";
    private BaiduMap mBaiduMap;
	private View mContentView;
	private LinearLayout mHomelock_layout ;//返航
	private LinearLayout mAzimuthLock_layout;
	private LinearLayout mWaypoint_layout;//航点
	private LinearLayout mFollowme_layout;//跟随
	private LinearLayout mSphere_layout;
    private TextView tvInfo;

	private View mapTypeView;
	private View wayPointSettingView;//航点界面
	private Marker mMarkerPlane;      //飞机
	private boolean bReturnHome = false;//是否返航?
    private boolean bFollowMe = false;//是否跟点?
	private boolean bFlyRound = false;//是否定点环绕?
    private boolean bWayPoint = false;//是否航线?
    BitmapDescriptor bdPlane;

	private String []arymsg;
    private String []arymsg_add;

    ArrayList<Polyline> APolyline;

	private HashSet<String> noArmHashset = null;

    private int currentIdx;
    private int iTakeOff;
    private int iLanding;

	private void createView() {
		mHomelock_layout = mContentView.findViewById(R.id.homelock_layout1);
		mAzimuthLock_layout =  mContentView.findViewById(R.id.azimuthLock_layout1);
		mWaypoint_layout= mContentView.findViewById(R.id.waypoint_layout);
		mFollowme_layout = mContentView.findViewById(R.id.followme_layout);
		mSphere_layout = mContentView.findViewById(R.id.sphere_layout);
	}

	private void createWayPointView() {
		LinearLayout waypoint_upload_layout = wayPointSettingView.findViewById(R.id.waypoint_upload);
		LinearLayout waypoint_download_layout = wayPointSettingView.findViewById(R.id.waypoint_download);
		LinearLayout waypoint_delete = wayPointSettingView.findViewById(R.id.waypoint_delete);

		createWayPointSettingListener(waypoint_upload_layout, waypoint_download_layout, waypoint_delete);

	}

	private void createMapView() {
		LinearLayout mapType2d_layout = mapTypeView.findViewById(R.id.layoutmap2d);
		LinearLayout mapType3d_layout = mapTypeView.findViewById(R.id.layoutmap3d);
		LinearLayout mapTypeWX_layout = mapTypeView.findViewById(R.id.layoutmapwx);


		mapType2d_layout.setOnClickListener(this);
		mapType3d_layout.setOnClickListener(this);
		mapTypeWX_layout.setOnClickListener(this);


	}


	private void createWayPointSettingListener(LinearLayout waypoint_upload_layout, LinearLayout waypoint_download_layout, LinearLayout  waypoint_delete) {
        waypoint_upload_layout.setOnClickListener(this);
        waypoint_download_layout.setOnClickListener(this);
        waypoint_delete.setOnClickListener(this);
    }

	private void createListener() {
		mAzimuthLock_layout.setOnClickListener(this);
		mHomelock_layout.setOnClickListener(this);
		mWaypoint_layout.setOnClickListener(this);
		mFollowme_layout.setOnClickListener(this);
		mSphere_layout.setOnClickListener(this);
    }


    /**
     * Shows one warning toast for the first raised alert flag; repeats are throttled and dismissed
     * indexes stay silent.
     */
    private void ShowAlert(long istate){
        byte[] byremote = AeeApplication.getInstance().GetStation(istate);
        int idx = -1;

        // Only the first 26 bytes are scanned, and the lowest index set to 1 wins, so earlier
        // flags take priority over later ones.
        for(int i = 0; i < 26; i++)
        {
            if(byremote[i] == 1)
            {
                idx = i;
                break;
            }
        }

        Log.i(TAG,"idx="+idx+"istate="+istate);

        if(idx > -1){
            String str = arymsg[idx];
            // Indexes 21 to 25 take their text from arymsg_add at positions 0 to 4.
            if(idx > 20){
                str = arymsg_add[idx - 21];
            }

            // Entries are stored as the decimal index string, the same form showMessageDialog adds
            // on cancel.
            if(noArmHashset.contains(""+idx)){
                return;
            }

			getString(R.string.info);
			long time = System.currentTimeMillis();
			// LastMsgTime is stored 2500 ms ahead, so a repeat of the same index waits 3000 ms:
			// shown at 10000, LastMsgTime becomes 12500, and the same index shows again only after
			// 13000. A different index shows at once.
			if((currentIdx != idx) || (time- AeeApplication.getInstance().LastMsgTime > 500)){ //多条警告，只显示一条
				currentIdx = idx;
				if(AeeApplication.getInstance().bEnableAlertSound){
					// Sound is played only for indexes 0 to 21; 22 to 25 show a toast with no
					// sound.
					if(idx <= 21){
						PlayAlertSound(idx);
					}
				}
				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis()+2500;
                new ToastUtilWarn(this, R.layout.toast_center_horizontal,str).show(2000);
			}
		}

	}


	/**
	 * Confirm sets LastMsgTime to now, so the same alert may return after 500 ms. Cancel adds idx
	 * to noArmHashset, so ShowAlert skips that index from then on.
	 */
	private void showMessageDialog(final String str, final String idx){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.hideCancelButton(R.string.sure);
		dialog.setMessage(str);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				AeeApplication.getInstance().bShowAlert = false;
				AeeApplication.getInstance().LastMsgTime = System.currentTimeMillis();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				//下次相同信息，直接返回
				AeeApplication.getInstance().bShowAlert = false;
				noArmHashset.add(idx);
				dialog.dismiss();
			}
		});
	}

    /**
     * 加载航线对话框
     */
	private void LoadAirPointDlg(String str){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(str);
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

	/**
	 * 发送航线对话框
	 */
	private void SendAirPointDlg(String str){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(str);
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

	private void ShowControlDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// The command runs before the dialog is dismissed.
				ExecCommand();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void ShowConfirmDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
			    // Swaps the fly flag between the two controllers. (GetFly()+1)%2 is 1 when
			    // GetFly() is even: 0 gives ControlOther true and flightControl false, 1 gives the
			    // reverse.
			    AeeApplication.getInstance().bOpenControlThread = true;
		        if(((AeeApplication.getInstance().ControlOther.GetFly()+1)%2)==1)
		        {
		            FlightCMD.getInstance();
                    FlightCMD.flightControl.SetFly(false);
                    AeeApplication.getInstance().ControlOther.SetFly(true);
		            // SetContent follows every flag change on ControlOther in these dialogs.
		            AeeApplication.getInstance().ControlOther.SetContent();
                }else {
                    FlightCMD.getInstance();
                    FlightCMD.flightControl.SetFly(true);
                    AeeApplication.getInstance().ControlOther.SetFly(false);
                    AeeApplication.getInstance().ControlOther.SetContent();
                }

				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}


	private void ShowHomeDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// Toggles the home flag: 0 gives 1 and SetHome(true), 1 gives 0 and
				// SetHome(false).
				int i = (AeeApplication.getInstance().ControlOther.GetHome()+1)%2;
				Logdb.v("test","20161024--------gethome ="+i);
				if (i > 0)
				{
					AeeApplication.getInstance().ControlOther.SetHome(true);
				}
				else
				{
					AeeApplication.getInstance().ControlOther.SetHome(false);
				}

				AeeApplication.getInstance().ControlOther.SetContent();

				dialog.dismiss();
			}
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowSphereDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				// Same toggle as the home dialog, passed as the second argument of SetFlightMode
				// with mode 1.
				int i = (AeeApplication.getInstance().ControlOther.GetCircle()+1)%2;
				//定点环绕
				Logdb.v("test","20161108--------icircle="+i);
				AeeApplication.getInstance().ControlOther.SetFlightMode(1,i);
				AeeApplication.getInstance().ControlOther.SetContent();

				dialog.dismiss();
			}
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowFollowMeDialog(String string){
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
				this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(string);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				int i = (AeeApplication.getInstance().ControlOther.GetFollowMe()+1)%2;
				//跟点
				Logdb.v("test","20161108--------iFollowMe="+i);
				AeeApplication.getInstance().ControlOther.SetFlightMode(2,i);
				AeeApplication.getInstance().ControlOther.SetContent();
				// bFollowMe is read as it stands when confirmed; the mode change just sent does
				// not update it here.
				if (bFollowMe)
				{
					AeeApplication.getInstance().bEnableFollowMe = true;
				}
				dialog.dismiss();
			}
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	private void ShowWayPointDialog(String string) {
        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(
                this, false);
        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(string);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                int i = (AeeApplication.getInstance().ControlOther.GetWayPoint() + 1) % 2;
                //航线,WayPoint
                Logdb.v("test", "20170215-----------iWayPoint = " + i);
                // Same toggle, sent with mode 3.
                AeeApplication.getInstance().ControlOther.SetFlightMode(3, i);
                AeeApplication.getInstance().ControlOther.SetContent();

                dialog.dismiss();
            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }
        });
    }



	/**
	 * Writes the status line: the base drone state, replaced by the first active automatic action.
	 */
	private void ShowDroneMode(){
		String string = "";
		int id = AeeApplication.getInstance().getApplicationContext().getResources().getIdentifier("drone_state", "array", AeeApplication.getInstance().getPackageName());
	    String[] dronestate = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(id);
		// Indexes 0, 1 and 2 must follow the order of the drone_state array. If no state matches
		// and no flag is set, the text is empty.
		if (AeeApplication.getInstance().dronestate == AeeConstants.DroneState.GPS){
			string = dronestate[0];
		}else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.VISVAL){
			string = dronestate[1];
		}else if(AeeApplication.getInstance().dronestate == AeeConstants.DroneState.NORMAL){
			string = dronestate[2];
		}

		// Order sets precedence: landing, take-off, return home, follow, circle, then waypoint.
		if(iLanding == 1){
			string = getString(R.string.auto_fly_down);
		}else if(iTakeOff == 1){
			string = getString(R.string.auto_fly_up);
		}else if(bReturnHome){
			string = getString(R.string.auto_fly_home);
		}else if(bFollowMe){
			string = getString(R.string.auto_fly_follow);
		}else if(bFlyRound){
			string = getString(R.string.auto_fly_circle);
		}else if(bWayPoint) {
            string = getString(R.string.auto_fly_line);
        }

		Logdb.v("test", "20170214-----------dronestate="+string);
		tvInfo.setText(string);
	}

	/**
	 * Returns null unless both latitude and longitude are above 0.001, so a 0,0 position and any
	 * zero or negative coordinate give no plane.
	 */
	private LatLng GetPlaneLatLng(){
        double droneLat = AeeApplication.getInstance().RecentData.getLat();
        double droneLng = AeeApplication.getInstance().RecentData.getLng();
        if ((droneLat > 0.001) && (droneLng > 0.001)){
            LatLng droneLatLng = new LatLng(droneLat, droneLng);
            return droneLatLng;
        }
        return null;
    }

    private void ShowPlane(LatLng point){
        if (null == point)
            return;
        // The old marker is removed before the conversion, so a null conversion leaves no plane on
        // the map.
        if (mMarkerPlane != null)
            mMarkerPlane.remove();

        // The position is converted to BD-09, the coordinate system the Baidu map draws in.
        LatLng point1 = GPSTobd09(point);
        if (null == point1)
            return;

        MarkerOptions option = new MarkerOptions()
                .position(point1)
                .icon(bdPlane);
        mMarkerPlane = (Marker) mBaiduMap.addOverlay(option);
    }


    /**
     * Each line is removed from the map; APolyline itself keeps its entries.
     */
    private void PolylineClear(){
        Polyline line;
        for(int i = 0; i< APolyline.size(); i++){
            line = APolyline.get(i);
            line.remove();
        }
    }
}
