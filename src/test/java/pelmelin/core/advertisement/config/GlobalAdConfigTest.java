/*
 * Checks the bundled default ad config against the validator and the list settings it yields. It
 * then walks GlobalAdConfig's fallback order: a valid stored config is used, an invalid one gives
 * way to the asset, and a subscribed user gets banners, native ads and interstitials all switched
 * off. asset() is public, and InterstitialPathTest reuses it to start from the bundled config.
 */
package pelmelin.core.advertisement.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;

/** Config validation and its fallback order: stored, asset, all off (subscribers). */
@RunWith(RobolectricTestRunner.class)
public class GlobalAdConfigTest {

    /**
     * Reads the whole asset as one string: the \A delimiter matches only at the start of input, so
     * next() returns everything. Each call parses a fresh object, so callers can edit the result
     * without touching other copies.
     */
    public static JSONObject asset() throws Exception {
        try (InputStream in = VLCoreApplication.getInstance().getAssets().open("configuration/defaultAdConfig.json")) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static SessionSharedPreferencesManager prefs() {
        return VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
    }

    @Test
    public void assetValidatesAndConfiguresTheLists() throws Exception {
        StringBuilder log = new StringBuilder();
        // validate writes its findings into log, which also serves as the assertion message.
        boolean valid = AdConfigValidator.validate(asset(), log);
        assertTrue(log.toString(), valid);
        assertFalse(log.toString(), log.toString().contains("Fatal"));

        // A board may name its address as a plain string too.
        JSONObject board = asset().getJSONArray("adBoards").getJSONObject(0);
        // Replaces adBoards with only the first board, whose address array is cut down to its
        // first entry as a plain string.
        JSONObject single = asset().put("adBoards", new org.json.JSONArray().put(
                board.put("adBoardAddress", board.getJSONArray("adBoardAddress").getString(0))));
        assertTrue(log.toString(), AdConfigValidator.validate(single, new StringBuilder()));

        GlobalAdConfig config = VLCoreApplication.getInstance().getAdConfig();
        // default-1 is expected as the asset's version, since this test stores no config.
        assertEquals("default-1", config.getVersion());
        assertEquals(StrategyType.FREQUENCY, config.getAdBoardConfiguration(ListAdBoardAddress.LIST_MESSAGES_ALL).strategy.type);
    }

    @Test
    public void storedConfigWinsWhenValidElseAssetElseAllOffForSubscribers() throws Exception {
        GlobalAdConfig config = VLCoreApplication.getInstance().getAdConfig();

        // Only the version differs from the asset, so the version alone shows which config was
        // loaded.
        prefs().putString("adConfig", asset().put("version", "stored-7").toString());
        config.reInitialize();
        assertEquals("stored-7", config.getVersion());

        // an unknown interstitial provider is reported as such, not as a malformed weight;
        // the asset takes over.
        JSONObject bad = asset().put("version", "stored-8");
        // Puts an unknown provider name on the first weight of the default interstitial
        // methodology.
        bad.getJSONObject("interstitial").getJSONObject("publishingMethodology")
                .getJSONArray("weights").getJSONObject(0).put("provider", "UNKNOWN_NETWORK");
        StringBuilder log = new StringBuilder();
        assertFalse(AdConfigValidator.validate(bad, log));
        assertFalse(log.toString(), log.toString().contains("JSONObject is expected"));
        prefs().putString("adConfig", bad.toString());
        config.reInitialize();
        // The version falls back to default-1 and native ads stay on, so the asset, not the
        // all-off config, is in use.
        assertEquals("default-1", config.getVersion());
        assertTrue(config.isNativeAdEnabled());

        // The subscribed flag is set on top of the invalid stored config, and all three ad kinds
        // must now be off.
        prefs().putBoolean("isSubscribed", true);
        config.reInitialize();
        assertFalse(config.isBannerEnabled() || config.isNativeAdEnabled() || config.isInterstitialEnabled());
    }
}
