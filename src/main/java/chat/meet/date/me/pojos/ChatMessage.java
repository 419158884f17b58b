/*
 * Holds one chat message, filled either through setters or from a server JSON object by
 * updateByJSON, which maps snake_case keys onto the fields. Status and the owner flag are never
 * read from JSON, so they keep whatever setStatus and setOwnerMessage last gave, or 0 and false.
 * getMessageContent reduces a message to one display string chosen by its type.
 */
package chat.meet.date.me.pojos;

import org.json.JSONObject;

public class ChatMessage {

    /**
     * Status codes for the status field. setStatus takes any int without checking it, and a new
     * message starts at 0, the value of STATUS_DISABLED.
     */
    public static final int STATUS_DISABLED = 0;

    public static final int STATUS_UNREAD = 1;

    public static final int STATUS_READ = 2;

    public static final int STATUS_PENDING = 3;

    public static final int STATUS_SENT = 4;

    public static final int STATUS_ERROR = 5;

    /**
     * Type strings compared against the parsed type in getMessageContent. TYPE_TEXT has no case of
     * its own there and reaches the default branch.
     */
    public static final String TYPE_TEXT = "text";

    public static final String TYPE_PHOTO = "photo";

    public static final String TYPE_VIDEO = "video";

    public static final String TYPE_STICKER = "sticker";

    private String messageId;

    private String type;

    private String textMessage;

    private String bigImageUrl;

    private String smallImageUrl;

    private String thumbnailUrl;

    private String mobileUrl;

    private boolean internalBrowser;

    private String mFromId;

    private String messageDate;

    private String stickerId;

    private String stickerSetId;

    /**
     * Only set through setOwnerMessage; updateByJSON leaves it untouched.
     */
    private boolean ownerMessage;

    private int status;

    public ChatMessage() {

    }

    public ChatMessage(JSONObject jsonObject) {
        updateByJSON(jsonObject);
    }

    /**
     * optString yields an empty string rather than null for an absent key, so after this call
     * every string field it sets is non-null. optBoolean gives false for a missing or non-boolean
     * internal_browser. Calling it again on an existing message overwrites all these fields but
     * keeps status and ownerMessage.
     */
    public void updateByJSON(JSONObject jsonObject) {
        messageId = jsonObject.optString("id");
        type = jsonObject.optString("type");
        textMessage = jsonObject.optString("body");
        bigImageUrl = jsonObject.optString("big_url");
        smallImageUrl = jsonObject.optString("small_url");
        mFromId = jsonObject.optString("from_id");
        messageDate = jsonObject.optString("date");
        stickerId = jsonObject.optString("sticker_id");
        stickerSetId = jsonObject.optString("sticker_set_id");
        thumbnailUrl = jsonObject.optString("thumbnail");
        mobileUrl = jsonObject.optString("mobile_url");
        internalBrowser = jsonObject.optBoolean("internal_browser");
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public boolean isInternalBrowser() {
        return internalBrowser;
    }

    public void setInternalBrowser(boolean internalBrowser) {
        this.internalBrowser = internalBrowser;
    }

    public String getFromId() {
        return mFromId;
    }

    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public boolean isOwnerMessage() {
        return ownerMessage;
    }

    public void setOwnerMessage(boolean ownerMessage) {
        this.ownerMessage = ownerMessage;
    }

    /**
     * type must be non-null, because a switch on a null String throws NullPointerException. After
     * updateByJSON it is at worst empty, which falls through to the text body. Photos yield the
     * small image, not the big one.
     */
    public String getMessageContent() {
        String content;

        switch (type) {
            case TYPE_PHOTO:
                    content = getSmallImageUrl();
                break;
            case TYPE_VIDEO:
                content = getMobileUrl();
                break;
            case TYPE_STICKER:
                // Builds a relative asset path. For example, set "7" and sticker "42" give
                // "stickers/7/42.png".
                content = "stickers/" + stickerSetId + "/" + stickerId + ".png";
                break;
            default: content = getTextMessage();
        }

        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStickerSetId() {
        return stickerSetId;
    }

    public String getStickerId() {
        return stickerId;
    }

    /**
     * Sets both sticker ids together, since getMessageContent needs the pair to form the path.
     */
    public void setSticker(String setId, String stickerId) {
        this.stickerSetId = setId;
        this.stickerId = stickerId;
    }
}
