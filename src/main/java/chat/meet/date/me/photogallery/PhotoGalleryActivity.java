/*
 * Shows a user's photos in a pager with a sliding-up comments panel beneath it. The start intent
 * carries the username, user id, start position and order. onCreate reads them and sets the title,
 * and onResume attaches the pager and rebuilds the panel state from whether a comments fragment is
 * attached. openComments, closeComments and enableSlider implement
 * CommentsFragmentInteractionListener, and the send button passes typed text to the comments
 * fragment's warehouse. The panel is HIDDEN with no comments and COLLAPSED when they open.
 * Expanding it turns off panel touch until enableSlider runs.
 */
package chat.meet.date.me.photogallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.core.utils.DateMeUtils;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLEventLogger;

public class PhotoGalleryActivity extends DateMeActivity implements SlidingUpPanelLayout.PanelSlideListener,
        CommentsFragmentInteractionListener {

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_USERNAME = "username";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_ORDER = "order";

    @BindView(R.id.containerMain)
    FrameLayout mContainerMain;
    @BindView(R.id.containerSlidingMenu)
    FrameLayout mContainerSlidingMenu;
    @BindView(R.id.et_message_text)
    EditText mEtMessageText;
    @BindView(R.id.iv_send_button)
    ImageView mIvSendButton;
    @BindView(R.id.ll_message_input_holder)
    LinearLayout mLlMessageInputHolder;
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mSlidingLayout;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private PhotoGalleryPagerFragment mPhotoGalleryPagerFragment;
    /**
     * Start position read from the intent (default 0) and passed to the pager fragment.
     */
    private int mRawPosition;
    private String mUserId;
    private String mUsername;
    /**
     * Passed to both the pager and the comments fragments.
     */
    private String mOrder;
    /**
     * Null whenever no comments fragment is attached; onPanelOverScrolled and sendComment call
     * into it.
     */
    private CommentsFragment mCommentsFragment;

    /**
     * Cleared when openComments gets a max height of 0, so enableSlider cannot turn panel touch
     * back on.
     */
    private boolean mCanEnableSlider;

    public static void startActivity(Context context, String username, String userId, int position, String order) {
        Intent intent = getStartIntent(context, username, userId, position, order);
        context.startActivity(intent);
    }

    public static Intent getStartIntent(Context context, String username, String userId, int position, String order) {
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_ORDER, order);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            mUsername = intent.getStringExtra(EXTRA_USERNAME);
            mUserId = intent.getStringExtra(EXTRA_USER_ID);
            mRawPosition = intent.getIntExtra(EXTRA_POSITION, 0);
            mOrder = intent.getStringExtra(EXTRA_ORDER);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The title reads the "my photo" string when the gallery belongs to the session user, and
        // shows the username otherwise.
        setTitle(DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername().equals(mUsername)
                ? getResources().getString(R.string.my_photo) : mUsername);

        mCanEnableSlider = true;
        // Only the sliding container acts as the drag handle; touch events inside it still reach
        // its children.
        mSlidingLayout.setDragView(R.id.containerSlidingMenu);
        mSlidingLayout.setEnableDragViewTouchEvents(true);
        mSlidingLayout.setPanelSlideListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. findFragmentById makes sure a restored pager is reused rather than
        // a second one being added.
        FragmentManager fragmentManager = getSupportFragmentManager();

        mPhotoGalleryPagerFragment = (PhotoGalleryPagerFragment) fragmentManager.findFragmentById(R.id.containerMain);
        if (mPhotoGalleryPagerFragment == null) {
            mPhotoGalleryPagerFragment = PhotoGalleryPagerFragment.newInstance(mUsername, mUserId, mRawPosition, mOrder);
            fragmentManager.beginTransaction().replace(R.id.containerMain, mPhotoGalleryPagerFragment).commit();
        }

        mCommentsFragment = (CommentsFragment) fragmentManager.findFragmentById(R.id.containerSlidingMenu);
        // The panel state is rebuilt on resume from whether a comments fragment is attached. With
        // one, the panel is collapsed and the input is shown. Without one, the panel is hidden,
        // the input is removed and the keyboard is hidden.
        if (mCommentsFragment != null) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            mLlMessageInputHolder.setVisibility(View.VISIBLE);
        } else {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            mLlMessageInputHolder.setVisibility(View.GONE);
            DateMeUtils.setKeybordVisibility(mEtMessageText, false);
        }
    }

    @Override
    public void onBackPressed() {
        // With comments open, the first back press closes them and the second leaves.
        if (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            finish();
        } else {
            closeComments();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelExpanded(View panel) {
        // While expanded, the panel no longer takes drags, so touches reach the comments;
        // enableSlider restores dragging.
        mSlidingLayout.setTouchEnabled(false);
    }

    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    @Override
    public void onPanelOverScrolled(View panel, MotionEvent event) {
        // Overscroll gestures on the panel are forwarded to the comments list so it can scroll.
        mCommentsFragment.recyclerViewExternalScrollEvent(event);
    }

    @Override
    public void openComments(String photoId, int maxHeight) {
        // Only whether maxHeight is zero matters here: 0 locks the panel, and any other value
        // unlocks it.
        setSlidingPanelMaxHeight(maxHeight);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment per photo replaces any previous one, so at most one comments fragment is
        // attached.
        mCommentsFragment = CommentsFragment.newInstance(mUserId, photoId, mOrder);
        fragmentManager.beginTransaction().replace(R.id.containerSlidingMenu, mCommentsFragment).commit();
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mLlMessageInputHolder.setVisibility(View.VISIBLE);

        // Logs the comments view as its own screen for analytics.
        VLEventLogger.screenChange(this, CommentsFragment.class.getSimpleName());
    }


    @Override
    public void closeComments() {
        // The null check lets closeComments run when nothing is open; the panel is still hidden
        // and the keyboard dismissed.
        if (mCommentsFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(mCommentsFragment).commit();
            mCommentsFragment = null;
        }
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mLlMessageInputHolder.setVisibility(View.GONE);

        DateMeUtils.setKeybordVisibility(mEtMessageText, false);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void enableSlider() {
        // Has no effect after openComments received a max height of 0.
        if (mCanEnableSlider) {
            mSlidingLayout.setTouchEnabled(true);
        }
    }

    @OnClick(R.id.iv_send_button)
    public void sendComment() {
        String message = mEtMessageText.getText().toString();
        // Blank input is ignored. Otherwise the keyboard is hidden, the text goes to the comments
        // warehouse, and the field is cleared.
        if (!TextUtils.isEmpty(message)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtMessageText.getWindowToken(), 0);
            mCommentsFragment.getWarehouse().sendComment(message);
            mEtMessageText.setText("");
        }
    }

    public void setSlidingPanelMaxHeight(int height) {
        // For example, height 0 turns touch off and blocks enableSlider, while height 300 turns
        // touch on and allows it.
        mSlidingLayout.setTouchEnabled(height != 0);
        mCanEnableSlider = height != 0;
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.SCREEN_PHOTOS;
    }

    @Override
    public ScreenName getScreenName() {
        return ScreenName.SCREEN_PHOTOS;
    }
}
