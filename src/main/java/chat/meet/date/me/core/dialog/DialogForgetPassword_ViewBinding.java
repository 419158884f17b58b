/*
 * Binds DialogForgetPassword's email field and routes taps on the cancel and send views to its
 * cancel and send methods. The constructor looks up and wires the views. unbind clears the field
 * and both listeners and may run only once.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.MaterialEditText;

public class DialogForgetPassword_ViewBinding implements Unbinder {
  private DialogForgetPassword target;

  private View tvCancelView;

  private View tvSendView;

  @UiThread
  public DialogForgetPassword_ViewBinding(final DialogForgetPassword target, View source) {
    this.target = target;

    View view;
    // Throws if et_email is missing from source or is not a MaterialEditText.
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", MaterialEditText.class);
    // The cancel and send views are kept only so unbind can detach their listeners; the target
    // holds no field for them.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send, "method 'send'");
    tvSendView = view;
    // Debounced like cancel, so a quick double tap calls send once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.send();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogForgetPassword target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so a second unbind fails the null check.
    this.target = null;

    target.mEtEmail = null;

    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvSendView.setOnClickListener(null);
    tvSendView = null;
  }
}
