// Stand-in server endpoints for the start and the account jobs: log in, register, validation, forgot
// password, log out, the drawer's panel, social sign-in, and the start-up settings and catalogues.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountEndpoints {

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.]{6,20}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final ApiServer server;

    private AccountEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) {
        AccountEndpoints e = new AccountEndpoints(server);
        server.register("panel/login", e::login);
        server.register("home/register", e::register);
        server.register("ajax/validation/username", r -> validation(e.usernameError(r.param("username"))));
        server.register("ajax/validation/email", r -> validation(e.emailError(r.param("email"))));
        server.register("home/forgot", e::forgot);
        server.register("panel/logout", e::logout);
        server.register("panel", e::panel);
        server.register("socialconnect/callback/facebook", e::social);
        server.register("socialconnect/callback/google_sign_in", e::social);
        server.register("socialconnect/update_gender", AccountEndpoints::updateGender);
        server.register("android/social_platform_credentials", r -> server.config.getJSONObject("social_platform_credentials"));
        server.register("gift/list", e::gifts);
        server.register("userreport/config", r -> new JSONObject()
                .put("report_options", server.config.getJSONArray("report_options"))
                .put("report_options_videochat", server.config.getJSONArray("report_options_videochat")));
        server.register("android/experiment_group", AccountEndpoints::experimentGroup);
        server.register("android/adconfig", r -> server.config.getJSONObject("adconfig"));
        server.register("android/ad_sdk_options", r -> server.config.getJSONObject("ad_sdk_options"));
        server.register("android/get_devicesensor_config", r -> new JSONObject().put("config", server.config.getJSONObject("devicesensor_config")));
        server.register("android/register_gcm", r -> pushToken(r, r.param("reg_id")));
        server.register("android/unregister_gcm", r -> pushToken(r, null));
        server.register("home/event", AccountEndpoints::event);
        server.register("home/mark_install", e::markInstall);
    }

    /** GET: the login page's random key and reCAPTCHA settings; POST: log in. */
    private JSONObject login(Request r) throws Exception {
        if ("GET".equals(r.method)) {
            String siteKey = server.config.getString("recaptcha_site_key");
            JSONObject answer = new JSONObject().put("login_random_key", ApiServer.newKey())
                    .put("recaptcha_enabled", !siteKey.isEmpty()).put("session_id", session(r));
            return siteKey.isEmpty() ? answer : answer.put("recaptcha_site_key", siteKey);
        }
        User user = server.findUser(String.valueOf(r.param("username")));
        if (user == null || !user.password.equals(r.param("password"))) {
            return new JSONObject().put("login_error", true).put("flash", "Wrong username or password.");
        }
        return sessionValues(user, session(r));
    }

    /** GET: a random key and a free username for the hinted email; POST: create the user. */
    private JSONObject register(Request r) throws Exception {
        if ("GET".equals(r.method)) {
            String email = r.param("email_for_username");
            return new JSONObject().put("random_key", ApiServer.newKey()).put("session_id", session(r))
                    .put("suggestted_username_for_email", freeUsername(email == null ? "" : email.split("@")[0]));
        }
        boolean stepped = "v2".equals(r.param("version"));
        String username = stepped ? freeUsername(String.valueOf(r.param("namesurname"))) : String.valueOf(r.param("username"));
        String password = String.valueOf(r.param("password")), email = String.valueOf(r.param("email"));
        JSONObject result = new JSONObject(), answer = new JSONObject();
        String usernameError = usernameError(username);
        String passwordError = password.length() < 6 ? "Password must have at least 6 characters." : null;
        String emailError = emailError(email);
        String flash = null;
        for (String[] field : new String[][]{{"username", usernameError}, {"password", passwordError}, {"email", emailError}}) {
            if (field[1] != null) {
                result.put(field[0], new JSONArray().put(field[1]));
                answer.put("error_" + field[0], true);
                flash = flash == null ? field[1] : flash;
            }
        }
        if (flash != null) {
            return answer.put("result", result).put("flash", flash).put("random_key", ApiServer.newKey()).put("username", username);
        }
        User user = server.addUser(username, password, email, "1".equals(r.param("gender")) ? "1" : "0", String.valueOf(r.param("birth")));
        if (stepped) {
            user.namesurname = r.param("namesurname");
        }
        settle(user);
        return sessionValues(user, session(r)).put("registerDate", today());
    }

    private String usernameError(String username) {
        if (username == null || !USERNAME.matcher(username).matches()) {
            return "Username must have 6 to 20 letters, digits, '_' or '.'.";
        }
        return server.findUser(username) != null ? "This username is taken." : null;
    }

    private String emailError(String email) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            return "Please enter a valid email address.";
        }
        return server.findUserByEmail(email) != null ? "This email is already registered." : null;
    }

    private static JSONObject validation(String error) throws Exception {
        return error == null ? new JSONObject().put("result", 1) : new JSONObject().put("result", 0).put("flash", error);
    }

    /** A free username made from a name or an email's local part. */
    private String freeUsername(String base) {
        String name = base.toLowerCase(Locale.US).replaceAll("[^a-z0-9_.]", "");
        name = name.length() > 16 ? name.substring(0, 16) : name;
        while (name.length() < 6) {
            name += "_";
        }
        String candidate = name;
        for (int n = 1; server.findUser(candidate) != null; n++) {
            candidate = name + n;
        }
        return candidate;
    }

    private JSONObject forgot(Request r) throws Exception {
        User user = r.param("email") == null ? null : server.findUserByEmail(r.param("email"));
        if (user == null) {
            return new JSONObject().put("flash", "No account uses this email address.");
        }
        user.settings.put("passwordResetSent", String.valueOf(System.currentTimeMillis()));
        return new JSONObject().put("flash", "We sent a link to reset your password to " + user.email + ".");
    }

    /** Ends this session; the app keeps the fresh anonymous session id. */
    private JSONObject logout(Request r) throws Exception {
        if (r.user != null) {
            r.user.sessionIds.remove(r.query.get("ses_key"));
        }
        return new JSONObject().put("session_id", ApiServer.newKey());
    }

    /** The drawer's panel: own user, badge counts and the server's switches. */
    private JSONObject panel(Request r) throws Exception {
        User user = r.user;
        if (user == null) {
            return new JSONObject().put("login_error", true);
        }
        JSONObject answer = new JSONObject(server.config.getJSONObject("panel_switches").toString());
        int unread = 0;
        for (ApiServer.Message message : server.messages) {
            unread += message.to == user.id && !message.read ? 1 : 0;
        }
        int notifications = 0;
        for (JSONObject notification : user.notifications) {
            notifications += notification.optLong("time") > lastCheck(user, "notification") ? 1 : 0;
        }
        SettingsEndpoints.addToPanel(server, r, answer);
        return answer.put("user", new JSONObject().put("gender", Integer.parseInt(user.gender)))
                .put("user_email", user.email)
                .put("new_message_count", unread)
                .put("friendrequest_last_check_count", countAfter(user.friendRequests, lastCheck(user, "friendrequest")))
                .put("visit_last_check_count", countAfter(user.visits, lastCheck(user, "visit")))
                .put("new_notification_count", notifications)
                .put("suggestions_count", PeopleEndpoints.suggested(server, user).size());
    }

    private static long lastCheck(User user, String list) {
        Long time = user.lastChecks.get(list);
        return time == null ? 0 : time;
    }

    private static int countAfter(Map<Integer, Long> times, long after) {
        int count = 0;
        for (long time : times.values()) {
            count += time > after ? 1 : 0;
        }
        return count;
    }

    /**
     * Facebook (access_token) or Google (code) sign-in with a token this server issued: logs in the
     * user with its email or registers one; "verify" marks the logged-in user verified.
     */
    private JSONObject social(Request r) throws Exception {
        String platform = r.segments.get(r.segments.size() - 1);
        JSONObject identity = server.socialTokens.get(String.valueOf(r.param("facebook".equals(platform) ? "access_token" : "code")));
        if (identity == null) {
            return new JSONObject().put("success", false).put("flash", "The sign-in could not be verified.");
        }
        if ("verify".equals(r.param("verify_or_register"))) {
            if (r.user == null) {
                return new JSONObject().put("login_error", true);
            }
            r.user.settings.put("verified_" + platform, "1");
            return new JSONObject().put("success", true).put("flash", "Your account is verified.");
        }
        User user = server.findUserByEmail(identity.getString("email"));
        if (user != null) {
            return sessionValues(user, session(r)).put("success", true).put("login", true);
        }
        user = server.addUser(freeUsername(identity.getString("namesurname")), ApiServer.newKey(), identity.getString("email"), "0", "");
        user.namesurname = identity.getString("namesurname");
        settle(user);
        return sessionValues(user, session(r)).put("success", true).put("registerDate", today())
                .put("showGenderSelector", true);
    }

    /**
     * A new user's coins, and the country and city of the request's address: every request here comes
     * from 127.0.0.1, so seed.json's "request_address_place" stands in for looking the address up.
     */
    private void settle(User user) throws Exception {
        user.coins = server.config.getInt("new_user_coins");
        JSONObject place = server.config.getJSONObject("request_address_place");
        user.country = place.getString("country");
        user.settings.put("city", place.getString("city"));
    }

    /** The gender a new account picks after sign-up ("1" female, "0" male). */
    private static JSONObject updateGender(Request r) throws Exception {
        if (r.user == null) {
            return new JSONObject().put("login_error", true);
        }
        r.user.gender = "1".equals(r.param("gender")) ? "1" : "0";
        return new JSONObject().put("success", true);
    }

    /** The push token the app registers for its user (null: unregisters the given one). */
    private static JSONObject pushToken(Request r, String token) throws Exception {
        if (r.user == null) {
            return new JSONObject().put("login_error", true);
        }
        if (token == null) {
            r.user.settings.remove("reg_id", r.param("reg_id"));
        } else {
            r.user.settings.put("reg_id", token);
        }
        return new JSONObject().put("success", 1);
    }

    /** Analytics events the app reports: the last action is kept per user. */
    private static JSONObject event(Request r) throws Exception {
        if (r.user != null) {
            r.user.settings.put("last_event", r.param("action"));
        }
        return new JSONObject();
    }

    /** Keeps the install report (device, app version, referrers) and answers the session. */
    private JSONObject markInstall(Request r) throws Exception {
        JSONObject install = new JSONObject(r.form);
        server.installs.add(r.user == null ? install : install.put("user_id", r.user.id));
        return new JSONObject().put("session_id", session(r));
    }

    private JSONObject gifts(Request r) throws Exception {
        JSONObject answer = new JSONObject().put("gifts", server.config.getJSONArray("gifts"));
        return r.user == null ? answer : answer.put("totalUserCoins", r.user.coins);
    }

    private static JSONObject experimentGroup(Request r) throws Exception {
        if (r.user == null || r.param("experiment_group") == null) {
            return new JSONObject().put("success", false);
        }
        r.user.settings.put("experiment_group", r.param("experiment_group"));
        r.user.settings.put("key_experiment_dice", String.valueOf(r.param("key_experiment_dice")));
        return new JSONObject().put("success", true);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The request's session id, or a fresh one when it has none. */
    private static String session(Request r) {
        String session = r.query.get("ses_key");
        return session == null || session.isEmpty() ? ApiServer.newKey() : session;
    }

    /** What SessionSharedPreferencesManager.setSessionValues stores, plus gender (1 = female). */
    private JSONObject sessionValues(User user, String session) throws Exception {
        user.sessionIds.add(session);
        return new JSONObject().put("user_id", String.valueOf(user.id)).put("username", user.username)
                .put("password", user.password).put("session_id", session).put("namesurname", user.namesurname)
                .put("profile_photo_url", user.photoUrl).put("gender", Integer.parseInt(user.gender))
                .put("isSubscribed", "true".equals(user.settings.get("isSubscribed")))
                .put("isSubscribeAvailable", server.config.optBoolean("subscription_available"));
    }
}
