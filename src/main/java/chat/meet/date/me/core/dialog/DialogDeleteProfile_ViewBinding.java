/*
 * Connects DialogDeleteProfile's four text-view fields to views in a given layout and routes taps
 * on the positive and negative buttons to its handlers. The constructor does the lookups and sets
 * up the listeners. unbind reverses both and may run only once per instance.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DialogDeleteProfile_ViewBinding implements Unbinder {
  private DialogDeleteProfile target;

  private View tvPositiveButtonView;

  private View tvNegativeButtonView;

  @UiThread
  public DialogDeleteProfile_ViewBinding(final DialogDeleteProfile target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not a TextView, and the
    // message names the field.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_positive_button, "field 'mTvPositiveBtn' and method 'onPositiveButtonClicked'");
    target.mTvPositiveBtn = Utils.castView(view, R.id.tv_positive_button, "field 'mTvPositiveBtn'", TextView.class);
    // Kept so unbind can detach the listener after the target's field has been cleared.
    tvPositiveButtonView = view;
    // Debounced, so a quick second tap does not run the handler twice.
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
  @CallSuper
  public void unbind() {
    DialogDeleteProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind fails at the check above instead of clearing the fields
    // again.
    this.target = null;

    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvPositiveBtn = null;
    target.mTvNegativeBtn = null;

    tvPositiveButtonView.setOnClickListener(null);
    tvPositiveButtonView = null;
    tvNegativeButtonView.setOnClickListener(null);
    tvNegativeButtonView = null;
  }
}
