/*
 * Reads the device's Android ID for use as a device number.
 */
package com.melsadex.join.homed.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {
	/**
	 * 设备号: 用作登录的 deviceno 和游客名 guest_<设备号>。取 ANDROID_ID, 没有时为 "0"。
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// TextUtils.isEmpty is true for both null and "", so callers never get back null or an
		// empty string.
		return TextUtils.isEmpty(id) ? "0" : id;
	}
}
