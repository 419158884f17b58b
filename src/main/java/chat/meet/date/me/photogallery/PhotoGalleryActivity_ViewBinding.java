/*
 * Wires a PhotoGalleryActivity to its layout. The constructor looks up each required view by id,
 * casts it to the declared type and stores it in the activity's fields, and routes clicks on the
 * send button to the activity's sendComment. unbind reverses this: it nulls the fields and
 * detaches the click listener, and it may be called only once per binding.
 */
package chat.meet.date.me.photogallery;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class PhotoGalleryActivity_ViewBinding implements Unbinder {
  private PhotoGalleryActivity target;
  /**
   * Kept so unbind can remove the click listener that was set on the send button.
   */
  private View viewSendButton;

  public PhotoGalleryActivity_ViewBinding(PhotoGalleryActivity target) {
    // Uses the window's decor view as the root to search, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoGalleryActivity_ViewBinding(PhotoGalleryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted text names the field in that error.
    target.mContainerMain = Utils.findRequiredViewAsType(source, R.id.containerMain, "field 'mContainerMain'", FrameLayout.class);
    target.mContainerSlidingMenu = Utils.findRequiredViewAsType(source, R.id.containerSlidingMenu, "field 'mContainerSlidingMenu'", FrameLayout.class);
    target.mSlidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'mSlidingLayout'", SlidingUpPanelLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEtMessageText = Utils.findRequiredViewAsType(source, R.id.et_message_text, "field 'mEtMessageText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_send_button, "field 'mIvSendButton' and method 'sendComment'");
    target.mIvSendButton = Utils.castView(view, R.id.iv_send_button, "field 'mIvSendButton'", ImageView.class);
    viewSendButton = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls sendComment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendComment();
      }
    });
    target.mLlMessageInputHolder = Utils.findRequiredViewAsType(source, R.id.ll_message_input_holder, "field 'mLlMessageInputHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhotoGalleryActivity target = this.target;
    // A null target means unbind already ran, so a second call is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerMain = null;
    target.mContainerSlidingMenu = null;
    target.mSlidingLayout = null;
    target.mToolbar = null;
    target.mEtMessageText = null;
    target.mIvSendButton = null;
    target.mLlMessageInputHolder = null;

    // Detaching the listener drops the anonymous class's hold on the activity.
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
  }
}
