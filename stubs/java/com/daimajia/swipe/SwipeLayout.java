package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe list library's SwipeLayout (com.daimajia.swipe), which no package registry serves.
 * Written from this app's callers, not from the library: only what the app uses.
 *
 * The last child is the surface, the first child the actions behind it (aligned right in the layout).
 * Dragging the surface to the left reveals the actions; released past half their width it opens, else it
 * closes. A tap that is not a drag is handed to the enclosing list as an item click.
 */
public class SwipeLayout extends FrameLayout {

	/** Told when the layout becomes open or closed. */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private final int touchSlop;
	private boolean swipeEnabled = true;
	private boolean open;
	private boolean dragging;
	private float downX, downY, startTranslation;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public boolean isOpen() {
		return open;
	}

	public void open(boolean smooth) {
		moveSurface(-dragRange(), smooth);
		setOpen(true);
	}

	public void close(boolean smooth) {
		moveSurface(0, smooth);
		setOpen(false);
	}

	private void setOpen(boolean value) {
		if (open == value) {
			return;
		}
		open = value;
		for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
			if (value) {
				listener.onOpen(this);
			} else {
				listener.onClose(this);
			}
		}
	}

	private View surface() {
		return getChildAt(getChildCount() - 1);
	}

	private int dragRange() {
		return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
	}

	private void moveSurface(float x, boolean smooth) {
		View surface = surface();
		if (surface == null) {
			return;
		}
		surface.animate().cancel();
		if (smooth) {
			surface.animate().translationX(x).setDuration(150).start();
		} else {
			surface.setTranslationX(x);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getChildCount() < 2) {
			return false;
		}
		track(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled || getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		track(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP && !dragging) {
			clickInList();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				if (surface().getTranslationX() < -dragRange() / 2f) {
					open(true);
				} else {
					close(true);
				}
			}
			dragging = false;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startTranslation = surface().getTranslationX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				surface().setTranslationX(Math.max(-dragRange(), Math.min(0, startTranslation + dx)));
			}
			break;
		default:
			break;
		}
	}

	/** Hands a tap to the list this row is in, as the list itself would. */
	private void clickInList() {
		View row = this;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
