/*
 * Keeps single-line text within the view's width by shrinking the text size from the size given at
 * construction down to 8sp. The size is worked out again whenever the text or the width changes.
 */
package com.melsadex.join.homed.mobile.dezhou.widget.autoscale;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行文字放不下时自动缩小字号（最小 8sp），放得下时回到布局给出的字号。
 */
public class AutofitTextView extends TextView {

	private final float mMaxSize;
	private final float mMinSize;

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxSize = getTextSize();
		mMinSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		setSingleLine();
	}

	private void refit(int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		String text = getText().toString();
		float size = mMaxSize;
		paint.setTextSize(size);
		// Steps down 1 px at a time from the maximum, e.g. from 45 px, until the measured text
		// fits or the 8sp floor is reached; text that never fits ends at the floor.
		while (size > mMinSize && paint.measureText(text) > available) {
			size = Math.max(mMinSize, size - 1);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// TextView's constructor can set text before this class's fields are assigned, while
		// mMinSize is still 0; this check skips refit in that case.
		if (mMinSize > 0) {
			refit(getWidth());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit(w);
	}
}
