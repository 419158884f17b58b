/*
 * Robolectric tests for the logged-in main screen and the settings screen, run against the stub
 * API server that the ApiTestHarness rule provides. Each test logs in through the harness and
 * changes the server's records before building an activity, so the first requests already see
 * those changes. It then polls the main looper until the answer shows up in the drawer badges, the
 * title, the session preferences or the started activities. The logout tests open a confirmation
 * dialog from the settings list, and one of them first rebuilds that dialog through a saved-state
 * restart; both expect the welcome screen and an empty session.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceScreen;

import androidx.fragment.app.DialogFragment;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.login.WelcomeActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.NavigationDrawerFragment;
import chat.meet.date.me.main.VisitorsFragment;
import chat.meet.date.me.settings.ActivityGeneralPreference;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets its own harness and
     * server, and a change to a user in one test never reaches another.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /** Meet new friends pulses its call button for ever: frames wait for the clock, so idling ends. */
    @Before
    public void framesWaitForTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Answers the intent the harness prepared for the main screen after a successful login; tests
     * pass it to buildActivity so the screen starts with a session.
     */
    private static Intent logIn() throws Exception {
        return ApiTestHarness.logIn("annabelle", "annabelle1");
    }

    /**
     * The cast throws if a different fragment holds the drawer container; the result is null if
     * nothing is attached there yet.
     */
    private static NavigationDrawerFragment drawer(NavigationDrawerActivity activity) {
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /**
     * Each poll pops the application's next started activity, and intents for any other screen are
     * dropped. Only an intent for WelcomeActivity ends the wait, and the returned value is that
     * intent.
     */
    private static Intent awaitLauncher() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the popped intent, since a lambda cannot
        // assign a local variable.
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && WelcomeActivity.class.getName().equals(next[0].getComponent().getClassName()), 10000);
        return next[0];
    }

    @Test
    public void panelFillsBadges() throws Exception {
        Intent main = logIn();
        ApiServer.User me = api.server().findUser("annabelle");
        // The message and the visit are added before the activity is built, so the panel request
        // made during setup already counts them.
        api.server().messages.add(new ApiServer.Message(2, me.id, "Hi!", System.currentTimeMillis()));
        me.visits.put(3, System.currentTimeMillis());
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup().get();
        NavigationDrawerFragment drawer = drawer(activity);
        // Reaching 1 on index 6 shows that the panel answer has been applied, so the following
        // reads of indexes 8 and 7 come from that same answer.
        ApiTestHarness.awaitMainLooper(() -> drawer.getBubbleItemCount(6) == 1, 10000);
        assertEquals(1, drawer.getBubbleItemCount(8));
        assertEquals(0, drawer.getBubbleItemCount(7));
        // The session keeps the email from the same load, which is why other tests use this key as
        // a sign that the panel has arrived.
        assertEquals("annabelle@mail.example",
                DateMeApplication.getInstance().getSessionSharedPreferencesManager().getString("user_check_email", null));
    }

    /** Visitors after friends reads its own row's title. */
    @Test
    public void drawerTapOpensVisitors() throws Exception {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, logIn()).setup().get();
        // The taps wait until the panel has loaded, so its answer cannot redraw the drawer between
        // the two taps.
        ApiTestHarness.awaitMainLooper(() -> DateMeApplication.getInstance().getSessionSharedPreferencesManager()
                .getString("user_check_email", null) != null, 10000);
        ApiTestHarness.tapDrawerRow(activity, R.string.friends);
        ApiTestHarness.awaitMainLooper(() -> activity.getString(R.string.friends).equals(activity.getTitle().toString()), 10000);
        ApiTestHarness.tapDrawerRow(activity, R.string.visitors);
        // The container fragment is checked right after the tap, with no idling first, because the
        // transaction is committed during the tap itself.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VisitorsFragment);
        // The title only changes after queued main-looper work has run, so the title check must
        // come after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.visitors), activity.getTitle().toString());
    }

    @Test
    public void logoutFromSettingsReturnsToWelcome() throws Exception {
        // Called only to leave a logged-in session; the returned intent is not needed here.
        logIn();
        ActivityGeneralPreference settings = Robolectric.buildActivity(ActivityGeneralPreference.class).setup().get();
        // Lets the preference fragment attach, so it can be found in content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityGeneralPreference.FragmentGeneralPreference fragment = (ActivityGeneralPreference.FragmentGeneralPreference)
                settings.getFragmentManager().findFragmentById(R.id.content_frame);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Calls the fragment's click handler directly instead of clicking a list row view.
        fragment.onPreferenceTreeClick(screen, screen.findPreference("logout"));
        // Without this, the confirmation dialog would still be queued and findFragmentByTag would
        // return null.
        settings.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment dialog = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("logout_confirmation");
        dialog.getDialog().findViewById(R.id.tv_positive_button).performClick();

        awaitLauncher();
        assertFalse(DateMeApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn());
        // An empty session list on the server shows that the logout request reached the server,
        // not only the local preferences.
        assertTrue(api.server().findUser("annabelle").sessionIds.isEmpty());
    }

    /** The confirmation rebuilt by a rotation still logs out on yes. */
    @Test
    public void logoutConfirmedAfterRotationReturnsToWelcome() throws Exception {
        logIn();
        ActivityController<ActivityGeneralPreference> controller = Robolectric.buildActivity(ActivityGeneralPreference.class).setup();
        if (controller.get().isFinishing()) { // restarted once for the language after a log-in
            // The restarted instance is built from the intent that the finishing instance started.
            controller = Robolectric.buildActivity(ActivityGeneralPreference.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ActivityGeneralPreference.FragmentGeneralPreference fragment = (ActivityGeneralPreference.FragmentGeneralPreference)
                controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        fragment.onPreferenceTreeClick(screen, screen.findPreference("logout"));
        controller.get().getFragmentManager().executePendingTransactions();
        Bundle state = new Bundle();
        // Pause, stop, save and destroy act like a configuration change; the bundle carries the
        // open confirmation dialog fragment.
        controller.pause().stop().saveInstanceState(state).destroy();
        // Restoring from the saved bundle recreates the dialog, which can be found by its tag once
        // the looper has idled.
        controller = Robolectric.buildActivity(ActivityGeneralPreference.class, controller.getIntent()).setup(state);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("logout_confirmation");
        dialog.getDialog().findViewById(R.id.tv_positive_button).performClick();

        awaitLauncher();
        assertFalse(DateMeApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn());
    }

    @Test
    public void loginErrorForcesLogout() throws Exception {
        Intent main = logIn();
        // Changes the password on the server after the harness login, so the credentials the
        // session holds no longer match the server's.
        api.server().findUser("annabelle").password = "changed-elsewhere";
        Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup();
        awaitLauncher();
        assertFalse(DateMeApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn());
    }
}
