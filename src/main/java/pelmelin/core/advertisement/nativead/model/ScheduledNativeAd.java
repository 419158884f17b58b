package pelmelin.core.advertisement.nativead.model;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.model.AdLifecycle;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ArrayUtils;

/** A native ad instance associated with a view holder and handling user interactions. */
public abstract class ScheduledNativeAd implements AdLifecycle {
    protected ListAdBoardAddress adBoardAddress;
    protected String adBoardAddressString;
    protected int index;
    protected String placementId;
    protected NativeAdProviderType type;
    protected Set<String> externalTags;

    private boolean impressionRecorded;
    private boolean clickRecorded;
    private boolean invalidated;
    private long impressionMs;
    private long expireTime;
    protected boolean autoImpression;

    /**
     * The expiry is fixed once, at construction: ttl is in milliseconds and is added to the
     * current time. For example, a ttl of 60000 makes the ad expire one minute after it is
     * created. Later impressions do not extend it.
     */
    public ScheduledNativeAd(long ttl) {
        this.expireTime = System.currentTimeMillis() + ttl;
        this.autoImpression = true;
    }
    /**
     * Returns the expiration time in millis of the ad.
     * @return the absolute expiration time in millis
     */
    public long getExpireTime() {
        return this.expireTime;
    }

    /**
     * Tells if the ad has expired.
     * @return true if ad is expired and false o/w
     */
    public boolean isExpired() {
        // The ad still counts as live at exactly expireTime and only expires one millisecond
        // later.
        return (this.expireTime - System.currentTimeMillis()) < 0;
    }

    /**
     * Associates a tags to the ad for further statistical identification.
     * @param tag external tag to be associated with the ad
     */
    public void addTag(String tag) {
        // The set is created only when the first tag is added, so externalTags stays null for
        // untagged ads.
        if (this.externalTags == null) {
            this.externalTags = new HashSet<>();
        }
        this.externalTags.add(tag);
    }

    /** Marks the ad invalidated in order to notify the next lapse that it should be replaced with a new one. */
    public void invalidate() {
        this.invalidated = true;
    }

    /**
     * Tells if the ad is invalidated, either explicitly through {@link #invalidate()} or because the refreshing
     * interval has passed since its impression while refresh on scroll is enabled.
     *
     * @return true if ad is invalidated and false o/w
     */
    public boolean isInvalidated() {
        // The time-based part applies only after an impression has been recorded. Both config
        // values are read on every call, so a config change also affects ads that already exist.
        // For example, with an interval of 30000 and an impression at t, the ad becomes invalid
        // once the time passes t + 30000.
        return this.invalidated || (VLCoreApplication.getInstance().getAdConfig().isRefreshOnScrollEnabled() &&
                this.impressionRecorded && System.currentTimeMillis() > (this.impressionMs + VLCoreApplication
                .getInstance().getAdConfig().getNativeAdRefreshingIntervalMs()));
    }

    /**
     * Renders the associated view for a view holder and returns the associated view.
     * @param viewHolder the view holder
     * @return the view associated with the ad
     */
    public View renderViewHolder(NativeAdRecyclerViewHolder viewHolder) {
        AdLogger.log(2, this + " is rendered into" + viewHolder);
        return viewHolder.itemView;
    }

    /**
     * Renders the associated view for a view holder and returns the associated view.
     * @param viewHolder the view holder
     * @return the view associated with the ad
     */
    public View renderViewHolder(NativeAdViewHolder viewHolder) {
        AdLogger.log(2, this + " is rendered into" + viewHolder);
        return viewHolder.itemView;
    }

    @Override
    public void destroy() {
    }

    /**
     * Unregisters the top level view associated with the ad.
     */
    public abstract void unregisterView();

    /**
     * Logs an unsuccessful click on the ad.
     * @param args additional key/value pairs in style key1:value1,key2:value2,... for further statistical usage
     */
    public void logUnsuccessfulClick(String... args) {
        VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logStat(this.adBoardAddressString, this.index,
                String.valueOf(this.type), this.placementId, "UNSUCCESSFUL_CLICK", ArrayUtils
                .extend(args, this.externalTags));
    }

