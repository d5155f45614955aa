/*
 * Each adapter row is a horizontal LinearLayout of up to bucketSize FrameLayout cells, each filled
 * by getBucketElement from one element of the flat list. Rows, cells and cell contents are reused
 * when the list passes back a row it built.
 */
package cn.melsadex.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 把一个平铺的列表按每行 bucketSize 个排成多列的行，每个单元等宽。
 * 最后一行不满时单元仍保持同样宽度。
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected List<T> elements = new ArrayList<T>();
	protected Activity ctx;
	protected int bucketSize;

	public BucketListAdapter(Activity ctx) {
		this(ctx, 1);
	}

	public BucketListAdapter(Activity ctx, int bucketSize) {
		this.ctx = ctx;
		this.bucketSize = bucketSize;
	}

	public void setBucketSize(int bucketSize) {
		// Clamped to at least 1, since getCount divides by it.
		this.bucketSize = Math.max(1, bucketSize);
	}

	/** 使用调用方的列表本身，不复制 */
	public void setItems(List<T> items) {
		elements = items;
		notifyDataSetChanged();
	}

	public void addItems(Collection<T> items) {
		elements.addAll(items);
	}

	public void clear() {
		elements.clear();
		notifyDataSetChanged();
	}

	/** 行数 */
	@Override
	public int getCount() {
		// Ceiling division: 7 elements with bucketSize 3 give (7 + 2) / 3 = 3 rows.
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	/** 第 row 行的元素 */
	@Override
	public List<T> getItem(int row) {
		int start = row * bucketSize;
		// A view backed by elements; e.g. row 2 of 7 elements with bucketSize 3 is subList(6, 7),
		// one element.
		return elements.subList(start, Math.min(start + bucketSize, elements.size()));
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout bucket;
		if (convertView instanceof LinearLayout && "bucket-row".equals(convertView.getTag())) {
			bucket = (LinearLayout) convertView;
		} else {
			bucket = new LinearLayout(ctx);
			bucket.setTag("bucket-row");
		}
		// A weight sum of bucketSize with zero-width, weight-1 cells makes each cell 1/bucketSize
		// of the row, however many cells it holds.
		bucket.setWeightSum(bucketSize);
		List<T> line = getItem(row);
		for (int i = 0; i < line.size(); i++) {
			FrameLayout frame;
			if (i < bucket.getChildCount()) {
				frame = (FrameLayout) bucket.getChildAt(i);
			} else {
				frame = new FrameLayout(ctx);
				frame.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				bucket.addView(frame);
			}
			View old = frame.getChildAt(0);
			View current = getBucketElement(old, row * bucketSize + i, line.get(i), frame);
			// The cell's old content is offered for reuse and replaced only when a different view
			// comes back.
			if (current != old) {
				frame.removeAllViews();
				frame.addView(current);
			}
		}
		// Removes cells left over from a longer row this view showed before.
		if (bucket.getChildCount() > line.size()) {
			bucket.removeViews(line.size(), bucket.getChildCount() - line.size());
		}
		return bucket;
	}

	/**
	 * 同 ListView 的 getView，返回一个单元的 view。
	 *
	 * @param convertView 可重用的单元 view，可能为 null
	 * @param position    元素在整个列表中的位置
	 * @param element     该单元的数据
	 * @param parent      包裹该单元的 FrameLayout
	 */
	protected abstract View getBucketElement(View convertView, int position, T element, ViewGroup parent);
}
