/*
 * Supplies a two-tab pager: the signed-in user's friends and the incoming friend requests. Titles
 * are read from resources once at construction, and the length of the title array sets getCount. A
 * new tab therefore needs both a title entry and a matching case in getItem.
 */
package chat.meet.date.me.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.main.FriendRequestsFragment;
import chat.meet.date.me.main.FriendsFragment;

public class FriendsPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] mPageTitles;

    public FriendsPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        mPageTitles = new String[] {
            c.getString(R.string.friends),
            c.getString(R.string.friend_requests),
        };
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            // The username is read from the session preferences each time this page is created,
            // not once at construction. The true flag is passed to FriendsFragment unchanged.
            case 0: fragment = FriendsFragment.newInstance(DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername(), true); break;
            case 1: fragment = FriendRequestsFragment.newInstance(); break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mPageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitles[position];
    }

}
