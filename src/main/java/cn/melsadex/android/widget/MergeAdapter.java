/*
 * Presents its pieces as one list in the order added, single views wrapped as one-row ViewPiece
 * adapters. Each position is resolved by locate into a piece and a local position, and view types
 * are shifted by the type counts of earlier pieces so they do not collide.
 */
package cn.melsadex.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 把多个适配器和单个 view 依次拼成一个列表。
 * 位置、view 类型依次累加；任一部分数据变化时整个列表刷新。
 * 单个 view 不可点击，也不参与复用。
 */
public class MergeAdapter extends BaseAdapter {

	private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void addView(View view) {
		addAdapter(new ViewPiece(view));
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getCount();
		}
		return total;
	}

	/** 找到 position 所在的部分，返回 {部分下标, 部分内位置} */
	private int[] locate(int position) {
		for (int i = 0; i < pieces.size(); i++) {
			int size = pieces.get(i).getCount();
			// E.g. piece sizes 3, 1, 5 and position 6: 6-3=3, 3-1=2, giving piece 2, position 2; a
			// position at or past the total throws.
			if (position < size) {
				return new int[] { i, position };
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).getItemId(at[1]);
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		// With no pieces the sum is 0, and a list view needs at least one type. Each ViewPiece
		// adds 1, BaseAdapter's default.
		return Math.max(1, total);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int offset = 0;
		for (int i = 0; i < at[0]; i++) {
			offset += pieces.get(i).getViewTypeCount();
		}
		int type = pieces.get(at[0]).getItemViewType(at[1]);
		// E.g. pieces with 2 and 1 types and a type-0 item in the third give 3; negative types
		// such as IGNORE_ITEM_VIEW_TYPE pass through unshifted.
		return type < 0 ? type : offset + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False so the list asks isEnabled per row, keeping ViewPiece rows unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).isEnabled(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return pieces.get(at[0]).getView(at[1], convertView, parent);
	}

	/** 只含一个固定 view 的部分 */
	private static class ViewPiece extends BaseAdapter {
		private final View view;

		ViewPiece(View view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}
	}
}
