/*
 * Binds the views that every chat message holder shares. The profile photo is required, while the
 * date and status views are optional and stay null in layouts without them, which is why the
 * holder null-checks both before use. A debounced click on the profile holder frame calls
 * goToProfile. Subclass bindings call this constructor before binding their own views, and call
 * this unbind after clearing their own.
 */
package chat.meet.date.me.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class ChatActivity$ChatItemAdapter$ChatItemViewHolder_ViewBinding implements Unbinder {
  private ChatActivity.ChatItemAdapter.ChatItemViewHolder target;

  private View flProfileHolderView;

  @UiThread
  public ChatActivity$ChatItemAdapter$ChatItemViewHolder_ViewBinding(
      final ChatActivity.ChatItemAdapter.ChatItemViewHolder target, View source) {
    this.target = target;

    View view;
    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkImageView.class);
    // findOptionalViewAsType returns null instead of throwing when the layout has no view with
    // this id; the status view below works the same way.
    target.mTvMessageDate = Utils.findOptionalViewAsType(source, R.id.tv_message_date, "field 'mTvMessageDate'", TextView.class);
    target.mIvMessageStatus = Utils.findOptionalViewAsType(source, R.id.iv_message_status, "field 'mIvMessageStatus'", ImageView.class);
    // The frame is not stored on the holder; only this binding keeps it, so that unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.fl_profile_holder, "method 'goToProfile'");
    flProfileHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToProfile();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity.ChatItemAdapter.ChatItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvProfilePhoto = null;
    target.mTvMessageDate = null;
    target.mIvMessageStatus = null;

    // Removing the listener drops the anonymous listener's reference to the holder.
    flProfileHolderView.setOnClickListener(null);
    flProfileHolderView = null;
  }
}
