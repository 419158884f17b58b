// Stand-in server endpoints for the main list screens about people: meet new friends and its saved
// filter (with the country and city lists), the location, suggestions, friends and friend requests,
// visitors, profile likes, notifications, the message box and search in friends.
// seed.json's "user_details" add city, status and premium to the seed users.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Message;
import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PeopleEndpoints {

    private final ApiServer server;

    private PeopleEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) throws Exception {
        JSONObject details = server.config.getJSONObject("user_details");
        for (Iterator<String> names = details.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject d = details.getJSONObject(name);
            User user = server.findUser(name);
            user.settings.put("city", d.optString("city"));
            user.settings.put("status", d.optString("status"));
            user.settings.put("premium", d.optBoolean("premium") ? "1" : "0");
        }
        PeopleEndpoints e = new PeopleEndpoints(server);
        e.logged("profile/search_friends_options", e::searchOptions);
        e.logged("profile/search_friends", e::meetNewFriends);
        e.logged("android/get_city_list_new", r -> {
            JSONObject cities = new JSONObject();
            JSONArray list = server.config.getJSONObject("countries").optJSONArray(r.rest.isEmpty() ? "" : r.rest.get(0));
            for (int i = 0; list != null && i < list.length(); i++) {
                cities.put(list.getString(i), list.getString(i));
            }
            return cities;
        });
        e.logged("android/set_gps", r -> {
            r.user.settings.put("latitude", r.param("latitude"));
            r.user.settings.put("longitude", r.param("longitude"));
            return new JSONObject().put("success", true);
        });
        e.logged("friend/get_all_suggestions", e::suggestions);
        e.logged("friend/delete_suggestions", r -> {
            r.user.seenSuggestions.add(Integer.parseInt(r.param("suggested_id")));
            return new JSONObject().put("success", true);
        });
        e.logged("friend/add_request", r -> e.friendship(r, "add_request"));
        e.logged("friend/delete_request", r -> e.friendship(r, "delete_request"));
        e.logged("friend/confirm", r -> e.friendship(r, "confirm"));
        e.logged("friend/ignore", r -> e.friendship(r, "ignore"));
        e.logged("friend/del_friend", r -> e.friendship(r, "del_friend"));
        e.logged("friend/del_friends", e::deleteFriends);
        e.logged("friend/view_friends", e::friends);
        e.logged("friend/friend_request_view", e::friendRequests);
        e.logged("visitor/view_visitors", e::visitors);
        e.logged("like/like/user", r -> e.like(r, true));
        e.logged("like/dislike/user", r -> e.like(r, false));
        e.logged("like/profile_likes", e::profileLikes);
        e.logged("like/my_profile_likes", r -> e.page(r, new JSONObject(), "members", e.rows(r.user, new ArrayList<>(r.user.liked), false)));
        e.logged("news/notifications", e::notifications);
        e.logged("news/clear_notifications", r -> {
            r.user.notifications.clear();
            return new JSONObject().put("success", true);
        });
        e.logged("msg/page", e::messageBox);
        e.logged("msg/delete_multiple", e::deleteConversations);
        e.logged("profile/search", e::search);
    }

    /** Registers an endpoint that answers login_error without a session. */
    private void logged(String path, ApiServer.Endpoint endpoint) {
        server.register(path, r -> r.user == null ? new JSONObject().put("login_error", true) : endpoint.handle(r));
    }

    private User other(Request r, int index) {
        return r.rest.size() > index ? server.getUser(Integer.parseInt(r.rest.get(index))) : null;
    }

    private static int pageNumber(Request r) {
        return r.rest.isEmpty() ? 0 : Integer.parseInt(r.rest.get(r.rest.size() - 1));
    }

    /** Page p of rows into answer[key], with next_page when more follow. */
    private JSONObject page(Request r, JSONObject answer, String key, List<JSONObject> rows) throws Exception {
        int page = pageNumber(r), size = ListEndpoints.PAGE_SIZE;
        JSONArray items = new JSONArray();
        for (int i = page * size; i < rows.size() && i < (page + 1) * size; i++) {
            items.put(rows.get(i));
        }
        return answer.put(key, items).put("page_size", size).put("next_page", rows.size() > (page + 1) * size ? page + 1 : -1)
                .put("hiddenDialogJSON", server.config.getJSONObject("hidden_dialog"));
    }

    /** A user as the list rows read them, seen by me. */
    JSONObject row(User me, User user) throws Exception {
        String photo = user.photoUrl, city = user.settings.getOrDefault("city", "");
        int likes = 0;
        for (int id = 1; server.getUser(id) != null; id++) {
            likes += server.getUser(id).liked.contains(user.id) ? 1 : 0;
        }
        int friendship = me.friends.contains(user.id) ? 1 : me.friendRequests.containsKey(user.id) ? 2
                : user.friendRequests.containsKey(me.id) ? 3 : 0;
        return new JSONObject().put("id", String.valueOf(user.id)).put("username", user.username)
                .put("namesurname", user.namesurname).put("display_name", user.namesurname).put("age", age(user))
                .put("gender", user.gender).put("city", city).put("country", user.country)
                .put("location", city.isEmpty() || user.country.isEmpty() ? city + user.country : city + ", " + user.country).put("status", user.settings.get("status"))
                .put("photo_src_350_square", photo).put("photo_src_95", photo).put("photo_src_185", photo)
                .put("photo_src_350", photo).put("photo_count", PhotoStreamEndpoints.photosOf(server, user).size())
                .put("is_online", !user.sessionIds.isEmpty()).put("subscribed", "1".equals(user.settings.get("premium")))
                .put("liked", me.liked.contains(user.id) ? 1 : 0).put("like_count", likes)
                .put("friendship_check", friendship).put("friend_count", user.friends.size());
    }

    /** Rows of these users; past config "visible_list_rows", a viewer who isn't premium gets them hidden. */
    private List<JSONObject> rows(User me, List<Integer> ids, boolean hideForFree) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int id : ids) {
            boolean hidden = hideForFree && !"1".equals(me.settings.get("premium"))
                    && rows.size() >= server.config.getInt("visible_list_rows");
            rows.add(row(me, server.getUser(id)).put("hidden", hidden));
        }
        return rows;
    }

    private static int age(User user) {
        String[] birth = user.birth.split("-");
        if (birth.length != 3) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birth[2]);
        int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        int bornMonth = Integer.parseInt(birth[1]), bornDay = Integer.parseInt(birth[0]);
        return month < bornMonth || month == bornMonth && day < bornDay ? age - 1 : age;
    }

    /** Adds a notification for user about actor; view/viewParam/viewParam2 tell its target. */
    static void notify(ApiServer server, User user, User actor, String activity, String view, String viewParam, String viewParam2) throws Exception {
        if (user.id != actor.id) {
            user.notifications.add(new JSONObject().put("time", System.currentTimeMillis()).put("actor", actor.id)
                    .put("activity", activity).put("view", view).put("view_param", viewParam).put("view_param2", viewParam2));
        }
    }

    static String passedTime(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        return minutes < 1 ? "just now" : minutes < 60 ? minutes + " min" : minutes < 1440 ? minutes / 60 + " h" : minutes / 1440 + " d";
    }

    /** Others not blocked either way. */
    private List<User> others(User me) {
        List<User> others = new ArrayList<>();
        for (int id = 1; server.getUser(id) != null; id++) {
            User user = server.getUser(id);
            if (user != me && !me.blocked.contains(id) && !user.blocked.contains(me.id)) {
                others.add(user);
            }
        }
        return others;
    }

    /** The saved filter, else the defaults: any gender, own country, no other condition. */
    private JSONObject options(User me) throws Exception {
        Map<String, String> s = me.settings;
        return new JSONObject().put("gender", Integer.parseInt(s.getOrDefault("filter_gender", "-1")))
                .put("country", s.getOrDefault("filter_country", me.country)).put("city", s.getOrDefault("filter_city", ""))
                .put("near_my_age", s.getOrDefault("filter_near_my_age", "0")).put("nearby", s.getOrDefault("filter_nearby", "0"))
                .put("with_photo", s.getOrDefault("filter_with_photo", "0"));
    }

    private JSONObject searchOptions(Request r) throws Exception {
        if ("POST".equals(r.method)) {
            for (String key : new String[]{"gender", "country", "city", "near_my_age", "nearby", "with_photo"}) {
                r.user.settings.put("filter_" + key, r.param(key) == null ? "0" : r.param(key));
            }
            return new JSONObject().put("success", true);
        }
        JSONObject countries = new JSONObject();
        for (Iterator<String> names = server.config.getJSONObject("countries").keys(); names.hasNext(); ) {
            String name = names.next();
            countries.put(name, name);
        }
        return new JSONObject().put("options", options(r.user)).put("country_list", countries);
    }

    /** Others matching the saved filter (no saved filter: everyone); premium users also fill the strip. */
    private JSONObject meetNewFriends(Request r) throws Exception {
        User me = r.user;
        JSONObject o = options(me);
        boolean saved = me.settings.containsKey("filter_country");
        List<JSONObject> users = new ArrayList<>();
        JSONArray premium = new JSONArray();
        for (User user : others(me)) {
            boolean match = !saved || (o.getInt("gender") < 0 || String.valueOf(o.getInt("gender")).equals(user.gender))
                    && ("1".equals(o.getString("nearby")) ? PhotoStreamEndpoints.near(me, user, 100)
                    : user.country.equals(o.getString("country")) && (o.getString("city").isEmpty() || o.getString("city").equals(user.settings.get("city"))))
                    && (!"1".equals(o.getString("with_photo")) || !user.photoUrl.isEmpty())
                    && (!"1".equals(o.getString("near_my_age")) || Math.abs(age(user) - age(me)) <= 5);
            if (match) {
                users.add(row(me, user));
            }
            if ("1".equals(user.settings.get("premium"))) {
                premium.put(row(me, user));
            }
        }
        return page(r, new JSONObject().put("options", o).put("premium_list", premium), "users", users);
    }

    /** Others who are not friends and haven't been shown yet (the drawer's suggestions_count). */
    static List<User> suggested(ApiServer server, User me) {
        List<User> suggested = new ArrayList<>();
        for (User user : new PeopleEndpoints(server).others(me)) {
            if (!me.friends.contains(user.id) && !me.seenSuggestions.contains(user.id)) {
                suggested.add(user);
            }
        }
        return suggested;
    }

    private JSONObject suggestions(Request r) throws Exception {
        JSONArray suggestions = new JSONArray();
        for (User user : suggested(server, r.user)) {
            suggestions.put(row(r.user, user));
        }
        return new JSONObject().put("suggestions", suggestions).put("page_size", suggestions.length());
    }

    /** Friend requests and friendships between me and the user the path names. */
    private JSONObject friendship(Request r, String action) throws Exception {
        User me = r.user, other = other(r, 0);
        if (other == null) {
            return null;
        }
        String flash;
        switch (action) {
            case "add_request":
                if (other.blocked.contains(me.id)) {
                    return new JSONObject().put("privacy", false).put("flash", other.username + " doesn't take friend requests from you.");
                }
                other.friendRequests.put(me.id, System.currentTimeMillis());
                server.push(other, "friend_request", me.namesurname + " wants to be your friend.", "go_to_friend_request", new JSONObject());
                flash = "Friend request sent to " + other.username + ".";
                break;
            case "delete_request":
                other.friendRequests.remove(me.id);
                flash = "Friend request cancelled.";
                break;
            case "confirm":
                if (me.friendRequests.remove(other.id) == null) {
                    return new JSONObject().put("success", 0).put("flash", "There is no friend request from " + other.username + ".");
                }
                me.friends.add(other.id);
                other.friends.add(me.id);
                notify(server, other, me, "accepted your friend request.", "profile", me.username, String.valueOf(me.id));
                flash = "You and " + other.username + " are friends now.";
                break;
            case "ignore":
                me.friendRequests.remove(other.id);
                flash = "Friend request declined.";
                break;
            default:
                me.friends.remove(other.id);
                other.friends.remove(me.id);
                flash = other.username + " is no longer your friend.";
        }
        return new JSONObject().put("success", 1).put("flash", flash);
    }

    private JSONObject deleteFriends(Request r) throws Exception {
        JSONArray ids = new JSONArray(r.param("user_ids"));
        for (int i = 0; i < ids.length(); i++) {
            User other = server.getUser(ids.getInt(i));
            r.user.friends.remove(other.id);
            other.friends.remove(r.user.id);
        }
        return new JSONObject().put("success", true).put("flash", ids.length() + " friends deleted.");
    }

    private JSONObject friends(Request r) throws Exception {
        User user = server.findUser(r.rest.isEmpty() ? "" : r.rest.get(0));
        if (user == null) {
            return null;
        }
        return page(r, new JSONObject().put("privacy", true).put("friend_request_count", user == r.user ? user.friendRequests.size() : 0),
                "friends", rows(r.user, new ArrayList<>(user.friends), false));
    }

    /** Incoming requests, newest first; opening the list marks them seen. */
    private JSONObject friendRequests(Request r) throws Exception {
        List<Integer> ids = new ArrayList<>(r.user.friendRequests.keySet());
        Collections.reverse(ids);
        r.user.lastChecks.put("friendrequest", System.currentTimeMillis());
        return page(r, new JSONObject(), "friend_requests", rows(r.user, ids, false));
    }

    /** My visitors, newest first (clear=yes forgets them); rows are new since the last look. */
    private JSONObject visitors(Request r) throws Exception {
        User me = r.user;
        if ("yes".equals(r.param("clear"))) {
            me.visits.clear();
            return new JSONObject().put("success", true);
        }
        List<Map.Entry<Integer, Long>> visits = new ArrayList<>(me.visits.entrySet());
        visits.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Long> visit : visits) {
            ids.add(visit.getKey());
        }
        List<JSONObject> rows = rows(me, ids, true);
        Long lastCheck = me.lastChecks.get("visit");
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("visit_count", 1).put("is_new", lastCheck == null || visits.get(i).getValue() > lastCheck);
        }
        me.lastChecks.put("visit", System.currentTimeMillis());
        return page(r, new JSONObject(), "visitors", rows);
    }

    private JSONObject like(Request r, boolean like) throws Exception {
        User other = other(r, 0);
        if (other == null) {
            return null;
        }
        if (like && r.user.liked.add(other.id)) {
            notify(server, other, r.user, "likes you.", "profile", r.user.username, String.valueOf(r.user.id));
            server.push(other, "like_user", r.user.namesurname + " likes you.", "go_to_profile", new JSONObject()
                    .put("user_id", String.valueOf(r.user.id)).put("username", r.user.username));
        } else if (!like) {
            r.user.liked.remove(other.id);
        }
        return new JSONObject().put("success", 1).put("flash", (like ? "You like " : "You no longer like ") + other.username + ".");
    }

    /** Who likes the user the path names. */
    private JSONObject profileLikes(Request r) throws Exception {
        User user = other(r, 0);
        List<Integer> ids = new ArrayList<>();
        for (User other : others(user)) {
            if (other.liked.contains(user.id)) {
                ids.add(other.id);
            }
        }
        return page(r, new JSONObject(), "members", rows(r.user, ids, user == r.user));
    }

    /** Notifications, newest first; those since the last look are counted unread, and looking now marks them read. */
    private JSONObject notifications(Request r) throws Exception {
        User me = r.user;
        Long lastCheck = me.lastChecks.get("notification");
        JSONArray rows = new JSONArray();
        int unread = 0;
        for (int i = me.notifications.size() - 1; i >= 0; i--) {
            JSONObject n = me.notifications.get(i);
            User actor = server.getUser(n.getInt("actor"));
            unread += lastCheck == null || n.getLong("time") > lastCheck ? 1 : 0;
            rows.put(new JSONObject().put("user_id", String.valueOf(actor.id)).put("username", actor.username)
                    .put("display_name", actor.namesurname).put("user_photo", actor.photoUrl)
                    .put("passed_time", passedTime(n.getLong("time"))).put("activity", actor.username + " " + n.getString("activity"))
                    .put("is_online", !actor.sessionIds.isEmpty()).put("hidden", false).put("view", n.getString("view"))
                    .put("view_param", n.getString("view_param")).put("view_param2", n.optString("view_param2")));
        }
        me.lastChecks.put("notification", System.currentTimeMillis());
        return new JSONObject().put("notifications", rows).put("unread_count", unread).put("page_size", rows.length())
                .put("hiddenDialogJSON", server.config.getJSONObject("hidden_dialog"));
    }

    /**
     * Conversations of the path's user, newest first, one per other user; mode 0 all, 1 those with
     * an unread message to me, 2 active: the other user is online.
     */
    private JSONObject messageBox(Request r) throws Exception {
        User me = r.user;
        int mode = r.rest.size() > 1 ? Integer.parseInt(r.rest.get(1)) : 0;
        Map<Integer, Message> last = new LinkedHashMap<>();
        Map<Integer, Boolean> read = new LinkedHashMap<>();
        for (Message m : server.messages) {
            int other = m.from == me.id ? m.to : m.from;
            if (m.from == me.id || m.to == me.id) {
                last.put(other, m);
                read.put(other, read.getOrDefault(other, true) && (m.to != me.id || m.read));
            }
        }
        List<Map.Entry<Integer, Message>> conversations = new ArrayList<>(last.entrySet());
        conversations.sort((a, b) -> Long.compare(b.getValue().time, a.getValue().time));
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Message> e : conversations) {
            User other = server.getUser(e.getKey());
            boolean online = !other.sessionIds.isEmpty();
            if (mode == 0 || mode == 1 && !read.get(other.id) || mode == 2 && online) {
                rows.add(new JSONObject().put("id", ChatEndpoints.conversationId(me.id, other.id)).put("users", new JSONArray().put(String.valueOf(other.id)))
                        .put("con_user0_username", other.username).put("con_user0_photo_link", other.photoUrl)
                        .put("passed_time", passedTime(e.getValue().time)).put("last_message", e.getValue().text)
                        .put("read", read.get(other.id)).put("con_user0_online", online));
            }
        }
        return page(r, new JSONObject(), "conversations", rows);
    }

    private JSONObject deleteConversations(Request r) throws Exception {
        JSONArray ids = new JSONArray(r.param("deleteIds"));
        List<Long> deleted = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            deleted.add(ids.getLong(i));
        }
        server.messages.removeIf(m -> (m.from == r.user.id || m.to == r.user.id) && deleted.contains(ChatEndpoints.conversationId(m.from, m.to)));
        return new JSONObject().put("success", true).put("flash", ids.length() + " conversations deleted.");
    }

    /** My friends whose username or name holds the query; later pages reuse the query of page 0. */
    private JSONObject search(Request r) throws Exception {
        if ("POST".equals(r.method)) {
            r.user.settings.put("search_str", r.param("search_str"));
        }
        String query = r.user.settings.getOrDefault("search_str", "").toLowerCase(Locale.ROOT);
        List<Integer> ids = new ArrayList<>();
        for (int id : r.user.friends) {
            User friend = server.getUser(id);
            if (friend.username.toLowerCase(Locale.ROOT).contains(query) || friend.namesurname.toLowerCase(Locale.ROOT).contains(query)) {
                ids.add(id);
            }
        }
        return page(r, new JSONObject(), "users", rows(r.user, ids, false));
    }
}
