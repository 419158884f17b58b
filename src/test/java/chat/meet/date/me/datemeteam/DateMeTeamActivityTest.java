/*
 * Drives the team screen through Robolectric against the stub server that the harness rule
 * provides, and checks that its list holds two messages. The second test first opens the screen
 * once and records every cached response from that load. It then marks each of those responses
 * expired and opens the screen again. openTeam builds and sets up the activity and runs the main
 * looper until the first-load indicator is gone, so the list is read only after loading ends.
 */
package chat.meet.date.me.datemeteam;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.testing.ApiTestHarness;

import com.android.volley.Cache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The team screen (opened by a server dialog's openActivity) lists the team's messages. */
@RunWith(RobolectricTestRunner.class)
public class DateMeTeamActivityTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /** Opens the screen and waits until its loader gives way to the list. */
    private static RecyclerView openTeam() throws InterruptedException {
        DateMeTeamActivity team = Robolectric.buildActivity(DateMeTeamActivity.class).setup().get();
        View loader = team.findViewById(R.id.ll_loading_content_first_time);
        ApiTestHarness.awaitMainLooper(() -> loader.getVisibility() == View.GONE, 10000);
        return team.findViewById(R.id.rv_date_me_team);
    }

    @Test
    public void listsTheTeamMessages() throws Exception {
        assertEquals(2, openTeam().getAdapter().getItemCount());
    }

    @Test
    public void expiredCacheEntryStillFillsTheScreen() throws Exception {
        List<String> keys = new ArrayList<>();
        // Records the cache key of each request that the shared queue finishes during the first
        // opening, so that exactly those entries can be aged afterwards.
        DateMeApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> keys.add(request.getCacheKey()));
        openTeam();
        Cache cache = DateMeApplication.getInstance().getRequestQueue().getCache();
        // Iterates over a copy because the listener stays registered and keeps appending to keys.
        for (String key : new ArrayList<>(keys)) {
            Cache.Entry entry = cache.get(key);
            if (entry != null) {
                // A ttl of zero makes Volley treat the entry as expired, so the second opening
                // meets stale cached data and must still fill the list.
                entry.ttl = 0;
                cache.put(key, entry);
            }
        }
        assertEquals(2, openTeam().getAdapter().getItemCount());
    }
}
