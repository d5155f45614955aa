/*
 * Live TV of the backend stand-in (port 13160): the channels, the programme guide made from a day's template
 * ("programmes") around any time asked, reservations, hidden, moved and locked channels, the business password,
 * and the resume points of programmes. What a user changes is kept in memory per user.
 *
 * Events: each row of the template airs every day on every channel, from local midnight plus its start offset.
 * An event id is chnl_num * 10^10 + start time (UTC s), so get_info finds it again; its series is the row on that
 * channel (series id chnl_num * 1000 + row + 1) and its episode index the day (yyyyMMdd). The static methods
 * give other parts of the stand-in the same events.
 */
package backend;

import static backend.BackendServer.CONTENT;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers the live-TV routes on the shared BackendServer. Every route is secured, so
 * r.session.user is the caller. Choices are kept per user name in this class's maps, except
 * unlocks, which are kept per access token, and resume points, which are written into the user's
 * JsonObject under "history". Events are never stored: events() and event() rebuild them from the
 * programmes template on each call, and an event or series id is decoded back into channel and row
 * to find the event again. A caller acts for another member only as that home's super user
 * (member()).
 */
class LiveApi {
    /**
     * Codes answered through error(); 61000 is a wrong business password at /lock/unlock.
     */
    static final int NO_SUCH_USER = 9002, NOT_ALLOWED = 9003, NO_SUCH_ITEM = 9004, TOO_LATE = 9005,
            WRONG_PASSWORD = 61000;
    /**
     * Prefix of every play, poster and iframe address handed out.
     */
    static final String BASE = "http://slave.homed.example:13160/";
    /** days a past programme can be watched again */
    static final int LOOKBACK_DAYS = 7;
    /** event ids are chnl_num * ID_BASE + start + 1: the app reads an id that ends in 0 as none (next_id) */
    private static final long ID_BASE = 10000000000L;
    /**
     * Gives an event's local day as its event_idx in year, month and day digits, the episode index
     * of its series.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final BackendServer s;
    /** user name -> channel id -> hidden by the user (1) and by the home's super user (2) */
    private final Map<String, Map<String, Integer>> hidden = new ConcurrentHashMap<>();
    /** user name -> channel ids moved to the top, the latest first */
    private final Map<String, List<String>> moved = new ConcurrentHashMap<>();
    /** user name -> locked channel ids */
    private final Map<String, Set<String>> locks = new ConcurrentHashMap<>();
    /** user name -> business password (MD5) */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** access token -> channels unlocked with the business password on that device */
    private final Map<String, Set<String>> unlocked = new ConcurrentHashMap<>();
    /** user name -> event id -> reservation */
    private final Map<String, Map<String, JsonObject>> orders = new ConcurrentHashMap<>();

    LiveApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.secured(CONTENT, "/media/channel/get_list", r -> {
            JsonObject viewer = viewer(r);
            // A userid naming a user of another home, or naming another member when the caller is
            // not the super user, is refused here.
            if (viewer == null) {
                return error(NOT_ALLOWED, "not a member of this home");
            }
            // label 0 lists every channel. Any other label keeps the channels with a type equal to
            // it or under it in the type tree. Hidden channels stay in the list and carry is_hide.
            int label = r.getInt("label", 0);
            JsonArray all = new JsonArray();
            for (JsonObject c : channels(viewer)) {
                if (label == 0 || hasType(c, label)) {
                    all.add(channelItem(c, viewer, r));
                }
            }
            JsonObject o = ok();
            // total counts every matching channel before page() cuts out the requested page.
            o.addProperty("total", all.size());
            o.add("chnl_list", page(all, r));
            return o;
        });
        s.secured(CONTENT, "/media/channel/get_info", r -> {
            JsonObject c = channel(s.data, r.get("chnlid"));
            if (c == null) {
                return error(NO_SUCH_ITEM, "no such channel");
            }
            // Built for the caller rather than a userid member, and not from ok(), so ret and
            // ret_msg are added by hand.
            JsonObject o = channelItem(c, r.session.user, r);
            o.addProperty("ret", 0);
            o.addProperty("ret_msg", "success");
            o.addProperty("play_token", token(r, c.get("chnl_id").getAsString()));
            return o;
        });
        s.secured(CONTENT, "/media/channel/set_hide", r -> hide(r, true));
        s.secured(CONTENT, "/media/channel/cancel_hide", r -> hide(r, false));
        s.secured(CONTENT, "/media/channel/move", r -> {
            JsonObject c = channel(s.data, r.get("chnlid"));
            if (c == null) {
                return error(NO_SUCH_ITEM, "no such channel");
            }
            // The channel is removed and then put back at index, with index clamped to the list.
            // E.g. with top [A, B, C], moving B to index 5 gives [A, C] and then [A, C, B]. Index
            // -3 puts it first.
            List<String> top = moved.computeIfAbsent(name(r.session.user), k -> new CopyOnWriteArrayList<>());
            top.remove(r.get("chnlid"));
            top.add(Math.max(0, Math.min(top.size(), r.getInt("index", 0))), r.get("chnlid"));
            return ok();
        });

