/*
 * Drives a two-pane drone and camera settings screen: tapping a left row opens a choice list or a
 * fragment on the right, or sends a command directly. Rows are filled from AeeApplication's cached
 * FlightSettings and camera state, from SharedPreferences, and from FlightPara and CameraState
 * messages that reach SettingsHandler while the screen is resumed. Writes go through FlightCMD and
 * are resent until the shared bCameraStateRefreshed or bFlightParaRev flag turns true, with
 * isHeart cleared meanwhile. onResume registers the handler and starts a ReadThread that reloads
 * parameters and refreshes the rows; onPause unregisters the handler.
 */
package com.norveto.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.CameraData;
import com.norveto.zone.bean.CameraState;
import com.norveto.zone.bean.FlightPara;
import com.norveto.zone.fragment.BaseFragment;
import com.norveto.zone.fragment.FragmentFactory;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.Hex;
import com.norveto.zone.utils.Logdb;
import com.norveto.zone.utils.SharedPreferencesUtil;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.SettingsItemViewWithArrow;
import com.norveto.zone.widget.SettingsItemViewWithToggle;
import com.norveto.zone.service.WifiManageClass;
import com.zcw.togglebutton.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the fragment refresh callback so right-pane fragments can hand an entered value back
 * through onRefresh, keyed by the same number the fragment was created with in
 * setLeftFragmentContent.
 */
public class AeeDroneSettingActivity extends BaseActivity implements BaseFragment.OnRefreshLeftContentListener {
	private static final String TAG = "AeeDroneSettingActivity";
	/**
	 * Background loader; a new instance is created and started on every onResume.
	 */
	ReadThread			rthread;
	private Handler handler;
	
	/**
	 * Adapter for the right-hand choice list. It reads item_data, so item_data must be replaced
	 * before notifyDataSetChanged is called.
	 */
	private RightContentAdapter				mAdapter;

	private ImageView						mIv_dronesetting;//左侧返回按钮
	private SettingsItemViewWithArrow		mItem_controlsele,mItem_flyMode;//控制通道选择、飞行模式
	private SettingsItemViewWithArrow		mItem_imu;//水平校准
	private SettingsItemViewWithArrow		mItem_compass;//罗盘中心校准
	private SettingsItemViewWithToggle		mItem_novice;//新手模式开关
	/**
	 * Shows FS_BATT_ENABLE, which is held 1-based in FlightSettings and shown 0-based from the
	 * low_power_action array.
	 */
	private SettingsItemViewWithArrow		mItem_lowBatteryBack;//低压返航阈值
	/**
	 * limitHigh shows FENCE_ALT_MAX as stored; backHigh shows RTL_ALT divided by 100.
	 */
	private SettingsItemViewWithArrow		mItem_limitHigh,mItem_backHigh;//限高、返航高度
	private SettingsItemViewWithToggle		mItem_limitspace_switch;//限远开关
	private SettingsItemViewWithArrow		mItem_limitspace;//限远
	
	/**
	 * Shows CIRCLE_RADIUS divided by 100; versionCompatibility decides whether it is visible.
	 */
	private SettingsItemViewWithArrow		mItem_followmelimit;//跟随最大距离
	/**
	 * Shows FM_MODE_SELECT through the follow_me_guide array and shares the firmware gate with
	 * mItem_followmelimit.
	 */
	private SettingsItemViewWithArrow		mItem_flyguide;
	/**
	 * Shows FS_THR_ENABLE, stored as 1 to 3 and shown from outof_control_action one position
	 * lower.
	 */
	private SettingsItemViewWithArrow		mItem_setting_outofcontrol;
	private SettingsItemViewWithArrow		mItem_drone_version;

	/**
	 * Shows the stick layout that CheckControlMode derives from the four RCMAP channel values.
	 */
	private SettingsItemViewWithArrow		mItem_rockerMode;//遥控器模式
	private SettingsItemViewWithArrow		mItem_controllDiy;//手动控制定制
	private SettingsItemViewWithArrow		mItem_remotecontroll;//遥控器固件更新
	
	private SettingsItemViewWithArrow		mItem_cloudplatform;//云台速度
	
	private SettingsItemViewWithArrow		mItem_batteryBaseInfo;//电池基本信息
	private SettingsItemViewWithArrow		mItem_alarm;//电池报警设置
	private SettingsItemViewWithArrow		mItem_batterysetting;//电池校准、kv
	
	private SettingsItemViewWithArrow		mItem_videoResolutions;//录像分辨率
	private SettingsItemViewWithArrow		mItem_view;//视场角
	private SettingsItemViewWithArrow		mItem_bitRate;//视频码流
	private SettingsItemViewWithToggle		mItem_showTime;//时间水印开关
	private SettingsItemViewWithArrow		mItem_burst;//连拍
	private SettingsItemViewWithArrow		mItem_interval;//定时拍摄
	private SettingsItemViewWithArrow		mItem_photoResolutions;//拍照分辨率
	private SettingsItemViewWithArrow		mItem_videoOutMode;//视频输出模式
	private SettingsItemViewWithArrow		mItem_nesignation;//恢复出厂设置
	private SettingsItemViewWithArrow		mItem_format;//格式化SD卡
	private SettingsItemViewWithArrow		mItem_version;//固件版本
	private SettingsItemViewWithArrow		mItem_settime,mItem_wifinfo,mItem_dateformat;

	private SettingsItemViewWithArrow		mItem_mapRail;//地图选择
	private SettingsItemViewWithToggle		mItem_noviceGuid;// 新手指引
	private SettingsItemViewWithToggle		mItem_autoMatic;// 自动波门开关
	private SettingsItemViewWithToggle		mItem_hook;// 钩子开关
	private SettingsItemViewWithToggle      mItem_flow_switch,mItem_led_switch,mItem_overwrite;
	
	/**
	 * Right pane that holds a FragmentFactory fragment. onClick hides both it and
	 * mRight_contentList before deciding which of them to show.
	 */
	private FrameLayout						mRight_contentFragment;//右侧手动调节fragment
	private LinearLayout					mRight_contentList;
	private ListView						mRight_listView; //右侧列表
	private TextView						mListTitle;//右侧列表标题
	private FragmentManager					manager;
	/**
	 * View id of the row whose choice list is open. onItemClick switches on it to route a tapped
	 * position; it is -1 until a list row is opened.
	 */
	private int 							itemFlag = -1;
	/**
	 * Right-list position that the adapter paints as pressed. Every left-row click resets it to
	 * -1.
	 */
	private int                             listViewItemIndex = -1;
	/**
	 * Left rows currently highlighted. onClick, hideSelectedlistView and the toggle handlers reset
	 * the background of the first entry and then empty the list.
	 */
	private List<RelativeLayout> selectedItem_list = new ArrayList<RelativeLayout>();
	/**
	 * Right-list row view highlighted by the last tap. At most one is kept, because each tap
	 * clears the previous one first.
	 */
	private List<View> selectedlistView_item = new ArrayList<View>();
	
	/**
	 * Latest CameraState received by SettingsHandler; initData sets a blank one until the first
	 * update arrives.
	 */
	private CameraState cs;

	/**
	 * Toggles found inside their settings rows. Each one gets its own change listener in
	 * initListener.
	 */
	private ToggleButton           tbnovice,tbspace,tbled,tbflow, tbshowtime,tbgear,tbhook,tboverwrite;
    /**
     * Choices shown in the right list. setLeftListContent and setitemdate replace it, and
     * onItemClick indexes it by the tapped position.
     */
    private String[]				item_data = {};
	/**
	 * Raw touch-down point, compared against the touch-up point in onTouchEvent.
	 */
	private float					downX,downY;
	/**
	 * Only read in this class. While it is 0, the NTSC resolution names are listed for the video
	 * resolution row.
	 */
	private int                     iVideoStandard= 0;
	private boolean                 isRecord;
	
	// 新手模式设置
	private boolean bNewUserMode = true;
	/**
	 * Mirrors the fence toggle, as bNewUserMode mirrors the novice toggle. The listeners use both
	 * to put a toggle back when a change is refused, and novice mode blocks fence edits.
	 */
	private boolean bLimitSpace = true;
	/**
	 * Pause in milliseconds between resends in SendCommand and ReadParaFromDevice, and before the
	 * camera read in ReadThread.
	 */
	private static final int MAX_TIMEOUT = 288;
    
	/**
	 * Maps a video resolution list position to the camera's resolution code. Position 0 gives code
	 * 1, position 3 gives code 2, and position 9 gives code 10.
	 */
	int[] AryResolution = new int[]{1,5,6,2,3,4,7,8,9,10};
	/**
	 * Low and critical battery values read from FS_LOW_BATT and FS_CRITICAL_BATT. ReadFlightPara,
	 * SettingsHandler and the alarm row update them.
	 */
	int iLowBatt1 = 0;
	int iLowBatt2 = 0;
	/**
	 * Camera firmware text. SettingsHandler rebuilds it on camera updates until it is at least
	 * four characters long.
	 */
	private String strVer = "";
	/**
	 * Last date style sent from the list. It starts at -1 so the first choice made always redraws
	 * the date row.
	 */
	private int iDateType = -1;

	/**
	 * The order matters: initView finds the rows, initData attaches the adapter, initListener
	 * needs the toggles found by initView, and initActionData builds the arrays that onStart's
	 * ReadCameraPara walks. bAutoGetCameraInfo is set here and cleared in onPause.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aeedrones_setting);
		AeeApplication.getInstance().bAutoGetCameraInfo = true;
		// Created here so the toggle and list handlers can fill camSetting before any camera
		// command has been sent.
		if( camSetting == null ) camSetting = new CameraData();
		initView();
		initData();
		initListener();
		initActionData();
		Logdb.v("test", "20161026---------AeeDroneSettingActivity onCreate");
	}

	/**
	 * Fills the rows from stored camera positions first. ReadFlightPara then overwrites the four
	 * flight rows at aryArrow positions 7 to 10 with values from FlightSettings, and the firmware
	 * gate is applied last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ReadCameraPara();
		RefreshResolution(iVideoStandard);
		ReadFlightPara();
		mItem_drone_version.setRightText(AeeApplication.getInstance().strDroneVer);
		versionCompatibility();
	}
	
	/**
	 * A negative position, or one of 10 or more, gives 0 instead of a code. For example,
	 * GetResolutionIdx(3) returns AryResolution[3], which is 2.
	 */
	private int GetResolutionIdx( int Idx )
	{
	   if( Idx < 0 || Idx >= 10 ) return 0;
	   return AryResolution[Idx];
	}
	
	/**
	 * Returns the first FlightKey index whose name appears inside key, or -1 when none does. The
	 * result picks the case in SettingsHandler; -1 and unhandled indices such as 7, 8 and 13
	 * update nothing.
	 */
	private int GetFlightKeyIndex( String key )
	{
	   int index = -1;
	   for( int i=0; i< FlightKey.length; i++ )
	   {
		  if( key.contains(FlightKey[i]) )
		  {
			 index = i;
			 break;
		  }
	   }
	   return index;
	}
	
	/**
	 * Sends a camera command and waits for the state refresh. It sends once, pauses 188 ms, then
	 * resends up to three more times, 288 ms apart, while bCameraStateRefreshed stays false, so
	 * there are at most four sends. Callers read bCameraStateRefreshed afterwards to decide
	 * whether to show the success toast.
	 */
	private void SendCommand( CameraData action )
	{
		// Cleared before the connection checks, so after an early return the flag is still false
		// and callers show no success toast.
		AeeApplication.getInstance().bCameraStateRefreshed = false;
	    if( AeeApplication.getInstance().bConnectDrone == false ) return;
	    if( AeeApplication.getInstance().bHasCamera == false ) return;
    	// isHeart is false only from here to the end of the method; both early returns happen
    	// before it is cleared, so they never leave it false.
    	AeeApplication.getInstance().isHeart = false;
	    
        FlightCMD.getInstance().SendCameraCommand(action);
        try
        {
           // Gives the camera time to answer before the first check of the refresh flag.
           TimeUnit.MILLISECONDS.sleep(188);
        }catch( InterruptedException e ){ e.printStackTrace(); }
        
        int Nerr = 0;
        while( AeeApplication.getInstance().bCameraStateRefreshed == false  )
        {
           FlightCMD.getInstance().SendCameraCommand(action);
           Nerr++;
           if( Nerr > 2 ) break;
           try
           {
              TimeUnit.MILLISECONDS.sleep(MAX_TIMEOUT);
           }catch( InterruptedException e ){ e.printStackTrace(); }
        }
	    
	    AeeApplication.getInstance().isHeart = true;
	}
	
