package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Stand-in for the drag-to-reorder grid library's DynamicGridView (org.askerov.dynamicgrid), which no
 * package registry serves. Written from this app's callers, not from the library: only what the app uses.
 *
 * startEditMode(position) picks up that cell (the app calls it on a long press). While the finger moves,
 * the cell is moved in the adapter to the position under the finger and OnDragListener hears of each move;
 * lifting the finger drops it and calls OnDropListener. The grid takes its column count from the adapter.
 */
public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	private OnDropListener dropListener;
	private OnDragListener dragListener;
	private int dragPosition = INVALID_POSITION;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseDynamicGridAdapter) {
			setNumColumns(((BaseDynamicGridAdapter<?>) adapter).getColumnCount());
		}
	}

	public void setOnDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	public void setOnDragListener(OnDragListener listener) {
		dragListener = listener;
	}

	public void startEditMode(int position) {
		dragPosition = position;
		getParent().requestDisallowInterceptTouchEvent(true);
		if (dragListener != null) {
			dragListener.onDragStarted(position);
		}
	}

	public void stopEditMode() {
		dragPosition = INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != INVALID_POSITION && target != dragPosition) {
				((BaseDynamicGridAdapter<?>) getAdapter()).reorder(dragPosition, target);
				int from = dragPosition;
				dragPosition = target;
				if (dragListener != null) {
					dragListener.onDragPositionsChanged(from, target);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			if (dropListener != null) {
				dropListener.onActionDrop();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
