/*
 * Shows a paginated grid of users drawn from a MeetNewFriendsWarehouse. The grid can have a header
 * that holds a horizontal list of premium users, the owner's photo and a link to the subscription
 * screen. A separate ProfileWarehouse supplies the owner's profile: onStart registers a reference,
 * onResume registers a listener and either redraws the header or starts loading, and onPause and
 * onDestroy undo these steps. The filter menu item and the empty-state button both open the filter
 * screen, and an OK result reloads the list. A pulsing animation loops on the video chat button
 * for as long as mBgCallButton still points to the same view.
 */
package chat.meet.date.me.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.core.utils.DatemeAnimationUtils;
import chat.meet.date.me.iab.subscription.SubscriptionBeOnTopActivity;
import chat.meet.date.me.meetnewfriends.MeetNewFriendsFilterActivity;
import chat.meet.date.me.photogallery.MiniProfileActivity;
import chat.meet.date.me.pojos.MiniProfileUser;
import chat.meet.date.me.pojos.UserProfile;
import chat.meet.date.me.utils.LocationLifeCycleObserver;

import com.android.volley.toolbox.NetworkImageView;

import tr.com.pelmelin.support.location.LocationManagerProxy;
import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.recyclerview.VLRecyclerViewAdapter;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.util.ServerConfiguredSwitch;
import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.warehouse.MeetNewFriendsWarehouse;
import pelmelin.core.warehouse.OwnerProfileWarehouseListener;
import pelmelin.core.warehouse.ProfileWarehouse;
import pelmelin.core.warehouse.base.Warehouse;

public class MeetNewFriendsFragment extends DateMeRecyclerViewPaginatedFragment implements OwnerProfileWarehouseListener {

    /**
     * Shared by both filter launches and checked in onActivityResult, so only that screen's result
     * triggers a reload.
     */
    private static final int REQUEST_CODE_FILTER_ACTIVITY = 101;
    private boolean mIsNearby = false;
    private MeetNewFriendsAdapter mMeetNewFriendsAdapter;
    private PremiumUsersAdapter mPremiumUserAdapter;
    private MeetNewFriendsWarehouse<MiniProfileUser> mWarehouse;
    private ProfileWarehouse<UserProfile> mProfileWarehouse;
    /**
     * Set from the host activity in onAttach and cleared in onDetach; the video chat click checks
     * it for null.
     */
    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;
    /**
     * Target of the pulse animation; each step of the loop compares its captured view with this
     * field to decide whether to continue.
     */
    private View mBgCallButton;
    /**
     * Root view kept so onDataRefreshed can show or hide the video chat button after each refresh.
     */
    private View view;
    private SessionSharedPreferencesManager sessionSharedPreferencesManager;
    private LocationManagerProxy mLocationManager;
    private LocationLifeCycleObserver locationLifeCycleObserver;

    public MeetNewFriendsFragment() {
    }

