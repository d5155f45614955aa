/*
 * The websocket of the backend stand-in (port 12698, /chat), playing the set-top box in the plainest
 * way: it acknowledges a login, keeps what a phone pushes to the box, answers a pull with what it last
 * got pushed (playstatus 0 when nothing was), keeps the last remote key, and passes server notices
 * (such as "logged in elsewhere") to the phones.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatServer extends WebSocketServer {
    public static final int PORT = 12698;
    static final int LOGIN = 10001, LOGIN_ACK = 1002, PULL = 10101, PUSH = 10102, KEY = 10103, PULL_REPLY = 10151;

    /** What each box last got pushed, by its device id. */
    final Map<String, JsonObject> pushed = new ConcurrentHashMap<>();
    /** The last remote key each box got. */
    final Map<String, Integer> keys = new ConcurrentHashMap<>();
    /** The connection of each phone that logged in, by its device id. */
    final Map<String, WebSocket> phones = new ConcurrentHashMap<>();

    ChatServer() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.length() < 4) {
            return;
        }
        String head = message.substring(0, 3);
        JsonObject body = JsonParser.parseString(message.substring(4)).getAsJsonObject();
        int action = body.has("actiontype") ? body.get("actiontype").getAsInt() : 0;
        if ("f00".equals(head) && action == LOGIN) {
            phones.put(body.get("deviceid").getAsString(), conn);
            JsonObject ack = new JsonObject();
            ack.addProperty("message_type", LOGIN_ACK);
            ack.addProperty("ret", 0);
            conn.send("f00|" + ack);
        } else if ("f02".equals(head)) {
            String box = body.get("dstdeviceid").getAsString();
            if (action == PUSH) {
                pushed.put(box, body);
            } else if (action == KEY) {
                keys.put(box, body.get("keyvalue").getAsInt());
            } else if (action == PULL) {
                JsonObject last = pushed.get(box);
                JsonObject reply = new JsonObject();
                reply.addProperty("actiontype", PULL_REPLY);
                reply.addProperty("playstatus", last == null ? 0 : last.get("playstatus").getAsInt());
                reply.add("parameter", last == null ? oneEmpty() : last.getAsJsonArray("parameter"));
                conn.send("f02|" + reply);
            }
        }
    }

    /** Sends a server notice (f00 message_type) about the user to the phone with that device id. */
    void tell(int deviceId, int messageType, long userId) {
        WebSocket conn = phones.get(String.valueOf(deviceId));
        if (conn != null && conn.isOpen()) {
            JsonObject notice = new JsonObject();
            notice.addProperty("message_type", messageType);
            notice.addProperty("userid", userId);
            conn.send("f00|" + notice);
        }
    }

    private static JsonArray oneEmpty() {
        JsonArray a = new JsonArray();
        a.add(new JsonObject());
        return a;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
