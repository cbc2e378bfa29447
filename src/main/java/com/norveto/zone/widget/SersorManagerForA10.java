/*
 * Reads tilt from the accelerometer and turns its x and y values into forward/back and left/right
 * bytes centred on 128 in a FlightAData. Each reading is sent directly to FlightCMDA10. regSensor
 * attaches accelerometer and gyroscope listeners only while sm is null. unRegSensor sends a
 * neutral packet, detaches both listeners and clears sm so a later regSensor can attach them
 * again. The gyroscope path only logs the rotation direction, and SetDirection swaps which tilt
 * sign raises or lowers each value.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.FlightAData;
import com.norveto.zone.service.FlightCMDA10;
import com.norveto.zone.utils.FlyStatusChanged;
import com.norveto.zone.utils.Logdb;

public class SersorManagerForA10 {

	private FlyStatusChanged statusChanged;
	private SensorManager sm;
	private Sensor sensorAccelerometer, sensorGyroscope;
	private SensorEventListener accelerometerSensorListener,
			gyroscopeSensorListener;
	private float x_b, y_b, z_b;
	private float arc_x, arc_y;
	private int type = 0; // 0俯仰横滚， 1调整偏航（目前禁止）

	/**
	 * Neutral byte used when a tilt stays inside the dead zone.
	 */
	private final int BASEVALUE = 128;
	private boolean bReversed = false;

	FlightAData sendPlaneData = new FlightAData();
	/**
	 * Dead zone in the accelerometer's m/s² units; tilts with an absolute value up to 2 leave a
	 * channel at 128.
	 */
	private int threshold = 2;
	private int inegative = threshold; // 重合处理

	public SersorManagerForA10(FlyStatusChanged flyStatusChanged, int mode) {
		statusChanged = flyStatusChanged;

	}

	public void SetDirection(boolean cb) {
		bReversed = cb;
	}

	/**
	 * Returns at once if already registered, so repeated long presses never add more listeners.
	 */
	public void regSensor(Context context) {
		if (sm != null) {
			return;
		}
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorAccelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		accelerometerSensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				arc_x = arc_x - x;
				arc_y = arc_y + y;
				Logdb.v("201505251", "重力传感器" + " x = " + x + ",y = " + y
						+ ",z = " + z);
				getAccelerometer(x, y, z);

			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		sensorGyroscope = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		gyroscopeSensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				arc_x = arc_x - x;
				arc_y = arc_y + y;
				getRoate(x, y, z);
				Logdb.d("20160816", "20160816---陀螺仪感应" + " x = " + x + ",y = "
						+ y + ",z = " + z);
			}

			// 当传感器精度改变时回调该方法，一般无需处理
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		sm.registerListener(accelerometerSensorListener, sensorAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		sm.registerListener(gyroscopeSensorListener, sensorGyroscope,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Does nothing when not registered. Otherwise it first sends 128 on all four channels,
	 * replacing the last tilt values, before detaching.
	 */
	public void unRegSensor() {
		if (sm != null) {
			sendPlaneData.iLeft = 128;
			sendPlaneData.iTop = 128;
			sendPlaneData.iGas = 128;
			sendPlaneData.iRoll = 128;
			FlightCMDA10.getInstance().SendDataA10(sendPlaneData);
			sm.unregisterListener(accelerometerSensorListener);
			sm.unregisterListener(gyroscopeSensorListener);
			sm = null;
		}
	}

	/**
	 * Floors the absolute value, subtracts the threshold, divides by 5 and caps the result at 1.
	 * For example, 4.7 gives (4-2)/5 = 0.4 and 7.3 gives 1.0. Callers only pass values beyond the
	 * threshold, so the result is never negative.
	 */
	private double GetPercent(float fValue) {
		double iPer = (Math.floor(Math.abs(fValue)) - threshold) / 5.0;
		if (iPer > 1.0) {
			iPer = 1;
		}

		return iPer;
	}

	/**
	 * Scales the fraction to 0..128 and subtracts it from 128, or adds it when bBack is set. A
	 * fraction of 0.4 gives 51, so the result is 77 or 179. A fraction of 1.0 would give 256,
	 * which is clamped to 255.
	 */
	private int SetCurrentValue(float fValue, boolean bBack) {
		int iRetValue = (int) (GetPercent(fValue) * 128.0);
		if (!bBack) {
			iRetValue = 128 - iRetValue;
		} else {
			iRetValue = 128 + iRetValue;
		}

		if (iRetValue > 255) {
			iRetValue = 255;
		} else if (iRetValue < 0) {
			iRetValue = 0;
		}

		return iRetValue;
	}

	/**
	 * type is 0 in this class, so the first branch runs. With bReversed false, x = -4.7 sets iTop
	 * to 77 and x = 4.7 sets it to 179. For y the sides are swapped: negative y goes above 128 and
	 * positive y goes below.
	 */
	private void getAccelerometer(float x, float y, float z) {
		if (type == 0) {
			System.out.println("x===" + x);

			int iFor = 0, iLeft = 0;
			if (x < (-threshold)) {// 向前飞行
				iFor = SetCurrentValue(x, bReversed);

				Logdb.v("20160816", "20161102-----SensorManager-向前飞行=" + iFor);
			} else if (x > threshold) {// 向后飞行
				iFor = SetCurrentValue(x, !bReversed);
				Logdb.v("20160816", "20161102-----SensorManager-向后飞行" + iFor);
			} else {// 前后持平
				iFor = BASEVALUE;
				Logdb.v("20160816", "20161102-----SensorManager-前后飞行" + iFor);
			}
			sendPlaneData.iTop = iFor;
			System.out.println("iForword===" + iFor);
			if (y < -threshold) {// 向左飞行
				iLeft = SetCurrentValue(y, !bReversed);

				Logdb.v("20160816", "20161102-----SensorManager-向左飞行" + iLeft);
			} else if (y > threshold) {// 向右飞行
				iLeft = SetCurrentValue(y, bReversed);
				Logdb.v("20160816", "20161102-----SensorManager-向右飞行" + iLeft);
			} else {// 左右持平
				iLeft = BASEVALUE;
				Logdb.v("20160816", "20161102-----SensorManager-左右飞行" + iLeft);
			}
			sendPlaneData.iLeft = iLeft;
			System.out.println("iLeft=====" + iLeft);
			// Sent on every accelerometer event, even when the values have not changed.
			FlightCMDA10.getInstance().SendDataA10(sendPlaneData);

			// The z checks only log hover, descent or climb; they set no channel.
			if (Math.abs(x) < threshold && Math.abs(y) < threshold && z > 9
					&& z < 11) {
				Logdb.v("20160816", "SensorManager-悬停");
			} else if (Math.abs(x) < threshold && Math.abs(y) < threshold
					&& z < 9) {
				Logdb.v("20160816", "SensorManager-下降");
			} else if (Math.abs(x) < threshold && Math.abs(y) < threshold
					&& z > 11) {
				Logdb.v("20160816", "SensorManager-上升");
			}

		} else if (type == 1) {
			if (x < -threshold) {// 向前飞行
				Logdb.v("20160816", "SensorManager-向前飞行");
			} else if (x > threshold) {// 向后飞行
				Logdb.v("20160816", "SensorManager-向后飞行");
			} else if (y < -threshold) {// 向左飞行
				Logdb.v("20160816", "SensorManager-向左飞行");
			} else if (y > threshold) {// 向右飞行
				Logdb.v("20160816", "向右飞行");
			}
		}
		x_b = x;
		y_b = y;
		z_b = z;
	}

	/**
	 * Logs rotation only when the x and y rates are both inside the threshold; the sign of z picks
	 * the direction.
	 */
	private void getRoate(float x, float y, float z) {
		if (type == 0 && Math.abs(x) < threshold && Math.abs(y) < threshold) {
			if (z < -threshold) {
				Logdb.d("201505254", "顺时针旋转");
			} else if (z > threshold) {
				Logdb.d("201505254", "逆时针旋转");
			}
		}
	}

	/**
	 * Forwards the packet only when a listener was given to the constructor.
	 */
	private void onFlyStatusChanged(AEEControlData plane) {
		if (statusChanged != null) {
			statusChanged.onFlyStatusChanged(plane);
		}
	}

}
