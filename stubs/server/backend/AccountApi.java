/*
 * The account server of the backend stand-in (port 12690): names, registration, login, logout,
 * the home's online devices.
 */
package backend;

import static backend.BackendServer.ACCOUNT;
import static backend.BackendServer.error;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the account routes on the shared BackendServer: name checks, registration, password
 * and third-party login, logout, and the list of a home's online devices. Users are kept in
 * s.users by user name and open sessions in s.sessions by access token; the other APIs find the
 * caller through that session. Both kinds of login end in login(), which opens the session and
 * gives each pair of user and device number a device id that stays the same across logins. A
 * forced login then ends the user's sessions on other device ids and tells those devices over the
 * chat websocket.
 */
class AccountApi {
    /**
     * Codes answered through error(); a wrong password (9041) is told apart from an unknown
     * account (9002).
     */
    static final int WRONG_PASSWORD = 9041, NO_SUCH_USER = 9002, NOT_BOUND = 9226, THIRD_PARTY_REFUSED = 9201;
    /** websocket message to a device whose user logged in on another device of its kind */
    static final int LOGGED_IN_ELSEWHERE = 99903;

    private final BackendServer s;
    /**
     * Device ids by "user_id/deviceno". The first login of a user on a device number draws a new
     * id from s.nextId, and later logins reuse it.
     */
    private final Map<String, Integer> devices = new ConcurrentHashMap<>();

    AccountApi(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.route(ACCOUNT, "/account/user/name_is_uniqueness", r -> {
            JsonObject o = ok();
            // ret 1 when the name is registered, 0 when free; String.valueOf turns a missing name
            // into "null", which is looked up like any other name.
            o.addProperty("ret", s.users.containsKey(String.valueOf(r.get("username"))) ? 1 : 0);
            return o;
        });
        s.route(ACCOUNT, "/account/user/register", r -> {
            String name = r.get("username");
            // Both user name and password are needed (9001); a name already registered answers
            // error 1.
            if (name == null || r.get("pwd") == null) {
                return error(9001, "missing parameter");
            }
            if (s.users.containsKey(name)) {
                return error(1, "name taken");
            }
            JsonObject u = new JsonObject();
            // User ids come from the same counter as device ids. home_id equals user_id, so every
            // registered user is the super user of a home of its own.
            int id = s.nextId.incrementAndGet();
            u.addProperty("user_name", name);
            u.addProperty("nick_name", name);
            u.addProperty("pwd", r.get("pwd"));
            u.addProperty("user_id", id);
            u.addProperty("home_id", id);
            u.addProperty("is_super_user", 1);
            // iconid picks the avatar picture and is 0 when absent; e.g. iconid 3 ends in
            // role/user3.jpg.
            u.addProperty("icon", "http://static.example/sys_img/role/user" + r.getInt("iconid", 0) + ".jpg");
            s.users.put(name, u);
            return ok();
        });
        s.route(ACCOUNT, "/account/login", r -> {
            JsonObject u = s.users.get(String.valueOf(r.get("account")));
            if (u == null) {
                return error(NO_SUCH_USER, "no such user");
            }
            // The password is compared exactly as it was sent at registration.
            if (!u.get("pwd").getAsString().equals(r.get("pwd"))) {
                return error(WRONG_PASSWORD, "wrong password");
            }
            JsonObject answer = login(u, String.valueOf(r.get("deviceno")));
            // The new session is opened first, and its device id is passed on so that
            // logoutElsewhere keeps it.
            if ("1".equals(r.get("isforce"))) {
                logoutElsewhere(u, answer.get("device_id").getAsInt());
            }
            return answer;
        });
        s.route(ACCOUNT, "/account/thirdparty_access", r -> {
            // Accepted only when data.thirdparty holds a binding with this openid and the same
            // access token. The login is then made as the bound user name. An unknown openid
            // answers 9226, and a token that does not match answers 9201.
            for (JsonElement t : s.data.getAsJsonArray("thirdparty")) {
                JsonObject bind = t.getAsJsonObject();
                if (bind.get("openid").getAsString().equals(r.get("openid"))) {
                    if (!bind.get("access_token").getAsString().equals(r.get("accesstoken"))) {
                        return error(THIRD_PARTY_REFUSED, "third-party token invalid");
                    }
                    return login(s.users.get(bind.get("user_name").getAsString()), String.valueOf(r.get("deviceno")));
                }
            }
            return error(NOT_BOUND, "not bound");
        });
        s.secured(ACCOUNT, "/account/device/get_list", r -> {
            String home = String.valueOf(r.get("homeid"));
            JsonArray list = new JsonArray();
            // One entry per open session of a user of this home, with device_type 3, so a device
            // holding two sessions is listed twice. The home's boxes from data.boxes follow as
            // stored.
            for (BackendServer.Session d : s.sessions.values()) {
                if (d.user.get("home_id").getAsString().equals(home)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", d.user.get("user_id").getAsLong());
                    o.addProperty("device_type", 3);
                    o.addProperty("device_id", String.valueOf(d.deviceId));
                    o.addProperty("user_name", d.user.get("user_name").getAsString());
                    list.add(o);
                }
            }
            for (JsonElement b : s.data.getAsJsonArray("boxes")) {
                if (b.getAsJsonObject().get("home_id").getAsString().equals(home)) {
                    list.add(b);
                }
            }
            JsonObject o = ok();
            o.add("list", list);
            return o;
        });
        s.route(ACCOUNT, "/account/logout", r -> {
            // Ends only the session of the given token; the user's other sessions stay open.
            BackendServer.Session gone = s.sessions.remove(String.valueOf(r.get("accesstoken")));
            return gone == null ? error(BackendServer.TOKEN_ERROR, "token invalid") : ok();
        });
    }

