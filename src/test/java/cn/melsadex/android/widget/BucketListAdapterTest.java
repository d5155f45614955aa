/*
 * Checks that BucketListAdapter groups items into rows of the bucket size and gives each cell its
 * position. Rows are reused when views are recycled, and the row count follows added items and a
 * changed bucket size.
 */
package cn.melsadex.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BucketListAdapterTest {

    @Test
    public void itemsFillRowsOfBucketSizeAndCellsKnowTheirPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BucketListAdapter<String> adapter = new BucketListAdapter<String>(activity) {
            @Override
            protected View getBucketElement(View convertView, int position, String element, ViewGroup parent) {
                // Reuses the cell view when one is passed in, and writes its position followed by
                // its text.
                TextView tv = convertView != null ? (TextView) convertView : new TextView(ctx);
                tv.setText(position + element);
                return tv;
            }
        };
        adapter.setBucketSize(3);
        adapter.setItems(new ArrayList<String>(Arrays.asList("a", "b", "c", "d")));
        // Four items in rows of three give 2 rows, because the last row is short.
        assertEquals(2, adapter.getCount());

        LinearLayout last = (LinearLayout) adapter.getView(1, null, null);
        assertEquals(1, last.getChildCount());
        assertEquals("the short last row keeps the cell width", 3f, last.getWeightSum(), 0f);
        // Each cell is wrapped in a FrameLayout. Row 1 begins at position 3, so its only cell
        // reads "3d".
        assertEquals("3d", ((TextView) ((FrameLayout) last.getChildAt(0)).getChildAt(0)).getText().toString());

        adapter.addItems(Arrays.asList("e", "f", "g"));
        // Seven items give 3 rows. Row 1 now holds positions 3 to 5, so reusing the old one-cell
        // row fills it to three cells, the last reading "5f".
        assertEquals(3, adapter.getCount());
        LinearLayout reused = (LinearLayout) adapter.getView(1, last, null);
        assertEquals(3, reused.getChildCount());
        assertEquals("5f", ((TextView) ((FrameLayout) reused.getChildAt(2)).getChildAt(0)).getText().toString());

        adapter.setBucketSize(2);
        // Seven items in rows of two give 4 rows.
        assertEquals(4, adapter.getCount());
    }
}
