/*
 * Builds a MergeAdapter from a header view, a two-item adapter, a middle view and a three-item
 * adapter. It checks how global positions map to each piece, how item view types are offset per
 * piece, and which rows are enabled. It also checks that a change in one piece reaches the merge's
 * observers and shifts the later positions.
 */
package cn.melsadex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {

    /** Two view types: even positions 0, odd positions 1. */
    static class TwoTypes extends ArrayAdapter<String> {
        TwoTypes(Application app, String... items) {
            // The items are copied into a mutable ArrayList so addAll can grow the adapter later
            // in the test.
            super(app, 0, new ArrayList<String>(Arrays.asList(items)));
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view content is irrelevant here; only positions and view types are checked.
            return new TextView(parent.getContext());
        }
    }

    @Test
    public void positionsAndViewTypesRunOnAcrossPiecesAndChangesReachTheList() {
        Application app = RuntimeEnvironment.getApplication();
        View header = new View(app);
        View middle = new View(app);
        TwoTypes first = new TwoTypes(app, "a", "b");
        TwoTypes second = new TwoTypes(app, "c", "d", "e");
        MergeAdapter merge = new MergeAdapter();
        merge.addView(header);
        merge.addAdapter(first);
        merge.addView(middle);
        merge.addAdapter(second);

        // 1 + 2 + 1 + 3 = 7 positions: the header at 0, a and b at 1–2, the middle view at 3, and
        // c, d, e at 4–6.
        assertEquals(7, merge.getCount());
        assertSame(header, merge.getView(0, null, null));
        assertEquals("b", merge.getItem(2));
        assertSame(middle, merge.getView(3, null, null));
        assertEquals("e", merge.getItem(6));
        // The added middle view is expected to be disabled, while rows from an adapter stay
        // enabled.
        assertFalse(merge.isEnabled(3));
        assertTrue(merge.isEnabled(4));

        // header 1 + first 2 + middle 1 + second 2 view types
        assertEquals(6, merge.getViewTypeCount());
        // Each added view reserves one slot in the type count, yet reports IGNORE_ITEM_VIEW_TYPE,
        // so the list does not recycle it.
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, merge.getItemViewType(0));
        // Position 2 is local position 1 of first, which is odd and so type 1. It is shifted by
        // the header's single slot.
        assertEquals(1 + 1, merge.getItemViewType(2));
        // Position 4 is local position 0 of second, whose types start after 1 + 2 + 1 = 4 slots.
        assertEquals(4 + 0, merge.getItemViewType(4));
        assertEquals(4 + 1, merge.getItemViewType(5));

        // A one-element array lets the anonymous observer count callbacks.
        final int[] changed = { 0 };
        merge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0]++;
            }
        });
        first.addAll(Arrays.asList("x", "y"));
        first.notifyDataSetChanged();
        // Notifying the piece alone must reach the merge's observer exactly once.
        assertEquals(1, changed[0]);
        // 7 + 2 = 9. first now spans positions 1 to 4, so the middle view moves from 3 to 5.
        assertEquals(9, merge.getCount());
        assertSame(middle, merge.getView(5, null, null));
    }
}
