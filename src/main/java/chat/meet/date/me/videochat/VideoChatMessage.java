/*
 * Parses and builds the JSON envelopes exchanged during a video call, each holding a type, a body
 * and an rtmChannelCode. For types listed in secureTypes, the body is itself JSON with data and
 * hash fields. getVideoChatMessage accepts such a message only when the hash matches one computed
 * from the signaling token and data, and then swaps the body for data. Any failed check reports
 * MESSAGE_DECODE_HASH_CHECK_FAILED through VideoChatHelper and yields null.
 */
package chat.meet.date.me.videochat;

import android.text.TextUtils;

import chat.meet.date.me.videochat.enumerations.VideoChatServerEvent;
import chat.meet.date.me.videochat.helpers.VideoChatHelper;
import chat.meet.date.me.videochat.helpers.VideoChatUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatMessage {

    //Messages
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TRANSLATION = "message_translation";
    public static final String MESSAGE_SPEECH_TO_TEXT = "message_speech_to_text";

    //Screen Capture Support
    public static final String SCREEN_CAPTURE = "screen_capture_started";

    //Call Invitation
    public static final String CALL_INVITATION = "call_invitation";
    public static final String CALL_INVITATION_ACK = "call_invitation_ack";
    public static final String CALL_INVITATION_ACCEPT = "call_invitation_accept";
    public static final String CALL_INVITATION_DECLINE = "call_invitation_decline";

    //Direct Calling
    public static final String DECLINE_DIRECT_CALL = "decline_direct_call";
    public static final String JOIN_DIRECT_CALL = "join_direct_call";
    public static final String JOIN_DIRECT_CALL_ACK = "join_direct_call_ack";
    public static final String ACCEPT_DIRECT_CALL = "accept_direct_call";
    public static final String ACCEPT_DIRECT_CALL_ACK = "accept_direct_call_ack";

    //Other
    public static final String SERVER_MESSAGE = "server_message";

    private String type;
    private String body;
    private String rtmChannelCode;

    /**
     * Only these three types go through the hash check. Every other type, including the ack and
     * accept types, is returned as parsed.
     */
    private static final String[] secureTypes = {
            CALL_INVITATION,
            SERVER_MESSAGE,
            JOIN_DIRECT_CALL
    };

    /**
     * Exceptions are swallowed. If type is missing, getString throws before body and
     * rtmChannelCode are read, so all three stay null. isNull also treats a JSON null value as
     * absent.
     */
    private VideoChatMessage(JSONObject json){
        try{
            this.type = json.getString("type");

            if(!json.isNull("body"))
                body = json.getString("body");

            if(!json.isNull("rtmChannelCode"))
                rtmChannelCode = json.getString("rtmChannelCode");
        }catch(Throwable ignored){
        }

    }

    /**
     * Throws JSONException when jsonString or a secure body is not valid JSON, and returns null
     * when a secure check fails. Example: for type join_direct_call with body
     * {"data":"x","hash":h}, the returned message has body x only if
     * VideoChatUtils.hash(signalingToken, "x") equals h.
     */
    public static VideoChatMessage getVideoChatMessage(String jsonString, String signalingToken) throws JSONException{
        JSONObject jsonObject = new JSONObject(jsonString);
        VideoChatMessage videoChatMessage = new VideoChatMessage(jsonObject);

        if (!isSecureMessage(videoChatMessage.getType()))
            return videoChatMessage;

        // An empty or null token, or a missing body, is reported as the same event kind as a hash
        // mismatch.
        if (TextUtils.isEmpty(signalingToken) || videoChatMessage.getBody() == null) {
            sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, jsonString, signalingToken);
            return null;
        }

        jsonObject = new JSONObject(videoChatMessage.getBody());

        if (jsonObject.isNull("data") || jsonObject.isNull("hash")) {
            sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, jsonString, signalingToken);
            return null;
        }

        String hash = jsonObject.getString("hash");
        String data = jsonObject.getString("data");
        String calculatedHash = VideoChatUtils.hash(signalingToken, data);
        if (!calculatedHash.equals(hash)) {
            sendServerEventOnMessageDecodeFailure(VideoChatServerEvent.MESSAGE_DECODE_HASH_CHECK_FAILED, jsonString, signalingToken);
            return null;
        }

        // From here on, callers see only the payload, not the wrapper holding the hash.
        videoChatMessage.setBody(data);

        return videoChatMessage;
    }

    /**
     * Puts the raw message and the token into extraInfo under the keys rawMessage and
     * signalingToken before reporting.
     */
    private static void sendServerEventOnMessageDecodeFailure(VideoChatServerEvent serverEvent, String rawJsonMessage, String signalingToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rawMessage", rawJsonMessage);
        params.put("signalingToken", signalingToken);
        VideoChatHelper.sendServerEvent(serverEvent, null, null, null, params);
    }

    /**
     * Adds no hash, so for a secure type the body passed in must already hold data and hash, or
     * getVideoChatMessage rejects it. org.json drops a key whose value is null, which the reader
     * handles through isNull. Returns null if put throws.
     */
    public static String createVideoChatMessage(String type, String body, String rtmChannelCode){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("body", body);
            jsonObject.put("rtmChannelCode", rtmChannelCode);
            return jsonObject.toString();
        }catch(JSONException exc){
            return null;
        }
    }

    private static boolean isSecureMessage(String type) {
        return Arrays.asList(secureTypes).contains(type);
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRtmChannelCode() {
        return rtmChannelCode;
    }
}
