/*
 * Shows a paginated vertical list of user items with messages, fed by one of two warehouses that
 * the mode passed to newInstance chooses. The mode, read from the arguments, sets both the screen
 * title and which warehouse is created. The adapter is then built lazily on that warehouse and its
 * ad board. The activity must implement NavigationDrawerCallbacks, which the empty-page button
 * uses to navigate. The adapter's pending chat is reset on resume and its requests are cancelled
 * on stop.
 */
package chat.meet.date.me.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.recyclerview.widget.LinearLayoutManager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.main.adapter.UnselectableUserItemWithMessageAdapter;
import chat.meet.date.me.pojos.UserItemWithMessage;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.warehouse.FavoritesWarehouse;

public class FavoritesFragment extends DateMeRecyclerViewPaginatedFragment {

    public static final int MODE_FAVORITES = 0;

    public static final int MODE_MY_FAVORITES = 1;

    /**
     * Bundle key under which newInstance stores the mode and onExtractArguments reads it back.
     */
    private static final String PARAM_MODE = "mode";

    private UnselectableUserItemWithMessageAdapter mFavoriteAdapter;

    private NavigationDrawerFragment.NavigationDrawerCallbacks mNavigationDrawerListener;

    private FavoritesWarehouse<UserItemWithMessage> mWarehouse;

    /**
     * Only 0 and 1 are handled by name. A missing argument reads as 0, because Bundle.getInt
     * defaults to 0, and so selects MODE_FAVORITES.
     */
    private int mMode;

    public static FavoritesFragment newInstance(int mode)
    {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PARAM_MODE, mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    protected void onExtractArguments(Bundle arguments) {
        super.onExtractArguments(arguments);
        // Reads through getArguments() rather than the passed bundle. This must run before the
        // first getWarehouse call: the warehouse chosen then is cached, and the mode is never
        // consulted again.
        mMode = getArguments().getInt(PARAM_MODE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Attachment fails with a ClassCastException naming the activity when it does not
            // implement the callbacks, so onEmptyButtonClick can rely on the listener between
            // attach and detach.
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
    public void onResume() {
        super.onResume();

        getAdapter().resetPendingChat();
    }

    @Override
    public void onStop() {
        super.onStop();

        getAdapter().cancelRequests();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A mode other than 0 or 1 leaves the activity title unchanged.
        switch (mMode)
        {
            case MODE_FAVORITES:
                getActivity().setTitle(R.string.favorites);
                break;
            case MODE_MY_FAVORITES:
                getActivity().setTitle(R.string.my_favorites);
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    protected void onEmptyButtonClick() {
        // Hands navigation to the activity with drawer item index 3.
        mNavigationDrawerListener.onNavigationDrawerItemNavigated(3);

    }

    @Override
    protected UnselectableUserItemWithMessageAdapter getAdapter() {
        // Created once and reused; it is given the warehouse and that warehouse's ad board, so
        // list data and ads come from the same instance.
        if (mFavoriteAdapter == null) {
            mFavoriteAdapter = new UnselectableUserItemWithMessageAdapter(getActivity(),
                    getWarehouse().getAdBoard(), getWarehouse());
        }

        return mFavoriteAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public FavoritesWarehouse<UserItemWithMessage> getWarehouse() {
        if (mWarehouse == null) {
            // MODE_FAVORITES gets a likes warehouse keyed by the session user id. Every other
            // mode, MODE_MY_FAVORITES included, falls to the favorite people warehouse, which
            // takes no id.
            switch (mMode)
            {
                case MODE_FAVORITES:
                    mWarehouse = DateMeApplication.getInstance().
                            getLikesWarehouseFactory().getInstance(
                            VLCoreApplication.getInstance().getSessionSharedPreferencesManager().
                                    getUserId());
                    break;
                default:
                    mWarehouse = DateMeApplication.getInstance().
                            getFavoritePeopleWarehouseFactory().getInstance();
                    break;
            }
        }
        return mWarehouse;
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.meet_new_friends;
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_favourites;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.favorites_empty_page;
    }
}
