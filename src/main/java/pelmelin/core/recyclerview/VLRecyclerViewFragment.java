/*
 * Shows a warehouse's data in a RecyclerView and switches between the list, a loading panel and an
 * empty-screen panel, with pull-to-refresh on top. onAttach works out the top offsets from the
 * status bar and action bar heights. onCreate registers the adapter with the warehouse, which
 * later reports back through onDataRefreshed. onCreateView inflates the layout and wires up the
 * layout manager, adapter, scroll and refresh listeners; when the host activity supplies a
 * toolbar, it also pushes the panels down below it. Subclasses supply the warehouse, the adapter
 * and the empty-screen resources, while onResume and onPause pass the lifecycle on to the ad board
 * strategy.
 */
package pelmelin.core.recyclerview;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import pelmelin.core.R;
import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.board.ListAdBoardStyle;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreWarehouseFragment;
import pelmelin.core.view.HeaderHiderRecyclerView;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseListener;
import pelmelin.core.warehouse.base.WarehouseView;

public abstract class VLRecyclerViewFragment extends VLCoreWarehouseFragment implements WarehouseListener, WarehouseView {

    /**
     * Optional contract for the host activity: when the activity implements it, its toolbar and
     * tab strip are registered with a HeaderHiderRecyclerView as views that hide while scrolling.
     */
    public interface ToolBarHiderListener {
        View getToolbar();
        View getTabStrip();
    }

    private boolean mEmptyScreenInitialized = false;


    protected VLRecyclerViewAdapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected TextView mEmptyScreenButton;
    protected CardView mEmptyScreenButtonHolder;
    protected ScrollView mEmptyScreenHolder;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ScrollView mLoadingHolder;
    /**
     * Read by onDataRefreshed to decide whether a refresh jumps back to position 0; onResume holds
     * it false while the superclass resumes, so refreshes delivered during that call keep the
     * scroll position.
     */
    protected boolean scrollToTop;

    protected TextView mEmptyScreenInfo;
    protected ImageView mEmptyScreenIcon;

    private ToolBarHiderListener mToolBarHiderListener;

