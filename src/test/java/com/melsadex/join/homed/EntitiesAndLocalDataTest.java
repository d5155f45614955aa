package com.melsadex.join.homed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

    private static dbHelper db() {
        return dbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @After
    public void closeDb() {
        db().closeDB();
    }

    // ---- dbHelper: search history, login history, picked images ----

    /** SearchInputFragment/SearchResultFragment: store each searched term, show the last 8. */
    @Test
    public void searchHistoryKeepsEachTermOnceLatestLastAndClears() {
        searchFor("zeta", "alpha", "mid", "alpha");
        assertEquals(3, db().getSearchDataCount());
        assertEquals(List.of("zeta", "mid", "alpha"), names(db().getAllSearchData(8, 0)));

        searchFor("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8");
        long count = db().getSearchDataCount();
        assertEquals(11, count);
        // The input screen asks for the last 8 (offset count - 8) and shows them newest first.
        assertEquals(List.of("t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8"),
                names(db().getAllSearchData(8, (int) (count - 8))));

        assertTrue(db().clearSerachData());
        assertEquals(0, db().getSearchDataCount());
        assertTrue(db().getAllSearchData(8, 0).isEmpty());
    }

    /** LoginActivity: after a login the account is stored last; the pop-up shows the last 3 reversed. */
    @Test
    public void loginHistoryStoresListsAndDeletesAccounts() {
        for (String[] u : new String[][] {{"alice", "101"}, {"bob", "102"}, {"carol", "103"}, {"alice", "101"}}) {
            login(u[0], u[1], "pw-" + u[0]);
        }
        List<userInfo> users = db().getAllUser();
        assertEquals(List.of("bob", "carol", "alice"), usernames(users));
        userInfo alice = db().getUser("101");
        assertEquals("pw-alice", alice.getPwd());
        assertEquals("0000-00-00", alice.getLastlogin());
        assertEquals("9101", alice.getHomeID());
        assertEquals("http://img/101.jpg", alice.getIconURL());
        assertEquals(3, alice.getLogintype());
        assertEquals(1, alice.getState());
        assertEquals(8, alice.getLength());

        // Opening the login screen marks the current account logged out, in place.
        alice.setState(0);
        db().insertUser(alice);
        assertEquals(0, db().getUser("101").getState());
        List<userInfo> popup = db().getAllUser();
        Collections.reverse(popup);
        assertEquals(List.of("alice", "carol", "bob"), usernames(popup.subList(0, 3)));

        assertTrue(db().deleteUser("102"));
        assertFalse(db().deleteUser("102"));
        assertNull(db().getUser("102"));
        assertEquals(List.of("carol", "alice"), usernames(db().getAllUser()));
    }

    /** AlbumActivity/FeedBackFragment/ImageBrowsePopupWindow: the picked photos, by path. */
    @Test
    public void pickedImagesAreStoredOncePerPathCountedAndDeleted() {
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
        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"), paths);

        assertTrue(db().deleteImage("/sdcard/DCIM/a.jpg"));
        assertFalse(db().deleteImage("/sdcard/DCIM/a.jpg"));
        assertNull(db().getImage("/sdcard/DCIM/a.jpg"));
        assertEquals(1, db().getImageCount());
        // Backing out of the feedback screen empties the selection.
        assertTrue(db().clear("table_image"));
        assertEquals(0, db().getImageCount());
    }

    // ---- entities: one answer per family, in the field names the screens read ----

    @Test
    public void typeTree() {
        TypeListObject tree = parse("""
                {"ret":0,"type_list":[{"id":100,"name":"root","children":[
                  {"id":101,"name":"直播","children":[{"id":390,"name":"高清"},{"id":401,"name":"央视"}]},
                  {"id":102,"name":"点播","children":[{"id":1021,"name":"电影"}]}]}]}
                """, TypeListObject.class);
        TypeListObject.TypeChildren root = tree.getType_list().get(0);
        TypeListObject.TypeChildren live = root.getChildren().get(0);
        assertEquals(101, live.getId());
        assertEquals("央视", live.getChildren().get(1).getName());
        assertNull(live.getChildren().get(1).getChildren());
    }

    @Test
    public void channelList() {
        ChannelListObject list = parse("""
                {"ret":0,"total":1,"chnl_list":[{"chnl_id":"4200000101","chnl_name":"CCTV-1","chnl_num":1,
                  "livetv_url":["http://live/1.m3u8"],"poster_list":{"dir":"http://img/","list":{"90x90":"c1.png"}},
                  "pf_info":[{"id":"ev1","name":"新闻联播","start_time":1700000000,"end_time":1700001800}],
                  "popular_program":[{"id":"s9","name":"热剧","series_idx":"12"}]}]}
                """, ChannelListObject.class);
        ChannelListObject.ChannelListItem ch = list.getChnl_list().get(0);
        assertEquals("4200000101", ch.getChnl_id());
        assertEquals("http://img/c1.png", ch.getPoster_list().getPostUrl());
        assertEquals("新闻联播", ch.getPf_info().get(0).getName());
        assertEquals(1800, ch.getPf_info().get(0).getEnd_time() - ch.getPf_info().get(0).getStart_time());
        assertEquals("12", ch.getPopular_program().get(0).getSeries_idx());
    }

    @Test
    public void events() {
        EventListObject events = parse("""
                {"ret":0,"event_list":[
                  {"event_id":"e1","event_name":"早间新闻","start_time":1700000000,"end_time":1700003600,"status":"-1","is_order":-1,"series_id":"s1"},
                  {"event_id":"e2","event_name":"电影","start_time":1700003600,"end_time":1700010800,"status":"1","is_order":0,
                   "poster_list":{"dir":"http://img/","list":{"232x138":"e2.jpg"}}}]}
                """, EventListObject.class);
        EventListObject.EventListItem next = events.getEvent_list().get(1);
        assertEquals("1", next.getStatus());
        assertTrue(next.getIs_order() >= 0);
        assertTrue(events.getEvent_list().get(0).getIs_order() < 0);
        assertEquals("http://img/e2.jpg", next.getPoster_list().getPostUrl());
    }

    @Test
    public void programmeList() {
        ProgramListObject programs = parse("""
                {"ret":0,"total":2,"list":[
                  {"id":"v1","name":"电影一","series_id":"v1","type":2,"definition":1,"times":12345,"series_total":1,
                   "poster_list":{"dir":"http://img/","list":{"232x138":"v1.jpg"}},"url":["http://vod/v1.m3u8"]},
                  {"id":"s2","name":"综艺","series_id":"s2","type":4,"definition":0,"event_idx":"20240105"},
                  {"id":"s3","name":"新闻","series_id":"s3","type":4,"definition":0,"event_idx":"1704456000"}]}
                """, ProgramListObject.class);
        ProgramListObject.ProgramListItem film = programs.getList().get(0);
        assertEquals(12345, film.getTimes());
        assertEquals("http://vod/v1.m3u8", film.getUrl().get(0));
        // An 8-digit date shows as MM-dd, a time (UTC seconds, noon here) as its date.
        assertEquals("01-05", programs.getList().get(1).getShowEvent_idx());
        assertEquals("2024-01-05", programs.getList().get(2).getShowEvent_idx());
    }

    @Test
    public void search() {
        SearchListObject result = parse("""
                {"ret":0,"total":2,"list":[
                  {"id":"v1","series_id":"s1","type":98,"name":"剧一","desc":"简介","score":85,"times":7,"definition":1,
                   "poster_list":{"dir":"http://img/","list":{"142x172":"s1.jpg"}}},
                  {"id":"4200000101","series_id":"4200000101","type":1,"name":"CCTV-1","url":["http://a","http://live/1.m3u8"]}]}
                """, SearchListObject.class);
        SearchListObject.SearchProgItem series = result.getList().get(0);
        assertEquals(8, series.getScore() / 10);
        assertEquals("7", series.getTimes() + "");
        assertEquals("http://live/1.m3u8", result.getList().get(1).getUrl().get(1));
    }

    @Test
    public void favourites() {
        FavoriteListObject favs = parse("""
                {"ret":0,"total":1,"list":[{"id":"v1","type":2,"series_idx":1,"name":"电影一","desc":"简介","score":90,
                  "poster_list":{"dir":"http://img/","list":{"142x172":"v1.jpg"}}}]}
                """, FavoriteListObject.class);
        FavoriteListObject.FavoriteListItem fav = favs.getFavoriteList().get(0);
        assertEquals(1, fav.getSeriesIdx());
        assertEquals("http://img/v1.jpg", fav.getPosterList().getPostUrl());
    }

    @Test
    public void orders() {
        OrderListObject orders = parse("""
                {"ret":0,"total":1,"list":[{"event_id":"e2","event_name":"电影","chnl_id":"4200000101",
                  "chnl_name":"CCTV-1","start_time":1700003600}]}
                """, OrderListObject.class);
        OrderListObject.OrderInfo order = orders.getOrderInfoList().get(0);
        assertEquals(1700003600L, order.getStart_time());
        assertEquals("CCTV-1", order.getChnl_name());
    }

    @Test
    public void userInfo() {
        UserInfoObject user = parse("""
                {"ret":0,"user_name":"alice","nick_name":"Al","gender":2,"age":30,"birthday":"1994-5-6",
                 "home_list":[{"home_id":506171,"home_name":"Alice's"}],"telephone":"0","color_id":0,"show_name":2,
                 "icon_url":{"40x40":"http://img/a40.jpg","140x140":"http://img/a140.jpg"},"address":"Road 1",
                 "status":1,"format_id":0,"qq_bind_flag":1}
                """, UserInfoObject.class);
        assertEquals(506171, user.getHome_list().get(0).getHome_id());
        assertEquals("http://img/a140.jpg", user.geticon());
        assertEquals(1, user.getQq_bind_flag());
    }

    @Test
    public void loginInfo() {
        Logininfo login = parse("""
                {"ret":0,"user_name":"alice","nick_name":"Al","icon_url":{"140x140":"http://img/a140.jpg"},
                 "user_id":50516471,"home_id":506171,"device_id":14183,"access_token":"TOKEN1","is_super_user":1}
                """, Logininfo.class);
        assertEquals("50516471", login.getUser_id());
        assertEquals(14183, login.getDevice_id());
        assertEquals("TOKEN1", login.getAccess_token());
        assertEquals("http://img/a140.jpg", login.geticon());
    }

    /** DownloadTaskManager stores the VideoDetail as Gson JSON; OfflineListFragment reads it back. */
    @Test
    public void videoDetailSurvivesTheDownloadStore() {
        VideoDetail video = parse("""
                {"ret":0,"video_name":"电影一","duration":5400,"play_token":"pt","demand_url":["http://vod/v1.m3u8"],
                 "rate_list":["hd","sd"],"praise_num":25000,"poster_list":{"dir":"http://img/","list":{"142x172":"v1.jpg"}}}
                """, VideoDetail.class);
        VideoDetail back = parse(new Gson().toJson(video), VideoDetail.class);
        assertEquals("电影一", back.getVideo_name());
        assertEquals("http://vod/v1.m3u8", back.getDemand_url().get(0));
        assertEquals("http://img/v1.jpg", back.getPoster_list().getPostUrl());
        assertEquals("2.5万", back.getShowPraise_num());
        assertNotNull(back.getRate_list());
    }

    // ---- helpers ----

    private static void searchFor(String... terms) {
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
        db().insertUser(new userInfo(name, uid, pwd, "0000-00-00", "9" + uid, "http://img/" + uid + ".jpg",
                3, 1, pwd.length()));
    }

    private static ImageItem image(String path, String id) {
        ImageItem item = new ImageItem();
        item.setImagePath(path);
        item.setImageId(id);
        item.setThumbnailPath("/sdcard/DCIM/.thumbnails/" + id + ".jpg");
        return item;
    }

    private static List<String> names(List<SearchData> list) {
        List<String> names = new ArrayList<String>();
        for (SearchData item : list) {
            names.add(item.getName());
        }
        return names;
    }

    private static List<String> usernames(List<userInfo> list) {
        List<String> names = new ArrayList<String>();
        for (userInfo item : list) {
            names.add(item.getUsername());
        }
        return names;
    }
}
