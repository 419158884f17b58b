/*
 * Binds the list header. It looks up the required load-all-messages button, stores it on the
 * holder and sends debounced clicks to loadAllMessages. It implements Unbinder directly because
 * HeaderViewHolder is a plain RecyclerView holder, not a chat item holder. unbind enforces a
 * single call, nulls the field and removes the listener, and CallSuper requires any overriding
 * unbind to call it.
 */
package chat.meet.date.me.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class ChatActivity$ChatItemAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ChatActivity.ChatItemAdapter.HeaderViewHolder target;

  private View btnLoadAllMessagesView;

  @UiThread
  public ChatActivity$ChatItemAdapter$HeaderViewHolder_ViewBinding(
      final ChatActivity.ChatItemAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    // castView checks that the found view is a TextView and fails with the field name in its
    // message if it is not.
    target.btnLoadAllMessages = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_load_all_messages, "field 'btnLoadAllMessages' and method 'loadAllMessages'"), R.id.btn_load_all_messages, "field 'btnLoadAllMessages'", TextView.class);
    btnLoadAllMessagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.loadAllMessages();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity.ChatItemAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLoadAllMessages = null;

    btnLoadAllMessagesView.setOnClickListener(null);
    btnLoadAllMessagesView = null;
  }
}
