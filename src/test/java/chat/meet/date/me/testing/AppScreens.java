package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import chat.meet.date.me.R;
import chat.meet.date.me.login.LoginActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.NavigationDrawerFragment;

import org.robolectric.Robolectric;

/** Steps through the app's screens that several tests take: logging in, tapping a drawer row. */
public final class AppScreens {

    private AppScreens() {
    }

    /** Logs the user in through the login screen; answers the intent of the main screen. */
    public static Intent logIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vet_username)).setText(username);
        ((EditText) login.findViewById(R.id.vet_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** Taps the main screen's drawer row titled title and runs the screen change it makes. */
    public static void tapDrawerRow(NavigationDrawerActivity activity, int title) {
        ListView list = (ListView) ((NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Integer.valueOf(title).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions(); // the list has endless animations
    }
}
