/*
 * Holds process-wide static settings: fixed server base URLs, content type codes, and session
 * values (user and home ids, device id, access token, login flag, profile) that start with
 * built-in defaults. init overwrites the session values with those saved in SharedPreferences.
 * When the saved login flag is 1, init also opens the WebSocketManager connection. Other classes
 * read these fields directly, so they see the defaults until init runs.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.melsadex.join.homed.mobile.dezhou.message.WebSocketManager;

public class Config {
	public static final String SERVER_1 = "http://slave.homed.example:13160/";
	public static final String SERVER_2 = "http://access.homed.example:12690/";
	public static int screenWidth;
	public static int screenHeight;
	static SharedPreferences preferences;
	public static int TYPE_APPLICATION = 107;
	public static int TYPE_CHANNEL = 101;
	public static int TYPE_VOD = 102;
	public static int TYPE_LOOKBACK = 103;
	/**
	 * TYPE_HOT has the same value, 102, as TYPE_VOD, so the two cannot be told apart by their
	 * code.
	 */
	public static int TYPE_HOT = 102;

	public static String WS_URL = "ws://access.homed.example:12698/chat";
	public static String access_token = "YOUR_ACCESS_TOKEN";
	public static long uid_int = 50516471;
	public static String uid = "50516471";
	public static int deviceid = 14183;
	public static long home_id = 506171;
	public static String homeId = "506171";

	public static int is_super_user = 1; // 是否为超级用户
	public static long preOrderTime = 30;// 节目单上30分钟提前预定

	public static String nickname = "";
	public static int islogin = 0;

	public static String icon_url = "";
	public static DisplayMetrics dm = null;
	/**
	 * Returns 0 while dm is null. For example, dp2px(16) before dm is set gives 0, while with a
	 * display density of 2.0 it gives 32.
	 */
	public static float dp2px(float dpSize) {
		float pxSize = 0;
		if (dm != null) {
			pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dpSize, dm);
		}
		return pxSize;
	}

	public static float sp2px(float spSize) {
		float pxSize = 0;
		if (dm != null) {
			pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					spSize, dm);
		}
		return pxSize;
	}
	/**
	 * The stored userid must be numeric, or Long.parseLong throws NumberFormatException. homeid is
	 * stored as an int and converted, so 506171 becomes "506171" and then 506171L.
	 */
	public static void init(Context ctx,SharedPreferences sharedPreferences) {
		preferences  = sharedPreferences;
		uid = preferences.getString("userid", "50516471");
		uid_int = Long.parseLong(uid);
		homeId = String.valueOf(preferences.getInt("homeid", 506171));
		home_id = Long.parseLong(homeId);
		
		deviceid = preferences.getInt("deviceid", 14183);
		access_token = preferences.getString("access_token", "YOUR_ACCESS_TOKEN");
		// A missing entry defaults to 0 here, not to the field's starting value of 1. The login
		// flag also defaults to 0.
		is_super_user = preferences.getInt("is_super_user", 0);
		islogin = preferences.getInt("login", 0);
		icon_url = preferences.getString("icon_url", null);
		nickname = preferences.getString("nickname", null);
		if(islogin == 1){
			WebSocketManager.getInstance(ctx).connect();
		}
	}
	public static final String QQ_APPID = "YOUR_QQ_APPID";
}
