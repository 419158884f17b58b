// Stand-in server endpoints for profiles and photos: the profile (a view records a visit), status and
// profile settings, the photo upload token and the multipart upload (the bytes are served back at the
// photo's URL), photo pages, comments, profile photo, photo deletion, photo import by URL, Instagram
// photos and verification.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileEndpoints {

    private static final String[] PERSONAL_INFO = {"status", "interested_in", "looking_for", "eye_color", "hair_color",
            "height", "relationship", "education", "music", "tv_shows", "movies", "books"};
    /** The free-text ones, empty when unset (the others are choices, "0" when unset). */
    private static final List<String> FREE_TEXT = Arrays.asList("status", "music", "tv_shows", "movies", "books");
    private static final String[] VERIFICATIONS = {"facebook", "google_plus", "instagram", "twitter", "firebase_phone"};
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final ApiServer server;
    /** Upload tokens handed out: token -> {user_id, upload_hash}. */
    private final Map<String, JSONObject> uploadTokens = new HashMap<>();
    private int nextId = 1;

    private ProfileEndpoints(ApiServer server) {
        this.server = server;
    }

    /** Registers the endpoints, with seed.json's "photos" ({username, comments[{username, text}]}). */
    public static void register(ApiServer server) throws Exception {
        ProfileEndpoints e = new ProfileEndpoints(server);
        JSONArray seed = server.config.optJSONArray("photos");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject photo = e.addPhoto(server.findUser(seed.getJSONObject(i).getString("username")), null);
            JSONArray comments = seed.getJSONObject(i).optJSONArray("comments");
            for (int c = 0; comments != null && c < comments.length(); c++) {
                commentsOf(photo).put(new JSONObject().put("id", String.valueOf(e.nextId++)).put("passed_time", "today")
                        .put("user_id", String.valueOf(server.findUser(comments.getJSONObject(c).getString("username")).id))
                        .put("text", comments.getJSONObject(c).getString("text")));
            }
        }
        server.register("profile/api_profile", r -> e.loggedIn(r, e::profile));
        server.register("profile/change_status", r -> e.loggedIn(r, e::changeStatus));
        server.register("profile/profile_settings", r -> e.loggedIn(r, e::profileSettings));
        server.register("android/get_photo_upload_token", r -> e.loggedIn(r, e::uploadToken));
        server.registerUnsigned("photo/upload", e::upload);
        server.register("photo/page", r -> e.loggedIn(r, e::photoPage));
        server.register("photo/get_photo_comments", r -> e.loggedIn(r, e::comments));
        server.register("photo/comment_add", r -> e.loggedIn(r, e::addComment));
        server.register("photo/del_comment_multiple", r -> e.loggedIn(r, e::deleteComments));
        server.register("photo/del_comment", r -> e.loggedIn(r, e::deleteComments));
        server.register("photo/set_profile", r -> e.loggedIn(r, e::setProfilePhoto));
        server.register("photo/delete", r -> e.loggedIn(r, e::deletePhoto));
        server.register("photo/upload_multiple_with_url", r -> e.loggedIn(r, e::uploadWithUrl));
        server.register("socialconnect/my_instagram_photos", r -> e.loggedIn(r, e::instagramPhotos));
        server.register("socialconnect/callback/instagram", r -> e.loggedIn(r, e::verifyInstagram));
    }

    private JSONObject loggedIn(Request r, ApiServer.Endpoint endpoint) throws Exception {
        return r.user == null ? new JSONObject().put("login_error", true) : endpoint.handle(r);
    }

    private User other(Request r, int index) {
        try {
            return server.getUser(Integer.parseInt(r.rest.get(index)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject photo(String id) {
        for (JSONObject photo : server.photos) {
            if (photo.optString("id").equals(id)) {
                return photo;
            }
        }
        return null;
    }

    private List<JSONObject> photosOf(User user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject photo : server.photos) {
            if (isOf(photo, user)) {
                list.add(0, photo);
            }
        }
        return list;
    }

    private static boolean isOf(JSONObject photo, User user) {
        return photo.optString("user_id").equals(String.valueOf(user.id));
    }

    /** The photo's comments ({id, user_id, text, passed_time}), added to it when it has none yet. */
    private static JSONArray commentsOf(JSONObject photo) throws Exception {
        if (!photo.has("comments")) {
            photo.put("comments", new JSONArray());
        }
        return photo.getJSONArray("comments");
    }

    private JSONObject photoJson(JSONObject photo, User viewer) throws Exception {
        String url = photo.getString("file_name_350");
        JSONObject seen = CoreListEndpoints.seenBy(photo, viewer);
        return new JSONObject().put("id", photo.getString("id")).put("file_name_350_square", url)
                .put("file_name_350", url).put("file_name_95", url).put("like_count", seen.get("like_count"))
                .put("comment_count", commentsOf(photo).length()).put("liked", seen.get("liked"))
                .put("hidden", false);
    }

    /** 0 none, 1 friends, 2 a request from the other user, 3 a request to the other user. */
    private int friendship(User me, User other) {
        if (me.friends.contains(other.id)) {
            return 1;
        }
        return me.friendRequests.containsKey(other.id) ? 2 : other.friendRequests.containsKey(me.id) ? 3 : 0;
    }

    private JSONObject profile(Request r) throws Exception {
        User user = r.rest.isEmpty() ? null : server.findUser(r.rest.get(0));
        if (user == null) {
            return new JSONObject().put("success", "false").put("flash", "This profile does not exist.");
        }
        User me = r.user;
        if (me != user) {
            user.visits.put(me.id, System.currentTimeMillis());
            server.push(user, "profile_visit", me.namesurname + " visited your profile.", "go_to_profile",
                    new JSONObject().put("user_id", String.valueOf(me.id)).put("username", me.username));
        }
        LocalDate birth = user.birth.isEmpty() ? null : LocalDate.parse(user.birth, BIRTH);
        JSONObject info = new JSONObject();
        for (String key : PERSONAL_INFO) {
            info.put(key, user.settings.containsKey(key) ? user.settings.get(key) : FREE_TEXT.contains(key) ? "" : "0");
        }
        JSONArray photoArray = new JSONArray(), verifications = new JSONArray();
        for (JSONObject photo : photosOf(user)) {
            photoArray.put(photoJson(photo, me));
        }
        boolean verified = false;
        for (String type : VERIFICATIONS) {
            boolean done = user.settings.containsKey("verified_" + (type.equals("google_plus") ? "google_sign_in" : type));
            verified |= done;
            verifications.put(new JSONObject().put("type", type).put("verified", done));
        }
        JSONObject basic = new JSONObject().put("username", user.username).put("namesurname", user.namesurname)
                .put("display_name", user.namesurname).put("photo_count", photoArray.length()).put("online", true)
                .put("age", birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears())
                .put("gender", Integer.parseInt(user.gender)).put("city", "").put("country", user.country)
                .put("photo_id", user.settings.containsKey("photo_id") ? user.settings.get("photo_id") : "")
                .put("friend_count", user.friends.size()).put("passed_lastlogin", "online")
                .put("can_change_gender", true);
        if (birth != null) {
            basic.put("birth_details", new JSONObject().put("day", birth.getDayOfMonth())
                    .put("month", birth.getMonthValue()).put("year", birth.getYear()));
        }
        return new JSONObject().put("user", basic).put("personalinfo_array", info).put("user_photo_350", user.photoUrl)
                .put("liked", me.liked.contains(user.id) ? 1 : 0).put("friendship_check", friendship(me, user))
                .put("owner", me == user).put("block_done_check", me.blocked.contains(user.id))
                .put("can_send_friendship", true).put("photos", photoArray).put("verified", verified)
                .put("verification_info_text", "Verify your profile to earn trust.").put("verifications", verifications);
    }

    private JSONObject changeStatus(Request r) throws Exception {
        r.user.settings.put("status", String.valueOf(r.param("status")));
        return new JSONObject().put("flash", "Your status is updated.");
    }

    private JSONObject profileSettings(Request r) throws Exception {
        for (String key : PERSONAL_INFO) {
            if (r.param(key) != null) {
                r.user.settings.put(key, r.param(key));
            }
        }
        if (r.param("namesurname") != null) {
            r.user.namesurname = r.param("namesurname");
        }
        if (r.param("gender") != null) {
            r.user.gender = "1".equals(r.param("gender")) ? "1" : "0";
        }
        if (r.param("birth") != null) {
            LocalDate birth = LocalDate.of(Integer.parseInt(r.param("birth")), Integer.parseInt(r.param("month")),
                    Integer.parseInt(r.param("day")));
            if (Period.between(birth, LocalDate.now()).getYears() < 18) {
                return new JSONObject().put("flash", "You must be at least 18 years old.");
            }
            r.user.birth = birth.format(BIRTH);
        }
        return new JSONObject().put("flash", "Your profile is saved.");
    }

    private JSONObject uploadToken(Request r) throws Exception {
        String token = ApiServer.newKey(), hash = ApiServer.newKey();
        uploadTokens.put(token, new JSONObject().put("user_id", r.user.id).put("upload_hash", hash));
        return new JSONObject().put("upload_url", server.getBaseUrl() + "photo/upload").put("upload_token", token)
                .put("upload_hash", hash).put("user_id", String.valueOf(r.user.id))
                .put("object_id", String.valueOf(r.user.id)).put("source", 0);
    }

    /** The multipart upload: parts image, upload_token, upload_hash, user_id, object_id, source, set_profile. */
    private JSONObject upload(Request r) throws Exception {
        Map<String, String> parts = new HashMap<>();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).split(";")[0];
        for (String part : body.split(boundary)) {
            int name = part.indexOf("name=\""), start = part.indexOf("\r\n\r\n");
            if (name >= 0 && start >= 0 && part.endsWith("\r\n")) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(start + 4, part.length() - 2));
            }
        }
        JSONObject token = uploadTokens.remove(String.valueOf(parts.get("upload_token")));
        if (token == null || !token.getString("upload_hash").equals(parts.get("upload_hash")) || parts.get("image") == null) {
            return new JSONObject().put("success", 0).put("flash", "The upload could not be verified.");
        }
        User user = server.getUser(token.getInt("user_id"));
        JSONObject photo = addPhoto(user, null);
        server.files.put("photo/file/" + photo.getString("id") + ".jpg", parts.get("image").getBytes(StandardCharsets.ISO_8859_1));
        if ("true".equals(parts.get("set_profile"))) {
            setProfile(user, photo);
        }
        return new JSONObject().put("success", 1).put("flash", "Your photo is uploaded.");
    }

    /** A new photo of the user at url (null: served by this server); a first photo becomes the profile photo. */
    private JSONObject addPhoto(User user, String url) throws Exception {
        int id = nextId++;
        JSONObject photo = new JSONObject().put("id", String.valueOf(id)).put("user_id", String.valueOf(user.id))
                .put("username", user.username).put("file_name_350", url != null ? url : server.url("photo/file/" + id + ".jpg"))
                .put("liked_by", new JSONArray()).put("comments", new JSONArray());
        server.photos.add(photo);
        if (user.photoUrl.isEmpty()) {
            setProfile(user, photo);
        }
        return photo;
    }

    private static void setProfile(User user, JSONObject photo) throws Exception {
        user.photoUrl = photo.getString("file_name_350");
        user.settings.put("photo_id", photo.getString("id"));
    }

    /** photo/page/<userId>/-1/<page>, or the single photo photo/page/<userId>/<photoId>. */
    private JSONObject photoPage(Request r) throws Exception {
        User user = other(r, 0);
        if (user == null || r.rest.size() < 2) {
            return null;
        }
        if (r.rest.size() == 2) {
            JSONObject photo = photo(r.rest.get(1));
            if (photo == null || !isOf(photo, user)) {
                return new JSONObject().put("privacy", false).put("flash", "This photo does not exist.");
            }
            JSONObject json = photoJson(photo, r.user);
            return new JSONObject().put("photo_array", json).put("like_count", json.get("like_count"))
                    .put("comment_count", json.get("comment_count")).put("liked", json.get("liked"));
        }
        int page = Integer.parseInt(r.rest.get(2));
        List<JSONObject> list = photosOf(user);
        JSONArray array = new JSONArray();
        for (int i = page * ListEndpoints.PAGE_SIZE; i < list.size() && i < (page + 1) * ListEndpoints.PAGE_SIZE; i++) {
            array.put(photoJson(list.get(i), r.user));
        }
        return new JSONObject().put("photo_array", array).put("page_size", ListEndpoints.PAGE_SIZE)
                .put("next_page", list.size() > (page + 1) * ListEndpoints.PAGE_SIZE ? page + 1 : -1);
    }

    private JSONObject comments(Request r) throws Exception {
        JSONObject photo = r.rest.isEmpty() ? null : photo(r.rest.get(0));
        if (photo == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < commentsOf(photo).length(); i++) {
            JSONObject comment = commentsOf(photo).getJSONObject(i);
            User author = server.getUser(comment.getInt("user_id"));
            array.put(new JSONObject(comment.toString()).put("username", author.username).put("user_photo", author.photoUrl));
        }
        return new JSONObject().put("comments", array).put("page_size_c", array.length()).put("next_page_c", -1)
                .put("privacy_comment", 1);
    }

    private JSONObject addComment(Request r) throws Exception {
        JSONObject photo = r.rest.isEmpty() ? null : photo(r.rest.get(0));
        String text = r.param("comment");
        if (photo == null || text == null || text.trim().isEmpty()) {
            return new JSONObject().put("success", 0).put("flash", "Your comment is empty.");
        }
        commentsOf(photo).put(new JSONObject().put("id", String.valueOf(nextId++)).put("user_id", String.valueOf(r.user.id))
                .put("text", text).put("passed_time", "now"));
        return new JSONObject().put("success", 1).put("flash", "Your comment is added.");
    }

    /** Deletes the comments in deleteIds (or the one ending the path) that the user wrote or whose photo is the user's. */
    private JSONObject deleteComments(Request r) throws Exception {
        Set<String> ids = new HashSet<>();
        JSONArray deleteIds = new JSONArray(r.param("deleteIds") == null ? "[]" : r.param("deleteIds"));
        for (int i = 0; i < deleteIds.length(); i++) {
            ids.add(deleteIds.getString(i));
        }
        ids.addAll(r.rest);
        int deleted = 0;
        for (JSONObject photo : server.photos) {
            JSONArray comments = commentsOf(photo);
            for (int i = comments.length() - 1; i >= 0; i--) {
                JSONObject comment = comments.getJSONObject(i);
                if (ids.contains(comment.getString("id"))
                        && (isOf(photo, r.user) || comment.getString("user_id").equals(String.valueOf(r.user.id)))) {
                    comments.remove(i);
                    deleted++;
                }
            }
        }
        return deleted == ids.size() && deleted > 0 ? new JSONObject().put("success", 1).put("flash", "The comments are deleted.")
                : new JSONObject().put("success", 0).put("flash", "You can delete only your comments and those on your photos.");
    }

    private JSONObject setProfilePhoto(Request r) throws Exception {
        JSONObject photo = r.rest.isEmpty() ? null : photo(r.rest.get(0));
        if (photo == null || !isOf(photo, r.user)) {
            return new JSONObject().put("flash", "You can only choose one of your photos.");
        }
        setProfile(r.user, photo);
        return new JSONObject().put("flash", "Your profile photo is changed.");
    }

    private JSONObject deletePhoto(Request r) throws Exception {
        JSONObject photo = r.rest.isEmpty() ? null : photo(r.rest.get(0));
        if (photo == null || !isOf(photo, r.user)) {
            return new JSONObject().put("success", false).put("flash", "You can only delete your photos.");
        }
        server.photos.remove(photo);
        server.files.remove("photo/file/" + photo.getString("id") + ".jpg");
        if (photo.getString("file_name_350").equals(r.user.photoUrl)) {
            List<JSONObject> left = photosOf(r.user);
            r.user.photoUrl = "";
            r.user.settings.remove("photo_id");
            if (!left.isEmpty()) {
                setProfile(r.user, left.get(0));
            }
        }
        return new JSONObject().put("success", true).put("flash", "Your photo is deleted.");
    }

    /** photo_url_i, source_i, source_id_i for i below photo_count. */
    private JSONObject uploadWithUrl(Request r) throws Exception {
        int count = Integer.parseInt(String.valueOf(r.param("photo_count")));
        for (int i = 0; i < count; i++) {
            addPhoto(r.user, r.param("photo_url_" + i));
        }
        return new JSONObject().put("success", true).put("flash", count + " photos are imported.");
    }

    /** The user's Instagram photos (seed key "instagram_photos" by username), once verified. */
    private JSONObject instagramPhotos(Request r) throws Exception {
        if (!r.user.settings.containsKey("verified_instagram")) {
            return new JSONObject().put("verified", false).put("scope", server.config.getJSONObject("social_platform_credentials")
                    .getString("instagram_scope")).put("oauth_callback_url", server.config
                    .getJSONObject("social_platform_credentials").getString("instagram_callback_url"));
        }
        JSONArray seed = server.config.getJSONObject("instagram_photos").optJSONArray(r.user.username);
        return new JSONObject().put("verified", true).put("next_max_id", "").put("photos", seed == null ? new JSONArray() : seed);
    }

    /** Instagram verification with a code this server issued (ApiServer.issueSocialToken). */
    private JSONObject verifyInstagram(Request r) throws Exception {
        if (!server.socialTokens.containsKey(String.valueOf(r.param("code")))) {
            return new JSONObject().put("success", false).put("flash", "The sign-in could not be verified.");
        }
        r.user.settings.put("verified_instagram", "1");
        return new JSONObject().put("success", true).put("flash", "Your account is verified.");
    }
}
