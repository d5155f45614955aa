/*
 * Lays out an adapter's views on a grid whose columns share the width. fillChildren rebuilds every
 * child from the adapter. onMeasure places the children in adapter order at the first free spot
 * that findFree finds, keeps their rectangles in mFrames and measures each child to exactly that
 * size. onLayout then applies mFrames, so it depends on the last measure pass.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 按适配器把宽度分成 getXSize() 列、高度分成 getYSize() 行的格子布局。
 * 每项占 getChildXSize × getChildYSize 个格子，依次放进从左到右、从上到下第一个放得下的位置；
 * 格子间留 getXSpace / getYSpace 像素的间隔。高度不固定时格子为正方形。
 */
public class WeightGridLayout extends ViewGroup {

	private WeightGridAdapter mAdapter;
	/** 每个子 view 的位置 {left, top, right, bottom}，放不下的为 null */
	private int[][] mFrames = new int[0][];

	/**
	 * Registered with the current adapter, so each data change rebuilds all children.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}
	};

	public WeightGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WeightGridAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillChildren();
	}

	private void fillChildren() {
		// Old views are removed first, so getView always gets null as convertView.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int xs = mAdapter == null ? 0 : mAdapter.getXSize();
		int ys = mAdapter == null ? 0 : mAdapter.getYSize();
		// Without an adapter or grid, mFrames holds only nulls, so onLayout gives each child an
		// empty rectangle.
		if (xs <= 0 || ys <= 0) {
			mFrames = new int[getChildCount()][];
			setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.getSize(heightMeasureSpec) : 0);
			return;
		}
		int xSpace = mAdapter.getXSpace();
		int ySpace = mAdapter.getYSpace();
		// For example, 1000 px with 4 columns and 10 px gaps gives (1000-30)/4 = 242.5 px per
		// cell.
		float cellW = (width - (xs - 1) * xSpace) / (float) xs;
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// This keeps cells square: for 2 rows it gives round(485+10) = 495, and cellH below
			// comes out as 242.5 again.
			height = Math.round(cellW * ys + (ys - 1) * ySpace);
		}
		float cellH = (height - (ys - 1) * ySpace) / (float) ys;

		boolean[][] used = new boolean[ys][xs];
		mFrames = new int[getChildCount()][];
		for (int i = 0; i < getChildCount(); i++) {
			int w = mAdapter.getChildXSize(i);
			int h = mAdapter.getChildYSize(i);
			int[] cell = findFree(used, w, h);
			View child = getChildAt(i);
			// An item that fits in no free block, or is bigger than the grid, is measured 0x0 and
			// keeps a null frame.
			if (cell == null) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
				continue;
			}
			// With a step of 242.5+10 = 252.5, an item 2 wide in column 1 spans from round(252.5)
			// = 253 to round(757.5-10) = 748.
			int left = Math.round(cell[1] * (cellW + xSpace));
			int top = Math.round(cell[0] * (cellH + ySpace));
			int right = Math.round((cell[1] + w) * (cellW + xSpace) - xSpace);
			int bottom = Math.round((cell[0] + h) * (cellH + ySpace) - ySpace);
			mFrames[i] = new int[] { left, top, right, bottom };
			child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	/** 找到第一个能放下 w×h 的格子并占用，返回 {行, 列} */
	private static int[] findFree(boolean[][] used, int w, int h) {
		// Scans the top row first, then the leftmost column, only where the w×h block stays inside
		// the grid. So with 3 columns and items 2x1, 2x1, 1x1, the second lands at row 1, column 0
		// and the third at row 0, column 2.
		for (int row = 0; row + h <= used.length; row++) {
			for (int col = 0; col + w <= used[row].length; col++) {
				if (isFree(used, row, col, w, h)) {
					for (int r = row; r < row + h; r++) {
						for (int c = col; c < col + w; c++) {
							used[r][c] = true;
						}
					}
					return new int[] { row, col };
				}
			}
		}
		return null;
	}

	private static boolean isFree(boolean[][] used, int row, int col, int w, int h) {
		for (int r = row; r < row + h; r++) {
			for (int c = col; c < col + w; c++) {
				if (used[r][c]) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The child count can differ from mFrames' length if the children changed since the last
		// measure.
		for (int i = 0; i < getChildCount() && i < mFrames.length; i++) {
			int[] f = mFrames[i];
			if (f == null) {
				getChildAt(i).layout(0, 0, 0, 0);
			} else {
				getChildAt(i).layout(f[0], f[1], f[2], f[3]);
			}
		}
	}

	/** WeightGridLayout 的适配器：除了各项的 view，还给出格子的行列数、间隔和每项所占格子数 */
	public static abstract class WeightGridAdapter extends BaseAdapter {

		/** 第 position 项横向占几个格子 */
		public abstract int getChildXSize(int position);

		/** 第 position 项纵向占几个格子 */
		public abstract int getChildYSize(int position);

		/** 总列数 */
		public abstract int getXSize();

		/** 总行数 */
		public abstract int getYSize();

		/** 列间隔 (px) */
		public abstract int getXSpace();

		/** 行间隔 (px) */
		public abstract int getYSpace();
	}
}
