/*
 * Sends requests through the default Volley proxy to the stub API server that the harness rule
 * starts, which checks each request's signature, and then asserts what the server decoded. The
 * first test sends a GET and a POST while logged out, then stores session values, clears Volley
 * and sends both again, so the four recorded requests run GET, POST, GET, POST. The second test
 * signs a URL, changes one parameter afterwards and expects a 403 auth failure.
 */
package pelmelin.core.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.content.SessionSharedPreferencesManager;

/** The stand-in server checks each request's signature, as the real one does. */
@RunWith(RobolectricTestRunner.class)
public class VolleySigningTest {

    /**
     * The value mixes a space, slash, ampersand, equals sign, percent sign and a non-ASCII letter,
     * so every character that URL or form encoding must escape is tried; the server must decode it
     * back to exactly this string.
     */
    private static final String VALUE = "a b/&=%ç";

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    /**
     * Requests the server handler saw, in arrival order.
     */
    private final List<ApiServer.Request> seen = new ArrayList<>();
    /**
     * Holds both JSON replies and Volley errors, so waiting on its size counts completions of
     * either kind.
     */
    private final List<Object> answers = new ArrayList<>();
    private final CustomJsonRequest.JsonRequestListener<JSONObject> listener = (json, cacheHit, same) -> answers.add(json);
    private final Response.ErrorListener onError = answers::add;

    /** Sends GET echo/get?q=VALUE and POST echo/post {deleteIds, text} and awaits both. */
    private void sendGetAndPost() throws Exception {
        Map<String, String> get = new HashMap<>();
        get.put("q", VALUE);
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET, "echo/get", get, listener, onError);
        Map<String, String> post = new HashMap<>();
        post.put("deleteIds", "[5,9]");
        post.put("text", VALUE);
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "echo/post", post, listener, onError);
        // The target is taken from the current size so the helper can run twice in one test: the
        // first call waits for 2 answers, the second for 4.
        int expected = answers.size() + 2;
        ApiTestHarness.awaitMainLooper(() -> answers.size() == expected, 10000);
    }

    @Test
    public void signedGetAndDoubleEncodedPostPassLoggedOutAndIn() throws Exception {
        // One handler for the echo prefix records both echo/get and echo/post, giving seen four
        // entries over the two batches.
        api.server().register("echo", request -> {
            seen.add(request);
            return new JSONObject();
        });
        sendGetAndPost();
        SessionSharedPreferencesManager.setSessionValues(new JSONObject()
                .put("user_id", "1").put("password", "annabelle1").put("session_id", "s1"));
        DateMeApplication.getInstance().clearVolley();
        // The second batch runs after the session values are stored and Volley cleared, so seen
        // entries 2 and 3 must name the logged-in user.
        sendGetAndPost();

        for (Object answer : answers) {
            // Each answer must be a JSON reply; an error object here means the server refused the
            // signature or the call failed.
            assertTrue(String.valueOf(answer), answer instanceof JSONObject);
        }
        for (ApiServer.Request request : seen) {
            // A GET must carry the value in the query and nothing in the form; a POST the reverse,
            // with deleteIds arriving as the literal text [5,9].
            assertEquals(request.method.equals("GET") ? VALUE : null, request.query.get("q"));
            assertEquals(request.method.equals("GET") ? null : "[5,9]", request.form.get("deleteIds"));
            assertEquals(request.method.equals("GET") ? null : VALUE, request.form.get("text"));
        }
        // Entry 1 is the logged-out POST, which must reach the server with no user attached.
        assertNull(seen.get(1).user);
        assertEquals("annabelle", seen.get(2).user.username);
        assertEquals("annabelle", seen.get(3).user.username);
    }

    @Test
    public void changedParamIsRejected() throws Exception {
        Map<String, String> one = new HashMap<>();
        one.put("q", "1");
        // getSecureUrl returns a signed path that is joined to the API base URL here.
        String url = VLCoreSDK.apiBaseUrl + DateMeApplication.getInstance().getSecureUrl("gift/list", one, Request.Method.GET);
        // Replacing &q=1 with &q=2 after signing leaves a signature made for the old value.
        DateMeApplication.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET,
                url.replace("&q=1", "&q=2"), one, listener, onError, "gift/list", null), "t");
        ApiTestHarness.awaitMainLooper(() -> answers.size() == 1, 10000);
        // The request must reach onError, not the listener, as an AuthFailureError.
        assertTrue(String.valueOf(answers), answers.get(0) instanceof AuthFailureError);
        assertEquals(403, ((AuthFailureError) answers.get(0)).networkResponse.statusCode);
    }
}
