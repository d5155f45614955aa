/*
 * Hosts the search screen and swaps one fragment holder between the input page and the result
 * page. The chosen page and the last keyword are kept in static fields, so they outlive this
 * activity instance, and onResume restores that page each time the screen comes back.
 * SearchInputFragment calls switchFragment with Fragment_Result to show results for a keyword.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;

public class SearchActivity extends FragmentActivity {

	public static final int Fragment_Inputing = 101;
	public static final int Fragment_Result = 102;

	/**
	 * 当前加载的FragmntId
	 */
	public static int currentFragment = Fragment_Inputing;

	TypeListObject.TypeChildren mTypeTreeItem;
	/**
	 * Last keyword a result page was built for; it is compared with the requested keyword to avoid
	 * rebuilding the same results.
	 */
	public static String key = null; //搜索条件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
	}

	/**
	 * Falls back to the application's root type tree when no item was chosen yet, then shows
	 * whatever page currentFragment names, using the saved keyword.
	 */
	@Override
	protected void onResume() {
		if (mTypeTreeItem == null) {
			mTypeTreeItem = MobileApplication.sApp.root;
		}
		switchFragment(currentFragment, mTypeTreeItem, key);
		super.onResume();
	}

	/**
	 * Reused across switches, so returning to input mode puts back the same fragment object.
	 */
	SearchInputFragment inputFragment = null;

	public void switchFragment(int fragmentId, TypeListObject.TypeChildren typeTreeItem, String keyword) {
		switch (fragmentId) {
		case Fragment_Inputing:
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
			// When the holder currently has a HomeChannelFragment, nothing is replaced, but
			// currentFragment still becomes the input page.
			if (!(f instanceof HomeChannelFragment)) {
				if (inputFragment == null) {
					inputFragment = new SearchInputFragment();
				}
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_holder, inputFragment)
				.commit();
			}

			currentFragment = fragmentId;
			break;
		case Fragment_Result:
			f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
			// keyword must not be null here. For example, after searching "abc", key is "abc"; a
			// later onResume calls this with "abc" again, finds the SearchResultFragment already
			// in place and leaves it alone.
			if (!((f instanceof SearchResultFragment) && 
					keyword.equals(key))) {
				SearchResultFragment resultFragment = SearchResultFragment.createFragment(typeTreeItem, keyword);
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_holder, resultFragment)
				.commit();
				// State is updated only when a new result fragment is committed, so onResume can
				// rebuild the same page later.
				mTypeTreeItem = typeTreeItem;
				key = keyword;
				currentFragment = fragmentId;
			}
			break;
		}
	}

}
