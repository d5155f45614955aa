/*
 * Builds a BucketMapAdapter whose subclass makes one TextView per element, and feeds it two rows
 * of three and two strings. Each row comes back as a LinearLayout whose weight sum equals its
 * element count, with one FrameLayout per element wrapping that element's view. A recycled row is
 * reused only when its element count matches.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BucketMapAdapterTest {

    @Test
    public void eachRowSplitsIntoEqualCellsAndIsRebuiltWhenItsSizeChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BucketMapAdapter<String> adapter = new BucketMapAdapter<String>(activity) {
            @Override
            protected View getBucketElement(View convertView, int bucketSize, String element, ViewGroup parent) {
                // ctx is the adapter's context. convertView is reused when the adapter passes one
                // in, otherwise a new TextView is made.
                TextView tv = convertView != null ? (TextView) convertView : new TextView(ctx);
                tv.setText(element);
                return tv;
            }
        };
        List<List<String>> rows = Arrays.asList(Arrays.asList("a", "b", "c"), Arrays.asList("d", "e"));
        adapter.setItems(rows);

        LinearLayout row = (LinearLayout) adapter.getView(0, null, null);
        assertEquals(3, row.getChildCount());
        assertEquals(3f, row.getWeightSum(), 0f);
        // The third FrameLayout wraps the view built for "c", showing that cells follow the row's
        // element order.
        TextView cell = (TextView) ((FrameLayout) row.getChildAt(2)).getChildAt(0);
        assertEquals("c", cell.getText().toString());

        // The same position with a matching size gives back the very row passed in.
        assertSame(row, adapter.getView(0, row, null));
        // Row 1 has two elements while the recycled row has three, so a new LinearLayout must be
        // built.
        LinearLayout second = (LinearLayout) adapter.getView(1, row, null);
        assertNotSame(row, second);
        assertEquals(2, second.getChildCount());
    }
}
