/*
 * A generic fragment shows warehouse data in a ViewPager whose pages mix content items with native
 * ads. The ad board's strategy converts between raw warehouse positions and advertised pager
 * positions. The starting raw position comes from the arguments or the saved state, is pushed to
 * the warehouse as its offset on first creation, and is converted to the advertised page that the
 * pager selects in onViewCreated and onResume. Each page selection reports the raw position to the
 * warehouse, then either renders content or handles an ad page, moving to a neighbouring page when
 * the ad slot has nothing loaded. Subclasses supply the warehouse, layout, adapter and rendering.
 */
package pelmelin.core.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.advertisement.nativead.adapter.INativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.adapter.NativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.model.ScheduledNativeAd;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.warehouse.base.ViewPagerWarehouse;
import pelmelin.core.warehouse.base.ViewPagerWarehouseListener;
import pelmelin.core.warehouse.base.Warehouse;

/**
 * Extends the basic warehouse fragment class with view pager capabilities, plus ad board
 * handling at that same level
 *
 * See VLCoreWarehouseFragment for all other warehouse compatible fragment material (such as the
 * loading indicator)
 */
public abstract class VLCoreViewPagerFragment<T> extends VLCoreWarehouseFragment implements ViewPager.OnPageChangeListener, NativeAdPagerAdapter.NativeAdPagerAdapterListener, ViewPagerWarehouseListener {

    /**
     * Argument key for the starting raw position; the saved-state key below reuses the same
     * string.
     */
    protected static final String ARG_RAW_POSITION = "position";
    private static final String STATE_RAW_POSITION = ARG_RAW_POSITION;

