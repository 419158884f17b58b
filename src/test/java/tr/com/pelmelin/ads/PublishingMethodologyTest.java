/*
 * Checks the two ways of ordering rewarded-video placements: a weighted random draw and a fixed
 * pattern. Within a round, next() gives each option once and then null, and clear() starts a new
 * round.
 */
package tr.com.pelmelin.ads;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import tr.com.pelmelin.ads.methodology.PatternPublishingMethodology;
import tr.com.pelmelin.ads.methodology.WeightedRandomPublishingMethodology;
import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoPublishingOption;

/** The order in which the new SDK tries its placements. */
public class PublishingMethodologyTest {

    private final RewardedVideoPublishingOption light = new RewardedVideoPublishingOption("ADMOB", "light");
    private final RewardedVideoPublishingOption heavy = new RewardedVideoPublishingOption("FACEBOOK", "heavy");

    @Test
    public void weightedRandomDrawsByWeightAndTriesEachOptionOncePerRound() {
        WeightedRandomPublishingMethodology<RewardedVideoPublishingOption> methodology =
                new WeightedRandomPublishingMethodology.Builder<RewardedVideoPublishingOption>()
                        .withOption(1.0, light).withOption(3.0, heavy).build();
        // Counts the rounds in which heavy came out first. With weights 1 and 3 the expected share
        // is 3/4, so about 3000 of 4000. The standard deviation is sqrt(4000·0.75·0.25) ≈ 27, so
        // the 2800 to 3200 window is roughly seven deviations wide.
        int heavyFirst = 0;
        for (int round = 0; round < 4000; round++) {
            RewardedVideoPublishingOption first = methodology.next();
            RewardedVideoPublishingOption second = methodology.next();
            // The two draws in a round must be different options, and a third draw must give null.
            // clear() then resets the round so the next loop can draw both again.
            assertNotSame(first, second);
            assertNull(methodology.next());
            methodology.clear();
            heavyFirst += first == heavy ? 1 : 0;
        }
        assertTrue("heavy first in " + heavyFirst + " of 4000", heavyFirst > 2800 && heavyFirst < 3200);
    }

    @Test
    public void patternGoesInOrderUntilCleared() {
        PatternPublishingMethodology<RewardedVideoPublishingOption> methodology =
                new PatternPublishingMethodology<>(Arrays.asList(heavy, light));
        // The pattern follows list order (heavy, then light) and carries no weights. After clear()
        // it starts again from the head of the list.
        assertSame(heavy, methodology.next());
        assertSame(light, methodology.next());
        assertNull(methodology.next());
        methodology.clear();
        assertSame(heavy, methodology.next());
    }
}
