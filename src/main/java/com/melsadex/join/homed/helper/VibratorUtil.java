/*
 * Looks up the vibrator service once at construction; each start call then vibrates for 50 ms, or
 * does nothing if that lookup returned null.
 */
package com.melsadex.join.homed.helper;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	private static final long DURATION = 50;
	private final Vibrator vibrator;

	public VibratorUtil(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** 短振动一下 */
	public void start() {
		if (vibrator != null) {
			vibrator.vibrate(DURATION);
		}
	}
}
