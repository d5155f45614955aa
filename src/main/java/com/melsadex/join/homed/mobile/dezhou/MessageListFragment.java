/*
 * Shows a message list with swipe-to-delete rows and a clear-all button. Each resume copies the
 * fixed items array into a new tempList and loads it into the adapter, so deleted or cleared
 * messages come back on the next resume. Deleting one row plays a short collapse animation on its
 * SwipeLayout and removes the item from the adapter when the animation ends. Clearing empties the
 * list and reloads the adapter with nothing.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.melsadex.join.homed.mobile.dezhou.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment {

	ListView mListView;

	MyAdapter mAdapter;

	/**
	 * Holds the rows last handed to the adapter. It is rebuilt on every initData call.
	 */
	List<ItemInfo> tempList = new ArrayList<ItemInfo>();
	/**
	 * Fixed sample messages. Each has icon text drawn with the Icon typeface, a title, a preview,
	 * a time label and a hex color for the icon.
	 */
	private final static ItemInfo[] items = new ItemInfo[]{
			new ItemInfo("\u4e93", "系统消息", "你的帐号已经余额不足，请在本月底之前 ...",
					"14:54", "#9cdf6e"),
			new ItemInfo("\u4e94", "关联申请", "微笑青青草请求加入您的家庭",
					"13:50", "#f28300"),
			new ItemInfo("\u4e95", "资费提醒", "你购买的《高清优惠套餐》还有一天到期，是...", "星期五",
					"#fe5438"),
			new ItemInfo("\u4e93", "系统消息","你已成功修改密码,请牢记", "星期四", "#9cdf6e")
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_messagelist, container, false);
		initUI(root);

		return root;
	}

	private void initUI(View root) {
		mListView = (ListView) root.findViewById(R.id.message_listview);

		TextView back = (TextView)root.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);

		TextView title = (TextView)root.findViewById(R.id.toolbar_center);
		title.setText("消息列表");

		TextView right = (TextView)root.findViewById(R.id.toolbar_right);
		right.setText("清空");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clear();
			}
		});
	}

	@Override
	public void onResume() {
		initData();

		super.onResume();
	}

	private void initData() {
		// A fresh list each time keeps the array untouched and does not alias the adapter's
		// previous contents.
		tempList = new ArrayList<ItemInfo>();
		for (ItemInfo item : items) {
			tempList.add(item);
		}

		// The adapter is created once. On later resumes its contents are replaced through setItem.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(getActivity(), tempList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setItem(tempList);
		}

	}


	/**
	 * Empties tempList first, so setItem reloads the adapter with zero items and the list shows no
	 * rows.
	 */
	private void clear() {
		tempList.clear();
		mAdapter.setItem(tempList);
	}


	public class MyAdapter extends ArraySwipeAdapter<ItemInfo>
	{

		public MyAdapter(Context context, List<ItemInfo> objects) {
			// A resource id of 0 is passed because getView inflates its own row layout and the
			// superclass never uses it.
			super(context, 0, objects);
		}

		/**
		 * Row holder that also handles the delete button. position and data are rewritten on every
		 * bind, so a click acts on whichever item the recycled row currently shows.
		 */
		class MyView implements View.OnClickListener {
			SwipeLayout swipeLayout;
			TextView icon;
			TextView name;
			TextView message;
			TextView time;
			int position;
			ItemInfo data;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.listview_sure_delete:
						// Shrinks the row toward size 0 from FILL_PARENT over 50 ms, so it
						// collapses before it is removed.
						final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout,
								ViewGroup.LayoutParams.FILL_PARENT, 0);

						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The row is hidden and its size restored before removal, so the
								// recycled view is reusable at full size. getView sets it back to
								// VISIBLE.
								swipeLayout.setVisibility(View.GONE);
								anim.resumeSize();
								mAdapter.remove(data);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						anim.setDuration(50);

						// Closes the open swipe state without animation before the collapse
						// starts.
						closeItem(position, false);
						swipeLayout.startAnimation(anim);
						break;
				}
			}
		}

		public void setItem(List<ItemInfo> objects)
		{
			// Uses ArrayAdapter's clear and addAll, which empty the adapter's backing list and
			// refill it from objects.
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean convertViewIsNull = (convertView == null);

			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_message, parent, false);

				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView
						.findViewById(R.id.swipe);
				myView.icon = (TextView) convertView.findViewById(R.id.icon);
				Icon.applyTypeface(myView.icon);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.time = (TextView) convertView.findViewById(R.id.time);
				myView.message = (TextView) convertView.findViewById(R.id.message);
				convertView.findViewById(R.id.listview_sure_delete)
						.setOnClickListener(myView);

				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			ItemInfo data = this.getItem(position);

			// Undoes the GONE state that a delete may have left on this recycled view.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			myView.data = data;
			myView.position = position;

			myView.icon.setText(data.icon);
			myView.icon.setTextColor(Color.parseColor(data.color));
			myView.name.setText(data.name);
			myView.time.setText(data.time);
			myView.message.setText(data.message);

			// New views are registered with the swipe item manager, while recycled ones are
			// updated for their new position, so the open/closed swipe state follows the item.
			if (convertViewIsNull == true) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}

			return convertView;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}
	}

	private static class ItemInfo{
		private final String icon;
		private final String name;
		private final String message;
		private final String time;
		private final String color;

		public ItemInfo(String icon, String name, String message, String time, String color)
		{
			this.icon = icon;
			this.name = name;
			this.message = message;
			this.time = time;
			this.color = color;
		}
	}
}
