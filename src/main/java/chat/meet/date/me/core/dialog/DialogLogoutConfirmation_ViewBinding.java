/*
 * Connects DialogLogoutConfirmation to its layout. The constructor fills the dialog's four
 * TextView fields and sends both button clicks to the dialog's handlers. unbind clears the fields
 * and listeners again when the dialog's view is destroyed. Binding happens in the dialog's
 * onCreateView, and unbind must run only once per binding.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DialogLogoutConfirmation_ViewBinding implements Unbinder {
  private DialogLogoutConfirmation target;

  private View tvPositiveButtonView;

  private View tvNegativeButtonView;

  public DialogLogoutConfirmation_ViewBinding(DialogLogoutConfirmation target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when an id is absent, with a message naming the field and, for
    // buttons, the click method too.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_positive_button, "field 'mTvPositiveBtn' and method 'onPositiveButtonClicked'");
    target.mTvPositiveBtn = Utils.castView(view, R.id.tv_positive_button, "field 'mTvPositiveBtn'", TextView.class);
    tvPositiveButtonView = view;
    // Debounced, so a double tap calls onPositiveButtonClicked once; this matters because yes may
    // keep the dialog open and trigger logout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPositiveButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_negative_button, "field 'mTvNegativeBtn' and method 'onNegativeButtonClicked'");
    target.mTvNegativeBtn = Utils.castView(view, R.id.tv_negative_button, "field 'mTvNegativeBtn'", TextView.class);
    tvNegativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNegativeButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DialogLogoutConfirmation target = this.target;
    // Guards against a second unbind by throwing, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvPositiveBtn = null;
    target.mTvNegativeBtn = null;

    // Removing the listeners stops a tap on a detached view from calling into a fragment whose
    // views are gone.
    tvPositiveButtonView.setOnClickListener(null);
    tvPositiveButtonView = null;
    tvNegativeButtonView.setOnClickListener(null);
    tvNegativeButtonView = null;
  }
}
