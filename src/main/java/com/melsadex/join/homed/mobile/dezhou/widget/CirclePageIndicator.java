/*
 * setViewPager binds the indicator to a pager. It registers a data-set observer that redraws on
 * adapter changes and installs itself as the pager's page-change listener. onDraw centres one dot
 * per real page and fills the dot at the current position modulo the real page count.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 翻页圆点：每页一个圆点，当前页实心高亮。
 * 循环翻页的 LoopPagerAdapter 报告的页数很大，这里按 getRealCount() 画点、按 位置 % 实际页数 高亮。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintOn = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintOff = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mPager;
	private PagerAdapter mAdapter;
	private int mCurrent;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp converted to pixels, for example 9 px at density 3.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPaintOn.setColor(getResources().getColor(R.color.app_theme));
		mPaintOff.setColor(getResources().getColor(R.color.indicator_off));
	}

	public void setViewPager(ViewPager pager) {
		// Unregisters from the previous adapter first, so rebinding leaves no old observer
		// invalidating this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mPager = pager;
		// The pager must already have an adapter. It is read once here, so the indicator does not
		// follow a later setAdapter call on the pager.
		mAdapter = pager.getAdapter();
		mAdapter.registerDataSetObserver(mObserver);
		pager.setOnPageChangeListener(this);
		mCurrent = pager.getCurrentItem();
		invalidate();
	}

	/** 实际页数 */
	private int getPageCount() {
		if (mAdapter == null) {
			return 0;
		}
		if (mAdapter instanceof LoopPagerAdapter) {
			return ((LoopPagerAdapter) mAdapter).getRealCount();
		}
		return mAdapter.getCount();
	}

	/** 当前高亮的圆点，无页时为 -1 */
	private int getCurrentPage() {
		int count = getPageCount();
		// Modulo maps a looping pager's large position back to a dot: position 1003 with 4 real
		// pages lights dot 3.
		return count == 0 ? -1 : mCurrent % count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is four radii, which is a diameter plus one radius of margin on each side,
		// rounded up and plus vertical padding.
		int height = (int) Math.ceil(mRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float gap = mRadius * 4;
		// Centres the row of dots. For 3 dots at radius 3 the centres are 12 apart, so the first
		// centre sits at (width - 24) / 2.
		float x = (getWidth() - gap * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		int current = getCurrentPage();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + gap * i, y, mRadius, i == current ? mPaintOn : mPaintOff);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrent = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
