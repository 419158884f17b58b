package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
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
        return new MainScreen(Robolectric.buildActivity(NavigationDrawerActivity.class,
                ApiTestHarness.logIn(username, username + "1")).setup().get());
    }

    /** Taps the drawer row with this title and answers the screen it shows. */
    public Fragment openRow(int title) {
        ApiTestHarness.tapDrawerRow(activity, title);
        return screen();
    }

    /** Waits for a fragment of this type with a view under parent. */
    public static <T extends Fragment> T awaitChild(Fragment parent, Class<T> type) throws InterruptedException {
        ApiTestHarness.awaitMainLooper(() -> child(parent, type) != null && child(parent, type).getView() != null, 10000);
        return child(parent, type);
    }

    /** The first fragment of this type under parent, at any depth. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : child(fragment, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the fragment in this container of the activity to have its view. */
    public static Fragment awaitFragment(FragmentActivity activity, int containerId) throws InterruptedException {
        ApiTestHarness.awaitMainLooper(() -> activity.getSupportFragmentManager().findFragmentById(containerId) != null
                && activity.getSupportFragmentManager().findFragmentById(containerId).getView() != null, 10000);
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Waits for a dialog fragment of this manager to show, and clicks the view with this id in it. */
    public static void clickInDialog(FragmentManager manager, int viewId) throws InterruptedException {
        View[] view = new View[1];
        ApiTestHarness.awaitMainLooper(() -> {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    view[0] = ((DialogFragment) fragment).getDialog().findViewById(viewId);
                }
            }
            return view[0] != null;
        }, 10000);
        view[0].performClick();
    }

    /** Waits for the next activity the main screen starts; answers its class name. */
    public String awaitStarted() throws InterruptedException {
        return startedIntent().getComponent().getClassName();
    }

    /** Waits for the next activity the main screen starts; answers its intent. */
    public Intent startedIntent() throws InterruptedException {
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the recycler view shows at least this many rows with this text view. */
    public static RecyclerView awaitRows(View root, int textViewId, int rows) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        ApiTestHarness.awaitMainLooper(() -> (list[0] = visibleRecycler(root)) != null && ("|" + texts(list[0], textViewId)).split("\\|").length > rows, 10000);
        return list[0];
    }

    /** Waits until the list's empty screen shows and takes space; answers its button. */
    public static TextView awaitEmptyButton(View root) throws InterruptedException {
        TextView button = root.findViewById(VLCoreSDK.id.vl_empty_screen_button);
        View holder = root.findViewById(VLCoreSDK.id.sv_empty_screen_holder);
        ApiTestHarness.awaitMainLooper(() -> button.isShown() && button.hasOnClickListeners() && holder.getHeight() > 0, 10000);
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

    /** The texts of the views with this id in the list's rows, in order, joined by "|". */
    public static String texts(RecyclerView list, int textViewId) {
        list.setItemAnimator(null); // ends the animations the paused frames hold: a removed row is no longer a child
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            if (text != null) {
                sb.append(sb.length() == 0 ? "" : "|").append(text.getText());
            }
        }
        return sb.toString();
    }
}
