/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager attaches to the pager's adapter
 * and page changes, and notifyDataSetChanged rebuilds one tab per page. Tab clicks and page
 * selection both go through select, which marks one tab selected and scrolls it toward the centre.
 * The pager must already have an adapter when setViewPager is called.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;

/**
 * 翻页标签条：每页一个标签，文字取自 PagerAdapter.getPageTitle；点标签翻到该页，
 * 翻页时选中对应标签并滚动到可见处。标签少时平分宽度，多时可横向滚动。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout mTabs;
	private ViewPager mPager;
	private PagerAdapter mAdapter;

	/**
	 * Rebuilds the tabs whenever the adapter reports a change.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	private final OnClickListener mTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setCurrentItem((Integer) v.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		if (mAdapter != null) {
			// Detaches from the previous adapter so its changes no longer rebuild these tabs.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mPager = pager;
		mAdapter = pager.getAdapter();
		mAdapter.registerDataSetObserver(mObserver);
		// setOnPageChangeListener holds a single listener and replaces any set earlier on the
		// pager.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** 按适配器重建标签 */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(mAdapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
			tab.setPadding(pad, pad, pad, pad);
			tab.setTag(i);
			tab.setOnClickListener(mTabClick);
			// Weight 1 together with fillViewport shares the spare width when the tabs fit. When
			// they don't fit, the row is wider than the view and scrolls.
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		select(mPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		mPager.setCurrentItem(item);
		select(item);
	}

	private void select(int item) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			mTabs.getChildAt(i).setSelected(i == item);
		}
		final View tab = mTabs.getChildAt(item);
		if (tab != null) {
			// Posted so the tab's left edge and width are read after layout, since newly added
			// tabs have none yet.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: a view 400 wide with a tab at left 500 and width 100
					// scrolls to 350. HorizontalScrollView clamps values outside its scroll range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
