/*
 * Builds its whole screen in code from one centered TextView, with no layout resource and no
 * result set for the caller.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 扫一扫的替身 (stand-in): 真正的扫码界面要用相机和扫码库, 这里没有这样的设备,
 * 所以只显示一页说明, 让菜单里的"扫一扫"能打开、能返回。不扫描, 不返回结果。
 */
public class QRZbarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// Both texts come from string resources, with a blank line between them, so the wording is
		// changed in the resources and not here.
		text.setText(getString(R.string.qr_scan) + "\n\n" + getString(R.string.qr_no_camera));
		setContentView(text);
	}
}
