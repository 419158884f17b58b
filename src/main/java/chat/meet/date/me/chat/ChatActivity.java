/*
 * Runs one conversation. The start intent supplies the conversation id, the receiver's name and
 * id, and optionally a circular reveal that grows from the tapped view. A ChatWarehouse built from
 * those values holds the chat state. The activity sends text, stickers, photos and block toggles
 * to it and redraws on its callbacks; its listener is registered only between onResume and
 * onPause. ChatItemAdapter reads messages from the warehouse's ad board and picks a row holder by
 * sender and type. A sticker and photo panel opens under the input bar, sized from the measured
 * keyboard height.
 */
package chat.meet.date.me.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnLongClick;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ChatActivityAnimation;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.chat.video.VideoWebViewActivity;
import chat.meet.date.me.chat.view.ChatMessageView;
import chat.meet.date.me.core.dialog.DialogGeneralMessages;
import chat.meet.date.me.core.dialog.DialogReportUser;
import chat.meet.date.me.core.dialog.GoogleTranslateInstallDialog;
import chat.meet.date.me.core.view.RobotoTextView;
import chat.meet.date.me.gift.GiftPickerDialogFragmentWrapper;
import chat.meet.date.me.gift.GiftPickerFragment;
import chat.meet.date.me.pojos.ChatMessage;
import chat.meet.date.me.pojos.GalleryPhotoInfo;
import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.DefaultPhotoUtils;
import chat.meet.date.me.utils.DialogUtils;
import chat.meet.date.me.utils.GiftSenderInterceptor;
import chat.meet.date.me.utils.NdUserReportManager;
import chat.meet.date.me.utils.ServerJSONDialogUtils;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoChatPermissionManager;
import chat.meet.date.me.warehouse.ChatWarehouse;
import chat.meet.date.me.warehouse.iface.ChatWarehouseListener;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.DateUtils;
import pelmelin.core.util.GoogleTranslateUtils;
import pelmelin.core.util.PaintUtils;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.util.StringUtils;
import pelmelin.core.warehouse.base.Warehouse;
import pelmelin.core.warehouse.base.WarehouseView;
import pelmelin.core.warehouse.helper.BlockReportHelper;

