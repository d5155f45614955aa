/*
 * PagerAdapter base that adds getRealCount, the number of underlying items.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.support.v4.view.PagerAdapter;

public abstract class LoopPagerAdapter extends PagerAdapter {

	public abstract int getRealCount();
}
