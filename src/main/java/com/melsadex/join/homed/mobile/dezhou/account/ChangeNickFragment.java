/*
 * Edits a nickname: the signed-in user's, or, when the member flag is set, that of the member
 * whose id is given. createFragment stores both values as arguments, and onCreateView reads them
 * back before building the view. The clear icon is visible only while the field has text. Save
 * rejects empty input; otherwise it posts a JSON body holding the access token, the nickname and,
 * for members, the numeric id. Any reply with an integer ret shows a result tip and goes back.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.BaseFragment;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickFragment extends BaseFragment {
	
	public static String TAG = ChangeNickFragment.class.getSimpleName();
	private TextView back, title, save, delete;
	private View view;
	private EditText nick;
	private Boolean member;
	private String userid;
	
	
	/**
	 * member is unboxed when stored, so passing a null Boolean throws here.
	 */
	public static ChangeNickFragment createFragment(Boolean member,String userid){
		ChangeNickFragment fragment = new ChangeNickFragment();
		Bundle b = new Bundle();
		b.putBoolean("member", member);
		b.putString("userid", userid);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		member = getArguments().getBoolean("member");
		userid = getArguments().getString("userid");
		View root = inflater.inflate(R.layout.fragment_changenick, container, false);
		initView(root);
		return root;
	}
	
	public void initView(View v){
		view = v.findViewById(R.id.changenickView);
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("昵称");
		save  = (TextView) v.findViewById(R.id.title_right);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setTextSize(15);
		Icon.applyTypeface(back);
		nick = (EditText)v.findViewById(R.id.input_nick);
		delete = (TextView)v.findViewById(R.id.input_delete);
		Icon.applyTypeface(delete);
		// Hidden until the text watcher below sees text; from then on the watcher keeps the icon
		// in step with the field.
		delete.setVisibility(View.GONE);
		back.setOnClickListener(listener);
		save.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		view.setOnClickListener(listener);
		nick.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if(TextUtils.isEmpty(str)){
					delete.setVisibility(View.GONE);
				}else{
					delete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.title_right:
				String nick1 = nick.getText().toString();
				// Only an empty string is rejected; a nickname made of spaces is sent exactly as
				// typed.
				if(TextUtils.isEmpty(nick1)){
					showTip("输入昵称为空，请重新输入！");
					nick.requestFocus();
				}else{
					change(nick1);
				}
				break;
			case R.id.input_delete:
				// Clearing the text also hides this icon, through the watcher's afterTextChanged.
				nick.setText("");
				break;
			case R.id.changenickView:
				OperationUtils.hideKeyboard(getActivity());           //隐藏软键盘
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * userid is parsed with Long.parseLong only for members, so it must be numeric in that case;
	 * for the signed-in user no id is sent. The JSON body is posted with content type text/html.
	 */
	public void change(String s){
		String updateUrl = "http://access.provider.example:12690/account/user/adjust_info";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("nickname", s);
			if(member){
				para.put("userid", Long.parseLong(userid));
			}
			entity = new StringEntity(para.toString(), "UTF-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		mClient.post(getActivity(), updateUrl, entity, "text/html",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						try {
							Log.d(TAG, content);
							JSONObject obj = new JSONObject(content);
							int ret = obj.getInt("ret");
							// Success and failure both close the page; a reply without an integer
							// ret skips both the tip and the back step.
							if(ret==0){
								showTip("修改成功!");
							}else{
								showTip("修改失败!");
							}
							getActivity().onBackPressed();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(content);
					}

				});
	}
}
