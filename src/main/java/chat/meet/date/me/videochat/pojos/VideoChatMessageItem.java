/*
 * Represents one chat message during a video chat: its id, account, text, sender type, and a time
 * in milliseconds until which it lives. Translation state is two linked fields: delivering a
 * translated text through its setter also clears the waiting flag. Expiry is a separate flag
 * changed only through setExpired. Nothing here compares liveUntilMs to the current time. The
 * class is plain and mutable, with no parceling or equality logic.
 */
package chat.meet.date.me.videochat.pojos;

import chat.meet.date.me.videochat.enumerations.VideoChatMessageSenderType;

public class VideoChatMessageItem {

    private String                    id;
    private String                    account;
    private String                    message;
    /**
     * Set from the constructor argument. It becomes false once setTranslatedMessage is called.
     */
    private boolean waitingTranslation;
    /**
     * Null until setTranslatedMessage is called.
     */
    private String translatedMessage;
    private VideoChatMessageSenderType sender;
    /**
     * The constructor does not set this, so it is 0 until setBackground is called.
     */
    private int                        background;
    private long liveUntilMs;
    /**
     * Starts false and changes only through setExpired. It does not follow liveUntilMs by itself.
     */
    private boolean isExpired;

    public VideoChatMessageItem(String id, String account, String message, VideoChatMessageSenderType sender, boolean waitingTranslation, long liveUntilMs) {
        this.id = id;
        this.account = account;
        this.message = message;
        this.sender = sender;
        this.waitingTranslation = waitingTranslation;
        this.liveUntilMs = liveUntilMs;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public VideoChatMessageSenderType getSender() {
        return sender;
    }

    public void setSender(VideoChatMessageSenderType sender) {
        this.sender = sender;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isWaitingTranslation() {
        return waitingTranslation;
    }

    public void setWaitingTranslation(boolean waitingTranslation) {
        this.waitingTranslation = waitingTranslation;
    }

    public long getLiveUntilMs() {
        return liveUntilMs;
    }

    /**
     * The parameter is an int, which is widened to the long field. The constructor accepts a full
     * long.
     */
    public void setLiveUntilMs(int liveUntilMs) {
        this.liveUntilMs = liveUntilMs;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    /**
     * Storing the translation also ends the waiting state, so callers do not need to call
     * setWaitingTranslation(false) separately.
     */
    public void setTranslatedMessage(String translatedMessage) {
        this.waitingTranslation = false;
        this.translatedMessage = translatedMessage;
    }

    public void setExpired(boolean expired) {
        this.isExpired = expired;
    }

    public boolean isExpired() {
        return this.isExpired;
    }
}
