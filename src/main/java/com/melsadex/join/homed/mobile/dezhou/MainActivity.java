/*
 * Runs the app's main screen: a five-tab bar that swaps fragments added in advance, a slide-out
 * menu with eight shortcut rows, a profile header and a search entry. onCreate loads the saved
 * login state into Config, fetches the program-type tree once into MobileApplication.sApp.root,
 * builds the menu items, then wires the views and adds every fragment hidden, showing index 2. Tab
 * clicks go through switchFragment, which keeps currentID, the visible fragment and the selected
 * tab label in step. update refreshes the header from Config on each resume and whenever the menu
 * opens, then redraws the menu, whose rows 0 and 2 fetch the device list to decide whether they
 * are enabled.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.message.Device;
import com.melsadex.join.homed.mobile.dezhou.message.SendMessage;
import com.melsadex.join.homed.mobile.dezhou.message.WebSocketManager.RespDevList;
import com.melsadex.join.homed.mobile.dezhou.update.AutoUpdateHelper;
import com.melsadex.join.homed.mobile.dezhou.widget.ActionContentView;
import com.melsadex.join.homed.mobile.dezhou.widget.IconTextView;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity 
{
	/**
	 * Slide-out container; getStatus() is checked before tab handling, so while it reports true a
	 * tab tap only toggles the menu and does not switch fragments.
	 */
	private ActionContentView mMenu;
	private MenuAdapter menuAdapter;
	public static String TAG = MainActivity.class.getSimpleName();
	ListView mListView;
	EditText search_menu;
	TextView search_icon, setIcon;
	View imageRegionView, setView;
	private View contentView;
	RoundImageView image; 
	TextView image_text1, image_text2;
	
	SharedPreferences preferences; 
	Editor editor;
	
	/**
	 * The five tab labels, index-aligned with fragments and titles_icons, so one index selects the
	 * label, the fragment and the icon.
	 */
	List<IconTextView> textViews;
	List<BaseFragment> fragments;
	/**
	 * Index of the fragment now shown; switchFragment reads it as the fragment to hide, so it must
	 * match what is actually visible.
	 */
	int currentID;
	
	public String[] titles_icons = {"仍", "从","仏", "ゑ","仐"};
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AutoUpdateHelper.checkForUpdate(this);
		// Config.init runs only when the stored "login" value is non-zero, so a logged-out start
		// leaves Config as it was, and getTypeData below then sends whatever access_token Config
		// already holds.
		preferences = getSharedPreferences("homed", Context.MODE_PRIVATE); 
		if(preferences.getInt("login", 0) !=0)
			Config.init(getApplicationContext(), preferences);
		
		// The type tree lives on the application object, so it is fetched only on the first
		// creation of this activity in the process; later recreations reuse it.
		if(MobileApplication.sApp.root == null)
			getTypeData();
		
		// Must run before initUI, because initUI attaches MenuAdapter, whose getCount reads items.
		initMenuData();		
		initUI();
	}
	
	protected void onResume() 
	{
		// update needs image, image_text1 and menuAdapter, which initUI has already set by the
		// time onResume runs after onCreate.
		update();
		super.onResume();	
	}
	void update()
	{
		System.out.println(TAG + "---update, infos");
		// A value of zero or below counts as logged out: the header shows the default picture and
		// a two-line login prompt.
		if(Config.islogin <= 0)
		{
			image.setImageResource(R.drawable.image_default);
			image_text1.setText("登录");
			image_text1.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			image_text2.setVisibility(View.VISIBLE);
			image_text2.setText("登录后可以同步记录");
		}
		else
		{
			image_text1.setText(Config.nickname);
			image_text1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			image_text2.setVisibility(View.GONE);
			// The avatar is loaded only when a URL is present; otherwise the RoundImageView keeps
			// its current image.
			if(!TextUtils.isEmpty(Config.icon_url))
			{
				SharedImageFetcher.getSharedFetcher(this).loadImage(Config.icon_url, image);
			}
			
		}
		// Redrawing the menu re-runs getView, so rows 0 and 2 issue a fresh device-list request on
		// each update.
		menuAdapter.notifyDataSetChanged();
	}
	private void initUI()
	{
		mMenu = (ActionContentView) findViewById(R.id.id_menu);
		search_menu = (EditText) findViewById(R.id.search_input);
		search_icon =  (TextView) findViewById(R.id.search_icon);
		search_icon.setOnTouchListener(touchListener);
		search_menu.setOnTouchListener(touchListener);
		// Keeps the field from taking focus or opening the keyboard; touchListener instead opens
		// SearchActivity on finger-up.
		search_menu.setFocusable(false);
		Icon.applyTypeface(search_icon);
		mListView = (ListView) findViewById(R.id.menu_listview);
		mListView.setAdapter(menuAdapter = new MenuAdapter());

		image = (RoundImageView) findViewById(R.id.mycenter_icon);
		image_text1 = (TextView) findViewById(R.id.image_text1);
		image_text2 = (TextView) findViewById(R.id.image_text2);
		imageRegionView = findViewById(R.id.image_clickregion);
		imageRegionView.setOnClickListener(listen);
		setView = findViewById(R.id.set_region);
		setView.setOnClickListener(listen);
		setIcon = (TextView)findViewById(R.id.set_icon);
		Icon.applyTypeface(setIcon);
		contentView = findViewById(R.id.fragment_parent);
		contentView.setOnClickListener(listen);
		// names must hold at least five entries, since the loop below indexes it by tab position.
		String[] names = getResources().getStringArray(R.array.portal_categories);

		textViews = new ArrayList<IconTextView>();
		textViews.add((IconTextView)findViewById(R.id.titlebar_textview1));
		textViews.add((IconTextView)findViewById(R.id.titlebar_textview2));
		textViews.add((IconTextView)findViewById(R.id.titlebar_textview3));
		textViews.add((IconTextView)findViewById(R.id.titlebar_textview4));
		textViews.add((IconTextView)findViewById(R.id.titlebar_textview5));
		
		// Every tab starts unselected; initCurrentID selects one after the fragments exist.
		for(int i = 0; i < textViews.size(); i++)
		{
			textViews.get(i).setOnClickListener(listen);
			textViews.get(i).setText(names[i]);
			textViews.get(i).setIcon(titles_icons[i]);
			textViews.get(i).setSelected(false);
		}
		initFragment();
	}
	private void initFragment()
	{
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new HomeFragment()); //0
		fragments.add(new HomeVodFragment()); //1
		fragments.add(new HomeChannelFragment());//2
		fragments.add(new HomeMyFragment());//3
		fragments.add(new HomeSmartFragment()); //4
	
		// All five fragments are added once and hidden in a single transaction; switching later
		// only shows and hides them, so each fragment keeps its state while it is not visible.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for(BaseFragment fragment: fragments)
		{
			ft.add(R.id.fragment_holder, fragment);
			ft.hide(fragment);
		}
		ft.commit();
		// Index 2 is the third tab, the one shown at start.
		initCurrentID(2);
	}
	private void initCurrentID(int ID)
	{
		// Out-of-range IDs are ignored silently, leaving every fragment hidden and currentID
		// unchanged.
		if(ID >= 0 && ID < fragments.size())
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			BaseFragment fragment = fragments.get(ID);
			ft.show(fragment).commit();
			TextView text = textViews.get(ID);
			text.setSelected(true);
			currentID = ID;
		}
	}
	public void switchFragment(int current, int position)
	{
		// Re-tapping the selected tab, or asking for an out-of-range index, changes nothing.
		if(position == current) return ;
		if(position < 0 || position >= fragments.size()) return ;
		BaseFragment fragment1 = fragments.get(current);
		BaseFragment fragment2 = fragments.get(position);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();		
		// Show and hide share one transaction, so only the new fragment is visible once it
		// commits.
		ft.show(fragment2).hide(fragment1).commit();
		// Showing a hidden fragment does not fire its onResume, so index 3 gets it called by hand
		// to refresh its content each time it is shown.
		if(position == 3)
			fragment2.onResume();
		IconTextView textView1 = textViews.get(current);
		IconTextView textView2 = textViews.get(position);
		textView1.setSelected(false);
		textView2.setSelected(true);
		currentID = position;
	}
	OnClickListener listen = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent;
			switch(v.getId())
			{
				case R.id.image_clickregion: //个人
					if(Config.islogin <= 0)
					{
						intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					else
					{
						intent = new Intent(MainActivity.this, MyCenterActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.fragment_parent:
					// A tap on the content area while the menu reports open closes it; otherwise
					// the tap does nothing.
					if(mMenu.getStatus())
					{
						mMenu.toggle();
					}
					break;
				case R.id.titlebar_textview1: //首页				
					if(mMenu.getStatus())
					{
						toggleMenu();
						break;
					}
					switchFragment(currentID, 0);
					break;
				case R.id.titlebar_textview2: //点播								
					if(mMenu.getStatus())
					{
						toggleMenu();
						break;
					}
					switchFragment(currentID, 1);
					break;
				case R.id.titlebar_textview3: //直播 2				
					if(mMenu.getStatus())
					{
						toggleMenu();
						break;
					}
					switchFragment(currentID, 2);
					break;
				case R.id.titlebar_textview4:
					if(mMenu.getStatus())
					{
						toggleMenu();
						break;
					}
					switchFragment(currentID, 3);
					break;
				case R.id.titlebar_textview5: //智能				
					if(mMenu.getStatus())
					{
						toggleMenu();
						break;
					}
					switchFragment(currentID, 4);
					break;
				default:
					break;
				// Listed after default, but switch matching is by value, so taps on set_region
				// still reach this case.
				case R.id.set_region:
					Intent set_intent = new Intent(MainActivity.this, MyHomeActivity.class);
					set_intent.putExtra("type", MyHomeActivity.Fragment_SET);
					startActivity(set_intent);
					break;
			}
		}
	};

	private void getTypeData()
	{
		String url = "http://slave.cabletv.example:13160/homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener()
		{
			
			@Override
			public void onResponse(String response) {
				// A null response leaves root null, so the next creation of this activity asks
				// again.
				if(response != null)
				{
					Gson gson = new GsonBuilder().create();
					TypeListObject data = gson.fromJson(response, TypeListObject.class);
					if(data != null && data.getType_list()!= null && data.getType_list().size() > 0)
					{
						TypeChildren nodes = data.getType_list().get(0);
						
						// Matching children are collected first and removed afterwards, because
						// removing from the list while the for-each loop walks it would throw
						// ConcurrentModificationException.
						List<TypeChildren> temp = new ArrayList<TypeChildren>();
						for(TypeChildren item:nodes.getChildren())
						{
							if(item.getId() == Config.TYPE_APPLICATION)
								temp.add(item);
						}
						nodes.getChildren().removeAll(temp);
						// Only the first entry of type_list becomes the root; any further
						// top-level entries are dropped.
						MobileApplication.sApp.root = nodes;
						//初始化热播数据
						TypeChildren item = new TypeChildren();
						item.setId(Config.TYPE_HOT);
						item.setChildren(null);
						item.setDesc("终端添加");
						item.setOriginal_name("热播");
						item.setName("热播");
						MobileApplication.getTypeChildren(Config.TYPE_VOD).getChildren().add(0, item);
					}
				}
			}
		});
	}
	
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 Intent intent;
             // Only ACTION_UP opens search, so a single tap launches it once and not also on the
             // down event.
             switch(event.getAction()){
             case MotionEvent.ACTION_UP:
     			intent = new Intent(MainActivity.this, SearchActivity.class);    			
     			startActivity(intent);
            	 break;
             default:
                     break;
             }
             // Returning true consumes every touch event, which keeps the EditText from reacting
             // to touches itself.
             return true;
		}
	};
	//初始化menu数据
	void initMenuData()
	{
		// Eight rows; the position order here is what the click switch in getView dispatches on.
		items = new MenuItem[8];
		items[0] = new MenuItem("乢", "遥控器", "#dc4e56");
		items[1] = new MenuItem("丽", "扫一扫", "#f28300");
		items[2] = new MenuItem("亲", "电视拉屏", "#87ba55");
		items[3] = new MenuItem("仒", "我的收藏", "#35d8dd");
		items[4] = new MenuItem("仓", "播放记录", "#2aacff");
		items[5] = new MenuItem("i", "我的上传", "#fbd301");
		items[6] = new MenuItem("仔", "我的下载", "#d549d7");
		items[7] = new MenuItem("业", "我的预约", "#e94342");
	}
	private MenuItem[] items;
	
	class MenuAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items.length;
		}
		@Override
		public Object getItem(int position)
		{
			return items[position];
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is not reused, so each redraw
			// also attaches a new click listener.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false);			
			TextView icon = (TextView) view.findViewById(R.id.item_icon);
			TextView text = (TextView) view.findViewById(R.id.item_text);
			icon.setText(items[position].icon);
			Icon.applyTypeface(icon);
			// Color.parseColor needs strings like "#dc4e56" and throws IllegalArgumentException on
			// a malformed one.
			icon.setTextColor(Color.parseColor(items[position].color));
			text.setText(items[position].text);
			if(position == 0 || position == 2) // 遥控器必须有设备才能显示
			{
				// Rows 0 and 2 are first drawn like the others, and showView may grey out and
				// disable them after its request returns.
				showView(icon, text, view, items[position].color);
			}
			view.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					switch(position)
					{
					case 0: 
						// Rows 0 and 2 both need a login; a logged-out user only gets a tip
						// dialog.
						if(Config.islogin  <= 0)
						{
							showTip("您还没有登录，登录才能使用此功能");
							break;
						}
						Intent intent_0 = new Intent(MainActivity.this, RemoteControlActivity.class);
						startActivity(intent_0);
						break;
					case 1:
						Intent intent_1 = new Intent(MainActivity.this, QRZbarActivity.class);
						startActivity(intent_1);
						break;
					case 2:
						if(Config.islogin  <= 0)
						{
							showTip("您还没有登录，登录才能使用此功能");
							break;
						}
						SendMessage.getInstance(MainActivity.this).sendPullMessage(10101L);
						break;
					case 3:						
						Intent intent_3 = new Intent(MainActivity.this, MyHomeActivity.class);
						intent_3.putExtra("type", MyHomeActivity.Fragment_FavoriteList);
						startActivity(intent_3);
						break;
					case 4:
						Intent intent_4 = new Intent(MainActivity.this, MyHomeActivity.class);
						intent_4.putExtra("type", MyHomeActivity.Fragment_HistoryList);
						startActivity(intent_4);
						break;
					case 6:
						if(Config.islogin == 0)
						{
							showTip("您还没有登录，登录才能使用此功能");
							break;
						}
						Intent intent_6 = new Intent(MainActivity.this, MyHomeActivity.class);
						intent_6.putExtra("type", MyHomeActivity.Fragment_OfflineList);
						startActivity(intent_6);
						break;
					case 7:
						Intent intent_7 = new Intent(MainActivity.this, MyHomeActivity.class);
						intent_7.putExtra("type", MyHomeActivity.Fragment_OrderList);
						startActivity(intent_7);
						break;
					}
				}
				
			});
			return view;
		}
	}
	public class MenuItem
	{
		public String icon;
		public String text;
		public String color;
		/**
		 * Holds one menu row: icon glyph, label and a color string given to Color.parseColor.
		 */
		public MenuItem(String _icon, String _text, String _color)
		{
			icon = _icon;
			text = _text;
			color = _color;
		}
	}
	public void toggleMenu()
	{
		mMenu.toggle();
		// update already redraws the menu, so once the menu reports open the adapter is refreshed
		// twice.
		if(mMenu.getStatus())
		{
			update();
			menuAdapter.notifyDataSetChanged();
		}
	}
	public void showView(final TextView icon, final TextView text, final View view, final String color)
	{
		// When logged out no request is made, so the row keeps the color and enabled state getView
		// gave it.
		if(Config.islogin > 0)
		{
			String url = "http://access.cabletv.example:12690/account/device/get_list";
			RequestParams param = new RequestParams();
			param.put("accesstoken",Config.access_token);
			param.put("homeid", Config.homeId);
			param.put("isonline", "2");
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, param, new JSONApiHelper.StringResponseListener()
			{

				@Override
				public void onResponse(String response) 
				{
					if (response != null) 
					{
						Log.i(TAG, response);
						Gson gson = new Gson();
						RespDevList devices = null;
						try {
							// A malformed body is caught and handled like a missing list, so the
							// row is greyed out and disabled.
							devices = gson.fromJson(response, RespDevList.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						List<Device> mOnlineDevices = devices != null ? devices.list : null;
						
						List<Device> temp = new ArrayList<Device>();
						if (mOnlineDevices != null) 
						{
							// collect the user's own devices of types 3, 1 and 2
							for (Device item : mOnlineDevices)
							{
								// A device cannot match both conditions, because its type is
								// either 3 or one of 1 and 2, so each qualifying device is added
								// only once.
								if(item.device_type == 3 && item.user_id == Config.uid_int)
								{
									temp.add(item);
								}
								if((item.device_type == 1 || item.device_type == 2) && item.user_id == Config.uid_int)
								{
									temp.add(item);
								}
							}
							// At least two matching devices are required; for example, one type-3
							// device and one type-1 device owned by Config.uid_int give size 2 and
							// the row is enabled, while a single device of either kind leaves it
							// disabled.
							if(temp.size() >= 2)
							{
								icon.setTextColor(Color.parseColor(color));
								text.setTextColor(getResources().getColor(R.color.white));
								view.setEnabled(true);
							}
							else
							{
								icon.setTextColor(getResources().getColor(R.color.gray_textcolor));
								text.setTextColor(getResources().getColor(R.color.gray_textcolor));
								view.setEnabled(false);
							}
						} 
						else 
						{
							icon.setTextColor(getResources().getColor(R.color.gray_textcolor));
							text.setTextColor(getResources().getColor(R.color.gray_textcolor));
							view.setEnabled(false);
						}
					}
					else
					{
						// A null response, like an empty or unparsable one, disables the row and
						// greys out its icon and text.
						icon.setTextColor(getResources().getColor(R.color.gray_textcolor));
						text.setTextColor(getResources().getColor(R.color.gray_textcolor));
						view.setEnabled(false);
					}
				}

			});
		}		
	}
	public void showTip(String tip)
	{
		// A new dialog is shown with each call.
		MessageDialog dialog = MessageDialog.getInstance(105, tip);
		dialog.show(getSupportFragmentManager(), "MessageDialog");
	}
}
