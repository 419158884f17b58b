/*
 * Shows the comments on one media item in a paginated vertical list and lets the user select
 * comments for deletion. The user may select their own comments or, as owner of the media,
 * anyone's. Arguments stored by newInstance are read in onExtractArguments, which also decides
 * ownership; the CommentsWarehouse is then fetched lazily for that user id, media id and order.
 * The warehouse feeds the adapter's ad board and holds which comments are marked as removing. Long
 * presses and clicks flip a comment's removing flag in the warehouse,
 * onDeletingCommentNumberChanged updates the header count and delete button, and confirming the
 * dialog asks the warehouse to delete the selection. Scroll and touch listeners keep
 * swipe-to-refresh off and call the host's enableSlider while the list sits at its top.
 */
package chat.meet.date.me.photogallery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.core.dialog.DialogGeneralMessages;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.core.view.RobotoTextView;
import chat.meet.date.me.pojos.Comment;
import chat.meet.date.me.profile.ProfileActivity;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.view.HeaderHiderRecyclerView;
import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.RoundedImageView;
import pelmelin.core.warehouse.CommentsWarehouse;
import pelmelin.core.warehouse.CommentsWarehouseListener;

/**
 * Fragment that lists the comments of a media item and lets the comment
 * author or the media owner select and delete comments.
 */
