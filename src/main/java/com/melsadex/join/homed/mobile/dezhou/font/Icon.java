/*
 * Keeps one lazily created icon Typeface in a static field, loaded from assets through the
 * application context, and applies it to TextViews or Paints. get is synchronized, so concurrent
 * first calls create the typeface only once.
 */
package com.melsadex.join.homed.mobile.dezhou.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 图标字体: 从 assets/fonts/Icon.ttf 载入一次, 设给显示图标字符的控件和画笔。
 */
public class Icon {
	private static Typeface sTypeface;

	private static synchronized Typeface get(Context ctx) {
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(ctx.getApplicationContext().getAssets(), "fonts/Icon.ttf");
		}
		return sTypeface;
	}

	public static void applyTypeface(TextView view) {
		view.setTypeface(get(view.getContext()));
	}

	public static void applyTypeface(Context ctx, Paint paint) {
		paint.setTypeface(get(ctx));
	}
}
