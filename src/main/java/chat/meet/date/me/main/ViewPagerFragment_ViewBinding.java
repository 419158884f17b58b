/*
 * Finds the three views ViewPagerFragment binds, writes them into its fields, and nulls those
 * fields on unbind. Each lookup is required, so a layout missing one of these ids, or holding the
 * wrong view type, fails in the constructor instead of later.
 */
package chat.meet.date.me.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.PagerSlidingTabStrip;

public class ViewPagerFragment_ViewBinding implements Unbinder {
  private ViewPagerFragment target;

  public ViewPagerFragment_ViewBinding(ViewPagerFragment target, View source) {
    this.target = target;

    target.mTabStripContainer = Utils.findRequiredView(source, R.id.tab_strip_container, "field 'mTabStripContainer'");
    target.mPagerSlidingTabStrip = Utils.findRequiredViewAsType(source, R.id.pager_sliding_tab_strip, "field 'mPagerSlidingTabStrip'", PagerSlidingTabStrip.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ViewPagerFragment target = this.target;
    // unbind works once: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabStripContainer = null;
    target.mPagerSlidingTabStrip = null;
    target.mViewPager = null;
  }
}
