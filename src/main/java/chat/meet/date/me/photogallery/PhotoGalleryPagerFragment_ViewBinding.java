/*
 * Binds PhotoGalleryPagerFragment to an inflated view tree. The constructor looks up each required
 * id, stores five views in the fragment's fields, and wires like taps, comment taps and pager
 * touches to fragment methods. unbind undoes this once, nulling those fields and detaching the
 * listeners. A second unbind call throws.
 */
package chat.meet.date.me.photogallery;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

/**
 * The pager touch is bound to vl_view_pager, the pager the base class inflates and shows.
 */
public class PhotoGalleryPagerFragment_ViewBinding implements Unbinder {
  private PhotoGalleryPagerFragment target;

  /**
   * Holds the views that carry listeners so unbind can detach them. iv_comment and vl_view_pager
   * have no fragment field, so these are the only references to them.
   */
  private View viewLike;
  private View viewComment;
  private View viewPager;

  public PhotoGalleryPagerFragment_ViewBinding(final PhotoGalleryPagerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_like, "field 'mIvLike' and method 'toggleLike'");
    target.mIvLike = Utils.castView(view, R.id.iv_like, "field 'mIvLike'", ImageView.class);
    viewLike = view;
    // Butterknife's debouncing listener ignores a click that arrives while an earlier click is
    // still being handled, so rapid taps do not queue repeated toggleLike calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleLike();
      }
    });
    target.mTxtLikeCount = Utils.findRequiredViewAsType(source, R.id.txt_like_count, "field 'mTxtLikeCount'", TextView.class);
    target.mTxtCommentCount = Utils.findRequiredViewAsType(source, R.id.txt_comment_count, "field 'mTxtCommentCount'", TextView.class);
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    target.mLlPhotogalleryBottomHolder = Utils.findRequiredViewAsType(source, R.id.ll_photogallery_bottom_holder, "field 'mLlPhotogalleryBottomHolder'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_comment, "method 'openComments'");
    viewComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openComments();
      }
    });
    view = Utils.findRequiredView(source, R.id.vl_view_pager, "method 'onViewPagerTouch'");
    viewPager = view;
    // The result of onViewPagerTouch is returned as is. When it is true, the touch counts as
    // consumed and the pager's own touch handling does not see it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onViewPagerTouch();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoGalleryPagerFragment target = this.target;
    // Clearing target first makes any later unbind call fail here, before it reaches the
    // already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvLike = null;
    target.mTxtLikeCount = null;
    target.mTxtCommentCount = null;
    target.mRlRoot = null;
    target.mLlPhotogalleryBottomHolder = null;

    viewLike.setOnClickListener(null);
    viewLike = null;
    viewComment.setOnClickListener(null);
    viewComment = null;
    viewPager.setOnTouchListener(null);
    viewPager = null;
  }
}
