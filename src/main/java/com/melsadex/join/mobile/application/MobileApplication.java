/*
 * Holds process-wide state: onCreate stores this instance in the static sApp, copies display size
 * into Config, installs the global JSON response proxy and tracks the resumed activity through
 * lifecycle callbacks. The static lookups read the category tree that setTypeData stores, through
 * sApp, so they only work after onCreate has run. setAlarm schedules the broadcast that
 * NewAlarmReceiver handles, and that receiver calls setAlarm again for the next order.
 */
package com.melsadex.join.mobile.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.BaseImageFetchTask;
import cn.melsadex.android.util.CrashMonitor;

import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.offline.DownloadTaskManager;
import com.melsadex.join.mobile.receiver.UserResponseProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MobileApplication extends Application {

	public static String TAG = MobileApplication.class.getSimpleName();
	static {
		BaseImageFetchTask.enableTransition = true;
	}
	
	@SuppressLint("NewApi")
	void fakeScreenSWDP(int sw) {
		Configuration conf = getResources().getConfiguration();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sWidth = Math.min(dm.widthPixels, dm.heightPixels);
		float density = sWidth / (float) sw;
		
		float delta = dm.density / density;
		Log.d("FAKE", "sw=" + sw + ", sWidth = " + sWidth + ", density=" + density + ", delta=" + delta);
		
		// Only rescales when the real density differs from the target by more than 12% either way,
		// so small mismatches keep the device metrics.
		if (delta > 1.12f || delta < 0.88f) {
			dm.density /= delta;
			dm.densityDpi /= delta;
			dm.scaledDensity /= delta;
			
			// Density values are divided and dp sizes multiplied by the same delta, so pixel sizes
			// computed from either stay consistent.
			conf.densityDpi /= delta;
			conf.screenHeightDp *= delta;
			conf.screenWidthDp *= delta;
			conf.smallestScreenWidthDp *= delta;

			Log.d("FAKE", "swdp=" + conf.smallestScreenWidthDp + "dp, density=" + dm.density + ", dpi=" + conf.densityDpi);
			
			getResources().updateConfiguration(conf, dm);
		}
	}
	
	public void initParams() {
		Config.dm = getResources().getDisplayMetrics();
		WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);  
		// These are pixel sizes for the current orientation, read once at startup.
		Config.screenWidth = m.getDefaultDisplay().getWidth();
		Config.screenHeight = m.getDefaultDisplay().getHeight(); 
	
	}
    public static MobileApplication sApp;

    static final String SV_ACTION = "com.melsadex.join.homed.mobile.stbCommunicate";
    @Override
    public void onCreate() {
        // Started first so the remaining setup steps already run under the crash monitor.
        CrashMonitor.start(this); // enable crash monitor
        
        // Set before the other steps because the static helpers and the receivers reach the
        // application only through sApp.
        sApp = this;
        initParams();
        
        registerActivityLifecycleCallbacks(activityCallback);
        
        JSONApiHelper.setGlobalResponseProxy(new UserResponseProxy(this));
        
        DownloadTaskManager.init(this);
        super.onCreate();
    }
    
    /**
     * A weak reference, so tracking an activity does not keep it alive. It is null whenever no
     * activity is resumed.
     */
    WeakReference<Activity> currentActivityRef;
    
    public Activity getCurrentActivity() {
    	return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    
	ServiceConnection mConnect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			unbindService(mConnect);
			Log.d("service", "---  IStbService==null---");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}
	};
	
	ActivityLifecycleCallbacks activityCallback = new ActivityLifecycleCallbacks() {
		
		@Override
		public void onActivityStopped(Activity activity) {
			
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
			
			
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
			
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			currentActivityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
			// Clears only when the paused activity is the one recorded, so a late pause does not
			// wipe the reference to an activity that has already resumed.
			if (currentActivityRef != null && currentActivityRef.get() == activity) currentActivityRef = null; // clear the activity ref 

		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			
			
		}
	};
    
	public TypeChildren root;
	public void setTypeData(TypeChildren root)
	{
		sApp.root = root;
	}
	/**
	 * Searches only the direct children of root and returns the first id match. Returns null when
	 * root is unset or nothing matches.
	 */
	public static TypeChildren getTypeChildren(int type)
	{
		if(sApp.root!= null)
		{
			//从一级目录开始
			for(TypeChildren typeInfo : sApp.root.getChildren())
			{
				if(typeInfo.getId() == type)
				{
					return typeInfo;
				}
			}
		}
		return null;
	}
		
	/**
	 * The result always starts with type itself, followed by the ids under node 131 of the
	 * lookback category. For example, type 5 with children 201 and 202 gives [5, 201, 202]. If
	 * either lookup fails, the result is just [type].
	 */
	public static List<Integer> getTypeStringList(int type)
	{
		List<Integer> list = new ArrayList<Integer>();
		list.add(type);
		TypeChildren children = getTypeChildren(Config.TYPE_LOOKBACK);//回看分类
		TypeChildren channel = null;
		if(children != null)
		{
			//在回看分类下查找频道分类(131)
			for(TypeChildren tmp : children.getChildren())
			{
				if(tmp.getId() == 131)
				{
					channel = tmp;
					break;
				}
			}
		}
		if(channel != null && channel.getChildren() != null)
		{
			for(TypeChildren tmp : channel.getChildren())
			{
				list.add(tmp.getId());
			}
		}
		
		return list;
	}

	/**
	 * Times are in seconds, since start_time is multiplied by 1000 for the alarm clock. Only
	 * programmes starting more than Config.preOrderTime seconds from now get an alarm, which fires
	 * 30 seconds before the start.
	 */
	public void setAlarm(OrderListObject.OrderInfo item) 
	{
		//判断item开播时间与现在时间的差
		long now = TimeHelper.getUTCtime();
			
		long dalta = item.getStart_time()-now;
		
		if (dalta > Config.preOrderTime)
		{	   					   					   				
		   Intent intent = new Intent("android.newalarm.demo.action");
		   Bundle bl = new Bundle();
		   bl.putSerializable("orderinfo", item);
		   intent.putExtras(bl);
		   // The fixed request code and FLAG_UPDATE_CURRENT make every call reuse one
		   // PendingIntent, so each new alarm replaces the previous one. At most one reminder is
		   // pending at a time.
		   PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);	   					   					   				
		   AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);	 
		   am.set(AlarmManager.RTC_WAKEUP, (item.getStart_time()-30L) * 1000L, sender);	 
		}
	}     
}
