/*
 * Shows a full-screen, frameless dialog listing playable channels, with the current channel
 * highlighted and scrolled into view, and reports the channel the user taps to a MoreListener. The
 * current channel's id travels through the arguments Bundle set by createFragment. onCreateView
 * reads that id, inflates the layout, wires the views in initUI and then starts the request in
 * getData. The response callback parses and filters the channels into mChannelList and calls
 * showData, which installs ChannelAdapter and sets the list position. Tapping a row or the empty
 * space dismisses the dialog.
 */
package com.melsadex.join.homed.mobile.dezhou.videoviewfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelSwitchFragment extends DialogFragment{
	
	public static String TAG = ChannelSwitchFragment.class.getSimpleName();

	
	
	/**
	 * Empty until a response arrives; the callback then replaces this list with the parsed one
	 * rather than filling it.
	 */
	private List<ChannelListObject.ChannelListItem> mChannelList = new ArrayList<ChannelListObject.ChannelListItem>();
	private String channel_id;

	/**
	 * The id is kept in the arguments so onCreateView can read it back, while the listener goes
	 * through the constructor and is stored only in the field.
	 */
	public static ChannelSwitchFragment createFragment(String id, MoreListener l)
	{
		ChannelSwitchFragment fragment = new ChannelSwitchFragment(l);
		Bundle b = new Bundle();
		b.putString("id", id);
		fragment.setArguments(b);
		return fragment;
	}
	public ChannelSwitchFragment(MoreListener l)
	{
		moreListener = l;
	}
	
	private MoreListener moreListener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int style = DialogFragment.STYLE_NO_FRAME;

		int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

		// setStyle comes before super.onCreate so the no-frame style and translucent full-screen
		// theme are in place when the dialog is built.
		setStyle(style, theme);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("ChannelSwitchFragment,onCreateView");
		// Read before getData so the highlight and the initial position in showData can compare
		// against it; null when the factory was given a null id.
		channel_id = getArguments().getString("id",null);
		View v = inflater.inflate(R.layout.frag_channel_switch, container, false);
		initUI(v);
		getData();
		return v;
	}
	
	
	private View space;
	View.OnClickListener spaceListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private void initUI(View v)
	{
		System.out.println("ChannelSwitchFragment,initUI");
		space = v.findViewById(R.id.channelswitch_space);
		// Tapping the area outside the list closes the dialog without choosing a channel.
		space.setOnClickListener(spaceListener);
		listView = (ListView) v.findViewById(R.id.channelswitch_listview);
		
	}
	
	private ListView listView;
	
	private void getData()
	{

		String url = "http://media-slave.example:13160/media/channel/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		// Asks for the first page with up to 500 entries, so channels beyond that count are not
		// listed.
		params.put("pageidx", "1");
		params.put("pagenum", "500");
		params.put("pfflag", "1");
		params.put("postersize", "90x90");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url,
				params, new JSONApiHelper.StringResponseListener() {
					
					@Override
					public void onResponse(String response) {
						
						// A null response is ignored, so the list stays as it was and no adapter
						// is set.
						if(response!=null)
						{
							
							Gson gson = new GsonBuilder().create();
							// A body that does not parse to a ChannelListObject throws here; an
							// empty body gives a null mlist and is skipped below.
							ChannelListObject mlist = gson.fromJson(response, ChannelListObject.class);
							
							if(mlist!=null && mlist.getChnl_list()!=null)
							{
								mChannelList = mlist.getChnl_list();
								
								// drop hidden channels and channels without playback/programme info
								List<ChannelListObject.ChannelListItem> deleteList = new ArrayList<ChannelListObject.ChannelListItem>();
								
								for(ChannelListObject.ChannelListItem item:mChannelList)
								{
									// A channel is dropped when is_hide is not 0, when
									// support_playback is 0, or when support_playback is 1 and
									// pf_info is null. For example, is_hide 0 and support_playback
									// 1 with pf_info present is kept, and the same channel without
									// pf_info is dropped.
									if(item.getIs_hide()!=0 || item.getSupport_playback()==0 || (item.getSupport_playback()==1 && item.getPf_info()==null))
									{
										deleteList.add(item);
									}
									
								}
								
								// Removal happens after the loop through a separate list because
								// removing inside the for-each would throw
								// ConcurrentModificationException.
								mChannelList.removeAll(deleteList);
								
								
								showData();
							}
								
								
						}
					}
				});

	}
	

	
	private void showData()
	{
		
		// Each call builds a new adapter over the current mChannelList.
		listView.setAdapter(new ChannelAdapter(getActivity(),mChannelList));
		for(int i=0;i<mChannelList.size();i++){
			// For the current channel the selection goes two rows earlier when possible, leaving
			// two neighbours above it. A match at index 5 selects 3, and a match at index 1
			// selects 1 itself. The loop does not stop at a match, so if several entries share the
			// id, the last one sets the position.
			if(mChannelList.get(i).getChnl_id().equals(channel_id)){
				if(i - 2 >= 0 && mChannelList.get(i - 2)!=null){
					listView.setSelection(i - 2);
				}
				else
				{
					listView.setSelection(i);
				}
			}
		}
	}
	
	/**
	 * Binds channel rows: the padded number and name in one TextView, and the first pf_info
	 * entry's name and time range in the other.
	 */
	class ChannelAdapter extends ArrayAdapter<ChannelListObject.ChannelListItem> {
		
        public ChannelAdapter(Context context, List<ChannelListObject.ChannelListItem> objects) {
            super(context, 0, objects);
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Check if an existing view is being reused, otherwise inflate the view
			final MyView myView;
			// New rows store their two TextViews in a MyView tag so reused rows skip findViewById.
			if (convertView == null) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel_switch, parent, false);
				myView = new MyView();
				myView.name = (TextView)v.findViewById(R.id.channelswitch_name);
				myView.name.setTextSize(15);
				myView.playing = (TextView)v.findViewById(R.id.channelswitch_program);
				myView.playing.setTextSize(9);
				v.setTag(myView);
				convertView = v;
			  
			  
			}else{
				myView = (MyView)convertView.getTag();
			}
			// Get the data item for this position
			final ChannelListObject.ChannelListItem currentElement = getItem(position);

		    // Tapping a row reports its channel id with a null series id and then closes the
		    // dialog.
		    View.OnClickListener listener = new View.OnClickListener(){
		    	

				@Override
				public void onClick(View v) {
					if(currentElement != null){
						moreListener.onSeriesItemClick(currentElement.getChnl_id(), null);
						dismiss();
					}
				}		    	
		    };
		    // Colours are set on both branches because a recycled row may still carry the
		    // highlight from another channel.
		    if (currentElement.getChnl_id().equals(channel_id)) {
				myView.name.setTextColor(getResources().getColor(R.color.lightgreen));
				myView.playing.setTextColor(getResources().getColor(R.color.lightgreen));
			} else {
				myView.name.setTextColor(getResources().getColor(R.color.white));
				myView.playing.setTextColor(getResources().getColor(R.color.white));
			}
		    
			convertView.setOnClickListener(listener);
			// Pads the channel number to three digits, so 7 becomes 007 and 123 stays 123; longer
			// numbers are not cut.
			String chnl_num = String.format("%03d", Integer.valueOf(currentElement.getChnl_num()));
		    myView.name.setText(chnl_num+"   "+currentElement.getChnl_name());
		    // The fallback text is set first and replaced only when at least one pf_info entry
		    // exists; only entry 0 is shown.
		    myView.playing.setText("无节目信息");
		    if(currentElement.getPf_info()!=null&&currentElement.getPf_info().size()>0){
		    	String starttime = TimeHelper.getTimeString_e(currentElement.getPf_info().get(0).getStart_time());
		    	String endttime = TimeHelper.getTimeString_e(currentElement.getPf_info().get(0).getEnd_time());
		    	myView.playing.setText(currentElement.getPf_info().get(0).getName()+"    "+starttime+"-"+endttime);
		    }
		    return convertView;
		  }
		    class MyView{
		    	TextView name;
		    	TextView playing;
		    }
	}

}
