/*
 * Builds a weighted-random banner methodology from JSON with two fractional weights, 0.2 and 0.8,
 * and draws 1000 banners. It counts how often the heavy placement is drawn. With 0.8 of the weight
 * it should win about 800 times; the 700 to 900 window allows for random spread but fails when one
 * placement takes every draw.
 */
package pelmelin.core.advertisement.banner.publish;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelmelin.core.adconfig.banner.publish.BannerPublishingMethodologyConfiguration;

/** Weighted-random banner draw with fractional weights. */
@RunWith(RobolectricTestRunner.class)
public class WeightedRandomBannerDrawTest {

    @Test
    public void fractionalWeightsShareTheDraw() throws Exception {
        BannerPublishingMethodologyConfiguration config = BannerPublishingMethodologyConfiguration.fromJSONObject(new JSONObject(
                "{\"publishingMethodologyType\":\"WEIGHTED_RANDOM\",\"weights\":["
                        + "{\"provider\":\"ADMOB\",\"bannerStyle\":\"WEB\",\"placementId\":\"light\",\"weight\":0.2},"
                        + "{\"provider\":\"ADMOB\",\"bannerStyle\":\"WEB\",\"placementId\":\"heavy\",\"weight\":0.8}]}"));
        BannerPublishingMethodology methodology = BannerPublishingMethodology.fromConfiguration(
                new FrameLayout(RuntimeEnvironment.getApplication()), config);

        int heavy = 0;
        // At p = 0.8 over 1000 draws the count's standard spread is sqrt(1000 × 0.8 × 0.2) ≈ 12.6,
        // so the window is about eight spreads on each side of 800.
        for (int i = 0; i < 1000; i++) {
            if ("heavy".equals(methodology.decideNextBanner().placementId)) {
                heavy++;
            }
        }
        // Expected about 800; with the weights summed into an int, the first banner always won.
        assertTrue("heavy drawn " + heavy + " times", heavy > 700 && heavy < 900);
    }
}
