package com.norveto.zone.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.AirPlanePoint;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// Members of the class declared elsewhere that are used here:
//   public void StartVoice()
//   public LatLng toRadiusLatLng(LatLng lng, double d)
//   public double toRadiusMeters(LatLng lng, LatLng lng1)
//   public int GetWayPointCount()
//   private void createView()
//   private void createListener()
//   public int GetControlType()
public class AeeDroneMapActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    public boolean bEnableVoice = false;
    
	private TextView tvInfo;
	private LinearLayout mDrone_frame_top;
	int wifistate;
	private ImageView mIv_smart_fly;
	private WifiReceiver wifireceiver;
	private PopupWindow mPopupWindow, mPopupWindow01;
	private ProgressDialog mProgress;
	private View mContentView, mFunction;
	private boolean bRefreshSize = false, bFollowMe = false, bFlyRound = false, bWayPoint = false;
	private int iStatNum = 0;
	private float curHeight;
	private int currentLockMode;
	private int iLockState;
	private int iTVMode,iVideoId;
	public boolean bRead;
	private boolean bStop;

    public  boolean  bMapDefine;
	List<MapWayPoint> mapWayPoint;

    // Draws the waypoint route; the first waypoint is saved as home position.
    private  void drawPolygon()
    {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int mSize = mapWayPoint.size();
                    Logdb.v("test","20170308--------size="+mSize);
                    // A line needs at least two points, so an empty or one-point list returns
                    // here, before the home position is saved and before bMapDefine is set.
                    if(mSize<2)
                        return;

                    boolean bFstPoint = false;
                    List<LatLng> lp = new ArrayList<LatLng>();
                    for(MapWayPoint tmp:mapWayPoint) {
                        lp.add(tmp.getLl());
                        if(!bFstPoint) {
                            AeeApplication.getInstance().SaveHomeLatLong(tmp.getLl().latitude,tmp.getLl().longitude);
                            bFstPoint = true;
                        }
                    }
                    lineOptions.geodesic(true);
                    // lineOptions is a shared field, so its old points are cleared first;
                    // otherwise each call would append this route to the previous one.
                    lineOptions.getPoints().clear();
                    lineOptions.addAll(lp);
                    lineOptions.width(3);
                    lineOptions.color(Color.BLUE);
                    pline = mMap.addPolyline(lineOptions);
                    // Every drawn polyline is kept in lsLine, and nothing here removes the earlier
                    // ones from the map.
                    lsLine.add(pline);
                    bMapDefine = true;

                }


            });
            thread.start();

    }

    List<AirPlanePoint> AryPlanePoint;
    PolylineOptions lineOptions;
    Polyline pline;
    List<Polyline> lsLine;
    private  void drawPolygonA()
    {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int mSize = AryPlanePoint.size();
                    if(mSize<2)
                        return;
                    List<LatLng> lp = new ArrayList<LatLng>();
                    int i=0;
                    for(AirPlanePoint tmp:AryPlanePoint){

                    }
                    LatLng ll;
                    double dis=0;
                    for(i=0;i<mSize;i++) {

                        ll = lp.get(i);
                        if(i==mSize)
                            ll = lp.get(0);
                        else
                            ll = lp.get(i+1);
                        dis += 0;
                        String back = "0 M";
                    }

                }


            });
            thread.start();

    }


	private void registerWifiReceiver() {
		// Only RSSI changes trigger the receiver, which reads the Wi-Fi and mobile state itself
		// each time it runs.
		IntentFilter intentfilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
		wifireceiver = new WifiReceiver();
		registerReceiver(wifireceiver, intentfilter);
		
	}

	/**
	 * Sphere focus, follow me and waypoint exclude one another; lock items and unknown ids fall to
	 * default and are always valid.
	 */
	private boolean isItemValid(int id){
		boolean value = true;
		String errorItem = "";
		switch (id) {
		case R.id.sphere_layout:
			if (bWayPoint||bFollowMe) {
				value = false;
				errorItem = "Sphere Focus";
			}
			break;
		case R.id.followme_layout:
			if (bWayPoint||bFlyRound) {
				value = false;
				errorItem = "Follow Me";
			}
			break;
		case R.id.waypoint_layout:
			if (bFollowMe||bFlyRound) {
				value = false;
				errorItem = "Waypoint";
			}
			break;
		default:
			break;
		}	
		if (!value) {
			ToastUtil.showInfo(String.format(getResources().getString(R.string.executed_no01), errorItem), true);
		}
		return value;
	}
	
	private void progressDialog(int default_progress,String title) {
		mProgress = new ProgressDialog(mContext);
		mProgress.setIcon(R.drawable.aeemark);
		mProgress.setTitle(title);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(default_progress);
		mProgress.show();
	}

	public class ReadThread extends Thread {
		private Context mContext;

		public ReadThread(Context context) {

			mContext = context;
		}

		@Override
		public void run() {
            // Polls every 100 ms until bRead turns true, then reads everything once and the thread
            // ends.
            while (!bRead) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Logdb.v("test","20161109---------start");
            // The heartbeat is paused for the whole read and turned back on only at the end, after
            // both branches below have run.
            AeeApplication.getInstance().isHeart = false;
            AeeApplication.getInstance().ReadFlightPara();
            // Cleared before the camera request goes out, so a true value seen later can only come
            // from a reply to this request.
            AeeApplication.getInstance().bCameraStateRefreshed = false;

            try {
                TimeUnit.MILLISECONDS.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logdb.v("test","20161125---------itype="+GetControlType());

			if(AeeApplication.getInstance().bHasCamera){
				camAction = new CameraData(0);
				camAction.GetCameraState();
				FlightCMD.getInstance().SendCameraCommand(camAction);
                try {
                    // Gives the camera 288 ms to answer; with no reply in that time, or no camera,
                    // the saved preferences are used instead.
                    TimeUnit.MILLISECONDS.sleep(288);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
			if(AeeApplication.getInstance().bCameraStateRefreshed) {
				iTVMode = AeeApplication.getInstance().camState.GetTVMode();
				iVideoId = AeeApplication.getInstance().camState.GetVideoResolution();
                bRefreshSize = true;
                Logdb.v("test","20161109---------iTVMode1="+iTVMode);
			} else {
				iTVMode = SharedPreferencesUtil.getInt("tv_output");
				iVideoId = SharedPreferencesUtil.getInt("video_resolution_id");
                Logdb.v("test","20161109---------iTVMode2="+iTVMode);
			}
            AeeApplication.getInstance().isHeart = true;
                Logdb.v("test","20161109---------end");
		}
	}

	public class ReadFlightParaThread extends Thread {
		private Context mContext;

		public ReadFlightParaThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			// Never exits: reads flight parameters every 3 s while bRead holds, otherwise checks
			// again every 100 ms. An interrupt is only logged, so it does not end the loop.
			while (true) {
				while (bRead) {
					AeeApplication.getInstance().ReadFlightPara();
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Queries the camera state a few times in the background.
	private void getCameraState(){
		new Thread(new Runnable() {
				
	            @Override
	            public void run() {
					// Sends up to three state requests, each after a 3 s wait. Without a camera
					// nothing is sent and each pass waits 1 s more, about 12 s in all.
					for (int i=0; i<3; i++){
						try {
					        TimeUnit.MILLISECONDS.sleep(3000);
					    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
						if(AeeApplication.getInstance().bHasCamera){
							camAction = new CameraData(0);
							camAction.GetCameraState();
							FlightCMD.getInstance().SendCameraCommand(camAction);
						} else {
							try {
								TimeUnit.MILLISECONDS.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
	    			    
	            }
		
	        }).start();  
	}

	CameraData camAction;

	private int GetFlightValue(String str){
		String temp = AeeApplication.getInstance().FlightSettings.get(str);
		int value = 0;
        // A missing key gives 0.
        if(temp==null)
            return value;

        // Parsed as a float and then truncated toward zero, so "2.7" gives 2 and "-1.5" gives -1;
        // text that is not a number throws NumberFormatException.
        value  = (int)Float.valueOf(temp).floatValue();
        return value;
	}

	/**
	 * Tracks Wi-Fi and mobile network state changes.
	 */
	public class WifiReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager ct = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo pi = ct.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
			NetworkInfo.State wifi = pi.getState();  
			pi = ct.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			NetworkInfo.State mobile = pi.getState();  
			
			// wifistate is 1 when only mobile data is up, 0 when neither network is connected and
			// 2 when Wi-Fi is connected; in any other case it keeps its old value.
			if (wifi != null && mobile != null  
			        && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == mobile) {  
			    // 手机网络连接成功  
				wifistate = 1;
				tvInfo.setText(getString(R.string.NOT_CONNECTED));
				FlightCMD.getInstance().disConnect();//断开飞机wifi
			} else if (wifi != null && mobile != null  
			        && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile) {  
			    // 手机没有任何的网络  	
					wifistate = 0;
					tvInfo.setText(getString(R.string.NOT_CONNECTED));
					FlightCMD.getInstance().disConnect();//断开飞机wifi
			} else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {  
			    // 无线网络连接成功  
					wifistate = 2;
					tvInfo.setText(getString(R.string.dialog_btn_reconnect));
			}
		}
		
	}

	private void executeOperate(int id){
		switch (id){
		case R.id.sphere_layout:
			// Sphere focus is refused below a curHeight of 10.
			if(curHeight < 10.0F){
				ToastUtil.showInfoCenter(getString(R.string.cur_th_mix), true);
				break;
			}

			int default_flag = AeeApplication.getInstance().ControlOther.GetCircle();
			// Toggles between 0 and 1: 0 becomes 1, 1 becomes 0. The waypoint and follow-me cases
			// below toggle the same way.
			default_flag = (default_flag + 1) % 2;
			AeeApplication.getInstance().ControlOther.SetFlightMode(1, default_flag);
			AeeApplication.getInstance().ControlOther.SetContent();
			hidePopupWindow();
			break;
        case R.id.waypoint_layout:
            // The count is refreshed once when it looks too low, then checked again; fewer than
            // two points still refuses the mode.
            if (AeeApplication.getInstance().iTaskCount < 2)
                GetWayPointCount();
            if (AeeApplication.getInstance().iTaskCount < 2) {
                ToastUtil.showInfoCenter(getString(R.string.waypoint_error), true);
                break;
            }
            int way_flag = AeeApplication.getInstance().ControlOther.GetWayPoint();
            way_flag = (way_flag + 1) % 2;
            AeeApplication.getInstance().ControlOther.SetFlightMode(3, way_flag);
            AeeApplication.getInstance().ControlOther.SetContent();
            hidePopupWindow();
            break;
        case R.id.followme_layout:
            // The setting is a string and is accepted only as "1.0" or "1"; a missing key refuses
            // follow me.
            if (!"1.0".equals(AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE")) &&
                    !"1".equals(AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE"))) {
                ToastUtil.showInfo(String.format(getResources().getString(R.string.executed_no01),
                        getResources().getString(R.string.follow_me_no_moble)), true);
                break;
            }

            // Starting needs iStatNum of at least 5; switching follow me off is not gated by it.
            if (!bFollowMe && iStatNum < 5) {
                ToastUtil.showInfoCenter(getString(R.string.GPS_START_ERROR), true);
                break;
            }
            int fm_flag = AeeApplication.getInstance().ControlOther.GetFollowMe();
            fm_flag = (fm_flag + 1) % 2;
            AeeApplication.getInstance().ControlOther.SetFlightMode(2, fm_flag);
            AeeApplication.getInstance().ControlOther.SetContent();
            if(bFollowMe)
                AeeApplication.getInstance().bEnableFollowMe = true;
            hidePopupWindow();
            break;

        case R.id.azimuthLock_layout1:
            // Any nonzero mode returns to 0, so choosing home lock while azimuth lock is on clears
            // the lock rather than switching to home lock.
            if(currentLockMode == 0){
                currentLockMode = 1;
                AeeApplication.getInstance().ControlOther.SetLockedType(1);
                bShowLock1 = true;
            } else {
                currentLockMode = 0;
                AeeApplication.getInstance().ControlOther.SetLockedType(0);
            }
            hidePopupWindow();
            break;
        case R.id.homelock_layout1:
            if(currentLockMode == 0){
                currentLockMode = 2;
                AeeApplication.getInstance().ControlOther.SetLockedType(2);
                bShowLock2 = true;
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
	 * The panel view and popup are built once and reused; each call only changes the texts and the
	 * button's listener.
	 */
	private void showFunction(final int id, boolean show){
		if(mFunction == null){
			mFunction = View.inflate(AeeDroneMapActivity.this, R.layout.smart_fly_option, null);
		}		
		TextView tvTitle = (TextView) mFunction.findViewById(R.id.title);
		TextView tvContent = (TextView) mFunction.findViewById(R.id.content);
		Button btn = (Button) mFunction.findViewById(R.id.sure);
		// show is true when the mode is already active, so the button reads cancel; both labels
		// run the same toggle in executeOperate.
		if(!show){
			btn.setText(R.string.executed_now);
		}else{
			btn.setText(R.string.cancel);
		}
		// The menu popup is closed first so only the detail panel stays open.
		if(mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();

		if(mPopupWindow01 == null){
            mPopupWindow01 = new PopupWindow(mFunction, DensityUtil.dp2px(AeeDroneMapActivity.this, 230), -1);
            mPopupWindow01.setOutsideTouchable(true);
            mPopupWindow01.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mPopupWindow01.setFocusable(true);
            mPopupWindow01.setAnimationStyle(R.style.right2left_popstyle);
        }
        mPopupWindow01.showAtLocation(mDrone_frame_top, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		switch (id) {
		case R.id.sphere_layout:
			tvTitle.setText(R.string.sphere_focus);
			tvContent.setText(R.string.sphere_focus_detail);			
			break;
		case R.id.waypoint_layout:
			tvTitle.setText(R.string.way_point);
			tvContent.setText(R.string.way_point_detail);
			break;
		case R.id.followme_layout:
			tvTitle.setText(R.string.follow_me);
			tvContent.setText(R.string.follow_me_detail);
			break;
		case R.id.azimuthLock_layout1:
			tvTitle.setText(R.string.azimuth_lock);
			tvContent.setText(R.string.azimuth_lock_detail);
			break;
		case R.id.homelock_layout1:
			tvTitle.setText(R.string.home_lock);
			tvContent.setText(R.string.home_lock_detail);
			break;
		default:
			break;		
			
		}
		// The listener is replaced on every call, so the button always acts on the id of the last
		// panel shown.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				executeOperate(id);				
			}
		});
	}
	
	private void updataSmartIcon(){
		// Priority is follow me, then sphere, then waypoint, then lock state; initSmart checks
		// them in the same order.
		if(bFollowMe){
			mIv_smart_fly.setImageResource(R.drawable.with_the_film1_select_icon);
			return;
		}
		if(bFlyRound){
			mIv_smart_fly.setImageResource(R.drawable.hotspot_surround1_select_icon);
			return;
		}
		if(bWayPoint){
			mIv_smart_fly.setImageResource(R.drawable.waypoint_flight1_select_icon);
			return;
		}
		if(iLockState == 1){
			mIv_smart_fly.setImageResource(R.drawable.back_lock1_select_icon);
		}else if(iLockState == 2){
			mIv_smart_fly.setImageResource(R.drawable.heading_lock1_select_icon);
		}else{
			mIv_smart_fly.setImageResource(R.drawable.intelligence_icon);
		}
	}

	private void hidePopupWindow(){
		if(mPopupWindow01 != null && mPopupWindow01.isShowing()){
			mPopupWindow01.dismiss();
		}
	}
	
	private void initSmart(){
		// An active mode opens its own panel with a cancel button; the mode menu appears only when
		// no mode or lock is active.
		if(bFollowMe){
			showFunction(R.id.followme_layout, true);
			return;
		}
		if(bFlyRound){
			showFunction(R.id.sphere_layout, true);
			return;
		}
		if(bWayPoint){
			showFunction(R.id.waypoint_layout, true);
			return;
		}
		if(iLockState == 1){
			showFunction(R.id.azimuthLock_layout1, true);
			return;
		}			
		if(iLockState == 2){
			showFunction(R.id.homelock_layout1, true);
			return;
		}
		
		if (mContentView == null)
			mContentView = View.inflate(AeeDroneMapActivity.this, R.layout.smart_fly_window1, null);
		if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContentView, DensityUtil.dp2px(AeeDroneMapActivity.this, 280), DensityUtil.dp2px(AeeDroneMapActivity.this, 170));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.left2right_popstyle);
		}
        mPopupWindow.showAsDropDown(mIv_smart_fly, DensityUtil.dp2px(AeeDroneMapActivity.this, 45), DensityUtil.dp2px(AeeDroneMapActivity.this, -36));
        // The menu view's contents and listeners are set up again each time the menu opens.
        createView();
		createListener();
	}

    private boolean bShowLock1;
    private boolean bShowLock2;

    private void ShowFlyDialog(int iMode){
		// 设计干扰提示内容
        String showinfo = "";
		switch (iMode){
		case 1:
			showinfo = getResources().getString(R.string.interfere1);
		break;
			
		case 2:
			showinfo = getResources().getString(R.string.interfere0);
		break;

        default:
            break;
		}
        ToastUtil.showInfoCenter(showinfo, true);
	}

    private GoogleMap mMap;

    public boolean isGooglePlayServiceAvailable(Context ctx) {

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

        // Any result other than SUCCESS shows a toast and returns false.
        switch (errorCode) {

            case ConnectionResult.SUCCESS:
                return true;
            default:
                ToastUtil.show(mContext,R.string.google_sercie_no);
                break;
        }
        return false;
    }
    public static double toRadians(double degrees) {
        // Example: 90 degrees gives 90 / 180 * π = π/2.
        return degrees / 180 * Math.PI;
    }

    private class DraggableCircle {
        private double radius;

        private Marker centerMarker;
        private Marker radiusMarker;
        private Circle circle;

        /**
         * The radius marker's position is computed from the center and radius in metres.
         */
        public DraggableCircle(LatLng center, double radius) {
            this.radius = radius;
            centerMarker = mMap.addMarker(new MarkerOptions()
                    .position(center));
            radiusMarker = mMap.addMarker(new MarkerOptions()
                    .position(toRadiusLatLng(center, radius))
            );
            circle = mMap.addCircle(
                    new CircleOptions()
                            .center(center)
                            .radius(radius)
                            .fillColor(Color.RED));
        }

        /**
         * Here the radius is computed from the two points instead, so the marker lies on the
         * circle's edge.
         */
        public DraggableCircle(LatLng center, LatLng radiusLatLng) {
            radius = toRadiusMeters(center, radiusLatLng);
            centerMarker = mMap.addMarker(new MarkerOptions()
                    .position(center));
            radiusMarker = mMap.addMarker(new MarkerOptions()
                    .position(radiusLatLng));

            circle = mMap.addCircle(new CircleOptions().center(center).radius(radius).fillColor(Color.YELLOW));
        }

    }

    private class OnLongClickListenerImpl implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unhandled while bStop is set.
            if (bStop) {
                return false;
            }
            // Voice starts only on the first long click; later ones are consumed without calling
            // StartVoice again, since nothing here resets bEnableVoice.
            if(!bEnableVoice){
                bEnableVoice = true;
                StartVoice();
                return true;
            }
            return true;
        }

    }

}
