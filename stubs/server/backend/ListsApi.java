/*
 * The user lists of the backend stand-in (port 13160): favourites and watch history, kept per user under
 * "favorites" and "history" (the players' set_offtime calls in LiveApi and VodApi add to the history through
 * LiveApi.history), the search over the channels, lookback programmes, films, series and news of the data file,
 * the hot words, the episodes of a lookback series, and the media files that downloads fetch under /play/.
 *
 * Favourites: an id given to /favorite/set is looked up as a channel (type 1), a lookback event or series (kept
 * as its series, type 4), or a film or series (type 2; a film has series_idx 1, a series its episode count; an
 * episode is kept as its series).
 */
package backend;

import static backend.BackendServer.CONTENT;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ListsApi {
    static final int NO_SUCH_ITEM = LiveApi.NO_SUCH_ITEM;
    /** size of a media file served under /play/ */
    static final int MEDIA_SIZE = 256 * 1024;

    private final BackendServer s;

    ListsApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.secured(CONTENT, "/favorite/get_list", r -> {
            Set<String> types = Set.of(String.valueOf(r.get("type") == null ? "1|2|4" : r.get("type")).split("\\|"));
            JsonArray list = new JsonArray();
            for (JsonElement f : mine(r.session.user, "favorites")) {
                if (types.contains(f.getAsJsonObject().get("type").getAsString())) {
                    list.add(f);
                }
            }
            return answer("list", list, r);
        });
        s.secured(CONTENT, "/favorite/set", r -> {
            JsonObject item = favorite(String.valueOf(r.get("id")));
            if (item == null) {
                return error(NO_SUCH_ITEM, "no such item");
            }
            JsonArray list = new JsonArray();
            list.add(item);
            for (JsonElement f : mine(r.session.user, "favorites")) {
                if (!same(f, item.get("id").getAsString())) {
                    list.add(f);
                }
            }
            r.session.user.add("favorites", list);
            return ok();
        });
        s.secured(CONTENT, "/favorite/cancel", r -> {
            String id = String.valueOf(r.get("id"));
            JsonObject item = favorite(id);
            String kept = item == null ? id : item.get("id").getAsString();
            return remove(r.session.user, "favorites", kept) ? ok() : error(NO_SUCH_ITEM, "not a favourite");
        });
        s.secured(CONTENT, "/history/get_list", r -> answer("list", mine(r.session.user, "history"), r));
        s.secured(CONTENT, "/history/delete", r -> {
            String id = r.get("id");
            if (id == null || id.isEmpty()) {
                r.session.user.add("history", new JsonArray());
                return ok();
            }
            return remove(r.session.user, "history", id) ? ok() : error(NO_SUCH_ITEM, "not in the history");
        });
        s.secured(CONTENT, "/search/search_by_keyword", r -> {
            String keyword = String.valueOf(r.get("keyword")).toLowerCase();
            // no label, or the root of the type tree (the result page's "全部"): every type, news included
            int id = r.getInt("label", 0);
            Set<Integer> label = id == 0 || id == root(s.data.getAsJsonArray("type_list"), "root") ? null : s.typeSubtree(id);
            JsonArray list = new JsonArray();
            for (JsonObject item : catalogue()) {
                if (item.get("name").getAsString().toLowerCase().contains(keyword) && inLabel(item, label)) {
                    item.remove("types");
                    list.add(item);
                }
            }
            return answer("list", list, r);
        });
        s.secured(CONTENT, "/search/get_hot_keyword", r -> {
            JsonArray list = new JsonArray();
            JsonArray words = s.data.getAsJsonArray("hotwords");
            for (JsonElement w : words == null ? new JsonArray() : words) {
                JsonObject o = new JsonObject();
                o.add("keyword", w);
                list.add(o);
            }
            return answer("hotwordlist", list, r);
        });
        s.secured(CONTENT, "/search/search_series_list", r -> {
            List<JsonObject> events = LiveApi.seriesEvents(s.data, r.get("seriesid"));
            JsonArray list = new JsonArray();
            for (JsonObject e : events) {
                JsonObject o = new JsonObject();
                for (String k : new String[] { "event_id", "event_name", "event_idx", "poster_list" }) {
                    o.add(k, e.get(k));
                }
                list.add(o);
            }
            JsonObject o = answer("event_list", list, r);
            if (list.size() == 0 && lookbackSeries(r.get("seriesid")) == null) {
                o.addProperty("ret", NO_SUCH_ITEM);
                o.addProperty("ret_msg", "no such series");
            }
            return o;
        });
        s.route(CONTENT, "/play/", r -> media(r.path));
    }

    private static JsonObject answer(String key, JsonArray all, BackendServer.Request r) {
        JsonObject o = ok();
        o.addProperty("total", all.size());
        o.add(key, page(all, r));
        return o;
    }

    private static JsonArray mine(JsonObject user, String key) {
        return user.has(key) ? user.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean same(JsonElement item, String id) {
        return item.getAsJsonObject().get("id").getAsString().equals(id);
    }

    /** Takes the entry of the id out of the user's list; false when it was not there. */
    private static boolean remove(JsonObject user, String key, String id) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(user, key)) {
            if (!same(e, id)) {
                list.add(e);
            }
        }
        boolean removed = list.size() < mine(user, key).size();
        user.add(key, list);
        return removed;
    }

    /** A media file: the same bytes for the same path, with its length known. */
    static byte[] media(String path) {
        // The bytes are a pattern built from the path, not playable media: byte i is path byte i
        // mod the path length plus i divided by that length, so a path gives the same 256 KiB on
        // every request.
        byte[] seed = path.getBytes(StandardCharsets.UTF_8), out = new byte[MEDIA_SIZE];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (seed[i % seed.length] + i / seed.length);
        }
        return out;
    }

    // ---- what an id is ----

    /** The favourite an id stands for, or null when it is nothing known. */
    private JsonObject favorite(String id) {
        JsonObject item = null;
        JsonObject c = LiveApi.channel(s.data, id);
        JsonObject e = LiveApi.event(s.data, id);
        JsonObject video = find("videos", "video_id", id);
        JsonObject series = find("series", "series_id", id);
        if (c != null) {
            item = entry(id, 1, c.get("chnl_name"), c.get("desc"), c.get("poster_list"));
            item.addProperty("series_idx", 1);
        } else if (e != null || lookbackSeries(id) != null) {
            JsonObject latest = e != null ? e : lookbackSeries(id);
            item = entry(latest.get("series_id").getAsString(), 4, latest.get("event_name"), null,
                    latest.get("poster_list"));
            item.addProperty("series_idx", LiveApi.seriesEvents(s.data, latest.get("series_id").getAsString()).size());
        } else if (video != null && video.has("series_id") && find("series", "series_id", video.get("series_id").getAsString()) != null) {
            return favorite(video.get("series_id").getAsString());
        } else if (video != null || series != null) {
            JsonObject v = video != null ? video : series;
            item = entry(id, 2, v.get(video != null ? "video_name" : "series_name"), v.get("desc"), v.get("poster_list"));
            item.addProperty("score", v.has("score") ? v.get("score").getAsInt() : 0);
            item.addProperty("series_idx", video != null ? 1 : episodes(id));
        }
        return item;
    }

    private static JsonObject entry(String id, int type, JsonElement name, JsonElement desc, JsonElement posters) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.add("name", name);
        if (desc != null) {
            o.add("desc", desc);
        }
        if (posters != null) {
            o.add("poster_list", posters);
        }
        return o;
    }

    private JsonObject find(String key, String idKey, String id) {
        JsonArray all = s.data.getAsJsonArray(key);
        for (JsonElement x : all == null ? new JsonArray() : all) {
            JsonObject o = x.getAsJsonObject();
            if (o.has(idKey) && o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private int episodes(String seriesId) {
        int n = 0;
        JsonArray videos = s.data.getAsJsonArray("videos");
        for (JsonElement v : videos == null ? new JsonArray() : videos) {
            if (v.getAsJsonObject().has("series_id") && v.getAsJsonObject().get("series_id").getAsString().equals(seriesId)) {
                n++;
            }
        }
        return n;
    }

    /** The latest past episode of a lookback series id, or null when the id names no such series. */
    private JsonObject lookbackSeries(String seriesId) {
        List<JsonObject> events = LiveApi.seriesEvents(s.data, seriesId);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    // ---- search ----

    /** Every searchable item in the fields of a search answer, with its type ids under "types". */
    private List<JsonObject> catalogue() {
        List<JsonObject> all = new ArrayList<>();
        int lookbackRoot = root(s.data.getAsJsonArray("type_list"), "lookback");
        Set<Integer> lookback = s.typeSubtree(lookbackRoot);
        JsonArray rows = s.data.getAsJsonArray("programmes");
        for (JsonElement x : s.data.getAsJsonArray("channels")) {
            JsonObject c = x.getAsJsonObject();
            String id = c.get("chnl_id").getAsString();
            JsonObject item = result(id, id, 1, c.get("chnl_name"), c, c.get("type"));
            JsonArray url = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                url.add(LiveApi.BASE + "play/live/" + id + "_" + i + ".m3u8");
            }
            item.add("url", url);
            all.add(item);
            JsonArray types = new JsonArray();
            for (JsonElement t : c.getAsJsonArray("type")) {
                if (lookback.contains(t.getAsInt())) {
                    types.add(t);
                }
            }
            if (types.size() == 0) {
                types.add(lookbackRoot);
            }
            for (int row = 0; row < rows.size(); row++) {
                JsonObject e = lookbackSeries(String.valueOf(c.get("chnl_num").getAsInt() * 1000 + row + 1));
                if (e != null) {
                    JsonObject event = result(e.get("event_id").getAsString(), e.get("series_id").getAsString(), 4,
                            e.get("event_name"), rows.get(row).getAsJsonObject(), types);
                    event.add("poster_list", e.get("poster_list"));
                    all.add(event);
                }
            }
        }
        JsonArray videos = s.data.getAsJsonArray("videos");
        for (JsonElement x : videos == null ? new JsonArray() : videos) {
            JsonObject v = x.getAsJsonObject();
            if (!v.has("series_id")) { // a film; episodes are found through their series
                String id = v.get("video_id").getAsString();
                all.add(result(id, id, 2, v.get("video_name"), v, v.get("type")));
            }
        }
        JsonArray series = s.data.getAsJsonArray("series");
        for (JsonElement x : series == null ? new JsonArray() : series) {
            JsonObject v = x.getAsJsonObject();
            String id = v.get("series_id").getAsString();
            all.add(result(id, id, 2, v.get("series_name"), v, v.get("type")));
        }
        JsonArray news = s.data.getAsJsonArray("news");
        for (JsonElement x : news == null ? new JsonArray() : news) {
            JsonObject n = x.getAsJsonObject();
            String id = n.get("news_id").getAsString();
            all.add(result(id, id, 8, n.get("title"), n, null));
        }
        return all;
    }

    private static JsonObject result(String id, String seriesId, int type, JsonElement name, JsonObject from,
            JsonElement types) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("series_id", seriesId);
        o.addProperty("type", type);
        o.add("name", name);
        o.addProperty("desc", from.has("desc") ? from.get("desc").getAsString() : "");
        o.addProperty("score", from.has("score") ? from.get("score").getAsInt() : 0);
        o.addProperty("times", from.has("times") ? from.get("times").getAsLong() : 0);
        o.addProperty("definition", from.has("definition") ? from.get("definition").getAsInt() : 0);
        o.add("poster_list", from.get("poster_list"));
        o.add("url", new JsonArray());
        o.add("types", types == null ? new JsonArray() : types);
        return o;
    }

    private static boolean inLabel(JsonObject item, Set<Integer> label) {
        if (label == null) {
            return true;
        }
        for (JsonElement t : item.getAsJsonArray("types")) {
            if (label.contains(t.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    /** The id of the type tree node of this original name, or -1. */
    private static int root(JsonArray nodes, String originalName) {
        for (JsonElement n : nodes) {
            JsonObject node = n.getAsJsonObject();
            int found = originalName.equals(node.get("original_name").getAsString()) ? node.get("id").getAsInt()
                    : root(node.getAsJsonArray("children"), originalName);
            if (found != -1) {
                return found;
            }
        }
        return -1;
    }
}
