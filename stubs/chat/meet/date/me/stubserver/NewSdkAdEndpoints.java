// Stand-in server endpoint for the new ad SDK's statistics collector (tr.com.pelmelin.ads.adstats
// RetrofitInterface): a separate service, so its posts are unsigned. Each posted batch is kept in
// ApiServer.adStats.
package chat.meet.date.me.stubserver;

import org.json.JSONObject;

public class NewSdkAdEndpoints {

    public static void register(ApiServer server) {
        server.registerUnsigned("t/lgouz-1541591303/post", r -> {
            if (!"POST".equals(r.method) || r.query.get("stats") == null) {
                return null;
            }
            server.adStats.add(new JSONObject(r.query.get("stats")));
            return new JSONObject();
        });
    }
}
