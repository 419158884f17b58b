/*
 * Lists incoming friend requests in a paginated vertical recycler fed by a friend-requests
 * warehouse and its ad board. Each row shows the sender's photo and name, a "gender, age,
 * location" line and an online marker. A right panel holds accept, decline, progress and
 * confirmation views, switched by the item's state. Accept and decline go straight to the
 * warehouse with the row's current item, and tapping the row opens the sender's profile with the
 * photo and name as shared elements. The activity must implement NavigationDrawerCallbacks, which
 * the empty-page button uses.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.pojos.FriendRequestItem;
import chat.meet.date.me.profile.ProfileActivity;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.util.StringUtils;
import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.warehouse.FriendRequestsWarehouse;

public class FriendRequestsFragment extends DateMeRecyclerViewPaginatedFragment {

    private FriendRequestsAdapter mFriendsRequestsAdapter;

    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;

    private FriendRequestsWarehouse<FriendRequestItem> mWarehouse;

    public static FriendRequestsFragment newInstance()
    {
        FriendRequestsFragment fragment = new FriendRequestsFragment();
        // An empty bundle is still attached so that the fragment's arguments are not null.
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Attachment fails with a ClassCastException naming the activity unless it implements
            // the callbacks; the listener then stays non-null until onDetach.
            mNavigationDrawerListener = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
        } catch (Exception ex) {
            throw new ClassCastException(
                    activity.toString() + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mNavigationDrawerListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().setTitle(R.string.friend_requests);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onEmptyButtonClick() {
        // Asks the activity to navigate to drawer item index 3.
        mNavigationDrawerListener.onNavigationDrawerItemNavigated(3);

    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Built once, on the ad board of the same warehouse that handles accept and decline.
        if (mFriendsRequestsAdapter == null) {
            mFriendsRequestsAdapter = new FriendRequestsAdapter(getWarehouse().getAdBoard());
        }

        return mFriendsRequestsAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    }

    @Override
    public FriendRequestsWarehouse<FriendRequestItem> getWarehouse() {
        // Cached on first use; unlike the likes list in favorites, this factory call takes no user
        // id.
        if(mWarehouse == null) {
            mWarehouse = DateMeApplication.getInstance().
                    getFriendRequestsWarehouseFactory().getInstance();
        }
        return mWarehouse;
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.meet_new_friends;
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_friends;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.friend_requests_empty_page;
    }

    public class FriendRequestsAdapter extends
            VLRecyclerViewPaginatedAdapter<FriendRequestItem> {

        public FriendRequestsAdapter(ListAdBoard<FriendRequestItem> adBoard) {
            super(FriendRequestsFragment.this.getActivity(), adBoard);
        }


        @Override
        protected FriendRequestsAdapter.FriendRequestsViewHolder onCreateItemViewHolder(
                ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FriendRequestsFragment.this.getActivity()).
                    inflate(R.layout.item_user_action, parent, false);

            FriendRequestsViewHolder viewHolder = new FriendRequestsAdapter.FriendRequestsViewHolder(view);

            return viewHolder;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder inHolder, int position) {
            FriendRequestsViewHolder holder = (FriendRequestsViewHolder)inHolder;

            FriendRequestItem item = getItem(position);

            // Stored first so that the accept, decline and profile clicks of a recycled holder act
            // on the item now shown, not the one from its earlier position.
            holder.bindItem(item);

            holder.mIvProfilePhoto.setImageUrl(item.getPhotoUrl(),
                    DateMeApplication.getInstance().getImageLoader());
            holder.mTvTitle.setText(item.getDisplayName());

            // Gender "0" shows the male string; any other value shows the female one.
            String gender = (item.getGender().equals("0") ? getString(R.string.male) : getString(R.string.female));
            // Example: gender "0" and age 25 give the male string, then ", 25, ", then the
            // location as returned by capitalizeFirstLetters.
            holder.mTvSubtitle.setText(gender + ", " + item.getAge() + ", " +
                StringUtils.capitalizeFirstLetters(item.getLocation()));

            // Both branches set visibility because holders are reused and would otherwise keep the
            // last row's marker.
            if (item.isOnline()) {
                holder.mIvOnline.setVisibility(View.VISIBLE);
            }
            else {
                holder.mIvOnline.setVisibility(View.GONE);
            }

            // Set on every bind for the same reuse reason. A state outside 0 to 2 changes nothing
            // and leaves the panel as the previous row had it.
            holder.setState(item.getState());
        }

        public class FriendRequestsViewHolder extends RecyclerView.ViewHolder {

            /**
             * These fields are package-private because the binding class assigns and clears them
             * directly.
             */
            @BindView(R.id.iv_profile_photo)
            NetworkRoundedImageView mIvProfilePhoto;
            @BindView(R.id.tv_title)
            TextView mTvTitle;
            @BindView(R.id.tv_subtitle)
            TextView mTvSubtitle;
            @BindView(R.id.fl_right_panel)
            FrameLayout mFlRightPanel;
            @BindView(R.id.iv_online)
            ImageView mIvOnline;

            /**
             * Not bound by annotation; the constructor finds them in the panel layout it inflates
             * into mFlRightPanel.
             */
            ImageView mIvAccept;
            ImageView mIvDecline;
            ProgressBar mProgressBar;
            ImageView mConfirmation;

            /**
             * The item from the latest bind, read when accept, decline or the row itself is
             * clicked.
             */
            private FriendRequestItem mBindItem;

            public FriendRequestsViewHolder(View itemView) {
                super(itemView);

                // Must run first: it fills mFlRightPanel, and the panel is inflated into that view
                // next.
                ButterKnife.bind(this, itemView);

                // With attachToRoot set, inflate adds the panel to mFlRightPanel and returns
                // mFlRightPanel itself, so the lookups below search inside it.
                View v = LayoutInflater.from(FriendRequestsFragment.this.getActivity()).
                        inflate(R.layout.panel_contact_request, mFlRightPanel, true);

                mIvAccept = (ImageView)v.findViewById(R.id.iv_accept);
                mIvDecline = (ImageView)v.findViewById(R.id.iv_decline);
                mProgressBar = (ProgressBar)v.findViewById(R.id.pb_friend_request);
                mConfirmation = (ImageView)v.findViewById(R.id.iv_confirmation);

                mIvAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads mBindItem at click time, so the call goes out for the row as it is
                        // currently bound.
                        getWarehouse().acceptFriendRequest(mBindItem, true);
                    }
                });

                mIvDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWarehouse().declineFriendRequest(mBindItem, true);
                    }
                });
            }

            // 0: awaiting an answer, 1: request in progress, 2: accepted
            public void setState(int state) {
                // Each handled state shows either the accept and decline pair, the progress bar or
                // the confirmation, and hides the rest.
                switch (state) {
                    case 0:
                        mIvAccept.setVisibility(View.VISIBLE);
                        mIvDecline.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                        mConfirmation.setVisibility(View.GONE);
                        break;
                    case 1:
                        mIvAccept.setVisibility(View.GONE);
                        mIvDecline.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mConfirmation.setVisibility(View.GONE);
                        break;
                    case 2:
                        mIvAccept.setVisibility(View.GONE);
                        mIvDecline.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mConfirmation.setVisibility(View.VISIBLE);
                        break;
                }
            }

            public void bindItem(FriendRequestItem item) {
                mBindItem = item;
            }

            @OnClick({R.id.self})
            public void displayProfile(View view) {
                // Collects the title's size, style and color and the photo's current drawable, so
                // that ProfileActivity gets the row's appearance.
                ProfileActivityAnimation profileActivityAnimation = new ProfileActivityAnimation(3);
                // The photo is passed only once it has loaded as a BitmapDrawable.
                profileActivityAnimation.setProfilePhoto(mIvProfilePhoto.getDrawable());
                profileActivityAnimation.setUsernameTextSize(mTvTitle.getTextSize());
                Typeface typeface = mTvTitle.getTypeface();
                // A TextView with no typeface reports null, and NORMAL is then used as its style.
                if (typeface == null) {
                    profileActivityAnimation.setUsernameTypeface(Typeface.NORMAL);
                } else {
                    profileActivityAnimation.setUsernameTypeface(typeface.getStyle());
                }
                profileActivityAnimation.setUsernameTextColor(mTvTitle.getCurrentTextColor());

                // The two pairs tie the photo and title views to the names "profile_photo" and
                // "username" for the shared-element transition into the profile.
                ProfileActivity.startActivity(FriendRequestsFragment.this.getActivity(),
                        mBindItem.getUsername(), mBindItem.getUserId(), profileActivityAnimation, null,
                        Pair.create((View) mIvProfilePhoto, "profile_photo"),
                        Pair.create((View) mTvTitle, "username"));
            }

        }


    }

}
