/*
 * Keeps one app-wide WebSocket link to a multi-screen message server, turns pushed frames into
 * screen actions, and tracks whether a set-top box on the same account is online. connect() builds
 * a client whose onOpen sends a registration frame and refreshes the device list over HTTP.
 * onMessage turns "f00" and "f02" frames into Handler messages, and the what code picks the action
 * in uiHandler: start a player, fetch channel or event data before playing, send the user back to
 * login, or follow a server redirect. Shared state is the "stb_on" flag in the "device_stb"
 * preferences, the mStb device and the out flag, which stops automatic reconnects after
 * disconnect(). A broadcast receiver reconnects on screen-on or connectivity changes when no
 * client exists.
 */
package com.melsadex.join.homed.mobile.dezhou.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.homed.mobile.dezhou.VideoView_TV;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance, so one client, one receiver and one device cache serve
 * the whole process.
 */
public class WebSocketManager {
	static final String TAG = WebSocketManager.class.getSimpleName();
	/**
	 * Set true by disconnect(), which connect() calls first; while true, onClose and onError skip
	 * reconnecting, and only a 1002 frame with ret 0 clears it.
	 */
	private Boolean out=false;
	/**
	 * -1 means no redirect; another value, taken from a 1001 frame, is added to the registration
	 * frame in onOpen until a 1002 frame with ret 0 resets it.
	 */
	public int redirect_flag=-1; 

	/**
	 * Null when no connection is held; onClose clears it only if the closing client is still the
	 * current one.
	 */
	WebSocketClient mWebSocketClient;
	List<Device> mOnlineDevices = new ArrayList<Device>();
	/**
	 * Set from the device list and not cleared when a later list has no match.
	 */
	Device mStb = null;
	
	private static WebSocketManager sManager = null;
	
