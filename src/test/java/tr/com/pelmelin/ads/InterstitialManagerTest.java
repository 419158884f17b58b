/*
 * Exercises InterstitialManager's gating of navigation events, using a Facebook interstitial
 * definition and loader and recording impressions by placement id in shown. builder() supplies the
 * ad, loader and listener, and each test adds a path or a publishing methodology plus a minimum
 * interval. The events helper sleeps briefly, sends one event and drains the main looper before
 * the next. Tests cover frequency and limit, the minimum interval, a methodology with no paths,
 * and a screen path taking precedence over the methodology.
 */
package tr.com.pelmelin.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import tr.com.pelmelin.ads.facebook.FacebookInterstitialAdDefinition;
import tr.com.pelmelin.ads.facebook.FacebookInterstitialAdLoader;
import tr.com.pelmelin.ads.interstitial.InterstitialEvent;
import tr.com.pelmelin.ads.interstitial.InterstitialManager;
import tr.com.pelmelin.ads.interstitial.InterstitialManagerListener;
import tr.com.pelmelin.ads.interstitial.InterstitialPath;
import tr.com.pelmelin.ads.interstitial.InterstitialPublishingOption;
import tr.com.pelmelin.ads.interstitial.VLInterstitial;
import tr.com.pelmelin.ads.methodology.PatternPublishingMethodology;

/** Navigation events against frequency, minimum interval and limit, with the stand-in Audience Network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> shown = new ArrayList<>();
    /**
     * The one option used throughout points at placement fb-1, matching the ad definition, so each
     * impression records "fb-1".
     */
    private final InterstitialPublishingOption option = new InterstitialPublishingOption("FACEBOOK", "fb-1", true);

    private InterstitialManager.Builder builder() {
        return new InterstitialManager.Builder()
                .withAd(new FacebookInterstitialAdDefinition("FACEBOOK", "fb-1"))
                .withAdLoader(ad -> true, new FacebookInterstitialAdLoader())
                .withListener(new InterstitialManagerListener() {
                    @Override public void onAdLoaded(VLInterstitial ad) { }
                    @Override public void onAdFailedToLoad() { }
                    // Only impressions are recorded; loads, failures and clicks are ignored.
                    @Override public void onAdImpression(VLInterstitial ad) { shown.add(ad.getPlacementId()); }
                    @Override public void onAdClicked(VLInterstitial ad) { }
                });
    }

    /**
     * Both ends of the path are null events, and the tests send null events, so every event falls
     * on this path; the supplier builds a new pattern methodology over the given options each time
     * it is asked.
     */
    private static InterstitialPath anyPath(int frequency, int limit, InterstitialPublishingOption... options) {
        return new InterstitialPath(new InterstitialEvent(null, null), new InterstitialEvent(null, null), frequency, limit,
                () -> new PatternPublishingMethodology<>(Arrays.asList(options)));
    }

    /** Sends n events, each after the clock has moved on. */
    private void events(InterstitialManager manager, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(2);
            manager.onEvent(context, null, null);
            // Idling runs whatever the event posted to the main looper before the next event or
            // assertion.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsEveryFrequencyEventsUpToTheLimit() throws Exception {
        // Frequency 2 and limit 2: event 1 shows nothing, event 2 shows the first ad, and the six
        // events after it add only one more, since the limit caps this path at two.
        InterstitialManager manager = builder().withPath(anyPath(2, 2, option)).withMinTimeIntervalMs(0).build();
        events(manager, 1);
        assertEquals(0, shown.size());
        events(manager, 1);
        assertEquals(1, shown.size());
        events(manager, 6);
        assertEquals(2, shown.size());
    }

    @Test
    public void eventsWithinTheMinimumIntervalAreBlocked() throws Exception {
        // Frequency 1 makes every event eligible, and limit 0 puts no cap on impressions; the 60 s
        // interval blocks events 2 and 3 after the first one is shown.
        InterstitialManager manager = builder().withPath(anyPath(1, 0, option)).withMinTimeIntervalMs(60_000).build();
        events(manager, 3);
        assertEquals(1, shown.size());
        // The interval can be changed on the built manager, so the fourth event is shown.
        manager.setMinTimeIntervalMs(0);
        events(manager, 1);
        assertEquals(2, shown.size());
    }

    @Test
    public void methodologyWithoutPathsServesEveryEventAndSkipsUndefinedPlacements() throws Exception {
        InterstitialManager manager = builder()
                .withPublishingMethodology(new PatternPublishingMethodology<>(Arrays.asList(
                        new InterstitialPublishingOption("FACEBOOK", "undefined", true), option)))
                .withMinTimeIntervalMs(0)
                .build();
        // With no path to carry a frequency, it is set on the manager; 1 makes the single event
        // eligible.
        manager.setFrequency(1);
        events(manager, 1);
        assertEquals("[fb-1]", shown.toString());
    }

    @Test
    public void aScreenPathOutranksTheMethodologyCatchAll() throws Exception {
        InterstitialManager manager = builder()
                .withPath(new InterstitialPath(new InterstitialEvent(null, null), new InterstitialEvent("SCREEN", null), 1, 0,
                        () -> new PatternPublishingMethodology<>(Arrays.asList(option))))
                .withPublishingMethodology(new PatternPublishingMethodology<>(Arrays.asList(option)))
                .withMinTimeIntervalMs(0)
                .build();
        Thread.sleep(2);
        manager.onEvent(context, "SCREEN", "CHAT");
        shadowOf(Looper.getMainLooper()).idle();
        // One event gives exactly one impression, so the path and the methodology do not both
        // serve it.
        assertEquals("[fb-1]", shown.toString());
    }
}
