/*
 * Shows one channel's programme schedule as swipeable date tabs covering today and the seven days
 * before it. initUI turns the day offsets into tab labels and gives them to TypePagerAdapter. Each
 * page it builds starts a worker thread that calls showData, which fetches and filters that day's
 * events through getData and then posts a ProgramAdapter onto the page's ListView on the UI
 * thread. The arguments bundle from createFragment must be present, because initUI reads "id" and
 * "definition" from it without a null check. The definition value picks the poster size, the
 * bucket size and the poster ratio.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;
import cn.melsadex.android.widget.BucketListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.homed.mobile.dezhou.widget.RatioImageView;
import com.melsadex.join.homed.mobile.dezhou.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends BaseFragment {
	public static String TAG = EventListFragment.class.getSimpleName();
	public TabPageIndicator indicator;
	public ViewPager pager;
	String channel_id;
	/**
	 * Day offsets from today, indexed by pager position: position 0 is today and position 7 is
	 * seven days ago. getData and the tab labels both read this array, so the two stay aligned.
	 */
	int dates[]={0,-1,-2,-3,-4,-5,-6,-7};
	String[] dateString;
	int definition;
	/**
	 * Factory that stores the channel id and definition as arguments, so they are read back from
	 * the bundle rather than held only in fields.
	 */
	public static EventListFragment createFragment(String id,int definition){
		 EventListFragment fragment = new EventListFragment();
	     Bundle args = new Bundle();
	     args.putString("id", id);
	     args.putInt("definition", definition);
	     fragment.setArguments(args);
	     return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View root = inflater.inflate(R.layout.frag_channellist, container, false);
		 initUI(root);
	     return root;
	}

	private void initUI(View root){
		channel_id= getArguments().getString("id");
		definition = getArguments().getInt("definition");
		dateString = new String[dates.length];
		// Offsets 0, -1 and -2 get a word prefix for today, yesterday and the day before
		// yesterday. Older offsets show only the date.
		for (int i = 0; i < dates.length; i++) {
			if(dates[i]==-1){
				dateString[i]="昨天"+TimeHelper.getDateWithoutYearString_f(dates[i]);
			}else if(dates[i]==0){
				dateString[i]="今天"+TimeHelper.getDateWithoutYearString_f(dates[i]);
			}else if(dates[i]==-2){
				dateString[i]="前天"+TimeHelper.getDateWithoutYearString_f(dates[i]);
			}else{
				dateString[i]=TimeHelper.getDateWithoutYearString_f(dates[i]);
			}
		}
		indicator = (TabPageIndicator) root.findViewById(R.id.channel__indicator);
		pager = (ViewPager) root.findViewById(R.id.channel_pager);
		pager.setAdapter(new TypePagerAdapter(dateString));
		indicator.setViewPager(pager);
	}
	/**
	 * Runs on the worker thread started by instantiateItem. If getData fails it returns null and
	 * the page keeps an empty list.
	 */
	public void showData(int index,final ListView listView){
		List<EventListItem> tempList = getData(index);
		Activity activity = getActivity();
		// the page loads on its own thread; once the fragment has left its activity there is nothing to show
		if(tempList!=null && activity!=null){
			// The bucket size is 2 when definition is 1, otherwise 3. setAdapter is posted because
			// views may only be touched on the UI thread.
			final ProgramAdapter mProgramAdapter = new ProgramAdapter(activity,definition==1?2:3,tempList);
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setAdapter(mProgramAdapter);
				}
			});
		}
	}
	
	/**
	 * Makes a blocking network call, so it must not run on the UI thread. The time window runs
	 * from the start of day dates[index] up to the start of the next day. For example, index 1
	 * gives offset -1, so the window is getUTCDayStart(-1) to getUTCDayStart(0). It returns null
	 * when the response is null, has no event list, or any exception is thrown.
	 */
	public List<EventListItem> getData(int index){
		String url="http://api.operator.example:13160/media/event/get_list";
		Long starttime = TimeHelper.getUTCDayStart(dates[index]);
		Long endtime = TimeHelper.getUTCDayStart(dates[index]+1);
		System.out.println("11111,starttime="+starttime+",endtime="+endtime);
		RequestParams params=new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("postersize",definition==1?"232x138":"162x138");
		params.put("pageidx","1");
		params.put("pagenum", "200");
		params.put("chnlid",channel_id);
		params.put("repeat", "1");
		params.put("starttime", ""+starttime);
		params.put("endtime", ""+endtime);
		try {
			String content=JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url, params);
			if(content!=null){
				Gson gson = new GsonBuilder().create();
				EventListObject response = gson.fromJson(content, EventListObject.class);
				if(response.getEvent_list()!=null){
					List<EventListItem> event_list = response.getEvent_list();
					List<EventListItem> DeleteList=new ArrayList<EventListItem>();
					// Drops events whose status is "1" or "0", and events whose start time falls
					// outside the half-open day window. Only the remaining events are shown.
					for (EventListItem eventListItem : event_list) {
						if(eventListItem.getStatus().equals("1")||eventListItem.getStatus().equals("0")){
							DeleteList.add(eventListItem);
						}else if(eventListItem.getStart_time()>=starttime&&eventListItem.getStart_time()<endtime){
						}else{
							DeleteList.add(eventListItem);
						}
					}
					// Removal happens after the loop, because removing from the list while
					// iterating it with for-each would throw ConcurrentModificationException.
					event_list.removeAll(DeleteList);
					return event_list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * One page per date label. Each page's root view is also its key object, which is why
	 * isViewFromObject compares by identity.
	 */
	class TypePagerAdapter extends PagerAdapter{
		String[] dateString;
		public TypePagerAdapter(String[] _categories) {
			dateString = _categories;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return dateString[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(R.layout.page_vod,
					container, false);
			final ListView listView = (ListView) v.findViewById(R.id.list);
			listView.setDividerHeight(0);
			// Every call starts a fresh thread and fetch. A page that the ViewPager destroys and
			// later recreates therefore downloads its day again.
			new Thread(){
				public void run() {
					showData(position,listView);
				};
			}.start();
			container.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			return dateString.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	class ProgramAdapter extends BucketListAdapter<EventListItem> {
		public ProgramAdapter(Activity ctx, int size, List<EventListItem> objects) {
			super(ctx, size);
			this.setItems(objects);
		}

		@Override
		protected View getBucketElement(View convertView, int position, final EventListItem currentElement,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_vod, parent, false);
			}
	
			final RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
				// The image ratio follows the same definition switch as the postersize request
				// parameter in getData.
				if(definition==1){
					imageView.setRatio(0.56f);
				}else{
					imageView.setRatio(0.7857f);
					
				}
	
			// Clearing the drawable first stops a recycled row from showing its previous poster
			// while the new one loads.
			imageView.setImageDrawable(null);
			if(null != currentElement.getPoster_list()){
				SharedImageFetcher.getSharedFetcher(imageView.getContext()).loadImage(
						currentElement.getPoster_list().getPostUrl(), 
						imageView);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(currentElement.getEvent_name());
			
			TextView time = (TextView) convertView.findViewById(R.id.play_icon);
			time.setPadding(0, 0, 0, 0);
			String start=TimeHelper.getTimeString_e(currentElement.getStart_time());
			String end=TimeHelper.getTimeString_e(currentElement.getEnd_time());
			time.setText(start+"-"+end);
			name.setTextColor(name.getResources().getColor(R.color.black));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only events with status "-1" start playback, opening VideoView_Movie in
					// back-TV mode with the event and series ids. Tapping an event with any other
					// status does nothing.
					if(currentElement.getStatus().equals("-1")){
						Intent intent=new Intent(getActivity(),VideoView_Movie.class);
						intent.putExtra("vodid", currentElement.getEvent_id());
						intent.putExtra("series_id", currentElement.getSeries_id());
						intent.putExtra("type",VideoView_Movie.TYPE_BACKTV);
						startActivity(intent);					
					}
				}
			});
			return convertView;
		}
	}
	
	
}
