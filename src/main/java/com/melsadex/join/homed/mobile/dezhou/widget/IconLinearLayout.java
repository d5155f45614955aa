/*
 * Compound view that inflates an icon label and a status label into itself and switches both
 * together between three states. setStatus takes the glyph from TEXT and the label from STATUS at
 * the same index.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

public class IconLinearLayout extends LinearLayout {
	
	TextView iconView;
	TextView statusView;
	public static String[] TEXT = new String[] {"\u4e9a","\u4e9b","\u4e9c"};
	public static String[] STATUS = new String[] {"缓存中","已暂停","等待中"};

	public IconLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.icon_linearlayout, this, true);
		iconView = (TextView)findViewById(R.id.icon_textview);
		// Only the icon view gets the icon typeface; the status view keeps its normal font.
		Icon.applyTypeface(iconView);
		statusView = (TextView)findViewById(R.id.status_textview);
	}
	
	public void setTextColor(int color) {
		iconView.setTextColor(color);
	}
	
	/*
	 * @param status 0:缓存中，1：已暂停，2：等待中
	 * */
	public void setStatus(int status) {
		// Out-of-range values such as 3 or -1 leave both views unchanged. The bound is TEXT's
		// length, so STATUS needs at least as many entries.
		if(status >= TEXT.length || status < 0)
			return;
		iconView.setText(TEXT[status]);
		statusView.setText(STATUS[status]);
	}
}
