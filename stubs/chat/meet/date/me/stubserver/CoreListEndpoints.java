// Stand-in server endpoints for the core library's lists that no screen of the app shows: the news
// feed (news/all), a user's wall (wall/view), trending photos (popularphotos) and the photos the
// user liked (like/my_photo_likes). Pages hold ListEndpoints.PAGE_SIZE items, newest first.
package chat.meet.date.me.stubserver;

import static chat.meet.date.me.stubserver.ListEndpoints.PAGE_SIZE;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CoreListEndpoints {

    public static void register(ApiServer server) {
        server.register("news/all", r -> r.user == null ? loginError() : page("actions", r.user.notifications, r));
        server.register("wall/view", r -> {
            User owner = r.rest.size() == 2 ? server.getUser(Integer.parseInt(r.rest.get(0))) : null;
            return owner == null ? null : page("wall_items", owner.wall, r);
        });
        server.register("popularphotos", r -> r.user == null ? loginError() : trending(server, r.user));
        server.register("like/my_photo_likes", r -> r.user == null ? loginError() : page("photos", likedBy(server, r.user), r));
    }

    private static JSONObject loginError() throws Exception {
        return new JSONObject().put("login_error", true);
    }

    /** Page p (the path's last segment) of items kept oldest first, with next_page (-1: none) and page_size. */
    static JSONObject page(String key, List<JSONObject> items, Request r) throws Exception {
        int page = r.rest.isEmpty() ? 0 : Integer.parseInt(r.rest.get(r.rest.size() - 1));
        JSONArray rows = new JSONArray();
        for (int i = page * PAGE_SIZE; i < items.size() && i < (page + 1) * PAGE_SIZE; i++) {
            rows.put(items.get(items.size() - 1 - i));
        }
        return new JSONObject().put(key, rows).put("page_size", PAGE_SIZE)
                .put("next_page", items.size() > (page + 1) * PAGE_SIZE ? page + 1 : -1);
    }

    /** The photos the user liked, as the user sees them. */
    private static List<JSONObject> likedBy(ApiServer server, User user) throws Exception {
        List<JSONObject> liked = new ArrayList<>();
        for (JSONObject photo : server.photos) {
            JSONObject seen = seenBy(photo, user);
            if (seen.getInt("liked") == 1) {
                liked.add(seen);
            }
        }
        return liked;
    }

    /** One page of the most liked photos, not paged. */
    private static JSONObject trending(ApiServer server, User user) throws Exception {
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject photo : server.photos) {
            photos.add(seenBy(photo, user));
        }
        photos.sort((a, b) -> b.optInt("like_count") - a.optInt("like_count"));
        return new JSONObject().put("photos", new JSONArray(photos.subList(0, Math.min(PAGE_SIZE, photos.size()))));
    }

    /** A photo's fields with its like_count and, for this user, liked (1 or 0). */
    static JSONObject seenBy(JSONObject photo, User user) throws Exception {
        JSONArray likedBy = photo.getJSONArray("liked_by");
        JSONObject seen = new JSONObject(photo.toString()).put("like_count", likedBy.length()).put("liked", 0);
        seen.remove("liked_by");
        for (int i = 0; i < likedBy.length(); i++) {
            seen.put("liked", likedBy.getInt(i) == user.id ? 1 : seen.getInt("liked"));
        }
        return seen;
    }
}
