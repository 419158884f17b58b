/*
 * Shows a paginated list of the user's video chat calls, in which an item is either a past-call
 * row or a card that opens the online-users dialog. The items come from a warehouse that the
 * application-wide factory supplies for the mode in the arguments, and the adapter is built on
 * that warehouse's ad board. Tapping a row opens the other user's profile. Tapping its call button
 * reports a recent-call click to the server and then either places the call, or first starts the
 * video permission flow and remembers the item so onPermissionGranted can place the call later.
 */
package chat.meet.date.me.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.OnlineIconUtils;
import chat.meet.date.me.videochat.dialogs.VideoChatOnlineUsersDialog;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoChatPermissionManager;
import chat.meet.date.me.videochat.pojos.VideoChatCallHistoryItem;
import chat.meet.date.me.videochat.warehouses.VideoChatCallHistoryWarehouse;

import com.android.volley.view.CircularNetworkImageView;

import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;

/**
 * Acts as the PermissionListener for the permission flow started from a row. The host context must
 * implement OnFragmentInteractionListener, or attaching throws.
 */
public class VideoChatCallHistoryFragment extends DateMeRecyclerViewPaginatedFragment implements PermissionManager.PermissionListener {
    /**
     * Bundle key that newInstance writes the mode under and onExtractArguments reads back.
     */
    private static final String ARG_MODE = "MODE";
    private static final String TAG = "VCCallHistoryFragment";
    private VideoChatCallHistoryAdapter mAdapter;
    private VideoChatCallHistoryWarehouse mWarehouse;
    private OnFragmentInteractionListener mListener;
    /**
     * Selects which warehouse the factory returns, so it must be extracted before getWarehouse
     * first runs.
     */
    private int mMode;
    /**
     * Item whose call waits on the permission flow; it is overwritten by the next deferred click
     * and not cleared afterwards.
     */
    private VideoChatCallHistoryItem mItemToBeCalled;

    public VideoChatCallHistoryFragment() {
    }

    /**
     * Passes the mode through the argument bundle rather than a constructor, so the framework can
     * restore it when it recreates the fragment.
     */
    public static VideoChatCallHistoryFragment newInstance(int mode) {
        Log.d(TAG, "newInstance: mode:"+mode);
        VideoChatCallHistoryFragment fragment = new VideoChatCallHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE,mode);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void onExtractArguments(Bundle bundle) {
        super.onExtractArguments(bundle);
        // getInt yields 0 when the key is absent, so a fragment created without newInstance runs
        // in mode 0.
        mMode = bundle.getInt(ARG_MODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time when the host lacks the listener interface, instead of failing
        // on first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer holds the detached activity.
        mListener = null;
    }
    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Created once and cached. Building it needs the warehouse's ad board, so the first call
        // also creates the warehouse.
        if(mAdapter==null){
            mAdapter = new VideoChatCallHistoryAdapter(getActivity(),getWarehouse().getAdBoard());
        }
        return mAdapter;
    }

    @Override
    public VideoChatCallHistoryWarehouse getWarehouse() {
        // mMode is read only on the first call, so changing it later would not switch to another
        // warehouse.
        if(mWarehouse==null){
            Log.d(TAG, "getWarehouse: mMode:"+mMode);
            mWarehouse = DateMeApplication.getInstance().getVideoChatCallHistoryWarehouseFactory().getInstance(getContext(),mMode);
        }
        return mWarehouse;
    }

    @Override
    protected int getEmptyButtonTextId() {
        // Zero is not a valid resource id, so no empty-state button text is supplied;
        // onEmptyButtonClick accordingly does nothing.
        return 0;
    }

    @Override
    protected int getEmptyIconId() {
        return  R.drawable.empty_call_history;
    }

    @Override
    protected int getEmptyTextId() {
        return  R.string.dont_have_any_calls;
    }

    @Override
    protected void onEmptyButtonClick() {

    }
    /**
     * Contract the host activity must meet; onAttach casts the context to it and keeps the result
     * until onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Renders two item kinds from the same item class: an item with a title becomes the
     * go-to-video-chat card, and every other item becomes a call-history row.
     */
    public class VideoChatCallHistoryAdapter extends VLRecyclerViewPaginatedAdapter<VideoChatCallHistoryItem> {
        /**
         * View type ids returned by getItemViewTypeAtPosition. Any type other than
         * TYPE_HISTORY_ITEM gets the card layout.
         */
        private int TYPE_HISTORY_ITEM=0;
        private int TYPE_GOTO_VIDEO_CHAT=1;
        public VideoChatCallHistoryAdapter(Activity activity, ListAdBoard<VideoChatCallHistoryItem> adBoard) {
            super(activity,adBoard);
        }

