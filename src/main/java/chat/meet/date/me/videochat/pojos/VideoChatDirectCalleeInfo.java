/*
 * Holds the details a callee receives for a direct video call: getCallInfo builds it once from a
 * JSON payload, and Android then carries it between components as a Parcelable. getCallInfo reads
 * flat top-level keys with fallback values, then looks inside a nested dialog object for the
 * caller-side call info, its configuration and a match string; those three stay null when that
 * data is absent. The Parcel constructor and writeToParcel must keep the same field order and
 * encoding, and CREATOR hands the Parcel constructor to the framework. Some fields have setters,
 * so values changed after parsing travel with the next parcel write.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatDirectCalleeInfo implements Parcelable {
    /**
     * JSON key names for the top-level payload; the field filled from KEY_ACCEPT_AND_EARN is
     * acceptAndEarnText, although the key text is "pointDescriptionText".
     */
    private static final String KEY_SHOW_TYPE = "showType";
    private static final String KEY_USER_POINTS = "userPoints";
    private static final String KEY_ACCEPT_AND_EARN = "pointDescriptionText";
    private static final String KEY_DIALOG_IMAGE = "dialogImage";
    private static final String KEY_DIALOG_HEADER = "dialogHeader";
    private static final String KEY_DIALOG_EXPLANATION = "dialogExplanation";
    private static final String KEY_DIALOG_BUTTON_TEXT = "dialogButtonText";
    private static final String KEY_TOP_DESCRIPTION_TEXT = "topDescriptionText";
    private static final String KEY_TOP_DESCRIPTION_TYPE = "topDescriptionType";
    private static final String KEY_SHOW_ONLINE_USERS_BUTTON = "goToOnlineUsersShownOnHangUpDialog";
    private static final String KEY_SHOW_RETURN_RANDOM_CHAT_BUTTON = "goToRandomChatShownOnHangUpDialog";
    private static final String KEY_HANG_UP_DIALOG_ON_CLOSE = "hangUpDialogShownOnUserClose";
    private static final String KEY_SHOW_DIALOG_ON_ACCEPT_CALL = "showDialogOnClickAccept";
    private static final String KEY_CALL_INVITATION_DELAY_MS = "callInvitationDelayMS";
    private static final String KEY_RTM_CHANNEL_CODE = "rtmChannelCode";
    private static final String KEY_IS_FAKE_CALL = "isFakeCall";

    private static final String KEY_USER_COINS = "userCoins";
    private static final String KEY_DIALOG_DATA = "dialogData";
    /**
     * KEY_MATCH and KEY_DIALOG_MATCH share the same text, but KEY_MATCH is read as an int from the
     * top level and KEY_DIALOG_MATCH as a string from inside the dialog data object.
     */
    private static final String KEY_MATCH = "match";
    private static final String KEY_SIGNALING_USERNAME = "signalingUsername";
    private static final String KEY_SIGNALING_TOKEN = "signalingToken";

    private static final String KEY_WAIT = "wait";
    private static final String KEY_DIALOG_ME = "me";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_MATCH_SIGNALING_USERNAME = "matchSignalingUsername";
    private static final String KEY_IS_VIDEO_CHAT_VIP = "isVideoChatVip";

    private static final String KEY_DIALOG_MATCH = "match";

    /**
     * Taken with optInt, so it is 0 when the key is missing or not numeric.
     */
    private int match;
    private String userCoins;
    private String matchSignalingUsername;
    private String signalingUsername;
    private String signalingToken;
    private int wait;

    private VideoChatCallInfo callInfoMe;
    /**
     * Kept as the raw string from the dialog data and never parsed; null when the dialog data or
     * its match entry is absent, and "" never arises from absence.
     */
    private String callInfoMatch;

    private VideoChatCallConfiguration callConfiguration;

    private boolean isVideoChatVip;
    private String showType;
    private String userPoints;
    private String acceptAndEarnText;
    private String dialogImageUrl;
    private String dialogHeader;
    private String dialogExplanation;
    private String dialogButtonText;
    private String topDescriptionText;
    private String topDescriptionType;
    private boolean onlineUsersButtonShown;
    private boolean returnRandomChatButtonShown;
    private boolean hangUpDialogShown;
    /**
     * Stored as a string, not a boolean; it is "" when the payload omits it.
     */
    private String showDialogOnAcceptCall;
    /**
     * Defaults to 0 when missing, so callers see no delay unless the payload sets one.
     */
    private int callInvitationDelayMS;
    private String rtmChannelCode;
    private boolean isFakeCall;

    /**
     * Only getCallInfo calls this within the class; many adjacent parameters are Strings or
     * booleans, so swapping two arguments still compiles and silently stores values in the wrong
     * fields.
     */
    private VideoChatDirectCalleeInfo(int match, String userCoins, String matchSignalingUsername,
                                      String signalingUsername, String signalingToken, int wait, VideoChatCallInfo videoChatCallInfoMe,
                                      String videoChatCallInfoMatch, VideoChatCallConfiguration videoChatCallConfiguration,
                                      boolean isVideoChatVip, String showType, String userPoints, String acceptAndEarnText, String dialogImageUrl,
                                      String dialogHeader, String dialogExplanation, String dialogButtonText, String topDescriptionText,
                                      String topDescriptionType, boolean onlineUsersButtonShown, boolean returnRandomChatButtonShown,
                                      boolean hangUpDialogShown, String showDialogOnAcceptCall, int callInvitationDelayMS,
                                      String rtmChannelCode, boolean isFakeCall) {

        this.match = match;
        this.userCoins = userCoins;
        this.matchSignalingUsername = matchSignalingUsername;
        this.signalingUsername = signalingUsername;
        this.signalingToken = signalingToken;
        this.wait = wait;

        callInfoMe = videoChatCallInfoMe;
        callInfoMatch =  videoChatCallInfoMatch;

        callConfiguration = videoChatCallConfiguration;

        this.isVideoChatVip = isVideoChatVip;

        this.showType = showType;
        this.userPoints = userPoints;
        this.acceptAndEarnText = acceptAndEarnText;
        this.dialogImageUrl = dialogImageUrl;
        this.dialogHeader = dialogHeader;
        this.dialogExplanation = dialogExplanation;
        this.dialogButtonText = dialogButtonText;
        this.topDescriptionText = topDescriptionText;
        this.topDescriptionType = topDescriptionType;
        this.onlineUsersButtonShown = onlineUsersButtonShown;
        this.returnRandomChatButtonShown = returnRandomChatButtonShown;
        this.hangUpDialogShown = hangUpDialogShown;
        this.showDialogOnAcceptCall = showDialogOnAcceptCall;
        this.callInvitationDelayMS = callInvitationDelayMS;
        this.rtmChannelCode = rtmChannelCode;
        this.isFakeCall = isFakeCall;
    }

    /**
     * Used by CREATOR; reads values in exactly the order writeToParcel writes them, and any change
     * to one method must be mirrored in the other or later fields are read from the wrong offsets.
     */
    public VideoChatDirectCalleeInfo(Parcel parcel) {
        match = parcel.readInt();
        userCoins = parcel.readString();
        matchSignalingUsername = parcel.readString();
        signalingUsername = parcel.readString();
        signalingToken = parcel.readString();
        wait = parcel.readInt();
        // The nested type's class loader is passed so the framework can find its CREATOR; a null
        // written by writeParcelable comes back as null here.
        callInfoMe = parcel.readParcelable(VideoChatCallInfo.class.getClassLoader());
        callInfoMatch = parcel.readString();
        callConfiguration = parcel.readParcelable(VideoChatCallConfiguration.class.getClassLoader());
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        isVideoChatVip = parcel.readByte() != 0;
        showType = parcel.readString();
        userPoints = parcel.readString();
        acceptAndEarnText = parcel.readString();
        dialogImageUrl = parcel.readString();
        dialogHeader = parcel.readString();
        dialogExplanation = parcel.readString();
        dialogButtonText = parcel.readString();
        topDescriptionText = parcel.readString();
        topDescriptionType = parcel.readString();
        onlineUsersButtonShown = parcel.readByte() != 0;
        returnRandomChatButtonShown = parcel.readByte() != 0;
        hangUpDialogShown = parcel.readByte() != 0;
        showDialogOnAcceptCall = parcel.readString();
        callInvitationDelayMS = parcel.readInt();
        rtmChannelCode = parcel.readString();
        isFakeCall = parcel.readByte() != 0;
    }

    /**
     * Never returns null. Missing keys fall back to defaults: optInt gives 0, optString with no
     * fallback gives "", userCoins and userPoints give "0", showType gives "coins", and the flags
     * give false. For example, a payload of just {"match": 5} yields match 5, userCoins "0",
     * showType "coins", wait 0 and null call info, configuration and match string. Throws
     * JSONException only when the nested "me" value cannot be parsed as a JSON object.
     */
    public static VideoChatDirectCalleeInfo getCallInfo(JSONObject data) throws JSONException {

        int match = data.optInt(KEY_MATCH);
        String userCoins = data.optString(KEY_USER_COINS, "0");
        String matchSignalingUsername = data.optString(KEY_MATCH_SIGNALING_USERNAME);
        String signalingUsername = data.optString(KEY_SIGNALING_USERNAME);
        String signalingToken = data.optString(KEY_SIGNALING_TOKEN);

        String showType = data.optString(KEY_SHOW_TYPE, "coins");
        String userPoints = data.optString(KEY_USER_POINTS, "0");
        String acceptAndEarnText = data.optString(KEY_ACCEPT_AND_EARN, "");
        String dialogImageUrl = data.optString(KEY_DIALOG_IMAGE, "");
        String dialogHeader = data.optString(KEY_DIALOG_HEADER, "");
        String dialogExplanation = data.optString(KEY_DIALOG_EXPLANATION, "");
        String dialogButtonText = data.optString(KEY_DIALOG_BUTTON_TEXT, "");
        String topDescriptionText = data.optString(KEY_TOP_DESCRIPTION_TEXT, "");
        String topDescriptionType = data.optString(KEY_TOP_DESCRIPTION_TYPE, "");
        boolean onlineUsersButtonShown = data.optBoolean(KEY_SHOW_ONLINE_USERS_BUTTON, false);
        boolean returnRandomChatButtonShown = data.optBoolean(KEY_SHOW_RETURN_RANDOM_CHAT_BUTTON, false);
        boolean hangUpDialogShown = data.optBoolean(KEY_HANG_UP_DIALOG_ON_CLOSE, false);
        String showDialogOnAcceptCall = data.optString(KEY_SHOW_DIALOG_ON_ACCEPT_CALL, "");
        int wait = data.optInt(KEY_WAIT);
        boolean isVideoChatVip = data.optBoolean(KEY_IS_VIDEO_CHAT_VIP);
        int callInvitationDelayMS = data.optInt(KEY_CALL_INVITATION_DELAY_MS);
        String rtmChannelCode = data.optString(KEY_RTM_CHANNEL_CODE, "");
        boolean isFakeCall = data.optBoolean(KEY_IS_FAKE_CALL, false);

        VideoChatCallInfo videoChatMeInfo = null;
        VideoChatCallConfiguration videoChatCallConfiguration = null;
        String videoChatCallInfoMatch = null;

        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // skips the nested parsing and leaves the three nested values null.
        if (!data.isNull(KEY_DIALOG_DATA)) {
            // optJSONObject returns null when the value is not a JSON object, such as a plain
            // string, which is why both checks below test dialogData for null.
            JSONObject dialogData = data.optJSONObject(KEY_DIALOG_DATA);

            if (dialogData != null && !dialogData.isNull(KEY_DIALOG_ME)) {
                // The "me" value is turned into text and parsed again, so both a nested object and
                // a string holding JSON object text are accepted; any other text throws
                // JSONException out of getCallInfo.
                JSONObject videoChatMeData = new JSONObject(dialogData.optString(KEY_DIALOG_ME));
                videoChatMeInfo = VideoChatCallInfo.getCallInfo(videoChatMeData);

                // The configuration is looked up inside the "me" object, not beside it in the
                // dialog data, and is only parsed when that key holds a non-null value.
                if (!videoChatMeData.isNull(KEY_CONFIG)) {
                    JSONObject configuration = videoChatMeData.optJSONObject(KEY_CONFIG);
                    videoChatCallConfiguration = VideoChatCallConfiguration.getConfiguration(configuration);
                }
            }

            // If the match entry is itself an object, optString returns its JSON text, which is
            // what callInfoMatch then holds.
            if (dialogData != null && !dialogData.isNull(KEY_DIALOG_MATCH)) {
                videoChatCallInfoMatch = dialogData.optString(KEY_DIALOG_MATCH, "");
            }
        }

        // Argument order must follow the private constructor's parameter list exactly.
        return new VideoChatDirectCalleeInfo(match, userCoins, matchSignalingUsername, signalingUsername, signalingToken,
                wait, videoChatMeInfo, videoChatCallInfoMatch, videoChatCallConfiguration, isVideoChatVip, showType, userPoints,
                acceptAndEarnText, dialogImageUrl, dialogHeader, dialogExplanation, dialogButtonText, topDescriptionText,
                topDescriptionType, onlineUsersButtonShown, returnRandomChatButtonShown, hangUpDialogShown, showDialogOnAcceptCall,
                callInvitationDelayMS, rtmChannelCode, isFakeCall);
    }

    /**
     * Setters exist for only some fields; the others, such as match, the nested call info and
     * isFakeCall, are fixed once parsing or unparceling has filled them.
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getShowType() {
        return showType;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public int getMatch() {
        return match;
    }

    /**
     * Kept as a String and not a number; it is "0" when the payload omits it.
     */
    public String getUserCoins() {
        return userCoins;
    }

    public void setUserCoins(String userCoins) {
        this.userCoins = userCoins;
    }

    public String getSignalingUsername() {
        return signalingUsername;
    }

    public void setSignalingUsername(String signalingUsername) {
        this.signalingUsername = signalingUsername;
    }

    public String getSignalingToken() {
        return signalingToken;
    }

    public void setSignalingToken(String signalingToken) {
        this.signalingToken = signalingToken;
    }

    /**
     * 0 when the payload omits the value or it is not numeric.
     */
    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    /**
     * Null when the dialog data has no usable "me" entry.
     */
    public VideoChatCallInfo getCallInfoMe() {
        return callInfoMe;
    }

    public String getCallInfoMatch() {
        return callInfoMatch;
    }

    public String getMatchSignalingUsername() {
        return matchSignalingUsername;
    }

    /**
     * Null unless the "me" object was present and itself held a non-null "config" entry.
     */
    public VideoChatCallConfiguration getCallConfiguration() {
        return callConfiguration;
    }

    public String getAcceptAndEarnText() {
        return acceptAndEarnText;
    }

    public String getDialogImageUrl() {
        return dialogImageUrl;
    }

    public String getDialogHeader() {
        return dialogHeader;
    }

    public String getDialogExplanation() {
        return dialogExplanation;
    }

    public String getDialogButtonText() {
        return dialogButtonText;
    }

    public boolean isVideoChatVip() {
        return isVideoChatVip;
    }

    public String getTopDescriptionText() {
        return topDescriptionText;
    }

    public void setTopDescriptionText(String topDescriptionText) {
        this.topDescriptionText = topDescriptionText;
    }

    public String getTopDescriptionType() {
        return topDescriptionType;
    }

    public void setTopDescriptionType(String topDescriptionType) {
        this.topDescriptionType = topDescriptionType;
    }

    public boolean isOnlineUsersButtonShown() {
        return onlineUsersButtonShown;
    }

    public void setOnlineUsersButtonShown(boolean onlineUsersButtonShown) {
        this.onlineUsersButtonShown = onlineUsersButtonShown;
    }

    public boolean isReturnRandomChatButtonShown() {
        return returnRandomChatButtonShown;
    }

    public void setReturnRandomChatButtonShown(boolean returnRandomChatButtonShown) {
        this.returnRandomChatButtonShown = returnRandomChatButtonShown;
    }

    public boolean isHangUpDialogShown() {
        return hangUpDialogShown;
    }

    public void setHangUpDialogShown(boolean hangUpDialogShown) {
        this.hangUpDialogShown = hangUpDialogShown;
    }

    public String getShowDialogOnAcceptCall() {
        return showDialogOnAcceptCall;
    }

    public void setShowDialogOnAcceptCall(String showDialogOnAcceptCall) {
        this.showDialogOnAcceptCall = showDialogOnAcceptCall;
    }

    public int getCallInvitationDelayMS() {
        return callInvitationDelayMS;
    }

    public void setCallInvitationDelayMS(int callInvitationDelayMS) {
        this.callInvitationDelayMS = callInvitationDelayMS;
    }

    public String getRtmChannelCode() {
        return rtmChannelCode;
    }

    /**
     * False unless the payload set the flag to true.
     */
    public boolean getIsFakeCall() {
        return isFakeCall;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format read back by the Parcel constructor; the two must stay in
        // step field by field.
        dest.writeInt(match);
        dest.writeString(userCoins);
        dest.writeString(matchSignalingUsername);
        dest.writeString(signalingUsername);
        dest.writeString(signalingToken);
        dest.writeInt(wait);
        // The flags are passed on to the nested Parcelable, and a null value is written as a
        // marker that reads back as null.
        dest.writeParcelable(callInfoMe, flags);
        dest.writeString(callInfoMatch);
        dest.writeParcelable(callConfiguration, flags);
        // Encodes each boolean as 1 or 0 so the reader's nonzero test recovers it.
        dest.writeByte((byte) (isVideoChatVip ? 1 : 0));
        dest.writeString(showType);
        dest.writeString(userPoints);
        dest.writeString(acceptAndEarnText);
        dest.writeString(dialogImageUrl);
        dest.writeString(dialogHeader);
        dest.writeString(dialogExplanation);
        dest.writeString(dialogButtonText);
        dest.writeString(topDescriptionText);
        dest.writeString(topDescriptionType);
        dest.writeByte((byte) (onlineUsersButtonShown ? 1 : 0));
        dest.writeByte((byte) (returnRandomChatButtonShown ? 1 : 0));
        dest.writeByte((byte) (hangUpDialogShown ? 1 : 0));
        dest.writeString(showDialogOnAcceptCall);
        dest.writeInt(callInvitationDelayMS);
        dest.writeString(rtmChannelCode);
        dest.writeByte((byte) (isFakeCall ? 1 : 0));
    }

    /**
     * The framework locates this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<VideoChatDirectCalleeInfo> CREATOR = new Creator<VideoChatDirectCalleeInfo>() {
        @Override
        public VideoChatDirectCalleeInfo createFromParcel(Parcel in) {
            return new VideoChatDirectCalleeInfo(in);
        }

        @Override
        public VideoChatDirectCalleeInfo[] newArray(int size) {
            // Returns an array of nulls; the framework fills its slots.
            return new VideoChatDirectCalleeInfo[size];
        }
    };
}
