/*
 * Wires DialogReportUser's negative button to negativeButtonSelected through a debounced click
 * listener, and removes that listener on unbind. It sets no fields on the dialog. The dialog
 * creates it in onCreateView and calls unbind in onDestroyView.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DialogReportUser_ViewBinding implements Unbinder {
  private DialogReportUser target;

  private View tvNegativeButtonView;

  public DialogReportUser_ViewBinding(final DialogReportUser target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_negative_button, "method 'negativeButtonSelected'");
    tvNegativeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.negativeButtonSelected();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws. Clearing the listener stops the button from calling into the dialog
    // after its view has been destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvNegativeButtonView.setOnClickListener(null);
    tvNegativeButtonView = null;
  }
}
