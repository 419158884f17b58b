/*
 * Fills ChatActivity's view fields with views found by id under a source view and wires three of
 * those views to the activity's send methods; unbind reverses both steps. The one-argument
 * constructor uses the window's decor view as the source. Each lookup is required, so a missing id
 * or a view of the wrong type throws during construction, and the quoted field description ends up
 * in that error message. The three views that get listeners are also kept here so unbind can
 * detach them after the activity's fields have been nulled.
 */
package chat.meet.date.me.chat;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.RobotoTextView;

public class ChatActivity_ViewBinding implements Unbinder
{
  /**
   * Holds the bound activity until unbind; a null value marks the bindings as cleared.
   */
  private ChatActivity target;

  /**
   * These hold the views that carry listeners, because the target's fields are nulled before the
   * listeners are removed.
   */
  private View viewSendContent;
  private View viewMessageText;
  private View viewSendButton;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source)
  {
    this.target = target;

    View view;
    // The string argument only names the field for the exception thrown when the id is absent or
    // has the wrong type.
    target.mVlEmptyScreenIcon = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_icon, "field 'mVlEmptyScreenIcon'", ImageView.class);
    target.mVlEmptyScreenInfo = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_info, "field 'mVlEmptyScreenInfo'", TextView.class);
    target.mVlEmptyScreenButton = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_button, "field 'mVlEmptyScreenButton'", RobotoTextView.class);
    target.mVlEmptyScreenButtonHolder = Utils.findRequiredViewAsType(source, R.id.vl_empty_screen_button_holder, "field 'mVlEmptyScreenButtonHolder'", CardView.class);
    target.mVlEmptyScreenHolder = Utils.findRequiredViewAsType(source, R.id.sv_empty_screen_holder, "field 'mVlEmptyScreenHolder'", ScrollView.class);
    target.mTvLoadingMessage = Utils.findRequiredViewAsType(source, R.id.tv_loading_message, "field 'mTvLoadingMessage'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mLlLoadingContentFirstTime = Utils.findRequiredViewAsType(source, R.id.ll_loading_content_first_time, "field 'mLlLoadingContentFirstTime'", RelativeLayout.class);
    target.mVlRecyclerviewProgressbar = Utils.findRequiredViewAsType(source, R.id.vl_recycler_view_progressbar, "field 'mVlRecyclerviewProgressbar'", ProgressBar.class);
    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mVlSwiperefreshlayout = Utils.findRequiredViewAsType(source, R.id.vl_swipe_refresh_layout, "field 'mVlSwiperefreshlayout'", SwipeRefreshLayout.class);
    target.mRlChatContent = Utils.findRequiredViewAsType(source, R.id.rl_chat_content, "field 'mRlChatContent'", RelativeLayout.class);
    // The view is fetched untyped first so the same reference can be cast for the field and then
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.iv_send_content, "field 'mIvSendContent' and method 'sendContent'");
    target.mIvSendContent = Utils.castView(view, R.id.iv_send_content, "field 'mIvSendContent'", ImageView.class);
    viewSendContent = view;
    // The debouncing listener filters rapid repeat taps before calling sendContent.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.sendContent();
      }
    });
    // The editor listener forwards every action id and key event, so sendMessageFromKeyboard alone
    // decides what to do.
    view = Utils.findRequiredView(source, R.id.et_message_text, "field 'mEtMessageText' and method 'sendMessageFromKeyboard'");
    target.mEtMessageText = Utils.castView(view, R.id.et_message_text, "field 'mEtMessageText'", EditText.class);
    viewMessageText = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
      {
        // The returned boolean tells the editor whether the action was consumed.
        return target.sendMessageFromKeyboard();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_send_button, "field 'mIvSendButton' and method 'sendMessage'");
    target.mIvSendButton = Utils.castView(view, R.id.iv_send_button, "field 'mIvSendButton'", ImageView.class);
    viewSendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.sendMessage();
      }
    });
    target.mLlMessageInputHolder = Utils.findRequiredViewAsType(source, R.id.ll_message_input_holder, "field 'mLlMessageInputHolder'", LinearLayout.class);
    target.mFrContentHolder = Utils.findRequiredViewAsType(source, R.id.fr_content_holder, "field 'mFrContentHolder'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The drop shadow is bound as a plain View, so no cast or type check is made.
    target.mVlDropShadow = Utils.findRequiredView(source, R.id.vl_drop_shadow, "field 'mVlDropShadow'");
    target.mRlLayoutHolder = Utils.findRequiredViewAsType(source, R.id.rl_layout_holder, "field 'mRlLayoutHolder'", RelativeLayout.class);
    target.mFlChatActivity = Utils.findRequiredViewAsType(source, R.id.fl_chat_activity, "field 'mFlChatActivity'", FrameLayout.class);
    target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'mIvBackground'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    // A local copy is kept because the field is cleared before the target's views are released.
    ChatActivity target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the field first makes a second unbind call throw instead of repeating the work.
    this.target = null;

    target.mVlEmptyScreenIcon = null;
    target.mVlEmptyScreenInfo = null;
    target.mVlEmptyScreenButton = null;
    target.mVlEmptyScreenButtonHolder = null;
    target.mVlEmptyScreenHolder = null;
    target.mTvLoadingMessage = null;
    target.mProgressBar = null;
    target.mLlLoadingContentFirstTime = null;
    target.mVlRecyclerviewProgressbar = null;
    target.mRvChat = null;
    target.mVlSwiperefreshlayout = null;
    target.mRlChatContent = null;
    target.mIvSendContent = null;
    target.mEtMessageText = null;
    target.mIvSendButton = null;
    target.mLlMessageInputHolder = null;
    target.mFrContentHolder = null;
    target.mToolbar = null;
    target.mVlDropShadow = null;
    target.mRlLayoutHolder = null;
    target.mFlChatActivity = null;
    target.mIvBackground = null;

    // Detaching the listeners stops these views from calling back into an activity that has
    // already been unbound.
    viewSendContent.setOnClickListener(null);
    viewSendContent = null;
    ((TextView) viewMessageText).setOnEditorActionListener(null);
    viewMessageText = null;
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
  }
}
