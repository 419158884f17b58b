package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import chat.meet.date.me.R;
import chat.meet.date.me.login.LoginActivity;

import org.robolectric.Robolectric;

/** Steps through the app's screens that several tests share. */
public class Screens {

    /** Logs in through the login screen; answers the intent of the main screen it starts. */
    public static Intent logIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vet_username)).setText(username);
        ((EditText) login.findViewById(R.id.vet_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        return next[0];
    }
}
