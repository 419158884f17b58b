/*
 * Binds the four view fields of a premium user holder to views in its item layout, and clears them
 * in unbind(). The lookup order and the one-shot guard work as in the grid holder's binding. The
 * photo here is Volley's NetworkImageView, not the core view type that the grid holder uses.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class MeetNewFriendsFragment$PremiumUsersAdapter$PremiumUserViewHolder_ViewBinding implements Unbinder {
  private MeetNewFriendsFragment.PremiumUsersAdapter.PremiumUserViewHolder target;

  public MeetNewFriendsFragment$PremiumUsersAdapter$PremiumUserViewHolder_ViewBinding(MeetNewFriendsFragment.PremiumUsersAdapter.PremiumUserViewHolder target,
      View source) {
    this.target = target;

    // The type passed must match the holder's field, com.android.volley.toolbox.NetworkImageView,
    // or the lookup throws.
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkImageView.class);
    target.mIvOnlineDot = Utils.findRequiredViewAsType(source, R.id.iv_online_dot, "field 'mIvOnlineDot'", ImageView.class);
    target.mIvVerificationIcon = Utils.findRequiredViewAsType(source, R.id.iv_verification_icon, "field 'mIvVerificationIcon'", ImageView.class);
    target.mIvVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mIvVipIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MeetNewFriendsFragment.PremiumUsersAdapter.PremiumUserViewHolder target = this.target;
    // unbind() may run only once; a repeat call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvProfilePhoto = null;
    target.mIvOnlineDot = null;
    target.mIvVerificationIcon = null;
    target.mIvVipIcon = null;
  }
}
