/*
 * Binds the grid item holder's view fields to views in an item layout, and later clears them. The
 * constructor fills each field by looking up its view id under the given root. Utils fails with
 * the quoted field description if a view is missing or has the wrong type. unbind() nulls every
 * field and works only once, because it clears target first and a second call finds it null.
 * ButterKnife.bind in MeetNewFriendsHolder's constructor reaches this class.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkImageView;

public class MeetNewFriendsFragment$MeetNewFriendsAdapter$MeetNewFriendsHolder_ViewBinding implements Unbinder {
  private MeetNewFriendsFragment.MeetNewFriendsAdapter.MeetNewFriendsHolder target;

  public MeetNewFriendsFragment$MeetNewFriendsAdapter$MeetNewFriendsHolder_ViewBinding(MeetNewFriendsFragment.MeetNewFriendsAdapter.MeetNewFriendsHolder target,
      View source) {
    this.target = target;

    // mParent is a plain View, so no type check is needed; it is the view that receives the item
    // click listener when a row is bound.
    target.mParent = Utils.findRequiredView(source, R.id.container_grid_user_profile, "field 'mParent'");
    // The photo is looked up as pelmelin.core.view.NetworkImageView, matching the field's declared
    // type.
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkImageView.class);
    target.mTvUsername = Utils.findRequiredViewAsType(source, R.id.tv_text1, "field 'mTvUsername'", TextView.class);
    target.mTvPhotoNumber = Utils.findRequiredViewAsType(source, R.id.tv_text2, "field 'mTvPhotoNumber'", TextView.class);
    target.mIvVerificationIcon = Utils.findRequiredViewAsType(source, R.id.iv_verification_icon, "field 'mIvVerificationIcon'", ImageView.class);
    target.mIvVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'mIvVipIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MeetNewFriendsFragment.MeetNewFriendsAdapter.MeetNewFriendsHolder target = this.target;
    // A second unbind() fails loudly here instead of nulling fields on a holder it no longer owns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding cannot touch the
    // holder again.
    this.target = null;

    target.mParent = null;
    target.mIvProfilePhoto = null;
    target.mTvUsername = null;
    target.mTvPhotoNumber = null;
    target.mIvVerificationIcon = null;
    target.mIvVipIcon = null;
  }
}
