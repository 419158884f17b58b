package pelmelin.core.advertisement.interstitial.publish;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.InterstitialStyle;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialMetadata;
import pelmelin.core.adconfig.interstitial.publish.InterstitialPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.interstitial.publish.WeightedInterstitialPublishingMethodologyConfiguration;
import pelmelin.core.adconfig.interstitial.publish.WeightedRandomInterstitialPublishingMethodologyConfiguration;
import pelmelin.core.advertisement.AdStatTracker;
import pelmelin.core.advertisement.interstitial.InterstitialCallbacks;
import pelmelin.core.advertisement.interstitial.model.AdmobInterstitial;
import pelmelin.core.advertisement.interstitial.model.FacebookInterstitial;
import pelmelin.core.advertisement.interstitial.model.NativeInterstitial;
import pelmelin.core.advertisement.interstitial.model.VLInterstitial;
import pelmelin.core.app.VLCoreApplication;

/**
 * This is base interstitial publishing methodology. Sub-classes of this class must override
 * {@link #showInterstitial(Activity, StaticAdBoardAddress, String, int)} method and use the helper method provided
 * by this class ({@link #isAvailable(InterstitialMetadata)}) and
 * {@link #showInterstitial(InterstitialMetadata, Activity, StaticAdBoardAddress, String, int)} to
 * implement interstitial publishing methodology.
 */
public abstract class InterstitialPublishingMethodology {
    /**
     * We do not allow repeating same network for a single interstitial request.
     * So we will track attempts during publishing loop.
     */
    private List<InterstitialMetadata> attempt = new ArrayList<>();
    protected boolean destroyed;
    private InterstitialCallbacks interstitialCallbacks;

    /**
     * Each type must arrive with its matching configuration subclass, or the cast throws
     * ClassCastException. An unmatched type returns null, and a null type makes the switch throw
     * NullPointerException.
     */
    public static InterstitialPublishingMethodology fromConfiguration(InterstitialPublishingMethodologyConfiguration
                                                                              configuration) {
        switch (configuration.type) {
            case WEIGHTED:
                return new WeightedInterstitialPublishingMethodology((WeightedInterstitialPublishingMethodologyConfiguration) configuration);
            case WEIGHTED_RANDOM:
                return new WeightedRandomInterstitialPublishingMethodology((WeightedRandomInterstitialPublishingMethodologyConfiguration) configuration);
            case BLANK:
                return new BlankInterstitialPublishingMethodology();
        }
        return null;
    }

    /**
     * Clears the callbacks, so interstitials created after this receive null callbacks.
     */
    public void destroy() {
        destroyed = true;
        interstitialCallbacks = null;
    }

    /**
     * Only interstitials created after this call get the new callbacks; existing ones keep the
     * reference they were built with.
     */
    public void setInterstitialCallbacks(InterstitialCallbacks interstitialCallbacks) {
        this.interstitialCallbacks = interstitialCallbacks;
    }

    /**
     * Display an interstitial that is available and obeys limitations described in metadata of it.
     */
    public abstract VLInterstitial showInterstitial(Activity activity,
                                                    StaticAdBoardAddress boardAddress,
                                                    String boardRequestId,
                                                    int numberOfActivityPassed);

    /**
     * Every limit must pass. minImpression and both fail limits are inclusive, while screen views
     * must be strictly above minScreenView. For example, maxFail 3 still allows a placement with 3
     * recorded fails and blocks it at 4.
     */
    protected boolean isAvailable(InterstitialMetadata metadata) {
        // Metadata already tried by this instance is excluded first, so one placement is not
        // attempted twice.
        return !attempt.contains(metadata) &&
                metadata.minImpression <= AdStatTracker.getInterstitialTracker().getTotalImpression() &&
                AdStatTracker.getScreenView() > metadata.minScreenView &&
                metadata.maxFail >= AdStatTracker.getInterstitialTracker().getFailCount(metadata.placementId) &&
                metadata.maxConsecutiveFail >= AdStatTracker.getInterstitialTracker().getConsecutiveFailCount(metadata
                        .placementId);
    }

    /**
     * @return null if metadata is null or interstitial is not available,
     * otherwise interstitial that metadata describes
     */
    public VLInterstitial showInterstitial(InterstitialMetadata metadata, Activity activity,
                                           StaticAdBoardAddress boardAddress,
                                           String boardRequestId,
                                           int numberOfActivityPassed) {
        // Null metadata means the subclass found nothing available; nothing is recorded in that
        // case.
        if (metadata == null) {
            return null;
        }
        // When interstitials are disabled globally, the metadata is not recorded as attempted.
        if (!VLCoreApplication.getInstance().getAdConfig().isInterstitialEnabled()) {
            return null;
        }
        VLInterstitial interstitial = null;
        // Recorded before the interstitial is built, so even a metadata that yields no
        // interstitial (an unhandled provider) is excluded by isAvailable afterwards.
        attempt.add(metadata);
        // create a native or fullscreen ad interstitial based on style
        if (metadata.style == InterstitialStyle.NATIVE) {
            interstitial = new NativeInterstitial(activity, metadata, interstitialCallbacks,
                    boardAddress, boardRequestId, numberOfActivityPassed, metadata.immediate);
        } else {
            // Non-native styles are built only for ADMOB and FACEBOOK; any other provider leaves
            // the result null.
            switch (metadata.provider) {
                case ADMOB:
                    interstitial = new AdmobInterstitial(activity, metadata, interstitialCallbacks,
                            boardAddress, boardRequestId, numberOfActivityPassed, metadata.immediate);
                    break;
                case FACEBOOK:
                    interstitial = new FacebookInterstitial(activity, metadata, interstitialCallbacks,
                            boardAddress, boardRequestId, numberOfActivityPassed, metadata.immediate);
                    break;
            }
        }
        return interstitial;
    }
}
