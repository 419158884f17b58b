// Stand-in server endpoints for chat: starting and reading a conversation, sending text (a lone link
// reads as a video), stickers and photos (the upload token and the unsigned photo upload), gifts and
// their coins, and the team wall. A conversation is all messages between two users (ApiServer.messages).
// Images served: chat photos as uploaded, stickers and video thumbnails as plain placeholders.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Message;
import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatEndpoints {

    /** Messages a conversation shows until "show all" is asked for. */
    public static final int SHOWN_MESSAGES = 10;
    private static final Pattern STICKER = Pattern.compile("~~~sticker-(\\w+)-(\\w+)~~~");

    private final ApiServer server;
    /** Photo upload tokens issued: token -> user id. */
    private final Map<String, Integer> uploadTokens = new HashMap<>();

    private ChatEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) {
        ChatEndpoints e = new ChatEndpoints(server);
        server.register("msg/compose", e::compose);
        server.register("msg/compose_for_api", e::composeForApi);
        server.register("msg/msg_read", e::read);
        server.register("msg/send", e::send);
        // chat photos (message=1) get this class's upload; the others go to the endpoint registered before
        ApiServer.Endpoint[] photoToken = new ApiServer.Endpoint[1];
        photoToken[0] = server.register("android/get_photo_upload_token", r -> "1".equals(r.param("message")) ? e.uploadToken(r) : photoToken[0].handle(r));
        server.registerUnsigned("msg/upload_photo", e::uploadPhoto);
        server.register("gift/send", r -> e.gift(r, false));
        server.register("gift/videochat_send", r -> e.gift(r, true));
        server.register("*Team", r -> new JSONObject().put("statuses", server.config.getJSONArray("team_messages")));
    }

    /** The id of the conversation between two users, whichever starts it. */
    public static long conversationId(int a, int b) {
        return Math.min(a, b) * 100000L + Math.max(a, b);
    }

    private static JSONObject loginError() throws Exception {
        return new JSONObject().put("login_error", true);
    }

    private List<Message> conversation(int a, int b) {
        List<Message> list = new ArrayList<>();
        for (Message m : server.messages) {
            if (m.from == a && m.to == b || m.from == b && m.to == a) {
                list.add(m);
            }
        }
        return list;
    }

    /** The friend list's chat button: may the user write to this one (by id)? */
    private JSONObject compose(Request r) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        User other = server.getUser(Integer.parseInt(r.rest.get(0)));
        if (other == null) {
            return null;
        }
        boolean allowed = !other.blocked.contains(r.user.id);
        return allowed ? new JSONObject().put("privacy", true)
                : new JSONObject().put("privacy", false).put("flash", other.username + " does not accept your messages.");
    }

    /** The conversation with a user (by username), when one exists. */
    private JSONObject composeForApi(Request r) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        User other = server.findUser(r.rest.get(0));
        if (other == null) {
            return null;
        }
        JSONObject answer = new JSONObject();
        return conversation(r.user.id, other.id).isEmpty() ? answer : answer.put("con_id", conversationId(r.user.id, other.id));
    }

    /** Reads a conversation: its last messages (all with showAll=1), marking the received ones read. */
    private JSONObject read(Request r) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        long id = Long.parseLong(r.rest.get(0));
        int a = (int) (id / 100000), b = (int) (id % 100000);
        User other = server.getUser(a == r.user.id ? b : a);
        if (a != r.user.id && b != r.user.id || other == null) {
            return null;
        }
        List<Message> list = conversation(r.user.id, other.id);
        boolean replied = false, strangerRead = true;
        for (Message m : list) {
            replied |= m.from == other.id;
            strangerRead &= m.from == other.id || m.read;
            m.read |= m.to == r.user.id;
        }
        int first = "1".equals(r.param("showAll")) ? 0 : Math.max(0, list.size() - SHOWN_MESSAGES);
        JSONArray msgs = new JSONArray();
        for (Message m : list.subList(first, list.size())) {
            msgs.put(json(m));
        }
        JSONObject conversation = new JSONObject().put("id", id).put("send_photo_allowed", replied)
                .put("stranger_read", strangerRead ? 2 : 1).put("can_be_called", !other.blocked.contains(r.user.id));
        JSONObject answer = new JSONObject().put("conversation", conversation).put("msgs", msgs)
                .put("blocked_user", r.user.blocked.contains(other.id)).put("user_2_photo", other.photoUrl);
        return first == 0 ? answer : answer.put("showAllText", "Show all " + list.size() + " messages");
    }

    private JSONObject json(Message m) throws Exception {
        JSONObject json = new JSONObject().put("id", String.valueOf(m.id)).put("from_id", String.valueOf(m.from))
                .put("date", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(m.time)));
        Matcher sticker = STICKER.matcher(m.text);
        if (m.photoUrl != null) {
            return json.put("type", "photo").put("small_url", m.photoUrl).put("big_url", m.photoUrl);
        } else if (sticker.matches()) {
            return json.put("type", "sticker").put("sticker_set_id", sticker.group(1)).put("sticker_id", sticker.group(2))
                    .put("small_url", server.placeholder("media/stickers/" + sticker.group(1) + "/" + sticker.group(2) + ".png"));
        } else if (m.text.matches("https?://\\S+")) {
            return json.put("type", "video").put("mobile_url", m.text).put("internal_browser", true)
                    .put("thumbnail", server.placeholder("media/chat/" + m.id + ".jpg"));
        }
        return json.put("type", "text").put("body", m.text);
    }

    /** Why the user may not write to the other, or null. */
    private static String refusal(User user, User other) {
        if (user.blocked.contains(other.id)) {
            return "You blocked " + other.username + ".";
        }
        return other.blocked.contains(user.id) ? other.username + " does not accept your messages." : null;
    }

    /** Sends a text or sticker to a user (by username); the answer's result is the conversation id. */
    private JSONObject send(Request r) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        User other = server.findUser(r.rest.get(0));
        if (other == null) {
            return null;
        }
        String body = String.valueOf(r.param("body")).trim(), refusal = refusal(r.user, other);
        if (refusal != null || body.isEmpty()) {
            return new JSONObject().put("flash", refusal != null ? refusal : "Your message is empty.");
        }
        server.messages.add(new Message(r.user.id, other.id, body, System.currentTimeMillis()));
        server.push(other, "message", r.user.namesurname + ": " + body, "go_to_chat", new JSONObject()
                .put("user_id", String.valueOf(r.user.id)).put("username", r.user.username)
                .put("conversation_id", conversationId(r.user.id, other.id)));
        return new JSONObject().put("success", 1).put("flash", "Message sent.").put("result", conversationId(r.user.id, other.id));
    }

    /** A token for one photo upload; chat photos (message=1) go to msg/upload_photo. */
    private JSONObject uploadToken(Request r) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        String token = ApiServer.newKey();
        uploadTokens.put(token, r.user.id);
        return new JSONObject().put("upload_url", server.getBaseUrl() + "msg/upload_photo")
                .put("upload_token", token).put("upload_hash", ApiServer.newKey());
    }

    /** The multipart chat photo upload: the token's user sends the image to to_id. */
    private JSONObject uploadPhoto(Request r) throws Exception {
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split("--" + r.contentType.replaceAll(".*boundary=([^;]*).*", "$1"))) {
            int name = part.indexOf("name=\""), start = part.indexOf("\r\n\r\n");
            if (name >= 0 && start >= 0 && part.endsWith("\r\n")) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(start + 4, part.length() - 2));
            }
        }
        Integer from = uploadTokens.remove(String.valueOf(parts.get("upload_token")));
        User other = parts.get("to_id") == null ? null : server.getUser(Integer.parseInt(parts.get("to_id")));
        if (from == null || other == null || String.valueOf(parts.get("image")).isEmpty()
                || refusal(server.getUser(from), other) != null) {
            return new JSONObject().put("success", 0);
        }
        Message photo = new Message(from, other.id, "", System.currentTimeMillis());
        photo.photoUrl = server.getBaseUrl() + "media/chat/" + photo.id + ".jpg";
        server.files.put("media/chat/" + photo.id + ".jpg", parts.get("image").getBytes(StandardCharsets.ISO_8859_1));
        server.messages.add(photo);
        return new JSONObject().put("success", 1);
    }

    /**
     * Sends gift giftId to user userId: its price moves from the sender's coins, and the receiver gets
     * a notification. Too few coins
     * give errorCode -2 (in video chat: shouldBuyCoins).
     */
    private JSONObject gift(Request r, boolean videoChat) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        User other = r.rest.size() == 2 ? server.getUser(Integer.parseInt(r.rest.get(0))) : null;
        JSONObject gift = null;
        JSONArray gifts = server.config.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            gift = gifts.getJSONObject(i).getString("id").equals(r.rest.get(1)) ? gifts.getJSONObject(i) : gift;
        }
        if (other == null || gift == null) {
            return new JSONObject().put("success", false).put("errorCode", -5).put("flash", "This gift can't be sent.");
        }
        int price = Integer.parseInt(gift.getString("price"));
        JSONObject answer = new JSONObject().put("totalUserCoins", r.user.coins);
        if (r.user.coins < price) {
            return videoChat ? answer.put("success", true).put("shouldBuyCoins", true).put("inAppItemId", server.config.getString("coin_item_id"))
                    : answer.put("success", false).put("errorCode", -2).put("flash", "You need " + (price - r.user.coins) + " more coins.");
        }
        r.user.coins -= price;
        PeopleEndpoints.notify(server, other, r.user, "sent you a " + gift.getString("title") + ".", "profile",
                r.user.username, String.valueOf(r.user.id));
        return answer.put("success", true).put("totalUserCoins", r.user.coins).put("giftImageUrl", gift.getString("image"))
                .put("flash", "You sent " + other.username + " a " + gift.getString("title") + ".");
    }
}
