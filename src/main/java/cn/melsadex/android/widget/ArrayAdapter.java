/*
 * Serves items straight from the caller's list, so addAll, clear and the caller's own reference
 * all change the same list; item ids are positions, so they shift when items are inserted.
 */
package cn.melsadex.android.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * 持有一份数据列表的适配器，子类实现 getView（用 parent 的 Context 自己填充布局）。
 * 列表是调用方传入的那一份，增删后由调用方调用 notifyDataSetChanged。
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	private final List<T> mObjects;

	/** context 和 resource 不用：子类在 getView 中自己填充 */
	public ArrayAdapter(Context context, int resource, List<T> objects) {
		mObjects = objects;
	}

	public void addAll(Collection<? extends T> collection) {
		mObjects.addAll(collection);
	}

	public void clear() {
		mObjects.clear();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
