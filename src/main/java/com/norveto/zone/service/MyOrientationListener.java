/*
 * Turns accelerometer and magnetometer readings into a compass heading and passes it to one
 * callback. start looks up the sensor service and registers this object for both sensors at UI
 * rate. Each event overwrites the latest reading of its sensor, and once both sensors have
 * reported, the two readings give a rotation matrix and from it an azimuth. The heading is passed
 * on only when it has moved more than a degree from the last one passed, which lastX holds; stop
 * unregisters, and the callback may be set before or after start.
 */
package com.norveto.zone.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the phone's heading (degrees clockwise from north, 0-360) from the accelerometer and
 * the magnetic field sensor.
 */
public class MyOrientationListener implements SensorEventListener {

    private final Context context;
    private SensorManager sensorManager;
    /**
     * The last reading of each sensor, reused with every new event of the other sensor; the has
     * flags stay true once set, even across stop and start.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    /**
     * Starts at 0, so a first heading of, say, 0.6 degrees is not reported; a move from 0.5 to
     * 359.5 counts as 359 degrees and is reported.
     */
    private float lastX;
    private OnOrientationListener onOrientationListener;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            // Without a sensor service nothing is registered and no heading ever arrives.
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (magnetic != null) {
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /** Unregisters from both sensors; start registers again. */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the first three values of the event are used.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] r = new float[9];
        // getRotationMatrix returns false when the readings give no usable matrix, such as near
        // free fall; that event is then dropped.
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        // The azimuth comes in radians from -pi to pi; -90 degrees becomes (-90 + 360) % 360 =
        // 270.
        float x = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        // 变化超过1度才通知
        if (Math.abs(x - lastX) > 1.0f) {
            lastX = x;
            if (onOrientationListener != null) {
                onOrientationListener.onOrientationChanged(x);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
