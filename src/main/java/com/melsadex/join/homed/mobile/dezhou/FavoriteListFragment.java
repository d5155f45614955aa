/*
 * Shows the signed-in user's favorites in a swipeable list and lets them open or remove entries.
 * onResume either shows the login tip or calls getData. A loaded response replaces favoriteList
 * and flows through initData into the adapter. A mode flag switches between two modes. In normal
 * mode a tap opens a player and a swipe reveals a per-row delete button. In edit mode taps toggle
 * flags kept in selectedMap and counted in selectedCount, and the bottom bar deletes the chosen
 * items. Removal calls cancel per item, and a successful cancel flagged to refresh reloads the
 * whole list through getData.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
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

public class FavoriteListFragment extends BaseFragment implements
		OnItemClickListener {

	ListView mListView;
	TextView edit;
	MyAdapter mAdapter;

	private View hideView;
	private View nodataView;

	/**
	 * Last loaded list, indexed by onItemClick positions; the adapter keeps its own copy filled by
	 * setItem, so a row removal must touch both lists.
	 */
	private List<FavoriteListObject.FavoriteListItem> favoriteList = new ArrayList<FavoriteListObject.FavoriteListItem>();

	private TextView textview_select;
	private TextView textview_delete;
	/**
	 * Mirrors the number of true entries in selectedMap; every toggle updates both together, and
	 * the delete label shows this count.
	 */
	private int selectedCount = 0;
	/**
	 * Selection flag per item id, created in initData and rebuilt on every successful load.
	 */
	private Map<String,Boolean> selectedMap;
	/**
	 * 1 is normal mode and 2 is edit mode; getView and onItemClick branch on it.
	 */
	private int currentModel=1;//判断是否是编辑状态
	
	/**
	 * Bottom bar holding the select-all and delete buttons, visible only in edit mode.
	 */
	private View popView ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_favoritelist, container,
				false);
		initUI(root);

		// Adapter starts empty; rows appear only after getData gets a non-empty answer.
		mAdapter = new MyAdapter(getActivity(), new ArrayList<>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so coming back from LoginActivity with a login reloads the
		// list.
		if (Config.islogin == 0) {
			hideView.setVisibility(View.VISIBLE);
			showNodata();
		} else {
			hideView.setVisibility(View.GONE);
			getData();
		}

	}

	private void initUI(View root) {
		mListView = (ListView) root.findViewById(R.id.listview);
		hideView = root.findViewById(R.id.tip_login);
		nodataView = root.findViewById(R.id.view_nodata);
		popView = root.findViewById(R.id.popView);
		TextView back = (TextView) root.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		textview_select = (TextView) root.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView) root.findViewById(R.id.delete);

		TextView title = (TextView) root.findViewById(R.id.toolbar_center);
		title.setText("我的收藏");

		TextView login = (TextView) root.findViewById(R.id.textview_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});

		edit = (TextView) root.findViewById(R.id.toolbar_right);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode first so the bar and checkbox state are reset before going
				// back.
				if(currentModel==2){
					showCancleEditModel();
				}
				getActivity().onBackPressed();
			}
		});

		textview_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's own selected state records whether everything is currently
				// selected.
				if(!textview_select.isSelected()){
					EnterAllSelected();
				}else{
					EnterNoSelected();
				}
			}
		});
		
		textview_delete.setOnClickListener(popListener);;
		edit.setOnClickListener(editListener);;
	}
	
	OnClickListener editListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One button both enters and leaves edit mode, with its label switching between the
			// two.
			if(currentModel==1){
				showEditModel();
			}else{
				showCancleEditModel();
			}
		}
	};
	
	OnClickListener popListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 删除
			int currentCancelCount=0;
			// Only the last selected item's cancel gets refresh true. Example: with three items
			// selected, the flags are false, false, true, so one reload follows the batch.
			for (FavoriteListObject.FavoriteListItem item : favoriteList) {
				if (selectedMap.get(item.getId())) {
					currentCancelCount++;
					cancel(item.getId(),currentCancelCount==selectedCount);
				}
			}
			// Edit mode is left at once, without waiting for the cancel responses.
			showCancleEditModel();
		}
	};
	
	private void showNodata(){
		// The guard makes repeated calls harmless; edit stays unclickable while no list is shown.
		if(mListView.getVisibility()!=View.GONE){
			nodataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			edit.setClickable(false);
		}
	}
	
	private void showListView() {
		// Also hides the login tip and the no-data view, and re-enables the edit button.
		if (mListView.getVisibility() != View.VISIBLE) {
			hideView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			edit.setClickable(true);
		}
	}

	/**
	 * 进入编辑模式
	 */
	private void showEditModel() {
		currentModel=2;
		edit.setText("取消");
		// A row left swiped open is closed first, because swiping is disabled in edit mode; -1 in
		// the open list means no row is open.
		List<Integer> openList = mAdapter.getOpenItems();
		if (openList != null && openList.size() > 0&&openList.get(0)!=-1
				) {
			mAdapter.closeItem(openList.get(0), true);
		}
		
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
		// Every edit session starts with nothing selected.
		EnterNoSelected();
	}
	
	private void showCancleEditModel(){
		currentModel=1;
		edit.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	
	
	public void EnterAllSelected(){
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		
		for(FavoriteListObject.FavoriteListItem item:favoriteList){
			selectedMap.put(item.getId(), true);
		}
		// The count is set straight to the list size rather than counted per toggle.
		selectedCount=favoriteList.size();
		textview_delete.setText("删除("+selectedCount+")");
		mAdapter.notifyDataSetChanged();
	}
	
	public void EnterNoSelected(){
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount=0;
		for(FavoriteListObject.FavoriteListItem item:favoriteList){
			selectedMap.put(item.getId(), false);
		}
		textview_delete.setText("删除");
		mAdapter.notifyDataSetChanged();
	}
	
	private void getData() {
		// Asks for the first page with up to 200 entries of types 1, 2 and 4, the same three types
		// onItemClick knows how to open.
		String url = "http://slave.tvservice.example:13160/favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("type", "1|2|4");

		JSONApiHelper
				.callJSONAPI(MobileApplication.sApp,
						CallbackType.ForceUpdate, url,
						params, new StringResponseListener() {
							@Override
							public void onResponse(String content) {
								// A null response is ignored and the current views stay as they
								// are.
								if (content != null) {
									Gson gson = new GsonBuilder().create();
									FavoriteListObject response = null;
									try {
										response = gson.fromJson(content,
												FavoriteListObject.class);
									} catch (JsonSyntaxException e) {
										// A parse failure leaves response null, which falls
										// through to showNodata.
										e.printStackTrace();
									}
									if (response != null && response.getFavoriteList() != null
											&& response.getFavoriteList()
													.size() > 0) {
										favoriteList = response
												.getFavoriteList();
										initData();
									} else {
										showNodata();
									}

								}
							}
						});
	}

	void initData() {
		// A fresh map drops any selections made against an earlier list.
		selectedMap=new HashMap<String,Boolean>();
		showListView();
		mAdapter.setItem(favoriteList);
		selectedCount=0;
		for(FavoriteListObject.FavoriteListItem item:favoriteList){
			selectedMap.put(item.getId(), false);
		}
	}

	private void cancel(String id,final boolean refresh) {
		String url = "http://slave.tvservice.example:13160/favorite/cancel";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);

		JSONApiHelper
				.callJSONAPI(MobileApplication.sApp,
						CallbackType.ForceUpdate, url,
						params, new StringResponseListener() {
							@Override
							public void onResponse(String content) {
								if (content != null) {
									try {
										JSONObject jo = new JSONObject(content);
										int result = jo.getInt("ret");
										// Only a call flagged with refresh reloads the list after
										// success. A non-zero ret or unparsable JSON shows the
										// failure toast instead.
										if (result == 0 && refresh) {
											getData();
										}
										if(result!=0){
											Toast.makeText(MobileApplication.sApp,
													"删除失败", Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										Toast.makeText(MobileApplication.sApp,
												"删除失败", Toast.LENGTH_SHORT)
												.show();
										e.printStackTrace();
									}
								}
							}
						});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		System.out.println("onItemClick:currentModel="+currentModel);
		if(currentModel==2){
			// Edit mode toggles the tapped item's flag and keeps selectedCount in step.
			FavoriteListObject.FavoriteListItem item = favoriteList.get(position);
			boolean value=selectedMap.get(item.getId());
			if(value){
				selectedCount--;
			}else{
				selectedCount++;
			}
			selectedMap.put(item.getId(), !value);
			mAdapter.notifyDataSetChanged();
			textview_delete.setText("删除("+selectedCount+")");
		}else{
			// In normal mode, a tap while a row is swiped open only closes that row. A null or
			// empty open list makes the tap do nothing.
			List<Integer> openList = mAdapter.getOpenItems();
			if (openList != null && openList.size() > 0) {
				int openItem=openList.get(0);
				if(openItem!=-1){
					mAdapter.closeItem(openItem, true);
				}else{
						FavoriteListObject.FavoriteListItem data = favoriteList.get(position);
						
						if (data.getType() == 1) {
							Intent i = new Intent(getActivity(), VideoView_TV.class);
							i.putExtra("channelid", data.getId());
							i.putExtra("type", VideoView_TV.TYPE_TV);
							startActivity(i);
						}
						if (data.getType() == 2) {
							// A seriesIdx of 1 opens the entry as a single vod by id; any other
							// value opens it as a series.
							if (data.getSeriesIdx() == 1) {
								Intent intent = new Intent(getActivity(),
										VideoView_Movie.class);
								intent.putExtra("type", data.getType());
								intent.putExtra("vodid", data.getId());
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),
										VideoView_Movie.class);
								intent.putExtra("type", VideoView_Movie.TYPE_MOIVE_SERRIES);
								intent.putExtra("series_id", data.getId());
								startActivity(intent);
							}

						}

						// Type 4 entries open the movie player in back-TV mode, using the id as
						// series_id.
						if (data.getType() == 4) {
							Intent intent = new Intent(getActivity(),
									VideoView_Movie.class);
							intent.putExtra("series_id", data.getId());
							intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
							startActivity(intent);
						}
				}
			}
		}
	}

	public class MyAdapter extends ArraySwipeAdapter<FavoriteListItem> {
		int colorCount = 0;
		public MyAdapter(Context context, List<FavoriteListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * 用新的收藏列表替换当前内容
		 */
		public void setItem(List<FavoriteListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Captured before convertView is reassigned, so the end of getView can choose between
			// initialize and updateConvertView.
			final boolean convertViewIsNull = convertView == null;
			final MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_favorite, parent, false);
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.checkBox = (TextView) convertView
						.findViewById(R.id.checkbox);
				Icon.applyTypeface(myView.checkBox);
				myView.poster = (ImageView) convertView
						.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView) convertView
						.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView
						.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				
				// Default white background, repainted in edit mode when the row is selected.
				convertView.setBackgroundColor(getResources().getColor(R.color.white));

				convertView.findViewById(R.id.listview_sure_delete)
						.setOnClickListener(myView);

				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			final FavoriteListItem data = getItem(position);
			myView.data = data;
			myView.position = position;
			
			// Reset on each bind because the delete animation hides the swipe layout of a view
			// that may be recycled.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			if(currentModel==2){
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				// The flag is read per bind, so checkbox glyph, color and background always follow
				// selectedMap.
				final boolean value=selectedMap.get(data.getId());
				if(value){
					myView.checkBox.setText(getResources().getString(R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				}else{
					myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
					convertView.setBackgroundColor(getResources().getColor(R.color.white));
				}
				// value is captured at bind time; notifyDataSetChanged rebinds the row, so the
				// next click sees the new flag.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(value){
							selectedCount--;
						}else{
							selectedCount++;
						}
						selectedMap.put(data.getId(), !value);
						mAdapter.notifyDataSetChanged();
						textview_delete.setText("删除("+selectedCount+")");
					}
				});
			}else{
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);
				// setClickable(false) follows because setting a click listener, even null, marks
				// the view clickable, and that would block the ListView's own item click.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			myView.name.setText(data.getName());
			// Placeholders stay when the item has no description; the play count is always shown
			// as zero.
			myView.desc.setText("无数据");
			myView.play_times.setText("0次");
			if (!TextUtils.isEmpty(data.getDesc())) {
				myView.desc.setText(data.getDesc());
			}
			// The stored score is divided by ten before display.
			myView.score.setText(data.getScore() / 10 + "");

			LayoutParams lp = myView.poster.getLayoutParams();
			// colorCount grows on every bind of a type 1 row, so the eight COLORS cycle in bind
			// order, not by position.
			if (data.getType() == 1) {
				myView.poster.setBackgroundColor(COLORS
						[colorCount++ % COLORS.length]);
				myView.poster.setScaleType(ScaleType.CENTER_INSIDE);
			} else {
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ScaleType.CENTER_CROP);
			}
			// Width comes from the display density. Example: at density 2.0, types 1 and 2 get
			// (int)(180 / 1.215) = 148 px, and other types get (int)(180 / 0.7857) = 229 px.
			if (data.getType() == 2 || data.getType() == 1) {
				lp.width = (int) (90
						* myView.poster.getResources().getDisplayMetrics().density / 1.215);
			} else {
				lp.width = (int) (90
						* myView.poster.getResources().getDisplayMetrics().density / 0.7857);
			}
			myView.poster.setLayoutParams(lp);
			if (data.getPosterList() != null
					&& !TextUtils.isEmpty(data.getPosterList().getPostUrl())) {
				SharedImageFetcher.getSharedFetcher(
						myView.poster.getContext()).loadImage(
						data.getPosterList().getPostUrl(), myView.poster);
			}
			
			
			// A new row is registered with the swipe item manager, and a reused row is rebound to
			// its new position so its open state follows the position.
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

		/**
		 * Row view holder, also acting as click listener for the row's delete button; data and
		 * position are refreshed on every bind.
		 */
		class MyView implements OnClickListener {
			SwipeLayout swipeLayout;
			TextView checkBox;
			ImageView poster;
			TextView name;
			TextView desc;
			TextView play_times;
			TextView play_icon;
			TextView score;

			FavoriteListItem data;
			int position;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					// 收起条目后删除
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(
							swipeLayout, LayoutParams.FILL_PARENT, 0);
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							// The item is dropped from the adapter and from favoriteList right
							// away, before the server answers; cancel with refresh true then
							// reloads the list.
							mAdapter.remove(data);
							favoriteList.remove(data);
							
							cancel(data.getId(), true);
						}
					});
					// Closing the swipe without animation, then running a 50 ms collapse, removes
					// the row only after it has shrunk.
					anim.setDuration(50);
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;
				}
			}
		}
	}
	
	/**
	 * Color values passed to setBackgroundColor for type 1 posters, picked in turn by colorCount.
	 */
	private final int[] COLORS = new int[] { -1141205, -7554740, -3309905,
			-11421721, -3239956, -11748941, -1072207, -2051762 };
}
