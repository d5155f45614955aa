/*
 * A TextView that fills the largest circle fitting its bounds behind its centred text. The circle
 * uses the theme colour while pressed and the normal colour otherwise. drawableStateChanged
 * invalidates, so the colour swaps as soon as the pressed state changes.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 圆形按钮：在文字（图标字符）后面画一个实心圆，按下时换一种颜色。
 */
public class CircleView extends TextView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(getResources().getColor(isPressed() ? R.color.app_theme : R.color.circle_normal));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
		// The text is drawn after the circle so it stays on top.
		super.onDraw(canvas);
	}
}
