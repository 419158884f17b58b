/*
 * Adds the required sticker image to the shared chat item bindings for sticker holders and sets up
 * no listeners of its own. unbind nulls the sticker field and then lets the base binding release
 * the shared fields and the profile click.
 */
package chat.meet.date.me.chat;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class ChatActivity$ChatItemAdapter$ChatStickerViewHolder_ViewBinding extends ChatActivity$ChatItemAdapter$ChatItemViewHolder_ViewBinding {
  private ChatActivity.ChatItemAdapter.ChatStickerViewHolder target;

  @UiThread
  public ChatActivity$ChatItemAdapter$ChatStickerViewHolder_ViewBinding(
      ChatActivity.ChatItemAdapter.ChatStickerViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no iv_sticker view, so every sticker row layout must contain one.
    target.mIvSticker = Utils.findRequiredViewAsType(source, R.id.iv_sticker, "field 'mIvSticker'", NetworkImageView.class);
  }

  @Override
  public void unbind() {
    ChatActivity.ChatItemAdapter.ChatStickerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvSticker = null;

    super.unbind();
  }
}
