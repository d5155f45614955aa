/*
 * Shows a paged, filterable and sortable list of programs for one type node that the caller passes
 * in. createFragment stores the node in the arguments, and onCreateView reads it back and builds
 * the sort tabs and the filter rows. On the first onResume, showData wraps a ProgramAdapter in a
 * ProgramEndlessAdapter. Its cacheInBackground pulls pages through getData or getHotData, and
 * appendCachedData adds them to the list. Sort clicks and filter clicks change currentSort or
 * selectList and call showData(2), which clears the list and restarts paging from page 1.
 * labelString is set by the fetch methods and read again by ProgramAdapter's play-count refresh.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.EndlessAdapter;
import cn.melsadex.android.widget.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment {
	public static String TAG = VideoFragment.class.getSimpleName();
	public static int COLORS[] = { -1141205, -7554740, -3309905, -11421721, -3239956, -11748941, -1072207, -2051762 };
	TypeListObject.TypeChildren mTypeTreeItem;
	ListView mListView;
	GridView mGridView;
	View filter_hold;
	ProgramAdapter pAdapter;
	GridAdapter gAdapter;
	List<TextView> textviewList;
	/**
	 * Index of the selected sort tab, also sent as the sortby value; 2 starts with the third tab
	 * selected.
	 */
	int currentSort = 2;
	/**
	 * Label parameter of the most recent list request, overwritten by getData and getHotData and
	 * reused by the play-count search in ProgramAdapter.
	 */
	String labelString = "";
	// Selected label id per filter row; -1 means "all"
	List<Integer> selectList;
	/**
	 * The node travels as a serializable argument so onCreateView can read it with getArguments.
	 */
	public static VideoFragment createFragment(TypeListObject.TypeChildren type) {
		VideoFragment fragment = new VideoFragment();
		Bundle b = new Bundle();
		b.putSerializable("type", type);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTypeTreeItem = (TypeListObject.TypeChildren) getArguments().getSerializable("type");
		View root = inflater.inflate(R.layout.fragment_video, container, false);
		initUI(root);
		return root;
	}

	@Override
	public void onResume(){
		// On the first call this builds the adapters and starts loading. Later calls only redraw
		// the list, so the row whose id matches ProgramActivity.selectedID fetches its play count
		// again after the player returns.
		showData(1);
		super.onResume();
	}
	public void initUI(View root) {
		TextView back = (TextView) root.findViewById(R.id.title_left);
		Icon.applyTypeface(back);
		TextView filter = (TextView) root.findViewById(R.id.title_right);

		((TextView) root.findViewById(R.id.title_center)).setText(mTypeTreeItem.getName());

		mListView = (ListView) root.findViewById(R.id.video_listView);
		mGridView = (GridView) root.findViewById(R.id.gridview);
		filter_hold = root.findViewById(R.id.filter_hold);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The sort_categories array must hold at least five names, because each of the five tabs
		// takes names[i].
		String[] names = getResources().getStringArray(R.array.sort_categories);
		textviewList = new ArrayList<TextView>();
		textviewList.add((TextView) root.findViewById(R.id.sort0));
		textviewList.add((TextView) root.findViewById(R.id.sort1));
		textviewList.add((TextView) root.findViewById(R.id.sort2));
		textviewList.add((TextView) root.findViewById(R.id.sort3));
		textviewList.add((TextView) root.findViewById(R.id.sort4));
		for (int i = 0; i < textviewList.size(); i++) {
			textviewList.get(i).setOnClickListener(sortListener);
			textviewList.get(i).setText(names[i]);
			textviewList.get(i).setSelected(false);
		}
		// Only the tab at currentSort is marked, so after a rebuild the earlier choice stays
		// shown.
		textviewList.get(currentSort).setSelected(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the filter panel between GONE and VISIBLE.
				int visible = View.GONE;
				if (filter_hold.getVisibility() == View.GONE)
					visible = View.VISIBLE;
				filter_hold.setVisibility(visible);
			}
		});
		initGridView();
	}
	/**
	 * Builds one filter row per group. Row 0 is a synthetic node with this type's id and name, and
	 * its children are the leaf children. Each child that has children of its own becomes a
	 * further row. For example, children A (leaf), B (with sub-labels) and C (leaf) give rows
	 * [self{A, C}, B]. selectList gets one -1 ("all") per row. With no children it returns early
	 * and selectList stays null, which getData allows for.
	 */
	private void initGridView() {
		if(mTypeTreeItem.getChildren() ==null)
			return;
		List<TypeListObject.TypeChildren> childList = new ArrayList<TypeListObject.TypeChildren>();
		selectList = new ArrayList<Integer>();
		List<TypeListObject.TypeChildren> childList0 = new ArrayList<TypeListObject.TypeChildren>();
		TypeListObject.TypeChildren child0 = new TypeListObject.TypeChildren();
		child0.setId(mTypeTreeItem.getId());
		child0.setName(mTypeTreeItem.getName());
		childList.add(child0);
		for (TypeListObject.TypeChildren item : mTypeTreeItem.getChildren()) {
			if (item.getChildren() != null && item.getChildren().size() != 0)
				childList.add(item);
			else
				childList0.add(item);
		}
		child0.setChildren(childList0);
		for (TypeListObject.TypeChildren children : childList) {
			selectList.add(-1);
		}
		// Reuses the existing grid adapter when one is attached and only swaps its rows.
		if (gAdapter == null || mGridView.getAdapter() == null) {
			mGridView.setAdapter(gAdapter = new GridAdapter(getActivity(), childList));
		} else
			gAdapter.setItems(childList);
	}
	/**
	 * Ignores a click on the current tab or an index outside the five tabs. Otherwise it moves the
	 * highlight and reloads the list from page 1 with the new sortby.
	 */
	private void switchTextView(int fromID, int toID) {
		if (fromID == toID || toID < 0 || toID >= textviewList.size())
			return;
		TextView fromTextView = textviewList.get(fromID);
		TextView toTextView = textviewList.get(toID);
		fromTextView.setSelected(false);
		toTextView.setSelected(true);
		currentSort = toID;
		showData(2);
	}
	/**
	 * Covers three cases. If no adapter is attached yet, it creates both adapters, and attaching
	 * them starts loading. showType 1 only redraws the loaded items. Any other value clears the
	 * items and restarts paging.
	 */
	private void showData(int showType) {
		if (endlessAdapter == null || mListView.getAdapter() == null) {
			pAdapter = new ProgramAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>());
			endlessAdapter = new ProgramEndlessAdapter(getActivity(), pAdapter, R.layout.push_textview);
			mListView.setAdapter(endlessAdapter);
		} else if (showType == 1) {
			pAdapter.notifyDataSetChanged();
		} else {
			endlessAdapter.resetData();
		}
	}
	/**
	 * True when at least one filter row has a label chosen instead of "all".
	 */
	private boolean isLabelSelected() {
		for(Integer integer:selectList){
			if(integer!=-1)
				return true;
		}
		return false;
	}
	/**
	 * Fetches one page of 30 programs for a 1-based page index. It blocks on the network, so it
	 * runs from cacheInBackground. It returns null when the response is empty, in which case the
	 * no-internet dialog is shown, and also when the call or the parse throws.
	 */
	private List<ProgramListObject.ProgramListItem> getData(int index) {
		labelString = "";
		// Chosen labels are joined with "|" in row order. For example, selectList [-1, 12, 7]
		// builds "|12|7", which becomes "12|7". With nothing chosen, the type's own id is sent
		// instead.
		if (selectList != null && isLabelSelected()) {
			for (int label : selectList) {
				if (label != -1)
					labelString += "|" + label;
			}
			// Drops the leading "|". At least one label was appended, because isLabelSelected
			// returned true.
			labelString = labelString.substring(1);
		} else {
			labelString = mTypeTreeItem.getId() + "";
		}
		List<ProgramListObject.ProgramListItem> list = null;
		String url = "http://slave.homed.example:13160/homed/program/get_list";
		RequestParams req = new RequestParams();
		req.put("sdsize", "162x138");
		req.put("hdsize", "232x138");
		req.put("vodsize", "142x172");
		req.put("chnlsize", "90x90");
		req.put("appsize", "142x172");
		req.put("musicsize", "142x172");

		req.put("pageidx", index + "");
		req.put("pagenum", "30");
		req.put("label", labelString);
		req.put("sortby", currentSort + "");
		req.put("accesstoken", Config.access_token);
		try {
			String content = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url, req);
			if (content != null) {
				Gson gson = new GsonBuilder().create();
				ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
				list = response.getList();
			} else {
				showNoInternetDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Loads the hot list as one request for 72 items: page 1, sortby 2 and the VOD type as label.
	 * The selected filters and currentSort are ignored. It also overwrites labelString, which the
	 * play-count search then uses.
	 */
	private List<ProgramListObject.ProgramListItem> getHotData() {
		List<ProgramListObject.ProgramListItem> list = null;

		String url = "http://slave.homed.example:13160/homed/program/get_list";
		labelString = Config.TYPE_VOD + "";
		RequestParams req = new RequestParams();
		req.put("sdsize", "162x138");
		req.put("hdsize", "232x138");
		req.put("vodsize", "142x172");
		req.put("chnlsize", "90x90");
		req.put("appsize", "142x172");
		req.put("musicsize", "142x172");

		req.put("pageidx", "1");
		req.put("pagenum", "72");
		req.put("label", labelString);
		req.put("sortby", "2");
		req.put("accesstoken", Config.access_token);
		try {
			String content = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url, req);
			if (content != null) {
				Gson gson = new GsonBuilder().create();
				ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
				list = response.getList();
			} else {
				showNoInternetDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Each row is one filter group, with an "all" chip and a horizontal strip of labels. Clicks
	 * write into selectList at the row position, and both adapters read it back to mark the
	 * selection.
	 */
	class GridAdapter extends BaseAdapter {
		public class ViewHolder {
			TextView parrentLabel;
			TextView allLabel;
			HorizontalListView horizontalListView;
			HorizontalListViewAdapter adapter;
		}

		List<TypeListObject.TypeChildren> mList;

		public GridAdapter(Context context, List<TypeListObject.TypeChildren> objects) {
			mList = new ArrayList<TypeListObject.TypeChildren>();
			mList = objects;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		public void setItems(List<TypeListObject.TypeChildren> objects) {
			mList = objects;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_vod_label2, parent, false);
				holder = new ViewHolder();
				holder.parrentLabel = (TextView) convertView.findViewById(R.id.label_parrent);
				holder.allLabel = (TextView) convertView.findViewById(R.id.label_all);
				holder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.HorizontalListView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TypeListObject.TypeChildren currentElement = mList.get(position);
			// The flag is cleared first because a recycled row may still carry the previous
			// group's state.
			holder.allLabel.setSelected(false);
			holder.parrentLabel.setText(currentElement.getName());

			if (-1 == selectList.get(position)) {
				holder.allLabel.setSelected(true);
			}

			// A recycled row may have shown a different group, so it gets a new label adapter when
			// its index differs. Otherwise a redraw is enough to move the highlight.
			if (holder.adapter == null || holder.adapter.index != position) {
				holder.adapter = new HorizontalListViewAdapter(getActivity(), currentElement.getChildren(), position);
				holder.horizontalListView.setAdapter(holder.adapter);
			} else
				holder.adapter.notifyDataSetChanged();

			// Resets this row to "all", reloads the list from page 1 and redraws the grid so the
			// chips show the new choice.
			holder.allLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectList.set(position, -1);
					showData(2);
					notifyDataSetChanged();
				}
			});

			holder.horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
					// Stores the clicked label's id for this row. HorizontalListViewAdapter marks
					// a label selected by comparing its id with this value.
					selectList.set(position, currentElement.getChildren().get(itemPosition).getId());
					showData(2);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}
	/**
	 * index is the row position in selectList whose value marks the selected label in this strip.
	 */
	class HorizontalListViewAdapter extends ArrayAdapter<TypeListObject.TypeChildren> {
		int index = -1;
		public HorizontalListViewAdapter(Context context, List<TypeListObject.TypeChildren> objects,int index) {
			super(context, 0, objects);
			this.index =index;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call, so no selected state carries over from another
			// label.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_title, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.textview);
			TypeListObject.TypeChildren currentElement = getItem(position);
			textView.setText(currentElement.getName());
			if(currentElement.getId() == selectList.get(index)){
				textView.setSelected(true);
			}
			return view;
		}

	}
	/**
	 * Maps each sort tab's view id to its tab index 0 to 4.
	 */
	View.OnClickListener sortListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sort0:
				switchTextView(currentSort, 0);
				break;
			case R.id.sort1:
				switchTextView(currentSort, 1);
				break;
			case R.id.sort2:
				switchTextView(currentSort, 2);
				break;
			case R.id.sort3:
				switchTextView(currentSort, 3);
				break;
			case R.id.sort4:
				switchTextView(currentSort, 4);
				break;
			default:
				break;
			}
		}
	};
	class ProgramAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
		public ProgramAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> items) {
			super(ctx);
			// Bucket size 3 puts three programs side by side in each list row.
			setBucketSize(3);
			this.setItems(items);
		}
		@Override
		protected View getBucketElement(View convertView, int position, final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
			}
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			// Clears the old drawable first, because a reused view would otherwise show the
			// previous program's poster until the new one loads.
			imageView.setImageDrawable(null);
			imageView.setBackgroundResource(R.drawable.bg_item);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setRatio(1.215f);
			if (currentElement.getPoster_list().getPostUrl() != null) {
				SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrl(), imageView);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			final TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			name.setText(currentElement.getName());
			icon.setVisibility(View.VISIBLE);
			// Refresh the play count of the last opened program
			if (!TextUtils.isEmpty(ProgramActivity.selectedID) && ProgramActivity.selectedID.equals(currentElement.getId())) {
				// A series with more than one episode is searched by name within labelString and
				// matched by series_id. A single video has its details fetched by id. Either
				// answer updates the visible count and the item, so later redraws show the new
				// count without another request.
				if (currentElement.getSeries_total() > 1) {
					System.out.println("labelString:" + labelString);
					String url = "http://slave.homed.example:13160/search/search_by_keyword";
					RequestParams params = new RequestParams();
					params.put("label", labelString);

					params.put("accesstoken", Config.access_token);
					params.put("keyword", currentElement.getName());
					params.put("pageidx", "1");
					params.put("pagenum", "100");
					params.put("matchingtype", "2");

					params.put("sdsize", "162x138");
					params.put("hdsize", "232x138");
					params.put("vodsize", "142x172");
					params.put("appsize", "142x172");
					params.put("chnlsize", "90x90");
					params.put("musicsize", "138x138");
					// ForceUpdate is used so the count is fetched again instead of being read from
					// a cached response.
					JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new GsonBuilder().create();
								SearchListObject response = gson.fromJson(content, SearchListObject.class);
								if (response.getList() != null)
									for (SearchListObject.SearchProgItem item : response.getList()) {
										if (item.getSeries_id().equals(currentElement.getSeries_id())) {
											title.setText(item.getTimes() + "次");
											currentElement.setTimes(item.getTimes());
											break;
										}
									}
							}
						}
					});
				} else {
					String url = "http://slave.homed.example:13160/media/video/get_info?accesstoken=" + Config.access_token + "&videoid=" + currentElement.getId() + "&verifycode="
							+ Config.deviceid;
					JSONApiHelper.callJSONAPI(VideoFragment.this.getActivity(), JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new Gson();
								VideoDetail mVideo = gson.fromJson(content, VideoDetail.class);
								title.setText(mVideo.getTimes() + "次");
								currentElement.setTimes(mVideo.getTimes());
							}
						}
					});
				}
			} else {
				// Rows other than the last opened program show the count already held by the item.
				title.setText(currentElement.getTimes() + "次");
			}
			// The tag carries the item so onClick can read it from the clicked view.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}
		@Override
		public void onClick(View v) {
			// Records the opened id so the next onResume refreshes this item's play count. vodid
			// is added only when the episode id differs from its series id.
			ProgramListObject.ProgramListItem data = (ProgramListObject.ProgramListItem) v.getTag();
			ProgramActivity.selectedID = data.getId();
			Intent intent = new Intent(VideoFragment.this.getActivity(), VideoView_Movie.class);
			intent.putExtra("type", VideoView_Movie.TYPE_MOIVE_SERRIES);
			intent.putExtra("series_id", data.getSeries_id());
			if (!data.getSeries_id().equals(data.getId()))
				intent.putExtra("vodid", data.getId());
			VideoFragment.this.startActivity(intent);
		}

	}
	ProgramEndlessAdapter endlessAdapter = null;
	class ProgramEndlessAdapter extends EndlessAdapter {
		/**
		 * Next 1-based page to request. The post-increment in cacheInBackground moves it forward
		 * after each load, and resetData sets it back to 1.
		 */
		int index = 1;

		public void setIndex(int index) {
			this.index = index;
		}
		List<ProgramListObject.ProgramListItem> tempList;
		public ProgramEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			System.out.println("-----------------s----cacheInBackground");
			if (mTypeTreeItem.getId() == Config.TYPE_HOT)
				tempList = getHotData();
			else {
				tempList = getData(index++);
				if (tempList == null || tempList.size() == 0)
					return false;
				else
					return true;
			}
			// The hot list is loaded in a single request
			return false;
		}

		@Override
		protected void appendCachedData() {
			// Null or empty results add nothing, which also covers a fetch that returned null.
			if (tempList != null && tempList.size() > 0) {
				System.out.println("-----appendCachedData");
				((ProgramAdapter) getWrappedAdapter()).addItems(tempList);
				((ProgramAdapter) getWrappedAdapter()).notifyDataSetChanged();
				// The hot list stops appending once 72 items are shown, the same size as its one
				// request.
				if (((ProgramAdapter) getWrappedAdapter()).getCount() >= 72&&mTypeTreeItem.getId() == Config.TYPE_HOT)
					stopAppending();
			}
		}

		/**
		 * Clears the loaded items, rewinds to page 1 and restarts appending, so cacheInBackground
		 * runs again with the current sort and labels.
		 */
		public void resetData() {
			((ProgramAdapter) getWrappedAdapter()).clear();
			setIndex(1);
			restartAppending();
		}
	}

}