public class ChatActivity extends DateMeActivity implements OnFragmentInteractionListener, SwipeRefreshLayout.OnRefreshListener,
        DialogGeneralMessages.OnGeneralDialogResult, DialogReportUser.OnReportUserInteraction,
        WarehouseView, ChatWarehouseListener, PermissionManager.PermissionListener, GiftPickerFragment.GiftPickerListener {

    /**
     * Extra keys that getStartIntent writes and dispatchIntent reads back.
     */
    public static final String ARG_CONVERSATION_ID = "conversation_id";
    public static final String ARG_USERNAME = "message_username";
    public static final String ARG_USER_ID = "message_user_id";
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Fragment tags for the block and report dialogs. generalDialogResult does not check the tag,
     * so any confirmed general dialog shown by this screen toggles blocking.
     */
    private static final String TAG_BLOCK_USER = "block";
    private static final String TAG_REPORT_USER = "report";
    @BindView(R.id.rv_chat) RecyclerView mRvChat;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.vl_swipe_refresh_layout) SwipeRefreshLayout mVlSwiperefreshlayout;
    @BindView(R.id.vl_recycler_view_progressbar) ProgressBar mVlRecyclerviewProgressbar;
    @BindView(R.id.vl_drop_shadow) View mVlDropShadow;
    @BindView(R.id.tv_loading_message) TextView mTvLoadingMessage;
    @BindView(R.id.ll_loading_content_first_time) RelativeLayout mLlLoadingContentFirstTime;
    @BindView(R.id.vl_empty_screen_icon) ImageView mVlEmptyScreenIcon;
    @BindView(R.id.vl_empty_screen_info) TextView mVlEmptyScreenInfo;
    @BindView(R.id.sv_empty_screen_holder) ScrollView mVlEmptyScreenHolder;
    @BindView(R.id.rl_layout_holder) RelativeLayout mRlLayoutHolder;
    @BindView(R.id.iv_background) ImageView mIvBackground;
    @BindView(R.id.ll_message_input_holder) LinearLayout mLlMessageInputHolder;
    @BindView(R.id.iv_send_button) ImageView mIvSendButton;
    @BindView(R.id.fl_chat_activity) FrameLayout mFlChatActivity;
    @BindView(R.id.iv_send_content) ImageView mIvSendContent;
    @BindView(R.id.et_message_text) EditText mEtMessageText;
    @BindView(R.id.fr_content_holder) FrameLayout mFrContentHolder;
    @BindView(R.id.vl_empty_screen_button_holder) CardView mVlEmptyScreenButtonHolder;
    @BindView(R.id.vl_empty_screen_button) RobotoTextView mVlEmptyScreenButton;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.rl_chat_content) RelativeLayout mRlChatContent;
    private String mReceiverUsername;
    private LinearLayoutManager mLinearLayoutManager;
    private ChatItemAdapter mChatAdapter;
    private String mReceiverId;
    private ChatActivityAnimation mAnimation;
    private ChatWarehouse mChatWarehouse;
    private GiftSenderInterceptor mGiftSender;
    /**
     * Zero when the intent lacks the extra, because dispatchIntent reads it with a default of 0.
     */
    private long mConversationId;
    /**
     * True while the sticker and photo panel is open or opening. It is set when the show slide
     * starts and cleared only when the hide slide ends. Sticker and photo sends coming from the
     * panel are dropped while it is false.
     */
    private boolean mContentHolderVisible;
    private boolean mSendCapturedPhotoConfirmed;
    private ValueAnimator mShowValueAnimator;
    private ValueAnimator mHideValueAnimator;
    /**
     * Bottom margin the input bar moves to when the panel shows. It starts as a resource dimension
     * and is replaced by the keyboard height in pixels the first time a keyboard is measured.
     */
    private int mExpectedContentHolderHeight;
    /**
     * Set on the first keyboard measurement, so only that first measurement sizes the panel.
     */
    private boolean mKeyboardMeasured;
    /**
     * Set after the first global layout has pinned the holder layout's height to the frame's
     * height.
     */
    private boolean mLayoutHeightFixed;
    private boolean mIsKeyboardVisible = false;
    /**
     * Reused on every layout pass to receive the visible window frame, so no new Rect is allocated
     * each time.
     */
    Rect mRectKeyboard = new Rect();
    private static final String KEY_RECEIVER = "ChatActivity-ReceiverUsername";
    private static final String NAME_CAPTURED_PHOTO = "captured_photo";

    /**
     * When a view is given, the reveal animation grows from that view's circle.
     */
    public static void startActivity(Context context, long conversationId, String receiverUsername, String receiverUserId, View view) {
        context.startActivity(getStartIntent(context, conversationId, receiverUsername, receiverUserId, view));
    }

    public static void startActivity(Context context, long conversationId, String receiverUsername, String receiverUserId) {
        startActivity(context, conversationId, receiverUsername, receiverUserId, null);
    }

    /**
     * Builds the chat intent and, when a view is given, an optional ChatActivityAnimation that
     * captures where the reveal starts and a snapshot of the calling screen.
     */
    public static Intent getStartIntent(Context context, long conversationId, String receiverUsername, String receiverUserId, View view) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ARG_CONVERSATION_ID, conversationId);
        intent.putExtra(ARG_USER_ID, receiverUserId);
        intent.putExtra(ARG_USERNAME, receiverUsername);
        // The animation extra is added only when all of these hold. Otherwise the new screen opens
        // with the normal transition and goes through skipAnimation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ServerConfiguredSwitch.isAnimationsEnabled() && view != null
                && context instanceof Activity) {
            ChatActivityAnimation animation = new ChatActivityAnimation();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The view is treated as a circle of half its width. For example, a view 96 pixels
            // wide at window position (40, 300) gives radius 48 and centre (88, 348). The height
            // is not used, so the centre's y offset is also half the width.
            int radius = view.getWidth() / 2;
            animation.setCenterX(location[0] + radius);
            animation.setCenterY(location[1] + radius);
            animation.setRadius(radius);
            ViewGroup contentContainer = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            // The snapshot of the caller's current content is drawn behind the reveal, so the old
            // screen stays visible until the growing circle covers it.
            animation.setBackground(PaintUtils.loadBitmapFromView(contentContainer.getChildAt(0)));
            intent.putExtra("animation", animation);
        }
        return intent;
    }

    public static Intent getStartIntent(Context context, long conversationId, String receiverUsername, String receiverUserId) {
        return getStartIntent(context, conversationId, receiverUsername, receiverUserId, null);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // This runs first so that the receiver fields, the conversation id and the animation are
        // set before any view work and before the first getWarehouse call.
        dispatchIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        // performAnimation uses bound views, so it must come after ButterKnife.bind.
        performAnimation();

        setUpToolbarTintManually(getResources().getColor(R.color.color_primary));
        mToolbar.setNavigationIcon(R.drawable.navigation_back);
        mVlDropShadow.setVisibility(View.VISIBLE);

        setTitle(mReceiverUsername);
        mVlSwiperefreshlayout.setColorSchemeResources(R.color.color_primary);
        mVlSwiperefreshlayout.setOnRefreshListener(this);
        // This is the first getWarehouse call, which creates the warehouse from the fields that
        // dispatchIntent filled. The adapter then reads its items from that warehouse's ad board.
        mChatAdapter = new ChatItemAdapter(getWarehouse().getAdBoard());
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end fills the list from the bottom, keeping the newest messages in
        // view.
        mLinearLayoutManager.setStackFromEnd(true);

        mRvChat.setLayoutManager(mLinearLayoutManager);
        mRvChat.setAdapter(mChatAdapter);
        mToolbar.setTitle(mReceiverUsername);
        mVlEmptyScreenIcon.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.empty_chat));
        mVlEmptyScreenButtonHolder.setVisibility(View.GONE);
        mVlEmptyScreenIcon.setVisibility(View.VISIBLE);
        mVlEmptyScreenInfo.setVisibility(View.VISIBLE);
        mVlEmptyScreenInfo.setText(R.string.chat_empty_page);
        // Fallback panel height, used until listenKeyboardState measures a real keyboard.
        if (mExpectedContentHolderHeight == 0) {
            mExpectedContentHolderHeight = getResources().getDimensionPixelSize(R.dimen.chat_bottom_content_holder_layout_height);
        }
        // The adapter stays registered until onDestroy, while the activity's own listener is
        // registered only while resumed.
        getWarehouse().registerAdapter(mChatAdapter);
        mGiftSender = new GiftSenderInterceptor(this, getVolleyProxy());
    }

    /**
     * Decodes a resource at sample size 1, which is full resolution, and times it with a Firebase
     * Performance trace. The first decode, with inJustDecodeBounds set, only reads the image size
     * into options and returns no bitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(
            Resources res, int resId) {
        Trace trace = FirebasePerformance.startTrace("Chat Activity " + "decodeSampledBitmapFromResource" + " Trace");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        trace.stop();
        return bitmap;
    }

    @Override public String toString() {
        return super.toString() + " mReceiverId=" + mReceiverId + ", mReceiverUsername=" + mReceiverUsername + ", mConversationId="
                + mConversationId + ", ";
    }

    /**
     * Detects the soft keyboard from layout changes by comparing the root view height with the
     * bottom of the visible window frame on every global layout. The first time the keyboard
     * shows, its height becomes the panel height, so the panel later fills exactly the keyboard's
     * space. While the keyboard is up, the input bar's bottom margin is set to that height. When
     * the keyboard goes away, the margin drops to 0 unless the panel is open.
     */
    private void listenKeyboardState() {
        mFlChatActivity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // On the first pass the holder gets a fixed height equal to the frame's. The chat
                // layout therefore keeps its size when the window shrinks for the keyboard, and
                // the input bar's margin moves instead.
                if (!mLayoutHeightFixed) {
                    ViewGroup.LayoutParams params = mRlLayoutHolder.getLayoutParams();
                    params.height = mFlChatActivity.getHeight();
                    mRlLayoutHolder.setLayoutParams(params);
                    mLayoutHeightFixed = true;
                }
                mFlChatActivity.getWindowVisibleDisplayFrame(mRectKeyboard);
                // Example: with a 1920-pixel root and a visible frame ending at 1100, heightDiff
                // is 820. In portrait on Lollipop and later, a 126-pixel navigation bar brings it
                // to 694, which is above the 250 threshold below.
                int heightDiff = mFlChatActivity.getRootView().getHeight() - mRectKeyboard.bottom;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // leave the navigation bar out of the measured difference
                    heightDiff -= ContextUtils.getNavigationBarHeight(ChatActivity.this);
                }

                if (heightDiff > 250) {
                    // if more than 250 pixels, it's probably the keyboard
                    mIsKeyboardVisible = true;
                    // Later keyboards of a different height, for instance after switching input
                    // method, leave the panel size unchanged.
                    if (!mKeyboardMeasured) {
                        mKeyboardMeasured = true;
                        mExpectedContentHolderHeight = heightDiff;
                        ViewGroup.LayoutParams params = mFrContentHolder.getLayoutParams();
                        params.height = heightDiff;
                        mFrContentHolder.setLayoutParams(params);
                    }

                    ViewGroup.MarginLayoutParams messageInputHolderLayoutParams =
                            (ViewGroup.MarginLayoutParams) mLlMessageInputHolder.getLayoutParams();
                    messageInputHolderLayoutParams.bottomMargin = mExpectedContentHolderHeight;
                    mLlMessageInputHolder.setLayoutParams(messageInputHolderLayoutParams);

                    // The panel stays invisible under the keyboard while still holding its space.
                    // It is made visible only when opened.
                    if (!mContentHolderVisible) {
                        mFrContentHolder.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The margin is reset only when the keyboard goes from shown to hidden while
                    // the panel is closed. With the panel open, the margin stays so the input bar
                    // remains above the panel.
                    if (mIsKeyboardVisible && !mContentHolderVisible) {
                        ViewGroup.MarginLayoutParams messageInputHolderLayoutParams =
                                (ViewGroup.MarginLayoutParams) mLlMessageInputHolder.getLayoutParams();
                        messageInputHolderLayoutParams.bottomMargin = 0;
                        mLlMessageInputHolder.setLayoutParams(messageInputHolderLayoutParams);
                    }
                    mIsKeyboardVisible = false;
                }
            }
        });
    }

    /**
     * Plays a circular reveal when the intent brought an animation with a background snapshot;
     * otherwise it shows the layout at once. In both paths keyboard listening starts only after
     * the layout is visible, which for the reveal means when it ends.
     */
    private void performAnimation() {
        if (mAnimation != null) {
            if (mAnimation.getBackground() == null) {
                skipAnimation();
                return;
            }
            mIvBackground.setImageBitmap(mAnimation.getBackground());
            mRlLayoutHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    // Removing the listener first makes the reveal run once, on the first layout
                    // change only.
                    v.removeOnLayoutChangeListener(this);
                    // The end radius is hypot(right, bottom). For 1080 by 1920 that is about 2203
                    // pixels. This is at least the distance from any point inside a view at the
                    // origin to its farthest corner, so the circle ends up covering the whole
                    // layout.
                    int radius = (int) Math.hypot(right, bottom);
                    Animator animator = ViewAnimationUtils.createCircularReveal(mRlLayoutHolder, mAnimation.getCenterX(),
                            mAnimation.getCenterY(), mAnimation.getRadius(), radius);
                    animator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {
                            // The holder becomes visible as the reveal begins. skipAnimation does
                            // the same thing immediately.
                            mRlLayoutHolder.setVisibility(View.VISIBLE);
                        }

                        @Override public void onAnimationEnd(Animator animation) {
                            // The snapshot is removed from the image view before it is recycled,
                            // so the view never tries to draw a recycled bitmap. The animation's
                            // reference is then cleared.
                            try {
                                mIvBackground.setImageBitmap(null);
                            } catch (Exception e) {
                                //ignore
                            }
                            mAnimation.getBackground().recycle();
                            mAnimation.setBackground(null);
                            // Keyboard tracking starts only after the reveal has finished.
                            listenKeyboardState();
                        }

                        @Override public void onAnimationCancel(Animator animation) {
                        }

                        @Override public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                }
            });
        } else {
            skipAnimation();
        }
    }

    /**
     * Shows the layout immediately and starts keyboard tracking, with no reveal.
     */
    private void skipAnimation() {
        mRlLayoutHolder.setVisibility(View.VISIBLE);
        listenKeyboardState();
    }

    /**
     * Reads the start extras. With no intent, every field keeps its default, and the warehouse is
     * then created for conversation 0 with null names.
     */
    private void dispatchIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mConversationId = intent.getLongExtra(ARG_CONVERSATION_ID, 0);
        mReceiverUsername = intent.getStringExtra(ARG_USERNAME);
        mReceiverId = intent.getStringExtra(ARG_USER_ID);
        mAnimation = intent.getParcelableExtra("animation");
        if (mAnimation != null) {
            // When a reveal will play, the system window transition is replaced with the
            // no_animation resource so that only the reveal is seen.
            overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        }
    }

    /**
     * Registering on every resume means changes made while paused are caught up. An initialized
     * warehouse is drawn at once through onDataRefreshed; otherwise initialize is called and the
     * screen waits for the warehouse's callbacks.
     */
    @Override protected void onResume() {
        super.onResume();
        mGiftSender.onResume();
        ChatWarehouse warehouse = getWarehouse();
        warehouse.registerListener(this);
        if (warehouse.isInitialized()) {
            onDataRefreshed(warehouse);
        } else {
            warehouse.initialize();
        }
    }

    /**
     * Unregistering stops warehouse callbacks from reaching the screen while it is not in the
     * foreground.
     */
    @Override protected void onPause() {
        super.onPause();
        getWarehouse().unregisterListener(this);
    }

    /**
     * Back first closes the sticker and photo panel if it is open, and only leaves the screen once
     * the panel is closed.
     */
    @Override public void onBackPressed() {
        if (mContentHolderVisible) {
            hideContentHolder();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The empty-screen icon bitmap was decoded by this activity, so it is recycled here unless it
     * already was. The cast relies on setImageBitmap in onCreate having installed a
     * BitmapDrawable.
     */
    @Override protected void onDestroy() {
        getWarehouse().unregisterAdapter(mChatAdapter);
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) mVlEmptyScreenIcon.getDrawable());
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
            ((BitmapDrawable) mVlEmptyScreenIcon.getDrawable()).getBitmap().recycle();
        }
        super.onDestroy();
    }

    /**
     * The block and video-call items stay hidden until the warehouse is initialized, because both
     * depend on its state. onDataRefreshed and generalDialogResult call
     * supportInvalidateOptionsMenu to rebuild this menu. The block title follows the current block
     * state, and video call also needs the server switch and canBeCalled.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        MenuItem item = menu.findItem(R.id.block_user);
        if (!getWarehouse().isInitialized()) {
            item.setVisible(false);
            MenuItem itemVideoChat = menu.findItem(R.id.action_vidochat);
            itemVideoChat.setVisible(false);
        } else {
            if (getWarehouse().isBlocked()) {
                item.setTitle(getString(R.string.unblock_this_user));
            } else {
                item.setTitle(getString(R.string.block_this_user));
            }
            item.setVisible(true);

            MenuItem itemVideoChat = menu.findItem(R.id.action_vidochat);
            itemVideoChat.setVisible(ServerConfiguredSwitch.isVideoChatEnabled() && getWarehouse().canBeCalled());
        }
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_profile:
                ProfileActivity.startActivity(this, mReceiverUsername, mReceiverId);
                break;
            case R.id.action_vidochat: {
                onCallClicked();
                break;
            }
            case R.id.action_send_gift:
                GiftPickerDialogFragmentWrapper.showDialog(getSupportFragmentManager());
                break;
            case R.id.block_user:
                // The confirmation offers unblocking when the user is already blocked and blocking
                // otherwise. The answer comes back through generalDialogResult.
                DialogGeneralMessages dialog = getWarehouse().isBlocked() ? DialogGeneralMessages.newInstance(getString(R.string.unblock_title),
                        getString(R.string.unblock_confirmation), getString(R.string.unblock_uppercase),
                        getString(R.string.cancel_uppercase)) : DialogGeneralMessages.newInstance(getString(R.string.block_title),
                        getString(R.string.block_confirmation), getString(R.string.block_uppercase), getString(R.string.cancel_uppercase));
                dialog.show(getSupportFragmentManager(), TAG_BLOCK_USER);
                break;
            case R.id.report_user:
                // The report dialog lists the options held by the report manager, and its result
                // returns through onReportUserResult.
                DialogReportUser dialogReport = DialogReportUser.newInstance(NdUserReportManager.getInstance().getReportOptions());
                dialogReport.show(getSupportFragmentManager(), TAG_REPORT_USER);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * With video permission, this logs the click and starts a call to the receiver id parsed as an
     * int. An empty id logs the click but skips the call, and a non-numeric id makes parseInt
     * throw NumberFormatException. Without permission, it starts the permission flow, whose
     * callbacks are this activity's onPermission methods.
     */
    private void onCallClicked() {
        if (VideoChatPermissionManager.hasVideoPermission(this)) {
            VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_STORY_CALL_CLICK, null, null, null, null);
            if (!mReceiverId.isEmpty()) {
                int id = Integer.parseInt(mReceiverId);
                VideoChatHelper.initiateCall(findViewById(R.id.fl_chat_activity), this, id, getSupportFragmentManager());
            }
        } else {
            //ask permission first
            VideoChatPermissionManager.startVideoPermissionFlow(this, isUnavailable(), this);
        }
    }

    /**
     * The text is trimmed first, so whitespace-only input sends nothing; for example, "  hi " is
     * sent as "hi". After a send the field is cleared and the badge check runs.
     */
    @OnClick(R.id.iv_send_button)
    public void sendMessage() {
        String textMessage = mEtMessageText.getText().toString().trim();
        if (StringUtils.isEmpty(textMessage)) {
            return;
        }
        getWarehouse().sendMessage(textMessage);
        mEtMessageText.setText("");
        checkForUserEarnBadgeByMessage();
    }

    /**
     * Toggles the sticker and photo panel. If the keyboard is up, it is hidden and the panel is
     * shown in its place without animation, because the input bar already sits at the keyboard
     * height. Otherwise the panel slides in or out.
     */
    @OnClick(R.id.iv_send_content)
    public void sendContent() {
        if (mIsKeyboardVisible) {
            ContextUtils.hideKeyboard(this);
            // The flag is cleared here so the next tap takes the toggle path even before the
            // layout listener notices the keyboard is gone. With mContentHolderVisible set to
            // true, that listener also keeps the input bar's margin.
            mIsKeyboardVisible = false;
            askStoragePermission();
            mFrContentHolder.setVisibility(View.VISIBLE);
            mContentHolderVisible = true;
        } else {
            if (mContentHolderVisible) {
                hideContentHolder();
            } else {
                askStoragePermission();
                showContentHolder();
            }
        }
    }

    /**
     * The content fragment loads whether storage permission is already held, granted, denied or
     * blocked. The request only gives the user a chance to grant gallery access first.
     */
    private void askStoragePermission() {
        if (!PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.getInstance().readExternalStoragePermission(this, new PermissionManager.PermissionListener() {
                @Override public void onPermissionGranted() {
                    replaceContentFragment();
                }

                @Override public void onPermissionDenied() {
                    replaceContentFragment();
                }

                @Override public void onPermissionBlocked() {
                    onPermissionDenied();
                }
            });
        } else {
            replaceContentFragment();
        }
    }

    /**
     * Each open replaces the panel fragment with a new ChatContentFragment, created after the
     * permission answer.
     */
    private void replaceContentFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_content_holder, new ChatContentFragment()).commit();
    }

    @Override public void sendSticker(String stickerId, String smallImageUrl) {
        // Panel sends are ignored unless the panel is flagged open. The flag stays set while the
        // hide slide runs.
        if (!mContentHolderVisible) {
            return;
        }
        getWarehouse().sendSticker(stickerId, smallImageUrl);
    }

    @Override public void sendPhoto(GalleryPhotoInfo photoInfo) {
        if (!mContentHolderVisible) {
            return;
        }
        getWarehouse().sendPhoto(photoInfo);
    }

    /**
     * Asks for camera permission. On grant the camera intent starts, and its result arrives in
     * onActivityResult. A denial shows a toast; a blocked permission shows an explanatory dialog.
     */
    @Override public void takePictureAndSend() {
        if (!mContentHolderVisible) {
            return;
        }
        PermissionManager.getInstance().cameraPermission(this, new PermissionManager.PermissionListener() {
            @Override public void onPermissionGranted() {
                DefaultPhotoUtils.dispatchTakePhotoIntent(ChatActivity.this);
            }

            @Override public void onPermissionDenied() {
                ContextUtils.showToast(ChatActivity.this, R.string.permission_denied);
            }

            @Override public void onPermissionBlocked() {
                DialogUtils.showPermissionBlockedAlertDialog(ChatActivity.this, R.string.permission_blocked_message_photo);
            }
        });
    }

    /**
     * The gift sender sees every result first. A successful photo capture is then decoded from the
     * saved capture path, or, when there is no path, read as a picked photo from the output URI.
     * Any result that yields no bitmap, including a capture that fails to decode, is passed to the
     * superclass.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGiftSender.onActivityResult(requestCode, resultCode, data);
        Bitmap capturedImage = null;

        // When a photo was taken or picked
        if (requestCode == DefaultPhotoUtils.REQUEST_PHOTO_CAPTURE && resultCode == RESULT_OK) {
            boolean result = DefaultPhotoUtils.onActivityResult(this, requestCode, resultCode, data);
            if (result) {
                if (DefaultPhotoUtils.getCapturedPhotoPath() != null) {
                    capturedImage = DefaultPhotoUtils.getCapturedPhoto(DefaultPhotoUtils.getCapturedPhotoPath());
                } else {
                    capturedImage = DefaultPhotoUtils.getPickedPhoto(this, DefaultPhotoUtils.getOutputFileUri(), new StringBuilder());
                }
            }
        }
        if (capturedImage == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            sendCapturedPhoto(capturedImage);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new temp file in the cache directory, then
     * passes the file and the photo's orientation to the warehouse. Any failure drops the photo
     * silently. The finally block closes the stream when the write threw before the explicit
     * close.
     */
    private void sendCapturedPhoto(Bitmap capturedImage) {
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("JPG", ".jpg", getCacheDir());
            out = new FileOutputStream(file);
            capturedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            getWarehouse().sendImageFile(file, DefaultPhotoUtils.getOrientation(this));
        } catch (Exception e) {
            // ignored
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Shows the empty-chat screen in place of the list and the first-load spinner.
     */
    private void displayEmptyScreen() {
        mVlSwiperefreshlayout.setVisibility(View.GONE);
        mLlLoadingContentFirstTime.setVisibility(View.GONE);
        mVlEmptyScreenHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the list and hides both the first-load spinner and the empty screen.
     */
    private void hideEmptyScreen() {
        mLlLoadingContentFirstTime.setVisibility(View.GONE);
        mVlSwiperefreshlayout.setVisibility(View.VISIBLE);
        mVlEmptyScreenHolder.setVisibility(View.GONE);
    }

    /**
     * Slides the input bar's bottom margin from the panel's height down to 0. The animator and its
     * listeners are built on first use and then reused. Each call sets a fresh range and cancels
     * any running slide before starting, so repeated taps restart instead of stacking. The visible
     * flag clears only when the slide ends.
     */
    private void hideContentHolder() {
        if (mHideValueAnimator == null) {
            mHideValueAnimator = new ValueAnimator();
            mHideValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.MarginLayoutParams messageInputHolderLayoutParams =
                            (ViewGroup.MarginLayoutParams) mLlMessageInputHolder.getLayoutParams();
                    messageInputHolderLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                    mLlMessageInputHolder.setLayoutParams(messageInputHolderLayoutParams);
                }
            });
            mHideValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                }

                @Override public void onAnimationEnd(Animator animation) {
                    mContentHolderVisible = false;
                }

                @Override public void onAnimationCancel(Animator animation) {
                }

                @Override public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        mHideValueAnimator.setIntValues(mFrContentHolder.getHeight(), 0);
        mHideValueAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        mHideValueAnimator.setInterpolator(new DecelerateInterpolator());
        mHideValueAnimator.cancel();
        mHideValueAnimator.start();
    }

    /**
     * Slides the bottom margin from its current value up to mExpectedContentHolderHeight, for
     * example from 0 to a measured 694 pixels over the platform's short animation time. Because it
     * starts from the current margin, a half-finished hide continues smoothly into the show. The
     * panel is flagged and made visible as the slide starts.
     */
    private void showContentHolder() {
        if (mShowValueAnimator == null) {
            mShowValueAnimator = new ValueAnimator();
            mShowValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.MarginLayoutParams messageInputHolderLayoutParams =
                            (ViewGroup.MarginLayoutParams) mLlMessageInputHolder.getLayoutParams();
                    messageInputHolderLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                    mLlMessageInputHolder.setLayoutParams(messageInputHolderLayoutParams);
                }
            });
            mShowValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                    mContentHolderVisible = true;
                    mFrContentHolder.setVisibility(View.VISIBLE);
                }

                @Override public void onAnimationEnd(Animator animation) {
                }

                @Override public void onAnimationCancel(Animator animation) {
                }

                @Override public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        ViewGroup.MarginLayoutParams messageInputHolderLayoutParams = (ViewGroup.MarginLayoutParams) mLlMessageInputHolder.getLayoutParams();
        mShowValueAnimator.setIntValues(messageInputHolderLayoutParams.bottomMargin, mExpectedContentHolderHeight);
        mShowValueAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        mShowValueAnimator.setInterpolator(new DecelerateInterpolator());
        mShowValueAnimator.cancel();
        mShowValueAnimator.start();
    }

    /**
     * Pops the fragment back stack, closing whatever was added to it last.
     */
    @Override public void hideImage() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Any editor action sends the message. Returning true marks the action as handled, so the
     * keyboard's default handling does not run.
     */
    @OnEditorAction(R.id.et_message_text)
    public boolean sendMessageFromKeyboard() {
        sendMessage();
        return true;
    }

    /**
     * Pull-to-refresh asks the warehouse to reload; the spinner is stopped in onDataRefreshed.
     */
    @Override public void onRefresh() {
        getWarehouse().refreshData();
    }

    /**
     * The block flag passed is the opposite of the current state, read before toggleBlock flips
     * it, so the helper receives the state being moved to. The local toggle and the menu rebuild
     * do not wait for the helper's callback.
     */
    @Override public void generalDialogResult(String tag, boolean result) {
        if (result) {
            BlockReportHelper.blockReportUser(this, mReceiverId, mReceiverUsername, "-1", !getWarehouse().isBlocked(),
                    getClass().getSimpleName(), mNdReportUserCallback);
            getWarehouse().toggleBlock();
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Only a completed report is sent. It carries the chosen option's code and true in the same
     * argument that generalDialogResult sets from the block toggle.
     */
    @Override public void onReportUserResult(String option, String code, boolean reported) {
        if (reported) {
            BlockReportHelper.blockReportUser(this, mReceiverId, mReceiverUsername, code, true, getClass().getSimpleName(), mNdReportUserCallback);
        }
    }

    /**
     * The toast uses the application context so it does not depend on this activity, which
     * finishes right away.
     */
    @Override public void onUserBlocked(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override public void onUserUnblocked(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Stops the refresh spinner and switches between the empty screen and the list based on the ad
     * board's item count. It scrolls to the newest message only if the user is already near the
     * bottom: with 40 items, the last fully visible position must be 35 or more. It also rebuilds
     * the menu, which depends on warehouse state.
     */
    @Override public void onDataRefreshed(Warehouse warehouse) {
        mVlSwiperefreshlayout.setRefreshing(false);
        if (getWarehouse().getAdBoard().getStrategy().getCount() == 0) {
            displayEmptyScreen();
        } else {
            // hide loading content and empty result layout
            hideEmptyScreen();
        }
        if (mChatAdapter.getItemCount() > 0 && mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= mChatAdapter.getItemCount() - 5) {
            mRvChat.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Fetches and caches the warehouse for this conversation and receiver on first use. The first
     * call must come after dispatchIntent, or the warehouse is built from default fields.
     */
    @Override public ChatWarehouse getWarehouse() {
        if (mChatWarehouse == null) {
            mChatWarehouse = ChatWarehouse.getInstance(mConversationId, mReceiverId, mReceiverUsername);
        }
        return mChatWarehouse;
    }

    /**
     * A pending message always scrolls the list to the newest row, wherever the user was.
     */
    @Override public void onMessagePending(int position) {
        mRvChat.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    /**
     * A sent message means the chat is no longer empty, so the list replaces the empty screen.
     */
    @Override public void onMessageSent() {
        hideEmptyScreen();
    }

    @Override public void onJsonDialogExist(JSONObject dialogParams) {
        ServerJSONDialogUtils.show(this, dialogParams);
    }

    /**
     * Sends the gift picked in the picker to the receiver; the sender asks for coins when they
     * are too few.
     */
    @Override public void onGiftPicked(int position, GiftItem item) {
        // Records in persistent preferences that this gift came from the chat before the sender
        // runs.
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean("giftFromChat", true);
        mGiftSender.send(mReceiverId, item);
    }

    public void checkForUserEarnBadgeByMessage() {
        // badges for sending a message within the first day, week or two weeks after registering
        SessionSharedPreferencesManager sessionSharedPreferencesManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        String registerDate = sessionSharedPreferencesManager.getString("register_date_from_server", "");
        if (!TextUtils.isEmpty(registerDate)) {
            // The windows are checked in order, and the first match wins. For example, a dayDiff
            // of 3 fails the first check and passes the second, giving Day7; a dayDiff of 14 or
            // more gives no badge.
            int dayDiff = DateUtils.getDayDiff(registerDate);
            // Once a badge is logged this flag is stored as false, so only one of these badges is
            // logged while the session preferences keep it.
            boolean confirmed = sessionSharedPreferencesManager.getBoolean("check_for_send_message_badge_sent", true);
            if (confirmed) {
                String badgeToSend = null;
                if (dayDiff < 1) {
                    badgeToSend = "Send Message Day1";
                } else if (dayDiff < 7) {
                    badgeToSend = "Send Message Day7";
                } else if (dayDiff < 14) {
                    badgeToSend = "Send Message Day14";
                }
                if (!TextUtils.isEmpty(badgeToSend)) {
                    VLEventLogger.onBadgeEarn(badgeToSend);
                    sessionSharedPreferencesManager.putBoolean("check_for_send_message_badge_sent", false);
                }
            }
        }
    }

    @Override public ScreenName getScreenName() {
        return ScreenName.SCREEN_CHAT;
    }

    /**
     * Called by the video permission flow. Video permission is checked again before retrying, so
     * onCallClicked takes its call path rather than starting the flow again.
     */
    @Override public void onPermissionGranted() {
        if (VideoChatPermissionManager.hasVideoPermission(this)) {
            onCallClicked();
        }
    }

    @Override public void onPermissionDenied() {

    }

    /**
     * A permanently refused permission gets a dialog explaining how to enable video chat.
     */
    @Override public void onPermissionBlocked() {
        VideoChatPermissionManager.displayVideoPermissionBlockedDialog(this);
    }

    /**
     * Adapter over the warehouse's ad board. It maps each message to one of eight view types by
     * sender and message type, creates the matching layout and holder, and shows a load-all
     * header. Type lookup and binding both read the item at the same position from the board's
     * strategy.
     */
    public class ChatItemAdapter extends VLRecyclerViewAdapter<ChatMessage> {
        /**
         * One id for each pairing of owner or foreign sender with text, sticker, photo or video.
         * The values only need to differ from one another.
         */
        private static final int TYPE_OWNER_TEXT = 1;
        private static final int TYPE_OWNER_STICKER = 2;
        private static final int TYPE_OWNER_PHOTO = 4;
        private static final int TYPE_OWNER_VIDEO = 8;
        private static final int TYPE_FOREIGNER_TEXT = 16;
        private static final int TYPE_FOREIGNER_STICKER = 32;
        private static final int TYPE_FOREIGNER_PHOTO = 64;
        private static final int TYPE_FOREIGNER_VIDEO = 128;

        public ChatItemAdapter(final ListAdBoard<ChatMessage> warehouse) {
            super(warehouse);
        }

        /**
         * Inflates the layout for the type into parent without attaching it, as RecyclerView
         * expects, and wraps it in the holder for that sender and type.
         */
        @Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_OWNER_TEXT:
                    View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_owner_text, parent, false);
                    return new ChatOwnerTextViewHolder(view);
                case TYPE_OWNER_STICKER:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_owner_sticker, parent, false);
                    return new ChatOwnerStickerViewHolder(view);
                case TYPE_OWNER_PHOTO:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_owner_photo, parent, false);
                    return new ChatOwnerPhotoViewHolder(view);
                case TYPE_OWNER_VIDEO:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_owner_video, parent, false);
                    return new ChatOwnerVideoViewHolder(view);
                case TYPE_FOREIGNER_TEXT:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_foreigner_text, parent, false);
                    return new ChatForeignerTextViewHolder(view);
                case TYPE_FOREIGNER_STICKER:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_foreigner_sticker, parent, false);
                    return new ChatForeignerStickerViewHolder(view);
                case TYPE_FOREIGNER_PHOTO:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_foreigner_photo, parent, false);
                    return new ChatForeignerPhotoViewHolder(view);
                case TYPE_FOREIGNER_VIDEO:
                    view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_foreigner_video, parent, false);
                    return new ChatForeignerVideoViewHolder(view);

            }
            return null;
        }

        /**
         * A type string other than the four known ones falls back to the text type for that
         * sender, so it renders as a text row.
         */
        @Override protected int getItemViewTypeAtPosition(int position) {
            ChatMessage item = getWarehouse().getAdBoard().getStrategy().getItemAtPosition(position);
            if (item.isOwnerMessage()) {
                switch (item.getType()) {
                    case "text":
                        return TYPE_OWNER_TEXT;
                    case "sticker":
                        return TYPE_OWNER_STICKER;
                    case "photo":
                        return TYPE_OWNER_PHOTO;
                    case "video":
                        return TYPE_OWNER_VIDEO;
                    default:
                        return TYPE_OWNER_TEXT;
                }
            } else {
                switch (item.getType()) {
                    case "text":
                        return TYPE_FOREIGNER_TEXT;
                    case "sticker":
                        return TYPE_FOREIGNER_STICKER;
                    case "photo":
                        return TYPE_FOREIGNER_PHOTO;
                    case "video":
                        return TYPE_FOREIGNER_VIDEO;
                    default:
                        return TYPE_FOREIGNER_TEXT;
                }
            }
        }

        /**
         * The cast holds because every item type creates a ChatItemViewHolder subclass; the header
         * is bound separately in onBindHeaderViewHolder.
         */
        @Override protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatItemViewHolder chatItemViewHolder = (ChatItemViewHolder) holder;
            ChatMessage chatMessage = getWarehouse().getAdBoard().getStrategy().getItemAtPosition(position);
            chatItemViewHolder.bindChatMessage(chatMessage);
        }

        @Override protected HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_load_all_messages, parent, false);
            return new HeaderViewHolder(view);
        }

        /**
         * The header button's label comes from the warehouse and is re-read on every bind.
         */
        @Override protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.btnLoadAllMessages.setText(getWarehouse().getShowAllText());
        }

        /**
         * Opens the in-app web view when the message asks for it and the API level is above
         * JELLY_BEAN_MR2. Otherwise it hands the URL to whatever app handles ACTION_VIEW.
         */
        private void openMobileUrl(boolean internalBrowser, String mobileUrl) {
            if (internalBrowser && (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                VideoWebViewActivity.start(ChatActivity.this, mobileUrl);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mobileUrl));
                startActivity(intent);
            }
        }

        /**
         * Header row whose button asks the warehouse to load the full history.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.btn_load_all_messages) TextView btnLoadAllMessages;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            @OnClick(R.id.btn_load_all_messages) public void loadAllMessages() {
                getWarehouse().loadAllMessages();
            }
        }

        /**
         * Base row for every message type. It shows the sender's avatar, date and delivery status,
         * and a tap on the avatar frame opens that sender's profile. Subclasses supply the
         * sender's name and id and bind their own content after calling the base bind.
         */
        public abstract class ChatItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Optional views that stay null in layouts without them; bindChatMessage and
             * setMessageStatus check for that.
             */
            @Nullable @BindView(R.id.tv_message_date) TextView mTvMessageDate;
            @BindView(R.id.iv_profile_photo) NetworkImageView mIvProfilePhoto;
            @Nullable @BindView(R.id.iv_message_status) ImageView mIvMessageStatus;

            public ChatItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            protected abstract String getUsername();

            protected abstract String getUserId();

            /**
             * Rows are recycled, so every status branch sets both alpha and the icon again, and
             * nothing carries over from the previous message. Status 1 shows the unread icon, 2
             * the read icon, 3 half transparency with no icon, and 5 the error icon; any other
             * value is fully opaque with no icon.
             */
            public void bindChatMessage(ChatMessage chatMessage) {
                // The default avatar shows while the URL loads or when there is no URL.
                mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
                if (chatMessage.isOwnerMessage()) {
                    mIvProfilePhoto.setImageUrl(getWarehouse().getOwnerProfilePhoto(), DateMeApplication.getInstance().getImageLoader());
                } else {
                    mIvProfilePhoto.setImageUrl(getWarehouse().getReceiverProfilePhoto(), DateMeApplication.getInstance().getImageLoader());
                }
                if (mTvMessageDate != null) {
                    mTvMessageDate.setText(chatMessage.getMessageDate());
                }
                switch (chatMessage.getStatus()) {
                    case 1:
                        itemView.setAlpha(1f);
                        setMessageStatus(R.drawable.message_unread);
                        break;
                    case 2:
                        itemView.setAlpha(1f);
                        setMessageStatus(R.drawable.message_read);
                        break;
                    case 3:
                        itemView.setAlpha(0.5f);
                        setMessageStatus(0);
                        break;
                    case 5:
                        itemView.setAlpha(1f);
                        setMessageStatus(R.drawable.message_error);
                        break;
                    default:
                        itemView.setAlpha(1f);
                        setMessageStatus(0);
                        break;
                }
            }

            /**
             * Zero means no icon. The view becomes INVISIBLE rather than GONE, so it keeps its
             * space and the row does not shift between statuses.
             */
            private void setMessageStatus(int resId) {
                if (mIvMessageStatus != null) {
                    if (resId != 0) {
                        mIvMessageStatus.setVisibility(View.VISIBLE);
                        mIvMessageStatus.setImageResource(resId);
                    } else {
                        mIvMessageStatus.setVisibility(View.INVISIBLE);
                    }
                }
            }

            /**
             * Opens the sender's profile with a shared-element transition on the avatar, named
             * profile_photo. The avatar's current bitmap, when there is a drawable, goes into the
             * animation so the profile can show it at once.
             */
            @OnClick(R.id.fl_profile_holder) public void goToProfile() {
                ProfileActivityAnimation animation = new ProfileActivityAnimation(1);
                BitmapDrawable thumbnail = (BitmapDrawable) mIvProfilePhoto.getDrawable();
                if (thumbnail != null) {
                    animation.setProfilePhoto(thumbnail.getBitmap());
                }
                ProfileActivity.startActivity(ChatActivity.this, getUsername(), getUserId(), animation, null,
                        new Pair<View, String>(mIvProfilePhoto, "profile_photo"));
            }
        }

        /**
         * Owner rows take the name and id from the warehouse.
         */
        public class ChatOwnerTextViewHolder extends ChatTextViewHolder {

            public ChatOwnerTextViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return getWarehouse().getOwnerUsername();
            }

            @Override protected String getUserId() {
                return getWarehouse().getOwnerUserId();
            }
        }

        /**
         * Foreign rows use the receiver name and id read from the start intent.
         */
        public class ChatForeignerTextViewHolder extends ChatTextViewHolder {

            public ChatForeignerTextViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return mReceiverUsername;
            }

            @Override protected String getUserId() {
                return mReceiverId;
            }
        }

        /**
         * Text row that draws the message through ChatMessageView and opens a copy-or-translate
         * dialog on long press.
         */
        public abstract class ChatTextViewHolder extends ChatItemViewHolder {
            @BindView(R.id.cmv_text) ChatMessageView mCmvText;

            public ChatTextViewHolder(View itemView) {
                super(itemView);
            }

            @Override public void bindChatMessage(ChatMessage chatMessage) {
                super.bindChatMessage(chatMessage);
                mCmvText.setChatMessage(chatMessage);
            }

            /**
             * Shows the message text with a Copy button and, when translation is enabled, a
             * Translate button; one listener tells the two apart by button constant. Translate
             * uses the device language, or offers to install the translator app when it is
             * missing, and logs which case happened. Returning true consumes the long press.
             */
            @OnLongClick(R.id.cmv_text) public boolean openMessageTextUtilsDialog() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            copyToClipboard();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            String result;
                            if (GoogleTranslateUtils.isInstalled()) {
                                String language = Locale.getDefault().getLanguage();
                                GoogleTranslateUtils.translate(mCmvText.getTextMessage(), language);
                                result = "Installed";
                            } else {
                                showInstallGoogleTranslateDialog();
                                result = "NotInstalled";
                            }
                            VLCoreApplication.getInstance().sendGAEventWithSample("Message", "Translate", result, 1L, 10);
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setMessage(mCmvText.getTextMessage()).setPositiveButton(android.R.string.copy, listener);
                if (GoogleTranslateUtils.isEnabled()) {
                    builder.setNegativeButton(R.string.translate, listener);
                }
                builder.show();
                return true;
            }

            /**
             * Puts the message text on the clipboard as plain text and confirms with a toast.
             */
            private void copyToClipboard() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", mCmvText.getTextMessage());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ChatActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
            }

            private void showInstallGoogleTranslateDialog() {
                new GoogleTranslateInstallDialog(ChatActivity.this).show();
            }

        }

        /**
         * Owner sticker row; the name and id come from the warehouse.
         */
        public class ChatOwnerStickerViewHolder extends ChatStickerViewHolder {

            public ChatOwnerStickerViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return getWarehouse().getOwnerUsername();
            }

            @Override protected String getUserId() {
                return getWarehouse().getOwnerUserId();
            }
        }

        /**
         * Foreign sticker row; the name and id come from the intent fields.
         */
        public class ChatForeignerStickerViewHolder extends ChatStickerViewHolder {

            public ChatForeignerStickerViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return mReceiverUsername;
            }

            @Override protected String getUserId() {
                return mReceiverId;
            }

        }

        /**
         * Sticker row that loads the message's small image URL into the sticker view.
         */
        public abstract class ChatStickerViewHolder extends ChatItemViewHolder {
            @BindView(R.id.iv_sticker) NetworkImageView mIvSticker;

            public ChatStickerViewHolder(View itemView) {
                super(itemView);
            }

            @Override public void bindChatMessage(ChatMessage chatMessage) {
                super.bindChatMessage(chatMessage);
                // if small image url is null or empty, don't show anything
                if (chatMessage.getSmallImageUrl() != null && !chatMessage.getSmallImageUrl().isEmpty()) {
                    mIvSticker.setImageUrl(chatMessage.getSmallImageUrl(), DateMeApplication.getInstance().getImageLoader());
                } else {
                    // Passing null clears any sticker left on this recycled row by its previous
                    // message.
                    mIvSticker.setImageUrl(null, DateMeApplication.getInstance().getImageLoader());
                }
            }
        }

        /**
         * Owner photo row; the name and id come from the warehouse.
         */
        public class ChatOwnerPhotoViewHolder extends ChatImageViewHolder {

            public ChatOwnerPhotoViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return getWarehouse().getOwnerUsername();
            }

            @Override protected String getUserId() {
                return getWarehouse().getOwnerUserId();
            }
        }

        /**
         * Foreign photo row; the name and id come from the intent fields.
         */
        public class ChatForeignerPhotoViewHolder extends ChatImageViewHolder {

            public ChatForeignerPhotoViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return mReceiverUsername;
            }

            @Override protected String getUserId() {
                return mReceiverId;
            }
        }

        /**
         * Photo row that shows the small image and keeps the big image URL from the last bind, so
         * a tap can open it full screen.
         */
        public abstract class ChatImageViewHolder extends ChatItemViewHolder {
            @BindView(R.id.iv_message_image) NetworkImageView mIvMessageImage;
            private String bigImageUrl;

            public ChatImageViewHolder(View itemView) {
                super(itemView);
                // The placeholder is the same for every message, so it is set once when the holder
                // is created.
                mIvMessageImage.setDefaultImageResId(R.drawable.picture_avatar);
            }

            @Override public void bindChatMessage(ChatMessage chatMessage) {
                super.bindChatMessage(chatMessage);
                // Stored per bind, so a tap on a recycled row opens the photo of the message it
                // currently shows.
                bigImageUrl = chatMessage.getBigImageUrl();
                mIvMessageImage.setImageUrl(chatMessage.getSmallImageUrl(), DateMeApplication.getInstance().getImageLoader());
            }

            /**
             * Opens FullScreenNetworkImageActivity with the big image URL from the latest bind.
             */
            @OnClick(R.id.iv_message_image) public void displayPhoto() {
                Bundle bundle = new Bundle();
                bundle.putString("", bigImageUrl);
                Intent intent = new Intent(ChatActivity.this, FullScreenNetworkImageActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        /**
         * Owner video row; the name and id come from the warehouse.
         */
        public class ChatOwnerVideoViewHolder extends ChatVideoViewHolder {

            public ChatOwnerVideoViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return getWarehouse().getOwnerUsername();
            }

            @Override protected String getUserId() {
                return getWarehouse().getOwnerUserId();
            }
        }

        /**
         * Foreign video row; the name and id come from the intent fields.
         */
        public class ChatForeignerVideoViewHolder extends ChatVideoViewHolder {

            public ChatForeignerVideoViewHolder(View itemView) {
                super(itemView);
            }

            @Override protected String getUsername() {
                return mReceiverUsername;
            }

            @Override protected String getUserId() {
                return mReceiverId;
            }

        }

        /**
         * Video row that shows a thumbnail and keeps the mobile URL and browser choice from the
         * last bind for the tap handler.
         */
        public abstract class ChatVideoViewHolder extends ChatItemViewHolder {
            @BindView(R.id.iv_message_image) NetworkImageView mIvMessageImage;
            private String mobileUrl;
            private boolean internalBrowser;

            public ChatVideoViewHolder(View itemView) {
                super(itemView);
                mIvMessageImage.setDefaultImageResId(R.drawable.picture_avatar);
            }

            @Override public void bindChatMessage(ChatMessage chatMessage) {
                super.bindChatMessage(chatMessage);
                // Replaced on every bind, so the tap opens the URL of the message this row
                // currently shows.
                mobileUrl = chatMessage.getMobileUrl();
                internalBrowser = chatMessage.isInternalBrowser();
                mIvMessageImage.setImageUrl(chatMessage.getThumbnailUrl(), DateMeApplication.getInstance().getImageLoader());
            }

            @OnClick(R.id.iv_message_image) public void displayMobileUrl() {
                openMobileUrl(internalBrowser, mobileUrl);
            }
        }
    }
}
