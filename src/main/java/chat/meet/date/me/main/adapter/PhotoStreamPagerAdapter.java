/*
 * Supplies a two-tab photo stream pager, near by and popular, with titles read from resources at
 * construction. The pager position is passed straight to PhotoStreamFragment, so the order of
 * TITLES decides which tab gets 0 and which gets 1.
 */
package chat.meet.date.me.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import chat.meet.date.me.R;
import chat.meet.date.me.photostream.PhotoStreamFragment;

public class PhotoStreamPagerAdapter extends FragmentStatePagerAdapter {

    public final String[] TITLES;

    public PhotoStreamPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        TITLES = new String[] {
            c.getString(R.string.near_by),
            c.getString(R.string.popular)
        };
    }

    @Override
    public Fragment getItem(int position) {
        // There is no switch here: the position itself is the fragment's argument.
        return PhotoStreamFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
