/*
 * Lists the Baidu offline map cities and lets the user start, pause or delete their downloads.
 * onCreate builds the views, starts location and the offline map engine, then loads the city tree
 * on a worker thread. That tree, held in provinces, is read by the hot city list, the name search,
 * progress updates, deletion and the current-city lookup. Worker threads fill plain lists, and the
 * what codes 0 to 3 sent to mHandler choose which adapter or row handleMessage repaints. The first
 * usable location fix picks the current city, and the location client is then stopped.
 */
package com.norveto.zone.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.adapter.HotCityAdapter;
import com.norveto.zone.adapter.ProvinceExpandableListAdapter;
import com.norveto.zone.bean.OfflineMapCityBean;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.widget.ExpandableListViewForScrollView;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Two panels share the screen: allLayout (current city, hot cities, city tree and search) starts
 * visible, and downLoadLayout starts gone.
 */
public class DownLoadOfflineMaps extends BaseActivity {
	protected static final String TAG = "DownLoadOfflineMaps";

	private ListView hotCityList;

	private HotCityAdapter hotCityAdapter;

	/**
	 * Backing list for hotCityAdapter, filled in initData by matching the SDK hot list against
	 * provinces.
	 */
	private List<OfflineMapCityBean> hotCitys;

	private ListView downLoadCityList;

	/**
	 * Backing list for downLoadCitysAdapter; reFreshdownLoadCityList rebuilds it from provinces.
	 */
	private ArrayList<OfflineMapCityBean> downLoadCitys;

	private HotCityAdapter downLoadCitysAdapter;

	private TextView currentCity;

	private TextView currentCityProgress;

	private ImageView currentCityDownload;

	private ProvinceExpandableListAdapter provinceExpandableListAdapter;

	/**
	 * Top-level groups of the city tree. A group with children has isProvince true; a group
	 * without children is a city that is downloaded by clicking the group itself.
	 */
	private List<OfflineMapCityBean> provinces;

	/**
	 * Bean for the current city, set from a location fix or from the application's stored city
	 * code; it stays null until one of them matches an entry in provinces.
	 */
	private OfflineMapCityBean myCity;

	private ExpandableListViewForScrollView allCityExpandableList;

	private ImageView mIvBack;

	private EditText searchCity;

	private ExpandableListView searchCityList;

	private ProvinceExpandableListAdapter searchCitysAdapter;

	/**
	 * Backing list for searchCitysAdapter, replaced by update on every search result.
	 */
	private List<OfflineMapCityBean> searchCitys;

	private View allLayout;

	// WiFi自动下载设置
	private TextView wifiAutoDownload;

	private View downLoadLayout;

