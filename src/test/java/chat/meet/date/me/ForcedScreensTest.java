/*
 * Robolectric tests for the screens and prompts that the main screen brings up in answer to the
 * test user's settings and the stub server's config. Each test marks a key as pending, or edits
 * the config, before openMain builds the main screen. It then waits for the expected screen to
 * start, builds it, clicks its buttons and polls the server's stored settings for the answer. The
 * rate prompt tests touch the star row at a chosen x position and read the result the server
 * stores. The update tests turn on an update flag for version 1 and bring the main screen back to
 * the foreground.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.ads.AdConsentActivity;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.captcha.CaptchaActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.settings.ActivityGeneralPreference;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.SettingsScreens;
import chat.meet.date.me.utils.ForceMailActivity;
import chat.meet.date.me.utils.ForceTermsActivity;
import chat.meet.date.me.utils.forceupdate.ForceRateActivity;
import chat.meet.date.me.utils.forceupdate.HardUpdateActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import pelmelin.core.app.VLCoreApplication;

/** Screens and prompts the server's answers bring up: the forced keys, the update fields, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class ForcedScreensTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * The server-side record of the test user, set in the before method; tests write pending keys
     * into its settings map before the main screen is built.
     */
    private ApiServer.User me;

    /** Meet new friends pulses its call button for ever: frames wait for the clock, so idling ends. */
    @Before
    public void framesWaitForTheClock() {
        ShadowChoreographer.setPaused(true);
        // Rule statements wrap @Before methods, so the harness server already exists at this
        // point.
        me = api.server().findUser("annabelle");
    }

    /** Logs in and shows the main screen, whose drawer asks for the panel. */
    private ActivityController<NavigationDrawerActivity> openMain() throws Exception {
        // setup runs create, start and resume, so the main screen has made its first requests by
        // the time this returns.
        return Robolectric.buildActivity(NavigationDrawerActivity.class, ApiTestHarness.logIn("annabelle", "annabelle1")).setup();
    }

    /** Waits until from starts screen; builds that screen from the intent. */
    private static <T extends Activity> T awaitScreen(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Started intents for other classes are popped and dropped while waiting, so only the
        // requested screen class ends the wait.
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()), 10000);
        // The screen is built from the intent that was actually started, which keeps any extras it
        // carries.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static void awaitSetting(ApiServer.User user, String key, String value) throws InterruptedException {
        // value.equals(...) copes with a missing key: a null setting simply fails the check, and
        // polling goes on.
        ApiTestHarness.awaitMainLooper(() -> value.equals(user.settings.get(key)), 10000);
    }

    @Test
    public void termsThenMarketingMail() throws Exception {
        me.settings.put("force_terms", "pending");
        me.settings.put("force_mail", "pending");
        // The terms screen appears first even though both keys are pending; the mail screen is
        // started later by the terms screen, not by the main screen.
        ForceTermsActivity terms = awaitScreen(openMain().get(), ForceTermsActivity.class);
        terms.findViewById(R.id.tv_agree_button).performClick();
        ForceMailActivity mail = awaitScreen(terms, ForceMailActivity.class);
        // The terms screen finishes itself once it has handed over to the mail screen, and by then
        // its acceptance is already stored on the server.
        assertTrue(terms.isFinishing());
        assertEquals("accepted", me.settings.get("force_terms"));
        mail.findViewById(R.id.tv_positive_button).performClick();
        awaitSetting(me, "force_mail", "1");
        assertTrue(mail.isFinishing());
    }

    /** When the consent cannot be sent, the buttons come back to try again. */
    @Test
    public void termsAgreeFailureOffersTheButtonsAgain() throws Exception {
        me.settings.put("force_terms", "pending");
        ForceTermsActivity terms = awaitScreen(openMain().get(), ForceTermsActivity.class);
        // The throwing handler is registered only after the terms screen is up, so only the
        // consent request fails while the panel request before it succeeds.
        api.server().register("home/gdpr_consent", r -> {
            throw new IllegalStateException("consent service down");
        });
        terms.findViewById(R.id.tv_agree_button).performClick();
        // The agree button comes back when the request fails, and the loading spinner must be gone
        // at the same time.
        ApiTestHarness.awaitMainLooper(() -> terms.findViewById(R.id.tv_agree_button).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, terms.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void adNetworkConsent() throws Exception {
        me.settings.put("force_adconcent", "pending");
        AdConsentActivity consent = awaitScreen(openMain().get(), AdConsentActivity.class);
        consent.findViewById(R.id.tv_negative_button).performClick();
        // The negative button stores the string "false" for this key on the server.
        awaitSetting(me, "force_adconcent", "false");
        assertTrue(consent.isFinishing());
    }

    @Test
    public void captchaClosesOnItsSuccessPage() throws Exception {
        me.settings.put("captcha", "pending");
        CaptchaActivity captcha = awaitScreen(openMain().get(), CaptchaActivity.class);
        WebView page = captcha.findViewById(R.id.wv_captcha);
        // The shadow WebView records the last URL handed to it without loading anything, so the
        // check reads the captcha address it was given.
        assertEquals("https://datingapp.example/captcha", shadowOf(page).getLastLoadedUrl());
        // Calls the page client's finish callback directly with the solved page's URL, which is
        // what makes the screen close.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://datingapp.example/captcha/solved");
        assertTrue(captcha.isFinishing());
    }

    /** The rate prompt's view in activity, once it shows. */
    private static View awaitRateDialog(FragmentActivity activity) throws InterruptedException {
        // The rate prompt is a support DialogFragment under this tag; the wait lasts until it is
        // added.
        ApiTestHarness.awaitMainLooper(() -> activity.getSupportFragmentManager().findFragmentByTag("AppRaterDialog") != null, 10000);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppRaterDialog")).getView();
    }

    /** Touches the star row at x and sends. */
    private static void rate(View dialog, float x) {
        // The down event uses the same uptime for its down time and its event time, and y is 1 so
        // it falls inside the star row.
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. By the asserts below, x 10000 lies past the row's right end
        // and is stored as "yes/5", while x 0 is stored as "yes/0".
        dialog.findViewById(R.id.star_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        dialog.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void forcedRatingEndsWithTheStars() throws Exception {
        me.settings.put("force_rate", "pending");
        ForceRateActivity forced = awaitScreen(openMain().get(), ForceRateActivity.class);
        forced.findViewById(R.id.tv_button).performClick();
        rate(awaitRateDialog(forced), 10000);
        // Five stars open the app's store page, which is the market URI for this package.
        assertEquals("market://details?id=chat.meet.date.me", shadowOf(forced).getNextStartedActivity().getDataString());
        awaitSetting(me, "rate_result", "yes/5");
        // Answering removes force_rate from the user's settings, so the forced screen does not
        // come back.
        assertNull(me.settings.get("force_rate"));
        assertTrue(forced.isFinishing());
    }

    /** Lets the panel turn the rate prompt on after one page view; answers the prompt, once the main screen shows again. */
    private View countedRatePrompt() throws Exception {
        JSONObject rater = api.server().config.getJSONObject("panel_switches").getJSONObject("app_rater_config");
        // Turns the prompt on with an interval of "0" days, given as a string, and a page-view
        // threshold of 1.
        rater.put("rate_dialog_enabled", true).put("rate_dialog_interval_in_day", "0").put("rate_dialog_page_view", 1);
        ActivityController<NavigationDrawerActivity> main = openMain();
        // Waiting for the persistent preference shows that the panel's rater switches have been
        // stored before the screen comes back.
        ApiTestHarness.awaitMainLooper(() -> VLCoreApplication.getInstance().getPersistentSharedPreferencesManager()
                .getBoolean("rate_dialog_enabled", false), 10000);
        // Pause and resume bring the main screen back to the foreground, and the prompt is awaited
        // on that same instance.
        main.pause().resume();
        return awaitRateDialog(main.get());
    }

    @Test
    public void ratePromptComesWithTheCountsAndSendsItsStars() throws Exception {
        rate(countedRatePrompt(), 10000);
        awaitSetting(me, "rate_result", "yes/5");
    }

    @Test
    public void lowStarsLeadToFeedback() throws Exception {
        rate(countedRatePrompt(), 0);
        // Low stars lead to this feedback AlertDialog rather than the store, and ShadowDialog
        // gives the most recently shown dialog.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.et_body)).setText("Too few people nearby");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's feedback list stays empty until the posted text arrives; its first entry
        // keeps the text under "text".
        ApiTestHarness.awaitMainLooper(() -> !api.server().feedback.isEmpty(), 10000);
        assertEquals("Too few people nearby", api.server().feedback.get(0).getString("text"));
        // The low rating is stored as "yes/0" even though the user went on to feedback.
        assertEquals("yes/0", me.settings.get("rate_result"));
    }

    /** Sets config "update" so that this version (1) is at or below key, and shows the main screen again after the panel. */
    private ActivityController<NavigationDrawerActivity> mainAfterUpdateSays(String key) throws Exception {
        // Writes 1 under the given key together with a download URL in the server's update config,
        // before the main screen requests it.
        api.server().config.getJSONObject("update").put(key, 1).put("url", "https://datingapp.example/download");
        ActivityController<NavigationDrawerActivity> main = openMain();
        // The session's forceUpdateVersionCode only becomes 1 once the update answer has been
        // stored, which makes it safe to bring the screen back.
        ApiTestHarness.awaitMainLooper(() -> DateMeApplication.getInstance().getSessionSharedPreferencesManager()
                .getInt("forceUpdateVersionCode", 0) == 1, 10000);
        // Pause, stop and restart return the same main screen instance to the foreground with the
        // stored update values in place.
        return main.pause().stop().restart();
    }

    @Test
    public void softUpdateOffersTheUpdateAndMaybeLater() throws Exception {
        mainAfterUpdateSays("soft_version_code");
        // The soft update offer is a plain Dialog, read back through ShadowDialog.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer.findViewById(R.id.tv_update));
        // The rate prompt's launch_count is set to 5 beforehand, so the check below can tell
        // whether "maybe later" touches it.
        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putInt("launch_count", 5);
        offer.findViewById(R.id.tv_maybe_later).performClick();
        assertFalse(offer.isShowing());
        // "Maybe later" records 1 in the update's own launch counter in the session preferences.
        assertEquals(1, DateMeApplication.getInstance().getSessionSharedPreferencesManager().getLong("forceUpdateLaunchCount", 0));
        // the rate prompt's launch counter is not the update's
        assertEquals(5, VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getInt("launch_count", 0));
    }

    @Test
    public void hardUpdateLeavesOnlyTheUpdateButton() throws Exception {
        NavigationDrawerActivity main = mainAfterUpdateSays("hard_version_code").get();
        // With the hard update key, the main screen finishes itself and starts the update screen.
        assertTrue(main.isFinishing());
        HardUpdateActivity update = awaitScreen(main, HardUpdateActivity.class);
        // The hard update screen does not finish on start, so its update button is the only way
        // on.
        assertFalse(update.isFinishing());
        update.findViewById(R.id.tv_update).performClick();
        // The update button opens the URL from the server's update config.
        assertEquals("https://datingapp.example/download", shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void panelSwitchHidesLikeUs() throws Exception {
        ActivityController<NavigationDrawerActivity> main = openMain();
        // Waits for the panel to load, so the settings list is built with the panel switches
        // applied.
        ApiTestHarness.awaitMainLooper(() -> DateMeApplication.getInstance().getSessionSharedPreferencesManager()
                .getString("user_check_email", null) != null, 10000);
        ActivityGeneralPreference settings = SettingsScreens.openSettings();
        PreferenceFragment list = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // like_us is left out, as the panel switches say, while share_with_friends stays in the
        // list.
        assertNull(list.findPreference("like_us"));
        assertNotNull(list.findPreference("share_with_friends"));
    }
}