        s.secured(CONTENT, "/media/event/get_list", r -> {
            JsonObject c = channel(s.data, r.get("chnlid"));
            if (c == null) {
                return error(NO_SUCH_ITEM, "no such channel");
            }
            // Without starttime the list begins at today's local midnight, and without endtime it
            // spans 24 hours from the start. Values that cannot be parsed fall back the same way.
            long from = parse(r.get("starttime"), startOfDay(now(), 0));
            long to = parse(r.get("endtime"), from + 86400);
            Map<String, JsonObject> mine = orders(r.session.user);
            JsonArray list = new JsonArray();
            for (JsonObject e : events(s.data, c, from, to)) {
                // Events are built new on each call, so marking them changes no shared data.
                // is_order is 1 for this user's reservation and -1 otherwise.
                e.addProperty("is_order", mine.containsKey(e.get("event_id").getAsString()) ? 1 : -1);
                list.add(e);
            }
            JsonObject o = ok();
            o.addProperty("total", list.size());
            o.add("event_list", page(list, r));
            return o;
        });
        s.secured(CONTENT, "/media/event/get_info", r -> {
            JsonObject e = event(s.data, r.get("eventid"));
            if (e == null) {
                return error(NO_SUCH_ITEM, "no such event");
            }
            return eventDetail(e, r);
        });
        s.secured(CONTENT, "/media/event/get_order_list", r -> {
            // Only reservations starting at or after starttime are listed, now by default, so ones
            // already on air drop out. The rest are sorted by start time.
            long from = parse(r.get("starttime"), now());
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : orders(r.session.user).values()) {
                if (o.get("start_time").getAsLong() >= from) {
                    mine.add(o);
                }
            }
            mine.sort(Comparator.comparingLong(o -> o.get("start_time").getAsLong()));
            JsonArray list = new JsonArray();
            mine.forEach(list::add);
            JsonObject o = ok();
            o.addProperty("total", list.size());
            o.add("list", page(list, r));
            return o;
        });
        s.secured(CONTENT, "/media/event/set_order", r -> {
            JsonObject e = event(s.data, r.get("eventid"));
            if (e == null) {
                return error(NO_SUCH_ITEM, "no such event");
            }
            // An event can be reserved only before it starts. Reserving it again replaces the
            // stored copy, since reservations are keyed by event id.
            if (e.get("start_time").getAsLong() <= now()) {
                return error(TOO_LATE, "the programme has started");
            }
            JsonObject c = channel(s.data, e.get("chnl_id").getAsString());
            JsonObject o = new JsonObject();
            for (String k : new String[] { "event_id", "event_name", "chnl_id", "start_time", "end_time" }) {
                o.add(k, e.get(k));
            }
            o.add("chnl_name", c.get("chnl_name"));
            orders(r.session.user).put(e.get("event_id").getAsString(), o);
            return ok();
        });
        s.secured(CONTENT, "/media/event/cancel_order", r -> {
            Map<String, JsonObject> mine = orders(r.session.user);
            if ("0".equals(r.get("eventid"))) {
                mine.clear(); // eventid 0: every reservation
                return ok();
            }
            // Any id other than "0" must be reserved, or the answer is 9004.
            return mine.remove(String.valueOf(r.get("eventid"))) == null ? error(NO_SUCH_ITEM, "not reserved") : ok();
        });
        s.secured(CONTENT, "/media/event/set_offtime", r -> {
            JsonObject e = event(s.data, r.get("eventid"));
            if (e == null) {
                return error(NO_SUCH_ITEM, "no such event");
            }
            // The resume point becomes a type-4 history entry with the event's id. duration is its
            // length in seconds and series_idx its day. eventDetail reads offtime back from this
            // entry.
            JsonObject h = new JsonObject();
            h.add("id", e.get("event_id"));
            h.add("name", e.get("event_name"));
            h.addProperty("type", 4);
            h.addProperty("offtime", r.getInt("offtime", 0));
            h.addProperty("duration", e.get("end_time").getAsLong() - e.get("start_time").getAsLong());
            h.addProperty("last_used_time", now());
            h.add("series_idx", e.get("event_idx"));
            h.add("poster_list", e.get("poster_list"));
            // Writes into the session's user object itself, not into a map of this class.
            history(r.session.user, h);
            return ok();
        });

        s.secured(CONTENT, "/lock/set", r -> lock(r, true));
        s.secured(CONTENT, "/lock/cancel", r -> lock(r, false));
        s.secured(CONTENT, "/lock/set_pwd", r -> {
            // Set for oneself or, by the home's super user, for a member. A missing or empty
            // password is refused.
            JsonObject u = member(r.session.user, r.get("userid"));
            if (u == null) {
                return error(NO_SUCH_USER, "no such user");
            }
            if (r.get("pwd") == null || r.get("pwd").isEmpty()) {
                return error(9001, "no password");
            }
            // Kept as sent, and /lock/unlock compares it as is.
            passwords.put(name(u), r.get("pwd"));
            return ok();
        });
        s.secured(CONTENT, "/lock/unlock", r -> {
            if (channel(s.data, r.get("id")) == null) {
                return error(NO_SUCH_ITEM, "no such channel");
            }
            // The caller's own password is checked, whoever set the lock.
            String pwd = passwords.get(name(r.session.user));
            if (pwd == null || !pwd.equals(r.get("pwd"))) {
                return error(WRONG_PASSWORD, "wrong password");
            }
            // Unlocks are kept per access token, so they last for that session only; after a new
            // login the channel shows locked again. The channel does not have to be locked to be
            // unlocked.
            unlocked.computeIfAbsent(r.get("accesstoken"), k -> ConcurrentHashMap.newKeySet()).add(r.get("id"));
            return ok();
        });
    }

    // ---- per user ----

    private static String name(JsonObject user) {
        return user.get("user_name").getAsString();
    }

    /** A user of the caller's home by user id: the caller itself, or a member when the caller is its super user. */
    private JsonObject member(JsonObject me, String userid) {
        // A missing userid, or the caller's own id, means the caller. Another user is given only
        // when the caller's is_super_user is 1 and both share a home_id. An unknown id or a user
        // of another home gives null.
        if (userid == null || userid.equals(me.get("user_id").getAsString())) {
            return me;
        }
        for (JsonObject u : s.users.values()) {
            if (u.get("user_id").getAsString().equals(userid)) {
                boolean allowed = me.get("is_super_user").getAsInt() == 1
                        && u.get("home_id").getAsString().equals(me.get("home_id").getAsString());
                return allowed ? u : null;
            }
        }
        return null;
    }

    /** Whose channel list is asked: the caller, or the member named by userid. */
    private JsonObject viewer(BackendServer.Request r) {
        return member(r.session.user, r.get("userid"));
    }

    private Map<String, JsonObject> orders(JsonObject user) {
        // Made on first use, so a user without reservations gets an empty map that is kept from
        // then on.
        return orders.computeIfAbsent(name(user), k -> new ConcurrentHashMap<>());
    }

    private int hiddenBits(JsonObject user, String chnlId) {
        // 0 when the user or the channel has no entry.
        return hidden.getOrDefault(name(user), Map.of()).getOrDefault(chnlId, 0);
    }

    /** set_hide / cancel_hide: for oneself (1), or by the super user for a member (2) */
    private Object hide(BackendServer.Request r, boolean set) {
        if (channel(s.data, r.get("chnlid")) == null) {
            return error(NO_SUCH_ITEM, "no such channel");
        }
        JsonObject u = viewer(r);
        if (u == null) {
            return error(NOT_ALLOWED, "not a member of this home");
        }
        // member() gives the caller's own object for itself, so identity tells whether the caller
        // acts for itself.
        boolean self = u == r.session.user;
        int bit = self ? 1 : 2;
        if (!set && self && u.get("is_super_user").getAsInt() == 1) {
            bit = 3; // the super user may also show what was hidden from it
        }
        Map<String, Integer> mine = hidden.computeIfAbsent(name(u), k -> new ConcurrentHashMap<>());
        // E.g. a channel hidden by the member and by the super user has bits 3. The member's
        // cancel clears bit 1 and leaves 2, so the channel stays hidden. The super user's cancel
        // for that member clears bit 2 instead and leaves 1.
        int bits = set ? hiddenBits(u, r.get("chnlid")) | bit : hiddenBits(u, r.get("chnlid")) & ~bit;
        mine.put(r.get("chnlid"), bits);
        return ok();
    }

    private Object lock(BackendServer.Request r, boolean set) {
        if (channel(s.data, r.get("id")) == null) {
            return error(NO_SUCH_ITEM, "no such channel");
        }
        // Locks are kept under the target member's name. Unlike hide, an unknown or foreign userid
        // answers 9002. Setting a lock twice, or cancelling one that is not set, changes nothing.
        JsonObject u = member(r.session.user, r.get("userid"));
        if (u == null) {
            return error(NO_SUCH_USER, "no such user");
        }
        Set<String> mine = locks.computeIfAbsent(name(u), k -> ConcurrentHashMap.newKeySet());
        if (set) {
            mine.add(r.get("id"));
        } else {
            mine.remove(r.get("id"));
        }
        return ok();
    }

    /** The channels in the user's order: the ones moved to the top first, then by number. */
    private List<JsonObject> channels(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : s.data.getAsJsonArray("channels")) {
            list.add(c.getAsJsonObject());
        }
        List<String> top = moved.getOrDefault(name(user), List.of());
        // Moved channels sort by their place in the top list, and all others share MAX_VALUE. The
        // stable sort then orders the rest by chnl_num. E.g. with top [C7, C2], channels numbered
        // 1, 2, 3 and 7 come as C7, C2, 1, 3.
        list.sort(Comparator.comparingInt((JsonObject c) -> {
            int i = top.indexOf(c.get("chnl_id").getAsString());
            return i < 0 ? Integer.MAX_VALUE : i;
        }).thenComparingInt(c -> c.get("chnl_num").getAsInt()));
        return list;
    }

    /** A channel as the lists and get_info give it to this user. */
    private JsonObject channelItem(JsonObject c, JsonObject user, BackendServer.Request r) {
        String id = c.get("chnl_id").getAsString();
        // Works on a deep copy, so the stored channel keeps its type list and gets none of these
        // per-user fields.
        JsonObject o = c.deepCopy();
        o.remove("type");
        o.addProperty("is_hide", hiddenBits(user, id));
        // Shown locked only when the user's lock set has the channel and this access token has not
        // unlocked it.
        boolean locked = locks.getOrDefault(name(user), Set.of()).contains(id)
                && !unlocked.getOrDefault(r.get("accesstoken"), Set.of()).contains(id);
        o.addProperty("is_lock", locked ? 1 : 0);
        o.addProperty("is_favorite", isFavorite(user, id) ? 1 : 0);
        o.add("livetv_url", urls("live/" + id, 2));
        if (c.get("is_tstv").getAsInt() == 1) {
            o.add("tstv_url", urls("tstv/" + id, 3));
        }
        long now = now();
        JsonArray pf = new JsonArray();
        // pf_info keeps the first two events that events() gives for the next 24 hours: the
        // programme on air and the one after, when the rows are in start order.
        for (JsonObject e : events(s.data, c, now, now + 86400)) {
            if (pf.size() < 2) {
                JsonObject p = new JsonObject();
                p.add("id", e.get("event_id"));
                p.add("name", e.get("event_name"));
                p.add("start_time", e.get("start_time"));
                p.add("end_time", e.get("end_time"));
                pf.add(p);
            }
        }
        o.add("pf_info", pf);
        JsonArray popular = new JsonArray();
        JsonArray rows = s.data.getAsJsonArray("programmes");
        // Each template row marked popular becomes a series of this channel. E.g. row 0 on channel
        // number 12 is series 12001. series_idx counts that series' past episodes that can still
        // be watched.
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.has("popular")) {
                String series = String.valueOf(c.get("chnl_num").getAsInt() * 1000 + i + 1);
                JsonObject p = new JsonObject();
                p.addProperty("id", series);
                p.add("name", row.get("name"));
                p.addProperty("series_idx", String.valueOf(seriesEvents(s.data, series).size()));
                popular.add(p);
            }
        }
        o.add("popular_program", popular);
        return o;
    }

    private static JsonArray urls(String path, int n) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= n; i++) {
            // E.g. urls("live/X", 2) gives BASE + "play/live/X_1.m3u8" and BASE +
            // "play/live/X_2.m3u8".
            a.add(BASE + "play/" + path + "_" + i + ".m3u8");
        }
        return a;
    }

    /** A play token for a known device; the app builds its play address with it. */
    private static String token(BackendServer.Request r, String id) {
        // Made from the caller's access token and the id, so one session always gets the same
        // token for an item and another session gets a different one.
        return BackendServer.md5(r.get("accesstoken") + ":" + id).substring(0, 16);
    }

    /** Favourites the user keeps under "favorites" ({id, ...} each). */
    static boolean isFavorite(JsonObject user, String id) {
        // Matched by id alone, so channel ids and series ids share one list. A user without a
        // favorites array has no favourites.
        JsonArray favorites = user.getAsJsonArray("favorites");
        if (favorites != null) {
            for (JsonElement f : favorites) {
                if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's history ("history", newest first): a programme watched again replaces its entry. */
    static void history(JsonObject user, JsonObject entry) {
        // Builds a new array with the entry first, then the old entries minus any with the same
        // id, and puts it back on the user object.
        JsonArray old = user.has("history") ? user.getAsJsonArray("history") : new JsonArray();
        JsonArray list = new JsonArray();
        list.add(entry);
        for (JsonElement h : old) {
            if (!h.getAsJsonObject().get("id").getAsString().equals(entry.get("id").getAsString())) {
                list.add(h);
            }
        }
        user.add("history", list);
    }

    private JsonObject eventDetail(JsonObject e, BackendServer.Request r) {
        // row is the template index that event() stored on the event.
        JsonObject row = s.data.getAsJsonArray("programmes").get(e.get("row").getAsInt()).getAsJsonObject();
        JsonObject c = channel(s.data, e.get("chnl_id").getAsString());
        long start = e.get("start_time").getAsLong();
        // Playable from its start until LOOKBACK_DAYS later, including while it is still on air.
        boolean playable = start <= now() && start > now() - LOOKBACK_DAYS * 86400L;
        JsonObject o = ok();
        for (String k : new String[] { "event_id", "event_name", "event_idx", "series_id", "start_time", "end_time",
                "status", "poster_list", "chnl_id" }) {
            o.add(k, e.get(k));
        }
        o.add("chnl_name", c.get("chnl_name"));
        String next = "0"; // the next episode that can be watched; "0" when there is none
        // The episodes hold only ended events within the look-back. So the latest ended episode,
        // one on air and a future one all keep next "0".
        List<JsonObject> episodes = seriesEvents(s.data, e.get("series_id").getAsString());
        for (int i = 0; i + 1 < episodes.size(); i++) {
            if (episodes.get(i).get("event_id").equals(e.get("event_id"))) {
                next = episodes.get(i + 1).get("event_id").getAsString();
            }
        }
        o.addProperty("next_id", next);
        // A row without desc falls back to its name.
        o.add("desc", row.has("desc") ? row.get("desc") : row.get("name"));
        for (String k : new String[] { "director", "actors" }) {
            if (row.has(k)) {
                o.add(k, row.get(k));
            }
        }
        o.addProperty("label_name", c.get("chnl_name").getAsString());
        o.add("definition", c.get("definition"));
        o.add("rate_list", c.get("rate_list"));
        o.addProperty("play_token", playable ? token(r, e.get("event_id").getAsString()) : "");
        JsonArray demand = new JsonArray();
        if (playable) {
            demand.add(BASE + "play/event/" + e.get("event_id").getAsString() + ".m3u8");
        }
        o.add("demand_url", demand);
        o.addProperty("iframe_url", BASE + "iframe/" + c.get("chnl_id").getAsString() + "/");
        o.addProperty("iframe_dir", BASE + "iframe/" + c.get("chnl_id").getAsString() + "/");
        o.addProperty("is_favourite", isFavorite(r.session.user, e.get("series_id").getAsString()) ? 1 : 0);
        // A string here, unlike the number in event/get_list.
        o.addProperty("is_order", orders(r.session.user).containsKey(e.get("event_id").getAsString()) ? "1" : "-1");
        o.addProperty("my_score", -1);
        o.addProperty("praise_num", 0);
        o.addProperty("degrade_num", 0);
        String off = "0";
        // off_time is the offtime of the caller's history entry for this event, or "0" without
        // one.
        JsonArray history = r.session.user.getAsJsonArray("history");
        if (history != null) {
            for (JsonElement h : history) {
                if (h.getAsJsonObject().get("id").getAsString().equals(e.get("event_id").getAsString())) {
                    off = h.getAsJsonObject().get("offtime").getAsString();
                }
            }
        }
        o.addProperty("off_time", off);
        return o;
    }

    // ---- the guide, shared with the rest of the stand-in ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long parse(String v, long def) {
        try {
            // Long.parseLong throws NumberFormatException on null, blank or non-numeric input, so
            // every such value takes the default.
            return Long.parseLong(v);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Local midnight (UTC s) of the day of t, plus days. */
    static long startOfDay(long t, int days) {
        ZoneId zone = ZoneId.systemDefault();
        return LocalDate.ofInstant(Instant.ofEpochSecond(t), zone).plusDays(days).atStartOfDay(zone).toEpochSecond();
    }

    static JsonObject channel(JsonObject data, String id) {
        // Linear search by chnl_id; a null or unknown id gives null.
        for (JsonElement c : data.getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("chnl_id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject channelByNum(JsonObject data, long num) {
        // Finds a channel by chnl_num, the number that event and series ids carry.
        for (JsonElement c : data.getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("chnl_num").getAsLong() == num) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the channel is of the type label, or of a type under it in the type tree. */
    private boolean hasType(JsonObject c, int label) {
        // True when any of the channel's types is the label or lies under it.
        for (JsonElement t : c.getAsJsonArray("type")) {
            if (under(s.data.getAsJsonArray("type_list"), t.getAsInt(), label, false)) {
                return true;
            }
        }
        return false;
    }

    private static boolean under(JsonArray nodes, int type, int label, boolean inLabel) {
        for (JsonElement n : nodes) {
            JsonObject node = n.getAsJsonObject();
            // in turns true once the walk enters the label's node, so that node and all its
            // descendants match. E.g. in a tree 1 with children 10 and 11, label 1 and type 10
            // match. Label 10 and type 1 do not, because node 1 is reached outside node 10.
            boolean in = inLabel || node.get("id").getAsInt() == label;
            if (node.get("id").getAsInt() == type && in) {
                return true;
            }
            if (node.has("children") && under(node.getAsJsonArray("children"), type, label, in)) {
                return true;
            }
        }
        return false;
    }

    /** One event of a template row on a channel's day. */
    private static JsonObject event(JsonObject c, JsonArray rows, int row, long midnight) {
        JsonObject p = rows.get(row).getAsJsonObject();
        // The row's start and duration are in seconds, counted from the given local midnight.
        long start = midnight + p.get("start").getAsLong(), end = start + p.get("duration").getAsLong();
        long now = now();
        String series = String.valueOf(c.get("chnl_num").getAsInt() * 1000 + row + 1);
        JsonObject e = new JsonObject();
        // E.g. channel number 3 with start 1700000000 gives 30000000000 + 1700000000 + 1 =
        // 31700000001. The division and remainder in event(data, id) undo this while start is
        // below ID_BASE - 1.
        e.addProperty("event_id", String.valueOf(c.get("chnl_num").getAsLong() * ID_BASE + start + 1));
        e.add("event_name", p.get("name"));
        e.addProperty("start_time", start);
        e.addProperty("end_time", end);
        // "-1" has ended, "0" is on air, "1" is still to come.
        e.addProperty("status", end <= now ? "-1" : start <= now ? "0" : "1");
        e.addProperty("series_id", series);
        e.addProperty("event_idx", DAY.format(LocalDate.ofInstant(Instant.ofEpochSecond(midnight), ZoneId.systemDefault())));
        JsonObject poster = new JsonObject();
        poster.addProperty("dir", BASE + "posters/");
        JsonObject files = new JsonObject();
        files.addProperty("162x138", "event_" + series + ".jpg");
        poster.add("list", files);
        e.add("poster_list", poster);
        e.add("chnl_id", c.get("chnl_id"));
        // row is kept for eventDetail and seriesEvents.
        e.addProperty("row", row);
        return e;
    }

    /** A channel's events that overlap [from, to), in time order (at most a month). */
    static List<JsonObject> events(JsonObject data, JsonObject c, long from, long to) {
        JsonArray rows = data.getAsJsonArray("programmes");
        List<JsonObject> list = new ArrayList<>();
        // At most 31 days are built. E.g. a request over 40 days is cut to its first 31.
        to = Math.min(to, from + 31 * 86400L);
        // Starting a day early catches a programme from the day before that is still running at
        // from. Stepping with startOfDay keeps every day on local midnight. Events come day by
        // day, and in template row order within a day.
        for (long day = startOfDay(from, -1); day < to; day = startOfDay(day, 1)) {
            for (int i = 0; i < rows.size(); i++) {
                JsonObject e = event(c, rows, i, day);
                if (e.get("end_time").getAsLong() > from && e.get("start_time").getAsLong() < to) {
                    list.add(e);
                }
            }
        }
        return list;
    }

    /** The event of an id, or null when no programme starts on that channel at that time. */
    static JsonObject event(JsonObject data, String eventId) {
        // A missing or non-numeric id parses to -1 and gives null.
        long id = parse(eventId, -1);
        JsonObject c = id < 0 ? null : channelByNum(data, id / ID_BASE);
        if (c == null) {
            return null;
        }
        // E.g. 31700000001 gives channel number 3 and start 1700000000. midnight is the local
        // midnight of that start's day.
        long start = id % ID_BASE - 1, midnight = startOfDay(start, 0);
        JsonArray rows = data.getAsJsonArray("programmes");
        for (int i = 0; i < rows.size(); i++) {
            // Only a row whose offset from that midnight equals the decoded start matches, so an
            // id that no programme starts at gives null.
            if (midnight + rows.get(i).getAsJsonObject().get("start").getAsLong() == start) {
                return event(c, rows, i, midnight);
            }
        }
        return null;
    }

    /** The past episodes of a series that can still be watched, oldest first. */
    static List<JsonObject> seriesEvents(JsonObject data, String seriesId) {
        long id = parse(seriesId, -1);
        JsonObject c = id < 0 ? null : channelByNum(data, id / 1000);
        // E.g. series 12001 gives channel number 12 and row 0. A row outside the template, or an
        // unknown channel, gives an empty list.
        int row = (int) (id % 1000) - 1;
        List<JsonObject> list = new ArrayList<>();
        if (c == null || row < 0 || row >= data.getAsJsonArray("programmes").size()) {
            return list;
        }
        long now = now();
        for (JsonObject e : events(data, c, now - LOOKBACK_DAYS * 86400L, now)) {
            // Keeps the series row's events that have ended by now and started within the last
            // LOOKBACK_DAYS. They come oldest first, as events() builds them day by day.
            if (e.get("row").getAsInt() == row && e.get("end_time").getAsLong() <= now
                    && e.get("start_time").getAsLong() > now - LOOKBACK_DAYS * 86400L) {
                list.add(e);
            }
        }
        return list;
    }
}
