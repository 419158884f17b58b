/*
 * Binds MiniProfileActivity's overlay photo and container to their views by id, and clears them on
 * unbind. The one-argument constructor searches the window's decor view, and each lookup fails if
 * the view is missing or of another type. unbind may run once; a second call throws because the
 * target is already cleared.
 */
package chat.meet.date.me.photogallery;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkImageView;

public class MiniProfileActivity_ViewBinding implements Unbinder {
  private MiniProfileActivity target;

  public MiniProfileActivity_ViewBinding(MiniProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MiniProfileActivity_ViewBinding(MiniProfileActivity target, View source) {
    this.target = target;

    target.mImgPhoto = Utils.findRequiredViewAsType(source, R.id.img_photo, "field 'mImgPhoto'", NetworkImageView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MiniProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgPhoto = null;
    target.mContainer = null;
  }
}
