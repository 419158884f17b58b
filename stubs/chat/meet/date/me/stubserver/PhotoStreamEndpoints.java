// Stand-in server endpoints for the popular photos screen: the near-by and popular photo streams,
// photo likes and reports, a photo's comments (list, write, delete), a notification's photo order,
// and the placeholder images (/media/photo<id>.png, one plain colour each) the photo URLs point at.
// seed.json's "photos" names the owners of the seed photos, oldest first.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class PhotoStreamEndpoints {

    private final ApiServer server;
    private int nextCommentId = 1;

    private PhotoStreamEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) throws Exception {
        JSONArray owners = server.config.getJSONArray("photos");
        for (int i = 0; i < owners.length(); i++) {
            addPhoto(server, server.findUser(owners.getString(i)), System.currentTimeMillis() - (owners.length() - i) * 3600000L);
        }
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
            photo.getJSONArray("reports").put(r.user.id);
            return new JSONObject().put("success", true).put("flash", "Thank you, we will look at this photo.");
        });
        e.logged("photo/get_photo_comments", e::comments);
        e.logged("photo/comment_add", e::addComment);
        e.logged("photo/del_comment_multiple", r -> e.deleteComments(r, new JSONArray(r.param("deleteIds"))));
        e.logged("photo/del_comment", r -> e.deleteComments(r, new JSONArray().put(r.rest.get(0))));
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

    static JSONObject addPhoto(ApiServer server, User owner, long time) throws Exception {
        JSONObject photo = new JSONObject().put("id", String.valueOf(server.photos.size() + 1)).put("user_id", owner.id).put("username", owner.username).put("time", time)
                .put("liked_by", new JSONArray()).put("reports", new JSONArray()).put("comments", new JSONArray());
        server.photos.add(photo);
        return photo;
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

    static String photoUrl(ApiServer server, JSONObject photo) throws Exception {
        return server.getBaseUrl() + "media/photo" + photo.getString("id") + ".png";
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
                    .put("username", owner.username).put("time_added", PeopleEndpoints.passedTime(photo.optLong("time")))
                    .put("photo_url", photoUrl(server, photo)).put("user_photo", photoUrl(server, photosOf(server, owner).get(0)))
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

    /** The photo's comments, oldest first; only the photo's owner and friends may write. */
    private JSONObject comments(Request r) throws Exception {
        JSONObject photo = photo(r);
        if (photo == null) {
            return null;
        }
        User owner = server.getUser(photo.getInt("user_id"));
        JSONArray comments = photo.getJSONArray("comments"), rows = new JSONArray();
        int page = r.rest.size() > 1 ? Integer.parseInt(r.rest.get(1)) : 0, size = ListEndpoints.PAGE_SIZE;
        for (int i = page * size; i < comments.length() && i < (page + 1) * size; i++) {
            JSONObject c = comments.getJSONObject(i);
            User author = server.getUser(c.getInt("user_id"));
            List<JSONObject> photos = photosOf(server, author);
            rows.put(new JSONObject().put("id", String.valueOf(c.getInt("id"))).put("user_id", String.valueOf(author.id))
                    .put("username", author.username).put("user_photo", photos.isEmpty() ? author.photoUrl : photoUrl(server, photos.get(0)))
                    .put("text", c.getString("text")).put("passed_time", PeopleEndpoints.passedTime(c.getLong("time"))));
        }
        return new JSONObject().put("comments", rows).put("page_size_c", size)
                .put("next_page_c", comments.length() > (page + 1) * size ? page + 1 : -1).put("privacy_comment", 1);
    }

    private JSONObject addComment(Request r) throws Exception {
        JSONObject photo = photo(r);
        String text = r.param("comment");
        if (photo == null || text == null || text.trim().isEmpty()) {
            return new JSONObject().put("success", 0).put("flash", "The comment could not be added.");
        }
        photo.getJSONArray("comments").put(new JSONObject().put("id", nextCommentId++).put("user_id", r.user.id)
                .put("text", text).put("time", System.currentTimeMillis()));
        PeopleEndpoints.notify(server, server.getUser(photo.getInt("user_id")), r.user, "commented on your photo.", "photo",
                photo.getString("id"), "");
        return new JSONObject().put("success", 1).put("flash", "Your comment was added.");
    }

    /** Deletes the comments with these ids that I wrote or that are on my photos. */
    private JSONObject deleteComments(Request r, JSONArray ids) throws Exception {
        int deleted = 0;
        for (JSONObject photo : server.photos) {
            JSONArray comments = photo.getJSONArray("comments");
            for (int i = comments.length() - 1; i >= 0; i--) {
                JSONObject c = comments.getJSONObject(i);
                boolean mine = c.getInt("user_id") == r.user.id || photo.getInt("user_id") == r.user.id;
                if (mine && indexOf(ids, c.getInt("id")) >= 0) {
                    comments.remove(i);
                    deleted++;
                }
            }
        }
        return deleted == 0 ? new JSONObject().put("success", 0).put("flash", "You can't delete this comment.")
                : new JSONObject().put("success", 1).put("flash", deleted + " comments deleted.");
    }

    /** A plain one-colour PNG for /media/<name>.png, its colour taken from the name. */
    static void placeholderImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = exchange.getRequestURI().getPath().hashCode() & 0xffffff;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream out = exchange.getResponseBody();
        png.writeTo(out);
        out.close();
    }
}
