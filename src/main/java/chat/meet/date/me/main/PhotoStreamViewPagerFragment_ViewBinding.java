/*
 * Extends the base view pager binding to also bind the floating action menu and its cover view on
 * the photo stream fragment. The constructor binds the base fields first, then these two; unbind
 * clears these two and then hands over to the base unbind.
 */
package chat.meet.date.me.main;

import android.view.View;

import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.floatingactionbutton.FloatingActionsMenu;

public class PhotoStreamViewPagerFragment_ViewBinding extends ViewPagerFragment_ViewBinding {
  private PhotoStreamViewPagerFragment target;

  public PhotoStreamViewPagerFragment_ViewBinding(PhotoStreamViewPagerFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mFABMenu = Utils.findRequiredViewAsType(source, R.id.fab_actions_menu, "field 'mFABMenu'", FloatingActionsMenu.class);
    // The cover is looked up as a plain View, so only its presence is required, not its class.
    target.mFABCover = Utils.findRequiredView(source, R.id.fab_cover, "field 'mFABCover'");
  }

  @Override
  public void unbind() {
    PhotoStreamViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFABMenu = null;
    target.mFABCover = null;

    // Runs after this class's fields are cleared; a second unbind throws above and never reaches
    // the base unbind.
    super.unbind();
  }
}
