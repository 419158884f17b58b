/*
 * Holds the settings for a fake match card: a waiting duration and the title, content and button
 * text of a dialog. The values are read from a JSON object, with a fixed fallback for each key
 * that is missing. getCallConfiguration and the JSON constructor produce the same result. As a
 * Parcelable, the class writes and reads its four fields in one fixed order: an int followed by
 * three strings.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatFakeCallConfiguration implements Parcelable {

    /**
     * Top-level JSON keys read by the JSON constructor.
     */
    private static final String KEY_DURATION            = "fakeMatchCardDuration";
    private static final String KEY_DIALOG_TITLE        = "fakeMatchCardDialogTitle";
    private static final String KEY_DIALOG_CONTENT      = "fakeMatchCardDialogContent";
    private static final String KEY_DIALOG_BUTTON_TEXT  = "fakeMatchCardDialogButtonText";

    /**
     * Set from fakeMatchCardDuration, or 2000 when that key is missing or not numeric.
     */
    private        int    waitingDuration;
    private        String dialogTitle;
    private        String dialogContent;
    private        String dialogButtonText;

    public static final Creator<VideoChatFakeCallConfiguration> CREATOR = new Creator<VideoChatFakeCallConfiguration>() {
        @Override
        public VideoChatFakeCallConfiguration createFromParcel(Parcel in) {
            return new VideoChatFakeCallConfiguration(in);
        }

        @Override
        public VideoChatFakeCallConfiguration[] newArray(int size) {
            return new VideoChatFakeCallConfiguration[size];
        }
    };

    public VideoChatFakeCallConfiguration(JSONObject jsonObject) {
        // optInt with a fallback returns 2000 when the key is absent or its value cannot be
        // converted to an int.
        waitingDuration = jsonObject.optInt(KEY_DURATION, 2000);
        // Each text field falls back to a fixed placeholder string, so none of them is null after
        // JSON parsing.
        dialogTitle = jsonObject.optString(KEY_DIALOG_TITLE, "title");
        dialogContent = jsonObject.optString(KEY_DIALOG_CONTENT, "content");
        dialogButtonText = jsonObject.optString(KEY_DIALOG_BUTTON_TEXT, "dialogButtonText");
    }

    /**
     * Must read the int and then the three strings in the order writeToParcel writes them. A
     * mismatch shifts every later field.
     */
    public VideoChatFakeCallConfiguration(Parcel in) {
        waitingDuration = in.readInt();
        dialogTitle = in.readString();
        dialogContent = in.readString();
        dialogButtonText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(waitingDuration);
        parcel.writeString(dialogTitle);
        parcel.writeString(dialogContent);
        parcel.writeString(dialogButtonText);
    }

    /**
     * Delegates to the JSON constructor, so the same fallbacks apply.
     */
    public static VideoChatFakeCallConfiguration getCallConfiguration(JSONObject jsonObject) {
        return new VideoChatFakeCallConfiguration(jsonObject);
    }

    public int getWaitingDuration() {
        return waitingDuration;
    }

    public void setWaitingDuration(int waitingDuration) {
        this.waitingDuration = waitingDuration;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public void setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public String getDialogButtonText() {
        return dialogButtonText;
    }

    public void setDialogButtonText(String dialogButtonText) {
        this.dialogButtonText = dialogButtonText;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
