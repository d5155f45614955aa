/*
 * Stand-in for the cable operator's servers, which can't be had here. It listens on 127.0.0.1 at the
 * servers' ports: 13160 content, 12690 account, 12698 websocket, 7070 update, 80 images. Its data comes from
 * stubs/server/data.json; what the app writes it keeps in memory and answers from.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int CONTENT = 13160, ACCOUNT = 12690, UPDATE = 7070, IMAGES = 80;
    /** ret of an answer to an unknown or logged-out access token */
    public static final int TOKEN_ERROR = 9021;

    private static BackendServer running;

    final JsonObject data;
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final AtomicInteger nextId = new AtomicInteger(60000000);
    private final List<HttpServer> servers = new ArrayList<>();
    final ChatServer chat = new ChatServer();
    private final Map<Integer, Map<String, Function<Request, Object>>> routes = new HashMap<>();

    /** A logged-in device: whose token it is. */
    static class Session {
        final JsonObject user;
        final int deviceId;

        Session(JsonObject user, int deviceId) {
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    /** One request: its path, its query and form fields, its body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        Session session;

        Request(String path, String query, String body) {
            this.path = path;
            this.body = body;
            parse(query);
            if (body != null && !body.startsWith("{") && !body.startsWith("--")) {
                parse(body);
            }
        }

        private void parse(String s) {
            if (s == null) {
                return;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    params.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                }
            }
        }

        public String get(String key) {
            return params.get(key);
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The JSON body of a POST. */
        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    public BackendServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(user.get("user_name").getAsString(), user);
        }
        new AccountApi(this).register();
        new ContentApi(this).register();
        new UserApi(this).register();
        new LiveApi(this).register();
        new ListsApi(this).register();
        new VodApi(this).register();
        route(UPDATE, "/android/version.properties", r -> versionProperties());
        // The package path answers only a line of text holding the version fields, not an
        // installable package file.
        route(UPDATE, "/android/" + data.getAsJsonObject("update").get("file").getAsString(),
                r -> ("stand-in package " + versionProperties()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the stand-in once per JVM, with the data file of this checkout. A copy of this class
     * in another class loader (a test sandbox) hands the call to the one of the system loader.
     */
    public static synchronized void start() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (BackendServer.class.getClassLoader() != system) {
            try {
                system.loadClass(BackendServer.class.getName()).getMethod("start").invoke(null);
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (running == null) {
            // Another test run on this machine may hold the ports for a while: wait for it.
            for (int attempt = 0; running == null; attempt++) {
                BackendServer s = null;
                try {
                    s = new BackendServer(new File("stubs/server/data.json"));
                    s.listen();
                    running = s;
                } catch (BindException e) {
                    s.stop();
                    if (attempt == 600) {
                        throw new IllegalStateException("backend stand-in ports stay taken", e);
                    }
                    pause(1000);
                } catch (IOException e) {
                    throw new IllegalStateException("backend stand-in did not start", e);
                }
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void route(int port, String path, Function<Request, Object> handler) {
        routes.computeIfAbsent(port, p -> new HashMap<>()).put(path, handler);
    }

    /** Like route, but answers the token error unless the request has a known access token. */
    void secured(int port, String path, Function<Request, Object> handler) {
        route(port, path, r -> {
            r.session = sessions.get(String.valueOf(r.get("accesstoken")));
            if (r.session == null && r.body != null && r.body.startsWith("{")) {
                JsonElement t = r.json().get("accesstoken");
                r.session = t == null ? null : sessions.get(t.getAsString());
            }
            return r.session == null ? error(TOKEN_ERROR, "token invalid") : handler.apply(r);
        });
    }

    private void listen() throws IOException {
        for (int port : new int[] { CONTENT, ACCOUNT, UPDATE, IMAGES }) {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                if (port == IMAGES) {
                    continue; // a low port needs root; pictures then stay blank
                }
                throw e;
            }
            final Map<String, Function<Request, Object>> table = routes.getOrDefault(port, new HashMap<>());
            server.createContext("/", ex -> handle(ex, port, table));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
        chat.start();
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        try {
            chat.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex, int port, Map<String, Function<Request, Object>> table) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : null;
            Function<Request, Object> handler = table.get(path);
            int cut = path.indexOf('/', 1);
            if (handler == null && cut > 0) {
                handler = table.get(path.substring(0, cut + 1)); // a route "/dir/" serves every path under it
            }
            byte[] out;
            String type;
            if (handler != null) {
                Object answer = handler.apply(new Request(path, ex.getRequestURI().getRawQuery(), body));
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                    type = "application/octet-stream";
                } else {
                    out = (answer instanceof String ? (String) answer : new Gson().toJson(answer))
                            .getBytes(StandardCharsets.UTF_8);
                    type = answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
                }
            } else if (port == IMAGES || path.endsWith(".jpg") || path.endsWith(".png")) {
                out = picture(path);
                // Any path under port 80, or ending in .jpg or .png, gets generated PNG bytes
                // labelled image/png rather than a stored picture, so a .jpg path also receives
                // PNG data.
                type = "image/png";
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A picture for any image path: one solid colour taken from the path. */
    static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour comes only from the path's hash: masking with 0x7f7f7f keeps each channel in
        // 0..127, and OR with 0x404040 sets bit 6, so each channel ends in 64..127 and the same
        // path always gives the same colour.
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String versionProperties() {
        JsonObject u = data.getAsJsonObject("update");
        return "app.version.code=" + u.get("code").getAsInt() + "\napp.version.major=" + u.get("major").getAsString()
                + "\napp.version.minor=" + u.get("minor").getAsString() + "\napp.file=" + u.get("file").getAsString()
                + "\n";
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("ret_msg", "success");
        return o;
    }

    static JsonObject error(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("ret_msg", msg);
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The type id and every id under it in the type tree. */
    Set<Integer> typeSubtree(int label) {
        Set<Integer> ids = new HashSet<>();
        collect(data.getAsJsonArray("type_list"), label, false, ids);
        return ids;
    }

    private static void collect(JsonArray nodes, int label, boolean in, Set<Integer> ids) {
        for (JsonElement n : nodes) {
            JsonObject node = n.getAsJsonObject();
            boolean here = in || node.get("id").getAsInt() == label;
            if (here) {
                ids.add(node.get("id").getAsInt());
            }
            collect(node.getAsJsonArray("children"), label, here, ids);
        }
    }

    /** The given page (1-based) of a list, pagenum items a page. */
    static JsonArray page(JsonArray all, Request r) {
        int idx = Math.max(1, r.getInt("pageidx", 1)), num = Math.max(1, r.getInt("pagenum", all.size() == 0 ? 1 : all.size()));
        JsonArray out = new JsonArray();
        for (int i = (idx - 1) * num; i < Math.min(all.size(), idx * num); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1");
        Thread.currentThread().join();
    }
}
