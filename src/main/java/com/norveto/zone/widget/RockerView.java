/*
 * Turns drags on two on-screen joysticks (AppSingleRocker) into flight-stick values from 1000 to
 * 2000 and sends them to FlightCMD. The values are stored in one shared AEEControlData, which
 * onFlyStatusChanged passes on. SetStation decides which joysticks and the finger image are shown,
 * and whether the tilt sensor in MySensorManager may run. A long press on the left area registers
 * that sensor, and lifting the finger unregisters it. The bKeyDown flag is set by SetStation and
 * by touch-down. It decides whether the left joystick follows the app-wide iControlType mapping or
 * the fixed turn/rise mapping.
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
import com.norveto.zone.activity.AeeDroneMapActivity;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.NEWPTZData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.utils.FlyStatusChanged;
import com.norveto.zone.utils.Logdb;

public class RockerView implements View.OnClickListener, FlyStatusChanged, AppSingleRocker.SingleRudderListener {
	/**
	 * Multiplying an angle in degrees by this gives radians for Math.cos and Math.sin, e.g. 90 *
	 * radian ≈ 1.5708.
	 */
	private final static float radian = 0.017453292F;  //  PI/180

    private View layoutControl;
	private View earthStationView;
	private ImageView imgPress;
	private RelativeLayout.LayoutParams layoutParams;
	RelativeLayout rlleft;
	private boolean bRunRefresh = true;
	
	private AppSingleRocker leftRocker, rightRocker;
	
	/**
	 * Receives this view as its listener; it is registered by the long press and unregistered on
	 * touch up or cancel, in SetStation 0 and 2, and in onDestroy.
	 */
	MySensorManager mySensorManeger = new MySensorManager ( this, 0 );
	
	LayoutInflater inflater;
	private AeeDroneMapActivity activity;
	
	
	/**
	 * Screen size in pixels, read in the constructor after init; SetViewPosition uses it as an
	 * upper bound for coordinates.
	 */
	private  int iWidth,iHeight;
	
	/**
	 * True in station type 1 and after a touch-down on the left area, false in types 0 and 2;
	 * selects how left-joystick moves and releases map onto sendPlaneData.
	 */
	private boolean bKeyDown = false;
	
	/**
	 * Sends the current packet each time it runs and posts itself again on the activity handler
	 * 200 ms later, so once started it repeats until removed from that handler.
	 */
	Runnable 		runnable = new Runnable() { 
		
		@Override  
		public void run() { 
			onFlyStatusChanged(sendPlaneData);
			Logdb.v("test" , "20161025---------runable");
			activity.mHandler.postDelayed(this, 200);
		}  
	};
	
	/**
	 * The single packet that every handler edits in place and sends; channels not touched by an
	 * event keep their last value.
	 */
	AEEControlData sendPlaneData = new AEEControlData(NEWPTZData.TYPE[1], null);
	
	
	public RockerView (AeeDroneMapActivity activity, View earthStationView) {
		this.activity = activity;
		this.earthStationView = earthStationView;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();

		bRunRefresh = true;
		iWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		iHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	
    /**
     * Caps x and y at the screen size and moves the margins 15 pixels up and left of the point. It
     * writes into layoutParams, which is only fetched by the touch listener, so it needs a touch
     * on rl_left first.
     */
    private void SetViewPosition(ImageView v, int x, int y)
    {
    	if (x > iWidth)x = iWidth;
    	if (y > iHeight)y = iHeight;
    	layoutParams.leftMargin = x - 15;
    	layoutParams.topMargin = y - 15;
    	v.setLayoutParams(layoutParams);
    }
	
	/**
	 * Finds the views in the ground-station layout and gives the left joystick type 0 and the
	 * right one type 1, with both reporting to this object.
	 */
	private void init() {
		layoutControl = earthStationView.findViewById(R.id.layoutControl);
		layoutControl.setVisibility(View.VISIBLE);
		leftRocker = (AppSingleRocker) earthStationView.findViewById(R.id.leftRocker);
		rightRocker = (AppSingleRocker) earthStationView.findViewById(R.id.rightRocker);
		
		leftRocker.setVisibility(View.VISIBLE);
		rightRocker.setVisibility(View.VISIBLE);
		
		leftRocker.setRockerType(0);
		leftRocker.setSingleRudderListener(this);
		rightRocker.setRockerType(1);
		rightRocker.setSingleRudderListener(this);

		imgPress = (ImageView) earthStationView.findViewById(R.id.imgFinger);
        imgPress.setImageResource(R.drawable.finger);
		
		
		rlleft = (RelativeLayout) earthStationView.findViewById(R.id.rl_left);
		rlleft.setOnLongClickListener(new OnLongClickListenerImpl());
		rlleft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Re-reads the finger image's params on every event so SetViewPosition edits the
				// current ones.
				layoutParams = (android.widget.RelativeLayout.LayoutParams) imgPress.getLayoutParams();
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Logdb.v("test" , "20161024-------ACTION_UP!");
					// Lifting the finger or a cancelled gesture stops the tilt sensor that the long
					// press on this area started.
					mySensorManeger.unRegSensor();
					imgPress.setImageResource(R.drawable.finger);
				} else  if (event.getAction() == MotionEvent.ACTION_MOVE) {
					imgPress.setImageResource(R.drawable.finger_60);
				} else 	if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgPress.setImageResource(R.drawable.finger_60);
					// Only SetStation clears this again; later left-joystick moves then use the
					// iControlType mapping.
					bKeyDown = true;
				}
				// Returning false leaves the event to the view itself, which is what lets the
				// long-click listener on rl_left still fire.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public void onResume(){
	}

	public void onPause(){
		bRunRefresh = false;
	}

	public void onDestroy(){
		bRunRefresh = false;
		mySensorManeger.unRegSensor();
	}
	
	/**
	 * Type 0 hides all controls, stops the sensor and asks the control thread to close. Type 1
	 * shows the finger and the right joystick only, switched to type 0. Type 2 shows both
	 * joysticks with the right one back at type 1 and stops the sensor. Any other value changes
	 * nothing.
	 */
	public void SetStation(int iStationTpe)
	{
		
		
		if (iStationTpe == 0)
		{
			leftRocker.setVisibility(View.GONE);
			rightRocker.setVisibility(View.GONE);
			imgPress.setVisibility(View.GONE);
			
			 mySensorManeger.unRegSensor();
			AeeApplication.getInstance().datamode = AeeConstants.DataAction.receive_send;
			AeeApplication.getInstance().bCloseControlThread = true;
			AeeApplication.getInstance().bOpenControlThread = false;
			bKeyDown = false;
		}
		else if (iStationTpe == 1)
		{
			imgPress.setVisibility(View.VISIBLE);
			leftRocker.setVisibility(View.GONE);
			rightRocker.setVisibility(View.VISIBLE);
			
			AeeApplication.getInstance().datamode = AeeConstants.DataAction.receive_send;
			
			// The current packet goes to FlightCMD before the flag that opens the control thread
			// is set.
			onFlyStatusChanged(sendPlaneData);
			AeeApplication.getInstance().bOpenControlThread = true;
			rightRocker.setRockerType(0);
			bKeyDown = true;
			
		}
		else if (iStationTpe == 2)
		{
			imgPress.setVisibility(View.GONE);
			leftRocker.setVisibility(View.VISIBLE);
			rightRocker.setVisibility(View.VISIBLE);
			
			rightRocker.setRockerType(1);
			 mySensorManeger.unRegSensor();
			 
			AeeApplication.getInstance().datamode = AeeConstants.DataAction.receive_send;
			
			onFlyStatusChanged(sendPlaneData);
				AeeApplication.getInstance().bOpenControlThread = true;
			bKeyDown = false;
		}
	}

	@Override
	public void onFlyStatusChanged(int status) {
		FlightCMD.getInstance().AEEControl(status);
	}
	
	@Override
	public void onFlyStatusChanged(AEEControlData planeData) {
		FlightCMD.getInstance().SetPlaneData(planeData);
	}

	
	/**
	 * Type 0 uses cosine and type 1 uses sine, scaled by 500 and the deflection and centred on
	 * 1500. For example, angle 90 with fPer 0.5 and type 1 gives 500*1*0.5+1500 = 1750. With
	 * bRever the angle becomes 270 and the result is 1250. Any other type returns 1000, and
	 * results are clamped to the range 1000 to 2000.
	 */
	int GetSensorValue(int iAngle,  float fPer, int iType, boolean bRever)
	{
		int iRelValue = 1000;
		
		if (bRever)iAngle += 180;
		
		if (iType == 0)
		{
			iRelValue = (int) ( (500.0) * Math.cos(iAngle*radian) * (double)fPer + 1500);
		}
		else if (iType == 1)
		{
			iRelValue = (int) (   (500.0) * Math.sin(iAngle*radian) * (double)fPer ) + 1500;
		}
		
		if (iRelValue > 2000)
		{
			iRelValue = 2000;
		}
		else if (iRelValue < 1000)
		{
			iRelValue = 1000;
		}
		
		return iRelValue;
	}

	/**
	 * Recentres only the two channels that the current iControlType maps to the left joystick;
	 * other control types leave the packet unchanged.
	 */
	public void SetDefaultValue()
	{
		if (AeeApplication.getInstance().iControlType == 1)
		{
			sendPlaneData.turnLeftOrturnRight = 1500;
			sendPlaneData.risingOrFlyFalling = 1500;
		}
		else if (AeeApplication.getInstance().iControlType == 2)
		{
			sendPlaneData.turnLeftOrturnRight = 1500;
			sendPlaneData.flyForwardOrFlyBack = 1500;
		}
		else if (AeeApplication.getInstance().iControlType == 3)
		{
			sendPlaneData.flyLeftOrFlyRight = 1500;
			sendPlaneData.flyForwardOrFlyBack = 1500;
		}
	}

	/**
	 * iEventType 3 recentres and 1 maps the angle; any other type only resends the packet. iLOrR 0
	 * selects the turn/rise channels, and any other value selects the sideways and forward
	 * channels.
	 */
	@Override
	public void onSteeringWheelChanged(int iLOrR, int iEventType, int iAngle,
			float fProg) { // iEventType: 1拖动 3拖动结束
		
		if (iEventType== 3) {
			// With bKeyDown the release resets through SetDefaultValue, whichever joystick was
			// released.
			if (bKeyDown)
			{
				SetDefaultValue();
			}
			else
			{
				if (iLOrR == 0)
				{
					sendPlaneData.turnLeftOrturnRight = 1500;
					sendPlaneData.risingOrFlyFalling = 1500;
				}
				else
				{
					sendPlaneData.flyLeftOrFlyRight = 1500;
					sendPlaneData.flyForwardOrFlyBack = 1500;
				}
			}

		}
	 else if (iEventType== 1) { //移动
			if (iLOrR == 0) {
				// In control type 2 the forward channel uses the reversed sine, so angle 90 at
				// full deflection gives 1000 and angle 270 gives 2000.
				if(bKeyDown)
				{
					if (AeeApplication.getInstance().iControlType  == 1)
					{
						sendPlaneData.turnLeftOrturnRight   = GetSensorValue(iAngle, fProg, 0, false);
						sendPlaneData.risingOrFlyFalling    = GetSensorValue(iAngle, fProg, 1, false);
					}
					else if (AeeApplication.getInstance().iControlType  == 2)
					{
						sendPlaneData.turnLeftOrturnRight   = GetSensorValue(iAngle, fProg, 0, false);
						sendPlaneData.flyForwardOrFlyBack    = GetSensorValue(iAngle, fProg, 1, true);
					}
					
					else if (AeeApplication.getInstance().iControlType  == 3)
					{
						sendPlaneData.flyLeftOrFlyRight   = GetSensorValue(iAngle, fProg, 0, false);
						sendPlaneData.flyForwardOrFlyBack    = GetSensorValue(iAngle, fProg, 1, true);
					}
					Logdb.v("test" , "20161206--------test bKeyDown=TRUE");
					
				}
				else
				{
					// snap nearly vertical angles to straight up/down
					if (iAngle >= 83 && iAngle <= 97)
					{
						// At 85 degrees the cosine term would be about 500*0.087*fProg ≈ 44*fProg,
						// so snapping to 90 pins turnLeftOrturnRight at exactly 1500. The band 263
						// to 277 does the same around 270.
						iAngle = 90;
							
					}
					else 	if (iAngle >= 270-7 && iAngle <= 270+7)
					{
						iAngle = 270;
					}
					
					sendPlaneData.turnLeftOrturnRight   = GetSensorValue(iAngle, fProg, 0, false);
					sendPlaneData.risingOrFlyFalling    = GetSensorValue(iAngle, fProg, 1, false);
				}
				
			} else {
				// Angle 0 at full deflection gives sideways 2000 and forward 1500; angle 90 gives
				// sideways 1500 and forward 1000.
				sendPlaneData.flyLeftOrFlyRight         = GetSensorValue(iAngle, fProg, 0, false);
				sendPlaneData.flyForwardOrFlyBack         = GetSensorValue(iAngle, fProg, 1, true);
			}
		}
	

		Logdb.v("2015101801",	"角度=" + iAngle + "," + "比例=" + fProg + 
				",左右转 =" + sendPlaneData.turnLeftOrturnRight + " ," + "前后飞=" + sendPlaneData.flyForwardOrFlyBack + 
				", 左右飞=" + sendPlaneData.flyLeftOrFlyRight + ", 上升下降=" + sendPlaneData.risingOrFlyFalling);
		// Sent after every event, including releases and unknown event types.
		onFlyStatusChanged(sendPlaneData);
	}
	
	private class OnLongClickListenerImpl implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			Logdb.v("test" , "20161024-------OnLongClickListener!");
			// The activity serves as the Context for the sensor service; returning true marks the
			// long click as handled.
			mySensorManeger.regSensor(activity);
			
			return true;
		}
		
	} 
}
