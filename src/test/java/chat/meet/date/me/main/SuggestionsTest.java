/*
 * Checks the suggestions flow. The drawer bubble read at index 5 must count the stub server's two
 * suggestions, and the drawer row must open a mini-profile pager over them. Moving the pager to
 * its second page switches the header to the second suggestion. The server then records both
 * suggestions as seen, and a like from the pager adds the shown user to the liked set.
 */
package chat.meet.date.me.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.photogallery.MiniProfileActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.VLCoreSDK;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void badgeCountsSuggestionsAndRowOpensTheirPager() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // The count arrives from the server after login, so it is polled rather than read once.
        ApiTestHarness.awaitMainLooper(() -> drawer.getBubbleItemCount(5) == 2, 10000);
        main.openRow(R.string.suggestions);
        MiniProfileActivity pager = Robolectric.buildActivity(MiniProfileActivity.class,
                shadowOf(main.activity).getNextStartedActivity()).setup().get();
        TextView header = pager.findViewById(R.id.txt_user_info_header);
        ApiTestHarness.awaitMainLooper(() -> header.getText().toString().startsWith("Marco Rossi"), 10000);
        ((ViewPager) pager.findViewById(VLCoreSDK.id.vl_view_pager)).setCurrentItem(1);
        // The header changes at once with the page, so no wait is needed here.
        assertTrue(header.getText().toString().startsWith("Selin Kaya"));

        ApiServer.User me = api.server().findUser("annabelle");
        // Once both pages have been shown, the server must hold two seen suggestions before the
        // like is tried.
        ApiTestHarness.awaitMainLooper(() -> me.seenSuggestions.size() == 2, 10000);
        pager.findViewById(R.id.img_favorite).performClick();
        ApiTestHarness.awaitMainLooper(() -> me.liked.contains(api.server().findUser("selin_k").id), 10000);
    }
}
