package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the drag-to-reorder grid library's BaseDynamicGridAdapter (org.askerov.dynamicgrid), which
 * no package registry serves. Written from this app's callers, not from the library.
 *
 * Holds its own copy of the items, so the caller's list is moved only by the caller; DynamicGridView
 * moves the copy through reorder().
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

	private final List<T> items;
	private final int columnCount;

	protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
		this.items = new ArrayList<T>(items);
		this.columnCount = columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	void reorder(int from, int to) {
		items.add(to, items.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
