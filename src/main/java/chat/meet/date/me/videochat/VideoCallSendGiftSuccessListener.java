/*
 * Receives the JSON response after a video-call gift is sent.
 */
package chat.meet.date.me.videochat;

import org.json.JSONObject;

public interface VideoCallSendGiftSuccessListener {
    void onGiftSuccessfullySent(JSONObject resp);
}
