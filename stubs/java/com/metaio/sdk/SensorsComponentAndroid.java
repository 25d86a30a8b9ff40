// Stand-in for the metaio SDK sensors component: the device location (last known fix) and the attitude from the rotation vector sensor.
package com.metaio.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.metaio.sdk.jni.LLACoordinate;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.SensorValues;

public class SensorsComponentAndroid implements SensorEventListener {
    private final SensorManager sensorManager;
    private final LLACoordinate location;
    private Rotation attitude;

    /**
     * The location is read once, from the last known GPS fix or else the network fix, and is never
     * updated. It falls back to 0,0 when there is no fix or no permission, while the SDK component
     * keeps tracking the location.
     */
    public SensorsComponentAndroid(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Location fix = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            MetaioDebug.printStackTrace(android.util.Log.WARN, e);
        }
        location = fix != null ? new LLACoordinate(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getAccuracy())
                : new LLACoordinate(0, 0, 0, 0);
    }

    void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void stop() {
        sensorManager.unregisterListener(this);
    }

    public LLACoordinate getLocation() {
        return location;
    }

    public SensorValues getSensorValues() {
        return new SensorValues(attitude);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] m = new float[9];
        SensorManager.getRotationMatrixFromVector(m, event.values);
        attitude = new Rotation(m);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
