/*
 * Binds DialogFlash's four text-view fields to views in a given layout and sends positive-button
 * taps to its handler. Only the positive button gets a listener. unbind therefore detaches just
 * that one listener, besides clearing all four fields, and a second unbind throws.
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

public class DialogFlash_ViewBinding implements Unbinder {
  private DialogFlash target;

  private View tvPositiveButtonView;

  @UiThread
  public DialogFlash_ViewBinding(final DialogFlash target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_positive_button, "field 'mTvPositiveBtn' and method 'onPositiveButtonClicked'");
    target.mTvPositiveBtn = Utils.castView(view, R.id.tv_positive_button, "field 'mTvPositiveBtn'", TextView.class);
    tvPositiveButtonView = view;
    // Debounced, so a fast double tap dismisses only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPositiveButtonClicked();
      }
    });
    // Bound as a field only, with no click handler; DialogFlash hides this view.
    target.mTvNegativeBtn = Utils.findRequiredViewAsType(source, R.id.tv_negative_button, "field 'mTvNegativeBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogFlash target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind fail the check above.
    this.target = null;

    target.mTvTitle = null;
    target.mTvContent = null;
    target.mTvPositiveBtn = null;
    target.mTvNegativeBtn = null;

    tvPositiveButtonView.setOnClickListener(null);
    tvPositiveButtonView = null;
  }
}
