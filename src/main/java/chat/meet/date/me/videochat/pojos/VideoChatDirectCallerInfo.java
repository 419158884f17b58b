/*
 * Holds the data for one direct video call: the callee's profile, the signaling username and
 * token, the user's coin and point balances, and flags that control the hang-up dialog and its
 * buttons. getCallInfo builds an instance from a server JSON object. Call-level settings are read
 * from top-level keys, while the profile and badge flags come from a nested calleeData object. The
 * instance can travel between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must read and write the fields in exactly the same order, and CREATOR rebuilds
 * instances through that constructor. After construction, most fields can still be changed through
 * setters.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatDirectCallerInfo implements Parcelable {

    /**
     * JSON field names read by getCallInfo. userId, displayName, photo, locationInfo, isVerified,
     * isSubscribed and isVideoChatVip are looked up inside the calleeData object. The other keys
     * are looked up on the top-level object.
     */
    private static final String  KEY_USER_ID                          = "userId";
    private static final String  KEY_DISPLAY_NAME                     = "displayName";
    private static final String  KEY_PHOTO                            = "photo";
    private static final String  KEY_LOCATION_INFO                    = "locationInfo";
    private static final String  KEY_USER_COINS                       = "userCoins";
    private static final String  KEY_SHOW_TYPE                        = "showType";
    private static final String  KEY_USER_POINTS                      = "userPoints";
    private static final String  KEY_SIGNALING_USERNAME               = "signalingUsername";
    private static final String  KEY_SIGNALING_TOKEN                  = "signalingToken";
    private static final String  KEY_WAIT                             = "wait";
    private static final String  KEY_MATCH_VERIFIED                   = "isVerified";
    private static final String  KEY_MATCH_SUBSCRIBED                 = "isSubscribed";
    private static final String  KEY_IS_VIDEO_CHAT_VIP                = "isVideoChatVip";
    private static final String  KEY_TOP_DESCRIPTION_TEXT             = "topDescriptionText";
    private static final String  KEY_TOP_DESCRIPTION_TYPE             = "topDescriptionType";
    private static final String  KEY_SHOW_ONLINE_USERS_BUTTON         = "goToOnlineUsersShownOnHangUpDialog";
    private static final String  KEY_SHOW_RETURN_RANDOM_CHAT_BUTTON   = "goToRandomChatShownOnHangUpDialog";
    private static final String  KEY_HANG_UP_DIALOG_ON_CLOSE          = "hangUpDialogShownOnUserClose";
    private static final String  KEY_CALL_INVITATION_DELAY_MS         = "callInvitationDelayMS";
    private static final String  KEY_RTM_CHANNEL_CODE                 = "rtmChannelCode";

    /**
     * Key of the nested object that holds the profile fields. When it is absent or JSON null,
     * those fields keep their defaults.
     */
    private static final String  KEY_CALLEE_DATA                      = "calleeData";

    /**
     * Android uses this to recreate instances from a Parcel, delegating to the Parcel constructor.
     * newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator<VideoChatDirectCallerInfo> CREATOR = new Creator<VideoChatDirectCallerInfo>() {
        @Override
        public VideoChatDirectCallerInfo createFromParcel(Parcel in) {
            return new VideoChatDirectCallerInfo(in);
        }

        @Override
        public VideoChatDirectCallerInfo[] newArray(int size) {
            return new VideoChatDirectCallerInfo[size];
        }
    };


    /**
     * Profile fields. getCallInfo leaves them as "" when calleeData is missing.
     */
    private String userId;
    private String displayName;
    private String photo;
    private String locationInfo;
    /**
     * The balance is kept as a string, not parsed. getCallInfo defaults it to "0", as it does
     * userPoints.
     */
    private String userCoins;
    private String signalingUsername;
    private String signalingToken;
    /**
     * Taken from the "wait" key. It is 0 when the key is missing or not numeric.
     */
    private int    wait;
    private boolean matchVerified;
    private boolean matchSubscribed;
    /**
     * Like matchVerified and matchSubscribed, this comes from calleeData and is false when that
     * object is absent.
     */
    private boolean   isVideoChatVip;
    private String showType;
    private String userPoints;
    private String  topDescriptionText;
    private String  topDescriptionType;
    private boolean onlineUsersButtonShown;
    private boolean returnRandomChatButtonShown;
    private boolean hangUpDialogShown;
    /**
     * Integer read from callInvitationDelayMS. It is 0 when the key is missing.
     */
    private int callInvitationDelayMS;
    private String rtmChannelCode;

    /**
     * Used only by getCallInfo. The parameters are positional and many share a type, so swapping
     * two String or boolean arguments still compiles but stores values in the wrong fields.
     */
    private VideoChatDirectCallerInfo(
             String userId
            , String displayName
            , String photo
            , String locationInfo
            , String userCoins
            , String signalingUsername
            , String signalingToken
            , int wait
            , boolean matchVerified
            , boolean matchSubscribed
            , boolean isVideoChatVip
            , String showType
            , String userPoints
            , String topDescriptionText
            , String topDescriptionType
            , boolean onlineUsersButtonShown
            , boolean returnRandomChatButtonShown
            , boolean hangUpDialogShown
            , int callInvitationDelayMS
            , String rtmChannelCode
    ) {
        this.userId            = userId;
        this.displayName       = displayName;
        this.photo             = photo;
        this.locationInfo      = locationInfo;
        this.userCoins         = userCoins;
        this.signalingUsername = signalingUsername;
        this.signalingToken    = signalingToken;
        this.wait              = wait;
        this.matchVerified     = matchVerified;
        this.matchSubscribed   = matchSubscribed;
        this.isVideoChatVip    = isVideoChatVip;
        this.showType          = showType;
        this.userPoints        = userPoints;
        this.topDescriptionText = topDescriptionText;
        this.topDescriptionType = topDescriptionType;
        this.onlineUsersButtonShown = onlineUsersButtonShown;
        this.returnRandomChatButtonShown = returnRandomChatButtonShown;
        this.hangUpDialogShown = hangUpDialogShown;
        this.callInvitationDelayMS = callInvitationDelayMS;
        this.rtmChannelCode = rtmChannelCode;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: seven strings, an int,
     * three boolean bytes, four strings, three boolean bytes, an int and a final string. Adding or
     * moving a field requires the same change in both methods, or every later field is read from
     * the wrong position.
     */
    public VideoChatDirectCallerInfo(Parcel in) {
        userId            = in.readString();
        displayName       = in.readString();
        photo             = in.readString();
        locationInfo      = in.readString();
        userCoins         = in.readString();
        signalingUsername = in.readString();
        signalingToken    = in.readString();
        wait              = in.readInt();
        // Booleans arrive as single bytes, and any nonzero byte counts as true.
        matchVerified     = in.readByte() != 0;
        matchSubscribed   = in.readByte() != 0;
        isVideoChatVip    = in.readByte() != 0;
        showType          = in.readString();
        userPoints        = in.readString();
        topDescriptionText = in.readString();
        topDescriptionType = in.readString();
        onlineUsersButtonShown = in.readByte() != 0;
        returnRandomChatButtonShown = in.readByte() != 0;
        hangUpDialogShown = in.readByte() != 0;
        callInvitationDelayMS = in.readInt();
        rtmChannelCode = in.readString();

    }

    /**
     * Builds an instance from a call JSON object that has flat call settings and an optional
     * calleeData object. For example,
     * {"userCoins":"15","wait":3,"calleeData":{"displayName":"A","isVerified":true}} gives
     * userCoins "15", userPoints "0", wait 3, displayName "A", matchVerified true, userId "" and
     * every missing flag false.
     */
    public static VideoChatDirectCallerInfo getCallInfo(JSONObject jsonObject) {
        String userId       = "";
        String displayName  = "";
        String photo        = "";
        String locationInfo = "";
        // Falls back to "0" instead of "" when the key is missing, so a missing balance reads as
        // zero.
        String userCoins    = jsonObject.optString(KEY_USER_COINS, "0");

        boolean callerVerified   = false;
        boolean callerSubscribed = false;
        boolean callerIsVideoChatVip = false;

        // optString without a fallback returns "" for a missing key, so these fields are never
        // null after parsing.
        String  signalingUsername   = jsonObject.optString(KEY_SIGNALING_USERNAME);
        String  signalingToken      = jsonObject.optString(KEY_SIGNALING_TOKEN);
        String  showType            = jsonObject.optString(KEY_SHOW_TYPE);
        String  userPoints          = jsonObject.optString(KEY_USER_POINTS, "0");
        // optInt returns 0 both when the key is missing and when the value cannot be converted to
        // a number.
        int     wait                = jsonObject.optInt(KEY_WAIT);
        // The explicit "" fallback matches what optString returns by default.
        String  topDescriptionText  = jsonObject.optString(KEY_TOP_DESCRIPTION_TEXT, "");
        String  topDescriptionType  = jsonObject.optString(KEY_TOP_DESCRIPTION_TYPE, "");
        // Each dialog flag is false unless the JSON explicitly carries a true value.
        boolean onlineUsersButtonShown      = jsonObject.optBoolean(KEY_SHOW_ONLINE_USERS_BUTTON, false);
        boolean returnRandomChatButtonShown = jsonObject.optBoolean(KEY_SHOW_RETURN_RANDOM_CHAT_BUTTON, false);
        boolean onUserCloseHangUpDialogShown       = jsonObject.optBoolean(KEY_HANG_UP_DIALOG_ON_CLOSE, false);
        int callInvitationDelayMS = jsonObject.optInt(KEY_CALL_INVITATION_DELAY_MS);
        String rtmChannelCode = jsonObject.optString(KEY_RTM_CHANNEL_CODE);


        // isNull is true both for a missing key and for an explicit JSON null, so in either case
        // the profile strings stay "" and the three badge flags stay false.
        if (!jsonObject.isNull(KEY_CALLEE_DATA)) {
            JSONObject calleeData = jsonObject.optJSONObject(KEY_CALLEE_DATA);
            userId = calleeData.optString(KEY_USER_ID);
            displayName = calleeData.optString(KEY_DISPLAY_NAME);
            photo = calleeData.optString(KEY_PHOTO);
            locationInfo = calleeData.optString(KEY_LOCATION_INFO);
            // These values come from calleeData and are stored in matchVerified, matchSubscribed
            // and isVideoChatVip on the result.
            callerVerified = calleeData.optBoolean(KEY_MATCH_VERIFIED);
            callerSubscribed = calleeData.optBoolean(KEY_MATCH_SUBSCRIBED);
            callerIsVideoChatVip = calleeData.optBoolean(KEY_IS_VIDEO_CHAT_VIP);
        }

        // The arguments must follow the private constructor's parameter order exactly, because
        // many adjacent parameters share a type.
        return new VideoChatDirectCallerInfo(
                  userId
                , displayName
                , photo
                , locationInfo
                , userCoins
                , signalingUsername
                , signalingToken
                , wait
                , callerVerified
                , callerSubscribed
                , callerIsVideoChatVip
                , showType
                , userPoints
                , topDescriptionText
                , topDescriptionType
                , onlineUsersButtonShown
                , returnRandomChatButtonShown
                , onUserCloseHangUpDialogShown
                , callInvitationDelayMS
                , rtmChannelCode
        );

    }

    /**
     * The setters change this instance only. A parcel that was already written keeps the old
     * values.
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getShowType() {
        return showType;
    }

    public void setUserPoints(String userPoints) { this.userPoints = userPoints; }

    public String getUserPoints() { return this.userPoints; }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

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

    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public boolean isMatchVerified() {
        return matchVerified;
    }

    public void setMatchVerified(boolean matchVerified) {
        this.matchVerified = matchVerified;
    }

    public boolean isMatchSubscribed() {
        return matchSubscribed;
    }

    public void setMatchSubscribed(boolean matchSubscribed) {
        this.matchSubscribed = matchSubscribed;
    }

    public boolean isVideoChatVip() {
        return isVideoChatVip;
    }

    public void setVideoChatVip(boolean videoChatVip) {
        isVideoChatVip = videoChatVip;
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

    public boolean isHangUpDialogShown() { return hangUpDialogShown; }

    public void setHangUpDialogShown(boolean hangUpDialogShown) { this.hangUpDialogShown = hangUpDialogShown; }

    public int getCallInvitationDelayMS() {
        return callInvitationDelayMS;
    }

    public void setCallInvitationDelayMS(int callInvitationDelayMS) {
        this.callInvitationDelayMS = callInvitationDelayMS;
    }

    /**
     * This field has a getter but no setter, so it is fixed once getCallInfo or the Parcel
     * constructor has set it.
     */
    public String getRtmChannelCode() {
        return rtmChannelCode;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order that the Parcel constructor reads them. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(displayName);
        dest.writeString(photo);
        dest.writeString(locationInfo);
        dest.writeString(userCoins);
        dest.writeString(signalingUsername);
        dest.writeString(signalingToken);
        dest.writeInt(wait);
        // Each boolean is written as one byte, 1 or 0. The Parcel constructor turns any nonzero
        // byte back into true.
        dest.writeByte((byte) (matchVerified   ? 1 : 0));
        dest.writeByte((byte) (matchSubscribed ? 1 : 0));
        dest.writeByte((byte) (isVideoChatVip  ? 1 : 0));
        dest.writeString(showType);
        dest.writeString(userPoints);
        dest.writeString(topDescriptionText);
        dest.writeString(topDescriptionType);
        dest.writeByte((byte) (onlineUsersButtonShown ? 1 : 0));
        dest.writeByte((byte) (returnRandomChatButtonShown ? 1 : 0));
        dest.writeByte((byte) (hangUpDialogShown ? 1 : 0));
        dest.writeInt(callInvitationDelayMS);
        dest.writeString(rtmChannelCode);
    }
}
