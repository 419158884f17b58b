/*
 * Checks the session preference manager held by the application: values never set read as empty
 * strings, the logged-in flag needs both a user id and a password stored, and logout clears the
 * credentials while keeping a session id set just before it. Logout must also leave the persistent
 * preference store untouched. Both tests use the same manager, taken from the application
 * singleton in the fields.
 */
package pelmelin.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chat.meet.date.me.app.DateMeApplication;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session store: "" for unset values, login needs user id and password, logout keeps the session id. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    private final DateMeApplication app = DateMeApplication.getInstance();
    /**
     * Both fields are read once per test instance from the application singleton, so the tests
     * share whatever state that singleton keeps.
     */
    private final SessionSharedPreferencesManager session = app.getSessionSharedPreferencesManager();

    @Test
    public void unsetValuesAreEmptyAndLoginNeedsUserIdAndPassword() throws Exception {
        assertEquals("", session.getUserId());
        assertEquals("", session.getSessionId());
        // Only the user id and username are stored here, so the login check must still be false.
        SessionSharedPreferencesManager.setSessionValues(new JSONObject().put("user_id", "1").put("username", "annabelle"));
        assertFalse(session.isUserLoggedIn());
        // This call stores only the password, yet the check turns true, so the test expects the
        // user id from the previous call to survive rather than be replaced.
        SessionSharedPreferencesManager.setSessionValues(new JSONObject().put("password", "annabelle1"));
        assertTrue(session.isUserLoggedIn());
        // No name was ever stored, so it still reads as empty after login.
        assertEquals("", session.getNameSurname());
    }

    @Test
    public void logoutKeepsTheFreshSessionIdAndThePersistentStore() throws Exception {
        SessionSharedPreferencesManager.setSessionValues(new JSONObject()
                .put("user_id", "1").put("username", "annabelle").put("password", "annabelle1").put("session_id", "old"));
        // The generated id goes to the persistent store, which the logout assertions expect to
        // outlive the session.
        app.getPersistentSharedPreferencesManager().putString("generated_id", "g1");
        app.clearVolley();
        // settings' logout stores the server's fresh session id, then logs out
        session.setSessionId("fresh");
        app.logout();

        assertFalse(session.isUserLoggedIn());
        assertEquals("", session.getUsername());
        // The session id set just before logout must survive it, while the username is cleared.
        assertEquals("fresh", session.getSessionId());
        assertEquals("g1", app.getPersistentSharedPreferencesManager().getString("generated_id", ""));
        // The assertion passes the URL as its message, so a failure shows what was built: it must
        // carry ses_key=fresh and no scr_u_id parameter.
        String url = app.getSecureUrl("panel", new HashMap<>(), Request.Method.GET);
        assertTrue(url, url.contains("ses_key=fresh") && !url.contains("scr_u_id"));
    }
}
