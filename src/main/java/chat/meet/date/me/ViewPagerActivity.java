/*
 * Base screen that inflates a layout, hands a subclass-built PagerAdapter to its ViewPager and
 * binds a TabLayout to that pager. Subclasses supply onCreatePagerAdapter and may override
 * getLayoutId, but the layout must still contain views with ids tab_layout and view_pager or
 * onCreate fails.
 */
package chat.meet.date.me;

import android.os.Bundle;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.app.DateMeActivity;

import com.google.android.material.tabs.TabLayout;

/**
 * Create an Activity with a ViewPager and a TabLayout
 */
public abstract class ViewPagerActivity extends DateMeActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mTabLayout = (TabLayout)findViewById(R.id.tab_layout);
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        // The adapter is set before the current item and the tab binding, because
        // setupWithViewPager builds its tabs from the adapter's pages and mTabIndex, inherited
        // from the base activity, must point at an existing page.
        mViewPager.setAdapter(onCreatePagerAdapter());
        mViewPager.setCurrentItem(mTabIndex);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    protected ViewPager getViewPager() {
        return mViewPager;
    }

    protected TabLayout getTabLayout() {
        return mTabLayout;
    }

    protected int getLayoutId() {
        return R.layout.activity_view_pager;
    }

    protected abstract PagerAdapter onCreatePagerAdapter();
}
