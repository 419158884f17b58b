/*
 * Feeds a view pager three call-history tabs, each a VideoChatCallHistoryFragment created with its
 * own tab constant. The mPages array maps a pager position to a tab constant. getCount, getItem
 * and getPageTitle all read that array, so reordering it reorders the pages and their titles
 * together.
 */
package chat.meet.date.me.videochat.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import chat.meet.date.me.R;
import chat.meet.date.me.videochat.fragments.VideoChatCallHistoryFragment;

public class VideoChatCallHistoryPagerAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_ALL = 0;
    public static final int TAB_MISSED = 1;
    public static final int TAB_MATCHES = 2;

    /**
     * Position-to-tab table: position 1 reads TAB_MISSED, so getItem(1) returns the missed-calls
     * fragment and getPageTitle(1) the missed label. A position outside 0..2 throws
     * ArrayIndexOutOfBoundsException here and in getPageTitle.
     */
    private final int[] mPages = {
            TAB_ALL,
            TAB_MISSED,
            TAB_MATCHES
    };

    private Context mContext;

    private VideoChatCallHistoryFragment mPageAll;
    private VideoChatCallHistoryFragment mPageMissed;
    private VideoChatCallHistoryFragment mPageMatches;

    public VideoChatCallHistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is created on its first request and then returned again from its field, so
        // one adapter instance hands out at most one fragment per tab.
        switch (mPages[position]) {
            case TAB_MATCHES:
                if (mPageMatches == null) {
                    mPageMatches = VideoChatCallHistoryFragment.newInstance(TAB_MATCHES);
                }
                return mPageMatches;
            case TAB_MISSED:
                if (mPageMissed == null) {
                    mPageMissed = VideoChatCallHistoryFragment.newInstance(TAB_MISSED);
                }
                return mPageMissed;
            case TAB_ALL:
            // Any tab value not listed falls through to the all-calls page, as it does for the
            // title.
            default:
                if (mPageAll == null) {
                    mPageAll = VideoChatCallHistoryFragment.newInstance(TAB_ALL);
                }
                return mPageAll;
        }
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (mPages[position]) {
            case TAB_MATCHES:
                return mContext.getString(R.string.matches);
            case TAB_MISSED:
                return mContext.getString(R.string.missed);
            case TAB_ALL:
            default:
                return mContext.getString(R.string.all);
        }
    }
}
