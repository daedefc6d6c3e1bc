/*
 * Stand-in for the app's REST backend: the endpoints other than the quote flows (accounts, password
 * reset, uploads, content, agents, favourites, ratings, notifications, invitations, applications,
 * push keys), answering from data.json and the state earlier requests left (server.md §2-§8, §13).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {
    private static final long RESET_LIFETIME = 24 * 60 * 60 * 1000L;
    private static final int[][] PICTURE_SIZES = {{100, 75}, {200, 150}, {295, 166}, {640, 360}};

    private final Backend b;
    private final Map<String, Set<String>> favVideos = new HashMap<>();      // user id -> videoIds
    private final Map<String, Set<String>> favAgents = new HashMap<>();      // user id -> agent ids
    private final Map<String, Map<String, Double>> ratings = new HashMap<>(); // user id -> videoId -> rating
    private final Map<String, List<JsonObject>> notes = new HashMap<>();     // user id -> notifications
    private final Map<String, Object[]> resets = new HashMap<>();            // reset token -> {user, expiry}
    private int noteIds;

    private Store(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        new Store(b).routes();
    }

    private void routes() {
        b.route("mmq-meta-data", r -> {
            JsonArray out = new JsonArray();
            JsonObject meta = b.data.getAsJsonObject("meta");
            if (r.param("meta_name") != null && meta.has(r.param("meta_name"))) out.add(meta.get(r.param("meta_name")));
            return Backend.wrap(out);
        });
        b.route("pre-avatar-upload", r -> upload(r, null));
        b.route("avatar-upload", r -> r.user == null ? Backend.invalid() : upload(r, r.user));
        b.route("register-user", this::register);
        b.route("login", r -> {
            JsonObject u = b.userByEmail(nonNull(r.param("username")).trim());
            if (u == null || !u.get("password").getAsString().equals(r.param("password")))
                return Backend.wrap(obj("type", "error", "apiToken", "", "message", "Incorrect email or password."));
            JsonObject a = account(u);
            a.addProperty("type", "success");
            return Backend.wrap(a);
        });
        b.route("reset-password", r -> {
            String email = nonNull(r.param("email")).trim();
            JsonObject u = b.userByEmail(email);
            if (u == null) return Backend.wrap(obj("message", "No account uses the email address " + email + "."));
            String token = newToken();
            resets.put(token, new Object[]{u, System.currentTimeMillis() + RESET_LIFETIME});
            b.lastReset.put(email.toLowerCase(), token);
            return Backend.wrap(obj("message", "A link to reset your password has been sent to " + email + "."));
        });
        b.route("validate-reset-password-token", r -> {
            JsonObject u = resetUser(r.param("token"));
            if (u == null) return Backend.wrap(obj("message", "This reset link has expired. Please request a new one."));
            return Backend.wrap(obj("message", "Please choose a new password.", "userId", u.get("id").getAsString()));
        });
        b.route("update-password-with-token", r -> {
            String token = r.param("token");
            JsonObject u = resetUser(token);
            if (u == null) return Backend.wrap(obj("code", "404", "message", "This reset link has expired. Please request a new one."));
            if (nonNull(r.param("password")).isEmpty()) return Backend.wrap(obj("code", "400", "message", "Please enter a new password."));
            resets.remove(token);
            u.addProperty("password", r.param("password"));
            u.addProperty("apiToken", token); // the app keeps the reset token as its API token
            u.addProperty("dateUpdated", now());
            return Backend.wrap(obj("code", "201", "message", "Your password has been changed."));
        });
        b.route("agent-pin-look-up", r -> {
            for (JsonElement e : b.data.getAsJsonArray("agents")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("pin").getAsString().equalsIgnoreCase(nonNull(r.param("pin")).trim())) {
                    JsonObject d = obj("code", "201", "message", "Agent found.");
                    d.add("agent", obj("id", s(a, "id"), "name", s(a, "agent_name"), "phone", s(a, "agent_phone"),
                            "email", s(a, "agent_email"), "agency", s(a, "agency_name"), "avatar", s(a, "agent_image")));
                    return Backend.wrap(d);
                }
            }
            return Backend.wrap(obj("code", "404", "message", "No agent has that pin."));
        });

        b.route("dashboard", r -> {
            if (unknown(r)) return Backend.invalid();
            JsonObject dash = b.data.getAsJsonObject("dashboard");
            JsonArray videos = new JsonArray();
            for (JsonObject v : videos()) if (v.has("featured") && v.get("featured").getAsBoolean()) videos.add(video(v, r.user, true));
            JsonObject d = new JsonObject();
            d.add("title", dash.get("title"));
            d.add("categories", b.data.get("categories"));
            d.add("videos", videos);
            d.add("dash_buttons", dash.get("buttons"));
            return Backend.wrap(d);
        });
        b.route("video-category", r -> {
            if (unknown(r)) return Backend.invalid();
            String type = nonNull(r.param("videoType"));
            JsonObject d = new JsonObject();
            for (JsonElement c : b.data.getAsJsonArray("categories"))
                if (s(c.getAsJsonObject(), "name").equals(type)) d.add("title", c.getAsJsonObject().get("title"));
            JsonArray out = new JsonArray();
            for (JsonObject v : videos()) if (s(v, "category").equals(type)) out.add(video(v, r.user, false));
            d.add("videos", out);
            return Backend.wrap(d);
        });
        b.route("video-search", r -> {
            boolean fav = "1".equals(r.param("favorite"));
            if (unknown(r) || fav && r.user == null) return Backend.invalid();
            JsonArray out = new JsonArray();
            for (JsonObject v : fav ? favouriteVideos(r.user) : videos())
                if (matches(r.param("term"), v, "name", "description")) out.add(video(v, r.user, false));
            return Backend.wrap(obj("videos", out));
        });
        b.route("update-user-video-rating", r -> {
            if (r.user == null) return Backend.invalid();
            String vid = nonNull(r.param("vimeoid"));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\d+(\\.\\d+)?").matcher(nonNull(r.param("rating")));
            if (videoById(vid) == null || !m.matches()) return Backend.wrap(obj("code", 404, "message", "No such video or rating."));
            ratings(r.user).put(vid, Math.max(0, Math.min(5, Double.parseDouble(m.group()))));
            return Backend.wrap(obj("code", 201, "message", "Rating saved."));
        });
        b.route("video-favorites", r -> {
            if (r.user == null) return Backend.invalid();
            String vid = nonNull(r.param("vimeoId"));
            if (videoById(vid) == null) return Backend.wrap(obj("code", 404, "message", "No such video."));
            return toggle(set(favVideos, r.user), vid);
        });
        b.route("get-favorites", r -> {
            if (r.user == null) return Backend.invalid();
            JsonArray out = new JsonArray();
            for (JsonObject v : favouriteVideos(r.user)) out.add(video(v, r.user, false));
            return Backend.wrap(obj("videos", out));
        });

        b.route("get-state-list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("states"))
                out.add(obj("state_abbr", s(e.getAsJsonObject(), "state_abbr"), "state_name", s(e.getAsJsonObject(), "state_name")));
            return Backend.wrap(out);
        });
        b.route("get-cities", r -> {
            for (JsonElement e : b.data.getAsJsonArray("states"))
                if (s(e.getAsJsonObject(), "state_abbr").equalsIgnoreCase(nonNull(r.param("state"))))
                    return Backend.wrap(e.getAsJsonObject().get("cities"));
            return Backend.wrap(new JsonArray());
        });
        b.route("all-agents-list", r -> {
            if (unknown(r)) return Backend.invalid();
            String state = nonNull(r.param("state")), city = nonNull(r.param("city"));
            JsonArray out = new JsonArray();
            for (JsonObject a : agents())
                if (s(a, "state").equalsIgnoreCase(state) && (city.isEmpty() || s(a, "city").equalsIgnoreCase(city))) out.add(agent(a, r.user));
            JsonObject top = new JsonObject();
            top.add(city.isEmpty() ? "Agents in " + state : "Agents near " + city + ", " + state, out);
            return top;
        });
        b.route("agent-search-revised", r -> agentSearch(r, false));
        b.route("agent-search", r -> agentSearch(r, "1".equals(r.param("favorite"))));
        b.route("incriment-agent-page-view", r -> {
            String id = nonNull(r.param("agent"));
            if (b.agentById(id) == null) return Backend.wrap(obj("code", 404, "message", "No such agent."));
            Integer views = b.pageViews.get(id);
            b.pageViews.put(id, views = views == null ? 1 : views + 1);
            return Backend.wrap(obj("code", 201, "views", views));
        });
        b.route("get-agent-chat-status", r -> {
            JsonObject a = b.agentById(nonNull(r.param("agent")));
            JsonArray out = new JsonArray();
            if (a != null) out.add(obj("chatEnabled", String.valueOf(a.get("chatEnabled").getAsBoolean())));
            return Backend.wrap(out);
        });
        b.route("agent-distance-locator", r -> {
            // the agents of the given city and state; the address is required but not used to rank them here
            if (nonNull(r.param("address")).trim().isEmpty()) return Backend.wrap(obj("code", 400, "message", "An address is required."));
            JsonArray out = new JsonArray();
            for (JsonObject a : agents())
                if (s(a, "state").equalsIgnoreCase(nonNull(r.param("state"))) && s(a, "city").equalsIgnoreCase(nonNull(r.param("city"))))
                    out.add(obj("id", s(a, "id"), "name", s(a, "agency_name"), "agency_email", s(a, "agent_email"), "suite", s(a, "suite"),
                            "address", s(a, "address"), "city", s(a, "city"), "zip", s(a, "zip"), "state", s(a, "state"),
                            "phone", s(a, "agency_phone"), "email", s(a, "agent_email"), "status", "active",
                            "agent_name", s(a, "agent_name"), "agent_image", s(a, "agent_image"), "order", String.valueOf(out.size() + 1)));
            return Backend.wrap(out);
        });
        b.route("app-connect-form-header", r -> {
            String key = nonNull(r.param("apiKey"));
            JsonObject u = b.user(key);
            if (u == null && !key.isEmpty() && !key.equals("0")) return Backend.invalid();
            String first = nonNull(r.param("first_name")).trim(), agentId = nonNull(r.param("agent"));
            if (first.isEmpty() || nonNull(r.param("last_name")).trim().isEmpty() || nonNull(r.param("email")).trim().isEmpty())
                return Backend.wrap(obj("message", "Please fill in your first name, last name and email."));
            JsonObject a = b.agentById(agentId);
            if (a == null && !agentId.isEmpty()) return Backend.wrap(obj("message", "That agent could not be found."));
            JsonObject app = obj("first_name", first, "last_name", r.param("last_name").trim(), "email", r.param("email").trim(),
                    "phone", r.param("phone"), "zip", r.param("zip"), "date_of_birth", r.param("date_of_birth"),
                    "agent", agentId, "user_id", u == null ? null : s(u, "id"), "date", now());
            b.applications.add(app);
            return Backend.wrap(obj("message", "Thank you, " + first + ". " + (a == null ? "An agent" : s(a, "agent_name")) + " will contact you soon."));
        });
        b.route("agent-favorites", r -> {
            if (r.user == null) return Backend.invalid();
            String id = nonNull(r.param("agentId"));
            if (b.agentById(id) == null) return Backend.wrap(obj("code", 404, "message", "No such agent."));
            return toggle(set(favAgents, r.user), id);
        });
        b.route("get-agent-favorites", r -> {
            if (r.user == null) return Backend.invalid();
            JsonArray out = new JsonArray();
            for (String id : set(favAgents, r.user)) out.add(agent(b.agentById(id), r.user));
            JsonObject top = new JsonObject();
            top.add("Favorite Agents", out);
            return top;
        });

        b.route("get-notifications", r -> r.user == null ? Backend.invalid() : notifications(r.user, null));
        b.route("notification-search", r -> r.user == null ? Backend.invalid() : notifications(r.user, r.param("term")));
        b.route("notification-status", r -> {
            if (r.user == null) return Backend.invalid();
            for (Iterator<JsonObject> it = notes(r.user).iterator(); it.hasNext(); ) {
                JsonObject n = it.next();
                if (!s(n, "id").equals(r.param("notification"))) continue;
                if ("delete".equals(r.param("status"))) it.remove();
                else if ("yes".equals(r.param("isRead")) || "no".equals(r.param("isRead"))) n.addProperty("isRead", r.param("isRead"));
                return Backend.wrap(obj("code", 201, "message", "Notification updated."));
            }
            return Backend.wrap(obj("code", 404, "message", "No such notification."));
        });

        b.route("update-user-information", r -> {
            JsonObject u = r.user;
            if (u == null) return Backend.invalid();
            String email = nonNull(r.param("email")).trim();
            JsonObject other = b.userByEmail(email);
            if (other != null && other != u) return Backend.wrap(obj("code", "409", "message", "That email address is already in use."));
            for (String k : new String[]{"firstName", "lastName", "phone", "zip", "pushEnabled"})
                if (r.param(k) != null) u.addProperty(k, r.param(k).trim());
            if (!email.isEmpty()) u.addProperty("email", email);
            if (!nonNull(r.param("password")).isEmpty()) u.addProperty("password", r.param("password"));
            u.addProperty("name", (s(u, "firstName") + " " + s(u, "lastName")).trim());
            u.addProperty("dateUpdated", now());
            return Backend.wrap(obj("code", "201", "message", "Your profile has been updated."));
        });
        b.route("get-user-information", r -> r.user == null ? Backend.invalid() : Backend.wrap(account(r.user)));
        b.route("invite-a-friend", r -> {
            if (r.user == null) return Backend.invalid();
            String email = nonNull(r.param("email")).trim();
            if (email.isEmpty()) return Backend.wrap(obj("message", "Please enter an email address."));
            b.invitations.add(obj("user_id", s(r.user, "id"), "email", email, "date", now()));
            return Backend.wrap(obj("message", "Your invitation has been sent to " + email + "."));
        });
        b.route("push-key", r -> {
            if (r.user == null) return Backend.invalid();
            String key = nonNull(r.param("key"));
            List<String> keys = b.pushKeys.get(s(r.user, "id"));
            if (keys == null) b.pushKeys.put(s(r.user, "id"), keys = new ArrayList<>());
            if (!key.isEmpty() && !keys.contains(key)) keys.add(key);
            return Backend.wrap(obj("code", 201, "message", "Push key saved."));
        });
        b.route("non-logged-in-push-notification-token", r -> {
            String token = nonNull(r.param("token"));
            if (token.isEmpty()) return Backend.wrap(obj("code", 400, "message", "A device token is required."));
            String id = b.anonymousTokens.get(token);
            if (id == null) b.anonymousTokens.put(token, id = "guest" + newToken().substring(0, 12));
            return Backend.wrap(obj("temporaryId", id));
        });
    }

    private Object register(Request r) {
        String email = nonNull(r.param("email")).trim(), pass = nonNull(r.param("password"));
        String agentId = r.param("agent_id");
        String error = email.isEmpty() || pass.isEmpty() ? "Please enter an email address and a password."
                : b.userByEmail(email) != null ? "An account with this email address already exists."
                : agentId != null && b.agentById(agentId) == null ? "The selected agent could not be found." : null;
        if (error != null) return Backend.wrap(obj("type", "Unsuccessful", "message", error));
        String id = String.valueOf(b.users.size() + 1), first = nonNull(r.param("first_name")).trim(), last = nonNull(r.param("last_name")).trim();
        JsonObject u = obj("id", id, "applozicId", "mmquser" + id, "firstName", first, "lastName", last, "name", (first + " " + last).trim(),
                "email", email, "password", pass, "zip", r.param("zip"), "avatar", r.param("image"),
                "pushEnabled", "yes".equals(r.param("pushEnabled")) ? "yes" : "no", "status", "active",
                "dateAdded", now(), "dateUpdated", now(), "apiToken", newToken(), "agent_id", agentId);
        b.users.add(u);
        for (JsonElement e : b.data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("id", String.valueOf(++noteIds));
            n.addProperty("isRead", "no");
            n.addProperty("datetime", now());
            notes(u).add(n);
        }
        JsonObject login = account(u);
        login.addProperty("type", "success");
        JsonObject d = obj("type", "Success", "message", "Welcome, " + (first.isEmpty() ? email : first) + "!");
        d.add("login", login);
        return Backend.wrap(d);
    }

    /** Stores the multipart "file" part; for a user it becomes the avatar. */
    private Object upload(Request r, JsonObject u) {
        String ct = nonNull(r.contentType);
        int bi = ct.indexOf("boundary=");
        if (bi >= 0) {
            String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
            byte[] body = r.body, delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int p = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (p >= 0) {
                int start = p + delim.length;                     // past "--boundary\r\n"
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (head.contains("name=\"file\"") && fn.find()) {
                    java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                    String url = b.storeFile(fn.group(1), type.find() ? type.group(1) : "application/octet-stream",
                            Arrays.copyOfRange(body, headEnd + 4, next));
                    if (u != null) {
                        u.addProperty("avatar", url);
                        u.addProperty("dateUpdated", now());
                    }
                    return Backend.wrap(obj("ObjectURL", url));
                }
                p = next + 2;
            }
        }
        return Backend.wrap(obj("code", 400, "message", "No file was uploaded."));
    }

    private Object agentSearch(Request r, boolean fav) {
        if (unknown(r) || fav && r.user == null) return Backend.invalid();
        JsonArray out = new JsonArray();
        List<JsonObject> pool = new ArrayList<>();
        if (fav) for (String id : set(favAgents, r.user)) pool.add(b.agentById(id));
        else pool = agents();
        for (JsonObject a : pool)
            if (matches(r.param("term"), a, "first", "last", "agent_name", "agency_name", "city", "state", "zip")) out.add(agent(a, r.user));
        JsonObject d = new JsonObject();
        d.add(fav ? "Favorite Agents" : "Search Results", out);
        return Backend.wrap(d);
    }

    private Object notifications(JsonObject u, String term) {
        JsonArray out = new JsonArray();
        for (JsonObject n : notes(u)) if (matches(term, n, "title", "content")) out.add(n);
        return Backend.wrap(out);
    }

    private JsonObject toggle(Set<String> set, String id) {
        boolean added = set.add(id);
        if (!added) set.remove(id);
        return Backend.wrap(obj("code", 201, "message", added ? "Added To Favorites" : "Removed From Favorites"));
    }

    private JsonObject video(JsonObject v, JsonObject u, boolean dashboard) {
        String vid = s(v, "videoId");
        JsonObject o = obj("id", s(v, "id"), "videoId", vid, "uri", "/videos/" + vid, "name", s(v, "name"), "description", s(v, "description"),
                "iframe", "<iframe src=\"https://player.vimeo.com/video/" + vid + "\" width=\"640\" height=\"360\" frameborder=\"0\"",
                "helpful_color", s(v, "helpful_color"));
        o.add("sort", v.get("sort"));
        o.add("duration", v.get("duration"));
        o.add("helpful", v.get("helpful"));
        Double mine = u == null ? null : ratings(u).get(vid);
        o.addProperty("starsrating", mine != null ? String.valueOf(mine) : s(v, "starsrating"));
        o.addProperty("isFavorite", u != null && set(favVideos, u).contains(vid));
        JsonArray pics = new JsonArray();
        for (int[] wh : PICTURE_SIZES) {
            String link = s(v, "picture") + "_" + wh[0] + "x" + wh[1];
            JsonObject p = obj("link", link + ".jpg", "link_with_play_button", link + "_play.jpg");
            p.addProperty("width", wh[0]);
            p.addProperty("height", wh[1]);
            pics.add(p);
        }
        o.add(dashboard ? "pictures" : "images", pics);
        return o;
    }

    private JsonObject agent(JsonObject a, JsonObject u) {
        JsonObject o = a.deepCopy();
        o.remove("pin");
        o.remove("chatEnabled");
        o.remove("testimonials");
        o.addProperty("isFavorite", u != null && set(favAgents, u).contains(s(a, "id")));
        JsonArray t = new JsonArray();
        for (JsonElement vid : a.getAsJsonArray("testimonials")) t.add(video(videoById(vid.getAsString()), u, false));
        o.add("agent_testimonials", t);
        return o;
    }

    private JsonObject account(JsonObject u) {
        JsonObject a = u.deepCopy();
        a.remove("password");
        return a;
    }

    private JsonObject resetUser(String token) {
        Object[] e = token == null ? null : resets.get(token);
        return e == null || (Long) e[1] < System.currentTimeMillis() ? null : (JsonObject) e[0];
    }

    private List<JsonObject> videos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("videos")) out.add(e.getAsJsonObject());
        out.sort((x, y) -> x.get("sort").getAsInt() - y.get("sort").getAsInt());
        return out;
    }

    private List<JsonObject> agents() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.data.getAsJsonArray("agents")) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject videoById(String vid) {
        for (JsonObject v : videos()) if (s(v, "videoId").equals(vid)) return v;
        return null;
    }

    private List<JsonObject> favouriteVideos(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (String vid : set(favVideos, u)) out.add(videoById(vid));
        return out;
    }

    private Set<String> set(Map<String, Set<String>> m, JsonObject u) {
        Set<String> s = m.get(s(u, "id"));
        if (s == null) m.put(s(u, "id"), s = new LinkedHashSet<>());
        return s;
    }

    private Map<String, Double> ratings(JsonObject u) {
        Map<String, Double> m = ratings.get(s(u, "id"));
        if (m == null) ratings.put(s(u, "id"), m = new HashMap<>());
        return m;
    }

    private List<JsonObject> notes(JsonObject u) {
        List<JsonObject> l = notes.get(s(u, "id"));
        if (l == null) notes.put(s(u, "id"), l = new ArrayList<>());
        return l;
    }

    /** A token in the path that names no user (as opposed to the anonymous "0" or ""). */
    private static boolean unknown(Request r) {
        return r.user == null && !r.token.isEmpty() && !r.token.equals("0");
    }

    private static boolean matches(String term, JsonObject o, String... keys) {
        String t = nonNull(term).trim().toLowerCase();
        for (String k : keys) if (s(o, k).toLowerCase().contains(t)) return true;
        return false;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Builds an object from key, value pairs (values: String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
