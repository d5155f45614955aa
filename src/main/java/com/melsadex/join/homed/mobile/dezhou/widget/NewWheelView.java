/*
 * A picker built on ScrollView that forces its height to three 44dp rows and keeps the selected
 * index in mSelected. setItems pads the list with a blank row at each end and selects the first
 * item. Scrolling updates mSelected and the highlight, and lifting the finger snaps the view back
 * to mSelected times the row height.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.dezhou.R;

import java.util.List;

/**
 * 滚轮选择器：一次显示三行，中间一行是选中项（主题色）；上下拖动后停在最近的一项。
 */
public class NewWheelView extends ScrollView {

	private static final int VISIBLE = 3;
	private final LinearLayout mItems;
	/**
	 * Row height in pixels is 44dp times density, e.g. 88 px at density 2.
	 */
	private final int mItemHeight;
	private int mSelected;

	public NewWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mItemHeight = (int) (44 * getResources().getDisplayMetrics().density);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems);
	}

	/** 上下各留一个空行，使第一项和最后一项也能停在中间 */
	public void setItems(List<String> items) {
		mItems.removeAllViews();
		mItems.addView(makeRow(""));
		for (String item : items) {
			mItems.addView(makeRow(item));
		}
		mItems.addView(makeRow(""));
		setSeletion(0);
	}

	private TextView makeRow(String text) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
		return row;
	}

	public void setSeletion(int index) {
		// The largest index is the child count minus three, which with the two blank rows is the
		// last item: 5 items give 7 rows and a maximum of 4. An empty list gives -1 here, which is
		// clamped to 0.
		mSelected = Math.max(0, Math.min(index, mItems.getChildCount() - VISIBLE));
		scrollTo(0, mSelected * mItemHeight);
		highlight();
	}

	public int getSeletedIndex() {
		return mSelected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * VISIBLE, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// scrollTo clamps to the content height, so before the rows are laid out it cannot reach
		// the offset; repeating it after layout puts the selection in place.
		scrollTo(0, mSelected * mItemHeight);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row: with 88 px rows, a scroll of 140 gives 1.59 and so index 2.
		mSelected = Math.max(0, Math.min(Math.round(t / (float) mItemHeight), mItems.getChildCount() - VISIBLE));
		highlight();
	}

	private void highlight() {
		// Row mSelected + 1 is the middle of the three visible rows, because of the leading blank
		// row.
		for (int i = 0; i < mItems.getChildCount(); i++) {
			((TextView) mItems.getChildAt(i)).setTextColor(getResources().getColor(
					i == mSelected + 1 ? R.color.app_theme : R.color.gray_textcolor));
		}
	}

	/** 不做惯性滚动，松手后对齐到最近一项 */
	@Override
	public void fling(int velocityY) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			smoothScrollTo(0, mSelected * mItemHeight);
		}
		return handled;
	}
}
