/*
 * Binds the comments fragment's header, delete button, empty-state, loading and list views to its
 * fields and wires the close and delete buttons to close() and delete(). The constructor does all
 * lookups at once, failing fast when a required id is missing or has the wrong type. unbind()
 * reverses this and must be called once only.
 */
package chat.meet.date.me.photogallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.RobotoTextView;

import pelmelin.core.view.HeaderHiderRecyclerView;

public class CommentsFragment_ViewBinding implements Unbinder {
  private CommentsFragment target;

  private View btnCloseView;
  private View btnDeleteView;

  public CommentsFragment_ViewBinding(final CommentsFragment target, View source) {
    this.target = target;

    View view;
    target.mLblHeader = Utils.findRequiredViewAsType(source, R.id.lbl_header, "field 'mLblHeader'", RobotoTextView.class);
    // Each button is looked up once and then cast to ImageView. The same view is stored for the
    // field, kept so its click listener can be removed later, and given a listener that calls the
    // fragment's method.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'close'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", ImageView.class);
    btnCloseView = view;
    // Butter Knife's debouncing listener ignores further clicks until the current one has been
    // handled, so a double tap does not close or open the dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete' and method 'delete'");
    target.mBtnDelete = Utils.castView(view, R.id.btn_delete, "field 'mBtnDelete'", ImageView.class);
    btnDeleteView = view;
    // A quick double tap on delete likewise opens only one confirmation dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.delete();
      }
    });
    target.mRlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'mRlHeader'", RelativeLayout.class);
    target.mVlEmptyScreenIcon = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_icon, "field 'mVlEmptyScreenIcon'", ImageView.class);
    target.mVlEmptyScreenInfo = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_info, "field 'mVlEmptyScreenInfo'", TextView.class);
    target.mVlEmptyScreenHolder = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_holder, "field 'mVlEmptyScreenHolder'", LinearLayout.class);
    target.mSvEmptyScreenHolder = Utils.findRequiredViewAsType(source, R.id.sv_empty_screen_holder, "field 'mSvEmptyScreenHolder'", ScrollView.class);
    target.mTvLoadingMessage = Utils.findRequiredViewAsType(source, R.id.tv_loading_message, "field 'mTvLoadingMessage'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mLlLoadingContentFirstTime = Utils.findRequiredViewAsType(source, R.id.ll_loading_content_first_time, "field 'mLlLoadingContentFirstTime'", RelativeLayout.class);
    target.mSvLoadingContentHolder = Utils.findRequiredViewAsType(source, R.id.sv_loading_content_holder, "field 'mSvLoadingContentHolder'", ScrollView.class);
    target.mVlRecyclerView = Utils.findRequiredViewAsType(source, R.id.vl_recycler_view, "field 'mVlRecyclerView'", HeaderHiderRecyclerView.class);
    target.mVlSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.vl_swipe_refresh_layout, "field 'mVlSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    CommentsFragment target = this.target;
    // The target is cleared first, so a second unbind() throws instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLblHeader = null;
    target.mBtnClose = null;
    target.mBtnDelete = null;
    target.mRlHeader = null;
    target.mVlEmptyScreenIcon = null;
    target.mVlEmptyScreenInfo = null;
    target.mVlEmptyScreenHolder = null;
    target.mSvEmptyScreenHolder = null;
    target.mTvLoadingMessage = null;
    target.mProgressBar = null;
    target.mLlLoadingContentFirstTime = null;
    target.mSvLoadingContentHolder = null;
    target.mVlRecyclerView = null;
    target.mVlSwipeRefreshLayout = null;

    // Click listeners are removed from the kept button views, so those views no longer hold
    // references back to the fragment once it is unbound.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