        @Override
        protected int getItemViewTypeAtPosition(int position) {
            VideoChatCallHistoryItem currentItem = getItem(position);
            // A non-null title alone decides the card type, even if the item also carries call
            // data.
            if(currentItem.getTitle()!=null)
                return TYPE_GOTO_VIDEO_CHAT;
            return TYPE_HISTORY_ITEM;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Each view type maps to exactly one holder class, which lets onBindItemViewHolder
            // branch on the holder's class.
            if(viewType == TYPE_HISTORY_ITEM){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_chat_call_history, parent, false);
                return new VideoChatCallHistoryViewHolder(view);
            }
            else{
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_go_to_video_chat, parent, false);
                return new GoToVideoChatViewHolder(view);
            }
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoChatCallHistoryItem item = getItem(position);
            if(holder instanceof VideoChatCallHistoryViewHolder) {
                VideoChatCallHistoryViewHolder historyHolder = ((VideoChatCallHistoryViewHolder) holder);
                // Name and age are merged into one string through the name_age format resource.
                historyHolder.mDisplayName.setText(getString(R.string.name_age,item.getDisplayName() ,item.getAge()));
                historyHolder.mProfilePhoto.setImageUrl(item.getImageUrl(), VLCoreApplication.getInstance().getImageLoader());
                historyHolder.mUserSubscribed.setVisibility(item.isSubscribed() ? View.VISIBLE : View.GONE);
                historyHolder.mUserVerified.setVisibility(item.isVerified() ? View.VISIBLE : View.GONE);
                // The online icon is always made visible; only its fill and colour vary per item.
                historyHolder.mOnlineIcon.setVisibility(View.VISIBLE);
                OnlineIconUtils.showOnlineIconWithBorder(historyHolder.mOnlineIcon, item.getOnlineIconFilled(), OnlineIconUtils.getIconColor(item.getOnlineIconColor()));

                // A null or unlisted call state shows no description, the default name colour and
                // no call icon.
                historyHolder.mDescription.setText("");
                historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.videochat_user_color_default));
                historyHolder.mCallDescriptionIcon.setVisibility(View.INVISIBLE);
                // The resets above matter because holders are recycled. Without them, a row reused
                // from a rejected call for an item with an unlisted state would keep the rejected
                // colour and icon.
                if(item.getCallState()!=null){
                    switch (item.getCallState()) {
                        // Missed and cancelled calls look the same: missed-call text, missed-call
                        // name colour and no icon. The default colour set first is immediately
                        // overridden.
                        case "Incoming_Call_Missed":
                        case "Outgoing_Call_Missed":
                        case "Outgoing_Call_Cancelled":
                            historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.videochat_user_color_default));
                            historyHolder.mDescription.setText(R.string.missed_call);
                            historyHolder.mCallDescriptionIcon.setVisibility(View.INVISIBLE);
                            historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.missed_call));
                            break;
                        // Rejected calls, whether incoming or outgoing, get the rejected text,
                        // name colour and icon.
                        case "Incoming_Call_Rejected":
                        case "Outgoing_Call_Rejected":
                            historyHolder.mDescription.setText(R.string.rejected_call);
                            historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.rejected_call));
                            historyHolder.mCallDescriptionIcon.setVisibility(View.VISIBLE);
                            historyHolder.mCallDescriptionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_rejectedcall_16_dp));
                            break;
                        // callstate_duration combines a direction label with the call duration.
                        // Outgoing calls show the outgoing icon, while incoming calls below show
                        // none.
                        case "Outgoing_Call_Success":
                            historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.videochat_user_color_default));
                            historyHolder.mDescription.setText(getString(R.string.callstate_duration, getResources().getString(R.string.outgoing_call), item.getCallDuration()));
                            historyHolder.mCallDescriptionIcon.setVisibility(View.VISIBLE);
                            historyHolder.mCallDescriptionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_outgoingcall_16_dp));
                            break;
                        case "Incoming_Call_Success":
                            historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.videochat_user_color_default));
                            historyHolder.mDescription.setText(getString(R.string.callstate_duration, getResources().getString(R.string.incoming_call), item.getCallDuration()));
                            historyHolder.mCallDescriptionIcon.setVisibility(View.INVISIBLE);
                            break;
                        // Random-match calls use the same duration format with the match label and
                        // show the match icon.
                        case "Match_Success":
                            historyHolder.mDescription.setText(getString(R.string.callstate_duration, getResources().getString(R.string.random_match), item.getCallDuration()));
                            historyHolder.mDisplayName.setTextColor(getResources().getColor(R.color.videochat_user_color_default));
                            historyHolder.mCallDescriptionIcon.setVisibility(View.VISIBLE);
                            historyHolder.mCallDescriptionIcon.setImageResource(R.drawable.ic_matchcall_16dp);
                            break;
                        // Any other state string keeps the defaults set before the switch.
                        default:
                            break;
                    }
                }
            }
            else if(holder instanceof GoToVideoChatViewHolder){
                GoToVideoChatViewHolder goToVCHolder=(GoToVideoChatViewHolder)holder;
                goToVCHolder.mCnivItemImage.setImageUrl(item.getPhotoUrl(),VLCoreApplication.getInstance().getImageLoader());
                goToVCHolder.mTvOnlineUsers.setText(item.getTitle());
                goToVCHolder.mTvEnjoy.setText(item.getDescription());
            }
        }

        /**
         * Holder for a call-history row. It listens for clicks on the whole row and on its video
         * call button separately.
         */
        public class VideoChatCallHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private  TextView mDisplayName ;
            private  TextView mDescription;
            private  CircularNetworkImageView mProfilePhoto;
            private  ImageView mCallDescriptionIcon;
            private  ImageView mVideoCallIcon;
            private ImageView mOnlineIcon;
            private ImageView mUserSubscribed;
            private ImageView mUserVerified;

            public VideoChatCallHistoryViewHolder(View itemView) {
                super(itemView);
                mCallDescriptionIcon = (ImageView) itemView.findViewById(R.id.iv_call_description_icon);
                mDisplayName = (TextView)itemView.findViewById(R.id.tv_display_name_age);
                mDescription = (TextView) itemView.findViewById(R.id.tv_description);
                mOnlineIcon = (ImageView) itemView.findViewById(R.id.online_icon);
                mProfilePhoto = (CircularNetworkImageView) itemView.findViewById(R.id.cniv_profile_photo);
                mVideoCallIcon = (ImageView) itemView.findViewById(R.id.fab_video_call);
                mUserSubscribed = (ImageView)itemView.findViewById(R.id.iv_icon_subscribed);
                mUserVerified = (ImageView)itemView.findViewById(R.id.iv_icon_verified);
                // The button and the row share this listener, and onClick tells them apart by view
                // id.
                mVideoCallIcon.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Any id other than the call button, which here means the row itself, opens the
                // profile.
                switch (view.getId()) {
                    case R.id.fab_video_call:
                        onVideoChatButtonClicked();
                        break;
                    default:
                        onRowClicked();
                        break;
                }
            }
            private void onVideoChatButtonClicked(){
                // The item is looked up from the holder's current layout position at click time,
                // not from a position captured at bind time.
                VideoChatCallHistoryItem currentItem = getItem(getLayoutPosition());
                Log.d(TAG, "onVideoChatButtonClicked: "+ currentItem.getUsername());
                HashMap<String, String> additionalData = new HashMap<>();
                // The server event carries the item's user id, with its call state as the type.
                // The call itself is placed to the item's other-user id.
                additionalData.put("type", currentItem.getCallState());
                VideoChatHelper.sendServerEvent(VideoChatServerEvent.RECENT_CALL_CLICK, currentItem.getUserId(), null, null, additionalData);
                // With video permission the call starts at once. Otherwise the flow starts with
                // this fragment as listener, and the item is stored for onPermissionGranted.
                if (VideoChatPermissionManager.hasVideoPermission(getNonNullContext())) {
                    VideoChatHelper.initiateCallFromProfile(getView(), getContext(), currentItem.getOtherUserId(), getFragmentManager());
                } else {
                    VideoChatPermissionManager.startVideoPermissionFlow(getActivity(), isUnavailable(), VideoChatCallHistoryFragment.this);
                    mItemToBeCalled = currentItem;
                }
            }
            private void onRowClicked() {
                VideoChatCallHistoryItem currentItem = getItem(getLayoutPosition());
                Log.d(TAG, "onVideoChatButtonClicked: "+ currentItem.getUsername());
                // getActivity returns null once the fragment is detached, and the profile is then
                // not opened.
                if(getActivity()!=null){
                    ProfileActivity.startActivity(getActivity(),currentItem.getUsername(),currentItem.getUserId());
                }
            }
        }

        /**
         * Holder for the promotional card; tapping anywhere on it shows the online-users dialog.
         */
        public class GoToVideoChatViewHolder extends RecyclerView.ViewHolder {
            private CircularNetworkImageView mCnivItemImage;
            private AutofitTextView mTvOnlineUsers;
            private AutofitTextView mTvEnjoy;

            public GoToVideoChatViewHolder(View itemView) {
                super(itemView);
                mCnivItemImage = (CircularNetworkImageView) itemView.findViewById(R.id.cniv_item_image);
                mTvOnlineUsers=((AutofitTextView) itemView.findViewById(R.id.atv_online_users));
                mTvEnjoy = (AutofitTextView) itemView.findViewById(R.id.atv_enjoy);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoChatOnlineUsersDialog.showDialog(getFragmentManager());
                    }
                });
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        // Places a call only if a row deferred one and the permission is now actually held.
        // mItemToBeCalled still points at that item afterwards.
        if (mItemToBeCalled != null && VideoChatPermissionManager.hasVideoPermission(getNonNullContext())) {
            VideoChatHelper.initiateCallFromProfile(getView(), getContext(), mItemToBeCalled.getOtherUserId(), getFragmentManager());
        }
    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public void onPermissionBlocked() {
        // Shows the blocked-permission dialog only while the fragment is still attached to an
        // activity.
        if (getActivity() != null) {
            VideoChatPermissionManager.displayVideoPermissionBlockedDialog(getActivity());
        }
    }
}
