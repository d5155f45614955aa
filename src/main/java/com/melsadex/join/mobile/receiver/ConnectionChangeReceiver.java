/*
 * Reacts to connectivity broadcasts only when the "pushmessage" flag in the "set" preferences is
 * on. On Wi-Fi it logs in as a tourist and shows nothing. With no network, or a non-Wi-Fi network,
 * it posts a status notice under NOTIFICATION_NUMBER. A Handler then ticks once a second and
 * cancels that notice when the countdown reaches zero, about ten seconds later.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.media.R;
import com.melsadex.join.homed.mobile.dezhou.account.Tourist;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_NUMBER = 1000;
	Context ctx ;
	NotificationManager nm;
	Handler mHandler;
	/**
	 * Countdown in seconds, decremented by the handler ticks. onReceive never resets it.
	 */
	private int second = 10;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		 this.ctx = context;
		 SharedPreferences preference = context.getSharedPreferences("set",Context.MODE_PRIVATE );
		 boolean isChecked = preference.getBoolean("pushmessage", false);
		 if(isChecked) //获取是否显示网络连接提示提示
		 {
			 int mtype=NetWorkUtils.getNetWorkType(context);
			 showNotification(mtype);
			 mHandler = new Handler()
			 {
				 public void handleMessage(Message msg) {
						super.handleMessage(msg);
						second--;
						// Clamped so repeated ticks can never drive it below zero.
						second = Math.max(0, second);
						if(second == 0)
						{
							// nm is assigned only when a notice is posted, so it stays null after
							// the Wi-Fi path.
							if(nm != null)
								nm.cancel(NOTIFICATION_NUMBER);
						}
						else
						{
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
				 }
			 };
			 mHandler.sendEmptyMessageDelayed(0, 1000);
		 }
	}
	@SuppressWarnings("deprecation")
	private void showNotification(int netType)
	{
		if(netType == NetWorkUtils.NETWORK_WIFI)
		{
			Tourist.getInstance(ctx).login(null);
			return;
		}

		String TickerText ;
		String content ;
		
		if(netType == NetWorkUtils.NETWORK_NONE )	//在无网络时
		{
			TickerText = "智慧德州：您的网络已断开，请检查网络设置";
			content = "您的网络已断开，请检查网络设置";
		}
		else
		{
			// Non-Wi-Fi networks also trigger a tourist login before the traffic warning is shown.
			Tourist.getInstance(ctx).login(null);
			TickerText = "智慧德州：您当前使用非WIFI网络";
			content = "您当前使用非WIFI网络，会消耗大量的流量";

		}
		
		nm =(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, R.string.app_name, new Intent(), 0);
		Notification notify = new Notification();
        notify.icon = com.melsadex.join.homed.mobile.dezhou.R.drawable.ic_app1;
        notify.tickerText = TickerText;
        notify.when = System.currentTimeMillis();
        
        /*
         * FLAG_AUTO_CANCEL：当通知被用户点击之后，Notification状态栏的消息会被自动删除掉。
         */
        notify.flags |= Notification.FLAG_AUTO_CANCEL ;
        notify.setLatestEventInfo(ctx, ctx.getResources()
                .getString(R.string.app_name), content, pendingIntent);
        // The fixed id means each new connectivity notice replaces the previous one, and the
        // countdown cancels whichever is showing.
        nm.notify(NOTIFICATION_NUMBER, notify);
	}

}
