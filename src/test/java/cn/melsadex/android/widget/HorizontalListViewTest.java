/*
 * Lays out a HorizontalListView of three 80 px TextViews in a 200 by 40 box. It then checks that
 * children sit side by side from the left and that a touch down/up pair reaches the item click
 * listener with the position under the finger.
 */
package cn.melsadex.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    /**
     * Sends a down and then, 50 ms later, an up at the same point, with y fixed at 10 inside the
     * 40 px height, so the gesture is a tap rather than a scroll.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void itemsLineUpLeftToRightAndATapReportsTheItemUnderIt() {
        Application app = RuntimeEnvironment.getApplication();
        HorizontalListView list = new HorizontalListView(app, null);
        list.setAdapter(new ArrayAdapter<String>(app, 0, new ArrayList<String>(Arrays.asList("a", "b", "c"))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                // Every item is 80 px wide, so items start at 0, 80 and 160. The third reaches
                // 240, past the 200 px width, yet is still expected as a child.
                tv.setLayoutParams(new ViewGroup.LayoutParams(80, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(getItem(position));
                return tv;
            }
        });
        // A one-element array lets the anonymous listener write the position back; -1 means no
        // click was reported.
        final int[] clicked = { -1 };
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        // Exact specs fix the list at 200 by 40 before layout places the children.
        list.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 40);

        assertEquals(3, list.getChildCount());
        assertEquals(160, list.getChildAt(2).getLeft());
        // x = 170 lies in the third item's span from 160 to 240, so position 2 is expected.
        tap(list, 170);
        assertEquals(2, clicked[0]);
    }
}
