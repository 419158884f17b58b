/*
 * Shows a merged native ad as swipeable pages inside one RecyclerView row. bindNativeAd swaps the
 * ad, makes the ViewPager rebuild its pages through NativeAdPager and centres it on the middle
 * page. Each page selection, including the initial one, is reported to the ad through onDisplayed.
 */
package pelmelin.core.advertisement.nativead.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.advertisement.nativead.model.MergedScheduledNativeAd;
import pelmelin.core.app.VLCoreApplication;

public class PaginatedNativeAdViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {

    ViewPager mVpNativeAd;

    private final PagerAdapter mPagerAdapter;
    private MergedScheduledNativeAd nativeAd;

    public PaginatedNativeAdViewHolder(View view) {
        super(view);
        mVpNativeAd = (ViewPager) view.findViewById(VLCoreSDK.id.vp_native_ad);

        mPagerAdapter = new NativeAdPager();
        mVpNativeAd.setAdapter(mPagerAdapter);
        mVpNativeAd.addOnPageChangeListener(this);
    }

    /**
     * Unregisters the previous ad before dropping it. Null is accepted and leaves the pager with
     * zero pages.
     */
    public void bindNativeAd(MergedScheduledNativeAd merged) {
        if(nativeAd != null) {
            nativeAd.unregisterView();
        }
        this.nativeAd = merged;

        // Automatic impressions are switched off, so the ad learns what is on screen through
        // onDisplayed calls from page selection.
        if(merged != null)
            merged.setAutoImpression(false);

        mPagerAdapter.notifyDataSetChanged();
        // Example: 5 pages give middle 2, 4 pages also give 2, and 0 pages give 0, which the count
        // check below keeps from being reported.
        int middle = mPagerAdapter.getCount() / 2;
        boolean unchanged = mVpNativeAd.getCurrentItem() == middle;
        mVpNativeAd.setCurrentItem(middle);
        // The pager reports no selection when the item stays the same, so report it here.
        if(unchanged && mPagerAdapter.getCount() > 0)
            onPageSelected(middle);
        mVpNativeAd.invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(nativeAd != null)
            nativeAd.onDisplayed(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class NativeAdPager extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count comes from the bound ad; no ad gives an empty pager.
            return nativeAd == null ? 0 : nativeAd.getPageSize();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Each page is a freshly inflated layout, bound through its own
            // NativeAdRecyclerViewHolder to the ad for its position. The returned view itself
            // serves as the page key that isViewFromObject compares.
            final View item = LayoutInflater.from(VLCoreApplication.getInstance())
                    .inflate(VLCoreSDK.layout.item_native_ad_page, container, false);
            container.addView(item);

            NativeAdRecyclerViewHolder nativeAdHolder =
                    new NativeAdRecyclerViewHolder(item);
            if(nativeAd != null) {
                nativeAdHolder.bindNativeAd(nativeAd.getNativeAd(position));
            } else {
                nativeAdHolder.bindNativeAd(null);
            }
            return item;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }



        @Override
        public int getItemPosition(final Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a newly
            // bound ad never keeps the old ad's page views.
            return POSITION_NONE;
        }
    }
}
