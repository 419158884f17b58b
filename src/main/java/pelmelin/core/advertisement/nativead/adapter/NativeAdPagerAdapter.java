/*
 * Builds the pages of a View-based ViewPager from a ListAdBoard, whose strategy decides for each
 * position whether it shows a native ad or a normal item. Ad pages inflate a full-screen ad layout
 * wrapped in a NativeAdViewHolder. If the strategy has no ad ready, the holder registers with
 * NativeAdNotifier and renders an ad when one loads later. destroyItem unregisters such holders
 * and logs a no-fill impression for pages that never got an ad. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged rebuilds every page.
 */
package pelmelin.core.advertisement.nativead.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.NativeAdNotifier;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

public abstract class NativeAdPagerAdapter<T> extends PagerAdapter implements INativeAdPagerAdapter<T> {

    /**
     * Stored under the vp_native_ad tag on ad pages created without an ad, and cleared once a
     * delayed ad arrives.
     */
    private static String TAG_NO_FILL = "NoFill";

    private Context mContext;
    protected ListAdBoard<? extends T> mAdBoard;
    private NativeAdPagerAdapterListener mListener;

    /**
     * Position of the most recently created ad page. It is shared by all holders, so a delayed ad
     * is stored at this index.
     */
    private int mLastAdIndex;

    public NativeAdPagerAdapter(Context context, ListAdBoard<? extends T> adBoard) {
        mContext = context;
        mAdBoard = adBoard;
    }

    @Override
    public void setListener(NativeAdPagerAdapterListener listener) {
        mListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public ListAdBoard<? extends T> getAdBoard() {
        return mAdBoard;
    }

    @Override
    public int getCount() {
        return mAdBoard.getStrategy().getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        try {
            // A page still tagged NoFill got no ad while it existed, so a zero-value NO_FILL
            // impression is logged against the board's address.
            if (TAG_NO_FILL.equals(view.getTag(VLCoreSDK.id.vp_native_ad))) {
                VLCoreApplication.getInstance().getNativeAdStatisticsProxy().logImpression(String.valueOf(mAdBoard.getAddress()), 0, NativeAdProviderType.NO_FILL, "");
            }
            // On ad pages the default tag is the holder that may be registered with
            // NativeAdNotifier. Removing it stops ads from rendering into a discarded page. A tag
            // of any other type makes this cast throw, and the catch ignores it.
            NativeAdNotifier.NativeAdListener listener = (NativeAdNotifier.NativeAdListener) view.getTag();
            NativeAdNotifier.getInstance().removeListener(listener);
        } catch (ClassCastException e) {
            // tag isn't listener, do nothing.
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View adView;
        if (mAdBoard.getStrategy().isNativeAd(position)) {
            // Recorded so that a later NativeAdNotifier delivery knows which slot to fill.
            mLastAdIndex = position;
            adView = LayoutInflater.from(mContext).inflate(VLCoreSDK.layout.view_native_ad_full_screen, container, false);
            container.addView(adView);
            final ScheduledNativeAd ad = mAdBoard.getStrategy().getNativeAdAtPosition(position);
            final NativeAdViewHolder holder = new NativeAdViewHolder(adView);
            adView.setTag(holder);
            // Everything starts hidden; the render call or the placeholder decides what becomes
            // visible.
            holder.hideAll();
            if (ad != null) {
                holder.mVgNativeAdPlaceholder.setVisibility(View.GONE);
                setNativeAdIndex(ad);
                try {
                    // A failed render lands in the catch, which hides everything again and shows
                    // the placeholder instead.
                    View nativeAdView = ad.renderViewHolder(holder);
                    holder.setUnsuccessfulClickListener(new Runnable() {
                        @Override
                        public void run() {
                            ad.logUnsuccessfulClick();
                        }
                    });

                    if (mListener != null) {
                        mListener.onNativeAdRendered(ad.getType(), nativeAdView);
                    }
                } catch (Exception ignored) {
                    holder.hideAll();
                    holder.mVgNativeAdPlaceholder.setVisibility(View.VISIBLE);
                }
            } else {
                // No ad is ready yet: the holder waits for NativeAdNotifier, and the NoFill tag
                // marks the page for the no-fill log in destroyItem.
                NativeAdNotifier.getInstance().addListener(holder);
                adView.setTag(VLCoreSDK.id.vp_native_ad, TAG_NO_FILL);
                holder.mVgNativeAdPlaceholder.setVisibility(View.VISIBLE);
            }
        } else {
            // For a non-ad position the strategy maps the position to the board's item, and the
            // subclass builds its view.
            T item = mAdBoard.getStrategy().getItemAtPosition(position);
            adView = instantiateItem(container, item);
        }
        return adView;
    }

    protected abstract View instantiateItem(ViewGroup container, T item);

    /**
     * same as {@link #notifyDataSetChanged()} but only update when change {@link ListAdBoard}.
     */
    @Override
    public void setAdBoard(ListAdBoard<? extends T> adBoard) {
        // Compares references, so passing the same board instance again triggers no refresh.
        if (mAdBoard != adBoard) {
            mAdBoard = adBoard;
            notifyDataSetChanged();
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // finishUpdate runs after every batch of page creation and destruction, so the listener
        // hears about each pager update, not only data changes.
        if (mListener != null) {
            mListener.onDatasetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone, which makes the pager destroy and re-instantiate all pages on
        // each notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * set view pager index when native ad rendered
     */
    protected abstract void setNativeAdIndex(ScheduledNativeAd ad);

    /**
     * onNativeAdRendered fires for ads rendered inside instantiateItem; onNativeAdRenderedAsync
     * fires for ads delivered later through NativeAdNotifier.
     */
    public interface NativeAdPagerAdapterListener {
        void onDatasetChanged();
        void onNativeAdRendered(NativeAdProviderType type, View view);
        void onNativeAdRenderedAsync(NativeAdProviderType type, View view);
    }

    public class NativeAdViewHolder extends pelmelin.core.advertisement.nativead.viewholder.NativeAdViewHolder {
        public NativeAdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean onNativeAdLoaded(String providerName, final ScheduledNativeAd ad) {
            // Takes a delivered ad only if the strategy accepts its provider. The method returns
            // true once the ad is accepted, even if rendering then fails.
            if (mAdBoard.getStrategy().isValidNativeAdProvider(providerName)) {
                mAdBoard.getStrategy().setNativeAd(providerName, mLastAdIndex, ad);
                // Clearing the NoFill tag keeps destroyItem from logging a no-fill impression for
                // this page.
                itemView.setTag(VLCoreSDK.id.vp_native_ad, null);
                mVgNativeAdPlaceholder.setVisibility(View.GONE);
                ad.setAdBoardAddress(mAdBoard.getAddress());
                setNativeAdIndex(ad);
                ad.addTag("Delayed Impression");
                try {
                    View nativeAdView = ad.renderViewHolder(this);
                    setUnsuccessfulClickListener(new Runnable() {
                        @Override
                        public void run() {
                            ad.logUnsuccessfulClick();
                        }
                    });

                    // The holder unregisters only after a successful render; on failure it stays
                    // registered and shows the placeholder.
                    NativeAdNotifier.getInstance().removeListener(this);

                    if (mListener != null) {
                        mListener.onNativeAdRenderedAsync(ad.getType(), nativeAdView);
                    }
                } catch (Exception ignored) {
                    mVgNativeAdPlaceholder.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }
    }
}
