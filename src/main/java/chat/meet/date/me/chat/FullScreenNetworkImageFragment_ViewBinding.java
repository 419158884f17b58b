/*
 * Binds the fragment's toolbar, image view and photo holder from the root view the caller passes
 * in. Taps on the holder go to the fragment's suppressClick through a debouncing listener. Any
 * missing id makes binding fail at once. unbind clears the fields and the listener, and a second
 * call throws.
 */
package chat.meet.date.me.chat;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import com.android.volley.toolbox.NetworkImageView;

public class FullScreenNetworkImageFragment_ViewBinding implements Unbinder {
  private FullScreenNetworkImageFragment target;

  private View frPhotoHolderView;

  /**
   * Unlike the activity binding, there is no single-argument form, so the caller must supply the
   * fragment's inflated root.
   */
  public FullScreenNetworkImageFragment_ViewBinding(final FullScreenNetworkImageFragment target, View source) {
    this.target = target;

    View view;
    target.mTbChat = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mTbChat'", Toolbar.class);
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", NetworkImageView.class);
    view = Utils.findRequiredView(source, R.id.fr_photo_holder, "field 'mFrPhotoHolder' and method 'suppressClick'");
    target.mFrPhotoHolder = Utils.castView(view, R.id.fr_photo_holder, "field 'mFrPhotoHolder'", FrameLayout.class);
    frPhotoHolderView = view;
    // Consecutive clicks that arrive before the previous one finishes are ignored by the
    // debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.suppressClick();
      }
    });
  }

  @Override
  public void unbind() {
    FullScreenNetworkImageFragment target = this.target;
    // The null check turns a double unbind into an immediate error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTbChat = null;
    target.mIvImage = null;
    target.mFrPhotoHolder = null;

    // The listener holds the fragment, so it is detached before the view reference is dropped.
    frPhotoHolderView.setOnClickListener(null);
    frPhotoHolderView = null;
  }
}
