/*
 * Shows visitors as a paginated grid backed by a VisitorsWarehouse, which is fetched lazily from
 * the application. The adapter is also created lazily, over that warehouse's ad board. After each
 * load or refresh, the trash menu item is enabled or disabled by whether any items exist. Tapping
 * it opens a confirmation dialog, and confirming tells the warehouse to clear visitors. Each grid
 * cell opens the visitor's profile with a shared-element animation, or for hidden visitors shows a
 * server-supplied dialog. An empty list offers a button that opens the add-photo dialog.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.content.res.Resources;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.core.dialog.DialogGeneralMessages;
import chat.meet.date.me.pojos.VisitorItem;
import chat.meet.date.me.profile.AddPhotoDialog;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.utils.ServerJSONDialogUtils;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.warehouse.VisitorsWarehouse;
import pelmelin.core.warehouse.base.Warehouse;

public class VisitorsFragment extends DateMeRecyclerViewPaginatedFragment implements DialogGeneralMessages.OnGeneralDialogResult {


    /**
     * Created on the first getAdapter call and reused afterwards; its total item count drives the
     * trash item state.
     */
    private VisitorsAdapter mAdapter;
    private VisitorsWarehouse<VisitorItem> mWarehouse;

    /**
     * Assigned only when the options menu is created; null before that, which setMenuItemState
     * checks.
     */
    private MenuItem mClearNotificationsMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu runs and the trash item is inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.visitors, menu);
        // action_cancel is the trash item that setMenuItemState toggles and onOptionsItemSelected
        // handles.
        mClearNotificationsMenuItem = menu.findItem(R.id.action_cancel);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Other items go to the superclass. The trash item is always consumed, but with zero items
        // no dialog is shown.
        if (itemId != R.id.action_cancel) {
            return super.onOptionsItemSelected(item);
        } else {
            if (mAdapter.getTotalItemCount() > 0) {
                deleteVisitors();
            }
            return true;
        }
    }

    @Override
    public void onMoreDataLoaded(Warehouse warehouse) {
        // Both loading callbacks re-evaluate the trash item so it matches the item count after
        // each page load or refresh.
        super.onMoreDataLoaded(warehouse);
        setMenuItemState();
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        super.onDataRefreshed(warehouse);
        setMenuItemState();
    }

    /**
     * Returns early before the menu exists. Example: a refresh leaving 0 items switches to the
     * disabled trash icon and disables the item; with 5 items the normal icon comes back and taps
     * work again.
     */
    private void setMenuItemState() {
        if (mClearNotificationsMenuItem == null) {
            return;
        }
        if (mAdapter.getTotalItemCount() == 0) {
            mClearNotificationsMenuItem.setIcon(R.drawable.trash_can_disabled);
            mClearNotificationsMenuItem.setEnabled(false);
        } else {
            mClearNotificationsMenuItem.setIcon(R.drawable.trash_can);
            mClearNotificationsMenuItem.setEnabled(true);
        }
    }

    private void deleteVisitors() {
        try {
            Resources res = getResources();
            String title = res.getString(R.string.delete_visitors);
            String text = res.getString(R.string.delete_visitors_confirmation);
            String btn1 = res.getString(R.string.delete_uppercase);
            String btn2 = res.getString(R.string.cancel_uppercase);
            DialogGeneralMessages dialogFragment = DialogGeneralMessages.newInstance(title, text, btn1, btn2);
            // Registering this fragment as listener routes the button press to
            // generalDialogResult.
            dialogFragment.setListener(this);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "delete_comment");
        } catch (IllegalStateException e) {
            // the dialog cannot be shown once the fragment state is saved
        }
    }

    @Override
    public void generalDialogResult(String tag, boolean hasPressedConfirm) {
        // Only a confirm press clears the visitors in the warehouse; a cancel press does nothing.
        if (hasPressedConfirm) {
            getWarehouse().clearVisitors();
        }
    }

    /**
     * These three values and onEmptyButtonClick define what the base class shows when the list has
     * no items.
     */
    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_friends;
    }
    @Override
    protected int getEmptyTextId() {
        return R.string.visitors_empty_page;
    }
    @Override
    protected int getEmptyButtonTextId() {
        return R.string.upload_photo;
    }
    @Override
    protected void onEmptyButtonClick() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // An AddPhotoDialog already shown under the same tag is removed in the same transaction
        // that shows the new one, so repeated taps leave a single dialog; the back stack entry
        // lets back undo it.
        Fragment prev = getChildFragmentManager()
                .findFragmentByTag("AddPhotoDialog");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        AddPhotoDialog.newInstance().show(ft, "AddPhotoDialog");
    }

    @Override
    public boolean needShadow() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vl_recycler_view_with_static_ad_board;
    }

    @Override
    protected boolean fixCardViewPadding() {
        return true;
    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Built once over the warehouse's ad board; later calls return the same instance so loaded
        // items are kept.
        if (mAdapter == null) {
            mAdapter = new VisitorsAdapter(getWarehouse().getAdBoard());
        }
        return mAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // The column count comes from a resource, so it can vary by configuration.
        // GridLayoutManager extends LinearLayoutManager, which is why it fits the return type.
        int columns = getResources().getInteger(R.integer.grid_column_count);
        return new GridLayoutManager(getActivity(), columns);
    }

    public class VisitorsAdapter extends VLRecyclerViewPaginatedAdapter<VisitorItem> {

        public VisitorsAdapter(ListAdBoard<VisitorItem> ad) {
            super(VisitorsFragment.this.getActivity(), ad);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(VisitorsFragment.this.getActivity()).inflate(R.layout.item_grid_user_profile, viewGroup, false);
            return new VisitorsHolder(v);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final VisitorsFragment.VisitorsAdapter.VisitorsHolder visitorsHolder = (VisitorsFragment.VisitorsAdapter.VisitorsHolder) viewHolder;
            // The cast holds because onCreateItemViewHolder only creates VisitorsHolder instances.
            final VisitorItem userInfo = (VisitorItem) getItem(position);

            // The listener is reset on every bind so it captures this position's VisitorItem; a
            // recycled cell never opens the previous visitor.
            visitorsHolder.onClickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hidden visitors open no profile. The warehouse's hidden-dialog JSON gets
                    // this visitor's username and small photo filled in, and the result is shown
                    // as a dialog.
                    if (userInfo.isHidden()) {
                        JSONObject json = VisitorsFragment.this.getWarehouse().getHiddenDialogJSON();
                        ServerJSONDialogUtils.show(VisitorsFragment.this.getActivity(),
                                ServerJSONDialogUtils.replaceParameters(json, userInfo.getUsername(), userInfo.getSmallPhoto()));
                    } else {

                        // The animation carries the cell's current photo drawable and username
                        // color and size. The two Pairs name the shared views "profile_photo" and
                        // "username" for the transition into ProfileActivity.
                        ProfileActivityAnimation animation = new ProfileActivityAnimation(3);
                        // The photo is passed only once it has loaded as a BitmapDrawable.
                        animation.setProfilePhoto(visitorsHolder.userPhoto.getDrawable());
                        animation.setUsernameTypeface(Typeface.NORMAL);
                        animation.setUsernameTextColor(visitorsHolder.username.getCurrentTextColor());
                        animation.setUsernameTextSize(visitorsHolder.username.getTextSize());
                        ProfileActivity.startActivity(VisitorsFragment.this.getActivity(), userInfo.getUsername(), userInfo.getId(), animation, null,
                                Pair.create((View) visitorsHolder.userPhoto, "profile_photo"),
                                Pair.create((View) visitorsHolder.username, "username"));
                    }
                }
            });

            visitorsHolder.username.setText(userInfo.getUsername());
            // The dot is cleared explicitly when the visitor is offline, since a recycled cell may
            // still show one from an earlier item.
            if (userInfo.isOnline())
                visitorsHolder.username.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online_dot, 0, 0, 0);
            else
                visitorsHolder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            visitorsHolder.counterText.setText(String.valueOf(userInfo.getVisitCount()));
            visitorsHolder.counterText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visitor_number_icon, 0);
            // NetworkImageView shows this avatar until the URL set below has loaded.
            visitorsHolder.userPhoto.setDefaultImageResId(R.drawable.user_avatar);
            // Each flag sets visibility both ways for the same recycling reason as the online dot.
            if (userInfo.isNew()) {
                visitorsHolder.badgeIcon.setVisibility(View.VISIBLE);
            } else {
                visitorsHolder.badgeIcon.setVisibility(View.GONE);
            }
            if (userInfo.isVerified()) {
                visitorsHolder.mIvVerificationIcon.setVisibility(View.VISIBLE);
            } else {
                visitorsHolder.mIvVerificationIcon.setVisibility(View.GONE);
            }
            if (userInfo.isSubscribed()) {
                visitorsHolder.mIvVipIcon.setVisibility(View.VISIBLE);
            } else {
                visitorsHolder.mIvVipIcon.setVisibility(View.GONE);
            }
            if (userInfo.isHidden()) {
                visitorsHolder.mIvPhotoOverlay.setVisibility(View.VISIBLE);
            } else {
                visitorsHolder.mIvPhotoOverlay.setVisibility(View.GONE);
            }
            // The image request starts last, after all text and icons for this item are set.
            visitorsHolder.userPhoto.setImageUrl(userInfo.getSmallPhoto(), DateMeApplication.getInstance().getImageLoader());
        }

        @Override
        public int getLayoutManagerType() {
            return 1;
        }

        /**
         * Binds its views in the constructor; the fields are not private so the binding class can
         * assign them.
         */
        public class VisitorsHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_profile_photo) NetworkImageView userPhoto;
            @BindView(R.id.tv_text1) TextView username;
            @BindView(R.id.tv_text2) TextView counterText;
            @BindView(R.id.container_grid_user_profile) FrameLayout onClickHolder;
            @BindView(R.id.iv_badge_icon) ImageView badgeIcon;
            @BindView(R.id.iv_verification_icon) ImageView mIvVerificationIcon;
            @BindView(R.id.iv_vip_icon) ImageView mIvVipIcon;
            @BindView(R.id.iv_photo_overlay) ImageView mIvPhotoOverlay;


            public VisitorsHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }


    /**
     * Takes no arguments; all data comes from the warehouse.
     */
    public static Fragment newInstance() {
        return new VisitorsFragment();
    }

    @Override
    public VisitorsWarehouse<VisitorItem> getWarehouse() {
        // Fetched once, so getAdapter, the cell click handler and generalDialogResult share the
        // same warehouse.
        if (mWarehouse == null) {
            mWarehouse = DateMeApplication.getInstance().getVisitorsWarehouseFactory().getInstance();
        }
        return mWarehouse;
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.SCREEN_VISITORS;
    }
}
