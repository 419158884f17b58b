/*
 * Shows a bottom-anchored dialog listing online users from a shared warehouse, where the user can
 * open a profile or start a video call from each row. showDialog opens it only while no instance
 * is marked visible, and onDismiss clears that mark. The warehouse is fetched lazily and supplies
 * both the adapter's ad board and the list data. Binding the loading row asks the warehouse to
 * refresh, and onDataRefreshed redraws the list. A call tap either calls at once when video
 * permission is held, or stores the target user id in the warehouse and runs the permission flow,
 * whose callbacks read that id and then dismiss the dialog.
 */
package chat.meet.date.me.videochat.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeDialogBuilder;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.OnlineIconUtils;
import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoChatPermissionManager;
import chat.meet.date.me.videochat.pojos.OnlineUserItem;
import chat.meet.date.me.videochat.warehouses.VideoChatOnlineUsersWarehouse;

import com.android.volley.view.CircularNetworkImageView;

import tr.com.pelmelin.support.app.utils.DimenUtils;
import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLCoreWarehouseDialogFragment;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.warehouse.base.Warehouse;

public class VideoChatOnlineUsersDialog extends VLCoreWarehouseDialogFragment implements PermissionManager.PermissionListener,
        VLRecyclerViewPaginatedAdapter.OnLoadingBindListener {

    private final static String TAG = "VLCoreFragment";
    /**
     * Static, so every instance shares it: it stops a second dialog from opening while one is up,
     * until onDismiss resets it.
     */
    private static boolean mIsVisible = false;
    private RecyclerView mOnlineUsersRv;
    private VideoChatOnlineUsersWarehouse mWarehouse;
    private OnlineUsersAdapter mAdapter;

    public static void showDialog(FragmentManager fm) {
        if (!mIsVisible) {
            mIsVisible = true;
            Bundle args = new Bundle();
            VideoChatOnlineUsersDialog dialog = new VideoChatOnlineUsersDialog();
            // The seen event is sent once for each dialog opened here, before show is called.
            VideoChatHelper.sendServerEvent(VideoChatServerEvent.ONLINE_USERS_LIST_SEEN, null, null, null, null);
            dialog.setArguments(args);
            dialog.show(fm, "com.waplog.VideoChatOnlineUsersDialog");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets the next showDialog call open a new dialog.
        mIsVisible = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_video_chat_online_users, container, false);

        if (view != null) {
            mOnlineUsersRv = view.findViewById(R.id.rv_user_list);
            // mAdapter was already built in onCreate, which runs before onCreateView, so the list
            // never gets a null adapter here.
            mOnlineUsersRv.setAdapter(mAdapter);
            mOnlineUsersRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            DividerItemDecoration divider = new DividerItemDecoration(mOnlineUsersRv.getContext(), DividerItemDecoration.VERTICAL);
            // The divider drawable replaces the default divider drawn between rows.
            divider.setDrawable(getContext().getResources().getDrawable(R.drawable.video_chat_divider));
            mOnlineUsersRv.addItemDecoration(divider);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new OnlineUsersAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        // Size is recomputed on every resume from the current display: screen height minus 193dp
        // and screen width minus 40dp. For example, a 1080x2000 px screen at density 2 gives a
        // 1000x1614 px window.
        int height = getContext().getResources().getDisplayMetrics().heightPixels - DimenUtils.dpToPx(getContext(), 193);
        int width = getContext().getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(getContext(), 40);
        // With no window, the resize and animation are skipped and the dialog keeps its default
        // size.
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.background_online_users);

            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.DialogBottomTransition;
            windowParams.width = width;
            windowParams.height = height;
            // Pins the window to the bottom edge, centred across, to match the bottom transition
            // animation.
            windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public VideoChatOnlineUsersWarehouse getWarehouse() {
        // Created on first use and cached; the adapter constructor calls this during onCreate, so
        // that is normally the first call.
        if (mWarehouse == null) {
            mWarehouse = DateMeApplication.getInstance().getVideoChatOnlineUsersWarehouseFactory().getInstance();
        }
        return mWarehouse;
    }

    /**
     * Returns true when the fragment has no activity, is being removed or is detached; the
     * exception is created and caught locally, so this never throws. The result is passed to
     * startVideoPermissionFlow.
     */
    public boolean isUnavailable() {
        boolean res = getActivity() == null || isRemoving() || isDetached();

        if (res) {
            try {
                throw new Exception("Fragment is unavailable on async callback");
            } catch (Exception e) {
            }
        }

        return res;
    }

    @Override
    public void onPermissionGranted() {
        // Permission is checked again before calling; the target id comes from the warehouse,
        // where the call button stored it before the flow started.
        if (VideoChatPermissionManager.hasVideoPermission(getContext())) {
            VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_PROFILE_CALL_CLICK, null, null, null, null);
            VideoChatHelper.initiateCall(getView(), getContext(), getWarehouse().getUserId(), getFragmentManager());
        }
        // Dismisses whether or not the call started.
        dismiss();
    }

    @Override
    public void onPermissionDenied() {
        dismiss();
    }

    @Override
    public void onPermissionBlocked() {
        // Opens a separate dialog offering the app settings screen; its cancel button and cancel
        // listener do nothing.
        new DateMeDialogBuilder(getActivity())
                .setTitle(R.string.allow_permission)
                .setMessage(R.string.permission_blocked_video_chat)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This fragment dismisses itself right after showing the dialog, so by the
                        // time of the tap it may have no activity.
                        if (getActivity() != null) {
                            ContextUtils.openAppSettings(getActivity());
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
        dismiss();
    }

    @Override
    public void onLoadingViewBind() {
        // Loading-row listener callback: each bind asks the warehouse to refresh its data.
        getWarehouse().refreshData();
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        super.onDataRefreshed(warehouse);
        // Redraws every row whenever the warehouse reports new data.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Row adapter for OnlineUserItem, constructed with the warehouse's ad board; as an inner class
     * it uses the dialog's warehouse, context and activity.
     */
    public class OnlineUsersAdapter extends VLRecyclerViewAdapter<OnlineUserItem> {

        public OnlineUsersAdapter() {
            super(getWarehouse().getAdBoard());
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.d(TAG, "onBindItemViewHolder: ");
            final OnlineUsersItemViewHolder itemHolder = (OnlineUsersItemViewHolder) holder;
            final OnlineUserItem onlineUserItem = getItem(position);

            // The verified badge follows the item, while the VIP badge is hidden on every row.
            itemHolder.verifyBadge.setVisibility(onlineUserItem.isVerified() ? View.VISIBLE : View.GONE);
            itemHolder.vipBadge.setVisibility(View.GONE);
            itemHolder.userName.setText(getString(R.string.name_age, onlineUserItem.getDisplayName(), onlineUserItem.getAge()));
            itemHolder.location.setText(onlineUserItem.getLocation());
            itemHolder.titleImage.setImageUrl(onlineUserItem.getPhotoUrl(), VLCoreApplication.getInstance().getImageLoader());

            // Listeners are set on every bind and replace those of the row's previous item, so a
            // recycled row always acts on its current item.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.ONLINE_USERS_LIST_ITEM_CLICK, onlineUserItem.getUserId(), null, null, null);

                    // The activity is checked because a tap can arrive after the fragment is
                    // detached.
                    if (getActivity() != null) {
                        ProfileActivity.startActivity(getActivity(), onlineUserItem.getUserName(), onlineUserItem.getUserId());
                    }
                }
            });

            OnlineIconUtils.showOnlineIconWithBorder(itemHolder.onlineIcon, onlineUserItem.getOnlineIcon(), onlineUserItem.getOnlineIconColor());

            itemHolder.videocallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoChatHelper.sendServerEvent(VideoChatServerEvent.ONLINE_USERS_LIST_CALL_CLICK, onlineUserItem.getUserId(), null, null, null);

                    // With permission already held, the call starts at once with the item's id.
                    // Otherwise the id is stored in the warehouse first, because
                    // onPermissionGranted reads it from there once the flow ends.
                    if (VideoChatPermissionManager.hasVideoPermission(getContext())) {
                        VideoChatHelper.sendServerEvent(VideoChatServerEvent.VIDEO_CHAT_PROFILE_CALL_CLICK, null, null, null, null);
                        VideoChatHelper.initiateCall(getView(), getContext(), Integer.valueOf(onlineUserItem.getUserId()), getFragmentManager());
                    } else {
                        VideoChatOnlineUsersDialog.this.getWarehouse().setUserId(Integer.valueOf(onlineUserItem.getUserId()));
                        VideoChatPermissionManager.startVideoPermissionFlow(getActivity(), isUnavailable(), VideoChatOnlineUsersDialog.this);
                    }
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout; viewType is not read.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_video_chat_online_user, parent, false);
            return new OnlineUsersItemViewHolder(itemView);
        }

    }

    /**
     * Looks up each row's views once when the row is created, so binds don't search the layout
     * again.
     */
    class OnlineUsersItemViewHolder extends RecyclerView.ViewHolder {

        private CircularNetworkImageView titleImage;
        private ImageView vipBadge;
        private ImageView verifyBadge;
        private TextView userName;
        private TextView location;
        private ImageView videocallButton;
        private ImageView onlineIcon;

        OnlineUsersItemViewHolder(View itemView) {
            super(itemView);

            titleImage = itemView.findViewById(R.id.cniv_profile_photo);
            userName = itemView.findViewById(R.id.tv_display_name_age);
            location = itemView.findViewById(R.id.tv_description);
            vipBadge = itemView.findViewById(R.id.iv_vip_badge);
            verifyBadge = itemView.findViewById(R.id.iv_verify_badge);
            videocallButton = itemView.findViewById(R.id.fab_video_call);
            onlineIcon = itemView.findViewById(R.id.online_icon);
        }
    }
}
