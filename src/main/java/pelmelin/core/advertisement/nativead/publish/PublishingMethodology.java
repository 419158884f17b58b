/*
 * Base for native ad publishing strategies, built as a tree from configuration by
 * fromConfiguration, where composite kinds construct their inner strategy through the same
 * factory. Each strategy keeps per-provider-group supply counts and checks them against the
 * configured provider limit before drawing an ad. Callers ask for a position's ad, subclasses may
 * then hand out extra ads for that same position, and refreshes draw a replacement with override
 * set so limits are ignored and nothing is counted.
 */
package pelmelin.core.advertisement.nativead.publish;

import java.util.HashMap;
import java.util.Map;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.publish.BackedUpNativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.ListPublishingMethodologyType;
import pelmelin.core.adconfig.nativead.publish.NativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.PaginatedNativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.PatternNativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.WeightedNativePublishingMethodologyConfiguration;
import pelmelin.core.adconfig.nativead.publish.WeightedRandomNativePublishingMethodologyConfiguration;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

/**
 * Represents caching methodology of native ads.
 */
public abstract class PublishingMethodology {

    private ListPublishingMethodologyType type;
    /**
     * Supply count per provider group; an absent key means zero.
     */
    public Map<Integer, Integer> throttle;

    /**
     * Returns the publishing methodology of native ad for a configuration.
     *
     * @param config config
     * @return publishing methodology for a ad
     */
    public static PublishingMethodology fromConfiguration(NativePublishingMethodologyConfiguration config) {
        if (config == null) {
            // A missing configuration falls back to the default pattern configuration.
            config = PatternNativePublishingMethodologyConfiguration.getDefaultConfiguration();
        }
        switch (config.type) {
            case PAGINATED:
                return new PaginatedPublishingMethodology((PaginatedNativePublishingMethodologyConfiguration) config);
            case BACKED_UP:
                return new BackedUpPublishingMethodology((BackedUpNativePublishingMethodologyConfiguration) config);
            case WEIGHTED:
                return new WeightedPublishingMethodology((WeightedNativePublishingMethodologyConfiguration) config);
            case PATTERN:
                return new PatternPublishingMethodology((PatternNativePublishingMethodologyConfiguration) config);
        }
        // Any type not matched above is built as weighted random, with the configuration cast to
        // that class.
        return new WeightedRandomPublishingMethodology((WeightedRandomNativePublishingMethodologyConfiguration) config);
    }

    public PublishingMethodology(NativePublishingMethodologyConfiguration config) {
        this.type = config.type;
        this.throttle = new HashMap<>();
    }

    /**
     * Returns native ad for an item in adboard.
     * @param index index of an ad for which caller requires an ad
     * @return the ad for the given index. If null is returned no ad is supplied for the position.
     */
    public final ScheduledNativeAd getNativeAdForAdPosition(int index) {
        // Normal requests never override, so they respect and update the throttle.
        return getNativeAdForAdPosition(index, false);
    }

    public ScheduledNativeAd refreshNativeAd(int index, ScheduledNativeAd perviousScheduledNativeAd) {
        // Falls back to the previous ad when no replacement is available, so a refresh never
        // leaves the position empty.
        ScheduledNativeAd scheduledNativeAd = refreshNativeAd(index, perviousScheduledNativeAd.getListAdBoardAddress());
        if(scheduledNativeAd == null) {
            return perviousScheduledNativeAd;
        }
        return scheduledNativeAd;
    }

    public ScheduledNativeAd refreshNativeAd(int index, ListAdBoardAddress listAdBoardAddress) {
        // Override bypasses the limit check and keeps the replacement out of the supply counts.
        ScheduledNativeAd scheduledNativeAd = getNativeAdForAdPosition(index , true);
        if(scheduledNativeAd != null) {
            // The replacement takes the list address and index of the slot it fills so its
            // statistics are attributed there.
            scheduledNativeAd.setAdBoardAddress(listAdBoardAddress);
            scheduledNativeAd.setIndex(index);
        }
        if(scheduledNativeAd != null) {
            AdLogger.log(4, "Native ad " + index + "@" + listAdBoardAddress + " is replaced with " + scheduledNativeAd);
        }
        return scheduledNativeAd;
    }

    /**
     * Gets the publishing methodology type of the methodology.
     *
     * @return publishing methodology type
     * @see ListPublishingMethodologyType
     */
    public ListPublishingMethodologyType getType() {
        return this.type;
    }

    public abstract boolean isValidNativeAdProvider(String placementId);

    protected abstract ScheduledNativeAd getNativeAdForAdPosition(int index, boolean override);

    protected abstract ScheduledNativeAd getMoreNativeAdsForLastPosition(boolean override);

    /**
     * Records that an ad has been supplied for the provider group of the given placement.
     *
     * @param placementId placement ID of the supplied ad
     */
    public void registerSupplied(String placementId) {
        registerSupplied(VLCoreApplication.getInstance().getNativeAdProvider().getNativeAdProviderGroup(placementId),
                false);
    }

    public void registerSupplied(int group, boolean override) {
        if (!override) {
            int currCount;
            Integer placementGroup = Integer.valueOf(group);
            try {
                // A missing key returns a null Integer whose unboxing throws, which is caught and
                // read as zero.
                currCount = this.throttle.get(placementGroup);
            } catch (NullPointerException e) {
                currCount = 0;
            }
            // Example: counts {2:1} after a supply for group 2 become {2:2}; overridden supplies
            // leave the map untouched.
            this.throttle.put(placementGroup, currCount + 1);
        }
    }

    public boolean isSuppliable(String placementId) {
        return isSuppliable(VLCoreApplication.getInstance().getNativeAdProvider().getNativeAdProviderGroup(placementId));
    }

    protected boolean isSuppliable(int group) {
        // The NONE group is never suppliable regardless of limits.
        if (group == NativeAdProviderType.NONE.group) {
            return false;
        }

        int throttle = VLCoreApplication.getInstance().getAdConfig().getProviderLimit(group);
        int currCount;
        Integer placementGroup = Integer.valueOf(group);
        try {
            currCount = this.throttle.get(placementGroup);
        } catch (NullPointerException e) {
            currCount = 0;
        }
        // A limit of 0 means unlimited; with a limit of 2, counts 0 and 1 pass and a count of 2
        // fails.
        return throttle == 0 || currCount < throttle;
    }
}