	// 定位
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Only the first non-null fix is handled; later fixes only refresh the application's stored
	 * location.
	 */
	public boolean isFirstLoc = true;// 是否首次定位
	private MKOfflineMap mOfflineMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_offlienmaps);
		initAllLayoutView();
		// initOfflineMap must run before initData, because initData's worker thread reads
		// mOfflineMap.
		initDownLoad();
		// Location starts before the city tree is loaded, so an early fix can find no match in
		// provinces; initData then falls back to the stored city code.
		initLocClient();
		initOfflineMap();
		initData();
	}

	private void initAllLayoutView() {
		allLayout = findViewById(R.id.layout_all);
		downLoadLayout = findViewById(R.id.scrollView_download);
		allLayout.setVisibility(View.VISIBLE);
		downLoadLayout.setVisibility(View.GONE);
		// The current-city row reuses a list item layout, with title, itemCount and chevron
		// showing name, progress and the download icon.
		View view = findViewById(R.id.current_city);
		view.setBackgroundResource(R.drawable.background_view_rounded_single);
		view.setPadding(20, 0, 20, 0);
		currentCity = (TextView) view.findViewById(R.id.title);
		currentCity.setText(R.string.loding_location);
		currentCityProgress = (TextView) view.findViewById(R.id.itemCount);
		currentCityDownload = (ImageView) view.findViewById(R.id.chevron);
		// Clicks reach onClick, which toggles the download of myCity.
		view.setOnClickListener(this);

		hotCityList = (ListView) findViewById(R.id.hotCityList);
		allCityExpandableList = (ExpandableListViewForScrollView) findViewById(R.id.expandableListView1);
		allCityExpandableList.setGroupIndicator(null);

		hotCitys = new ArrayList<OfflineMapCityBean>();
		hotCityAdapter = new HotCityAdapter(this, hotCitys);
		hotCityList.setAdapter(hotCityAdapter);
		hotCityList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OfflineMapCityBean city = hotCitys.get(position);
						onClickDownLoad(city);
					}
				});

		provinces = new ArrayList<OfflineMapCityBean>();
		provinceExpandableListAdapter = new ProvinceExpandableListAdapter(this,
				provinces);
		allCityExpandableList.setAdapter(provinceExpandableListAdapter);
		allCityExpandableList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							long id) {
						OfflineMapCityBean province = provinces
								.get(groupPosition);
						// A childless group is a single city, so clicking it downloads that city.
						// Returning false still lets the list expand or collapse the group as
						// usual.
						if (!province.isProvince()) {
							// 地级市
							onClickDownLoad(province);
						}
						return false;
					}
				});
		allCityExpandableList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							int childPosition,
							long id) {
						OfflineMapCityBean province = provinces
								.get(groupPosition);
						// In province groups, child 0 is the whole-province entry built in
						// initData with the province's own cityID. Clicking it downloads the
						// entire province; the other children are its cities.
						List<OfflineMapCityBean> citys = province.getCitys();
						if (citys != null && citys.size() > 0) {
							OfflineMapCityBean city = citys.get(childPosition);
							onClickDownLoad(city);
						}
						// Returning true marks the child click as handled.
						return true;
					}
				});

		searchCity = (EditText) findViewById(R.id.searchCity);
		searchCityList = (ExpandableListView) findViewById(R.id.searchCityList);
		searchCityList.setGroupIndicator(null);
		searchCitys = new ArrayList<OfflineMapCityBean>();
		searchCitysAdapter = new ProvinceExpandableListAdapter(this,
				searchCitys);
		searchCityList.setAdapter(searchCitysAdapter);
		searchCityList.setVisibility(View.GONE);
		searchCityList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							long id) {
						OfflineMapCityBean province = searchCitys
								.get(groupPosition);
						// Search results use the same group layout as the full tree, so a matched
						// city without children downloads directly.
						if (!province.isProvince()) {
							// 地级市
							onClickDownLoad(province);
						}
						return false;
					}
				});
		searchCityList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							int childPosition,
							long id) {
						OfflineMapCityBean province = searchCitys
								.get(groupPosition);
						List<OfflineMapCityBean> citys = province.getCitys();
						if (citys != null && citys.size() > 0) {
							OfflineMapCityBean city = citys.get(childPosition);
							onClickDownLoad(city);
						}
						return true;
					}
				});

		// 输入时在后台线程中过滤城市列表
		searchCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(final CharSequence newText,
					int start,
					int before,
					int count) {
				// Each keystroke starts its own thread. Every posted step compares its query with
				// the current text and drops stale work. For example, if the thread for "be"
				// finishes after the user has typed "bei", its results are discarded.
				final String query = newText == null ? "" : newText.toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (query.length() != 0) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!query.equals(searchCity.getText().toString())) {
										return;
									}
									// Hides the tree's scroll view and shows the result list
									// before filtering has finished.
									allLayout.findViewById(R.id.scrollView)
											.setVisibility(View.INVISIBLE);
									searchCityList
											.setVisibility(View.VISIBLE);
								}
							});
							// Filtering walks provinces off the UI thread; only the result is
							// handed back to the UI thread.
							final List<OfflineMapCityBean> searchCityForName = OfflineMapCityBean
									.getCitysForName(
											query,
											provinces);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (query.equals(searchCity.getText().toString())) {
										update(searchCityForName);
									}
								}
							});
						} else {
							// Empty text clears the results and restores the full tree.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!query.equals(searchCity.getText().toString())) {
										return;
									}
									update(null);
									allLayout.findViewById(R.id.scrollView)
											.setVisibility(View.VISIBLE);
									searchCityList.setVisibility(View.GONE);
								}
							});
						}
					}
				}).start();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mIvBack = (ImageView) findViewById(R.id.iv_settingback);
		mIvBack.setOnClickListener(this);
	}

	/**
	 * Runs on the UI thread through posted runnables. It empties the list, then refills it,
	 * sending message 3 after each step; a null argument leaves the list empty.
	 */
	private void update(List<OfflineMapCityBean> searchCityForName) {
		searchCitys.clear();
		mHandler.sendEmptyMessage(3);
		if (searchCitys != null && searchCityForName != null) {
			searchCitys.addAll(searchCityForName);
		}
		mHandler.sendEmptyMessage(3);
	}

	public void initDownLoad() {
		downLoadCityList = (ListView) findViewById(R.id.downLoadCityList);
		downLoadCitys = new ArrayList<OfflineMapCityBean>();
		downLoadCitysAdapter = new HotCityAdapter(this, downLoadCitys);
		downLoadCityList.setAdapter(downLoadCitysAdapter);
		downLoadCityList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		downLoadCityList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Long-pressing a downloaded city asks for confirmation before its package
						// is deleted; returning false leaves the long press unconsumed.
						showMessageDialog(getString(R.string.download_warning),
								downLoadCitys.get(position));
						return false;
					}
				});
	}

	/**
	 * 确认删除对话框
	 * 
	 * @param message
	 * @param city
	 */
	private void showMessageDialog(String message, final OfflineMapCityBean city) {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this,
				false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(message);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {

			@Override
			public void onConfirmBtnClick() {
				// Deletes the package, then resets the matching bean in provinces to progress 0,
				// so the rebuilt download list no longer has the bean's progress from before the
				// delete.
				mOfflineMap.remove(city.getCityCode());
				OfflineMapCityBean offlineMapCityBeanByCityCode = OfflineMapCityBean
						.getOfflineMapCityBeanByCityCode(
								city.getCityCode(),
								provinces);
				offlineMapCityBeanByCityCode.setProgress(0);
				reFreshdownLoadCityList();
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Derives the downloaded cities from provinces on a worker thread, then clears and refills
	 * downLoadCitys, sending message 2 after each change so the list adapter redraws.
	 */
	public void reFreshdownLoadCityList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<OfflineMapCityBean> newDownLoadCitys = OfflineMapCityBean
						.getAllDownloadCitys(provinces);
				downLoadCitys.clear();
				mHandler.sendEmptyMessage(2);
				downLoadCitys.addAll(newDownLoadCitys);
				mHandler.sendEmptyMessage(2);
			}

		}).start();

	}

	/**
	 * Toggles a city's download. Null (for example, myCity before it is found) and finished cities
	 * at progress 100 are ignored.
	 */
	public void onClickDownLoad(OfflineMapCityBean city) {
		if (city == null) {
			return;
		}
		if (city.getProgress() == 100) {
			return;
		}
		int cityCode = city.getCityCode();
		switch (city.getFlag()) {
			// A paused city restarts; a downloading city pauses; any other flag starts a fresh
			// download. The flag changes whatever start returns, and that result is only logged.
			case PAUSE:
				boolean start = mOfflineMap.start(cityCode);
				city.setFlag(OfflineMapCityBean.Flag.DOWNLOADING);
				Logdb.d(TAG, "success111 = " + start);
				break;
			case DOWNLOADING:
				mOfflineMap.pause(cityCode);
				city.setFlag(OfflineMapCityBean.Flag.PAUSE);
				break;
			default:
				start = mOfflineMap.start(cityCode);
				city.setFlag(OfflineMapCityBean.Flag.DOWNLOADING);
				Logdb.d(TAG, "success222 = " + start);
		}
		// Message 1 redraws the hot list, the city tree and the current-city row with the new
		// flag.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 初始化定位
	 */
	private void initLocClient() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// GPS on, address requested so getCity and getCityCode can be filled, bd09ll coordinates,
		// and a fix every 1000 ms until the client is stopped.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void initOfflineMap() {
		mOfflineMap = new MKOfflineMap();
		// The listener receives SDK download events; only TYPE_DOWNLOAD_UPDATE changes state.
		boolean success = mOfflineMap.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, final int id) {
				switch (type) {
					case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
						// Reads the progress record for the city id, then copies it into provinces
						// on a worker thread (flag false) and redraws with message 1.
						final MKOLUpdateElement update = mOfflineMap.getUpdateInfo(id);
						Logdb.d("20150419", update.cityName + " ," + update.ratio);
						new Thread(new Runnable() {

							@Override
							public void run() {
								OfflineMapCityBean.updateProgress(false, update, provinces);
								mHandler.sendEmptyMessage(1);
							}
						}).start();

						break;
					// 有新离线地图安装
					case MKOfflineMap.TYPE_NEW_OFFLINE:
						Logdb.d("20150419", "TYPE_NEW_OFFLINE");

						break;
					// 版本更新提示
					case MKOfflineMap.TYPE_VER_UPDATE:
						Logdb.d("20150419", "TYPE_VER_UPDATE");
						break;
					default:
						break;
				}
				Logdb.d("20150419", "onGetOfflineMapState");
			}

		});
		Logdb.d(TAG, "success = " + success);

		// Imports offline map packages into the SDK; only the returned count is used, for logging.
		int importNum = mOfflineMap.importOfflineData();
		Logdb.d("20150429", "离线地图包导入个数：" + importNum);

	}

	/**
	 * Reads the map data on a worker thread and fills the lists on the UI thread. provinces must
	 * be filled first, because getHotCity,
	 * updateProgress and the myCity lookup all search it.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 热门城市
				ArrayList<MKOLSearchRecord> hotCity = mOfflineMap.getHotCityList();
				// 热门城市
				final List<OfflineMapCityBean> hotOfflineMapCitys = new ArrayList<OfflineMapCityBean>();

				for (MKOLSearchRecord record : hotCity) {
					Logdb.d(TAG, "热门城市：" + record.cityName + " ," + record.cityID);
					// Hot city labels are the name, a tab, then the formatted package size.
					OfflineMapCityBean hotCityBean = new OfflineMapCityBean(record.cityName
							+ "\t"
							+ AeeApplication
									.getInstance().getformatMB(record.size),
							record.cityID, 0);
					hotOfflineMapCitys.add(hotCityBean);
				}

				// 所有地图
				final List<OfflineMapCityBean> allOfflineMapCitys = new ArrayList<OfflineMapCityBean>();
				ArrayList<MKOLSearchRecord> allCitys = mOfflineMap.getOfflineCityList();
				for (MKOLSearchRecord province : allCitys) {
					Logdb.d(TAG, "所有省：" + province.cityName + " ," + province.cityID);
					ArrayList<MKOLSearchRecord> childCities = province.childCities;
					OfflineMapCityBean base;
					// Records of cityType 0 or 2 show their size in the label; other types show
					// the name only.
					if ((province.cityType == 2) || (province.cityType == 0)) {
						base = new OfflineMapCityBean(province.cityName
								+ "\t"
								+ AeeApplication.getInstance().getformatMB(province.size),
								province.cityID, 0);
					} else {
						base = new OfflineMapCityBean(province.cityName, province.cityID, 0);
					}
					// Records without child cities stay ordinary groups with no children.
					if (childCities == null || childCities.size() <= 0) {

					} else {
						base.setProvince(true);
						List<OfflineMapCityBean> citys = new ArrayList<OfflineMapCityBean>();
						// Extra first child: the province name plus the all_province string,
						// carrying the province's own id and size.
						citys.add(new OfflineMapCityBean(province.cityName
								+ getResources().getString(
										R.string.all_province)
								+ "\t"
								+ AeeApplication
										.getInstance().getformatMB(province.size),
								province.cityID, 0));
						for (MKOLSearchRecord city : childCities) {
							OfflineMapCityBean cityBase = new OfflineMapCityBean(city.cityName
									+ "\t"
									+ AeeApplication
											.getInstance().getformatMB(city.size),
									city.cityID, 0);
							citys.add(cityBase);

						}
						base.setCitys(citys);
					}
					allOfflineMapCitys.add(base);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// provinces is filled on the UI thread, before the first redraw and before
						// the other lookups below.
						provinces.addAll(allOfflineMapCitys);
						// Message 1 repaints once the city tree exists and again at the end with hot
						// cities, progress and myCity.
						mHandler.sendEmptyMessage(1);
						hotCitys.addAll(OfflineMapCityBean.getHotCity(
								provinces,
								hotOfflineMapCitys));

						// 正在下载
						ArrayList<MKOLUpdateElement> allUpdateInfo = mOfflineMap
								.getAllUpdateInfo();
						if (allUpdateInfo != null) {
							for (MKOLUpdateElement updateElement : allUpdateInfo) {
								// Restores the progress of downloads that already exist (flag
								// true), so beans reopen with their saved state.
								OfflineMapCityBean.updateProgress(true, updateElement, provinces);
							}
						}
						// A location fix may already have set myCity; otherwise the application's
						// stored city code is used.
						if (myCity == null) {
							myCity = OfflineMapCityBean.getOfflineMapCityBeanByCityCode(
									AeeApplication
											.getInstance()
											.getCityCode(),
									provinces);
						}
						mHandler.sendEmptyMessage(1);
					}
				});
			}
		}).start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logdb.v("test", "20160815---------MyLocationListenner " + "isFirstLoc " + isFirstLoc
					+ "");
			if (location == null) {
				return;
			}
			// Each non-null fix replaces the location held by the application.
			AeeApplication.getInstance().location = location;
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				Logdb.d(TAG, "当前城市：" + location.getCity() + " ," + location.getCityCode());
				if (location.getCityCode() != null) {
					// Stores the position as "latitude,longitude,cityCode,city" under the
					// "LatLong" key.
					SharedPreferencesUtil.putString("LatLong",
							location.getLatitude() + "," + location.getLongitude()
									+ "," + location.getCityCode() + "," + location.getCity());
					// The string city code is parsed to an int. If provinces is not loaded yet,
					// myCity stays null and the client keeps running, but later fixes skip this
					// branch because isFirstLoc is already false.
					myCity = OfflineMapCityBean.getOfflineMapCityBeanByCityCode(
							Integer.parseInt(location.getCityCode()),
							provinces);
					if (myCity != null) {
						mHandler.sendEmptyMessage(0);
						// Location stops only once the current city has been matched and shown
						// with message 0.
						mLocClient.stop();
					}
				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the offline map engine before the activity is torn
		// down.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (mOfflineMap != null) {
			mOfflineMap.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.current_city:
				onClickDownLoad(myCity);
				break;
			case R.id.iv_settingback:
				finish();
				break;
			default:
				break;
		}
		// BaseActivity also receives every click after the local handling.
		super.onClick(v);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// 0 only redraws the current-city row; 1 also redraws the hot list and the tree; 2
			// redraws the download list; 3 redraws the search results.
			case 0:
				if (myCity != null) {
					currentCity.setText(myCity.getCityName());
					HotCityAdapter.showInfo(myCity, currentCityProgress, currentCityDownload);
				}
				break;
			case 1:
				hotCityAdapter.notifyDataSetChanged();
				provinceExpandableListAdapter.notifyDataSetChanged();
				if (myCity != null) {
					currentCity.setText(myCity.getCityName());
					HotCityAdapter.showInfo(myCity, currentCityProgress, currentCityDownload);
				}
				break;
			case 2:
				downLoadCitysAdapter.notifyDataSetChanged();
				break;
			case 3:
				searchCitysAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
		return super.handleMessage(msg);
	}

}
