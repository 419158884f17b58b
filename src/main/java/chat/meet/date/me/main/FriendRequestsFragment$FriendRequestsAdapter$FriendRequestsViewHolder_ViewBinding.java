/*
 * Connects a FriendRequestsViewHolder to its row view. Each of the five view fields is looked up
 * by id in the source view, and the view with id self gets a click listener that calls
 * displayProfile. unbind undoes both and may run only once.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkRoundedImageView;

public class FriendRequestsFragment$FriendRequestsAdapter$FriendRequestsViewHolder_ViewBinding implements Unbinder {
  private FriendRequestsFragment.FriendRequestsAdapter.FriendRequestsViewHolder target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View selfView;

  public FriendRequestsFragment$FriendRequestsAdapter$FriendRequestsViewHolder_ViewBinding(final FriendRequestsFragment.FriendRequestsAdapter.FriendRequestsViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, with the quoted field
    // name in the message.
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkRoundedImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mTvSubtitle'", TextView.class);
    target.mFlRightPanel = Utils.findRequiredViewAsType(source, R.id.fl_right_panel, "field 'mFlRightPanel'", FrameLayout.class);
    target.mIvOnline = Utils.findRequiredViewAsType(source, R.id.iv_online, "field 'mIvOnline'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.self, "method 'displayProfile'");
    selfView = view;
    // The debouncing listener ignores clicks until the previous one has been handled, so a quick
    // double tap calls displayProfile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.displayProfile(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FriendRequestsFragment.FriendRequestsAdapter.FriendRequestsViewHolder target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvProfilePhoto = null;
    target.mTvTitle = null;
    target.mTvSubtitle = null;
    target.mFlRightPanel = null;
    target.mIvOnline = null;

    selfView.setOnClickListener(null);
    selfView = null;
  }
}
