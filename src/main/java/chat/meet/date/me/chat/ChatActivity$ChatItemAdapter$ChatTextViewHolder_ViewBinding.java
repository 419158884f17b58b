/*
 * Binds the text message view for text holders after the shared item bindings, and sends a long
 * press on it to openMessageTextUtilsDialog. The long-click listener is a plain one without
 * debouncing, and it returns the holder's boolean result to the view. unbind removes that listener
 * and nulls the field before the base unbind runs.
 */
package chat.meet.date.me.chat;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.chat.view.ChatMessageView;

public class ChatActivity$ChatItemAdapter$ChatTextViewHolder_ViewBinding extends ChatActivity$ChatItemAdapter$ChatItemViewHolder_ViewBinding {
  private ChatActivity.ChatItemAdapter.ChatTextViewHolder target;

  private View cmvTextView;

  @UiThread
  public ChatActivity$ChatItemAdapter$ChatTextViewHolder_ViewBinding(
      final ChatActivity.ChatItemAdapter.ChatTextViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mCmvText = Utils.castView(view = Utils.findRequiredView(source, R.id.cmv_text, "field 'mCmvText' and method 'openMessageTextUtilsDialog'"), R.id.cmv_text, "field 'mCmvText'", ChatMessageView.class);
    cmvTextView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View longClickedView) {
        // A true result marks the long press as handled, so Android does not also deliver a normal
        // click once the press is released.
        return target.openMessageTextUtilsDialog();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity.ChatItemAdapter.ChatTextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCmvText = null;

    cmvTextView.setOnLongClickListener(null);
    cmvTextView = null;

    super.unbind();
  }
}
