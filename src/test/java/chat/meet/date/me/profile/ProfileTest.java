/*
 * Robolectric tests drive the profile screens against the local API server that the harness rule
 * runs for each test. Each test logs a seeded user in through the login screen and opens
 * ProfileActivity or EditProfileActivity with the intents the app itself builds. It then acts
 * through menu items, dialogs and clicks, pumps the main looper until the UI shows the change, and
 * reads the server's user records directly to confirm it. The helpers keep one order: log in, open
 * the screen, wait for its first load, then touch its views.
 */
package chat.meet.date.me.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;
import chat.meet.date.me.testing.MainScreen;
import chat.meet.date.me.testing.Screens;

import com.firebase.ui.auth.SignInActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The rule gives each test a fresh server and puts the SDK's base URL back afterwards, so
     * server() holds only while a test runs.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    @Before
    public void framesWaitForTheClock() {
        // With frames paused, layout and animation callbacks advance only when the tests idle the
        // main looper, as awaitMainLooper does in 10 ms steps.
        ShadowChoreographer.setPaused(true);
    }

    /** Logs annabelle in and opens marco_rossi's profile as a notification's command would. */
    private ProfileActivity openMarco() throws Exception {
        ApiTestHarness.logIn("annabelle", "annabelle1");
        ApiServer.User marco = api.server().findUser("marco_rossi");
        ProfileActivity profile = Screens.open(ProfileActivity.class,
                ProfileActivity.getStartIntent(RuntimeEnvironment.getApplication(), marco.username, String.valueOf(marco.id), null));
        TextView country = profile.findViewById(R.id.tv_user_country);
        // The country label is filled only once the fetched profile is bound, so its text marks
        // the first load as done; after 10000 ms the wait fails the test.
        ApiTestHarness.awaitMainLooper(() -> "Italy".contentEquals(country.getText()), 10000);
        return profile;
    }

    /** Logs annabelle in and opens her profile. */
    private ProfileActivity openOwn() throws Exception {
        ApiTestHarness.logIn("annabelle", "annabelle1");
        ApiServer.User me = api.server().findUser("annabelle");
        ProfileActivity profile = Screens.open(ProfileActivity.class,
                ProfileActivity.getStartIntent(RuntimeEnvironment.getApplication(), me.username, String.valueOf(me.id), null));
        // The user's own profile is awaited through its warehouse's initialization rather than
        // through a label's text.
        ApiTestHarness.awaitMainLooper(() -> profile.getWarehouse().isInitialized(), 10000);
        return profile;
    }

    /** Logs annabelle in, opens her profile and from it the profile editor. */
    private EditProfileActivity openEditor() throws Exception {
        ProfileActivity profile = openOwn();
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        // Screens.next takes the intent the edit item started, so the editor opens with the extras
        // the app itself sent.
        return Screens.open(EditProfileActivity.class, Screens.next(profile));
    }

    /** Taps the way of the type in the profile's verification dialog. */
    private static void verifyBy(ProfileActivity profile, String type) {
        shadowOf(profile).clickMenuItem(R.id.action_verification);
        // The menu click only schedules the dialog fragment; running pending transactions makes
        // its dialog exist before it is looked up by tag.
        profile.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("VerificationInfoDialog")).getDialog()
                .findViewById(R.id.ll_container_holder).findViewWithTag(type).performClick();
        // This flushes any fragment work the tapped row started, so the caller sees the state that
        // follows the choice.
        profile.getSupportFragmentManager().executePendingTransactions();
    }

    /** Picks the date in the editor's birth date picker (month 0-based). */
    private static void pickBirthDate(EditProfileActivity editor, int year, int month, int day) {
        View age = editor.findViewById(R.id.sp_age);
        // The age field opens its picker on a touch release rather than on a click, hence a
        // synthetic ACTION_UP at (0, 0).
        age.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The date picker fragment sits in the child fragment manager of the editor's first
        // fragment, not in the activity's own manager.
        FragmentManager fragments = editor.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        fragments.executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fragments.findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(year, month, day);
        // Calling onClick with BUTTON_POSITIVE acts as pressing OK, so the picked date reaches the
        // editor's listener; the month is 0-based, so (1990, 4, 4) means 4 May 1990.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // Idling runs what the date listener posted, such as the age check's toast, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerHeaderOpensOwnProfileAndStatusChanges() throws Exception {
        NavigationDrawerActivity main = Screens.open(NavigationDrawerActivity.class, ApiTestHarness.logIn("annabelle", "annabelle1"));
        TextView headerName = main.findViewById(R.id.tv_text1);
        ApiTestHarness.awaitMainLooper(() -> "Annabelle Roy".contentEquals(headerName.getText()), 10000);
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 0, 0);
        // Drawer row 0 should lead to the user's own profile; the started intent is checked before
        // the screen is opened.
        Intent intent = Screens.next(main);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        ProfileActivity profile = Screens.open(ProfileActivity.class, intent);
        TextView country = profile.findViewById(R.id.tv_user_country);
        ApiTestHarness.awaitMainLooper(() -> "France".contentEquals(country.getText()), 10000);
        shadowOf(profile).clickMenuItem(R.id.action_change_status);
        // The status editor is a plain AlertDialog rather than a fragment, so it is found as the
        // latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_update_status)).setText("Out for coffee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView status = profile.findViewById(R.id.tv_user_status);
        ApiTestHarness.awaitMainLooper(() -> "Out for coffee".contentEquals(status.getText()), 10000);
        // Beyond the label, the new status must be stored in the user's settings on the server.
        assertEquals("Out for coffee", api.server().findUser("annabelle").settings.get("status"));
    }

    @Test
    public void editedBirthDateAndMusicReachServerAndProfile() throws Exception {
        EditProfileActivity editor = openEditor();
        pickBirthDate(editor, 1990, 4, 4);
        ((EditText) editor.findViewById(R.id.et_favorite_music)).setText("Jazz");
        shadowOf(editor).clickMenuItem(R.id.send_server);
        ApiTestHarness.awaitMainLooper(editor::isFinishing, 10000);
        ApiServer.User me = api.server().findUser("annabelle");
        // A pick of (1990, 4, 4) reaches the server as "04-05-1990": day, then the 1-based month,
        // then the year.
        assertEquals("04-05-1990", me.birth);
        assertEquals("Jazz", me.settings.get("music"));
    }

    @Test
    public void underageBirthDateIsRefused() throws Exception {
        EditProfileActivity editor = openEditor();
        // Born on 1 January seventeen years before the current year, the user is 17 on every day
        // of the year, so the check refuses the date.
        pickBirthDate(editor, Calendar.getInstance().get(Calendar.YEAR) - 17, 0, 1);
        assertEquals(editor.getString(R.string.you_dont_meet_the_meetme_age_requirement), ShadowToast.getTextOfLatestToast());
        shadowOf(editor).clickMenuItem(R.id.send_server);
        // Sending is refused while the birth date fails the age check, so the editor stays open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void eachVerificationWayEndsInItsSuccessOrFailure() throws Exception {
        ProfileActivity profile = openOwn();
        // Each of these sign-ins is handed back RESULT_CANCELED with no data; the two toasts
        // awaited after the loop are the ones those cancellations produce.
        for (String type : new String[]{"facebook", "google_plus"}) { // the user backs out of the sign-in
            verifyBy(profile, type);
            shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        }
        Screens.awaitToast(profile.getString(R.string.cancelled));
        Screens.awaitToast(profile.getString(R.string.permission_denied));

        verifyBy(profile, "firebase_phone");
        Intent phone = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The phone sign-in intent is run as a real activity, so the profile receives that
        // activity's own result code and data; a copy of the intent is passed to it.
        SignInActivity signIn = Screens.open(SignInActivity.class, new Intent(phone));
        shadowOf(profile).receiveResult(phone, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Screens.awaitToast("Firebase sign-in is not available in this build");

        verifyBy(profile, "twitter");
        // The Twitter way shows no toast, so its failure is seen only as entries logged under the
        // tag TwitterException.
        assertFalse(ShadowLog.getLogsForTag("TwitterException").isEmpty());

        verifyBy(profile, "instagram");
        // Screens completes the Instagram sign-in on the server's side for this user, which lets
        // the verification finish.
        Screens.instagramSignsIn(api.server(), api.server().findUser("annabelle"));
        Screens.awaitToast("Your account is verified.");
        assertTrue(api.server().findUser("annabelle").settings.containsKey("verified_instagram"));
    }

    @Test
    public void otherProfileRecordsVisitAndTakesLike() throws Exception {
        ProfileActivity profile = openMarco();
        ApiServer.User me = api.server().findUser("annabelle"), marco = api.server().findUser("marco_rossi");
        // Opening another user's profile records a visit on the visited user's record, keyed by
        // the visitor's id.
        assertTrue(marco.visits.containsKey(me.id));

        shadowOf(profile).clickMenuItem(R.id.action_like);
        Screens.awaitToast("You like marco_rossi.");
        assertTrue(profile.getWarehouse().getUser().isLiked());
    }

    /** Taps the menu item and waits for the profile's toolbar menu to show it checked or not. */
    private static void toggle(ProfileActivity profile, int item, boolean checked) throws InterruptedException {
        shadowOf(profile).clickMenuItem(item);
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // The menu can be rebuilt after a tap, so the item may be missing for a while; the wait
        // tolerates that instead of failing on null.
        ApiTestHarness.awaitMainLooper(() -> toolbar.getMenu().findItem(item) != null
                && toolbar.getMenu().findItem(item).isChecked() == checked, 10000);
    }

    @Test
    public void friendshipIsConfirmedRemovedRequestedAndCancelledFromTheMenu() throws Exception {
        ApiServer.User me = api.server().findUser("annabelle"), marco = api.server().findUser("marco_rossi");
        // A pending request from the other user is put straight into the server record before
        // opening, so the first tap accepts it.
        me.friendRequests.put(marco.id, System.currentTimeMillis());
        ProfileActivity profile = openMarco();
        shadowOf(profile).clickMenuItem(R.id.action_friendship); // a request and a friendship both show checked
        // The statuses seen in this test are 1 for friends, 3 for a request sent and 0 for none.
        ApiTestHarness.awaitMainLooper(() -> profile.getWarehouse().getUser().getFriendshipStatus() == 1, 10000);
        assertTrue(me.friendRequests.isEmpty() && me.friends.contains(marco.id) && marco.friends.contains(me.id));
        toggle(profile, R.id.action_friendship, false);
        assertFalse(me.friends.contains(marco.id) || marco.friends.contains(me.id));
        toggle(profile, R.id.action_friendship, true);
        // Checking the item again sends a new request rather than restoring the removed
        // friendship.
        assertEquals(3, profile.getWarehouse().getUser().getFriendshipStatus());
        assertTrue(marco.friendRequests.containsKey(me.id));
        toggle(profile, R.id.action_friendship, false);
        assertEquals(0, profile.getWarehouse().getUser().getFriendshipStatus());
        assertTrue(marco.friendRequests.isEmpty());
    }

    @Test
    public void blockAndUnblockFromTheMenu() throws Exception {
        ProfileActivity profile = openMarco();
        ApiServer.User me = api.server().findUser("annabelle"), marco = api.server().findUser("marco_rossi");
        toggle(profile, R.id.action_block, true);
        Screens.awaitToast("You blocked marco_rossi.");
        assertTrue(me.blocked.contains(marco.id));
        toggle(profile, R.id.action_block, false);
        Screens.awaitToast("You unblocked marco_rossi.");
        assertFalse(me.blocked.contains(marco.id));
    }

    @Test
    public void aboutShowsPersonalInfoAndFriendsSectionListsFriends() throws Exception {
        ApiServer.User marco = api.server().findUser("marco_rossi"), selin = api.server().findUser("selin_k");
        marco.settings.put("music", "Opera");
        // Eye colour is stored as an index string, so the profile should show element 2 of
        // eye_color_array.
        marco.settings.put("eye_color", "2");
        marco.friends.add(selin.id);
        selin.friends.add(marco.id);
        ProfileActivity profile = openMarco();
        assertEquals("Opera", ((TextView) profile.findViewById(R.id.tv_favorite_music)).getText().toString());
        // With no movies set, the whole row is hidden rather than shown empty.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_favorite_movies).getVisibility()); // unset: empty
        assertEquals(profile.getResources().getStringArray(R.array.eye_color_array)[2],
                ((TextView) profile.findViewById(R.id.tv_eye_color)).getText().toString());

        profile.findViewById(R.id.layout_profile_friends).performClick();
        ProfileRelationsActivity friends = Screens.open(ProfileRelationsActivity.class, Screens.next(profile));
        RecyclerView list = MainScreen.awaitRows(friends.findViewById(R.id.fragment_container), R.id.tv_title, 1);
        // The pattern needs the text to start with the friend's full name and to hold no '|' after
        // it.
        assertTrue(MainScreen.texts(list, R.id.tv_title).matches("Selin Kaya[^|]*"));
    }

    @Test
    public void reportWithServerOptionBlocks() throws Exception {
        ProfileActivity profile = openMarco();
        shadowOf(profile).clickMenuItem(R.id.action_report);
        // Choosing the first report option is expected to block the reported user as well, as the
        // toast and the server's blocked set show.
        Screens.pickFirstReportOption(profile.getSupportFragmentManager());
        Screens.awaitToast("You blocked marco_rossi.");
        assertTrue(api.server().findUser("annabelle").blocked.contains(api.server().findUser("marco_rossi").id));
    }
}
