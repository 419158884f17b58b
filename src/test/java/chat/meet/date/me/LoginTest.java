/*
 * Robolectric tests of the login screens against the stub API server held by the ApiTestHarness
 * rule. Four paths are covered: a login with the right password reaches the main screen and fills
 * the session; a wrong password shows the server's message on the password field; the
 * forgot-password dialog posts an email and shows the server's answer; and a cancelled Facebook
 * sign-in leaves the session empty. Each test triggers its action with a view click and then polls
 * the main looper, up to the limit of 10000, for the outcome.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.login.LoginActivity;
import chat.meet.date.me.login.WelcomeActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.testing.ApiTestHarness;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pelmelin.core.content.SessionSharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * Types the credentials and clicks login, but does not wait; callers poll for the request's
     * outcome themselves.
     */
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
        // Stops at the first started activity of any class; the next line then checks that it is
        // the main screen.
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(NavigationDrawerActivity.class.getName(), next[0].getComponent().getClassName());
        SessionSharedPreferencesManager session = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
        assertTrue(session.isUserLoggedIn());
        assertEquals("annabelle", session.getUsername());
        // The login screen finishes itself once it has started the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        LoginActivity activity = login("annabelle", "wrong-pass");
        EditText password = activity.findViewById(R.id.vet_password);
        // The error is set on the password field only after the server has answered, so the test
        // waits for it rather than reading it at once.
        ApiTestHarness.awaitMainLooper(() -> password.getError() != null, 10000);
        assertEquals("Wrong username or password.", password.getError().toString());
        assertFalse(DateMeApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn());
        // The pending flag is clear once the failed answer has been handled.
        assertFalse(activity.isPendingLogin());
    }

    @Test
    public void forgotPasswordShowsServerAnswer() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_forget_password).performClick();
        // Idling lets the dialog fragment added by the click be committed, so it can be found
        // under its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("forgetPassword");
        ((EditText) dialog.getDialog().findViewById(R.id.et_email)).setText("marco@mail.example");
        dialog.getDialog().findViewById(R.id.tv_send).performClick();
        // The answer arrives as a toast, whose text includes the email that was sent.
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals("We sent a link to reset your password to marco@mail.example.", ShadowToast.getTextOfLatestToast());
        assertNotNull(api.server().findUser("marco_rossi").settings.get("passwordResetSent"));
    }

    @Test
    public void facebookSignInCancelledStaysLoggedOut() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.btn_fb_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Facebook button starts another activity for a result; the shadow gives its intent so
        // a result can be delivered back.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers RESULT_CANCELED with no data to the welcome screen, just as if the user had
        // backed out of sign-in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(activity.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(DateMeApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn());
    }
}
