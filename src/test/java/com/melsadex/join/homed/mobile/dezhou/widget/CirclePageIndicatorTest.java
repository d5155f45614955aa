/*
 * Checks that CirclePageIndicator draws one dot per real page of a looping pager adapter and
 * colours the dot of the current item taken modulo the real count. Banner reports
 * Integer.MAX_VALUE pages to the ViewPager but a real count of 3, which can be changed through
 * real. dots lays the indicator out, draws it onto a bitmap canvas, and reads back the paint
 * colour of each circle that ShadowCanvas recorded.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.dezhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CirclePageIndicatorTest {

    static class Banner extends LoopPagerAdapter {
        int real = 3;

        @Override
        public int getRealCount() {
            return real;
        }

        @Override
        public int getCount() {
            // An effectively endless count means the indicator has to size its dots from
            // getRealCount, not getCount.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Draws the indicator and returns the colour of each dot drawn. */
    private static int[] dots(CirclePageIndicator indicator) {
        indicator.layout(0, 0, 200, 20);
        // A fresh canvas on every call limits the recorded circle history to this one draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        int[] colors = new int[shadow.getCirclePaintHistoryCount()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = shadow.getDrawnCircle(i).paint.getColor();
        }
        return colors;
    }

    @Test
    public void oneDotPerRealPageAndTheCurrentPageWrapsOntoThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // on is the theme colour that marks the dot of the current page.
        int on = activity.getResources().getColor(R.color.app_theme);
        ViewPager pager = new ViewPager(activity);
        Banner banner = new Banner();
        pager.setAdapter(banner);
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        indicator.setViewPager(pager);

        int[] colors = dots(indicator);
        assertEquals(3, colors.length);
        assertEquals(on, colors[0]);

        // Item 7 with 3 real pages maps to dot 7 % 3 = 1, so dot 0 must no longer carry the theme
        // colour.
        pager.setCurrentItem(7);
        colors = dots(indicator);
        assertEquals(on, colors[7 % 3]);
        assertEquals(false, colors[0] == on);

        // notifyDataSetChanged must make the indicator read the real count again. That gives five
        // dots, and item 7 now lights dot 7 % 5 = 2.
        banner.real = 5;
        banner.notifyDataSetChanged();
        colors = dots(indicator);
        assertEquals(5, colors.length);
        assertEquals(on, colors[7 % 5]);
    }
}
