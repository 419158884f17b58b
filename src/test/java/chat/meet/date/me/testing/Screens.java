package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import chat.meet.date.me.R;
import chat.meet.date.me.login.LoginActivity;

import org.robolectric.Robolectric;

/** Steps several screen tests share: logging in through the login screen, following a started intent. */
public final class Screens {

    private Screens() {
    }

    /** Logs the user in through the login screen; answers the intent of the main screen. */
    public static Intent logIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vet_username)).setText(username);
        ((EditText) login.findViewById(R.id.vet_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login);
    }

    /** Waits for the activity to start another one; answers its intent. */
    public static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** Starts the activity of the intent (created, started, resumed, visible). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
