// Stand-in server endpoints for paged lists and the writes that fill them: the blocked users list
// and blocking (block/block, block/unblock, userreport/block_report).
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;
import chat.meet.date.me.stubserver.ApiServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ListEndpoints {

    /** Items per list page. */
    public static final int PAGE_SIZE = 10;

    public static void register(ApiServer server) {
        server.register("block/block_list", r -> r.user == null ? loginError() : blockList(server, r));
        server.register("block/block", r -> block(server, r, true));
        server.register("block/unblock", r -> block(server, r, false));
        // the report itself (reason, ref) is not kept
        server.register("userreport/block_report", r -> block(server, r, "true".equals(r.param("block"))));
    }

    private static JSONObject loginError() throws Exception {
        return new JSONObject().put("login_error", true);
    }

    /** Blocks or unblocks the user whose id ends the path. */
    private static JSONObject block(ApiServer server, Request r, boolean block) throws Exception {
        if (r.user == null) {
            return loginError();
        }
        User other = r.rest.size() == 1 ? server.getUser(Integer.parseInt(r.rest.get(0))) : null;
        if (other == null) {
            return null;
        }
        if (block) {
            r.user.blocked.add(other.id);
        } else {
            r.user.blocked.remove(other.id);
        }
        return new JSONObject().put("isUserBlocked", block)
                .put("flash", (block ? "You blocked " : "You unblocked ") + other.username + ".");
    }

    /**
     * Page p of the blocked users, with one look-ahead row past page_size that tells whether a next
     * page exists; config "list_ad_unit_id", when set, puts an ad slot first.
     */
    private static JSONObject blockList(ApiServer server, Request r) throws Exception {
        int page = r.rest.size() == 1 ? Integer.parseInt(r.rest.get(0)) : 0;
        List<Integer> ids = new ArrayList<>(r.user.blocked);
        JSONArray blocks = new JSONArray();
        String adUnit = server.config.optString("list_ad_unit_id");
        if (!adUnit.isEmpty()) {
            blocks.put(new JSONObject().put("native_ad", true).put("ad_unit_id", adUnit));
        }
        for (int i = page * PAGE_SIZE; i < ids.size() && i <= (page + 1) * PAGE_SIZE; i++) {
            User user = server.getUser(ids.get(i));
            blocks.put(new JSONObject().put("id", String.valueOf(user.id)).put("username", user.username)
                    .put("namesurname", user.namesurname).put("gender", Integer.parseInt(user.gender))
                    .put("country", user.country).put("photo_src", user.photoUrl));
        }
        return new JSONObject().put("blocks", blocks).put("page_size", PAGE_SIZE + (adUnit.isEmpty() ? 0 : 1))
                .put("next_page", ids.size() > (page + 1) * PAGE_SIZE ? page + 1 : -1);
    }
}
