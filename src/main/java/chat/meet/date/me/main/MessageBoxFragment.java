/*
 * Shows one paginated list of conversations, chosen by a mode of all, unread or active, backed by
 * a warehouse that the application's factory hands out per mode. The inner adapter binds each row.
 * A tap opens the chat, or a tap on the photo opens the profile, but only while no message is
 * marked for deletion; otherwise the tap toggles the mark through the warehouse, and a long press
 * always toggles it. As a warehouse listener the fragment receives the marked count, shows or
 * hides the trash menu item, and passes the count to the host activity. The trash item opens a
 * confirmation dialog given that count.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.core.dialog.DialogDeleteMessage;
import chat.meet.date.me.main.adapter.UserActionItemView;
import chat.meet.date.me.pojos.MessageBoxItem;
import chat.meet.date.me.profile.ProfileActivity;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.view.RoundedImageView;
import pelmelin.core.warehouse.MessageBoxWarehouse;

public class MessageBoxFragment extends DateMeRecyclerViewPaginatedFragment implements MessageBoxWarehouse.MessageBoxWarehouseListener {

    public static final int MODE_SHOW_ALL = 0;
    public static final int MODE_SHOW_UNREAD = 1;
    public static final int MODE_SHOW_ACTIVE = 2;
    private static final String MODE_PARAM = "mode";
    private int mMode;
    private MessageBoxWarehouse<MessageBoxItem> mWarehouse;
    private MessageBoxAdapter mMessagesAdapter;
    private MenuItem mTrashCanIcon;
    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;
    private OnMessageInteractionFragment mListener;

    public MessageBoxFragment() {
    }

    /**
     * The mode travels in the arguments bundle so the fragment can be recreated with it;
     * onExtractArguments reads it back. The value is not checked here, it is handed straight to
     * the warehouse factory.
     */
    public static MessageBoxFragment newInstance(int mode) {
        MessageBoxFragment fragment = new MessageBoxFragment();
        Bundle args = new Bundle();
        args.putInt(MODE_PARAM, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the options menu callbacks never run, so the trash icon would never
        // exist.
        setHasOptionsMenu(true);
    }

    @Override
    protected void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        // This reads getArguments() rather than the passed bundle. A missing key yields 0, which
        // is MODE_SHOW_ALL.
        mMode = getArguments().getInt(MODE_PARAM);
    }

    public void cancelSelections() {
        // Cancelling is skipped when nothing is marked, so an empty selection causes no warehouse
        // work.
        if (getWarehouse().getDeletingMessagesSize() == 0) {
            return;
        }
        getWarehouse().cancelDeletingMessages();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both callback interfaces; a failed cast is rethrown as
        // ClassCastException naming the missing interface.
        try {
            mListener = (OnMessageInteractionFragment) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMessageInteractionFragment");
        }

        try {
            mNavigationDrawerListener = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references point at the activity, so they are dropped once the fragment is detached
        // from it.
        mListener = null;
        mNavigationDrawerListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_messages, menu);
        // Kept so onDeletingMessageNumberChanged can show or hide the icon later.
        mTrashCanIcon = menu.findItem(R.id.action_delete_message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete_message:
                // The dialog is built with the current number of marked messages and shown as a
                // child fragment under a fixed tag.
                DialogDeleteMessage
                        .newInstance(getWarehouse().getDeletingMessagesSize())
                        .show(getChildFragmentManager(), "DIALOG_DELETE_MESSAGE");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void performRefresh() {
        // Any pending delete marks are cleared before the list reloads.
        cancelSelections();
        super.performRefresh();
    }

    @Override
    protected void onEmptyButtonClick() {
        // Asks the host's navigation drawer to switch to item index 3.
        mNavigationDrawerListener.onNavigationDrawerItemNavigated(3);
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_messages;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.messages_empty_page;
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.meet_new_friends;
    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Built lazily once and then reused; it shares the warehouse's ad board, so rows and ads
        // come from the same source.
        if (mMessagesAdapter == null) {
            mMessagesAdapter = new MessageBoxAdapter(getWarehouse().getAdBoard());
        }
        return mMessagesAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // A fresh vertical, non-reversed manager is returned on each call.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public MessageBoxWarehouse<MessageBoxItem> getWarehouse() {
        if (mWarehouse == null) {
            // Created on first use from mMode, then cached. If this runs before the arguments are
            // extracted, the mode is still 0, and later mode changes never reach the cached
            // warehouse.
            mWarehouse = DateMeApplication.getInstance().getMessageBoxWarehouseFactory().getInstance(mMode);
        }
        return mWarehouse;
    }

    protected void setDeletingMessage(MessageBoxItem message) {
        // Marks the item for deletion in the warehouse; the counterpart below unmarks it.
        getWarehouse().setMessageAsDeleting(message, true);
    }

    protected void cancelDeletingMessage(MessageBoxItem message) {
        getWarehouse().setMessageAsDeleting(message, false);
    }

    @Override
    public void onSingleMessageRemoved(String messageId) {
    }

    @Override
    public void onDeletingMessageNumberChanged(int count) {
        // Example: a count of 2 shows the trash icon and 0 hides it. If the menu is not created
        // yet, mTrashCanIcon is null and the exception is swallowed. The count still goes to the
        // activity either way.
        try {
            mTrashCanIcon.setVisible(count > 0);
        } catch (NullPointerException e) {
            // options menu not created yet
        }
        mListener.onRemovingMessageNumberChanged(count);
    }

    /**
     * Implemented by the host activity to learn how many messages are marked for removal.
     */
    public interface OnMessageInteractionFragment {
        public void onRemovingMessageNumberChanged(int messages);
    }

    /**
     * Inner class, so rows reach the fragment's activity, warehouse and delete helpers directly.
     */
    public class MessageBoxAdapter extends VLRecyclerViewPaginatedAdapter<MessageBoxItem> {

        public MessageBoxAdapter(ListAdBoard<MessageBoxItem> listAdBoard) {
            super(getActivity(), listAdBoard);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The parent supplies the layout params, but the view is not attached here;
            // RecyclerView attaches it itself.
            view = LayoutInflater.from(getActivity()).inflate(R.layout
                    .item_user_action, parent, false);
            return new MessageItemHolder(getActivity(), view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MessageBoxItem item = getItem(position);
            final MessageItemHolder messageItemHolder = (MessageItemHolder) holder;
            messageItemHolder.mTvTitle.setText(item.getUsername());
            messageItemHolder.mTvSubtitle.setText(item.getLastMessage());
            messageItemHolder.mIvProfilePhoto.setImageUrl(
                    item.getUserPhoto(),
                    DateMeApplication.getInstance().getImageLoader());

            // Listeners are rebuilt on each bind because holders are recycled, and each closure
            // must capture the item at this position. With nothing marked, a tap hides the status
            // icon and opens the chat for this conversation and user; otherwise it toggles the
            // item's mark.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MessageBoxFragment.this.getWarehouse().getDeletingMessagesSize() == 0) {
                        messageItemHolder.mMessageStatus.setVisibility(View.GONE);
                        ChatActivity.startActivity(getActivity(), item.getConversationId(),
                                item.getUsername(), item.getUserId());
                    } else {
                        toggleDelete(item);
                    }
                }
            };

            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleDelete(item);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            };

            messageItemHolder.mSelf.setOnClickListener(onClickListener);
            messageItemHolder.mSelf.setOnLongClickListener(onLongClickListener);

            // A photo tap follows the same rule: with no marks it opens the profile, otherwise it
            // toggles the mark. The photo and title are passed as shared views under the names
            // "profile_photo" and "username".
            messageItemHolder.mFlProfilePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MessageBoxFragment.this.getWarehouse().getDeletingMessagesSize() == 0) {
                        ProfileActivityAnimation animation = new ProfileActivityAnimation(3);
                        // The photo is passed only once it has loaded as a BitmapDrawable.
                        animation.setProfilePhoto(messageItemHolder.mIvProfilePhoto.getDrawable());
                        animation.setUsernameTextColor(messageItemHolder.mTvTitle.getCurrentTextColor());
                        animation.setUsernameTextSize(messageItemHolder.mTvTitle.getTextSize());

                        // The typeface given to the animation mirrors the title style set below,
                        // bold for unread and normal for read, so the transition starts from what
                        // the row shows.
                        if (item.isRead()) {
                            animation.setUsernameTypeface(Typeface.NORMAL);
                        } else {
                            animation.setUsernameTypeface(Typeface.BOLD);
                        }

                        ProfileActivity.startActivity(getActivity(),
                                item.getUsername(), item.getUserId(),
                                animation, null,
                                Pair.create((View) messageItemHolder.mIvProfilePhoto, "profile_photo"),
                                Pair.create((View) messageItemHolder.mTvTitle, "username"));
                    } else {
                        toggleDelete(item);
                    }
                }
            });

            // Both branches set every property (status, subtitle colour, title typeface, date
            // colour) so a recycled view never keeps the previous item's read styling.
            if (item.isRead()) {
                messageItemHolder.mMessageStatus.setVisibility(View.GONE);
                messageItemHolder.mTvSubtitle.setTextColor(getResources().getColor(R.color
                        .color_text_light));
                messageItemHolder.mTvTitle.setTypeface(Typeface.DEFAULT);
                messageItemHolder.mMessageDate.setTextColor(getResources().getColor(R.color
                        .color_text_light));
            } else {
                messageItemHolder.mMessageStatus.setVisibility(View.VISIBLE);
                messageItemHolder.mTvSubtitle.setTextColor(getResources().getColor(R.color
                        .color_unread_message));
                messageItemHolder.mTvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                messageItemHolder.mMessageDate.setTextColor(getResources().getColor(R.color
                        .color_primary));
            }

            // A marked row hides the online dot and the photo and shows the delete icon. INVISIBLE
            // keeps the photo's space, so the row layout does not shift. The else branch restores
            // every one of these properties for unmarked rows.
            if (item.isRemoving()) {
                messageItemHolder.mIvOnline.setVisibility(View.GONE);
                messageItemHolder.mIvProfilePhoto.setVisibility(View.INVISIBLE);
                messageItemHolder.mIvDelete.setVisibility(View.VISIBLE);
                messageItemHolder.mSelf.setBackgroundResource(R.color
                        .color_background_remove_message);
            } else {
                if (item.isOnline()) {
                    messageItemHolder.mIvOnline.setVisibility(View.VISIBLE);
                } else {
                    messageItemHolder.mIvOnline.setVisibility(View.GONE);
                }
                messageItemHolder.mIvProfilePhoto.setVisibility(View.VISIBLE);
                messageItemHolder.mIvDelete.setVisibility(View.GONE);
                messageItemHolder.mSelf.setBackgroundResource(R.drawable
                        .layer_list_background_list_item);
            }
            messageItemHolder.mMessageDate.setText(item.getTimeFromLastMessage());
        }

        /**
         * Flips the mark according to the item's current removing flag, so repeated taps alternate
         * between marking and unmarking.
         */
        private void toggleDelete(MessageBoxItem item) {
            if (!item.isRemoving()) {
                MessageBoxFragment.this.setDeletingMessage(item);
            } else {
                MessageBoxFragment.this.cancelDeletingMessage(item);
            }
        }

        /**
         * Holds the views of one row. The annotated fields are filled by the binding class; the
         * date and status views live in a panel inflated at runtime, so they are looked up by
         * hand.
         */
        public class MessageItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.fl_profile_photo)
            FrameLayout mFlProfilePhoto;
            @BindView(R.id.iv_profile_photo)
            NetworkRoundedImageView mIvProfilePhoto;
            @BindView(R.id.iv_delete)
            RoundedImageView mIvDelete;
            @BindView(R.id.iv_online)
            ImageView mIvOnline;
            @BindView(R.id.tv_title)
            TextView mTvTitle;
            @BindView(R.id.tv_subtitle)
            TextView mTvSubtitle;
            @BindView(R.id.fl_right_panel)
            FrameLayout mFlRightPanel;
            @BindView(R.id.self)
            UserActionItemView mSelf;

            TextView mMessageDate;
            ImageView mMessageStatus;

            public MessageItemHolder(Context context, View view) {
                super(view);
                // Binding must come first, because the panel below is inflated into mFlRightPanel.
                ButterKnife.bind(this, view);

                // With attachToRoot set to true, inflate returns mFlRightPanel itself, so the
                // lookups below search the whole right panel container.
                View panelView = LayoutInflater.from(context).inflate(R.layout.panel_message, mFlRightPanel, true);
                mMessageDate = (TextView) panelView.findViewById(R.id.tv_message_date);
                mMessageStatus = (ImageView) panelView.findViewById(R.id.iv_message_status);
            }
        }
    }
}
