/*
 * Binds the on-screen controls of an earth-station view: two AppSingleRocker joysticks, plus a
 * finger image inside rl_left. Rocker callbacks turn an angle in degrees and a distance ratio into
 * stick values clamped to 1000..2000, with 1500 as centre. They write these into the single shared
 * sendPlaneData and hand that object to FlightCMD. SetStation picks the layout (off, one rocker
 * with gravity handling, two rockers) and sets the control-thread flags on AeeApplication.
 * bKeyDown and iControlType decide which channels a left-rocker move drives. A long press on
 * rl_left registers the sensor manager, and lifting or cancelling the touch unregisters it.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.activity.AeeDroneActivity;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.NEWPTZData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.FlyStatusChanged;
import com.norveto.zone.utils.Logdb;

/**
 * 
 * @Description: 主控制界面
 */
public class ControlView implements View.OnClickListener,FlyStatusChanged,AppSingleRocker.SingleRudderListener {
 
	private boolean bRunRefresh = true;
	private AeeDroneActivity activity;
	private View earthStationView;
	LayoutInflater inflater; 
	private int iWidth; // 屏幕宽度
	private int iHeight; // 屏幕高度
	private View layoutControl;
	private AppSingleRocker leftRocker, rightRocker;
	private ImageView imgPress;
	private RelativeLayout.LayoutParams layoutParams;
	RelativeLayout rlleft;
	/**
	 * Built with this view and 0; it is registered only by a long press on rl_left and
	 * unregistered on release, pause, destroy and modes 0 and 2.
	 */
	MySensorManager mySensorManeger = new MySensorManager(this, 0);
	private boolean bKeyDown = false; // 手机重力感应状态

	/**
	 * Once posted on activity.mHandler, it resends sendPlaneData and reposts itself, so it repeats
	 * every 200 ms until removed from the handler.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			onFlyStatusChanged(sendPlaneData);
			Logdb.v("test", "20161025---------runable");
			activity.mHandler.postDelayed(runnable, 200);
		}}; 
		
		
	
	/**
	 * The one control packet that every path below mutates and resends; the rocker paths write its
	 * channels in the range 1000..2000.
	 */
	AEEControlData sendPlaneData = new AEEControlData(NEWPTZData.TYPE[1],null);

