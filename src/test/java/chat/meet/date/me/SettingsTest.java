/*
 * Exercises the settings list against the stub server: each test signs in, opens the general
 * settings screen and taps rows by key, then checks dialogs, toasts, sub-screens or started
 * intents along with the server's user record. tapForDialog, awaitToast, loaded and awaitSetting
 * all poll the main looper with the harness until their condition holds or the timeout passes.
 * Sub-screens come from open, which builds them from the intent the row started, so they receive
 * what the row sent. Tests that change me before opening a screen change the server's answer, so
 * the screen loads those values. Toasts are reset between steps because a toast already shown
 * would end the next wait.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.blockedusers.BlockedUsersDatemeActivity;
import chat.meet.date.me.settings.ActivityAppNotificationPreference;
import chat.meet.date.me.settings.ActivityEmailNotificationPreference;
import chat.meet.date.me.settings.ActivityGeneralPreference;
import chat.meet.date.me.settings.ActivityPrivacyPreference;
import chat.meet.date.me.settings.ActivityRegionalPreferences;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.SettingsScreens;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelmelin.core.content.SessionSharedPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Supplies the stub API server; register lets a test replace one endpoint's answer.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * The server's record of the signed-in user; tests both preset it and read what the app wrote
     * to it.
     */
    private ApiServer.User me;
    /**
     * The general settings screen opened before each test; the row helpers tap it.
     */
    private ActivityGeneralPreference settings;

    @Before
    public void openSettings() throws Exception {
        ApiTestHarness.logIn("annabelle", "annabelle1");
        me = api.server().findUser("annabelle");
        settings = SettingsScreens.openSettings();
    }

    /**
     * Reads the session from the application on every call, so it always reflects the app's latest
     * state.
     */
    private static SessionSharedPreferencesManager session() {
        return DateMeApplication.getInstance().getSessionSharedPreferencesManager();
    }

    /** Taps a row and answers the dialog it opens under tag, once the server has answered. */
    private Dialog tapForDialog(String key, String tag) throws InterruptedException {
        SettingsScreens.tap(settings, key);
        DialogFragment[] dialog = new DialogFragment[1];
        // The fragment can be found by tag before its dialog is created, so both must hold; the
        // array carries the found fragment out of the lambda.
        ApiTestHarness.awaitMainLooper(() -> (dialog[0] = (DialogFragment) settings.getFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getDialog() != null, 10000);
        return dialog[0].getDialog();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Any toast ends this wait, which is why tests reset toasts before waiting on a second
        // one.
        ApiTestHarness.awaitMainLooper(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void changeEmailThenResendConfirmation() throws Exception {
        Dialog dialog = tapForDialog("change_email", "change_email");
        type(dialog, R.id.et_email, "anna.roy@mail.example");
        dialog.findViewById(R.id.tv_change).performClick();
        awaitToast("We sent a confirmation link to anna.roy@mail.example.");
        assertEquals("anna.roy@mail.example", me.email);

        // Without the reset, the earlier toast would end the next wait at once.
        ShadowToast.reset();
        dialog = tapForDialog("change_email", "change_email");
        // Reopened after a change, the dialog shows the not-confirmed warning and the new-address
        // label.
        assertEquals(settings.getString(R.string.email_address_not_confirmed_message), ((TextView) dialog.findViewById(R.id.tv_email_warning)).getText().toString());
        assertEquals(settings.getString(R.string.new_email_address), ((TextView) dialog.findViewById(R.id.tv_email_confirm)).getText().toString());
        dialog.findViewById(R.id.tv_resend_email).performClick();
        awaitToast("We sent a confirmation link to anna.roy@mail.example.");
        // The server records where the resent link went.
        assertEquals("anna.roy@mail.example", me.settings.get("confirmation_sent_to"));
    }

    /** An error reply to the change email tap leaves the list usable. */
    @Test
    public void changeEmailErrorReplyKeepsTheListEnabled() throws Exception {
        boolean[] answered = new boolean[1];
        // Replaces the server's answer for this path with a bare flash message and marks when it
        // is asked.
        api.server().register("profile/change_email", r -> {
            answered[0] = true;
            return new JSONObject().put("flash", "Try again later.");
        });
        SettingsScreens.tap(settings, "change_email");
        PreferenceFragment list = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // Both must hold: waiting for an enabled list alone could end before the reply is handled.
        ApiTestHarness.awaitMainLooper(() -> answered[0] && list.getPreferenceScreen().isEnabled(), 10000);
    }

    @Test
    public void changeUsername() throws Exception {
        Dialog dialog = tapForDialog("change_username", "change_username");
        type(dialog, R.id.et_username, "anna_roy");
        dialog.findViewById(R.id.tv_send).performClick();
        awaitToast("Your username is now anna_roy.");
        // The new name is stored twice, in the session and on the server.
        assertEquals("anna_roy", session().getUsername());
        assertEquals("anna_roy", me.username);
    }

    @Test
    public void takenUsernameKeepsTheOldOne() throws Exception {
        Dialog dialog = tapForDialog("change_username", "change_username");
        type(dialog, R.id.et_username, "marco_rossi");
        dialog.findViewById(R.id.tv_send).performClick();
        awaitToast("This username is taken.");
        assertEquals("annabelle", session().getUsername());
        // The dialog stays open after the refusal, so the user can try another name.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void changedPasswordSignsTheNextRequest() throws Exception {
        Dialog dialog = tapForDialog("change_password", "change_password");
        type(dialog, R.id.tv_passOld, "annabelle1");
        type(dialog, R.id.tv_passNew, "new-secret");
        type(dialog, R.id.tv_passNew2, "new-secret");
        dialog.findViewById(R.id.tv_send).performClick();
        awaitToast("Your password has been changed.");
        // The server holds the new password after the change.
        assertEquals("new-secret", me.password);

        ShadowToast.reset();
        // Another request right after the change must still be answered, showing it was signed
        // with the new password.
        tapForDialog("change_username", "change_username"); // answered, not a forced logout
        assertTrue(session().isUserLoggedIn());
    }

    @Test
    public void wrongOldPasswordChangesNothing() throws Exception {
        Dialog dialog = tapForDialog("change_password", "change_password");
        type(dialog, R.id.tv_passOld, "guess");
        type(dialog, R.id.tv_passNew, "new-secret");
        type(dialog, R.id.tv_passNew2, "new-secret");
        dialog.findViewById(R.id.tv_send).performClick();
        // Neither the server nor the session takes the new password when the old one is wrong.
        awaitToast("Your current password is wrong.");
        assertEquals("annabelle1", me.password);
        assertEquals("annabelle1", session().getPassword());
    }

    /** Confirms deleting; answers the reasons dialog that follows. */
    private Dialog confirmDelete() throws InterruptedException {
        // The reasons dialog is shown by this click, so it is the latest dialog right after it.
        tapForDialog("delete_profile", "delete_profile").findViewById(R.id.tv_positive_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteProfileWithReasons() throws Exception {
        Dialog reasons = confirmDelete();
        ((CheckBox) reasons.findViewById(R.id.fake_profiles)).setChecked(true);
        type(reasons, R.id.txt_own_reason, "Moving abroad");
        reasons.findViewById(R.id.btn_positive).performClick();
        // String.valueOf turns a missing message into "null", so the comparison never throws while
        // the dialog is pending.
        ApiTestHarness.awaitMainLooper(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your profile has been deleted.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000);
        assertNull(api.server().findUser("annabelle"));
        // The ticked box's key and the typed reason are joined by a bar: fake_profiles and Moving
        // abroad become "fake_profiles|Moving abroad".
        assertEquals("fake_profiles|Moving abroad", api.server().feedback.get(0).getString("text"));
    }

    @Test
    public void deleteWithoutReasonAsksForOne() throws Exception {
        Dialog reasons = confirmDelete();
        reasons.findViewById(R.id.btn_positive).performClick();
        awaitToast(settings.getString(R.string.delete_profile_choose_one));
        // Tapping with no reason ticked only shows a toast; the dialog stays and the account is
        // kept.
        assertTrue(reasons.isShowing());
        assertNotNull(api.server().findUser("annabelle"));
    }

    /** Taps a row that opens a screen of its own; answers that screen, started as the row's intent asks. */
    private <T extends Activity> ActivityController<T> open(String key, Class<T> screen) {
        // The row must start exactly this screen; setup then creates, starts and resumes it with
        // the row's intent.
        SettingsScreens.tap(settings, key);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The framework preference list of screen, once the server's values are in. */
    private static PreferenceFragment loaded(Activity screen) throws InterruptedException {
        // Reads the list from the framework fragment manager; the privacy screen uses the androidx
        // list and is waited on by hand instead.
        PreferenceFragment list = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        ApiTestHarness.awaitMainLooper(() -> list.getPreferenceScreen().isEnabled(), 10000);
        return list;
    }

    private static void awaitSetting(ApiServer.User user, String key, String value) throws InterruptedException {
        // Calling equals on value keeps the check from throwing while the key is still missing.
        ApiTestHarness.awaitMainLooper(() -> value.equals(user.settings.get(key)), 10000);
    }

    @Test
    public void privacySettingsReachTheServer() throws Exception {
        // Preset on the server before opening, so the screen must load "1".
        me.settings.put("privacy_wall", "1");
        ActivityController<ActivityPrivacyPreference> screen = open("privacy_settings", ActivityPrivacyPreference.class);
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        androidx.preference.ListPreference wall = list.findPreference("privacy_preferences_post_on_wall");
        // Waited on after findPreference, which only needs the list built; the value is read once
        // the server's values are in.
        ApiTestHarness.awaitMainLooper(() -> list.getPreferenceScreen().isEnabled(), 10000);
        assertEquals("1", wall.getValue());
        wall.setValue("2");
        // The change is sent when the screen pauses, so the wait follows the pause.
        screen.pause();
        awaitSetting(me, "privacy_wall", "2");
    }

    @Test
    public void appNotificationSettingsReachTheServer() throws Exception {
        me.settings.put("notification_visitor", "off");
        ActivityController<ActivityAppNotificationPreference> screen = open("notification_settings", ActivityAppNotificationPreference.class);
        PreferenceFragment list = loaded(screen.get());
        // The preset "off" shows as an unchecked box.
        assertFalse(((CheckBoxPreference) list.findPreference("notifications_visitor")).isChecked());
        // Tapping toggles the message box; its server key is notification_message, without the s.
        SettingsScreens.tap(screen.get(), "notifications_message");
        screen.pause();
        awaitSetting(me, "notification_message", "off");
        // Saving the tapped setting leaves the preset one as it was.
        assertEquals("off", me.settings.get("notification_visitor"));
    }

    @Test
    public void emailNotificationSettingsReachTheServer() throws Exception {
        ActivityController<ActivityEmailNotificationPreference> screen = open("email_notification_settings", ActivityEmailNotificationPreference.class);
        PreferenceFragment list = loaded(screen.get());
        // The preference key notifications_email_profile_visit maps to email_visited_profile on
        // the server.
        SettingsScreens.tap(screen.get(), "notifications_email_profile_visit");
        screen.pause();
        awaitSetting(me, "email_visited_profile", "off");
        // An untouched email setting is still "on" after the save.
        assertEquals("on", me.settings.get("email_message_sent"));
    }

    @Test
    public void regionalSettingsMoveToAnotherCountry() throws Exception {
        ActivityController<ActivityRegionalPreferences> screen = open("regional_settings", ActivityRegionalPreferences.class);
        PreferenceFragment list = loaded(screen.get());
        ListPreference city = (ListPreference) list.findPreference("city");
        // The city loaded for the user before any change.
        assertEquals("Paris", city.getValue());
        ((ListPreference) list.findPreference("country")).setValue("Italy");
        // Picking a country reloads the city list and moves the list's busy state, so both the new
        // city and an enabled list are awaited.
        ApiTestHarness.awaitMainLooper(() -> "Rome".equals(city.getValue()) && list.getPreferenceScreen().isEnabled(), 10000);
        assertEquals("Italy", me.country);
        // The city list holds only the new country's cities, here three, with Rome the third.
        assertEquals("[Milan, Naples, Rome]", Arrays.toString(city.getEntries()));
    }

    @Test
    public void regionalSettingsOpenForACountryWithoutCities() throws Exception {
        // With the city setting removed too, the screen must load from the country alone.
        me.country = "Monaco"; // the server lists no cities for it
        me.settings.remove("city");
        ActivityController<ActivityRegionalPreferences> screen = open("regional_settings", ActivityRegionalPreferences.class);
        PreferenceFragment list = loaded(screen.get());
        assertEquals("Monaco", ((ListPreference) list.findPreference("country")).getValue());
        // An empty city list still loads, with zero entries.
        assertEquals(0, ((ListPreference) list.findPreference("city")).getEntries().length);
    }

    @Test
    public void unblockFromBlockedUsers() throws Exception {
        // Blocks one user on the server before the screen loads its list, so the first row is that
        // user.
        me.blocked.add(api.server().findUser("marco_rossi").id);
        BlockedUsersDatemeActivity screen = open("blocked_user", BlockedUsersDatemeActivity.class).get();
        RecyclerView rows = screen.findViewById(R.id.vl_recycler_view);
        // The row and its button can appear on different frames, so both are checked.
        ApiTestHarness.awaitMainLooper(() -> rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_block_button) != null, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button drops clicks in the clock's first second
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_block_button).performClick();
        awaitToast(screen.getString(R.string.unblock_text, "marco_rossi"));
        // The unblock reaches the server, leaving no blocked users.
        assertTrue(me.blocked.isEmpty());
    }

    @Test
    public void otherRowsOpenTheirIntents() throws Exception {
        SettingsScreens.tap(settings, "rate_us");
        assertEquals("market://details?id=chat.meet.date.me", shadowOf(settings).getNextStartedActivity().getDataString());
        SettingsScreens.tap(settings, "share_with_friends");
        // The share row starts a chooser; the text intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the signed-in user's name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("annabelle"));
        SettingsScreens.tap(settings, "privacy_policy");
        // The privacy and terms rows each open a fixed web address.
        assertEquals("https://datingapp.example/home/privacy_policy", shadowOf(settings).getNextStartedActivity().getDataString());
        SettingsScreens.tap(settings, "terms_of_service");
        assertEquals("https://datingapp.example/home/terms_of_service", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
