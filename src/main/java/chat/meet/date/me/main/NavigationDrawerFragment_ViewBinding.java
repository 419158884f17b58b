/*
 * Copies three required views from the header view into the fragment's bound fields on
 * construction, failing if any is absent or of the wrong type; unbind clears those fields.
 */
package chat.meet.date.me.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

import pelmelin.core.view.BezelImageView;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
    this.target = target;

    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'mProfileImage'", BezelImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_text1, "field 'mNameTextView'", TextView.class);
    target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mLocationTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProfileImage = null;
    target.mNameTextView = null;
    target.mLocationTextView = null;
  }
}
