/*
 * Checks that pushes, sent through the stub server or handed straight to the messaging service,
 * become a system notification whose tap opens the matching screen with its extras, and that a
 * refreshed token is registered again. Before each test, logIn resets two process-wide singletons,
 * signs in through the harness, waits until both the server and the app's session hold a
 * registration id, and then empties the queue of started activities. With that queue empty,
 * tapNotification sees only what its own tap starts: it waits for one notification, fires its
 * content intent and picks out the wanted screen.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.chat.ChatActivity;
import chat.meet.date.me.core.fcm.VLGCMWrapper;
import chat.meet.date.me.main.FriendRequestsFragment;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.ViewPagerFragment;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.notification.VLNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Gives each test the stub API server; tests read and change its user records directly.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's record of the signed-in user, set in logIn; its settings map shows what the app
     * has sent, such as reg_id.
     */
    private ApiServer.User me;

    /** Logs annabelle in and waits until the server has her push token. */
    @Before
    public void logIn() throws Exception {
        // Frame callbacks now run only when the main looper's clock moves, which keeps screen work
        // in step with the test's waits.
        ShadowChoreographer.setPaused(true);
        VLNotificationManager.mInstance = null; // the singleton of an earlier test holds that test's application
        VLGCMWrapper.clearInstance(); // and this one may still wait for a send that test ended before
        ApiTestHarness.logIn("annabelle", "annabelle1");
        me = api.server().findUser("annabelle");
        // the app has the server's answer too, so its send is no longer pending
        ApiTestHarness.awaitMainLooper(() -> me.settings.containsKey("reg_id")
                && !DateMeApplication.getInstance().getSessionSharedPreferencesManager().getGCMRegistrationId().isEmpty(), 10000);
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue;
        // without it, a search after a tap could match a screen the login opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login's own screens
        }
    }

    /** Waits for the notification, taps it and answers the intent of the screen it opened (null: none). */
    private Intent tapNotification(Class<?> screen) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification ends the wait, so a second one posted before the check keeps it
        // waiting until the timeout.
        ApiTestHarness.awaitMainLooper(() -> shadowOf(manager).size() == 1, 10000);
        // Sending the content intent does what a tap would do in the shade.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        // Runs whatever the send queued on the main looper, such as starting the screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = null;
        // Drains every started intent and keeps the last whose component is the wanted class;
        // others are dropped, and null comes back when none matches.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened = screen.getName().equals(next.getComponent().getClassName()) ? next : opened;
        }
        return opened;
    }

    @Test
    public void messageNotificationOpensTheConversation() throws Exception {
        ApiServer.User marco = api.server().findUser("marco_rossi");
        // user_id goes as a string and conversation_id as the number 12; the asserts expect the id
        // back as a string extra and 12 as a long extra.
        api.server().push(me, "message", "Marco Rossi: Hi!", "go_to_chat", new JSONObject()
                .put("user_id", String.valueOf(marco.id)).put("username", marco.username).put("conversation_id", 12));
        Intent chat = tapNotification(ChatActivity.class);
        assertEquals("marco_rossi", chat.getStringExtra(ChatActivity.ARG_USERNAME));
        assertEquals(String.valueOf(marco.id), chat.getStringExtra(ChatActivity.ARG_USER_ID));
        assertEquals(12, chat.getLongExtra(ChatActivity.ARG_CONVERSATION_ID, 0));
    }

    @Test
    public void friendRequestNotificationOpensTheRequestsTab() throws Exception {
        api.server().push(me, "friend_request", "Marco Rossi wants to be your friend.", "go_to_friend_request", new JSONObject());
        // The drawer is built from the tapped intent, so its setup sees the extras the
        // notification put there.
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, tapNotification(NavigationDrawerActivity.class)).setup().get();
        // Runs the fragment transactions setup queued, so the container holds its fragment before
        // the lookup.
        drawer.getSupportFragmentManager().executePendingTransactions();
        ViewPagerFragment friends = (ViewPagerFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = friends.getView().findViewById(R.id.view_pager);
        // instantiateItem at the current position answers the fragment on the shown page, which
        // must be the requests list.
        assertTrue(pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()) instanceof FriendRequestsFragment);
    }

    @Test
    public void plainNotificationOpensTheDrawer() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("username", "annabelle");
        data.put("message", "Come back and see who visited you.");
        data.put("category", "reminder");
        // Goes straight to the service with no action key, so the test expects the tap to land on
        // the drawer.
        FirebaseMessagingService.deliver(app, data);
        Intent main = tapNotification(NavigationDrawerActivity.class);
        // The category in the data comes back as this extra on the drawer's intent.
        assertEquals("reminder", main.getStringExtra("gcm_needs_logging"));
    }

    @Test
    public void newTokenRegistersAgain() throws Exception {
        // Read before the refresh, so the new token can be told apart from it.
        String old = me.settings.get("reg_id");
        FirebaseMessagingService.refreshToken(app);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(old, token);
        SessionSharedPreferencesManager session = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
        // Both ends must hold the new token: the server's record and the session's stored id.
        ApiTestHarness.awaitMainLooper(() -> token.equals(me.settings.get("reg_id")) && token.equals(session.getGCMRegistrationId()), 10000);
    }
}
