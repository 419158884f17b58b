package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.login.LoginActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.testing.ApiTestHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.content.SessionSharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.vet_username)).setText(username);
        ((EditText) activity.findViewById(R.id.vet_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginReachesMainScreen() throws Exception {
        LoginActivity activity = login("annabelle", "annabelle1");
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(NavigationDrawerActivity.class.getName(), next[0].getComponent().getClassName());
        SessionSharedPreferencesManager session = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
        assertTrue(session.isUserLoggedIn());
        assertEquals("annabelle", session.getUsername());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity activity = login("annabelle", "wrong-pass");
        EditText password = activity.findViewById(R.id.vet_password);
        ApiTestHarness.awaitMainLooper(() -> password.getError() != null, 10000);
        assertEquals("Wrong username or password.", password.getError().toString());
        assertFalse(DateMeApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn());
        assertFalse(activity.isPendingLogin());
    }
}
