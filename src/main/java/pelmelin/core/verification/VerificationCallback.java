/*
 * Receives the outcome of one verification attempt, tagged with the platform code that produced
 * it.
 */
package pelmelin.core.verification;

import org.json.JSONObject;

public interface VerificationCallback {

    void onSuccess(int platformCode, JSONObject successObject);

    void onFailed(int platformCode, String message);
}
