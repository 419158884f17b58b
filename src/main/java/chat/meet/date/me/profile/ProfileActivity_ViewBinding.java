/*
 * Wires a ProfileActivity's views and one click handler from its layout and undoes that wiring
 * later. The constructor fills the activity's view fields by resource id and attaches a click
 * listener that calls toggleUserStatus. unbind nulls those fields, detaches the listener, and may
 * run only once.
 */
package chat.meet.date.me.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.ObservableScrollView;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View rlStatusHolderView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    target.mRlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mRlMain'", RelativeLayout.class);
    target.mOsvProfile = Utils.findRequiredViewAsType(source, R.id.osv_profile, "field 'mOsvProfile'", ObservableScrollView.class);
    target.mRlProfilePhoto = Utils.findRequiredViewAsType(source, R.id.rl_profile_photo, "field 'mRlProfilePhoto'", RelativeLayout.class);
    target.mIvProfilePhotos = Utils.findRequiredViewAsType(source, R.id.iv_profile_photos, "field 'mIvProfilePhotos'", NetworkRoundedImageView.class);
    target.mTvUserCountry = Utils.findRequiredViewAsType(source, R.id.tv_user_country, "field 'mTvUserCountry'", TextView.class);
    target.mTvLastLogin = Utils.findRequiredViewAsType(source, R.id.tv_last_login, "field 'mTvLastLogin'", TextView.class);
    target.mUserInfoHolder = Utils.findRequiredViewAsType(source, R.id.user_info_holder, "field 'mUserInfoHolder'", RelativeLayout.class);
    target.mUserHighlight = Utils.findRequiredViewAsType(source, R.id.user_highlight, "field 'mUserHighlight'", LinearLayout.class);
    target.mPbProfile = Utils.findRequiredViewAsType(source, R.id.pb_profile, "field 'mPbProfile'", ProgressBar.class);
    target.mVlDropShadow = Utils.findRequiredView(source, R.id.vl_drop_shadow, "field 'mVlDropShadow'");
    target.mFlUserStatus = Utils.findRequiredViewAsType(source, R.id.fl_user_status, "field 'mFlUserStatus'", FrameLayout.class);
    target.mTvUserStatus = Utils.findRequiredViewAsType(source, R.id.tv_user_status, "field 'mTvUserStatus'", TextView.class);
    target.mLayoutProfilePhotos = Utils.findRequiredView(source, R.id.layout_profile_photos, "field 'mLayoutProfilePhotos'");
    target.mLayoutProfileFriends = Utils.findRequiredView(source, R.id.layout_profile_friends, "field 'mLayoutProfileFriends'");
    target.mIvArrowStatus = Utils.findRequiredViewAsType(source, R.id.iv_arrow_status, "field 'mIvArrowStatus'", ImageView.class);
    // Optional lookups return null when the id is absent from the current layout instead of
    // throwing, so code using these two fields must handle null.
    target.mUsernameTV = Utils.findOptionalViewAsType(source, R.id.tv_user_name, "field 'mUsernameTV'", TextView.class);
    target.mGenderTV = Utils.findOptionalViewAsType(source, R.id.tv_user_gender, "field 'mGenderTV'", TextView.class);
    // A tap on the status holder calls toggleUserStatus. DebouncingOnClickListener suppresses
    // rapid repeated clicks, so a double tap toggles once rather than twice.
    View view = Utils.findRequiredView(source, R.id.rl_status_holder, "method 'toggleUserStatus'");
    rlStatusHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleUserStatus();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second call throws because the target was already cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlMain = null;
    target.mOsvProfile = null;
    target.mRlProfilePhoto = null;
    target.mIvProfilePhotos = null;
    target.mTvUserCountry = null;
    target.mTvLastLogin = null;
    target.mUserInfoHolder = null;
    target.mUserHighlight = null;
    target.mPbProfile = null;
    target.mVlDropShadow = null;
    target.mFlUserStatus = null;
    target.mTvUserStatus = null;
    target.mLayoutProfilePhotos = null;
    target.mLayoutProfileFriends = null;
    target.mIvArrowStatus = null;
    target.mUsernameTV = null;
    target.mGenderTV = null;

    // The listener captures the activity, so it is detached before the view reference is dropped.
    rlStatusHolderView.setOnClickListener(null);
    rlStatusHolderView = null;
  }
}
