/*
 * Connects each view field of a message row holder to the view with the matching id inside one row
 * view, and later releases those references. The constructor stores the holder and fills every
 * field from the row. unbind clears every field and the holder reference. It may run only once: a
 * second call finds the reference already null and throws.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.main.adapter.UserActionItemView;

import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.RoundedImageView;

public class MessageBoxFragment$MessageBoxAdapter$MessageItemHolder_ViewBinding implements Unbinder {
  private MessageBoxFragment.MessageBoxAdapter.MessageItemHolder target;

  public MessageBoxFragment$MessageBoxAdapter$MessageItemHolder_ViewBinding(MessageBoxFragment.MessageBoxAdapter.MessageItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has another type. The
    // quoted field name is only used in that error message.
    target.mFlProfilePhoto = Utils.findRequiredViewAsType(source, R.id.fl_profile_photo, "field 'mFlProfilePhoto'", FrameLayout.class);
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkRoundedImageView.class);
    target.mIvDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'mIvDelete'", RoundedImageView.class);
    target.mIvOnline = Utils.findRequiredViewAsType(source, R.id.iv_online, "field 'mIvOnline'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
    target.mFlRightPanel = Utils.findRequiredViewAsType(source, R.id.fl_right_panel, "field 'mFlRightPanel'", FrameLayout.class);
    target.mSelf = Utils.findRequiredViewAsType(source, R.id.self, "field 'mSelf'", UserActionItemView.class);
  }

  @Override
  public void unbind() {
    MessageBoxFragment.MessageBoxAdapter.MessageItemHolder target = this.target;
    // A null target means unbind already ran, so a repeated call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlProfilePhoto = null;
    target.mIvProfilePhoto = null;
    target.mIvDelete = null;
    target.mIvOnline = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
    target.mFlRightPanel = null;
    target.mSelf = null;
  }
}
