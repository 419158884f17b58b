/*
 * Wires a fragment's grid view out of an inflated layout and sends every grid item click to the
 * fragment's image or sticker handler. The constructor sets the fragment field and the item-click
 * listener. unbind undoes both, and it may run only once per binding.
 */
package chat.meet.date.me.chat;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.HeaderGridView;

public class ChatImageContentFragment_ViewBinding implements Unbinder {
  private ChatImageContentFragment target;

  private View gvChatImageContentView;

  public ChatImageContentFragment_ViewBinding(final ChatImageContentFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gv_chat_image_content, "field 'mGvChatImageContent' and method 'onImageOrStickerClicked'");
    target.mGvChatImageContent = Utils.castView(view, R.id.gv_chat_image_content, "field 'mGvChatImageContent'", HeaderGridView.class);
    // The raw view is kept so unbind can detach the item-click listener after the fragment's field
    // has been cleared.
    gvChatImageContentView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onImageOrStickerClicked(parent, itemView, position, id);
      }
    });
  }

  @Override
  public void unbind() {
    ChatImageContentFragment target = this.target;
    // target is nulled just below, so a second unbind fails here instead of clearing views that
    // are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGvChatImageContent = null;

    ((AdapterView<?>) gvChatImageContentView).setOnItemClickListener(null);
    // Dropping the reference lets the grid view be collected once the fragment lets go of it.
    gvChatImageContentView = null;
  }
}
