/*
 * Covers two widgets. SlideSwitch.setState changes the state without calling the SlideListener,
 * while each click toggles the state and calls open or close. TabPageIndicator builds one tab per
 * pager page from getPageTitle and keeps the selected tab in step with the pager in both
 * directions.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchAndTabsTest {

    @Test
    public void setStateIsSilentWhileATapTogglesAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlideSwitch slide = new SlideSwitch(activity, null);
        final List<String> heard = new ArrayList<String>();
        slide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                heard.add("open");
            }

            @Override
            public void close() {
                heard.add("close");
            }
        });
        // The switch is opened here without any callback, so the list must stay empty.
        slide.setState(true);
        assertTrue(heard.isEmpty());
        // Starting from open, the first click closes and the second opens again, giving close then
        // open.
        slide.performClick();
        slide.performClick();
        assertEquals("[close, open]", heard.toString());
    }

    @Test
    public void tabsCarryThePageTitlesAndFollowThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The adapter has four pages titled by position, so tab 2 must show the title built from
        // 2.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "第" + position + "天";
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
        });
        TabPageIndicator indicator = new TabPageIndicator(activity, null);
        indicator.setViewPager(pager);
        // The indicator's first child is the tab strip, holding one TextView per page.
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("第2天", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Page 0 is current after setViewPager, so its tab starts out selected.
        assertTrue(tabs.getChildAt(0).isSelected());

        // A tap on tab 3 must move the pager to item 3, and moving the pager to 1 must then select
        // tab 1 and clear tab 3.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(3).isSelected());
    }
}
