/*
 * Adapts a list of rows, each a list of items, so that every list row becomes a horizontal
 * LinearLayout of equal-weight FrameLayout cells. getView reuses a convertView only if it is
 * tagged "bucket-layout" and already holds as many cells as the row has items; otherwise it builds
 * a new row. The content of each cell comes from the subclass's getBucketElement, which receives
 * the cell's previous child for reuse. The weight sum is the larger of getRowSize and the row
 * length, so a short row can leave blank space at the end.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 工具类，主要针对多列的情况，简化adapter的实现
 *
 */
public abstract class BucketMapAdapter<T> extends BaseAdapter {
	/**
	 * Each inner list is one row, and the adapter counts rows, not items.
	 */
	protected List<List<T>> elements = new ArrayList<List<T>>();

	protected Activity ctx;

	public BucketMapAdapter(Activity ctx) {
		this.ctx = ctx;
	}

	/**
	 * 添加数据
	 *
	 * @param items
	 *            数据源
	 * @see List#addAll(Collection)
	 */
	public void addItems(Collection<List<T>> items) {
		// Appends rows without notifying, so the caller must call notifyDataSetChanged afterwards.
		elements.addAll(items);
	}

	/**
	 * @return 全部的数据源
	 */
	public List<List<T>> getItems() {
		return elements;
	}

	/**
	 * 将全部新数据源赋予本适配器，不保留旧数据
	 *
	 * @param items
	 *            新数据源
	 */
	public void setItems(List<List<T>> items) {
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.elements = items;
		notifyDataSetChanged();
	}

	/**
	 * 清空本地数据
	 */
	public void clear() {
		elements.clear();
		notifyDataSetChanged();
	}

	public int getRealCount() {
		System.out.println("getRealCount,  " + elements.size());
		return elements.size();
	}

	public int getCount() {
		return elements.size();
	}

	public List<T> getItem(int position) {
		return elements.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int bucketPosition, View convertView, ViewGroup parent) {
		ViewGroup bucket = (ViewGroup) convertView;
		boolean createView = false;
		List<T> line = getItem(bucketPosition);
		int bucketSize = line.size();
		if (bucket == null || bucket.getChildCount() != bucketSize || !"bucket-layout".equals(bucket.getTag())) {
			bucket = new LinearLayout(ctx);
			bucket.setTag("bucket-layout");
			// For example, a row size of 4 with a row of 3 items gives a weight sum of 4, so the
			// three weight-1 cells fill three quarters of the width; the default row size of 0
			// lets the cells fill the whole row.
			int rowSize = getRowSize(line);
			((LinearLayout) bucket).setWeightSum(Math.max(rowSize, bucketSize));
			createView = true;
		}

		for (int i = 0; i < bucketSize; i++) {
			FrameLayout bucketElementFrame;

			// 重用一个convertView
			if (createView || i >= bucket.getChildCount()) {
				bucketElementFrame = new FrameLayout(ctx);
				bucketElementFrame.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			} else {
				bucketElementFrame = (FrameLayout) bucket.getChildAt(i);
			}
			View cv = bucketElementFrame.getChildAt(0);

			// The old child is handed over for reuse, then removed and replaced by whatever
			// getBucketElement returns, even when that is the same view.
			View current = getBucketElement(cv, bucketSize, elements.get(bucketPosition).get(i), bucketElementFrame);
			if (cv != null) {
				bucketElementFrame.removeAllViews();
			}
			bucketElementFrame.addView(current);
			// Cells are only added to a newly built row; a reused row already holds exactly one
			// cell per item.
			if (createView) {
				bucket.addView(bucketElementFrame);
			}

		}
		if (bucket.getChildCount() > bucketSize) {
			bucket.removeViews(bucketSize, bucket.getChildCount() - bucketSize);
		}
		return bucket;
	}

	/**
	 * Fixed column count for the weight sum; the default of 0 lets the row length decide.
	 */
	protected int getRowSize(List<T> line) {
		return 0;
	}

	/**
	 * 类似ListView的getView(int position, View convertView, ViewGroup
	 * parent)方法，不过这里面的view的大小会按照bucket中每个view的数量等分的
	 *
	 * @param convertView
	 *            可以重用的view，可能为null<br>
	 *            这里你可以注入数据
	 * @param bucketSize
	 *            每个bucket里面含有view的个数
	 * @param bucketElement
	 *            该view在bucket里面对应的数据
	 * @param parent
	 *            包裹该view的FrameLayout
	 *
	 * @return 每个bucket的子项layout
	 */
	protected abstract View getBucketElement(View convertView, int bucketSize, T bucketElement, ViewGroup parent);

	/**
	 * 获取屏幕宽度(dip)
	 */
	protected float getScreenWidthInDip() {
		// Converts the pixel width to dip by dividing by the density; for example, 1080 px at a
		// density of 3 gives 360.
		WindowManager wm = ctx.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth_in_pixel = dm.widthPixels;
		return screenWidth_in_pixel / dm.density;
	}

}
