/*
 * Binds the image message holder's views on top of the shared chat item bindings. The superclass
 * constructor runs first and fills the profile, date and status fields. This class then looks up
 * the required message image and sends debounced clicks on it to displayPhoto. unbind clears this
 * level's field and listener before handing over to the base unbind, so each level releases only
 * what it set.
 */
package chat.meet.date.me.chat;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class ChatActivity$ChatItemAdapter$ChatImageViewHolder_ViewBinding extends ChatActivity$ChatItemAdapter$ChatItemViewHolder_ViewBinding {
  private ChatActivity.ChatItemAdapter.ChatImageViewHolder target;

  private View ivMessageImageView;

  @UiThread
  public ChatActivity$ChatItemAdapter$ChatImageViewHolder_ViewBinding(
      final ChatActivity.ChatItemAdapter.ChatImageViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mIvMessageImage = Utils.castView(view = Utils.findRequiredView(source, R.id.iv_message_image, "field 'mIvMessageImage' and method 'displayPhoto'"), R.id.iv_message_image, "field 'mIvMessageImage'", NetworkImageView.class);
    ivMessageImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.displayPhoto();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity.ChatItemAdapter.ChatImageViewHolder target = this.target;
    // The first unbind nulls target, so any further call throws here; each binding may be unbound
    // at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMessageImage = null;

    ivMessageImageView.setOnClickListener(null);
    ivMessageImageView = null;

    // The base unbind runs last, after this level's own field and listener are already cleared.
    super.unbind();
  }
}
