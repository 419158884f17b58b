/*
 * Binds the introduction fragment's button field and sends its clicks to the fragment's getCredits
 * method; the fragment supplies the root view to search, since there is no window to use.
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

public class SubscriptionIntroductionFragment_ViewBinding implements Unbinder {
  private SubscriptionIntroductionFragment target;

  private View btnBecomeVipView;

  @UiThread
  public SubscriptionIntroductionFragment_ViewBinding(final SubscriptionIntroductionFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_become_vip, "field 'mTvBecomeVip' and method 'getCredits'");
    target.mTvBecomeVip = Utils.castView(view, R.id.btn_become_vip, "field 'mTvBecomeVip'", TextView.class);
    btnBecomeVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls getCredits, not onBecomeVipClicked; the debouncing listener ignores rapid repeated
        // taps.
        target.getCredits();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionIntroductionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the fragment's button field is null and taps no longer reach it.
    target.mTvBecomeVip = null;

    btnBecomeVipView.setOnClickListener(null);
    btnBecomeVipView = null;
  }
}
