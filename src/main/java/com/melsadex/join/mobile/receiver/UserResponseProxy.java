/*
 * Installed by MobileApplication as the global JSONApiHelper response proxy, it inspects each
 * response's ret code. On 9021 or 9022 it marks the stored user as logged out, wipes the "homed"
 * preferences and re-initialises login state. It then posts a notice that opens LoginActivity and
 * returns true. Every other response, including null or unparsable ones, returns false.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.media.R;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.account.Tourist;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponseProxy extends JSONApiHelper.ResponseProxy {
	public static final int NOTIFICATION_ERROR_LOGIN = 1001;
	private Context ctx;

	public UserResponseProxy(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean handleResponse(String response, boolean isCache) {
		int ret;
		boolean rval = false;

		// token error(9021, 9022) -> reset login state
		try {
			if (response != null) {	
				JSONObject json = new JSONObject(response);

				// getInt throws JSONException when ret is missing or not numeric. The exception is
				// caught, so such responses return false.
				ret = json.getInt("ret");
				
				// The class-wide lock makes concurrent responses run the reset and the notice one
				// at a time.
				synchronized (UserResponseProxy.class) {
					if(ret == 9021 || ret == 9022)
					{
						System.out.println("-----token error content :"+response);
						init();
						showNotification();
						rval = true;
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rval;
	}
	
	private void showNotification()
	{
		NotificationManager nm =(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, R.string.app_name,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification();
        notify.icon = com.melsadex.join.homed.mobile.dezhou.R.drawable.ic_app1;
        String content = "您的帐号异常，请重新登录 ";
        notify.tickerText = "智慧德州：您的帐号异常，请重新登录";
        notify.when = System.currentTimeMillis();
        
        /*
         * FLAG_AUTO_CANCEL：当通知被用户点击之后，Notification状态栏的消息会被自动删除掉。
         */
        notify.flags |= Notification.FLAG_AUTO_CANCEL ;
        notify.setLatestEventInfo(ctx, ctx.getResources()
                .getString(R.string.app_name), content, pendingIntent);
        // The fixed id means repeated token errors update a single notice instead of stacking
        // notices.
        nm.notify(NOTIFICATION_ERROR_LOGIN, notify);
	}
	private void init()
	{
		final SharedPreferences preference = ctx.getSharedPreferences("homed", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		// The user's database row is set to state 0 before the preferences are wiped.
		userInfo user = dbHelper.getInstance(ctx).getUser(Config.uid);
		if (user != null) {
			user.setState(0); //save status
			dbHelper.getInstance(ctx).insertUser(user);
		}
		
		// clear removes every key, then only login=0 is written. commit is synchronous, so
		// Config.init reads the cleared preferences.
		editor.clear();
		editor.putInt("login", 0);
		editor.commit();
		int netType = NetWorkUtils.getNetWorkType(ctx);
		// Offline, Config is re-initialised at once. Online, this happens only if the tourist
		// login fails, because complete does nothing.
		if(netType == NetWorkUtils.NETWORK_NONE)
		{
			Config.init(ctx, preference);
		}
		else
		{
			Tourist.getInstance(ctx).login(new Tourist.TouristLoginListener() {
				@Override
				public void onFailure() {
					Config.init(ctx, preference);				
				}
				
				@Override
				public void complete() {
				}
			});
		}
	}
}
