/*
 * Wires the row view's seven public fields to the child views with matching ids, and clears them
 * again on unbind. The one-argument constructor searches the target view itself.
 */
package chat.meet.date.me.main.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.RoundedImageView;

public class UserActionItemView_ViewBinding implements Unbinder {
  private UserActionItemView target;

  public UserActionItemView_ViewBinding(UserActionItemView target) {
    this(target, target);
  }

  public UserActionItemView_ViewBinding(UserActionItemView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different type, so the inflated
    // layout must contain all seven ids.
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkRoundedImageView.class);
    target.mIvDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'mIvDelete'", RoundedImageView.class);
    target.mIvOnline = Utils.findRequiredViewAsType(source, R.id.iv_online, "field 'mIvOnline'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
    target.mFlRightPanel = Utils.findRequiredViewAsType(source, R.id.fl_right_panel, "field 'mFlRightPanel'", FrameLayout.class);
    target.mIvPhotoOverlay = Utils.findRequiredViewAsType(source, R.id.iv_photo_overlay, "field 'mIvPhotoOverlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserActionItemView target = this.target;
    // A second unbind throws instead of doing nothing. The target reference is cleared before the
    // fields, so this check catches any repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops this row's references to its child views.
    target.mIvProfilePhoto = null;
    target.mIvDelete = null;
    target.mIvOnline = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
    target.mFlRightPanel = null;
    target.mIvPhotoOverlay = null;
  }
}
