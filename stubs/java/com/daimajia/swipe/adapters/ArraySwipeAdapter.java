package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the swipe list library's ArraySwipeAdapter (com.daimajia.swipe), which no package registry
 * serves. Written from this app's callers, not from the library: only what the app uses.
 *
 * At most one row is open at a time. Rows register their views through mItemManger in getView; opening one
 * row closes the one open before. getOpenItems() gives the open position, or -1 when none is open.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

	protected final ItemManager mItemManger = new ItemManager();

	public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	/** Id of the SwipeLayout inside the row view. */
	public abstract int getSwipeLayoutResourceId(int position);

	/** A list of one entry: the open position, or -1. */
	public List<Integer> getOpenItems() {
		List<Integer> open = new ArrayList<Integer>();
		open.add(mItemManger.openPosition);
		return open;
	}

	public void closeItem(int position, boolean smooth) {
		mItemManger.closeItem(position, smooth);
	}

	/** Keeps which row is open, and each row view's SwipeLayout in step with it. */
	public class ItemManager implements SwipeLayout.SwipeListener {

		private int openPosition = -1;
		private final Map<SwipeLayout, Integer> positions = new WeakHashMap<SwipeLayout, Integer>();

		/** For a newly made row view. */
		public void initialize(View convertView, int position) {
			SwipeLayout layout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
			layout.addSwipeListener(this);
			bind(layout, position);
		}

		/** For a row view reused for another position. */
		public void updateConvertView(View convertView, int position) {
			bind((SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position)), position);
		}

		private void bind(SwipeLayout layout, int position) {
			positions.put(layout, position);
			if (position == openPosition) {
				layout.open(false);
			} else {
				layout.close(false);
			}
		}

		void closeItem(int position, boolean smooth) {
			if (position == openPosition) {
				openPosition = -1;
			}
			for (Map.Entry<SwipeLayout, Integer> entry : new ArrayList<Map.Entry<SwipeLayout, Integer>>(positions.entrySet())) {
				if (entry.getValue() == position) {
					entry.getKey().close(smooth);
				}
			}
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			Integer position = positions.get(layout);
			if (position == null || position == openPosition) {
				return;
			}
			int before = openPosition;
			openPosition = position;
			if (before != -1) {
				closeItem(before, true);
			}
		}

		@Override
		public void onClose(SwipeLayout layout) {
			Integer position = positions.get(layout);
			if (position != null && position == openPosition) {
				openPosition = -1;
			}
		}
	}
}
