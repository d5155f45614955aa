/*
 * Sends remote-control commands (keys, pull and push requests) from this phone to the user's
 * set-top box over a WebSocket. Each send* method stores its values in shared fields and calls
 * getDevice. getDevice fetches the home's device list over HTTP and, in its callback, picks out
 * this user's phone and box entries. The result goes to a main-looper handler, which either starts
 * a reconnect, reports the box offline, or builds the JSON command and sends it through
 * WebSocketManager. getInstance keeps one shared instance and clears the cached phone and box on
 * every call, so each command relies on a fresh device lookup.
 */
package com.melsadex.join.homed.mobile.dezhou.message;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.widget.ToastShow;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {

	private static SendMessage sMessage;
	/**
	 * Set in getDevice to the last listed device of type 3 owned by Config.uid_int; the handler
	 * treats null as a lost connection.
	 */
	public static Device mobilDevice = null;
	/**
	 * Last listed device of type 1 or 2 owned by Config.uid_int; a command is built only when this
	 * is non-null.
	 */
	static Device mStb = null;
	private Context mContext;
	static final String TAG = SendMessage.class.getSimpleName();
	/**
	 * Command values shared by the send* methods, getDevice and the handler; the handler reads
	 * whatever they hold when it runs.
	 */
	public long actiontype =0;
	int keyvalue = -1 ;
	int playstatus = 0 ;
	JSONArray parameter = new JSONArray()  ;
	private Gson gson = new Gson();
	/**
	 * Replaced by the parsed list on each successful reply, and may become null if the reply has
	 * no list.
	 */
	List<Device> mOnlineDevices = new ArrayList<Device>();
	public ToastShow mToastShow  ;
	public SendMessage(Context ctx) {
		mContext = ctx.getApplicationContext();
		mToastShow = new ToastShow(ctx);
		
	}

	/**
	 * The first caller's context builds the instance, and later contexts are ignored. Clearing
	 * mStb and mobilDevice here keeps the handler from acting on a box found by an earlier lookup.
	 */
	public static synchronized SendMessage getInstance(Context ctx) {
		if (sMessage == null) {
			sMessage = new SendMessage(ctx);
		}
		mStb = null;
		mobilDevice = null;
		return sMessage;
	}
	/**
	 * 发送按键
	 * @param action_type
	 * @param key_value
	 */
	public  void sendKeyMessage(long action_type,int key_value){
		// Only actiontype and keyvalue change, so playstatus and parameter keep the values from
		// earlier push calls.
		actiontype = action_type;
		keyvalue = key_value;
		getDevice();
	}
	/**
	 * 发送pull消息
	 * @param action_type
	 */
	public  void sendPullMessage(long action_type){
		actiontype = action_type;
		getDevice();
	}
	/**
	 * 发送Push消息
	 * @param action_type
	 * @param play_status
	 * @param _parameter
	 */
	public  void sendPushMessage(long action_type,int play_status,JSONArray _parameter){
		actiontype = action_type;
		playstatus = play_status;
		parameter = _parameter ;
		getDevice();
	}
	/**
	 * 判断盒子是否在线
	 */
	public void getDevice() {
		// The filter in the callback still checks each entry's type and owner, whatever isonline
		// returns.
		String url = "http://api.tvservice.example:12690/account/device/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("homeid", Config.homeId);
		params.put("isonline", "2");
		// This command's values, put back when its answer comes, in case another command came meanwhile.
		final long type = actiontype;
		final int key = keyvalue;
		final int status = playstatus;
		final JSONArray param = parameter;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				// A null body is ignored, so no message reaches the handler and the command is not
				// sent.
				if (null != content) {
					Log.d(TAG, "deviceList:\n" + content);
					WebSocketManager.RespDevList resp = null;
					try {
						// A malformed body is logged and leaves resp null, which ends the callback
						// without a message.
						resp = gson.fromJson(content,WebSocketManager.RespDevList.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (resp == null) {
						return;
					} else if (resp.ret == 9021 || resp.ret == 9022) {
						System.out.println(" 退出登录：  " + TAG + "  getDeviceList");
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("out", true);
						// started from the application context, so a new task is required
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						return;
					} else {

						// what stays 0 (box offline) unless a type 1 or 2 device owned by this
						// user is found.
						Message msg = new Message();
						msg.what = 0;
						mOnlineDevices = resp.list;

						if (mOnlineDevices != null) {
							// Later matches overwrite earlier ones. For example, with
							// Config.uid_int 5 and the list [type 1 uid 5, type 3 uid 5], mStb
							// becomes the first entry, mobilDevice the second, and what becomes 1.
							for (Device dev : mOnlineDevices) { 
								if ((dev.device_type == 3) && (dev.user_id == Config.uid_int)) {
									mobilDevice = dev;
								}
								if (((dev.device_type == 1) || (dev.device_type == 2)) && (dev.user_id == Config.uid_int)) {
									mStb = dev;
									msg.what = 1;
								}
							}
						}
						actiontype = type;
						keyvalue = key;
						playstatus = status;
						parameter = param;
						// handled at once, on this (main) thread, before another answer can change them
						handler.dispatchMessage(msg);
					}
				}
			}
		});
	}
	/**
	 * Returns true as soon as any network reports CONNECTED, and false when none does or the
	 * service is unavailable.
	 */
	public Boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			for (int i = 0; i < ni.length; i++) {
				if (ni[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * getDevice calls dispatchMessage directly, so handleMessage runs synchronously inside that
	 * call rather than from the queue.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A missing phone entry is taken as a broken socket: the code reconnects when a
			// network is up and otherwise only reports the loss. In both cases the pending command
			// is not retried.
			if (SendMessage.mobilDevice == null) {
				if(isNetworkAvailable(mContext)){  
					WebSocketManager.getInstance(mContext).connect();
					mToastShow.toastShow("连接已断开，正在尝试重新连接，请稍后再试！");
				}else{
					mToastShow.toastShow("网络已断开！");
				}
			} else {
				// The offline case is reached only when the phone entry exists but no box of type
				// 1 or 2 does.
				switch (msg.what) {
				case 0:
					System.out.println("盒子不在线");
					mToastShow.toastShow("盒子不在线");
					break;
				case 1:

					if (mStb != null) {
						try {

							JSONObject json = new JSONObject();
							// All three commands share the source and destination fields and a
							// fresh random sessionid. 10103 adds keyvalue, 10102 adds playstatus
							// and parameter, and 10101 adds nothing; any other actiontype sends
							// nothing.
							if(actiontype ==10103){
								json.put("actiontype", 10103);
								json.put("srcuserid", Config.uid_int);
								json.put("srcdeviceid",Config.deviceid);
								json.put("srchomeid", Config.home_id);
								json.put("dstuserid", Config.uid_int);
								json.put("dstdeviceid", Integer.valueOf(mStb.device_id));
								json.put("dsthomeid", Config.home_id);
								json.put("sessionid", UUID.randomUUID().toString());
								json.put("keyvalue", keyvalue);
								// Each payload is sent as the prefix f02| followed by the JSON
								// text.
								WebSocketManager.getInstance(mContext).send("f02|" + json.toString());
							}else if(actiontype == 10102){
								json.put("actiontype", 10102);
								json.put("srcuserid", Config.uid_int);
								json.put("srcdeviceid",Config.deviceid);
								json.put("srchomeid", Config.home_id);
								json.put("dstuserid", Config.uid_int);
								json.put("dstdeviceid", Integer.valueOf(mStb.device_id));
								json.put("dsthomeid", Config.home_id);
								json.put("sessionid", UUID.randomUUID().toString());
								json.put("playstatus", playstatus);
								json.put("parameter", parameter);
								WebSocketManager.getInstance(mContext).send("f02|" + json.toString());
							}else if(actiontype == 10101){
								json.put("actiontype", 10101);
								json.put("srcuserid", Config.uid_int);
								json.put("srcdeviceid",Config.deviceid);
								json.put("srchomeid", Config.home_id);
								json.put("dstuserid", Config.uid_int);
								// Here device_id is sent as its string form, whereas the other two
								// commands send it parsed to an integer.
								json.put("dstdeviceid", mStb.device_id);
								json.put("dsthomeid", Config.home_id);
								json.put("sessionid", UUID.randomUUID().toString());
								WebSocketManager.getInstance(mContext).send("f02|" + json.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// Reached only after the phone-entry check has passed.
				super.handleMessage(msg);
			}
		}
	};	

}
