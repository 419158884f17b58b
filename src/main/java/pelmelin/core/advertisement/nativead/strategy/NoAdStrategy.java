/*
 * Shows the item list unchanged: no position is an ad, the count is the item count and both
 * position mappings return their input. Each notification is forwarded to the
 * ISequentialNotifiable with the same arguments. The ad lifecycle methods do nothing.
 */
package pelmelin.core.advertisement.nativead.strategy;

import java.util.List;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.adconfig.nativead.strategy.AdStrategyConfiguration;
import pelmelin.core.adconfig.nativead.strategy.StrategyType;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;

/**
 * An adapter strategy that performs no ad advertisement and returned data is the same as
 * received data.
 */
public class NoAdStrategy<T> extends AdStrategy<T> {

    public NoAdStrategy(List<T> itemList, ISequentialNotifiable notifiable, AdStrategyConfiguration configuration) {
        super(itemList, notifiable, configuration);
    }

    public NoAdStrategy(List<T> itemList, ISequentialNotifiable notifiable) {
        // Passes a null configuration to AdStrategy, for callers that have no ad configuration.
        super(itemList, notifiable, null);
    }

    /**
     * Does nothing, like pause, resume, performInvalidateAll and setNativeAd below, since this
     * class never stores an ad.
     */
    @Override
    public void destroy() {
    }

    @Override
    public StrategyType getType() {
        return StrategyType.NO_AD;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public boolean isNativeAd(int position) {
        return false;
    }

    @Override
    public NativeAdProviderType getNativeAdProvider(int position) {
        return NativeAdProviderType.NONE;
    }

    @Override
    public ScheduledNativeAd getNativeAdAtPosition(int position) {
        return null;
    }

    /**
     * Identity mapping in both directions, since raw and advertised positions are the same when
     * there are no ad rows.
     */
    @Override
    public int getRawPosition(int position) {
        return position;
    }

    @Override
    public int getAdvertisedPosition(int position) {
        return position;
    }

    /**
     * Left empty, as there are no ad rows to place.
     */
    @Override
    public void computeAdIndexes() {
    }

    /**
     * Positions pass straight through, since no ad rows shift them.
     */
    @Override
    public void notifyInserted(int position) {
        mNotifiable.notifyInserted(position);
    }

    /**
     * Range and change notifications are also forwarded as they are, with no ad rows to adjust
     * for.
     */
    @Override
    public void notifyRangeInserted(int positionStart, int itemCount) {
        mNotifiable.notifyRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyRemoved(int position) {
        mNotifiable.notifyRemoved(position);
    }

    @Override
    public void notifyRangeRemoved(int positionStart, int itemCount) {
        mNotifiable.notifyRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void notifyChanged(int position) {
        mNotifiable.notifyChanged(position);
    }

    @Override
    public void notifyRangeChanged(int positionStart, int itemCount) {
        mNotifiable.notifyRangeChanged(positionStart, itemCount);
    }

    @Override
    public void notifyDataSetChanged() {
        mNotifiable.notifyDataSetChanged();
    }

    @Override
    public void performInvalidateAll() {
    }

    /**
     * Ignores the ad, since no position is an ad slot.
     */
    @Override
    public void setNativeAd(String origin, int position, ScheduledNativeAd nativeAd) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
