/*
 * Drives the whole app under Robolectric to check that advertising follows the ad configuration
 * served by the harness server. Most tests log in, let the app fetch and store the server's
 * config, and restart the application so that config becomes active. They then open a screen and
 * wait on the main looper until ad views appear or statistics batches reach the server. State is
 * shared through the DateMeApplication singleton (stored config, statistics proxy, ad providers)
 * and through lists on api.server(), which are read as copies under the server's lock.
 * Choreographer frames are paused before each test, and AdSDKManager's cached instance is cleared
 * after each one, so every test makes its own SDK decision.
 */
package chat.meet.date.me.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.blockedusers.BlockedUsersDatemeActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.photogallery.PhotoGalleryActivity;
import chat.meet.date.me.settings.LikeSocialMediaActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pelmelin.core.adconfig.nativead.NativeAdProviderType;
import pelmelin.core.advertisement.interstitial.NativeInterstitialActivity;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.advertisement.nativead.adapter.NativeAdPagerAdapter;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.advertisement.nativead.strategy.ServerNavigatedAdStrategy;
import pelmelin.core.advertisement.nativead.viewholder.NativeAdRecyclerViewHolder;
import pelmelin.core.migration.AdSDKManager;

/** Ads in the running app against the stand-in server and ad networks, with the server's ad config. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Each test reaches the server through this rule and changes its config or user records before
     * logging in, so the app's first fetch already sees those changes.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /** Meet new friends pulses its call button for ever: frames wait for the clock, so idling ends. */
    @Before
    public void framesWaitForTheClock() {
        // This runs before each test, ahead of any activity being built, so it covers every screen
        // the tests open.
        ShadowChoreographer.setPaused(true);
    }

    /** The SDK switch is read once a process; the next test starts a process of its own. */
    @After
    public void newProcessForAdSdk() throws Exception {
        // Reflection reaches the private static singleton field. Once it is null, the next
        // AdSDKManager.getInstance builds a new manager that reads the stored switch again. The
        // new-SDK test calls this method twice mid-test for that reason.
        java.lang.reflect.Field instance = AdSDKManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so null is passed as the target object.
        instance.set(null, null);
    }

    /**
     * Shortcut to the application singleton, which holds the preferences, ad config, statistics
     * proxy and ad providers that the tests inspect.
     */
    private static DateMeApplication app() {
        return DateMeApplication.getInstance();
    }

    private static String storedAdConfig() {
        // The stored config is a JSON string, and the default is an empty string. Until a fetch
        // has been saved, every contains check on it is simply false.
        return app().getSessionSharedPreferencesManager().getString("adConfig", "");
    }

    /** Logs annabelle in; the first ad use fetches the server's config, the app's restart takes it. */
    private static Intent logInWithServerAdConfig() throws Exception {
        Intent main = ApiTestHarness.logIn("annabelle", "annabelle1");
        // The returned config is ignored; the call is made only to start the fetch.
        app().getAdConfig();
        // Waits up to 10 s until the stored JSON carries the server's version string, which shows
        // the fetched config has been saved.
        ApiTestHarness.awaitMainLooper(() -> storedAdConfig().contains("server-1"), 10000);
        // The restart makes the stored config the active one. Before it, getAdConfig still reports
        // the config the process started with.
        app().restartApplication();
        return main;
    }

    /** The batches a service of the server has stored, read under its lock. */
    private List<JSONObject> batches(List<JSONObject> stored) {
        // The server appends to these lists while handling requests on other threads. Copying
        // under the same monitor gives a snapshot that cannot change while the test indexes into
        // it.
        synchronized (api.server()) {
            return new ArrayList<>(stored);
        }
    }

    @Test
    public void serverConfigTakesEffectAtRestartAndABadOneFallsBackToTheAsset() throws Exception {
        logInWithServerAdConfig();
        // Once adBoards is removed on the server, the next fetched copy lacks its boards.
        api.server().config.getJSONObject("adconfig").remove("adBoards");
        // The active config is still the one taken at the last restart. Calling getAdConfig again
        // also starts another fetch, and the wait below observes that fetch.
        assertEquals("server-1", app().getAdConfig().getVersion());
        // that config fetched again, without boards this time
        ApiTestHarness.awaitMainLooper(() -> !storedAdConfig().contains("adBoards"), 10000);
        app().restartApplication();
        // After this restart the stored config has no boards, so the app reports the bundled
        // asset's version instead.
        assertEquals("default-1", app().getAdConfig().getVersion());
    }

    @Test
    public void screenShowsItsBannerAndItsImpressionAndClickReachTheServer() throws Exception {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, logInWithServerAdConfig()).setup().get();
        ViewGroup board = activity.findViewById(R.id.vg_static_ad_board);
        // Waits for both conditions together: the board has its one ad view, and the first
        // statistics batch has arrived, carrying the impression.
        ApiTestHarness.awaitMainLooper(() -> board.getChildCount() == 1 && batches(api.server().nativeAdStats).size() == 1, 10000);
        JSONObject batch = batches(api.server().nativeAdStats).get(0);
        JSONObject impression = batch.getJSONArray("info").getJSONObject(0);
        // The batch names the active config, tying the statistics to the server config taken at
        // restart.
        assertEquals("server-1", batch.getString("adConfigIdentifier"));
        assertEquals("SCREEN_MEET_NEW_FRIENDS IMPRESSION", impression.getString("adBoard") + " " + impression.getString("event"));

        // an event more than 20 s after the last one sends the batch
        app().getNativeAdStatisticsProxy().lastRecordTime -= 21000;
        ((ViewGroup) board.getChildAt(0)).getChildAt(0).performClick();
        // The lastRecordTime was moved back by 21000 ms, just over the 20 s window, so recording
        // the click sends a second batch. Waiting for size 2 confirms that.
        ApiTestHarness.awaitMainLooper(() -> batches(api.server().nativeAdStats).size() == 2, 10000);
        JSONObject click = batches(api.server().nativeAdStats).get(1).getJSONArray("info").getJSONObject(0);
        // The click must carry the impression's placement id, showing that both events came from
        // the same ad.
        assertEquals("SCREEN_MEET_NEW_FRIENDS CLICK " + impression.getString("placementId"),
                click.getString("adBoard") + " " + click.getString("event") + " " + click.getString("placementId"));
    }

    @Test
    public void blockedUsersListShowsANativeAdRowInTheSlotTheServerNames() throws Exception {
        // Set before login so that the list ad unit id is part of the config fetched at login.
        api.server().config.put("list_ad_unit_id", "ca-app-pub-0000000000000000/4000000001");
        // Blocking one user gives the blocked list one real row next to the ad row.
        api.server().findUser("annabelle").blocked.add(api.server().findUser("marco_rossi").id);
        logInWithServerAdConfig();
        BlockedUsersDatemeActivity activity = Robolectric.buildActivity(BlockedUsersDatemeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.vl_recycler_view);
        AdStrategy<?> rows = app().getBlockedUserWarehouseFactory().getInstance().getAdBoard().getStrategy();
        // Two children means the ad row plus the single blocked user. The provider check at slot 0
        // waits until the strategy has taken its provider from the server config.
        ApiTestHarness.awaitMainLooper(() -> list.getChildCount() == 2 && rows.getNativeAdProvider(0) == NativeAdProviderType.ADMOB, 10000);
        // The cast is needed because getPlacementId is read from ServerNavigatedAdStrategy rather
        // than from the AdStrategy interface.
        assertEquals("ca-app-pub-0000000000000000/4000000001", ((ServerNavigatedAdStrategy<?>) rows).getPlacementId(0));
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof NativeAdRecyclerViewHolder);
        // A visible install-ad view shows the row was filled with an ad rather than left hidden.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.native_app_install_ad_view).getVisibility());
    }

    @Test
    public void photoGalleryShowsANativeAdPageWhereTheStrategyPutsIt() throws Exception {
        // Three added photos plus the seeded one give four photos. With one ad page, the adapter
        // count waited for below is 4 + 1 = 5.
        for (int i = 0; i < 3; i++) { // with seed.json's photo of marco_rossi, four
            api.server().photos.add(new JSONObject().put("id", String.valueOf(100 + i)).put("user_id", "2").put("username", "marco_rossi")
                    .put("file_name_350", "https://static.example/p" + i + ".jpg").put("liked_by", new JSONArray()));
        }
        logInWithServerAdConfig();
        // Started from the application context, so the intent lands on the application shadow's
        // queue.
        PhotoGalleryActivity.startActivity(app(), "marco_rossi", "2", 0, null);
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        // Discards intents queued during login until the gallery's own intent comes up.
        while (!gallery.getComponent().getClassName().equals(PhotoGalleryActivity.class.getName())) {
            gallery = shadowOf(app()).getNextStartedActivity(); // the login's own screens
        }
        ViewPager pager = Robolectric.buildActivity(PhotoGalleryActivity.class, gallery).setup().get().findViewById(R.id.vl_view_pager);
        ApiTestHarness.awaitMainLooper(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5, 10000);
        // PAGER_PHOTOS: the first ad after two photos
        AdStrategy<?> pages = ((NativeAdPagerAdapter<?>) pager.getAdapter()).getAdBoard().getStrategy();
        // Position 2 is the ad page, following photos 0 and 1.
        assertTrue(pages.isNativeAd(2));
        // Passing false switches pages without a smooth scroll, so the ad page is laid out at
        // once.
        pager.setCurrentItem(2, false);
        // The placeholder must exist in the pager and be GONE, which the test takes as the ad page
        // having shown its ad.
        ApiTestHarness.awaitMainLooper(() -> pager.findViewById(R.id.vg_native_ad_placeholder) != null
                && pager.findViewById(R.id.vg_native_ad_placeholder).getVisibility() == View.GONE, 10000);
    }

    @Test
    public void secondVisitToVisitorsOpensTheNativeInterstitial() throws Exception {
        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, logInWithServerAdConfig()).setup().get();
        // First visit to visitors, followed by a return to the friends screen.
        ApiTestHarness.tapDrawerRow(activity, R.string.visitors);
        ApiTestHarness.tapDrawerRow(activity, R.string.meet_new_friends);
        // the native interstitial's ad is loaded
        ApiTestHarness.awaitMainLooper(() -> app().getNativeAdProvider().isNativeAdAvailable("000000000000000_400000000000002"), 10000);
        // No activity has been started yet, so the first visit does not open the interstitial.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The second visit, made once the ad has loaded, is the one expected to start the
        // interstitial.
        ApiTestHarness.tapDrawerRow(activity, R.string.visitors);

        Intent interstitial = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeInterstitialActivity.class.getName(), interstitial.getComponent().getClassName());
        // The queued intent is built into a real activity so its views can be checked.
        NativeInterstitialActivity screen = Robolectric.buildActivity(NativeInterstitialActivity.class, interstitial).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vg_native_ad_fb).getVisibility());
        screen.findViewById(R.id.iv_native_ad_close).performClick();
        // Clicking close finishes the interstitial screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newSdkShowsItsBannerAndInterstitialAndPostsToTheCollector() throws Exception {
        ApiServer server = api.server();
        // The new-SDK switch is served in ad_sdk_options and read at login.
        server.config.getJSONObject("ad_sdk_options").put("useNewSdk", true);
        // Frequency 2 with a 0 s minimum lets the interstitial show on every second screen change,
        // with no time gap needed.
        server.config.getJSONObject("panel_switches").put("interstitialAdFrequency", 2).put("interstitialAdMinFrequencySecond", 0);
        Intent main = ApiTestHarness.logIn("annabelle", "annabelle1");
        // Clears the cached manager so the getInstance below builds a fresh one that reads the
        // server's options.
        newProcessForAdSdk();
        AdSDKManager.getInstance(app());
        // Waits until that manager has persisted the switch as true.
        ApiTestHarness.awaitMainLooper(() -> app().getSharedPreferences("adSdkManager", 0).getBoolean("newSdkEnabled", false), 10000);
        // Cleared again so that the manager used by the activity starts from the persisted true.
        newProcessForAdSdk();

        NavigationDrawerActivity activity = Robolectric.buildActivity(NavigationDrawerActivity.class, main).setup().get();
        ViewGroup board = activity.findViewById(R.id.vg_static_ad_board);
        // the panel sets the interstitial frequency
        ApiTestHarness.awaitMainLooper(() -> board.getChildCount() == 1
                && app().getSessionSharedPreferencesManager().getString("user_check_email", null) != null, 10000);
        // An AdView on the board is the new SDK's banner, not a native ad layout.
        assertTrue(board.getChildAt(0) instanceof AdView);
        // at a user's pace: each screen stays half a second, so a started load finishes
        for (int i = 0; i < 4; i++) {
            // Even i opens visitors and odd i opens meet new friends: i = 0..3 gives four screen
            // changes, two full cycles at frequency 2.
            ApiTestHarness.tapDrawerRow(activity, i % 2 == 0 ? R.string.visitors : R.string.meet_new_friends);
            long shown = System.currentTimeMillis();
            // The wait uses wall-clock time, not looper time, so network callbacks on other
            // threads get real time to finish.
            ApiTestHarness.awaitMainLooper(() -> System.currentTimeMillis() - shown > 500, 5000);
        }
        // the interstitial's impression sends the collector the batch so far
        ApiTestHarness.awaitMainLooper(() -> !batches(server.adStats).isEmpty(), 10000);
        // The first batch holds every event recorded up to the interstitial's impression.
        JSONArray info = batches(server.adStats).get(0).getJSONArray("info");
        assertEquals("SCREEN_MEET_NEW_FRIENDS IMPRESSION", info.getJSONObject(0).getString("adBoard") + " " + info.getJSONObject(0).getString("event"));
        JSONObject last = info.getJSONObject(info.length() - 1);
        // The last entry is the interstitial's impression, which carries no screen board and is
        // tagged NEW_SDK.
        assertEquals("ANY IMPRESSION NEW_SDK", last.getString("adBoard") + " " + last.getString("event") + " " + last.getJSONArray("tags").getString(0));
    }

    @Test
    public void logoTapPatternShowsTheConfigVersionAndTurnsTheAdLoggerOn() {
        // The replacement executor drops every task, so no AsyncTask started by the screen runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the like count is not fetched: no network here
        LikeSocialMediaActivity activity = Robolectric.buildActivity(LikeSocialMediaActivity.class).setup().get();
        View logo = activity.findViewById(R.id.iv_dateme_logo);
        // three taps, three long presses, three taps
        for (char tap : "ttt|||ttt".toCharArray()) {
            // In the pattern string, 't' stands for a tap and '|' for a long press.
            if (tap == 't') {
                logo.performClick();
            } else {
                logo.performLongClick();
            }
            // Advances 100 ms of looper time between presses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the debounced tap listener takes the next tap
        }
        // The message begins with the active config's version. No server config was fetched in
        // this test, so it is the bundled one.
        assertEquals("default-1\n10@30000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The logger's toast is read back through ShadowToast, which the test takes as the logger
        // being switched on.
        AdLogger.showToast("logger on");
        assertEquals("logger on", ShadowToast.getTextOfLatestToast());
    }
}
