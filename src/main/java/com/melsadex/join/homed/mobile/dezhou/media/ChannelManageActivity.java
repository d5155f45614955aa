/*
 * Channel management list. onCreate picks whose channels to manage: the passed userid when the
 * member extra is true, otherwise Config.uid. Every onResume reloads the list from the server, so
 * changes made on the settings screen appear on return. Tapping a row opens ChangeInfoActivity
 * with type CHANNEL_SET and a bundle holding the channel, the member flag and the userid. The
 * inner adapter reads mChannelList directly, so the view refreshes by replacing that list and
 * calling notifyDataSetChanged.
 */
package com.melsadex.join.homed.mobile.dezhou.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理：列出全部频道（含已隐藏的），点一行进入该频道的设置（ChangeInfoActivity 的 CHANNEL_SET，
 * 即 ChannelSetFragment）。带 member=true 和 userid 时管理的是这位家庭成员的频道。
 */
public class ChannelManageActivity extends FragmentActivity {

	private boolean member;
	private String userid;
	/**
	 * Starts empty so the adapter reports zero rows before the first response. Each response
	 * replaces the list rather than changing it in place.
	 */
	private List<ChannelListItem> mChannelList = new ArrayList<ChannelListItem>();
	private ChannelManageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channelmanage);
		member = getIntent().getBooleanExtra("member", false);
		userid = member ? getIntent().getStringExtra("userid") : Config.uid;
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("频道管理");
		ListView listView = (ListView) findViewById(R.id.channel_manage_list);
		listView.setAdapter(mAdapter = new ChannelManageAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// The click position indexes the same list the adapter is drawing, so the bundle
				// carries the channel that was actually tapped.
				b.putSerializable("data", mChannelList.get(position));
				b.putBoolean("member", member);
				b.putString("userid", userid);
				Intent intent = new Intent(ChannelManageActivity.this, ChangeInfoActivity.class);
				intent.putExtra("type", ChangeInfoActivity.CHANNEL_SET);
				intent.putExtra("data", b);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/** 设置页改过的显示、加锁、置顶，回到本页时重新取 */
	private void getData() {
		String url = "http://api.operator.example:13160/media/channel/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		// One request fetches page 1 with up to 500 entries; no further pages are requested.
		params.put("pagenum", "500");
		// Only a member request names a userid; the request for the own account sends just the
		// access token and paging.
		if (member) {
			params.put("userid", userid);
		}
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// A null body leaves the current rows on screen unchanged.
						if (content == null) {
							return;
						}
						ChannelListObject response = new Gson().fromJson(content, ChannelListObject.class);
						// A response without a channel list also keeps the old rows.
						if (response.getChnl_list() != null) {
							mChannelList = response.getChnl_list();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	class ChannelManageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChannelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel_manage,
						parent, false);
			}
			ChannelListItem item = mChannelList.get(position);
			((TextView) convertView.findViewById(R.id.channel_manage_name)).setText(String.format("%03d",
					item.getChnl_num()) + "   " + item.getChnl_name());
			String state = "";
			// A hidden channel shows only the hidden label. Otherwise the favourite and lock
			// labels are combined, and a channel with neither shows an empty state.
			if (item.getIs_hide() != 0) {
				state = "已隐藏";
			} else {
				if (item.getIs_favorite() != 0) {
					state += "已收藏 ";
				}
				if (item.getIs_lock() != 0) {
					state += "已加锁";
				}
			}
			((TextView) convertView.findViewById(R.id.channel_manage_state)).setText(state);
			return convertView;
		}
	}
}
