/*
 * Maps positions between a raw item list and an advertised list that has native ad rows mixed in;
 * each subclass decides where the ads go through getRawPosition, getAdvertisedPosition and
 * isNativeAd. fromConfiguration picks the subclass from the configuration type, and the
 * constructor builds the PublishingMethodology that supplies the ads. Change notifications arrive
 * in raw positions and are translated before being passed to the ISequentialNotifiable, while
 * range inserts and removes become a full data-set change. invalidateAll limits ad refreshes to
 * the configured interval.
 */
package pelmelin.core.advertisement.nativead.strategy;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import pelmelin.core.adapter.INotifiable;
import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.strategy.AdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.BoundaryAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.ConditionalAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.EndAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.FrequencyAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.GridLineStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.ServerNavigatedAdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.model.AdLifecycle;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.publish.PublishingMethodology;
import pelmelin.core.app.VLCoreApplication;

public abstract class AdStrategy<T> implements INotifiable, AdLifecycle {
    private static final String TAG = "AdStrategy";
    /**
     * Shared with the caller, and subclasses read its current size on every call, so a change
     * should already be applied when the matching notify method runs.
     */
    protected List<T> mItemList;
    protected ISequentialNotifiable mNotifiable;
    private ListAdBoardAddress adBoardAddress;
    /**
     * Epoch millis before which a non-forced invalidateAll is ignored; it is zero until the first
     * invalidation, so the first call passes whenever refresh is enabled.
     */
    private long invalidateAfter;
    /**
     * Stays null when the constructor gets a null configuration; isValidNativeAdProvider checks
     * for this.
     */
    protected  PublishingMethodology mPublishingMethodology;

    public AdStrategy(final List<T> itemList, final ISequentialNotifiable notifiable, final AdStrategyConfiguration configuration) {
        mItemList = itemList;
        mNotifiable = notifiable;
        if (configuration != null) {
            mPublishingMethodology = PublishingMethodology.fromConfiguration(configuration.publishingMethodologyConfiguration);
        }
    }

    public int getRawCount() {
        return mItemList.size();
    }

    public T getItemAtRawPosition(int position) {
        return mItemList.get(position);
    }

