/*
 * Binds DialogGeneralMessages to its inflated layout. The constructor finds the four TextViews and
 * stores them in the dialog's fields, then wires both buttons to the dialog's click methods.
 * unbind undoes all of this when the dialog's view is destroyed. The dialog receives this object
 * from ButterKnife.bind, and unbind may run only once.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DialogGeneralMessages_ViewBinding implements Unbinder {
  private DialogGeneralMessages target;

  private View tvPositiveButtonView;

  private View tvNegativeButtonView;

  public DialogGeneralMessages_ViewBinding(DialogGeneralMessages target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout, naming the field or method
    // in its message.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_positive_button, "field 'mTvPositiveBtn' and method 'positiveButtonClick'");
    target.mTvPositiveBtn = Utils.castView(view, R.id.tv_positive_button, "field 'mTvPositiveBtn'", TextView.class);
    tvPositiveButtonView = view;
    // The debouncing listener lets a rapid double tap reach positiveButtonClick only once, so the
    // listener is not told twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.positiveButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_negative_button, "field 'mTvNegativeBtn' and method 'negativeButtonClick'");
    target.mTvNegativeBtn = Utils.castView(view, R.id.tv_negative_button, "field 'mTvNegativeBtn'", TextView.class);
    tvNegativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.negativeButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    DialogGeneralMessages target = this.target;
    // A second unbind throws rather than clearing already-null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and click listeners means neither the fragment nor the views keep
    // references to the other after onDestroyView.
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
