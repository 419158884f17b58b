/*
 * Receives the JSON response after an in-call coin purchase succeeds.
 */
package chat.meet.date.me.videochat;

import org.json.JSONObject;

public interface VideoChatCoinPurchaseInCallSuccessListener {
    void onCoinPurchaseSuccessful(JSONObject resp);
}
