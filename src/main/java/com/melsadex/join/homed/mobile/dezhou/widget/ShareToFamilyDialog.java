/*
 * A translucent dialog that lists the account's users in a horizontal pager showing four items per
 * screen, each with a checkbox icon. On creation it fetches the user list without cache. When
 * there is more than one user, it puts a synthetic "all" entry first and fills the adapter only
 * after every real user's avatar request has reported success or error. Page 0 of a multi-user
 * list shows a composite of up to five collected avatars, and the other pages show single round
 * avatars. Tapping an item toggles its icon and writes the user id into selectedMap. Both the
 * blank space and the share button close the dialog.
 */
package com.melsadex.join.homed.mobile.dezhou.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.entity.UserListObject.UserListItem;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.GetBitmapResControl;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareToFamilyDialog extends DialogFragment {
	ViewPager viewPager;
	MyAdapter myAdapter;
	Button share;
	/**
	 * User id given to the synthetic whole-family entry at index 0.
	 */
	public static final String ALL_FAMILY = "all";

	List<UserListItem> userList;
	private View spaceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // 无题
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = android.R.style.Theme_Translucent_NoTitleBar;
        // Set before the dialog is built, giving it no title bar and a transparent background.
        setStyle(style, theme);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_homewatch, container, false);
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.homewatch_family);
		share = (Button) v.findViewById(R.id.share_ok);
		spaceView = v.findViewById(R.id.space);

		// The pager starts empty and has zero pages until the user list and avatars arrive.
		myAdapter = new MyAdapter(new ArrayList<UserListObject.UserListItem>());
		viewPager.setAdapter(myAdapter);
		// Tapping the area outside the content closes the dialog.
		spaceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getFamilyData();
	}

	/**
	 * Requests the first page of up to 20 users for this device; NoCache means a fresh request
	 * each time. A null response leaves the pager empty.
	 */
	private void getFamilyData() {
		String url = "http://access.homed.example:12690/account/user/get_list" + "?deviceno="+DeviceUtils.getDeviceId(MobileApplication.sApp)+"&devicetype=3&pageidx=1&pagenum=20&accesstoken="+Config.access_token;
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				CallbackType.NoCache, 
				url, 
				null, 
				new StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content!= null) {
							Gson gson = new Gson();
							UserListObject object= gson.fromJson(content, UserListObject.class);
							
								userList = object.getUser_list();
								initData();
						}
					}
				});
	}

	/**
	 * Avatars are collected in completion order, not list order; count tallies finished avatar
	 * callbacks.
	 */
	ArrayList<Bitmap> mBmps = new ArrayList<Bitmap>();
	int count = 0;
	
	private void initData() {
		if (userList != null && userList.size() > 0 ) {
			mBmps.clear();
			// With a single user no "all" entry is added, so from here on index 0 is synthetic
			// only when the size is above 1.
			if (userList.size() > 1) {
				UserListItem item = new UserListItem();
				item.setUser_id(ALL_FAMILY);
				item.setNick_name("全家");
				userList.add(0, item);
			}
			// Every id, including "all", starts unselected.
			for (UserListItem item : userList) {
				selectedMap.put(item.getUser_id(), false);
			}
			// A lone user needs no composite, so the adapter is filled at once without preloading
			// avatars.
			if(userList.size()==1) {
				myAdapter.setItem(userList);
			}else{
				// Starts at 1 to skip the synthetic entry. The list is shown once count reaches
				// size minus 1, the number of real users: three users make a list of four, shown
				// after the third callback.
				for(int i=1; i <userList.size(); i++) {
					new GetBitmapResControl(MobileApplication.sApp).doGetBitmap(userList.get(i).geticon(), new GetBitmapResControl.Callback<Bitmap>() {

					@Override
					public void onSuccess(Bitmap obj) {
						count ++;
						mBmps.add(obj);

						if ( count == userList.size()-1) {
							myAdapter.setItem(userList);
						}
					}

					@Override
					public void onError(String e) {
						// A failed avatar still counts, so the list is shown anyway and the error
						// text is toasted.
						count ++;
						if ( count == userList.size()-1) {
							myAdapter.setItem(userList);
						}
						Toast.makeText(MobileApplication.sApp, e, Toast.LENGTH_SHORT).show();
					}
				});
				}
			}

		}
	}
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	
	class MyAdapter extends PagerAdapter {

		private List<UserListItem> mLists = new ArrayList<UserListObject.UserListItem>();

		public MyAdapter(List<UserListItem> _mLists) {
			mLists = _mLists;
		}
		
		public void setItem(List<UserListItem> mList) {
			mLists = mList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			 final UserListObject.UserListItem currentItem = mLists.get(position);

			 View view;
			 // A single-user list and every position after 0 use the single-avatar layout;
			 // position 0 of a longer list is the "all" composite.
			 if(mLists.size()==1 || (mLists.size()>1 && position>0)){
				 view  = LayoutInflater.from(container.getContext()).inflate(   R.layout.homewatch_item1, container, false);
				 RoundImageView img =(RoundImageView) view.findViewById(R.id.img);
				 SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(currentItem.geticon(), img);

			 }else{
				 view = LayoutInflater.from(container.getContext()).inflate(  R.layout.homewatch_item, container, false);		
				 CircularImageView img = (CircularImageView)view.findViewById(R.id.img);
				 // At most five avatars: with 8 collected, the first 5 to arrive are drawn.
				 final List<Bitmap> mBmps1 = mBmps.subList(0, Math.min(5, mBmps.size()));
				 img.setImageBitmaps(mBmps1);
				 
			 }
			 
				 TextView name = (TextView)view.findViewById(R.id.name);
				 final TextView checkBox = (TextView)view.findViewById(R.id.checkbox);		
				 Icon.applyTypeface(checkBox);
				 System.out.println("value:false");
				 // The initial icon depends only on whether this id is the logged-in user, not on
				 // selectedMap.
				 if(mLists.get(position).getUser_id().equals(Config.uid)){
					 checkBox.setText(getResources().getString(R.string.icon_selected));
					 checkBox.setTextColor(getResources().getColor(R.color.selected));
				 }else{
					 checkBox.setText(getResources().getString(R.string.icon_unselected));	
					 checkBox.setTextColor(getResources().getColor(R.color.unselected));
				 }
				 
				 view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(checkBox.getText().toString().equals(getResources().getString(R.string.icon_selected))){	
							checkBox.setText(getResources().getString(R.string.icon_unselected));	
							checkBox.setTextColor(getResources().getColor(R.color.unselected));
						}else{
							checkBox.setText(getResources().getString(R.string.icon_selected));
							checkBox.setTextColor(getResources().getColor(R.color.selected));
						}
						selectedMap.put(currentItem.getUser_id(), true);
						myAdapter.notifyDataSetChanged();
					}
				});
				 name.setText(currentItem.getNick_name());
				container.addView(view);
		
			return view;
		}
		
		@Override
		public float getPageWidth(int position) {
			return 0.25f;
		}
	}
}