    /**
     * Computed in onAttach: status bar + action bar + drop shadow height. For example, 24 + 56 + 4
     * gives 84px, and the tab strip padding would be 24 + 56 = 80px.
     */
    private int mTopPadding = 0;
    private int mTabStripTopPadding = 0;
    private int mStatusBarHeight = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException means the activity does not implement the listener;
            // initializeHideableToolbar then skips all toolbar hiding.
            mToolBarHiderListener = (ToolBarHiderListener)activity;
        } catch(ClassCastException e) {
            mToolBarHiderListener = null;
        }

        mStatusBarHeight = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up the platform dimension by name; an id of 0 means it was not found, and the
            // status bar height then stays 0. Below KitKat it is always 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        mTopPadding = mStatusBarHeight + getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) + getResources().getDimensionPixelOffset(R.dimen.drop_shadow_height);
        mTabStripTopPadding = mStatusBarHeight + getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Warehouse warehouse = getWarehouse();
        // Registration happens before any refresh, so the adapter sees the first data set;
        // onDestroy unregisters whatever getAdapter returns at that time.
        warehouse.registerAdapter(getAdapter());
        // Refreshes only on a fresh creation, not when restoring from saved state, and only once
        // the warehouse reports it is initialized.
        if (savedInstanceState == null && warehouse.isInitialized()) {
            warehouse.refreshData();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        mEmptyScreenButton = (TextView) view.findViewById(VLCoreSDK.id.vl_empty_screen_button);
        mEmptyScreenButtonHolder = (CardView) view.findViewById(VLCoreSDK.id.vl_empty_screen_button_holder);
        mEmptyScreenIcon = (ImageView) view.findViewById(VLCoreSDK.id.vl_empty_screen_icon);
        mEmptyScreenInfo = (TextView) view.findViewById(VLCoreSDK.id.vl_empty_screen_info);

        mEmptyScreenHolder = (ScrollView) view.findViewById(VLCoreSDK.id.sv_empty_screen_holder);
        mRecyclerView = (RecyclerView) view.findViewById(VLCoreSDK.id.vl_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(VLCoreSDK.id.vl_swipe_refresh_layout);

        // A fallback instance that is never attached to the view tree, so later calls on it need
        // no null checks; a refresh gesture can never come from it.
        if(mSwipeRefreshLayout == null){
            mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        }

        mLoadingHolder = (ScrollView) view.findViewById(VLCoreSDK.id.sv_loading_content_holder);
        TextView loadingLabel = (TextView) view.findViewById(VLCoreSDK.id.tv_loading_message);
        // The layout must contain the loading label, or this call throws.
        loadingLabel.setText(getLoadingTextId());

        mRecyclerView.setHasFixedSize(getHasFixedSize());

        mLayoutManager = getLayoutManager();
        if (mLayoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            // Sets the columns per item: footers span the full width, headers use
            // getHeaderSpanCount (0 means full width), full-width or pager native ads span the
            // full width, and every other item takes one column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getAdapter().isFooterPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (getAdapter().isHeaderPosition(position)) {
                        int headerSpanCount = getAdapter().getHeaderSpanCount();
                        if (headerSpanCount == 0) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return headerSpanCount;
                    }

                    ListAdBoard adBoard = getWarehouse().getAdBoard();
                    if (adBoard != null && (adBoard.getStyle() == ListAdBoardStyle.FULL_WIDTH || adBoard.getStyle() == ListAdBoardStyle.PAGER)) {
                        // The ad strategy counts items without the header, so the position is
                        // shifted by one when a header exists; for example, adapter position 5
                        // becomes item 4.
                        if (adBoard.getStrategy().isNativeAd(mAdapter.hasHeader() ? position-1 : position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                    }

                    return 1;
                }
            });
        }
        mRecyclerView.setLayoutManager(mLayoutManager);

        // mAdapter is assigned after the span lookup is built; this works because the lookup only
        // runs during layout, by which time the field is set.
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(getItemAnimator());
        // Pull-to-refresh is enabled only when the view for adapter position 0 is laid out with
        // its top at or below the list's top edge. An empty list enables it, and a scrolled-away
        // first item disables it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView == null || recyclerView.getChildCount() == 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    View topView = recyclerView.getLayoutManager().findViewByPosition(0);
                    if (topView != null) {
                        mSwipeRefreshLayout.setEnabled(topView.getTop() < 0 ? false : true);
                    }else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });

        // Must run after the list, refresh layout and empty holder are bound, and relies on
        // mToolBarHiderListener having been set in onAttach.
        initializeHideableToolbar();

        mSwipeRefreshLayout.setColorSchemeResources(VLCoreSDK.color.color_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                performRefresh();
            }
        });

        if (mLayoutManager instanceof GridLayoutManager &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View recyclerViewCard = view.findViewById(VLCoreSDK.id.vl_recycler_view_card);
            if (recyclerViewCard != null) {
                // Remove the side margins of the card container in landscape grid mode
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerViewCard.getLayoutParams();
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.setMarginStart(0);
                    lp.setMarginEnd(0);
                }
                recyclerViewCard.setLayoutParams(lp);
            }
        }
        // The checks compare resource ids with 0, so the padding is only added when both card
        // dimensions exist and the subclass opts in. For example, an elevation of 2px and a radius
        // of 4px give 2*1.5 + (1-cos 0.785)*4 ≈ 3 + 1.17, truncated to 4px on each side.
        if (mLayoutManager instanceof GridLayoutManager &&
                VLCoreSDK.dimen.cardview_card_corner_radius != 0 &&
                VLCoreSDK.dimen.cardview_default_elevation != 0 &&
                fixCardViewPadding()) {
            // Padding hax
            final int padding = (int) (
                    getResources().getDimensionPixelOffset(VLCoreSDK.dimen.cardview_default_elevation) * 1.5
                            + (1 - Math.cos(0.785)) * getResources().getDimensionPixelOffset(VLCoreSDK.dimen.cardview_card_corner_radius));
            // The listener removes itself after the first layout pass; otherwise every later
            // layout would add the padding again and the sides would keep growing.
            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRecyclerView.setPadding(mRecyclerView.getPaddingLeft() + padding,
                            mRecyclerView.getPaddingTop(),
                            mRecyclerView.getPaddingRight() + padding,
                            mRecyclerView.getPaddingBottom());
                    // removeOnGlobalLayoutListener exists from API 16; older devices use the
                    // earlier removeGlobalOnLayoutListener name.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        scrollToTop = false;
        super.onResume();
        // Ad strategy resume and pause mirror the fragment lifecycle; with no ad board, both steps
        // are skipped.
        ListAdBoard adBoard = getWarehouse().getAdBoard();
        if (adBoard != null) {
            adBoard.getStrategy().resume();
        }
        scrollToTop = true;
    }

    @Override
    public void onPause() {
        ListAdBoard adBoard = getWarehouse().getAdBoard();
        if (adBoard != null) {
            adBoard.getStrategy().pause();
        }
        super.onPause();
    }

    @Override
    public void onDetach()
    {
        // Calls autoShowOrHideActionBar(true) on the header-hiding list, the same call
        // showActionBar makes for true, before the activity listener is dropped.
        if(mRecyclerView instanceof HeaderHiderRecyclerView) {
            ((HeaderHiderRecyclerView) mRecyclerView).autoShowOrHideActionBar(true);
        }
        super.onDetach();
        mToolBarHiderListener = null;
    }

    @Override
    public void onDestroyView()
    {
        // Recycles the icon bitmap decoded by initializeEmptyScreen. The drawable must be a
        // BitmapDrawable, or the cast throws; a missing or already recycled bitmap is skipped.
        if (mEmptyScreenIcon != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mEmptyScreenIcon.getDrawable();
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        getWarehouse().unregisterAdapter(getAdapter());
        super.onDestroy();
    }

    /**
     * Decodes the resource at full size (sample size 1) inside a Firebase Performance trace, which
     * is stopped before the bitmap is returned.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        Trace myTrace = FirebasePerformance.startTrace("VLRecyclerViewFragment decodeSampledBitmapFromResource Trace");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        myTrace.stop();
        return bitmap;
    }

    /**
     * Has no effect unless the layout's list is a HeaderHiderRecyclerView.
     */
    public void showActionBar(boolean showActionBar){
        if (mRecyclerView instanceof HeaderHiderRecyclerView) {
            ((HeaderHiderRecyclerView) mRecyclerView).autoShowOrHideActionBar(showActionBar);
        }
    }


    /**
     * Acts only when the activity implements ToolBarHiderListener and the list is a
     * HeaderHiderRecyclerView. The other views are then offset by the same top clearance the list
     * uses.
     */
    private void initializeHideableToolbar() {
        if(mToolBarHiderListener != null) {
            if (mRecyclerView instanceof HeaderHiderRecyclerView) {
                ((HeaderHiderRecyclerView) mRecyclerView).registerHideableHeaderView(mToolBarHiderListener.getToolbar());

                int progressStartOffset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
                int progressEndOffset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
                final View tabStripView = mToolBarHiderListener.getTabStrip();
                if (tabStripView != null) {
                    // With a tab strip, the strip is padded down below the status and action bars,
                    // and the clearance becomes mTopPadding + mTabStripTopPadding - status bar,
                    // e.g. 84 + 80 - 24 = 140px. Without a strip, the clearance is mTopPadding
                    // (84px). The refresh spinner's start and end offsets add their margins on top
                    // of the clearance.
                    tabStripView.setPadding(tabStripView.getPaddingLeft(), mTabStripTopPadding, tabStripView.getPaddingRight(), tabStripView.getPaddingBottom());
                    ((HeaderHiderRecyclerView)mRecyclerView).setTopClearance(mTopPadding + mTabStripTopPadding - mStatusBarHeight);
                    ((HeaderHiderRecyclerView) mRecyclerView).registerHideableHeaderView(tabStripView);
                    mSwipeRefreshLayout.setProgressViewOffset(false, mTopPadding + mTabStripTopPadding - mStatusBarHeight + progressStartOffset, mTopPadding + mTabStripTopPadding - mStatusBarHeight + progressEndOffset);
                    mEmptyScreenHolder.setPadding(mEmptyScreenHolder.getPaddingLeft(), mTopPadding + mTabStripTopPadding - mStatusBarHeight, mEmptyScreenHolder.getPaddingRight(), mEmptyScreenHolder.getPaddingBottom());
                } else {
                    ((HeaderHiderRecyclerView)mRecyclerView).setTopClearance(mTopPadding);
                    mSwipeRefreshLayout.setProgressViewOffset(false, mTopPadding + progressStartOffset, mTopPadding + progressEndOffset);
                    mEmptyScreenHolder.setPadding(mEmptyScreenHolder.getPaddingLeft(), mTopPadding, mEmptyScreenHolder.getPaddingRight(), mEmptyScreenHolder.getPaddingBottom());
                }


            }
        }
    }

    /**
     * The paginated subclass reads this: returning true makes a list that holds only a header
     * count as non-empty.
     */
    protected boolean isHeaderPreventsEmptyScreen(){
        return false;
    }

    /**
     * Runs on every showEmptyScreen call. An empty button text id of 0 hides the button and its
     * holder; otherwise the button calls onEmptyButtonClick. The icon is decoded again each time,
     * and the previous bitmap is recycled first.
     */
    private void initializeEmptyScreen(){
        if(getEmptyButtonTextId() == 0){
            if(null != mEmptyScreenButtonHolder) mEmptyScreenButtonHolder.setVisibility(View.GONE);
            if(null != mEmptyScreenButton) mEmptyScreenButton.setVisibility(View.GONE);
        } else{
            mEmptyScreenButton.setText(getEmptyButtonTextId());
            mEmptyScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyButtonClick();
                }
            });
        }
        if(getEmptyTextId() != 0) mEmptyScreenInfo.setText(getEmptyTextId());
        if(getEmptyIconId() != 0) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mEmptyScreenIcon.getDrawable();
            // This branch assumes the drawable is a BitmapDrawable with a non-null bitmap.
            if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
                mEmptyScreenIcon.setImageDrawable(null);
                mEmptyScreenIcon.setImageBitmap(decodeSampledBitmapFromResource(getResources(), getEmptyIconId()));
            }else{
                mEmptyScreenIcon.setImageDrawable(null);
                mEmptyScreenIcon.setImageBitmap(decodeSampledBitmapFromResource(getResources(), getEmptyIconId()));
            }
        }

        onEmptyScreenInitialized();
    }

    protected void onEmptyScreenInitialized(){}

    /**
     * When the subclass turns off the empty screen, this falls back to showing the list. Refresh
     * stays enabled so the user can pull on the empty panel.
     */
    protected void showEmptyScreen(){
        if (hasEmptyScreen()) {
            initializeEmptyScreen();

            mSwipeRefreshLayout.setEnabled(true);

            mRecyclerView.setVisibility(View.GONE);
            mLoadingHolder.setVisibility(View.GONE);
            mEmptyScreenHolder.setVisibility(View.VISIBLE);
        } else {
            hideEmptyScreen();
        }
    }

    /**
     * The empty holder is touched only when hasEmptyScreen is true, so layouts without one keep
     * working.
     */
    protected void hideEmptyScreen(){
        if (hasEmptyScreen()) {
            mEmptyScreenHolder.setVisibility(View.GONE);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingHolder.setVisibility(View.GONE);
    }

    /**
     * Refresh is disabled while loading so a pull cannot start a second load.
     */
    protected void showLoadingScreen(){

        mSwipeRefreshLayout.setEnabled(false);

        mRecyclerView.setVisibility(View.GONE);
        mLoadingHolder.setVisibility(View.VISIBLE);
        mEmptyScreenHolder.setVisibility(View.GONE);
    }

    protected abstract void onEmptyButtonClick();

    /**
     * Default refresh path; the warehouse then calls onDataRefreshed, which stops the spinner and
     * chooses the panel to show.
     */
    protected void performRefresh(){
        getWarehouse().refreshData();
    }

    protected abstract int getEmptyIconId();
    protected abstract int getEmptyTextId();
    protected abstract int getEmptyButtonTextId();
    @Override
    public abstract Warehouse getWarehouse();
    protected abstract VLRecyclerViewAdapter getAdapter();

    protected int getLoadingTextId() {
        return R.string.loading;
    }

    protected boolean hasEmptyScreen() {
        return true;
    }

    protected boolean getHasFixedSize() {
        return true;
    }

    protected RecyclerView.ItemAnimator getItemAnimator() {
        return new DefaultItemAnimator();
    }

    protected LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected int getLayoutId() {
        return VLCoreSDK.layout.fragment_vl_recycler_view;
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        // Ignores notifications from any warehouse other than this fragment's own.
        if (warehouse == getWarehouse()) {
            if (scrollToTop) {
                mRecyclerView.scrollToPosition(0);
            }
            boolean enabled = false;
            int topItemY = 0;
            // Only adapter position 0 counts; if it is not laid out, refresh stays disabled. With
            // no children the top counts as 0, which enables refresh.
            if (mRecyclerView != null && mRecyclerView.getChildCount() != 0) {
                View topView = mRecyclerView.getLayoutManager().findViewByPosition(0);
                topItemY = topView != null ? topView.getTop() : -1;
            }
            // When children exist but position 0 is not laid out, topItemY is -1, so refresh is
            // disabled.
            enabled = topItemY >= 0;
            mSwipeRefreshLayout.setEnabled(enabled);

            mSwipeRefreshLayout.setRefreshing(false);

            // The item count comes from the adapter, so any header or footer rows it reports also
            // count as items here.
            if (mAdapter.getItemCount() == 0) {
                showEmptyScreen();
            } else {
                hideEmptyScreen();
            }
        }
    }

    /**
     * Subclasses return true to opt into the grid card padding added in onCreateView.
     */
    protected boolean fixCardViewPadding() {
        return false;
    }

}
