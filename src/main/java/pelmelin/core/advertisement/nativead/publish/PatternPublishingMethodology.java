/*
 * Cycles through a fixed list of placement IDs, one step per attempt, so consecutive positions
 * rotate across providers. A shared cursor records the next pattern slot; a position request
 * advances it past every slot it tries, and follow-up requests reuse the slot just before the
 * cursor. Slots whose provider group is at its limit or has no ad are skipped in favour of the
 * next one.
 */
package pelmelin.core.advertisement.nativead.publish;

import pelmelin.core.adconfig.nativead.publish.PatternNativePublishingMethodologyConfiguration;
import pelmelin.core.advertisement.nativead.NativeAdProvider;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

public class PatternPublishingMethodology extends PublishingMethodology {
    /**
     * Count of slots consumed so far; taken modulo the pattern length at each use.
     */
    public int next;
    public String[] pattern;

    public PatternPublishingMethodology(PatternNativePublishingMethodologyConfiguration config) {
        super(config);
        this.pattern = config.pattern;
        this.next = 0;
    }

    @Override
    public boolean isValidNativeAdProvider(String placementId) {
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        for (String provider : this.pattern) {
            if (nativeAdProvider.placementIdsMatch(provider, placementId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ScheduledNativeAd getMoreNativeAdsForLastPosition(boolean override) {
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        // The slot before the cursor is the one that last supplied a position.
        int group = nativeAdProvider.getNativeAdProviderGroup(this.pattern[(this.next - 1) % this.pattern.length]);
        if (override || this.isSuppliable(group)) {
            ScheduledNativeAd scheduledNativeAd = nativeAdProvider.getAd(this.pattern[(this.next - 1) % this
                            .pattern.length]);
            if (scheduledNativeAd != null) {
                this.registerSupplied(group, override);
            }
            return scheduledNativeAd;
        } else {
            return null;
        }
    }

    @Override
    public ScheduledNativeAd getNativeAdForAdPosition(int index, boolean override) {
        int need;
        NativeAdProvider nativeAdProvider = VLCoreApplication.getInstance().getNativeAdProvider();
        ScheduledNativeAd scheduledNativeAd = null;
        // Example with pattern [A,B,C] and next 1: tries B, then C, then A, leaving next at 4; if
        // B supplies, next stays 2 and follow-ups come from B.
        need = this.next++ % this.pattern.length;
        for (int i = 0; i < this.pattern.length; ++i) {
            int group = nativeAdProvider.getNativeAdProviderGroup(this.pattern[need]);
            if (override || this.isSuppliable(group)) {
                scheduledNativeAd = nativeAdProvider.getAd(this.pattern[need]);
                if (scheduledNativeAd != null) {
                    this.registerSupplied(group, override);
                    break;
                }
            }
            // Skips the advance after the final attempt so a full failed round moves the cursor by
            // exactly the pattern length.
            if (i + 1 < this.pattern.length) {
                need = this.next++ % this.pattern.length;
            }
        }
        return scheduledNativeAd;
    }
}
