/*
 * A ListView that stops intercepting horizontal drags that start on a row containing a ViewPager,
 * so the pager can swipe while vertical drags still scroll the list. On ACTION_DOWN it records the
 * touch point and sets hFree if that point falls inside the hit rect of a child holding a
 * ViewPager at any depth. On ACTION_MOVE it declines to intercept once the sideways movement
 * exceeds the touch slop. Every other case falls through to the ListView's normal interception.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class HFreeListView extends ListView {

    public HFreeListView(final Context context) {
        this(context, null);
    }

    public HFreeListView(final Context context,
                          final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HFreeListView(final Context context,
                          final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            // In the layout editor the slop stays 0, so any sideways movement counts there.
            mTouchSlop = configuration.getScaledTouchSlop();
        }
    }

    /**
     * Reset on each ACTION_DOWN; true when the touch began over a child that holds a ViewPager.
     */
    private boolean hFree = false;
    private float mLastX;
    private float mLastY;
    private Rect frame = new Rect();

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();

                int count = getChildCount();
                hFree = false;
                for (int i = 0; i < count; i++) {
                    View v = getChildAt(i);
                    if (containsViewPager(v)) {
                        // The hit rect is in this list's coordinates, which are the same
                        // coordinates as the event's x and y.
                        v.getHitRect(frame);
                        if (frame.contains((int) mLastX, (int) mLastY)) {
                            hFree = true;
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mLastX);
                // Only horizontal distance from the down point is checked; for example, with a 24
                // px slop, a 30 px sideways move is left to the pager regardless of the vertical
                // movement.
                boolean doHorizontal = dx > mTouchSlop;
                if (hFree && doHorizontal) {
                    // 横向滑动交给ViewPager处理，不拦截
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Searches the view tree depth-first and returns true at the first ViewPager it finds.
     */
    boolean containsViewPager(View v) {
        if (v instanceof ViewPager) return true;

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                if (containsViewPager(vg.getChildAt(i))) return true;
            }
        }

        return false;
    }

    private int mTouchSlop;

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports a scroll when vertical motion dominates or exceeds the slop, or when
            // horizontal motion stays under the slop.
            if(Math.abs(distanceY) > Math.abs(distanceX) || Math.abs(distanceY) > mTouchSlop || Math.abs(distanceX) < mTouchSlop) {
                return true;
            }
            return false;
        }
    }
}
