/*
 * Feeds orientation readings to the game overlay. The constructor looks up the orientation sensor,
 * onResume registers for it at game rate only when one was found, and onPause unregisters. Each
 * event's first three values overwrite the overlay's dir array in place.
 */
package com.garnotec;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * accelerometro + Compass + Gravita': listens to the orientation sensor and copies each reading
 * (azimuth, pitch, roll, in degrees) into the overlay's dir.
 */
public class Sensori implements SensorEventListener {
	public boolean OrientationSensorFound;
	private SensorManager sm;
	private Sensor orientation;
	private CameraActivity.DrawOnTop mDraw;

	public Sensori(Context ctx, CameraActivity.DrawOnTop draw) {
		mDraw = draw;
		sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		orientation = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		OrientationSensorFound = orientation != null;
	}

	public void onResume() {
		if (OrientationSensorFound) {
			sm.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void onPause() {
		// Runs even when no sensor was found; it removes this listener from every sensor it was
		// registered for.
		sm.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		System.arraycopy(event.values, 0, mDraw.dir, 0, 3);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