    /**
     * On a bad index, logs the list size, counts and translated position to Crashlytics before
     * rethrowing, so the report shows how advertised and raw positions diverged.
     */
    public T getItemAtPosition(int position) {
        try {
            return mItemList.get(getRawPosition(position));
        }
        catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().log("class=" + getClass().getName());
            FirebaseCrashlytics.getInstance().log("mItemList.size()=" + mItemList.size());
            FirebaseCrashlytics.getInstance().log("getCount()=" + getCount());
            FirebaseCrashlytics.getInstance().log("advertisedPosition=" + position);
            FirebaseCrashlytics.getInstance().log("getRawPosition(advertisedPosition)=" + getRawPosition(position));

            throw e;
        }
    }

    public void refreshAds() {
    }

    public final void invalidateAll() {
        invalidateAll(false);
    }

    public final void invalidateAll(boolean forced) {
        final VLCoreApplication application = VLCoreApplication.getInstance();
        if (application.getAdConfig().isNativeAdRefreshEnabled() && (forced || System.currentTimeMillis() > invalidateAfter)) {
            // Invalidation is done at most once per interval unless forced.
            AdLogger.log(4, "All native ads are invalidated in " + getAdBoardAddress());
            performInvalidateAll();
            // The next window starts from this invalidation, also when it was forced.
            invalidateAfter = System.currentTimeMillis() + application.getAdConfig().getNativeAdRefreshingIntervalMs();
        }
    }

    public abstract void performInvalidateAll();
    public abstract int getCount();

    public abstract int getRawPosition(final int advertisedPosition);

    public abstract boolean isNativeAd(final int advertisedPosition);

    public abstract NativeAdProviderType getNativeAdProvider(final int advertisedPosition);

    public abstract ScheduledNativeAd getNativeAdAtPosition(final int advertisedPosition);

    /**
     * Base behaviour only records the placement as supplied; subclasses override it to keep the ad
     * and call this.
     */
    public void setNativeAd(String placementId, int advertisedPosition, ScheduledNativeAd nativeAd) {
        mPublishingMethodology.registerSupplied(placementId);
    }

    public abstract int getAdvertisedPosition(int rawPosition);

    public abstract void computeAdIndexes();

    /**
     * When native ads are disabled globally, every configuration yields NoAdStrategy. Otherwise
     * the configuration is cast to the subclass its type names, and any type not listed becomes
     * ServerNavigatedAdStrategy.
     */
    public static <T> AdStrategy<T> fromConfiguration(final List<T> itemList, final ISequentialNotifiable iNotifyData, final AdStrategyConfiguration configuration) {
        final VLCoreApplication application = VLCoreApplication.getInstance();
        if (!application.getAdConfig().isNativeAdEnabled()) {
            return new NoAdStrategy<>(itemList, iNotifyData);
        }

        switch (configuration.type) {
            case NO_AD:
                return new NoAdStrategy<>(itemList, iNotifyData, configuration);
            case FREQUENCY:
                return new FrequencyAdStrategy<>(itemList, iNotifyData, (FrequencyAdStrategyConfiguration) configuration);
            case END:
                return new EndAdStrategy<>(itemList, iNotifyData, (EndAdStrategyConfiguration) configuration);
            case GRID_LINE:
                return new GridLineStrategy<>(itemList, iNotifyData, (GridLineStrategyConfiguration) configuration);
            case BOUNDARY:
                return new BoundaryAdStrategy<>(itemList, iNotifyData, (BoundaryAdStrategyConfiguration) configuration);
            case CONDITIONAL:
                // Picks one of the listed conditional configurations and comes back into this
                // method with it.
                return ConditionalAdStrategy.instantiate(itemList, iNotifyData, (ConditionalAdStrategyConfiguration) configuration);
            default:
                return new ServerNavigatedAdStrategy<>(itemList, iNotifyData, (ServerNavigatedAdStrategyConfiguration) configuration);
        }
    }

    public abstract StrategyType getType();

    /**
     * True only when a methodology exists that both accepts the placement and can still supply it.
     */
    public boolean isValidNativeAdProvider(final String placementId) {
        return mPublishingMethodology != null && mPublishingMethodology.isValidNativeAdProvider(placementId) &&  mPublishingMethodology.isSuppliable(placementId);
    }

    public void setAdBoardAddress(ListAdBoardAddress adBoardAddress) {
        this.adBoardAddress = adBoardAddress;
    }

    public ListAdBoardAddress getAdBoardAddress() {
        return adBoardAddress;
    }

    @Override
    public String toString() {
        return super.toString() + ", getType()=" + getType() + ", mItemList.size()=" + mItemList.size() + ", getCount()=" + getCount() + ", mPublishingMethodology=" + mPublishingMethodology + ", ";
    }

    @Override
    public void notifyRangeChanged(int startPosition, int itemCount) {
        // Each raw index is translated on its own because an ad row can split the range. Example:
        // with one ad at row 3, raw 2 and 3 become rows 2 and 4.
        for (int i = 0; i < itemCount; i++) {
            mNotifiable.notifyChanged(getAdvertisedPosition(startPosition + i));
        }
    }

    @Override
    public void notifyChanged(int position) {
        mNotifiable.notifyChanged(getAdvertisedPosition(position));
    }

    @Override
    public void notifyRangeInserted(int positionStart, int itemCount) {
        // Range inserts and removes can shift ad rows, so they are reported as a full data-set
        // change rather than row by row.
        notifyDataSetChanged();
    }

    @Override
    public void notifyRangeRemoved(int positionStart, int itemCount) {
        notifyDataSetChanged();
    }

    public ISequentialNotifiable getNotifiable() {
        return mNotifiable;
    }
}
