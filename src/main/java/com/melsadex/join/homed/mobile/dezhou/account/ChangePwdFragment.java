/*
 * Changes the account password after checking the old one against the MD5 hash stored under
 * "password" in the "homed" preferences. checkInput validates the three fields in order and stops
 * at the first failure with a tip. Only when all checks pass does changePwd send the hashes of the
 * old and new passwords. On ret 0 it sets the stored login flag to 0, opens the login screen and
 * finishes this activity. Other replies show a tip.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdFragment extends BaseFragment {
	
	public static String TAG = ChangePwdFragment.class.getSimpleName();
	
	private TextView back, title;
	private View view;
	
	private EditText oldpwd;
	private EditText newpwd1;
	private EditText newpwd2;
	private Button change;
	private Context mContext;
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor	;
	
	/**
	 * Opens the same "homed" preferences file that checkInput reads; the editor kept here writes
	 * the login flag after a successful change.
	 */
	public ChangePwdFragment(Context ctx) {
		mContext = ctx;
		preferences = ctx.getSharedPreferences("homed", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * The no-argument form uses the application context, which opens the same preferences file.
	 */
	public ChangePwdFragment() {
		this(MobileApplication.sApp);
	}
	
	public static ChangePwdFragment createFragment(Context ctx) {
		return new ChangePwdFragment(ctx);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_changepwd, container, false);
		initView(root);
		return root;
	}
	
	public void initView(View v){
		view = v.findViewById(R.id.changepwdView);
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("密码修改");
		oldpwd = (EditText)v.findViewById(R.id.old_password);
		newpwd1 = (EditText)v.findViewById(R.id.new_password1);
		newpwd2 = (EditText)v.findViewById(R.id.new_password2);
		change = (Button)v.findViewById(R.id.change);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		change.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				checkInput();
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				OperationUtils.hideKeyboard(getActivity());           //隐藏软键盘
				
			}
		});
		
	}
	
	void checkInput(){
		String oldpass = oldpwd.getText().toString();
		String newpass1 = newpwd1.getText().toString();
		String newpass2 = newpwd2.getText().toString();
		
		SharedPreferences pref = getActivity().getSharedPreferences("homed", Context.MODE_PRIVATE);
    	String pwd = pref.getString("password", null);
		if(TextUtils.isEmpty(oldpass)){
			showTip("请输入原始密码！");
		}else if(pwd != null && !pwd.equals(OperationUtils.getMD5(oldpass))){
			showTip("原始密码输入错误！");
		}else if(TextUtils.isEmpty(newpass1)){
			showTip("请输入新密码！");
		}else if(TextUtils.isEmpty(newpass2)){
			showTip("请再次输入新密码！");
		}else if(!newpass1.equals(newpass2)){
			showTip("两次密码不一致，请重新输入！");
			newpwd2.requestFocus();
		}else{
			changePwd(oldpass,newpass1);
		}
	}
	
	void changePwd(String oldpass,String newpass){
		
		String url = "http://access.provider.example:12690/account/user/adjust_pwd?"
				+ "accesstoken="+Config.access_token
				+ "&oldpwd=" + OperationUtils.getMD5(oldpass)
				+ "&newpwd=" + OperationUtils.getMD5(newpass);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, 
				null, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if(content!=null && getActivity()!=null){
							  System.out.println("changePwd: " + content);
							  // ret starts at -1, so a reply that cannot be parsed falls into the
							  // general failure branch. ret is read before ret_msg, so a reply
							  // with ret 0 but no ret_msg still counts as a success.
							  int ret = -1;
							  String message = null;
							  try {
								JSONObject json = new JSONObject(content);
								ret = json.getInt("ret");
							    message = json.getString("ret_msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(ret==0){
								showTip("修改成功，请重新登录！");
								// commit writes the flag synchronously, before the login screen
								// starts and this activity finishes.
								editor.putInt("login", 0);
								editor.commit();
								Intent intent = new Intent(getActivity(),LoginActivity.class);
								startActivity(intent);
								getActivity().finish();
							}else if(ret==9041){
								showTip("原始密码输入错误");
							}else{
								showTip("修改失败！"+message);
								getActivity().onBackPressed();
							}
						}
					}
				});
	}
	

}
