/*
 * Connects the navigation drawer activity's drawer layout and content container fields to views
 * found by id, and releases them in unbind. The one-argument constructor searches the activity's
 * window.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class NavigationDrawerActivity_ViewBinding implements Unbinder {
  private NavigationDrawerActivity target;

  public NavigationDrawerActivity_ViewBinding(NavigationDrawerActivity target) {
    // The decor view holds the whole window, so the lookups succeed only after the activity's
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public NavigationDrawerActivity_ViewBinding(NavigationDrawerActivity target, View source) {
    this.target = target;

    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerActivity target = this.target;
    // Guards against a second unbind, which would otherwise find nothing to clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mContainer = null;
  }
}