    /**
     * A forced login ends the user's sessions on the other devices of its kind (phones), and the
     * websocket tells each of those devices so (message 99903, logged in elsewhere).
     */
    private void logoutElsewhere(JsonObject u, int deviceId) {
        // Removes every session of this user except those on deviceId, which include the one just
        // opened. Users are compared by identity, as sessions hold the very object login() got
        // from s.users. Each ended device is told over the chat websocket as its session goes.
        s.sessions.entrySet().removeIf(e -> {
            BackendServer.Session d = e.getValue();
            if (d.user != u || d.deviceId == deviceId) {
                return false;
            }
            s.chat.tell(d.deviceId, LOGGED_IN_ELSEWHERE, u.get("user_id").getAsLong());
            return true;
        });
    }

    /** Opens a session for the user on the device and answers with the login fields. */
    JsonObject login(JsonObject u, String deviceno) {
        // E.g. user_id 5 on device number "abc" uses key "5/abc". The first time, the counter goes
        // from 7 to 8 and device_id is 8. Every later login of that pair gets 8 again.
        int deviceId = devices.computeIfAbsent(u.get("user_id").getAsString() + "/" + deviceno,
                k -> s.nextId.incrementAndGet());
        // A random UUID without its dashes, 32 hex characters. Each login, even on the same
        // device, opens a new session with a new token.
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, new BackendServer.Session(u, deviceId));
        JsonObject o = ok();
        o.addProperty("user_name", u.get("user_name").getAsString());
        o.addProperty("nick_name", u.get("nick_name").getAsString());
        JsonObject icon = new JsonObject();
        icon.addProperty("140x140", u.get("icon").getAsString());
        o.add("icon_url", icon);
        o.addProperty("user_id", u.get("user_id").getAsLong());
        o.addProperty("home_id", u.get("home_id").getAsInt());
        o.addProperty("device_id", deviceId);
        o.addProperty("access_token", token);
        o.addProperty("is_super_user", u.get("is_super_user").getAsInt());
        return o;
    }
}
