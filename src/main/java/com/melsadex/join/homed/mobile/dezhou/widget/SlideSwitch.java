/*
 * Draws a pill-shaped on/off switch whose state is held in mOpen. A click flips the state, redraws
 * and notifies the listener, while setState changes and redraws it without notifying.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 开关：点按或滑动切换开/关，并回调 SlideListener 的 open / close。
 * setState 只改显示的状态，不回调。开时滑块在右、底色为主题色，关时滑块在左、底色为灰色。
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOpen;
	private SlideListener mListener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setState(boolean open) {
		mOpen = open;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so open or close sees the new value;
		// super.performClick then calls any OnClickListener.
		mOpen = !mOpen;
		invalidate();
		if (mListener != null) {
			if (mOpen) {
				mListener.open();
			} else {
				mListener.close();
			}
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// 50×28 dp is the preferred size; an AT_MOST spec can shrink it and an EXACTLY spec
		// replaces it.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(getResources().getColor(mOpen ? R.color.app_theme : R.color.switch_off));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(getResources().getColor(R.color.white));
		// The knob sits 2 px inside the track end: with a height of 56, r is 28 and the knob
		// radius is 26, centred at 28 or at the width minus 28.
		canvas.drawCircle(mOpen ? w - r : r, r, r - 2, mPaint);
	}
}
