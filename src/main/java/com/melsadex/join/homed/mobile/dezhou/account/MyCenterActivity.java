/*
 * Shows the signed-in user's profile as a fixed list of rows, loads it from the account service on
 * every resume, copies the fields into the "homed" SharedPreferences and sends edits back to the
 * server. Rows come from the parallel arrays TITLES, IDS and RIGHT, indexed by list position.
 * MyCenterAdapter picks a layout for each position and a click action for each IDS value. Most
 * edits go through update or adjustbirth, and a successful reply calls getData, which refreshes
 * the list. A new avatar goes through gallery or camera, then crop, savePicInlocal, a background
 * uploadFile, mHandler, cut, uploadImage and finally update("iconid"). QQ binding logs in through
 * the Tencent SDK and then calls thirdparty_bind.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;
import cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.NewWheelView;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends FragmentActivity {
	
	private TextView back; 
	private TextView title;
	private TextView mymessage;
	
	private ListView mListView;
	
	/**
	 * onCreate fills both fields once. saveData, cancel_thirdparty_bind and logoutListener all
	 * write through this one editor, so each commit writes every put queued on it.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences homed;
	
	public static String TAG = MyCenterActivity.class.getSimpleName();
	MyCenterAdapter mAdapter;
	
	/**
	 * Row identifiers stored in IDS. They are negative and distinct so they can never match the
	 * zero that IDS uses for header and spacer rows, which have no click action.
	 */
	static final int ID_USERNAME = -100;
	static final int ID_NICKNAME = -101;
	static final int ID_GENDER = -102;
	static final int ID_BIRTHDAY = -103;
	static final int ID_SHOW = -104;
	static final int ID_COLOR = -105;
	static final int ID_PORTAL = -106;
	static final int ID_CHANGEPWD = -107;
	static final int ID_PHONEBIND = -108;
	static final int ID_QQBIND = -109;
	static final int ID_ADDRESS = -110;
	static final int ID_LAST = -111;
	
	/**
	 * TITLES, IDS and RIGHT are parallel: each has 18 entries, and index i describes list row i.
	 * An empty title makes a spacer row, except at position 1 (the header) and the last position.
	 * A new row must be inserted at the same index in all three arrays.
	 */
	public String[] TITLES =
		{"", "", "", "用户名", "昵称", "性别", "生日", "名称显示", "",
			"主题选择", "Portal选择", "", "修改密码", "手机号绑定", "qq绑定", "", "家庭住址", "设置业务密码"};
	public int[] IDS =  new int[]
				{0, 0, 0, ID_USERNAME, ID_NICKNAME, ID_GENDER,
					ID_BIRTHDAY, ID_SHOW, 0, ID_COLOR, ID_PORTAL, 0,
						ID_CHANGEPWD, ID_PHONEBIND, ID_QQBIND, 0, ID_ADDRESS, ID_LAST};
	
	/**
	 * Arrow icon resource for each row, with 0 meaning no icon. Kept aligned index by index with
	 * TITLES.
	 */
	public int[] RIGHT = new int[] 
			{0, 0, 0, 0, R.string.icon_right, R.string.icon_right, R.string.icon_right,
					R.string.icon_right, 0, R.string.icon_right, R.string.icon_right, 0,
						R.string.icon_right, R.string.icon_right, R.string.icon_right, 0, 0, R.string.icon_right};
	
	/**
	 * Option lists for the wheel dialog. The chosen index plus one is sent to the server, so
	 * server codes start at 1: gender 1 is 男 and 2 is 女, colorid 1..4 and formatid 1..5 map to
	 * COLORS and PORTALS, and an id of 0 is shown as the first entry.
	 */
	public String[] GENDERS = new String[] {"男", "女"};
	public String[] COLORS = new String[] {"儿童绿", "深海蓝", "烂漫紫", "深灰色"};
	public String[] SHOWS = new String[] {"用户名", "昵称"};
	public String[] PORTALS = new String[] {"版式一", "版式二", "版式三", "版式四", "版式五"};
	
	/**
	 * Header-row avatar view, assigned by the adapter each time the header row is built.
	 */
	RoundImageView img;
	/**
	 * Filled by the QQ login callbacks in BaseUiListener and read by thirdparty_bind. Being
	 * static, these values stay from one login attempt to the next.
	 */
	public static String openid = null;    
    public static String access_token = null;
    public static String nick_name = null;
    public static String default_icon = "http://static.example/sys_img/role/user0.jpg";

    PopupWindow window;
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Name of the camera output file in the external storage root. picturelistener and
	 * onActivityResult build the same path independently, so both must use this name.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * tempFile is set only after a camera result and is deleted after the crop. cropFile is
	 * written by savePicInlocal and read by the upload thread.
	 */
	private File tempFile;
	private File cropFile;
	
