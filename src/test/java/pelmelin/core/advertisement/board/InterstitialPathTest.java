/*
 * Configures interstitials with a BLANK default methodology and a single path into the messages
 * screen that fires on every second match, up to twice. It then navigates friends to messages six
 * times and records the visits on which the ad logger's toast says an ad is about to show.
 * Expected fires are visits 2 and 4: the path matches on each messages visit, frequency 2 picks
 * the even ones, and limit 2 stops it before visit 6. Each visit also adds two screen views.
 */
package pelmelin.core.advertisement.board;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.config.GlobalAdConfigTest;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;

/** Interstitial paths on navigation: frequency, limit and the screen-view reset at logout. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialPathTest {

    private static final String INTERSTITIAL = "{\"publishingMethodologyType\":\"WEIGHTED_RANDOM\",\"weights\":[{\"provider\":\"ADMOB\","
            + "\"interstitialStyle\":\"WEB\",\"placementId\":\"ca-app-pub-0000000000000000/3000000009\",\"weight\":1}]}";

    @Test
    public void pathFiresEveryFrequencyMatchesUpToItsLimit() throws Exception {
        JSONObject config = GlobalAdConfigTest.asset();
        // With a BLANK default, the only interstitial the test can see comes from the path's own
        // weighted-random methodology.
        config.getJSONObject("interstitial").put("publishingMethodology",
                new JSONObject("{\"publishingMethodologyType\":\"BLANK\"}"));
        // from ANY lets the friends screen lead in; only the second processNavigation call of each
        // visit reaches SCREEN_MESSAGES.
        config.getJSONObject("interstitial").put("paths", new JSONArray().put(new JSONObject(
                "{\"from\":\"ANY\",\"to\":\"SCREEN_MESSAGES\",\"frequency\":2,\"limit\":2,\"publishingMethodology\":" + INTERSTITIAL + "}")));
        VLCoreApplication app = VLCoreApplication.getInstance();
        // The config is stored under adConfig and reinitialized, the same way GlobalAdConfigTest
        // loads a stored config.
        app.getSessionSharedPreferencesManager().putString("adConfig", config.toString());
        app.getAdConfig().reInitialize();
        // Panel: no minimum interval between interstitials; the catch-all path nearly never.
        app.getAdConfig().refreshAdConfigByPanelResponse(
                new JSONObject("{\"interstitialAdFrequency\":1000,\"interstitialAdMinFrequencySecond\":0}"));
        // The logger reports ad events as toasts; the loop reads the latest toast to spot a fire.
        AdLogger.enableLogger();

        InterstitialAdBoard board = new InterstitialAdBoard();
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Integer> fired = new ArrayList<>();
        // Read before the loop because earlier screen views may already be counted; the check
        // after the loop is relative to this value.
        int screenViews = AdStatTracker.getScreenView();
        for (int visit = 1; visit <= 6; visit++) {
            // Ad loads stay queued on the paused looper; the sleeps keep the clock moving.
            Thread.sleep(2);
            board.processNavigation(activity, StaticAdBoardAddress.SCREEN_FRIENDS);
            Thread.sleep(2);
            board.processNavigation(activity, StaticAdBoardAddress.SCREEN_MESSAGES);
            if (ShadowToast.getTextOfLatestToast().contains("about to shown")) {
                fired.add(visit);
            }
        }
        assertEquals(List.of(2, 4), fired);
        // Six visits times two processNavigation calls gives 12 screen views.
        assertEquals(screenViews + 12, AdStatTracker.getScreenView());

        // logout clears the screen views, which gate minScreenView.
        AdStatTracker.clearScreenView();
        assertEquals(0, AdStatTracker.getScreenView());
    }
}
