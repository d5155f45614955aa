/*
 * Hosts one fragment at a time in fragment_holder, chosen by an int id. The id comes from the
 * launching intent's "type" extra and defaults to the history list. switchFragment clears the back
 * stack and swaps in the requested fragment only when the current one is of a different class. An
 * id that matches no constant leaves the screen unchanged.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class MyHomeActivity extends FragmentActivity {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Fragment ids accepted by switchFragment and by the "type" intent extra.
	 */
	public static final int Fragment_HistoryList = 101;
	public static final int Fragment_FavoriteList = 102;
	public static final int Fragment_OfflineList = 103;
	public static final int Fragment_OrderList = 104;
	public static final int Fragment_Member = 105;
	public static final int Fragment_Message = 106;
	public static final int Fragment_SET = 110;

	private int type = Fragment_HistoryList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_home);

		type = getIntent().getIntExtra("type", Fragment_HistoryList);

		switchFragment(type);
	}

	public void switchFragment(int typeId){
		// Read before any change so the class check below can skip replacing an identical
		// fragment.
		Fragment f =getSupportFragmentManager().findFragmentById(R.id.fragment_holder);

		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the
		// switched-in fragment becomes the root.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		switch (typeId) {
			case Fragment_HistoryList:
				if (!(f instanceof HistoryListFragment)) {
					HistoryListFragment fg = new HistoryListFragment();
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
			case Fragment_FavoriteList:
				if (!(f instanceof FavoriteListFragment)) {
					FavoriteListFragment fg = new FavoriteListFragment();
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
			case Fragment_OfflineList:
				if (!(f instanceof OfflineListFragment)) {
					OfflineListFragment fg = new OfflineListFragment();
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
			case Fragment_OrderList:
				if (!(f instanceof OrderListFragment)) {
					OrderListFragment fg = new OrderListFragment();
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
			case Fragment_Member:
				if (!(f instanceof MemberFragment)) {
					MemberFragment fg = new MemberFragment();
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
			case Fragment_Message:
				if (!(f instanceof MessageListFragment)) {
					MessageListFragment fg = new MessageListFragment();
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
			case Fragment_SET:
				if (!(f instanceof SetFragment)) {
					// Unlike the others, SetFragment is built through its factory method with this
					// activity.
					SetFragment fg =SetFragment.createFragment(this);
					getSupportFragmentManager().beginTransaction().replace(
							R.id.fragment_holder, fg).commit();
				}
				break;
		}
	}
}
