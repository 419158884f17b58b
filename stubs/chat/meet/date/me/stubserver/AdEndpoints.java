// Stand-in server endpoint for the legacy ad statistics (android/nativeadstats): each batch the app
// posts (form value "stats") is kept in ApiServer.nativeAdStats. The ad config and SDK options
// (android/adconfig, android/ad_sdk_options) are served from seed.json by AccountEndpoints.
package chat.meet.date.me.stubserver;

import org.json.JSONObject;

public class AdEndpoints {

    public static void register(ApiServer server) {
        server.register("android/nativeadstats", r -> {
            if (!"POST".equals(r.method) || r.param("stats") == null) {
                return null;
            }
            server.nativeAdStats.add(new JSONObject(r.param("stats")));
            return new JSONObject();
        });
    }
}
