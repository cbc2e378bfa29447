package com.norveto.zone.activity;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.MapWayPoint;
import com.norveto.zone.map.MyCustomTileProvider;
import com.norveto.zone.map.PermissionUtils;
import com.norveto.zone.map.utils.GCJPointer;
import com.norveto.zone.map.utils.WGSPointer;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.RockerView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeDroneMapActivity extends BaseActivity implements
		View.OnClickListener,
		GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {
	private GoogleMap mMap;
	private boolean isMapBig = false;
	private boolean isSurfaceViewBig = true;
	boolean hasGoogleService = false;
	private View mapview;
	private ImageView mIv_wayPointSetting;
	private LinearLayout llt_pothook, llt_bracket;
	private ProgressDialog mProgress;

	private void initMap() {

		final GoogleMap[] map = new GoogleMap[1];
		// 检查google服务是否可用
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			hasGoogleService = true;
			Log.e("YXH", "GooglePlayServicesUtil service is available.  "
					+ hasGoogleService);
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
			mapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					map[0] = googleMap;
				}

			});
			mapview = mapFragment.getView();
			geocoder = new Geocoder(this);
			// Listeners are attached only if the second map callback has already filled map[0] by
			// the time this line runs.
			if (map[0] != null) {
				map[0].getUiSettings().setMyLocationButtonEnabled(false);
				// 地图点击事件
				map[0].setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng arg0) {

						// The first tap enlarges the map and hides the flight controls. If fewer
						// than two waypoints are on the map and the aircraft reports any tasks,
						// the user is offered the option to load them.
						if (!isMapBig) {
							mMap_content_layout
									.setBackgroundColor(Color.parseColor("#cccccc"));
							mapSizeChange();

							isMapBig = true;
							isSurfaceViewBig = false;
							mIv_controll
									.setImageResource(R.drawable.btn_remote_control);
							ShowControlRocker(false);
							ControlViewUtils.SetStation(0);
							llt_pothook.setVisibility(View.GONE);
							llt_bracket.setVisibility(View.GONE);
							mIv_wayPointSetting.setVisibility(View.VISIBLE);
							mIv_wayPointSetting
									.setImageResource(R.drawable.waypoint_setting);

							if (mapWayPoint.size() < 2) {
								if (GetWayPointCount() > 0) {
									String content = getString(R.string.waypoint_load);
									LoadAirPointDlg(content);

								}
							}
						}
					}
				});

				map[0].setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

					@Override
					public void onMapLongClick(LatLng arg0) {
						if (bWayPoint)
							return;

						// At most 20 waypoints can be placed by long press.
						if (mapWayPoint.size() >= 20) {
							ToastUtil.showInfoCenter(
									getString(R.string.waypoint_number_large),
									true);
							return;
						}

						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.aeemark);

						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.draggable(true);
						markerOptions.position(arg0);
						// The index is taken before the add so that it is the position of the new
						// point. The label is one-based, so the first point is "1".
						int index = mapWayPoint.size();
						BitmapDescriptor des = BitmapDescriptorFactory
								.fromBitmap(AeeApplication.createBitmap(""
										+ (mapWayPoint.size() + 1), bitmap));
						markerOptions.icon(des);
						Marker marker = mMap.addMarker(markerOptions);
						mapWayPoint.add(new MapWayPoint(arg0, des, marker));

						RefreshWayPoint();

						popAirPointWindow(index);

					}
				});

				// 标记拖拽事件监听
				map[0].setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
					@Override
					public void onMarkerDragStart(Marker marker) {

					}

					@Override
					public void onMarkerDragEnd(Marker marker) {

						// After a drag, the stored position is updated and the whole route line is
						// rebuilt from every waypoint in list order, so the line follows the new
						// position.
						MapWayPoint.updateLL(
								mapWayPoint,
								new LatLng(marker.getPosition().latitude,
										marker.getPosition().longitude), marker);
						ClearLine();
						MapWayPoint.getAirPlanePosition(mapWayPoint,
								marker);
						pline.remove();
						lineOptions.getPoints().clear();
						lineOptions.geodesic(true);
						for (int i = 0; i < mapWayPoint.size(); i++) {
							lineOptions.add(mapWayPoint.get(i).getLl());
						}

						lineOptions.width(3);
						lineOptions.color(Color.BLUE);
						pline = mMap.addPolyline(lineOptions);
						Logdb.v("test",
								"20170406--------pline getid=" + pline.getId());
						Logdb.v(
								"test",
								"20170406--------pline getindex="
										+ pline.getZIndex());
						lsLine.add(pline);

					}

					@Override
					public void onMarkerDrag(Marker marker) {

					}
				});

				// 标记点击事件监听
				map[0].setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker arg0) {

						mMap.getProjection().toScreenLocation(
								arg0.getPosition());
						int i = MapWayPoint.getAirPlanePosition(mapWayPoint,
								arg0);

						popAirPointWindow(i);

						Log.i("AEE", "onMarkerClick");
						return true;
					}
				});

			}
		} else {
			Log.e("YXH",
					"GooglePlayServicesUtil service is NOT available.  true");
			hasGoogleService = false;
			mMap_content_layout.removeAllViews();
		}

	}

	Geocoder geocoder;
	private RockerView ControlViewUtils;
	private RelativeLayout mMap_content_layout;
	private ImageView mIv_controll;

	public void RemoveWayPoint(Marker marker) {

		// The index is looked up while the marker is still in the list. The remaining markers are
		// then renumbered, and the line is redrawn only when at least two points remain.
		int index = MapWayPoint.getAirPlanePosition(mapWayPoint, marker);
		marker.remove();
		ClearLine();
		mapWayPoint.remove(index);

		BitmapDescriptor homeIco = BitmapDescriptorFactory
				.fromResource(R.drawable.home_ico);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aeemark);
		MapWayPoint.updateAllIndex(mapWayPoint, homeIco, bitmap);
		pline.remove();

		lineOptions.getPoints().clear();
		lineOptions.geodesic(true);
		for (int i = 0; i < mapWayPoint.size(); i++) {
			lineOptions.add(mapWayPoint.get(i).getLl());
		}

		lineOptions.width(3);
		lineOptions.color(Color.BLUE);

		if (mapWayPoint.size() > 1) {
			pline = mMap.addPolyline(lineOptions);

		}
	}

	public LatLng userLoc;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setOnMyLocationButtonClickListener(this);
		enableMyLocation();
		MyCustomTileProvider mcp = new MyCustomTileProvider(
				getApplicationContext());
		// The custom tile overlay is drawn over the base map. The camera moves to userLoc at zoom
		// 12 only when a location is already known.
		mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mcp));
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if (null != userLoc) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(userLoc,
					12f);
			mMap.moveCamera(update);
			mMap.animateCamera(update);
		}
	}

	/**
	 * Enables the My Location layer if the fine location permission has been
	 * granted.
	 */
	private void enableMyLocation() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Permission to access the location is missing.
			PermissionUtils.requestPermission(this, 1,
					Manifest.permission.ACCESS_FINE_LOCATION, true);
		} else {
			// Access to the location has been granted to the app.
			mMap.setMyLocationEnabled(true);

		}
	}

	List<LatLng> routes;

	private void DrawLine() {
		routes.add(new LatLng(22.650590, 113.913660));
		routes.add(new LatLng(22.657079, 113.914684));
		routes.add(new LatLng(22.675414, 113.925838));
		routes.add(new LatLng(22.679085, 113.933420));
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.geodesic(true);
		polylineOptions.addAll(routes);
		polylineOptions.width(3);
		polylineOptions.color(Color.BLUE);
		mMap.addPolyline(polylineOptions);

		CameraUpdate update = CameraUpdateFactory.newLatLng(routes.get(0));

		mMap.animateCamera(update);

	}

	Bitmap bitmap;

	public Marker AddMarker(LatLng pos, int txt) {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aeemark);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.draggable(true);
		markerOptions.position(pos);
		markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(AeeApplication.createBitmap("" + txt, bitmap)));

		Marker marker = mMap.addMarker(markerOptions);
		return marker;

	}

	List<Polyline> lsLine;
	Polyline pline = null;
	PolylineOptions lineOptions;

	/**
	 * Draws a segment from the waypoint at iSize - 1 to pos, so iSize must be at least 1 and no
	 * larger than the list size.
	 */
	private void AddLine(LatLng pos, int iSize) {
		lineOptions.geodesic(true);
		lineOptions.add(mapWayPoint.get(iSize - 1).getLl());
		lineOptions.add(pos);
		lineOptions.width(3);
		lineOptions.color(Color.BLUE);
		pline = mMap.addPolyline(lineOptions);
		lsLine.add(pline);

	}

	private List<DraggableCircle> mCircles = new ArrayList<DraggableCircle>(1);

	private void showNoFlyZone() {
		final LatLng sydney = new LatLng(22.6505900, 113.913660);
		final LatLng siegen = new LatLng(22.679085, 113.933420);
		DraggableCircle mutableCircle;
		mutableCircle = new DraggableCircle(sydney,siegen);
		mCircles.add(mutableCircle);

	}

	/**
	 * Returns the {@code LatLng} which lies the given {@code radius} meters
	 * east of the given {@code LatLng}.
	 * 
	 * @param from
	 *            The {@code LatLng} from which to start.
	 * @param radius
	 *            Radius in meters
	 */
	public LatLng toRadiusLatLng(LatLng from, double radius) {
		// Converts an east offset in meters to degrees of longitude on a sphere of radius 6371009
		// m. For example, 1000 m is 0.008993 degrees at the equator and 0.017986 degrees at
		// latitude 60, because cos 60 = 0.5. The result grows without bound near the poles.
		double deltaLongitudeDegrees = Math.toDegrees(radius / 6371009)
				/ Math.cos(Math.toRadians(from.latitude));
		return new LatLng(from.latitude, from.longitude
				+ deltaLongitudeDegrees);
	}

	/**
	 * Returns the distance between {@code from} and {@code to} LatLngs.
	 * 
	 * @param from
	 *            The {@code LatLng} which lies at the origin of distance
	 * @param to
	 *            The {@code LatLng} which should lie at the end of distance
	 */
	public double toRadiusMeters(LatLng from, LatLng to) {
		float[] result = new float[1];
		// distanceBetween writes the distance in meters into result[0], so a one-element array is
		// enough.
		Location.distanceBetween(from.latitude, from.longitude, to.latitude,
				to.longitude, result);
		return result[0];
	}

	@Override
	public boolean onMyLocationButtonClick() {
		Toast.makeText(this, "To my Location", Toast.LENGTH_SHORT).show();

		// Return false so that we don't consume the event and the default
		// behavior still occurs
		// (the camera animates to the user's current position).
		return false;
	}

	private boolean mPermissionDenied = false;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 matches the code used by enableMyLocation.
		if (requestCode != 1) {
			return;
		}

		if (PermissionUtils.isPermissionGranted(permissions, grantResults,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Enable the my location layer if the permission has been granted.
			enableMyLocation();
		} else {
			// Remember the denial until the fragments resume.
			mPermissionDenied = true;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (mPermissionDenied) {
			// Permission was not granted; reset the flag.
			mPermissionDenied = false;
		}
	}

	private boolean bWayPoint = false;

	public void marker(double latitude, double longitude) {// 设置经纬度
		LatLng point = new LatLng(latitude, longitude);

		mMap.addMarker(new MarkerOptions().position(point).title("GoogleMap")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_ico))); // 设置标签
																						
		// Centers on the point at zoom 13.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point,// 设置定位经纬度
				13);
		mMap.animateCamera(cameraUpdate);// 动画移动到该位置
	}

	/**
	 * Blocks the calling thread for 280 ms with the heartbeat paused, then returns whatever count
	 * the reply has stored by then. A late reply leaves the previous value in place.
	 */
	public int GetWayPointCount() {	 
		AeeApplication.getInstance().isHeart = false;
		FlightCMD.getInstance().GetTaskCount();
		try {
			TimeUnit.MILLISECONDS.sleep(280);
 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AeeApplication.getInstance().isHeart = true;
		return AeeApplication.getInstance().iTaskCount;
	}

	private void CheckWayPoints() {
		AeeApplication.getInstance().isHeart = false;

		try {
			FlightCMD.getInstance().GetTaskCount();
			TimeUnit.MILLISECONDS.sleep(280);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AeeApplication.getInstance().isHeart = true;

	}

	/**
	 * The value is stored as "latitude,longitude". A missing or empty value returns null, and text
	 * that does not split into two numbers throws.
	 */
	public static LatLng GetHomeLatLng() {
		LatLng homeLatLng = null;
		String HomeLatLng = SharedPreferencesUtil
				.getString("HomeLatLng");

		if (!TextUtils.isEmpty(HomeLatLng)) {
			double latitude = Double.parseDouble(HomeLatLng.split(",")[0]);
			double longitude = Double.parseDouble(HomeLatLng.split(",")[1]);

			homeLatLng = new LatLng(latitude, longitude);
		}
		return homeLatLng;
	}

	/**
	 * 把GPS坐标转换为GCJ-02坐标
	 */
	public static LatLng GPSToGCJ02(LatLng latLng) {
		// A null input returns null; otherwise the point is converted from WGS-84 to GCJ-02.
		if (latLng == null)
			return null;

		double latitude = latLng.latitude;
		double longitude = latLng.longitude;
		AeeApplication.getInstance();
		WGSPointer w2gPointer = new WGSPointer(latitude, longitude);
		GCJPointer gcjPointer = w2gPointer.toGCJPointer();

		return new LatLng(gcjPointer.getLatitude(),
				gcjPointer.getLongitude());

	}

	public LatLng GCJ02ToGPS(LatLng latLng) {
		// A null input returns null; otherwise the point is converted from GCJ-02 back to WGS-84.
		if (latLng == null)
			return null;

		double latitude = latLng.latitude;
		double longitude = latLng.longitude;
		AeeApplication.getInstance();
		GCJPointer g2wPointer = new GCJPointer(latitude, longitude);
		WGSPointer wgsPointer = g2wPointer.toWGSPointer();
		return new LatLng(wgsPointer.getLatitude(),
				wgsPointer.getLongitude());

	}

	private int iCurTask;

	public boolean bSendTask;

	List<MapWayPoint> mapWayPoint;
	public int iTaskCount;
	private int dLwaypoint;
	private boolean isRunMap = false;

	public void DownloadMap() {

		// Guards against a second download starting while the worker thread is still running; the
		// worker clears the flag on every exit path that is shown.
		if (isRunMap) {
			return;
		}

		int iMapTaskCount = AeeApplication.getInstance().iTaskCount;

		// 检查下航点个数
		CheckWayPoints();

		mMap.clear();

		mapWayPoint.clear();

		// Counts of 0 or 1, and counts of 100 or more, are treated as no waypoints. The toast and
		// progress maximum use the count minus one, so a count of 5 shows 4.
		if (AeeApplication.getInstance().iTaskCount > 1
				&& AeeApplication.getInstance().iTaskCount < 100) {
			ToastUtil.showInfoCenter(
					getString(R.string.waypoint_num)
							+ (AeeApplication.getInstance().iTaskCount - 1),
					true);
			iMapTaskCount = AeeApplication.getInstance().iTaskCount;

			if (mProgress == null
					|| (mProgress != null && !mProgress.isShowing())) {
				progressDialog(
						AeeApplication.getInstance().iTaskCount - 1,
						getString(R.string.waypoint_downloads));
			}

			new Thread(new Runnable() {

				@Override
				public void run() {

					isRunMap = true;

					BitmapFactory.decodeResource(
							getResources(), R.drawable.aeemark);

					// The heartbeat is paused for the whole download so that only seq requests and
					// their replies use the link; it is turned back on after the loop.
					AeeApplication.getInstance().isHeart = false;

					mapWayPoint.clear();

					for (int i = 0; i < AeeApplication.getInstance().iTaskCount; i++) {

						try {
							FlightCMD.getInstance().GetSeq(i);
							TimeUnit.MILLISECONDS.sleep(280);
						} catch (InterruptedException e) {
							e.printStackTrace();
							mProgress.cancel();
						}
						// 等待当前航点返回，未返回则重新请求
						while (true) {

							try {
								TimeUnit.MILLISECONDS.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (iCurTask == i) {
								break;
							}

							FlightCMD.getInstance().GetSeq(i);
							try {
								TimeUnit.MILLISECONDS.sleep(30);
								FlightCMD.getInstance().GetSeq(i);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						mProgress.setProgress(i);
					}
					AeeApplication.getInstance().isHeart = true;
					Logdb.v("test",
							"20170113-----------------读取航点完成");

					// Fewer stored task records than the reported count means the download was
					// incomplete. The first time, it retries the whole download once after 500 ms
					// with dLwaypoint set to 1; a second incomplete attempt shows the failure
					// toast and resets the flag.
					if (AeeApplication.getInstance().lstTaskInfo.size() < AeeApplication
							.getInstance().iTaskCount) {

						if (dLwaypoint == 1) {
							ToastUtil.showInfo(R.string.failed, true);
							dLwaypoint = 0;
							mProgress.cancel();
						} else {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {

									Log.i("AEE", "重新获取航点");
									dLwaypoint = 1;
									DownloadMap();

								}
							}, 500);
						}

						bSendTask = true;
						isRunMap = false;
						return;
					}

					// Results are handed on only when the last seq received is the final index,
					// e.g. iTaskCount 5 needs iCurTask 4.
					if (iCurTask + 1 == AeeApplication.getInstance().iTaskCount) {

						int temp = AeeApplication.getInstance().iTaskCount;

						Logdb.v("test",
								"20170113-----------------生成数据");

						SendMapMsg(36868, mapWayPoint, iCurTask);

						Logdb.v(
								"test",
								"20170113-----------------生成数据结束 iCurTask="
										+ iCurTask);
						Logdb.v("test",
								"20170113----------------绘图结束");

						bSendTask = true;

					}

					isRunMap = false;
					mProgress.cancel();
				}

			}).start();

		} else {
			ToastUtil.showInfoCenter(getString(R.string.waypoint_num) + "0",
					true);
		}

	}
}
