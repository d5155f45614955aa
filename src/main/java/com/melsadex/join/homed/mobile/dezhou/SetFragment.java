/*
 * Shows a settings screen as a ListView built from a fixed static table of row descriptors, each
 * tagged with a layout type and an action id. The inner adapter inflates a layout per row type and
 * calls back into the fragment. showInfo fills a row's value from the "set" SharedPreferences or
 * the measured cache size, clickitem dispatches taps by id, and initButton/changeButtonset read
 * and write the switch flags. Selection dialogs store the chosen index under the same key that
 * showInfo reads, then refresh the list. onResume remeasures the cache and requests an update
 * check each time the screen returns.
 */
package com.melsadex.join.homed.mobile.dezhou;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.mobile.dezhou.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.dezhou.font.Icon;
import com.melsadex.join.homed.mobile.dezhou.update.CacheManager;
import com.melsadex.join.homed.mobile.dezhou.update.UpdateHelper;
import com.melsadex.join.homed.mobile.dezhou.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.dezhou.widget.MessageDialog;
import com.melsadex.join.homed.mobile.dezhou.widget.NewWheelView;
import com.melsadex.join.homed.mobile.dezhou.widget.SlideSwitch;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.Arrays;

public class SetFragment extends BaseFragment {

	public static String TAG = SetFragment.class.getSimpleName();

	public ListView mListView;
	private TextView back;
	private TextView title;

	private Context mContext;
	private String cacheSize = "";
	private android.content.SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SetAdapter mAdapter;

	/**
	 * Options shared by both remind settings. Their stored preference values are indexes into this
	 * array, so 0 shows 提醒一次 and 1 shows 每次提醒.
	 */
	private static final String[] REMINDS = { "提醒一次", "每次提醒" };

	/**
	 * Action ids matched by showInfo, clickitem and the switch handlers. The items table below
	 * links rows to them by its last argument.
	 */
	public static final int ID_BUSINESSPASS = 101;
	public static final int ID_JUMPSTART = 102;
	public static final int ID_NONWIFIREMIND = 103;
	public static final int ID_PUSHMESSAGE = 104;
	public static final int ID_NONWIFIDOWN = 105;
	public static final int ID_REMINDTIMES = 106;
	public static final int ID_CLEARCACHE = 107;
	public static final int ID_UPDATE = 108;
	public static final int ID_SERVICEAGREE = 109;
	public static final int ID_FEEDBACK = 110;
	public static final int ID_HELPUSE = 111;
	public static final int ID_ABOUT = 112;
	public static final int ID_SERVER = 113;
	public static final int ID_PLAY_RATE = 114;
	/**
	 * Rows in display order. The fourth argument picks the layout: 0 is a blank separator (id 0,
	 * matched by no case), 1 is a tappable row with info text and a right-hand glyph, and 2 is a
	 * row with a slide switch. Info strings are defaults that showInfo overwrites for the ids it
	 * handles. For example, the cache row shows the measured size, not "100M".
	 */
	private static final SetItemInfo[] items = {
			new SetItemInfo("", "", "", 0, 0),
			new SetItemInfo("自动跳过片头片尾", "", "", 2, ID_JUMPSTART),
			new SetItemInfo("非wifi模式播放提醒", "每次提醒", "丨", 1, ID_NONWIFIREMIND),
			new SetItemInfo("", "", "", 0, 0),
			new SetItemInfo("推送消息通知", "", "", 2, ID_PUSHMESSAGE),
			new SetItemInfo("", "", "", 0, 0),
			new SetItemInfo("清空系统缓存", "100M", "", 1, ID_CLEARCACHE),
			new SetItemInfo("", "", "", 0, 0),
			new SetItemInfo("检测更新", "2.0", "丨", 1, ID_UPDATE),
			new SetItemInfo("服务器版本", "运营集群", "丨", 1, ID_SERVER),
			new SetItemInfo("播放清晰度选择", "流畅", "丨", 1, ID_PLAY_RATE),
			new SetItemInfo("", "", "", 0, 0),
			new SetItemInfo("服务协议及隐私条款", "", "丨", 1, ID_SERVICEAGREE),
			new SetItemInfo("意见反馈", "", "丨", 1, ID_FEEDBACK),
			new SetItemInfo("使用帮助", "", "丨", 1, ID_HELPUSE),
			new SetItemInfo("关于智慧德州", "", "丨", 1, ID_ABOUT) };

