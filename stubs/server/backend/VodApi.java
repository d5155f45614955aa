/*
 * On demand and lookback lists of the backend stand-in (port 13160): the programme lists by type, the
 * recommendations, series and video details, resume points of videos, comments, likes and dislikes, news, and the
 * price of a programme (billing: /feemanager/ordermanager/buy in ContentApi always answers unpaid).
 *
 * The lists hold the series and the films of "videos" (a video with no series_id is a film, a series of its own),
 * and for the lookback types the channels and the lookback series of LiveApi. Recommendations are built from them,
 * best score first. Comments are kept in memory per programme, likes and dislikes per user under "scores"
 * ({id: 100 or 0}; myScore and votes serve the other parts of the stand-in); a finished play (set_offtime) counts
 * one more play.
 */
package backend;

import static backend.BackendServer.CONTENT;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class VodApi {
    static final int NO_SUCH_ITEM = LiveApi.NO_SUCH_ITEM, BAD_VALUE = 9001, SCORED = 9006;

    private final BackendServer s;
    /** item id -> its comments, oldest first */
    private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<>();

    /** An entry of the lists: the answer's fields, the type ids it is filed under, its date (yyyyMMdd). */
    private record Item(JsonObject o, Set<Integer> types, long date) {
    }

    VodApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.secured(CONTENT, "/homed/program/get_list", r -> {
            List<Item> items = items(r.get("label"));
            // sortby, as the app's sort_categories: 0 newest, 1 best rated, 2 most played, 3 most kept, 4 by name
            int sortby = r.getInt("sortby", 0);
            Comparator<Item> order = switch (sortby) {
                case 1 -> Comparator.comparingInt(i -> -num(i.o, "score"));
                case 2 -> Comparator.comparingLong(i -> -i.o.get("times").getAsLong());
                case 3 -> Comparator.comparingInt(i -> -favorites(i.o.get("series_id").getAsString()));
                case 4 -> Comparator.comparing(i -> i.o.get("name").getAsString());
                default -> Comparator.comparingLong(i -> -i.date);
            };
            items.sort(order);
            return answer("list", list(items), r);
        });
        s.secured(CONTENT, "/recommend/get_top_recommend", r -> {
            List<Item> items = items(r.get("label"));
            items.sort(best());
            JsonArray groups = new JsonArray();
            for (int type : new int[] { 2, 4 }) {
                JsonArray list = new JsonArray();
                for (Item i : items) {
                    if (num(i.o, "type") == type && list.size() < r.getInt("num", 10)) {
                        list.add(i.o);
                    }
                }
                groups.add(group(String.valueOf(type), list));
            }
            JsonObject o = ok();
            o.add("recommend_list", groups);
            return o;
        });
        s.secured(CONTENT, "/recommend/get_recommend_by_id", r -> {
            Item self = item(r.get("id"));
            if (self == null) {
                return error(NO_SUCH_ITEM, "no such programme");
            }
            List<Item> items = items(null);
            items.removeIf(i -> num(i.o, "type") == 1 || same(i, self));
            items.sort(Comparator.comparingInt((Item i) -> shares(i, self) ? 0 : 1).thenComparing(best()));
            JsonArray list = new JsonArray();
            for (Item i : items.subList(0, Math.min(items.size(), r.getInt("num", 10)))) {
                list.add(i.o);
            }
            JsonArray groups = new JsonArray();
            groups.add(group("0", list));
            JsonObject o = ok();
            o.add("recommend_list", groups);
            return o;
        });
        s.secured(CONTENT, "/media/series/get_info", r -> {
            String id = String.valueOf(r.get("seriesid"));
            JsonObject film = find("videos", "video_id", id);
            List<JsonObject> videos = film != null && !film.has("series_id") ? List.of(film) : episodes(id);
            if (videos.isEmpty()) {
                return error(NO_SUCH_ITEM, "no such series");
            }
            JsonArray list = new JsonArray();
            for (JsonObject v : videos) {
                JsonObject e = new JsonObject();
                e.add("video_id", v.get("video_id"));
                e.add("video_name", v.get("video_name"));
                e.addProperty("series_idx", v.has("series_idx") ? v.get("series_idx").getAsString() : "");
                e.addProperty("duration", num(v, "duration"));
                list.add(e);
            }
            return answer("video_list", list, r);
        });
        s.secured(CONTENT, "/media/video/get_info", r -> {
            JsonObject v = find("videos", "video_id", String.valueOf(r.get("videoid")));
            return v == null ? error(NO_SUCH_ITEM, "no such video") : videoDetail(v, r);
        });
        s.secured(CONTENT, "/media/video/set_offtime", r -> {
            JsonObject v = find("videos", "video_id", String.valueOf(r.get("videoid")));
            if (v == null) {
                return error(NO_SUCH_ITEM, "no such video");
            }
            JsonObject h = new JsonObject();
            h.add("id", v.get("video_id"));
            h.add("name", v.get("video_name"));
            h.addProperty("type", 2);
            h.addProperty("offtime", r.getInt("offtime", 0));
            h.addProperty("duration", num(v, "duration"));
            h.addProperty("last_used_time", LiveApi.now());
            h.addProperty("series_idx", v.has("series_idx") ? v.get("series_idx").getAsString() : "1");
            h.add("poster_list", field(v, "poster_list"));
            LiveApi.history(r.session.user, h);
            for (JsonObject counted : new JsonObject[] { v, series(v) }) {
                if (counted != null) {
                    counted.addProperty("times", num(counted, "times") + 1);
                }
            }
            return ok();
        });

        s.secured(CONTENT, "/score/get_history_comment", r -> {
            String id = String.valueOf(r.get("id"));
            if (!known(id)) {
                return error(NO_SUCH_ITEM, "no such programme");
            }
            List<JsonObject> all = new ArrayList<>(comments.getOrDefault(id, List.of()));
            if (r.getInt("asc", 0) == 0) {
                Collections.reverse(all);
            }
            return answer("comment_list", list(all), r);
        });
        s.secured(CONTENT, "/score/comment", r -> {
            JsonObject body = r.json();
            String id = body.has("id") ? body.get("id").getAsString() : "";
            String text = body.has("comment") ? body.get("comment").getAsString().trim() : "";
            if (!known(id)) {
                return error(NO_SUCH_ITEM, "no such programme");
            }
            if (text.isEmpty()) {
                return error(BAD_VALUE, "empty comment");
            }
            List<JsonObject> list = comments.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
            String quote = "";
            if (body.has("commentid") && !body.get("commentid").getAsString().isEmpty()) {
                String to = body.get("commentid").getAsString();
                JsonObject quoted = list.stream().filter(c -> c.get("comment_id").getAsString().equals(to))
                        .findFirst().orElse(null);
                if (quoted == null) {
                    return error(NO_SUCH_ITEM, "no such comment");
                }
                // a reply quotes the comment it answers, then that comment's own quotes
                String up = quoted.get("quote_comment").getAsString();
                quote = up.isEmpty() ? to : to + "|" + up;
            }
            JsonObject u = r.session.user;
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", String.valueOf(s.nextId.incrementAndGet()));
            c.add("user_name", u.has("nick_name") ? u.get("nick_name") : u.get("user_name"));
            c.addProperty("comment", text);
            c.addProperty("time", LiveApi.now());
            c.addProperty("quote_comment", quote);
            JsonObject icon = new JsonObject();
            if (u.has("icon")) {
                icon.add("140x140", u.get("icon"));
            }
            c.add("icon_url", icon);
            list.add(c);
            JsonObject o = ok();
            o.add("comment_id", c.get("comment_id"));
            return o;
        });
        s.secured(CONTENT, "/score/score", r -> {
            JsonObject body = r.json();
            String id = body.has("id") ? body.get("id").getAsString() : "";
            int score = body.has("score") ? body.get("score").getAsInt() : -1;
            if (!known(id)) {
                return error(NO_SUCH_ITEM, "no such programme");
            }
            if (score != 0 && score != 100) {
                return error(BAD_VALUE, "score is 0 or 100");
            }
            if (myScore(r.session.user, id) != -1) {
                return error(SCORED, "already scored");
            }
            if (!r.session.user.has("scores")) {
                r.session.user.add("scores", new JsonObject());
            }
            r.session.user.getAsJsonObject("scores").addProperty(id, score);
            JsonObject o = ok();
            o.addProperty("praise_num", votes(s.users.values(), id, 100));
            o.addProperty("degrade_num", votes(s.users.values(), id, 0));
            return o;
        });
        s.secured(CONTENT, "/news/get_info", r -> {
            JsonObject n = find("news", "news_id", String.valueOf(r.get("newsid")));
            if (n == null) {
                return error(NO_SUCH_ITEM, "no such news");
            }
            JsonObject info = new JsonObject();
            for (String k : new String[] { "title", "release_time", "content", "news_img_list" }) {
                info.add(k, n.get(k));
            }
            JsonObject o = ok();
            o.add("info", info);
            return o;
        });
        s.secured(CONTENT, "/feemanager/ordermanager/get_price_info", r -> {
            String id = String.valueOf(r.get("programid"));
            int type = r.getInt("programtype", 0);
            boolean known = switch (type) {
                case 1, 5 -> LiveApi.channel(s.data, id) != null;
                case 2 -> find("videos", "video_id", id) != null;
                case 3 -> LiveApi.event(s.data, id) != null;
                default -> false;
            };
            if (!known) {
                return error(NO_SUCH_ITEM, "no such programme");
            }
            JsonObject target = new JsonObject();
            target.addProperty("target_id", type + "0" + id);
            target.addProperty("target_type", type);
            JsonArray list = new JsonArray();
            list.add(target);
            JsonObject o = ok();
            o.add("target_list", list);
            return o;
        });
    }

    private static JsonObject answer(String key, JsonArray all, BackendServer.Request r) {
        JsonObject o = ok();
        o.addProperty("total", all.size());
        o.add(key, page(all, r));
        return o;
    }

    private static JsonArray list(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) {
            a.add(i instanceof Item item ? item.o : (JsonObject) i);
        }
        return a;
    }

    private static JsonObject group(String name, JsonArray list) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("list", list);
        return g;
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static Comparator<Item> best() {
        return Comparator.comparingInt((Item i) -> -num(i.o, "score"))
                .thenComparingLong(i -> -i.o.get("times").getAsLong());
    }

    // ---- the data ----

    private JsonObject find(String key, String idKey, String id) {
        JsonArray all = s.data.getAsJsonArray(key);
        for (JsonElement x : all == null ? new JsonArray() : all) {
            JsonObject o = x.getAsJsonObject();
            if (o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject series(JsonObject video) {
        return video.has("series_id") ? find("series", "series_id", video.get("series_id").getAsString()) : null;
    }

    /** A field of a video, or of its series when the video has none. */
    private JsonElement field(JsonObject video, String key) {
        JsonObject series = series(video);
        return video.has(key) ? video.get(key) : series != null && series.has(key) ? series.get(key) : null;
    }

    private String text(JsonObject video, String key) {
        JsonElement e = field(video, key);
        return e == null ? "" : e.getAsString();
    }

    /** The episodes of a series, by episode number. */
    private List<JsonObject> episodes(String seriesId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement x : s.data.getAsJsonArray("videos")) {
            JsonObject v = x.getAsJsonObject();
            if (v.has("series_id") && v.get("series_id").getAsString().equals(seriesId)) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingInt(v -> num(v, "series_idx")));
        return list;
    }

    private boolean known(String id) {
        return find("videos", "video_id", id) != null || find("series", "series_id", id) != null
                || find("news", "news_id", id) != null || LiveApi.event(s.data, id) != null;
    }

    /** The user's score of the id: 100 liked, 0 disliked, -1 none. */
    static int myScore(JsonObject user, String id) {
        JsonObject mine = user.getAsJsonObject("scores");
        return mine != null && mine.has(id) ? mine.get(id).getAsInt() : -1;
    }

    /** How many users gave the id this score. */
    static int votes(Collection<JsonObject> users, String id, int score) {
        int n = 0;
        for (JsonObject u : users) {
            n += myScore(u, id) == score ? 1 : 0;
        }
        return n;
    }

    /** How many users keep the id among their favourites. */
    private int favorites(String id) {
        int n = 0;
        for (JsonObject u : s.users.values()) {
            n += LiveApi.isFavorite(u, id) ? 1 : 0;
        }
        return n;
    }

    private JsonObject videoDetail(JsonObject v, BackendServer.Request r) {
        String id = v.get("video_id").getAsString();
        JsonObject series = series(v);
        boolean free = num(v, "is_free") != 0 || !v.has("is_free");
        JsonObject o = ok();
        o.add("video_id", v.get("video_id"));
        o.add("video_name", v.get("video_name"));
        o.addProperty("video_idx", v.has("series_idx") ? v.get("series_idx").getAsString() : "");
        if (series != null) {
            o.add("series_id", series.get("series_id"));
        }
        for (String k : new String[] { "director", "actors", "country", "screen_time", "desc" }) {
            o.addProperty(k, text(v, k));
        }
        o.addProperty("duration", num(v, "duration"));
        List<String> names = new ArrayList<>();
        for (int t : types(field(v, "type"))) {
            names.add(typeName(s.data.getAsJsonArray("type_list"), t));
        }
        o.addProperty("label_name", String.join(" ", names));
        o.addProperty("times", num(v, "times"));
        if (v.has("marks")) {
            o.addProperty("mark_info", "\"mark_ls\":" + v.get("marks"));
        }
        boolean favourite = LiveApi.isFavorite(r.session.user, id)
                || series != null && LiveApi.isFavorite(r.session.user, series.get("series_id").getAsString());
        o.addProperty("is_favourite", favourite ? 1 : 0);
        o.addProperty("my_score", myScore(r.session.user, id));
        int definition = field(v, "definition") == null ? 0 : field(v, "definition").getAsInt();
        o.addProperty("definition", definition);
        o.addProperty("play_token", free ? BackendServer.md5(r.get("accesstoken") + ":" + id).substring(0, 16) : "");
        JsonArray demand = new JsonArray();
        if (free) {
            demand.add(LiveApi.BASE + "play/video/" + id + ".m3u8");
        }
        o.add("demand_url", demand);
        JsonArray rates = new JsonArray();
        for (String rate : definition > 0 ? new String[] { "hd", "sd", "ld" } : new String[] { "sd", "ld" }) {
            rates.add(rate);
        }
        o.add("rate_list", rates);
        o.addProperty("iframe_url", LiveApi.BASE + "iframe/video/" + id + "/");
        o.addProperty("iframe_dir", LiveApi.BASE + "iframe/video/" + id + "/");
        o.addProperty("praise_num", votes(s.users.values(), id, 100));
        o.addProperty("degrade_num", votes(s.users.values(), id, 0));
        o.add("poster_list", field(v, "poster_list"));
        return o;
    }

    // ---- the lists ----

    private static Set<Integer> types(JsonElement a) {
        Set<Integer> set = new HashSet<>();
        for (JsonElement t : a == null ? new JsonArray() : a.getAsJsonArray()) {
            set.add(t.getAsInt());
        }
        return set;
    }

    private static String typeName(JsonArray nodes, int id) {
        for (JsonElement n : nodes) {
            JsonObject node = n.getAsJsonObject();
            String name = node.get("id").getAsInt() == id ? node.get("name").getAsString()
                    : typeName(node.getAsJsonArray("children"), id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /** The id of the lookback root of the type tree: the node named "lookback". */
    private int lookbackRoot() {
        for (JsonElement n : s.data.getAsJsonArray("type_list").get(0).getAsJsonObject().getAsJsonArray("children")) {
            if ("lookback".equals(n.getAsJsonObject().get("original_name").getAsString())) {
                return n.getAsJsonObject().get("id").getAsInt();
            }
        }
        return -1;
    }

    /**
     * Every entry under all the labels ("a|b|c": under each of them), in the order of the data: series and films,
     * then per channel the channel and its lookback series.
     */
    private List<Item> items(String label) {
        List<Set<Integer>> wanted = new ArrayList<>();
        for (String l : label == null || label.isEmpty() || "0".equals(label) ? new String[0] : label.split("\\|")) {
            wanted.add(s.typeSubtree(Integer.parseInt(l.trim())));
        }
        List<Item> all = new ArrayList<>();
        JsonArray series = s.data.getAsJsonArray("series");
        for (JsonElement x : series == null ? new JsonArray() : series) {
            JsonObject v = x.getAsJsonObject();
            String id = v.get("series_id").getAsString();
            all.add(vod(id, v.get("series_name"), v, episodes(id).size(), new JsonArray()));
        }
        for (JsonElement x : s.data.getAsJsonArray("videos")) {
            JsonObject v = x.getAsJsonObject();
            if (!v.has("series_id")) {
                JsonArray url = new JsonArray();
                url.add(LiveApi.BASE + "play/video/" + v.get("video_id").getAsString() + ".m3u8");
                all.add(vod(v.get("video_id").getAsString(), v.get("video_name"), v, 1, url));
            }
        }
        int root = lookbackRoot();
        Set<Integer> lookback = s.typeSubtree(root);
        JsonArray rows = s.data.getAsJsonArray("programmes");
        for (JsonElement x : s.data.getAsJsonArray("channels")) {
            JsonObject c = x.getAsJsonObject();
            Set<Integer> types = types(c.get("type"));
            types.retainAll(lookback);
            if (!types.isEmpty()) {
                JsonObject o = entry(c.get("chnl_id").getAsString(), c.get("chnl_id").getAsString(), c.get("chnl_name"), 1);
                o.add("definition", c.get("definition"));
                o.add("poster_list", c.get("poster_list"));
                all.add(new Item(o, types, 0));
            }
            Set<Integer> seriesTypes = types.isEmpty() ? Set.of(root) : types;
            for (int row = 0; row < rows.size(); row++) {
                String id = String.valueOf(c.get("chnl_num").getAsInt() * 1000 + row + 1);
                List<JsonObject> events = LiveApi.seriesEvents(s.data, id);
                if (!events.isEmpty()) {
                    JsonObject e = events.get(events.size() - 1);
                    JsonObject o = entry(e.get("event_id").getAsString(), id, e.get("event_name"), 4);
                    o.add("definition", c.get("definition"));
                    o.add("poster_list", e.get("poster_list"));
                    o.add("event_idx", e.get("event_idx"));
                    o.addProperty("series_total", events.size());
                    all.add(new Item(o, seriesTypes, Long.parseLong(e.get("event_idx").getAsString())));
                }
            }
        }
        all.removeIf(i -> wanted.stream().anyMatch(w -> i.types.stream().noneMatch(w::contains)));
        return all;
    }

    private Item vod(String id, JsonElement name, JsonObject v, int total, JsonArray url) {
        JsonObject o = entry(id, id, name, 2);
        for (String k : new String[] { "score", "times", "definition" }) {
            o.addProperty(k, num(v, k));
        }
        o.addProperty("desc", v.has("desc") ? v.get("desc").getAsString() : "");
        o.addProperty("series_total", total);
        o.add("poster_list", v.get("poster_list"));
        o.add("url", url);
        String year = v.has("screen_time") ? v.get("screen_time").getAsString() : "0";
        return new Item(o, types(v.get("type")), Long.parseLong(year.substring(0, Math.min(4, year.length()))) * 10000);
    }

    private static JsonObject entry(String id, String seriesId, JsonElement name, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("series_id", seriesId);
        o.add("name", name);
        o.addProperty("type", type);
        o.addProperty("times", 0);
        o.addProperty("score", 0);
        o.addProperty("desc", "");
        o.add("url", new JsonArray());
        return o;
    }

    /** The entry an id stands for: a series or film, the series of an episode, a lookback event or series. */
    private Item item(String id) {
        JsonObject v = find("videos", "video_id", String.valueOf(id));
        JsonObject e = LiveApi.event(s.data, id);
        String key = v != null && v.has("series_id") ? v.get("series_id").getAsString()
                : v != null ? id : e != null ? e.get("series_id").getAsString() : id;
        for (Item i : items(null)) {
            if (num(i.o, "type") != 1 && i.o.get("series_id").getAsString().equals(key)) {
                return i;
            }
        }
        return null;
    }

    private static boolean same(Item a, Item b) {
        return a.o.get("series_id").getAsString().equals(b.o.get("series_id").getAsString());
    }

    private static boolean shares(Item a, Item b) {
        return a.types.stream().anyMatch(b.types::contains);
    }
}