public class CommentsFragment extends DateMeRecyclerViewPaginatedFragment implements
        DialogGeneralMessages.OnGeneralDialogResult, CommentsWarehouseListener {

    // Static Fields
    protected static final String ARG_USER_ID = "user_id";
    protected static final String ARG_MEDIA_ID = "media_id";
    protected static final String ARG_ORDER = "order";

    // Fields
    private CommentsFragmentInteractionListener mListener;
    /**
     * User id of the media's owner; compared with the session user id to set mOwner and used as
     * one key of the warehouse.
     */
    protected String mUserId;
    protected String mMediaId;
    /**
     * Passed unchanged to the warehouse factory together with the two ids, so it selects which
     * warehouse instance serves this fragment.
     */
    protected String mOrder;
    /**
     * Created once in getAdapter and reused on every later call.
     */
    protected UserItemWithCommentAdapter mCommentsAdapter;
    private Unbinder unbinder;
    /**
     * True when the session user owns the media; it lets them select and delete any comment, not
     * only their own.
     */
    protected boolean mOwner;

    // Warehouses
    private CommentsWarehouse<Comment> mWarehouse;

    // Binded Fields
    @BindView(R.id.lbl_header) RobotoTextView mLblHeader;
    @BindView(R.id.btn_close) ImageView mBtnClose;
    @BindView(R.id.btn_delete) ImageView mBtnDelete;
    @BindView(R.id.rl_header) RelativeLayout mRlHeader;
    @BindView(R.id.vl_empty_screen_icon) ImageView mVlEmptyScreenIcon;
    @BindView(R.id.vl_empty_screen_info) TextView mVlEmptyScreenInfo;
    @BindView(R.id.vl_empty_screen_holder) LinearLayout mVlEmptyScreenHolder;
    @BindView(R.id.sv_empty_screen_holder) ScrollView mSvEmptyScreenHolder;
    @BindView(R.id.tv_loading_message) TextView mTvLoadingMessage;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.ll_loading_content_first_time) RelativeLayout mLlLoadingContentFirstTime;
    @BindView(R.id.sv_loading_content_holder) ScrollView mSvLoadingContentHolder;
    @BindView(R.id.vl_recycler_view) HeaderHiderRecyclerView mVlRecyclerView;
    @BindView(R.id.vl_swipe_refresh_layout) SwipeRefreshLayout mVlSwipeRefreshLayout;
    // End Binded Fields

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param order    order of comments
     * @return A new instance of fragment CommentsFragment.
     */
    public static CommentsFragment newInstance(String userId, String mediaId, String order) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_MEDIA_ID, mediaId);
        args.putString(ARG_ORDER, order);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        // Touch slop is set on the list kept by the base class; the header fields below are bound
        // by Butter Knife in the line above.
        mRecyclerView.setScrollingTouchSlop(1);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the list has no children the top stays 0, so an empty list counts as
                // scrolled to the top.
                int firstCellTop = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0)
                    firstCellTop = recyclerView.getChildAt(0).getTop();
                // A first visible child whose top is at or below the list's top edge means the
                // list is at its start. A top of -40, for example, means the list is scrolled, so
                // the slider is not re-enabled.
                if (firstCellTop >= 0)
                    mListener.enableSlider();
                // Swipe-to-refresh is switched off on every scroll, whatever the position.
                mSwipeRefreshLayout.setEnabled(false);
            }
        });

        // One listener serves both the list and the refresh layout. It always returns false, so
        // the touch still reaches the view's own handling and scrolling keeps working.
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int firstCellTop = 0;
                if (v != null && mRecyclerView.getChildCount() != 0)
                    firstCellTop = mRecyclerView.getChildAt(0).getTop();
                mSwipeRefreshLayout.setEnabled(false);

                if (firstCellTop >= 0) {
                    mListener.enableSlider();
                    return false;
                } else {
                    // When the list is scrolled away from the top, any animation running on the
                    // refresh layout is stopped instead of enabling the slider.
                    mSwipeRefreshLayout.clearAnimation();
                    return false;
                }
            }

        };
        mRecyclerView.setOnTouchListener(listener);
        mSwipeRefreshLayout.setOnTouchListener(listener);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that does start is stopped at once; no reload is triggered from here.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null, which is why later code checks mBtnDelete for
        // null before using it.
        unbinder.unbind();
    }

    /**
     * Feeds a touch event received elsewhere straight into the list, so a gesture that begins
     * outside it can still scroll it.
     */
    public void recyclerViewExternalScrollEvent(MotionEvent ev) {
        mRecyclerView.onTouchEvent(ev);
    }

    @Override
    protected void onExtractArguments(Bundle savedArguments) {
        super.onExtractArguments(savedArguments);
        mMediaId = savedArguments.getString(ARG_MEDIA_ID);
        mUserId = savedArguments.getString(ARG_USER_ID);
        mOrder = savedArguments.getString(ARG_ORDER);

        String myUserId = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
        // The user id argument must be present, because equals is called on it.
        mOwner = mUserId.equals(myUserId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_vlrecyclerview;
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_comment;
    }

    @Override
    protected int getEmptyButtonTextId() {
        return 0;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.comments_empty_page;
    }

    /**
     * Builds the confirmation text from the number of selected comments. Exactly 1 uses the
     * singular string; any other count, for example 3, uses the plural string with 3 formatted
     * into it.
     */
    private void openDeleteCommentDialog() {
        Resources r = getResources();
        String text;
        if (getWarehouse().getDeletingCommentsSize() == 1) {
            text = r.getString(R.string.delete_comment_confirmation_singular);
        } else {
            text = r.getString(R.string.delete_comment_confirmation_plural,
                    getWarehouse().getDeletingCommentsSize());
        }

        String title = r.getString(R.string.delete_comment);
        String okText = r.getString(R.string.delete_uppercase);
        String cancelText = r.getString(R.string.cancel_uppercase);

        DialogGeneralMessages dialog = DialogGeneralMessages.newInstance(
                title, text, okText, cancelText);
        // The fragment receives the answer in generalDialogResult.
        dialog.setListener(this);
        dialog.show(getActivity().getSupportFragmentManager(),
                "delete_comment");
    }

    @Override
    protected void onEmptyButtonClick() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CommentsFragmentInteractionListener; otherwise
            // attaching fails with a ClassCastException that names the activity.
            mListener = (CommentsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CommentsFragmentInteractionListener!");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The scroll and touch listeners call mListener directly, so they rely on it being set
        // between onAttach and onDetach.
        mListener = null;
    }

    @Override
    protected void performRefresh() {
        // The delete button is hidden and any selection is dropped before the base class reloads,
        // so no marks carry over to the fresh list.
        if (mBtnDelete != null)
            mBtnDelete.setVisibility(View.GONE);
        cancelSelections();
        super.performRefresh();
    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        if (mCommentsAdapter == null) {
            // The adapter shares its ad board with the warehouse, so the warehouse must be
            // reachable at this point.
            mCommentsAdapter = new UserItemWithCommentAdapter(getWarehouse().getAdBoard());
        }
        return mCommentsAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // A new vertical, non-reversed manager is built on each call.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Only the comment's author, matched by session username, or the media owner may change a
     * comment's selection. Anyone else gets a toast saying deletion is not allowed.
     */
    protected void toggleDelete(Comment comment) {

        String meUsername = DateMeApplication.getInstance().getSessionSharedPreferencesManager()
                .getUsername();
        // Flipping the flag goes through the warehouse, so the selected count reported to
        // onDeletingCommentNumberChanged stays in step with the rows.
        if (comment.getUsername().equals(meUsername) || mOwner) {
            if (comment.isRemoving()) {
                // Cancel remove mode on this comment
                getWarehouse().setCommentRemoving(comment, false);
            } else {
                // Enter remove mode
                getWarehouse().setCommentRemoving(comment, true);
            }
        } else {
            String toastText = getResources().getString(R.string.delete_comment_forbidden_message);
            DateMeUtils.showToast(getActivity(), toastText);
        }
    }

    /**
     * Cancel any selected comment and go back to normal list mode.
     */
    public void cancelSelections() {
        // Returns early when nothing is selected, so the warehouse is asked to cancel only when
        // there is a selection.
        if (getWarehouse().getDeletingCommentsSize() == 0)
            return;

        getWarehouse().cancelRemovingComments();
    }

    @Override
    public void generalDialogResult(String tag, boolean okButton) {
        // Only the OK answer deletes; cancelling leaves the current selection in place. The dialog
        // tag is not checked.
        if (okButton) {
            getWarehouse().deleteSelectedComments();
        }
    }

    @Override
    public CommentsWarehouse<Comment> getWarehouse() {
        // The first call fixes the warehouse for the fragment's lifetime, so it must come after
        // onExtractArguments has set the user id, media id and order.
        if (mWarehouse == null)
            mWarehouse = DateMeApplication.getInstance()
                    .getCommentWarehouseFactory().getInstance(mUserId, mMediaId, mOrder);
        return mWarehouse;
    }

    @Override
    public void onDeletingCommentNumberChanged(int size) {
        // A count of 0 restores the normal title and hides the delete button. Any other count, for
        // example 2, shows "2" as the title and shows the button.
        if (size == 0) {
            mLblHeader.setText(getResources().getString(R.string.comments));
            if (mBtnDelete != null)
                mBtnDelete.setVisibility(View.GONE);
        } else {
            mLblHeader.setText(String.valueOf(size));
            if (mBtnDelete != null)
                mBtnDelete.setVisibility(View.VISIBLE);
        }
    }

    // Views clicks
    @OnClick(R.id.btn_close)
    public void close() {
        // Closing is delegated to the activity's back handling.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.btn_delete)
    public void delete() {
        openDeleteCommentDialog();
    }
    // End Views clicks

    // Adapters
    /**
     * Custom adapter class for comment items
     */
    public class UserItemWithCommentAdapter extends
            VLRecyclerViewPaginatedAdapter<Comment> {
        public UserItemWithCommentAdapter(
                ListAdBoard<Comment> adBoard) {
            // Captures the fragment's activity when the adapter is built, so the fragment must
            // already be attached.
            super(CommentsFragment.this.getActivity(), adBoard);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                                 int adapterPosition) {
            View v = LayoutInflater.from(CommentsFragment.this.getActivity()).inflate(R.layout.item_user_action, parent, false);
            return new CommentsViewHolder(v);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder,
                                            int adapterPosition) {
            // Bind the information to the views in the holder.
            final Comment comment = (Comment) getItem(adapterPosition);
            // Holders are recycled, so every visual state and listener below is set on each bind
            // and never left over from an earlier comment.
            final CommentsViewHolder viewHolder = (CommentsViewHolder) holder;

            viewHolder.mIvProfilePhoto.setImageUrl(comment.getUserImage(),
                    DateMeApplication.getInstance().getImageLoader());
            viewHolder.mTvTitle.setText(comment.getUsername());
            viewHolder.mTvSubtitle.setText(comment.getText());

            viewHolder.mTvSubtitle.setSingleLine(false);

            if (comment.isRemoving()) {
                // A comment marked for removal shows the delete icon in place of the photo.
                // INVISIBLE keeps the photo's space, so the row layout does not shift.
                viewHolder.mIvProfilePhoto.setVisibility(View.INVISIBLE);
                viewHolder.mIvDelete.setVisibility(View.VISIBLE);
                viewHolder.mSelf.setBackgroundResource(R.color.color_background_remove_message);
            } else {
                viewHolder.mIvProfilePhoto.setVisibility(View.VISIBLE);
                viewHolder.mIvDelete.setVisibility(View.GONE);
                viewHolder.mSelf.setBackgroundResource(R.drawable.layer_list_background_list_item);
            }

            // Long press and click listeners for selecting comments
            View.OnLongClickListener longListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleDelete(comment);
                    return true;
                }
            };

            // A plain click changes the selection only while some comment is already selected. A
            // long press is needed to start selecting.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getWarehouse().getDeletingCommentsSize() > 0)
                        toggleDelete(comment);
                }
            };

            String meUsername = DateMeApplication.getInstance().getSessionSharedPreferencesManager()
                    .getUsername();
            // The same author-or-owner rule as in toggleDelete decides whether the row reacts at
            // all.
            if (comment.getUsername().equals(meUsername) || mOwner) {
                viewHolder.mSelf.setOnLongClickListener(longListener);
                viewHolder.mSelf.setOnClickListener(clickListener);
            } else {
                // Listeners are cleared explicitly because a recycled row may still hold those of
                // a comment the user was allowed to select.
                viewHolder.mSelf.setOnLongClickListener(null);
                viewHolder.mSelf.setOnClickListener(null);
            }

            viewHolder.mFlProfilePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode, tapping the photo opens the author's profile with
                    // shared-element transitions on the photo and name. During selection, the tap
                    // toggles the comment instead.
                    if (getWarehouse().getDeletingCommentsSize() == 0) {
                        ProfileActivityAnimation animation = new ProfileActivityAnimation(3);
                        // The loaded photo's bitmap, once it is a BitmapDrawable, and the title's
                        // color and size are handed to the profile screen's animation.
                        animation.setProfilePhoto(viewHolder.mIvProfilePhoto.getDrawable());
                        animation.setUsernameTextColor(
                                viewHolder.mTvTitle.getCurrentTextColor());
                        animation.setUsernameTextSize(
                                viewHolder.mTvTitle.getTextSize());
                        animation.setUsernameTypeface(Typeface.NORMAL);
                        ProfileActivity.startActivity(CommentsFragment.this.getActivity(), comment.getUsername(),
                                comment.getUser_id(), animation, null,
                                Pair.create((View) (viewHolder.mIvProfilePhoto),
                                        "profile_photo"),
                                Pair.create(viewHolder.mTvTitle, "username"));
                    } else {
                        // toggleDelete rechecks the permission here, so tapping the photo of
                        // someone else's comment during selection shows the forbidden toast.
                        toggleDelete(comment);
                    }
                }
            });
            // The right panel shows only the comment's date; the online marker and status icon are
            // always hidden.
            viewHolder.mIvOnline.setVisibility(View.GONE);
            viewHolder.mMessageStatus.setVisibility(View.GONE);
            viewHolder.mMessageDate.setText(comment.getDate());
        }

        /**
         * The ViewHolder for comment items in the comments recycler view.
         */
        public class CommentsViewHolder extends RecyclerView.ViewHolder {
            // Fields
            TextView mMessageDate;
            /**
             * Not bound by Butter Knife, since it lives in the panel that is inflated after
             * binding.
             */
            ImageView mMessageStatus;
            // Binded Fields
            @BindView(R.id.fl_profile_photo) FrameLayout mFlProfilePhoto;
            @BindView(R.id.self) View mSelf;
            @BindView(R.id.iv_profile_photo) NetworkRoundedImageView mIvProfilePhoto;
            @BindView(R.id.tv_title) TextView mTvTitle;
            @BindView(R.id.tv_subtitle) TextView mTvSubtitle;
            @BindView(R.id.fl_right_panel) FrameLayout mFlRightPanel;
            @BindView(R.id.iv_online) ImageView mIvOnline;
            @BindView(R.id.iv_delete) RoundedImageView mIvDelete;
            // End Binded Fields

            /**
             * Creates a new instance of the {@link CommentsViewHolder}.
             *
             * @param itemView the {@link View} to use for this item.
             */
            public CommentsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // With attachToRoot true, inflate returns mFlRightPanel itself, so the lookups
                // below search inside the right panel.
                View panel = LayoutInflater.from(CommentsFragment.this.getActivity()).inflate(
                        R.layout.panel_message, mFlRightPanel, true);
                mMessageDate = (TextView) panel.findViewById(R.id.tv_message_date);
                mMessageStatus = (ImageView) panel.findViewById(R.id.iv_message_status);
            }
        }
    }
    // End Adapters
}
