/*
 * Exercises the local SQLite store through the dbHelper singleton and parses server JSON into the
 * entity classes with Gson. The dbHelper tests replay the inserts the screens make for search
 * terms, logins and picked images, then check counts, order, updates and deletes; the database is
 * closed after every test. The entity test logs in first and appends the returned access token to
 * each later request, and later requests use values from earlier answers (a channel id, an event
 * picked from the guide), so its calls must keep their order.
 */
package com.melsadex.join.homed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.StandIn;

import cn.melsadex.android.net.http.AsyncHttpClient;

import com.google.gson.Gson;
import com.melsadex.join.homed.database.SearchData;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.photo.ImageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local data the screens keep (dbHelper) and the server answers they parse (entities), each
 * used the way the calling screen uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitiesAndLocalDataTest {

    /**
     * Every call asks dbHelper.getInstance for the Robolectric application; no test keeps its own
     * reference.
     */
    private static dbHelper db() {
        return dbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Runs after every test, so a database opened by one test is not left open for the next.
     */
    @After
    public void closeDb() {
        db().closeDB();
    }

    // ---- dbHelper: search history, login history, picked images ----

    /** SearchInputFragment/SearchResultFragment: store each searched term, show the last 8. */
    @Test
    public void searchHistoryKeepsEachTermOnceLatestLastAndClears() {
        // alpha is searched twice yet only 3 rows exist, and the expected order zeta, mid, alpha
        // shows the repeat moves alpha to the end instead of leaving it second.
        searchFor("zeta", "alpha", "mid", "alpha");
        assertEquals(3, db().getSearchDataCount());
        assertEquals(List.of("zeta", "mid", "alpha"), names(db().getAllSearchData(8, 0)));

        // Eight new terms make 3 + 8 = 11 rows, so the offset below is 11 - 8 = 3.
        searchFor("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8");
        long count = db().getSearchDataCount();
        assertEquals(11, count);
        // The input screen asks for the last 8 (offset count - 8) and shows them newest first.
        assertEquals(List.of("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8"),
                names(db().getAllSearchData(8, (int) (count - 8))));

        // After clearing, the count is 0 and a read from offset 0 gives an empty list.
        assertTrue(db().clearSerachData());
        assertEquals(0, db().getSearchDataCount());
        assertTrue(db().getAllSearchData(8, 0).isEmpty());
    }

    /** LoginActivity: after a login the account is stored last; the pop-up shows the last 3 reversed. */
    @Test
    public void loginHistoryStoresListsAndDeletesAccounts() {
        // alice logs in twice; the login helper deletes her old row first, so she ends up last and
        // there are 3 rows.
        for (String[] u : new String[][] {{"alice", "101"}, {"bob", "102"}, {"carol", "103"}, {"alice", "101"}}) {
            login(u[0], u[1], "pw-" + u[0]);
        }
        List<userInfo> users = db().getAllUser();
        assertEquals(List.of("bob", "carol", "alice"), usernames(users));
        userInfo alice = db().getUser("101");
        assertEquals("pw-alice", alice.getPwd());
        assertEquals("0000-00-00", alice.getLastlogin());
        // Values the login helper derives: home id "9" + "101" = "9101", the icon URL from the
        // uid, and length 8, the length of "pw-alice".
        assertEquals("9101", alice.getHomeID());
        assertEquals("http://img/101.jpg", alice.getIconURL());
        assertEquals(3, alice.getLogintype());
        assertEquals(1, alice.getState());
        assertEquals(8, alice.getLength());

        // Opening the login screen marks the current account logged out, in place.
        alice.setState(0);
        // Inserting a user whose id already exists updates that row in place: the state reads back
        // 0 and the list order does not change.
        db().insertUser(alice);
        assertEquals(0, db().getUser("101").getState());
        List<userInfo> popup = db().getAllUser();
        // Reversing puts the newest first; subList(0, 3) needs at least three rows, which the
        // three accounts give.
        Collections.reverse(popup);
        assertEquals(List.of("alice", "carol", "bob"), usernames(popup.subList(0, 3)));

        // deleteUser returns true only when a row went, so the second delete of 102 returns false
        // and carol and alice remain.
        assertTrue(db().deleteUser("102"));
        assertFalse(db().deleteUser("102"));
        assertNull(db().getUser("102"));
        assertEquals(List.of("carol", "alice"), usernames(db().getAllUser()));
    }

    /** AlbumActivity/FeedBackFragment/ImageBrowsePopupWindow: the picked photos, by path. */
    @Test
    public void pickedImagesAreStoredOncePerPathCountedAndDeleted() {
        // a.jpg is inserted twice but counted once, so rows are unique by path.
        db().insertImage(image("/sdcard/DCIM/a.jpg", "1"));
        db().insertImage(image("/sdcard/DCIM/b.jpg", "2"));
        db().insertImage(image("/sdcard/DCIM/a.jpg", "1"));
        assertEquals(2, db().getImageCount());
        ImageItem a = db().getImage("/sdcard/DCIM/a.jpg");
        assertEquals("1", a.imageId);
        assertEquals("/sdcard/DCIM/.thumbnails/1.jpg", a.getThumbnailPath());
        List<String> paths = new ArrayList<String>();
        for (ImageItem item : db().getAllImage()) {
            paths.add(item.getImagePath());
        }
        // The repeat of a.jpg left it before b.jpg, unlike a repeated search term, which moves to
        // the end.
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), paths);

        assertTrue(db().deleteImage("/sdcard/DCIM/a.jpg"));
        assertFalse(db().deleteImage("/sdcard/DCIM/a.jpg"));
        assertNull(db().getImage("/sdcard/DCIM/a.jpg"));
        assertEquals(1, db().getImageCount());
        // Backing out of the feedback screen empties the selection.
        assertTrue(db().clear("table_image"));
        // After clear the count is 0.
        assertEquals(0, db().getImageCount());
    }

    // ---- entities: one stand-in answer per family, parsed as the screens parse it ----

    private static String get(String url) throws Exception {
        // Calls AsyncHttpClient.execute directly with null for the two further arguments and
        // treats its return value as the body text.
        return AsyncHttpClient.execute(url, null, null);
    }

    @Test
    public void theStandInsAnswersParseIntoTheEntities() throws Exception {
        // StandIn.start() runs before the first request.
        StandIn.start();
        String c = "http://slave.homed.example:13160/";
        // The login answer supplies the user id and the access token; t carries the token into
        // every later request.
        Logininfo login = parse(get("http://access.homed.example:12690/account/login?account=lisi&deviceno=entities"
                + "&devicetype=3&accounttype=2&isforce=1&pwd=e3ceb5881a0a1fdaad01296d7554868d"), Logininfo.class);
        assertEquals("50516472", login.getUser_id());
        assertTrue(login.geticon().startsWith("http://"));
        String t = "accesstoken=" + login.getAccess_token();

        // The first child of the first type in the tree must have id 101.
        TypeListObject tree = parse(get(c + "homed/programtype/get_list?label=0&" + t), TypeListObject.class);
        assertEquals(101, tree.getType_list().get(0).getChildren().get(0).getId());

        // pfflag=1 is sent, and the first channel's pf_info must then be non-empty.
        ChannelListObject channels = parse(get(c + "media/channel/get_list?pageidx=1&pagenum=20&pfflag=1&" + t),
                ChannelListObject.class);
        ChannelListObject.ChannelListItem ch = channels.getChnl_list().get(0);
        assertTrue(ch.getPoster_list().getPostUrl().startsWith("http://"));
        assertFalse(ch.getPf_info().isEmpty());

        // the guide from now on: the programme to reserve is the first that starts later (today's or tomorrow's)
        long now = TimeHelper.getUTCtime();
        // The guide starts at now; the loop below keeps the first event that starts strictly
        // later.
        EventListObject events = parse(get(c + "media/event/get_list?pageidx=1&pagenum=100&chnlid="
                + ch.getChnl_id() + "&starttime=" + now + "&" + t), EventListObject.class);
        // If no listed event starts after now, event stays null and the next assertion throws a
        // NullPointerException.
        EventListObject.EventListItem event = null;
        for (EventListObject.EventListItem e : events.getEvent_list()) {
            if (e.getStart_time() > now) {
                event = e;
                break;
            }
        }
        assertTrue(event.getEnd_time() > event.getStart_time());
        // Before the set_order call further down, the chosen event's is_order is below zero.
        assertTrue(event.getIs_order() < 0);

        ProgramListObject programs = parse(get(c + "homed/program/get_list?label=102&pageidx=1&pagenum=5&" + t),
                ProgramListObject.class);
        assertEquals(5, programs.getList().size());
        assertNotNull(programs.getList().get(0).getPoster_list().getPostUrl());

        // The channel name is URL-encoded as UTF-8 so any character survives the query string; the
        // first result must be that channel.
        SearchListObject found = parse(get(c + "search/search_by_keyword?label=0&keyword="
                + java.net.URLEncoder.encode(ch.getChnl_name(), "UTF-8") + "&pageidx=1&pagenum=12&" + t),
                SearchListObject.class);
        assertEquals(ch.getChnl_name(), found.getList().get(0).getName());

        get(c + "favorite/set?id=" + ch.getChnl_id() + "&" + t);
        // The favorite/set answer above is not parsed; only this list is checked, and
        // type=1%7C2%7C4 is the encoded form of 1|2|4.
        FavoriteListObject favs = parse(get(c + "favorite/get_list?pageidx=1&pagenum=200&type=1%7C2%7C4&" + t),
                FavoriteListObject.class);
        assertEquals(ch.getChnl_name(), favs.getFavoriteList().get(0).getName());

        get(c + "media/event/set_order?chnlid=" + ch.getChnl_id() + "&eventid=" + event.getEvent_id()
                + "&ordertime=" + event.getStart_time() + "&" + t);
        // The reservation above uses the picked event's id and start time, so the first order must
        // carry that event's name.
        OrderListObject orders = parse(get(c + "media/event/get_order_list?pageidx=1&pagenum=10&starttime=0&" + t),
                OrderListObject.class);
        assertEquals(event.getEvent_name(), orders.getOrderInfoList().get(0).getEvent_name());

        // User info is asked from the same host as the login, not from c.
        UserInfoObject user = parse(get("http://access.homed.example:12690/account/user/get_info?" + t),
                UserInfoObject.class);
        assertEquals("lisi", user.getUser_name());
        assertEquals(506171, user.getHome_list().get(0).getHome_id());

        // DownloadTaskManager stores the VideoDetail as Gson JSON; OfflineListFragment reads it back.
        VideoDetail video = parse(get(c + "media/video/get_info?videoid=310000002&verifycode=1&" + t), VideoDetail.class);
        // Serialising with Gson and parsing again must keep the name, demand URL and rate list
        // compared below.
        VideoDetail back = parse(new Gson().toJson(video), VideoDetail.class);
        assertEquals(video.getVideo_name(), back.getVideo_name());
        assertEquals(video.getDemand_url(), back.getDemand_url());
        assertNotNull(back.getRate_list());
    }

    // ---- helpers ----

    private static void searchFor(String... terms) {
        // One SearchData is inserted per term, in argument order, so argument order is the
        // insertion order the history is read back in.
        for (String term : terms) {
            SearchData item = new SearchData();
            item.setName(term);
            db().insertSerachData(item);
        }
    }

    private static void login(String name, String uid, String pwd) {
        // LoginActivity after a successful login: drop the old row, insert the new one.
        if (db().getUser(uid) != null) {
            db().deleteUser(uid);
        }
        // Fixed last-login text, home id "9" + uid, icon URL from the uid, login type 3, state 1,
        // and the password length as the last argument.
        db().insertUser(new userInfo(name, uid, pwd, "0000-00-00", "9" + uid, "http://img/" + uid + ".jpg",
                3, 1, pwd.length()));
    }

    /**
     * The thumbnail path follows from the id: id "1" gives /sdcard/DCIM/.thumbnails/1.jpg.
     */
    private static ImageItem image(String path, String id) {
        ImageItem item = new ImageItem();
        item.setImagePath(path);
        item.setImageId(id);
        item.setThumbnailPath("/sdcard/DCIM/.thumbnails/" + id + ".jpg");
        return item;
    }

    /**
     * Reduces rows to their names in list order so whole lists can be compared with List.of.
     */
    private static List<String> names(List<SearchData> list) {
        List<String> names = new ArrayList<String>();
        for (SearchData item : list) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Same as names, for user rows, by username.
     */
    private static List<String> usernames(List<userInfo> list) {
        List<String> names = new ArrayList<String>();
        for (userInfo item : list) {
            names.add(item.getUsername());
        }
        return names;
    }
}
