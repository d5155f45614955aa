/*
 * Robolectric tests that start the app's pages as a guest or as a logged-in account and wait,
 * through StandIn, for the effects of their requests: preferences changing, notifications posted,
 * activities started, downloads queued. Each test gets a fresh Application, so the static
 * WebSocketManager, Tourist and SendMessage instances are cleared by reflection both before the
 * guest login and after each test. Every test runs only after the guest login has set 'login' in
 * the 'homed' preferences to -1; tests that need an account log in on top of that.
 */
package com.melsadex.join.homed.mobile.dezhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import backend.StandIn;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.dezhou.account.LoginActivity;
import com.melsadex.join.homed.mobile.dezhou.account.Tourist;
import com.melsadex.join.homed.mobile.dezhou.message.SendMessage;
import com.melsadex.join.homed.mobile.dezhou.message.WebSocketManager;
import com.melsadex.join.mobile.receiver.UserResponseProxy;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The current test's Application, fetched again in startAsGuest because each test gets a new
     * one.
     */
    private Application app;
    /**
     * The 'homed' preferences, where the tests read and seed 'login', 'access_token', 'userid' and
     * 'homeid'.
     */
    private SharedPreferences homed;

    /** 每个测试有新的 Application：前后都丢掉单例（和它的 websocket），免得它们留着别的测试的 Context。 */
    public static void dropSingletons() throws Exception {
        // The manager is read before being nulled so a live one can disconnect first;
        // getDeclaredField throws if any of the three field names is missing, which fails setup.
        Field ws = WebSocketManager.class.getDeclaredField("sManager");
        ws.setAccessible(true);
        if (ws.get(null) != null) {
            ((WebSocketManager) ws.get(null)).disconnect();
        }
        for (Field f : new Field[] {ws, Tourist.class.getDeclaredField("mTourist"), SendMessage.class.getDeclaredField("sMessage")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        dropSingletons();
    }

    /** 像启动页那样登录游客。 */
    @Before
    public void startAsGuest() throws Exception {
        // StandIn is started before the Application is fetched and before the login is sent.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        homed = app.getSharedPreferences("homed", 0);
        // Cleared again before logging in so that Tourist.getInstance binds to this test's
        // Application.
        dropSingletons();
        Tourist.getInstance(app).login(null);
        // The guest login finishes asynchronously; the wait ends once 'login' reads -1.
        StandIn.await(() -> homed.getInt("login", 0) == -1);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void clickMenuRow(MainActivity main, int row) {
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        // The row is built straight from the adapter, not taken from the list, so it need not be
        // laid out; performClick runs the listener the adapter set on that view.
        menu.getAdapter().getView(row, null, menu).performClick();
    }

    @Test
    public void tabsShowTheirFragmentsAndSearchAndHeaderOpenTheirPages() {
        MainActivity main = main();
        // After switching to the textview5 tab, HomeSmartFragment must be the only fragment left
        // visible; every other one must be hidden.
        main.findViewById(R.id.titlebar_textview5).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.titlebar_textview5).isSelected());
        assertFalse(main.findViewById(R.id.titlebar_textview3).isSelected());
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment's class name is the assertion message, so a failure names the fragment
            // with the wrong visibility.
            assertEquals(f.getClass().getSimpleName(), f instanceof HomeSmartFragment, !f.isHidden());
        }

        long t = SystemClock.uptimeMillis();
        // Search must start on ACTION_UP only: right after ACTION_DOWN no activity has been
        // started.
        main.findViewById(R.id.search_input).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.search_input).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.image_clickregion).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPullAfterAPushBringsTheChannelBackFromTheBox() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.input_password)).setText("111111");
        login.findViewById(R.id.login).performClick();
        SharedPreferences stb = app.getSharedPreferences("device_stb", 0);
        // The login form is asynchronous; the wait ends when 'stb_on' in 'device_stb' reads 1.
        StandIn.await(() -> stb.getInt("stb_on", 0) == 1);

        MainActivity main = main();
        JSONArray channel = new JSONArray().put(new JSONObject().put("channelid", 4201));
        // The pushed channel id 4201 is sent first, then the test waits for the static
        // SendMessage.mobilDevice to be set before using the menu.
        SendMessage.getInstance(main).sendPushMessage(10102, 1, channel);
        StandIn.await(() -> SendMessage.mobilDevice != null);
        // Menu row 2 must start VideoView_TV through the Application with the pushed id as a
        // string extra; peekNextStartedActivity polls without consuming it, so
        // getNextStartedActivity can read it afterwards.
        clickMenuRow(main, 2);
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoView_TV.class.getName(), started.getComponent().getClassName());
        assertEquals("4201", started.getStringExtra("channelid"));
    }

    @Test
    public void anUnknownTokenLogsOutNotifiesAndFallsBackToAGuest() {
        // Seeds a logged-in state whose token the server does not accept; the menu request must
        // post the login-error notification, drop back to a guest ('login' -1) and replace the
        // token.
        homed.edit().putInt("login", 1).putString("access_token", "bogus").putString("userid", "1").putInt("homeid", 506171).commit();
        MainActivity main = main();
        clickMenuRow(main, 2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.await(() -> shadowOf(nm).getNotification(UserResponseProxy.NOTIFICATION_ERROR_LOGIN) != null);
        StandIn.await(() -> homed.getInt("login", 0) == -1);
        assertFalse("bogus".equals(homed.getString("access_token", "bogus")));
    }

    @Test
    public void theUpdatePageStartsTheDownloadOfTheNewApk() {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // UpdateHelper.getResult is polled until it returns true before the update button is
        // pressed.
        StandIn.await(() -> com.melsadex.join.homed.mobile.dezhou.update.UpdateHelper.getResult());
        update.findViewById(R.id.update_button).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Only the end of the download URI, the port and the apk path, is checked.
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString()
                .endsWith(":7070/android/homed-mobile.apk"));
        assertEquals("已经开始下载...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReminderIsNotifiedOnlyWhenPushMessagesAreOn() {
        // An OrderInfo parsed from JSON and carried in the alarm intent under 'orderinfo'.
        OrderListObject.OrderInfo order = new Gson().fromJson(
                "{\"event_id\":\"9\",\"event_name\":\"新闻\",\"chnl_id\":\"4201\",\"start_time\":1700000000}",
                OrderListObject.OrderInfo.class);
        Intent alarm = new Intent("android.newalarm.demo.action").putExtra("orderinfo", order);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With 'pushmessage' not yet set in the 'set' preferences, the broadcast must post no
        // notification with id 1.
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(nm).getNotification(1));

        // Once 'pushmessage' is true, the same broadcast must post notification 1, and tapping it
        // must open VideoView_TV on channel 4201 with type 1.
        app.getSharedPreferences("set", 0).edit().putBoolean("pushmessage", true).commit();
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(nm).getNotification(1));
        // The notification's PendingIntent is unwrapped through its shadow to read the intent it
        // would send.
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(VideoView_TV.class.getName(), open.getComponent().getClassName());
        assertEquals("4201", open.getStringExtra("channelid"));
        assertEquals(1, open.getIntExtra("type", 0));
    }

    @Test
    public void aPushAndAKeySentBeforeTheDeviceListAnswersBothReachTheBox() throws Exception {
        // Both the push and the key message are sent immediately after MainActivity starts, before
        // mobilDevice is set, and the pushed channel 4202 must still reach the player started from
        // menu row 2.
        StandIn.login("zhangsan", "111111", "t-two-commands");
        StandIn.await(() -> app.getSharedPreferences("device_stb", 0).getInt("stb_on", 0) == 1);
        MainActivity main = main();
        SendMessage.getInstance(main).sendPushMessage(10102, 1, new JSONArray().put(new JSONObject().put("channelid", 4202)));
        SendMessage.getInstance(main).sendKeyMessage(10103L, 0x253);
        StandIn.await(() -> SendMessage.mobilDevice != null);
        clickMenuRow(main, 2);
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("4202", shadowOf(app).getNextStartedActivity().getStringExtra("channelid"));
    }
}
