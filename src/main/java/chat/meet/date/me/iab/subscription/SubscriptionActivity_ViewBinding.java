/*
 * Binds the activity's view fields to the views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view; the two-argument constructor searches
 * any given root and stores the target for unbind.
 */
package chat.meet.date.me.iab.subscription;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.FullWidthImageView;
import pelmelin.core.view.NetworkRoundedImageView;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or the view has a different type;
    // the quoted field name is used in that message.
    target.mPhotos = Utils.findRequiredViewAsType(source, R.id.photos, "field 'mPhotos'", ImageView.class);
    target.mRlProfileHolder = Utils.findRequiredViewAsType(source, R.id.rl_profile_holder, "field 'mRlProfileHolder'", RelativeLayout.class);
    target.mFlFragmentHolder = Utils.findRequiredViewAsType(source, R.id.fl_fragment_holder, "field 'mFlFragmentHolder'", FrameLayout.class);
    target.mPlaceholderProfile = Utils.findRequiredViewAsType(source, R.id.placeholder_profile, "field 'mPlaceholderProfile'", ImageView.class);
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkRoundedImageView.class);
    target.mSvCredit = Utils.findRequiredViewAsType(source, R.id.sv_credit, "field 'mSvCredit'", ScrollView.class);
    target.mBgActivity = Utils.findRequiredViewAsType(source, R.id.bg_activity, "field 'mBgActivity'", FullWidthImageView.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
    target.mSubsInfo = Utils.findRequiredViewAsType(source, R.id.tv_subs_info, "field 'mSubsInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target and nulling the field first means that a second unbind call finds null
    // and throws.
    SubscriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the views be released even while the activity object is still
    // referenced.
    target.mPhotos = null;
    target.mRlProfileHolder = null;
    target.mFlFragmentHolder = null;
    target.mPlaceholderProfile = null;
    target.mIvProfilePhoto = null;
    target.mSvCredit = null;
    target.mBgActivity = null;
    target.mTvMessage = null;
    target.mSubsInfo = null;
  }
}
