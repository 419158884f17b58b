/*
 * Shows the comments of one stream photo above a message input. The static starter puts user id,
 * photo id and order into the intent. onCreate passes them to a new PhotoStreamCommentsFragment in
 * containerSlidingMenu, but only when no fragment is already there. The send button hands the
 * typed text to that fragment's warehouse. The activity also acts as the fragment's interaction
 * listener: closing finishes it, and the open and slider calls do nothing.
 */
package chat.meet.date.me.photostream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.photogallery.CommentsFragment;
import chat.meet.date.me.photogallery.CommentsFragmentInteractionListener;
import chat.meet.date.me.pojos.Comment;

import pelmelin.core.warehouse.CommentsWarehouse;

/**
 * Comments of one photo stream photo, with an input to add one. The stream tab type is not
 * needed: comment counts reach both tabs through the photo stream warehouse factory.
 */
public class PhotoStreamCommentActivity extends DateMeActivity implements CommentsFragmentInteractionListener {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PHOTO_ID = "photo_id";
    private static final String EXTRA_ORDER = "order";

    @BindView(R.id.et_message_text)
    EditText mEtMessageText;
    @BindView(R.id.iv_send_button)
    ImageView mIvSendButton;

    private PhotoStreamCommentsFragment mCommentsFragment;

    /**
     * The extras set here are read back only by onCreate, when it creates the fragment.
     */
    public static void startPhotoStreamCommentActivity(Activity activity, int type, String userId, String photoId, String order) {
        Intent intent = new Intent(activity, PhotoStreamCommentActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PHOTO_ID, photoId);
        intent.putExtra(EXTRA_ORDER, order);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_stream_comment);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.comments);
        }

        // After recreation the fragment manager has already restored the fragment, so finding it
        // first avoids adding a second one; the extras are then not re-read.
        mCommentsFragment = (PhotoStreamCommentsFragment) getSupportFragmentManager().findFragmentById(R.id.containerSlidingMenu);
        if (mCommentsFragment == null) {
            Intent intent = getIntent();
            mCommentsFragment = PhotoStreamCommentsFragment.newInstance(intent.getStringExtra(EXTRA_USER_ID),
                    intent.getStringExtra(EXTRA_PHOTO_ID), intent.getStringExtra(EXTRA_ORDER));
            getSupportFragmentManager().beginTransaction().replace(R.id.containerSlidingMenu, mCommentsFragment).commit();
        }
    }

    @OnClick(R.id.iv_send_button)
    public void sendComment() {
        String message = mEtMessageText.getText().toString();
        // Only an empty string is skipped; a message of just spaces is still sent.
        if (!TextUtils.isEmpty(message)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before sending, using the input's window token.
            imm.hideSoftInputFromWindow(mEtMessageText.getWindowToken(), 0);
            mCommentsFragment.getWarehouse().sendComment(message);
            // The input is cleared right after the warehouse call, without waiting for any result
            // from it.
            mEtMessageText.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openComments(String mediaId, int mediaType) {
        // The comments are always open here.
    }

    @Override
    public void closeComments() {
        finish();
    }

    @Override
    public void enableSlider() {
        // No sliding panel on this screen.
    }

    /**
     * CommentsFragment reading the photo stream comment warehouses.
     */
    public static class PhotoStreamCommentsFragment extends CommentsFragment {
        /**
         * Created on the first getWarehouse call and reused for this fragment instance afterwards.
         */
        private CommentsWarehouse<Comment> mStreamWarehouse;

        /**
         * Uses the base class's argument keys, so CommentsFragment reads user, media and order as
         * it would for its own instances.
         */
        public static PhotoStreamCommentsFragment newInstance(String userId, String photoId, String order) {
            PhotoStreamCommentsFragment fragment = new PhotoStreamCommentsFragment();
            Bundle args = new Bundle();
            args.putString(ARG_USER_ID, userId);
            args.putString(ARG_MEDIA_ID, photoId);
            args.putString(ARG_ORDER, order);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CommentsWarehouse<Comment> getWarehouse() {
            // Keyed by the base class's mUserId, mMediaId and mOrder, so those must be set before
            // the first call.
            if (mStreamWarehouse == null)
                mStreamWarehouse = DateMeApplication.getInstance()
                        .getPhotoStreamCommentWarehouseFactory().getInstance(mUserId, mMediaId, mOrder);
            return mStreamWarehouse;
        }
    }
}
