/*
 * Connects DialogDeleteMessage to its layout: it looks up the content text view for the target's
 * field and routes the delete and cancel views to confirm() and cancel(). The constructor does all
 * the binding, and unbind undoes it by clearing the field and both click listeners. A second
 * unbind throws.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DialogDeleteMessage_ViewBinding implements Unbinder {
  private DialogDeleteMessage target;

  /**
   * Kept so unbind can remove the click listener later.
   */
  private View tvDeleteMessageView;

  private View tvCancelView;

  public DialogDeleteMessage_ViewBinding(DialogDeleteMessage target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with the given description if the id is missing from the layout.
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_delete_message, "method 'confirm'");
    tvDeleteMessageView = view;
    // The debouncing listener drops a rapid second tap, so one quick double tap does not call
    // confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancel();
      }
    });
  }

  @Override
  public void unbind() {
    DialogDeleteMessage target = this.target;
    // target is nulled right after this check, so a repeated unbind hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvContent = null;

    tvDeleteMessageView.setOnClickListener(null);
    tvDeleteMessageView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