    protected ViewPager mViewPager;
    protected ProgressBar mPbLoading;
    /**
     * Raw position, without ad pages: set from the arguments, then replaced by the saved state
     * when the fragment is recreated.
     */
    private int mInitialRawPosition;
    /**
     * Pager index with ad pages included; strategy.getRawPosition converts it back to a warehouse
     * position.
     */
    protected int mCurrentAdvertisedPosition;
    /**
     * Only used in onPageSelected, to tell which direction the user was moving when an empty ad
     * slot is reached.
     */
    private int mPreviousAdvertisedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to the value already in the field when the key is absent.
            mInitialRawPosition = savedInstanceState.getInt(STATE_RAW_POSITION, mInitialRawPosition);
        }

        ListAdBoard<T> adBoard = getPagerAdBoard();

        if (savedInstanceState == null) {
            // Only a fresh creation moves the warehouse offset; a recreated fragment leaves it as
            // it is.
            setWarehouseOffset(mInitialRawPosition);
        }

        // Both start equal, so the first onPageSelected sees no direction of travel.
        mPreviousAdvertisedPosition = mCurrentAdvertisedPosition = adBoard.getStrategy().getAdvertisedPosition(mInitialRawPosition);
    }

    @Override
    protected void onExtractArguments(Bundle args) {
        mInitialRawPosition = args.getInt(ARG_RAW_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        mPbLoading = (ProgressBar) rootView.findViewById(VLCoreSDK.id.vl_pb_loading);
        mViewPager = (ViewPager) rootView.findViewById(VLCoreSDK.id.vl_view_pager);
        mViewPager.setAdapter((PagerAdapter) getPagerAdapter());
        getPagerAdapter().setListener(this);
        mViewPager.addOnPageChangeListener(this);

        // Lets the warehouse reach the adapter; this is undone in onDestroyView.
        registerPagerAdapter();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Jumps without animation to the stored advertised page.
        mViewPager.setCurrentItem(mCurrentAdvertisedPosition, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selects the stored page again on every resume, before the ad strategy restarts.
        mViewPager.setCurrentItem(mCurrentAdvertisedPosition, false);
        // Resume the ad strategy referenced in the pager ad board
        getWarehouse().getPagerAdBoard().getStrategy().resume();
    }

    @Override
    public void onPause() {
        // The strategy pauses before super.onPause, the mirror of onResume, where it resumes after
        // super.onResume.
        getWarehouse().getPagerAdBoard().getStrategy().pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The loop ends only when destroyItem removes child 0 from the pager.
        while (mViewPager.getChildCount() > 0) {
            getPagerAdapter().destroyItem(mViewPager, PagerAdapter.POSITION_NONE, mViewPager.getChildAt(0));
        }

        mViewPager.removeOnPageChangeListener(this);
        // The warehouse stops notifying an adapter whose pager no longer exists.
        unregisterPagerAdapter();
        getPagerAdapter().setListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a raw position, so onCreate converts it back through the strategy.
        outState.putInt(STATE_RAW_POSITION, getPagerAdBoard().getStrategy().getRawPosition(mCurrentAdvertisedPosition));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old value must be kept before it is overwritten, or the direction checks below
        // always see the two as equal.
        mPreviousAdvertisedPosition = mCurrentAdvertisedPosition;
        mCurrentAdvertisedPosition = position;

        // The warehouse always gets the raw position, ad pages included.
        getWarehouse().onPageSelected(getPagerAdBoard().getStrategy().getRawPosition(position));

        AdStrategy<T> strategy = getPagerAdBoard().getStrategy();

        if (strategy.isNativeAd(mCurrentAdvertisedPosition)) {
            hideControllers();
            if (strategy.getNativeAdAtPosition(mCurrentAdvertisedPosition) == null) {
                // Here we are in a bad situation: the strategy wanted to display at this very
                // position a native ad but it didn't have one ready apparently (could be when
                // loading takes too much time as we head to an ad position). So we have to try to
                // distinguish if we were heading N - 1 -> N (then we must continue to the right) or
                // N + 1 -> N (then we must continue to the left) . When at the edges we always
                // continue to the middle of the slide.
                if (mPreviousAdvertisedPosition >= mCurrentAdvertisedPosition
                        || mCurrentAdvertisedPosition == getPagerAdBoard().getStrategy().getCount() - 1) {
                    // With 10 pages and an empty ad slot at 4: coming from 3, the pager moves
                    // right to 5; coming from 5, it moves left to 3. At the last page (9) it moves
                    // left to 8, and at page 0 it moves right to 1.
                    if (mCurrentAdvertisedPosition != 0) {
                        // Staying on the same position away from the last item: nothing to do
                        if (mPreviousAdvertisedPosition <= mCurrentAdvertisedPosition
                                && mCurrentAdvertisedPosition != getPagerAdBoard().getStrategy().getCount() - 1) {
                            // The same page was selected again, so it is left as is.
                            return;
                        }
                        // Continue to the left
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(mCurrentAdvertisedPosition - 1, true);
                            }
                        });
                        return;
                    }
                }
                // Continue to the right
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(mCurrentAdvertisedPosition + 1, true);
                    }
                });
            } else {
                ScheduledNativeAd nativeAd = strategy.getNativeAdAtPosition(mCurrentAdvertisedPosition);

                if (nativeAd != null) {
                    // The ad is recorded as shown before the subclass hook runs.
                    nativeAd.onDisplayed();
                }

                onNativeAdPageSelected(mCurrentAdvertisedPosition, strategy.getNativeAdProvider(mCurrentAdvertisedPosition));
            }
        } else {
            displayControllers();
            renderForPosition(mCurrentAdvertisedPosition);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        super.onDataRefreshed(warehouse);

        // The position is read back from the pager, not from the field.
        mCurrentAdvertisedPosition = mViewPager.getCurrentItem();

        // The adapter gets the ad board again so it uses the refreshed data.
        getPagerAdapter().setAdBoard(getPagerAdBoard());

        if (getPagerAdBoard().getStrategy().getCount() > 0) {
            // If the current position can no longer be selected, reset the warehouse offset and
            // restart at 0
            try {
                // If selecting the current page throws, the offset goes back to 0, the adapter is
                // told of the change and the pager returns to page 0.
                onPageSelected(mCurrentAdvertisedPosition);
            } catch (Exception e) {
                setWarehouseOffset(0);
                getPagerAdapter().notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
            }
        } else {
            // The strategy reports zero pages.
            onEmptyDataSet();
        }
    }

    @Override
    protected void displayLoadingIndicator() {
        hideControllers();
        // The pager is hidden while loading, and hideLoadingIndicator shows it again.
        mViewPager.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoadingIndicator() {
        displayControllers();
        mViewPager.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.GONE);
    }

    @Override
    public abstract ViewPagerWarehouse<T> getWarehouse();

    protected void setWarehouseOffset(int offset) {
        getWarehouse().setOffset(offset);
    }

    protected ListAdBoard<T> getPagerAdBoard() {
        return getWarehouse().getPagerAdBoard();
    }

    protected void registerPagerAdapter() {
        getWarehouse().registerAdapter(getPagerAdapter());
    }

    protected void unregisterPagerAdapter() {
        getWarehouse().unregisterAdapter(getPagerAdapter());
    }

    @Override
    public void onDatasetChanged() {
        /*
         * According to the position we are currently on
         */
        AdStrategy<T> strategy = getPagerAdBoard().getStrategy();

        // Ad pages are not re-rendered when the data changes.
        if (!strategy.isNativeAd(mCurrentAdvertisedPosition)) {
            renderForPosition(mCurrentAdvertisedPosition);
        }
    }

    @Override
    public void onItemChanged(int position) {
        /*
         * According to the position we are currently on
         */
        if (mCurrentAdvertisedPosition == position) {
            // Only the visible page is re-rendered; position is compared as an advertised index.
            renderForPosition(position);
        }
    }

    /**
     * No-op hooks; subclasses show or hide their own controls, which are hidden on ad pages and
     * while loading.
     */
    protected void displayControllers() {}

    protected void hideControllers() {}

    protected void onNativeAdPageSelected(int position, NativeAdProviderType providerType) {
    }

    protected abstract void onEmptyDataSet();

    public abstract int getLayoutId();

    protected abstract INativeAdPagerAdapter<T> getPagerAdapter();

    /**
     * Receives an advertised position of a content page, never an ad page.
     */
    protected abstract void renderForPosition(int position);
}
