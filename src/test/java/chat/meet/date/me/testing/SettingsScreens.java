package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import chat.meet.date.me.R;
import chat.meet.date.me.settings.ActivityGeneralPreference;

import org.robolectric.Robolectric;

/** Opens the settings list and taps rows of settings lists. */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /** The settings list, as the drawer's settings row opens it; after a log-in it restarts once for the language. */
    public static ActivityGeneralPreference openSettings() {
        ActivityGeneralPreference settings = Robolectric.buildActivity(ActivityGeneralPreference.class).setup().get();
        if (settings.isFinishing()) {
            settings = Robolectric.buildActivity(ActivityGeneralPreference.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the row of key in the framework preference list shown in the activity's content frame. */
    public static void tap(Activity activity, String key) {
        PreferenceFragment list = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        PreferenceScreen screen = list.getPreferenceScreen();
        ListView rows = list.getView().findViewById(android.R.id.list);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == screen.findPreference(key)) {
                rows.performItemClick(null, i, 0);
            }
        }
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
