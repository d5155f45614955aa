/*
 * Shows the help content layout with a back button. The button's glyph uses the shared icon
 * typeface, and tapping it behaves like the system back key.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

/**
 * 使用帮助的内容页, 由 HelpUseFragment 的各行打开 (不带参数)。
 */
public class MySetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myset);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