	/**
	 * Asks for confirmation first. On confirm, iFuc 1 builds a restore command and 2 a format
	 * command; any other value sends a CameraData with neither function set. The success toast
	 * appears only if the camera state refreshed, and a disconnected drone gives the failure toast
	 * without sending.
	 */
	private void ShowConfirmDialog( String strTitle, final int iFuc )
	{
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this,false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(strTitle);

		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			@Override
			public void onConfirmBtnClick() {
				CameraData action = new CameraData();
				if( iFuc == 1 )
				{
				   action.RestoreFunc();
				}else if( iFuc == 2 )
				{
				   action.FormatFunc();
				}
				if( AeeApplication.getInstance().bConnectDrone )
				{
				   SendCommand(action);
				   if( AeeApplication.getInstance().bCameraStateRefreshed ) ToastUtil.showInfo(R.string.set_success,true);
				}else{
				  ToastUtil.showInfo(R.string.failed,true);
				}
				dialog.dismiss();
			}

			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Runs on ReadThread, not the main thread. It requests camera state with CameraData(2) up to
	 * three times, 288 ms apart, and stops once bCameraStateRefreshed is set. After a further 250
	 * ms, if the state refreshed and a camera is present, it copies the values into
	 * SharedPreferences and posts toggle changes to the views.
	 */
	private void ReadParaFromDevice()
	{
	   camAction = new CameraData(2);
	   camAction.GetCameraState();
	   AeeApplication.getInstance().bCameraStateRefreshed = false;
	   AeeApplication.getInstance().isHeart = false;
	   // needCRC and lngCrcTime are reset together; SettingsHandler turns needCRC back on once
	   // more than 30 s have passed since lngCrcTime.
	   AeeApplication.getInstance().needCRC = false;
	   lngCrcTime = System.currentTimeMillis();
	   int Nerr = 0;
	   while( AeeApplication.getInstance().bCameraStateRefreshed == false )
	   {
		  FlightCMD.getInstance().SendCameraCommand(camAction);
		  try
          {
             TimeUnit.MILLISECONDS.sleep(MAX_TIMEOUT);
          }catch( InterruptedException e ){ e.printStackTrace(); }

		  if( AeeApplication.getInstance().bCameraStateRefreshed )
          {
             break;
          }
          Nerr++;
		  if( Nerr > 2 ) break;
	   }
	   AeeApplication.getInstance().isHeart = true;

       try
       {
          TimeUnit.MILLISECONDS.sleep(250);
       }catch( InterruptedException e ){ e.printStackTrace(); }
       // Both conditions are needed: without a refreshed state the cached camState would hold old
       // values, and without a camera there is nothing to copy.
       if( AeeApplication.getInstance().bCameraStateRefreshed && AeeApplication.getInstance().bHasCamera )
       {
          Logdb.v("test", "20170306--------------DateType="+AeeApplication.getInstance().camState.GetDataType());
          // Photo resolution, FOV and bitrate are stored as the camera's 0-based value plus one,
          // which GetKeyValue undoes. For example, FOV 2 is stored as 3 and read back as entry 2.
          int iSetValue = AeeApplication.getInstance().camState.GetPhotoResolution() + 1;
          int index = aryResId[3];
          SharedPreferencesUtil.putInt(aryKey[3], iSetValue);
          iSetValue = AeeApplication.getInstance().camState.GetVideoResolution();
          // Video resolution from the camera is a code from AryResolution, stored as its position
          // there plus one. 0 or an unknown code is stored as 1 so it reads back as the first entry.
          int iCode = iSetValue;
          // For example, camera code 5 sits at position 1 of AryResolution and is stored as 2,
          // which GetKeyValue turns back into list entry 1.
          iSetValue = 1;
          for( int i=0; i< AryResolution.length; i++ ) if( AryResolution[i] == iCode ) iSetValue = i + 1;
          index = aryResId[0];
          SharedPreferencesUtil.putInt(aryKey[0], iSetValue);
          iSetValue = AeeApplication.getInstance().camState.GetFov() + 1;
          index = aryResId[1];
          SharedPreferencesUtil.putInt(aryKey[1], iSetValue);
          iSetValue = AeeApplication.getInstance().camState.GetVideoBitrate() + 1;
          index = aryResId[2];
          SharedPreferencesUtil.putInt(aryKey[2], iSetValue);
          iSetValue = AeeApplication.getInstance().camState.GetVideoStamp( );
          Logdb.v("test", "20170306--------------GetVideoStamp="+iSetValue);
          if( iSetValue == 0 )
          {
             isVideoTime = 0;
             // The toggles are changed through post because this method runs off the main thread.
             // A stamp value other than 0 or 1 leaves the toggle as it is.
             tbshowtime.post(new Runnable() { public void run() { tbshowtime.setToggleOff(); } });
          }else if( iSetValue == 1 ) {
             isVideoTime = 1;
             tbshowtime.post(new Runnable() { public void run() { tbshowtime.setToggleOn(); } });
          }
          iSetValue = AeeApplication.getInstance().camState.GetPhotoStamp( );
          // The loop-recording value sets the overwrite toggle the same way: 0 off, 1 on, and
          // anything else unchanged.
          iSetValue = AeeApplication.getInstance().camState.GetVideoLoop( );
          if( iSetValue == 0 )
          {
             tboverwrite.post(new Runnable() { public void run() { tboverwrite.setToggleOff(); } });
          }else if( iSetValue == 1 ) {
             tboverwrite.post(new Runnable() { public void run() { tboverwrite.setToggleOn(); } });
          }
       }else{
          AeeApplication.getInstance().camState.GetTVMode();
       }
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		// IsRecord from the launching intent greys out and disables the camera rows further down
		// in this method.
		isRecord = getIntent().getBooleanExtra("IsRecord", false);
		System.out.println("isRecord--->"+isRecord);
		//主要调节部分
		mItem_controlsele 	= (SettingsItemViewWithArrow) findViewById(R.id.item_main_control);
		mItem_flyMode 		= (SettingsItemViewWithArrow) findViewById(R.id.item_flymode);
		mItem_imu 			= (SettingsItemViewWithArrow) findViewById(R.id.item_imu);
		mItem_compass 		= (SettingsItemViewWithArrow) findViewById(R.id.item_compass);
		mItem_novice 		= (SettingsItemViewWithToggle) findViewById(R.id.item_novice);
		mItem_lowBatteryBack= (SettingsItemViewWithArrow) findViewById(R.id.item_lowbatteryback);
		
		mItem_flyMode 		= (SettingsItemViewWithArrow) findViewById(R.id.item_flymode);
		mItem_limitHigh 	= (SettingsItemViewWithArrow) findViewById(R.id.item_limithigh);
		mItem_backHigh 		= (SettingsItemViewWithArrow) findViewById(R.id.item_backhigh);
		
		mItem_rockerMode 	= (SettingsItemViewWithArrow) findViewById(R.id.item_rockermode);
		mItem_controllDiy 	= (SettingsItemViewWithArrow) findViewById(R.id.item_controlldiy);
		mItem_remotecontroll= (SettingsItemViewWithArrow) findViewById(R.id.item_remotecontroll);
		
		mItem_cloudplatform = (SettingsItemViewWithArrow) findViewById(R.id.item_cloudplatform);
		
		
		mItem_batteryBaseInfo 	= (SettingsItemViewWithArrow) findViewById(R.id.item_baseinfo);
		mItem_alarm 			= (SettingsItemViewWithArrow) findViewById(R.id.item_alarm);
		mItem_batterysetting 	= (SettingsItemViewWithArrow) findViewById(R.id.item_batterysetting);
		
		mItem_videoResolutions 		= (SettingsItemViewWithArrow) findViewById(R.id.item_videotape_resolutions);
		mItem_view 					= (SettingsItemViewWithArrow) findViewById(R.id.item_view);
		mItem_bitRate 				= (SettingsItemViewWithArrow) findViewById(R.id.item_bitrate);
		mItem_showTime 				= (SettingsItemViewWithToggle) findViewById(R.id.item_showtime);
		mItem_burst 				= (SettingsItemViewWithArrow) findViewById(R.id.item_burst);
		mItem_interval 				= (SettingsItemViewWithArrow) findViewById(R.id.item_interval);
		mItem_photoResolutions 		= (SettingsItemViewWithArrow) findViewById(R.id.item_photo_resolutions);
		mItem_videoOutMode 			= (SettingsItemViewWithArrow) findViewById(R.id.item_videooutmode);
		mItem_nesignation 			= (SettingsItemViewWithArrow) findViewById(R.id.item_nesignation);
		mItem_format 				= (SettingsItemViewWithArrow) findViewById(R.id.item_format);
		
		mItem_version = (SettingsItemViewWithArrow) findViewById(R.id.item_version);

		mItem_mapRail 		= (SettingsItemViewWithArrow) findViewById(R.id.item_maprail);
		mItem_noviceGuid 	= (SettingsItemViewWithToggle) findViewById(R.id.item_noviceguid);
		mItem_autoMatic 	= (SettingsItemViewWithToggle) findViewById(R.id.item_automatic);
		mItem_hook 			= (SettingsItemViewWithToggle) findViewById(R.id.item_hook);
		
		mRight_contentFragment 	= (FrameLayout) findViewById(R.id.drone_setting_rightfragment);
		mRight_listView			= (ListView) findViewById(R.id.drone_right_list);
		mRight_contentList		= (LinearLayout) findViewById(R.id.right_listcontent);
		mListTitle				= (TextView) findViewById(R.id.tv_listTitle);
		// Gives the right list white dividers one pixel high between rows.
		mRight_listView.setDivider(new ColorDrawable(Color.WHITE));
		mRight_listView.setDividerHeight(1);
		
		mItem_wifinfo 		= (SettingsItemViewWithArrow) findViewById(R.id.item_wifinfo);
		mItem_dateformat	= (SettingsItemViewWithArrow) findViewById(R.id.item_datestyle);
		mItem_settime		= (SettingsItemViewWithArrow) findViewById(R.id.item_settime);
		mItem_limitspace_switch = (SettingsItemViewWithToggle) findViewById(R.id.item_limitspace_switch);
		mItem_limitspace = (SettingsItemViewWithArrow) findViewById(R.id.item_limitspace);
		
		mItem_setting_outofcontrol = (SettingsItemViewWithArrow) findViewById(R.id.item_thr_enable);
		
		mItem_led_switch = (SettingsItemViewWithToggle) findViewById(R.id.item_led_switch);
		mItem_flow_switch = (SettingsItemViewWithToggle) findViewById(R.id.item_flow_switch);
		mItem_overwrite   = (SettingsItemViewWithToggle) findViewById(R.id.item_overwrite);
		
		// Each toggle has the shared id toggle_item_setting, so it is looked up inside its own row
		// to get the right one.
		tbnovice = (ToggleButton)mItem_novice.findViewById(R.id.toggle_item_setting);
		tbspace = (ToggleButton)mItem_limitspace_switch.findViewById(R.id.toggle_item_setting);
		tbled = (ToggleButton)mItem_led_switch.findViewById(R.id.toggle_item_setting);
		tbflow = (ToggleButton)mItem_flow_switch.findViewById(R.id.toggle_item_setting);

		tbshowtime 		= (ToggleButton)mItem_showTime.findViewById(R.id.toggle_item_setting);
		tbgear    		= (ToggleButton)mItem_autoMatic.findViewById(R.id.toggle_item_setting);
		tbhook    		= (ToggleButton)mItem_hook.findViewById(R.id.toggle_item_setting);
		tboverwrite		= (ToggleButton)mItem_overwrite.findViewById(R.id.toggle_item_setting);
		
		mItem_followmelimit = (SettingsItemViewWithArrow) findViewById(R.id.item_followmelimit);
		
		TextView tvshowtime = (TextView) mItem_showTime.findViewById(R.id.tv_itemtoggle);
		TextView tvoverwrite = (TextView) mItem_overwrite.findViewById(R.id.tv_itemtoggle);
		
		TextView tv_videoreslution = (TextView) findViewById(R.id.rl_video_resolution);
		TextView tv_photosettings = (TextView) findViewById(R.id.rl_photo_settings);
		TextView tv_camarasettings = (TextView) findViewById(R.id.rl_camera_settings);
		
		// The gear and hook toggles start off; onResume then sets them from the stored isGear and
		// isHook values.
		tbgear.setToggleOff();
		tbhook.setToggleOff();

		mIv_dronesetting = (ImageView)findViewById(R.id.iv_drone_setting);
		mIv_dronesetting.setOnClickListener(this);

		//关于
		mItem_drone_version = (SettingsItemViewWithArrow) findViewById(R.id.drone_version);
		// Set again in onStart, onResume and after ReadThread finishes, since ReadThread requests
		// the drone version before it refreshes this row.
		mItem_drone_version.setRightText(AeeApplication.getInstance().strDroneVer);
		
		mItem_version.setRightText("V1.0.0");
		// The video output, burst and interval rows stay hidden, although they still get click
		// listeners and list handling.
		mItem_videoOutMode.setVisibility(View.GONE);
		mItem_burst.setVisibility(View.GONE);
		mItem_interval.setVisibility(View.GONE);
		
		mItem_flyguide = (SettingsItemViewWithArrow) findViewById(R.id.item_flyguide);
		
		// 录像中禁止修改相机设置
		if(isRecord){
			// The same grey text colour marks every title and row that is disabled during
			// recording.
			tv_videoreslution.setTextColor(0xff616161);
			tv_photosettings.setTextColor(0xff616161);
			tv_camarasettings.setTextColor(0xff616161);
			mItem_videoResolutions.setEnabled(false);
			mItem_videoResolutions.setTextColor(0xff616161);
			mItem_view.setEnabled(false);
			mItem_view.setTextColor(0xff616161);
			mItem_bitRate.setEnabled(false);
			mItem_bitRate.setTextColor(0xff616161);
			mItem_burst.setEnabled(false);
			mItem_burst.setTextColor(0xff616161);
			mItem_interval.setEnabled(false);
			mItem_interval.setTextColor(0xff616161);
			mItem_photoResolutions.setEnabled(false);
			mItem_photoResolutions.setTextColor(0xff616161);
			mItem_videoOutMode.setEnabled(false);
			mItem_videoOutMode.setTextColor(0xff616161);
			mItem_nesignation.setEnabled(false);
			mItem_nesignation.setTextColor(0xff616161);
			mItem_format.setEnabled(false);
			mItem_format.setTextColor(0xff616161);
			mItem_settime.setTextColor(0xff616161);
			mItem_settime.setEnabled(false);
			mItem_dateformat.setTextColor(0xff616161);
			mItem_dateformat.setEnabled(false);
			
			tvshowtime.setTextColor(0xff616161);
			tvoverwrite.setTextColor(0xff616161);
			tbshowtime.setEnabled(false);
			tboverwrite.setEnabled(false);
		}

	}

	/**
	 * Turns comma-separated decimal character codes into text; for example, "72,105" gives "Hi". A
	 * part that is not a number throws NumberFormatException.
	 */
	public static String asciiToString( String value )
	{
	   StringBuffer sbu = new StringBuffer();
	   String[] chars = value.split(",");
	   for( int i=0; i< chars.length; i++ )
	   {
		  sbu.append((char) Integer.parseInt(chars[i]));
	   }
	   return sbu.toString();
	}
    
	/**
	 * Time of the last needCRC reset. SettingsHandler compares it with the current time to turn
	 * needCRC back on after 30 s.
	 */
	private long lngCrcTime = 0;
	/**
	 * camSetting collects camera settings from the lists and toggles and is reused for each send.
	 * camAction is rebuilt for every state request in ReadParaFromDevice.
	 */
	CameraData camSetting,camAction;
	/**
	 * Scratch array used by the camera-update branch of SettingsHandler.
	 */
	private String[] lst_data = {};
	/**
	 * Last camera values shown. They start at -1 so the first CameraState differs from any
	 * non-negative value and fills every row.
	 */
	private int iVideoSize = -1;
	private int iPhotoSize = -1;
	private int iFov = -1;
	private int iBit = -1;
	private int isVideoTime = -1;
	private int isOverwrite = -1;
	/**
	 * Receives FlightCMD messages while registered in onResume. what 36865 carries a FlightPara
	 * whose name picks a row through GetFlightKeyIndex; 36866 carries a CameraState, and only the
	 * fields that changed since the last update touch their rows and toggles.
	 */
	private Handler SettingsHandler = new Handler() {
	    public void handleMessage(Message msg)
	    {
	       switch (msg.what) {
	       case 36865: 
	       {
	   	      // If needCRC has been off for more than 30 000 ms since lngCrcTime, it is turned
	   	      // back on and the timer starts again.
	   	      if( AeeApplication.getInstance().needCRC == false )
	          {
		         if( System.currentTimeMillis() - lngCrcTime > 30000 )
		         {			
                    AeeApplication.getInstance().needCRC = true;
                    lngCrcTime = System.currentTimeMillis();
		         }
	          }
	   	      FlightPara fpara = (FlightPara) msg.obj;
	          String strPara = fpara.GetFightParaStr();
	          // The value is cast to int, which truncates, so 30.7 becomes 30.
	          int iValue = (int) fpara.GetFightParaValue();
	          int idx = GetFlightKeyIndex(strPara);
	          // Logs the raw reply bytes in hex and as a float read from offset 0, next to the
	          // truncated value, for comparing the two.
	          Log.i("AEE","fpara.cmdContent="+Hex.encodeHexStr(fpara.cmdContent));
	          Log.i("AEE","iValue="+iValue+"strPara="+strPara+"idx="+idx+"//"+Hex.byte32ToFloat(0, fpara.cmdContent));
			  String Balt = "";
	          switch( idx )
	          {
	          case 0:
	             // The value indexes the resource array directly, so it must be less than that
	             // array's length.
	             String[] process = getArrayFromRes("drone_control_name");
	             mItem_controlsele.setRightText(process[iValue]);
	             break;
	          case 1:
	              String[] info = getArrayFromRes("follow_me_mode");
		          mItem_flyMode.setRightText(info[iValue]);
	             break;
	          case 2:
	        	  if(iValue>0)
	              {
	                  tbnovice.setToggleOn();
	                  bNewUserMode = true;
	              }else{
	                  tbnovice.setToggleOff();
	                  bNewUserMode = false;
	              }
	              break;
	          case 3:
	             // RTL_ALT is held at 100 times the number shown: 3000 shows as 30.
	             iValue /= 100;
	             mItem_backHigh.setRightText(""+iValue);
	             break;
	          case 4:
	             mItem_limitHigh.setRightText(""+iValue);
		         break;
	          case 5:
	             if(iValue>0)
	             {
	                 tbspace.setToggleOn();
	                 bLimitSpace = true;
	             }else
	             {
	                 tbspace.setToggleOff();
	                 bLimitSpace = false;
	             }
	             Logdb.v("test", "20161108-----------限远开关="+iValue);
		         break;
	          case 6:
		         mItem_limitspace.setRightText(""+iValue);
		         break;
	          // PILOT_NAVI_LED is inverted here: a positive value turns the toggle off, and 0
	          // turns it on.
	          case 9:
	             if( iValue > 0 )
				  {
					  tbled.setToggleOff();
				  }
				  else
				  {
					  tbled.setToggleOn();
				  }
	        	  break;
              case 10:
            	  if(iValue > 0)
            	  {
            		  tbflow.setToggleOn();
            	  }else{
            		  tbflow.setToggleOff();
            	  }
            	  break;
	          // Both are reread from FlightSettings instead of using iValue, so they show whatever
	          // the cache holds when the message arrives.
	          case 11: iLowBatt1 = GetFlightValue("FS_LOW_BATT"); break;
	          case 12: iLowBatt2 = GetFlightValue("FS_CRITICAL_BATT"); break;
	          // Index 17 is RCMAP_YAW, the last of the four channel keys that CheckControlMode
	          // reads, so the stick-mode row is rebuilt when it arrives. With no matching layout,
	          // the stored drone_control_type is used; a mode outside 1 to 3 shows empty text.
	          case 17:
	        	  iValue = CheckControlMode();
	        	  if( iValue == 0 )
	        	  {
	        		  int it = SharedPreferencesUtil.getInt("drone_control_type");
	        		  if( it > 0 ) iValue = it;
	        	  }
	        	  Balt = "";
	        	  if( iValue == 1 )
	        	  {
	        		  Balt = getString(R.string.USA_user);
	        	  }
	        	  else if( iValue == 2 )
	        	  {
	        		  Balt = getString(R.string.Japanese_user);
	        	  }
	        	  else if( iValue == 3 )
	        	  {
	        		  Balt = getString(R.string.Chinese_user);
	        	  }
	        	  mItem_rockerMode.setRightText(Balt);
	        	  break;
	          // CIRCLE_RADIUS, shown divided by 100, like RTL_ALT.
	          case 19: 
	        	  iValue /= 100;
	        	  mItem_followmelimit.setRightText(""+iValue); 
	        	  break;
	          case 20:
	             String[] info2 = getArrayFromRes("follow_me_guide");
	        	 mItem_flyguide.setRightText(info2[iValue]);
	        	 break;
	          }
	   	      break;
	       }
	       case 36866:
	       {
	  	      Logdb.v("test", "20161128----------CAMERA_UPDATE");
		  	  int idx = 0;
		  	  String strValue = "";
	  	      cs = (CameraState) msg.obj;
	  	      if( iVideoSize != cs.GetVideoResolution() )
	  	      {
	  	         lst_data  = getArrayFromRes(aryKey[0]);
	  	         iVideoSize = cs.GetVideoResolution();
	  	         idx = 0;
	  	         // Camera video resolution is a code from AryResolution, so its position there
	  	         // selects the entry; 0 or an unknown code selects the first entry. The other
	  	         // fields are used as 0-based positions directly.
	  	         for( int i=0; i< AryResolution.length; i++ )
	  	         {
	  	            if( AryResolution[i] == iVideoSize ) { idx = i; break; }
	  	         }
	  	         strValue = lst_data[idx];
		  	     aryArrow[0].setRightText(strValue);
	  	      }
	  	      if( iFov != cs.GetFov() )
	  	      {
		  	     lst_data  = getArrayFromRes(aryKey[1]);
		  	     iFov = cs.GetFov();
		  	     // FOV, bitrate and photo size index their arrays by the raw camera value, unlike
		  	     // video resolution, which goes through AryResolution.
		  	     idx = iFov;
		  	     strValue = lst_data[idx];
			  	 aryArrow[1].setRightText(strValue);
	  	      }
	  	      if( iBit != cs.GetVideoBitrate() )
	  	      {
	  	    	 iBit = cs.GetVideoBitrate();
		  	     lst_data  = getArrayFromRes(aryKey[2]);
		  	     idx = iBit;
		  	     strValue = lst_data[idx];
			  	 aryArrow[2].setRightText(strValue);
	  	      }
	  	      if( iPhotoSize != cs.GetPhotoResolution() )
	  	      {
	           	 lst_data  = getArrayFromRes(aryKey[3]);
	           	 iPhotoSize = cs.GetPhotoResolution();
	           	 idx = iPhotoSize;
		  	     strValue = lst_data[idx];
			  	 aryArrow[3].setRightText(strValue);
	  	      }

			  if(isVideoTime != cs.GetVideoStamp()) //时间水印开关
			  {
				  isVideoTime = cs.GetVideoStamp();
				  if(isVideoTime == 0)
				  {
					  tbshowtime.setToggleOff();
				  }else if(isVideoTime == 1){
					  tbshowtime.setToggleOn();
				  }
				  Logdb.v("test", "20161128----------isVideoTime"+isVideoTime);
			  }

			  if(isOverwrite != cs.GetVideoLoop()) //视频循环录像
			  {
                  isOverwrite = cs.GetVideoLoop();
				  if(isOverwrite == 0)
				  {
					  tboverwrite.setToggleOff();
				  }else if(isOverwrite == 1){
					  tboverwrite.setToggleOn();
				  }
              }
			  //camera version
			  if( strVer.length() < 4 )
			  {
				  strVer = GetVersion();
			      mItem_version.setRightText(strVer);
			  }
	  	   break;
	       }
	       }
	       super.handleMessage(msg);
	    }
	};
	
	/**
	 * Builds the camera version text from the low 16 bits of GetVersion. The high nibble of bits 8
	 * to 15 becomes a letter counting from A, the low nibble a hex digit after E, and the low byte
	 * a two-digit number. For 0x2B05 this gives C.EB.05; a low byte of 123 keeps only "23". Any
	 * exception yields an empty string.
	 */
	private String GetVersion( )
	{
	   String strVersion = "";
	   try
	   {
		   int val = AeeApplication.getInstance().camState.GetVersion();
		
	       int it = (val & 0x00ff00)>> 8;
	
	       int M = (( it & 0x00f0) >> 4) + 0x41;
	       String Amajor = String.valueOf( (char) (M ));
		   int iCode = ( it & 0x0f);
		   String Aminor = "";
		   String Time = "";
		   Aminor = "E"+Integer.toHexString(iCode);
		
		   String stm = "0" + ( val & 0xff );
		   int newLen = stm.length();
		   Time = stm.substring(newLen - 2);
		   strVersion = Amajor+"."+Aminor.toUpperCase()+"."+Time;
	   }catch( Exception e ){ e.printStackTrace(); }
	   return strVersion;
	}

	Runnable ReadParaTask = new Runnable() {
		
		@Override
		public void run() {
             handler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Fills every flight row from the FlightSettings cache without contacting the drone. A missing
	 * key counts as 0, or as empty text for FENCE_ALT_MAX and FENCE_RADIUS. Values are float
	 * strings truncated to int, and list-backed values index their resource arrays directly.
	 */
	private void ReadFlightPara( )
	{
	   String strvalue,strTitle = "";
	   int idx;
	   int iSetValue = 0;
	   int ivalue;
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("PILOT_RC_MODE");
	   if( strvalue == null ) strvalue = "0";
	   // For example, "2.0" becomes 2; text that is not a number throws NumberFormatException.
	   ivalue = (int) Float.valueOf(strvalue).floatValue();
	   idx = ivalue;
	   String[] info = getArrayFromRes("drone_control_name");
	   Logdb.v("test", "20160801------ivalue="+idx);
	   mItem_controlsele.setRightText(info[idx]);
	   strvalue = AeeApplication.getInstance().FlightSettings.get("PILOT_FM_MODE");
	   ivalue = 0;
	   if( strvalue != null ) ivalue = (int) Float.valueOf(strvalue).floatValue();
	   idx = ivalue;
	   String[] info2 = getArrayFromRes("follow_me_mode");
	   mItem_flyMode.setRightText(info2[idx]);
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FM_MODE_SELECT");
	   ivalue = 0;
	   if( strvalue != null ) ivalue = (int) Float.valueOf(strvalue).floatValue();
	   idx = ivalue;
	   String[] info3 = getArrayFromRes("follow_me_guide");
	   mItem_flyguide.setRightText(info3[idx]);
	   
	   // Read before FENCE_ENABLE because the fence toggle further down depends on bNewUserMode.
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FENCE_USER_NEW");
	   ivalue   = 0;
	   if( strvalue != null ) ivalue = (int) Float.valueOf(strvalue).floatValue();
	   if( ivalue > 0)
       {
          tbnovice.setToggleOn();
          bNewUserMode = true;
       }else
       {
          tbnovice.setToggleOff();
          bNewUserMode = false;
       }
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FS_BATT_ENABLE");
	   if( strvalue == null ) strvalue = "0";
	   ivalue = (int) Float.valueOf(strvalue).floatValue();
	   idx = ivalue;
       String[] info4 = getArrayFromRes("low_power_action");
       // FS_BATT_ENABLE is 1-based: 2 selects entry 1, while 0 and 1 both select entry 0.
       // onItemClick writes position plus one to match.
       if(idx>0) idx--;
	   mItem_lowBatteryBack.setRightText(info4[idx]);
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("RTL_ALT");
	   if( strvalue == null ) strvalue = "0";
	   ivalue = (int) Float.valueOf(strvalue).floatValue();
	   ivalue /= 100;
	   strTitle = ""+ivalue;
	   mItem_backHigh.setRightText(strTitle);
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FENCE_ALT_MAX");
	   if( strvalue == null ) strvalue = "";
	   strTitle = strvalue;
	   mItem_limitHigh.setRightText(strTitle);
       
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FENCE_ENABLE");
	   ivalue = 0;
	   if( strvalue != null ) ivalue = (int) Float.valueOf(strvalue).floatValue();
	   // The fence toggle shows on only when the fence is enabled and novice mode is off.
	   if( (ivalue > 0) && (!bNewUserMode))
       {
          tbspace.setToggleOn();
          bLimitSpace = true;
       }else
       {
          tbspace.setToggleOff();
          bLimitSpace = false;
       }
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FENCE_RADIUS");
	   if( strvalue == null ) strvalue = "";
	   strTitle = strvalue;
	   mItem_limitspace.setRightText(strTitle);
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("CIRCLE_RADIUS");
	   if( strvalue == null ) strvalue = "0";
	   ivalue = (int) Float.valueOf(strvalue).floatValue();
	   ivalue /= 100;
	   mItem_followmelimit.setRightText(""+ivalue);
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("PILOT_NAVI_LED");
	   ivalue = 0;
	   if( strvalue != null ) ivalue = (int) Float.valueOf(strvalue).floatValue();
       // Inverted as in SettingsHandler: a positive PILOT_NAVI_LED turns the toggle off.
       if( ivalue > 0)
		{
			tbled.setToggleOff();
		}
		else
		{
			tbled.setToggleOn();
		}
       
       strvalue = AeeApplication.getInstance().FlightSettings.get("FLOW_ENABLE");
       ivalue = 0;
	   if( strvalue != null ) ivalue = (int) Float.valueOf(strvalue).floatValue();
	   if( ivalue > 0)
	   {
		   tbflow.setToggleOn();
	   }else{
		   tbflow.setToggleOff();
	   }
	   
	   strvalue = AeeApplication.getInstance().FlightSettings.get("FS_THR_ENABLE");
	   if( strvalue == null ) strvalue = "0";
	   ivalue = (int) Float.valueOf(strvalue).floatValue();
	   idx = ivalue;
	   String[] info5 = getArrayFromRes("outof_control_action");
	   // Values 1 to 3 map to entries 0 to 2, and any other value shows entry 0. This matches the
	   // position plus one that the list writes.
	   if(idx>0&&idx<=3) idx--;
	   else idx = 0;
	   mItem_setting_outofcontrol.setRightText(info5[idx]);
	   
       // A gimbal speed of 0, which includes a missing key, is shown as 1.
       ivalue = AeeApplication.getInstance().GetFlightValue("PILOT_GMB_SPD");
	   if( ivalue == 0  )
	   {
	      strvalue = "1";
	   }else {
	      strvalue = "" + ivalue;
	   }
	   mItem_cloudplatform.setRightText(strvalue);
	   
	   // A derived mode of 1, 2 or 3 picks the USA, Japanese or Chinese label. Mode 0 falls back
	   // to the drone_control_type value stored by onRefresh case 10.
	   ivalue = CheckControlMode();
	   if( ivalue == 0 )
	   {
		  int it = SharedPreferencesUtil.getInt("drone_control_type");
		  if( it > 0 ) ivalue = it;
	   }
	   iSetValue = ivalue;
	   if( iSetValue == 1 )
	   {
		  strvalue = getString(R.string.USA_user);
	   }else if( iSetValue == 2 ){
		  strvalue = getString(R.string.Japanese_user);
	   }else if( iSetValue == 3 ){
		  strvalue = getString(R.string.Chinese_user);
	   }
	   mItem_rockerMode.setRightText(strvalue);
	   // Cached for the alarm row and for onRefresh case 17.
	   iLowBatt1 = GetFlightValue("FS_LOW_BATT");
	   iLowBatt2 = GetFlightValue("FS_CRITICAL_BATT");
	}
	
	/**
	 * Reads a FlightSettings entry as a truncated int. A missing key gives 0, so a stored 0 and an
	 * absent key look the same to callers.
	 */
	private int GetFlightValue( String strPara )
	{
	   int ivalue;
	   String strvalue = AeeApplication.getInstance().FlightSettings.get(strPara);
	   if( strvalue == null ) strvalue = "0";
	   ivalue = (int) Float.valueOf(strvalue).floatValue();
	   return ivalue;
	}
	
	/**
	 * Compares the RCMAP_PITCH, ROLL, THROTTLE and YAW channel numbers with three reference
	 * layouts. It returns 1 to 3 for the first layout with at least three matches, or 0 if none
	 * has. For example, 3,1,2,4 matches the second row fully and gives 2; 2,1,3,1 matches three
	 * entries of the first row and gives 1.
	 */
	private int CheckControlMode()
	{
	   int iMode = 0;
       int[][] aryMode = new int[][]{
			{2,1,3,4},
			{3,1,2,4},
			{3,4,2,1}
       };
	   String[] aryKey = new String[]{"RCMAP_PITCH","RCMAP_ROLL","RCMAP_THROTTLE","RCMAP_YAW"};
	   int[] aryValue = new int[4];
	   for( int i=0; i< 4; i++ )
	   {
		  aryValue[i] = GetFlightValue(aryKey[i]);
	   }
	   // 至少三个通道映射一致即认为是该模式
	   for( int i=0; i<3; i++ )
	   {
		  int iCnt = 0;
		  for( int j=0; j<4; j++ )
		  {
			 if( aryMode[i][j] == aryValue[j] ) iCnt++;
		  }
		  if( iCnt > 2 )
		  {
			  iMode = i + 1;
			  break;
		  }
	   }
	   return iMode;
	}
	
	/**
	 * The adapter must be attached before any list opens. versionCompatibility runs here so the
	 * gated rows are set before the first onStart.
	 */
	private void initData() {
		manager = getSupportFragmentManager();
		mAdapter = new RightContentAdapter();
		mRight_listView.setAdapter(mAdapter);

		cs = new CameraState();
		versionCompatibility();		
	}
	
	/**
	 * aryKey, aryArrow and aryResId run in parallel, eleven entries each: position i names the
	 * resource array, the row and the row's view id. SetKeyValue and SetCameraPara switch on that
	 * position, with 0 to 6 for the camera and 7 to 10 for flight rows.
	 */
	private String[] aryKey, FlightKey;
	private SettingsItemViewWithArrow[] aryArrow;
	private int[] aryResId;
	private void initActionData()
	{
	   aryKey = new String[]{"video_resolution_ntsc_name", "video_fov_name", "video_quality_name",
			                     "photo_size_name", "photo_shot_mode_name", "photo_tlm_name", "video_standard_name",
			                     "drone_control_name", "follow_me_mode","low_power_action","follow_me_guide"};
	
	   aryArrow = new SettingsItemViewWithArrow[]{
               mItem_videoResolutions, mItem_view, mItem_bitRate,
               mItem_photoResolutions, mItem_burst, mItem_interval, mItem_videoOutMode,
               mItem_controlsele, mItem_flyMode, mItem_lowBatteryBack, mItem_flyguide
		};
	
	   aryResId = new int[]{R.id.item_videotape_resolutions,R.id.item_view,R.id.item_bitrate,
	                               R.id.item_photo_resolutions,R.id.item_burst,R.id.item_interval,
	                               R.id.item_videooutmode, R.id.item_main_control,R.id.item_flymode, R.id.item_lowbatteryback, R.id.item_flyguide};
	   
	   // Positions pick the SettingsHandler cases. The numbers that onClick passes to
	   // FlightCMD.ReadFlightPara are positions here: 3 RTL_ALT, 4 FENCE_ALT_MAX, 6 FENCE_RADIUS,
	   // 13 PILOT_GMB_SPD and 19 CIRCLE_RADIUS.
	   FlightKey = new String[]{"PILOT_RC_MODE","PILOT_FM_MODE","FENCE_USER_NEW","RTL_ALT","FENCE_ALT_MAX","FENCE_ENABLE",
               "FENCE_RADIUS","FS_THR_ENABLE","FS_BATT_ENABLE", "PILOT_NAVI_LED", "FLOW_ENABLE",
               "FS_LOW_BATT", "FS_CRITICAL_BATT","PILOT_GMB_SPD","RCMAP_PITCH","RCMAP_ROLL","RCMAP_THROTTLE","RCMAP_YAW","PILOT_USER_DEF", "CIRCLE_RADIUS", "FM_MODE_SELECT"};
	}
	
	/**
	 * Fills all eleven aryArrow rows from stored 1-based positions through GetKeyValue, then fills
	 * the date-style row from the cached camera state. ReadFlightPara overwrites the four flight
	 * rows among them when it runs afterwards.
	 */
	private void ReadCameraPara()
	{
	   for( int i=0; i< aryKey.length; i++ )
	   {
		  String strTitle = GetKeyValue(aryKey[i]);
		  aryArrow[i].setRightText(strTitle);
	   }
	    int iDayType = AeeApplication.getInstance().camState.GetDataType();
		ShowDateStyle(iDayType);
	}
	/**
	 * iDayType 0, 1 and 2 show today's date as day-month-year, year-month-day and month-day-year;
	 * any other value leaves the row unchanged.
	 */
	private void ShowDateStyle( final int iDayType )
	{
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
	    SimpleDateFormat ds = new SimpleDateFormat("MM-dd-yyyy");
	    SimpleDateFormat us = new SimpleDateFormat("yyyy-MM-dd");
	    String dayMonthYear = df.format(new Date());
	    String monthDayYear = ds.format(new Date());
	    String yearMonthDay = us.format(new Date());
	    String[] info = {dayMonthYear,yearMonthDay,monthDayYear};
		if( (iDayType >= 0) && (iDayType < 3) )
	    {
		    mItem_dateformat.setRightText(info[iDayType]);
	    }
	}
	
	/**
	 * A stored value n above 0 selects entry n-1, and 0 or less selects entry 0; for example, 3
	 * selects entry 2. A stored value past the end of the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String GetKeyValue( String strPara )
	{
	   String	strTitle = "";
	   int value = SharedPreferencesUtil.getInt(strPara);
	   String[] info = getArrayFromRes(strPara);
	   Log.v("test", "20160727---------"+strPara+"="+value);
	   if(value>0) value = value-1;
	   else value = 0;
	   strTitle = info[value];
	   return strTitle;
	}
    
	/**
	 * Shows the stored NTSC video resolution in aryArrow[0], using the same 1-based rule as
	 * GetKeyValue.
	 */
	private void RefreshResolution(final int iPal )
	{
	   String strResolution = "";
	   int value = SharedPreferencesUtil.getInt("video_resolution_ntsc_name");
	   String[] info = new String[]{};
	   info = getArrayFromRes("video_resolution_ntsc_name");
	   if( value > 0 )
       {
          value = value-1;
	      strResolution = info[value];
       }else{
          strResolution = info[0];
       }
	   aryArrow[0].setRightText(strResolution);
	}
	
	/**
	 * Finds the row's position in aryResId, or -1, then applies selValue. Positions 0 to 6 set
	 * fields on camSetting; 7 to 10 send a flight command at once, toast the result and update
	 * FlightSettings on success. Then a disconnected drone or unknown row gives a failure toast,
	 * and camera positions send camSetting up to three times, 580 ms apart, until the camera state
	 * refreshes.
	 */
	private void SetKeyValue( int ViewId, final int selValue )
	{
	   int idx = 0;
	   boolean bfound = false;
	   for( idx=0; idx< aryResId.length; idx++ )
	   {
		  if( ViewId == aryResId[idx] )
		  {
			 bfound = true;
			 break;
		  }
	   }
	   if( bfound == false ) idx = -1;
       
	   if( camSetting == null ) camSetting = new CameraData();
	   int value;
	   switch(idx)
	   {
	   case 0:
		  // The list position becomes a camera code through AryResolution.
		  value = GetResolutionIdx(selValue);
		  camSetting.SetVideoResolution(value);
		  break;
	   case 1:
		  camSetting.SetFovPara(selValue);
		  break;
	   case 2:
	      camSetting.SetBit(selValue);
	      break;
	   case 3:
	      camSetting.SetPhotoSize(selValue);
	      break;
	   case 4:
	      camSetting.SetFastShot(selValue);
	      break;
	   case 5:
		  camSetting.SetBurstShot(selValue);
		  break;
	   case 6:
		  // selValue 0 or 1 enables NTSC; 2 or more disables it.
		  if( selValue > 1 )
		  {
			  camSetting.EnableNTSC(false);
		  }else{
			  camSetting.EnableNTSC(true);
		  }
          break;
	   case 7: //控制设备选择
	      if( FlightCMD.getInstance().SetControlDevice(selValue) )
	      {
	    	 ToastUtil.showInfo(R.string.set_success,true); 
	    	 AeeApplication.getInstance().FlightSettings.put("PILOT_RC_MODE", ""+selValue);
	      }else{
	    	 ToastUtil.showInfo(R.string.set_failed,true);
	      }
	      break;
       case 8: //飞行模式选择
	      if( FlightCMD.getInstance().SetFollowMeDevice(selValue))
	      {
	    	 ToastUtil.showInfo(R.string.set_success,true); 
	    	 AeeApplication.getInstance().FlightSettings.put("PILOT_FM_MODE", ""+selValue);
	      }else{
	    	 ToastUtil.showInfo(R.string.set_failed,true);
	      }
	      break;
       case 9: //FS_BATT_ENABLE 动作
	      if( FlightCMD.getInstance().SetPowerAction(selValue) )
	      {
	    	  ToastUtil.showInfo(R.string.set_success,true);
	    	  AeeApplication.getInstance().FlightSettings.put("FS_BATT_ENABLE", ""+selValue);
	      }else{
	    	  ToastUtil.showInfo(R.string.set_failed,true);
	      }
	      break;
       case 10://飞行模式指引
          if( FlightCMD.getInstance().SetFollowMeGuide(selValue) )
	      {
	    	  ToastUtil.showInfo(R.string.set_success,true);
	    	  AeeApplication.getInstance().FlightSettings.put("FM_MODE_SELECT", ""+selValue);
	      }else{
	    	  ToastUtil.showInfo(R.string.set_failed,true);
	      }
          break;
	   }
       
       if( (AeeApplication.getInstance().bConnectDrone == false ) || (idx < 0)  )
       {
	      ToastUtil.showInfo(R.string.set_failed,true);
	      return;
       }
	   // Positions 7 to 10 were already sent in the switch, so only camera positions resend
	   // camSetting here.
	   if( idx < 7 )
	   {
		  AeeApplication.getInstance().isHeart = false;
		  AeeApplication.getInstance().bCameraStateRefreshed = false;
		  AeeApplication.getInstance().needCRC = false;
		  lngCrcTime = System.currentTimeMillis();
		  int iCount = 0;
		  while( AeeApplication.getInstance().bCameraStateRefreshed == false )
		  {
              FlightCMD.getInstance().SendCameraCommand(camSetting);
              iCount++;
              if( iCount > 2 ) break;
              try
              {
                 TimeUnit.MILLISECONDS.sleep(580);
              }catch( InterruptedException e ){ e.printStackTrace(); }
		  } 
		  if( AeeApplication.getInstance().bCameraStateRefreshed ) 
          {
		     ToastUtil.showInfo(R.string.set_success,true);
          }else{
          	 ToastUtil.showInfo(R.string.set_failed,true);
          }
		  AeeApplication.getInstance().isHeart = true;
	   }
	}
	
	/**
	 * Camera-only variant used by the right list. It uses the same position lookup and camSetting
	 * fields, and returns false when disconnected, for an unknown row or for a flight position.
	 * Otherwise it waits 158 ms, sends camSetting up to four times, 188 ms apart, and returns true
	 * only once bCameraStateRefreshed is set. Callers change the row text only on true.
	 */
	public boolean SetCameraPara( int ViewId, final int selValue )
	{
	   int idx = 0;
	   boolean bfound = false;
	   for( idx=0; idx< aryResId.length; idx++ )
	   {
		  if( ViewId == aryResId[idx] )
		  {
			 bfound = true;
			 break;
		  }
	   }
	   if( bfound == false ) idx = -1;
	   if( camSetting == null ) camSetting = new CameraData();
	   int value;
	   switch(idx)
	   {
	   case 0:
		  value = GetResolutionIdx(selValue);
		  camSetting.SetVideoResolution(value);
		  break;
	   case 1:
	      camSetting.SetFovPara(selValue);
		  break;
	   case 2:
	      camSetting.SetBit(selValue);
		  break;
	   case 3:
		  camSetting.SetPhotoSize(selValue);
		  break;
	   case 4:
	      camSetting.SetFastShot(selValue);
	      break;
	   case 5:
	      camSetting.SetBurstShot(selValue);
		  break;
	   case 6:
	      if( selValue > 1 )
	      {
	    	  camSetting.EnableNTSC(false);
	      }else{
	    	  camSetting.EnableNTSC(true);
	      }
		  break;
	   }
	   if( (AeeApplication.getInstance().bConnectDrone == false) || (idx < 0) )
	   {
		  return false;
	   }
	   // needCRC is cleared and the timer restarted before the camera check, including for
	   // positions 7 and above.
	   AeeApplication.getInstance().needCRC = false;
	   lngCrcTime = System.currentTimeMillis();
       if( idx < 7 )
	   {
		     AeeApplication.getInstance().isHeart = false;
		     try
             {
                TimeUnit.MILLISECONDS.sleep(158);
             }catch( InterruptedException e ){ e.printStackTrace(); }
		     AeeApplication.getInstance().bCameraStateRefreshed = false;
			 int iErr = 0;
			 while( AeeApplication.getInstance().bCameraStateRefreshed == false )
			  {
				 FlightCMD.getInstance().SendCameraCommand(camSetting);
		         try
                 {
                    TimeUnit.MILLISECONDS.sleep(188);
                 }catch( InterruptedException e ){ e.printStackTrace(); }
                 iErr++;
                 if( iErr > 3 ) break;
			  }
			  boolean bResult = false;
			  if( AeeApplication.getInstance().bCameraStateRefreshed )
	          {
			      ToastUtil.showInfo(R.string.set_success,true);
			      bResult = true;
	          }
			  AeeApplication.getInstance().isHeart = true;
			  return bResult;
	   }else{
		      return false;
	   }
	}
	/**
	 * Rows send their clicks to onClick, while the toggles and the right list get their own
	 * listeners. Every toggle handler hides the right panes and the left highlight, and refuses
	 * when bConnectDrone is false.
	 */
	private void initListener() {
		mItem_controlsele.setOnClickListener(this);
		mItem_flyMode.setOnClickListener(this);
		mItem_imu.setOnClickListener(this);
		mItem_compass.setOnClickListener(this);
		mItem_novice.setOnClickListener(this);
		mItem_lowBatteryBack.setOnClickListener(this);
		mItem_flyMode.setOnClickListener(this);
		mItem_limitHigh.setOnClickListener(this);
		mItem_backHigh.setOnClickListener(this);
		mItem_rockerMode.setOnClickListener(this);
		mItem_controllDiy.setOnClickListener(this);
		mItem_remotecontroll.setOnClickListener(this);
		mItem_cloudplatform.setOnClickListener(this);
		
		mItem_batteryBaseInfo.setOnClickListener(this);
		mItem_alarm.setOnClickListener(this);
		mItem_batterysetting.setOnClickListener(this);

		mItem_videoResolutions.setOnClickListener(this);
		mItem_view.setOnClickListener(this);
		mItem_bitRate.setOnClickListener(this);
		mItem_showTime.setOnClickListener(this);
		mItem_burst.setOnClickListener(this);
		mItem_interval.setOnClickListener(this);
		mItem_photoResolutions.setOnClickListener(this);
		mItem_videoOutMode.setOnClickListener(this);
		mItem_nesignation.setOnClickListener(this);
		mItem_format.setOnClickListener(this);
		
		mItem_mapRail.setOnClickListener(this);
		mItem_noviceGuid.setOnClickListener(this);
		mItem_autoMatic.setOnClickListener(this);
		mItem_hook.setOnClickListener(this);
		
		mItem_setting_outofcontrol.setOnClickListener(this);
		mItem_limitspace.setOnClickListener(this);
		mItem_dateformat.setOnClickListener(this);
		mItem_overwrite.setOnClickListener(this);
		mItem_settime.setOnClickListener(this);
		mItem_followmelimit.setOnClickListener(this);
		mItem_flyguide.setOnClickListener(this);
		
		mItem_wifinfo.setOnClickListener(this);
		
		// Novice mode is refused when disconnected, when aryDroneAction[0] is 1 (the toggle is
		// then set back from bNewUserMode), or when GetLockState is true. Otherwise it sends
		// SetNewUser at most twice, 188 ms apart. It counts as done only if bFlightParaRev was set
		// and the cached FENCE_USER_NEW now equals the request.
		tbnovice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				if(AeeApplication.getInstance().aryDroneAction[0]==1)
				{
					ToastUtil.show(mContext, R.string.executed_no);
					if(bNewUserMode){
						tbnovice.setToggleOn();
					}else{
	                    tbnovice.setToggleOff();
					}
					return;
				}
				
				if( AeeApplication.getInstance().GetLockState() )
				{
					ToastUtil.show(mContext, R.string.executed_no);
					return;
				}

				
				int ivalue = on?1:0;
				int iError = 0;
				AeeApplication.getInstance().bFlightParaRev = false;
				AeeApplication.getInstance().isHeart = false;
				
				while( AeeApplication.getInstance().bFlightParaRev == false )
				{
				   iError++;
				   FlightCMD.getInstance().SetNewUser(ivalue);
				   try
	               {
	                  TimeUnit.MILLISECONDS.sleep(188);
	               }catch( InterruptedException e ){ e.printStackTrace(); }
				   if( iError > 1 ) break;    
	            }
				AeeApplication.getInstance().isHeart = true;
				int ipara =GetFlightValue("FENCE_USER_NEW");
				// Both checks are needed: the flag shows that some parameter reply arrived, and
				// the cache comparison shows that it carried the requested value.
				if( (ipara == ivalue) && (AeeApplication.getInstance().bFlightParaRev) )
				{
					if( ivalue == 1 )
		            {

						ToastUtil.showInfo(R.string.novice_alert, true);

						// Enabling writes 30 into the cached FENCE_ALT_MAX, and 30 held at 100 times
						// (3000) into the cached RTL_ALT, so the rows show the novice limits
						// without a read.
						bNewUserMode = true;
		                //refresh view
		                AeeApplication.getInstance().FlightSettings.put("FENCE_ALT_MAX", "30");
		      	        AeeApplication.getInstance().FlightSettings.put("RTL_ALT", "3000");
					}
					else
					{
						// Turning novice mode off requests FlightKey positions 4 to 6
						// (FENCE_ALT_MAX, FENCE_ENABLE, FENCE_RADIUS), one every 188 ms, with
						// isHeart cleared during the reads.
						bNewUserMode = false;
						AeeApplication.getInstance().isHeart = false;
						for( int i=4; i< 7; i++ )
						{
						   FlightCMD.getInstance().ReadFlightPara(i);
						   try
						   {
						      TimeUnit.MILLISECONDS.sleep(188);
					       }catch( InterruptedException e ){ e.printStackTrace(); }
						}
				        AeeApplication.getInstance().isHeart = true;
						ToastUtil.showInfo(R.string.set_success,true);  
					}
				}else{
				   ToastUtil.showInfo(R.string.failed,true);
				}
			
			}
		});
		
		// The fence toggle is refused and set back while aryDroneAction[0] is 1 or novice mode is
		// on, and refused when locked. It sends SetFenceEnable up to three times, 188 ms apart,
		// and reports success only when a reply arrived and the cached FENCE_ENABLE matches.
		tbspace.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
                
                if(AeeApplication.getInstance().aryDroneAction[0]==1)
				{
					ToastUtil.show(mContext, R.string.executed_no);
					if(bLimitSpace){
						tbspace.setToggleOn();
					}else{
						tbspace.setToggleOff();
					}
					return;
				}
                
                // The toggle is put back from bLimitSpace, so the displayed state stays as it was
                // while novice mode blocks fence changes.
                if(bNewUserMode)
                {
					String strinfo = getResources().getString(R.string.drone_setting_novice);
					strinfo = String.format(getResources().getString(R.string.executed_no01), strinfo);
					ToastUtil.showInfo(strinfo, true);
                	if(bLimitSpace){
						tbspace.setToggleOn();
					}else{
						tbspace.setToggleOff();
					}
                	return;
                }
				
                if(bNewUserMode)
                {
                   return;
                }
				
				if( AeeApplication.getInstance().GetLockState() )
				{
					ToastUtil.show(mContext, R.string.executed_no);
					return;
				}

				
				int ivalue = on?1:0;
				int iErr = 0;
				
				AeeApplication.getInstance().bFlightParaRev = false;
                AeeApplication.getInstance().isHeart = false;
				while( AeeApplication.getInstance().bFlightParaRev == false )
				{
				   iErr++;
				   FlightCMD.getInstance().SetFenceEnable(ivalue);
				   try
                   {
                      TimeUnit.MILLISECONDS.sleep(188);
                   }catch( InterruptedException e ){ e.printStackTrace(); }
                   if( iErr > 2 ) break;
                }
				AeeApplication.getInstance().isHeart = true;
				int ipara = GetFlightValue("FENCE_ENABLE");
				if( (ipara == ivalue) && (AeeApplication.getInstance().bFlightParaRev) ) 
				{
					ToastUtil.showInfo(R.string.set_success,true);
				}else{
					ToastUtil.showInfo(R.string.failed,true);
				}
				
			}
		});
		
		tbled.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			              
						@Override
						public void onToggle(boolean on) {
							if( AeeApplication.getInstance().bConnectDrone == false )
							{
					    	   ToastUtil.showInfo(R.string.connect_wifi,true);
					    	   return;
							}
							mRight_contentFragment.setVisibility(View.GONE);
							mRight_contentList.setVisibility(View.GONE);
							hideSelectedlistView();
							
							// 飞控参数为1时航灯关闭
							int ivalue = on?0:1;
							
						    // The cache is updated only when SetFlightLed reports success, so a
						    // later ReadFlightPara shows what the drone accepted.
						    if( FlightCMD.getInstance().SetFlightLed(ivalue) )
							{
		      	        	   AeeApplication.getInstance().FlightSettings.put("PILOT_NAVI_LED", ""+ivalue);
		      	        	   ToastUtil.showInfo(R.string.set_success,true);
							}else{
								ToastUtil.showInfo(R.string.failed,true);
							}

						}
		});
		
		// Flow toggle. When locked, the toggle is flipped back to its previous state before the
		// refusal toast.
		tbflow.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            
			@Override
			public void onToggle(boolean on) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
				if( AeeApplication.getInstance().GetLockState() )
				{
					if(on){
						tbflow.setToggleOff();
					}else{
						tbflow.setToggleOn();
					}
					ToastUtil.show(mContext, R.string.executed_no);
					return;
				}
				
				if( FlightCMD.getInstance().FlowEnable(on?1:0) )
	            {
	               AeeApplication.getInstance().FlightSettings.put("FLOW_ENABLE", ""+(on?1:0));
	      	       ToastUtil.showInfo(R.string.set_success,true);
	            }else{
	            	ToastUtil.showInfo(R.string.failed,true);
	            }
			}
		});
		
		// Sets the time-stamp flag on the shared camSetting and sends it with SendCommand; the
		// success toast depends on the camera state refreshing.
		tbshowtime.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
				if( camSetting == null ) camSetting = new CameraData();
			     
	            if( on == true )
	            {
	               camSetting.EnableVideoTime(true);
	            }else{
	               camSetting.EnableVideoTime(false);
	            }
	            if( AeeApplication.getInstance().bConnectDrone )
			    {
			       SendCommand(camSetting);
			       if( AeeApplication.getInstance().bCameraStateRefreshed ) ToastUtil.showInfo(R.string.set_success,true);
			    }else{
			       ToastUtil.showInfo(R.string.failed,true);
			    }
			}
		
		});
		
		// Gear and hook values are kept only in SharedPreferences and sent through ControlOther.
		// onResume restores the toggles from isGear and isHook.
		tbgear.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
				SharedPreferencesUtil.putInt("isGear", (on?1:0));
				AeeApplication.getInstance().ControlOther.SetGear((on?1:0));
				if( AeeApplication.getInstance().bConnectDrone )
				{
				    ToastUtil.showInfo(R.string.set_success,true);
				}
			}
		});
		
		tbhook.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
				SharedPreferencesUtil.putInt("isHook", (on?1:0));
				AeeApplication.getInstance().ControlOther.SetHook((on?1:0));
				if( AeeApplication.getInstance().bConnectDrone )
				{
				    ToastUtil.showInfo(R.string.set_success,true);
				}
			}
		});
		
		// Sets the save mode on the shared camSetting and sends it with SendCommand; success is
		// reported only after a camera state refresh.
		tboverwrite.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            
			@Override
			public void onToggle(boolean on) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				mRight_contentFragment.setVisibility(View.GONE);
				mRight_contentList.setVisibility(View.GONE);
				hideSelectedlistView();
				if( camSetting == null ) camSetting = new CameraData();
			    
			    camSetting.SetSaveMode(on);
			    if( AeeApplication.getInstance().bConnectDrone )
				{
				   SendCommand(camSetting);
				   if( AeeApplication.getInstance().bCameraStateRefreshed) ToastUtil.showInfo(R.string.set_success,true);
				}else{
				   ToastUtil.showInfo(R.string.failed,true);
				  
				}
			}  
		});
		
		
		// Routes a tapped choice by itemFlag. Flight rows call SetKeyValue; camera rows call
		// SetCameraPara and change the row text only on success. Low-battery and loss-of-control
		// actions are sent as position plus one, to match the 1-based values ReadFlightPara reads.
		mRight_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if( AeeApplication.getInstance().bConnectDrone == false )
				{
		    	   ToastUtil.showInfo(R.string.connect_wifi,true);
		    	   return;
				}
				// Camera values other than video resolution are 1-based, so tapping the first FOV
				// entry sends 1.
				int idx = position + 1;
                
				//change backgroundcolor except for itemclickcolor
				listViewItemIndex = position;
				// Clears the previous tapped row's highlight before marking this one.
				if( !selectedlistView_item.isEmpty() && (selectedlistView_item.get(0)!= null) )
				{
					Log.i(TAG, "hideSelectedlistView()");
					selectedlistView_item.get(0).setBackgroundColor(Color.TRANSPARENT);
					selectedlistView_item.clear();
				}
				
				selectedlistView_item.add(view);
				view.setBackgroundResource(R.drawable.settings_item_pressed);
				switch(itemFlag) 
				{
				  case R.id.item_main_control:
					mItem_controlsele.setRightText(AeeDroneSettingActivity.this.item_data[position]);
					SetKeyValue(itemFlag,position);
					break;
				  case R.id.item_flymode:
				      mItem_flyMode.setRightText(item_data[position]);
					  SetKeyValue(itemFlag,position);
			          break;
				  case R.id.item_lowbatteryback:
					  mItem_lowBatteryBack.setRightText(item_data[position]);
					  SetKeyValue(itemFlag,position+1);
					  break;
				  case R.id.item_view:
					  if( SetCameraPara(itemFlag,idx ))
					  {
					     mItem_view.setRightText(item_data[position]);
					  }
					  break;
				  case R.id.item_bitrate:
					  if( SetCameraPara(itemFlag,idx))
					  {
					     mItem_bitRate.setRightText(item_data[position]);
					  }
					  break;
				  case R.id.item_burst:
					  if( SetCameraPara(itemFlag,idx) )
					  {
					     mItem_burst.setRightText(item_data[position]);
					  }
					  break;
				  case R.id.item_interval:
					  mItem_interval.setRightText(item_data[position]);
					  break;
				  case R.id.item_photo_resolutions:
					  if( SetCameraPara(itemFlag,idx) )
					  {
					     mItem_photoResolutions.setRightText(item_data[position]);
					  }
					  break;
				  case R.id.item_videooutmode:
					  if( SetCameraPara(itemFlag,idx) )
					  {
					     mItem_videoOutMode.setRightText(item_data[position]);
					  }
					  RefreshResolution( position );
					  break;
				  case R.id.item_videotape_resolutions:
					  // Video resolution passes the 0-based position; SetCameraPara maps it
					  // through AryResolution, so position 0 sends code 1.
					  if( SetCameraPara(itemFlag,position) )
					  {
					     mItem_videoResolutions.setRightText(item_data[position]);
					  }
					  break;
				  case R.id.format:
					  String strText = getString(R.string.sure_format);
					  ShowConfirmDialog(strText,2);
					  break;
				  case R.id.item_nesignation:
					  String strText2 = getString(R.string.sure_nesignation);
					  if( AeeApplication.getInstance().GetLockState() )
					  {
						  ToastUtil.show(mContext, R.string.executed_no);
						  break;
					  }
					  ShowConfirmDialog(strText2,1);
					  break;
				  // The date style sends the tapped position as the date type. The row redraws
				  // only when that differs from the last style sent.
				  case R.id.item_datestyle: //camera date style
					  if( camSetting == null ) camSetting = new CameraData();
					  camSetting.SetDateType(position);
				      if( AeeApplication.getInstance().bConnectDrone )
				      {
					     SendCommand(camSetting);
					     if(iDateType!=position)
                         {
                       	    iDateType = position;
                        	ShowDateStyle(position);
                         }
					     ToastUtil.showInfo(R.string.set_success, true);
				      }else{
				         ToastUtil.showInfo(R.string.failed, true);
				      }
					  break;
				  case R.id.item_flyguide:
					  mItem_flyguide.setRightText(item_data[position]);
					  SetKeyValue(itemFlag, position);
					  break;
				  case R.id.item_settime:
					  camSetting.SetCameraTime();
					  if( AeeApplication.getInstance().bConnectDrone )
					  {
                    	 SendCommand(camSetting);
					     ToastUtil.showInfo(R.string.set_success,true);
					  }else{
					     ToastUtil.showInfo(R.string.failed,true);
					  }
					  break;
				  case R.id.item_thr_enable:
					  if( AeeApplication.getInstance().GetLockState() )
					  {
						  ToastUtil.show(mContext, R.string.executed_no);
						  break;
					  }
					  mItem_setting_outofcontrol.setRightText(item_data[position]);
					  // FS_THR_ENABLE is written 1-based; ReadFlightPara subtracts one to show it.
					  if( FlightCMD.getInstance().SetDisconnectAction(position+1) )
					  {
 					     ToastUtil.showInfo(R.string.set_success,true);
 					     AeeApplication.getInstance().FlightSettings.put("FS_THR_ENABLE", ""+(position+1));
					  }else{
		                 ToastUtil.showInfo(R.string.failed,true);
					  }
					  break;
				  default:
				  	break;
				 }
			}
		});
	}
	
	/**
	 * Every row click first clears the list highlight and the previous left highlight and hides
	 * both right panes. Per-row checks (connection, GetLockState, aryDroneAction, novice mode) may
	 * then refuse with a toast before a list or fragment opens.
	 */
	@Override
	public void onClick(View v) 
	{
      listViewItemIndex = -1;
	  if( !selectedItem_list.isEmpty() && (selectedItem_list.get(0) != null) )
	  {
		selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
		selectedItem_list.clear();
	  }

	  mRight_contentFragment.setVisibility(View.GONE);
	  mRight_contentList.setVisibility(View.GONE);
		switch (v.getId()) 
		{
		case R.id.iv_dronesetting_back: //返回
            finish();
			break;
		case R.id.item_main_control: //主要通道
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_main_control;
			setLeftListContent(mItem_controlsele, R.string.drone_setting_maincontrol,"drone_control_name");
			break;
			
		case R.id.item_flymode: //飞行模式
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			// While aryDroneAction[5] is 1, the follow mode cannot be changed.
			if(AeeApplication.getInstance().aryDroneAction[5]==1){
				String strinfo = getResources().getString(R.string.follow_me_mode);
				strinfo = String.format(getResources().getString(R.string.executed_no01), strinfo);
				ToastUtil.showInfo(strinfo, true);
				return;
			}
			itemFlag = R.id.item_flymode;
			setLeftListContent(mItem_flyMode, R.string.drone_setting_flymode,"follow_me_mode");
			break;
			
		case R.id.item_lowbatteryback: //低压返航阈值
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_lowbatteryback;
			setLeftListContent(mItem_lowBatteryBack, R.string.drone_setting_lowbatteryback,"low_power_action");
			break;
			
		case R.id.item_imu: //水平校准
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
            if( AeeApplication.getInstance().GetLockState() )
            {
			   ToastUtil.show(mContext, R.string.executed_no);
			   break;
            }

			mItem_imu.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_imu);
            
			if( AeeApplication.getInstance().bConnectDrone )
			{
			   // The success toast follows the send directly; no reply is awaited for the IMU
			   // command.
			   FlightCMD.getInstance().IMUFounc(2);
			   ToastUtil.showInfo(R.string.set_success,true);
			}else{
			   ToastUtil.showInfo(R.string.failed,true);
			}						

			break;
			
		case R.id.item_compass: //罗盘中心校准
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			mItem_compass.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_compass);
			break;
		
		case R.id.item_limithigh: //限高
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
            if( AeeApplication.getInstance().GetLockState() )
            {
			   ToastUtil.show(mContext, R.string.executed_no);
			   break;
            }
            
			if(AeeApplication.getInstance().aryDroneAction[0]==1){
				ToastUtil.show(mContext, R.string.executed_no);
				return;
			}
			
			if(bNewUserMode){
				String strinfo = getResources().getString(R.string.drone_setting_novice);
				strinfo = String.format(getResources().getString(R.string.executed_no01), strinfo);
				ToastUtil.showInfo(strinfo, true);
				break;
			}
			try
		    {
			   // Requests FlightKey position 4 (FENCE_ALT_MAX) and waits 180 ms on this thread
			   // before opening fragment 18. The value entered there comes back through onRefresh
			   // case 18.
			   FlightCMD.getInstance().ReadFlightPara( 4 );
			   Thread.sleep(180);
		    }catch( InterruptedException e ){ e.printStackTrace(); }
			setLeftFragmentContent( mItem_limitHigh, 18);

			break;
		case R.id.item_backhigh: //返航高度
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}

			if( AeeApplication.getInstance().GetLockState() )
            {
			   ToastUtil.show(mContext, R.string.executed_no);
			   break;
            }
			
			try
		    {
	           FlightCMD.getInstance().ReadFlightPara( 3 );
			   Thread.sleep(180);
		    }catch( InterruptedException e ){ e.printStackTrace(); }
			// Fragment 19 returns the entered height to onRefresh case 19, which stores it at 100
			// times.
			setLeftFragmentContent(mItem_backHigh,19);
			break;
			
		case R.id.item_rockermode: //遥控器模式
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			if( AeeApplication.getInstance().GetLockState() )
			{
			   ToastUtil.show(mContext, R.string.executed_no);
			   break;
			}
			setLeftFragmentContent(mItem_rockerMode,10);
			break;
			
		case R.id.item_controlldiy: //手动控制定制
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			mItem_controllDiy.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_controllDiy);
			break;
			
		case R.id.item_remotecontroll: //遥控器固件更新
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			mItem_remotecontroll.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_remotecontroll);
			break;
			
		case R.id.item_cloudplatform: //云台速度
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			try
		    {
	           FlightCMD.getInstance().ReadFlightPara( 13 );
			   Thread.sleep(180);
		    }catch( InterruptedException e ){ e.printStackTrace(); }
			
			setLeftFragmentContent(mItem_cloudplatform,21);
			break;
			
		case R.id.item_baseinfo: //电池基本信息
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			setLeftFragmentContent(mItem_batteryBaseInfo,16);
			break;
			
		case R.id.item_alarm: //电池报警
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			// The alarm settings need a known battery capacity; a total of 0 refuses.
			if( AeeApplication.getInstance().biData.getTotalCapacity() == 0 )
			{
				ToastUtil.show(mContext, R.string.condor_question3);
				return;
			}
			//check power alter setting
			int ivalue = GetFlightValue("FS_LOW_BATT");
			if( ivalue > 0 ) 
		    {
		       iLowBatt1 = ivalue;
		    }else{
		       iLowBatt1 = SharedPreferencesUtil.getInt("fs_power_low");
		    }
			ivalue = GetFlightValue("FS_CRITICAL_BATT");
			if( ivalue > 0 )
			{
			   iLowBatt2 = ivalue;
			}else{
			   iLowBatt2 = SharedPreferencesUtil.getInt("fs_power_critical_low");
			}
			
			// Converts the battery values into percents rounded up: 1050 gives ceil(15.0) = 15,
			// and 1060 gives 16. These are the percents the alarm fragment starts from.
			if( AeeApplication.getInstance().PowerAlterValue[0] != Math.ceil(iLowBatt1*100.0/7000.0 ))
			{
				AeeApplication.getInstance().PowerAlterValue[0] = (int) Math.ceil(iLowBatt1*100.0/7000.0);
			}
			if( AeeApplication.getInstance().PowerAlterValue[1] != Math.ceil(iLowBatt2*100.0/7000.0 ))
			{
				AeeApplication.getInstance().PowerAlterValue[1] = (int) Math.ceil(iLowBatt2*100.0/7000.0);
			}
			setLeftFragmentContent(mItem_alarm,17);
			break;
			
		case R.id.item_batterysetting: //电池校准
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			mItem_batterysetting.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_batterysetting);
			break;
			
		case R.id.item_videotape_resolutions: //录像分辨率
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_videotape_resolutions;
			String strKey = "video_resolution_ntsc_name";
			if( iVideoStandard != 0 ) strKey = "video_resolution_pal_name";
			setLeftListContent(mItem_videoResolutions, R.string.resolution,strKey);
			break;
		case R.id.item_view: //相机视场角
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_view;
			setLeftListContent(mItem_view, R.string.drone_setting_view, "video_fov_name");
			break;
		case R.id.item_followmelimit:
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_followmelimit;
			try
		    {
	           FlightCMD.getInstance().ReadFlightPara( 19 );
			   Thread.sleep(180);
		    }catch( InterruptedException e ){ e.printStackTrace(); }
			setLeftFragmentContent(mItem_followmelimit,22);
			break;
		case R.id.item_flyguide:
			itemFlag = R.id.item_flyguide;
			setLeftListContent(mItem_flyguide, R.string.drone_setting_flyguide, "follow_me_guide");
			break;
		case R.id.item_bitrate: //视频码流
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_bitrate;
			setLeftListContent(mItem_bitRate, R.string.bit_rate, "video_quality_name");
			break;
		case R.id.item_burst: //连拍
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_burst;
			setLeftListContent(mItem_burst, R.string.burst, "photo_shot_mode_name");
			break;
		case R.id.item_interval: //定时拍摄
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_interval;
			setLeftListContent(mItem_interval, R.string.interval, "photo_tlm_name");
			break;
		case R.id.item_photo_resolutions: //拍照分辨率
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			
			// Photo resolution cannot be changed while iPhotoCaptureMode is 1.
			if( AeeApplication.getInstance().iPhotoCaptureMode == 1 ) return;
			itemFlag = R.id.item_photo_resolutions;
			setLeftListContent(mItem_photoResolutions, R.string.resolution, "photo_size_name");
			break;
		case R.id.item_videooutmode: //视频输出模式
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_videooutmode;
			setLeftListContent(mItem_videoOutMode, R.string.setup_system_type, "video_standard_name");
			break;
		case R.id.item_nesignation: //恢复出厂设置
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			mItem_nesignation.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_nesignation);
			String strText2 = getString(R.string.sure_nesignation);
			ShowConfirmDialog(strText2,1);
			break;
		case R.id.item_format: //格式化SD卡
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}

			mItem_format.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_format);
			String strText = getString(R.string.sure_format);
			ShowConfirmDialog(strText,2);
			break;
		case R.id.item_version: //固件版本
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			mItem_version.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_version);
			break;
		case R.id.item_maprail: //地图选择
			mItem_mapRail.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(mItem_mapRail);
			break;
			
		case R.id.item_wifinfo:
			// Opens the Wi-Fi password screen with the current network name as the extra
			// "wifiname".
			startActivity(new Intent(this,WifiPswChangeActivity.class).putExtra("wifiname", new WifiManageClass(this).getSSID()));
			break;
		case R.id.item_datestyle:
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_datestyle;
			// setitemdate replaces the loaded array with three formatted dates, ordered as in
			// ShowDateStyle, so a tapped position is the date type sent to the camera.
			setLeftListContent(mItem_dateformat, R.string.drone_setting_datestyle, "photo_size_name");
			setitemdate();
			break;
		case R.id.item_settime:
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			// Sent once, without SendCommand's wait for a camera state refresh.
			camSetting.SetCameraTime();
			if( AeeApplication.getInstance().bConnectDrone )
			{
			   FlightCMD.getInstance().SendCameraCommand(camSetting);
			   ToastUtil.showInfo(R.string.set_success,true);
			}else{
			   ToastUtil.showInfo(R.string.failed,true);
			}
			break;
		case R.id.item_limitspace:
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			if(bNewUserMode){
				String strinfo = getResources().getString(R.string.drone_setting_novice);
				strinfo = String.format(getResources().getString(R.string.executed_no01), strinfo);
				ToastUtil.showInfo(strinfo, true);
				break;
			}
			// The radius can be edited only while the fence is on.
			if(!bLimitSpace)
			{
				ToastUtil.showInfo(getResources().getString(R.string.executed_no02),true);
				break;
			}
			if( AeeApplication.getInstance().GetLockState() )
			{
			   ToastUtil.show(mContext, R.string.executed_no);
			   break;
			}
			itemFlag = R.id.item_limitspace;
			try
		    {
	           FlightCMD.getInstance().ReadFlightPara( 6 );
			   Thread.sleep(180);
		    }catch( InterruptedException e ){ e.printStackTrace(); }
			setLeftFragmentContent(mItem_limitspace,20);
			break;
		case R.id.item_thr_enable:
			if( AeeApplication.getInstance().bConnectDrone == false )
			{
	    	   ToastUtil.showInfo(R.string.connect_wifi,true);
	    	   return;
			}
			itemFlag = R.id.item_thr_enable;
			setLeftListContent(mItem_setting_outofcontrol, R.string.drone_setting_outofcontrol, "outof_control_action");
			break;
		case R.id.iv_drone_setting://左侧返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves a string-array resource by name at run time. An unknown name gives id 0, and
	 * getStringArray then throws Resources.NotFoundException.
	 */
	private String[] getArrayFromRes( String key )
	{
       Resources res = AeeApplication.getInstance().getApplicationContext().getResources();  
	   int resId = res.getIdentifier(key, "array", AeeApplication.getInstance().getPackageName());  
	   String[] aValues = AeeApplication.getInstance().getApplicationContext().getResources().getStringArray(resId); 
	   return aValues;
	}
	
	/**
	 * 将文字集合显示到右侧列表
	 */
	private void setLeftListContent(SettingsItemViewWithArrow item, int rightTitle,String arrayKey) {
		// Highlights the row, shows the list pane and loads its choices; notifyDataSetChanged
		// makes the adapter read item_data again.
		item.setBackgroundResource(R.drawable.settings_item_pressed);
		selectedItem_list.add(item);
		mRight_contentList.setVisibility(View.VISIBLE);
		
		// 设置右侧标题
		mListTitle.setText(rightTitle);

		item_data = getArrayFromRes(arrayKey);
		mAdapter.notifyDataSetChanged();
		//set currentPosition
		mRight_listView.setSelection(0);
	}
	
	/**
	 * Today's date in three styles, in ShowDateStyle's order: day first, then year first, then
	 * month first.
	 */
	private void setitemdate() {
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyy");
	    SimpleDateFormat ds = new SimpleDateFormat("MM-dd-yyyy");
	    SimpleDateFormat us = new SimpleDateFormat("yyyy-MM-dd");
	    String dayMonthYear = df.format(new Date());
	    String monthDayYear = ds.format(new Date());
	    String yearMonthDay = us.format(new Date());
	    item_data = new String[]{dayMonthYear,yearMonthDay,monthDayYear};
	}
	
	/**
	 * Highlights the row, shows the fragment pane and replaces its content with fragment number n
	 * from FragmentFactory. The fragment reports its value back through onRefresh, which switches
	 * on the same numbers.
	 */
	private void setLeftFragmentContent(
			SettingsItemViewWithArrow item, int fragmentPositions) {
		item.setBackgroundResource(R.drawable.settings_item_pressed);
		selectedItem_list.add(item);
		mRight_contentFragment.setVisibility(View.VISIBLE);
		BaseFragment fragment = FragmentFactory.getFragment(fragmentPositions);
		manager.beginTransaction().replace(R.id.drone_setting_rightfragment, fragment).commit();

		// 右侧fragment设置完成后回调刷新左侧内容
		fragment.setOnRefreshLeftContentListener(this);
	}
	
	/**
	 * 右侧列表适配器
	 *
	 */
	private class RightContentAdapter extends BaseAdapter {

		/**
		 * The length of item_data; an empty array gives no rows.
		 */
		@Override
		public int getCount() {
			return (item_data.length == 0) ? 0 : item_data.length;
		}

		/**
		 * Reuses row views through a ViewHolder. Only the row at listViewItemIndex gets the
		 * pressed background; every other row is reset to transparent, so recycled views do not
		 * keep a stale highlight.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AeeDroneSettingActivity.this, R.layout.rightlist_item_content, null);

				holder.tv_content = (TextView) convertView.findViewById(R.id.drone_item_leftlist);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_content.setText(item_data[position]);
			
			if(listViewItemIndex == position) //为了点击效果添加的背景色
			{
				convertView.setBackgroundResource(R.drawable.settings_item_pressed);
			}else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		/**
		 * The click listener reads item_data by position, so these two methods return placeholder
		 * values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			TextView tv_content;
		}
	}
	
	/**
	 * A touch that moves at most 5 px on each axis counts as a tap. A tap that no view consumed
	 * closes the activity unless a right pane is showing. The event is always consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			float moveX = event.getRawX();
			float moveY = event.getRawY();

			float minDistance = 5;

			if (Math.abs(moveX - downX) > minDistance
					|| Math.abs(moveY - downY) > minDistance) {
				break;
			}
			if( mRight_contentFragment.isShown() || mRight_listView.isShown() ) 
			{
				break;
			}
			
			finish();
			
			break;
		}
		return true;
	}

	/**
	 * FlightCMD.getInstance() is called when disconnected, and SettingsHandler is registered only
	 * if FlightCMD.flightControl is non-null. A new ReadThread starts on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if( AeeApplication.getInstance().bConnectDrone == false )
        {
		   FlightCMD.getInstance();
        }
		if( FlightCMD.flightControl != null )
		{
		    FlightCMD.flightControl.addHandler(SettingsHandler);
		}

		rthread =  new ReadThread(this);
		rthread.start();
		Logdb.v("test", "20161026---------AeeDroneSettingActivity onResume");

		// Only stored values 0 and 1 change the toggles; any other value leaves them as they are.
		int ivalue = SharedPreferencesUtil.getInt("isGear");
		if(ivalue==0){
			tbgear.setToggleOff();
			
		}else if(ivalue==1){
			tbgear.setToggleOn();
		}

		ivalue = SharedPreferencesUtil.getInt("isHook");
		if(ivalue==0){
			tbhook.setToggleOff();
			
		}else if(ivalue==1){
			tbhook.setToggleOn();
		}
		
		mItem_drone_version.setRightText(AeeApplication.getInstance().strDroneVer);
		
	}
	/**
	 * Unregisters SettingsHandler so no parameter messages reach the rows while paused, and clears
	 * bAutoGetCameraInfo, which onCreate set.
	 */
	@Override
	protected void onPause() {
		if( FlightCMD.flightControl != null )
		{
				FlightCMD.flightControl.removeHandler(SettingsHandler);
		}
		AeeApplication.getInstance().bAutoGetCameraInfo = false;
		super.onPause();
	}
	/**
	 * Receives a fragment's text, keyed by the number the fragment was opened with: 18
	 * FENCE_ALT_MAX, 19 RTL_ALT, 20 FENCE_RADIUS, 21 PILOT_GMB_SPD, 22 CIRCLE_RADIUS, 17 battery
	 * alarms, 10 stick mode. Text that does not parse is logged; cases 17 and 20 to 22 stop there,
	 * and case 18 refuses the resulting 0.
	 */
	@Override
	public void onRefresh(final int left, final String text ) {
		 Log.i(TAG, "text="+text);
	     int iSetValue = 0;
		 switch( left )
		 {
		 case 18:
			 try
			 {
				iSetValue = Integer.parseInt(text, 10 );
			 }catch( Exception e ){ e.printStackTrace(); }
			 if( iSetValue == 0 )
		     {
				 ToastUtil.showInfo(R.string.set_failed,true);
		         break;
		     }
			 AeeApplication.getInstance().bFlightParaRev = false;
		     AeeApplication.getInstance().isHeart = false;
		     // Sends SetAltMax at most three times, 188 ms apart, until a flight parameter reply
		     // sets bFlightParaRev. Success needs that reply and a read-back FENCE_ALT_MAX equal
		     // to the request.
		     int iErr = 0;
		     while( AeeApplication.getInstance().bFlightParaRev == false )
		     {
		        iErr++;
			    FlightCMD.getInstance().SetAltMax(iSetValue);
		        try
			    {
		           TimeUnit.MILLISECONDS.sleep(188);
			    }catch( InterruptedException e ){ e.printStackTrace(); }
		        if( iErr > 2 ) break;
		     }
		     AeeApplication.getInstance().isHeart = true;
		     int ipara = GetFlightValue("FENCE_ALT_MAX");
		     if( (ipara == iSetValue) && (AeeApplication.getInstance().bFlightParaRev) )
		     {
		        mItem_limitHigh.setRightText(text);
		        ToastUtil.showInfo(R.string.set_success,true);
		     }else{
		        ToastUtil.showInfo(R.string.set_failed,true);
		     }
		     break;
		 case 19:
			try
			{
			   iSetValue = Integer.parseInt(text, 10 );
			}catch( Exception e ){ e.printStackTrace(); }
			// Entered in the unit shown and sent at 100 times: 30 becomes 3000, which
			// ReadFlightPara divides back.
			int iAlt = iSetValue * 100;
			if( FlightCMD.getInstance().Set_RTL_ALT(iAlt) )
			{
			    mItem_backHigh.setRightText(text);
			    SharedPreferencesUtil.putInt("fs_back_high", iAlt);
			    AeeApplication.getInstance().FlightSettings.put("RTL_ALT", ""+iAlt);
				ToastUtil.showInfo(R.string.set_success,true);
			}else{
				ToastUtil.showInfo(R.string.set_failed,true);
			}		
			// Requests FlightKey position 3 (RTL_ALT) again whether or not the write succeeded.
			FlightCMD.getInstance().ReadFlightPara( 3 );
			break;
		 case 22:
				try
				{
				   iSetValue = Integer.parseInt(text, 10 );
				}catch( Exception e ){ e.printStackTrace(); break; }
				// Stored at 100 times, like RTL_ALT; an entry of 50 is sent as 5000.
				iSetValue *= 100;
				if( FlightCMD.getInstance().SetFollowMeValue(iSetValue) )
				{
		        	AeeApplication.getInstance().FlightSettings.put("CIRCLE_RADIUS", ""+(iSetValue));
		            mItem_followmelimit.setRightText(text);
		            ToastUtil.showInfo(R.string.set_success,true);
				}else{
		            ToastUtil.showInfo(R.string.set_failed,true);
				}
				break;
		 case 21:
			 try
			 {
				iSetValue = Integer.parseInt(text, 10 );
			 }catch( Exception e ){ e.printStackTrace(); break; }
			 if( FlightCMD.getInstance().SetCloudSpeed(iSetValue) )
			 {
		        AeeApplication.getInstance().FlightSettings.put("PILOT_GMB_SPD", ""+(iSetValue));
		        mItem_cloudplatform.setRightText(text);
		        ToastUtil.showInfo(R.string.set_success,true);
			 }else{
		        ToastUtil.showInfo(R.string.set_failed,true);
			 }
			 break;
		 case 20: //遥控器限远设置
			 try
			 {
				iSetValue = Integer.parseInt(text, 10 );
			 }catch( Exception e ){ e.printStackTrace(); break; }
			 if( FlightCMD.getInstance().SetFenceValue(iSetValue) )
			 {
		        AeeApplication.getInstance().FlightSettings.put("FENCE_RADIUS", ""+(iSetValue));
		        mItem_limitspace.setRightText(text);
		        ToastUtil.showInfo(R.string.set_success,true);
			 }else{
			    ToastUtil.showInfo(R.string.set_failed,true);
			 }
			 break;
		 case 17:
			  try
			  {
			    iSetValue = Integer.parseInt(text, 10 );
			  }catch( Exception e ){ e.printStackTrace(); break; }
			  // 200以上为严重低电量百分比，100以上为低电量百分比
			  int iBattValue;
			  // A percent p is sent as p * 7000 / 100, so 215 gives 15 and then 1050. A critical
			  // value above the cached low value, or a low value below the cached critical one,
			  // shows an alert and sends nothing; the check is skipped when the other value is 0.
			  if( iSetValue > 200 ) 
			  {
				 iSetValue -= 200;
                 iBattValue = iSetValue * 7000 / 100;
                 int ivalue = GetFlightValue("FS_LOW_BATT");
                 if( (ivalue > 0) && (iBattValue > ivalue) )
                 {
                	 ToastUtil.showInfo(R.string.battery_alert,true);
                	 break;
                 }
                 iLowBatt2 = iBattValue;
                 
				 if( FlightCMD.getInstance().FS_BatteryCriticalLow(iBattValue) )
			     {
			        AeeApplication.getInstance().FlightSettings.put("FS_CRITICAL_BATT", ""+iBattValue);
			        SharedPreferencesUtil.putInt("fs_power_critical_low", iBattValue);
			        ToastUtil.showInfo(R.string.set_success,true);
			        AeeApplication.getInstance().PowerAlterValue[1] = iSetValue;
			     }
			  }else if( iSetValue > 100 )
			  {
				 iSetValue -= 100;
                 iBattValue = iSetValue * 7000 / 100;
                 iLowBatt1 = iSetValue;
                 int ivalue = GetFlightValue("FS_CRITICAL_BATT");
                 if( (ivalue > 0) && (iBattValue < ivalue) )
                 {
                	 ToastUtil.showInfo(R.string.battery_alert1,true);
                	 break;
                 }

				 if( FlightCMD.getInstance().FS_BatteryLow(iBattValue) )
				 {
				    AeeApplication.getInstance().FlightSettings.put("FS_LOW_BATT", ""+iBattValue);
					SharedPreferencesUtil.putInt("fs_power_low", iBattValue);
					AeeApplication.getInstance().PowerAlterValue[0] = iSetValue;
					ToastUtil.showInfo(R.string.set_success,true);
				 }
			  }else{
                 // Values of 100 or less send nothing and change no setting.
                 iBattValue = 0;
			  }
			  Log.i("AEE","PowerSetting="+AeeApplication.getInstance().PowerAlterValue[0]+"//"+
			                    AeeApplication.getInstance().PowerAlterValue[1]+"iSetValue="+iBattValue+"//"
			                   +AeeApplication.getInstance().biData.getTotalCapacity());
			  break;
		 case 10:
			   // USA maps to 0, Japanese to 1 and Chinese to 2, and any other text also maps to 0.
			   // The stored drone_control_type is one more, which matches CheckControlMode's modes
			   // 1 to 3.
			   iSetValue = 0;
               if( !text.equalsIgnoreCase(getString(R.string.USA_user)) )
               {
            	   if( text.equalsIgnoreCase(getString(R.string.Japanese_user)) )
            	   {
            		   iSetValue = 1;
            	   }else if( text.equalsIgnoreCase(getString(R.string.Chinese_user)) )
            	   {
            		   iSetValue = 2;
            	   }
               }
               if( FlightCMD.getInstance().Set_RC_MAP(iSetValue) )
               {
            	  mItem_rockerMode.setRightText(text);
            	  int it = iSetValue + 1;
                  SharedPreferencesUtil.putInt("drone_control_type", it);
                  AeeApplication.getInstance().iControlType = it;
                  ToastUtil.showInfo(R.string.reset_device,true);
               } else {
                  ToastUtil.showInfo(R.string.set_failed,true);
               }
			   break;
		 }
	}

	 /**
	  * Loads drone data off the main thread. It requests the firmware version, runs ReadOtherPara,
	  * reads camera state through ReadParaFromDevice, then reads flight parameters with bGetPara
	  * cleared, all with isHeart false. Finally it posts a refresh of every row through mHandler.
	  */
	 public class ReadThread extends Thread
	 {
			private Context mContext;
			public ReadThread(Context context ) {
				this.mContext = context;
		    }
			
			public void run()
			{
			   AeeApplication.getInstance().isHeart = false;
			   try
		       {
		          FlightCMD.getInstance().GetFlightVersion();
		          TimeUnit.MILLISECONDS.sleep(100);
		       }catch( InterruptedException e ){ e.printStackTrace(); }
			   
			   AeeApplication.getInstance().ReadOtherPara();

			   try
		       {
		          TimeUnit.MILLISECONDS.sleep(MAX_TIMEOUT);
		       }catch( InterruptedException e ){ e.printStackTrace(); }
			   // Runs after the version request and the other-parameter read, so the camera read
			   // does not overlap them.
			   ReadParaFromDevice();
			   if( AeeApplication.getInstance().bHasCamera )
		       {
				   Logdb.v("test", "20161109-----------ReadParaFromDevice");
		       }else{
			      ToastUtil.showInfo(R.string.cam_not_found,true);
		       }
			   
			   // Cleared right before the flight parameter read that follows.
			   AeeApplication.getInstance().bGetPara = false;
			   AeeApplication.getInstance().ReadFlightPara();
			   AeeApplication.getInstance().isHeart = true;
	
			   // The rows are refreshed through mHandler in the same order as onStart, so flight
			   // values overwrite the stored ones and the firmware gate sees the version just
			   // requested.
			   mHandler.post(new Runnable() {
            	   public void run() {
            		   ReadCameraPara();
            		   RefreshResolution(iVideoStandard);
            		   ReadFlightPara();
            		   mItem_drone_version.setRightText(AeeApplication.getInstance().strDroneVer);
            		versionCompatibility();
            	   }
               });
			}
	}
	 
	 /**
	  * When AppUtil.compareVersion returns more than 0 for strDroneVer against "3.5.8", the
	  * follow-distance and guide rows are shown; otherwise both are hidden.
	  */
	 private void versionCompatibility(){
         System.out.println("strDroneVer="+AeeApplication.getInstance().strDroneVer);
         if(AppUtil.compareVersion(AeeApplication.getInstance().strDroneVer, "3.5.8")>0){
        	 mItem_flyguide.setVisibility(View.VISIBLE);
        	 mItem_followmelimit.setVisibility(View.VISIBLE);
         }
         else
         {
        	 mItem_flyguide.setVisibility(View.GONE);
        	 mItem_followmelimit.setVisibility(View.GONE);
         }
	}
	 
	 /**
	  * Clears the highlight of the left row recorded in selectedItem_list and empties the list;
	  * the right-list highlight is left alone.
	  */
	 private void hideSelectedlistView() {
					if( !selectedItem_list.isEmpty() && (selectedItem_list.get(0) != null) )
					{
						selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
						selectedItem_list.clear();
					}
	 }
}
