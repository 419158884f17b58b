/*
 * Shows a tabbed pager of chat content with two pages. Each page is a ChatImageContentFragment
 * created for its position, and each tab icon swaps between a passive and an active drawable.
 * Views are bound in onCreateView and released in onDestroyView, and the page change callbacks do
 * nothing.
 */
package chat.meet.date.me.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;

import pelmelin.core.view.PagerSlidingTabStrip;

public class ChatContentFragment extends DateMeFragment implements ViewPager.OnPageChangeListener
{
    @BindView(R.id.vp_chat_content)
    ViewPager mVpChatContent;

    @BindView(android.R.id.tabs)
    PagerSlidingTabStrip mTabs;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_chat_content, container, false);
        unbinder = ButterKnife.bind(this, root);

        mVpChatContent.setAdapter(new ChatContentPagerAdapter(getChildFragmentManager()));
        // A limit of 2 keeps both pages alive while the other one is shown, so they are not
        // rebuilt when the user switches tabs.
        mVpChatContent.setOffscreenPageLimit(2);
        mTabs.setViewPager(mVpChatContent);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releasing the bindings here matches the bind in onCreateView, so the fields are cleared
        // when the view is destroyed but the fragment is kept.
        unbinder.unbind();
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

    }

    /*
     * Chat content pager adapter
     */
    private class ChatContentPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider
    {
        /**
         * Icons are stored in pairs per page: the even index is the passive icon and the next odd
         * index is the active one.
         */
        private final int[] ICONS = new int[]{
                R.drawable.send_sticker_passive, R.drawable.send_sticker_active,
                R.drawable.send_photo_passive, R.drawable.send_photo_active
        };

        public ChatContentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions 0 and 1 pass straight through as the content type, so position 0 gives the
            // sticker grid and position 1 gives the gallery grid.
            switch (position)
            {
                case 0:
                case 1:
                    return ChatImageContentFragment.newInstance(position);
            }
            // Null is reached only for positions outside the range that getCount allows.
            return null;
        }

        @Override
        public int getCount()
        {
            // Four icons in pairs give 4 / 2 = 2 pages.
            return ICONS.length / 2;
        }

        @Override
        public int getPageIconResId(int index, boolean isSelected)
        {
            // For example, page 1 selected reads ICONS[1 * 2 + 1] = ICONS[3], the active photo
            // icon, and unselected reads ICONS[2].
            if (isSelected)
                return ICONS[index * 2 + 1];
            return ICONS[index * 2];
        }
    }
}
