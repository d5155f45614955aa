/*
 * Robolectric test of the swipe rows in MessageListFragment's list. It hosts the fragment in a
 * bare FragmentActivity, drags SwipeLayout rows with synthetic touch events and reads the
 * adapter's open items after each step. The expected open items are a single -1 when no row is
 * open, otherwise the one open position, so opening a second row must close the first.
 */
package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

    /** Drags a row's surface to the left by dx pixels, as a finger would. */
    private static void swipeLeft(SwipeLayout row, float dx) {
        // All events share downTime t and each move comes 10 ms after the last, so the whole
        // gesture spans 50 ms; it starts 10 px inside the row's right edge at half its height.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, x = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag is split into four equal moves: with dx 100 the moves go to x-25, x-50, x-75
        // and x-100, and the up event lands at x-dx.
        for (int i = 1; i <= 4; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 4, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    private static SwipeLayout row(ListView list, int position) {
        // getChildAt counts only the rows currently attached, so the adapter position is shifted
        // by the first visible position; a position scrolled off screen gives null.
        return (SwipeLayout) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void aSwipedRowOpensOneAtATimeAndClosesOnRequest() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment fragment = new MessageListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Idling the main looper runs the committed transaction and builds the fragment's views
        // before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.message_listview);
        assertEquals(4, list.getCount());
        assertEquals(Collections.singletonList(-1), fragment.mAdapter.getOpenItems());

        // The width of the row's first child sets the drag lengths: 20% of it must spring back,
        // and a full width must leave the row open.
        float width = row(list, 1).getChildAt(0).getWidth();
        swipeLeft(row(list, 1), width * 0.2f);
        assertEquals("a short drag springs back", Arrays.asList(-1), fragment.mAdapter.getOpenItems());
        swipeLeft(row(list, 1), width);
        assertTrue(row(list, 1).isOpen());
        assertEquals(Arrays.asList(1), fragment.mAdapter.getOpenItems());

        swipeLeft(row(list, 2), width);
        assertEquals(Arrays.asList(2), fragment.mAdapter.getOpenItems());
        assertFalse("opening a row closes the other", row(list, 1).isOpen());

        // Closing through the adapter must take effect at once: the row reports closed and the
        // open items return to -1 without any idling.
        fragment.mAdapter.closeItem(2, false);
        assertFalse(row(list, 2).isOpen());
        assertEquals(Arrays.asList(-1), fragment.mAdapter.getOpenItems());
    }
}