	public ControlView(AeeDroneActivity activity, View earthStationView) {
		this.activity = activity;
		this.earthStationView = earthStationView;
		inflater = ((LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// init runs before the screen size is read; only SetViewPosition uses iWidth and iHeight.
		init();
		bRunRefresh = true;
		iWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		iHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

	}

	/**
	 * Only the upper bounds are clamped, and the image is shifted 15 up and left, e.g. x=2000 on a
	 * 1080-wide screen gives leftMargin 1065. layoutParams is assigned only in the rl_left touch
	 * listener, so it is null until a touch has happened.
	 */
	private void SetViewPosition(ImageView comView, int x, int y) {
		int tempx = x, tempy = y;
		if (tempx > iWidth) {
			tempx = iWidth;
		}
		if (tempy > iHeight) {
			tempy = iHeight;
		}
		layoutParams.leftMargin = tempx - 15;
		layoutParams.topMargin = tempy - 15;
		comView.setLayoutParams(layoutParams);
	}

	private void init() {
		layoutControl = earthStationView.findViewById(R.id.layoutControl);
		layoutControl.setVisibility(View.VISIBLE);
		leftRocker = (AppSingleRocker) earthStationView
				.findViewById(R.id.leftRocker);
		rightRocker = (AppSingleRocker) earthStationView
				.findViewById(R.id.rightRocker);
		leftRocker.setVisibility(View.VISIBLE);
		rightRocker.setVisibility(View.VISIBLE);
		leftRocker.setRockerType(0);
		leftRocker.setSingleRudderListener(this);
		rightRocker.setRockerType(1);
		rightRocker.setSingleRudderListener(this);

		imgPress = (ImageView) earthStationView.findViewById(R.id.imgFinger);
		imgPress.setImageResource(R.drawable.finger);
		rlleft = (RelativeLayout) earthStationView.findViewById(R.id.rl_left);
		rlleft.setOnLongClickListener(this.new OnLongClickListenerImpl());
		rlleft.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layoutParams = (RelativeLayout.LayoutParams) imgPress
						.getLayoutParams();
				 
				// UP and CANCEL both end the gesture, so sensor input also stops when a parent
				// takes the touch away.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					
					Logdb.v("test", "20161024-------ACTION_UP!");    
					mySensorManeger.unRegSensor();
					// 复原图片
					imgPress.setImageResource(R.drawable.finger);
					 
				}else if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					imgPress.setImageResource(R.drawable.finger_60);
					 
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					// DOWN switches onSteeringWheelChanged into its gravity branch; nothing here
					// sets bKeyDown back to false, only SetStation does.
					imgPress.setImageResource(R.drawable.finger_60);
					// 设置重力感应打开
					bKeyDown = true;
					 
				}
				// Returning false lets the view keep handling the event, which is what allows the
				// long-click listener to fire.
				return false;
			}
		});

	}

	private class OnLongClickListenerImpl implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			Logdb.v("test", "20161024-------OnLongClickListener!");  
			mySensorManeger.regSensor(activity);
			return true;
		}

		 
	}

	public void onResume() {

	}

	public void onPause() {
		bRunRefresh = false;
		mySensorManeger.unRegSensor();
	}

	public void onDestroy() {
		bRunRefresh = false;
		mySensorManeger.unRegSensor();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 0 关闭控制方式,1单屏控制，2双屏控制
	 */
	public void SetStation(int state) {
		// Mode 0 hides every control, stops sensor input and asks the control thread to close by
		// setting close true and open false.
		if (state == 0) {
			leftRocker.setVisibility(View.GONE);
			rightRocker.setVisibility(View.GONE);
			imgPress.setVisibility(View.GONE);
			mySensorManeger.unRegSensor();
			AeeApplication.getInstance().datamode = AeeConstants.DataAction.receive_send;
			AeeApplication.getInstance().bCloseControlThread = true;
			AeeApplication.getInstance().bOpenControlThread = false;
			bKeyDown=false;
		} else if (state == 1) {
			// Mode 1 shows only the right rocker, as type 0, with the finger image, and turns
			// gravity handling on. The current packet is sent before the open flag is set.
			imgPress.setVisibility(View.VISIBLE);
			leftRocker.setVisibility(View.GONE);
			rightRocker.setVisibility(View.VISIBLE);
			AeeApplication.getInstance().datamode = AeeConstants.DataAction.receive_send;
			onFlyStatusChanged(sendPlaneData);
			AeeApplication.getInstance().bOpenControlThread = true;
			rightRocker.setRockerType(0);
			bKeyDown=true;
		} else if (state == 2) {
			// Mode 2 shows both rockers with the right one as type 1, stops sensor input and
			// leaves gravity handling off.
			imgPress.setVisibility(View.GONE);
			leftRocker.setVisibility(View.VISIBLE);
			rightRocker.setVisibility(View.VISIBLE);
			rightRocker.setRockerType(1);
			mySensorManeger.unRegSensor();
			AeeApplication.getInstance().datamode = AeeConstants.DataAction.receive_send;
			onFlyStatusChanged(sendPlaneData);
			AeeApplication.getInstance().bOpenControlThread = true;
			bKeyDown=false;
		}
	}

	@Override
	public void onFlyStatusChanged(int newSatus) {
		FlightCMD.getInstance().AEEControl(newSatus);
	}
	
	@Override
	public void onFlyStatusChanged(AEEControlData planeData) {
		FlightCMD.getInstance().SetPlaneData(planeData);
	}	
	
	int GetSensorValue(int agnle, float dis, int iAxs, boolean bChange) {
		final float radian = 0.017453292f;
		if (bChange) {
			// Adding 180 degrees negates both sine and cosine, so callers pass true to invert an
			// axis. For example, angle 90, dis 1, axis 1 gives 2000 unflipped and 1000 flipped.
			agnle += 180;
		}
		int outCmd = 1500;
		int inCmd = 1000;
		if (iAxs == 0) {

			// Axis 0 is the cosine part: angle 0 and dis 0.5 give 0.5*1*500+1500 = 1750. Here the
			// whole sum is truncated, while axis 1 truncates the offset before adding 1500. So an
			// offset of -250.7 yields 1249 on axis 0 but 1250 on axis 1.
			double tempd = dis * Math.cos(agnle * radian) * 500.0 + 1500.0;
			outCmd = (int) tempd;

		} else if (iAxs == 1) {

			inCmd = (int) (dis * Math.sin(agnle * radian) * 500.0) + 1500;
		}

		// 超过最大限度，返回控制限值
		if (outCmd > 2000) {
			outCmd = 2000;
		} else if (outCmd < 1000) {
			outCmd = 1000;
		}
		if (inCmd > 2000) {
			inCmd = 2000;
		} else if (inCmd < 1000) {
			inCmd = 1000;
		}
		return iAxs == 0 ? outCmd : inCmd;
	}

	/**
	 * 设置控制字默认值
	 */
	public void SetDefaultValue() {
		// Centres just the two channels the current control type drives; any other type leaves the
		// packet untouched.
		if (AeeApplication.getInstance().iControlType == 1) {

			sendPlaneData.turnLeftOrturnRight = 1500;
			sendPlaneData.risingOrFlyFalling =1500;
		} else if (AeeApplication.getInstance().iControlType == 2) {

			sendPlaneData.turnLeftOrturnRight = 1500;
			sendPlaneData.flyForwardOrFlyBack = 1500;
		} else if (AeeApplication.getInstance().iControlType == 3) {
			sendPlaneData.flyLeftOrFlyRight = 1500;
			sendPlaneData.flyForwardOrFlyBack = 1500;
		}
	}

	/**
	 * 获取遥控器信息 智能遥控器
	 * 
	 * @param iDirection
	 *            方向，左、右
	 * @param iType
	 *            类型，触屏按下、移动、滑动
	 * @param iAngle
	 *            角度
	 * @param dDistance
	 *            距离比例
	 */
	@Override
	public void onSteeringWheelChanged(int iDirection, int iType, int iAngle,
			float dDistance) {
		// Type 3 is release. In gravity mode the reset follows iControlType. Otherwise the left
		// rocker (direction 0) recentres turn and climb, and any other direction recentres
		// sideways and forward/back flight.
		if (iType == 3) {// 抬起时复位
			if (bKeyDown)// 重力模式下操作
			{
				SetDefaultValue();
			} else {
				if (iDirection == 0) {
					sendPlaneData.turnLeftOrturnRight = 1500;
					sendPlaneData.risingOrFlyFalling = 1500;

				} else {
					sendPlaneData.flyLeftOrFlyRight = 1500;
					sendPlaneData.flyForwardOrFlyBack = 1500;
				}

			}

		} else if (iType == 1) {// 移动时动作
			if (iDirection == 0) // 左

			{
				if (bKeyDown)// 重力模式下操作
				{
					// iControlType picks the channels: 1 is turn and climb, 2 is turn and inverted
					// forward/back, 3 is sideways and inverted forward/back.
					if (AeeApplication.getInstance().iControlType == 1) {
						int xValue = GetSensorValue(iAngle, dDistance, 0,
								false);
						int yValue = GetSensorValue(iAngle, dDistance, 1,
								false);
						sendPlaneData.turnLeftOrturnRight = xValue;
						sendPlaneData.risingOrFlyFalling = yValue;

					} else if (AeeApplication.getInstance().iControlType == 2) {
						int xValue = GetSensorValue(iAngle, dDistance, 0,
								false);
						int yValue = GetSensorValue(iAngle, dDistance, 1, true);
						sendPlaneData.turnLeftOrturnRight = xValue;
						sendPlaneData.flyForwardOrFlyBack = yValue;
					} else if (AeeApplication.getInstance().iControlType == 3) {
						int xValue = GetSensorValue(iAngle, dDistance, 0,
								false);
						int yValue = GetSensorValue(iAngle, dDistance, 1, true);
						sendPlaneData.flyLeftOrFlyRight = xValue;
						sendPlaneData.flyForwardOrFlyBack = yValue;
					}
					Logdb.v("test", "20161206--------test bKeyDown=TRUE");
				} else {
					// Angles within 7 degrees of straight up or down snap to 90 or 270, which
					// makes the cosine near zero so the turn value stays close to 1500 while
					// climbing. For example, 95 becomes 90.
					if(iAngle>=90-7 && iAngle<= 90+7)
					{
						iAngle=90;
					}
					else 	if(iAngle>=270-7 && iAngle<= 270+7)
					{
						iAngle=270;
					}
					int xValue = GetSensorValue(iAngle, dDistance, 0, false);
					int yValue = GetSensorValue(iAngle, dDistance, 1, false);
					sendPlaneData.turnLeftOrturnRight = xValue;
					sendPlaneData.risingOrFlyFalling = yValue;

				}
			} else {
				// Any non-left direction drives sideways flight and inverted forward/back flight,
				// whatever the gravity mode.
				int xValue = GetSensorValue(iAngle, dDistance, 0, false);
				int yValue = GetSensorValue(iAngle, dDistance, 1, true);
				sendPlaneData.flyLeftOrFlyRight = xValue;
				sendPlaneData.flyForwardOrFlyBack = yValue;
			}
			
		}
		Logdb.v("2015101801", "角度="+iAngle+",比例="+dDistance+",左右转 ="+ sendPlaneData.turnLeftOrturnRight+" ,前后飞="+sendPlaneData.flyForwardOrFlyBack
				+", 左右飞="+sendPlaneData.flyLeftOrFlyRight + ", 上升下降="+sendPlaneData.risingOrFlyFalling
				);
		// Runs for every callback type, so types other than 1 and 3 resend the packet unchanged.
		onFlyStatusChanged(sendPlaneData);
	}


}