	public Handler mHandler;
	private Context appCtx;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	
	public String playtoken;
	/**
	 * Bound to the main looper so Toasts and startActivity run on the UI thread; what carries the
	 * message type or play status, and obj carries a JSON string.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			try {
				String message = (String)msg.obj;
				JSONObject paras = new JSONObject(message);
				long user_id = 0;
				long channelid;
				Intent channel;
				long vodid;
				Intent vod;
				long chanl_id;
				long event_id;
				long off_time;
				long starttime;
				long endtime;
				JSONArray url;
				int offtime;
				long eventid;
				
				// user_id stays 0 when the field is absent, so the account cases below act only if
				// Config.uid_int equals 0 or the sent userid.
				if (paras.has("userid"))
					user_id = paras.getLong("userid");
				switch (type) {
				
				// Codes 0 to 4 are play statuses taken from f02 control frames; 0 only warns that
				// the current page is not in multi-screen mode.
				case 0:
					Toast.makeText(appCtx, "当前页面处在非多屏状态", Toast.LENGTH_SHORT).show();
					break;
				// Live channel; the id is passed as a string extra, and NEW_TASK is required
				// because appCtx is the application context, not an Activity.
				case 1:							
					channelid = paras.getLong("channelid");	
					channel = new Intent(appCtx, VideoView_TV.class);
					channel.putExtra("channelid", channelid+"");
					channel.putExtra("type", VideoView_TV.TYPE_TV);
					channel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					appCtx.startActivity(channel);
					break;
				// Video on demand, resumed at the given offset.
				case 2:	
					vodid = paras.getLong("videoid");	
					offtime = paras.getInt("offtime");
					vod = new Intent(appCtx, VideoView_Movie.class);
					vod.putExtra("type", VideoView_Movie.TYPE_MOIVE);
					vod.putExtra("vodid", vodid+"");
					vod.putExtra("offtime", offtime);
					vod.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					appCtx.startActivity(vod);
					break;			
				// Time-shift playback needs a play token, so the data goes to getTSInfo, which
				// starts the player once the channel request answers.
				case 3:		
					chanl_id = paras.getLong("channelid");
					event_id = paras.getLong("eventid");
					off_time = paras.getLong("offtime");		
					starttime = paras.getLong("starttime");
					endtime = paras.getLong("endtime");
					url = paras.getJSONArray("url");
					getTSInfo(chanl_id, event_id, off_time, starttime, endtime, url);	
					break;
				// Lookback playback needs the series id, which getEventInfo fetches before
				// launching the player.
				case 4:	
					eventid = paras.getLong("eventid");
					offtime = paras.getInt("offtime");
					getEventInfo(eventid,offtime);				
					break;
				// Codes 10102 and 999xx only affect the signed-in user: each shows its message and
				// calls backToLogin.
				case 10102:
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "此账号密码已被修改，请重新登录！", Toast.LENGTH_SHORT).show();
						backToLogin();
					}
					break;
				case 99901:
					/**
					 * 用户账号被登出
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
						backToLogin();
					}
					break;
				case 99902:
					if(user_id == Config.uid_int){
				    	Toast.makeText(appCtx, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
						backToLogin();
					}
					break;
				case 99903:
					/**
					 * 账号在其他同类型设备登录
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "账号已在其他同类型设备登录！", Toast.LENGTH_SHORT).show();
						backToLogin();
					}
					break;
				case 99911:
					/**
					 * 用户停机（欠费）
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "用户账号已欠费停机！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
				    }
					break;
				case 99912:
					/**
					 * 家庭停机
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "当前家庭已办理停机！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
				    }
					break;
				case 99913:
					/**
					 * 家庭过期
					 */
					if(user_id == Config.uid_int){
				    	Toast.makeText(appCtx, "当前家庭合约已到期！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
				    }
					break;
				case 99921:
					/**
					 * 平台销户
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "用户已办理销户！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
				    }
					break;
				case 99922:
					/**
					 * 用户发布非法内容
					 */
				    if(user_id == Config.uid_int){
				    	Toast.makeText(appCtx, "用户发布非法内容，已被销户！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
				    }
					break;
				case 99931:
					/**
					 * 系统升级
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "系统进行升级，暂停服务！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
					}
					break;
				case 99941:
					/**
					 * 用户被删除
					 */
					if(user_id == Config.uid_int){
						Toast.makeText(appCtx, "用户账号已被删除！", Toast.LENGTH_SHORT).show();
				    	backToLogin();
					}
					break;
				// Only ret 12501 is a redirect: the ip and port fields are joined into a ws URL
				// with path /chat, and connect() drops the current client before dialing it. Empty
				// ip or port leaves the old URL and link in place.
				case 1001:
					int ret = paras.getInt("ret");
                    if (12501 == ret) {
                        String server = paras.getString("ip");
                        String port = paras.getString("port");
                        if (paras.has("redirect_flag")) {
                            redirect_flag = paras.getInt("redirect_flag");
                        }
                        if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(port)) {
                            Config.WS_URL = "ws://" + server + ":" +  port + "/chat";
                            connect();
                        }
                    }
					break;
				// Restores the default server URL, drops the redirect flag, re-enables auto
				// reconnect and sets stb_on to 1, which is the only place getSTB's online check
				// can be satisfied.
				case 1002:
					if(paras.getInt("ret")==0){
						Config.WS_URL = "ws://access.mediahub.example:12698/chat";
						redirect_flag=-1;
						out = false;
						editor.putInt("stb_on", 1);
						editor.commit();
					}
					break;
				// Any unknown code is reported as a failed screen switch.
				default:
					Toast.makeText(appCtx, "切屏失败", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Gson target for the device-list reply; only list is read afterwards.
	 */
	public static class RespDevList {
		public int ret;
		public String ret_msg;
		public String message;
		
		public List<Device> list;		
	}
	
	
	/**
	 * Clearing "device_stb" makes stb_on read 0 until a 1002 frame arrives, so getSTB starts in
	 * the disconnected branch.
	 */
	private WebSocketManager(Context ctx) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		this.appCtx = ctx.getApplicationContext();
		
		share = appCtx.getSharedPreferences("device_stb", Context.MODE_PRIVATE);
		editor = share.edit();
		editor.clear();
		editor.commit();
		
		appCtx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Log.d(TAG, "onReceive action="+intent.getAction());

	                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                // Connects only when there is no client and the active network is up;
	                // broadcasts while a client exists change nothing.
	                if (null == mWebSocketClient && null != cm.getActiveNetworkInfo() && cm.getActiveNetworkInfo().isConnected()) {
	                	connect();
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, filter);
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances, each with its own
	 * receiver; later calls ignore ctx.
	 */
	public synchronized static WebSocketManager getInstance(Context ctx) {
		if (null == sManager) {
			sManager = new WebSocketManager(ctx);
		}
		
		return sManager;
	}
	
	
	/*
	 * 获取账号下的设备列表，并从中找到已上线的机顶盒。
	 * 每次开启websocket后发起刷新；
	 */
	private boolean updatingDevList = false;
	private Gson gson = new Gson();
	private void getDeviceList() { 
		System.out.println("updatingDevList: "+updatingDevList);
		if(!updatingDevList){
			String url = "http://access.tvnet.example:12690/account/device/get_list";
			RequestParams params = new RequestParams();
			params.put("accesstoken", Config.access_token);
			params.put("homeid", Config.homeId);
			
			params.put("isonline", "2");
			updatingDevList = true;
			JSONApiHelper.mClient.get(url, params, new AsyncHttpResponseHandler(){
	
				@Override
				public void onSuccess(String content) {
					Log.d(TAG, "deviceList:\n" + content);
					
					RespDevList resp = null;
					try {
						resp = gson.fromJson(content, RespDevList.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// A parse error leaves resp null, so mOnlineDevices becomes null and mStb
					// keeps its previous value.
					mOnlineDevices = resp != null ? resp.list : null;
					if (mOnlineDevices != null) {
						for (Device dev : mOnlineDevices) {	
							System.out.println("dev.to"+dev.toString());
	            			// A device counts as the box when its type is 1 or 2 and it belongs to
	            			// the current user; if several match, the last one in the list wins.
	            			if ((dev.device_type == 1 || dev.device_type == 2)&&  dev.user_id == Config.uid_int) {
	            				mStb = dev;
	            			}
	            		}
					}
					updatingDevList = false;
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					updatingDevList = false;
				}
			});
		}
	}

	/**
	 * Calling this method to  establish a websocket connection
	 */
	public void connect() {

		disconnect();

		final URI uri;
		try {
			uri = new URI(Config.WS_URL);
			Log.i(TAG, "uri:  " + uri.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}

		mWebSocketClient = new WebSocketClient(uri) {

			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				Log.i(TAG, "Opened");

				try {
					JSONObject json = new JSONObject();
					// Registration frame: the header "f00|" followed by JSON with actiontype 10001
					// and the user, home and device ids.
					json.put("userid", Config.uid_int);
					json.put("homeid", Config.home_id);
					json.put("actiontime", TimeHelper.getUTCtime());
					json.put("actiontype", 10001);
					if(redirect_flag!=-1)
						json.put("redirect_flag", redirect_flag);
					json.put("deviceid", Config.deviceid);
					
					String message = "f00|"+json.toString();
					Log.i(TAG, "send initial message:\n" + message);
					send(message);
				} catch (Exception e) {
					Log.e(TAG, "error: " + e);
					e.printStackTrace();
				}
				// The device list is refreshed on every open, even if sending the registration
				// failed.
				getDeviceList();
			}

			@Override
			public void onMessage(String msg) {
				Log.i(TAG, "onMessage: " + msg);
				// Frames look like "f00|{json}": the first three characters are the header and the
				// body starts at index 4, past the separator. A message shorter than three
				// characters makes substring throw.
				String head = msg.substring(0, 3);
				if ("f00".equals(head)) {
					String body = msg.substring(4);
					try {
						JSONObject json = new JSONObject(body);
						int message_type = json.getInt("message_type");
						
						// message_type becomes what, so the switch in uiHandler picks the action.
						Message msg2 = new Message();
						msg2.what = message_type;
						msg2.obj = json.toString();
						uiHandler.sendMessage(msg2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(head.equals("f02")){
					String body = msg.substring(4);
					try {
						JSONObject json = new JSONObject(body);
						int actiontype = json.getInt("actiontype");
						// Only actiontype 10151 is handled: playstatus becomes what, and the first
						// "parameter" object becomes the payload that cases 0 to 4 read.
						if (actiontype == 10151) {
							int playstatus = json.getInt("playstatus");
							JSONArray deviceControl = json.getJSONArray("parameter");
							JSONObject paras = (JSONObject) deviceControl.get(0);
							
							Message msg2 = new Message();
							msg2.what = playstatus;
							msg2.obj = paras.toString();
							uiHandler.sendMessage(msg2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}


			@Override
			public void onClose(int i, String s, boolean b) {
				Log.i(TAG, "Closed " + s+out);
				if(!out&&isNetworkAvailable(appCtx)){
					System.out.println("ok");
					connect();
				}
				updatingDevList = false;
				editor.clear();
				editor.putInt("stb_on", 0);
				editor.commit();
				if(mWebSocketClient == this){
					mWebSocketClient = null;
				}
			}

			// may used to reconnect
			@Override
			public void onError(Exception e) {
				Log.i(TAG, "Error " + e+out);
				if(!out&&isNetworkAvailable(appCtx)){
					connect();
				}
				editor.clear();
				editor.putInt("stb_on", 0);
				editor.commit();
				e.printStackTrace();
			}
		};
		mWebSocketClient.connect();
	}
	
	/**
	 * Drops the message when no client exists; exceptions from the client, such as sending before
	 * the socket opens, are only logged.
	 */
	public void send(String message) {
		if (null != mWebSocketClient) {
			Log.d(TAG, "send message: " + message);
			try {
				mWebSocketClient.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 获取机顶盒作为控制端的时候的设备数据
	 * 如果连接未初始化或已断开，则重新初始连接；
	 * 如果机顶盒列表尚未加载，则重新加载；
	 */
	public Device getSTB() {
		if ( share.getInt("stb_on", 0) == 0 ) {
			if (isNetworkAvailable(appCtx)) {
				connect();
				Toast.makeText(appCtx, "连接已断开，正在尝试重新连接，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(appCtx, "网络已断开！", Toast.LENGTH_SHORT).show();
			}
			return null;
		} else if (null == mStb) {
			Toast.makeText(appCtx, "盒子不在线！", Toast.LENGTH_SHORT).show();
			getDeviceList();
			return null;
		}
		
		return mStb;
	}
	
	
	/**
	 * logout() builds its request from the current access token before Config.init reloads
	 * settings from the just-cleared "homed" preferences. The stored user row is marked state 0,
	 * and LoginActivity opens with out=true.
	 */
	public void backToLogin(){
		logout();
		SharedPreferences setting = appCtx.getSharedPreferences("homed", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
		
		userInfo u = dbHelper.getInstance(appCtx).getUser(Config.uid);
		if(u!=null){
			u.setState(0);
			dbHelper.getInstance(appCtx).insertUser(u);
		}
		
		Config.init(appCtx, setting);
        Intent intent = new Intent(appCtx, LoginActivity.class);
        intent.putExtra("out", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        appCtx.startActivity(intent);
	}
	
	/**
	 * Tells the server this device has logged out; the reply is only parsed and printed, and it
	 * does not affect local state.
	 */
	public void logout(){
    	final String url = "http://access.tvnet.example:12690/account/logout";
		RequestParams params = new RequestParams();
		String deviceno = DeviceUtils.getDeviceId(appCtx);
        params.put("deviceno", deviceno);
        params.put("devicetype", "3");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.NoCache, url, params,  
        		new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String data) {			
						if(data != null)
						{								
							try {
								JSONObject jsonObject = new JSONObject(data);
								jsonObject.getInt("ret");
								jsonObject.getString("ret_msg");
								System.out.println("退出的是 deviceid: "+Config.deviceid);
								System.out.println("logout "+data);								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

		});  
    }
	
	/**
	 * Setting out and nulling the field here mean the onClose this close() triggers neither
	 * reconnects nor clears a newer client.
	 */
	public void disconnect() {
		if (null != mWebSocketClient) {
			Log.d(TAG, "disconnect");
			mWebSocketClient.close();
			out=true;
			mWebSocketClient = null;
		}
	}
	
	/**
	 * Returns true if any network reports CONNECTED, and false when the connectivity service is
	 * unavailable.
	 */
	public Boolean isNetworkAvailable(Context activity)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < networkInfo.length; i++)
            {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
                {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Requests channel info to get a play_token, then opens the time-shift player with the first
	 * pushed URL. shifttype is 0 when starttime is 0 and 1 otherwise; for example, starttime 0
	 * gives shifttype 0. A reply without ret, chnl_name or play_token throws JSONException, and
	 * nothing plays.
	 */
	private void getTSInfo(final long chanl_id,final long event_id,final long off_time, final long starttime, final long endtime, final JSONArray url){
		System.out.println("getTSInfo");
	   String urlString = "http://slave.tvnet.example:13160/media/channel/get_info";
	   RequestParams params = new RequestParams();
	   params.put("accesstoken", Config.access_token);
	   params.put("chnlid", chanl_id+"");
	   params.put("verifycode", Config.deviceid+"");
	   JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.ForceUpdate, urlString, params,
				new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String response) {
						if(response != null){
							Log.i(TAG, response);
							try {
								System.out.println("content: "+response);
								JSONObject chaninfo = new JSONObject(response);
								chaninfo.getInt("ret");
								chaninfo.getString("chnl_name");
								String[] tstv_url = new String[url.length()];
								for(int i=0;i<url.length();i++){
									tstv_url[i]= (String) url.get(i);
								}
								int shifttype = 1; 
								if(starttime==0)
									shifttype = 0;
								Intent tsvtIntent = new Intent(appCtx, VideoView_TV.class);
								tsvtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								tsvtIntent.putExtra("url", (String)url.get(0));
								tsvtIntent.putExtra("starttime", starttime+"");
								tsvtIntent.putExtra("endtime", endtime+"");
								tsvtIntent.putExtra("seektime", off_time+"");
								tsvtIntent.putExtra("eventid", event_id+"");
								tsvtIntent.putExtra("channelid", chanl_id+"");
								tsvtIntent.putExtra("playtoken", chaninfo.getString("play_token"));
								tsvtIntent.putExtra("shifttype", shifttype);
								tsvtIntent.putExtra("type", VideoView_TV.TYPE_TSTV);
								appCtx.startActivity(tsvtIntent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});				
	}

	/**
	 * Requests the event's details to get its series id, then opens the lookback player. The event
	 * id is passed as the vodid extra together with the pushed offset. A null response does
	 * nothing.
	 */
	public void getEventInfo(final long eventid,final int offtime){
		String url = "http://slave.tvnet.example:13160/media/event/get_info";
		RequestParams params = new RequestParams();

		params.put("accesstoken", Config.access_token);
		params.put("eventid", eventid+"");
		params.put("verifycode", Config.deviceid+"");

		JSONApiHelper.callJSONAPI(appCtx, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String response) {
						if(response != null){
							System.out.println("WebSocketManager,getEventInfo,getinfo0000000000000000000000");
							Gson gson = new Gson();
							EventDetail eventitem = gson.fromJson(response, EventDetail.class);
							Intent intent = new Intent(appCtx, VideoView_Movie.class);	
							intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);			 
							intent.putExtra("series_id", eventitem.getSeries_id());
							intent.putExtra("offtime", offtime);
							intent.putExtra("vodid", eventid+"");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							appCtx.startActivity(intent);
						}
					}
				});	
	}

}
