/*
 * Works like the image holder binding, but for video messages. After the shared bindings it
 * requires the message image view and sends debounced clicks on it to displayMobileUrl, which
 * opens the URL that was bound to the row. unbind detaches that listener and nulls the field
 * before the base unbind.
 */
package chat.meet.date.me.chat;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class ChatActivity$ChatItemAdapter$ChatVideoViewHolder_ViewBinding extends ChatActivity$ChatItemAdapter$ChatItemViewHolder_ViewBinding {
  private ChatActivity.ChatItemAdapter.ChatVideoViewHolder target;

  private View ivMessageImageView;

  @UiThread
  public ChatActivity$ChatItemAdapter$ChatVideoViewHolder_ViewBinding(
      final ChatActivity.ChatItemAdapter.ChatVideoViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mIvMessageImage = Utils.castView(view = Utils.findRequiredView(source, R.id.iv_message_image, "field 'mIvMessageImage' and method 'displayMobileUrl'"), R.id.iv_message_image, "field 'mIvMessageImage'", NetworkImageView.class);
    ivMessageImageView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable post has run on the
    // main thread, so quick repeated taps open the URL only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.displayMobileUrl();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity.ChatItemAdapter.ChatVideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMessageImage = null;

    ivMessageImageView.setOnClickListener(null);
    ivMessageImageView = null;

    super.unbind();
  }
}
