/*
 * The users of the backend stand-in (port 12690, and the avatar upload and cut on 13160): profile, password,
 * family members, phone and third-party binding, avatars. Edits change the users in memory. The SMS gateway that
 * sends a phone's verify code can't be had: the code is kept per user, and /sms/last_code shows the last one sent
 * to a number, as a phone would.
 */
package backend;

import static backend.BackendServer.ACCOUNT;
import static backend.BackendServer.CONTENT;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class UserApi {
    static final int NO_SUCH_USER = 9002, BAD_VALUE = 9001, NOT_ALLOWED = 9003, WRONG_CODE = 9051,
            WRONG_PASSWORD = AccountApi.WRONG_PASSWORD, BOUND_ELSEWHERE = 9229, NOT_BOUND = 9230;
    static final String UPLOAD = "/httpdocsup/ius/icon/", SYSTEM_ICON = "http://static.example/sys_img/role/user";

    private final BackendServer s;
    private final SecureRandom random = new SecureRandom();
    /** user name -> {account, code} of the last verify code sent */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** phone -> last code sent to it */
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    /** uploaded or cut pictures, and the avatars registered from them (icon id = 1000 + index) */
    private final List<String> pictures = new CopyOnWriteArrayList<>(), icons = new CopyOnWriteArrayList<>();
    /** third-party bindings taken off a user, kept for a later bind of the same openid */
    private final Map<String, JsonObject> unbound = new ConcurrentHashMap<>();
    private final Set<String> uploadPaths = ConcurrentHashMap.newKeySet();

    UserApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        for (JsonObject u : s.users.values()) {
            routeUpload(u);
        }
        s.secured(ACCOUNT, "/account/user/get_info", r -> {
            JsonObject u = target(r, r.get("userid"));
            if (u == null) {
                return error(NO_SUCH_USER, "no such user");
            }
            routeUpload(u); // users registered after the start
            return info(u);
        });
        s.secured(ACCOUNT, "/account/user/get_list", r -> {
            JsonArray list = new JsonArray();
            List<JsonObject> members = new ArrayList<>(s.users.values());
            members.sort(Comparator.comparingLong(u -> u.get("user_id").getAsLong()));
            for (JsonObject u : members) {
                if (sameHome(u, r.session.user)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", u.get("user_id").getAsString());
                    o.addProperty("user_name", u.get("user_name").getAsString());
                    o.addProperty("nick_name", u.get("nick_name").getAsString());
                    o.add("icon_url", icon(u));
                    list.add(o);
                }
            }
            JsonObject o = ok();
            o.addProperty("total", list.size());
            o.add("user_list", BackendServer.page(list, r));
            return o;
        });
        s.secured(ACCOUNT, "/account/user/adjust_info", r -> {
            JsonObject body = r.json();
            JsonElement id = body.get("userid");
            JsonObject u = target(r, id == null ? null : id.getAsString());
            if (u == null) {
                return error(NO_SUCH_USER, "no such user");
            }
            return adjust(u, body);
        });
        s.secured(ACCOUNT, "/account/user/adjust_pwd", r -> {
            JsonObject u = r.session.user;
            if (!u.get("pwd").getAsString().equals(r.get("oldpwd"))) {
                return error(WRONG_PASSWORD, "wrong password");
            }
            if (r.get("newpwd") == null || r.get("newpwd").isEmpty()) {
                return error(BAD_VALUE, "no new password");
            }
            u.addProperty("pwd", r.get("newpwd"));
            return ok();
        });
        s.secured(ACCOUNT, "/account/user/add", r -> {
            JsonObject me = r.session.user;
            String name = r.get("username");
            if (me.get("is_super_user").getAsInt() != 1 || !me.get("home_id").getAsString().equals(r.get("homeid"))) {
                return error(NOT_ALLOWED, "not the super user of this home");
            }
            if (name == null || name.isEmpty() || r.get("pwd") == null) {
                return error(BAD_VALUE, "missing parameter");
            }
            if (s.users.containsKey(name)) {
                return error(1, "name taken");
            }
            JsonObject u = new JsonObject();
            u.addProperty("user_name", name);
            u.addProperty("nick_name", r.get("nickname") == null ? name : r.get("nickname"));
            u.addProperty("pwd", r.get("pwd"));
            u.addProperty("user_id", s.nextId.incrementAndGet());
            u.addProperty("home_id", me.get("home_id").getAsLong());
            u.addProperty("is_super_user", 0);
            u.addProperty("icon", iconUrl(r.getInt("iconid", 1)));
            s.users.put(name, u);
            routeUpload(u);
            JsonObject o = ok();
            o.addProperty("user_id", u.get("user_id").getAsLong());
            return o;
        });
        s.secured(ACCOUNT, "/account/user/cancel_relevance", r -> {
            JsonObject me = r.session.user, u = r.get("userid") == null ? me : find(r.get("userid"));
            if (u == null || !u.get("home_id").getAsString().equals(r.get("homeid"))) {
                return error(NO_SUCH_USER, "no such member of this home");
            }
            if (u != me && (me.get("is_super_user").getAsInt() != 1 || !sameHome(u, me))) {
                return error(NOT_ALLOWED, "not the super user of this home");
            }
            if (u.get("is_super_user").getAsInt() == 1) {
                return error(NOT_ALLOWED, "the super user stays in the home");
            }
            u.addProperty("home_id", s.nextId.incrementAndGet()); // a home of one's own
            return ok();
        });
        s.secured(ACCOUNT, "/account/user/thirdparty_bind", r -> {
            String openid = r.get("openid"), me = r.session.user.get("user_name").getAsString();
            if (openid == null || openid.isEmpty() || "null".equals(openid)) {
                return error(BAD_VALUE, "no openid");
            }
            JsonObject bind = binding(openid, null);
            if (bind != null) {
                return bind.get("user_name").getAsString().equals(me) ? ok() : error(BOUND_ELSEWHERE, "bound to another user");
            }
            if (binding(null, me) != null) {
                return error(NOT_ALLOWED, "user has another binding");
            }
            bind = unbound.remove(openid);
            if (bind == null) {
                bind = new JsonObject();
                bind.addProperty("openid", openid);
                bind.addProperty("access_token", "");
            }
            bind.addProperty("user_name", me);
            s.data.getAsJsonArray("thirdparty").add(bind);
            return ok();
        });
        s.secured(ACCOUNT, "/account/user/cancel_thirdparty_bind", r -> {
            JsonObject bind = binding(null, r.session.user.get("user_name").getAsString());
            if (bind == null) {
                return error(NOT_BOUND, "not bound");
            }
            s.data.getAsJsonArray("thirdparty").remove(bind);
            unbound.put(bind.get("openid").getAsString(), bind);
            return ok();
        });
        s.secured(ACCOUNT, "/account/user/get_verify_code", r -> {
            String phone = r.get("account");
            if (r.getInt("verifytype", 0) != 1 || phone == null || !phone.matches("1\\d{10}")) {
                return error(BAD_VALUE, "not a phone number");
            }
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(r.session.user.get("user_name").getAsString(), new String[] { phone, code });
            sms.put(phone, code);
            return ok();
        });
        s.secured(ACCOUNT, "/account/user/bind_account", r -> {
            String phone = checkCode(r);
            if (phone == null) {
                return error(WRONG_CODE, "wrong verify code");
            }
            for (JsonObject u : s.users.values()) {
                if (u != r.session.user && phone.equals(telephone(u))) {
                    return error(BOUND_ELSEWHERE, "number bound to another user");
                }
            }
            r.session.user.addProperty("telephone", phone);
            return ok();
        });
        s.secured(ACCOUNT, "/account/user/cancel_bind", r -> {
            String phone = checkCode(r);
            if (phone == null || !phone.equals(telephone(r.session.user))) {
                return error(WRONG_CODE, "wrong verify code");
            }
            r.session.user.addProperty("telephone", "0");
            return ok();
        });
        s.route(ACCOUNT, "/sms/last_code", r -> {
            String code = sms.get(String.valueOf(r.get("account")));
            if (code == null) {
                return error(NO_SUCH_USER, "nothing sent to this number");
            }
            JsonObject o = ok();
            o.addProperty("verifycode", code);
            return o;
        });
        s.secured(CONTENT, "/image/cut", r -> {
            JsonObject body = r.json();
            String url = body.get("pictureurl").getAsString();
            int x = body.get("x").getAsInt(), y = body.get("y").getAsInt();
            int w = body.get("width").getAsInt(), h = body.get("height").getAsInt();
            if (!pictures.contains(url)) {
                return error(BAD_VALUE, "no such picture");
            }
            if (x < 0 || y < 0 || w <= 0 || h <= 0) {
                return error(BAD_VALUE, "bad area");
            }
            String cut = url.substring(0, url.length() - 4) + "_" + x + "_" + y + "_" + w + "x" + h + ".jpg";
            pictures.add(cut);
            JsonObject o = ok();
            o.addProperty("url", cut);
            return o;
        });
        s.secured(ACCOUNT, "/account/icon/add", r -> {
            String url = r.get("url");
            if (!pictures.contains(url)) {
                return error(BAD_VALUE, "no such picture");
            }
            synchronized (icons) {
                icons.add(url);
                JsonObject o = ok();
                o.addProperty("iconid", 1000 + icons.size() - 1);
                return o;
            }
        });
    }

    /** The upload of a user's avatar: a POST keeps the picture and answers its address; a GET shows it. */
    private void routeUpload(JsonObject u) {
        String path = UPLOAD + u.get("user_id").getAsString() + "_140x140.jpg";
        if (!uploadPaths.add(path)) {
            return;
        }
        s.route(CONTENT, path, r -> {
            if (r.body == null) {
                try {
                    return BackendServer.picture(path);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            if (!r.body.contains("filename=")) {
                return error(BAD_VALUE, "no file");
            }
            String url = "http://media.example:" + CONTENT + path;
            pictures.add(url);
            JsonObject o = ok();
            o.addProperty("url", url);
            return o;
        });
    }

    /** The user asked for: oneself, or a member of one's home (another user only for the super user). */
    private JsonObject target(BackendServer.Request r, String userid) {
        JsonObject me = r.session.user;
        if (userid == null || userid.isEmpty() || userid.equals(me.get("user_id").getAsString())) {
            return me;
        }
        JsonObject u = find(userid);
        return u != null && sameHome(u, me) && me.get("is_super_user").getAsInt() == 1 ? u : null;
    }

    private JsonObject find(String userid) {
        for (JsonObject u : s.users.values()) {
            if (u.get("user_id").getAsString().equals(userid)) {
                return u;
            }
        }
        return null;
    }

    private static boolean sameHome(JsonObject a, JsonObject b) {
        return a.get("home_id").getAsString().equals(b.get("home_id").getAsString());
    }

    /** The binding of an openid or of a user, or null. */
    private JsonObject binding(String openid, String userName) {
        for (JsonElement e : s.data.getAsJsonArray("thirdparty")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("openid").getAsString().equals(openid) || b.get("user_name").getAsString().equals(userName)) {
                return b;
            }
        }
        return null;
    }

    /** The number the given code was sent to, if it is the user's last code (then used up), else null. */
    private String checkCode(BackendServer.Request r) {
        String name = r.session.user.get("user_name").getAsString();
        String[] sent = codes.get(name);
        if (r.getInt("accounttype", 0) != 1 || sent == null || !sent[1].equals(r.get("verifycode"))) {
            return null;
        }
        codes.remove(name);
        return sent[0];
    }

    private JsonObject adjust(JsonObject u, JsonObject body) {
        String[][] ranges = { { "gender", "gender", "2" }, { "showname", "show_name", "2" },
                { "colorid", "color_id", "4" }, { "formatid", "format_id", "5" } };
        for (String[] f : ranges) {
            if (body.has(f[0])) {
                int v = body.get(f[0]).getAsInt();
                if (v < 1 || v > Integer.parseInt(f[2])) {
                    return error(BAD_VALUE, "bad " + f[0]);
                }
                u.addProperty(f[1], v);
            }
        }
        if (body.has("nickname")) {
            String nick = body.get("nickname").getAsString().trim();
            if (nick.isEmpty()) {
                return error(BAD_VALUE, "empty nickname");
            }
            u.addProperty("nick_name", nick);
        }
        if (body.has("birthday")) {
            try {
                LocalDate d = LocalDate.parse(body.get("birthday").getAsString(), DateTimeFormatter.ofPattern("y-M-d"));
                if (d.isAfter(LocalDate.now())) {
                    return error(BAD_VALUE, "birthday in the future");
                }
                u.addProperty("birthday", d.toString());
            } catch (RuntimeException e) {
                return error(BAD_VALUE, "bad birthday");
            }
        }
        if (body.has("iconid")) {
            int id = body.get("iconid").getAsInt();
            synchronized (icons) {
                if (id >= 1000 && id - 1000 >= icons.size() || id < 1) {
                    return error(BAD_VALUE, "no such icon");
                }
                u.addProperty("icon", id >= 1000 ? icons.get(id - 1000) : iconUrl(id));
            }
        }
        return ok();
    }

    private static String iconUrl(int iconid) {
        return SYSTEM_ICON + iconid + ".jpg";
    }

    private static JsonObject icon(JsonObject u) {
        JsonObject icon = new JsonObject();
        icon.addProperty("140x140", u.get("icon").getAsString());
        return icon;
    }

    private static String telephone(JsonObject u) {
        return u.has("telephone") ? u.get("telephone").getAsString() : "0";
    }

    private static int num(JsonObject u, String key, int def) {
        return u.has(key) ? u.get(key).getAsInt() : def;
    }

    private static String text(JsonObject u, String key, String def) {
        return u.has(key) ? u.get(key).getAsString() : def;
    }

    private JsonObject info(JsonObject u) {
        JsonObject o = ok();
        o.addProperty("user_name", u.get("user_name").getAsString());
        o.addProperty("nick_name", u.get("nick_name").getAsString());
        o.addProperty("gender", num(u, "gender", 1));
        String birthday = text(u, "birthday", "0000-00-00");
        o.addProperty("birthday", birthday);
        o.addProperty("age", birthday.startsWith("0000") ? 0 : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        JsonArray homes = new JsonArray();
        JsonObject home = new JsonObject();
        home.addProperty("home_id", u.get("home_id").getAsLong());
        home.addProperty("home_name", "家庭" + u.get("home_id").getAsString());
        homes.add(home);
        o.add("home_list", homes);
        o.addProperty("telephone", telephone(u));
        o.addProperty("color_id", num(u, "color_id", 0));
        o.addProperty("show_name", num(u, "show_name", 1));
        o.add("icon_url", icon(u));
        o.addProperty("address", text(u, "address", ""));
        o.addProperty("status", num(u, "status", 1));
        o.addProperty("format_id", num(u, "format_id", 0));
        o.addProperty("qq_bind_flag", binding(null, u.get("user_name").getAsString()) != null ? 1 : 0);
        return o;
    }
}
