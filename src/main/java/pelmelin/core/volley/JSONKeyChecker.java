/*
 * Callback that receives a response key and the JSON object found under it.
 */
package pelmelin.core.volley;

import org.json.JSONObject;

public interface JSONKeyChecker {
    void onKeyExists(String key, JSONObject response);
}
