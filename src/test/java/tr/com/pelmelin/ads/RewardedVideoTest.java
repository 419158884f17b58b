/*
 * For each network, builds a RewardedVideoManager with one ad definition, its loader and a
 * one-entry pattern, so that only that placement is tried. It then loads the ad and drains the
 * main looper so that queued callbacks reach the listener. Events from both plays go into one
 * list, and the final assertion checks their order.
 */
package tr.com.pelmelin.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import tr.com.pelmelin.ads.admob.AdmobRewardedVideoAdDefinition;
import tr.com.pelmelin.ads.admob.AdmobRewardedVideoLoader;
import tr.com.pelmelin.ads.definition.AdDefinition;
import tr.com.pelmelin.ads.facebook.FacebookRewardedVideoLoader;
import tr.com.pelmelin.ads.methodology.PatternPublishingMethodology;
import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoListener;
import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoManager;
import tr.com.pelmelin.ads.rewardedvideo.RewardedVideoPublishingOption;
import tr.com.pelmelin.ads.rewardedvideo.VLRewardedVideo;

/** A rewarded video loaded, shown and its impression and reward delivered, through each stand-in network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedVideoTest {

    /**
     * Shared by both play calls, so the assertion sees the Admob events followed by the Facebook
     * events.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The provider string ties things together: it keys the loader, and the publishing option is
     * built from the same definition's provider and placement id.
     */
    private void play(AdDefinition definition, AdLoader<? extends VLRewardedVideo, ?> loader) {
        new RewardedVideoManager.Builder()
                .withAd(definition)
                .withAdLoader(definition.getProvider(), loader)
                .withPublishingMethodology(new PatternPublishingMethodology<>(Collections.singletonList(
                        new RewardedVideoPublishingOption(definition.getProvider(), definition.getPlacementId()))))
                .withListener(new RewardedVideoListener() {
                    @Override public void onAdImpression(VLRewardedVideo ad) { events.add("impression " + ad.getPlacementId()); }
                    @Override public void onAdClicked(VLRewardedVideo ad) { events.add("click " + ad.getPlacementId()); }
                    @Override public void onRewarded(VLRewardedVideo ad) { events.add("rewarded " + ad.getProvider()); }
                })
                .build()
                .loadAd(RuntimeEnvironment.getApplication());
        // Robolectric's paused main looper holds posted tasks until idled. Idling here delivers
        // each ad's events before the next play starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoIsShownOnLoadAndRewards() {
        // Admob uses its own definition subclass; Facebook uses the plain AdDefinition.
        play(new AdmobRewardedVideoAdDefinition("ADMOB", "ca-app-pub-0000000000000000/0000000005"), new AdmobRewardedVideoLoader());
        play(new AdDefinition("FACEBOOK", "000000000000000_0000000000000003"), new FacebookRewardedVideoLoader());
        // The expected list has one impression and one reward per ad, impression first, and no
        // clicks, since nothing clicks the ad. Impressions record the placement id and rewards
        // record the provider.
        assertEquals("[impression ca-app-pub-0000000000000000/0000000005, rewarded ADMOB, "
                + "impression 000000000000000_0000000000000003, rewarded FACEBOOK]", events.toString());
    }
}
