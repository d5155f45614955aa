/*
 * Shows a paged list of programs for one type node passed in as the fragment argument, with filter
 * rows built from that node's children, five sort tabs and an isHd/sd toggle. Every filter, sort
 * or toggle change ends in showData, which either installs a new endless adapter or clears the
 * current one and restarts paging from page 1. The endless adapter calls getData from
 * cacheInBackground, and getData reads the shared selectList, currentSort and isHd to build the
 * request and to drop items whose definition does not match the toggle. Filter rows write into
 * selectList by row index, so selectList and the grid's row list must stay the same length.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class LookbackFragment extends BaseFragment{
	public static String TAG = LookbackFragment.class.getSimpleName();
	
	/**
	 * Type node read from the arguments in onCreateView; its id is the fallback label in getData
	 * and its children feed the filter grid.
	 */
	TypeListObject.TypeChildren mTypeTreeItem;
	ListView mListView;
	GridView mGridView;
	/**
	 * Replaced by initGridView on each resume, so a chosen filter does not survive a resume; it
	 * stays null for a node without children, and getData then sends the node id alone.
	 */
	List<Integer> selectList;
	GridAdapter gAdapter;
	List<TextView> textviewList;
	View filter_hold;
	
	/**
	 * Starts false, so the sd tab is selected first and only items with definition 0 are kept.
	 */
	boolean isHd = false;
	TextView hdTextView, sdTextView;

	/**
	 * Stores the node under the key "type", which onCreateView reads back.
	 */
	public static LookbackFragment createFragment(TypeListObject.TypeChildren c){
		LookbackFragment fragment = new LookbackFragment();
		Bundle args = new Bundle();
		args.putSerializable("type", c);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTypeTreeItem = (TypeListObject.TypeChildren) getArguments().getSerializable("type");
			
		View root = inflater.inflate(R.layout.fragment_video, container, false);
		initUI(root);	
		return  root;
	}
	
	/**
	 * The grid and the list adapter are set up here rather than in onCreateView, so each return to
	 * the fragment rebuilds the filter rows with every row reset and reloads from page 1.
	 */
	@Override
	public void onResume() {	
		initGridView();
		super.onResume();
	}
	
	public void initUI(View root){
		TextView back = (TextView) root.findViewById(R.id.title_left);
		Icon.applyTypeface(back);		
		TextView filter = (TextView) root.findViewById(R.id.title_right);		
		TextView title = (TextView) root.findViewById(R.id.title_center);
		title.setText(mTypeTreeItem.getName());
		
		mListView = (ListView) root.findViewById(R.id.video_listView);
		mGridView = (GridView) root.findViewById(R.id.gridview);	
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		filter_hold = root.findViewById(R.id.filter_hold);
				
		// The array must hold at least five names, as the loop indexes it by tab position.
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
		// Tab 0 matches the starting value 0 of currentSort.
		textviewList.get(0).setSelected(true);
		
		hdTextView = (TextView) root.findViewById(R.id.hd);
		sdTextView = (TextView) root.findViewById(R.id.sd);
		hdTextView.setVisibility(View.VISIBLE);
		sdTextView.setVisibility(View.VISIBLE);
		hdTextView.setOnClickListener(sortListener);
		sdTextView.setOnClickListener(sortListener);
		if (isHd) {
			hdTextView.setSelected(true);
			sdTextView.setSelected(false);
		}else {
			hdTextView.setSelected(false);
			sdTextView.setSelected(true);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only shows or hides the filter panel; no reload happens.
				filter_hold.setVisibility(filter_hold.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		
	}

	private void initGridView() {
		// A node with no children gets no filter rows, and the list is loaded with the node id as
		// the only label.
		if (mTypeTreeItem.getChildren() == null) {
			showData();
		}else {
			List<TypeListObject.TypeChildren> childList = new ArrayList<TypeListObject.TypeChildren>();
			selectList = new ArrayList<Integer>();//存放每一项中选择的数据的id -1:全部
			List<TypeListObject.TypeChildren> childList0 = new ArrayList<TypeListObject.TypeChildren>();
			// Row 0 is a made-up row named after the node itself; it gathers every child that has
			// no children of its own, while each child with children becomes its own row. Example:
			// children A (leaf), B (with C, D) and E (leaf) give rows [node: A, E] and [B: C, D].
			TypeListObject.TypeChildren child0 = new TypeListObject.TypeChildren();
			child0.setId(mTypeTreeItem.getId());
			child0.setName(mTypeTreeItem.getName());
			childList.add(child0);
			for (TypeListObject.TypeChildren children : mTypeTreeItem.getChildren()) {
				if (children.getChildren() == null || children.getChildren().size() == 0) {
					childList0.add(children);
				}else {
					childList.add(children);
				}
			}
			child0.setChildren(childList0);
			
			// One -1 per row, so every row starts on its all label.
			for (TypeListObject.TypeChildren children : childList) {
				selectList.add(-1);
			}
			// The adapter is kept while it is still attached and gets the new rows through
			// setItems; selectList was already replaced above, so the redrawn rows read the fresh
			// entries.
			if (gAdapter == null || mGridView.getAdapter() == null) {				
				gAdapter = new GridAdapter(getActivity(), childList);
				mGridView.setAdapter(gAdapter);
			}else {
				gAdapter.setItems(childList);
			}
			showData();
		}
	}
	
	View.OnClickListener sortListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The five sort ids map to tab positions 0 to 4, the same order as textviewList. The
			// hd and sd cases do nothing when the clicked side is already active, so no reload
			// happens.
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
			case R.id.hd:
				if (!isHd ) {
					isHd = true;
					hdTextView.setSelected(true);
					sdTextView.setSelected(false);
					showData();
				}
				break;
			case R.id.sd:
				if (isHd) {
					isHd = false;
					hdTextView.setSelected(false);
					sdTextView.setSelected(true);
					showData();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Index into textviewList of the selected tab, and the sortby value sent with each request.
	 */
	int currentSort = 0;
	private void switchTextView(int fromID, int toID){
		// A click on the tab that is already selected is ignored, and an index outside the tab
		// list is rejected before any list access.
		if (fromID == toID || toID < 0 || toID >= textviewList.size()) {
			return;
		}
		
		TextView fromTextView = textviewList.get(fromID);
		TextView toTextView = textviewList.get(toID);
		fromTextView.setSelected(false);
		toTextView.setSelected(true);
		
		currentSort = toID;
		showData();
		
	}
	/**
	 * One view per row of the list; the row position is also the index into selectList.
	 */
	class GridAdapter extends BaseAdapter{
		
		List<TypeListObject.TypeChildren> mList = new ArrayList<TypeListObject.TypeChildren>();
		
		public GridAdapter(Context context, List<TypeListObject.TypeChildren> objects) {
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
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_vod_label2, parent, false);
				holder = new ViewHolder();
				holder.parrentLabel = (TextView) convertView.findViewById(R.id.label_parrent);
				holder.allLabel = (TextView) convertView.findViewById(R.id.label_all);
				holder.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.HorizontalListView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TypeListObject.TypeChildren currentElement = mList.get(position);
			// Cleared first because a recycled row view may still carry the selected state of
			// another row.
			holder.allLabel.setSelected(false);
			holder.parrentLabel.setText(currentElement.getName());
			if (-1 == (selectList.get(position))) {
				holder.allLabel.setSelected(true);
			}
			// The inner adapter is built again when a recycled row view shows another row, so it
			// always has the children list and row index of this row.
			if (holder.adapter == null || holder.adapter.index != position) {				
				holder.adapter = new HorizontalListViewAdapter(getActivity(), currentElement.getChildren(), position);
				holder.horizontalListView.setAdapter(holder.adapter);
			}else {
				holder.adapter.notifyDataSetChanged();
			}

			
			// Listeners are set again on every bind so they hold this row's position and element.
			// Choosing all writes -1 for the row, reloads the program list and redraws the grid so
			// the labels show the new choice.
			holder.allLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectList.set(position, -1);
					showData();
					notifyDataSetChanged();
				}
			});
			
			holder.horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int clickedPosition, long id) {
					// Stores the chosen child's id for this row; clickedPosition indexes the same
					// children list the inner adapter shows.
					selectList.set(position, currentElement.getChildren().get(clickedPosition).getId());
					showData();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		public class ViewHolder{
			TextView parrentLabel;
			TextView allLabel;
			HorizontalListView horizontalListView;
			HorizontalListViewAdapter adapter;
		}
	}
		
	/**
	 * Labels for one row's children; index is that row's position and picks the row's chosen id
	 * out of selectList.
	 */
	class HorizontalListViewAdapter extends ArrayAdapter<TypeListObject.TypeChildren>{
		int index = -1;

		public HorizontalListViewAdapter(Context context,
				List<TypeListObject.TypeChildren> objects, int index) {
			super(context, 0, objects);
			this.index = index;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on each call, so no selected state carries over; a label is
			// marked only when its id equals the row's entry.
			View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.label_title, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.textview);
            TypeListObject.TypeChildren currentElement = getItem(position);
            textView.setText(currentElement.getName());
            if (currentElement.getId() ==  selectList.get(index)) {
            	textView.setSelected(true);
            }
            
            
			return view;
		}
		
	}
	
	/**
	 * Tile background colors for type 1 items, picked by position modulo 8, so the ninth tile
	 * reuses the first color.
	 */
	public static int[] COLORS = new int[] { -1141205, -7554740, -3309905, -11421721, -3239956, -11748941, -1072207, -2051762 };

	ProgramEndlessAdapter endlessAdapter = null;
	/**
	 * The wrapped adapter groups items into rows of 2 when isHd is set and 3 otherwise. A new
	 * adapter pair is made the first time or when the list has no adapter; otherwise resetData
	 * clears the current one and restarts paging.
	 */
	private void showData(){
		if (endlessAdapter == null || mListView.getAdapter() == null) {
			ProgramAdapter pAdapter = new ProgramAdapter(getActivity(), new ArrayList<ProgramListObject.ProgramListItem>(), isHd ? 2 : 3);	
			endlessAdapter = new ProgramEndlessAdapter(getActivity(), pAdapter , R.layout.push_textview);
			mListView.setAdapter(endlessAdapter);
		}else {
			endlessAdapter.resetData();
		}
	}
	
	/**
	 * index is the next page number to request; tempList carries one fetched page from
	 * cacheInBackground to appendCachedData.
	 */
	class ProgramEndlessAdapter extends EndlessAdapter{
		List<ProgramListObject.ProgramListItem> tempList;
		int index = 1;
		
		public ProgramEndlessAdapter(Context context, ListAdapter wrapped,
				int pendingResource) {
			super(context, wrapped, pendingResource);
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			System.out.println("---------------------cacheInBackground");
			// Page numbers start at 1 and go up by one per fetch. Only a page the server did not
			// give (null) ends the endless loading; a page left empty by the filter goes on.
			tempList = getData(index ++);
			return (null != tempList);
		}

		@Override
		protected void appendCachedData() {
			// A page that filtering left empty adds nothing and causes no redraw.
			if (null != tempList &&  tempList.size() > 0) {
				System.out.println("-----appendCachedData");
				((ProgramAdapter) getWrappedAdapter()).addItems(tempList);
				((ProgramAdapter) getWrappedAdapter()).notifyDataSetChanged();
			}
		}
		
		/**
		 * The list is cleared and its bucket size matched to the toggle before paging restarts at
		 * page 1, so the first new page lands in an empty list with the right row width.
		 */
		public void resetData(){
			((ProgramAdapter) getWrappedAdapter()).clear();
			((ProgramAdapter) getWrappedAdapter()).setBucketSize(isHd ? 2 : 3);
			setIndex(1);
			restartAppending();
		}
		
	}
	
	/**
	 * Lays items out bucketSize per row; each element view holds its item as its tag, so the one
	 * shared click handler can read it.
	 */
	class ProgramAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener{

		public ProgramAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> items,
				int bucketSize) {
			super(ctx);
			setBucketSize(bucketSize);
			setItems(items);
		}

		@Override
		protected View getBucketElement(View convertView, final int position,
				ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView =   LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
			}
			
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			imageView.setBackgroundResource(R.drawable.bg_item);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Type 1 tiles get a color by position and ratio 1.215; type 4 tiles use ratio 0.56
			// when definition is 1, else 0.7857; other types leave the ratio as it was.
			int type = currentElement.getType();
					
			switch (type) {			
			case 1:// channel
				imageView.setBackgroundColor(COLORS[position % COLORS.length]);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setRatio(1.215f);
				break;
			case 4:// series
				if (currentElement.getDefinition() == 1) {
					imageView.setRatio(0.56f);
				}else {
					imageView.setRatio(0.7857f);
				}
				break;		
			default:
				break;
			}
			// getPoster_list() must not return null here; only its URL is checked before loading.
			if (currentElement.getPoster_list().getPostUrl() != null) {
				SharedImageFetcher.getSharedFetcher(imageView.getContext())
                .loadImage(
                		currentElement.getPoster_list().getPostUrl(),
                        imageView);
			}
			
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			name.setText(currentElement.getName());
			// For type 4 the title shows the event index as text, e.g. 12 becomes "12".
			if (type == 4) {
				title.setText("" + currentElement.getShowEvent_idx());
			}
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			ProgramListObject.ProgramListItem data = (ProgramListObject.ProgramListItem) v.getTag();
			Intent intent;
			int type = data.getType();
			if (type == 4) {
				intent = new Intent(getActivity(), VideoView_Movie.class);
				intent.putExtra("series_id", data.getSeries_id());
				intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
				startActivity(intent);
			}else if (type == 1) {
				intent = new Intent(getActivity(), EpgActivity.class);
				intent.putExtra("type", EpgActivity.EVENT_LIST);
				intent.putExtra("channel_id", data.getId());
				intent.putExtra("channel_name", data.getName());
				intent.putExtra("channel_defination", data.getDefinition());
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Builds the label parameter from selectList: each entry other than -1 is appended after a '|'
	 * and the leading '|' is then cut off. Example: selectList [-1, 7, 12] gives "|7|12", then
	 * "7|12"; a null list or all -1 gives the node id alone.
	 */
	private List<ProgramListObject.ProgramListItem> getData(int index){
		String labelString = "";
		if (selectList != null) {
			for (int label : selectList) {
				if (label != -1) {
					labelString += ("|" + label);
				}
			}
		}	
		if (labelString.equals("")) {
			labelString += mTypeTreeItem.getId();
		}else {
			labelString = labelString.substring("|".length(), labelString.length());
		}
		
		// Stays null when the response is null, has no items or the call throws; a null return
		// ends paging in cacheInBackground.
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
		// The server returns pages of 30. Filtering by definition after the fetch can shrink a
		// page, and a page whose items are all filtered out returns an empty list, on which
		// paging goes on.
		req.put("pagenum", 30 + "");
		req.put("label", labelString);
		req.put("sortby", "" + currentSort);
		req.put("accesstoken", Config.access_token);
		
		try {
			// A blocking call; it is reached from cacheInBackground through the endless adapter.
			String res = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url,req);
			if (res != null) {
				Gson gson=new GsonBuilder().create();
				ProgramListObject programListObject = gson.fromJson(res, ProgramListObject.class);
				if (programListObject.getList() != null && programListObject.getList().size() != 0) {
					list = new ArrayList<ProgramListObject.ProgramListItem>();
					
					// With isHd set only items whose definition is not 0 are kept, otherwise only
					// those with definition 0. Example: definitions [0, 1, 2] give [1, 2] or [0].
					if (isHd) {
						for (ProgramListObject.ProgramListItem item : programListObject.getList()) {
							if (item.getDefinition() != 0) {
								list.add( item);
							}
						}
					}else {
						for (ProgramListObject.ProgramListItem item : programListObject.getList()) {
							if (item.getDefinition() == 0) {
								list.add( item);
							}
						}
					}
				}
			}else {
				// A null response calls showNoInternetDialog and returns null, so no further pages
				// are requested.
				showNoInternetDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
