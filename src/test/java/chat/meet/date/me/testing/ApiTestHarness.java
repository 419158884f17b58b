package chat.meet.date.me.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import chat.meet.date.me.R;
import chat.meet.date.me.core.fcm.VLGCMWrapper;
import chat.meet.date.me.login.LoginActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.NavigationDrawerFragment;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.warehouse.ChatWarehouse;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pelmelin.core.VLCoreSDK;

/**
 * JUnit rule: starts the stand-in API server on 127.0.0.1 (free port) and points
 * VLCoreSDK.apiBaseUrl at it for the test, its pushes reaching the app; stops it and restores the
 * default afterwards.
 */
public class ApiTestHarness extends ExternalResource {

    private ApiServer server;
    private String defaultBaseUrl;

    public ApiServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        server = ApiServer.createWithAllEndpoints();
        server.start(0);
        server.device = RuntimeEnvironment.getApplication();
        defaultBaseUrl = VLCoreSDK.apiBaseUrl;
        VLCoreSDK.apiBaseUrl = server.getBaseUrl();
        // A new app process each test: a token send the last test left unanswered holds no flag,
        // and no conversation of the last test is kept.
        VLGCMWrapper.clearInstance();
        ChatWarehouse.destroy();
    }

    @Override
    protected void after() {
        // Answers still on their way land first: process-wide singletons (the watchman's config
        // fetch) would otherwise wait for them in the next test.
        for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        VLCoreSDK.apiBaseUrl = defaultBaseUrl;
        server.stop();
    }

    /** Runs the main looper's tasks until done holds; fails after timeoutMs. */
    public static void awaitMainLooper(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("not done within " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }

    /** Logs the user in through the login screen; answers the intent of the main screen. */
    public static Intent logIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.vet_username)).setText(username);
        ((EditText) login.findViewById(R.id.vet_password)).setText(password);
        shadowOf(login).clearNextStartedActivities(); // a logout's start of the welcome screen is not the login's
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        awaitMainLooper(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** Taps the main screen's drawer row titled title and runs the screen change it makes. */
    public static void tapDrawerRow(NavigationDrawerActivity activity, int title) {
        ListView list = (ListView) ((NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Integer.valueOf(title).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions(); // the list has endless animations
    }
}
