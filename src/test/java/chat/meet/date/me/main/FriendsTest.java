/*
 * Covers the friends area opened from the drawer: the friends list with its delete and chat
 * actions, the requests tab with accept and decline, and the separate search screen. Each test
 * seeds friendship or request records on the stub server, logs in, opens the row and waits for
 * rows before acting. It then checks both the list and the server's sets. The search test hands
 * the search activity's result back to the main activity itself through the shadow, and then
 * checks which screen the main activity shows.
 */
package chat.meet.date.me.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.searchfriend.SearchFriendActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private ApiServer.User me, marco, selin;

    @Before
    public void users() {
        me = api.server().findUser("annabelle");
        marco = api.server().findUser("marco_rossi");
        selin = api.server().findUser("selin_k");
    }

    @Test
    public void friendsDeleteAndChat() throws Exception {
        // The friendship is stored on both sides, so each user's friends set names the other.
        for (ApiServer.User friend : new ApiServer.User[]{marco, selin}) {
            me.friends.add(friend.id);
            friend.friends.add(me.id);
        }
        selin.settings.remove("city"); // a row's location is what the user has
        MainScreen main = MainScreen.logIn("annabelle");
        FriendsFragment friends = MainScreen.awaitChild(main.openRow(R.string.friends), FriendsFragment.class);
        RecyclerView list = MainScreen.awaitRows(friends.getView(), R.id.tv_title, 2);
        assertTrue(MainScreen.texts(list, R.id.tv_title).matches("Marco Rossi[^|]*\\|Selin Kaya[^|]*"));
        // With the city removed, the second row's location falls back to the country alone, while
        // the first shows city and country.
        assertEquals("Rome, Italy|Turkey", MainScreen.texts(list, R.id.tv_subtitle));

        // The long click marks the first row for the menu's delete action, and the confirmed
        // dialog removes that friend.
        list.getChildAt(0).findViewById(R.id.self).performLongClick();
        friends.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_friend));
        MainScreen.clickInDialog(friends.getChildFragmentManager(), R.id.tv_positive_button);
        ApiTestHarness.awaitMainLooper(() -> MainScreen.texts(list, R.id.tv_title).matches("Selin Kaya[^|]*"), 10000);
        // Only the remaining friend's id is left in me.friends after the delete.
        assertEquals("[" + selin.id + "]", me.friends.toString());

        list.getChildAt(0).findViewById(R.id.fl_right_panel).performClick();
        assertEquals(ChatActivity.class.getName(), main.awaitStarted());
    }

    @Test
    public void requestsAcceptAndDecline() throws Exception {
        // The request with the later timestamp is listed first, as the expected titles show.
        me.friendRequests.put(marco.id, System.currentTimeMillis() - 1000);
        me.friendRequests.put(selin.id, System.currentTimeMillis());
        MainScreen main = MainScreen.logIn("annabelle");
        ViewPagerFragment tabs = (ViewPagerFragment) main.openRow(R.string.friends);
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        FriendRequestsFragment requests = MainScreen.awaitChild(tabs, FriendRequestsFragment.class);
        RecyclerView list = MainScreen.awaitRows(requests.getView(), R.id.tv_title, 2);
        assertEquals("Selin Kaya|Marco Rossi", MainScreen.texts(list, R.id.tv_title));

        // Accepting the newer request and declining the older one leave no requests. Only the
        // accepted pair become friends, and on both sides.
        list.getChildAt(0).findViewById(R.id.iv_accept).performClick();
        list.getChildAt(1).findViewById(R.id.iv_decline).performClick();
        ApiTestHarness.awaitMainLooper(() -> me.friendRequests.isEmpty() && MainScreen.texts(list, R.id.tv_title).isEmpty(), 10000);
        assertEquals("[" + selin.id + "]", me.friends.toString());
        assertEquals("[" + me.id + "]", selin.friends.toString());
    }

    /** Search in friends lists the matches; no match shows the empty screen, whose button returns to meet new friends. */
    @Test
    public void searchInFriends() throws Exception {
        for (ApiServer.User friend : new ApiServer.User[]{marco, selin}) {
            me.friends.add(friend.id);
        }
        MainScreen main = MainScreen.logIn("annabelle");
        FriendsFragment friends = MainScreen.awaitChild(main.openRow(R.string.friends), FriendsFragment.class);
        friends.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, intent).setup().get();
        // Of the two friends, only one full name contains the query "ka", so one row is expected.
        search.onQueryTextSubmit("ka");
        Fragment result = MainScreen.awaitFragment(search, R.id.fl_friend_search_result);
        RecyclerView list = MainScreen.awaitRows(result.getView(), R.id.tv_title, 1);
        assertTrue(MainScreen.texts(list, R.id.tv_title).matches("Selin Kaya[^|]*"));

        search.onQueryTextSubmit("nobody");
        // The result fragment is replaced on each search, so the test waits for a different
        // instance before reading the empty view instead of the old list.
        ApiTestHarness.awaitMainLooper(() -> search.getSupportFragmentManager().findFragmentById(R.id.fl_friend_search_result) != result, 10000);
        Fragment none = MainScreen.awaitFragment(search, R.id.fl_friend_search_result);
        MainScreen.awaitEmptyButton(none.getView()).performClick();
        // Feeds the search screen's result to the main activity. executePendingTransactions then
        // applies the screen switch before the check.
        shadowOf(main.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        main.activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.screen() instanceof MeetNewFriendsFragment);
    }
}
