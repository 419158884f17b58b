/*
 * Exercises the visitors, favorites, notifications and message-box lists and the feedback form,
 * each opened from its drawer row against the harness's stub server. Each test seeds the server's
 * records for the logged-in user, logs in through MainScreen, opens the row and waits until the
 * expected rows are drawn before it clicks into them. Assertions read back both the visible rows
 * and the server's state. A row click must start ChatActivity, and a clear or delete must empty
 * the server's collection as well as the list on screen.
 */
package chat.meet.date.me.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Visitors, favorites, notifications and the message box, opened from their drawer rows. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * Stub accounts looked up again before each test, so each test can seed their visits, likes,
     * notifications and messages.
     */
    private ApiServer.User me, marco, selin;

    @Before
    public void users() {
        me = api.server().findUser("annabelle");
        marco = api.server().findUser("marco_rossi");
        selin = api.server().findUser("selin_k");
    }

    /** Past the rows a free user may see, visitors are hidden and show the server's dialog; clear empties the list. */
    @Test
    public void visitorsHiddenRowAndClear() throws Exception {
        // With one visible row and two visitors, the second grid cell is the hidden one that is
        // clicked below.
        api.server().config.put("visible_list_rows", 1);
        // The visit with the later timestamp is listed first, as the expected row order shows.
        me.visits.put(marco.id, System.currentTimeMillis() - 1000);
        me.visits.put(selin.id, System.currentTimeMillis());
        MainScreen main = MainScreen.logIn("annabelle");
        VisitorsFragment visitors = (VisitorsFragment) main.openRow(R.string.visitors);
        RecyclerView grid = MainScreen.awaitRows(visitors.getView(), R.id.tv_text1, 2);
        assertEquals("selin_k|marco_rossi", MainScreen.texts(grid, R.id.tv_text1));
        grid.getChildAt(1).findViewById(R.id.container_grid_user_profile).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        visitors.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel));
        // Here the confirmation dialog is reached through the activity's fragment manager, while
        // the other lists use their fragment's child manager.
        MainScreen.clickInDialog(main.activity.getSupportFragmentManager(), R.id.tv_positive_button);
        MainScreen.awaitEmptyButton(visitors.getView());
        assertTrue(me.visits.isEmpty());
    }

    @Test
    public void favoritesPeopleILikeAndChat() throws Exception {
        me.liked.add(marco.id);
        me.liked.add(selin.id);
        MainScreen main = MainScreen.logIn("annabelle");
        ViewPagerFragment tabs = (ViewPagerFragment) main.openRow(R.string.favorites);
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView iLike = MainScreen.awaitRows(MainScreen.awaitChild(tabs, FavoritesFragment.class).getView(), R.id.tv_title, 2);
        // A row's right panel starts a chat, so the assertion expects ChatActivity to be the next
        // screen started.
        iLike.getChildAt(0).findViewById(R.id.fl_right_panel).performClick();
        assertEquals(ChatActivity.class.getName(), main.awaitStarted());
    }

    @Test
    public void notificationsOpenTheirTargetAndClear() throws Exception {
        long now = System.currentTimeMillis();
        // Each notification carries a view name and parameters that decide what a tap opens. The
        // newer one, a message_read entry, sorts first, and tapping it must open the chat.
        me.notifications.add(new JSONObject().put("time", now - 1000).put("actor", marco.id).put("activity", "likes you.")
                .put("view", "profile").put("view_param", marco.username).put("view_param2", String.valueOf(marco.id)));
        me.notifications.add(new JSONObject().put("time", now).put("actor", selin.id).put("activity", "read your message.")
                .put("view", "message_read").put("view_param", "100003").put("view_param2", ""));
        MainScreen main = MainScreen.logIn("annabelle");
        NotificationFragment notifications = (NotificationFragment) main.openRow(R.string.notifications);
        RecyclerView list = MainScreen.awaitRows(notifications.getView(), R.id.tv_title, 2);
        list.getChildAt(0).findViewById(R.id.self).performClick();
        assertEquals(ChatActivity.class.getName(), main.awaitStarted());

        notifications.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_notifications));
        MainScreen.clickInDialog(notifications.getChildFragmentManager(), R.id.tv_positive_button);
        // The wait also requires the warehouse to be idle, so the list is judged only after the
        // clear request has been answered and the rows are gone.
        ApiTestHarness.awaitMainLooper(() -> me.notifications.isEmpty() && !notifications.getWarehouse().isInProgress()
                && MainScreen.texts(list, R.id.tv_title).isEmpty(), 10000);
    }

    @Test
    public void messageBoxOpensAndDeletesConversations() throws Exception {
        // Two incoming messages from different senders make two conversations, with the newer one
        // on top.
        api.server().messages.add(new ApiServer.Message(marco.id, me.id, "Ciao!", System.currentTimeMillis() - 1000));
        api.server().messages.add(new ApiServer.Message(selin.id, me.id, "Merhaba!", System.currentTimeMillis()));
        MainScreen main = MainScreen.logIn("annabelle");
        MessageBoxFragment box = MainScreen.awaitChild(main.openRow(R.string.messages), MessageBoxFragment.class);
        RecyclerView list = MainScreen.awaitRows(box.getView(), R.id.tv_title, 2);
        assertEquals("selin_k|marco_rossi", MainScreen.texts(list, R.id.tv_title));
        list.getChildAt(0).findViewById(R.id.self).performClick();
        assertEquals(ChatActivity.class.getName(), main.awaitStarted());

        // The long click selects the row that the menu's delete action works on. This dialog
        // confirms with tv_delete_message rather than the usual positive button.
        list.getChildAt(0).findViewById(R.id.self).performLongClick();
        box.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_message));
        MainScreen.clickInDialog(box.getChildFragmentManager(), R.id.tv_delete_message);
        ApiTestHarness.awaitMainLooper(() -> "marco_rossi".equals(MainScreen.texts(list, R.id.tv_title)), 10000);
        // One of the two seeded messages must remain, so only the chosen conversation was deleted
        // on the server.
        assertEquals(1, api.server().messages.size());
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        FeedbackFragment feedback = (FeedbackFragment) main.openRow(R.string.feedback);
        ((EditText) feedback.getView().findViewById(R.id.et_body)).setText("More filters, please.");
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.send_feedback));
        // The toast is awaited first because the send is asynchronous, and only then is the
        // server's first feedback entry checked.
        ApiTestHarness.awaitMainLooper(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("More filters, please.", api.server().feedback.get(0).getString("text"));
    }
}
