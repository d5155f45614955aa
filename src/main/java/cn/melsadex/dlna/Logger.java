package cn.melsadex.dlna;

import android.util.Log;

/** Debug log of the DLNA screens. */
public class Logger {
	private static final String TAG = "DLNA";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
