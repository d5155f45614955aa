/*
 * Lets the user enter a business password twice and applies it to every member of the account. A
 * tap on OK checks that the first entry is not empty and that both entries match. It then fetches
 * the member list (page 1, up to 20 items) and, if the list is not empty, sends one set-password
 * request per member carrying the MD5 hash of the first entry. Every reply callback updates the
 * shared counters count1 (ret 0) and count2 (any other ret). The page shows a success tip and
 * closes once every member has succeeded, or a failure tip once all replies are in with at least
 * one non-zero ret.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPassFragment extends BaseFragment {

	public static String TAG = BusinessPassFragment.class.getSimpleName();
	/**
	 * Members from the last list request. Its size is the number of replies the counters are
	 * compared against, so it must not change while set-password requests are in flight.
	 */
	List<UserListObject.UserListItem> mUserListItems = new ArrayList<UserListObject.UserListItem>();
	
	private TextView back, title;
	private View view;

	private EditText password1;
	private EditText password2;
	private Button ok;
	/**
	 * count1 counts replies with ret 0 and count2 counts all other parsed replies; setPass resets
	 * both before each round.
	 */
	private int count1=0;
	private int count2=0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_businesspass, container, false);
		initView(root);
		return root;
	}
	
	/**
	 * Binds the title bar, the background area and the form; one shared listener handles taps on
	 * all of them by view id.
	 */
	public void initView(View v){
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("设置业务密码");
		back.setOnClickListener(listener);
		
		view = v.findViewById(R.id.businessView);
	    view.setOnClickListener(listener);
	    
		password1 = (EditText)v.findViewById(R.id.password1);
		password2 = (EditText)v.findViewById(R.id.password2);
		ok = (Button)v.findViewById(R.id.ok);
		ok.setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.businessView:
				OperationUtils.hideKeyboard(getActivity());           //隐藏软键盘
				break;
			case R.id.ok:
				String p1 = password1.getText().toString();
				String p2 = password2.getText().toString();
				// Only the first field is tested for emptiness; once it is non-empty, the equality
				// test also rejects an empty second field.
				if(TextUtils.isEmpty(p1)){
				   showTip("密码不能设置为空，请重新输入！");	
				}else if(!p1.equals(p2)){
				    showTip("两次输入密码不一致，请重新输入！");	
				}else{
					getMemberList();//获取家庭成员
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Requests only page 1 with a page size of 20, so at most 20 members get the password. A null
	 * body, malformed JSON, or a null or empty list ends the flow here without any tip.
	 */
	public void getMemberList(){
		String url = "http://access.provider.example:12690/account/user/get_list?"
				+ "deviceno=" + DeviceUtils.getDeviceId(MobileApplication.sApp)
				+ "&devicetype=3"
				+ "&pageidx=1"
				+ "&pagenum=20"
				+ "&accesstoken=" + Config.access_token; 
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, 
				null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if(content!=null){
							  System.out.println("MemberManagerFragment,getdata: " + content);
							  Gson gson = new Gson();
							  UserListObject object = null;
							  try {
								  object = gson.fromJson(content, UserListObject.class);
							  } catch (JsonSyntaxException e) {
								  e.printStackTrace();
							  }
							  // A JsonSyntaxException leaves object null, and the method returns
							  // quietly at this point.
							  if(object == null)
								  return;
							  mUserListItems = object.getUser_list();
							  if(mUserListItems!=null && mUserListItems.size()>0)
							    setPass();//设置业务密码
						}
					}
				});
		
	}
	
	/**
	 * Fires one request per member without waiting for any reply. Replies may arrive in any order,
	 * so only the totals in count1 and count2 decide the outcome.
	 */
	public void setPass(){
		count1 = 0;
		count2 = 0;   //重新设置业务密码时，要清零
		for(UserListObject.UserListItem item : mUserListItems){
			String url = "http://slave.provider.example:13160/lock/set_pwd?" + 
					"accesstoken=" + Config.access_token + 
					"&userid=" + item.getUser_id() +
					"&pwd="+ OperationUtils.getMD5(password1.getText().toString()); 
			operation(url);
		}
	}
	
	/**
	 * A reply that is null, arrives after the fragment is detached, or lacks an integer ret adds
	 * to neither counter.
	 */
	public void operation(String url){
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, 
				null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if(content!=null && getActivity()!=null){
							  System.out.println(BusinessPassFragment.TAG + ",getdata: " + content);
							  try {
								JSONObject obj = new JSONObject(content);
								int ret = obj.getInt("ret");
								if(ret==0){
									count1++;
								}else{
									count2++;
								}
								System.out.println("count1 : " + count1);
								System.out.println("count2: " + count2);
								// Example with 3 members: replies 0, 0, 0 give count1 = 3 and the
								// success tip. Replies 0, 5, 0 give count1 = 2 and count2 = 1;
								// their sum is 3, so the failure tip is shown. The success test
								// runs first, so it takes precedence.
								if(count1==mUserListItems.size()){
									 showTip("业务密码设置成功！");
									 getActivity().onBackPressed();
								}else if((count1+count2) == mUserListItems.size()){
									 showTip("业务密码设置失败！");
									 getActivity().onBackPressed();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
