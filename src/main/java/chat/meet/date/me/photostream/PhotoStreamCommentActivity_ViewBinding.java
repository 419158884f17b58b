/*
 * Binds PhotoStreamCommentActivity's message input and send button, and routes send clicks to
 * sendComment. unbind nulls both fields and detaches the listener, and throws if called twice.
 */
package chat.meet.date.me.photostream;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

/**
 * Binds the comment input and the send button, whose click sends the comment.
 */
public class PhotoStreamCommentActivity_ViewBinding implements Unbinder {
  private PhotoStreamCommentActivity target;

  private View sendView;

  /**
   * Searches the whole window's decor view, so both ids are found anywhere in the activity's
   * content.
   */
  public PhotoStreamCommentActivity_ViewBinding(PhotoStreamCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PhotoStreamCommentActivity_ViewBinding(final PhotoStreamCommentActivity target, View source) {
    this.target = target;

    target.mEtMessageText = Utils.findRequiredViewAsType(source, R.id.et_message_text, "field 'mEtMessageText'", EditText.class);
    target.mIvSendButton = Utils.findRequiredViewAsType(source, R.id.iv_send_button, "field 'mIvSendButton'", ImageView.class);
    // Kept separately so unbind can still detach the listener after mIvSendButton is nulled.
    sendView = target.mIvSendButton;
    sendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sendComment();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoStreamCommentActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtMessageText = null;
    target.mIvSendButton = null;
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
