/*
 * Shows the settings screen for one channel and sends the matching server request when the user
 * flips a switch or presses the top button. createFragment packs the channel, the member flag and
 * the userid into arguments, and onCreateView reads them back before initView runs. initView sets
 * the starting switch states from the channel's hide, favorite and lock values and attaches the
 * listeners. Each listener builds a GET URL from Config.access_token and the channel id and hands
 * it to channelOperation, which sends it without caching and shows a failure tip on a bad reply.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.SlideSwitch;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSetFragment extends BaseFragment {
	
	public static String TAG = ChannelSetFragment.class.getSimpleName();
	private TextView back,title;
	private SlideSwitch show,favorite,lock;
	private View hide;
	private ChannelListObject.ChannelListItem mChannelListItem;
	private String userid;
	private Boolean member;
	private Button top ;
	
	/**
	 * The keys "data", "member" and "userid" must match the ones onCreateView reads, and the
	 * channel item must be Serializable for putSerializable.
	 */
	public static ChannelSetFragment createFragment(ChannelListObject.ChannelListItem channel,Boolean member,String userid){
		ChannelSetFragment fragment = new ChannelSetFragment();
		Bundle b = new Bundle();
		b.putSerializable("data", channel);
		b.putBoolean("member", member);
		b.putString("userid", userid);
		fragment.setArguments(b);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mChannelListItem = (ChannelListObject.ChannelListItem) getArguments().getSerializable("data");
		member = getArguments().getBoolean("member");
		userid = getArguments().getString("userid");
		View root = inflater.inflate(R.layout.fragment_channelset, container, false);
		initView(root);
		return root;
	}


	public void initView(View v) {
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);	
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText(mChannelListItem.getChnl_name());

		show = (SlideSwitch) v.findViewById(R.id.channel_show);
		favorite = (SlideSwitch) v.findViewById(R.id.channel_favorite);
		lock = (SlideSwitch) v.findViewById(R.id.channel_lock);
		hide = v.findViewById(R.id.channel_hide);
		top = (Button) v.findViewById(R.id.channel_top);
		
		// An is_hide of 0 starts the show switch on and the hide panel visible, and sets favorite
		// and lock from their flags (0 is off, any other value is on); any nonzero is_hide starts
		// show off and makes the panel INVISIBLE, so it keeps its space.
		if(mChannelListItem.getIs_hide() == 0){
			show.setState(true);
			hide.setVisibility(View.VISIBLE);
			if(mChannelListItem.getIs_favorite() == 0)
				favorite.setState(false);
			else
				favorite.setState(true);
			if(mChannelListItem.getIs_lock() == 0)
			    lock.setState(false);
			else
				lock.setState(true);	
		}
		else {
			show.setState(false);
			hide.setVisibility(View.INVISIBLE);
		}
		v.findViewById(R.id.lockView).setVisibility(View.VISIBLE);
		// In member mode the favorite and top rows are removed with GONE, while the lock row stays
		// visible in both modes.
		if(member){
			v.findViewById(R.id.loveView).setVisibility(View.GONE);
			v.findViewById(R.id.topView).setVisibility(View.GONE);
		}
		show.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				hide.setVisibility(View.VISIBLE);
				String url = "http://api.operator.example:13160/media/channel/cancel_hide?accesstoken="+Config.access_token+"&chnlid="+mChannelListItem.getChnl_id();
				if(member){
					// In member mode an is_hide of 1 or 3 blocks unhiding: the url is cleared so
					// channelOperation sends nothing, and the switch and panel are turned back to
					// hidden. Any other value appends userid to the request.
					if(mChannelListItem.getIs_hide()==1||mChannelListItem.getIs_hide()==3){
						url = "";
						showTip("成员已对其隐藏，无法取消！");
						show.setState(false);
						hide.setVisibility(View.INVISIBLE);
					}
					else
					    url += "&userid="+userid;
				}
				else{
					// Outside member mode the refusal applies only when is_hide is 2 and
					// is_super_user is 0; in every other case the cancel_hide url is sent
					// unchanged.
					if(mChannelListItem.getIs_hide()==2 && Config.is_super_user == 0){
						url = "";
						showTip("管理员已对其隐藏，无法取消！");
						show.setState(false);
						hide.setVisibility(View.INVISIBLE);
					}
				}
				channelOperation(url);
			}
			
			@Override
			public void close() {
				hide.setVisibility(View.INVISIBLE);
				String url = "http://api.operator.example:13160/media/channel/set_hide?accesstoken="+Config.access_token+"&chnlid="+mChannelListItem.getChnl_id();
				// Hiding is never refused; only member mode adds userid.
				if(member)
				    url += "&userid="+userid;
				channelOperation(url);
			}
		});
		
		favorite.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				String url = "http://api.operator.example:13160/favorite/set"+"?accesstoken="+Config.access_token+"&id="+mChannelListItem.getChnl_id();
				channelOperation(url);
			}
			
			@Override
			public void close() {
				String url = "http://api.operator.example:13160/favorite/cancel"+"?accesstoken="+Config.access_token+"&id="+mChannelListItem.getChnl_id();
				channelOperation(url);
			}
		});
		
		lock.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				// Lock requests send userid in both modes, unlike the hide requests.
				String url = "http://api.operator.example:13160/lock/set"+"?accesstoken="+Config.access_token+"&userid="+userid+"&id="+mChannelListItem.getChnl_id();
				channelOperation(url);
			}
			
			@Override
			public void close() {
				String url = "http://api.operator.example:13160/lock/cancel"+"?accesstoken="+Config.access_token+"&userid="+userid+"&id="+mChannelListItem.getChnl_id();
				channelOperation(url);
			}
		});
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				
			}
		});
		
		top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks the server to move this channel to index 0.
				String url = "http://api.operator.example:13160/media/channel/move?accesstoken="+Config.access_token+"&chnlid="+mChannelListItem.getChnl_id()+"&index=0";
				channelOperation(url);			
			}
		});

	}
	
	public void channelOperation(String url){
		// An empty url comes from a refused show switch, so no request is made.
		if(TextUtils.isEmpty(url))
			return;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				// A null reply is reported as a failure.
				if(content == null)
					showTip("操作失败");
				else
				try {
					System.out.println("ChannelOperation: "+content);
					JSONObject json = new JSONObject(content);
					// A ret_msg other than "success" shows the failure tip, and a missing ret_msg
					// throws JSONException, which shows it too. A successful reply shows nothing.
					if(!json.getString("ret_msg").equals("success"))
						showTip("操作失败");
				} catch (JSONException e) {
					e.printStackTrace();
					showTip("操作失败");
				}
			}
		});
	}

}
