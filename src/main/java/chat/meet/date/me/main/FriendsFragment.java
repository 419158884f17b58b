/*
 * Shows one user's friends in a paginated RecyclerView, backed by a FriendsWarehouse fetched
 * lazily from the application's factory for that username. A row tap opens the friend's profile
 * with a shared-element animation. When the fragment sits under a tab, a long press instead starts
 * a delete selection that the warehouse tracks. Count changes come back through
 * onDeletingFriendsNumberChanged, which swaps the trash and search menu items and forwards the
 * count to the host activity. Confirming the delete dialog asks the warehouse to delete the
 * selected friends.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.animation.ProfileActivityAnimation;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.core.dialog.DialogGeneralMessages;
import chat.meet.date.me.main.adapter.UserItemWithMessageAdapter;
import chat.meet.date.me.pojos.FriendItem;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.searchfriend.SearchFriendActivity;

import pelmelin.core.advertisement.board.ListAdBoard;
import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.warehouse.FriendsWarehouse;

public class FriendsFragment extends DateMeRecyclerViewPaginatedFragment
        implements DialogGeneralMessages.OnGeneralDialogResult, FriendsWarehouse.FriendsWarehouseListener {

    /**
     * Tag under which the delete confirmation dialog is shown in the child fragment manager;
     * generalDialogResult does not check it.
     */
    public static final String TAG_DELETE_FRIENDS_FRAGMENT = "DIALOG_DELETE_FRIENDS";

    private static final String PARAM_USERNAME = "username";
    /**
     * The key text differs from its use: it stores the underTab flag, which decides menu
     * inflation, whether rows can be selected for deletion and whether a shadow is drawn.
     */
    private static final String PARAM_UNDER_TAB = "has_options_menu";
    private String mUsername;
    private boolean mUnderTab;

    private FriendsWarehouse<FriendItem> mWarehouse;
    private UserItemWithMessageAdapter mFriendsAdapter;

    private OnFriendInteractionListener mListener;
    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;

    private MenuItem mTrashCanIcon;
    private MenuItem mSearchBar;

    /**
     * Both values go into the arguments bundle so onExtractArguments can read them back after the
     * fragment is recreated.
     */
    public static FriendsFragment newInstance(String username, boolean underTab) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();

        args.putString(PARAM_USERNAME, username);
        args.putBoolean(PARAM_UNDER_TAB, underTab);

        fragment.setArguments(args);

        return fragment;
    }

    public FriendsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to run at all; when not under a tab that method clears
        // the menu instead of inflating it.
        setHasOptionsMenu(true);
    }

    @Override
    protected void onExtractArguments(Bundle savedState) {
        super.onExtractArguments(savedState);

        // Reads getArguments() directly, so the fragment must have been created through
        // newInstance.
        mUsername = getArguments().getString(PARAM_USERNAME);
        mUnderTab = getArguments().getBoolean(PARAM_UNDER_TAB);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Required: onDeletingFriendsNumberChanged calls mListener with no null check, so a
            // host without this interface fails here at attach time rather than later.
            mListener = (OnFriendInteractionListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMessageInteractionListener");
        }

        try {
            // Optional: when absent, onEmptyButtonClick finishes the activity with a result intent
            // instead of navigating the drawer.
            mNavigationDrawerListener = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
        } catch (Exception e) {
            // Optional callback; the result intent is used instead
            Log.w(activity.toString(), activity.toString()
                    + " didn't implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both callbacks point at the activity, so they are dropped once the fragment is detached.
        mListener = null;
        mNavigationDrawerListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is only built on the first getAdapter call, so it may not exist yet on
        // resume.
        if (mFriendsAdapter != null)
            mFriendsAdapter.resetPendingChat();
    }

    @Override
    public void onStop() {
        super.onStop();

        mFriendsAdapter.cancelRequests();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only a tabbed fragment gets the title and menu; the two item references kept here are
        // what setDeletingMessage and onDeletingFriendsNumberChanged toggle later.
        if (mUnderTab) {
            getActivity().setTitle(R.string.friends);
            inflater.inflate(R.menu.menu_friends, menu);

            mTrashCanIcon = menu.findItem(R.id.action_delete_friend);
            mSearchBar = menu.findItem(R.id.search);
        } else {
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.action_delete_friend:
                // The plural message is chosen by the current selection count, so with 3 friends
                // selected the "3" form of delete_friends_confirmation is shown.
                DialogGeneralMessages dialog =
                        DialogGeneralMessages.newInstance(getActivity(), R.string.delete_friends,
                                R.plurals.delete_friends_confirmation,
                                getWarehouse().getDeletingFriendsSize(), R.string.delete_uppercase,
                                R.string.cancel_uppercase);
                dialog.setListener(this);
                // The listener set above routes the button result to generalDialogResult.
                dialog.show(getChildFragmentManager(), TAG_DELETE_FRIENDS_FRAGMENT);
                return true;
            case R.id.search:
                // Started on the activity, so the search result is delivered to the activity's
                // onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(
                        new Intent(getActivity(), SearchFriendActivity.class),
                        SearchFriendActivity.REQUEST_CODE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void performRefresh() {
        // The selection is cleared before reloading so no row stays marked for deletion across the
        // refresh.
        cancelSelections();
        super.performRefresh();
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.meet_new_friends;
    }

    @Override
    protected void onEmptyButtonClick() {
        if (mNavigationDrawerListener != null) {
            // The same value 3 is sent either to the drawer callback or, without one, as the
            // "callback" extra of the OK result when the activity is finished.
            mNavigationDrawerListener.onNavigationDrawerItemNavigated(3);
        } else {
            Intent data = new Intent();
            data.putExtra("callback", 3);

            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_friends;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.friends_empty_page;
    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Built once and bound to the warehouse's ad board, so getWarehouse, and therefore
        // mUsername, must already be available.
        if (mFriendsAdapter == null)
            mFriendsAdapter = new FriendAdapter(getWarehouse().getAdBoard());

        return mFriendsAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public FriendsWarehouse<FriendItem> getWarehouse() {
        // The factory is keyed by mUsername, so this must not run before onExtractArguments has
        // set it.
        if (mWarehouse == null)
            mWarehouse =
                    DateMeApplication.getInstance().getFriendWarehouseFactory()
                            .getInstance(mUsername);
        return mWarehouse;
    }

    protected void setDeletingMessage(FriendItem item, boolean remove) {
        // Menu items are swapped only while the selection is still empty, i.e. on the first mark:
        // remove=true shows the trash and hides search. Later counts are handled by
        // onDeletingFriendsNumberChanged.
        if (getWarehouse().getDeletingFriendsSize() == 0) {
            try {
                mTrashCanIcon.setVisible(remove);
                mSearchBar.setVisible(!remove);
            } catch (NullPointerException e) {
                // Menu items not created yet
            }
        }

        getWarehouse().setDeletingMessage(item, remove);
    }

    /**
     * Returns false when nothing is selected; otherwise cancels every mark in the warehouse and
     * returns true.
     */
    public boolean cancelSelections() {
        if (getWarehouse().getDeletingFriendsSize() == 0) {
            return false;
        }

        getWarehouse().cancelDeleting();
        return true;
    }

    @Override
    public void generalDialogResult(String tag, boolean ok) {
        // Cancel leaves the selection as it was.
        if (ok)
            getWarehouse().performDeletingFriends();
    }

    @Override
    public void onDeletingFriendsNumberChanged(int numberFriendsToDelete) {
        // The count goes to the host first; then the trash shows only for a count above zero and
        // search only at zero, so a count of 2 shows the trash and hides search.
        mListener.onDeletingFriendNumberChanged(numberFriendsToDelete);
        try {
            mTrashCanIcon.setVisible((numberFriendsToDelete > 0) ? true : false);
            mSearchBar.setVisible((numberFriendsToDelete == 0) ? true : false);
        } catch (NullPointerException e) {
            // Menu items not created yet
        }

    }

    @Override
    public boolean needShadow() {
        // The shadow is drawn only when the fragment is not under a tab.
        return !mUnderTab;
    }

    public interface OnFriendInteractionListener {
        public void onDeletingFriendNumberChanged(int deletingNumber);
    }

    public class FriendAdapter extends UserItemWithMessageAdapter<FriendItem> {

        public FriendAdapter(ListAdBoard<FriendItem> board) {
            super(getActivity(), board);
        }

        @Override
        protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int i) {
            super.onBindItemViewHolder(holder, i);

            // The item is taken from the ad board's strategy at the same position the base class
            // just bound.
            final FriendItem item =
                    (FriendItem) getWarehouse().getAdBoard().getStrategy().getItemAtPosition(i);

            // The cast assumes every item row is a FriendsViewHolder.
            FriendsViewHolder viewHolder = (FriendsViewHolder) holder;

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A profile opens only while no friend is selected; during a selection a tap
                    // toggles the row just like a long press.
                    if (getWarehouse().getDeletingFriendsSize() == 0) {
                        ProfileActivityAnimation animation = new ProfileActivityAnimation(3);
                        // The photo is passed only once it has loaded as a BitmapDrawable.
                        animation.setProfilePhoto(viewHolder.mSelf.mIvProfilePhoto.getDrawable());
                        animation.setUsernameTextColor(
                                viewHolder.mSelf.mTvTitle.getCurrentTextColor());
                        Typeface tf = viewHolder.mSelf.mTvTitle.getTypeface();
                        // A view without a typeface is treated as the NORMAL style.
                        if (tf == null)
                            animation.setUsernameTypeface(Typeface.NORMAL);
                        else
                            animation.setUsernameTypeface(tf.getStyle());
                        animation.setUsernameTextSize(viewHolder.mSelf.mTvTitle.getTextSize());

                        // The photo and title views are passed as shared elements under the
                        // transition names "profile_photo" and "username".
                        ProfileActivity.startActivity(getActivity(), item.getUsername(),
                                item.getUserId(), animation, null,
                                Pair.create(viewHolder.mSelf.mIvProfilePhoto, "profile_photo"),
                                Pair.create(viewHolder.mSelf.mTvTitle, "username"));
                    } else {
                        toggleDelete(item);
                    }
                }
            };

            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleDelete(item);
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            };

            viewHolder.mSelf.setOnClickListener(onClickListener);
            viewHolder.mSelf.setOnLongClickListener(onLongClickListener);

            // A row marked for removal hides its photo and online indicator, shows the delete icon
            // and switches to the removal background; otherwise the photo and normal background
            // come back.
            if (item.isRemoving()) {
                viewHolder.mSelf.mIvOnline.setVisibility(View.GONE);
                viewHolder.mSelf.mIvProfilePhoto.setVisibility(View.INVISIBLE);
                viewHolder.mSelf.mIvDelete.setVisibility(View.VISIBLE);
                viewHolder.mSelf.setBackgroundResource(R.color.color_background_remove_message);
            } else {
                if (item.isOnline())
                    viewHolder.mSelf.mIvOnline.setVisibility(View.VISIBLE);
                viewHolder.mSelf.mIvProfilePhoto.setVisibility(View.VISIBLE);
                viewHolder.mSelf.mIvDelete.setVisibility(View.GONE);
                viewHolder.mSelf.setBackgroundResource(R.drawable.layer_list_background_list_item);
            }
        }

        private void toggleDelete(FriendItem item) {
            // Outside a tab no row can be marked, so neither tap nor long press changes the
            // selection.
            if (!mUnderTab)
                return;

            // Flips the row's state: an unmarked friend is added to the selection and a marked one
            // is removed.
            if (!item.isRemoving())
                setDeletingMessage(item, true);
            else
                setDeletingMessage(item, false);
        }
    }

}
