/*
 * Lays out a WeightGridLayout fed by the Cells adapter in a 201 by 302 box and checks where the
 * cells land. With two columns and one 1 px gap, each column is (201 - 1) / 2 = 100 px. With three
 * rows and two gaps, each row is (302 - 2) / 3 = 100 px. The expected coordinates below follow
 * from that arithmetic.
 */
package cn.melsadex.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeightGridLayoutTest {

    /** Two columns, three rows, 1px spacing; the last of five cells spans both columns. */
    static class Cells extends WeightGridLayout.WeightGridAdapter {
        @Override public int getCount() { return 5; }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            return new View(parent.getContext());
        }
        /**
         * Only position 4 spans both columns, and every cell is one row high. So cells 0–1 fill
         * row 0, cells 2–3 fill row 1, and cell 4 takes row 2 alone.
         */
        @Override public int getChildXSize(int position) { return position == 4 ? 2 : 1; }
        @Override public int getChildYSize(int position) { return 1; }
        @Override public int getXSize() { return 2; }
        @Override public int getYSize() { return 3; }
        @Override public int getXSpace() { return 1; }
        @Override public int getYSpace() { return 1; }
    }

    @Test
    public void cellsFillRowByRowAndAWideCellTakesAWholeRow() {
        Application app = RuntimeEnvironment.getApplication();
        WeightGridLayout grid = new WeightGridLayout(app, null);
        grid.setAdapter(new Cells());
        // The sizes are picked so the gaps divide evenly: 201 = 2 × 100 + 1 and 302 = 3 × 100 + 2.
        grid.measure(MeasureSpec.makeMeasureSpec(201, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(302, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 201, 302);

        assertEquals(5, grid.getChildCount());
        View second = grid.getChildAt(1), third = grid.getChildAt(2), wide = grid.getChildAt(4);
        // The second cell starts after the first column plus one gap: 100 + 1 = 101.
        assertEquals(101, second.getLeft());
        assertEquals(100, second.getWidth());
        // The third cell wraps to row 1, back at x 0 and at y 100 + 1 = 101.
        assertEquals(0, third.getLeft());
        assertEquals(101, third.getTop());
        // Row 2 starts at 2 × (100 + 1) = 202.
        assertEquals(202, wide.getTop());
        // The wide cell covers both columns and the gap between them: 100 + 1 + 100 = 201.
        assertEquals(201, wide.getWidth());
        assertEquals(100, wide.getHeight());
    }
}
