/*
 * Shows a sign-in screen that logs a user in either with an account name and password or through
 * QQ, and closes itself once the server accepts the login. The account path runs from the login
 * button through login(), which parses the reply into Logininfo. The QQ path runs from loginQQ()
 * through BaseUiListener and then a second user-info callback to loginThird2(). The static fields
 * openid, access_token, nicknameString, gender and icon_url carry QQ data between these callbacks.
 * On success both paths commit the session into the "homed" preferences through the shared editor
 * and then call loginJump(). A popup lists up to three stored accounts for quick selection or
 * deletion.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both login paths must commit the editor before loginJump(), because Config.init reads the
 * session back from the same preferences.
 */
public class LoginActivity extends  FragmentActivity{

//	登录页面，支持homed账号登录和qq登录
	public static QQAuth mQQAuth;
	public static String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Filled by the QQ callbacks and sent by loginThird2(); on a successful reply the server's
	 * nickname, icon and token overwrite them.
	 */
	public static String nicknameString = null;
	public static String openid = null;
	public static String access_token = null;
	/**
	 * Set to 2 when QQ reports "女" and to 1 for any other value, then sent as a string.
	 */
	public static int gender;//qq性别
	public static String icon_url = null;
	
//	重新登录时传入的帐号
	private String username="";

	private Context context = null;
	private TextView back;
	private TextView title;
	private TextView icon_account;
	private TextView icon_password;
	private TextView icon_show;
	private TextView icon_delete;
	private TextView icon_history;
	private EditText account;
	private EditText password;
	private Button login;
	private TextView login_info;//"登录错误信息提示"
	private TextView login_qq;//"qq登录按钮"
	private TextView login_weixin;//"微信登录按钮"
	private TextView login_xina;//"微博登录按钮"
	private TextView forget;//"忘记密码"
	private View loginView;//登录页面的最外层视图，主要用来点击返回时隐藏键盘

	/**
	 * One editor is shared by login() and loginThird2(), and each commits right after its writes.
	 */
	SharedPreferences.Editor editor;//"存储登录信息使用"
	SharedPreferences preferences;
	Boolean out;//"判断是否退出登录状态"
	
	
	/**
	 * Holds the most recent history popup so row and delete clicks in HistoryAdapter can dismiss
	 * it.
	 */
	PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// getStringExtra gives null when no account was passed; initView() treats null like empty
		// through TextUtils.isEmpty and falls back to the last stored user.
		username = getIntent().getStringExtra("username");//重新登录时传入的帐号

		context=getApplicationContext();

//		定位"本地存储登录信息"
		preferences = getSharedPreferences("homed", MODE_PRIVATE);
		editor = preferences.edit();
		
//		重新账号登录之前，将登录状态变为false
		userInfo user=dbHelper.getInstance(LoginActivity.this).getUser(Config.uid);
		// getUser returns null when no user is stored for Config.uid, so nothing is written back.
		if(user!=null){
			user.setState(0);
			dbHelper.getInstance(LoginActivity.this).insertUser(user);
		}
		
