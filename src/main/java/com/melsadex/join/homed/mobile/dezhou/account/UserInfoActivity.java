/*
 * Shows one user's account profile, fetched from the account server, as a fixed list of rows, and
 * lets the user edit gender, birthday, name display, theme and portal layout. onCreate reads the
 * target user from the intent extras. Each onResume calls getData, which fills userInfo and
 * installs the adapter only after a successful reply, so every row can read userInfo. A row click
 * goes to clickOperation, which opens a wheel dialog (showDialog, then update) or a date picker
 * (DateSet, then adjustbirth). Both paths post to adjust_info and reload through getData, and the
 * bottom button can unlink the user from the home through cancelRelevance.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.AsyncHttpClient;
import cn.melsadex.android.net.http.AsyncHttpResponseHandler;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.media.ChannelManageActivity;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.NewWheelView;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends FragmentActivity {

	public static String TAG = UserInfoActivity.class.getSimpleName();
	
	private TextView back, title;
	private ListView mListView;
	/**
	 * Both are replaced in onCreate by intent extras, so they are null when the extras are absent;
	 * every network method checks userid with TextUtils.isEmpty, which also treats null as empty.
	 */
	private String nickname = "";
	private String userid = "";
	
	/**
	 * Holds the last profile that parsed without error; the adapter and clickOperation read it and
	 * assume it is non-null.
	 */
	public UserInfoObject userInfo;
	
	/**
	 * Set true only by the date picker's OK button and false by Cancel; DateSet saves a birthday
	 * only while it is true, and it stays true until Cancel is pressed.
	 */
	public Boolean setDateFlag = false;
	
	/**
	 * The position in each array maps to a server value of position + 1: showDialog sends
	 * getSeletedIndex() + 1, and showInfo reads COLORS and PORTALS at value - 1.
	 */
	public String[] GENDERS = new String[] { "男", "女" };
	public String[] COLORS = new String[] {"儿童绿", "深海蓝", "烂漫紫", "深灰色"};
	public String[] SHOWS = new String[]{"用户名", "昵称"};
	public String[] PORTALS = new String[] {"版式一", "版式二", "版式三", "版式四", "版式五"};
	
	
	/**
	 * monthOfYear is zero-based, so one is added back; picking 12 September 1999 sends
	 * "1999-9-12", without zero padding.
	 */
	DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			if (setDateFlag) {
				adjustbirth(year + "-"
						+ (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycenter);
		
		nickname = getIntent().getStringExtra("nickname");
		userid = getIntent().getStringExtra("userid");
		
		initView();
	}
	
	private void initView() {
		back = (TextView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		mListView = (ListView) findViewById(R.id.mycenter_list);
		
		Icon.applyTypeface(back);
		title.setText(nickname);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// The profile is loaded here and not in onCreate, so the list refreshes when the user
		// comes back from ChangeInfoActivity or ChannelManageActivity.
		getData();
		super.onResume();
	}

	/**
	 * Reads the profile with a non-cached request. A JsonSyntaxException leaves userInfo at its
	 * previous value, and the adapter is installed only when the parsed ret is 0, so a failed load
	 * leaves the list as it was.
	 */
	private void getData() {
		if (TextUtils.isEmpty(userid))
			return;
		
		String url = "http://account.example:12690/account/user/get_info?accesstoken=" + Config.access_token;
		url += "&userid=" + userid;
		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.NoCache,
				url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new Gson();
					try {
						userInfo = gson.fromJson(content, UserInfoObject.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (userInfo != null && userInfo.getRet() == 0)
						mListView.setAdapter(new UserInfoAdapter());
				}
			}
		});
	}

	/**
	 * Negative row ids that showInfo and clickOperation switch on; spacer rows use 0, which
	 * neither switch handles.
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
	static final int ID_ICON = -109;
	static final int ID_ADDRESS = -110;
	static final int ID_CHANNELMANAGER = -111;
	static final int ID_CANCELRELVANCE = -112;
	// item types: 0 = spacer, 1 = user icon, 2 = info row, 3 = cancel-relevance button
	private static final UserInfoItem[] items = {
		new UserInfoItem("", "", "", 0, 0),
		new UserInfoItem("头像", "", "丨", 1, ID_ICON),
		new UserInfoItem("用户名", "user0001", "丨", 2, ID_USERNAME),
		new UserInfoItem("昵称", "幸福", "丨", 2, ID_NICKNAME),
		new UserInfoItem("性别", "女", "丨", 2, ID_GENDER),
		new UserInfoItem("生日", "1999-09-12", "丨", 2, ID_BIRTHDAY),
		new UserInfoItem("名称显示", "昵称", "丨", 2, ID_SHOW),
		new UserInfoItem("", "", "", 0, 0),
		new UserInfoItem("频道管理", "", "丨", 2, ID_CHANNELMANAGER),
		new UserInfoItem("主题选择", "儿童绿", "丨", 2, ID_COLOR),
		new UserInfoItem("Portal选择", "版式一", "丨", 2, ID_PORTAL),
		new UserInfoItem("", "", "", 0, 0),
		new UserInfoItem("手机号绑定", "13800000000", "丨", 2, ID_PHONEBIND),
		new UserInfoItem("QQ绑定", "已绑定", "丨", 2, ID_QQBIND),
		new UserInfoItem("", "", "", 0, 0),
		new UserInfoItem("家庭住址", "", "丨", 2, ID_ADDRESS),
		new UserInfoItem("", "", "", 0, 0),
		new UserInfoItem("解除关联家庭", "", "", 3, ID_CANCELRELVANCE)
	};
	
	private static class UserInfoItem {
		private final String text;
		private final String info;
		private final String right;
		private final int type;
		private final int id;
		public UserInfoItem(final String text, final String info, final String right, int type, int id) {
			this.text = text;
			this.info = info;
			this.right = right;
			this.type = type;
			this.id = id;
		}
	}

	/**
	 * Has one row per entry of the static items array, whatever the profile holds; getItemId is
	 * simply the position.
	 */
	class UserInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call and ignores convertView, which is why the ViewHolder
		 * lint warning is suppressed. A type outside 0 to 3 would return convertView unchanged.
		 */
		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int type = items[position].type;
			
			switch(type) {
			case 0:
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.list_item_find1, parent,
						false);
				break;
				
				
			case 3:
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.userinfo_item3, parent,
						false);
				Button cancelrelevance = (Button) convertView.findViewById(R.id.cancel_relevance);
				cancelrelevance.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageDialog dialog = MessageDialog.getInstance(100);
						dialog.show(getSupportFragmentManager(), "cancel relevance");
				        // Running the transaction right away creates the dialog's views, so
				        // setText and setVisible below have something to act on.
				        getSupportFragmentManager().executePendingTransactions();   // Execute pending transactions
				        dialog.setText("取消关联将删去该家庭成员，是否继续？", "是", "", "否");
				        dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
						// Only the left button is acted on in listener, and it starts
						// cancelRelevance.
						dialog.setDialogClickListener(listener);
					}
				});
				break;

			case 1:
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.userinfo_item1, parent,
						false);
				TextView more1 = (TextView) convertView.findViewById(R.id.mycenter_more);
				Icon.applyTypeface(more1);
				
				RoundImageView icon = (RoundImageView)convertView.findViewById(R.id.user_icon);
				// The image URL comes from userInfo, which is already set because this adapter is
				// installed only after a successful getData.
				SharedImageFetcher.getSharedFetcher(UserInfoActivity.this).loadImage(userInfo.geticon(), icon);
				
				break;

			case 2:
				convertView = LayoutInflater.from(
						parent.getContext()).inflate(
						R.layout.mycenter_item2, parent,
						false);
				
				TextView title = (TextView) convertView.findViewById(R.id.mycenter_title);
				TextView info = (TextView) convertView.findViewById(R.id.mycenter_info);
				TextView more = (TextView) convertView.findViewById(R.id.mycenter_more);
				
				title.setText(items[position].text);
				showInfo(position, info);
				Icon.applyTypeface(more);
				
				View click = convertView.findViewById(R.id.click_region);
				click.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is final and captured, so each row's click region sends its own
						// row id.
						clickOperation(items[position].id);
					}
				});
				break;
			}
			
			return convertView;
		}
	}
	
	/**
	 * Opens a wheel picker at the bottom of the screen over the given options, starting at
	 * selection; OK sends key with the chosen index plus one to update, and Cancel only closes the
	 * dialog.
	 */
	public void showDialog(String key, String [] items, int selection) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog sets up
		// its own layout when first shown and that would cover the custom one.
		dialog.show();

		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window
				.findViewById(R.id.dialog_cancel);
		final NewWheelView wheelView = (NewWheelView) window
				.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				update(key, wheelView.getSeletedIndex() + 1);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Posts a single integer field named by key, for example gender=2 after picking "女", as a
	 * UTF-8 JSON body to adjust_info.
	 */
	public void update(String key, int position) {
		if (TextUtils.isEmpty(userid))
			return;
		
		String updateUrl = "http://account.example:12690/account/user/adjust_info";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put(key, position);
			// userid must be a decimal number here, because Long.parseLong throws
			// NumberFormatException otherwise and it is not caught.
			para.put("userid", Long.parseLong(userid));
			entity = new StringEntity(para.toString(), HTTP.UTF_8);
			System.out.println("adjust: " + key + "=" + position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mClient.post(this, updateUrl, entity,
				"text/html", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.d(TAG, content);
					// A reply that is not JSON or has no ret lands in the catch, so nothing is
					// reloaded and no tip is shown.
					int ret = new JSONObject(content).getInt("ret");
					if (ret == 0) {
						getData();
					}
					else {
						showTip("修改失败");
					}
					// The profile is reloaded after any reply that parses, so the list shows the
					// server's current values even after a rejected change.
					getData();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(content);
			}
		});
	}
	
	public void showTip(String content) {
		// The code 105 is passed through to MessageDialog unchanged; the content is the text the
		// user sees.
		final MessageDialog dialog = MessageDialog.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}
	
	/**
	 * Fills a row's value text from userInfo by row id; rows without a case keep the layout's
	 * default text.
	 */
	public void showInfo(int position, TextView info) {
		switch(items[position].id) {
		case ID_USERNAME:
			info.setText(userInfo.getUser_name());
			break;
		case ID_NICKNAME:
			info.setText(userInfo.getNick_name());
			break;
		case ID_GENDER:
			info.setText(userInfo.getGender() == 1 ? "男" : "女");
			break;
		case ID_BIRTHDAY:
			info.setText(userInfo.getBirthday());
			break;
		case ID_SHOW:
			info.setText(userInfo.getShow_name() == 1 ? "用户名" : "昵称");
			break;
		case ID_COLOR:
			// A stored value of 0 is shown like value 1, the first entry; value 3, for example,
			// shows COLORS[2], "烂漫紫".
			info.setText(userInfo.getColor_id() == 0 ? "儿童绿" : COLORS[userInfo.getColor_id() - 1]);
			break;
		case ID_PORTAL:
			info.setText(userInfo.getFormat_id() == 0 ? "版式一" : PORTALS[userInfo.getFormat_id() - 1]);
			break;
		case ID_PHONEBIND:
			info.setText(userInfo.getTelephone());
			break;
		case ID_QQBIND:
			info.setText(userInfo.getQq_bind_flag() == 1 ? "已绑定" : "未绑定");
			break;
		case ID_ADDRESS:
			info.setText(userInfo.getAddress());
			// Keeps a long address to one line in the row.
			info.setSingleLine(true);
			break;
		}
	}
	
	/**
	 * Handles a click on an info row by row id: the nickname row and the channel row open other
	 * screens, the option rows open a picker, and the remaining ids do nothing.
	 */
	public void clickOperation(int id) {
		int selection = 0;
		switch (id) {
		case ID_NICKNAME:
			Intent intent = new Intent(UserInfoActivity.this, ChangeInfoActivity.class);
			intent.putExtra("type", ChangeInfoActivity.CHANGE_NICK);
			
			Bundle bundle = new Bundle();
			bundle.putBoolean("member", true);
			bundle.putString("userid", userid);
			intent.putExtra("data", bundle);
			
			startActivity(intent);
			break;
		case ID_GENDER:
			// Gender 1 is "男", at index 0, so choosing it sends 1 back, and any other value starts
			// on "女".
			selection = (userInfo.getGender() == 1 ? 0 : 1);
			showDialog("gender", GENDERS, selection);
			break;
			
		case ID_BIRTHDAY:
			String birth = userInfo.getBirthday();
			//If birthday == 0000-00-00, set date to default.
			int _year, _month, _day;
			// "0000-00-00" marks a birthday that was never set, and the picker then starts at 1
			// January 1970.
			if (birth.equals("0000-00-00"))
			{
				_year = 1970;
				_month = 1;
				_day = 1;
			}
			else
			{
				// Assumes year-month-day split by dashes; "1999-09-12" gives 1999, 9 and 12, and
				// the month is then lowered by one for the picker's zero-based months.
				_year = Integer.valueOf(birth.split("-")[0]);
				_month = Integer.valueOf(birth.split("-")[1]);
				_day = Integer.valueOf(birth.split("-")[2]);
			}
			final DatePickerDialog dpd = new DatePickerDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
					DateSet, _year, _month - 1, _day);
			dpd.setCancelable(true);
			dpd.setCanceledOnTouchOutside(true);
			dpd.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is raised before the call is passed on to the dialog's own click
					// handling, which reports the date to DateSet, so only this button saves.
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
			
		case ID_COLOR:
			// The same value-minus-one mapping as showInfo, with 0 treated as the first entry, so
			// the wheel opens on the value now shown.
			selection = (userInfo.getColor_id() == 0 ? 0 : userInfo.getColor_id() - 1);
			showDialog("colorid", COLORS, selection);
			break;
			
		case ID_PORTAL:
			selection = (userInfo.getFormat_id() == 0 ? 0 : userInfo.getFormat_id() - 1);
			showDialog("formatid", PORTALS, selection);
			break;
			
		case ID_SHOW:
			// showname 1 is "用户名", at index 0, so saving sends 1 for user name and 2 for nickname.
			selection = (userInfo.getShow_name() == 1 ? 0 : 1);
			showDialog("showname", SHOWS, selection);
			break;
			
		case ID_CHANNELMANAGER:
			Intent intent2 = new Intent(this, ChannelManageActivity.class);
			intent2.putExtra("member", true);
			intent2.putExtra("userid", userid);
			startActivity(intent2);
			break;
		}
	}
	
	/**
	 * Posts the birthday string built by DateSet to adjust_info, in the same body format as
	 * update, and reloads the profile only when ret is 0; a failure shows no tip.
	 */
	public void adjustbirth(String birth) {
		if (TextUtils.isEmpty(userid))
			return;
		
		String updateUrl = "http://account.example:12690/account/user/adjust_info";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("birthday", birth);
			para.put("userid", Long.parseLong(userid));
			System.out.println("adjust para: birthday=" + birth);
			entity = new StringEntity(para.toString(), HTTP.UTF_8);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(this, updateUrl, entity,
				"text/html", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.d(TAG, content);
					int ret = new JSONObject(content).getInt("ret");
					if (ret == 0) {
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
	
	/**
	 * Receives the button choice from the unlink confirmation dialog; the share callback is left
	 * empty.
	 */
	DialogClickListener listener = new DialogClickListener() {
		
		@Override
		public void onShareToFamilyDialogClick(int[] which) {
			
		}
		
		@Override
		public void onMessageDialogClick(int which) {
			switch(which) {
			case MessageDialog.BUTTON_LEFT:
				cancelRelevance();
				break;
			}
		}
	};
	
	/**
	 * Asks the server to unlink this user from the home in Config.homeId. When ret is 0 it leaves
	 * the screen through onBackPressed; any other ret shows a failure tip, and a null or non-JSON
	 * reply does nothing.
	 */
	public void cancelRelevance() {
		
		String url = "http://account.example:12690/account/user/cancel_relevance?accesstoken=" + Config.access_token;
		url += "&homeid=" + Config.homeId + "&userid=" + userid;

		JSONApiHelper.callJSONAPI(this,
				JSONApiHelper.CallbackType.NoCache,
				url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (content != null) {
					Log.i(TAG, content);
					try {
						int ret = new JSONObject(content).getInt("ret");
						if (ret == 0)
							onBackPressed();
						else
							showTip("解除关联失败！");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
