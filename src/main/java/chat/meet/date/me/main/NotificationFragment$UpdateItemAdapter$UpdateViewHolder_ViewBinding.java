/*
 * Binds the notification row holder's view fields to the views under a row's root view, and
 * releases them on unbind. The constructor looks up each field's view by id with its expected
 * type. unbind clears the stored holder reference before nulling the same fields, so it can only
 * run once. The holder's date view is not among these fields; the holder finds it by hand inside
 * its right panel.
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

public class NotificationFragment$UpdateItemAdapter$UpdateViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; null once unbind has run, which is how a second unbind is
   * detected.
   */
  private NotificationFragment.UpdateItemAdapter.UpdateViewHolder target;

  public NotificationFragment$UpdateItemAdapter$UpdateViewHolder_ViewBinding(NotificationFragment.UpdateItemAdapter.UpdateViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires the view to exist under source and to have the given class; the quoted
    // field name is only used in the error text when either check fails.
    target.mSelf = Utils.findRequiredViewAsType(source, R.id.self, "field 'mSelf'", UserActionItemView.class);
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkRoundedImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
    target.mFlRightPanel = Utils.findRequiredViewAsType(source, R.id.fl_right_panel, "field 'mFlRightPanel'", FrameLayout.class);
    target.mIvPhotoOverlay = Utils.findRequiredViewAsType(source, R.id.iv_photo_overlay, "field 'mIvPhotoOverlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    NotificationFragment.UpdateItemAdapter.UpdateViewHolder target = this.target;
    // Reading and nulling the reference before touching the fields makes any second unbind throw
    // here instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelf = null;
    target.mIvProfilePhoto = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
    target.mFlRightPanel = null;
    target.mIvPhotoOverlay = null;
  }
}
