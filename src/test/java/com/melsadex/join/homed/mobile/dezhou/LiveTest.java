/*
 * Robolectric tests that drive the app's live-TV screens (channel tab, programme guide, live
 * player, channel management) and check them against what the server reports back through
 * StandIn.call. Helpers run a fixed-size layout pass so list rows exist, then find the lists,
 * guide pages and dialogs once they are filled. Each test gets its own played list, fed by a
 * ShadowMediaPlayer create listener installed in onWifiWithAPlayer; tests count player creations
 * in it and read the source URI of each player. Tests that lock, hide or move channels undo those
 * changes on the server in finally blocks.
 */
package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.entity.ChannelListObject.ChannelListItem;
import com.melsadex.join.homed.mobile.dezhou.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.dezhou.media.ChannelManageActivity;
import com.melsadex.join.homed.mobile.dezhou.media.EpgActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	static void login(String user, String pwd) {
		StandIn.login(user, pwd, "live-test");
	}

	static JsonObject call(String url) {
		return StandIn.call(url);
	}

	/**
	 * Measures the decor view at exactly 1080x1920 and lays it out. A ListView only builds its
	 * child rows during layout, so getChildAt and findViewById on rows find nothing until this
	 * pass has run.
	 */
	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}

	/** The first shown list under the view whose rows are loaded. */
	static ListView loadedList(View v) {
		// A list counts as loaded only once it is shown and at least one inflated row holds a
		// channel_name view. This skips pager pages that are off screen and lists that have no
		// rows yet.
		if (v instanceof ListView && v.isShown() && v.findViewById(R.id.channel_name) != null) {
			return (ListView) v;
		}
		// Depth-first search over the children, returning the first match in child order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = loadedList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * The condition given to StandIn.await lays the activity out again each time it is checked,
	 * because new rows only appear after a layout pass. The list is then looked up once more for
	 * the caller.
	 */
	static ListView awaitList(Activity a, View under) {
		StandIn.await(() -> {
			layout(a);
			return loadedList(under) != null;
		});
		return loadedList(under);
	}

	@Test
	public void theChannelTabListsChannelsWithTheProgrammeNowOnAndARowPlaysIt() throws Exception {
		login("zhangsan", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.channel_pager);
		// The pager's adapter is set only after the channel groups arrive, so the test waits for
		// it before reading page titles.
		StandIn.await(() -> pager.getAdapter() != null);
		assertEquals("央视", pager.getAdapter().getPageTitle(0));
		assertEquals("卫视", pager.getAdapter().getPageTitle(1));
		assertEquals("本地", pager.getAdapter().getPageTitle(2));

		ListView list = awaitList(main, pager);
		View row = list.getChildAt(0);
		assertEquals("综合频道", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
		String now = ((TextView) row.findViewById(R.id.channel_play)).getText().toString();
		// The programme text is read from the channel_play view and only its ending is checked
		// against a set of programme names, so the test does not depend on the current time of
		// day.
		assertTrue(now, now.matches(".*(新闻|剧场|重播|百科|电影)"));

		// Clicking a row should start the live player with the channel id and type 1.
		row.performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoView_TV.class.getName(), play.getComponent().getClassName());
		assertEquals("4200001", play.getStringExtra("channelid"));
		assertEquals(1, play.getIntExtra("type", 0));

		// The row's image opens the guide instead, with type 0 and the channel name.
		row.findViewById(R.id.channel_imageview).performClick();
		Intent epg = shadowOf(main).getNextStartedActivity();
		assertEquals(EpgActivity.class.getName(), epg.getComponent().getClassName());
		assertEquals(0, epg.getIntExtra("type", -1));
		assertEquals("综合频道", epg.getStringExtra("channel_name"));
	}

	/** The EPG page of a day (0 today) once its rows are shown. */
	static ListView epgDay(EpgActivity epg, int day) {
		// Pages are matched by their first programme's start time, which must fall strictly inside
		// the 86400-second window beginning at the day start. TimeHelper.getUTCDayStart(day) is
		// therefore taken here to be in seconds.
		long from = TimeHelper.getUTCDayStart(day);
		// This is a one-element array so the lambda can store its result. If several pages match,
		// the last one in child order wins.
		ListView[] found = new ListView[1];
		ViewGroup pager = (ViewGroup) epg.findViewById(R.id.channel_pager);
		StandIn.await(() -> {
			layout(epg);
			// Only pages the pager currently holds as children are searched. A caller wanting
			// another day must first move the pager near that page.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.page_eventlist);
				// Pages without rows are skipped, so a page that is still loading is never
				// returned.
				if (l.getChildCount() > 0) {
					long start = ((EventListItem) l.getAdapter().getItem(0)).getStart_time();
					if (start > from && start < from + 86400) {
						found[0] = l;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static EpgActivity epg(String channelId, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EpgActivity.class).putExtra("type", 0)
				.putExtra("channel_id", channelId).putExtra("channel_name", name);
		return Robolectric.buildActivity(EpgActivity.class, i).setup().get();
	}

	/**
	 * The dialog fragment is found by its tag, then its message view is returned. The caller can
	 * reach the buttons through getRootView.
	 */
	static TextView dialogText(FragmentActivity a, String tag) {
		StandIn.await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (TextView) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
				.findViewById(R.id.msgdialog_text);
	}

	@Test
	public void aFutureProgrammeIsReservedAndASecondInTheSameSlotReplacesIt() throws Exception {
		login("zhangsan", "111111");
		// Before the test starts, this cancel request is sent so that later order-list checks can
		// expect exactly one order.
		call("http://slave.homed.example:13160/media/event/cancel_order?accesstoken=$token&eventid=0");
		EpgActivity epg = epg("4200001", "综合频道");
		ListView today = epgDay(epg, 0);
		// before today's first programme starts, the one on now started yesterday and is on yesterday's page
		long now = TimeHelper.getUTCtime();
		// If today's first programme has not started yet, the programme on now began before
		// today's start, so yesterday's page is searched instead.
		ListView onNowDay = ((EventListItem) today.getAdapter().getItem(0)).getStart_time() > now ? epgDay(epg, -1) : today;
		int playing = -1;
		// The loop keeps the last row whose status is "0"; the test only needs some such row to
		// exist.
		for (int i = 0; i < onNowDay.getAdapter().getCount(); i++) {
			if ("0".equals(((EventListItem) onNowDay.getAdapter().getItem(i)).getStatus())) {
				playing = i;
			}
		}
		assertTrue("a programme is on now", playing >= 0);

		ViewPager pager = (ViewPager) epg.findViewById(R.id.channel_pager);
		// Moving to page 8 lets epgDay find tomorrow's page among the pager's children. Page 6 is
		// used the same way below for yesterday.
		pager.setCurrentItem(8);
		ListView tomorrow = epgDay(epg, 1);
		EventListItem first = (EventListItem) tomorrow.getAdapter().getItem(0);
		tomorrow.getChildAt(0).performClick();
		TextView label = (TextView) tomorrow.getChildAt(0).findViewById(R.id.event_label);
		// Reserving is seen in the UI only through the row label turning orange. The server's
		// order list is then checked for that event id.
		StandIn.await(() -> label.getCurrentTextColor() == epg.getResources().getColor(R.color.orange));
		JsonObject orders = call("http://slave.homed.example:13160/media/event/get_order_list?accesstoken=$token");
		assertEquals(first.getEvent_id(), orders.getAsJsonArray("list").get(0).getAsJsonObject().get("event_id").getAsString());

		EpgActivity news = epg("4200002", "新闻频道");
		((ViewPager) news.findViewById(R.id.channel_pager)).setCurrentItem(8);
		ListView other = epgDay(news, 1);
		other.getChildAt(0).performClick();
		// A second reservation in the same slot, on another channel, should bring up a replace
		// dialog that names the new channel.
		TextView question = dialogText(news, "replace");
		assertTrue(question.getText().toString(), question.getText().toString().contains("新闻频道"));
		TextView replace = (TextView) question.getRootView().findViewById(R.id.msgdialog_left);
		assertEquals("替换", replace.getText().toString());
		replace.performClick();
		assertEquals("替换成功！", dialogText(news, "MessageDialog").getText().toString());
		orders = call("http://slave.homed.example:13160/media/event/get_order_list?accesstoken=$token");
		// After replacing, exactly one order remains, and it belongs to the second channel.
		assertEquals(1, orders.get("total").getAsInt());
		JsonObject order = orders.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("4200002", order.get("chnl_id").getAsString());

		pager.setCurrentItem(6);
		// Clicking a past programme starts the movie player as lookback (type 3), with vod and
		// series ids set.
		epgDay(epg, -1).getChildAt(0).performClick();
		Intent lookback = shadowOf(epg).getNextStartedActivity();
		assertEquals(VideoView_Movie.class.getName(), lookback.getComponent().getClassName());
		assertEquals(3, lookback.getIntExtra("type", 0));
		assertNotNull(lookback.getStringExtra("vodid"));
		assertNotNull(lookback.getStringExtra("series_id"));
	}

	/** The media players the app opens, in order. */
	final List<ShadowMediaPlayer> played = new ArrayList<>();

	@Before
	public void onWifiWithAPlayer() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network as active, so connectivity checks in the app find a
		// network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every media source reports a duration of 3,600,000 ms (one hour) and a preparation delay
		// of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// The create listener feeds played, which is how tests observe each new playback request
		// and its URI.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	/**
	 * Opens the live player for one channel with type 1, the same extras the channel tab sends.
	 */
	static VideoView_TV live(String channelId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoView_TV.class).putExtra("channelid", channelId)
				.putExtra("type", 1);
		return Robolectric.buildActivity(VideoView_TV.class, i).setup().get();
	}

	/** The texts of every row the adapter makes. */
	static String rows(ListView list) {
		// Each row is built with getView and a null convertView, so rows outside the visible area
		// are included too. The text of every row is appended to one string.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), b);
		}
		return b.toString();
	}

	/**
	 * Collects TextView texts depth-first, each followed by '|'. A TextView's own children are not
	 * visited, and views of other kinds add nothing.
	 */
	static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	@Test
	public void aChannelPlaysWithItsHeaderAndItsGuideAndTimeshiftStartsFromTheProgrammeStart() throws Exception {
		login("zhangsan", "111111");
		VideoView_TV tv = live("4200001");
		TextView name = (TextView) tv.findViewById(R.id.video_name);
		// The header is checked only after the first player exists, so the channel data has loaded
		// by then.
		StandIn.await(() -> !played.isEmpty());
		assertEquals("001     综合频道", name.getText().toString());
		Uri live = played.get(0).getSourceUri();
		assertEquals("live", live.getQueryParameter("playtype"));
		assertEquals("4200001", live.getQueryParameter("programid"));
		ListView list = (ListView) tv.findViewById(R.id.channel_desc);
		// The guide rows come from getView, so this waits until two programme names appear. It
		// then checks that one row label comes before the other.
		StandIn.await(() -> rows(list).contains("上午剧场") && rows(list).contains("黄金剧场"));
		String rows = rows(list);
		assertTrue(rows, rows.indexOf("节目单") < rows.indexOf("正在热播"));

		Button ts = (Button) tv.findViewById(R.id.video_timeshift);
		assertEquals("从头看", ts.getText().toString());
		// Timeshift must create a new player with playtype timeshift and a starttime, and the
		// button text must change. A second click returns to a live player, which is the third.
		ts.performClick();
		StandIn.await(() -> played.size() == 2);
		assertEquals("timeshift", played.get(1).getSourceUri().getQueryParameter("playtype"));
		assertNotNull(played.get(1).getSourceUri().getQueryParameter("starttime"));
		assertEquals("直播", ts.getText().toString());
		ts.performClick();
		StandIn.await(() -> played.size() == 3);
		assertEquals("live", played.get(2).getSourceUri().getQueryParameter("playtype"));

		VideoView_TV news = live("4200002");
		// The fourth player belongs to the second channel. Its timeshift click must show the tip
		// dialog and create no new player, so the count stays at 4.
		StandIn.await(() -> played.size() == 4);
		((Button) news.findViewById(R.id.video_timeshift)).performClick();
		assertEquals("本频道不支持时移播放！", dialogText(news, "tipDialog").getText().toString());
		assertEquals(4, played.size());
	}

	@Test
	public void aLockedChannelPlaysOnlyAfterTheRightPassword() throws Exception {
		login("zhangsan", "111111");
		// The server-side lock password is set as the MD5 of "1234", and channel 4200003 is then
		// locked.
		call("http://slave.homed.example:13160/lock/set_pwd?accesstoken=$token&pwd=" + OperationUtils.getMD5("1234"));
		call("http://slave.homed.example:13160/lock/set?accesstoken=$token&id=4200003");
		try {
			// Clears the super-user flag before the player opens, so the password dialog appears.
			Config.is_super_user = 0;
			VideoView_TV tv = live("4200003");
			StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText("4321");
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A wrong password shows a tip, finishes the activity and never creates a player.
			assertEquals("密码输入错误", dialogText(tv, "tipDialog").getText().toString());
			assertTrue(tv.isFinishing());
			assertTrue(played.isEmpty());

			live("4200003");
			// ShadowAlertDialog keeps returning the last dialog, so the test waits until a
			// different dialog than the first one appears.
			StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(again).getView()).setText("1234");
			again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StandIn.await(() -> played.size() == 1);
			assertEquals("4200003", played.get(0).getSourceUri().getQueryParameter("programid"));
		} finally {
			// Removes the lock even if an assertion fails, so other tests can play the channel.
			call("http://slave.homed.example:13160/lock/cancel?accesstoken=$token&id=4200003");
		}
	}

	/** The user's channels as the server gives them, by id. */
	static JsonObject channel(String id) {
		// Scans the channel list for the id and returns null if it is absent. A caller that reads
		// a field from the result then fails with a NullPointerException.
		for (com.google.gson.JsonElement c : call("http://slave.homed.example:13160/media/channel/get_list?accesstoken=$token")
				.getAsJsonArray("chnl_list")) {
			if (c.getAsJsonObject().get("chnl_id").getAsString().equals(id)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void aChannelIsLockedMovedToTheTopAndHiddenFromTheChannelTab() throws Exception {
		login("lisi", "222222");
		String base = "http://slave.homed.example:13160/";
		try {
			ActivityController<ChannelManageActivity> manage = Robolectric.buildActivity(ChannelManageActivity.class).setup();
			ListView list = (ListView) manage.get().findViewById(R.id.channel_manage_list);
			// This account's list is expected to hold five channels, with the second channel at
			// index 1.
			StandIn.await(() -> list.getAdapter().getCount() == 5);
			assertEquals("4200002", ((ChannelListItem) list.getAdapter().getItem(1)).getChnl_id());
			shadowOf(list).performItemClick(1);
			Intent set = shadowOf(manage.get()).getNextStartedActivity();
			assertEquals(ChangeInfoActivity.class.getName(), set.getComponent().getClassName());
			ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class, set).setup().get();
			assertEquals("新闻频道", ((TextView) info.findViewById(R.id.title_text)).getText().toString());

			info.findViewById(R.id.channel_lock).performClick();
			// Lock, move-to-top and hide are each confirmed on the server before the next click,
			// so the three requests do not overlap.
			StandIn.await(() -> is(channel("4200002"), "is_lock", 1));
			info.findViewById(R.id.channel_top).performClick();
			StandIn.await(() -> first().equals("4200002"));
			info.findViewById(R.id.channel_show).performClick();
			StandIn.await(() -> is(channel("4200002"), "is_hide", 1));

			// Pausing and resuming makes the manage screen show the changes. The test waits until
			// the top row is marked hidden and shows the number and name of the moved channel.
			manage.pause().resume();
			StandIn.await(() -> list.getChildCount() > 0 && "已隐藏".equals(
					((TextView) list.getChildAt(0).findViewById(R.id.channel_manage_state)).getText().toString()));
			assertEquals("002   新闻频道",
					((TextView) list.getChildAt(0).findViewById(R.id.channel_manage_name)).getText().toString());

			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			StringBuilder tab = new StringBuilder();
			// On the main screen the hidden channel must be missing from the shown list, while the
			// first channel is still there.
			texts(awaitList(main, main.findViewById(R.id.channel_pager)), tab);
			assertTrue(tab.toString(), tab.toString().contains("综合频道"));
			assertTrue(tab.toString(), !tab.toString().contains("新闻频道"));
		} finally {
			// Undoes the hide, the lock and the move, in that order. Putting 4200001 back at index
			// 0 gives the first channel its place at the top again.
			call(base + "media/channel/cancel_hide?accesstoken=$token&chnlid=4200002");
			call(base + "lock/cancel?accesstoken=$token&id=4200002");
			call(base + "media/channel/move?accesstoken=$token&chnlid=4200001&index=0");
		}
	}

	/**
	 * Fails with a NullPointerException if the key is missing from the object.
	 */
	static boolean is(JsonObject o, String key, int value) {
		return o.get(key).getAsInt() == value;
	}

	/**
	 * Returns the id of the channel in the first position of the server's channel list.
	 */
	static String first() {
		return call("http://slave.homed.example:13160/media/channel/get_list?accesstoken=$token").getAsJsonArray("chnl_list")
				.get(0).getAsJsonObject().get("chnl_id").getAsString();
	}

	@Test
	public void timeshiftStartedAgainAfterAPauseAsksForOneTimeshift() throws Exception {
		login("zhangsan", "111111");
		ActivityController<VideoView_TV> c = Robolectric.buildActivity(VideoView_TV.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoView_TV.class).putExtra("channelid", "4200001")
						.putExtra("type", 1)).setup();
		StandIn.await(() -> !played.isEmpty());
		c.get().findViewById(R.id.video_timeshift).performClick();
		StandIn.await(() -> played.size() == 2);
		c.pause().resume();
		StandIn.await(() -> played.size() == 3);
		// The player started on resume must carry exactly one playtype value, timeshift, and
		// exactly one accesstoken. This checks that restarting does not add these parameters
		// twice.
		assertEquals(java.util.Arrays.asList("timeshift"), played.get(2).getSourceUri().getQueryParameters("playtype"));
		assertEquals(1, played.get(2).getSourceUri().getQueryParameters("accesstoken").size());
	}

	@Test
	public void nextOnLiveAfterTheAccountLoggedInElsewhereStillPlaysTheChannel() throws Exception {
		login("zhangsan", "111111");
		VideoView_TV tv = live("4200001");
		StandIn.await(() -> !played.isEmpty());
		// A forced login of the same account from another device makes the app's session stale
		// before next is pressed.
		call("http://access.cable.example:12690/account/login?deviceno=other-phone&devicetype=3&accounttype=2&isforce=1"
				+ "&account=zhangsan&pwd=" + OperationUtils.getMD5("111111"));
		tv.findViewById(R.id.video_next).performClick();
		// The wait needs both exactly two players and 1.5 s since the click. If the app creates
		// another player within that time, the wait does not end on two players.
		long answered = System.currentTimeMillis() + 1500;
		StandIn.await(() -> played.size() == 2 && System.currentTimeMillis() > answered);
		assertEquals("4200001", played.get(1).getSourceUri().getQueryParameter("programid"));
	}

	@Test
	public void aPlayerRestoredWithItsMenuOpenPlaysItsChannelAgain() throws Exception {
		login("zhangsan", "111111");
		ActivityController<VideoView_TV> c = Robolectric.buildActivity(VideoView_TV.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoView_TV.class).putExtra("channelid", "4200001")
						.putExtra("type", 1)).setup();
		StandIn.await(() -> !played.isEmpty());
		// Opening the menu adds a fragment tagged "1". The activity is recreated while that
		// fragment is present.
		c.get().findViewById(R.id.video_more).performClick();
		StandIn.await(() -> c.get().getSupportFragmentManager().findFragmentByTag("1") != null);
		c.recreate();
		// After recreation, a second player must play the same channel.
		StandIn.await(() -> played.size() == 2);
		assertEquals("4200001", played.get(1).getSourceUri().getQueryParameter("programid"));
	}

	static JsonObject memberChannel(String userid, String id) {
		// Like channel, but reads the channel list of the given member through the userid
		// parameter.
		for (com.google.gson.JsonElement c : call("http://slave.homed.example:13160/media/channel/get_list?accesstoken=$token&userid="
				+ userid).getAsJsonArray("chnl_list")) {
			if (c.getAsJsonObject().get("chnl_id").getAsString().equals(id)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void aMembersChannelLockedByTheHomeOwnerIsUnlockedForThatMember() throws Exception {
		login("zhangsan", "111111");
		try {
			// The member and userid extras open the manage screen on that member's channels. Lock
			// clicks there should change that member's lock state.
			Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelManageActivity.class).putExtra("member", true)
					.putExtra("userid", "50516472");
			ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class, i).setup().get();
			ListView list = (ListView) manage.findViewById(R.id.channel_manage_list);
			StandIn.await(() -> list.getAdapter().getCount() > 0);
			assertEquals("4200001", ((ChannelListItem) list.getAdapter().getItem(0)).getChnl_id());
			shadowOf(list).performItemClick(0);
			ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class,
					shadowOf(manage).getNextStartedActivity()).setup().get();
			info.findViewById(R.id.channel_lock).performClick();
			StandIn.await(() -> is(memberChannel("50516472", "4200001"), "is_lock", 1));
			info.findViewById(R.id.channel_lock).performClick();
			// A second click on the lock must switch the member's lock back to 0.
			StandIn.await(() -> is(memberChannel("50516472", "4200001"), "is_lock", 0));
		} finally {
			// Cancels the member's lock even if the test fails.
			call("http://slave.homed.example:13160/lock/cancel?accesstoken=$token&userid=50516472&id=4200001");
		}
	}

	@Test
	public void leavingTheGuideBeforeTheReplaceQuestionArrivesAsksNothing() throws Exception {
		login("zhangsan", "111111");
		call("http://slave.homed.example:13160/media/event/cancel_order?accesstoken=$token&eventid=0");
		EpgActivity epg = epg("4200001", "综合频道");
		((ViewPager) epg.findViewById(R.id.channel_pager)).setCurrentItem(8);
		epgDay(epg, 1).getChildAt(0).performClick();
		// The test waits until the first reservation is on the server, so the click on the second
		// channel is a conflict.
		StandIn.await(() -> call("http://slave.homed.example:13160/media/event/get_order_list?accesstoken=$token")
				.get("total").getAsInt() == 1);
		ActivityController<EpgActivity> news = Robolectric.buildActivity(EpgActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), EpgActivity.class).putExtra("type", 0).putExtra("channel_id", "4200002")
				.putExtra("channel_name", "新闻频道")).setup();
		((ViewPager) news.get().findViewById(R.id.channel_pager)).setCurrentItem(8);
		epgDay(news.get(), 1).getChildAt(0).performClick();
		// The second guide is destroyed right after its click, before any replace question can be
		// answered.
		news.pause().stop().destroy();
		long until = System.currentTimeMillis() + 2000;
		// This waits 2 s so a late reply from the server has time to arrive. The order count must
		// then still be one, meaning nothing was replaced.
		StandIn.await(() -> System.currentTimeMillis() > until);
		assertEquals(1, call("http://slave.homed.example:13160/media/event/get_order_list?accesstoken=$token")
				.get("total").getAsInt());
	}
}
