/*
 * Robolectric tests of the video pages: the home banner, the VOD tab, type listings, the movie
 * player with its tabs, favourites, history, comments and likes, news pages, catch-up episodes,
 * local playback and a drag-reordered type grid. Before each test the connection is a connected
 * Wi-Fi network and every media source reports one hour of length; each player the app creates is
 * recorded in played. Tests read a player's source URI to see what was started and wait on
 * played's size to see a new start. Server data is reached through StandIn.login, StandIn.call and
 * StandIn.await. The static helpers walk view trees depth first to collect texts, find a view by
 * id and text, or gather episode cells by their tag.
 */
package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.StandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.entity.SearchSeriesData;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.dezhou.media.ProgramActivity;

import java.io.InputStream;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodTest {

	/**
	 * Every login in this class passes the same third argument to StandIn.login.
	 */
	static void login(String user, String pwd) {
		StandIn.login(user, pwd, "vod-test");
	}

	static JsonObject call(String url) {
		return StandIn.call(url);
	}

	/** The media players the app opens, in order. */
	final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void onWifiWithAPlayer() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is the default; the mobile-data test replaces it with a mobile
		// connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every source is reported as 3600000 ms long (one hour) with no preparation delay; the
		// create listener is static on ShadowMediaPlayer and is replaced before each test, so it
		// feeds this test's played list.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	static ActivityController<VideoView_Movie> movie(int type, String seriesId, String vodId) {
		// Tests pass either a series id or a vod id and null for the other; setup() takes the
		// activity through create, start, resume and visible.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoView_Movie.class).putExtra("type", type)
				.putExtra("series_id", seriesId).putExtra("vodid", vodId);
		return Robolectric.buildActivity(VideoView_Movie.class, i).setup();
	}

	/** The texts of every row of a tab of the player, once it shows the text. */
	static String tab(VideoView_Movie m, int position, String awaited) {
		ViewPager pager = (ViewPager) m.findViewById(R.id.videoview_pager);
		// instantiateItem builds the page for that position even if the pager has not shown it
		// yet.
		View page = (View) pager.getAdapter().instantiateItem(pager, position);
		ListView list = (ListView) page.findViewById(R.id.HFreeListView);
		StringBuilder b = new StringBuilder();
		// The builder is cleared at every poll so it holds only the latest pass; row texts are
		// joined with '|', the wait ends once the awaited text is in that string, and the whole
		// string is returned.
		StandIn.await(() -> {
			b.setLength(0);
			for (String t : rowTexts(list, 0)) {
				b.append(t).append('|');
			}
			return b.indexOf(awaited) >= 0;
		});
		return b.toString();
	}

	/** The texts of the views with this id (0 for all) under v, in order. */
	static List<String> texts(View v, int id, List<String> out) {
		// Id 0 matches every TextView; the walk visits a view before its children, so out follows
		// tree order.
		if ((id == 0 || v.getId() == id) && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
		return out;
	}

	/** The texts of the views with this id in every row of the list. */
	static List<String> rowTexts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		Adapter a = list.getAdapter();
		// A null adapter gives an empty list; every row is built fresh by getView with no recycled
		// view.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			texts(a.getView(i, null, list), id, out);
		}
		return out;
	}

	/** The first view with this id under v whose text is the given one. */
	static View withText(View v, int id, String text) {
		// Depth first, so the first match in tree order wins; null means no match anywhere under
		// v.
		if (v.getId() == id && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The names in a paged list once its last page is in. */
	static List<String> loaded(ListView list) {
		StandIn.await(() -> {
			Adapter a = list.getAdapter();
			rowTexts(list, R.id.name);
			// Per the method's contract, a null last item means more pages are still coming; the
			// wait ends once the adapter has rows and its last item is non-null.
			return a.getCount() > 0 && a.getItem(a.getCount() - 1) != null;
		});
		return rowTexts(list, R.id.name);
	}

	@Test
	public void theHomeTabShowsTheNewestProgramsInTheBannerAndAPageOpensItsPlayer() throws Exception {
		login("zhangsan", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.titlebar_textview1).performClick();
		// The banner pager and its adapter may not exist yet when the tab is first shown, so each
		// poll checks both for null before searching for the title.
		StandIn.await(() -> {
			ViewPager p = (ViewPager) main.findViewById(R.id.pager);
			return p != null && p.getAdapter() != null && withText(p, R.id.name, "星河远航") != null;
		});
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// LoopPagerAdapter.getRealCount must report five banner items.
		assertEquals(5, ((com.melsadex.join.homed.mobile.dezhou.widget.LoopPagerAdapter) pager.getAdapter()).getRealCount());
		View page = withText(pager, R.id.name, "星河远航");
		// Climbs from the title TextView to the pager's direct child, the page whose click opens
		// the player.
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		page.performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
		// The player must be started with type 98 and a non-empty series id.
		assertEquals(98, play.getIntExtra("type", 0));
		assertTrue(play.getStringExtra("series_id").length() > 0);

		// The right title button must open MyHomeActivity with type 101.
		main.findViewById(R.id.title_right).performClick();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(MyHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(101, home.getIntExtra("type", 0));
	}

	@Test
	public void theVodTabListsItsRowsUnderHeadersAndATileOrAHeaderOpensItsPage() throws Exception {
		login("zhangsan", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.titlebar_textview2).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView);
		StandIn.await(() -> rowTexts(list, R.id.name).contains("星河远航"));
		List<String> names = rowTexts(list, R.id.name);
		List<String> headers = new ArrayList<String>(names);
		// retainAll keeps only the header names in list order, so the assertion checks both that
		// each header appears once and that they come in this order.
		headers.retainAll(java.util.Arrays.asList("继续观看", "热播", "电影", "电视剧", "综艺", "少儿"));
		assertEquals(java.util.Arrays.asList("继续观看", "热播", "电影", "电视剧", "综艺", "少儿"), headers);

		View tile = null;
		View header = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// One pass over freshly built rows finds both views; the first row holding each text
			// wins.
			if (header == null) {
				header = withText(row, R.id.name, "电影");
			}
			if (tile == null) {
				tile = withText(row, R.id.name, "星河远航");
			}
		}
		// Climbs until a view carries a tag and clicks that view; the movie tile must open series
		// 310000001 with type 98.
		while (tile.getTag() == null) {
			tile = (View) tile.getParent();
		}
		tile.performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
		assertEquals(98, play.getIntExtra("type", 0));
		assertEquals("310000001", play.getStringExtra("series_id"));

		((View) header.getParent()).findViewById(R.id.more).performClick();
		// The more button is found under the header's parent and must open ProgramActivity with
		// type 0 and the type whose id is 1021.
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(ProgramActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(0, more.getIntExtra("type", -1));
		assertEquals(1021, ((TypeChildren) more.getSerializableExtra("label")).getId());
	}

	@Test
	public void aTypeListsItsProgramsByPlaysAndAnotherSortReordersThem() throws Exception {
		login("zhangsan", "111111");
		// A bare type with id 1021 and an empty child list, passed as the serializable 'label'
		// extra.
		TypeChildren film = new TypeChildren();
		film.setId(1021);
		film.setName("电影");
		film.setChildren(new ArrayList<TypeChildren>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramActivity.class)
				.putExtra("type", 0).putExtra("label", film);
		ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
		assertEquals("电影", ((TextView) activity.findViewById(R.id.title_center)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.video_listView);
		// The default order lists the three films one way; after sort4 is selected the same three
		// must come back in a different order.
		assertEquals(java.util.Arrays.asList("星河远航", "雪山救援", "江畔人家"), loaded(list));

		activity.findViewById(R.id.sort4).performClick();
		assertTrue(activity.findViewById(R.id.sort4).isSelected());
		assertEquals(java.util.Arrays.asList("星河远航", "江畔人家", "雪山救援"), loaded(list));
	}

	@Test
	public void aSeriesPlaysWithItsTabsAndDetailIsKeptAsFavouriteAndLeavingAddsItToTheHistory() throws Exception {
		login("zhangsan", "111111");
		// The favourite is cancelled first so the click below starts from an unfavourited item.
		call("http://slave.homed.example:13160/favorite/cancel?accesstoken=$token&id=310000011");
		ActivityController<VideoView_Movie> c = movie(98, "320000001", null);
		VideoView_Movie m = c.get();
		StandIn.await(() -> !played.isEmpty());
		// Series 320000001 must start program 310000011 with playtype 'demand'.
		Uri source = played.get(0).getSourceUri();
		assertEquals("demand", source.getQueryParameter("playtype"));
		assertEquals("310000011", source.getQueryParameter("programid"));
		ViewPager pager = (ViewPager) m.findViewById(R.id.videoview_pager);
		assertEquals("选集", pager.getAdapter().getPageTitle(0));
		assertEquals("推荐", pager.getAdapter().getPageTitle(3));
		// tab waits until page 2 shows the director line and returns that page's text, which must
		// also hold the title.
		assertTrue(tab(m, 2, "导演:林导").contains("青石巷的春天"));

		TextView favourite = (TextView) m.findViewById(R.id.add_favorite);
		favourite.performClick();
		// The label must change to '已收藏', and then the server's favourite list must contain the
		// series id.
		StandIn.await(() -> "已收藏".equals(favourite.getText().toString()));
		assertTrue(call("http://slave.homed.example:13160/favorite/get_list?accesstoken=$token&pageidx=1&pagenum=50")
				.toString().contains("320000001"));

		// Pausing must add program 310000011 to the history; a failing history call counts as not
		// yet and is retried by the poll.
		c.pause();
		StandIn.await(() -> {
			try {
				return call("http://slave.homed.example:13160/history/get_list?accesstoken=$token&pageidx=1&pagenum=50")
						.toString().contains("310000011");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aPaidFilmOffersToBuyAndTheUnpaidPurchaseShowsAFailure() throws Exception {
		login("zhangsan", "111111");
		VideoView_Movie m = movie(2, null, "310000001").get();
		// The buy button must be shown for this vod; clicking it must end with a '购买失败' toast and
		// no player ever created.
		StandIn.await(() -> m.findViewById(R.id.remind_button) != null && m.findViewById(R.id.remind_button).isShown());
		m.findViewById(R.id.remind_button).performClick();
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertTrue(played.isEmpty());
	}

	@Test
	public void aPostedCommentShowsUnderTheUserAndALikeCountsOnce() throws Exception {
		login("zhangsan", "111111");
		VideoView_Movie m = movie(98, "320000002", null).get();
		StandIn.await(() -> !played.isEmpty());
		ViewPager pager = (ViewPager) m.findViewById(R.id.videoview_pager);
		View page = (View) pager.getAdapter().instantiateItem(pager, 1);
		ListView list = (ListView) page.findViewById(R.id.HFreeListView);
		// Clicking the input opens a popup; the EditText to type into is the one in the latest
		// popup, and the send IME action posts the comment.
		page.findViewById(R.id.input_comment).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText input = (EditText) popup.getContentView().findViewById(R.id.input_comment);
		input.setText("画面很美");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		StandIn.await(() -> rowTexts(list, R.id.comment_read_content).contains("画面很美"));
		// The first label must begin with the poster's display name followed by two spaces.
		assertTrue(rowTexts(list, R.id.comment_read_label).get(0).startsWith("张三  "));

		View up = null;
		// Rows are built from position 0 until one holds an up_icon, since the first rows may have
		// none.
		for (int i = 0; up == null; i++) {
			up = list.getAdapter().getView(i, null, list).findViewById(R.id.up_icon);
		}
		View praise = ((View) up.getParent()).findViewById(R.id.up_text);
		up.performClick();
		// The like count and the icon are read from the row built above, so both are polled in
		// place: the count must read '1' and the icon '已赞'.
		StandIn.await(() -> "1".equals(((TextView) praise).getText().toString()));
		assertEquals("已赞", ((TextView) up).getText().toString());
	}

	@Test
	public void aNewsItemShowsItsTitleAndCommentsAndAnUnknownOneOffersToReload() throws Exception {
		login("zhangsan", "111111");
		ReadNewsActivity news = Robolectric.buildActivity(ReadNewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReadNewsActivity.class).putExtra("news_id", "330000001"))
				.setup().get();
		ListView list = (ListView) news.findViewById(R.id.listView);
		StandIn.await(() -> list.getAdapter() != null && rowTexts(list, R.id.news_title).size() > 0);
		assertEquals("本市新开通三条公交线路", rowTexts(list, R.id.news_title).get(0));
		assertTrue(rowTexts(list, R.id.name).contains("热门跟帖"));

		ReadNewsActivity unknown = Robolectric.buildActivity(ReadNewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReadNewsActivity.class).putExtra("news_id", "339999999"))
				.setup().get();
		// For an id the server does not know, the page must end with its reload view visible.
		StandIn.await(() -> unknown.findViewById(R.id.reflash).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aCatchUpSeriesPlaysItsNewestEpisodeAndAnEpisodeCellPlaysThatOne() throws Exception {
		login("zhangsan", "111111");
		VideoView_Movie m = movie(3, "2001", null).get();
		StandIn.await(() -> !played.isEmpty());
		String name = ((TextView) m.findViewById(R.id.video_name)).getText().toString();
		// The title must be the series name, two spaces, then two digits, a dash and two more
		// digits.
		assertTrue(name, name.matches("夜间新闻  \\d\\d-\\d\\d"));
		String first = played.get(0).getSourceUri().getQueryParameter("programid");

		ViewPager pager = (ViewPager) m.findViewById(R.id.videoview_pager);
		ListView list = (ListView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.HFreeListView);
		List<View> cells = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			cells(list.getAdapter().getView(i, null, list), cells);
		}
		assertTrue(cells.size() > 1);
		// Takes a cell that is not the selected one, so its event id differs from the program
		// playing; the second player created must use that id.
		View other = cells.get(0).isSelected() ? cells.get(1) : cells.get(0);
		String event = ((SearchSeriesData.SearchSeriestItem) other.getTag()).getEvent_id();
		other.performClick();
		StandIn.await(() -> played.size() == 2);
		assertEquals(event, played.get(1).getSourceUri().getQueryParameter("programid"));
		assertTrue(!event.equals(first));
	}

	/**
	 * Collects each view tagged with a SearchSeriestItem and does not search below a match.
	 */
	static void cells(View v, List<View> out) {
		if (v.getTag() instanceof SearchSeriesData.SearchSeriestItem) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				cells(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void aFilmEndingAfterTheAccountLoggedInElsewhereLeavesThePlayer() throws Exception {
		login("zhangsan", "111111");
		VideoView_Movie m = movie(2, null, "310000002").get();
		StandIn.await(() -> !played.isEmpty());
		// The same account logs in again from another device with isforce=1; when the current film
		// then completes, the player must finish.
		call("http://access.cable.example:12690/account/login?deviceno=other-phone&devicetype=3&accounttype=2&isforce=1"
				+ "&account=zhangsan&pwd=" + OperationUtils.getMD5("111111"));
		played.get(0).invokeCompletionListener();
		StandIn.await(m::isFinishing);
	}

	@Test
	public void onMobileDataASeriesStillGoesOnToTheNextEpisode() throws Exception {
		login("zhangsan", "111111");
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is active and Wi-Fi disconnected, 'nonwifiremind' is 0 and 'isRemind' true,
		// and the connectivity broadcast is sticky so receivers registered later still get it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.getSharedPreferences("set", 0).edit().putInt("nonwifiremind", 0).putBoolean("isRemind", true).commit();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		movie(98, "320000001", null);
		StandIn.await(() -> !played.isEmpty());
		played.get(0).invokeCompletionListener();
		StandIn.await(() -> played.size() == 2);
		// When the first episode completes, a second player must start on program 310000012.
		assertEquals("310000012", played.get(1).getSourceUri().getQueryParameter("programid"));
	}

	@Test
	public void aDownloadedFileWithNoDurationShowsItsControlsAndTakesASeekGesture() throws Exception {
		// A duration of 0 replaces the one-hour default for this local file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoView_Local.class)
				.putExtra("filePath", "/sdcard/download/310000003.ts").putExtra("content", "{\"video_name\":\"江畔人家\"}");
		VideoView_Local local = Robolectric.buildActivity(VideoView_Local.class, i).setup().get();
		// The player may be started or already completed; either state ends the wait.
		StandIn.await(() -> !played.isEmpty() && java.util.EnumSet.of(ShadowMediaPlayer.State.STARTED,
				ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(played.get(0).getState()));
		long t = android.os.SystemClock.uptimeMillis();
		// A 300 px drag to the right at y 500 is the seek gesture; with no duration the time label
		// must still begin with '00:00'.
		local.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 500, 0));
		local.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 400, 500, 0));
		local.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 400, 500, 0));
		TextView time = (TextView) local.findViewById(R.id.video_time);
		StandIn.await(() -> time.getText().toString().startsWith("00:00"));
	}

	@Test
	public void aSeriesRestoredWithItsEpisodeListOpenPlaysAgain() throws Exception {
		login("zhangsan", "111111");
		ActivityController<VideoView_Movie> c = movie(98, "320000002", null);
		StandIn.await(() -> !played.isEmpty());
		// Opening the episode list adds the fragment tagged '2'; after recreate rebuilds the
		// activity, a second player must start on program 310000021.
		c.get().findViewById(R.id.video_epizode).performClick();
		StandIn.await(() -> c.get().getSupportFragmentManager().findFragmentByTag("2") != null);
		c.recreate();
		StandIn.await(() -> played.size() == 2);
		assertEquals("310000021", played.get(1).getSourceUri().getQueryParameter("programid"));
	}

	@Test
	public void aCommentPostedBeforeTheNewsLoadsShowsOnceItLoads() throws Exception {
		login("zhangsan", "111111");
		// Only create and start: the comment is sent before the page resumes, and commentListItems
		// must fill before resume and visible; the list must then show it.
		ActivityController<ReadNewsActivity> c = Robolectric.buildActivity(ReadNewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReadNewsActivity.class).putExtra("news_id", "330000001"))
				.create().start();
		c.get().findViewById(R.id.title_right).performClick();
		EditText input = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.input_comment);
		input.setText("先评后读");
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		StandIn.await(() -> !c.get().commentListItems.isEmpty());
		c.resume().visible();
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		StandIn.await(() -> list.getAdapter() != null && rowTexts(list, R.id.comment_read_content).contains("先评后读"));
	}

	@Test
	public void aTypeDraggedInTheVodGridKeepsEveryRowUnderItsOwnHeaderOnResume() throws Exception {
		login("zhangsan", "111111");
		// The first programtype entry is set as the application's root, and a '热播' type with id
		// 102 is put first among type 102's children before MainActivity starts.
		com.melsadex.join.mobile.application.MobileApplication.sApp.root = new com.google.gson.Gson().fromJson(
				call("http://slave.homed.example:13160/homed/programtype/get_list?label=0&accesstoken=$token"),
				com.melsadex.join.homed.entity.TypeListObject.class).getType_list().get(0);
		TypeChildren hot = new TypeChildren();
		hot.setId(102);
		hot.setName("热播");
		com.melsadex.join.mobile.application.MobileApplication.getTypeChildren(102).getChildren().add(0, hot);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.titlebar_textview2).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView);
		StandIn.await(() -> rowTexts(list, R.id.name).contains("青石巷的春天"));
		main.findViewById(R.id.textview_switch).performClick();
		android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.drag_grid_view);
		// Measuring at 1080 px wide and laying out gives the grid's children real bounds, so the
		// drop point can be taken from child 2.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 1080, grid.getMeasuredHeight());
		View to = grid.getChildAt(2);
		// A long press on item 1 starts the drag, and the move and up events at child 2's centre
		// drop it there.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
		float x = to.getLeft() + to.getWidth() / 2f, y = to.getTop() + to.getHeight() / 2f;
		grid.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		grid.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
		c.pause().resume();
		// The reorder has no state to wait for, so the poll just lets 3 s of wall time pass before
		// reading the list.
		long until = System.currentTimeMillis() + 3000;
		StandIn.await(() -> System.currentTimeMillis() > until);
		List<String> names = rowTexts(list, R.id.name);
		// After pause and resume, the row after each header must be one of that type's own
		// programs.
		assertTrue(names.toString(), java.util.Arrays.asList("星河远航", "雪山救援", "江畔人家")
				.contains(names.get(names.indexOf("电影") + 1)));
		assertTrue(names.toString(), java.util.Arrays.asList("青石巷的春天", "港口往事")
				.contains(names.get(names.indexOf("电视剧") + 1)));
	}
}
