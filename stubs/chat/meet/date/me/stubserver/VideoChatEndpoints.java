// Stand-in server endpoints for video chat (videochat/*): entry config, random search that pairs two
// searching users, direct calls, per-minute payments, events, call history and online users, in-call
// translation (a glossary stand-in for a translation service) and reports; plus the in-call gift send
// (gift/videochat_send). The signalling envelopes a peer forwards over Agora RTM
// (call_invitation, join_direct_call, server_message) are built here, hashed with the receiver's token.
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VideoChatEndpoints {

    /** One call, random or direct; the history is made of these. */
    public static class Call {
        public final User caller, callee;
        public final boolean direct;
        public final String channel = ApiServer.newKey(), rtmCode;
        public final long time = System.currentTimeMillis();
        /** calling, accepted, rejected, cancelled or started. */
        public String state = "calling";
        public int payer, duration;

        Call(User caller, User callee, boolean direct, String rtmCode) {
            this.caller = caller;
            this.callee = callee;
            this.direct = direct;
            this.rtmCode = rtmCode;
        }
    }

    private final ApiServer server;
    /** Users waiting in a random search, with the rtm channel code each was given. */
    private final Map<User, String> searching = new LinkedHashMap<>();
    public final List<Call> calls = new ArrayList<>();

    private VideoChatEndpoints(ApiServer server) {
        this.server = server;
    }

    public static void register(ApiServer server) {
        VideoChatEndpoints e = new VideoChatEndpoints(server);
        server.register("videochat/entry", r -> e.loggedIn(r) ? e.entry(r.user) : loginError());
        server.register("videochat/change_search_criteria", r -> e.criteria(r));
        server.register("videochat/search", r -> e.loggedIn(r) ? e.search(r) : loginError());
        server.register("videochat/ping", r -> e.loggedIn(r) ? e.ping(r.user) : loginError());
        server.register("videochat/cancel_search", r -> {
            e.searching.remove(r.user);
            return new JSONObject().put("success", true);
        });
        server.register("videochat/event", r -> e.event(r));
        server.register("videochat/payment", r -> e.loggedIn(r) ? e.payment(r) : loginError());
        server.register("videochat/initiate_call", r -> e.loggedIn(r) ? e.initiateCall(r) : loginError());
        server.register("videochat/check_call", r -> e.loggedIn(r) ? e.checkCall(r.user) : loginError());
        server.register("videochat/recent_calls", r -> e.loggedIn(r) ? e.recentCalls(r) : loginError());
        server.register("videochat/faf_promotion_users", r -> e.loggedIn(r) ? e.onlineUsers(r.user) : loginError());
        server.register("videochat/report_new", r -> e.loggedIn(r) ? e.report(r) : loginError());
        server.register("videochat/translate", r -> e.loggedIn(r) ? e.translate(r) : loginError());
        server.register("gift/videochat_send", r -> e.loggedIn(r) ? e.sendGift(r) : loginError());
    }

    private boolean loggedIn(Request r) {
        return r.user != null;
    }

    private static JSONObject loginError() throws Exception {
        return new JSONObject().put("login_error", true);
    }

    private JSONObject settings() throws Exception {
        return server.config.getJSONObject("videochat");
    }

    private static String signalingUsername(User user) {
        return "vc_" + user.username;
    }

    /** The user's signalling token, made on first use. */
    private static String token(User user) {
        if (!user.settings.containsKey("signalingToken")) {
            user.settings.put("signalingToken", ApiServer.newKey());
        }
        return user.settings.get("signalingToken");
    }

    private static int points(User user) {
        return Integer.parseInt(user.settings.getOrDefault("videochatPoints", "0"));
    }

    private static int genderSelection(User user) {
        return Integer.parseInt(user.settings.getOrDefault("videochatGender", "-1"));
    }

    /** The direct call waiting for this callee to answer, or null. */
    private Call waitingCall(User callee) {
        for (Call call : calls) {
            if (call.direct && call.callee == callee && "calling".equals(call.state)) {
                return call;
            }
        }
        return null;
    }

    private Call findCall(String channel, String rtmCode) {
        for (Call call : calls) {
            if (call.channel.equals(channel) || call.rtmCode.equals(rtmCode)) {
                return call;
            }
        }
        return null;
    }

    private JSONObject entry(User user) throws Exception {
        JSONObject answer = new JSONObject(settings().getJSONObject("entry").toString());
        boolean historyEmpty = true;
        for (Call call : calls) {
            historyEmpty &= call.caller != user && call.callee != user;
        }
        return answer.put("genderSelection", genderSelection(user)).put("coins", user.coins)
                .put("points", points(user)).put("signalingToken", token(user))
                .put("signalingUsername", signalingUsername(user)).put("isHistoryEmpty", historyEmpty)
                .put("have_call_waiting", waitingCall(user) != null);
    }

    private JSONObject criteria(Request r) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        r.user.settings.put("videochatGender", String.valueOf(Integer.parseInt(r.param("gender"))));
        return new JSONObject().put("success", true);
    }

    /** A user searching for gender g (-1 both) accepts other. */
    private static boolean wants(int g, User other) {
        return g == -1 || String.valueOf(g).equals(other.gender);
    }

    /**
     * Pairs the searcher with the longest waiting user both accept, else queues the searcher. The
     * searcher that makes the pair pays; the waiting one gets the invitation from it over RTM.
     */
    private JSONObject search(Request r) throws Exception {
        User me = r.user;
        if (waitingCall(me) != null) {
            return new JSONObject().put("have_call_waiting", true);
        }
        int gender = r.param("gender") == null ? -1 : Integer.parseInt(r.param("gender"));
        JSONObject answer = new JSONObject().put("success", true).put("signalingToken", token(me))
                .put("signalingUsername", signalingUsername(me)).put("userCoins", me.coins);
        searching.remove(me);
        for (Map.Entry<User, String> waiting : searching.entrySet()) {
            User other = waiting.getKey();
            if (wants(gender, other) && wants(genderSelection(other), me)
                    && !me.blocked.contains(other.id) && !other.blocked.contains(me.id)) {
                searching.remove(other);
                Call call = new Call(me, other, false, waiting.getValue());
                call.payer = me.id;
                calls.add(call);
                return answer.put("match", other.id).put("matchSignalingUsername", signalingUsername(other))
                        .put("rtmChannelCode", call.rtmCode).put("dialogData", new JSONObject()
                                .put("me", callInfo(call, me).toString())
                                .put("match", envelope(other, callInfo(call, other).toString())));
            }
        }
        String rtmCode = ApiServer.newKey();
        searching.put(me, rtmCode);
        return answer.put("match", 0).put("rtmChannelCode", rtmCode);
    }

    /** Still searching or matched: success; a direct call for the user shows as have_call_waiting. */
    private JSONObject ping(User user) throws Exception {
        boolean matched = false;
        for (Call call : calls) {
            matched |= !call.direct && call.callee == user && "calling".equals(call.state);
        }
        return new JSONObject().put("success", searching.containsKey(user) || matched)
                .put("have_call_waiting", waitingCall(user) != null);
    }

    /** What user sees of the other side of the call, with the call's config. */
    private JSONObject callInfo(Call call, User user) throws Exception {
        User other = call.caller == user ? call.callee : call.caller;
        JSONObject config = new JSONObject(settings().getJSONObject("call_config").toString())
                .put("payer_user_id", call.payer);
        return new JSONObject().put("userId", String.valueOf(other.id)).put("displayName", other.namesurname)
                .put("realDisplayName", other.namesurname).put("photo", other.photoUrl)
                .put("locationInfo", other.country).put("extraInfo", age(other) + "")
                .put("accessToken", "").put("channelName", call.channel)
                .put("matchedSignalingUsername", signalingUsername(other))
                .put("matchedLang", language(other).equals(language(user)) ? "" : language(other))
                .put("config", config);
    }

    private static String language(User user) {
        return user.settings.getOrDefault("language", "en");
    }

    private JSONObject report(Request r) throws Exception {
        server.videoChatReports.add(new JSONObject().put("reporter", r.user.id).put("userId", r.param("userId"))
                .put("channelName", r.param("channelName")).put("reason", r.param("reason"))
                .put("photos", new JSONArray(r.param("photos_base64")).length()));
        return new JSONObject().put("success", true);
    }

    /** Word by word into the call partner's language, through seed.json's glossary; unknown words stay. */
    private JSONObject translate(Request r) throws Exception {
        Call call = findCall(String.valueOf(r.param("video_channel_name")), "");
        if (call == null) {
            return new JSONObject().put("success", false);
        }
        JSONObject words = server.config.getJSONObject("glossary").optJSONObject(language(call.caller == r.user ? call.callee : call.caller));
        StringBuilder out = new StringBuilder();
        for (String word : r.param("translate").split(" ")) {
            out.append(out.length() == 0 ? "" : " ").append(words == null ? word : words.optString(word.toLowerCase(Locale.ENGLISH), word));
        }
        return new JSONObject().put("success", true).put("translatedString", out.toString());
    }

    /** A secure signalling body for receiver: data and its HMAC-SHA256 with the receiver's token. */
    private static String envelope(User receiver, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token(receiver).getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return new JSONObject().put("data", data).put("hash", hex.toString()).toString();
    }

    private static int age(User user) throws Exception {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(user.birth));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }

    /** Call events move the call's state; left_channel_* keeps the duration. */
    private JSONObject event(Request r) throws Exception {
        Call call = findCall(String.valueOf(r.param("video_channel_name")), String.valueOf(r.param("rtm_channel_code")));
        String action = String.valueOf(r.param("action"));
        if (call != null && r.user != null) {
            if ("video_call_start_success".equals(action) || "accept_call".equals(action)) {
                call.state = "started";
            } else if ("calling".equals(call.state) && ("reject_call".equals(action) || "cancel_call".equals(action))) {
                call.state = "reject_call".equals(action) ? "rejected" : "cancelled";
            } else if (action.startsWith("left_channel_")) {
                call.duration = Math.max(call.duration, new JSONObject(r.param("info")).optInt("duration"));
            }
        }
        return new JSONObject().put("success", true);
    }

    /** The payer pays video_coin_payment_amount; the other side earns as many points. */
    private JSONObject payment(Request r) throws Exception {
        Call call = findCall(String.valueOf(r.param("video_channel_name")), "");
        int amount = settings().getJSONObject("call_config").getInt("video_coin_payment_amount");
        if (call == null || call.payer != r.user.id || r.user.coins < amount) {
            return new JSONObject().put("success", false).put("user_coins", r.user.coins);
        }
        User other = call.caller == r.user ? call.callee : call.caller;
        r.user.coins -= amount;
        other.settings.put("videochatPoints", String.valueOf(points(other) + amount));
        String data = new JSONObject().put("type", "earned_point").put("hidePointsEarnedText", false)
                .put("earned_points", amount).toString();
        return new JSONObject().put("success", true).put("user_coins", r.user.coins)
                .put("server_message", envelope(other, data));
    }

    /** Rings callee unless it is the caller, blocked or already ringing; the caller pays. */
    private JSONObject initiateCall(Request r) throws Exception {
        User me = r.user;
        User callee = server.getUser(Integer.parseInt(r.param("callee_id")));
        int amount = settings().getJSONObject("call_config").getInt("video_coin_payment_amount");
        if (me.coins < amount) {
            return new JSONObject().put("success", false).put("showDialog", "coin").put("userCoins", me.coins);
        }
        if (callee == null || callee == me || callee.blocked.contains(me.id) || waitingCall(callee) != null) {
            return new JSONObject().put("success", false).put("flash", "This user can't take a call now.");
        }
        Call call = new Call(me, callee, true, ApiServer.newKey());
        call.payer = me.id;
        calls.add(call);
        server.push(callee, "direct_video_call", me.namesurname + " is calling you", "", new JSONObject());
        return hangUpDialog(new JSONObject()).put("success", true).put("userCoins", String.valueOf(me.coins))
                .put("signalingUsername", signalingUsername(me)).put("signalingToken", token(me))
                .put("showType", "coins").put("userPoints", String.valueOf(points(me)))
                .put("wait", settings().getInt("wait")).put("callInvitationDelayMS", 500)
                .put("topDescriptionText", "Calling costs " + amount + " coins a minute").put("topDescriptionType", "coins")
                .put("rtmChannelCode", call.rtmCode).put("calleeData", new JSONObject()
                        .put("userId", callee.id).put("displayName", callee.namesurname)
                        .put("photo", callee.photoUrl).put("locationInfo", callee.country));
    }

    private static JSONObject hangUpDialog(JSONObject answer) throws Exception {
        return answer.put("goToOnlineUsersShownOnHangUpDialog", true).put("goToRandomChatShownOnHangUpDialog", true)
                .put("hangUpDialogShownOnUserClose", true);
    }

    /** The ringing direct call for this user, with the join_direct_call envelope for the caller. */
    private JSONObject checkCall(User me) throws Exception {
        Call call = waitingCall(me);
        if (call == null) {
            return new JSONObject().put("success", true).put("data", JSONObject.NULL);
        }
        JSONObject data = hangUpDialog(new JSONObject()).put("match", call.caller.id).put("userCoins", String.valueOf(me.coins))
                .put("matchSignalingUsername", signalingUsername(call.caller))
                .put("signalingUsername", signalingUsername(me)).put("signalingToken", token(me))
                .put("showType", "coins").put("userPoints", String.valueOf(points(me)))
                .put("wait", settings().getInt("wait")).put("callInvitationDelayMS", 500)
                .put("topDescriptionText", call.caller.namesurname + " is calling you").put("topDescriptionType", "points")
                .put("rtmChannelCode", call.rtmCode).put("dialogData", new JSONObject()
                        .put("me", callInfo(call, me).toString())
                        .put("match", envelope(call.caller, callInfo(call, call.caller).toString())));
        return new JSONObject().put("success", true).put("data", data);
    }

    /** The user's calls, newest first: All, Missed (incoming not answered) or Matches (random calls held). */
    private JSONObject recentCalls(Request r) throws Exception {
        String type = String.valueOf(r.param("type"));
        int from = r.param("pagination_params") == null || r.param("pagination_params").isEmpty()
                ? 0 : Integer.parseInt(r.param("pagination_params"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            boolean outgoing = call.caller == r.user;
            if (!outgoing && call.callee != r.user || !call.direct && !"started".equals(call.state)) {
                continue;
            }
            String state = !call.direct ? "Match_Success" : (outgoing ? "Outgoing_Call_" : "Incoming_Call_")
                    + ("started".equals(call.state) ? "Success" : "rejected".equals(call.state) ? "Rejected"
                    : outgoing && "cancelled".equals(call.state) ? "Cancelled" : "Missed");
            if ("All".equals(type) || "Missed".equals(type) && "Incoming_Call_Missed".equals(state)
                    || "Matches".equals(type) && !call.direct) {
                User other = outgoing ? call.callee : call.caller;
                rows.add(new JSONObject().put("user_id", other.id).put("photo_350", other.photoUrl)
                        .put("display_name", other.namesurname).put("username", other.username).put("age", age(other))
                        .put("timestamp", call.time / 1000).put("online_status", !other.sessionIds.isEmpty())
                        .put("duration", String.format(Locale.ENGLISH, "%02d:%02d", call.duration / 60, call.duration % 60))
                        .put("state", state));
            }
        }
        int to = Math.min(rows.size(), from + ListEndpoints.PAGE_SIZE);
        return new JSONObject().put("data", new JSONArray(rows.subList(Math.min(from, to), to)))
                .put("pagination_params", String.valueOf(to)).put("next_page", to < rows.size() ? 1 : -1);
    }

    /** Users with a session, other than the asker and those either side blocked. */
    private JSONObject onlineUsers(User me) throws Exception {
        JSONArray items = new JSONArray();
        for (int id = 1; server.getUser(id) != null; id++) {
            User user = server.getUser(id);
            if (user != me && !user.sessionIds.isEmpty() && !me.blocked.contains(id) && !user.blocked.contains(me.id)) {
                items.put(new JSONObject().put("userId", String.valueOf(id)).put("displayName", user.namesurname)
                        .put("username", user.username).put("age", age(user)).put("location", user.country)
                        .put("photoUrl", user.photoUrl).put("online", true));
            }
        }
        return new JSONObject().put("itemsList", items);
    }

    /** gift/videochat_send/{partner}/{gift}: the price moves from coins to the partner's points. */
    private JSONObject sendGift(Request r) throws Exception {
        User partner = server.getUser(Integer.parseInt(r.rest.get(0)));
        JSONObject gift = null;
        JSONArray gifts = server.config.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            gift = gifts.getJSONObject(i).getString("id").equals(r.rest.get(1)) ? gifts.getJSONObject(i) : gift;
        }
        if (partner == null || gift == null) {
            return new JSONObject().put("success", false).put("flash", "This gift can't be sent.");
        }
        int price = gift.getInt("price");
        if (r.user.coins < price) {
            return new JSONObject().put("success", true).put("shouldBuyCoins", true)
                    .put("inAppItemId", settings().getString("coin_package"));
        }
        r.user.coins -= price;
        partner.settings.put("videochatPoints", String.valueOf(points(partner) + price));
        String data = new JSONObject().put("type", "received_gift").put("earned_points", price)
                .put("systemMessage", r.user.namesurname + " sent you a " + gift.getString("title") + ": :point points")
                .put("giftImageUrl", gift.getString("image")).toString();
        return new JSONObject().put("success", true).put("totalUserCoins", r.user.coins)
                .put("systemMessage", "You sent a " + gift.getString("title")).put("giftImageUrl", gift.getString("image"))
                .put("server_message", envelope(partner, data));
    }
}
