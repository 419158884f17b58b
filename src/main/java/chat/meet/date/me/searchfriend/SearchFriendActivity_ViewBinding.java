/*
 * Binds SearchFriendActivity's result frame and search icon fields to views found under a root
 * view, and sets them back to null on unbind.
 */
package chat.meet.date.me.searchfriend;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class SearchFriendActivity_ViewBinding implements Unbinder {
  private SearchFriendActivity target;

  public SearchFriendActivity_ViewBinding(SearchFriendActivity target) {
    // Given only the activity, view lookups start from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SearchFriendActivity_ViewBinding(SearchFriendActivity target, View source) {
    this.target = target;

    target.mFlFriendSearchResult = Utils.findRequiredViewAsType(source, R.id.fl_friend_search_result, "field 'mFlFriendSearchResult'", FrameLayout.class);
    target.mIvSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchFriendActivity target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlFriendSearchResult = null;
    target.mIvSearch = null;
  }
}
