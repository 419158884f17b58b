/*
 * Binds ForceRateActivity's annotated view fields and click handlers. The constructor finds each
 * id under a source view, assigns the typed view to the activity's field, and attaches debouncing
 * click listeners that call actionButtonClicked and linkClicked. unbind nulls those fields and
 * detaches the listeners, and it can run only once per binding.
 */
package chat.meet.date.me.utils.forceupdate;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkImageView;

public class ForceRateActivity_ViewBinding implements Unbinder {
  private ForceRateActivity target;

  private View tvButtonView;
  private View tvBecomeVipLinkView;

  public ForceRateActivity_ViewBinding(ForceRateActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set;
    // ForceRateActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ForceRateActivity_ViewBinding(final ForceRateActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw if the id is missing or has the wrong type. The quoted text
    // names the field in that error.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mImageView'", NetworkImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_button, "field 'mButton' and method 'actionButtonClicked'");
    target.mButton = Utils.castView(view, R.id.tv_button, "field 'mButton'", TextView.class);
    // The clicked views are kept so unbind can remove their listeners.
    tvButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.actionButtonClicked();
      }
    });
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'mHeader'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mDescription'", TextView.class);
    target.mCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'mCountdown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_become_vip_link, "field 'mBecomeVipLink' and method 'linkClicked'");
    target.mBecomeVipLink = Utils.castView(view, R.id.tv_become_vip_link, "field 'mBecomeVipLink'", TextView.class);
    tvBecomeVipLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.linkClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ForceRateActivity target = this.target;
    // A second unbind throws IllegalStateException, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mButton = null;
    target.mHeader = null;
    target.mDescription = null;
    target.mCountdown = null;
    target.mBecomeVipLink = null;

    tvButtonView.setOnClickListener(null);
    tvButtonView = null;
    tvBecomeVipLinkView.setOnClickListener(null);
    tvBecomeVipLinkView = null;
  }
}
