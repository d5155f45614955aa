/*
 * Logs the device in as a guest account and keeps the result in the "homed" SharedPreferences and
 * Config. login() takes the stored session if the "login" flag is nonzero. Otherwise checkRegister
 * asks whether the name guest_<deviceId> is still free: ret 0 leads to register() and then
 * touristLogin(), and ret 1 goes straight to touristLogin(). A successful touristLogin() saves the
 * profile and token, reloads Config, fires a purchase request and reports complete(). Any failure
 * reports onFailure(). Only the listener from the latest login() call receives the outcome,
 * because one shared field holds it.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Tourist {
	public static String TAG = Tourist.class.getSimpleName();
 
	/**
	 * Stops overlapping name checks: it is set before the request and cleared in the callback. A
	 * login() made while a check is running starts no new request, but its listener, now in
	 * mListener, receives the pending result.
	 */
	private Boolean ischecked = false;
	
	/** 上下文对象 */
	private static Context mContext;
	
	/** 实例 */
	private static Tourist mTourist;
 
	/** 游客登录事件侦听器 */
	private TouristLoginListener mListener;

	/**
	 * @param context
	 *            上下文对象
	 */
	public Tourist(Context context) {
		// The constructor is public, so each new instance overwrites the shared static context.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * @param context
	 *            上下文对象
	 * @return 实例
	 */
	public synchronized static Tourist getInstance(Context context) {
		if (mTourist == null) {
			mTourist = new Tourist(context);
		}
		return mTourist;
	}

	/**
	 * @param listener
	 *            游客登录事件侦听器
	 */
	public void login(TouristLoginListener listener) {
		System.out.println(TAG+"    login.");
		mListener = listener;
		SharedPreferences preferences = mContext.getSharedPreferences("homed", Context.MODE_PRIVATE);
		// touristLogin writes -1, so any nonzero value counts as logged in, and the default 0
		// means not logged in.
		if (preferences.getInt("login", 0) != 0) {
			// 已登录
			Config.init(mContext, preferences);
			
			if (mListener != null) {
				mListener.complete();
			}
		} else {
			// 未登录
			checkRegister();
		}
	}
 
	private void checkRegister() {
		 
		if(!ischecked ) {
			ischecked = true;
			String reqStr = "http://access.cabletv.example:12690/account/user/name_is_uniqueness?"
					+ "accesstoken=ACCESS_TOKEN_PLACEHOLDER"
					+"&username=guest_"+DeviceUtils.getDeviceId(mContext);
	        JSONApiHelper.callJSONAPI(mContext, JSONApiHelper.CallbackType.NoCache,
	        		reqStr, null,
	                new JSONApiHelper.StringResponseListener() {			
	                    @Override
	                    public void onResponse(String content) {
	                    	// Cleared before parsing so that every outcome, including errors,
	                    	// allows a later retry.
	                    	ischecked = false;
	                       if(content != null) {
	                    	   Log.i(TAG,content);
	                    	   try {
	                    		   JSONObject jsonobject = new JSONObject(content);  
	                    		   int ret = jsonobject.getInt("ret");
	                    		   // ret 0 means the name is unused, so the account is created;
	                    		   // ret 1 means it exists, so the code logs in. Any other value
	                    		   // fails.
	                    		   if(ret == 0) {
	                    			   //游客注册
	                    			   register();
	                    		   }else if(ret == 1) {
	                    			  //游客登录
	                    			   touristLogin(true);   
	                    		   }else if (mListener != null) {
	                    			   mListener.onFailure();
	                    		   }
							} catch (JSONException e) {
								e.printStackTrace();
								if (mListener != null) {
									mListener.onFailure();
								}
							}
	                    	
	                       }else {
	                    		 if (mListener != null) {
	         						mListener.onFailure();
	         					}
                       }
	                    }
	                }
	        );
		} 
    }
	
	/**
	 * Creates the guest account with icon id 1 and the MD5 of a fixed password, which touristLogin
	 * sends again. ForceUpdate bypasses the response cache. Success continues straight into
	 * touristLogin(true), so the listener is notified only at the end of the chain.
	 */
	private void register() {
		String url= "http://access.cabletv.example:12690/account/user/register";
        RequestParams params = new RequestParams();
        params.put("username", "guest_"+DeviceUtils.getDeviceId(mContext));  // 用户名
        params.put("iconid", "1");   
        params.put("pwd", OperationUtils.getMD5("111111")); //用户密码MD5值
 
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
        		url, params,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {  
                       if(content != null) {
                    	   Log.i(TAG,"register: "+content);
                    	   try {
                    		   JSONObject jsonobject = new JSONObject(content);  
                    		   int ret = jsonobject.getInt("ret");
                    		   if(ret == 0) {
                    			   touristLogin(true); 
                    		   }else if (mListener != null) {
                    			   mListener.onFailure();
                    		   }
							} catch (JSONException e) {
								e.printStackTrace();
								if (mListener != null) {
									mListener.onFailure();
								}
							}
                    	 
                       }else {
                    		 if (mListener != null) {
         						mListener.onFailure();
                    		 }
                       }
                    }
                }
        );
    }
	
	/**
	 * Posts a JSON order for target 47 with the current token and device id, so it must run after
	 * Config.init has loaded them. The response is only logged and parsed; nothing reports back to
	 * the listener.
	 */
	private void buy_target() {
		final String buyurl= "http://slave.cabletv.example:13160/feemanager/ordermanager/buy";		
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("targetid", 47); 
			para.put("programid", 0);			
			para.put("targettype", 2);		
			para.put("deviceid", Config.deviceid);		
			entity = new StringEntity(para.toString(), "UTF-8");			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(mContext, buyurl, entity, "text/html", 
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {				
				try {
					Log.d(TAG, "buy_target"+content);
					new JSONObject(content);  
				} catch (JSONException e) {
					
				}
				super.onSuccess(content);
			}
		});
	}
	
	/**
	 * Both callers pass true, so every fresh guest login also sends the purchase request.
	 */
	private void touristLogin(Boolean buy) {
        String url= "http://access.cabletv.example:12690/account/login";
        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceUtils.getDeviceId(mContext));
        params.put("devicetype", "3");  
        params.put("account", "guest_"+DeviceUtils.getDeviceId(mContext));  
        params.put("accounttype", "2"); 
        params.put("accesstoken", "null"); 
        params.put("pwd", OperationUtils.getMD5("111111")); 
        params.put("isforce", "1"); 
        
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
        		url, params,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                       if(content != null) {
                    	   Gson gson = new Gson();
                    	   Logininfo logininfo = null;
                    	   try {
                    		   logininfo = gson.fromJson(content, Logininfo.class);
                    	   } catch (JsonSyntaxException e) {
                    		   e.printStackTrace();
                    	   }
                           // A null result, from unparseable JSON, becomes -1 and is handled as a
                           // failure instead of throwing on getRet().
                           int ret = logininfo == null ? -1 : logininfo.getRet();
                           Log.i(TAG,"touristLogin: ret="+ret);
                           if(ret == 0) {
                            SharedPreferences prefs = mContext.getSharedPreferences("homed", Context.MODE_PRIVATE);
     		            	SharedPreferences.Editor editor = prefs.edit();
     		            	editor.putInt("login", -1);
     		            	editor.putString("username", logininfo.getUser_name());
     		            	editor.putString("nickname", logininfo.getNick_name());
     		            	editor.putString("icon_url", logininfo.geticon());
     		            	editor.putString("userid", logininfo.getUser_id());
     		            	editor.putInt("homeid", logininfo.getHome_id());
     		            	editor.putInt("deviceid", logininfo.getDevice_id());
     		          	    editor.putString("access_token", logininfo.getAccess_token());
     		          	    editor.putInt("is_super_user", logininfo.getIs_super_user());
     		          	    // commit() writes synchronously, so Config.init on the next line reads
     		          	    // the new token and ids.
     		          	    editor.commit();
     		          	    
     		          	    Config.init(mContext,prefs);
     		          	    // Runs after Config.init because buy_target reads Config.access_token
     		          	    // and Config.deviceid.
     		          	    if(buy) {
     		          	    	buy_target();
     		          	    }
     		          	   
    		                // complete() is called right after the purchase request is sent,
    		                // without waiting for its reply.
    		                if (mListener != null) {
     							mListener.complete();
     						}
                           }else {
                        	  if (mListener != null) {
     							mListener.onFailure();
     						}
                           }
                       }else {
                    		 if (mListener != null) {
         						mListener.onFailure();
         					}
                       }
                    }
                }
        );
    }
	
	/**
	 * Sends the current device id and token as query parameters; the reply is only logged. Local
	 * state is left as it is: the "login" preference keeps its value, so a later login() still
	 * restores the stored session.
	 */
	public void logout() {
		String url= "http://access.cabletv.example:12690/account/logout?" 
				+ "deviceid="+ Config.deviceid + "&accesstoken="+ Config.access_token;

		JSONApiHelper.callJSONAPI(mContext, JSONApiHelper.CallbackType.NoCache,
				url, null,
                new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String content) {
						if(content != null) {
							 Log.i(TAG,"logout:"+ content);
		                }
					}
				});

	}

	/** 游客登录事件侦听器 */
	public interface TouristLoginListener {
		/** 完毕 */
		void complete();
		/** 失败 */
		void onFailure();
	}
}
