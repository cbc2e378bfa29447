/*
 * Turns phone tilt into flight control values and passes them to a status listener. Registering
 * starts accelerometer and gyroscope updates. Each accelerometer reading becomes stick-style
 * values from 1100 to 1900, centred on 1500. These values are written into one shared control-data
 * object, based on the application's control type, and then sent on. Gyroscope readings are only
 * logged and never change the control data. Unregistering first sends a centred command and then
 * stops both sensors; a later register call sets everything up again.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.AEEControlData;
import com.norveto.zone.bean.NEWPTZData;
import com.norveto.zone.utils.FlyStatusChanged;
import com.norveto.zone.utils.Logdb;

public class MySensorManager {
    /**
     * May be null; in that case computed values are not delivered anywhere.
     */
    private FlyStatusChanged statusChanged;

    private SensorManager sm;

    private Sensor sensorAccelerometer;//加速度传感器
    private SensorEventListener accelerometerSensorListener;//加速度传感器回调

    private Sensor sensorGyroscope;//陀螺仪感应器
    private SensorEventListener gyroscopeSensorListener;//陀螺仪感应器回调

    private float arc_x;
    private float arc_y;

    private float x_b;
    private float y_b;
    private float z_b;

    //控制模式
    private int type = 0;
    private int MAXVALUE = 400;
    /**
     * This is the dead zone: readings from -3 to 3 inclusive map to the centre value 1500.
     */
    private int threshold = 3;
    private int inegative = 2;

    /**
     * One instance is changed and reused for every update, so the listener always receives the
     * same object holding its latest values.
     */
    AEEControlData mPlaneData = new AEEControlData(NEWPTZData.TYPE[1], null);

    public MySensorManager(FlyStatusChanged mFlyStatusChanged, int direction) {
        this.statusChanged = mFlyStatusChanged;

    }

    public void regSensor(Context context) {
        // Returns early when already registered, so the listeners are not added a second time.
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

                arc_x -= x;
                arc_y += y;
                Logdb.d("201505251", "重力传感器 x = " + x + ",y = " + y + ",z = " + z);

                //体感控制-向前飞行,向后飞行,向左飞行,向右飞行,上升,下降
                getAccelerometer(x, y, z);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }

        };
        sensorGyroscope = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        gyroscopeSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                arc_x -= x;
                arc_y += y;

                //体感控制-顺时针旋转,逆时针旋转
                getRoate(x, y, z);

                Logdb.d("20160816", "20160816---陀螺仪感应 x = " + x + ",y = " + y + ",z = " + z);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        sm.registerListener(accelerometerSensorListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sm.registerListener(gyroscopeSensorListener, sensorGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegSensor() {
        if (sm != null) {
            // All four channels are set to the centre value 1500 and delivered before the
            // listeners are removed, so the receiver ends on a neutral command instead of the last
            // tilt.
            mPlaneData.flyForwardOrFlyBack = 1500;
            mPlaneData.flyLeftOrFlyRight = 1500;
            mPlaneData.risingOrFlyFalling = 1500;
            mPlaneData.turnLeftOrturnRight = 1500;
            onFlyStatusChanged(mPlaneData);


            sm.unregisterListener(accelerometerSensorListener);
            sm.unregisterListener(gyroscopeSensorListener);
            sm = null;
        }
    }

    /**
     * Maps a reading to 1100–1900 in steps of 100 for each whole unit beyond the dead zone. For
     * -5.7: floor(5.7)=5, then 5-3+1=3 steps, giving 1500-300=1200. For 4.2: floor(1.2)+1=2 steps,
     * giving 1700. For 8: 6 steps give 2100, which is clamped to 1900.
     */
    public int GetAddValue(float value) {
        int value1 = (int) Math.floor(Math.abs(value));
        value1 = value1 - threshold + 1;
        if (value < -threshold) {
            value = 1500 - (value1 * 100);
            if (value < 1100) {
                value = 1100;
            }
        } else if (value > threshold)
        {
            value = ((int) Math.floor(Math.abs(value) - threshold) + 1) * 100 + 1500;
            if (value > 1900) {
                value = 1900;
            }
        } else {
            value = 1500;
        }
        return (int) value;
    }

    private void getAccelerometer(float value_x, float value_y, float value_z) {
        //向前飞行,向后飞行,向左飞行,向右飞行,上升,下降
        if (type == 0) {
            int up_down = 1500;
            int left_right = 1500;
            if (value_x < -threshold) {
                // Uses the same step mapping as GetAddValue on the x reading: negative tilt lowers
                // the value, positive tilt raises it, and the result is clamped to 1100–1900.
                up_down = 1500 - ((int) Math.floor(Math.abs(value_x)) - threshold + 1) * 100;
                if (up_down < 1100) {
                    up_down = 1100;
                }
                Logdb.v("20160816", "SensorManager-" + "向前飞行1=" + up_down);
            } else if (value_x > threshold) {
                up_down = ((int) Math.floor(Math.abs(value_x) - threshold) + 1) * 100 + 1500;
                if (up_down > 1900) {
                    up_down = 1900;
                }
                Logdb.v("20160816", "SensorManager-" + "向后飞行1" + up_down);
            }

            if (value_y < -threshold) {
                Logdb.v("20160816", "SensorManager-" + "向左飞行");
                left_right = GetAddValue(value_y);
            } else if (value_y > threshold) {
                Logdb.v("20160816", "SensorManager-" + "向右飞行");
                left_right = GetAddValue(value_y);
            }

            // The control type picks which channels the two values drive. 3000 - up_down mirrors
            // the x value around 1500, so 1200 becomes 1800. For any other control type the shared
            // data stays unchanged but is still sent.
            if (AeeApplication.getInstance().iControlType == 1) {
                this.mPlaneData.flyForwardOrFlyBack = up_down;
                this.mPlaneData.flyLeftOrFlyRight = left_right;
            } else if (AeeApplication.getInstance().iControlType == 2) {
                this.mPlaneData.risingOrFlyFalling = 3000 - up_down;
                this.mPlaneData.flyLeftOrFlyRight = left_right;
            } else if (AeeApplication.getInstance().iControlType == 3) {
                this.mPlaneData.risingOrFlyFalling = 3000 - up_down;
                this.mPlaneData.turnLeftOrturnRight = left_right;
            }

            onFlyStatusChanged(this.mPlaneData);

            // These checks compare the z reading with a band around 9–11 and only log hover,
            // descend or climb; they never change the control data.
            if ((Math.abs(value_x) < threshold) & (Math.abs(value_y) < threshold) & (value_z > 9.0F) & (value_z < 11.0F)) {//悬停
                Logdb.v("20160816", "SensorManager-" + "悬停");
            } else if ((Math.abs(value_x) < threshold) & (Math.abs(value_y) < threshold) & (value_z < 9.0F)) {//下降
                Logdb.v("20160816", "SensorManager-" + "下降");
            } else if ((Math.abs(value_x) < threshold) & (Math.abs(value_y) < threshold) & (value_z > 11.0F)) {//上升
                Logdb.v("20160816", "SensorManager-" + "上升");
            }
        } else if (type == 1) {//飞行模式
            if (value_x < -threshold) {//向前飞行
                Logdb.v("20160816", "SensorManager-" + "向前飞行");
            }
            else if (value_x > threshold) {//向后飞行
                Logdb.v("20160816", "SensorManager-" + "向后飞行");
            }
            else if (value_y < -threshold) {//向左飞行
                Logdb.v("20160816", "SensorManager-" + "向左飞行");
            }
            else if (value_y > threshold) {//向右飞行
                Logdb.v("20160816", "向右飞行");
            }
        }


        x_b = value_x;
        y_b = value_y;
        z_b = value_z;
    }

    private void getRoate(float x, float y, float z) {
        if (type == 0) {//控制模式
            // Only logs a rotation direction when the x and y rates are inside the dead zone;
            // nothing is sent to the listener.
            if (Math.abs(x) < threshold & Math.abs(y) < threshold) {//对应遥控器上的左右旋转
                if (z < -threshold) {
                    Logdb.d("201505254", "顺时针旋转");
                } else if ((z > threshold)) {
                    Logdb.d("201505254", "逆时针旋转");
                }
            }
        }

    }

    private void onFlyStatusChanged(AEEControlData controlData) {
        if (statusChanged != null) {
            statusChanged.onFlyStatusChanged(controlData);
        }
    }
}
