package cn.melsadex.dlna;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hears a shake through the accelerometer: three readings of more than 1.4 g within half a second.
 * The listener is told once per shake.
 */
public class ShakeDetector implements SensorEventListener {

	public interface Listener {
		void hearShake();
	}

	static final float THRESHOLD = 1.4f * SensorManager.GRAVITY_EARTH;
	static final long WINDOW_NS = 500000000L;
	static final int COUNT = 3;

	private final Listener listener;
	private SensorManager sensorManager;
	private long firstTime;
	private int count;

	public ShakeDetector(Listener listener) {
		this.listener = listener;
	}

	/** Starts listening, once however often called; false when there is no accelerometer. */
	public boolean start(SensorManager sm) {
		if (sensorManager != null)
			return true;
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			return false;
		sensorManager = sm;
		count = 0;
		return sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (x * x + y * y + z * z < THRESHOLD * THRESHOLD)
			return;
		if (count == 0 || event.timestamp - firstTime > WINDOW_NS) {
			firstTime = event.timestamp;
			count = 0;
		}
		if (++count >= COUNT) {
			count = 0;
			listener.hearShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
