/*
 * On creation the screen starts an update check unless UpdateHelper already reports a newer
 * version. On every resume it shows the installed version name, plus a new-version line when
 * UpdateHelper's result or the "update" extra is true. The action button downloads only when
 * UpdateHelper's result is true and otherwise shows a toast. Once a download has started,
 * onDestroy unregisters UpdateHelper's download receiver.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.update.UpdateHelper;

/**
 * 版本更新页, 由更新通知 (extra "update"=true) 和设置页的"检查更新"打开。
 * UpdateHelper 查到新版本时按钮下载安装包, 否则提示已是最新版本。
 */
public class UpdateActivity extends Activity implements View.OnClickListener {

	TextView info;
	Button button;
	/** 下载时 UpdateHelper 以本页注册了下载完成的广播, 离开时注销 */
	boolean downloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(this);
		info = (TextView) findViewById(R.id.update_info);
		button = (Button) findViewById(R.id.update_button);
		button.setOnClickListener(this);
		if (!UpdateHelper.getResult()) {
			UpdateHelper.checkForUpdate(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Either source is enough for the label, but the download button still depends only on
		// UpdateHelper.getResult().
		boolean hasNew = UpdateHelper.getResult() || getIntent().getBooleanExtra("update", false);
		info.setText("当前版本 " + version + (hasNew ? "\n" + getString(R.string.update_new) : ""));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			onBackPressed();
		} else if (UpdateHelper.getResult()) {
			UpdateHelper.DownloadApk(this);
			downloading = true;
		} else {
			Toast.makeText(this, R.string.update_none, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only when a download was started here, because that is the
		// only time it was registered.
		if (downloading) {
			UpdateHelper.unregisterDownloadReceiver(this);
		}
		super.onDestroy();
	}
}