    public static MeetNewFriendsFragment newInstance() {
        MeetNewFriendsFragment fragment = new MeetNewFriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The location proxy is created before the observer that wraps it;
        // onLocationSettingsResult later forwards results to the same proxy.
        mLocationManager = new LocationManagerProxy(getContext());
        locationLifeCycleObserver = new LocationLifeCycleObserver(mLocationManager,getActivity(),PermissionManager.getInstance());
        getLifecycle().addObserver(locationLifeCycleObserver);
        // Without this, onCreateOptionsMenu would not be called and the filter item would not
        // appear.
        setHasOptionsMenu(true);
        sessionSharedPreferencesManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        super.onViewCreated(view, savedInstanceState);
        mBgCallButton = view.findViewById(R.id.v_bg_call_button);
        view.findViewById(R.id.iv_faf_videochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNavigationDrawerListener != null) {
                    // navigation drawer item index of the video chat screen
                    mNavigationDrawerListener.onNavigationDrawerItemNavigated(2);
                }
            }
        });
        // Every new view starts its own pulse loop bound to the new button; a loop started for an
        // earlier view stops because its captured button no longer matches the field.
        animateCallBackground();
    }

    @Override
    public void onDestroyView() {
        // The pulse chain stops once its button is no longer the current one.
        mBgCallButton = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        getProfileWarehouse().registerReference(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreateHeaderViewHolder, so the warehouse stops
        // updating this fragment's premium adapter.
        getWarehouse().unregisterPremiumAdapter(mPremiumUserAdapter);
        super.onDestroy();
        getProfileWarehouse().unregisterReference(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the profile is already loaded, the header is redrawn at once. Otherwise the warehouse
        // is initialized, and its later refresh comes through onDataRefreshed, which sends this
        // warehouse to onProfileEdited.
        ProfileWarehouse<UserProfile> warehouse = getProfileWarehouse();
        warehouse.registerListener(this);
        if (warehouse.isInitialized()) {
            onProfileEdited();
        } else {
            warehouse.initialize();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here means profile callbacks reach the fragment only while it is
        // resumed.
        getProfileWarehouse().unregisterListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_meet_new_friends, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.filter:
                startActivityForResult(new Intent(getActivity(), MeetNewFriendsFilterActivity.class), REQUEST_CODE_FILTER_ACTIVITY);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onEmptyButtonClick() {
        startActivityForResult(new Intent(getActivity(), MeetNewFriendsFilterActivity.class), REQUEST_CODE_FILTER_ACTIVITY);
    }

    @Override
    public MeetNewFriendsWarehouse<MiniProfileUser> getWarehouse() {
        // Fetched from the application's factory on first use and cached; getAdapter and the
        // premium adapter both depend on this instance.
        if (mWarehouse == null) {
            mWarehouse = DateMeApplication.getInstance().getMeetNewFriendsWarehouseFactory().getInstance();
        }
        return mWarehouse;
    }

    private ProfileWarehouse<UserProfile> getProfileWarehouse() {
        if (mProfileWarehouse == null) {
            mProfileWarehouse = DateMeApplication.getInstance().getProfileWarehouseFactory().getInstance();
        }
        return mProfileWarehouse;
    }

    @Override
    protected MeetNewFriendsAdapter getAdapter() {
        // The adapter is built once on the warehouse's ad board. The header, and with it the
        // premium list, is turned on only for the GOOGLEPLAY market.
        if (mMeetNewFriendsAdapter == null) {
            mMeetNewFriendsAdapter = new MeetNewFriendsAdapter(getWarehouse().getAdBoard());
            if (PublishedMarketOptions.getPublishedMarket() == PublishedMarketOptions.PublishMarket.GOOGLEPLAY)
                mMeetNewFriendsAdapter.setHasHeader(true);
        }
        return mMeetNewFriendsAdapter;
    }

    private PremiumUsersAdapter getPremiumAdapter() {
        // A single instance is shared by the header's horizontal list, the warehouse registration
        // and the unregistration in onDestroy, so those three must always see the same object.
        if (mPremiumUserAdapter == null) {
            mPremiumUserAdapter = new PremiumUsersAdapter();
        }
        return mPremiumUserAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // The column count comes from resources, so it can vary by configuration.
        // GridLayoutManager meets the LinearLayoutManager return type because it extends it.
        int spanCount = getResources().getInteger(R.integer.grid_column_count);
        return new GridLayoutManager(getActivity(), spanCount);
    }

    @Override
    public void onProfileEdited() {
        // Uses the field directly and asks the adapter to rebind position 0;
        // onBindHeaderViewHolder is the code that reloads the owner's photo.
        mMeetNewFriendsAdapter.notifyChanged(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves the list as it is. An OK result shows the loading
        // screen first, so the old items are covered while refreshData runs.
        if (requestCode == REQUEST_CODE_FILTER_ACTIVITY && resultCode == Activity.RESULT_OK) {
            showLoadingScreen();
            getWarehouse().refreshData();
        }
    }

    void onLocationSettingsResult(int requestCode, int resultCode, Intent data) {
        // Passes a location settings result to the same proxy that the lifecycle observer was
        // given in onCreate.
        mLocationManager.onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mNavigationDrawerListener = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
        } catch (Exception e) {
            // Any failure of the cast is rethrown as a ClassCastException that names the activity,
            // so a host without the callbacks fails at attach time.
            throw new ClassCastException(activity.toString() + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNavigationDrawerListener = null;
    }

    @Override
    public void onDataRefreshed(Warehouse warehouse) {
        // Profile changes only redraw the header; every other warehouse goes to the base class's
        // refresh handling.
        if (warehouse == getProfileWarehouse()) {
            onProfileEdited();
        } else {
            super.onDataRefreshed(warehouse);
        }
        // After every refresh, the video chat button's visibility is reset from the server switch,
        // hiding it with GONE when the switch is off.
        if (view != null && view.findViewById(R.id.iv_faf_videochat) != null)
            view.findViewById(R.id.iv_faf_videochat).setVisibility(ServerConfiguredSwitch.isVideoChatEnabledFAF() ? View.VISIBLE : View.GONE);
    }

    public class PremiumUsersAdapter extends VLRecyclerViewAdapter<MiniProfileUser> {

        public PremiumUsersAdapter() {
            // The premium list reads its items from the warehouse's premium ad board, not from the
            // board the main grid uses.
            super(getWarehouse().getPremiumAdBoard());
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PremiumUserViewHolder premiumUserViewHolder = (PremiumUserViewHolder) holder;
            MiniProfileUser user = getItem(position);
            premiumUserViewHolder.mIvProfilePhoto.setImageUrl(user.getProfilePhotoUrl(), DateMeApplication.getInstance().getImageLoader());
            // Each flag sets both VISIBLE and GONE because holders are recycled; setting only one
            // state would leave the icon from a previous user.
            if (user.isOnline()) {
                premiumUserViewHolder.mIvOnlineDot.setVisibility(View.VISIBLE);
            } else {
                premiumUserViewHolder.mIvOnlineDot.setVisibility(View.GONE);
            }
            if (user.isVerified()) {
                premiumUserViewHolder.mIvVerificationIcon.setVisibility(View.VISIBLE);
            } else {
                premiumUserViewHolder.mIvVerificationIcon.setVisibility(View.GONE);
            }
            if (user.isSubscribed()) {
                premiumUserViewHolder.mIvVipIcon.setVisibility(View.VISIBLE);
            } else {
                premiumUserViewHolder.mIvVipIcon.setVisibility(View.GONE);
            }
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is passed unchanged, with true, and the photo view is
                    // passed along for the launch.
                    MiniProfileActivity.startActivity(getActivity(), position, true, premiumUserViewHolder.mIvProfilePhoto);
                }
            };
            premiumUserViewHolder.itemView.setOnClickListener(clickListener);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_premium_user, parent, false);
            return new PremiumUserViewHolder(view);
        }

        public class PremiumUserViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.iv_profile_photo)
            NetworkImageView mIvProfilePhoto;

            @BindView(R.id.iv_online_dot)
            ImageView mIvOnlineDot;

            @BindView(R.id.iv_verification_icon)
            ImageView mIvVerificationIcon;

            @BindView(R.id.iv_vip_icon)
            ImageView mIvVipIcon;

            public PremiumUserViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The avatar drawable is shown until the photo URL loads, or in its place when no
                // URL is set.
                mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
            }
        }
    }


    public class MeetNewFriendsAdapter extends VLRecyclerViewPaginatedAdapter<MiniProfileUser> {

        public MeetNewFriendsAdapter(ListAdBoard<MiniProfileUser> adBoard) {
            super(getActivity(), adBoard);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_grid_user_profile, parent, false);
            return new MeetNewFriendsHolder(itemView);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MiniProfileUser user = getItem(position);
            MeetNewFriendsHolder viewHolder = (MeetNewFriendsHolder) holder;

            viewHolder.mTvUsername.setText(user.getUsername());

            // The photo count is shown as text with the photo_number icon drawn on its right.
            viewHolder.mTvPhotoNumber.setText(String.valueOf(user.getPhotoCount()));
            viewHolder.mTvPhotoNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_number, 0);
            viewHolder.mIvProfilePhoto.setImageUrl(user.getProfilePhotoUrl(),
                    DateMeApplication.getInstance().getImageLoader());
            if (user.isOnline()) {
                // The online dot is the username's left drawable, and it is cleared for offline
                // users so a recycled holder does not keep it.
                viewHolder.mTvUsername.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online_dot, 0, 0, 0);
            } else {
                viewHolder.mTvUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (user.isVerified()) {
                viewHolder.mIvVerificationIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvVerificationIcon.setVisibility(View.GONE);
            }
            if (user.isSubscribed()) {
                viewHolder.mIvVipIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvVipIcon.setVisibility(View.GONE);
            }
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid position is translated by the ad board's strategy before it is
                    // passed; the premium list, by contrast, passes its position as is.
                    MiniProfileActivity.startActivity(getActivity(), getWarehouse().getAdBoard().getStrategy().getRawPosition(position), false, viewHolder.mIvProfilePhoto);
                }
            };
            viewHolder.mParent.setOnClickListener(clickListener);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderHolder mHeaderHolder = (HeaderHolder) holder;
            // Reads the owner's photo URL from the profile warehouse, so this relies on getUser()
            // returning a loaded profile.
            mHeaderHolder.mIvProfilePhoto.setImageUrl(getProfileWarehouse().getUser().getProfilePhotoUrl(), DateMeApplication.getInstance().getImageLoader());
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_premium_list, parent, false);
            HeaderHolder holder = new HeaderHolder(view);
            // Each new header holder attaches the shared premium adapter and registers it with the
            // warehouse again; onDestroy removes that registration.
            holder.mPremiumUserHorizontalListView.setAdapter(getPremiumAdapter());
            holder.mPremiumUserHorizontalListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            getWarehouse().registerPremiumAdapter(getPremiumAdapter());
            // The "add me here" area opens the subscription screen with a plain startActivity,
            // with no result expected.
            holder.mAddMeHere.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(),SubscriptionBeOnTopActivity.class);
                startActivity(intent);
            });
            holder.mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
            return holder;
        }

        @Override
        public int getLayoutManagerType() {
            return 1;
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            private RecyclerView mPremiumUserHorizontalListView;
            private NetworkRoundedImageView mIvProfilePhoto;
            private View mAddMeHere;

            public HeaderHolder(View view) {
                super(view);
                mPremiumUserHorizontalListView = (RecyclerView) view.findViewById(R.id.hl_premium_users);
                mIvProfilePhoto = (NetworkRoundedImageView) view.findViewById(R.id.iv_profile_photo);
                mAddMeHere = view.findViewById(R.id.rl_add_me_here);
            }
        }

        public class MeetNewFriendsHolder extends RecyclerView.ViewHolder {

            /**
             * The fields are filled when ButterKnife.bind runs in the constructor, so they are
             * non-null only after that call.
             */
            @BindView(R.id.container_grid_user_profile)
            View mParent;

            @BindView(R.id.iv_profile_photo)
            pelmelin.core.view.NetworkImageView mIvProfilePhoto;

            @BindView(R.id.tv_text1)
            TextView mTvUsername;

            @BindView(R.id.tv_text2)
            TextView mTvPhotoNumber;

            @BindView(R.id.iv_verification_icon)
            ImageView mIvVerificationIcon;

            @BindView(R.id.iv_vip_icon)
            ImageView mIvVipIcon;


            public MeetNewFriendsHolder(View root) {
                super(root);
                ButterKnife.bind(this, root);
                mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
            }
        }
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.change_criteria;
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_meet_new_friends;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.meet_new_friends_empty_page;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vl_recycler_view_fab_with_static_ad_board;
    }

    @Override
    protected boolean hasEmptyScreen() {
        return true;
    }


    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.SCREEN_MEET_NEW_FRIENDS;
    }

    @Override
    public boolean needShadow() {
        return true;
    }

    // Pulses the call button background: scale up, scale back, then repeat.
    private void animateCallBackground() {
        // The button is captured so each callback can tell whether the fragment still shows this
        // view. Once onDestroyView nulls the field, or a new view replaces it, the comparisons
        // fail and the loop ends.
        final View button = mBgCallButton;
        // The first half grows the button to 1.166 times its size over 500 ms; the second half
        // shrinks it back to 1 over another 500 ms.
        DatemeAnimationUtils.scaleView(button, 500, 1.166f, 1.166f, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Checked between the two halves too, so a destroyed view gets no second
                // animation.
                if (button != mBgCallButton) {
                    return;
                }
                DatemeAnimationUtils.scaleView(button, 500, 1f, 1f, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (button == mBgCallButton) {
                            // Calling the method again reads mBgCallButton anew, and it is the
                            // same view here, which continues the loop. A cancelled animation
                            // never reaches this point, because the cancel callbacks do nothing.
                            animateCallBackground();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
