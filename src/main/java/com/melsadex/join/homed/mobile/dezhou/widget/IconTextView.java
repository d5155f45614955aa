/*
 * Draws an icon glyph above the label. setIcon adds the glyph's line height to the top padding,
 * and the bottom gravity keeps the label below that space. onDraw paints the glyph centred in that
 * space, using the current text colour.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.font.Icon;

/**
 * 上面一个图标字符、下面一行文字的 TextView（底部标签栏用）。
 * 图标用图标字体画，颜色跟随文字当前颜色，所以选中状态对两者都起作用。
 */
public class IconTextView extends TextView {

	private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mBasePaddingTop;
	private String mIcon;

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Icon.applyTypeface(context, mIconPaint);
		mIconPaint.setTextAlign(Paint.Align.CENTER);
		mIconPaint.setTextSize(getTextSize() * 1.6f);
		// The original top padding is kept, so repeated setIcon calls add the icon height to this
		// base instead of stacking.
		mBasePaddingTop = getPaddingTop();
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	}

	public void setIcon(String icon) {
		mIcon = icon;
		int iconHeight = (int) Math.ceil(mIconPaint.descent() - mIconPaint.ascent());
		setPadding(getPaddingLeft(), mBasePaddingTop + iconHeight, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIcon != null) {
			mIconPaint.setColor(getCurrentTextColor());
			// The baseline is the base padding minus the negative ascent, so the glyph's top sits
			// exactly at the original top padding.
			canvas.drawText(mIcon, getWidth() / 2f, mBasePaddingTop - mIconPaint.ascent(), mIconPaint);
		}
	}
}
