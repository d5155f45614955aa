/*
 * Drives MyHomeActivity, SearchActivity, LookbackDownloadActivity and HomeMyFragment under
 * Robolectric, with StandIn.start() before every test. Most tests register and log in a fresh user
 * with login(), set up server data through user() with its access token, open a screen, wait with
 * StandIn.await until the list shows the expected rows, then click views and check the started
 * Intent, the texts shown and what the server lists afterwards. Each test that changes the homed
 * preferences calls Config.init afterwards so the screens read the new login. The download tests
 * share the DownloadTaskManager singleton and check its tasks.
 */
package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandIn;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.offline.DownloadTaskManager;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.mobile.receiver.UserResponseProxy;
import com.melsadex.join.homed.helper.OperationUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The user lists (favourites, watch history, reservations) in MyHomeActivity, and the search. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Base that user() and the download URL below put in front of paths.
     */
    static final String CONTENT = "http://slave.tvservice.example:13160";

    @Before
    public void startBackend() {
        StandIn.start();
    }

    /**
     * Opens the URL with the JDK, reads the whole body as UTF-8 and parses it as one JSON object;
     * try-with-resources closes the stream.
     */
    static JSONObject call(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a fresh user (so that no other test shares its lists), logs it in and keeps the login as LoginActivity does. */
    static void login() throws Exception {
        // System.nanoTime() gives a new name on each call; the password is sent as the MD5 of
        // 123456, for both register and login.
        String name = "lists" + System.nanoTime(), pwd = OperationUtils.getMD5("123456");
        String account = "http://access.cable.example:12690/account/";
        // ret must be 0, so a failed registration stops the test here.
        assertEquals(0, call(account + "user/register?username=" + name + "&pwd=" + pwd).getInt("ret"));
        JSONObject o = call(account + "login?account=" + name + "&pwd=" + pwd + "&deviceno=t-lists&devicetype=3&accounttype=2");
        SharedPreferences homed = MobileApplication.sApp.getSharedPreferences("homed", 0);
        // Writes the login fields the screens read and commits synchronously, so Config.init below
        // sees them.
        homed.edit().putInt("login", 1).putString("username", name).putString("userid", o.getString("user_id"))
                .putInt("homeid", o.getInt("home_id")).putInt("deviceid", o.getInt("device_id"))
                .putString("access_token", o.getString("access_token")).putInt("is_super_user", 1).commit();
        Config.init(MobileApplication.sApp, homed);
    }

    static String user(String path) throws Exception {
        // Appends the token with & when the path already has a query and with ? otherwise:
        // /favorite/set?id=4200001 gets &accesstoken=..., /history/get_list gets ?accesstoken=....
        return call(CONTENT + path + (path.contains("?") ? "&" : "?") + "accesstoken=" + Config.access_token).toString();
    }

    static MyHomeActivity open(int type) {
        // The type extra picks the list: the tests use 101 for history, 102 for favourites, 104
        // for reservations and Fragment_OfflineList for downloads.
        Intent i = new Intent(MobileApplication.sApp, MyHomeActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(MyHomeActivity.class, i).setup().get();
    }

    static String text(View root, int id) {
        // Casts the view found under root to TextView, so a missing id ends in a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesListShowsAChannelPlaysItOnTapAndDeletesAllSelected() throws Exception {
        login();
        // The favourite is set on the server before the screen opens, so its first load has
        // exactly one row.
        user("/favorite/set?id=4200001");
        MyHomeActivity home = open(102);
        ListView list = (ListView) home.findViewById(R.id.listview);
        StandIn.await(() -> list.getCount() == 1);
        assertEquals("综合频道", text(list.getChildAt(0), R.id.name));

        // Tapping the channel row starts VideoView_TV with the channel id as channelid.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoView_TV.class.getName(), play.getComponent().getClassName());
        assertEquals("4200001", play.getStringExtra("channelid"));

        // toolbar_right enters edit mode, allSelect ticks every row, and the delete button's text
        // then carries the count 1.
        home.findViewById(R.id.toolbar_right).performClick();
        home.findViewById(R.id.allSelect).performClick();
        assertEquals("删除(1)", text(home.getWindow().getDecorView(), R.id.delete));
        home.findViewById(R.id.delete).performClick();
        // After the delete, the empty view shows, the list is gone and the server's favourite
        // total is 0.
        StandIn.await(() -> home.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, new JSONObject(user("/favorite/get_list")).getInt("total"));
    }

    @Test
    public void aGuestSeesTheLoginTipThatOpensLogin() {
        // login 0 makes the user a guest; Config.init below reads it again.
        MobileApplication.sApp.getSharedPreferences("homed", 0).edit().putInt("login", 0).commit();
        Config.init(MobileApplication.sApp, MobileApplication.sApp.getSharedPreferences("homed", 0));
        // For each of the three list types the login tip shows, and its login text opens
        // LoginActivity.
        for (int type : new int[] { 101, 102, 104 }) {
            MyHomeActivity home = open(type);
            assertEquals(View.VISIBLE, home.findViewById(R.id.tip_login).getVisibility());
            home.findViewById(R.id.textview_login).performClick();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void historyShowsTodaysFilmWhereItStoppedAndResumesThereOnTap() throws Exception {
        login();
        // A 30-second stop point on the film is set before the screen opens.
        user("/media/video/set_offtime?videoid=310000002&offtime=30");
        MyHomeActivity home = open(101);
        ListView list = (ListView) home.findViewById(R.id.listview);
        // Two rows: a group header, then the film, so the film is at position 1.
        StandIn.await(() -> list.getCount() == 2);
        assertEquals("今天", text(list.getChildAt(0), R.id.group));
        assertEquals("雪山救援", text(list.getChildAt(1), R.id.name));
        // An offtime of 30 shows as 00:00:30 after the row's label.
        assertEquals("观看到 00:00:30", text(list.getChildAt(1), R.id.history));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals("310000002", play.getStringExtra("vodid"));
        // The tap resumes at the stored offtime, 30.
        assertEquals(30, play.getIntExtra("offtime", 0));

        // Clicking the row's delete control, then running the main looper 1 second, leads to the
        // empty view and a server history total of 0.
        list.getChildAt(1).findViewById(R.id.listview_sure_delete).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandIn.await(() -> home.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, new JSONObject(user("/history/get_list")).getInt("total"));
    }

    /** The last programme of channel 4200001 three days from now, one that can be reserved. */
    static JSONObject laterEvent() throws Exception {
        // The current time in seconds plus 3 * 86400, three days ahead, is sent as starttime.
        long later = System.currentTimeMillis() / 1000 + 3 * 86400;
        JSONArray events = new JSONObject(user("/media/event/get_list?chnlid=4200001&starttime=" + later))
                .getJSONArray("event_list");
        // events.length() - 1 needs a non-empty list; with none, getJSONObject throws.
        return events.getJSONObject(events.length() - 1);
    }

    @Test
    public void reservationsListAFutureProgrammeWithItsChannelAndCancelIt() throws Exception {
        login();
        JSONObject event = laterEvent();
        // The order is placed by event id alone; ret 0 means it was accepted.
        assertEquals(0, new JSONObject(user("/media/event/set_order?eventid=" + event.getString("event_id"))).getInt("ret"));

        MyHomeActivity home = open(104);
        ListView list = (ListView) home.findViewById(R.id.listview);
        // A group row, then the reserved event with its name and channel name.
        StandIn.await(() -> list.getCount() == 2);
        assertEquals("更多", text(list.getChildAt(0), R.id.group));
        assertEquals(event.getString("event_name"), text(list.getChildAt(1), R.id.name));
        assertEquals("综合频道", text(list.getChildAt(1), R.id.channelname));

        list.getChildAt(1).findViewById(R.id.listview_sure_delete).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandIn.await(() -> home.findViewById(R.id.view_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, new JSONObject(user("/media/event/get_order_list?starttime=0")).getInt("total"));
    }

    /** The texts of the cells (R.id.textview) under a view, in layout order. */
    static List<String> cells(View v) {
        // Walks the view tree depth first; a view with id textview yields its text and is not
        // searched further, and other groups yield their children's texts in child order.
        List<String> texts = new ArrayList<>();
        if (v.getId() == R.id.textview) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(cells(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void aCatchUpEntryInTheHistoryPlaysTheNextEpisodeOrSaysItIsTheLast() throws Exception {
        login();
        // The series' episodes; the first, second and last ids are kept.
        JSONArray episodes = new JSONObject(user("/search/search_series_list?seriesid=1001")).getJSONArray("event_list");
        String first = episodes.getJSONObject(0).getString("event_id");
        String second = episodes.getJSONObject(1).getString("event_id");
        String last = episodes.getJSONObject(episodes.length() - 1).getString("event_id");
        // Stop points are set on the last episode and then the first; the tap on row 1 plays the
        // second episode, so row 1 is the first episode and row 2 the last.
        user("/media/event/set_offtime?offtime=60&eventid=" + last);
        user("/media/event/set_offtime?offtime=60&eventid=" + first);
        MyHomeActivity home = open(101);
        ListView list = (ListView) home.findViewById(R.id.listview);
        StandIn.await(() -> list.getCount() == 3 && "下一集".equals(text(list.getChildAt(1), R.id.next))
                && "这是最后一集".equals(text(list.getChildAt(2), R.id.next)));

        list.getChildAt(1).findViewById(R.id.next).performClick();
        // The start comes after an answer, so the test waits until an activity has started before
        // reading it.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        assertEquals(second, play.getStringExtra("vodid"));
        // The played episode is started with type 3.
        assertEquals(3, play.getIntExtra("type", 0));
    }

    /** Types a word, taps its one suggestion and gives the result page's "全部" list once it has rows. */
    static ListView searchUnderAll(SearchActivity search, String word, String suggestion) {
        // Waits until the suggestion list holds only the given suggestion, clicks it, idles the
        // main looper so the result page is built, and takes the pager's last child view as the
        // list.
        ListView input = (ListView) search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.search_text)).setText(word);
        StandIn.await(() -> cells(input).equals(Arrays.asList(suggestion)));
        input.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
        ListView all = (ListView) pager.getChildAt(pager.getChildCount() - 1);
        StandIn.await(() -> all.getChildCount() > 0);
        return all;
    }

    @Test
    public void searchSuggestsOpensTypedResultsPlaysASeriesKeepsThenClearsItsHistoryAndFindsNewsUnderAll() throws Exception {
        login();
        // Sets the application's type root directly, so the result pager has category titles
        // without the splash: title 1 is the root's first child.
        MobileApplication.sApp.root = new Gson().fromJson(user("/homed/programtype/get_list?label=0"), TypeListObject.class)
                .getType_list().get(0);
        // currentFragment and key are static in SearchActivity, so they are reset so each test
        // starts on the input page with no key.
        SearchActivity.currentFragment = SearchActivity.Fragment_Inputing;
        SearchActivity.key = null;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView input = (ListView) search.findViewById(R.id.listview);
        StandIn.await(() -> cells(input).contains("新闻"));
        // With no history yet, the input list shows the HISTORY_NULL text next to the hot words.
        assertTrue(cells(input).contains(SearchInputFragment.HISTORY_NULL));

        ListView all = searchUnderAll(search, "青石", "青石巷的春天");
        ViewPager pager = (ViewPager) search.findViewById(R.id.pager);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        assertEquals(MobileApplication.sApp.root.getChildren().get(0).getName(), pager.getAdapter().getPageTitle(1));
        assertEquals("青石巷的春天", text(all.getChildAt(0), R.id.name));
        all.getChildAt(0).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), play.getComponent().getClassName());
        // A series result starts VideoView_Movie with type 98 and its series id.
        assertEquals(98, play.getIntExtra("type", 0));
        assertEquals("320000001", play.getStringExtra("series_id"));

        // title_delete goes back to the input page, where the term just searched now shows in the
        // history.
        search.findViewById(R.id.title_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView back = (ListView) search.findViewById(R.id.listview);
        StandIn.await(() -> cells(back).contains("新闻"));
        assertTrue(cells(back).contains("青石巷的春天"));
        back.getChildAt(1).findViewById(R.id.delete).performClick(); // the history section's
        // Deleting the history asks in a MessageDialog; after its left button the history shows
        // HISTORY_NULL again.
        search.getSupportFragmentManager().findFragmentByTag("MessageDialog").getView()
                .findViewById(R.id.msgdialog_left).performClick();
        StandIn.await(() -> cells(search.findViewById(R.id.listview)).contains(SearchInputFragment.HISTORY_NULL));

        // A news result starts ReadNewsActivity with news_id instead of a player.
        ListView news = searchUnderAll(search, "公交", "本市新开通三条公交线路");
        assertEquals("本市新开通三条公交线路", text(news.getChildAt(0), R.id.name));
        news.getChildAt(0).performClick();
        Intent read = shadowOf(search).getNextStartedActivity();
        assertEquals(ReadNewsActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("330000001", read.getStringExtra("news_id"));
    }

    @Test
    public void aLookbackDayTappedIsQueuedForDownloadAndCounted() throws Exception {
        login();
        // Reports an active, connected Wi-Fi network to the app before the day is tapped.
        ConnectivityManager cm = (ConnectivityManager) MobileApplication.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONArray days = new JSONObject(user("/search/search_series_list?seriesid=1001")).getJSONArray("event_list");
        Intent i = new Intent(MobileApplication.sApp, LookbackDownloadActivity.class).putExtra("series_id", "1001");
        LookbackDownloadActivity activity = Robolectric.buildActivity(LookbackDownloadActivity.class, i).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.listview);
        StandIn.await(() -> rows.getChildCount() > 0);
        // Each event of the series gives one day cell across the rows.
        assertEquals(days.length(), cellsOf(rows).size());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.count));

        // One tap raises the count from 0 to 1, and a task for that event id then appears in
        // DownloadTaskManager.
        cellsOf(rows).get(0).performClick();
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.count));
        // Tasks are looked up by the event id parsed as a long.
        long id = Long.parseLong(days.getJSONObject(0).getString("event_id"));
        StandIn.await(() -> DownloadTaskManager.getInstance().getTaskBy(id) != null);
    }

    /** The day cells of the bucket rows (each cell sits in a frame of its row). */
    static List<View> cellsOf(ListView rows) {
        // Rows hold frames; a frame without a child adds nothing, so only day cells are collected,
        // in row then column order.
        List<View> cells = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup frame = (ViewGroup) row.getChildAt(c);
                if (frame.getChildCount() > 0) {
                    cells.add(frame.getChildAt(0));
                }
            }
        }
        return cells;
    }

    /** Opens the day picker of series 1001 for the download type and waits for its days. */
    static ListView lookbackDays(int type) {
        // type selects the download kind; the tests pass 2 and 4.
        Intent i = new Intent(MobileApplication.sApp, LookbackDownloadActivity.class).putExtra("series_id", "1001").putExtra("type", type);
        ListView rows = (ListView) Robolectric.buildActivity(LookbackDownloadActivity.class, i).setup().get().findViewById(R.id.listview);
        StandIn.await(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void aSeriesOpenedForAnotherDownloadTypeListsItsDaysAndADayTappedAfterTheSessionEndedQueuesNothing() throws Exception {
        login();
        long day = new JSONObject(user("/search/search_series_list?seriesid=1001")).getJSONArray("event_list").getJSONObject(0).getLong("event_id");
        ListView rows = lookbackDays(2);
        // Logging out on the server before the tap leaves the kept token stale, so the tap ends in
        // the login-error notification and no task for the day.
        call("http://access.cable.example:12690/account/logout?accesstoken=" + Config.access_token);
        cellsOf(rows).get(0).performClick();
        NotificationManager nm = (NotificationManager) MobileApplication.sApp.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> shadowOf(nm).getNotification(UserResponseProxy.NOTIFICATION_ERROR_LOGIN) != null);
        assertNull(DownloadTaskManager.getInstance().getTaskBy(day));
    }

    @Test
    public void afterADownloadIsSwipeDeletedATapOnTheRowNowFirstPlaysThatRowsVideo() throws Exception {
        login();
        // The day list is opened before Wi-Fi is reported, and the broadcast below tells receivers
        // of the change.
        ListView days = lookbackDays(4);
        ConnectivityManager cm = (ConnectivityManager) MobileApplication.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MobileApplication.sApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        cellsOf(days).get(0).performClick();
        cellsOf(days).get(1).performClick();
        // Waits until two tasks have status 2.
        StandIn.await(() -> DownloadTaskManager.getInstance().getAllTasks().stream().filter(t -> t.status == 2).count() == 2);

        MyHomeActivity home = open(MyHomeActivity.Fragment_OfflineList);
        ListView list = (ListView) home.findViewById(R.id.offline_listview);
        StandIn.await(() -> list.getChildCount() == 2);
        // Clicks row 0's delete control, then runs its collapse animation by hand from 0 to 1000
        // ms so the removal completes.
        list.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
        Animation collapse = list.getChildAt(0).findViewById(R.id.swipe).getAnimation();
        collapse.getTransformation(0, new Transformation());
        collapse.getTransformation(1000, new Transformation());
        // One task is left; its content id is what the tap on the row now first must play.
        assertEquals(1, list.getAdapter().getCount());
        long left = ((DownloadTaskManager.DownloadTask) list.getAdapter().getItem(0)).contentId;

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoView_Local.class.getName(), play.getComponent().getClassName());
        assertEquals("" + left, play.getStringExtra("video_id"));
    }

    @Test
    public void theDownloadingTabRefreshesOnceASecondAlsoAfterThePageWasPausedAndResumed() throws Exception {
        login();
        // Queues one movie download whose URL is under CONTENT, so the downloading tab has a row
        // to refresh.
        DownloadTaskManager.getInstance().download(1L, DownloadTaskManager.MediaType_Movie, CONTENT + "/none.ts", new VideoDetail());
        ActivityController<MyHomeActivity> page = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(MobileApplication.sApp, MyHomeActivity.class).putExtra("type", MyHomeActivity.Fragment_OfflineList)).setup();
        page.get().findViewById(R.id.downloading_textview).performClick();
        // A one-element array lets the anonymous observer count change notifications.
        int[] refreshes = { 0 };
        ((ListView) page.get().findViewById(R.id.offline_listview)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        int[] counts = new int[2];
        // Each round drains pending work, resets the count and lets 3 seconds pass; the second
        // round follows a pause and resume, and both rounds must count the same.
        for (int round = 0; round < 2; round++) {
            ShadowLooper.idleMainLooper();
            refreshes[0] = 0;
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            counts[round] = refreshes[0];
            page.pause().resume();
        }
        assertTrue(counts[0] > 0);
        assertEquals(counts[0], counts[1]);
    }

    @Test
    public void aSuggestionArrivingAfterTheInputIsClearedLeavesTheHomeSections() throws Exception {
        login();
        SearchActivity.currentFragment = SearchActivity.Fragment_Inputing;
        SearchActivity.key = null;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView input = (ListView) search.findViewById(R.id.listview);
        StandIn.await(() -> cells(input).contains("新闻"));
        EditText text = (EditText) search.findViewById(R.id.search_text);
        text.setText("青石");
        // Sleeps 20 ms at a time, at most 500 times (10 seconds), and stops once the main looper
        // has a queued message.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20); // until the suggestion's answer waits on the main thread
        }
        text.setText("");
        StandIn.await(() -> cells(input).contains("新闻")); // the hot words may come from the server again
        // The failure message lists the cells; the suggestion for the cleared word must not be
        // among them.
        assertFalse(cells(input).toString(), cells(input).contains("青石巷的春天"));
    }

    @Test
    public void aFavouriteTappedAfterEditingOrAfterASwipeDeleteOpensTheRowShown() throws Exception {
        login();
        user("/favorite/set?id=4200001");
        user("/favorite/set?id=4200002");
        // Accessibility is switched on so the row's ACTION_CLICK below is performed.
        shadowOf((AccessibilityManager) MobileApplication.sApp.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        MyHomeActivity home = open(102);
        ListView list = (ListView) home.findViewById(R.id.listview);
        StandIn.await(() -> list.getChildCount() == 2);
        // toolbar_right is pressed twice, 100 ms apart, entering and leaving edit mode.
        home.findViewById(R.id.toolbar_right).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        home.findViewById(R.id.toolbar_right).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.getChildAt(1).performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null); // the screen reader's tap
        // Row 1 opens channel 4200001.
        assertEquals("4200001", shadowOf(home).getNextStartedActivity().getStringExtra("channelid"));

        // After the delete of row 0, the looper runs 10 ms at a time until the adapter's count
        // drops from 2.
        list.getChildAt(0).findViewById(R.id.listview_sure_delete).performClick();
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        } while (list.getAdapter().getCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0); // before the reload answers
        // The one row left still opens 4200001.
        assertEquals("4200001", shadowOf(home).getNextStartedActivity().getStringExtra("channelid"));
    }

    @Test
    public void deleteWithNothingSelectedWhileTheHistoryReloadsDeletesNothing() throws Exception {
        login();
        user("/media/video/set_offtime?videoid=310000002&offtime=30");
        Intent i = new Intent(MobileApplication.sApp, MyHomeActivity.class).putExtra("type", 101);
        ActivityController<MyHomeActivity> c = Robolectric.buildActivity(MyHomeActivity.class, i).setup();
        StandIn.await(() -> ((ListView) c.get().findViewById(R.id.listview)).getChildCount() == 2);
        // Pause and resume starts a reload of the history.
        c.pause().resume();
        c.get().findViewById(R.id.toolbar_right).performClick();
        // Delete is pressed right after entering edit mode, with no row selected.
        c.get().findViewById(R.id.delete).performClick();
        // Waits 1.5 s of wall time so any delete request would reach the server; the history total
        // must stay 1.
        long until = System.currentTimeMillis() + 1500;
        StandIn.await(() -> System.currentTimeMillis() > until);
        assertEquals(1, new JSONObject(user("/history/get_list")).getInt("total"));
    }

    @Test
    public void theNextEpisodeButtonTappedBeforeItsAnswerWaitsForIt() throws Exception {
        login();
        JSONArray episodes = new JSONObject(user("/search/search_series_list?seriesid=1001")).getJSONArray("event_list");
        user("/media/event/set_offtime?offtime=60&eventid=" + episodes.getJSONObject(0).getString("event_id"));
        MyHomeActivity home = open(101);
        ListView list = (ListView) home.findViewById(R.id.listview);
        StandIn.await(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(1, null, list); // a row just laid out, its question still out
        // The tap comes before the row's answer; once the button reads the next-episode text, no
        // activity may have started.
        row.findViewById(R.id.next).performClick();
        StandIn.await(() -> "下一集".equals(text(row, R.id.next)));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void reservationsReloadedInEditModeShowUnselectedAndLeavingStopsTheCountdown() throws Exception {
        login();
        user("/media/event/set_order?eventid=" + laterEvent().getString("event_id"));
        Intent i = new Intent(MobileApplication.sApp, MyHomeActivity.class).putExtra("type", 104);
        ActivityController<MyHomeActivity> c = Robolectric.buildActivity(MyHomeActivity.class, i).setup();
        ListView list = (ListView) c.get().findViewById(R.id.listview);
        StandIn.await(() -> list.getChildCount() == 2);
        c.get().findViewById(R.id.toolbar_right).performClick();
        c.get().findViewById(R.id.allSelect).performClick();
        // The two icon strings tell a ticked checkbox from an unticked one.
        String selected = c.get().getString(R.string.icon_selected), unselected = c.get().getString(R.string.icon_unselected);
        StandIn.await(() -> selected.equals(text(list.getChildAt(1), R.id.checkbox)));
        // Pause and resume reloads the list while still in edit mode; the row then shows unticked.
        c.pause().resume();
        StandIn.await(() -> unselected.equals(text(list.getChildAt(1), R.id.checkbox)));

        OrderListFragment orders = (OrderListFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        // After pause, stop and destroy, the fragment's handler must hold no message 0.
        c.pause().stop().destroy();
        assertFalse(orders.mHandler.hasMessages(0));
    }

    @Test
    public void leavingTheMyPageBeforeTheDeviceListAnswers() throws Exception {
        login();
        // A plain FragmentActivity hosts HomeMyFragment in android.R.id.content; idling the main
        // looper runs the commit.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeMyFragment my = new HomeMyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) activity.findViewById(R.id.menu_listview);
        menu.getAdapter().getView(0, null, menu); // the remote control row asks for the devices
        // The fragment is removed and the transaction is run at once, before the device list
        // answers.
        activity.getSupportFragmentManager().beginTransaction().remove(my).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Waits 1.5 s of wall time so the answer arrives after removal; there is no assertion, and
        // the test passes when nothing throws.
        long until = System.currentTimeMillis() + 1500;
        StandIn.await(() -> System.currentTimeMillis() > until);
    }
}
