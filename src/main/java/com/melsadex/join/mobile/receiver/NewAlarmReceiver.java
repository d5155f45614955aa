/*
 * Handles the reminder broadcast scheduled by MobileApplication.setAlarm. When push messages are
 * enabled, it shows a notification for the carried order that opens VideoView_TV on that order's
 * channel. Whether or not the notice is shown, it then fetches upcoming orders and schedules the
 * next reminder. Because setAlarm keeps a single pending alarm, the chain advances by one order
 * per firing.
 */
package com.melsadex.join.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.media.R;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.VideoView_TV;
import com.melsadex.join.mobile.application.MobileApplication;

public class NewAlarmReceiver extends BroadcastReceiver {
	Context ctx;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Other actions delivered to this receiver are ignored entirely, including the
		// rescheduling.
		if("android.newalarm.demo.action".equals(intent.getAction()))  // 动作检测
         {
			System.out.println("newalarm received");
			this.ctx = context;
			SharedPreferences preference = context.getSharedPreferences("set",Context.MODE_PRIVATE );
			boolean isChecked = preference.getBoolean("pushmessage", false);
			if(isChecked) 
			{
				// Reads back the object that setAlarm stored under the same "orderinfo" key.
				OrderListObject.OrderInfo item = (OrderListObject.OrderInfo) intent.getSerializableExtra("orderinfo");
				showNotification(item);
			}
			   // 为下一个预约节目设置提醒
            setNextAlarm();	

         }
	}

	
	private void showNotification(OrderListObject.OrderInfo item)
	{
		NotificationManager nm =(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(ctx, VideoView_TV.class);
		intent.putExtra("channelid", item.getChnl_id());
		intent.putExtra("type", VideoView_TV.TYPE_TV);
    /*
		    * FLAG_ACTIVITY_CLEAR_TOP：如果启动Activity在同一个Stack,则之前启动的所有Activity会进行finish()。   
		    * FLAG_ACTIVITY_NEW_TASK   
		    */  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		// The fixed request code with FLAG_UPDATE_CURRENT means a newer reminder's channel id
		// overwrites the extras of an older pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, R.string.app_name,intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notify = new Notification();
        notify.icon = com.melsadex.join.homed.mobile.dezhou.R.drawable.ic_app1;
        String starttime =TimeHelper.getTimeString_e(item.getStart_time());
        String content = "您预定的: "+item.getEvent_name()+" 即将播放，立即观看?";
        notify.tickerText = "智慧德州：您预定的节目即将播放";
        notify.when = System.currentTimeMillis();
        
        /*
         * FLAG_AUTO_CANCEL：当通知被用户点击之后，Notification状态栏的消息会被自动删除掉。
         */
        notify.flags |= Notification.FLAG_AUTO_CANCEL ;
        notify.setLatestEventInfo(ctx, ctx.getResources()
                .getString(R.string.app_name)+"  "+starttime, content, pendingIntent);
        // Fixed id 1, so each reminder replaces the previous reminder notice.
        nm.notify(1, notify);	
	}
	
	private void setNextAlarm()
	{
		//异步请求预约列表,为第一个尚未到提醒时间的节目设置提醒
		
		long now = TimeHelper.getUTCtime();
		// Requests page 1 with two entries, starting from now in seconds, the same clock used for
		// start_time.
		String url = "http://slave.media-host.example:13160/media/event/get_order_list?accesstoken=" + Config.access_token + "&pageidx=1&pagenum=2&starttime=" + now;
		
		// The response arrives after onReceive has returned, so the callback schedules through
		// sApp rather than the receiver's context.
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null, new JSONApiHelper.StringResponseListener() {		
			@Override
			public void onResponse(String response) {
				if(response!=null)
				{
					Gson gson = new GsonBuilder().create(); 	
					OrderListObject item = null;
					try {
						item = gson.fromJson(response,OrderListObject.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// A parse failure leaves item null, and then nothing is scheduled.
					if(item != null && item.getOrderInfoList() != null && item.getOrderInfoList().size() > 0)
					{
						for(OrderListObject.OrderInfo info : item.getOrderInfoList())
						{
							// The first entry starting more than preOrderTime seconds away wins.
							// For example, with preOrderTime 300 and entries starting in 200 and
							// 900 seconds, the second is scheduled. The order just reminded of,
							// starting in about 30 seconds, fails this test.
							long dalta = info.getStart_time()-TimeHelper.getUTCtime();
							
							if (dalta > Config.preOrderTime)
							{	   					   					   				
							   MobileApplication.sApp.setAlarm(info);
							   break;
							}
						}
					}	
				}
			}
		});
	}
}
