/*
 * Stand-in for the social-login SDK (a sign-in service that can't be had here). Its login completes
 * at once for its one stand-in user, whose openid, token and profile the backend stand-in knows.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** The stand-in user of the sign-in service. */
	public static final String OPENID = "5A1F0C3B7E2D4B6A9C8E0F1A2B3C4D5E";
	public static final String ACCESS_TOKEN = "A1B2C3D4E5F60718293A4B5C6D7E8F90";

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.getOpenId() != null;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		token.setOpenId(OPENID);
		token.setAccessToken(ACCESS_TOKEN);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject o = new JSONObject();
					o.put("ret", 0);
					o.put("openid", OPENID);
					o.put("access_token", ACCESS_TOKEN);
					o.put("expires_in", 7776000);
					listener.onComplete(o);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null);
	}

	public QQToken getQQToken() {
		return token;
	}
}
