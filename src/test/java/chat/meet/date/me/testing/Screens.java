package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Steps several screen tests share: following a started intent, opening its activity. */
public final class Screens {

    private Screens() {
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
