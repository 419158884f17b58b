/*
 * Connects MiniProfilePagerFragment's fields to the views of its layout, and wires four action
 * buttons and an optional status text to the fragment's handler methods. The constructor finds
 * each view by id and stores it on the fragment. It also keeps its own reference to each clickable
 * view so unbind can detach the listeners later. unbind nulls the fragment's fields and removes
 * those listeners; it may be called once, and a second call throws.
 */
package chat.meet.date.me.photogallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class MiniProfilePagerFragment_ViewBinding implements Unbinder {
  private MiniProfilePagerFragment target;

  /**
   * These references exist only so unbind can remove click listeners after the fragment's own
   * fields are nulled.
   */
  private View imgFriendView;
  private View imgVideochatView;
  private View imgFavoriteView;
  private View imgMessageView;
  private View txtUserInfoText2View;

  public MiniProfilePagerFragment_ViewBinding(final MiniProfilePagerFragment target, View source) {
    this.target = target;

    View view;
    // A required view: a missing id fails here, and castView fails if the view is not an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.img_friend, "field 'mImgFriend' and method 'toggleFriendship'");
    target.mImgFriend = Utils.castView(view, R.id.img_friend, "field 'mImgFriend'", ImageView.class);
    imgFriendView = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
    // click is still pending, so a double tap calls toggleFriendship once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleFriendship();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_videochat, "field 'mImgVideochat' and method 'startVideochat'");
    target.mImgVideochat = Utils.castView(view, R.id.img_videochat, "field 'mImgVideochat'", ImageView.class);
    imgVideochatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startVideochat();
      }
    });
    // The holder has no click handler and is bound only as a field.
    target.videochatHolder = Utils.findRequiredViewAsType(source, R.id.img_videochat_holder, "field 'videochatHolder'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.img_favorite, "field 'mImgFavorite' and method 'toggleLike'");
    target.mImgFavorite = Utils.castView(view, R.id.img_favorite, "field 'mImgFavorite'", ImageView.class);
    imgFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_message, "field 'mImgMessage' and method 'sendMessage'");
    target.mImgMessage = Utils.castView(view, R.id.img_message, "field 'mImgMessage'", ImageView.class);
    imgMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sendMessage();
      }
    });
    target.mLlSuggestionsBottomHolder = Utils.findRequiredViewAsType(source, R.id.ll_suggestions_bottom_holder, "field 'mLlSuggestionsBottomHolder'", LinearLayout.class);
    target.mTxtUserInfoHeader = Utils.findRequiredViewAsType(source, R.id.txt_user_info_header, "field 'mTxtUserInfoHeader'", TextView.class);
    target.mTxtUserInfoText = Utils.findRequiredViewAsType(source, R.id.txt_user_info_text, "field 'mTxtUserInfoText'", TextView.class);
    // This view is optional: plain findViewById is used instead of findRequiredView, so a layout
    // without it leaves mTxtUserInfoText2 null instead of failing. Casting null yields null.
    view = source.findViewById(R.id.txt_user_info_text2);
    target.mTxtUserInfoText2 = Utils.castView(view, R.id.txt_user_info_text2, "field 'mTxtUserInfoText2'", TextView.class);
    // The status toggle is wired only when the view exists; otherwise txtUserInfoText2View stays
    // null, and unbind checks for that.
    if (view != null) {
      txtUserInfoText2View = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.toggleStatus();
        }
      });
    }
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.RootView, "field 'mRootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MiniProfilePagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgFriend = null;
    target.mImgVideochat = null;
    target.videochatHolder = null;
    target.mImgFavorite = null;
    target.mImgMessage = null;
    target.mLlSuggestionsBottomHolder = null;
    target.mTxtUserInfoHeader = null;
    target.mTxtUserInfoText = null;
    target.mTxtUserInfoText2 = null;
    target.mRootView = null;

    // The four button views are set on every successful construction, so they need no null check
    // here. Only the optional status view does.
    imgFriendView.setOnClickListener(null);
    imgFriendView = null;
    imgVideochatView.setOnClickListener(null);
    imgVideochatView = null;
    imgFavoriteView.setOnClickListener(null);
    imgFavoriteView = null;
    imgMessageView.setOnClickListener(null);
    imgMessageView = null;
    if (txtUserInfoText2View != null) {
      txtUserInfoText2View.setOnClickListener(null);
      txtUserInfoText2View = null;
    }
  }
}
