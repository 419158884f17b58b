/*
 * Feeds an AdvertisementStatisticsLogger nine impressions and one click, which together must
 * trigger a single upload of the stored batch to the stub server. The collector address reaches
 * the logger through PostAdState, built from the server's base URL. The test runs with a plain
 * Application, waits up to five seconds for the upload, and checks the batch's user id, its ten
 * entries in logging order and the tags on the first.
 */
package tr.com.pelmelin.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import tr.com.pelmelin.ads.adstats.AdvertisementStatisticsLogger;
import tr.com.pelmelin.ads.adstats.PostAdState;

/** New-SDK ad statistics: the tenth event posts the stored batch to the stand-in collector. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdStatisticsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void tenthEventPostsTheBatch() throws Exception {
        ApiServer server = api.server();
        AdvertisementStatisticsLogger logger = new AdvertisementStatisticsLogger(RuntimeEnvironment.getApplication(),
                new PostAdState(server.getBaseUrl()));
        // Nine impressions stay below the batch size of ten; the click that follows is the tenth
        // event.
        for (int i = 0; i < 9; i++) {
            logger.logImpression("SCREEN_MESSAGES", i, "ADMOB", "ca-app-pub-0000000000000000/0000000001", "7", "gaid",
                    "DateMe", "1", null, false, Collections.singletonList("NEW_SDK"));
        }
        // The click passes null tags; only the impressions carry NEW_SDK.
        logger.logClick("SCREEN_MESSAGES", 9, "ADMOB", "ca-app-pub-0000000000000000/0000000001", "7", "gaid",
                "DateMe", "1", null, false, null);
        ApiTestHarness.awaitMainLooper(() -> {
            // adStats is read while holding the server's monitor, so the check sees the upload's
            // write consistently.
            synchronized (server) {
                return !server.adStats.isEmpty();
            }
        }, 5000);

        JSONObject batch = server.adStats.get(0);
        JSONArray info = batch.getJSONArray("info");
        // The user id "7" given to every log call must appear once, as the batch's userId.
        assertEquals("7", batch.getString("userId"));
        // All ten events travel in the one batch.
        assertEquals(10, info.length());
        assertEquals("IMPRESSION", info.getJSONObject(0).getString("event"));
        assertEquals("NEW_SDK", info.getJSONObject(0).getJSONArray("tags").getString(0));
        // Entry 9 is the click, showing entries keep the order they were logged in.
        assertEquals("CLICK", info.getJSONObject(9).getString("event"));
    }
}