    /**
     * Callback to be notified when the ad is displayed.
     */
    public void onDisplayed() {
    }

    /**
     * Logs the number of times user has seen the ad.
     * @param args additional key/value pairs in style key1:value1,key2:value2,... for further statistical usage
     */
    protected void logImpression(String... args) {
        // A zero impressionMs means the ad has never been shown. With refresh on scroll enabled,
        // the timestamp moves on every display, so the refresh interval counts from the latest
        // display instead of the first.
        if (this.impressionMs == 0 || VLCoreApplication.getInstance().getAdConfig().isRefreshOnScrollEnabled()) {
            this.impressionMs = System.currentTimeMillis();
        }
        // Statistics get exactly one impression per ad instance, however often it is displayed.
        if (!this.impressionRecorded) {
            this.impressionRecorded = true;
            VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logImpression(this.adBoardAddressString,
                    this.index, this.type, this.placementId, ArrayUtils.extend(args, this.externalTags));
        }
    }

    /** Logs the first click on the ad together with the time elapsed since its impression. */
    public void logClick(String... args) {
        // Every click invalidates the ad, including repeat clicks, so the next pass replaces it.
        this.invalidate();
        if (!this.clickRecorded) {
            this.clickRecorded = true;
            // This is whole seconds since the last recorded impression, truncated. For example,
            // 7900 ms gives 7, which is "5-7 sec". Zero and one second both map to "1 sec".
            // Negative values fall to the default bucket. If no impression was logged,
            // impressionMs is 0 and the result also lands in "10+ sec".
            int diff = (int) ((System.currentTimeMillis() - this.impressionMs) / 1000L);
            String reaction;
            switch (diff) {
            case 0:
            case 1:
                reaction = "1 sec";
                break;
            case 2:
                reaction = "2 sec";
                break;
            case 3:
                reaction = "3 sec";
                break;
            case 4:
                reaction = "4 sec";
                break;
            case 5:
            case 6:
            case 7:
                reaction = "5-7 sec";
                break;
            case 8:
            case 9:
            case 10:
                reaction = "8-10 sec";
                break;
            default:
                reaction = "10+ sec";
            }

            VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logClick(this.adBoardAddressString,
                    this.index, this.type, this.placementId,
                    ArrayUtils.extend(ArrayUtils.extend(args, reaction), this.externalTags));
        }
    }

    public String getAdboardAddress() {
        return this.adBoardAddressString;
    }

    public ListAdBoardAddress getListAdBoardAddress() {
        return this.adBoardAddress;
    }

    public void setAdBoardAddress(ListAdBoardAddress adBoardAddress) {
        this.adBoardAddress = adBoardAddress;
        this.adBoardAddressString = String.valueOf(this.adBoardAddress);
    }

    public void setAdBoardAddress(StaticAdBoardAddress adBoardAddress) {
        // Static addresses leave no list address, so getListAdBoardAddress returns null. The
        // string form is still kept for statistics.
        this.adBoardAddress = null;
        this.adBoardAddressString = String.valueOf(adBoardAddress);
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public NativeAdProviderType getType() {
        return this.type;
    }

    public void setType(NativeAdProviderType type) {
        this.type = type;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String[] getExternalTags() {
        // This never returns null. The order of the tags follows the HashSet and is unspecified.
        return this.externalTags == null?new String[0]:this.externalTags.toArray(new String[this.externalTags.size()]);
    }

    /**
     * Sets whether the ad records its impression automatically.
     * @param autoImpression making ad auto impression or not
     */
    public void setAutoImpression(boolean autoImpression) {
        this.autoImpression = autoImpression;
    }

    /**
     * This is true once an impression has been logged and stays true. It does not follow the
     * current visibility of the view.
     */
    public boolean isDisplayed() {
        return this.impressionRecorded;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public String toString() {
        // The placement ID and the identity hash make log lines tell apart ads that share a
        // placement.
        return getClass().getSimpleName() + "@" + this.placementId + "@" + Integer.toHexString(hashCode());
    }

}
