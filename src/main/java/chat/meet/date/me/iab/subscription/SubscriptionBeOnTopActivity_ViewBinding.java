/*
 * Connects the activity's button field and its click handler to the layout, and undoes both in
 * unbind.
 */
package chat.meet.date.me.iab.subscription;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class SubscriptionBeOnTopActivity_ViewBinding implements Unbinder {
  private SubscriptionBeOnTopActivity target;

  private View btnBecomeVipView;

  @UiThread
  public SubscriptionBeOnTopActivity_ViewBinding(SubscriptionBeOnTopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionBeOnTopActivity_ViewBinding(final SubscriptionBeOnTopActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method, so the error message names both if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_become_vip, "field 'mBtnBecomeVip' and method 'onBecomeVipClicked'");
    target.mBtnBecomeVip = Utils.castView(view, R.id.btn_become_vip, "field 'mBtnBecomeVip'", TextView.class);
    btnBecomeVipView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // calls onBecomeVipClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBecomeVipClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionBeOnTopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBecomeVip = null;

    // Removing the listener cuts the link from the button back to the activity, which the listener
    // holds as the final target.
    btnBecomeVipView.setOnClickListener(null);
    btnBecomeVipView = null;
  }
}
