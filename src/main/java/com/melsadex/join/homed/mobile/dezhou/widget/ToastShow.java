/*
 * Shows short toasts through one reused slot, cancelling the previous toast so a new message
 * replaces it at once.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示条：同一个 ToastShow 连续提示时，新的文字替换正在显示的那条，不排队。
 */
public class ToastShow {

	private final Context mContext;
	private Toast mToast;

	public ToastShow(Context context) {
		// Holds the application context, not the caller's.
		mContext = context.getApplicationContext();
	}

	public void toastShow(String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
