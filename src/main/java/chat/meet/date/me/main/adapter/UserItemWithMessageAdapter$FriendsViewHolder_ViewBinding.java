/*
 * Binds the friend row holder's single field to the row view with id self, and clears it again on
 * unbind.
 */
package chat.meet.date.me.main.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class UserItemWithMessageAdapter$FriendsViewHolder_ViewBinding implements Unbinder {
  private UserItemWithMessageAdapter.FriendsViewHolder target;

  public UserItemWithMessageAdapter$FriendsViewHolder_ViewBinding(UserItemWithMessageAdapter.FriendsViewHolder target,
      View source) {
    this.target = target;

    // Throws if the item layout has no UserActionItemView with that id.
    target.mSelf = Utils.findRequiredViewAsType(source, R.id.self, "field 'mSelf'", UserActionItemView.class);
  }

  @Override
  public void unbind() {
    UserItemWithMessageAdapter.FriendsViewHolder target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelf = null;
  }
}
