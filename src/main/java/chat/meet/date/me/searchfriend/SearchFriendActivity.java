/*
 * Lets the user search their friends from a SearchView in the toolbar and shows the results in a
 * fragment placed in a frame. onCreateOptionsMenu builds and styles the SearchView and registers
 * the activity as its query listener. Each submitted query goes to onQueryTextSubmit, which either
 * puts a new SearchFriendFragment for that query in the frame or removes the fragments when the
 * query is blank. The search icon is hidden once a search is submitted, and also on recreation
 * when a result fragment is already in the frame.
 */
package chat.meet.date.me.searchfriend;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import java.lang.reflect.Field;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.util.ContextUtils;

public class SearchFriendActivity extends DateMeActivity implements View.OnClickListener, SearchView.OnQueryTextListener {


    @BindView(R.id.fl_friend_search_result)
    FrameLayout mFlFriendSearchResult;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    public static final int REQUEST_CODE = 108;
    /**
     * Result extra key; SearchFriendFragment puts it into the intent it returns with RESULT_OK
     * just before finishing this activity.
     */
    public static final String EXTRA_CALLBACK = "callback";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        ButterKnife.bind(this);

        // The activity itself handles the toolbar's navigation click, so onClick below is reached
        // from this button.
        mToolbar.setNavigationOnClickListener(this);

        // a search result fragment may already be restored in the frame
        Fragment searchResultFrag = getSupportFragmentManager().findFragmentById(R.id.fl_friend_search_result);
        if (searchResultFrag != null) {
            // results are shown -> hide the search icon
            mIvSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_friend, menu);

        MenuItem item = menu.findItem(R.id.search_friends);

        SearchView sv = (SearchView) item.getActionView();

        // Expanded from the start, so the text field shows at once instead of a collapsed search
        // icon.
        sv.setIconified(false);
        sv.setQueryHint(getString(R.string.search_in_friends));
        sv.setOnQueryTextListener(this);

        // Styling uses internal view ids and a private TextView field read by reflection; any
        // exception is swallowed, so the menu still appears with the default look if a lookup or
        // the reflection throws.
        try {
            // set background of search view seat in the action bar
            View searchPlateView = sv.findViewById(R.id.search_plate);
            searchPlateView.setBackgroundResource(R.drawable.layer_list_background_search_view);

            // change text cursor drawable
            EditText editText = (EditText) sv.findViewById(R.id.search_src_text);
            if (editText != null) {
                Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorField.setAccessible(true);
                cursorField.set(editText, R.drawable.shape_cursor_search_view);
            }
        } catch (Exception e) { }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Leading and trailing spaces are dropped, so a query of only spaces counts as empty, e.g.
        // "  " becomes "".
        query = query.trim();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (query.isEmpty()) {
            // remove all fragments in there to hide view again
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                ft.remove(fragment);
            }
        } else {
            // add the fragment to the frame
            ft.replace(R.id.fl_friend_search_result, SearchFriendFragment.newInstance(query));
        }

        // commit transaction
        ft.commit();

        // hide android keyboard
        ContextUtils.hideKeyboard(this);

        // Runs in both branches, so the icon stays hidden after a blank query too.
        mIvSearch.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling; a search only runs on
        // submit.
        return false;
    }

    @Override
    public void onClick(View v) {
        // back arrow clicked
        finish();
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.SCREEN_SEARCH_FRIENDS;
    }
}
