// Stand-in server endpoints for the popular photos screen: the near-by and popular photo streams
// (over ApiServer.photos, which ProfileEndpoints fills), photo likes and reports, and a notification's
// photo order.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhotoStreamEndpoints {

    private final ApiServer server;

    private PhotoStreamEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) throws Exception {
        PhotoStreamEndpoints e = new PhotoStreamEndpoints(server);
        e.logged("photostream/nearby", r -> e.stream(r, true));
        e.logged("photostream/popular", r -> e.stream(r, false));
        e.logged("like/like/photo", r -> e.like(r, true));
        e.logged("like/dislike/photo", r -> e.like(r, false));
        e.logged("photoreport/add", r -> {
            JSONObject photo = e.photo(r);
            if (photo == null) {
                return null;
            }
            photo.put("reports", photo.has("reports") ? photo.getJSONArray("reports").put(r.user.id) : new JSONArray().put(r.user.id));
            return new JSONObject().put("success", true).put("flash", "Thank you, we will look at this photo.");
        });
        e.logged("android/get_photo_order", r -> {
            JSONObject photo = e.photo(r);
            if (photo == null) {
                return new JSONObject().put("success", false).put("flash", "This photo was deleted.");
            }
            User owner = server.getUser(photo.getInt("user_id"));
            return new JSONObject().put("success", true).put("username", owner.username)
                    .put("logged_user_id", String.valueOf(owner.id)).put("order", String.valueOf(photosOf(server, owner).indexOf(photo)));
        });
    }

    private void logged(String path, ApiServer.Endpoint endpoint) {
        server.register(path, r -> r.user == null ? new JSONObject().put("login_error", true) : endpoint.handle(r));
    }

    /** The user's photos, newest first. */
    static List<JSONObject> photosOf(ApiServer server, User user) throws Exception {
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject photo : server.photos) {
            if (photo.getInt("user_id") == user.id) {
                photos.add(0, photo);
            }
        }
        return photos;
    }

    /** Within km of each other by their set_gps places; without both places, in the same country. */
    static boolean near(User a, User b, int km) {
        String[] p = {a.settings.get("latitude"), a.settings.get("longitude"), b.settings.get("latitude"), b.settings.get("longitude")};
        if (p[0] == null || p[2] == null) {
            return a.country.equals(b.country);
        }
        double lat1 = Math.toRadians(Double.parseDouble(p[0])), lat2 = Math.toRadians(Double.parseDouble(p[2]));
        double dLon = Math.toRadians(Double.parseDouble(p[3]) - Double.parseDouble(p[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h)) <= km;
    }

    private JSONObject photo(Request r) throws Exception {
        for (JSONObject photo : server.photos) {
            if (!r.rest.isEmpty() && r.rest.get(0).equals(photo.getString("id"))) {
                return photo;
            }
        }
        return null;
    }

    /** Where the value stands in the array, compared as text; -1 when absent. */
    private static int indexOf(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Others' photos of the gender asked (none: any): near-by ones newest first, paged by the last
     * photo's id as cursor ("" ends); popular ones by likes, paged by number. The filter is echoed.
     */
    private JSONObject stream(Request r, boolean nearby) throws Exception {
        int distance = Integer.parseInt(r.query.getOrDefault("distance", "100"));
        String gender = r.query.get("gender");
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject photo : server.photos) {
            User owner = server.getUser(photo.getInt("user_id"));
            if (owner != r.user && !r.user.blocked.contains(owner.id)
                    && (gender == null || gender.equals(owner.gender)) && (!nearby || near(r.user, owner, distance))) {
                photos.add(0, photo);
            }
        }
        if (!nearby) {
            photos.sort((a, b) -> b.optJSONArray("liked_by").length() - a.optJSONArray("liked_by").length());
        }
        int size = ListEndpoints.PAGE_SIZE, from = 0;
        if (!r.rest.isEmpty() && nearby) {
            while (from < photos.size() && !r.rest.get(0).equals(String.valueOf(photos.get(from).getString("id")))) {
                from++;
            }
            from++;
        } else if (!r.rest.isEmpty()) {
            from = Integer.parseInt(r.rest.get(0)) * size;
        }
        JSONArray rows = new JSONArray();
        for (int i = from; i < photos.size() && i < from + size; i++) {
            JSONObject photo = photos.get(i);
            User owner = server.getUser(photo.getInt("user_id"));
            JSONArray likers = photo.getJSONArray("liked_by");
            rows.put(new JSONObject().put("photo_id", photo.getString("id")).put("user_id", String.valueOf(owner.id))
                    .put("username", owner.username).put("time_added", photo.has("time") ? PeopleEndpoints.passedTime(photo.getLong("time")) : "")
                    .put("photo_url", photo.getString("file_name_350")).put("user_photo", owner.photoUrl)
                    .put("like_count", likers.length()).put("comment_count", photo.getJSONArray("comments").length())
                    .put("if_liked", indexOf(likers, r.user.id) >= 0 ? 1 : 0).put("verified", false)
                    .put("subscribed", "1".equals(owner.settings.get("premium"))));
        }
        boolean more = photos.size() > from + size;
        return new JSONObject().put("photos", rows).put("page_size", size).put("gender", gender == null ? -2 : Integer.parseInt(gender))
                .put("distance", distance).put("next_page", nearby ? (more ? rows.getJSONObject(size - 1).getString("photo_id") : "")
                        : (more ? from / size + 1 : -1));
    }

    private JSONObject like(Request r, boolean like) throws Exception {
        JSONObject photo = photo(r);
        if (photo == null) {
            return new JSONObject().put("success", "0").put("flash", "This photo was deleted.");
        }
        JSONArray likers = photo.getJSONArray("liked_by");
        int at = indexOf(likers, r.user.id);
        if (like && at < 0) {
            likers.put(r.user.id);
            PeopleEndpoints.notify(server, server.getUser(photo.getInt("user_id")), r.user, "likes your photo.", "photo",
                    photo.getString("id"), "");
        } else if (!like && at >= 0) {
            likers.remove(at);
        }
        return new JSONObject().put("success", "1").put("flash", like ? "You like this photo." : "You no longer like this photo.");
    }
}
