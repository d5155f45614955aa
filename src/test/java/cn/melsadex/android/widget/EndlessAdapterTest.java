/*
 * Tests EndlessAdapter with a scripted pager under Robolectric. Pages feeds one fixed page per
 * load into the Rows ArrayAdapter. showPendingRowAndWait renders the trailing pending row and
 * pumps the main looper until the count moves. The tests then check counts after each page, after
 * a failed load, and after appending is switched on and off. As the assertions show, the count is
 * always the wrapped rows plus one while appending is on, and plus zero once it stops.
 */
package cn.melsadex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessAdapterTest {

    static class Rows extends ArrayAdapter<String> {
        Rows(Application app) {
            super(app, 0, new ArrayList<String>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView, so each returned view
            // shows the current item's text.
            TextView tv = new TextView(parent.getContext());
            tv.setText(getItem(position));
            return tv;
        }
    }

    /** Pages from the list; a page holding null throws, as a failed request would. */
    static class Pages extends EndlessAdapter {
        /**
         * Each inner list is one page, served in order. A page that contains a null element makes
         * cacheInBackground throw.
         */
        final List<List<String>> pages;
        /**
         * Holds the page fetched by the latest cacheInBackground until appendCachedData adds it to
         * the wrapped rows.
         */
        List<String> cached;
        int asked;  // pages asked for

        Pages(Application app, Rows rows, List<List<String>> pages) {
            super(app, rows, android.R.layout.simple_list_item_1);
            this.pages = pages;
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            // The post-increment fetches page 0 first and leaves asked as the number of pages
            // served, even when the page then throws.
            cached = pages.get(asked++);
            if (cached.contains(null)) {
                throw new Exception("no network");
            }
            // Reports whether more pages remain. With two pages, the first call leaves asked at 1
            // and returns true; the second leaves 2 and returns false, after which the test
            // expects no pending row.
            return asked < pages.size();
        }

        @Override
        protected void appendCachedData() {
            ((Rows) getWrappedAdapter()).addAll(cached);
            ((Rows) getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /** Shows the pending row, then runs the main looper until the count changes. */
    private static void showPendingRowAndWait(Pages adapter, ViewGroup parent) throws Exception {
        // The count includes the pending row, so before - 1 is its position.
        int before = adapter.getCount();
        View pending = adapter.getView(before - 1, null, parent);
        // The pending row has no item behind it and is not clickable.
        assertNull(adapter.getItem(before - 1));
        assertFalse(adapter.isEnabled(before - 1));
        // The pending view is inflated from simple_list_item_1, whose root TextView carries the id
        // text1.
        assertEquals(android.R.id.text1, pending.getId());
        // Polls at most 500 times at 10 ms, about five seconds, running queued main-thread work
        // each round so the background result can be delivered. A timeout does not fail here; the
        // caller's count assertion does.
        for (int i = 0; i < 500 && adapter.getCount() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showingThePendingRowLoadsTheNextPageUntilNoMoreIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Rows rows = new Rows(app);
        Pages adapter = new Pages(app, rows, Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d")));
        ViewGroup parent = new FrameLayout(app);

        // With no rows loaded yet, the pending row is the only position.
        assertEquals(1, adapter.getCount());
        showPendingRowAndWait(adapter, parent);
        // Two rows plus a pending row, because the first page reported that more remain.
        assertEquals(3, adapter.getCount());
        assertEquals("b", adapter.getItem(1));

        showPendingRowAndWait(adapter, parent);
        assertEquals("last page appended, no pending row", 4, adapter.getCount());
        assertEquals("d", ((TextView) adapter.getView(3, null, parent)).getText().toString());

        // Restarting brings the pending row back without loading anything; stopping removes it
        // again.
        adapter.restartAppending();
        assertEquals(5, adapter.getCount());
        adapter.stopAppending();
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void aFailedLoadStopsAppendingWithoutAppending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Rows rows = new Rows(app);
        // The first page holds a null, so the very first load throws.
        Pages adapter = new Pages(app, rows, Arrays.asList(Arrays.asList((String) null), Arrays.asList("x")));

        showPendingRowAndWait(adapter, new FrameLayout(app));
        // The failed load removed the pending row and added nothing to the wrapped rows.
        assertEquals(0, adapter.getCount());
        assertEquals(0, rows.getCount());
    }
}
