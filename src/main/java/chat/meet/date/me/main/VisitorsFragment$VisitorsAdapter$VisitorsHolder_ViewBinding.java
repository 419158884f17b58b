/*
 * Fills the eight view fields of a visitor grid cell holder from its item view, and nulls them
 * again on unbind. ButterKnife.bind in the holder's constructor creates this binding. Every lookup
 * is required, so an item layout that lacks one of these ids, or uses another view type, fails as
 * soon as the holder is built.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class VisitorsFragment$VisitorsAdapter$VisitorsHolder_ViewBinding implements Unbinder {
  private VisitorsFragment.VisitorsAdapter.VisitorsHolder target;

  public VisitorsFragment$VisitorsAdapter$VisitorsHolder_ViewBinding(VisitorsFragment.VisitorsAdapter.VisitorsHolder target,
      View source) {
    this.target = target;

    // Must be a NetworkImageView, because the adapter loads the visitor's photo URL into it
    // through the application's image loader.
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'userPhoto'", NetworkImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_text1, "field 'username'", TextView.class);
    // Holds the visit count, with the visitor icon drawn to its right.
    target.counterText = Utils.findRequiredViewAsType(source, R.id.tv_text2, "field 'counterText'", TextView.class);
    // The FrameLayout cell container receives the click listener set on each bind.
    target.onClickHolder = Utils.findRequiredViewAsType(source, R.id.container_grid_user_profile, "field 'onClickHolder'", FrameLayout.class);
    target.badgeIcon = Utils.findRequiredViewAsType(source, R.id.iv_badge_icon, "field 'badgeIcon'", ImageView.class);
    target.mIvVerificationIcon = Utils.findRequiredViewAsType(source, R.id.iv_verification_icon, "field 'mIvVerificationIcon'", ImageView.class);
    target.mIvVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mIvVipIcon'", ImageView.class);
    target.mIvPhotoOverlay = Utils.findRequiredViewAsType(source, R.id.iv_photo_overlay, "field 'mIvPhotoOverlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    VisitorsFragment.VisitorsAdapter.VisitorsHolder target = this.target;
    // Throws on a second call since target was cleared the first time; the holder's fields are
    // null afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userPhoto = null;
    target.username = null;
    target.counterText = null;
    target.onClickHolder = null;
    target.badgeIcon = null;
    target.mIvVerificationIcon = null;
    target.mIvVipIcon = null;
    target.mIvPhotoOverlay = null;
  }
}
