/*
 * Builds a look-back home screen with three parts: a horizontal strip of categories, a draggable
 * grid of the same categories, and a merged list made of a looping banner pager plus
 * recommendation sections for each category. The work runs as a chain of requests. onResume calls
 * getTypeData only when the app-wide type tree is missing, then getTopData fetches the banner
 * items, and showData builds the adapters and starts one getRecommendData request per section. The
 * strip, the grid, the headers and the click handlers all share the children list of
 * mTypeChildren, so reordering it in the grid changes what each of them indexes. A null reply from
 * getTypeData or getTopData shows the refresh view, and tapping it restarts the chain at
 * getTypeData.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.HorizontalListView;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.media.ProgramActivity;
import com.melsadex.join.homed.mobile.dezhou.widget.BucketMapAdapter;
import com.melsadex.join.homed.mobile.dezhou.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.dezhou.widget.HFreeListView;
import com.melsadex.join.homed.mobile.dezhou.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class HomeLookBackFragment extends BaseFragment {
	/**
	 * Grid cells take their background color by position modulo this array's length. With 11
	 * entries, position 12 gets index 1.
	 */
	public static String[] COLORS = { "#E7507B", "#F26C60", "#7687F1", "#FBA405", "#58B2D4", "#F28300", "#65CCED",
			"#65CCED", "#69BA53", "#b16b37", "#C74B91" };
	HFreeListView mListView;
	EditText searchEdit;
	MergeAdapter mAdapter;
	HorizontalListView horizontalListView;
	DynamicGridView mGridView;
	TextView reflashView;
	/**
	 * Banner items from getTopData. Null means they have not been fetched yet, and onResume uses
	 * that to decide between requesting them and just showing data.
	 */
	List<ProgramListObject.ProgramListItem> topList = null;
	/**
	 * The look-back node of the shared type tree. Its children list is reordered in place when a
	 * grid cell is dragged.
	 */
	TypeListObject.TypeChildren mTypeChildren = null;

	/**
	 * Container around the grid. The switch text shows or hides it, and any finger-down on the
	 * list hides it.
	 */
	View gridviewHold;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_lookback, container,
				false);
		initUI(v);
		return v;
	}

	

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onResume() {
			// Once the application object holds the type tree, only the look-back node is read
			// from it and the type request is skipped.
			if (MobileApplication.sApp.root == null) {
				getTypeData();
			} else {
				mTypeChildren = MobileApplication.getTypeChildren(Config.TYPE_LOOKBACK);
				// The banner is fetched only while topList is null. Later resumes go straight to
				// showData, which refreshes the list it already built.
				if (topList == null) {
					getTopData();
				} else {
					showData();
				}
			}
		super.onResume();
	}

	private void initUI(View v) {

		horizontalListView = (HorizontalListView) v
				.findViewById(R.id.HorizontalListView);
		mGridView = (DynamicGridView) v.findViewById(R.id.drag_grid_view);
		Icon.applyTypeface((TextView) v.findViewById(R.id.icon));
		// A transparent selector means pressed grid cells show no default highlight.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridviewHold = v.findViewById(R.id.gridview_hold);

		mListView = (HFreeListView) v.findViewById(R.id.listView);
		
		TextView text_left = (TextView)v.findViewById(R.id.title_left);
		Icon.applyTypeface(text_left);
		
		TextView text_right = (TextView)v.findViewById(R.id.title_right);
		Icon.applyTypeface(text_right);
		
		TextView search_icon = (TextView)v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);
		
		TextView text_switch = (TextView)v.findViewById(R.id.textview_switch);
		
		
		text_left.setOnClickListener(mListener);
		text_right.setOnClickListener(mListener);
		text_switch.setOnClickListener(mListener);
		
		searchEdit = (EditText) v.findViewById(R.id.toolbar_editText);
		reflashView = (TextView) v.findViewById(R.id.reflash);

		initListener();

	}
	
	/**
	 * One listener serves the three title-bar views and dispatches on the view id.
	 */
	View.OnClickListener mListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
				((MainActivity) getActivity()).toggleMenu();
				break;
			case R.id.title_right:
				Intent intent = new Intent(getActivity(), MyHomeActivity.class);
				intent.putExtra("type", MyHomeActivity.Fragment_HistoryList);
				startActivity(intent);
				break;
			case R.id.textview_switch:
				int targetVisibility = gridviewHold.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
				gridviewHold.setVisibility(targetVisibility);
				break;
			}			
		}
		
	};
	
	private void initListener() {
		
		// The field is never typed into here. Returning true consumes every touch, so the
		// EditText's own touch handling never runs, and lifting the finger opens SearchActivity.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}

		});

		reflashView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getTypeData();
			}

		});

		// Returning false leaves the list's scrolling untouched. The listener only hides the grid
		// on the first finger down.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if(gridviewHold.getVisibility() == View.VISIBLE){
						gridviewHold.setVisibility(View.GONE);
					}
					break;
				}
				return false;
			}

		});

		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the same children list the strip adapter was built from, so the
				// strip must be rebuilt after each reorder to stay in step.
				TypeListObject.TypeChildren item = mTypeChildren.getChildren()
						.get(position);
				Intent intent = new Intent(getActivity(),
						ProgramActivity.class);
				intent.putExtra("type", ProgramActivity.PROGRAM_LOOKBACK);
				intent.putExtra("label", item);
				startActivity(intent);
			}
		});

		// A long press starts drag editing on the pressed cell, and the drop listener below ends
		// it.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mGridView.startEditMode(position);
				return true;
			}
		});

		mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {

			@Override
			public void onActionDrop() {
				mGridView.stopEditMode();
			}
		});

		mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {

			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Moves the item with remove-then-insert. For example, children [A,B,C] moved from
				// 0 to 2 become [B,C] and then [B,C,A]. The strip then gets a new adapter so its
				// order matches.
				TypeListObject.TypeChildren item = mTypeChildren
						.getChildren().remove(oldPosition);
				mTypeChildren.getChildren().add(newPosition, item);
				horizontalListView
						.setAdapter(new HorizontalListViewAdapter(
								getActivity(), mTypeChildren
										.getChildren()));
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TypeListObject.TypeChildren item = mTypeChildren
						.getChildren().get(position);
				Intent intent = new Intent(getActivity(),
						ProgramActivity.class);
				intent.putExtra("type", ProgramActivity.PROGRAM_LOOKBACK);
				intent.putExtra("label", item);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requires mTypeChildren to be set; both callers assign it before reaching here.
	 */
	private void showData() {
		// A reply that arrives after the fragment has left its activity shows nothing.
		if (getActivity() == null)
			return;
		horizontalListView
				.setAdapter(new HorizontalListViewAdapter(getActivity(),
						mTypeChildren.getChildren()));
		mGridView.setAdapter(new GridViewAdapter(getActivity(), mTypeChildren
				.getChildren()));
		// Once data arrives, the list takes the refresh view's place again.
		if (reflashView.getVisibility() == View.VISIBLE) {
			reflashView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

		// The merged list is built once per view. Later calls just refresh it, so headers and
		// per-section requests are not added again on resume.
		if (mAdapter == null || mListView.getAdapter() == null) {
			mAdapter = new MergeAdapter();
			View pView = LayoutInflater.from(MobileApplication.sApp).inflate(
					R.layout.home_viewpager_indicator, mListView, false);
			ViewPager pager = (ViewPager) pView.findViewById(R.id.pager);
			// With no banner items, the pager gets an empty list and shows a single loading
			// placeholder page.
			if (topList == null) {
				topList = new ArrayList<ProgramListObject.ProgramListItem>();
			}
			pager.setAdapter(new PAdapter(topList));

			CirclePageIndicator indicator = (CirclePageIndicator) pView
					.findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			mAdapter.addView(pView);
			
			// The first section is the look-back node itself. Each header is followed by an
			// adapter that starts empty and fills when its own request returns.
			addHeader(mTypeChildren.getName(), mAdapter,
					mTypeChildren);
			MyAdapter lookbackAdapter = new MyAdapter(getActivity(),
					new ArrayList<List<RecommendData.RecommendInfo>>());
			mAdapter.addAdapter(lookbackAdapter);
			// Requests run concurrently. Each reply fills only the adapter it captured, so the
			// order in which replies arrive does not matter.
			getRecommendData(mTypeChildren.getId(), lookbackAdapter);
			
			// At most five child sections are added. With 8 children the list holds 6 sections;
			// with 2 it holds 3.
			int size = Math.min(5, mTypeChildren.getChildren().size());
			for (int i = 0; i < size; i++) {
				addHeader(mTypeChildren.getChildren().get(i).getName(),
						mAdapter,
						mTypeChildren.getChildren().get(i));
				MyAdapter myAdapter = new MyAdapter(getActivity(),
						new ArrayList<List<RecommendData.RecommendInfo>>());
				mAdapter.addAdapter(myAdapter);
				getRecommendData(mTypeChildren.getChildren().get(i).getId(),
						myAdapter);
			}
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the whole type tree and takes its first top-level node as root. It strips children
	 * whose id is TYPE_APPLICATION, stores the root on the application object, then continues the
	 * chain.
	 */
	private void getTypeData() {
		String url = "http://homed.example:13160/homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject typeTree = gson.fromJson(content,
									TypeListObject.class);
							if (typeTree != null && typeTree.getType_list() != null
									&& typeTree.getType_list().size() > 0) {
								TypeListObject.TypeChildren root = typeTree
										.getType_list().get(0);
								// Matches are collected first and removed afterwards, because
								// removing during the for-each loop would throw
								// ConcurrentModificationException.
								List<TypeListObject.TypeChildren> temp = new ArrayList<TypeListObject.TypeChildren>();
								for (TypeListObject.TypeChildren children : root
										.getChildren()) {
									if (children.getId() == Config.TYPE_APPLICATION) {
										temp.add(children);
										
									}
								}
								root.getChildren().removeAll(temp);
								MobileApplication.sApp.root = root;
								mTypeChildren = MobileApplication
										.getTypeChildren(Config.TYPE_LOOKBACK);
								
								// A synthetic entry with id TYPE_HOT and no children, inserted at
								// index 0 of the VOD category's children.
								TypeListObject.TypeChildren hotVod = new TypeListObject.TypeChildren();
								hotVod.setId(Config.TYPE_HOT);
								hotVod.setChildren(null);
								hotVod.setDesc("终端添加");
								hotVod.setOriginal_name("热播");
								hotVod.setName("热播");
								MobileApplication.getTypeChildren(Config.TYPE_VOD).getChildren().add(0, hotVod);
								
								// Same branch as in onResume: fetch the banner if it is missing,
								// otherwise show data.
								if (topList == null) {
									getTopData();
								} else {
									showData();
								}
							}
						} else {
							// A null reply only reveals the refresh view here; the list keeps its
							// visibility.
							reflashView.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	/**
	 * Requests page 1 with 5 items for a fixed label, plus image size strings given as width x
	 * height.
	 */
	private void getTopData() {
		String url = "http://homed.example:13160/homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "5");
		params.put("label", "102");
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "640x338");
		params.put("chnlsize", "142x172");
		params.put("appsize", "142x172");
		params.put("musicsize", "196x168");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A null reply hides the list and shows the refresh view in its place.
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(content,
									ProgramListObject.class);
							// topList may be null if the body is empty or has no list. showData
							// then substitutes an empty list.
							topList = response == null ? null : response.getList();
							showData();
						} else {
							reflashView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * Asks for up to 10 recommendations for the given label. The reply's list named "4" is
	 * bucketed into rows and handed to that section's adapter.
	 */
	private void getRecommendData(int label, final MyAdapter adapter) {
		String url = "http://homed.example:13160/recommend/get_top_recommend";
		RequestParams params = new RequestParams();
		params.put("label", "" + label);
		params.put("num", "10");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {

							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							// When the recommend list is missing, the adapter keeps its empty
							// items and the section shows only its header.
							if (response.getRecommendList() != null) {
								adapter.setItems(prepareLists(response
										.getFirstListByName("4")));
							}
						}

					}
				});
	}

	/**
	 * The line's kind comes from its first item's definition, and zero and non-zero definitions
	 * never mix. A one-item line accepts a matching item, a two-item line accepts one only if its
	 * definition is zero, and longer lines accept none. So zero-definition lines can reach three
	 * items and non-zero lines two.
	 */
	private boolean canAdd(List<RecommendData.RecommendInfo> line,
			RecommendData.RecommendInfo item) {
		int definition = line.get(0).getDefinition();
		if (definition == 0 && item.getDefinition() > 0
				|| definition > 0 && item.getDefinition() == 0)
			return false;
		else if (line.size() == 1)
			return true;
		else if (line.size() == 2)
			return definition == 0;
		else
			return false;
	}

	/**
	 * First-fit bucketing. For definitions [0,1,0,1,0], items go to L1[0], L2[1], L1[0,0],
	 * L2[1,1], then L1[0,0,0]. Both lines are complete and kept. An empty input gives an empty
	 * result.
	 */
	private List<List<RecommendData.RecommendInfo>> prepareLists(
			List<RecommendData.RecommendInfo> newItems) {
		List<List<RecommendData.RecommendInfo>> origin = new ArrayList<List<RecommendData.RecommendInfo>>();
		for (RecommendData.RecommendInfo item : newItems) {
			boolean added = false;
			for (List<RecommendData.RecommendInfo> line : origin) {
				if (canAdd(line, item)) {
					line.add(item);
					added = true;
					break;
				}
			}
			if (!added) {
				List<RecommendData.RecommendInfo> line = new ArrayList<RecommendData.RecommendInfo>();
				line.add(item);
				origin.add(line);
			}
		}
		// Only complete lines survive: three zero-definition items or two non-zero items. Shorter
		// lines are dropped after the loop for the same iteration reason as above.
		List<List<RecommendData.RecommendInfo>> deleteList = new ArrayList<List<RecommendData.RecommendInfo>>();
		for (List<RecommendData.RecommendInfo> line : origin) {
			if (line.size() == 1)
				deleteList.add(line);
			else if (line.size() == 2 && line.get(0).getDefinition() == 0)
				deleteList.add(line);
		}
		origin.removeAll(deleteList);
		// Caps each section at two rows, keeping the first two complete lines in order.
		if (origin.size() > 2)
			origin = origin.subList(0, 2);
		return origin;
	}

	/**
	 * Inflates a section title whose "more" view opens ProgramActivity in look-back mode for that
	 * type. The header is appended to the merged adapter before the section's row adapter.
	 */
	private View addHeader(String name, MergeAdapter adapter,
			final TypeListObject.TypeChildren type) {
		View hView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_header, mListView, false);
		((TextView) hView.findViewById(R.id.name)).setText(name);
		((TextView) hView.findViewById(R.id.more))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ProgramActivity.class);
						intent.putExtra("type", ProgramActivity.PROGRAM_LOOKBACK);
						intent.putExtra("label", type);
						startActivity(intent);
					}
				});
		adapter.addView(hView);
		return hView;
	}

	/**
	 * Row adapter where each row is one inner list from prepareLists. Clicks on any cell go
	 * through this adapter's single onClick.
	 */
	class MyAdapter extends BucketMapAdapter<RecommendData.RecommendInfo>
			implements View.OnClickListener {

		public MyAdapter(Activity ctx,
				List<List<RecommendData.RecommendInfo>> objects) {
			super(ctx);
			setItems(objects);
		}

		@Override
		protected int getRowSize(List<RecommendData.RecommendInfo> line) {
			// Each row reports its own length, which after prepareLists is 3 for zero-definition
			// rows and 2 for the others.
			return line.size();
		}

		@Override
		protected View getBucketElement(View convertView, int bucketSize,
				RecommendData.RecommendInfo currentElement, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend, parent, false);
			}

			RatioImageView imageView = (RatioImageView) convertView
					.findViewById(R.id.img);
			// Definition 1 sets ratio 0.56; any other value sets 0.7857.
			if (currentElement.getDefinition() == 1)
				imageView.setRatio(0.5600F);
			else
				imageView.setRatio(0.7857F);
			// Clears the recycled cell before the asynchronous load starts, so it does not show
			// the previous item's poster in the meantime.
			imageView.setImageDrawable(null);
			imageView.setBackgroundResource(R.drawable.bg_item);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (currentElement.getPoster_list().getPostUrl() != null)
				SharedImageFetcher.getSharedFetcher(imageView.getContext())
						.loadImage(currentElement.getPoster_list().getPostUrl(),
								imageView);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			Icon.applyTypeface(icon);

			name.setText(currentElement.getName());
			// The fixed prefix is followed by the item's show event index.
			title.setText("更新到" + currentElement.getShowEvent_idx());
			// The tag carries the item to onClick, which starts the player with its series id.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) v
					.getTag();
			Intent intent = new Intent(HomeLookBackFragment.this.getActivity(), VideoView_Movie.class);
			intent.putExtra("series_id", data.getSeries_id());
			intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
			HomeLookBackFragment.this.startActivity(intent);
		}

	}

	/**
	 * Strip adapter showing each category's name in a recycled text view.
	 */
	class HorizontalListViewAdapter extends
			ArrayAdapter<TypeListObject.TypeChildren> {

		public HorizontalListViewAdapter(Context context,
				List<TypeListObject.TypeChildren> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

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

	/**
	 * Grid adapter built with a column count of 4. Each cell is colored from COLORS by its
	 * position.
	 */
	public class GridViewAdapter extends
			BaseDynamicGridAdapter<TypeListObject.TypeChildren> {
		public GridViewAdapter(Context context,
				List<TypeListObject.TypeChildren> items) {
			super(context, items, 4);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_item_typeorder, parent, false);
			}
			
			TextView textView = (TextView) convertView
					.findViewById(R.id.textview);
			textView.setBackgroundColor(Color.parseColor(COLORS[position
					% COLORS.length]));
			textView.setText(getItem(position).getName());
			return convertView;
		}
	}

	/**
	 * Endless banner adapter. getCount reports Integer.MAX_VALUE, and instantiateItem maps any
	 * position onto the list modulo its size. For example, with 5 items position 7 shows item 2.
	 */
	class PAdapter extends LoopPagerAdapter implements View.OnClickListener {
		private List<ProgramListObject.ProgramListItem> mProgramList = new ArrayList<ProgramListObject.ProgramListItem>();

		public PAdapter(List<ProgramListObject.ProgramListItem> list) {
			mProgramList = list;
		}

		public void setItem(List<ProgramListObject.ProgramListItem> list) {
			mProgramList = list;
			notifyDataSetChanged();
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
			// With no items, every page becomes the loading placeholder, which has no tag and no
			// click listener.
			if (mProgramList != null && mProgramList.size() > 0) {
				ProgramListObject.ProgramListItem currentElement = mProgramList
						.get(position % mProgramList.size());
				if (!TextUtils.isEmpty(currentElement.getPoster_list()
						.getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(img.getContext())
							.loadImage(
									currentElement.getPoster_list()
											.getPostUrl(), img);
				}

				textView.setText(currentElement.getName());
				view.setTag(currentElement);
				view.setOnClickListener(this);
				// Each page is inserted at index 0 of the container, and destroyItem removes the
				// same view object, which isViewFromObject matches by identity.
				container.addView(view, 0);
			} else {
				textView.setText("正在加载");
				container.addView(view, 0);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v
					.getTag();
			// The click is ignored unless the first URL entry is non-empty. The player is then
			// opened with the program id, not with the URL.
			if (item.getUrl() == null || item.getUrl().size() <= 0)
				return;
			if (TextUtils.isEmpty(item.getUrl().get(0)))
				return;
			Intent intent = new Intent(HomeLookBackFragment.this.getActivity(), VideoView_Movie.class);
			intent.putExtra("type", VideoView_Movie.TYPE_MOIVE);
			intent.putExtra("vodid", item.getId());
			HomeLookBackFragment.this.startActivity(intent);
		}

		@Override
		public int getRealCount() {
			return mProgramList.size();
		}
	}
}
