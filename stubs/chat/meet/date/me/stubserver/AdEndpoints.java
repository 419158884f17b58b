// Stand-in server endpoint for the legacy ad statistics (android/nativeadstats): each batch the app
// posts (form value "stats") is kept in ApiServer.nativeAdStats. The ad config and SDK options
// (android/adconfig, android/ad_sdk_options) are served from seed.json by AccountEndpoints. Until
// the photo endpoints land, photo/page serves a user's photos, as the gallery's ad pages need.
package chat.meet.date.me.stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdEndpoints {

    public static void register(ApiServer server) {
        server.register("android/nativeadstats", r -> {
            if (!"POST".equals(r.method) || r.param("stats") == null) {
                return null;
            }
            server.nativeAdStats.add(new JSONObject(r.param("stats")));
            return new JSONObject();
        });
        server.register("photo/page", r -> {
            if (r.user == null) {
                return new JSONObject().put("login_error", true);
            }
            List<JSONObject> photos = new ArrayList<>();
            for (JSONObject photo : server.photos) {
                if (photo.getString("user_id").equals(r.rest.get(0))) {
                    photos.add(CoreListEndpoints.seenBy(photo, r.user));
                }
            }
            return CoreListEndpoints.page("photo_array", photos, r);
        });
    }
}
