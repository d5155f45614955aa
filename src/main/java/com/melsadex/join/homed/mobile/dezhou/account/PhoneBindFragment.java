/*
 * Screen for binding a phone number to the account or cancelling an existing binding, with the
 * mode and any stored number passed in as fragment arguments. The user asks the server for a
 * verification code for the entered number, then submits that code to either the bind or the
 * cancel endpoint. Text watchers enable the send button only for a valid mobile number and the
 * bind button only for a four-character code. After the server accepts a code request, a
 * 120-second countdown locks the send button. Every parsed bind or cancel response shows a tip and
 * leaves the screen through the back press.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindFragment extends BaseFragment {
	public static String TAG = PhoneBindFragment.class.getSimpleName();
	private TextView back;
	private TextView title;
	private EditText phonenumber;
	private EditText verifycode;
	private Button send;
	private Button bind;
	private View view;
	private TimeCount time;
	private Boolean bindphone = false;
	private String number = null;
	
	/**
	 * Stores the mode under "bind" and the number under "number", the keys onCreateView reads
	 * back. A null bind would throw NullPointerException when it is unboxed for putBoolean.
	 */
	public static PhoneBindFragment createFragment(Boolean bind, String number) {
		PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind", bind);
        bundle.putString("number", number);
        fragment.setArguments(bundle);
        return fragment;
    } 
 
    @Override
    public View onCreateView(final LayoutInflater inflater,
    		final ViewGroup container, final Bundle savedInstanceState) {
    	// Needs arguments set by createFragment; without them getArguments() returns null and this
    	// line throws.
    	bindphone = getArguments().getBoolean("bind");
    	number = getArguments().getString("number");
    	View rootView = inflater.inflate(R.layout.fragment_phonebind,container, false);
		initView(rootView);
    	return rootView;
    }
    
	/**
	 * Mode-specific setup runs before initViewControl attaches the watchers, so the number preset
	 * by bindView does not trigger the send-button watcher. The root view's listener hides the
	 * keyboard when the background is tapped.
	 */
	public void initView(View v) {
		view = v.findViewById(R.id.phonebindView);
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
		phonenumber = (EditText) v.findViewById(R.id.phonenumber);
		verifycode = (EditText) v.findViewById(R.id.verifycode);
		send = (Button) v.findViewById(R.id.send);
		bind = (Button) v.findViewById(R.id.bind);
		Icon.applyTypeface(back);
		title.setText("绑定手机号码");
		view.setOnClickListener(listener);
		back.setOnClickListener(listener);
		send.setOnClickListener(listener);
		bind.setOnClickListener(listener);
		if(bindphone) {
			bindView();
		}else {
			unbindView();
		}
		initViewControl();
	}
	
	/**
	 * Shows the already-bound number locked, so the code is requested for that number. The send
	 * button is styled as active by hand because its watcher is not attached yet to react to the
	 * preset text.
	 */
	public void bindView() {
		phonenumber.setText(number);
		phonenumber.setEnabled(false);
		bind.setText("取消绑定");
		send.setBackgroundColor(getResources().getColor(R.color.app_theme));
		send.setTextColor(getResources().getColor(R.color.black));
		bind.setClickable(false);
	}
	
	/**
	 * Lets the user type any number; send and bind stay inactive until the watchers see valid
	 * input.
	 */
	public void unbindView() {
		phonenumber.setEnabled(true);
		phonenumber.setHint("手机号码");
		bind.setText("确认绑定");
		bind.setClickable(false);
	}
	
 
    /**
     * Shared by the back button, root view, send and bind; the bind button's action follows the
     * mode fixed when the view was created.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.phonebindView:
				OperationUtils.hideKeyboard(getActivity());
				break;
			case R.id.send:
				getVerifyCode();
				break;
			case R.id.bind:
				if(bindphone) {
					unbindAccount();
				}else {
					bindAccount();
				}
				break;
			default:
				break;
			}			
		}
	};
	
	void initViewControl() {
		phonenumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			@SuppressLint("ResourceAsColor")
			public void afterTextChanged(Editable s) {
				// Styles and enables send only for a valid number: "13812345678" passes, while
				// "12812345678" fails because its second digit is 2.
				if((isMobileNo(s.toString()))) {
					send.setBackgroundColor(getActivity().getResources().getColor(R.color.app_theme));
					send.setTextColor(getActivity().getResources().getColor(R.color.black));
					send.setClickable(true);
				}else {
					send.setBackgroundColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_color_unfocus));
					send.setTextColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_textcolor));
					send.setClickable(false);
				}
				
			}
		});
		
		
		verifycode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only exactly four characters enable bind; three or five disable it again and
				// turn it white.
				if(s.toString().length() == 4) {
					bind.setBackgroundColor(getActivity().getResources().getColor(R.color.app_theme));
					bind.setClickable(true);
				}else {
					bind.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
					bind.setClickable(false);
				}
			}
		});
		
		// Created once per view and started only after a successful code request: 120000 ms total
		// with a tick every 1000 ms.
		time = new TimeCount(120000, 1000);
	}

	/**
	 * Anchored pattern: a 1, one digit from 3 to 9, then nine digits, so only 11-digit strings
	 * match. The pattern is compiled on every call, and null input throws from matcher().
	 */
	public static Boolean isMobileNo(String mobiles) { 
	        Pattern p = Pattern.compile("^1[3-9]\\d{9}$"); 
	        Matcher m = p.matcher(mobiles); 
	        return m.matches();
   }
	
 	/**
 	 * Sends the access token, verify type 1 and the URL-encoded number from the field without
 	 * caching. A null response, or a fragment no longer attached to an activity, is ignored.
 	 */
 	void getVerifyCode() {
        String reqStr = "http://access.cabletv.example:12690/account/user/get_verify_code?"
        		+ "accesstoken="+Config.access_token
        		+"&verifytype="+1
        		+"&account="+Uri.encode(phonenumber.getText().toString());
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
        		reqStr, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                       if(content != null && getActivity() != null) {
                    	   Log.i(TAG,content);
                    	   try {
							JSONObject jsonobject = new JSONObject(content);  
							int ret = jsonobject.getInt("ret");
							if(ret == 0) {
								// onTick keeps send unclickable until the countdown ends, so a
								// second code cannot be requested meanwhile.
								time.start();
							}else {
								showTip("获取验证码失败！");
							}
						}catch (JSONException e) {
							// Malformed JSON is only printed; the user sees no tip and the timer
							// does not start.
							e.printStackTrace();
						}
                       }

                    }
                }
        );
    }
 	
 	/**
 	 * The request carries only the token, the encoded code and account type 1; the number itself
 	 * is not sent.
 	 */
 	void bindAccount() {
        String reqStr = "http://access.cabletv.example:12690/account/user/bind_account?"
        		+ "accesstoken="+Config.access_token
        		+"&verifycode="+Uri.encode(verifycode.getText().toString())
        		+"&accounttype="+1;
 	
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
        		reqStr, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                       if(content != null && getActivity() != null) {
                    	   Log.i(TAG,content);
                    	   try {
							JSONObject jsonobject = new JSONObject(content);  
							int ret = jsonobject.getInt("ret");
							if(ret == 0) {
								showTip("绑定成功！");
							}else {
								showTip("绑定失败！");
							}
							// Runs for both success and failure, so any parsed reply closes the
							// screen; a JSON error keeps it open.
							getActivity().onBackPressed();
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
                       }

                    }
                }
        );
    }
 	
 	/**
 	 * Same flow as bindAccount, but posts the code to the cancel-binding endpoint.
 	 */
 	void unbindAccount() {
        String reqStr = "http://access.cabletv.example:12690/account/user/cancel_bind?"
        		+ "accesstoken="+Config.access_token
        		+"&verifycode="+Uri.encode(verifycode.getText().toString())
        		+"&accounttype="+1;
 	
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache,
        		reqStr, null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                       if(content != null && getActivity() != null) {
                    	   Log.i(TAG,content);
                    	   try {
							JSONObject jsonobject = new JSONObject(content);  
							int ret = jsonobject.getInt("ret");
							if(ret == 0) {
								showTip("解除绑定成功！");
							}else {
								showTip("解除绑定失败！");
							}
							getActivity().onBackPressed();
						}catch (JSONException e) {
							e.printStackTrace();
						}
                       }
                    }
                }
        );
    }

	/**
	 * Inner class because its callbacks change the enclosing fragment's send button.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables send with the retry label once the 120 seconds run out.
			send.setText("重新获取");
			send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			send.setClickable(false);
			send.setTextSize(14);	
			// Integer division truncates: 119500 ms remaining shows as 119 seconds.
			send.setText("获取中" + millisUntilFinished / 1000 + "秒");
		}
	}
}
