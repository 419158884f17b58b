/*
 * Supplies a two-tab favorites pager. Tab titles are read from string resources once, in the
 * constructor. Each page is a FavoritesFragment given its own position, and the length of the
 * title array sets the page count.
 */
package chat.meet.date.me.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import chat.meet.date.me.R;
import chat.meet.date.me.main.FavoritesFragment;

public class FavoritesPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] mPageTitles;

    public FavoritesPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        mPageTitles = new String[] {
            c.getString(R.string.favorites),
            c.getString(R.string.my_favorites),
        };
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 and 1 produce a fragment. Any other position falls through and returns
        // null, but getCount keeps the pager within those two.
        switch (position) {
            case 0: fragment = FavoritesFragment.newInstance(0); break;
            case 1: fragment = FavoritesFragment.newInstance(1); break;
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
