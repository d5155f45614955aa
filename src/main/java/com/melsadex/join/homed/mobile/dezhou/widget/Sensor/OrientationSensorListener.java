/*
 * Turns each sensor reading into one of four screen orientations and calls the matching listener
 * method only when it differs from the last one reported. Readings taken while the device is close
 * to flat keep the previous orientation.
 */
package com.melsadex.join.homed.mobile.dezhou.widget.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 重力感应：由加速度计算出手机朝向，朝向变了才回调 ChangeOrintationLisenner 的对应方法。
 * 手机平放（重力几乎垂直于屏幕）时不判断。
 */
public class OrientationSensorListener implements SensorEventListener {

	private static final int PORTRAIT = 0, LANDSCAPE = 1, REVERSE_PORTRAIT = 2, REVERSE_LANDSCAPE = 3;
	private final ChangeOrintationLisenner mListener;
	/**
	 * -1 matches no orientation, so the first usable reading always calls the listener.
	 */
	private int mLast = -1;

	public OrientationSensorListener(ChangeOrintationLisenner listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0], y = -event.values[1], z = -event.values[2];
		// Skips the reading when the in-plane part is under half of z, that is, a tilt within
		// about 26.6 degrees of flat.
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		// 屏幕顶端朝上为 0 度，顺时针增加
		int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
		// Brings the angle into 0 to 359, e.g. -90 becomes 270. With x at 0 and the raw y at +9.8,
		// atan2(9.8, 0) is 90, so the angle is 0, which is portrait.
		angle = (angle % 360 + 360) % 360;
		int orientation;
		if (angle > 45 && angle <= 135) {
			orientation = REVERSE_LANDSCAPE;
		} else if (angle > 135 && angle <= 225) {
			orientation = REVERSE_PORTRAIT;
		} else if (angle > 225 && angle <= 315) {
			orientation = LANDSCAPE;
		} else {
			orientation = PORTRAIT;
		}
		if (orientation == mLast) {
			return;
		}
		mLast = orientation;
		switch (orientation) {
		case LANDSCAPE:
			mListener.on_LANDSCAPE();
			break;
		case REVERSE_LANDSCAPE:
			mListener.on_REVERSE_LANDSCAPE();
			break;
		case REVERSE_PORTRAIT:
			mListener.on_REVERSE_PORTRAITE();
			break;
		default:
			mListener.on_PORTRAIT();
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
