/*
 * Turns accelerometer and proximity readings into MRAID listener calls. A proximity reading goes
 * to onDeviceScale. An accelerometer reading triggers onShake when its deviation from gravity
 * passes the threshold, and onTilt once the page has enabled tilt. register must come before
 * unregister and before any readings.
 */
package com.tellalin.sdk.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tellalin.nexagemraid.MraidListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds the MRAID page with shake, tilt and proximity readings. values holds the latest
 * proximity reading.
 */
public class SensorListener implements SensorEventListener {
    public float[] values = new float[3];
    private SensorManager sensorManager;
    private MraidListener listener;
    /**
     * In m/s²; stays 15 until the page sends a threshold.
     */
    private double shakeThreshold = 15;
    private boolean tiltEnabled;
    private boolean registered;

    private static Sensor sensor(Context context, int type) {
        return ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
    }

    public boolean isSensorAvailable(Context context) {
        return sensor(context, Sensor.TYPE_ACCELEROMETER) != null;
    }

    public boolean isProximityAvailable(Context context) {
        return sensor(context, Sensor.TYPE_PROXIMITY) != null;
    }

    public void register(Context context, MraidListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            // A missing sensor is skipped silently, so registered can be true while no readings
            // arrive.
            if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        registered = true;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void unregister() {
        // Call only after register, which sets sensorManager.
        sensorManager.unregisterListener(this);
        registered = false;
    }

    /**
     * The page's shake settings; "threshold" is the acceleration (m/s², gravity removed) that
     * counts as a shake.
     */
    public void setShakeProperties(String dataId, String properties) throws JSONException {
        // A missing or non-numeric "threshold" keeps the current value, and invalid JSON throws to
        // the caller; dataId is not read.
        shakeThreshold = new JSONObject(properties).optDouble("threshold", shakeThreshold);
    }

    public void setTiltProperties(String properties) {
        // The properties text is not read; once enabled, tilt stays on for this listener.
        tiltEnabled = true;
    }

    public void setHeadingProperties(String properties) {
        // no heading events are sent to the page
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Copied because Android may reuse the event's array for later readings.
            values = v.clone();
            listener.onDeviceScale(v[0]);
            return;
        }
        // Example: at rest (0, 0, 9.81) deviation is about 0; (20, 0, 9.81) gives
        // sqrt(496.2)=22.28, minus 9.81 is 12.47, below the default 15, so no shake. The absolute
        // value also catches free fall, where (0, 0, 0) gives 9.81.
        double variance = Math.abs(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.GRAVITY_EARTH);
        if (variance > shakeThreshold) listener.onShake((float) variance);
        // Raw accelerometer values go out with every reading, shakes included.
        if (tiltEnabled) listener.onTilt("tilt", v[0], v[1], v[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
