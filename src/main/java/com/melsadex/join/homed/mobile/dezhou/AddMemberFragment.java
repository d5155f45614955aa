/*
 * Creates a new member account in the current home from a single name field, reusing the
 * change-nickname layout. Tapping the right title button with a non-empty name first asks the
 * server whether the name is unique. Only on ret 0 does addAccount post the account, using that
 * name as both username and nickname. Success shows the default password in a toast and goes back.
 * Both requests take the access token, and the add request also the home id, from Config, so
 * Config must already hold the session values.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberFragment extends BaseFragment{
	public static String TAG = AddMemberFragment.class.getSimpleName();
	private TextView cancel ,title,delete,ok;
	private EditText nick;
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_changenick, container, false);
		initView(v);
		return v;
	}
	private void initView(View v){
		view = v.findViewById(R.id.changenickView);
		cancel = (TextView)v.findViewById(R.id.title_back);
		title = (TextView)v.findViewById(R.id.title_text);
		ok = (TextView)v.findViewById(R.id.title_right);
		nick = (EditText)v.findViewById(R.id.input_nick);
		delete = (TextView)v.findViewById(R.id.input_delete);
		
		Icon.applyTypeface(delete);
		
		ok.setVisibility(View.VISIBLE);
		cancel.setText("取消");
		title.setText("添加成员");
		ok.setText("创建");
		cancel.setTextSize(15);
		ok.setTextSize(15);
		
		view.setOnClickListener(listener);
		cancel.setOnClickListener(listener);
		ok.setOnClickListener(listener);
		delete.setOnClickListener(listener);
	}
	/**
	 * One listener serves all four clickable views and chooses the action by view id. A tap on the
	 * background view only hides the keyboard.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changenickView:
				OperationUtils.hideKeyboard(getActivity());
				break;
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.title_right:
				// An empty name stops here with a toast, and no request is sent.
				String s = nick.getText().toString();
				if(!TextUtils.isEmpty(s)){
					checkName(s);
				}else{
					Toast.makeText(getActivity(), "用户名不能为空！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.input_delete:
				nick.setText("");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The result arrives asynchronously in the listener. A non-zero ret is taken to mean the name
	 * is already in use, so a toast is shown and the input is focused again. A null body or
	 * malformed JSON ends silently, with no feedback to the user.
	 */
	public void checkName(final String s){
		String url = Config.SERVER_2+"account/user/name_is_uniqueness";
		RequestParams rp = new RequestParams();
		rp.put("accesstoken", Config.access_token);
		rp.put("username", s);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, rp, new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				if(content != null ){
					Log.i(TAG+"checkUsername", content);
					try {
						JSONObject js = new JSONObject(content);
						int ret = js.getInt("ret");
						if(ret != 0){
							Toast.makeText(MobileApplication.sApp, "添加失败，该用户名已被使用！", 500).show();
							nick.requestFocus();
						}else{
							addAccount(s);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Called only after the uniqueness check returns ret 0. It sends icon id "1" and the MD5
	 * digest of the fixed default password, which is the same password the success toast shows. A
	 * non-zero ret gives no feedback.
	 */
	public void addAccount(String s){
		String url = Config.SERVER_2+"account/user/add";
		RequestParams rp = new RequestParams();
		rp.put("username", s);
		rp.put("homeid", Config.homeId);
		rp.put("nickname", s);
		rp.put("iconid", "1");
		rp.put("pwd", OperationUtils.getMD5("111111"));
		rp.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, rp, new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				if(content != null ){
					Log.i(TAG+"addCount", content);
					try {
						JSONObject js = new JSONObject(content);
						int ret = js.getInt("ret");
						if(ret == 0){
							Toast.makeText(MobileApplication.sApp, "添加成功，密码是：111111", Toast.LENGTH_LONG).show();
							// The response can arrive after the fragment is detached, when
							// getActivity() returns null, so the back navigation is guarded.
							if (getActivity() != null) getActivity().onBackPressed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
