/*
 * Drives the target's LayoutParams on every frame. The start size is the measured size given to
 * initialize, the end size comes from the constructor, and resumeSize writes back the layout
 * values captured at construction.
 */
package com.melsadex.join.homed.mobile.dezhou.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把 view 的布局宽高从当前大小渐变到给定大小（如列表行收起到高度 0）。
 * 给定值为负（MATCH_PARENT / WRAP_CONTENT）时该方向直接设为该值，不渐变。
 * resumeSize 把布局宽高恢复为动画前的值（view 会被复用时调用）。
 */
public class LayoutSizeAnimation extends Animation {

	private final View mTarget;
	private final int mToWidth, mToHeight;
	private final int mOrigWidth, mOrigHeight;
	private int mFromWidth, mFromHeight;

	public LayoutSizeAnimation(View target, int width, int height) {
		mTarget = target;
		mToWidth = width;
		mToHeight = height;
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		mOrigWidth = lp.width;
		mOrigHeight = lp.height;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		// initialize receives the view's measured size when the animation starts, so the start
		// point is a real pixel size even when the layout params hold MATCH_PARENT or
		// WRAP_CONTENT.
		super.initialize(width, height, parentWidth, parentHeight);
		mFromWidth = width;
		mFromHeight = height;
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
		// Linear interpolation per frame: going from height 120 to 0, t=0.25 gives 90. A negative
		// target such as MATCH_PARENT is applied unchanged from the first frame.
		lp.width = mToWidth < 0 ? mToWidth : (int) (mFromWidth + (mToWidth - mFromWidth) * t);
		lp.height = mToHeight < 0 ? mToHeight : (int) (mFromHeight + (mToHeight - mFromHeight) * t);
		mTarget.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public void resumeSize() {
		ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
		lp.width = mOrigWidth;
		lp.height = mOrigHeight;
		mTarget.requestLayout();
	}
}
