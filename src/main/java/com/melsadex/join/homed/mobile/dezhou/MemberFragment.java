/*
 * Shows the family's user accounts in a list and lets the user add members or open a member's
 * details. Each resume calls getData, which fetches the user list over HTTP with JSONApiHelper,
 * parses it with Gson into UserListObject and pushes it into UserInfoAdapter. The fragment's
 * mUserListItems and the adapter's list are kept as the same list, so a row click can look up its
 * user by position. Config.is_super_user decides whether the add button, the edit labels and other
 * members' detail pages are available.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.mobile.dezhou.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.dezhou.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.dezhou.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends BaseFragment {
	
	public static String TAG = MemberFragment.class.getSimpleName();
	private TextView back, add;
	private View addView;
	private ListView mListView;
	private UserInfoAdapter mAdapter;
	/**
	 * Replaced wholesale by getData; row clicks index into it, so it must match what the adapter
	 * shows.
	 */
	List<UserListObject.UserListItem> mUserListItems = new ArrayList<UserListObject.UserListItem>();
	
	/**
	 * Shared by the back and add views. It switches on the clicked view's id, so a new button
	 * needs its own case here.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.member_add:
				Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
				// The "type" extra tells ChangeInfoActivity to open in add-member mode.
				intent.putExtra("type", ChangeInfoActivity.ADD_MEMBER);
				startActivity(intent);
				break;

			}
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_member, container, false);
		initView(root);
		return root;
	}
	
	private void initView(View v) {
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(listener);
		add = (TextView) v.findViewById(R.id.title_add);
		Icon.applyTypeface(add);
		addView = v.findViewById(R.id.member_add);
		addView.setOnClickListener(listener);
		// A value of 0 marks a regular user, who gets no add button. INVISIBLE keeps the button's
		// space in the title bar.
		if(Config.is_super_user == 0) {
			addView.setVisibility(View.INVISIBLE);
		}
		mListView = (ListView) v.findViewById(R.id.member_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping your own row, matched by Config.uid, opens your own profile screen.
				// Tapping another row opens that member's page only for a super user (flag 1); for
				// anyone else the tap does nothing.
				if(mUserListItems.get(position).getUser_id().equals(Config.uid)) {
					Intent i = new Intent(getActivity(), MyCenterActivity.class);
					startActivity(i);
				}
				else {
					if(Config.is_super_user == 1) {
						Intent intent = new Intent(getActivity(), UserInfoActivity.class);
						intent.putExtra("nickname", mUserListItems.get(position).getNick_name());
						intent.putExtra("userid", mUserListItems.get(position).getUser_id());
						startActivity(intent);
					}
				}
				
			}
			
		});
	}
	
	@Override
	public void onResume() {
		// The list is fetched on every resume, so coming back from ChangeInfoActivity after adding
		// a member shows the new entry.
		this.getData();
		super.onResume();
	}
	
	public void getData() {
		// The request asks for pageidx=1 and pagenum=20 and carries the device id and
		// Config.access_token in the query string. Users beyond that page are never requested.
		String url = "http://access.tvservice.example:12690/account/user/get_list?deviceno="+DeviceUtils.getDeviceId(MobileApplication.sApp)+"&devicetype=3&pageidx=1&pagenum=20&accesstoken="+Config.access_token;
		// NoCache means each call goes to the server and not to a stored copy.
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,null, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String content) {
				if(content != null) {
					System.out.println("MemberManagerFragment,getdata: "+ content);
					Gson gson = new Gson();
					UserListObject object = gson.fromJson(content, UserListObject.class);
					// A null, missing or empty user list leaves the current rows as they are and
					// does not clear them.
					if(object != null && object.getUser_list() != null && object.getUser_list().size() != 0) {
						// The field is assigned before the adapter sees the list, so click lookups
						// and displayed rows share one list.
						mUserListItems = object.getUser_list();
						// The adapter is created once on the first non-empty response. Later
						// responses only swap its data.
						if(mAdapter==null) {
							mAdapter = new UserInfoAdapter(mUserListItems);
							mListView.setAdapter(mAdapter);
						}
						else {
							mAdapter.setData(mUserListItems);
						}
					}
				}
				
			}
			
		});
		
	}
	
	/**
	 * View holder for one row, stored in the row's tag so recycled rows skip findViewById.
	 */
	class MyView
	{
		RoundImageView icon;
		TextView more;
		TextView username;
		TextView userid;
		TextView edit;
	}
	
	class UserInfoAdapter extends BaseAdapter {

		List<UserListObject.UserListItem> mList = new ArrayList<UserListObject.UserListItem>();
		public UserInfoAdapter(List<UserListObject.UserListItem> _mlist) {
			// Keeps the caller's list reference rather than copying it.
			this.mList = _mlist;
		}
		
		public void setData(List<UserListObject.UserListItem> _mlist) {
			this.mList = _mlist;
			// Tells the ListView to rebind its rows against the new list.
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			if (convertView == null) {
				myView = new MyView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_user_item, parent, false);
				myView.icon = (RoundImageView) convertView.findViewById(R.id.user_icon);
				myView.username = (TextView) convertView.findViewById(R.id.user_username);
				myView.userid = (TextView) convertView.findViewById(R.id.user_userid);
				myView.more = (TextView) convertView.findViewById(R.id.member_more);
				myView.edit = (TextView) convertView.findViewById(R.id.edit_info);
				Icon.applyTypeface(myView.more);
				convertView.setTag(myView);
			}
			else {
				myView = (MyView)convertView.getTag();
			}
			UserListObject.UserListItem item = mList.get(position);
			// The avatar is loaded asynchronously by the shared image fetcher into the row's
			// RoundImageView.
			SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(item.geticon(), myView.icon);
			// The edit label is only ever hidden here, for non-super users, and is never set back
			// to visible.
			if(Config.is_super_user ==0){
				myView.edit.setVisibility(View.INVISIBLE);
			}
			myView.username.setText(item.getUser_name());
			myView.userid.setText(item.getUser_id());
			return convertView;
		}

	}

}
