/*
 * Supplies three message-box tabs: all, active and unread. Each tab is a MessageBoxFragment built
 * with a filter type chosen from the tab position. Titles come from resources at construction, and
 * their count sets getCount.
 */
package chat.meet.date.me.main.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import chat.meet.date.me.R;
import chat.meet.date.me.main.MessageBoxFragment;

public class MessagesAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab id constants. Inside getItem, only ALL_TAB_ID is used by name; the other two positions
     * pass bare literals.
     */
    public static final int ALL_TAB_ID = 0;

    public static final int ACTIVE_TAB_ID = 1;

    public static final int UNREAD_TAB_ID = 2;

    private final String[] PAGE_TITLES;

    public MessagesAdapter(Context context, FragmentManager fm) {
        super(fm);
        PAGE_TITLES = new String[] {
            context.getString(R.string.all),
            context.getString(R.string.active),
            context.getString(R.string.unread),
        };
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 keeps this default of 0, which equals ALL_TAB_ID.
        int messageFilterType = 0;
        // Positions 1 and 2 pass swapped filter types to the fragment
        switch (position) {
            case 0: messageFilterType = ALL_TAB_ID; break;
            case 1: messageFilterType = 2; break;
            case 2: messageFilterType = 1; break;
        }
        // Each call builds a new fragment. The filter type argument is all that separates one tab
        // from another.
        return MessageBoxFragment.newInstance(messageFilterType);
    }

    @Override
    public int getCount() {
        return PAGE_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return PAGE_TITLES[position];
    }
}