	/**
	 * The context must be non-null because the preferences are bound here. Every setting is read
	 * from the private "set" file and written through this single editor.
	 */
	public SetFragment(Context ctx) {
		mContext = ctx;
		preferences = mContext.getSharedPreferences("set", Context.MODE_PRIVATE);
		editor = preferences.edit();

	}

	/**
	 * The no-argument form uses MobileApplication.sApp as the context.
	 */
	public SetFragment() {
		this(MobileApplication.sApp);
	}

	public static SetFragment createFragment(Context ctx) {
		return new SetFragment(ctx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView must run before the adapter is attached, because it assigns mListView.
		View mView = inflater.inflate(R.layout.fragment_set, container, false);
		this.initView(mView);
		mAdapter = new SetAdapter();
		mListView.setAdapter(mAdapter);
		return mView;
	}

	/**
	 * Wires the title bar: the back glyph gets the icon typeface, and a tap forwards to the
	 * activity's back handling.
	 */
	void initView(View v) {

		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("设置");
		mListView = (ListView) v.findViewById(R.id.set_list);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

	}

	/**
	 * If measuring fails, the error is only logged and the previous cacheSize (initially "") stays
	 * shown. mAdapter already exists here because onCreateView runs before onResume.
	 */
	@Override
	public void onResume() {
		try {
			cacheSize = CacheManager.getCacheSize(mContext.getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
		UpdateHelper.checkForUpdate(MobileApplication.sApp);
		super.onResume();
	}

	/**
	 * Overwrites the info text for ids whose value is stored or measured; any other id keeps the
	 * table default. Stored values are indexes. For example, "play_rate" 2 shows 高清 and any value
	 * other than 1 or 2 shows 流畅, while "serverVersion" 0 shows 调试集群 and any other value shows
	 * 运营集群.
	 */
	public void showInfo(int id, TextView info) {
		switch (id) {
		case ID_NONWIFIREMIND: {
			// The default of 1 shows REMINDS[1], matching the table's 每次提醒. The stored value must
			// be 0 or 1 because it indexes REMINDS directly.
			int i = preferences.getInt("nonwifiremind", 1);
			info.setText(REMINDS[i]);
			break;
		}
		case ID_REMINDTIMES: {
			int m = preferences.getInt("remindtimes", 1);
			info.setText(REMINDS[m]);
			break;
		}
		case ID_CLEARCACHE:
			info.setText(cacheSize);
			break;
		case ID_UPDATE:
			// If the package lookup fails, only a stack trace is logged and the row keeps its
			// table default.
			try {
				info.setText("当前版本:v"
						+ mContext
								.getPackageManager()
								.getPackageInfo(mContext.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case ID_SERVER: {
			int mark = preferences.getInt("serverVersion", 0);
			info.setText(mark == 0 ? "调试集群" : "运营集群");
			break;
		}
		case ID_PLAY_RATE: {
			int mark = preferences.getInt("play_rate", 0);
			if (mark == 1) {
				info.setText("标清");
			} else if (mark == 2) {
				info.setText("高清");
			} else {
				info.setText("流畅");
			}
			break;
		}
		}
	}

	/**
	 * Routes a row tap by id. Informational rows open ChangeInfoActivity with a "type" extra that
	 * selects the page, and preference rows open the wheel dialog preset to the stored index. The
	 * cache row asks for confirmation, the update row opens UpdateActivity, and ids without a case
	 * do nothing.
	 */
	public void clickitem(int id) {
		switch (id) {
		case ID_HELPUSE:// 使用帮助
			Intent help = new Intent(getActivity(), ChangeInfoActivity.class);
			help.putExtra("type", ChangeInfoActivity.HELPUSE);
			startActivity(help);
			break;
		case ID_ABOUT:// 关于
			Intent about = new Intent(getActivity(), ChangeInfoActivity.class);
			about.putExtra("type", ChangeInfoActivity.ABOUT);
			startActivity(about);
			break;
		case ID_FEEDBACK:// 反馈
			Intent feed = new Intent(getActivity(), ChangeInfoActivity.class);
			feed.putExtra("type", ChangeInfoActivity.FEEDBACK);
			startActivity(feed);
			break;
		case ID_NONWIFIREMIND: {
			int i = preferences.getInt("nonwifiremind", 1);
			showDialog("nonwifiremind", REMINDS, i);
			break;
		}
		case ID_PLAY_RATE: {
			// These defaults match showInfo's, so the wheel opens on the option the row currently
			// displays.
			int currentRate = preferences.getInt("play_rate", 0);
			showDialog("play_rate", new String[] { "流畅", "标清", "高清" }, currentRate);
			break;
		}
		case ID_SERVER: {
			int currentServer = preferences.getInt("serverVersion", 0);
			showDialog("serverVersion", new String[] { "调试集群", "运营集群" },
					currentServer);
			break;
		}
		case ID_REMINDTIMES: {
			int m = preferences.getInt("remindtimes", 1);
			showDialog("remindtimes", REMINDS, m);
			break;
		}
		case ID_CLEARCACHE:
			showMessageDialog();
			break;
		case ID_BUSINESSPASS:// 业务验证
			Intent business = new Intent(getActivity(),
					ChangeInfoActivity.class);
			business.putExtra("type", ChangeInfoActivity.BUSINESS_PASS);
			startActivity(business);
			break;
		case ID_SERVICEAGREE: // 服务协议
			Intent service = new Intent(getActivity(), ChangeInfoActivity.class);
			service.putExtra("type", ChangeInfoActivity.SERVICEAGREE);
			startActivity(service);
			break;
		case ID_UPDATE: {
			Intent intent = new Intent(getActivity(), UpdateActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * Sets a switch from its stored flag, defaulting to off. For ID_NONWIFIDOWN it also tells the
	 * adapter to hide (disable) the remind-times row while that flag is off, so mAdapter must
	 * already exist.
	 */
	public void initButton(int id, SlideSwitch button) {
		Boolean set = false;
		switch (id) {
		case ID_JUMPSTART:
			set = preferences.getBoolean("jumpstart", false);
			break;
		case ID_PUSHMESSAGE:
			set = preferences.getBoolean("pushmessage", false);
			break;
		case ID_NONWIFIDOWN:
			set = preferences.getBoolean("nonwifidown", false);
			mAdapter.setHide(!set);
			break;
		default:
			break;
		}
		button.setState(set);
	}

	/**
	 * Stages the flag for the given switch id and commits synchronously. For an id without a case,
	 * commit still runs with nothing staged.
	 */
	public void changeButtonset(int id, SlideSwitch button, Boolean isChecked) {
		switch (id) {
		case ID_JUMPSTART:
			editor.putBoolean("jumpstart", isChecked);
			break;
		case ID_PUSHMESSAGE:
			editor.putBoolean("pushmessage", isChecked);
			break;
		case ID_NONWIFIDOWN:
			editor.putBoolean("nonwifidown", isChecked);
			break;
		}
		editor.commit();
	}

	/**
	 * Shows the clear-cache confirmation. executePendingTransactions adds the dialog fragment at
	 * once, so its views exist before setText, setVisible and the listener configure them. The
	 * empty third label pairs with the GONE third visibility argument.
	 */
	public void showMessageDialog() {
		final MessageDialog dialog = MessageDialog.getInstance(100);
		dialog.show(getFragmentManager(), "clearcache");
		getFragmentManager().executePendingTransactions();
		dialog.setText("缓存可以方便您离线浏览，确定要清空吗？", "取消", "", "确定");
		dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		dialog.setDialogClickListener(mlistener);
	}

	DialogClickListener mlistener = new DialogClickListener() {

		@Override
		public void onMessageDialogClick(int id) {
			// BUTTON_RIGHT is the id reported for the confirm button of this MessageDialog. After
			// clearing, the size is shown as "0KB" without remeasuring until the next resume.
			if (id == MessageDialog.BUTTON_RIGHT) {
				SharedImageFetcher.clearDiskCache(mContext);
				cacheSize = "0KB";
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onShareToFamilyDialogClick(int[] ids) {

		}
	};

	/**
	 * Shows a full-width dialog anchored at the bottom, holding a wheel preset to selection. The
	 * content view is set after show() so it replaces the layout AlertDialog installs when first
	 * shown. On OK the wheel's index is stored under key, so the order of items defines the stored
	 * values; for example, picking 标清 in the play_rate list stores 1.
	 */
	public void showDialog(final String key, final String[] items,
			final int selection) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(android.view.Gravity.BOTTOM);
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		final TextView cancel = (TextView) window
				.findViewById(R.id.dialog_cancel);
		final NewWheelView wheelView = (NewWheelView) window
				.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSeletion(selection);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				editor.putInt(key, wheelView.getSeletedIndex());
				// Picking 每次提醒 (index 1) for the non-wifi reminder also clears "isRemind" with its
				// own commit. The following commit writes the index.
				if (key.equals("nonwifiremind")
						&& wheelView.getSeletedIndex() == 1) {
					editor.putBoolean("isRemind", false).commit();
				}
				editor.commit();
				mAdapter.notifyDataSetChanged();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Immutable row descriptor. A type of 0 with id 0 marks a separator.
	 */
	private static class SetItemInfo {
		private final String text;
		private final String info;
		private final String right;
		// 0为空
		// 1为有箭头和信息
		// 2为按钮
		private final int type;
		private final int id;

		public SetItemInfo(String text, String info, String right, int type,
				int id) {
			this.text = text;
			this.info = info;
			this.right = right;
			this.type = type;
			this.id = id;
		}

	}

	/**
	 * Inflates every row anew on each getView call and never reuses convertView, so a row's state
	 * always comes from preferences at bind time.
	 */
	private class SetAdapter extends BaseAdapter {

		/**
		 * When true, the remind-times row's click region is disabled and every other type-1 row is
		 * enabled. When false, enablement is left as inflated.
		 */
		private Boolean hide = false;

		@Override
		public int getCount() {
			return items.length;
		}

		public void setHide(Boolean b) {
			hide = b;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// The row's action id doubles as the ListView item id, so all separators report 0.
			return items[position].id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			switch (items[position].type) {
			case 0: {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_find1, parent, false);
			}
				break;
			case 1: {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_set_item1, parent, false);
				TextView title = (TextView) convertView
						.findViewById(R.id.setitem_title);
				TextView info = (TextView) convertView
						.findViewById(R.id.setitem_info);
				TextView more = (TextView) convertView
						.findViewById(R.id.setitem_more);
				title.setText(items[position].text);
				info.setText(items[position].info);
				more.setText(items[position].right);
				Icon.applyTypeface(more);
				// Runs after the table text is applied, so stored or measured values replace the
				// defaults.
				showInfo(items[position].id, info);
				if (hide) {
					if (items[position].id == ID_REMINDTIMES) {
						convertView.findViewById(R.id.click_region)
								.setEnabled(false);
					} else {
						convertView.findViewById(R.id.click_region)
								.setEnabled(true);
					}
				}
				convertView.findViewById(R.id.click_region).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								clickitem(items[position].id);
							}
						});
			}
				break;
			case 2: {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_set_item2, parent, false);
				TextView text = (TextView) convertView
						.findViewById(R.id.setitem_title);
				text.setText(items[position].text);
				final SlideSwitch button = (SlideSwitch) convertView
						.findViewById(R.id.set_button);
				initButton(items[position].id, button);
				// Toggling the non-wifi-download switch also flips hide, which re-renders the list
				// through setHide.
				button.setSlideListener(new SlideSwitch.SlideListener() {
					@Override
					public void open() {
						changeButtonset(items[position].id, button, true);
						if (items[position].id == ID_NONWIFIDOWN) {
							setHide(false);
						}
					}

					@Override
					public void close() {
						changeButtonset(items[position].id, button, false);
						if (items[position].id == ID_NONWIFIDOWN) {
							setHide(true);
						}
					}
				});
			}
				break;
			}
			return convertView;
		}

	}

}
