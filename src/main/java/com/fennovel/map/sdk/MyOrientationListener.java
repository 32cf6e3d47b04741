/*
 * Turns rotation-vector sensor events into a compass heading in degrees and passes it to a single
 * OnOrientationListener. The caller sets the listener and calls start() to register with the
 * SensorManager; stop() unregisters. mLastX keeps the last reported heading across events and is
 * used to filter out small changes.
 */
package com.fennovel.map.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the phone's heading (azimuth, 0 to 360 degrees clockwise from north) from the rotation
 * vector sensor, between start() and stop(). Changes under one degree are not reported.
 */
public class MyOrientationListener implements SensorEventListener {
    private final SensorManager mSensorManager;
    private OnOrientationListener mOnOrientationListener;
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];
    /**
     * NaN lets the first reading through the filter, because comparing NaN with anything is false.
     */
    private float mLastX = Float.NaN;

    public MyOrientationListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A device without the sensor reports no heading.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        SensorManager.getOrientation(mRotationMatrix, mOrientation);
        // The azimuth from getOrientation is in radians from -π to π. Adding 360 and taking the
        // remainder maps -90° to 270° and leaves 90° at 90°.
        float x = ((float) Math.toDegrees(mOrientation[0]) + 360) % 360;
        // mLastX changes only when a heading is reported, so several small turns are reported once
        // they add up to one degree.
        if (mOnOrientationListener != null && !(Math.abs(x - mLastX) < 1.0f)) {
            mLastX = x;
            mOnOrientationListener.onOrientationChanged(x);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        mOnOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
