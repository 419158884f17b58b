/*
 * Binds the views of one comment row to a CommentsViewHolder and releases them again. The
 * constructor looks up each view by id in the row layout and stores it in the holder's matching
 * field. unbind() clears those fields and can run only once per binding.
 */
package chat.meet.date.me.photogallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.RoundedImageView;

public class CommentsFragment$UserItemWithCommentAdapter$CommentsViewHolder_ViewBinding implements Unbinder {
  private CommentsFragment.UserItemWithCommentAdapter.CommentsViewHolder target;

  /**
   * Each lookup goes through Butter Knife's required-view helpers, which throw when the id is
   * missing or the view has another type. The quoted field name is only used in that error
   * message.
   */
  public CommentsFragment$UserItemWithCommentAdapter$CommentsViewHolder_ViewBinding(CommentsFragment.UserItemWithCommentAdapter.CommentsViewHolder target, View source) {
    this.target = target;

    target.mFlProfilePhoto = Utils.findRequiredViewAsType(source, R.id.fl_profile_photo, "field 'mFlProfilePhoto'", FrameLayout.class);
    target.mSelf = Utils.findRequiredView(source, R.id.self, "field 'mSelf'");
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkRoundedImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
    target.mFlRightPanel = Utils.findRequiredViewAsType(source, R.id.fl_right_panel, "field 'mFlRightPanel'", FrameLayout.class);
    target.mIvOnline = Utils.findRequiredViewAsType(source, R.id.iv_online, "field 'mIvOnline'", ImageView.class);
    target.mIvDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'mIvDelete'", RoundedImageView.class);
  }

  @Override
  public void unbind() {
    CommentsFragment.UserItemWithCommentAdapter.CommentsViewHolder target = this.target;
    // The target is cleared before its fields are nulled, so a second unbind() fails at once
    // instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlProfilePhoto = null;
    target.mSelf = null;
    target.mIvProfilePhoto = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
    target.mFlRightPanel = null;
    target.mIvOnline = null;
    target.mIvDelete = null;
  }
}
