/*
 * Shows a paginated vertical list of friends matching one query, with an empty page offering to
 * meet new friends. The query travels through the fragment arguments from newInstance to
 * onExtractArguments. The warehouse for that query is fetched lazily from the application's
 * factory, and the adapter is built lazily over that same warehouse and its ad board. The
 * adapter's pending chat is reset on resume and its requests are cancelled on stop.
 */
package chat.meet.date.me.searchfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeRecyclerViewPaginatedFragment;
import chat.meet.date.me.main.adapter.UnselectableUserItemWithMessageAdapter;
import chat.meet.date.me.main.adapter.UserItemWithMessageAdapter;
import chat.meet.date.me.pojos.UserItemWithMessage;

import pelmelin.core.recyclerview.VLRecyclerViewPaginatedAdapter;
import pelmelin.core.warehouse.SearchFriendWarehouse;

public class SearchFriendFragment extends DateMeRecyclerViewPaginatedFragment {

    private static final String PARAM_QUERY = "QUERY";

    private UserItemWithMessageAdapter mSearchResultAdapter;
    private SearchFriendWarehouse<UserItemWithMessage> mWarehouse;
    private String mQuery;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param query The search query spawning this search.
     * @return A new instance of fragment SearchFriendFragment.
     */
    public static SearchFriendFragment newInstance(String query) {
        SearchFriendFragment fragment = new SearchFriendFragment();
        Bundle args = new Bundle();
        // Arguments are kept when the system recreates the fragment, so the query survives a
        // rebuild.
        args.putString(PARAM_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onExtractArguments(Bundle args) {
        super.onExtractArguments(args);
        // Reads from getArguments() rather than the passed bundle; mQuery must be set before the
        // first getWarehouse call, since the warehouse is fetched for it.
        mQuery = getArguments().getString(PARAM_QUERY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created lazily in getAdapter, so it may not exist yet when the fragment
        // resumes.
        if (mSearchResultAdapter != null) {
            mSearchResultAdapter.resetPendingChat();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mSearchResultAdapter.cancelRequests();
    }

    @Override
    protected VLRecyclerViewPaginatedAdapter getAdapter() {
        // Built once; both constructor arguments come from the same cached warehouse, so the list
        // and its ads share one source.
        if (mSearchResultAdapter == null) {
            mSearchResultAdapter =
                    new UnselectableUserItemWithMessageAdapter(getActivity(), getWarehouse().getAdBoard(), getWarehouse());
        }
        return mSearchResultAdapter;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // Builds a new vertical, top-to-bottom manager on each call.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public SearchFriendWarehouse<UserItemWithMessage> getWarehouse() {
        if (mWarehouse == null) {
            // Cached per fragment; a new fragment created for a new query asks the factory again
            // with its own query.
            mWarehouse = DateMeApplication.getInstance().getSearchFriendWarehouseFactory().getInstance(mQuery);
        }
        return mWarehouse;
    }

    @Override
    protected boolean hasEmptyScreen() {
        // Turns on the empty page, which is built from the text, icon and button ids below.
        return true;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.search_friend_empty_page;
    }

    @Override
    protected int getEmptyIconId() {
        return R.drawable.empty_friends;
    }

    @Override
    protected int getEmptyButtonTextId() {
        return R.string.meet_new_friends;
    }

    @Override
    protected void onEmptyButtonClick() {
        Intent intent = new Intent();
        // Returns RESULT_OK with the callback extra set to 3 and closes SearchFriendActivity,
        // leaving the activity that started it to act on the value.
        intent.putExtra(SearchFriendActivity.EXTRA_CALLBACK, 3);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