//	unified information
	public UserInfoObject userInfo = null;
	
	/**
	 * mTencent is created in onCreate. bListener is one listener reused for every QQ login started
	 * by bindqq.
	 */
	private Tencent mTencent ;      
    private String mAppid;
    private BaseUiListener bListener;          
    
    /**
     * Created in initView on the main thread, so a message posted by the upload thread runs cut()
     * back on the main thread.
     */
    private Handler mHandler;
    
    /**
     * Set to true only by the birthday dialog's OK button and reset by its Cancel button. DateSet
     * submits a date only while it is true.
     */
    public Boolean setDateFlag=false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycenter);
		// homed and editor must exist before initView and onResume, which read them.
		homed = this.getSharedPreferences("homed", Context.MODE_PRIVATE);
		editor = homed.edit();
		initView();
		
		mAppid = "YOUR_QQ_APP_ID";           
	    mTencent = Tencent.createInstance(mAppid, this);          
	    bListener = new BaseUiListener(); 
	}

	@Override
	protected void onResume() {
		// A stored login value of 0 means no signed-in user, so the screen closes instead of
		// fetching. Because onResume runs again after returning from ChangeInfoActivity, edits
		// made there show up here.
		int login = homed.getInt("login", 0);
		if(login == 0)
			onBackPressed();
		else{			
			getData();
		}
		super.onResume();
	}
	
	public void initView(){
		back = (TextView)findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		title = (TextView)findViewById(R.id.title_text);
		title.setText("个人中心");
		
		mymessage = (TextView)findViewById(R.id.title_right);
		mymessage.setVisibility(View.INVISIBLE);
		mymessage.setText(R.string.icon_username);
		Icon.applyTypeface(mymessage);
		
		mListView = (ListView)findViewById(R.id.mycenter_list);
		// The adapter is kept in mAdapter so that getData can call notifyDataSetChanged after a
		// reply.
		mListView.setAdapter(mAdapter = new MyCenterAdapter());
		
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        // Only what == 0 is handled; uploadFile posts it with the uploaded picture's url and the
        // bitmap size, which go on to cut().
        mHandler =new Handler(){
                @Override
                public void handleMessage(Message msg) {
                        if(msg.what==0){
                                Bundle bundle=msg.getData();
                                String url=bundle.getString("url");
                                int width = bundle.getInt("width");
                                int height = bundle.getInt("height");
                                cut(url, width, height);
                        }
                        super.handleMessage(msg);
                }
        };
	}
	
	public void getData(){
		// Config.access_token is read when the call is made, so a token changed elsewhere is used
		// on the next refresh.
		String url = "http://account.example:12690/account/user/get_info?accesstoken=" + Config.access_token;
		JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url,
			null, new StringResponseListener(){
			public void onResponse(String content) {
				// A null content means no reply, and the screen keeps what it already shows.
				if(content != null){
					Gson gson = new Gson();
					try {
						// If parsing fails, userInfo keeps its previous object, so the last good
						// data stays on screen.
						userInfo = gson.fromJson(content, UserInfoObject.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// ret 0 marks a successful reply. Only then is the list redrawn and the data
					// persisted. The adapter checks getRet() == 0 as well, so an error object is
					// never rendered.
					if(userInfo != null && userInfo.getRet() == 0){
						mAdapter.notifyDataSetChanged();
						saveData();
					}
				}
			}
		});
	}
	
	/**
	 * Copies the profile into preferences and mirrors nickname and icon_url into Config. It reads
	 * element 0 of the home list, so the reply must contain at least one home. Status 1 is stored
	 * as "正常" and any other value as "欠费".
	 */
	public void saveData(){
		editor.putString("username", userInfo.getUser_name());
		editor.putInt("gender", userInfo.getGender());
		editor.putInt("age", userInfo.getAge());
		editor.putString("nickname", userInfo.getNick_name());
		Config.nickname = userInfo.getNick_name();
		editor.putString("birth", userInfo.getBirthday());
		editor.putString("home", userInfo.getHome_list().get(0).getHome_name());
		editor.putInt("homeid", userInfo.getHome_list().get(0).getHome_id());
		editor.putString("phone", userInfo.getTelephone());
		editor.putInt("colorid", userInfo.getColor_id());
		editor.putInt("showname", userInfo.getShow_name());
		editor.putString("icon_url", userInfo.geticon());
		Config.icon_url = userInfo.geticon();
		editor.putString("address", userInfo.getAddress());
		editor.putString("status", userInfo.getStatus()==1?"正常":"欠费");
		editor.putInt("qq_bind", userInfo.getQq_bind_flag());
		
		// commit() writes synchronously, so the values are on disk before the next reader runs.
		editor.commit();
	}
	
	/**
	 * Fills a row's value text from its IDS entry; IDs without a case, such as ID_CHANGEPWD, leave
	 * the text as inflated. Colour 0 shows the first entry, 1..4 map to COLORS[id-1] (3 gives
	 * "烂漫紫"), and anything above 4 gives "undefined". A telephone of "0" is shown as unbound.
	 */
	public void showInfo(int position, TextView info){
		switch(IDS[position]){
			case ID_USERNAME:
				info.setText(userInfo.getUser_name());
				break;
			case ID_NICKNAME:
				info.setText(userInfo.getNick_name());
				break;
			case ID_GENDER:
				info.setText(userInfo.getGender() == 1 ? "男":"女");
				break;
			case ID_BIRTHDAY:
				info.setText(userInfo.getBirthday());
				break;
			case ID_SHOW:
				info.setText(userInfo.getShow_name() == 1? "用户名":"昵称");
				break;
			case ID_COLOR:
				if(userInfo.getColor_id()>COLORS.length){
					info.setText("undefined");
				} else {
					info.setText(userInfo.getColor_id()==0?"儿童绿":COLORS[userInfo.getColor_id() - 1]);
				}
				break;
			case ID_PHONEBIND:
				info.setText(userInfo.getTelephone().equals("0") ? "未绑定" : userInfo.getTelephone());
				break;
			case ID_QQBIND:
				info.setText(userInfo.getQq_bind_flag() == 1 ? "已绑定" : "未绑定");
				break;
			case ID_PORTAL:
				info.setText(userInfo.getFormat_id() == 0? "版式一":PORTALS[userInfo.getFormat_id() - 1]); //version 1--5
				break;
			case ID_ADDRESS:
				info.setText(userInfo.getAddress());
				info.setSingleLine(true);
				break;
			case ID_LAST:
				info.setText("");
				break;
		}
	}

    /**
     * Handles the QQ login result. On success it reads openid and access_token, then asks the SDK
     * for the QQ profile to get a nickname, then calls thirdparty_bind. Cancel and error do
     * nothing.
     */
    private class BaseUiListener implements IUiListener{
		@Override          
        public void onComplete(Object response) {
    		//登录成功回调
    		try {          
    			openid =  ((JSONObject) response).getString("openid");
    			access_token = ((JSONObject) response).getString("access_token");          
            } catch (JSONException e) {
            	e.printStackTrace();          
            }
    		
    		//获取用户昵称         
    		QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);          
			info.getUserInfo(new IUiListener() {                
				@Override                
				public void onComplete(Object response) {                      
					try {                          
						nick_name = ((JSONObject) response).getString("nickname");			    	
						} catch (JSONException e1) {                        
				                e1.printStackTrace(); 		    	                   
				    }                       
				    Log.e(TAG, "-----111---"+ response.toString());                
			    	//执行bind方法，绑定qq账号
			    	thirdparty_bind();
				}                
				@Override                
				public void onCancel() {                      
					Log.e(TAG, "--------------111112");                
				}
			            
				@Override                
				public void onError(UiError error) {                        
					Log.e(TAG, "-111113:"+error);                
				}          
			});
        }          
        
        @Override          
        public void onCancel() {          

		}     
   
        @Override          
        public void onError(UiError error) {      

        }
    }          
	    
	/**
	 * Login starts only when there is no valid session. The ID_QQBIND click handler logs out
	 * first, so normally a fresh login runs.
	 */
	void bindqq(){
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", bListener);
        }
	}
	
	void thirdparty_bind(){	
		// Sends the static openid and nick_name set by the login callbacks, with the same type=1
		// that cancel_thirdparty_bind uses.
		String url = "http://account.example:12690/account/user/thirdparty_bind?accesstoken=" + Config.access_token +"&openid=" + openid + "&nickname="+ nick_name +"&type=1";
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url,
                null, new StringResponseListener() {
                        public void onResponse(String content) {
                                if (content != null) {
									System.out.println("thirdparty_bind: " + content);
                                        try {
											JSONObject object = new JSONObject(content);
											int ret = object.getInt("ret");
											// ret 0 reloads the profile so the row shows 已绑定. 9229
											// means the QQ account is already bound to another
											// account, and any other code gives a general failure
											// tip.
											if(ret == 0){											
												getData();
											} else if(ret == 9229) {
												showTip("qq账号已绑定其他homed账号！");
											} else {
												showTip("绑定失败！");
											}
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }
                                }
                        }
                });
	}
	
	/**
	 * Asks the user to confirm unbinding; only the left button acts.
	 */
	void cancelbindDialog(){
		MessageDialog dialog = MessageDialog.getInstance(100);
		dialog.show(getSupportFragmentManager(), "cancel qq bind");
		FragmentManager fm =getSupportFragmentManager();
		// Commits the show transaction right away, so the dialog has been added before setText and
		// setVisible configure it.
		fm.executePendingTransactions();	
		dialog.setText("确定解除QQ账号绑定吗？", "确定", "", "取消");
		// Hides the third button, leaving confirm and cancel.
		dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		dialog.setDialogClickListener(new DialogClickListener() {
			@Override
			public void onShareToFamilyDialogClick(int[] ids) {
			}
			@Override
			public void onMessageDialogClick(int id) {
				if (id == MessageDialog.BUTTON_LEFT) {
					cancel_thirdparty_bind(); 
				}
			}
		});
	}
	
	void cancel_thirdparty_bind(){
		String url = "http://account.example:12690/account/user/cancel_thirdparty_bind?accesstoken=" + Config.access_token + "&type=1";
		JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url,
                null, new StringResponseListener() {
                        public void onResponse(String content) {
                                if (content != null) {
									System.out.println("cancel_thirdparty_bind: " + content);
                                        try {
											JSONObject object = new JSONObject(content);
											int ret = object.getInt("ret");
											if(ret == 0){
												// When the stored login value is 2, the session
												// cannot go on after unbinding. The code shows the
												// tip, resets login to 0 and restarts at
												// LoginActivity, then finishes this screen. Any
												// other login value just refreshes the profile.
												if (homed.getInt("login", 0) == 2) {
													showTip("该QQ账号已解除关联，请重新关联homed账号再登录！");
													editor.putInt("login", 0);
													editor.commit();
													Intent intent = new Intent(MyCenterActivity.this, LoginActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(intent);
													finish();
												} else {
													getData();
												}
											} else {
												showTip("解除绑定失败！");
											}
                                        } catch (JSONException e) {
                                                e.printStackTrace();
                                        }
                                }
                        }
                });
	}

	/**
	 * Bottom-sheet wheel picker. selection is a zero-based index, and OK sends the chosen index
	 * plus one under key. For example, gender 1 gives selection 0; choosing 女 (index 1) calls
	 * update("gender", 2).
	 */
	public void showDialog(final String key, String[] items, int selection){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// setContentView must come after show(), because AlertDialog installs its own layout when
		// first shown and that would replace this one.
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView ok = (TextView)window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView)window.findViewById(R.id.dialog_cancel);
		final NewWheelView wheelView = (NewWheelView) window.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);
		ok.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
				update(key, wheelView.getSeletedIndex()+1);
			}
		});
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	public void showTip(String content){
		// Shows content in a MessageDialog created with type 105 and tag "tipDialog".
		MessageDialog dialog = MessageDialog.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}
	
	/**
	 * Popup for choosing an avatar source. All three options share picturelistener. The cloud
	 * option has no case there, so tapping it only closes the popup. Tapping the popup's own
	 * background also closes it.
	 */
	public void showPopupwindow(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.select_picture, null);
		TextView gallery = (TextView)contentView.findViewById(R.id.picture_gallery);
		TextView camera = (TextView)contentView.findViewById(R.id.picture_camera);
		TextView cloud = (TextView)contentView.findViewById(R.id.picture_cloud);
		gallery.setOnClickListener(picturelistener);
		camera.setOnClickListener(picturelistener);
		cloud.setOnClickListener(picturelistener);
		window = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setTouchable(true);
		window.setAnimationStyle(R.style.AnimBottom);//设置PopupWindow弹出窗体的动画效果
		ColorDrawable dw = new ColorDrawable(this.getResources().getColor(R.color.black_half_transparent));
		window.setBackgroundDrawable(dw);
		contentView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(window.isShowing()){
					window.dismiss();
				}
			}
		});
		// The list view only serves as the anchor; the popup sits at the bottom, centred
		// horizontally.
		window.showAtLocation((View) this.findViewById(R.id.mycenter_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	 /**
     * 裁剪图片
     */
	private void crop(Uri uri) {
		// Asks the system crop activity for a square 250x250 result. With return-data set to true,
		// the bitmap comes back in the "data" extra, which onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
     * 判断sdcard是否被挂载
     */
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts as usable; read-only and other states return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
		     return false;
		}
	}
	
	/**
	 * Logout confirmation. The left button ("忍痛离开") goes to logoutListener, which signs the user
	 * out.
	 */
	public void showOutDialog(){
		FragmentManager fm = getSupportFragmentManager();
		MessageDialog dialog = MessageDialog.getInstance(100);
		dialog.show(fm, "out");
		fm.executePendingTransactions();
		dialog.setText("  退出后将无法使用家\u5cea给您带来的视觉盛宴，确定退出？", "忍痛离开", "", "再留一会");
		dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		dialog.setDialogClickListener(logoutListener);
	}
	
	/**
	 * Left button opens LoginActivity; right button clears every value in the "homed" preferences.
	 */
	DialogClickListener mlistener = new DialogClickListener(){
		public void onMessageDialogClick(int which) {
			if(which == MessageDialog.BUTTON_LEFT){
				Intent intent = new Intent(MyCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if(which == MessageDialog.BUTTON_RIGHT){
				//clear local information
				SharedPreferences preference=getSharedPreferences("homed", MODE_PRIVATE);
		        SharedPreferences.Editor editor=preference.edit();
		        editor.clear();
		        editor.commit();
			}
		}
		public void onShareToFamilyDialogClick(int[] which) {
		}
	};
	
	/**
	 * Gallery starts ACTION_PICK for any image. Camera asks for the photo to be written to
	 * PHOTO_FILE_NAME only when storage is mounted.
	 */
	OnClickListener picturelistener = new OnClickListener(){
		public void onClick(View v) {
			if(window.isShowing()){
				window.dismiss();
			}
			switch(v.getId()){
				case R.id.picture_gallery:
					Intent intent1 = new Intent(Intent.ACTION_PICK);   
					intent1.setType("image/*");
					startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
					break;
				case R.id.picture_camera:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            	// 判断存储卡是否可用，存储照片文件
	            	if (hasSdcard()) {
	            		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
	            				.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
	            	}
	            	startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					break;
			}
		}
	};
	
	/**
	 * monthOfYear is zero-based, hence the +1, and no zero padding is added: year 1990, month 4,
	 * day 7 is sent as "1990-5-7".
	 */
	DatePickerDialog.OnDateSetListener DateSet=new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if(setDateFlag==true) {
				adjustbirth(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}
	};
	
	/**
	 * Posts a JSON body {"accesstoken": token, key: position} with content type text/html. ret 0
	 * reloads the profile and any other code shows a failure tip. Used by the wheel dialogs and by
	 * uploadImage for "iconid".
	 */
	public void update(String key, long position){
		String updateUrl = "http://account.example:12690/account/user/adjust_info";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put(key, position);
		    entity=new StringEntity(para.toString(),"UTF-8");
		    } catch (JSONException e2) {
			e2.printStackTrace();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		mClient.post(this, updateUrl, entity, "text/html",
	            new AsyncHttpResponseHandler() {
	                    @Override
	                    public void onSuccess(String content) {
	                            try {
	                                    Log.d(TAG, content);
										JSONObject object = new JSONObject(content);
										int ret = object.getInt("ret");
										if(ret == 0){
											getData();
										} else {
											showTip("修改失败！");
										}
	                            } catch (JSONException e) {
	                                    e.printStackTrace();
	                            }
	                            super.onSuccess(content);
	                    }
	            });
	}
	
	 /**
	  * Unlinks the home in Config.homeId. On success the screen closes; otherwise a tip is shown.
	  */
	 public void cancelRelevance(){
	    	String url = "http://account.example:12690/account/user/cancel_relevance?accesstoken=" + Config.access_token + "&homeid=" + Config.homeId; 
	    	JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url,
	    		null, new StringResponseListener(){
	    			public void onResponse(String content) {
	    				if(content != null){
	    					Log.i(TAG, content);
	    					try {
								JSONObject object = new JSONObject(content);
								int ret = object.getInt("ret");
								if(ret == 0){
	    							onBackPressed();
	    						} else {
	    							showTip("解除关联失败！");
	    						}
							} catch (JSONException e) {
								e.printStackTrace();
							}
	    				}
	    			}
	    		});
	    }
	
	/**
	 * Same endpoint as update, but the value is the birthday string. A non-zero ret is only
	 * logged, with no tip.
	 */
	public void adjustbirth(String birth){
		String updateUrl = "http://account.example:12690/account/user/adjust_info";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("birthday", birth);
			entity = new StringEntity(para.toString(),"UTF-8");
		} catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		mClient.post(this, updateUrl, entity, "text/html",
	            new AsyncHttpResponseHandler() {
	                    @Override
	                    public void onSuccess(String content) {
	                            try {
	                                    Log.d(TAG, content);
										JSONObject object = new JSONObject(content);
										int ret = object.getInt("ret");
										if(ret == 0){
                                            System.out.println("adjust birth :" + content);
											getData();
										}
	                            } catch (JSONException e) {
	                                    e.printStackTrace();
	                            }
	                            super.onSuccess(content);
	                    }
	            });
	}
	
	// Uploads the cropped picture as multipart form data and passes the returned url on to cut() through mHandler
    private void uploadFile(String uploadurl, int width, int height)
    {
            // Parts of the multipart body: CRLF line ends and a fixed boundary string that the
            // Content-Type header also declares.
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            // The upload target is named from Config.uid. width and height are not used here; they
            // are only handed on to cut().
            String actionUrl = "http://media.example:13160/httpdocsup/ius/icon/" + Config.uid + "_140x140.jpg";
            try
            {
            	URL url =new URL(actionUrl);
                HttpURLConnection con=(HttpURLConnection)url.openConnection();
                /* 允许Input、Output，不使用Cache */
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                /* 设置传送的method=POST */
                con.setRequestMethod("POST");
                /* setRequestProperty */
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");
                con.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);

                // Body layout: the boundary line, the part header, an empty line, the raw file
                // bytes, CRLF, then the boundary with a trailing "--" that closes the body.
                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                ds.writeBytes(twoHyphens + boundary + end);
                ds.writeBytes("Content-Disposition: form-data; " +"name=\"file1\";filename=\"" + "newimage.jpg"+"\"" + end);
                ds.writeBytes(end);
                /* 取得文件的FileInputStream */
                FileInputStream fStream = new FileInputStream(uploadurl);
                /* 设置每次写入1024bytes */
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                /* 从文件读取数据至缓冲区 */
                while((length = fStream.read(buffer)) != -1)
                {
                    /* 将资料写入DataOutputStream中 */
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                /* close streams */
                fStream.close();
                ds.flush();
                /* 取得Response内容 */
                InputStream is = con.getInputStream();
                int ch;
                StringBuffer b =new StringBuffer();
                while( ( ch = is.read() ) != -1 )
                {
                    b.append( (char)ch );
                }
                System.out.println("上传成功" + b.toString().trim());
                
//                解析图片地址
                JSONObject object;
				// The reply must be JSON with a "url" field. Otherwise the exception is caught
				// below, no message is sent, and the avatar flow stops without notice.
				object = new JSONObject(b.toString().trim());
				String imageUrl = object.getString("url");
                
                // what = 0 is the only code that mHandler acts on.
                Message message=new Message();
                message.what=0;
                Bundle bundle=new Bundle();
                bundle.putString("url", imageUrl);
                bundle.putInt("width", width);
                bundle.putInt("height", height);
                message.setData(bundle);
                mHandler.sendMessage(message);
                /* 关闭DataOutputStream */
                ds.close();
            }
            catch(Exception e)
            {
                    System.out.println("上传失败"+e);
            }
    }

    /**
     * Asks the media service to cut the region from (0,0) of size width by height from the
     * uploaded picture. Since these are the cropped bitmap's own sizes (250x250 for a normal
     * crop), the region is the whole image. On ret 0, the returned url goes to uploadImage.
     */
    void cut(String url, int width, int height){
    	String cuturl = "http://media.example:13160/image/cut";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("pictureurl", url);
			para.put("x", 0);
			para.put("y", 0);
			para.put("width", width);
			para.put("height", height);
		    entity=new StringEntity(para.toString(),"UTF-8");
		    } catch (JSONException e2) {
			e2.printStackTrace();
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		mClient.post(this, cuturl, entity, "text/html",
	            new AsyncHttpResponseHandler() {
	                    @Override
	                    public void onSuccess(String content) {
	                    	System.out.println("cut success");
	                            try {
	                                    Log.d(TAG, content);
	                                    JSONObject cut = new JSONObject(content);
	                                    int ret = cut.getInt("ret");
										if(ret == 0){
											String url = cut.getString("url");
											try {
												uploadImage(new URL(url));
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}
										}
	                            } catch (JSONException e) {
	                                    e.printStackTrace();
	                            }
	                            super.onSuccess(content);
	                    }
	            });
    }
    
    /**
     * Registers the cut picture as an icon. The returned iconid is stored on the profile through
     * update("iconid", id), which reloads the data and so the header avatar.
     */
    void uploadImage(URL url){
    	String urll = "http://account.example:12690/account/icon/add?accesstoken=" + Config.access_token + "&url=" + url;
    	JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, urll,
        		null, new StringResponseListener(){
        			public void onResponse(String content) {
        				if(content != null){
        					Log.i(TAG, "uploadImage: " + content);
        					try {
								JSONObject object = new JSONObject(content);
								int ret = object.getInt("ret");
        						if(ret == 0){
        							long iconid = object.getInt("iconid");
        							update("iconid", iconid);
        						} else {
        							showTip("上传头像失败！");
        						}
							} catch (JSONException e) {
								e.printStackTrace();
							}
        				}
        			}
        		});
    }

    /**
     * Sends the device id, devicetype "3" and the token. It uses the application context, so the
     * reply can arrive after this screen is gone, and the result is only logged.
     */
    public void logout(){
    	String url = "http://account.example:12690/account/logout";
        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceUtils.getDeviceId(this));
		params.put("devicetype","3");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url,
				params, new StringResponseListener() {
                public void onResponse(String content) {
                        if (content != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    jsonObject.getInt("ret");
                                    jsonObject.getString("ret_msg");
                                    
                                    System.out.println("logout " + content);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                }
        });
    }
    
    /**
     * Left button signs out: marks the local database user with state 0, clears preferences, then
     * either rebuilds Config from preferences when offline or signs in again as a Tourist when
     * online.
     */
    DialogClickListener logoutListener = new DialogClickListener(){
		@Override
		public void onMessageDialogClick(int which) {
			if(which == MessageDialog.BUTTON_LEFT){
				userInfo user = dbHelper.getInstance(MyCenterActivity.this).getUser(Config.uid);
				if(user != null){
					user.setState(0);
					dbHelper.getInstance(MyCenterActivity.this).insertUser(user);
				}
				
				// The editor applies clear() before any puts at commit time, whatever the call
				// order, so login = 0 survives the clear.
				editor.clear();
				editor.putInt("login", 0);
				editor.commit();

				int mtype = NetWorkUtils.getNetWorkType(MyCenterActivity.this);
				if(mtype == NetWorkUtils.NETWORK_NONE){
					//local
					Config.init(MyCenterActivity.this, homed);
					onBackPressed();
				} else {
					//online
					Tourist.getInstance(MyCenterActivity.this).logout();
					
					Tourist.getInstance(MyCenterActivity.this).login(new Tourist.TouristLoginListener(){
						@Override
						public void onFailure() {
							// If the Tourist login fails, Config is rebuilt from the now-cleared
							// local preferences, just as in the offline branch.
							Config.init(MyCenterActivity.this, homed);
							onBackPressed();
						}

						@Override
						public void complete() {
							onBackPressed();
						}
					});
					
				}
			}
		}
		public void onShareToFamilyDialogClick(int[] which) {
		}
	};
	
	/**
	 * Confirmation for unlinking the home; the left button calls cancelRelevance.
	 */
	DialogClickListener listener = new DialogClickListener(){
		public void onShareToFamilyDialogClick(int[] which) {
		}
		public void onMessageDialogClick(int which) {
			switch(which){
				case MessageDialog.BUTTON_LEFT:
					cancelRelevance();
					break;
			}
		}
	};
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 从相册返回的数据
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A null result (for example, nothing picked) is ignored.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {// 从相机返回的数据
			// The camera result is read back from the fixed file, not from data, so the same path
			// as in picturelistener is rebuilt here.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {// 从剪切图片返回的数据
			System.out.println("crop return ");
			try {
				
				// If the crop returns no data, the exception is caught below and nothing is
				// uploaded.
				Bitmap bitmap = data.getParcelableExtra("data");
				savePicInlocal(bitmap, bitmap.getWidth(), bitmap.getHeight());
				// Deletes the camera temp file after its crop; after a gallery crop tempFile may
				// still hold an earlier camera file.
				if(tempFile != null){
					boolean d = tempFile.delete();
					System.out.println("delete = " + d);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Compresses the bitmap to PNG (the quality argument has no effect for PNG) into a new
	 * external file named by the current time in milliseconds. It then starts a thread that
	 * uploads that file, so the network work stays off the main thread.
	 */
	private void savePicInlocal(final Bitmap bitmap, final int width, final int height){
		ByteArrayOutputStream baos = null;
	    byte[] byteArray = null;
	    FileOutputStream fos = null;
	    BufferedOutputStream bos = null;
	    try{
	        baos = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	        byteArray = baos.toByteArray();   
	        String name = System.currentTimeMillis() + ".jpg";
	        cropFile = new File(Environment.getExternalStorageDirectory(), name); 
	        fos = new FileOutputStream(cropFile);
	        bos = new BufferedOutputStream(fos);
	        bos.write(byteArray);
	        Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                        //Upload function to be called.
                        uploadFile(cropFile.toString(), width, height);//带有参数的方法
                        // The bitmap is recycled only after the upload, once its pixels are no
                        // longer needed.
                        if (bitmap != null) {
                                bitmap.recycle();
                        }
                }
            });
            thread.start();
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }finally{
	        if(baos != null){
	            try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
	        }
	        if(bos != null){
	            try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
	        }
	        if(fos != null){
	            try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
	        }
	    }
}
	
	/**
	 * One row per TITLES entry. getView inflates a fresh view for every call and does not reuse
	 * convertView.
	 */
	class MyCenterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLES.length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns 0 for the header at position 1, 1 for spacers (empty titles such as positions 0
		 * and 2), and 2 for normal rows. The last row is 3, a cancel-home button, when
		 * Config.is_super_user is 0, and otherwise a normal row. For example, position 17 with
		 * is_super_user 0 gives 3.
		 */
		public int getType(int position){
			int type = 2;
			if(position == TITLES.length - 1){
				type = Config.is_super_user == 0 ? 3:2;
			} else if(position == 1){
				  type = 0;
			} else if(TextUtils.isEmpty(TITLES[position])){
				  type = 1;
			}
			return type;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getType(position);
			switch(type){
				case 0:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item0, parent, false);
					img = (RoundImageView)convertView.findViewById(R.id.mycenter_icon);
					TextView username = (TextView)convertView.findViewById(R.id.mycenter_username);
					final TextView web_icon = (TextView)convertView.findViewById(R.id.mycenter_webicon);
					Icon.applyTypeface(web_icon);
					Button logout = (Button)convertView.findViewById(R.id.logout);
					img.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							showPopupwindow();
						}
					});
					
					logout.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							showOutDialog();
						}
					});
					// Show-name 1 shows the user name and 2 the nickname; any other value leaves
					// the view text as inflated.
					if(userInfo != null && userInfo.getRet() == 0 ){
				    	SharedImageFetcher.getSharedFetcher(MyCenterActivity.this).loadImage(userInfo.geticon(), img);
				    	if(userInfo.getShow_name() == 1){
				    		username.setText(userInfo.getUser_name());
				    	} else if(userInfo.getShow_name() == 2){
				    		username.setText(userInfo.getNick_name());
				    	}
				    }
					break;
				case 1:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
					break;
				case 2:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item2, parent, false);
					TextView title = (TextView)convertView.findViewById(R.id.mycenter_title);
					TextView info = (TextView)convertView.findViewById(R.id.mycenter_info);
					TextView more = (TextView)convertView.findViewById(R.id.mycenter_more);
					title.setText(TITLES[position]);
					Icon.applyTypeface(more);
					// The value text and the click action are set only after a successful load, so
					// rows cannot be clicked before getData succeeds.
					if(userInfo != null && userInfo.getRet() == 0 ){
						showInfo(position, info);
						View view = convertView.findViewById(R.id.click_region);
						view.setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch(IDS[position]){
										case ID_USERNAME:								
											break;
										case ID_NICKNAME:
											Intent intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
											intent.putExtra("type", ChangeInfoActivity.CHANGE_NICK);
											Bundle bundle = new Bundle();
											bundle.putBoolean("member", false);
											bundle.putString("userid", "");
											intent.putExtra("data", bundle);
											startActivity(intent);
											break;	
											
										case ID_GENDER:
											// Converts the stored code to a wheel index: gender 1
											// gives 0 (男) and anything else gives 1.
											int gender = userInfo.getGender() == 1 ? 0 : 1;
											showDialog("gender", GENDERS, gender);
											break;
										case ID_BIRTHDAY:
											 String birth = userInfo.getBirthday();
											 int year;
											 int month;
											 int day;
												// "0000-00-00" means no birthday set, so the picker
												// starts at 1970-01-01. Otherwise a year-month-day
												// string is split on "-". DatePickerDialog takes
												// zero-based months, hence month-1.
												if (birth.equals("0000-00-00")) {
													year = 1970;
													month = 1;
													day = 1;
												} else {
													year = Integer.valueOf(birth.split("-")[0]);
													month = Integer.valueOf(birth.split("-")[1]);
													day = Integer.valueOf(birth.split("-")[2]);
												}
												final DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(MyCenterActivity.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar),DateSet, year, month-1, day);
												dpd.setCancelable(true);
												dpd.setCanceledOnTouchOutside(true);
												// The replacement OK button sets the flag first and
												// then forwards the click to the dialog, so its
												// normal handling runs and reaches DateSet with the
												// flag already true.
												dpd.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

											        @Override
											        public void onClick(DialogInterface dialog, int which) {
											        	setDateFlag = true;
											            dpd.onClick(dialog, which);
											        }
											    });
												dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

											        @Override
											        public void onClick(DialogInterface dialog, int which) {
											        	setDateFlag = false;
											        }
											    });
												dpd.show();
											break;
										case ID_SHOW:
											int show = userInfo.getShow_name() == 1 ? 0 : 1;
											showDialog("showname", SHOWS, show);
											break;
										case ID_COLOR:
											// Colour and portal ids are 1-based on the server with
											// 0 meaning the first option, so both 0 and 1 select
											// index 0.
											int color = userInfo.getColor_id() == 0 ? 0 : userInfo.getColor_id() - 1;
											showDialog("colorid", COLORS, color);
											break;
										case ID_PORTAL:	//version 1--5
											int version = userInfo.getFormat_id() == 0 ? 0 : userInfo.getFormat_id() - 1;
											showDialog("formatid", PORTALS, version);
											break;
										case ID_CHANGEPWD:
											Intent intent1 = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
											intent1.putExtra("type", ChangeInfoActivity.CHANGE_PWD);
											startActivity(intent1);
											break;
										case ID_PHONEBIND:
											Intent intent3 = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
											intent3.putExtra("type", ChangeInfoActivity.PHONE_BIND);
											Bundle bb = new Bundle();
											// The bound state is whatever
											// PhoneBindFragment.isMobileNo reports for the stored
											// telephone.
											bb.putBoolean("bind", PhoneBindFragment.isMobileNo(userInfo.getTelephone()));
											bb.putString("number", userInfo.getTelephone());
											intent3.putExtra("data", bb);
											startActivity(intent3);
											break;
										case ID_QQBIND:
											// Ends any existing QQ session, so bindqq, which logs
											// in only without a valid session, starts a fresh
											// login.
											if (mTencent.isSessionValid()) {
                                        	    mTencent.logout(MyCenterActivity.this);
                                        	}
											
											if(userInfo.getQq_bind_flag()==1) {
												cancelbindDialog();
											} else {
												//qq bind
												bindqq();
											}
											break;
										case ID_ADDRESS:
											break;
										case ID_LAST:
											Intent intent4 = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
											intent4.putExtra("type", ChangeInfoActivity.BUSINESS_PASS);
											startActivity(intent4);
											break;
									}
								}
							});
					}
					break;
				case 3:
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item3, parent, false);
					Button cancelrelevance = (Button)convertView.findViewById(R.id.cancel_relevance); 
					cancelrelevance.setOnClickListener(new OnClickListener(){					
						@Override
						public void onClick(View v) {
							// Same pattern as cancelbindDialog: show, commit the transaction at
							// once, then set texts, button visibility and listener.
							MessageDialog dialog = MessageDialog.getInstance(100);
							dialog.show(getSupportFragmentManager(), "cancel relevance");
							FragmentManager fm =getSupportFragmentManager();
							fm.executePendingTransactions();	
							dialog.setText("取消关联将解除与该家庭的关联，是否继续？", "是", "", "否");
							dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
							dialog.setDialogClickListener(listener);
						}
					});
					break;
			}
			return convertView;
		}
		
		
		
	}
}
