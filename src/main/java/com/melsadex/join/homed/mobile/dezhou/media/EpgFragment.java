/*
 * Shows a channel's program guide as ten swipeable day pages, from seven days back to two days
 * ahead, and opens on today. When the pager builds a page, that page fetches the day's events for
 * the channel, trims them to the day and lists them in a ProgramAdapter. Each row's status picks
 * its icon and its tap action: replay a past event, watch the live channel, or book or unbook a
 * coming one. The fetch callbacks, the adapter and a Handler share currentItem, mHandler and
 * angle. Every two seconds the Handler moves a marker along the live row, and on today's page it
 * advances the live status once the event ends.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.OrderListObject.OrderInfo;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.VideoView_Movie;
import com.melsadex.join.homed.mobile.dezhou.VideoView_TV;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgFragment extends BaseFragment {
	public static String TAG = EpgFragment.class.getSimpleName();
	
	TabPageIndicator indicator;
	ViewPager pager;
	
	String[] dateString ;
	ProgramAdapter mProgramAdapter;
	/**
	 * The live event, with status "0". getData sets it from a fetched page, and
	 * ProgramAdapter.update moves it on. The handler measures elapsed time and the end of the
	 * event against it.
	 */
	private EventListItem currentItem;
	private Handler mHandler ;
	/**
	 * Marker view of the live row bound last. The handler moves it by changing its top margin.
	 */
	private TextView angle ;
	/**
	 * Screen density, read in onCreateView, so that the marker travels 55 dp over a whole event.
	 */
	private float density ;
	private String channel_id ;
	/**
	 * Day offsets from today, one per page. Index 7 holds offset 0, so init, getData and the
	 * handler all treat page 7 as today.
	 */
	int[] dates = {-7,-6,-5,-4,-3,-2,-1,0,1,2};
	public static final int TIME_SHOW = 1;
	public static final int TIME_HIDE = 2;
	
	/**
	 * Packs both values into the arguments. init reads channel_id, and the booking dialog reads
	 * channel_name.
	 */
	public static EpgFragment createFragment(String channel_id,String channel_name){
		EpgFragment fragment = new EpgFragment();
		Bundle b = new Bundle();
		b.putString("channel_id",channel_id);
		b.putString("channel_name",channel_name);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_channellist, container, false);
		
		indicator = (TabPageIndicator)root.findViewById(R.id.channel__indicator);
		pager = (ViewPager)root.findViewById(R.id.channel_pager);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);   
		density = displayMetrics.density;   

		// Needs pager and indicator, which are looked up above.
		init();
		
		return root;
	}

	@Override
	public void onResume() {
		// Refreshes the booking alarm each time the fragment comes back to the front.
		getOrderList();
		super.onResume();
	}

	public void init(){
		// Requires arguments built by createFragment. Without them getArguments() returns null and
		// this line throws.
		channel_id = this.getArguments().getString("channel_id");
		
		// Builds the HTML tab titles. Offsets 0, 1 and -1 get a large word for today, tomorrow or
		// yesterday before the small date; every other day shows only the small date.
		dateString = new String[dates.length];
		for(int i=0;i<dates.length;i++){
			if(dates[i]==0){
				dateString[i]="<big><font >今</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			}else if(dates[i]==1){
				dateString[i]="<big><font >明</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			}else if(dates[i]==-1){
				dateString[i]="<big><font >昨</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			}
			else{
				dateString[i]="<font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
			}
		}
		
		
		
		// Pages are built lazily by the adapter, and each one starts its own fetch.
		pager.setAdapter(new TypePagerAdapter(dateString));
		indicator.setViewPager(pager);
		// Index 7 is offset 0, so the guide opens on today.
		indicator.setCurrentItem(7);
	}
	
	
	@Override
	public void onDestroy() {
		// Clears any pending marker tick so the handler stops scheduling itself.
		if(mHandler!=null){
			mHandler.sendEmptyMessage(TIME_HIDE);
		}
		super.onDestroy();
	}

	@Override
	public void showTip(String content) {
		// answers that arrive after the fragment has left its activity have nowhere to show a tip
		if(getActivity()!=null)
			super.showTip(content);
	}

	/**
	 * One page per title. The inflated page view is also the key object that instantiateItem
	 * returns, so isViewFromObject only compares identities.
	 */
	class TypePagerAdapter extends PagerAdapter{
	
		String[] dateString;
		public TypePagerAdapter(String[] categories) {
			super();
			this.dateString = categories;
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	
		@Override
		public CharSequence getPageTitle(int position) {
	    	 return Html.fromHtml(dateString[position]);
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Runs whenever the pager creates a page, including when it rebuilds a page it
			// destroyed after a swipe, so every rebuild fetches the day again.
			View root = LayoutInflater.from(container.getContext()).inflate(R.layout.page_eventlist, container, false);
			ListView mListView = (ListView) root.findViewById(R.id.page_eventlist);
			getData(position,mListView);
			container.addView(root);
			return root;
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
	
	/**
	 * Fetches the day at dates[index] as the window from its day start to the next day's start,
	 * asking for up to 200 events on page 1. For example, index 7 gives offset 0, which spans the
	 * start of today to the start of tomorrow.
	 */
	private void getData(final int index, final ListView mListView){
        String url = "http://epg-server.example:13160/media/event/get_list";
        final Long starttime = TimeHelper.getUTCDayStart(dates[index]);
        final Long endtime = TimeHelper.getUTCDayStart(dates[index]+1);
        
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("postersize", "162x138");
        params.put("pageidx", "1");
        params.put("pagenum", "200");
        params.put("chnlid", channel_id);
        params.put("repeat", "1");
        params.put("starttime", ""+starttime);
        params.put("endtime", ""+endtime);
        
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new StringResponseListener(){
			@Override
			public void onResponse(String content) {
				// A null content means no answer came back, and the page then stays empty.
				if(content != null)
				{
			        Gson gson = new GsonBuilder().create();
					EventListObject response = gson.fromJson(content, EventListObject.class);
					
					if(response.getEvent_list()!=null){
						List<EventListItem> mEventList = response.getEvent_list();
						
						List<EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();
						
						// Keeps only events whose start lies in the half-open window. An event
						// starting exactly at endtime belongs to the next day's page and is
						// dropped here.
						for(EventListItem item : mEventList){
							if(item.getStart_time()>=starttime&&item.getStart_time()<endtime){
								
							}else {
								DeleteList.add(item);
							}
						}
						mEventList.removeAll(DeleteList);
						
						// When more than one event has status "0", the last one wins. Removing
						// pending ticks stops the marker until a bound live row sends TIME_SHOW
						// again with this item.
						for(EventListItem item : mEventList){
							if(item.getStatus().equals("0")){
								currentItem = item;
								if(mHandler!=null){
									mHandler.removeMessages(TIME_SHOW);
								}
							}
						}
						// the last entry is repeated so the final row can show its end time
						if(mEventList.size()>0){
							EventListItem lastitem = mEventList.get(mEventList.size()-1);
							mEventList.add(lastitem);
						}
						// A new adapter is made for each page fetch, so mProgramAdapter only
						// refers to the latest one.
						mProgramAdapter = new ProgramAdapter(mEventList);
						if(mListView!=null){
							mListView.setAdapter(mProgramAdapter);
						}
						
						// On today's page only, scrolls so that the live row sits about four rows
						// from the top. A live row at index 10 selects row 6; one at index 2 gives
						// -2, which is clamped to 0.
						if(index==7){
							if(currentItem!=null){
								int currentSelection = mEventList.indexOf(currentItem)-4;
								mListView.setSelection(currentSelection > 0 ? currentSelection : 0);
							}
						}
					}
				}
			}
        	
        });
	}
	
 	/**
 	 * Asks for a single booking and arms the application alarm for the first listed booking whose
 	 * start is further ahead than Config.preOrderTime.
 	 */
 	private void getOrderList(){
        String url = "http://epg-server.example:13160/media/event/get_order_list?accesstoken="+Config.access_token+"&pageidx=1&pagenum=1";
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener(){
			@Override
			public void onResponse(String content) {
				if(content != null)
				{
			        Gson gson = new GsonBuilder().create();
			        OrderListObject response = gson.fromJson(content, OrderListObject.class);
					
					if(response.getOrderInfoList()!=null){
						for(OrderListObject.OrderInfo item : response.getOrderInfoList()){
							if(item.getStart_time()-TimeHelper.getUTCtime()>Config.preOrderTime){
								MobileApplication.sApp.setAlarm(item);
								break;
							}
						}
						
						
					}
				}
			}
        	
        });
	}
	
	/**
	 * Rows for one day's events. The list's last entry repeats the one before it. item records the
	 * live event from the most recently bound live row.
	 */
	class ProgramAdapter extends BaseAdapter{
		
		List<EventListObject.EventListItem> datalist;
		private EventListObject.EventListItem item;
		
		public ProgramAdapter(List<EventListObject.EventListItem> objects) {
			this.datalist = new ArrayList<EventListObject.EventListItem>();
			// The new list above is replaced at once, so datalist is the caller's list itself and
			// update changes the fetched objects.
			datalist = objects;
		}
		
		public void setItems(List<EventListObject.EventListItem> objects){
			datalist = objects;
			notifyDataSetChanged();
		}
		
		/**
		 * Hands the live status to the next entry: item becomes "-1", its successor becomes "0",
		 * and currentItem follows. With item at index 3 of 6, index 4 turns live. Nothing happens
		 * when item is the last entry, and indexOf always finds the first match.
		 */
		public void update()
		{
			if(datalist == null || datalist.size() <= 0 || item == null) return;
			if(datalist.size() != (datalist.indexOf(item)+1)){
				datalist.get(datalist.indexOf(item)+1).setStatus("0");
				datalist.get(datalist.indexOf(item)).setStatus("-1");
				currentItem = datalist.get(datalist.indexOf(item)+1);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one.
			if ( convertView == null ){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sub_program, parent, false);
			}
			final EventListItem data = datalist.get(position);
			final TextView name = (TextView)convertView.findViewById(R.id.event_name);
			name.setText(data.getEvent_name());
			
			String start = TimeHelper.getTimeString_e(data.getStart_time());
			
			TextView desc = (TextView)convertView.findViewById(R.id.event_starttime);
			TextView label = (TextView)convertView.findViewById(R.id.event_label);
			Icon.applyTypeface(label);
			label.setTextColor(getResources().getColor(R.color.event_item_line_color));
			
			// "-1" shows the replay icon and "0" shows the playing icon in the theme color. Any
			// other status shows the booking icon, turned orange when is_order is 0 or more,
			// meaning booked.
			if(data.getStatus().equals("-1")){
				label.setText(R.string.icon_lookback);
			}else if(data.getStatus().equals("0")){
				label.setText(R.string.icon_playing);
				label.setTextColor(getResources().getColor(R.color.app_theme));
			}else{
				label.setText(R.string.icon_order);
				
				if(data.getIs_order() >= 0){
					label.setTextColor(getResources().getColor(R.color.orange));

				}
			}
			
			desc.setText(start);
			Icon.applyTypeface((TextView)convertView.findViewById(R.id.event_angle));
			
			convertView.findViewById(R.id.event_info).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.event_angle).setVisibility(View.INVISIBLE);
			
			// The last row is the repeated entry. It shows its event's end time instead of its
			// start and hides the info view, so the list closes with the day's final end time.
			if(position == (datalist.size()-1)){
				desc.setText(TimeHelper.getTimeString_e(data.getEnd_time()));
				convertView.findViewById(R.id.event_info).setVisibility(View.GONE);
			}
			
			// Binding the live row records it in item and angle and starts the marker ticking.
			if(data.getStatus().equals("0")){
				item = data;
				name.setTextColor(getResources().getColor(R.color.app_theme));
				angle = (TextView)convertView.findViewById(R.id.event_angle);
				angle.setVisibility(View.VISIBLE);
				if(mHandler!=null){
					mHandler.sendEmptyMessage(TIME_SHOW);
				}
			}else{
				name.setTextColor(getResources().getColor(R.color.black));
			}
			convertView.setOnClickListener(
					new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Tapping a status "1" row toggles its booking: a booked row is
							// cancelled, and an unbooked one is booked.
							if(data.getStatus().equals("1")){
								if(data.getIs_order()>=0){
									String url = "http://epg-server.example:13160/media/event/cancel_order?accesstoken="+Config.access_token+"&chnlid="+channel_id+"&eventid="+data.getEvent_id()+"&ordertime="+data.getStart_time();
							        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener(){
										@Override
										public void onResponse(String content) {
											if(content != null)
											{
												try {
													JSONObject jobj = new JSONObject(content);
													int ret = jobj.getInt("ret");
													if(ret==0){
														data.setIs_order(-1);
														notifyDataSetChanged();
														getOrderList();
													}else{
														showTip("操作失败");
													}
												} catch (JSONException e) {
													showTip("操作失败");
												}
											}else{
												showTip(MobileApplication.sApp.getString(R.string.error_no_internet));
											}
										}
							        });
								}else{
									// Refuses to book events that start within
									// Config.preOrderTime.
									if(data.getStart_time()-TimeHelper.getUTCtime()<=Config.preOrderTime){
										showTip("节目即将播放，不能预定");
									}else{
										// /60*60 drops the seconds, so a start of 3725 becomes
										// 3720.
										final long starttime = data.getStart_time()/60*60;
										// Looks up bookings at that same minute to find a clash.
										String url = "http://epg-server.example:13160/media/event/get_order_list?accesstoken="+Config.access_token+"&pageidx=1&pagenum=10&starttime="+starttime;
								        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener(){
											@Override
											public void onResponse(String content) {
												if(content == null)
												{
													showTip(MobileApplication.sApp.getString(R.string.error_no_internet));
												}
												else
												{
											        Gson gson = new GsonBuilder().create();
										        	final OrderListObject response = gson.fromJson(content, OrderListObject.class);
										        	// It is a clash only when the first booking returned
										        	// starts in the same minute as this event.
										        	if(response.getOrderInfoList()!=null&&response.getOrderInfoList().size()>0&&response.getOrderInfoList().get(0).getStart_time()/60*60==starttime){
										        		final OrderInfo tempItem = response.getOrderInfoList().get(0);
										        		// A booking for this same event at that minute does
										        		// nothing. A different event opens the replace
										        		// dialog, but only while the fragment is attached,
										        		// because the dialog needs the fragment manager.
										        		if(!tempItem.getEvent_id().equals(data.getEvent_id()) && getActivity()!=null){
										        			MessageDialog replaceDialog = new MessageDialog();
															replaceDialog.show(getFragmentManager(),"replace");
															// Runs the show transaction right away, before the
															// dialog's texts and buttons are set.
															getFragmentManager().executePendingTransactions();
															
															String textContent = "是否用 "+data.getEvent_name()+"("+getArguments().getString("channel_name",null)+") 替换掉   "+tempItem.getEvent_name()+"("+tempItem.getChnl_name()+") ?";
															
															// Three labels are given, and the next line hides
															// the middle button.
															replaceDialog.setText(textContent,"替换","","取消");
															replaceDialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
															replaceDialog.setDialogClickListener(
																	new DialogClickListener(){

																		@Override
																		public void onShareToFamilyDialogClick(int[] result) {
																			
																		}

																		@Override
																		public void onMessageDialogClick(int clickId) {
																			// The left button means replace. The old booking is
																			// cancelled first, and this event is booked only
																			// after the cancel returns ret 0. A failure at
																			// either step shows the failure tip.
																			if(clickId == MessageDialog.BUTTON_LEFT){
																				String url = "http://epg-server.example:13160/media/event/cancel_order?accesstoken="+Config.access_token+"&chnlid="+tempItem.getChnl_id()+"&eventid="+tempItem.getEvent_id()+"&ordertime="+tempItem.getStart_time();
																		        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener(){
																					@Override
																					public void onResponse(String content) {
																						if(content == null)
																						{
																							showTip(MobileApplication.sApp.getString(R.string.error_no_internet));
																						}
																						else
																						{
																							try {
																								JSONObject jobj = new JSONObject(content);
																								int ret = jobj.getInt("ret");
																								if(ret==0){
																									String url = "http://epg-server.example:13160/media/event/set_order?accesstoken="+Config.access_token+"&chnlid="+channel_id+"&eventid="+data.getEvent_id()+"&ordertime="+data.getStart_time();
																							        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener(){
																										@Override
																										public void onResponse(String content) {
																											if(content == null)
																											{
																												showTip(MobileApplication.sApp.getString(R.string.error_no_internet));
																											}
																											else
																											{
																												try {
																													JSONObject jobj = new JSONObject(content);
																													int ret = jobj.getInt("ret");
																													if(ret==0){
																														showTip("替换成功！");
																														// is_order 1 marks the row as booked, which turns it
																														// orange, and getOrderList re-arms the alarm.
																														data.setIs_order(1);
																														notifyDataSetChanged();
																														getOrderList();
																													}else{
																														showTip("替换失败！");
																													}
																												} catch (JSONException e) {
																													showTip("替换失败！");
																												}
																											}
																										}
																							        });
																								}else{
																									showTip("替换失败！");
																								}
																							} catch (JSONException e) {
																								showTip("替换失败！");
																							}
																						}
																					}
																		        });
																			}
																			
																		}
															});
										        		}
										        	}else{
										        		// With no clash, books the event directly.
										        		String url = "http://epg-server.example:13160/media/event/set_order?accesstoken="+Config.access_token+"&chnlid="+channel_id+"&eventid="+data.getEvent_id()+"&ordertime="+data.getStart_time();
												        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new StringResponseListener(){
															@Override
															public void onResponse(String content) {
																if(content == null)
																{
																	showTip(MobileApplication.sApp.getString(R.string.error_no_internet));
																}
																else
																{
																	try {
																		JSONObject jobj = new JSONObject(content);
																		int ret = jobj.getInt("ret");
																		if(ret==0){
																			data.setIs_order(1);
																			notifyDataSetChanged();
																			getOrderList();
																		}else{
																			showTip("操作失败！");
																		}
																	} catch (JSONException e) {
																		showTip("操作失败！");
																	}
																}
															}
												        });
										        	}
												}
											}
								        });
									}
								}
							}else if(data.getStatus().equals("0")){
								// A live row opens the channel player with type 1. A past row
								// opens the playback player with the event and series ids and type
								// 3.
								Intent i = new Intent(getActivity(),VideoView_TV.class);
								i.putExtra("channelid",channel_id);
								i.putExtra("type",  1);
								startActivity(i);
							}else if(data.getStatus().equals("-1")){
								Intent intent = new Intent(getActivity(),VideoView_Movie.class);
								intent.putExtra("vodid",data.getEvent_id());
								intent.putExtra("series_id", data.getSeries_id());
								intent.putExtra("type",  3);
								startActivity(intent);
								
								
							}
						}
						
					}
			);
			
			
			// one handler ticks at a time: the one made last takes over the tick of the one before
			final Handler old = mHandler;
			// Each getView creates a new Handler. Its code reaches the queue through the mHandler
			// field rather than through itself, so removals and reschedules always act on the
			// newest handler.
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case TIME_SHOW:
							long time = System.currentTimeMillis()/1000;
							// Stops ticking when there is no live event or it has not started yet.
							if(currentItem==null||time<currentItem.getStart_time()){
								mHandler.removeMessages(TIME_SHOW);
								return;
							}
							// Once the event has ended and today's page is showing, advances the
							// live row and drops pending ticks. The position below is still
							// computed, and a new tick is still scheduled.
							if(time>=currentItem.getEnd_time()){//是否到达节目尾部
								if(pager.getCurrentItem()==7){
									System.out.println("uodate upodate update");
									ProgramAdapter.this.update();
									mHandler.removeMessages(TIME_SHOW);
								}
							}
							
							//根据当前时间,设置播控位置
							long duration = currentItem.getEnd_time() - currentItem.getStart_time();
							
							MarginLayoutParams params = (MarginLayoutParams) angle.getLayoutParams();
							params.topMargin = (int) Math.max(0,Math.min((time-currentItem.getStart_time())*1.0D/duration*55.0*density,angle.getResources().getDisplayMetrics().widthPixels - angle.getWidth()/2)-angle.getWidth()/2);
							
							angle.setLayoutParams(params);

							// Ticks again after 2000 ms.
							mHandler.sendEmptyMessageDelayed(TIME_SHOW, 1000*2);
							break;
			
						case TIME_HIDE:
							mHandler.removeMessages(TIME_SHOW);
							break;
			
						default:
							break;
					}
					super.handleMessage(msg);
				}
				
			};
			// Moves a running tick from the old handler to the new one, so exactly one of them
			// keeps ticking.
			if(old!=null && old.hasMessages(TIME_SHOW)){
				old.removeMessages(TIME_SHOW);
				mHandler.sendEmptyMessage(TIME_SHOW);
			}
			
			return convertView;
		}		
	} 
	
}
