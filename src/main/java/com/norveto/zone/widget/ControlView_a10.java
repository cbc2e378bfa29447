/*
 * Turns the two on-screen joysticks and a long-press steering area into flight-control values, and
 * sends them through the FlightCMDA10 singleton. Each joystick callback converts an angle and a
 * deflection into axis bytes from 0 to 255, centred on 128. It rewrites only its own pair of
 * fields in the shared FlightData packet, then sends the whole packet. A long press on the right
 * area hands steering to the sensor manager until the finger lifts. SetStation switches between
 * three control layouts and sets the application-wide control-thread flags.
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
import com.norveto.zone.activity.AeeDroneActivityA10;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.FlightAData;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.FlightCMDA10;
import com.norveto.zone.utils.FlyStatusChanged;
import com.norveto.zone.utils.Logdb;

public class ControlView_a10  implements View.OnClickListener,FlyStatusChanged,AppSingleRocker.SingleRudderListener {
	private AeeDroneActivityA10 activity;
	private View earthStationView;
	private boolean bRunRefresh=true;

    /**
     * Drives steering from device sensors. It is registered only between a long press on rl_right
     * and the end of that touch, and SetDirection forwards the inversion setting to it.
     */
    SersorManagerForA10 mySensorManeger =new SersorManagerForA10(this, 0);
    /**
     * When this is false, right-stick angles are turned by 180 degrees before conversion, which
     * mirrors both right-stick axes around 128.
     */
    private boolean bChange=false;

	/**
	 * One packet is shared by both sticks and by onFlyStatusChanged, so every send also carries
	 * the other stick's last values.
	 */
	private FlightAData FlightData =new FlightAData();

	/**
	 * The centre of every axis; GetSensorValue adds up to one BASEVALUE either way and then clamps
	 * the result to 0..255.
	 */
	private static final int BASEVALUE =128;
	private static final float radian=   0.017453292F;//  PI/180
	private ImageView imgPress;
    private View layoutControl;
    private AppSingleRocker leftRocker;
    private AppSingleRocker rightRocker;
    RelativeLayout rlright;

    public ControlView_a10(AeeDroneActivityA10 activity, View rlFlightControl) {
		this.activity = activity;
		earthStationView=rlFlightControl;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// init runs before iWidth and iHeight are read, so they stay zero until the constructor
		// returns; they are used only later, by touch handling.
		init();
		bRunRefresh =true;
        iWidth=activity.getWindowManager().getDefaultDisplay().getWidth();
        iHeight=activity.getWindowManager().getDefaultDisplay().getHeight();
	}

    public void SetDirection(boolean bChanged){
        bChange=bChanged;
        mySensorManeger.SetDirection(bChange);
    }

	@Override
	public void onClick(View v) {
	}
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Clamps the touch point to the display size taken in the constructor and offsets the image by
     * 15 px. It writes into layoutParams, which onTouch fetches from imgPress just before each
     * call.
     */
    private void SetViewPosition(ImageView imageView,int x,int y){
        if(x>iWidth)x=iWidth;
        if(y>iHeight)y=iHeight;
        layoutParams.leftMargin=x-15;
        layoutParams.topMargin=y-15;
        imageView.setLayoutParams(layoutParams);
    }


    private class OnLongClickListenerImpl implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            Logdb.v("test","20161024-------OnLongClickListener!");
            // Hides the finger marker and starts sensor steering; the ACTION_UP/ACTION_CANCEL
            // branch below stops it again.
            imgPress.setVisibility(View.GONE);
            mySensorManeger.regSensor( activity);
            return true;
        }
    }

	private void init() {
        layoutControl=earthStationView.findViewById(R.id.layoutControl);
        layoutControl.setVisibility(View.VISIBLE);
	    leftRocker=((AppSingleRocker) (earthStationView.findViewById(R.id.leftRocker)));
        rightRocker=((AppSingleRocker) (earthStationView.findViewById(R.id.rightRocker)));

        leftRocker.setVisibility(View.VISIBLE);
        rightRocker.setVisibility(View.VISIBLE);
        leftRocker.setRockerType(0);
        leftRocker.setSingleRudderListener(this);
        rightRocker.setRockerType(1);
        rightRocker.setSingleRudderListener(this);


        imgPress=(ImageView)(earthStationView.findViewById(R.id.imgFinger));
        rlright = ((RelativeLayout) earthStationView.findViewById(R.id.rl_right));
        //设置长按监听
        rlright.setOnLongClickListener(new OnLongClickListenerImpl());

        rlright.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 // Re-read on every event so SetViewPosition edits the marker's own params.
                 layoutParams = (RelativeLayout.LayoutParams) imgPress.getLayoutParams();
                if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
                    Logdb.v("test","20161024-------ACTION_UP!");

                    mySensorManeger.unRegSensor();
                    imgPress.setVisibility(View.VISIBLE);
                 }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                    SetViewPosition(imgPress,(int) event.getX(),(int) event.getY());
                }else if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    SetViewPosition(imgPress,(int) event.getX(),(int) event.getY());
                }
                // Leaving the event unconsumed lets rl_right run its normal touch handling, which
                // is what detects the long press registered above.
                return false;
            }
        });
	}


    public void onResume(){

    }
    public void onPause(){
        bRunRefresh =false;
    }

    public void onDestroy(){
        bRunRefresh =false;
        mySensorManeger.unRegSensor();
    }
    public void SetStation(int sta){
        // Mode 0 hides all controls, stops the sensor and asks the control thread to close.
        if(sta==0){
            leftRocker.setVisibility(View.GONE);
            rightRocker.setVisibility(View.GONE);
            imgPress.setVisibility(View.GONE);
            mySensorManeger.unRegSensor();
            AeeApplication.getInstance().datamode= AeeConstants.DataAction.receive_send;
            AeeApplication.getInstance().bCloseControlThread=true;
            AeeApplication.getInstance().bOpenControlThread=false;
        }else if(sta==1){
            // Mode 1 shows only the left stick and the finger marker, so the right side is steered
            // by the sensor after a long press.
            imgPress.setVisibility(View.VISIBLE);
            leftRocker.setVisibility(View.VISIBLE);
            rightRocker.setVisibility(View.GONE);
            AeeApplication.getInstance().datamode= AeeConstants.DataAction.receive_send;
            AeeApplication.getInstance().bOpenControlThread=true;
        }else if(sta==2){
            // Mode 2 uses both sticks and stops the sensor. Values other than 0, 1 and 2 change
            // nothing.
            imgPress.setVisibility(View.GONE);
            leftRocker.setVisibility(View.VISIBLE);
            leftRocker.setRockerType(0);
            rightRocker.setVisibility(View.VISIBLE);
            rightRocker.setRockerType(1);

            mySensorManeger.unRegSensor();
            AeeApplication.getInstance().datamode= AeeConstants.DataAction.receive_send;
            AeeApplication.getInstance().bOpenControlThread=true;
         }
    }

    @Override
    public void onFlyStatusChanged(int status) {
        // Both overloads ignore their argument and resend the current packet unchanged.
        FlightCMDA10.getInstance().SendDataA10(FlightData);
    }

    @Override
    public void onFlyStatusChanged(AEEControlData data) {
        FlightCMDA10.getInstance().SendDataA10(FlightData);
    }
    /**
     * Projects an angle in degrees onto one axis: 1 selects sine (top-bottom), 0 selects cosine
     * (left-right), and any other value leaves 128. For example, angle 0 at half range gives
     * 128+0.5*1*128=192 on left-right, and 128 on top-bottom.
     */
    int GetSensorValue(int iDir,float fZoom,int TopOrLeft,boolean bInvert)
    {
        int iPos=BASEVALUE;
        // Adding 180 degrees negates both sine and cosine. With the same input as above,
        // left-right becomes about 128-64=64.
        if(bInvert){iDir+=180;}

        if(TopOrLeft==1)   {//top-bottom
            iPos = (int) (BASEVALUE + fZoom * Math.sin(iDir * radian) * BASEVALUE);
        }
        else if(TopOrLeft==0){//left-right
            iPos= (int) (BASEVALUE+fZoom*Math.cos(iDir*radian)*BASEVALUE);
        }
        // A full deflection reaches 128+128=256, so the top needs clamping to 255.
        if(iPos>255)   iPos=255;
        else if(iPos<0)   iPos=0;
        return iPos;
    }
    int iWidth;
    int iHeight;
    LayoutInflater inflater;
    @Override
    public void onSteeringWheelChanged(int leftOrRight, int rockerType, int rockerDirection, float rockerRange) {

        // Type 3 centres that stick's two axes and clears isFlyMode. Type 1 computes new values
        // from the angle. Any other type leaves the axes unchanged but still sends.
        if (rockerType == 3) {
            AeeApplication.getInstance().isFlyMode = false;
            if (leftOrRight == 0) {
                FlightData.iRoll = 128;
                FlightData.iGas = 128;
            } else {
                FlightData.iLeft = 128;
                FlightData.iTop = 128;
            }
        } else if (rockerType == 1) {
            AeeApplication.getInstance().isFlyMode = true;
            if (leftOrRight == 0) {
                // Angles within 7 degrees of vertical are snapped to exactly 90 or 270, so the
                // cosine is about zero and iRoll stays near 128 while only iGas moves.
                if (rockerDirection >= 83 && rockerDirection <= 97) {
                    rockerDirection = 90;
                } else if (rockerDirection >= 263 && rockerDirection <= 277) {
                    rockerDirection = 270;
                }
                FlightData.iRoll = GetSensorValue(rockerDirection, rockerRange, 0, false);
                FlightData.iGas = GetSensorValue(rockerDirection, rockerRange, 1, false);
                Logdb.v("test","20161130---------rockerType=0");
            } else {
                if (bChange) {
                    FlightData.iLeft = GetSensorValue(rockerDirection, rockerRange, 0, false);
                    FlightData.iTop = GetSensorValue(rockerDirection, rockerRange, 1, false);
                } else {
                    FlightData.iLeft = GetSensorValue(rockerDirection, rockerRange, 0, true);
                    FlightData.iTop = GetSensorValue(rockerDirection, rockerRange, 1, true);
                }
                Logdb.v("test","20161130---------rockerType=1");
            }
        }
        Logdb.v("2015101801", "角度=" + rockerDirection + ",比例=" + rockerRange+",左右转 ="+FlightData.iRoll+" ,前后飞="+FlightData.iTop+", 左右飞="+FlightData.iLeft+", 上升下降="+FlightData.iGas);
        // Every callback sends the packet, whatever the rocker type.
        FlightCMDA10.getInstance().SendDataA10(FlightData);

    }
}
