/*
 * Holds the data the call-waiting screen reads, copied once from either a caller-info or a
 * callee-info object. The two constructors fill different fields: the caller path sets the match
 * signaling name to an empty string and the fake-call flag to false and leaves the accept text and
 * dialog fields null, while the callee path takes the match's name, photo, verification,
 * subscription and location from its getCallInfoMe() record. Most fields are read-only afterward;
 * setters exist for the match signaling name, the top description, the button flags, the hang-up
 * dialog flag and the invitation delay.
 */
package chat.meet.date.me.videochat;

import chat.meet.date.me.videochat.pojos.VideoChatCallInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCalleeInfo;
import chat.meet.date.me.videochat.pojos.VideoChatDirectCallerInfo;

public class CallWaitingViewModel {

    /**
     * On the caller path this is parsed from a string, so a null or non-numeric id throws
     * NumberFormatException in the constructor.
     */
    private int userId;
    private String userPhoto;
    private String displayName;
    private int waitDuration;
    private String userCoins;
    /**
     * Empty string for caller-built models until setMatchSignalingUsername fills it.
     */
    private String matchSignalingUsername;
    private String signalingUsername;
    private boolean matchVerified;
    private boolean matchSubscribed;
    private String location;
    private boolean isVideoChatVip;
    private String showType;
    private String userPoints;
    private String signalingToken;

    /**
     * Two fields in one declaration; both have setters and are filled by both constructors.
     */
    private String topDescriptionText,topDescriptionType;
    private boolean randomChatShown;
    private boolean hangUpDialogShownOnUserClose;
    private int callInvitationDelayMS;
    /**
     * False for every caller-built model; only the callee path can set it true.
     */
    private boolean isFakeCall;

    /**
     * This and the four dialog fields below are set only by the callee constructor, so they are
     * null for caller-built models.
     */
    private String acceptAndEarnText;
    private String dialogImage;
    private String dialogHeader;
    private String dialogExplanation;
    private String dialogButtonText;
    private boolean onlineUsersShown;

    public CallWaitingViewModel(VideoChatDirectCallerInfo callerInfo) {
        // Runs first, so a bad id throws before any other field is set.
        this.userId = Integer.parseInt(callerInfo.getUserId());
        this.userPhoto = callerInfo.getPhoto();
        this.displayName = callerInfo.getDisplayName();
        this.waitDuration = callerInfo.getWait();
        this.userCoins = callerInfo.getUserCoins();
        this.matchSignalingUsername = "";
        this.signalingUsername = callerInfo.getSignalingUsername();
        this.signalingToken = callerInfo.getSignalingToken();
        this.matchVerified = callerInfo.isMatchVerified();
        this.matchSubscribed = callerInfo.isMatchSubscribed();
        this.location = callerInfo.getLocationInfo();
        this.isVideoChatVip = callerInfo.isVideoChatVip();
        this.showType = callerInfo.getShowType();
        this.userPoints = callerInfo.getUserPoints();
        this.topDescriptionText = callerInfo.getTopDescriptionText();
        this.topDescriptionType = callerInfo.getTopDescriptionType();
        this.randomChatShown = callerInfo.isReturnRandomChatButtonShown();
        this.onlineUsersShown = callerInfo.isOnlineUsersButtonShown();
        this.hangUpDialogShownOnUserClose = callerInfo.isHangUpDialogShown();
        this.callInvitationDelayMS = callerInfo.getCallInvitationDelayMS();
        isFakeCall = false;
    }

    public CallWaitingViewModel(VideoChatDirectCalleeInfo callee) {
        // The record is read four more times below; if it is null, the constructor throws at its
        // first use.
        VideoChatCallInfo matchInfo = callee.getCallInfoMe();
        this.userId = callee.getMatch();
        this.userPhoto = matchInfo.getPhoto();
        this.displayName = matchInfo.getDisplayName();
        this.waitDuration = callee.getWait();
        this.userCoins = callee.getUserCoins();
        this.matchSignalingUsername = callee.getMatchSignalingUsername();
        this.signalingUsername = callee.getSignalingUsername();
        this.signalingToken = callee.getSignalingToken();
        this.matchVerified = callee.getCallInfoMe().isMatchVerified();
        this.matchSubscribed = callee.getCallInfoMe().isMatchedSubscribed();
        this.location = callee.getCallInfoMe().getLocation();
        this.isVideoChatVip = callee.isVideoChatVip();
        this.showType = callee.getShowType();
        this.userPoints = callee.getUserPoints();
        this.acceptAndEarnText = callee.getAcceptAndEarnText();
        this.dialogImage = callee.getDialogImageUrl();
        this.dialogHeader = callee.getDialogHeader();
        this.dialogExplanation = callee.getDialogExplanation();
        this.dialogButtonText = callee.getDialogButtonText();
        this.topDescriptionText = callee.getTopDescriptionText();
        this.topDescriptionType = callee.getTopDescriptionType();
        this.randomChatShown = callee.isReturnRandomChatButtonShown();
        this.onlineUsersShown = callee.isOnlineUsersButtonShown();
        this.hangUpDialogShownOnUserClose = callee.isHangUpDialogShown();
        this.callInvitationDelayMS = callee.getCallInvitationDelayMS();
        this.isFakeCall = callee.getIsFakeCall();
    }

    public int getUserId() {
        return userId;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getWaitDuration() {
        return waitDuration;
    }

    public String getUserCoins() {
        return userCoins;
    }

    public String getSignalingUsername() {
        return signalingUsername;
    }

    public String getSignalingToken() {
        return signalingToken;
    }

    public String getMatchSignalingUsername() {
        return matchSignalingUsername;
    }

    /**
     * The only way to fill the match signaling name for caller-built models.
     */
    public void setMatchSignalingUsername(String matchSignalingUsername) {
        this.matchSignalingUsername = matchSignalingUsername;
    }

    public boolean isMatchVerified() {
        return matchVerified;
    }

    public boolean isMatchSubscribed() {
        return matchSubscribed;
    }

    public String getLocation() {
        return location;
    }

    public boolean isVideoChatVip() {
        return isVideoChatVip;
    }

    public String getShowType() {
        return showType;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public String getAcceptAndEarnText() {
        return acceptAndEarnText;
    }

    public boolean isRandomChatShown() {
        return randomChatShown;
    }

    public void setRandomChatShown(boolean randomChatShown) {
        this.randomChatShown = randomChatShown;
    }

    public boolean isOnlineUsersShown() {
        return onlineUsersShown;
    }

    public void setOnlineUsersShown(boolean onlineUsersShown) {
        this.onlineUsersShown = onlineUsersShown;
    }

    public boolean isHangUpDialogShownOnUserClose() {
        return hangUpDialogShownOnUserClose;
    }

    public void setHangUpDialogShownOnUserClose(boolean shouldShowDialog) {
        this.hangUpDialogShownOnUserClose = shouldShowDialog;
    }

    public String getDialogImage() {
        return dialogImage;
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

    public int getCallInvitationDelayMS() {
        return callInvitationDelayMS;
    }

    /**
     * Both constructors copy this from their source, and this setter can override it later.
     */
    public void setCallInvitationDelayMS(int callInvitationDelayMS) {
        this.callInvitationDelayMS = callInvitationDelayMS;
    }

    public boolean isFakeCall() {
        return isFakeCall;
    }
}
