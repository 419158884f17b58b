// Stand-in for the app's backend HTTP API (the host behind VLCoreSDK.apiBaseUrl): a plain JDK HTTP
// server with in-memory state. It checks the request signature (request_information), resolves the
// session and hands the request to the endpoint registered for the longest matching path prefix.
package chat.meet.date.me.stubserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer implements HttpHandler {

    /** Answers one request; a null answer is a 404. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    public static class User {
        public final int id;
        public String username, password, email, gender, birth, namesurname, country = "", photoUrl = "";
        public int coins;
        public final Set<String> sessionIds = new HashSet<>();
        /** Pending friend requests (sender id -> ms) and visits (visitor id -> ms of the last visit). */
        public final Map<Integer, Long> friendRequests = new LinkedHashMap<>(), visits = new LinkedHashMap<>();
        /** Notifications, oldest first; each has "time" (ms). */
        public final List<JSONObject> notifications = new ArrayList<>();
        /** When the user last opened a list ("friendrequest", "visit", "notification"), ms. */
        public final Map<String, Long> lastChecks = new HashMap<>();
        /** Ids of the users this user blocked, in blocking order. */
        public final Set<Integer> blocked = new LinkedHashSet<>();
        /** Posts on the user's wall, oldest first. */
        public final List<JSONObject> wall = new ArrayList<>();
        /** Stored per-user values such as the experiment group. */
        public final Map<String, String> settings = new HashMap<>();
        /** Ids of this user's friends, of the users this user likes, and of suggestions already shown. */
        public final Set<Integer> friends = new LinkedHashSet<>(), liked = new LinkedHashSet<>(), seenSuggestions = new HashSet<>();

        User(int id, String username, String password, String email, String gender, String birth) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.email = email;
            this.gender = gender;
            this.birth = birth;
            this.namesurname = username;
        }
    }

    public static class Message {
        private static int lastId;
        public final int id = ++lastId;
        public final int from, to;
        public final String text;
        public final long time;
        public boolean read;
        /** A chat photo's address; null for text and stickers. */
        public String photoUrl;

        public Message(int from, int to, String text, long time) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = time;
        }
    }

    public static class Request {
        public String method;
        /** All path segments (empty ones dropped), and those after the endpoint's prefix. */
        public List<String> segments, rest;
        /** Query values decoded once; form values decoded twice (the app encodes them twice). */
        public final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        /** The session's user, or null when logged out. */
        public User user;
        /** The raw body and its Content-Type (a multipart body is not parsed into form). */
        public byte[] body;
        public String contentType;

        /** A form value, else a query value. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Endpoints of other services on this host: their requests carry no signature or session. */
    private final Map<String, Endpoint> unsignedEndpoints = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** Ids are never reused, also after a profile is deleted. */
    private int lastUserId;
    private HttpServer server;
    /** Settings and catalogues (gifts, report options, switches, ...) loaded from seed.json. */
    public JSONObject config = new JSONObject();
    public final List<Message> messages = new ArrayList<>();
    /** Social sign-in tokens this server issued: token -> {email, namesurname}. */
    public final Map<String, JSONObject> socialTokens = new HashMap<>();
    /** Ad statistics batches posted by the new ad SDK, oldest first. */
    public final List<JSONObject> adStats = new ArrayList<>();
    /** Store purchases the payment endpoint accepted (their data plus "user_id"), oldest first. */
    public final List<JSONObject> purchases = new ArrayList<>();
    /** Legacy ad statistics batches (android/nativeadstats), oldest first. */
    public final List<JSONObject> nativeAdStats = new ArrayList<>();
    /** Feedback users sent (user_id, kind, text), oldest first. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** Reports from video calls (reporter, userId, channelName, reason, photos: their count), oldest first. */
    public final List<JSONObject> videoChatReports = new ArrayList<>();
    /** Files served as they are (uploaded photos), by path without the leading "/". */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Photos, oldest first: id, user_id, username, file_name_350 (and other sizes), liked_by (ids of users), comments;
     * the photo stream's also reports (ids of users). */
    public final List<JSONObject> photos = new ArrayList<>();
    /** Install reports (home/mark_install values, with the user's "user_id" once logged in) and sensor session reports. */
    public final List<JSONObject> installs = new ArrayList<>(), sensorSessions = new ArrayList<>();
    /** The device FCM reaches (the app in this process, whose token FirebaseInstanceId holds); null: none. */
    public Context device;
    /** Push types by notification group: group_id is the index + 1 (0 for other types). */
    private static final List<String> PUSH_GROUPS = Arrays.asList("message", "profile_visit", "like_user", "like_photo",
            "friend_request", "friend_accept", "photo_command", "video_command", "wall_post", "mention", "reminder", "other");

    /** A server with seed.json's settings and users and every endpoint registered. */
    public static ApiServer createWithAllEndpoints() throws Exception {
        ApiServer server = new ApiServer();
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        server.config = new JSONObject(readBody(in));
        in.close();
        JSONArray users = server.config.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = server.addUser(u.getString("username"), u.getString("password"), u.getString("email"),
                    u.getString("gender"), u.getString("birth"));
            user.namesurname = u.getString("namesurname");
            user.country = u.getString("country");
            user.coins = u.optInt("coins");
        }
        AccountEndpoints.register(server);
        NewSdkAdEndpoints.register(server);
        ListEndpoints.register(server);
        PurchaseEndpoints.register(server);
        AdEndpoints.register(server);
        SettingsEndpoints.register(server);
        ProfileEndpoints.register(server);
        ChatEndpoints.register(server);
        DeviceEndpoints.register(server);
        CoreListEndpoints.register(server);
        VideoChatEndpoints.register(server);
        PeopleEndpoints.register(server);
        PhotoStreamEndpoints.register(server);
        return server;
    }

    /** Issues a social sign-in token (what the Facebook/Google sign-in would hand the app). */
    public synchronized String issueSocialToken(String email, String namesurname) throws Exception {
        String token = newKey();
        socialTokens.put(token, new JSONObject().put("email", email).put("namesurname", namesurname));
        return token;
    }

    /**
     * Pushes a data message to the user's registered token, when that is the device's and the user
     * has not turned notifications off: a notification of the type whose tap runs the action.
     */
    public synchronized void push(User to, String type, String text, String action, JSONObject params) throws Exception {
        String token = to.settings.get("reg_id");
        if (device == null || token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())
                || "0".equals(to.settings.get("notificationSetting"))) {
            return;
        }
        JSONObject button = new JSONObject().put("action", action).put("default", true).put("params", params);
        Map<String, String> data = new HashMap<>();
        data.put("user_id", String.valueOf(to.id));
        data.put("username", to.username);
        data.put("category", type);
        data.put("message", text);
        data.put("data", new JSONObject().put("text", text).put("type", type).put("group_id", PUSH_GROUPS.indexOf(type) + 1)
                .put("action_buttons", new JSONArray().put(button)).toString());
        FirebaseMessagingService.deliver(device, data);
    }

    /** A fresh random key (session ids, random keys, tokens). */
    public static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Registers an endpoint for a path prefix such as "panel/login" or "friend/confirm"; answers the one it replaces. */
    public synchronized Endpoint register(String pathPrefix, Endpoint endpoint) {
        return endpoints.put(pathPrefix, endpoint);
    }

    /** Registers an endpoint that takes unsigned requests (see unsignedEndpoints). */
    public synchronized void registerUnsigned(String pathPrefix, Endpoint endpoint) {
        unsignedEndpoints.put(pathPrefix, endpoint);
    }

    public synchronized User addUser(String username, String password, String email, String gender, String birth) {
        User user = new User(++lastUserId, username, password, email, gender, birth);
        users.put(user.id, user);
        return user;
    }

    /** A deleted profile: its user can no longer log in or be found. */
    public synchronized void removeUser(User user) {
        users.remove(user.id);
    }

    public synchronized User findUser(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User findUserByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User getUser(int id) {
        return users.get(id);
    }

    /** Listens on 127.0.0.1 at the given port (0 picks a free one). */
    public void start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        // Photos and gift pictures seeded before the server had an address get their full URLs now, served as placeholders.
        for (JSONObject photo : photos) {
            photo.put("file_name_350", placeholder(photo.getString("file_name_350")));
        }
        for (User user : users.values()) {
            user.photoUrl = url(user.photoUrl);
        }
        for (String list : new String[]{"gifts", "videochat_gifts"}) {
            for (int i = 0; i < config.getJSONArray(list).length(); i++) {
                JSONObject gift = config.getJSONArray(list).getJSONObject(i);
                gift.put("image", placeholder(gift.getString("image")));
            }
        }
    }

    /** Serves a plain grey square at path, unless an image is there; answers its full URL. */
    public synchronized String placeholder(String path) {
        if (!files.containsKey(path)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            files.put(path, out.toByteArray());
        }
        return url(path);
    }

    /** A path on this server as a full URL (a full URL as it is); before start, the path. */
    public String url(String path) {
        return server == null || path.isEmpty() || path.contains("://") ? path : getBaseUrl() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for VLCoreSDK.apiBaseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (this) {
            file = files.get(exchange.getRequestURI().getPath().substring(1));
        }
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
            return;
        }
        int status = 200;
        JSONObject answer;
        try {
            synchronized (this) {
                answer = dispatch(exchange);
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject();
            }
        } catch (SecurityException e) {
            status = 403;
            answer = new JSONObject();
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject dispatch(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // toString keeps the raw target; getPath would read "//friend/..." as a host
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        parse(q < 0 ? "" : target.substring(q + 1), request.query);
        request.body = readBytes(exchange.getRequestBody());
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (request.contentType == null || !request.contentType.startsWith("multipart/")) {
            parse(new String(request.body, "UTF-8"), request.form);
        }
        for (Map.Entry<String, Endpoint> e : unsignedEndpoints.entrySet()) {
            if (path.equals("/" + e.getKey()) || path.startsWith("/" + e.getKey() + "/")) {
                return e.getValue().handle(request);
            }
        }

        // Signed data: the target without the leading "/" and the trailing signature, then for
        // non-GET the sorted form values as the app encoded them once; no "/" at all.
        int sig = target.lastIndexOf("&request_information=");
        if (sig < 0) {
            throw new SecurityException();
        }
        StringBuilder data = new StringBuilder(target.substring(1, sig));
        if (!"GET".equals(request.method)) {
            for (Map.Entry<String, String> e : new TreeMap<>(request.form).entrySet()) {
                data.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        String userId = request.query.get("scr_u_id"), password = request.query.get("scr_u_pwd");
        boolean logged = userId != null && !userId.isEmpty() && password != null && !password.isEmpty();
        String ts = request.query.get("ts"), version = request.query.get("version");
        String key = logged ? "saltforpklogged" + userId + password + ts + version : "saltforpk" + ts + version;
        if (!hmac(key, data.toString().replace("/", "")).equals(target.substring(sig + "&request_information=".length()))) {
            throw new SecurityException();
        }
        for (Map.Entry<String, String> e : request.form.entrySet()) {
            e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
        }

        String session = request.query.get("ses_key");
        for (User user : users.values()) {
            if (logged ? userId.equals(String.valueOf(user.id)) && password.equals(user.password)
                    : session != null && user.sessionIds.contains(session)) {
                request.user = user;
            }
        }

        request.segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                request.segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        return route(request);
    }

    /** Answers a request of the user's other device (a second user in tests) as if it came signed. */
    public synchronized JSONObject handleAs(User user, String path, Map<String, String> params) throws Exception {
        Request request = new Request();
        request.method = "POST";
        request.user = user;
        request.form.putAll(params);
        request.segments = new ArrayList<>(java.util.Arrays.asList(path.split("/")));
        return route(request);
    }

    private JSONObject route(Request request) throws Exception {
        for (int n = request.segments.size(); n > 0; n--) {
            Endpoint endpoint = endpoints.get(join(request.segments.subList(0, n)));
            if (endpoint != null) {
                request.rest = request.segments.subList(n, request.segments.size());
                return endpoint.handle(request);
            }
        }
        // A prefix "*End" serves any one-segment path ending in "End".
        for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            if (e.getKey().startsWith("*") && request.segments.size() == 1 && request.segments.get(0).endsWith(e.getKey().substring(1))) {
                request.rest = new ArrayList<>();
                return e.getValue().handle(request);
            }
        }
        return null;
    }

    /** Adds the pairs of a query or form string, each value decoded once. */
    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String join(List<String> segments) {
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            sb.append(sb.length() == 0 ? "" : "/").append(segment);
        }
        return sb.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
