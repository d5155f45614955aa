/*
 * Stand-in for the social-login SDK's profile call: answers the profile of the stand-in user when
 * the token is logged in.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!Tencent.OPENID.equals(token.getOpenId())) {
					listener.onError(new UiError(100030, "not logged in", null));
					return;
				}
				// Gives a fixed profile without asking any server, unlike the SDK, which fetches
				// the user's profile over the network.
				try {
					JSONObject o = new JSONObject();
					o.put("ret", 0);
					o.put("nickname", "小王");
					o.put("gender", "女");
					o.put("figureurl_qq_2", "http://static.example/sys_img/role/user3.jpg");
					listener.onComplete(o);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
