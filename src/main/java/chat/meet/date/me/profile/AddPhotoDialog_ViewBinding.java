/*
 * Binds six text views found in a dialog's view onto that dialog's fields, and clears them again
 * when the dialog no longer needs them.
 */
package chat.meet.date.me.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.RobotoTextView;

public class AddPhotoDialog_ViewBinding implements Unbinder {
  private AddPhotoDialog target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type fails here, and the quoted
   * field name is used in that failure message.
   */
  public AddPhotoDialog_ViewBinding(AddPhotoDialog target, View source) {
    this.target = target;

    target.mTvFacebook = Utils.findRequiredViewAsType(source, R.id.tv_facebook, "field 'mTvFacebook'", RobotoTextView.class);
    target.mTvInstagram = Utils.findRequiredViewAsType(source, R.id.tv_instagram, "field 'mTvInstagram'", RobotoTextView.class);
    target.mTvGallery = Utils.findRequiredViewAsType(source, R.id.tv_gallery, "field 'mTvGallery'", RobotoTextView.class);
    target.mTvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'mTvCamera'", RobotoTextView.class);
    target.mTvMaybeLater = Utils.findRequiredViewAsType(source, R.id.tv_maybe_later, "field 'mTvMaybeLater'", RobotoTextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AddPhotoDialog target = this.target;
    // A second unbind() throws instead of passing silently, because target is set to null on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvFacebook = null;
    target.mTvInstagram = null;
    target.mTvGallery = null;
    target.mTvCamera = null;
    target.mTvMaybeLater = null;
    target.mTvTitle = null;
  }
}
