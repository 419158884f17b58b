// Stand-in server endpoints for the settings and the screens the server can force: change email,
// username and password, delete profile, privacy, app and email notification and regional
// settings, the rate prompt's answer, the consents of the forced screens, and the forced keys and
// update fields the panel carries.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class SettingsEndpoints {

    /** Forced keys; a user whose setting of that name is "pending" gets the screen. */
    static final String[] FORCED_KEYS = {"force_terms", "force_mail", "force_rate", "captcha", "force_adconcent"};
    private static final String[] PRIVACY = {"privacy_pm", "privacy_wall", "privacy_comment", "privacy_photo", "privacy_friends", "privacy_requests"};
    private static final String[] APP_NOTIFICATIONS = {"message", "visitor", "other"};
    private static final String[] EMAIL_NOTIFICATIONS = {"friend_request", "message_sent", "written_on_wall", "visited_profile",
            "liked_profile", "commented_on_photo", "friend_accept", "other"};

    public static void register(ApiServer server) {
        server.register("profile/change_email", r -> r.user == null ? loginError() : changeEmail(server, r));
        server.register("mail/resend_confirmation", r -> r.user == null ? loginError() : resendConfirmation(r.user));
        server.register("profile/change_username", r -> r.user == null ? loginError() : changeUsername(server, r));
        server.register("profile/change_password", r -> r.user == null ? loginError() : changePassword(r));
        server.register("deleteprofile/dateme_request", r -> r.user == null ? loginError() : deleteProfile(server, r));
        server.register("profile/change_privacy", r -> r.user == null ? loginError() : privacy(r));
        server.register("profile/android_notifications", r -> r.user == null ? loginError()
                : new JSONObject().put("options", switches(r, APP_NOTIFICATIONS, "notification_")));
        server.register("profile/edit_notifications", r -> r.user == null ? loginError()
                : new JSONObject().put("valuedlist", switches(r, EMAIL_NOTIFICATIONS, "email_")));
        server.register("profile/change_regional_settings", r -> r.user == null ? loginError() : regional(server, r));
        server.register("android/rate_dialog_result", r -> r.user == null ? loginError() : rateResult(r));
        // msg/feedback belongs to the lists' endpoints; the rate prompt's low-star branch needs it
        server.register("msg/feedback", r -> r.user == null ? loginError() : feedback(server, r.user, "feedback", r.param("body")));
        server.register("home/gdpr_consent", r -> consent(server, r, "force_terms", "accepted"));
        server.register("home/marketing_mail_consent", r -> consent(server, r, "force_mail", r.param("marketing_mail_result")));
        server.register("home/adnetwork_consent", r -> consent(server, r, "force_adconcent", r.param("consent_result")));
    }

    private static JSONObject loginError() throws Exception {
        return new JSONObject().put("login_error", true);
    }

    /** GET: the address and whether it is confirmed; POST: a new, unconfirmed address. */
    private static JSONObject changeEmail(ApiServer server, Request r) throws Exception {
        if ("GET".equals(r.method)) {
            return new JSONObject().put("confirmed", !"0".equals(r.user.settings.get("email_confirmed")))
                    .put("user_email", r.user.email);
        }
        String email = String.valueOf(r.param("email")).trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new JSONObject().put("flash", "Please enter a valid email address.");
        }
        User other = server.findUserByEmail(email);
        if (other != null && other != r.user) {
            return new JSONObject().put("flash", "This email is already registered.");
        }
        r.user.email = email;
        r.user.settings.put("email_confirmed", "0");
        return resendConfirmation(r.user);
    }

    private static JSONObject resendConfirmation(User user) throws Exception {
        user.settings.put("confirmation_sent_to", user.email);
        return new JSONObject().put("flash", "We sent a confirmation link to " + user.email + ".");
    }

    /** GET: a flash when the user may not change it (once only); POST: the new name, if free. */
    private static JSONObject changeUsername(ApiServer server, Request r) throws Exception {
        if ("GET".equals(r.method)) {
            return r.user.settings.containsKey("username_changed")
                    ? new JSONObject().put("flash", "You can change your username only once.") : new JSONObject();
        }
        String username = String.valueOf(r.param("username"));
        String error = !username.matches("[A-Za-z0-9_.]{6,20}") ? "Username must have 6 to 20 letters, digits, '_' or '.'."
                : server.findUser(username) != null ? "This username is taken." : null;
        if (error != null) {
            return new JSONObject().put("success", 0).put("flash", error);
        }
        r.user.settings.put("username_changed", r.user.username);
        r.user.username = username;
        return new JSONObject().put("success", 1).put("flash", "Your username is now " + username + ".");
    }

    private static JSONObject changePassword(Request r) throws Exception {
        String password = String.valueOf(r.param("password"));
        String error = !r.user.password.equals(r.param("oldpassword")) ? "Your current password is wrong."
                : !password.equals(r.param("passwordagain")) ? "The new passwords do not match."
                : password.length() < 6 ? "Password must have at least 6 characters." : null;
        if (error != null) {
            return new JSONObject().put("success", 0).put("flash", error);
        }
        r.user.password = password;
        return new JSONObject().put("success", 1).put("flash", "Your password has been changed.");
    }

    /** GET: nothing stands in the way (no flash); POST: keeps the reasons and deletes the user. */
    private static JSONObject deleteProfile(ApiServer server, Request r) throws Exception {
        if ("GET".equals(r.method)) {
            return new JSONObject();
        }
        feedback(server, r.user, "delete_profile", r.param("selected") + "|" + r.param("reason"));
        server.removeUser(r.user);
        return new JSONObject().put("success", true).put("flash", "Your profile has been deleted.");
    }

    private static JSONObject privacy(Request r) throws Exception {
        User user = r.user;
        if (!"GET".equals(r.method)) {
            for (String key : PRIVACY) {
                user.settings.put(key, String.valueOf(Integer.parseInt(r.param(key))));
            }
            if (r.param("privacy_ads") != null) {
                user.settings.put("privacy_ads", "1".equals(r.param("privacy_ads")) ? "1" : "0");
            }
            return new JSONObject();
        }
        JSONObject values = new JSONObject();
        for (String key : PRIVACY) {
            // the app reads the messages value as "privacy"
            values.put("privacy_pm".equals(key) ? "privacy" : key, Integer.parseInt(setting(user, key, "0")));
        }
        return new JSONObject().put("userdata_array", values).put("privacy_ads", Integer.parseInt(setting(user, "privacy_ads", "1")));
    }

    /** POST stores each key's "on"/"off" under prefix + key; both answer the stored ones as 1/0 (default on). */
    private static JSONObject switches(Request r, String[] keys, String prefix) throws Exception {
        JSONObject values = new JSONObject();
        for (String key : keys) {
            if (!"GET".equals(r.method)) {
                r.user.settings.put(prefix + key, "on".equals(r.param(key)) ? "on" : "off");
            }
            values.put(key, "on".equals(setting(r.user, prefix + key, "on")) ? 1 : 0);
        }
        return values;
    }

    /** The countries of config "countries" and the cities of the user's one; POST moves the user. */
    private static JSONObject regional(ApiServer server, Request r) throws Exception {
        JSONObject countries = server.config.getJSONObject("countries");
        User user = r.user;
        if (!"GET".equals(r.method)) {
            String country = r.param("country");
            if (!countries.has(country)) {
                return new JSONObject().put("flash", "Unknown country.");
            }
            JSONArray cities = countries.getJSONArray(country);
            String city = r.param("city");
            user.settings.put("city", cities.getString(0));
            for (int i = 0; i < cities.length(); i++) {
                if (cities.getString(i).equals(city) && country.equals(user.country)) {
                    user.settings.put("city", city);
                }
            }
            user.country = country;
            return new JSONObject().put("success", 1);
        }
        JSONObject countryList = new JSONObject(), cityList = new JSONObject();
        for (Iterator<String> names = countries.keys(); names.hasNext(); ) {
            String name = names.next();
            countryList.put(name, name);
        }
        JSONArray cities = countries.optJSONArray(user.country);
        for (int i = 0; cities != null && i < cities.length(); i++) {
            cityList.put(cities.getString(i), cities.getString(i));
        }
        return new JSONObject().put("country_list", countryList).put("city_list", cityList).put("user_country", user.country)
                .put("user_city", setting(user, "city", cities == null ? "" : cities.getString(0)))
                .put("user_language", setting(user, "language", "en"));
    }

    /** The rate prompt's answer ends a forced rating. */
    private static JSONObject rateResult(Request r) throws Exception {
        r.user.settings.put("rate_result", r.param("result") + "/" + r.param("star"));
        r.user.settings.remove("force_rate");
        return new JSONObject();
    }

    private static JSONObject feedback(ApiServer server, User user, String kind, String text) throws Exception {
        server.feedback.add(new JSONObject().put("user_id", user.id).put("kind", kind).put("text", text));
        return new JSONObject().put("flash", "Thank you for your feedback.");
    }

    /**
     * Answers a forced screen with the token the panel handed out: the user's setting of that
     * key takes the result; terms accepted lead on to a pending marketing mail question.
     */
    private static JSONObject consent(ApiServer server, Request r, String key, String result) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        if (!"pending".equals(r.user.settings.get(key)) || !String.valueOf(r.param("token")).equals(r.user.settings.get(key + "_token"))) {
            return new JSONObject().put("success", false);
        }
        r.user.settings.put(key, String.valueOf(result));
        JSONObject answer = new JSONObject().put("success", true);
        return "force_terms".equals(key) ? addForcedKeys(server, r.user, answer, new String[]{"force_mail"}) : answer;
    }

    /** Puts the first pending forced screen of the user (config "forced_screens" plus its token) into answer. */
    static JSONObject addForcedKeys(ApiServer server, User user, JSONObject answer, String[] keys) throws Exception {
        for (String key : keys) {
            if ("pending".equals(user.settings.get(key))) {
                String token = user.settings.containsKey(key + "_token") ? user.settings.get(key + "_token") : ApiServer.newKey();
                user.settings.put(key + "_token", token);
                return answer.put(key, new JSONObject(server.config.getJSONObject("forced_screens").getJSONObject(key).toString())
                        .put("token", token));
            }
        }
        return answer;
    }

    /**
     * The panel's forced keys, and its update fields from config "update" for the app's version:
     * at or below hard_version_code "hard", at or below soft_version_code "soft".
     */
    static JSONObject addToPanel(ApiServer server, Request r, JSONObject answer) throws Exception {
        JSONObject update = server.config.getJSONObject("update");
        int version = Integer.parseInt(String.valueOf(r.param("appVersion")));
        String method = version <= update.getInt("hard_version_code") ? "hard" : version <= update.getInt("soft_version_code") ? "soft" : "none";
        answer.put("updateMethod", method).put("updateUrl", update.getString("url"))
                .put("forceUpdateVersionCode", update.getInt("hard".equals(method) ? "hard_version_code" : "soft_version_code"));
        return addForcedKeys(server, r.user, answer, FORCED_KEYS);
    }

    private static String setting(User user, String key, String fallback) {
        String value = user.settings.get(key);
        return value == null ? fallback : value;
    }
}
