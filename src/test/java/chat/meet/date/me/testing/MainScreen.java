package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.login.LoginActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;

import org.robolectric.Robolectric;

import pelmelin.core.VLCoreSDK;
import org.robolectric.shadows.ShadowChoreographer;

/** Logs a seed user in through the login screen and opens the main screen and its drawer rows. */
public class MainScreen {

    public final NavigationDrawerActivity activity;

    private MainScreen(NavigationDrawerActivity activity) {
        this.activity = activity;
    }

    /** Logs in (password: username + "1") and shows the main screen; frames wait for the clock. */
    public static MainScreen logIn(String username) throws Exception {
        ShadowChoreographer.setPaused(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vet_username)).setText(username);
        ((EditText) login.findViewById(R.id.vet_password)).setText(username + "1");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        return new MainScreen(Robolectric.buildActivity(NavigationDrawerActivity.class, next[0]).setup().get());
    }

    /** Taps the drawer row with this title and answers the screen it shows. */
    public Fragment openRow(int title) {
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Integer.valueOf(title).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        return screen();
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the recycler view shows at least this many rows with this text view. */
    public static RecyclerView awaitRows(View root, int textViewId, int rows) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        ApiTestHarness.awaitMainLooper(() -> {
            list[0] = visibleRecycler(root);
            if (list[0] == null) {
                return false;
            }
            list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list[0].layout(0, 0, 1080, 4000);
            int found = 0;
            for (int i = 0; i < list[0].getChildCount(); i++) {
                found += list[0].getChildAt(i).findViewById(textViewId) != null ? 1 : 0;
            }
            return found >= rows;
        }, 10000);
        return list[0];
    }

    /** Waits until the list's empty screen shows; answers its button. */
    public static TextView awaitEmptyButton(View root) throws InterruptedException {
        TextView button = root.findViewById(VLCoreSDK.id.vl_empty_screen_button);
        ApiTestHarness.awaitMainLooper(() -> button.isShown(), 10000);
        return button;
    }

    /** The first shown RecyclerView under root. */
    public static RecyclerView visibleRecycler(View root) {
        if (root instanceof RecyclerView && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = visibleRecycler(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the views with this id in the list's rows, in order. */
    public static String texts(RecyclerView list, int textViewId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            if (text != null) {
                sb.append(sb.length() == 0 ? "" : ",").append(text.getText());
            }
        }
        return sb.toString();
    }
}
