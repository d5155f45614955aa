/*
 * Builds the video-on-demand home page. It has a tab strip and a drag-sortable grid of program
 * types, plus one long list that stacks a looping top-recommendation pager, a watch-history pager
 * and one program section per type. Loading is a chain of network calls started from onResume: the
 * type tree is fetched only when the application holds none, then the top recommendations, then
 * showData builds the views and fires one history request and one program request per section.
 * JSONApiHelper callbacks write straight into shared fields (mTypeChildren, topList, adapterList,
 * historyPager), so showData runs only once both mTypeChildren and topList are set.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.HorizontalListView;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.HistoryListObject.HistoryListItem;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.media.ProgramActivity;
import com.melsadex.join.homed.mobile.dezhou.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;
import com.melsadex.join.homed.mobile.dezhou.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class HomeVodFragment extends BaseFragment {

	/**
	 * Tab strip of type names; its adapter is rebuilt from mTypeChildren's children each time
	 * showData runs or the grid order changes.
	 */
	HorizontalListView horizontalListView;
	/**
	 * Grid of the same types; a long press starts drag mode and a drop ends it.
	 */
	DynamicGridView mGridView;
	/**
	 * One bucket adapter per type section, filled asynchronously by getRecommendData; entry i
	 * belongs to the type at index i of adapterTypes.
	 */
	List<MyAdapter> adapterList;
	// The types of adapterList's sections, in the order their headers were built
	List<TypeChildren> adapterTypes;
	EditText searchEdit;
	HFreeListView mListView;
	MergeAdapter mAdapter;
	/**
	 * Pager for the history section; it is created inside showData, so getHistory is only called
	 * after showData has built the list.
	 */
	ViewPager historyPager;
	/**
	 * Retry text shown when loading fails; tapping it restarts the whole load chain from
	 * getTypeData.
	 */
	TextView reflashView;
	/**
	 * Top recommendations; null means not yet loaded, which makes onResume and getTypeData call
	 * getTopData instead of showData.
	 */
	List<RecommendInfo> topList = null;
	/**
	 * VOD branch of the shared type tree; grid drags reorder its child list in place, so tab, grid
	 * and click positions all index this same list.
	 */
	TypeChildren mTypeChildren = null;
	/**
	 * Container of the grid, toggled by the switch button and hidden when the list is touched.
	 */
	View gridviewHold;
	

	 /**
	  * Background colors for grid cells, picked by position modulo the 11 entries, so position 12
	  * gets the second color.
	  */
	 public static String[] COLORS = {
		"#E7507B",
		"#F26C60",
		"#7687F1",
		"#FBA405",
		"#58B2D4",
		"#F28300",
		"#65CCED",
		"#65CCED",
		"#69BA53",
		"#b16b37",
	    "#C74B91"
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_vod, container,false);
		initUI(v);
		return v;
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		// With no type tree on the application the whole chain starts from the network; otherwise
		// the stored tree is reused and only missing top recommendations are fetched.
		if(MobileApplication.sApp.root == null)
			getTypeData();
		else{
			mTypeChildren = MobileApplication.getTypeChildren(Config.TYPE_VOD);
			if(topList == null)
				getTopData();
			else
				showData();
		}
		super.onResume();
	}

	OnClickListener mListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toggle_menu:
				((MainActivity)getActivity()).toggleMenu();
				break;
			case R.id.title_right:
				Intent history = new Intent(getActivity(), MyHomeActivity.class);
				history.putExtra("type", MyHomeActivity.Fragment_HistoryList);
				startActivity(history);
				break;
			case R.id.textview_switch:
				// Flips the grid container between VISIBLE and GONE; nothing else changes.
				int visi = (gridviewHold.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
				gridviewHold.setVisibility(visi);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Only looks up views and wires listeners; no data is shown until showData runs from
	 * onResume's chain.
	 */
	private void initUI(View v){
		
		horizontalListView = (HorizontalListView) v
				.findViewById(R.id.HorizontalListView);

		mGridView = (DynamicGridView) v.findViewById(R.id.drag_grid_view);
		Icon.applyTypeface((TextView)v.findViewById(R.id.icon));
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridviewHold = v.findViewById(R.id.gridview_hold);
		
		mListView = (HFreeListView) v.findViewById(R.id.listView);

		ImageView text_left = (ImageView) v.findViewById(R.id.toggle_menu);
		
		TextView text_right = (TextView) v.findViewById(R.id.title_right);
		Icon.applyTypeface(text_right);
		
		TextView search_icon = (TextView) v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);
		
		TextView text_switch = (TextView) v.findViewById(R.id.textview_switch);
		Icon.applyTypeface(text_switch);
		
		text_left.setOnClickListener(mListener);
		text_right.setOnClickListener(mListener);
		text_switch.setOnClickListener(mListener);
		searchEdit = (EditText) v.findViewById(R.id.toolbar_editText);

		reflashView = (TextView)v. findViewById(R.id.reflash);

		initListener();
	}
	
	private void initListener(){
		
		// Returning true consumes every touch, so the field never takes focus or opens a keyboard;
		// lifting the finger opens SearchActivity instead.
		searchEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
		
		reflashView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTypeData();
			}
		});
		// Hides the grid as soon as a finger goes down on the list; returning false leaves the
		// event to the list so scrolling and item taps still work.
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if(gridviewHold.getVisibility() == View.VISIBLE)
						gridviewHold.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
		
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes mTypeChildren's children directly, which matches because
				// the tab adapter is built from that same list and rebuilt after every drag.
				TypeChildren item = mTypeChildren.getChildren().get(position);
				Intent intent = new Intent(getActivity(),
						ProgramActivity.class);
				intent.putExtra("type", ProgramActivity.PROGRAM_VIDEO); // 进入节目列表
				intent.putExtra("label", item);
				startActivity(intent);
			}
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters the grid's edit mode at the pressed cell, making it
                // draggable.
                mGridView.startEditMode(position);
                return true;
            }
        });
		
		  mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
	            @Override
	            public void onActionDrop() {
	            	// Edit mode ends on every drop, so each long press allows one drag.
	            	mGridView.stopEditMode();
	            }
	        });

	        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
	            @Override
	            public void onDragStarted(int position) {
					
	            }


				@Override
	            public void onDragPositionsChanged(int oldPosition, int newPosition) {
					
					// keep the type order in sync with the dragged grid and refresh the tab strip
					TypeChildren item = mTypeChildren.getChildren().remove(oldPosition);
					mTypeChildren.getChildren().add(newPosition, item);
					horizontalListView.setAdapter(new HorizontalListViewAdapter(HomeVodFragment.this.getActivity(),mTypeChildren.getChildren()));

				}
	        });
		
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same lookup as the tab strip; the shared list holds the grid's current order, so
				// the tapped cell and the launched type agree.
				TypeChildren item = mTypeChildren.getChildren().get(position);
				Intent intent = new Intent(getActivity(),
						ProgramActivity.class);
				intent.putExtra("type", ProgramActivity.PROGRAM_VIDEO); // 进入节目列表
				intent.putExtra("label", item);
				startActivity(intent);
			
			}
		});
	}

	/**
	 * Needs mTypeChildren and topList set. Fills tab strip and grid, hides the retry view, builds
	 * the merged list once per list view, then requests history and every section's programs on
	 * each call.
	 */
	private void showData() {
		
		horizontalListView.setAdapter(new HorizontalListViewAdapter(getActivity(), mTypeChildren.getChildren()));
		
		mGridView.setAdapter(new GridViewAdapter(getActivity(), mTypeChildren.getChildren(), 4));
		if(reflashView.getVisibility() == View.VISIBLE){
			reflashView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		
		// A recreated fragment view brings a new mListView with no adapter, so the merged list is
		// built again; otherwise the existing sections are kept and only refreshed.
		if(mAdapter == null || mListView.getAdapter() == null){
			mAdapter = new MergeAdapter();
			View pView =  LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.home_viewpager_indicator, mListView, false);
			ViewPager pager = (ViewPager) pView.findViewById(R.id.pager);
			pager.setAdapter(new PAdapter(topList));
			CirclePageIndicator indicator = (CirclePageIndicator) pView.findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			// The merged list shows views and adapters in the order they are added: top pager,
			// history header, history pager, then a header and a program section for each type.
			mAdapter.addView(pView);
			// A null type makes this header's more link open the history list instead of a program
			// list.
			addHeader("继续观看", mAdapter, null);
			
			View hView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.home_viewpager_indicator, mListView, false);
			historyPager = (ViewPager) hView.findViewById(R.id.pager);
			CirclePageIndicator hIndicator = (CirclePageIndicator) hView.findViewById(R.id.indicator);
			// Only the top pager gets a page indicator; the history row shows none.
			hIndicator.setVisibility(View.GONE);
			mAdapter.addView(hView);
			
			int size = mTypeChildren.getChildren().size();

			adapterList = new ArrayList<MyAdapter>();
			// Copied so later grid drags, which reorder mTypeChildren's list in place, do not
			// change which label each section is requested with.
			adapterTypes = new ArrayList<TypeChildren>(mTypeChildren.getChildren());
			for(int i=0; i<size; i++){
				addHeader(mTypeChildren.getChildren().get(i).getName(), mAdapter, mTypeChildren.getChildren().get(i));
				// Each section starts empty and is filled when its getRecommendData response
				// arrives.
				MyAdapter tempAdapter = new MyAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>());
				adapterList.add(tempAdapter);
				mAdapter.addAdapter(tempAdapter);
			}
			
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
		// Runs on every showData, also when the list was kept, so history and section contents are
		// re-requested on each resume.
		getHistory();
		int size = adapterList.size();
		for(int i=0; i<size; i++){
			// Section i is requested with its own type's id; after getTypeData the first section
			// is the inserted hot type.
			getRecommendData(adapterTypes.get(i).getId(), adapterList.get(i));
		}
	
	}
	private void getTypeData() {
		String url = "http://api.tvservice.example:13160/homed/programtype/get_list";
		RequestParams params = new RequestParams();
		// Label 0 asks for the type tree; only the first root node of the response is used.
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						// A null response means the request failed; the retry view lets the user
						// start again.
						if (content == null) {
							
							reflashView.setVisibility(View.VISIBLE);
							return;
						}

						Gson gson = new GsonBuilder().create();
						TypeListObject typeTree = gson.fromJson(content,
								TypeListObject.class);

						// An empty or missing type list leaves every field unchanged and nothing
						// is shown.
						if (typeTree != null
								&& typeTree.getType_list() != null
								&& typeTree.getType_list().size() > 0) {
							TypeChildren root = typeTree.getType_list().get(0);
							// application types are not shown on the VOD page
							List<TypeChildren> temp = new ArrayList<TypeChildren>();
							for(TypeChildren children:root.getChildren()){
								if(children.getId() == Config.TYPE_APPLICATION)
									temp.add(children);
							}
							// Matches are collected first and removed after the loop, since
							// removing from a list while a for-each loop walks it throws
							// ConcurrentModificationException.
							root.getChildren().removeAll(temp);
							// Stored on the application so a later onResume skips this request.
							MobileApplication.sApp.root = root;
							mTypeChildren = MobileApplication
									.getTypeChildren(Config.TYPE_VOD);
							TypeChildren hotVod = new TypeListObject.TypeChildren();
							hotVod.setId(Config.TYPE_HOT);
							hotVod.setChildren(null);
							hotVod.setDesc("终端添加");
							hotVod.setOriginal_name("热播");
							hotVod.setName("热播");
							// Inserted at index 0, so the hot entry is the first tab, the first
							// grid cell and the first program section, and its id TYPE_HOT is sent
							// as that section's label.
							mTypeChildren.getChildren().add(0, hotVod);
							// Same branch as onResume: fetch the top list once, otherwise build
							// directly.
							if (topList == null)
								getTopData();
							else
								showData();

						}

					}

				});

	}
	private void getTopData() {
		String url = "http://api.tvservice.example:13160/recommend/get_top_recommend";

		RequestParams params = new RequestParams();
		params.put("label", "102");
		// Asks for six top recommendations; the size parameters are fixed width-by-height strings.
		params.put("num", "6");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "640x338");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");
		params.put("accesstoken", Config.access_token);

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						if (content == null) {
							return;
						}

						Gson gson = new GsonBuilder().create();
						RecommendData response = gson.fromJson(content,
								RecommendData.class);
						if (response.getRecommendList() != null) {
							// Only the recommendation list named "2" feeds the top pager; once
							// topList is non-null, later resumes skip this request.
							topList = response.getFirstListByName("2");
							showData();
						} else {
							// Without a recommendation list nothing is built: the list hides and
							// the retry view appears.
							reflashView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}

					}

				});

	}
	
	/**
	 * Requests the first page with pagenum 6 and sortby 2 for one type label, then hands the items
	 * to that section's adapter, which groups them in buckets of three.
	 */
	private void getRecommendData(int label, final MyAdapter adapter) {
		String url = "http://api.tvservice.example:13160/homed/program/get_list";
		RequestParams req = new RequestParams();
		req.put("sdsize", "162x138");
		req.put("hdsize", "232x138");
		req.put("vodsize", "142x172");
		req.put("chnlsize", "90x90");
		req.put("appsize", "142x172");
		req.put("musicsize", "142x172");
		req.put("pageidx", "1");
		req.put("pagenum", "6");
		req.put("label", ("" + label));
		req.put("sortby", "2");
		req.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, req,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// Null content is ignored, so a failed section keeps its previous items.
						if (content == null) {
							return;
						}
						Gson gson = new GsonBuilder().create();
						ProgramListObject response = gson.fromJson(content,
								ProgramListObject.class);
						if (response != null && response.getList() != null) {

							// setItems replaces the section's items; the callback keeps a
							// reference to the adapter it was started for.
							adapter.setItems(response.getList());
						}
					}

				});
	}
	
	private void getHistory() {
		String url = "http://api.tvservice.example:13160/history/get_list";

		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		// Fetches the first page of history with pagenum 6.
		params.put("pageidx", "1");
		params.put("pagenum", "6");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						if (content == null) {
							return;
						}

						Gson gson = new GsonBuilder().create();
						HistoryListObject response = gson.fromJson(content,
								HistoryListObject.class);
						// A missing history list hides the pager; otherwise the pager is shown
						// again and given a fresh adapter each time.
						if (response.getHistoryList() != null) {
							if(historyPager.getVisibility() == View.GONE)
								historyPager.setVisibility(View.VISIBLE);
							historyPager.setAdapter(new HistoryAdapter(response
									.getHistoryList()));
						}else
							historyPager.setVisibility(View.GONE);

					}

				});

	}
	
	 
	 /**
	  * Looping banner of top recommendations: the count is Integer.MAX_VALUE and each position
	  * maps onto the real list by modulo.
	  */
	 class PAdapter extends LoopPagerAdapter implements OnClickListener  {
			private List<RecommendInfo> mRecommendList = new ArrayList<RecommendInfo>();
			public PAdapter(List<RecommendInfo> list){
				mRecommendList = list;
			}
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.list_item_viewpager, container, false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView textView = (TextView) view.findViewById(R.id.name);
			// A null or empty list shows a placeholder page instead of an item.
			if(mRecommendList != null&&mRecommendList.size()>0){
				// With six items, position 13 gives 13 % 6 = 1, the second item.
				RecommendInfo currentElement = mRecommendList.get(position%mRecommendList .size());
				if(!TextUtils.isEmpty(currentElement.getPoster_list().getPostUrl()))
					SharedImageFetcher.getSharedFetcher(img.getContext()).loadImage(currentElement.getPoster_list().getPostUrl(), img);
				textView.setText(currentElement.getName());
				view.setTag(currentElement);
				view.setOnClickListener(this);
				container.addView(view, 0);
			}else {
				// The placeholder gets no tag or click listener, so onClick only ever sees pages
				// that carry a real item.
				textView.setText("正在加载");
				container.addView(view, 0);
			}
			return view;
		}
		
		@Override
		public void onClick(View v) {
			RecommendInfo item = (RecommendInfo) v.getTag();
			Intent intent = new Intent(getActivity(), VideoView_Movie.class);
			intent.putExtra("type", VideoView_Movie.TYPE_MOIVE_SERRIES);
			intent.putExtra("series_id", item.getSeries_id());
			// vodid is added only when the item's id differs from its series id; otherwise just
			// the series id is sent.
			if(!item.getSeries_id().equals(item.getId()))
				intent.putExtra("vodid", item.getId());
			startActivity(intent);
			
		}

		@Override
		public int getRealCount() {
			return mRecommendList.size();
		}

	}
	
	/**
	 * Builds a section header, adds it to the merged adapter and returns it; the more link's
	 * target depends on whether type is null.
	 */
	private View addHeader(String name, MergeAdapter adapter, final TypeChildren type){
		 
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View hView = inflater.inflate(R.layout.home_header, mListView, false);
		TextView nameT = (TextView) hView.findViewById(R.id.name);
		nameT.setText(name);
		TextView moreT = (TextView) hView.findViewById(R.id.more);
		moreT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type == null){
					Intent history = new Intent(getActivity(),
							MyHomeActivity.class);
					history.putExtra("type", MyHomeActivity.Fragment_HistoryList);
					startActivity(history);
				}else {
					Intent intent = new Intent(getActivity(),
							ProgramActivity.class);
					intent.putExtra("type", ProgramActivity.PROGRAM_VIDEO); // 进入节目列表
					intent.putExtra("label", type);
					startActivity(intent);
					
				}
				}
		});
		adapter.addView(hView);
		return hView;
	}
	
	class HorizontalListViewAdapter extends ArrayAdapter<TypeChildren> {

		public HorizontalListViewAdapter(Context context,
				List<TypeChildren> objects) {
			// Resource id 0 is passed because getView inflates its own layout.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; only the text is set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.horizontal_textview, parent, false);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.textview);
			textView.setText(getItem(position).getName());
			return convertView;
		}
	}

	
	public class GridViewAdapter extends BaseDynamicGridAdapter<TypeChildren> {

		public GridViewAdapter(Context context, List<TypeChildren> items,
				int columnCount) {
			super(context, items, columnCount);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_item_typeorder, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.textview);
			// Color depends on the cell position, not on the type in it.
			textView.setBackgroundColor(Color.parseColor(COLORS[position % COLORS.length]));
			textView.setText(getItem(position).getName());
			return convertView;
		}
	}
	
	/**
	 * Pager of watch-history entries; unlike PAdapter it is finite, one page per entry.
	 */
	class HistoryAdapter extends PagerAdapter implements OnClickListener {
		private List<HistoryListItem> historyList = new ArrayList<HistoryListItem>();

		public HistoryAdapter(List<HistoryListItem> list) {
			historyList = list;
		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes a third of the pager width, so three entries show side by side.
			return 0.33333334f;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.grid_item_recommend, container, false);
			RatioImageView imageView = (RatioImageView) view.findViewById(R.id.img);
			imageView.setImageDrawable(null);
			
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView title = (TextView) view.findViewById(R.id.title);
			
			HistoryListItem currentElement = historyList.get(position);
			if(!TextUtils.isEmpty(currentElement.getPosterList().getPostUrl()))
				SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(
					currentElement.getPosterList().getPostUrl(), imageView);
			name.setText(currentElement.getName());
			// The entry's offtime is passed to TimeHelper.getHourFromSecond for the watched-to
			// text.
			title.setText("观看至 "+TimeHelper.getHourFromSecond(currentElement.getOfftime()));
			
			view.setTag(currentElement);
			view.setOnClickListener(this);
			container.addView(view, 0);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Final so the event-info callback below can still read it after onClick returns.
			final HistoryListItem item = (HistoryListItem) v.getTag();
			// Type 2 opens the player directly with its stored type; type 4 first needs a series
			// id from the event-info request; any other type does nothing.
			if(item.getType() == 2){
				Intent intent = new Intent(getActivity(), VideoView_Movie.class);
				intent.putExtra("type", item.getType());
				intent.putExtra("vodid", item.getId());
				intent.putExtra("offtime", item.getOfftime());
				startActivity(intent);
			}
			if(item.getType() == 4){
				// 发送请求
				String url = "http://api.tvservice.example:13160/media/event/get_info";
				// Parameters go into the query string by hand, so null is passed as the params
				// object.
				url += "?" + "accesstoken" + "=" + Config.access_token+ "&"+ "eventid" + "=" + item.getId()+"&"+"deviceid"+"="+ Config.deviceid;
				JSONApiHelper.callJSONAPI(MobileApplication.sApp,
						JSONApiHelper.CallbackType.ForceUpdate, url, null,
						new JSONApiHelper.StringResponseListener() {
							@Override
							public void onResponse(String content) {
					
									// A null response drops the tap without any feedback.
									if (content != null) {
										Gson gson = new Gson();
										EventDetail detail = gson.fromJson(content,
												EventDetail.class);

										Intent intent = new Intent(getActivity(),
												VideoView_Movie.class);
										intent.putExtra("vodid",
												item.getId());
										intent.putExtra("offtime",
												item.getOfftime());
										intent.putExtra("series_id",
												detail.getSeries_id());
										// These entries are sent to the player with type 3 rather
										// than their own type 4.
										intent.putExtra("type",
												3);

										startActivity(intent);
									}

								}
						});
			}
			
		}
	}
	
	/**
	 * Program section adapter: items are shown in buckets of three, each with a poster, name and
	 * play count.
	 */
	class MyAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements OnClickListener{


		public MyAdapter(Activity ctx, List<ProgramListItem> items) {
			super(ctx);
			setBucketSize(3);
			setItems(items);
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				ProgramListItem currentElement, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend,parent,false);
			}
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			// Views are reused, so the old poster is cleared before the new one loads; otherwise a
			// recycled cell would show the previous image until loading finishes.
			imageView.setImageDrawable(null);
			imageView.setBackgroundResource(R.drawable.bg_item);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// Background, crop mode and the 1.215 ratio are set on every bind, so reused views
			// carry the same look.
			imageView.setRatio(1.215f);
			if(currentElement.getPoster_list().getPostUrl()!=null)
				SharedImageFetcher.getSharedFetcher( imageView.getContext()).loadImage(currentElement.getPoster_list().getPostUrl(),  imageView);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			Icon.applyTypeface(icon);
			name.setText(currentElement.getName());
			icon.setVisibility(View.VISIBLE);
			// Shows the play count followed by a count suffix.
			title.setText(currentElement.getTimes()+"次");
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			
			return convertView;
		}

	

		@Override
		public void onClick(View v) {
			ProgramListItem item = (ProgramListItem) v.getTag();
			Intent intent = new Intent(getActivity(), VideoView_Movie.class);
			intent.putExtra("type", VideoView_Movie.TYPE_MOIVE_SERRIES);
			intent.putExtra("series_id", item.getSeries_id());
			// Same launch rule as the top pager: vodid only when the id differs from the series
			// id.
			if(!item.getSeries_id().equals(item.getId()))
				intent.putExtra("vodid", item.getId());
			startActivity(intent);
			
		}
		
	

	}
	
}
