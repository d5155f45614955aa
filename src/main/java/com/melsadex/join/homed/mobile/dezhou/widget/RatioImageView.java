/*
 * Measures the height from the width whenever a positive ratio is set, from the layout attribute
 * or from setRatio; otherwise it measures like a plain ImageView.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 按宽高比显示的 ImageView：高度 = 宽度 × ratio（ratio 为 0 时按普通 ImageView 量）。
 * ratio 可在布局里用 app:ratio 给出，或用 setRatio 设置。
 */
public class RatioImageView extends ImageView {

	private float mRatio;

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
		mRatio = a.getFloat(R.styleable.RatioImageView_ratio, 0f);
		a.recycle();
	}

	public void setRatio(float ratio) {
		if (ratio != mRatio) {
			mRatio = ratio;
			// Only a changed ratio triggers a new measure pass.
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRatio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Takes the spec size whatever its mode and ignores the height spec: width 300 with ratio
		// 0.75 gives height 225.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, Math.round(width * mRatio));
	}
}