		initView();
	}

	/**
	 * Shared by both input fields: any non-empty edit clears the error line, and the delete icon
	 * is toggled only while the account field has focus, so typing a password never changes it.
	 */
	private TextWatcher watcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(!TextUtils.isEmpty(s.toString())){
				login_info.setText("");
			}

			if(account.hasFocus()){
				if(!TextUtils.isEmpty(account.getText().toString())){
					icon_delete.setVisibility(View.VISIBLE);
				}else if(TextUtils.isEmpty(account.getText().toString())){
					icon_delete.setVisibility(View.GONE);
				}
			}
			
		}
	}; 

	/**
	 * Must run before onResume(), which calls mTencent, and onCreate guarantees that order.
	 */
	public void initView() {
		back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("登录账号");

		icon_account=(TextView)findViewById(R.id.icon_account);
		Icon.applyTypeface(icon_account);

		icon_password=(TextView)findViewById(R.id.icon_passsword);
		Icon.applyTypeface(icon_password);

		icon_show=(TextView)findViewById(R.id.icon_show);
		Icon.applyTypeface(icon_show);
		icon_show.setOnClickListener(listener);

		icon_delete=(TextView)findViewById(R.id.icon_delete);
		Icon.applyTypeface(icon_delete);
		icon_delete.setOnClickListener(listener);

		loginView=findViewById(R.id.loginView);
		
		back.setOnClickListener(listener);
		loginView.setOnClickListener(listener);

		icon_history = (TextView) findViewById(R.id.account_history);
		Icon.applyTypeface(icon_history);
		icon_history.setOnClickListener(listener);

		List<userInfo> users=dbHelper.getInstance(LoginActivity.this).getAllUser();

		// The history arrow is shown only when at least one account is stored, matching the check
		// in showPopView().
		if(users!=null&&users.size()>0){
			icon_history.setVisibility(View.VISIBLE);
		}else{
			icon_history.setVisibility(View.GONE);
		}

		account=(EditText)findViewById(R.id.input_account);
		password=(EditText)findViewById(R.id.input_password);

		List<userInfo> users2=dbHelper.getInstance(LoginActivity.this).getAllUser();
		if(users2!=null&&users2.size()>0){
			// The last stored user counts as the most recent, the same order that showPopView()
			// reverses; for users [a, b, c] and no passed name, the account field shows c.
			userInfo user=users2.get(users2.size()-1);
			if(user!=null){
				if(TextUtils.isEmpty(username)){
					username=user.getUsername();
				}
			}
		}

		account.setText(username);
		
		// With the account already filled in, the cursor goes straight to the password.
		if(!TextUtils.isEmpty(username)){
			password.requestFocus();
		}

		// The current glyph on icon_show decides the input type: the show glyph means the password
		// is plain text, the same rule the click handler keeps.
		if(icon_show.getText().toString().equals(getString(R.string.icon_show))){
			password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		login=(Button)findViewById(R.id.login);
		login.setOnClickListener(listener);

		login_info=(TextView)findViewById(R.id.login_info);
		login_xina=(TextView)findViewById(R.id.login_xina);
		Icon.applyTypeface(login_xina);
		
		login_qq=(TextView)findViewById(R.id.login_qq);
		Icon.applyTypeface(login_qq);
		login_qq.setOnClickListener(listener);

		login_weixin=(TextView)findViewById(R.id.login_weixin);
		Icon.applyTypeface(login_weixin);

		account.addTextChangedListener(watcher);
		password.addTextChangedListener(watcher);
		
		
		// mTencent and bListener are created here and used later by onResume() and loginQQ().
		mAppid = "YOUR_QQ_APP_ID";
		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
		bListener = new BaseUiListener();

		// Complements the watcher: the delete icon appears only while the account field is focused
		// and non-empty.
		account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus&&!TextUtils.isEmpty(account.getText().toString())){
					icon_delete.setVisibility(View.VISIBLE);
				}else{
					icon_delete.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		// Any valid QQ session is ended on resume, so the next loginQQ() call starts a fresh
		// authorization instead of taking its logout branch.
		if(mTencent.isSessionValid()){
			mTencent.logout(context);
		}
		super.onResume();
	}
	
	/**
	 * A single handler serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
			
			case R.id.loginView:
				OperationUtils.hideKeyboard(LoginActivity.this);
				break;
			case R.id.icon_delete:
				account.setText("");
				password.setText("");
				break;

			case R.id.account_history:
				// The arrow flips up here and back down in the popup's overridden dismiss().
				icon_history.setText(R.string.icon_up);
				showPopView(v);
				break;

			case R.id.icon_show:
				if(icon_show.getText().toString().equals(getString(R.string.icon_show))){
					icon_show.setText(R.string.icon_hide);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Changing the input type moves the cursor, so setSelection puts it back at
					// the end of the text.
					password.setSelection(password.getText().toString().length());
				}else{
					icon_show.setText(R.string.icon_show);
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					password.setSelection(password.getText().toString().length());
				}

				break;

			case R.id.login:
				String account_text=account.getText().toString();
				String password_text=password.getText().toString();
				
				// The account is checked before the password, so only the first empty field is
				// reported.
				if(TextUtils.isEmpty(account_text)){
					login_info.setText("用户名不能为空！");
					account.requestFocus();
				}else if(TextUtils.isEmpty(password_text)){
					login_info.setText("密码不能为空！");
					password.requestFocus();
				}else{
					//点击登录后才开始登录
					login(account_text,password_text);
					// The button stays disabled until login()'s response handler resets it; the QQ
					// path does not touch it.
					login.setText("登录中...");
					login.setTextColor(getResources().getColor(R.color.app_theme));
					login.setEnabled(false);
				}
				break;

			case R.id.login_qq:
				loginQQ();
				break;
			}

		}
	};

	
	//*********************************************QQ登录***************************************************************
    private Tencent mTencent;
    private BaseUiListener bListener;
    private String mAppid;
    /**
     * First step of QQ login: it keeps the openid and token, then asks the SDK for the profile,
     * and that callback calls loginThird2().
     */
    private class BaseUiListener implements IUiListener {//第一步获取openid access_token

        @Override
        public void onComplete(Object response) {
        	try {
				// If either key is missing, the JSONException is only printed and the profile
				// request still runs with whatever the statics already held.
				openid=((JSONObject) response).getString("openid");
				access_token=((JSONObject) response).getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
        	// The token comes from the session that mTencent.login just established.
        	final QQToken qqToken = mTencent.getQQToken();  
        	UserInfo info = new UserInfo(LoginActivity.this.getApplicationContext(), qqToken);  
        	info.getUserInfo(new IUiListener() {

        	@Override
        	public void onComplete(Object response) {//第二步获取昵称和头像链接
        		try {
                    // loginThird2() runs only when nickname, figureurl_qq_2 and gender all parse;
                    // a JSONException on any of them skips the server call.
                    nicknameString= ((JSONObject) response).getString("nickname");
                    icon_url = ((JSONObject) response).getString("figureurl_qq_2");
                    String s2=((JSONObject) response).getString("gender");
                     if(s2.equals("女")){
            		gender=2;
                    }else{
                    gender=1;	
                    }
                    //三方登录APP
                     loginThird2();
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		

        		
        		Log.e(TAG, "-----111---" + response.toString());
        	}

        	@Override
        	public void onCancel() {
        		Log.e(TAG, "--------------111112");
        	}

        	@Override
        	public void onError(UiError arg0) {
        		Log.e(TAG, "-111113:" + arg0);
        	}
        });
            
        }

        /**
         * Errors and cancellation in the first step do nothing, so the screen stays as it was.
         */
        @Override
        public void onError(UiError e) {
            
        }

        @Override
        public void onCancel() {
            
        }
    }

    
    /**
     * With no valid session this starts authorization with scope "all"; otherwise it only logs
     * out, and another tap is needed to log in.
     */
    public void loginQQ(){
//    	使用qq登录
    	if (!mTencent.isSessionValid()){
            mTencent.login(LoginActivity.this, "all", bListener);
        }else{
        	System.out.println("mTencent.isSessionValid");
            mTencent.logout(LoginActivity.this);
        }
    }
    
    /**
     * Exchanges the QQ identity and profile for a session on the account server, stored under
     * login type 2.
     */
    public void loginThird2(){
		String url = "http://access.cable.example:12690/account/thirdparty_access";

		RequestParams params = new RequestParams();
		params.put("deviceno", DeviceUtils.getDeviceId(this));
		params.put("devicetype", "3");
		params.put("openid", openid);

		params.put("accesstoken", access_token);

		params.put("gender", String.valueOf(gender));

		params.put("nickname", nicknameString);
		params.put("iconurl", icon_url);

		System.out.println("loginThird2");
		
		JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String content) {
				try {
					// A null response is ignored without showing any tip.
					if (content != null) {
						Log.i(TAG, "loginThird2 response received");
						JSONObject jsonObject = new JSONObject(content);

						int ret = jsonObject.getInt("ret");
						if (ret == 0) {
							String user_name = jsonObject.getString("user_name");
							nicknameString = jsonObject.getString("nick_name");
							// A missing or JSON-null icon_url falls back to a default image;
							// otherwise the "140x140" entry of the nested object is used.
							if(!jsonObject.has("icon_url")||jsonObject.isNull("icon_url")){
								icon_url = "http://images.portal.example/sys_img/role/user0.jpg";
							}else{
								icon_url = jsonObject.getJSONObject("icon_url").getString("140x140");
							}
							// The server-issued token replaces the QQ token in the static, and
							// that server token is what gets persisted.
							access_token = jsonObject.getString("access_token");
							
							Tourist.getInstance(LoginActivity.this).logout();//qq登录成功后退出游客模式
							
							System.out.println("nickname:  "+nicknameString);
							int user_id = jsonObject.getInt("user_id");
							int home_id = jsonObject.getInt("home_id");
							int device_id = jsonObject.getInt("device_id");
							
							// "login" records the method: 2 for QQ here and 1 for account login in
							// login().
							editor.putInt("login", 2);

							editor.putString("username", user_name);
							editor.putString("nickname", nicknameString);
							editor.putString("icon_url", icon_url);
							editor.putString("access_token", access_token);
							
							// userid is stored as a string while homeid and deviceid are ints, the
							// same types login() writes; is_super_user is always 0 on this path.
							editor.putString("userid", user_id+"");
							editor.putInt("homeid", home_id);
							editor.putInt("deviceid", device_id);
							editor.putInt("is_super_user", 0);
							editor.commit();

							out=false;
							
							loginJump();
						} else if(ret == 9226) {//未绑定homed
							showTip("该账号未绑定homed账号，请先绑定！");
						} else {
							showTip("登录失败！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
    
    }
  //*********************************************QQ登录***************************************************************

    
    
    
	public void login(final String user,final String pass) {
		
		// Posts the account and the MD5 of the password, then maps the returned ret code to either
		// a saved session or an error message.
		String url = "http://access.cable.example:12690/account/login";

		RequestParams params = new RequestParams();
		params.put("deviceno", DeviceUtils.getDeviceId(this));
		params.put("devicetype", "3");
		params.put("accounttype", "2");
		params.put("account", user);
		// Sends the previously stored access_token, or the literal string "null" if none exists.
		params.put("accesstoken", preferences.getString("access_token", "null"));
		params.put("isforce","1");
		params.put("pwd", OperationUtils.getMD5(pass));

		//密码
		editor.putString("password", OperationUtils.getMD5(pass));
		editor.commit();

		JSONApiHelper.callJSONAPI(this,  JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener(){

			@Override
			public void onResponse(String content) {
				// The button is reset on every response, before parsing, so a failed attempt can
				// be retried.
				login.setText("登录");
				login.setBackgroundColor(getResources().getColor(R.color.white));
				login.setEnabled(true);
				
				Logininfo logininfo = null;
				try {
					// Malformed JSON leaves logininfo null, and Gson also returns null for null
					// content; both cases take the no-connection branch.
					logininfo = new Gson().fromJson(content, Logininfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (logininfo != null) {
					int ret=logininfo.getRet();
					if(ret==0){
						Tourist.getInstance(LoginActivity.this).logout();//登陆成功后退出游客模式
							
						editor.putInt("login", 1);
						editor.putString("username",logininfo.getUser_name());
						editor.putString("nickname",logininfo.getNick_name());
						editor.putString("icon_url",logininfo.geticon());
						editor.putString("userid",logininfo.getUser_id());
						editor.putInt("homeid",logininfo.getHome_id());
						editor.putInt("deviceid",logininfo.getDevice_id());
						editor.putString("access_token",logininfo.getAccess_token());
						editor.putInt("is_super_user", logininfo.getIs_super_user());
						editor.commit();

						// The history row keeps the name as typed rather than the server's
						// user_name, and stores only the password's length.
						final userInfo info=new userInfo(user, logininfo.getUser_id(),"","0000-00-00",logininfo.getHome_id()+"",logininfo.geticon(),3,1,pass.length());
						// Any row with this user id is deleted first, so insertUser writes a fresh
						// one with the new details.
						if(dbHelper.getInstance(getApplicationContext()).getUser(logininfo.getUser_id())!=null){
							dbHelper.getInstance(getApplicationContext()).deleteUser(logininfo.getUser_id());
						}
						dbHelper.getInstance(LoginActivity.this).insertUser(info);

						loginJump();
					}else if(ret==9221){
						login_info.setText("您的账号已在其他终端登录，请先退出!");
					}else if(ret==9021){
						login_info.setText("请输入密码！");
						password.requestFocus();
					}else if(ret==9041){
						login_info.setText("密码输入错误！");
						password.requestFocus();
					}else{
						login_info.setText("用户名或密码错误，请重新输入！");
					}
				} else {
					// The tip dialog replaces the inline message, which is cleared.
					showTip("无法连接服务器, 请检查网络！");
					login_info.setText("");
				}
			}

		});
	}

	/**
	 * Builds a new full-width popup on each tap, and only when stored accounts exist.
	 */
	void showPopView(View anchorView){
		if(dbHelper.getInstance(LoginActivity.this).getAllUser()!=null&&dbHelper.getInstance(LoginActivity.this).getAllUser().size()!=0){
			View popupview = LayoutInflater.from(this)
					.inflate(R.layout.page_vod, null,false);
			popupWindow = new PopupWindow(popupview,
					Config.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT) {
				@Override
				public void dismiss() {
					icon_history.setText(R.string.icon_down);
					super.dismiss();
				}
			};
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable lets outside touches and the back key dismiss the popup on
			// older Android versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			final ListView history=(ListView)popupview.findViewById(R.id.list);

			List<userInfo> users=dbHelper.getInstance(LoginActivity.this).getAllUser();
			
			// Reversed so the newest account comes first; for [a, b, c, d] the list becomes [d, c,
			// b, a] and the cut below keeps [d, c, b].
			Collections.reverse(users);
			
			if(users.size()>=3){//最多显示最近的3条历史记录
				users=users.subList(0, 3);
			}
			history.setAdapter(new HistoryAdapter(users));
			popupWindow.showAsDropDown(anchorView, 0, 0);
		}
	}

	/**
	 * Keeps the list it was given; deleting a row does not refresh it because the popup is
	 * dismissed before the dialog opens.
	 */
	class HistoryAdapter extends BaseAdapter{
		private List<userInfo> users;
		
		public HistoryAdapter(List<userInfo> users){
			this.users=users;
		}
		
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call with no view reuse; at most three rows are
			// shown.
			View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.list_item_accounthistory, parent,false);

			RoundImageView img=(RoundImageView)view.findViewById(R.id.account_icon);
			TextView username=(TextView)view.findViewById(R.id.account_username);
			final TextView delete=(TextView)view.findViewById(R.id.icon_delete);
			Icon.applyTypeface(delete);

			final userInfo user=users.get(position);

			if(!TextUtils.isEmpty(user.getIconURL())){
				SharedImageFetcher.getSharedFetcher(LoginActivity.this).loadImage(user.getIconURL(), img);
			}
			username.setText(user.getUsername());

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup closes first so the confirmation dialog is not drawn underneath
					// it.
					if(popupWindow!=null&&popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					MessageDialog dialog=MessageDialog.getInstance(100);
					dialog.show(getSupportFragmentManager(), "clearonehistory");
					// Runs the pending show transaction so the dialog is added before setText and
					// setVisible are called on it.
					getSupportFragmentManager().executePendingTransactions();
					dialog.setText("你确定删除homed账号"+user.getUsername()+"？","取消", "", "删除");
					dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
					dialog.setDialogClickListener(new DialogClickListener() {

						@Override
						public void onShareToFamilyDialogClick(int[] selectedIds) {
						}

						@Override
						public void onMessageDialogClick(int id) {
							// Only the right-hand "删除" button deletes; the history arrow is then
							// shown or hidden depending on whether any accounts remain.
							if(id==MessageDialog.BUTTON_RIGHT){
								dbHelper.getInstance(LoginActivity.this).deleteUser(user.getUserid());
								List<userInfo> users=dbHelper.getInstance(LoginActivity.this).getAllUser();
								if(users!=null&&users.size()>0){
									icon_history.setVisibility(View.VISIBLE);
								}else{
									icon_history.setVisibility(View.GONE);
								}
							}
						}
					});
				}
			});

			// Tapping a row fills in the account and moves focus to the password for a quick
			// re-login.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(popupWindow!=null&&popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					
					account.setText(user.getUsername());
					password.requestFocus();
				}
			});
			return view;
		}

	}

	/**
	 * Reloads the global config from the just-committed preferences, then leaves the screen.
	 */
	public void loginJump() {
		Config.init(this, preferences);
		onBackPressed();
	}
	
	/**
	 * Shows the tip in a message dialog under the tag "tipDialog".
	 */
	public void showTip(String tip){
		MessageDialog dialog=MessageDialog.getInstance(105, tip);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}
}
