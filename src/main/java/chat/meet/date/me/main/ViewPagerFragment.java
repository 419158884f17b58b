/*
 * Shows one of four tabbed screens (friends, favorites, messages, photo stream) as a ViewPager
 * whose pages are child fragments, picked by the tab type stored in the arguments. newInstance
 * packs the tab type and the page to open into the argument bundle, and onExtractArguments reads
 * them back into fields. onCreateView inflates the layout, and initializeViewPager then binds the
 * views, installs the matching adapter and jumps to the opening page. Page changes reach
 * onPageSelected, which clears child selections through cancelAction and re-shows each page's
 * action bar. The same tab type also picks the ad board address and the screen name.
 */
package chat.meet.date.me.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.main.adapter.FavoritesPagerAdapter;
import chat.meet.date.me.main.adapter.FriendsPagerAdapter;
import chat.meet.date.me.main.adapter.MessagesAdapter;
import chat.meet.date.me.main.adapter.PhotoStreamPagerAdapter;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.ScreenName;
import pelmelin.core.recyclerview.VLRecyclerViewFragment;
import pelmelin.core.view.PagerSlidingTabStrip;

public class ViewPagerFragment extends DateMeFragment implements ViewPager.OnPageChangeListener {

    /**
     * Keys shared by newInstance and onExtractArguments; the tab type is stored under "mode".
     */
    protected static final String PARAM_TAB = "mode";
    protected static final String PARAM_OPENING = "opening";
    /**
     * Tab type values compared by every switch below; TAB_FRIENDS (0) also doubles as the default
     * opening page index.
     */
    public static final int TAB_FRIENDS = 0;
    public static final int TAB_FAVORITES = 1;
    public static final int TAB_MESSAGES = 2;
    public static final int TAB_PHOTO_STREAM = 3;

    /**
     * Set by ButterKnife.bind in initializeViewPager and released in onDestroyView.
     */
    private Unbinder unbinder;
    @BindView(R.id.tab_strip_container)
    View mTabStripContainer;
    @BindView(R.id.pager_sliding_tab_strip)
    PagerSlidingTabStrip mPagerSlidingTabStrip;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private int mTabType;
    private int mOpeningTab;

    /**
     * The second argument is a page index, so this opens on page 0 because TAB_FRIENDS is 0.
     */
    public static Fragment newInstance(int tabType) {
        return newInstance(tabType, TAB_FRIENDS);
    }

    /**
     * openingTab is a position inside the chosen adapter, not a tab type; initializeViewPager
     * ignores it when the adapter has too few pages.
     */
    public static Fragment newInstance(int tabType, int openingTab) {
        Fragment result = new ViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TAB, tabType);
        args.putInt(PARAM_OPENING, openingTab);
        result.setArguments(args);
        return result;
    }
    @Override
    protected void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        // Reads from getArguments() rather than the passed bundle; a missing key yields 0, which
        // means TAB_FRIENDS and the first page.
        mTabType = getArguments().getInt(PARAM_TAB);
        mOpeningTab = getArguments().getInt(PARAM_OPENING);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_view_pager, container, false);
        initializeViewPager(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields once the view is gone; unbinder is assigned only in
        // initializeViewPager, which onCreateView calls.
        unbinder.unbind();
    }

    /**
     * Returns true only on the friends tab, and only when its FriendsFragment reports that
     * selections were cancelled. On the messages tab it cancels selections in the children but
     * still returns false. Favorites and photo stream do nothing.
     */
    public boolean cancelAction() {
        boolean result = false;
        switch (mTabType) {
            case TAB_FRIENDS: {
                // Only the first FriendsFragment child found is asked; the loop stops after it.
                for (Fragment friendsFragment : getChildFragmentManager().getFragments()) {
                    if (friendsFragment instanceof FriendsFragment) {
                        result = ((FriendsFragment) friendsFragment).cancelSelections();
                        break;
                    }
                }
                break;
            }
            case TAB_MESSAGES: {
                // On the messages tab each child page is treated as a MessageBoxFragment, and its
                // result is not collected.
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    ((MessageBoxFragment) fragment).cancelSelections();
                }
                break;
            }
        }

        return result;
    }

    /**
     * Returns the container around the tab strip rather than the PagerSlidingTabStrip itself.
     */
    public View getTabStrip() {
        return mTabStripContainer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        cancelAction();

        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            ((VLRecyclerViewFragment) fragment).showActionBar(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void initializeViewPager(View root) {
        // Binding must come first, because mViewPager and mPagerSlidingTabStrip are null until
        // bound and are used right below.
        unbinder = ButterKnife.bind(this, root);
        switch (mTabType) {
            case TAB_FRIENDS: {
                mViewPager.setAdapter(new FriendsPagerAdapter(getActivity(), getChildFragmentManager()));
                break;
            }
            case TAB_MESSAGES: {
                mViewPager.setAdapter(new MessagesAdapter(getActivity(), getChildFragmentManager()));
                // Keeps up to two pages on each side of the current one alive instead of the
                // default one, so those message pages are not rebuilt while swiping.
                mViewPager.setOffscreenPageLimit(2);
                break;
            }
            case TAB_FAVORITES: {
                mViewPager.setAdapter(new FavoritesPagerAdapter(getActivity(), getChildFragmentManager()));
                break;
            }
            case TAB_PHOTO_STREAM: {
                mViewPager.setAdapter(new PhotoStreamPagerAdapter(getActivity(), getChildFragmentManager()));
                break;
            }
        }

        int itemCount = mViewPager.getAdapter().getCount();
        // Applies the opening page only when it is a valid index: with 3 pages, openingTab 2 is
        // selected, while openingTab 3 leaves the pager on page 0. Passing false jumps there
        // without animation.
        if (itemCount > mOpeningTab) {
            mViewPager.setCurrentItem(mOpeningTab, false);
        }

        // The strip is linked after the adapter is set so it can read the pages, and this fragment
        // is registered as the page listener on the strip rather than on the pager.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        mPagerSlidingTabStrip.setOnPageChangeListener(this);
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        // An unmatched tab type falls back to the superclass address.
        switch (mTabType) {
            case TAB_FAVORITES:
                return StaticAdBoardAddress.SCREEN_FAVORITES;
            case TAB_FRIENDS:
                return StaticAdBoardAddress.SCREEN_FRIENDS;
            case TAB_MESSAGES:
                return StaticAdBoardAddress.SCREEN_MESSAGES;
            case TAB_PHOTO_STREAM:
                return StaticAdBoardAddress.SCREEN_PHOTO_STREAM;
        }
        return super.getAdBoardAddress();
    }

    @Override
    public ScreenName getScreenName() {
        // Messages reports SCREEN_INBOX and photo stream reports SCREEN_POPULAR_PHOTOS, so these
        // names do not mirror the tab constants one to one.
        switch (mTabType) {
            case TAB_FAVORITES:
                return ScreenName.SCREEN_FAVORITES;
            case TAB_FRIENDS:
                return ScreenName.SCREEN_FRIENDS;
            case TAB_MESSAGES:
                return ScreenName.SCREEN_INBOX;
            case TAB_PHOTO_STREAM:
                return ScreenName.SCREEN_POPULAR_PHOTOS;
        }
        return super.getScreenName();
    }
}
