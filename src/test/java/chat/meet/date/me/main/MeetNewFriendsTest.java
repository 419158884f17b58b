/*
 * Tests the main screen's people grid, the mini profile opened from it, the search filter screen
 * and location reporting, all against the stub server. The filter helper drives the filter
 * activity from the menu to its search button and feeds its OK result back to the main activity.
 * After that the tests check the saved criteria and the reloaded grid. select finds a spinner
 * entry by its text, and it doubles as a wait condition because the city list fills only after the
 * chosen country's cities arrive.
 */
package chat.meet.date.me.main;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.meetnewfriends.MeetNewFriendsFilterActivity;
import chat.meet.date.me.photogallery.MiniProfileActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MeetNewFriendsTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Test
    public void gridShowsOthersAndPremiumStrip() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        RecyclerView grid = MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 2);
        assertEquals("marco_rossi|selin_k", MainScreen.texts(grid, R.id.tv_text1));
        // The premium strip is a nested list inside the grid, so it is looked up under the grid
        // view.
        RecyclerView premium = grid.findViewById(R.id.hl_premium_users);
        assertEquals(1, premium.getAdapter().getItemCount());
    }

    @Test
    public void miniProfileLikesAndAsksFriendship() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        RecyclerView grid = MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 2);
        // Child index 2, not 1, reaches the second listed user, because the grid also holds the
        // premium strip; the header wait confirms which profile opened.
        grid.getChildAt(2).findViewById(R.id.container_grid_user_profile).performClick();
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        MiniProfileActivity mini = Robolectric.buildActivity(MiniProfileActivity.class, intent).setup().get();
        TextView header = mini.findViewById(R.id.txt_user_info_header);
        // The mini profile loads after setup, so the header is polled until the name appears.
        ApiTestHarness.awaitMainLooper(() -> header.getText().toString().startsWith("Selin Kaya"), 10000);

        mini.findViewById(R.id.img_favorite).performClick();
        ApiServer.User me = api.server().findUser("annabelle"), selin = api.server().findUser("selin_k");
        ApiTestHarness.awaitMainLooper(() -> me.liked.contains(selin.id), 10000);
        // The friend button becomes selected once the request is answered, and only then is the
        // request checked on the other user's record.
        mini.findViewById(R.id.img_friend).performClick();
        ApiTestHarness.awaitMainLooper(() -> mini.findViewById(R.id.img_friend).isSelected(), 10000);
        assertTrue(selin.friendRequests.containsKey(me.id));
    }

    /** Opens the filter from the menu, picks the country, waits for its cities and searches. */
    private static MeetNewFriendsFilterActivity filter(MainScreen main, String country, String city) throws Exception {
        main.screen().onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        Intent intent = shadowOf(main.activity).getNextStartedActivity();
        MeetNewFriendsFilterActivity filter = Robolectric.buildActivity(MeetNewFriendsFilterActivity.class, intent).setup().get();
        Spinner countries = filter.findViewById(R.id.sp_country), cities = filter.findViewById(R.id.sp_city);
        // Both spinners get adapters only after their lists load, so no selection is made before
        // both exist.
        ApiTestHarness.awaitMainLooper(() -> countries.getAdapter() != null && cities.getAdapter() != null, 10000);
        select(countries, country);
        // Retried as a condition: select returns false until the chosen country's cities have
        // replaced the city list and the wanted city is in it.
        ApiTestHarness.awaitMainLooper(() -> select(cities, city), 10000);
        filter.findViewById(R.id.btn_search).performClick();
        ApiTestHarness.awaitMainLooper(filter::isFinishing, 10000);
        // Delivers the filter's OK result to the main activity by hand; the reload checks after
        // the helper depend on this step.
        shadowOf(main.activity).receiveResult(intent, Activity.RESULT_OK, null);
        return filter;
    }

    /**
     * Selects the first entry whose item equals the text and returns true. If no entry matches,
     * including when the spinner is empty, it returns false and changes nothing. The match uses
     * equals on the adapter's item, so the entries are compared as strings.
     */
    private static boolean select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    @Test
    public void filterIsSavedAndAppliedOnTheNextLoad() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 2);
        filter(main, "Italy", "Rome");
        // The saved city is checked on the stub user's settings before the grid's reload is
        // awaited.
        assertEquals("Rome", api.server().findUser("annabelle").settings.get("filter_city"));
        RecyclerView grid = MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 1);
        // The text check confirms that the reloaded grid holds only the user from the chosen city,
        // not the earlier two rows.
        ApiTestHarness.awaitMainLooper(() -> "marco_rossi".equals(MainScreen.texts(grid, R.id.tv_text1)), 10000);
    }

    /** A country name with a space still lists its cities; no match shows the empty screen, whose button reopens the filter. */
    @Test
    public void countryWithSpaceListsCitiesAndNoMatchShowsEmptyScreen() throws Exception {
        MainScreen main = MainScreen.logIn("annabelle");
        MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 2);
        filter(main, "United States", "New York");
        // No stub user matches that city, so the empty view appears with a button labelled with
        // the change-criteria text.
        TextView button = MainScreen.awaitEmptyButton(main.screen().getView());
        assertEquals(main.activity.getString(R.string.change_criteria), button.getText().toString());
        button.performClick();
        assertEquals(MeetNewFriendsFilterActivity.class.getName(),
                shadowOf(main.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A country without cities offers only "all", and the search covers the whole country. */
    @Test
    public void countryWithoutCitiesSearchesTheWholeCountry() throws Exception {
        // The country is added to the server's config with an empty city array before login, so
        // the filter screen receives it.
        api.server().config.getJSONObject("countries").put("Monaco", new JSONArray());
        MainScreen main = MainScreen.logIn("annabelle");
        MainScreen.awaitRows(main.screen().getView(), R.id.tv_text1, 2);
        main.screen().onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        MeetNewFriendsFilterActivity filter = Robolectric.buildActivity(MeetNewFriendsFilterActivity.class,
                shadowOf(main.activity).getNextStartedActivity()).setup().get();
        Spinner countries = filter.findViewById(R.id.sp_country), cities = filter.findViewById(R.id.sp_city);
        ApiTestHarness.awaitMainLooper(() -> countries.getAdapter() != null && cities.getAdapter() != null, 10000);
        select(countries, "Monaco");
        // A count of one means the city spinner holds only the all entry for this country.
        ApiTestHarness.awaitMainLooper(() -> cities.getCount() == 1, 10000);
        filter.findViewById(R.id.btn_search).performClick();
        ApiTestHarness.awaitMainLooper(filter::isFinishing, 10000);
        ApiServer.User me = api.server().findUser("annabelle");
        assertEquals("Monaco", me.settings.get("filter_country"));
        assertEquals("", me.settings.get("filter_city"));
    }

    @Test
    public void locationIsSentToTheServer() throws Exception {
        // The permission is granted before login, so the main activity starts with fine location
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreen main = MainScreen.logIn("annabelle");
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        // Feeds a fix to the shadow location manager. The wait then checks the latitude string
        // that the server stored in the user's settings.
        shadowOf((LocationManager) main.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(paris);
        ApiServer.User me = api.server().findUser("annabelle");
        ApiTestHarness.awaitMainLooper(() -> "48.85".equals(me.settings.get("latitude")), 10000);
    }
}
