/*
 * Stand-in for the app's REST backend ("https://mmq.api.example/mmq/", see server.md): a small
 * in-memory server on 127.0.0.1 (JDK HttpServer + Gson). Content comes from data.json; accounts,
 * favourites, ratings, notifications, uploads and the other per-user records live in this object
 * and start fresh with each start(). Store registers the account/content endpoints, Quotes the
 * quote flows.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    public interface Handler { Object handle(Request r) throws Exception; }

    public final JsonObject data;

    /** Recorded state tests may read. Users are the stored accounts (with "password"). */
    public final List<JsonObject> users = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** app-connect-form-header submissions: first_name, last_name, email, phone, zip, date_of_birth, agent, user_id. */
    public final List<JsonObject> applications = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** invite-a-friend: user_id, email, date. */
    public final List<JsonObject> invitations = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** push-key: user id -> device keys. */
    public final Map<String, List<String>> pushKeys = Collections.synchronizedMap(new HashMap<String, List<String>>());
    /** non-logged-in-push-notification-token: FCM token -> temporaryId. */
    public final Map<String, String> anonymousTokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** incriment-agent-page-view: agent id -> views. */
    public final Map<String, Integer> pageViews = Collections.synchronizedMap(new HashMap<String, Integer>());
    /** Requests answered, by route name. */
    public final Map<String, Integer> hits = Collections.synchronizedMap(new HashMap<String, Integer>());

    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, Object[]> files = new HashMap<>();   // path under the base -> {content type, bytes}
    final Map<String, String> lastReset = new HashMap<>(); // lower-case email -> last reset token issued
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    private Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static Backend start() throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.server.createContext("/mmq/", b::serve);
        Store.register(b);
        Quotes.register(b);
        b.server.start();
        return b;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mmq/";
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String name, Handler h) {
        routes.put(name, h);
    }

    /** The handler of the route, e.g. to put back after a test replaced it. */
    public Handler handler(String name) {
        return routes.get(name);
    }

    public JsonObject agentById(String id) {
        for (JsonElement a : data.getAsJsonArray("agents"))
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) return a.getAsJsonObject();
        return null;
    }

    public JsonObject user(String token) {
        if (token == null || token.isEmpty() || token.equals("0")) return null;
        synchronized (users) {
            for (JsonObject u : users) if (token.equals(u.get("apiToken").getAsString())) return u;
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        synchronized (users) {
            for (JsonObject u : users) if (u.get("email").getAsString().equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    /** The token in the last reset link "mailed" to this address, or null. */
    public String lastResetToken(String email) {
        return lastReset.get(email.toLowerCase());
    }

    /** Links the account to a company (center_of_influence; keys id, agencyName, agencyBio, agencyEmail, agencyPhone, agencyAvatar, address, city, state). */
    public void setCenterOfInfluence(String email, JsonObject coi) {
        userByEmail(email).add("center_of_influence", coi);
    }

    public static JsonObject wrap(Object data) {
        JsonObject o = new JsonObject();
        o.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    public static JsonObject invalid() {
        JsonObject d = new JsonObject();
        d.addProperty("code", 401);
        d.addProperty("type", "error");
        d.addProperty("message", "invalid api key");
        return wrap(d);
    }

    /** Keeps an uploaded file and returns the absolute URL it is served at. */
    String storeFile(String fileName, String type, byte[] bytes) {
        String name = fileName.substring(fileName.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String path;
        synchronized (files) {
            path = "uploads/" + (files.size() + 1) + "/" + name;
            files.put(path, new Object[]{type, bytes});
        }
        return baseUrl() + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String rest = ex.getRequestURI().getRawPath().substring("/mmq/".length());
            String[] seg = rest.split("/", -1);
            Object[] file;
            synchronized (files) { file = files.get(rest); }
            Handler h = routes.get(seg[0]);
            if (file != null && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, (String) file[0], (byte[]) file[1]);
            } else if (h != null && seg.length == 3 && seg[2].equals("data")) {
                Request r = new Request(this, seg[1], ex.getRequestURI().getRawQuery(),
                        readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
                hits.merge(seg[0], 1, Integer::sum);
                Object out = h.handle(r);
                String json = out == null ? "{}" : out instanceof JsonElement ? gson.toJson((JsonElement) out) : gson.toJson(out);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json; charset=utf-8", "{\"data\":{\"code\":404,\"message\":\"Not found\"}}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
