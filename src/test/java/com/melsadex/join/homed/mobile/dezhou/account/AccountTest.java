/*
 * Robolectric tests that drive the account screens (personal centre, settings, member list and the
 * ChangeInfoActivity pages) against the StandIn server. The login helper calls the login API over
 * HTTP and copies the answer into the "homed" prefs and Config, so activities built afterwards
 * read that user from there. newMember does the same for a freshly created account, so edits land
 * on a throwaway user rather than a shared one. Rows are read back through rows, texts and row,
 * which rebuild each row from its adapter, and asynchronous outcomes are polled with StandIn.await
 * or awaitServer. Each login overwrites the previous one's prefs, so tests that need a user log in
 * before building a screen.
 */
package com.melsadex.join.homed.mobile.dezhou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandIn;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.cache.JSONApiHelper.CallbackType;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.DeviceUtils;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.Config;
import com.melsadex.join.homed.mobile.dezhou.MyHomeActivity;
import com.melsadex.join.homed.mobile.dezhou.MySetActivity;
import com.melsadex.join.homed.mobile.dezhou.R;
import com.melsadex.join.homed.mobile.dezhou.UpdateActivity;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;
import com.melsadex.join.mobile.receiver.UserResponseProxy;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Base of every account API call below; paths and query strings are appended directly, so it
	 * must end with a slash.
	 */
	private static final String ACCOUNT = "http://access.cable.example:12690/";

	/**
	 * Fetches a URL and parses the whole body as one JSON object; any network or parse failure
	 * propagates as an exception, which awaitServer turns into "not yet".
	 */
	private static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter matches only at the start of input, so next() returns the entire
			// stream as a single token; an empty body makes next() throw.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Logs in over the stand-in and keeps the answer in the prefs the way LoginActivity does. */
	private static JSONObject login(String user, String pass) throws Exception {
		// Starting the server first means any test can call login as its first step without its
		// own setup.
		StandIn.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// The password is sent MD5-hashed, the same hash that is stored under "password" below.
		JSONObject o = get(ACCOUNT + "account/login?accounttype=2&devicetype=3&isforce=1&account=" + user
				+ "&pwd=" + OperationUtils.getMD5(pass) + "&deviceno=" + DeviceUtils.getDeviceId(ctx));
		// A non-zero ret fails the test here, so callers such as the password-change test use a
		// login with the new password as their proof that the change took effect.
		assertEquals(0, o.getInt("ret"));
		SharedPreferences homed = ctx.getSharedPreferences("homed", 0);
		// commit() writes synchronously, so the prefs handed to Config.init on the next line
		// already hold this login.
		homed.edit().putInt("login", 1).putString("username", o.getString("user_name"))
				.putString("password", OperationUtils.getMD5(pass))
				.putString("userid", o.getString("user_id")).putInt("homeid", o.getInt("home_id"))
				.putInt("deviceid", o.getInt("device_id")).putString("access_token", o.getString("access_token"))
				.putInt("is_super_user", o.getInt("is_super_user")).commit();
		Config.init(ctx, homed);
		return o;
	}

	/** A member of zhangsan's home of its own (password 111111), logged in. */
	private static String newMember() throws Exception {
		// The new member is added under home 506171 with the first account's token, and the
		// account add call needs that token.
		JSONObject me = login("zhangsan", "111111");
		// nanoTime keeps the name unique across runs and tests, so the add call never hits the
		// taken-name refusal.
		String name = "m" + System.nanoTime();
		assertEquals(0, get(ACCOUNT + "account/user/add?homeid=506171&iconid=1&username=" + name + "&pwd="
				+ OperationUtils.getMD5("111111") + "&accesstoken=" + me.getString("access_token")).getInt("ret"));
		// Logging in as the new member last leaves the prefs and Config pointing at it, so the
		// caller's edits change only this account.
		login(name, "111111");
		return name;
	}

	/**
	 * Returns the controller rather than the activity so lifecycle tests can pause, destroy or
	 * recreate the page; setup() has already taken it through create, start and resume.
	 */
	private static ActivityController<ChangeInfoActivity> changeInfoPage(int type, Bundle data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class)
				.putExtra("type", type).putExtra("data", data);
		return Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup();
	}

	private static ChangeInfoActivity changeInfo(int type, Bundle data) {
		return changeInfoPage(type, data).get();
	}

	/** The text of the latest tip dialog, or "". */
	private static String tip() {
		// No dialog yet, or a dialog without the message view, yields "", so polling with tip()
		// simply keeps waiting instead of throwing.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.msgdialog_text);
		return t == null ? "" : t.getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Each row of the list as its view, made by its adapter. */
	private static List<View> rows(ListView list) {
		// Views are built fresh with a null convertView, so they are not the ones on screen, but
		// clicks on them still reach the adapter's listeners.
		List<View> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/**
	 * Depth-first walk that appends the text of every TextView (EditTexts included) in layout
	 * order; groups without text views add nothing, and out is returned so calls can be chained.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Matches the row whose title view holds exactly the given text; rows without that view are
	 * skipped, and no match fails the test with the title in the message.
	 */
	private static View row(List<View> rows, int titleId, String title) {
		for (View r : rows) {
			TextView t = (TextView) r.findViewById(titleId);
			if (t != null && title.equals(t.getText().toString())) {
				return r;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static String cacheSize(ListView settings) {
		// Reads the info text beside the cache-clearing row, which the settings test compares
		// against "0KB".
		return ((TextView) row(rows(settings), R.id.setitem_title, "清空系统缓存").findViewById(R.id.setitem_info)).getText().toString();
	}

	private static TextView qqBinding(ListView centre) {
		return (TextView) row(rows(centre), R.id.mycenter_title, "qq绑定").findViewById(R.id.mycenter_info);
	}

	/** Waits until the stand-in's answer shows what is asked; a failed call counts as not yet. */
	static void awaitServer(Callable<Boolean> done) {
		// Exceptions from the check, such as an error answer whose JSON lacks the asked key, count
		// as false so polling goes on instead of failing the test.
		StandIn.await(() -> {
			try {
				return done.call();
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * First the QQ binding for zhangsan is refused because the QQ account is already bound
	 * elsewhere; once wangwu's binding is cancelled the same click binds.
	 */
	@Test
	public void aSocialAccountIsBoundWithItsChineseNicknameAndRefusedWhenBoundElsewhere() throws Exception {
		login("zhangsan", "111111");
		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.mycenter_list);
		// The row's info text starts out empty or stale, so the test waits until the server's
		// status has been filled in before clicking.
		StandIn.await(() -> "未绑定".equals(qqBinding(list).getText().toString()));
		row(rows(list), R.id.mycenter_title, "qq绑定").findViewById(R.id.click_region).performClick();
		// The static nick_name is checked as well, showing the QQ nickname was read even though
		// binding failed.
		StandIn.await(() -> "qq账号已绑定其他homed账号！".equals(tip()) && "小王".equals(MyCenterActivity.nick_name));

		JSONObject wangwu = login("wangwu", "333333");
		// cancel_thirdparty_bind with type=1 is called with wangwu's token; a fresh centre is
		// built afterwards because the old one was created for the earlier login.
		assertEquals(0, get(ACCOUNT + "account/user/cancel_thirdparty_bind?type=1&accesstoken="
				+ wangwu.getString("access_token")).getInt("ret"));
		MyCenterActivity again = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.mycenter_list);
		StandIn.await(() -> "未绑定".equals(qqBinding(list2).getText().toString()));
		row(rows(list2), R.id.mycenter_title, "qq绑定").findViewById(R.id.click_region).performClick();
		StandIn.await(() -> "已绑定".equals(qqBinding(list2).getText().toString()));
	}

	@Test
	public void thePersonalCentreOfAnEndedSessionSendsToTheLogin() throws Exception {
		// The session is ended on the server while the prefs still say logged in, so only the
		// centre's own request can discover it.
		JSONObject me = login("lisi", "222222");
		assertEquals(0, get(ACCOUNT + "account/logout?accesstoken=" + me.getString("access_token")).getInt("ret"));
		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) centre.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server's answer to the stale token is expected to raise the login-error notification
		// and reset the login flag to 0.
		StandIn.await(() -> shadowOf(nm).getNotification(UserResponseProxy.NOTIFICATION_ERROR_LOGIN) != null);
		assertEquals(0, centre.getSharedPreferences("homed", 0).getInt("login", -1));
	}

	@Test
	public void photosPickedInTheAlbumShowInTheFeedbackGrid() throws Exception {
		// One photo row in the columns the album queries, served below for the external images URI
		// only; every other URI gets null.
		MatrixCursor media = new MatrixCursor(new String[] { "_id", "_data", "bucket_id", "bucket_display_name" });
		media.addRow(new Object[] { "1", "/sdcard/DCIM/a.jpg", "9", "Camera" });
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? media : null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class)
				.putExtra("type", ChangeInfoActivity.FEEDBACK);
		ActivityController<ChangeInfoActivity> feedback = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup();
		GridView grid = (GridView) feedback.get().findViewById(R.id.noScrollgridview);
		// With no photos picked, cell 0 is the add tile, and clicking it starts the album.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent pick = shadowOf(feedback.get()).getNextStartedActivity();
		// The feedback page is paused and stopped as it would be when the album covers it, so the
		// restart below runs its resume path.
		feedback.pause().stop();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
		GridView photos = (GridView) album.findViewById(R.id.myGrid);
		// Toggling the first photo picks it and the title button confirms; the album finishing
		// shows the pick was accepted.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.album_toggle).performClick();
		album.findViewById(R.id.title_right).performClick();
		assertTrue(album.isFinishing());

		feedback.restart().start().resume().postResume();
		GridView shown = (GridView) feedback.get().findViewById(R.id.noScrollgridview);
		// Two cells: the picked photo followed by the add tile; building both views checks neither
		// throws.
		assertEquals(2, shown.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			shown.getAdapter().getView(i, null, shown); // the photo, then the add tile
		}
	}

	@Test
	public void thePersonalCentreShowsTheProfile() throws Exception {
		login("zhangsan", "111111");
		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.mycenter_list);
		// Row 3 is awaited because it carries the user name once the profile answer has arrived;
		// only then are all rows collected.
		StandIn.await(() -> texts(rows(list).get(3), new ArrayList<>()).contains("zhangsan"));
		List<String> all = new ArrayList<>();
		for (View r : rows(list)) {
			texts(r, all);
		}
		// Printing the whole list in the message shows which texts were present if the name or
		// phone is missing.
		assertTrue(all.toString(), all.contains("张三") && all.contains("13812345678"));
	}

	@Test
	public void aNicknameChangeIsSavedAndTheActivityGoesBack() throws Exception {
		String name = newMember();
		Bundle data = new Bundle();
		data.putBoolean("member", false);
		data.putString("userid", "");
		// member false and an empty userid make the page edit the logged-in user's own nickname.
		ChangeInfoActivity a = changeInfo(ChangeInfoActivity.CHANGE_NICK, data);
		type(a, R.id.input_nick, "新昵称");
		a.findViewById(R.id.title_right).performClick();
		StandIn.await(() -> "修改成功!".equals(tip()));
		assertTrue(a.isFinishing());
		// The server is asked directly, with the member's token from Config, to confirm the
		// nickname was stored and the user name left unchanged.
		JSONObject info = get(ACCOUNT + "account/user/get_info?accesstoken=" + Config.access_token);
		assertEquals(name, info.getString("user_name"));
		assertEquals("新昵称", info.getString("nick_name"));
	}

	@Test
	public void aPasswordChangeNeedsTheRightOldPasswordAndLeadsToTheLogin() throws Exception {
		String name = newMember();
		// Three clicks on the same page: a wrong old password, then mismatched new passwords, then
		// a valid change.
		ChangeInfoActivity a = changeInfo(ChangeInfoActivity.CHANGE_PWD, null);
		type(a, R.id.old_password, "999999");
		type(a, R.id.new_password1, "444444");
		type(a, R.id.new_password2, "444444");
		a.findViewById(R.id.change).performClick();
		StandIn.await(() -> "原始密码输入错误！".equals(tip()));

		type(a, R.id.old_password, "111111");
		type(a, R.id.new_password2, "555555");
		a.findViewById(R.id.change).performClick();
		// The old password is now right but the two new ones differ, so this tip comes from the
		// page's own comparison.
		StandIn.await(() -> "两次密码不一致，请重新输入！".equals(tip()));

		type(a, R.id.new_password2, "444444");
		a.findViewById(R.id.change).performClick();
		StandIn.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A successful change logs the user out locally, sends them to the login page, and the
		// final login with the new password must return ret 0.
		assertEquals(0, a.getSharedPreferences("homed", 0).getInt("login", -1));
		login(name, "444444");
	}

	@Test
	public void aMemberIsAddedOnceAndATakenNameIsRefused() throws Exception {
		login("zhangsan", "111111");
		String name = "n" + System.nanoTime();
		ChangeInfoActivity a = changeInfo(ChangeInfoActivity.ADD_MEMBER, null);
		type(a, R.id.input_nick, name);
		a.findViewById(R.id.title_right).performClick();
		// The toast tells the default password 111111, and logging in with it proves the member
		// exists.
		StandIn.await(() -> "添加成功，密码是：111111".equals(ShadowToast.getTextOfLatestToast()));
		login(name, "111111");

		// Logging back in as the home owner is needed because the previous line switched the prefs
		// to the new member.
		login("zhangsan", "111111");
		ChangeInfoActivity b = changeInfo(ChangeInfoActivity.ADD_MEMBER, null);
		type(b, R.id.input_nick, name);
		b.findViewById(R.id.title_right).performClick();
		StandIn.await(() -> "添加失败，该用户名已被使用！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the page stays open so the name can be corrected.
		assertTrue(!b.isFinishing());
	}

	@Test
	public void aPhoneIsBoundWithTheSentCodeAndNotWithAWrongOne() throws Exception {
		login("lisi", "222222");
		// Builds an eleven-digit number: for nanoTime%100000000 = 4567, adding 100000000 gives
		// 100004567 and substring(1) gives "00004567", so the phone is "13900004567".
		String phone = "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		Bundle data = new Bundle();
		data.putBoolean("bind", false);
		data.putString("number", "0");
		ChangeInfoActivity a = changeInfo(ChangeInfoActivity.PHONE_BIND, data);
		type(a, R.id.phonenumber, phone);
		a.findViewById(R.id.send).performClick();
		// The server's last_code endpoint answers ret 0 only once a code has been sent to that
		// number.
		awaitServer(() -> get(ACCOUNT + "sms/last_code?account=" + phone).getInt("ret") == 0);
		String code = get(ACCOUNT + "sms/last_code?account=" + phone).getString("verifycode");
		// The wrong code is always a different four-digit value: "1234" becomes "1235" and "9999"
		// wraps to "0000".
		String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
		type(a, R.id.verifycode, wrong);
		a.findViewById(R.id.bind).performClick();
		StandIn.await(() -> "绑定失败！".equals(tip()));

		// A fresh page with the same data is used for the right code, so the failed attempt leaves
		// no state behind.
		ChangeInfoActivity b = changeInfo(ChangeInfoActivity.PHONE_BIND, data);
		type(b, R.id.verifycode, code);
		b.findViewById(R.id.bind).performClick();
		StandIn.await(() -> "绑定成功！".equals(tip()));
		assertEquals(phone, get(ACCOUNT + "account/user/get_info?accesstoken=" + Config.access_token)
				.getString("telephone"));
	}

	@Test
	public void theSettingsRowsSwitchClearTheCacheAndOpenTheirPages() throws Exception {
		login("lisi", "222222");
		Context ctx = RuntimeEnvironment.getApplication();
		boolean[] cached = { false };
		// Forcing one channel-list request through JSONApiHelper puts something in the cache, so
		// the size shown below is not already "0KB".
		JSONApiHelper.callJSONAPI(ctx, CallbackType.ForceUpdate, "http://slave.homed.example:13160/media/channel/get_list?accesstoken="
				+ Config.access_token, null, content -> cached[0] = true);
		StandIn.await(() -> cached[0]);
		Intent intent = new Intent(ctx, MyHomeActivity.class).putExtra("type", MyHomeActivity.Fragment_SET);
		MyHomeActivity a = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.set_list);
		SharedPreferences set = a.getSharedPreferences("set", 0);

		boolean before = set.getBoolean("jumpstart", false);
		// The switch flips whatever the stored value was, so the test holds whether or not an
		// earlier test toggled it.
		row(rows(list), R.id.setitem_title, "自动跳过片头片尾").findViewById(R.id.set_button).performClick();
		assertEquals(!before, set.getBoolean("jumpstart", false));

		assertTrue(!"0KB".equals(cacheSize(list)));
		row(rows(list), R.id.setitem_title, "清空系统缓存").findViewById(R.id.click_region).performClick();
		// The confirm dialog's right button performs the clearing.
		ShadowDialog.getLatestDialog().findViewById(R.id.msgdialog_right).performClick();
		assertEquals("0KB", cacheSize(list));
		// A reopened page recomputes the size, showing the cache itself was emptied and not just
		// the label.
		MyHomeActivity reopened = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
		assertEquals("0KB", cacheSize((ListView) reopened.findViewById(R.id.set_list)));

		String[] titles = { "服务协议及隐私条款", "意见反馈", "使用帮助", "关于智慧德州" };
		// Each of these rows starts ChangeInfoActivity with the page type in the same position;
		// getNextStartedActivity consumes each intent, so the loop reads them in turn.
		int[] types = { 6, 7, 8, 9 };
		for (int i = 0; i < titles.length; i++) {
			row(rows(list), R.id.setitem_title, titles[i]).findViewById(R.id.click_region).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ChangeInfoActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getIntExtra("type", -1));
		}
		row(rows(list), R.id.setitem_title, "检测更新").findViewById(R.id.click_region).performClick();
		assertEquals(UpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheLoginAndLeaves() throws Exception {
		String name = newMember();
		MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.mycenter_list);
		// The second text of row 3 is empty until the profile arrives; the logout waits for it so
		// the answer cannot land after the page has gone.
		StandIn.await(() -> texts(rows(list).get(3), new ArrayList<>()).size() > 1
				&& !texts(rows(list).get(3), new ArrayList<>()).get(1).isEmpty());
		rows(list).get(1).findViewById(R.id.logout).performClick();
		// In this dialog the left button confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.msgdialog_left).performClick();
		StandIn.await(centre::isFinishing);
		SharedPreferences homed = centre.getSharedPreferences("homed", 0);
		assertTrue(homed.getInt("login", 0) != 1);
		// Both checks pass whether the prefs were cleared or switched to another login, as long as
		// they no longer hold the member.
		assertTrue(!name.equals(homed.getString("username", "")));
	}

	@Test
	public void theMembersListOpensAMemberAndTheAddPage() throws Exception {
		login("zhangsan", "111111");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)
				.putExtra("type", MyHomeActivity.Fragment_Member);
		MyHomeActivity a = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.member_list);
		StandIn.await(() -> list.getAdapter() != null);
		int lisi = -1;
		List<View> rows = rows(list);
		// The last row matching lisi's nickname or user name wins; index 0 is never accepted by
		// the assertion below.
		for (int i = 0; i < rows.size(); i++) {
			String t = texts(rows.get(i), new ArrayList<>()).toString();
			if (t.contains("李四") || t.contains("lisi")) {
				lisi = i;
			}
		}
		assertTrue(lisi > 0);
		// performItemClick goes through the list's item listener with the matched row, which opens
		// UserInfoActivity with that member's user id.
		list.performItemClick(rows.get(lisi), lisi, lisi);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("50516472", next.getStringExtra("userid"));

		a.findViewById(R.id.member_add).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangeInfoActivity.ADD_MEMBER, next.getIntExtra("type", -1));
	}

	@Test
	public void theHelpAboutAndAgreementPagesShowTheirTexts() throws Exception {
		// The help, about and agreement pages need no login.
		ChangeInfoActivity help = changeInfo(ChangeInfoActivity.HELPUSE, null);
		ListView list = (ListView) help.findViewById(R.id.helpuse_listview);
		assertEquals(5, list.getAdapter().getCount());
		// Help item 2 opens MySetActivity.
		list.performItemClick(rows(list).get(2), 2, 2);
		assertEquals(MySetActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		TextView about = (TextView) changeInfo(ChangeInfoActivity.ABOUT, null).findViewById(R.id.about_text);
		assertTrue(about.getText().length() > 0);
		TextView service = (TextView) changeInfo(ChangeInfoActivity.SERVICEAGREE, null).findViewById(R.id.service_text);
		assertTrue(service.getText().length() > 0);
	}

	@Test
	public void thePasswordPageKeepsItsInputOnResumeAndAfterARotation() throws Exception {
		login("zhangsan", "111111");
		ActivityController<ChangeInfoActivity> c = changeInfoPage(ChangeInfoActivity.CHANGE_PWD, null);
		type(c.get(), R.id.old_password, "999999");
		// A full pause-to-resume cycle, then idling the main looper so anything the resume posted
		// has run before the text is read.
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("999999", ((EditText) c.get().findViewById(R.id.old_password)).getText().toString());
		// recreate builds a new instance; the wrong-old-password tip after clicking shows the
		// typed "999999" survived into it and was sent.
		c.recreate();
		c.get().findViewById(R.id.change).performClick();
		StandIn.await(() -> "原始密码输入错误！".equals(tip()));
	}

	@Test
	public void theSettingsPageSurvivesARotation() throws Exception {
		login("lisi", "222222");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)
				.putExtra("type", MyHomeActivity.Fragment_SET);
		ActivityController<MyHomeActivity> c = Robolectric.buildActivity(MyHomeActivity.class, intent).setup();
		// After recreate, c.get() returns the new instance, so the list and the toggle below
		// belong to the rebuilt page.
		c.recreate();
		ListView list = (ListView) c.get().findViewById(R.id.set_list);
		boolean before = c.get().getSharedPreferences("set", 0).getBoolean("jumpstart", false);
		row(rows(list), R.id.setitem_title, "自动跳过片头片尾").findViewById(R.id.set_button).performClick();
		assertEquals(!before, c.get().getSharedPreferences("set", 0).getBoolean("jumpstart", false));
	}

	@Test
	public void aMobileNumberOfAnyCurrentPrefixCanAskForACode() throws Exception {
		login("lisi", "222222");
		Bundle data = new Bundle();
		data.putBoolean("bind", false);
		data.putString("number", "0");
		ChangeInfoActivity a = changeInfo(ChangeInfoActivity.PHONE_BIND, data);
		// Eleven-digit numbers with the 177, 182 and 199 prefixes must enable the send button,
		// which is checked after each edit.
		for (String phone : new String[] { "17712345678", "18212345678", "19912345678" }) {
			type(a, R.id.phonenumber, phone);
			assertTrue(phone, a.findViewById(R.id.send).isClickable());
		}
		// A ten-digit number leaves the send button not clickable.
		type(a, R.id.phonenumber, "1221234567");
		assertTrue(!a.findViewById(R.id.send).isClickable());
	}

	@Test
	public void leavingThePhonePageBeforeTheBindAnswersDoesNotCrash() throws Exception {
		login("lisi", "222222");
		String phone = "136" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		// The code is requested straight from the API, so the page only has to submit the bind.
		assertEquals(0, get(ACCOUNT + "account/user/get_verify_code?verifytype=1&account=" + phone + "&accesstoken="
				+ Config.access_token).getInt("ret"));
		Bundle data = new Bundle();
		data.putBoolean("bind", false);
		data.putString("number", "0");
		ActivityController<ChangeInfoActivity> c = changeInfoPage(ChangeInfoActivity.PHONE_BIND, data);
		type(c.get(), R.id.verifycode, get(ACCOUNT + "sms/last_code?account=" + phone).getString("verifycode"));
		c.get().findViewById(R.id.bind).performClick();
		// The page is destroyed right after the click, before the bind answer can arrive.
		c.pause().stop().destroy();
		// The bind is still carried out on the server; the sleep and idle that follow let the late
		// answer reach the destroyed page inside the test, and the test passes if nothing throws.
		awaitServer(() -> phone.equals(get(ACCOUNT + "account/user/get_info?accesstoken=" + Config.access_token).getString("telephone")));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leavingTheBusinessPasswordPageBeforeItIsSetDoesNotCrash() throws Exception {
		login("zhangsan", "111111");
		ActivityController<ChangeInfoActivity> c = changeInfoPage(ChangeInfoActivity.BUSINESS_PASS, null);
		// A four-digit password in 1000 to 9999 for a non-negative nanoTime: 12345 % 9000 = 3345,
		// plus 1000 gives 3345 + 1000 = 4345.
		String pwd = String.valueOf(System.nanoTime() % 9000 + 1000);
		type(c.get(), R.id.password1, pwd);
		type(c.get(), R.id.password2, pwd);
		c.get().findViewById(R.id.ok).performClick();
		c.pause().stop().destroy();
		// Unlocking lock 4200001 with the new password answers ret 0 only once the password has
		// been set.
		awaitServer(() -> get("http://slave.homed.example:13160/lock/unlock?id=4200001&pwd=" + OperationUtils.getMD5(pwd)
				+ "&accesstoken=" + Config.access_token).getInt("ret") == 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aMemberAddedAsTheUserLeavesStillTellsItsPassword() throws Exception {
		login("zhangsan", "111111");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class)
				.putExtra("type", ChangeInfoActivity.ADD_MEMBER);
		ActivityController<ChangeInfoActivity> a = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup();
		type(a.get(), R.id.input_nick, "n" + System.nanoTime());
		a.get().findViewById(R.id.title_right).performClick();
		// The page is destroyed before the add answers; the toast must still appear afterwards.
		a.pause().stop().destroy();
		StandIn.await(() -> "添加成功，密码是：111111".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theMembersListOfAnEndedSessionStaysEmpty() throws Exception {
		JSONObject me = login("lisi", "222222");
		assertEquals(0, get(ACCOUNT + "account/logout?accesstoken=" + me.getString("access_token")).getInt("ret"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)
				.putExtra("type", MyHomeActivity.Fragment_Member);
		MyHomeActivity a = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.await(() -> shadowOf(nm).getNotification(UserResponseProxy.NOTIFICATION_ERROR_LOGIN) != null);
		// After the login error the list never gets an adapter, so no stale members are shown.
		assertEquals(null, ((ListView) a.findViewById(R.id.member_list)).getAdapter());
	}

	@Test
	public void aFeedbackCellReusedFromTheHiddenAddTileShowsItsPhoto() throws Exception {
		dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
		// The picked-image table is emptied first so exactly nine picks are present, whatever
		// earlier tests left.
		db.clear("table_image");
		for (int i = 0; i < 9; i++) {
			ImageItem item = new ImageItem();
			item.setImagePath("/sdcard/DCIM/" + i + ".jpg");
			db.insertImage(item);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class)
				.putExtra("type", ChangeInfoActivity.FEEDBACK);
		ActivityController<ChangeInfoActivity> feedback = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup();
		GridView grid = (GridView) feedback.get().findViewById(R.id.noScrollgridview);
		View hidden = grid.getAdapter().getView(9, null, grid); // nine picks: the add tile is hidden
		View photo = grid.getAdapter().getView(0, hidden, grid); // the grid reuses that view for a photo
		// Clearing the table before the assertion leaves no picks for later tests; the views under
		// test are already built.
		db.clear("table_image");
		assertEquals(View.VISIBLE, photo.findViewById(R.id.item_grida_image).getVisibility());
	}
}
