/*
 * Shows the signed-in user's upcoming orders as a swipeable list, grouped under three date
 * headers, and lets the user cancel orders one at a time by swiping or several at once in an edit
 * mode. onResume either shows a login prompt or calls getData, which replaces mList from the
 * server and calls initData to rebuild realList with header rows and hand it to the adapter.
 * selectedMap, selectedCount and currentModel are shared by the toolbar listeners, onItemClick and
 * MyAdapter's row rendering. A Handler redraws the list every second so countdowns stay current.
 * Each cancel request reloads the list through getData once it succeeds.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Adapter contents: header rows interleaved with orders. onItemClick indexes it by list
	 * position, so it must stay aligned with the adapter.
	 */
	private List<OrderInfo> realList = new ArrayList<OrderInfo>();
	/**
	 * Raw orders from the last successful response, with no header rows; selection and bulk cancel
	 * iterate over this list.
	 */
	private List<OrderInfo> mList = new ArrayList<OrderInfo>();
	MyAdapter mAdapter;
	public Handler mHandler;

	ListView mListView;
	TextView edit;
	private TextView textview_select, textview_delete;
	/**
	 * Selection flag per order, keyed by event id. initData and EnterNoSelected set it to false
	 * for every order in mList.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();;
	/**
	 * Count of true entries in selectedMap. popListener compares it with its running count to find
	 * the last selected order.
	 */
	private int selectedCount = 0;
	// 1 = normal mode, 2 = edit (multi-select) mode
	private int currentModel = 1;
	private View popView;
	private View hideView;
	private View nodataView;

	public static int flashCount = -1001;
	/**
	 * Day offsets passed to TimeHelper.getUTCDayStart; they give the two boundaries that split
	 * orders into three sections.
	 */
	public static final int[] dates = { 1, 2 };
	/**
	 * Section titles, which also serve as the event ids of header rows. getView and onItemClick
	 * tell headers from orders by checking whether this list contains the row's event id.
	 */
	public static List<String> dateList;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_historylist, container, false);
		initUI(root);
		mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<OrderInfo>()));
		mListView.setOnItemClickListener(this);
		// Ticks once a second: each message redraws all rows and schedules the next message. The
		// loop stops when getView() is null or onDestroyView removes pending messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				if (getView() != null)
					sendEmptyMessageDelayed(0, 1000);
				super.handleMessage(msg);
			}
		};
		return root;
	}

	@Override
	public void onDestroyView() {
		// Drops the pending tick so the handler stops redrawing a list whose views are gone.
		mHandler.removeMessages(0);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A value of 0 means no user is logged in, so the login tip and empty view are shown and
		// no request is made.
		if (Config.islogin == 0) {
			hideView.setVisibility(View.VISIBLE);
			showNodata();
		} else {
			hideView.setVisibility(View.GONE);
			getData();
		}
	};

	private void initUI(View root) {
		dateList = new ArrayList<String>();
		dateList.add("今天");
		dateList.add("明天");
		dateList.add("更多");
		mListView = (ListView) root.findViewById(R.id.listview);
		hideView = root.findViewById(R.id.tip_login);
		nodataView = root.findViewById(R.id.view_nodata);
		popView = root.findViewById(R.id.popView);
		TextView back = (TextView) root.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		textview_select = (TextView) root.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) root.findViewById(R.id.delete);
		((TextView) root.findViewById(R.id.toolbar_center)).setText("我的预约");
		root.findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		edit = (TextView) root.findViewById(R.id.toolbar_right);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaves edit mode before navigating back, so the mode resets if this fragment is
				// shown again.
				if (currentModel == 2)
					showCancleEditModel();
				getActivity().onBackPressed();
			}
		});

		textview_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button's selected state records whether everything is currently selected, so
				// each click toggles between select-all and select-none.
				if (!textview_select.isSelected()) {
					EnterAllSelected();
				} else {
					EnterNoSelected();
				}
			}
		});
		textview_delete.setOnClickListener(popListener);
		edit.setOnClickListener(editListener);
	}

	View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (currentModel == 1) {
				showEditModel();
			} else {
				showCancleEditModel();
			}
		}
	};

	private void showNodata() {
		// Acts only when the list is visible. The edit button is made unclickable because editing
		// an empty list has no targets.
		if (mListView.getVisibility() != View.GONE) {
			nodataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			edit.setClickable(false);
		}
	}

	private void showListView() {
		if (mListView.getVisibility() != View.VISIBLE) {
			hideView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			edit.setClickable(true);
		}
	}

	private void showEditModel() {
		currentModel = 2;
		edit.setText("取消");
		// Closes the first open swipe row before checkboxes appear, since swiping is disabled in
		// edit mode. A first entry of -1 is treated as no open row.
		List<Integer> openList = mAdapter.getOpenItems();
		if (openList != null && openList.size() > 0 && openList.get(0) != -1) {
			mAdapter.closeItem(openList.get(0), true);
		}
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
		// Every edit session starts with nothing selected.
		EnterNoSelected();
	}

	private void showCancleEditModel() {
		currentModel = 1;
		edit.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	public void EnterAllSelected() {
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		// The count is the number of orders in mList, not realList, so header rows are never
		// counted or deleted.
		selectedCount = mList.size();
		for (OrderInfo item : mList) {
			selectedMap.put(item.getEvent_id(), true);
		}
		textview_delete.setText("删除(" + selectedCount + ")");
		mAdapter.notifyDataSetChanged();
	}

	public void EnterNoSelected() {
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount = 0;
		for (OrderInfo item : mList) {
			selectedMap.put(item.getEvent_id(), false);
		}
		textview_delete.setText("删除");
		mAdapter.notifyDataSetChanged();
	}

	View.OnClickListener popListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Sends one cancel request per selected order. Only the request whose running count
			// equals selectedCount gets refresh=true. Example: with 3 selected, the third call
			// reloads the list and the first two do not.
			int currentCancelCount = 0;
			for (OrderInfo item : mList) {
				if (selectedMap.get(item.getEvent_id())) {
					currentCancelCount++;
					cancel(item.getChnl_id(), item.getEvent_id(), item.getStart_time(),
							currentCancelCount == selectedCount);
				}
			}
			showCancleEditModel();
		}
	};

	/**
	 * Buckets mList by start time against two boundaries B1 (dates[0]) and B2 (dates[1]). An order
	 * at B2 or later goes to the third section, one from B1 up to B2 goes to the second, and
	 * anything earlier goes to the first. Selection is reset for every order.
	 */
	void initData() {
		realList.clear();
		selectedMap.clear();
		selectedCount = 0;
		long time_Tomorrow = TimeHelper.getUTCDayStart(dates[0]);
		long time_After_Tomorrow = TimeHelper.getUTCDayStart(dates[1]);
		List<OrderInfo> list1 = new ArrayList<OrderInfo>();
		List<OrderInfo> list2 = new ArrayList<OrderInfo>();
		List<OrderInfo> list3 = new ArrayList<OrderInfo>();
		for (OrderInfo item : mList) {
			selectedMap.put(item.getEvent_id(), false);
			long time = item.getStart_time();
			if (time >= time_After_Tomorrow) {
				list3.add(item);
			} else if (time >= time_Tomorrow) {
				list2.add(item);
			} else {
				list1.add(item);
			}
		}
		addInfo(dateList.get(0), list1);
		addInfo(dateList.get(1), list2);
		addInfo(dateList.get(2), list3);
		showListView();
		// The adapter receives realList's contents. Later deletions must therefore remove the
		// order from both lists.
		mAdapter.setItem(realList);
	}

	/**
	 * Adds nothing for an empty bucket, so a section with no orders gets no header. A header is a
	 * blank OrderInfo whose event id and name are both the title.
	 */
	private void addInfo(String title, List<OrderInfo> items) {
		if (items.size() > 0) {
			OrderInfo info = new OrderInfo();
			info.setEvent_id(title);
			info.setEvent_name(title);
			realList.add(info);
			for (OrderInfo item : items) {
				realList.add(item);
			}
		}
	}

	private void getData() {
		String url = "http://api.orders.example:13160/media/event/get_order_list?accesstoken=" + Config.access_token
				+ "&pageidx=" + 1 + "&pagenum=" + 100 + "&starttime=" + TimeHelper.getUTCtime();
		// The old orders are dropped before the response arrives. Until then, popListener and
		// EnterAllSelected see an empty mList.
		mList.clear();
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, null,
				new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					OrderListObject response = null;
					try {
						response = gson.fromJson(content, OrderListObject.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// A null body, unparseable JSON or an empty order list all lead to the no-data
					// view.
					if (response != null && response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0) {
						mList = response.getOrderInfoList();
						initData();
						// Restarts the one-second redraw loop, removing any pending tick first so
						// only one loop runs.
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessage(0);
						// Sets one alarm, for the first order in server order whose start time is
						// more than Config.preOrderTime after now. The loop stops at that order.
						for (OrderInfo item : response.getOrderInfoList()) {
							if (item.getStart_time() - TimeHelper.getUTCtime() > Config.preOrderTime) {
								MobileApplication.sApp.setAlarm(item);
								break;
							}
						}
					} else {
						showNodata();
					}
				} else {
					showNodata();
				}
			}
		});
	}

	/**
	 * Sends the cancel request with "0" for channel, event and order time, and reloads on a ret of
	 * 0. Any other ret or unparseable body shows the failure toast.
	 */
	private void cancelAll() {
		String url = "http://api.orders.example:13160/media/event/cancel_order";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("chnlid", "0");
		params.put("eventid", "0");
		params.put("ordertime", "0");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					try {
						JSONObject object = new JSONObject(content);
						int result = object.getInt("ret");
						if (result == 0) {
							getData();
						} else {
							Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Cancels one order. A ret of 0 reloads the list only when refresh is true. A non-zero ret or
	 * an unparseable body shows a toast. A null body is ignored.
	 */
	private void cancel(String chnlid, String eventid, long orderttime, final boolean refresh) {
		String url = "http://api.orders.example:13160/media/event/cancel_order";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("chnlid", chnlid);
		params.put("eventid", eventid);
		params.put("ordertime", "" + orderttime);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					try {
						JSONObject object = new JSONObject(content);
						int result = object.getInt("ret");
						if (result == 0 && refresh) {
							getData();
						}
						if (result != 0) {
							Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public class MyAdapter extends ArraySwipeAdapter<OrderInfo> {

		public MyAdapter(Context context, List<OrderInfo> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the whole adapter contents with the given list, then redraws.
		 */
		public void setItem(List<OrderInfo> objects) {
			clear(); // 此方法在父类的父类 源码中
			addAll(objects); // 此方法在父类的父类源码中
			notifyDataSetChanged(); // 此方法在父类的父类 源码中
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderInfo data = getItem(position);
			if (dateList.contains(data.getEvent_id())) {
				return getGroupView(position, convertView, parent, data);
			} else {
				return getChildView(position, convertView, parent, data);
			}
		}

		public View getChildView(int position, View convertView, ViewGroup parent, final OrderInfo data) {
			MyChildView myView = null;
			boolean convertViewIsNull = false;
			// A recycled view is reused only if its tag is a MyChildView. This keeps a header
			// row's view from being rendered as an order row.
			if (convertView != null && convertView.getTag() instanceof MyChildView) {
				myView = (MyChildView) convertView.getTag();
			} else {
				myView = new MyChildView();
				convertViewIsNull = true;
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_orderlist_child,
						parent, false);
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.startTime = (TextView) convertView.findViewById(R.id.starttime);
				myView.lastTime = (TextView) convertView.findViewById(R.id.lasttime);
				myView.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
				myView.channelName = (TextView) convertView.findViewById(R.id.channelname);
				Icon.applyTypeface(myView.checkBox);
				// The row's delete button reports to its holder, which reads the holder's data and
				// position. These are set on each bind below, so a recycled row acts on the order
				// it currently shows.
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.setTag(myView);
			}
			myView.data = data;
			myView.position = position;
			// A previous delete animation hides the swipe layout, so every bind makes it visible
			// again.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			if (currentModel == 2) {
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				// In edit mode the checkbox icon, its color and the row background all follow this
				// order's selection flag.
				boolean value = selectedMap.get(data.getEvent_id());
				if (value) {
					myView.checkBox.setText(getResources().getString(R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				} else {
					myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
				}
			} else {
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			String starttime = TimeHelper.getTimeString_e(data.getStart_time());
			long lasttime = data.getStart_time() - TimeHelper.getUTCtime();
			myView.name.setText(data.getEvent_name());
			myView.startTime.setText(starttime);
			// an expired order triggers a reload; the countdown is shown only in the last five minutes
			if (lasttime < 0) {
				// The expired order disappears only after the reload returns, because getData
				// rebuilds the list from the server response.
				getData();
			} else if (lasttime > 5 * 60) {

				myView.lastTime.setVisibility(View.GONE);
			} else {
				myView.lastTime.setText(TimeHelper.getTimeFromSecond(lasttime));
				myView.lastTime.setVisibility(View.VISIBLE);
			}
			myView.channelName.setText(data.getChnl_name());
			// The swipe library's item manager must set up a newly inflated row, and must be given
			// the new position for a recycled row so swipe state follows the data.
			if (convertViewIsNull) {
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

		public View getGroupView(int position, View convertView, ViewGroup parent, OrderInfo data) {
			MyGroupView view = null;
			if (convertView != null && convertView.getTag() instanceof MyGroupView)
				view = (MyGroupView) convertView.getTag();
			else {
				view = new MyGroupView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_group, parent,
						false);
				view.date = (TextView) convertView.findViewById(R.id.group);
				convertView.setTag(view);
			}
			view.date.setText(data.getEvent_name());
			return convertView;
		}

		class MyGroupView {
			TextView date;
		}

		class MyChildView implements View.OnClickListener {
			TextView channelName;
			TextView name;
			TextView startTime;
			TextView lastTime;
			TextView checkBox;
			OrderInfo data;
			SwipeLayout swipeLayout;
			int position;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					// Runs a 50 ms animation of the swipe layout, with FILL_PARENT and 0 as its
					// size arguments. The row is closed first without animation, then animated.
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, ViewGroup.LayoutParams.FILL_PARENT,
							0);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// When the animation ends, the layout is hidden and its size restored
							// so the view can be recycled. The order is removed from the adapter
							// and from realList together to keep positions aligned. A cancel
							// request is then sent that reloads the list.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							mAdapter.remove(data);
							realList.remove(data);
							cancel(data.getChnl_id(), data.getEvent_id(), data.getStart_time(), true);
						}
					});
					anim.setDuration(50);
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Looks the row up in realList, which holds the same items in the same order as the
		// adapter, so the list position maps to it directly. Clicks on header rows are ignored.
		OrderInfo item = realList.get(position);
		if (!dateList.contains(item.getEvent_id())) {
			if (currentModel == 2) {
				// Flips this order's selection flag and moves selectedCount by one, so the delete
				// label always shows the current count.
				boolean value = selectedMap.get(item.getEvent_id());
				if (value) {
					selectedCount--;
				} else {
					selectedCount++;
				}
				selectedMap.put(item.getEvent_id(), !value);
				mAdapter.notifyDataSetChanged();
				textview_delete.setText("删除(" + selectedCount + ")");
			} else {
				// In normal mode a row tap only closes the first open swipe row, if there is one.
				final List<Integer> openList = mAdapter.getOpenItems();
				if (openList != null && openList.size() > 0
						&& openList.get(0) != -1) {
					mAdapter.closeItem(openList.get(0), true);
				}
			}
		}

	}
}
