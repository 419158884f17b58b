/*
 * Fills the dialog's three view fields from the inflated layout by id, failing through
 * Utils.findRequiredViewAsType when a view is absent or of another type. unbind later nulls them
 * so the fragment keeps no reference to views that are gone.
 */
package chat.meet.date.me.core.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.NetworkImageView;

public class DialogVerificationInfo_ViewBinding implements Unbinder {
  private DialogVerificationInfo target;

  public DialogVerificationInfo_ViewBinding(DialogVerificationInfo target, View source) {
    this.target = target;

    target.mIvProfilePhoto = Utils.findRequiredViewAsType(source, R.id.iv_profile_photo, "field 'mIvProfilePhoto'", NetworkImageView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.txt_content, "field 'mTvContent'", TextView.class);
    target.mTLlLayoutContainer = Utils.findRequiredViewAsType(source, R.id.ll_container_holder, "field 'mTLlLayoutContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DialogVerificationInfo target = this.target;
    // Clearing target makes unbind one-shot; a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvProfilePhoto = null;
    target.mTvContent = null;
    target.mTLlLayoutContainer = null;
  }
}
