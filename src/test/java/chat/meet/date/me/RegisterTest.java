/*
 * Drives sign-up end to end against the stub server: the one-page form that hands over to the
 * stepped screen's gender step and then the main screen, a taken username, and a full walk through
 * every step of the stepped form. fillRegister fills the form with fixed values and taps sign up
 * without waiting; awaitNextActivity then polls until some screen is started and takes that intent
 * off the queue. Each test checks the outcome twice, on screen and in the server's user record. In
 * the first test the register screen receives the stepped screen's result by hand, which is what
 * starts the main screen whose filter is checked last.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.login.RegisterActivity;
import chat.meet.date.me.login.SteppedRegisterActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.meetnewfriends.MeetNewFriendsFilterActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Supplies the stub API server whose user records the asserts read.
     */
    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * Only the username varies; password, email, birth date and gender are the same for every
     * call, so a taken username is the one thing that can fail.
     */
    private RegisterActivity fillRegister(String username) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.vet_username)).setText(username);
        ((EditText) activity.findViewById(R.id.vet_password)).setText("secret99");
        ((EditText) activity.findViewById(R.id.vet_email)).setText("newbie@mail.example");
        activity.onDateSet(1995, 4, 10); // what the date picker answers
        // The female box is ticked here, yet the gender step below picks male, so the server's
        // final value shows which choice won.
        activity.findViewById(R.id.tcb_female).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click a frame
        activity.findViewById(R.id.btn_signup).performClick();
        return activity;
    }

    /**
     * Answers the next started intent and removes it from the queue; it waits up to the timeout
     * when the sign-up never starts a screen.
     */
    private static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // A one-slot array because the lambda can only capture effectively final locals, yet must
        // hand the intent out.
        Intent[] next = new Intent[1];
        ApiTestHarness.awaitMainLooper(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    @Test
    public void registerAsksGenderThenOpensMainScreen() throws Exception {
        RegisterActivity activity = fillRegister("newbie_22");
        Intent stepped = awaitNextActivity(activity);
        ApiServer.User user = api.server().findUser("newbie_22");
        // The session already holds the new account's id, as a string, before any further screen
        // runs.
        assertEquals(String.valueOf(user.id), DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId());
        // a new account whose Smart Lock save fails gets the stepped screen's gender step
        assertEquals(SteppedRegisterActivity.class.getName(), stepped.getComponent().getClassName());
        // The stepped screen is told through this extra which flow it runs; the test requires it
        // set.
        assertTrue(stepped.getBooleanExtra("facebookRegister", false));

        SteppedRegisterActivity gender = Robolectric.buildActivity(SteppedRegisterActivity.class, stepped).setup().get();
        // Lets the stepped screen finish its first frame before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        gender.findViewById(R.id.maleGenderButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gender.findViewById(R.id.button).performClick();
        // The screen finishing is the sign that the gender reached the server.
        ApiTestHarness.awaitMainLooper(gender::isFinishing, 10000);
        // Male is stored as "0"; the last test shows female as "1".
        assertEquals("0", user.gender);

        // Hands RESULT_OK back to the register screen as if the stepped screen had returned; that
        // result is what starts the main screen.
        shadowOf(activity).receiveResult(stepped, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        // The new user is sent on to add a photo.
        assertTrue(next.getBooleanExtra("add_photo", false));

        // the server placed the new user where the request came from: the filter shows that country and its cities
        ShadowChoreographer.setPaused(true); // frames wait for the clock
        NavigationDrawerActivity main = Robolectric.buildActivity(NavigationDrawerActivity.class, next).setup().get();
        // Selecting the filter item on the container's fragment starts the filter screen, whose
        // intent is read next.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        MeetNewFriendsFilterActivity filter = Robolectric.buildActivity(MeetNewFriendsFilterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner country = filter.findViewById(R.id.sp_country), cities = filter.findViewById(R.id.sp_city);
        // The city list first holds at most one entry; more than one means the server's cities
        // have arrived.
        ApiTestHarness.awaitMainLooper(() -> cities.getCount() > 1, 10000);
        assertEquals("Turkey", country.getSelectedItem());
        // Position 3, the fourth entry, must be this city of the selected country.
        assertEquals("Izmir", cities.getItemAtPosition(3));
    }

    @Test
    public void takenUsernameShowsFieldError() throws Exception {
        RegisterActivity activity = fillRegister("annabelle");
        EditText username = activity.findViewById(R.id.vet_username);
        // The error lands on the username field itself once the server refuses the name.
        ApiTestHarness.awaitMainLooper(() -> username.getError() != null, 10000);
        assertEquals("This username is taken.", username.getError().toString());
        // No account was made with the form's email, so the refusal created nothing.
        assertEquals(null, api.server().findUserByEmail("newbie@mail.example"));
    }

    @Test
    public void steppedRegisterKeepsEveryStep() throws Exception {
        // Started with no intent, so the screen begins at its first step.
        SteppedRegisterActivity activity = Robolectric.buildActivity(SteppedRegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_loginName)).setText("Step Walker");
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_loginEmail)).setText("walker@mail.example");
        // Moves the clock far enough for the delayed email check to be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the debounced email check
        // The button is enabled only once that check has come back, so clicking earlier would not
        // advance.
        ApiTestHarness.awaitMainLooper(() -> activity.findViewById(R.id.button).isEnabled(), 10000);
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_password)).setText("walker99");
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.femaleGenderButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button).performClick();

        // After the gender step the main screen is started, with nothing stepped in between.
        Intent next = awaitNextActivity(activity);
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
        ApiServer.User user = api.server().findUserByEmail("walker@mail.example");
        // Each step's input reached the server: name, password and gender.
        assertEquals("Step Walker", user.namesurname);
        assertEquals("walker99", user.password);
        assertEquals("1", user.gender);
    }
}
