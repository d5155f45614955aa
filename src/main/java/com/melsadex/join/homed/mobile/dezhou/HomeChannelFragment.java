/*
 * Shows live TV channels grouped into category tabs: a tab indicator drives a ViewPager, and each
 * page holds a pull-to-refresh list of the channels in one category. On resume the program type
 * tree is either fetched and stored as the application-wide root, or reused from there, and the
 * channel category's children, minus two excluded ids, become the pages. Each page loads channels
 * lazily through an endless adapter whose background step calls getData synchronously and whose
 * append step copies the filtered rows into a wrapped array adapter. Tapping a poster opens the
 * program guide, and tapping elsewhere on a row starts live playback.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.ArrayAdapter;
import cn.melsadex.android.widget.EndlessAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.media.ChannelManageActivity;
import com.melsadex.join.homed.mobile.dezhou.media.EpgActivity;
import com.melsadex.join.homed.mobile.dezhou.widget.PullToRefreshWrap;
import com.melsadex.join.homed.mobile.dezhou.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class HomeChannelFragment extends BaseFragment {
	
	public static int TYPE_CHANNNEL = 101;
	TabPageIndicator indicator;
	ViewPager pager;
	TypePagerAdapter pagerAdapter = null;
	/**
	 * Retry label. It is shown when the type request returns a null body, hidden again once
	 * categories are built, and a tap on it repeats the type request.
	 */
	TextView reflashView;
	
	private TextView title;
	private TextView right;
	private ImageView menu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_channel, container,
				false);
		initUI(v);
		return v;
	}
	
	
	private void initUI(View v) {

		indicator = (TabPageIndicator) v.findViewById(R.id.channel_indicator);
		pager = (ViewPager) v.findViewById(R.id.channel_pager);
		reflashView = (TextView) v.findViewById(R.id.reflash);
		reflashView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getTypeData();				
				
			}
		});
		
		title = (TextView) v.findViewById(R.id.title_center);
		right = (TextView) v.findViewById(R.id.title_right);
		
		title.setText("频道");
		right.setText("管理");
		
		menu = (ImageView) v.findViewById(R.id.toggle_menu);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).toggleMenu();
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), ChannelManageActivity.class);
				startActivity(intent);
				
			}
		});
		
	}



	@Override
	public void onResume() {
		// The tree is kept on the application object, so this fragment requests it here only while
		// no root has been stored; otherwise the pages are built straight from it.
		if(MobileApplication.sApp.root == null)
			getTypeData();
		else
			initChannelType();
		super.onResume();
	}
	/**
	 * Builds the channel type pages from the loaded type tree.
	 */
	public void initChannelType(){
		// Hides the retry label in case an earlier failed load left it visible.
		if(reflashView.getVisibility() == View.VISIBLE)
			reflashView.setVisibility(View.GONE);
		
		// This list belongs to the shared tree, so the removal below edits that tree in place, and
		// repeated calls find nothing left to remove.
		List<TypeChildren> channelTypeList = MobileApplication.getTypeChildren(Config.TYPE_CHANNEL).getChildren();
		
		// Matches are collected first and removed after the loop, because removing during a
		// for-each would throw ConcurrentModificationException.
		List<TypeChildren> deleteChildrens = new ArrayList<TypeChildren>();
		for(TypeChildren t : channelTypeList){
			if(t.getId() == 390 || t.getId() == 400){
				deleteChildrens.add(t);
			}
		}
		channelTypeList.removeAll(deleteChildrens);
		// The adapter is created once per view. Later resumes just notify it, because it keeps the
		// list it was given and sees the edits made in place.
		if(pagerAdapter == null || pager.getAdapter() == null){
			pager.setAdapter(pagerAdapter = new TypePagerAdapter(channelTypeList));
			indicator.setViewPager(pager);
		}else{
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	/**
	 * Asynchronously fetches the program type tree with ForceUpdate, keeps its first top-level
	 * node as the shared root, adds a local entry to the VOD category, then builds the pages.
	 */
	private void getTypeData(){
		String url = "http://slave.tvportal.example:13160/homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "" + 0);
		params.put("accesstoken", Config.access_token);
		
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener(){


			@Override
			public void onResponse(String content) {
				
				// A null body shows the retry label. A body that parses to no type list, or to an
				// empty one, leaves the view unchanged.
				if(content!=null){
					Gson gson = new GsonBuilder().create();
					TypeListObject typeTree = gson.fromJson(content, TypeListObject.class);
						if(typeTree != null && typeTree.getType_list() != null && typeTree.getType_list().size()>0){
							System.out.println("HomeChannelFragment，onResponse");
							// Only the first top-level node is kept, and children with the
							// application type id are stripped before it is published as the root.
							TypeChildren root = typeTree.getType_list().get(0);
							
							List<TypeChildren> temp = new ArrayList<TypeChildren>();
							for(TypeChildren t : root.getChildren()){
								if(t.getId() == Config.TYPE_APPLICATION){
									temp.add(t);
								}
							}
							root.getChildren().removeAll(temp);
						MobileApplication.sApp.root = root;
							
							// A locally built entry, not from the server, inserted at index 0 of
							// the VOD category's children so it comes first there.
							TypeChildren hotVod = new TypeChildren();
							hotVod.setId(Config.TYPE_HOT);
							hotVod.setChildren(null);
							hotVod.setDesc("终端添加");
							hotVod.setOriginal_name("热播");
							hotVod.setName("热播");
							
							MobileApplication.getTypeChildren(Config.TYPE_VOD).getChildren().add(0,hotVod);
							
							initChannelType();
						return;
						}
					
				}else{
					reflashView.setVisibility(View.VISIBLE);
				}
				
				
			}
			
		});
	
		
	}
	
	/**
	 * Blocks the calling thread, so in this file it is called only from the endless adapter's
	 * background step. It returns null for a null body or an empty list; otherwise it returns the
	 * page without hidden channels, channels whose support_playback is 0, and channels whose
	 * support_playback is 1 but have no pf info.
	 */
	public List<ChannelListObject.ChannelListItem> getData(int label,int index){
		List<ChannelListObject.ChannelListItem> tempList = null;
		String url = "http://slave.tvportal.example:13160/media/channel/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", index + "");
		params.put("postersize", "90x90");
		params.put("pagenum", "20");
		params.put("pfflag", "1");
		params.put("label", label + "");
		params.put("sortby", "0");
		
		String content = JSONApiHelper.syncCallJSONAPI(HomeChannelFragment.this.getActivity(), url, params);
		if(content!=null){
			Gson gson = new GsonBuilder().create();
			ChannelListObject response = gson.fromJson(content, ChannelListObject.class);
				if(response.getChnl_list() != null && response.getChnl_list().size()>0){
					tempList = response.getChnl_list();
					List<ChannelListObject.ChannelListItem> deleteList = new ArrayList<ChannelListObject.ChannelListItem>();
					for(ChannelListObject.ChannelListItem item : tempList){
						
						// For example, a visible channel with support_playback 1 and null pf_info
						// is dropped, while the same channel with pf_info set is kept.
						if(item.getIs_hide() !=0 || item.getSupport_playback() == 0 || ((item.getSupport_playback() ==1) && (item.getPf_info() ==null)))
							deleteList.add(item);
					}
					// A filtered page can be shorter than the 20 requested, or even empty.
					tempList.removeAll(deleteList);
				return tempList;					
				}
		}
		return tempList;
	}
	
	/**
	 * Pages through one category: each background step loads the next page index into temp and
	 * reports whether it got any rows, and appendCachedData then copies temp into the wrapped
	 * ChannelAdapter.
	 */
	class ChannelEndlessAdapter extends EndlessAdapter{

		int index = 1;
		int lable;
		List<ChannelListObject.ChannelListItem> temp = new ArrayList<ChannelListObject.ChannelListItem>();
		public ChannelEndlessAdapter(Context context,
				ListAdapter wrapped, int pendingResource, int label) {
			super(context, wrapped, pendingResource);
			
			lable = label;
		}
	
		@Override
		protected boolean cacheInBackground() throws Exception {
		
			temp = getData(lable, index++);
	
			boolean hasData = false;
			if(temp != null && temp.size()>0){
				hasData = true;
				System.out.println("cacheInBackground:"+ temp.size());
			}
			
			// False is returned for a null or empty page, including one where getData filtered out
			// every row. The index was still advanced.
			return hasData;
		}
		@Override
		protected void appendCachedData() {
			System.out.println("appendCachedData:");
			if(temp!=null){
				((ChannelAdapter)getWrappedAdapter()).addAll(temp);	
				((ChannelAdapter)getWrappedAdapter()).notifyDataSetChanged();
			}
		}
		/**
		 * Rewinds to page 1 and empties the wrapped list. The refresh listener pairs it with
		 * restartAppending so that loading starts over from the top.
		 */
		public void resetData(){
			index = 1;
			((ChannelAdapter)getWrappedAdapter()).clear();
			((ChannelAdapter)getWrappedAdapter()).notifyDataSetChanged();
		}
	}
	
	class ChannelAdapter extends ArrayAdapter<ChannelListObject.ChannelListItem>{

		public ChannelAdapter(Context context,
				List<ChannelListObject.ChannelListItem> objects) {
			super(context, 0, objects);
		}
		class MyView{
			ImageView img;
			TextView  chnl_name;
			TextView  chnl_pficon;
			TextView  chnl_pf;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			if (convertView == null) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_channel, parent, false);
				
			    myView = new MyView();
				myView.img = (ImageView) v.findViewById(R.id.channel_imageview);
				myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
				myView.chnl_pficon = (TextView) v.findViewById(R.id.channel_play_icon);
				myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
				Icon.applyTypeface(myView.chnl_pficon);
				v.setTag(myView);
				convertView = v;
			}else{
				myView = (MyView) convertView.getTag();
			}
		
		
			final ChannelListObject.ChannelListItem currentElement = getItem(position);
			
			// A new listener is built on each bind so that it captures this row's item. The same
			// listener serves both the poster and the whole row, and it branches on which view was
			// clicked.
			final View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getId() == R.id.channel_imageview){
						Intent intent = new Intent(getActivity(), EpgActivity.class);
						intent.putExtra("type", EpgActivity.EPG_LIST);
						intent.putExtra("channel_id", currentElement.getChnl_id());
						intent.putExtra("channel_name", currentElement.getChnl_name());
						startActivity(intent);
					}
					else{
						Intent i = new Intent(getActivity(), VideoView_TV.class);
						i.putExtra("url", currentElement.getLivetv_url().get(1));
						i.putExtra("channelid", currentElement.getChnl_id());
						i.putExtra("type", VideoView_TV.TYPE_TV);
						startActivity(i);
					}
				}
			};
			convertView.setOnClickListener(listener);
			myView.img.setOnClickListener(listener);
			// The color index is offset by half the current count. For example, with 10 items and
			// a 6-color palette, position 0 uses (5 + 0) % 6 = 5 and position 1 uses 0.
			myView.img.setBackgroundColor(Color.parseColor(HomeVodFragment.COLORS[((((getCount()/2))+position) % HomeVodFragment.COLORS.length)]));
			myView.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if(currentElement.getPoster_list() != null)
			SharedImageFetcher.getSharedFetcher(myView.img.getContext())
					.loadImage(currentElement.getPoster_list().getPostUrl(),
							myView.img);
			myView.chnl_name.setText(currentElement.getChnl_name());
			// Set before the check below so that a recycled row never keeps the previous channel's
			// program name.
			myView.chnl_pf.setText("无节目信息");
			if(currentElement.getPf_info() != null && currentElement.getPf_info().size()>0){
				myView.chnl_pf.setText(currentElement.getPf_info().get(0).getName());
			}
			return convertView;
		}
	}
	
	/**
	 * Each page gets its own list view and endless adapter keyed by its category id, so a page
	 * that is destroyed and recreated starts loading again from page 1.
	 */
	class TypePagerAdapter extends PagerAdapter{
		List<TypeChildren> mList = new ArrayList<TypeChildren>();
		
		public TypePagerAdapter(List<TypeChildren> channelTypeList) {
			mList = channelTypeList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mList.get(position).getName();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			final PullToRefreshWrap pulltofresh  = (PullToRefreshWrap)LayoutInflater.from(container.getContext())
					.inflate(R.layout.pull_to_refresh, container, false);
			ListView mListView = (ListView)LayoutInflater.from(container.getContext())
					.inflate(R.layout.page_vod, container, false);
			pulltofresh.setContent(null, mListView);
			ChannelAdapter cAdapter = new ChannelAdapter(getActivity(), new ArrayList<ChannelListObject.ChannelListItem>());
			final ChannelEndlessAdapter adapter = new ChannelEndlessAdapter(getActivity(), cAdapter, R.layout.push_textview,mList.get(position).getId());
			mListView.setAdapter(adapter);

			pulltofresh.setOnRefreshListener(new PullToRefreshWrap.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// Order matters: the index and list are reset before appending restarts, so
					// the first load requests page 1 into an empty list.
					adapter.resetData();
					adapter.restartAppending();
					pulltofresh.onRefreshCompleteCurrent();
				}
			});
			container.addView(pulltofresh);
			return pulltofresh;
		}

		@Override
		public int getCount() {
			
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			return arg0 == arg1;
		}
		

	}
}
