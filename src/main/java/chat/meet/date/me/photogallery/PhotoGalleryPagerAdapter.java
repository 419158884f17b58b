/*
 * Pages a photo gallery in which native ad pages are mixed among photo pages. Only the photo pages
 * are built here; ad pages are left to the NativeAdPagerAdapter base. Each photo page is the
 * suggestion item layout, with its image loaded from the item's URL through the application image
 * loader. As the pager changes its primary page, the adapter records the view a caller should act
 * on for that page, and getCurrentView hands it back. Ads on the mini-profile pager board are
 * numbered from one counter shared by every instance.
 */
package chat.meet.date.me.photogallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;

import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.NativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.model.AdMobNativeAppInstallAd;
import pelmelin.core.advertisement.nativead.model.AdMobNativeContentAd;
import pelmelin.core.advertisement.nativead.model.FacebookNativeAd;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.view.NetworkImageView;

/**
 * A pager adapter for the photo gallery
 */
public class PhotoGalleryPagerAdapter<T extends IGalleryItem> extends NativeAdPagerAdapter<T> {
    /**
     * Static, so numbering carries on across adapters for the life of the process rather than
     * restarting at zero with each new pager.
     */
    private static volatile int nativeAdIndex = 0;
    /**
     * Written only in setPrimaryItem, so it stays null until a page has become primary.
     */
    private View mCurrentView;

    public PhotoGalleryPagerAdapter(Context context, ListAdBoard<T> pagerAdBoard) {
        super(context, pagerAdBoard);
    }

    @Override
    protected View instantiateItem(ViewGroup container, IGalleryItem item) {
        final View itemLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_suggestion_item, container, false);
        // Under the PagerAdapter contract the adapter adds the page itself. The returned view is
        // the page's key object, which setPrimaryItem later receives.
        container.addView(itemLayout);

        final NetworkImageView imageView = (NetworkImageView) itemLayout.findViewById(R.id.img_photo);
        // The avatar drawable shows while the photo URL is loading.
        imageView.setDefaultImageResId(R.drawable.user_avatar);
        imageView.setImageUrl(item.getPhotoUrl(),
                DateMeApplication.getInstance().getImageLoader());

        return itemLayout;
    }

    @Override
    protected void setNativeAdIndex(ScheduledNativeAd ad) {
        // Ads on any other board keep their index unset.
        if (mAdBoard.getAddress() == ListAdBoardAddress.PAGER_MINI_PROFILE) {
            ad.setIndex(nativeAdIndex++);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A null object leaves the previously recorded view in place.
        if (object != null) {
            // Ad pages record the call-to-action group that matches the ad's class; for example, a
            // Facebook ad yields vg_call_to_action_fb. An ad of any other class records null,
            // while photo pages record their image view.
            if (mAdBoard.getStrategy().isNativeAd(position)) {
                final ScheduledNativeAd nativeAd = mAdBoard.getStrategy().getNativeAdAtPosition(position);
                if (nativeAd instanceof FacebookNativeAd) {
                    mCurrentView = ((View) object).findViewById(R.id.vg_call_to_action_fb);
                } else if (nativeAd instanceof AdMobNativeAppInstallAd) {
                    mCurrentView = ((View) object).findViewById(R.id.vg_call_to_action_ad_mob_app_install);
                } else if (nativeAd instanceof AdMobNativeContentAd) {
                    mCurrentView = ((View) object).findViewById(R.id.vg_call_to_action_ad_mob_content);
                } else {
                    mCurrentView = null;
                }
            } else {
                mCurrentView = ((View) object).findViewById(R.id.img_photo);
            }
        }
    }

    public View getCurrentView() {
        return mCurrentView;
    }
}
