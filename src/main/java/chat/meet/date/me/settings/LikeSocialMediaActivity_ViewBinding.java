/*
 * Connects the logo view in LikeSocialMediaActivity to its click and long-click handlers and
 * removes them again on unbind. Clicks go through a debouncing listener to processClick, and long
 * clicks return processLongClick's result.
 */
package chat.meet.date.me.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class LikeSocialMediaActivity_ViewBinding implements Unbinder {
  private LikeSocialMediaActivity target;

  private View ivDatemeLogoView;

  public LikeSocialMediaActivity_ViewBinding(LikeSocialMediaActivity target) {
    // Uses the window's decor view as the root in which the logo is looked up.
    this(target, target.getWindow().getDecorView());
  }

  public LikeSocialMediaActivity_ViewBinding(final LikeSocialMediaActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_dateme_logo, "method 'processClick' and method 'processLongClick'");
    ivDatemeLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.processClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View longClickedView) {
        return target.processLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, because target is cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivDatemeLogoView.setOnClickListener(null);
    ivDatemeLogoView.setOnLongClickListener(null);
    ivDatemeLogoView = null;
  }
}
