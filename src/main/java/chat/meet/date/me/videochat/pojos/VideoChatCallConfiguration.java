/*
 * Holds the settings for one video call, parsed from a JSON object through getConfiguration and
 * passed between Android components as a Parcelable. The JSON constructor reads each field from a
 * fixed key with optInt, optBoolean or optString, so a missing key yields 0, false or a string
 * fallback instead of throwing. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order and with the same types, so a new field has to go in at matching
 * positions in both. Setters can change most values after parsing, but autoStart and
 * videoReportOnExitTimeout have none.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

/**
 * Instances come from getConfiguration, from the public Parcel constructor or through CREATOR;
 * there is no no-argument constructor.
 */
public class VideoChatCallConfiguration implements Parcelable {

    /**
     * These strings are the exact JSON property names the constructor looks up, so renaming one
     * means that setting falls back to its default.
     */
    private final static String KEY_VIDEO_START_DELAY = "video_start_delay";
    private final static String KEY_VIDEO_PAYMENT_INTERVAL = "video_payment_interval";
    private final static String KEY_VIDEO_START_TIMEOUT = "video_start_timeout";
    private final static String KEY_VIDEO_FREEZE_TIMEOUT = "video_freeze_timeout";
    private final static String KEY_VIDEO_COIN_DIALOG_TIMEOUT = "video_coin_dialog_timeout";
    private final static String KEY_VIDEO_COIN_PAYMENT_AMOUNT = "video_coin_payment_amount";
    private final static String KEY_VIDEO_PAYMENT_GRACE_TIMEOUT = "video_payment_grace_timeout";
    private final static String KEY_PAYER_USER_ID = "payer_user_id";
    private final static String KEY_VIDEO_START_PAYMENT_DELAY = "video_start_payment_delay";
    private final static String KEY_STARTUP_SYSTEM_MESSAGE = "startup_system_message";
    private final static String KEY_AUTO_START = "auto_start";
    private final static String KEY_SHOW_REPORT_ON_EXIT_TIMEOUT = "show_report_on_exit_timeout";
    private final static String KEY_SHOW_DIALOG_ON_RUN_OUT_OF_COINS = "show_dialog_on_coin_end";
    private final static String KEY_DEFAULT_COIN_PACKAGE = "android_dateway_default_coin_package";
    private final static String KEY_GIFT_ENABLED = "send_gift_button_enabled";
    private final static String KEY_SPEECH_TO_TEXT_ENABLED = "speech_to_text_enabled";
    private final static String KEY_SCREEN_CAPTURE_INFO_TEXT = "screen_capture_started_other_side_text";

    /**
     * Android calls CREATOR to rebuild an instance from a Parcel; it hands off to the Parcel
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<VideoChatCallConfiguration> CREATOR = new Creator<VideoChatCallConfiguration>() {
        @Override
        public VideoChatCallConfiguration createFromParcel(Parcel in) {
            return new VideoChatCallConfiguration(in);
        }

        @Override
        public VideoChatCallConfiguration[] newArray(int size) {
            return new VideoChatCallConfiguration[size];
        }
    };

    /**
     * Filled by optInt, so a missing or non-numeric value leaves 0; the same holds for the other
     * int fields below.
     */
    private int videoStartDelay;

    private int videoPaymentInterval;

    private int videoStartTimeout;

    private int videoFreezeTimeout;

    private int videoCoinDialogTimeout;

    private int videoCoinPaymentAmount;

    private int videoPaymentGraceTimeout;

    /**
     * Stored as an int although the JSON value may arrive as a numeric string, which optInt
     * converts; any other text gives 0.
     */
    private int payerUserId;

    private int videoStartPaymentDelay;

    private String startupSystemMessage;

    private boolean autoStart;

    private int videoReportOnExitTimeout;

    /**
     * Defaults to "coin" when the key is absent, so callers get a non-null value after JSON
     * parsing.
     */
    private String whatToShowOnCoinRunout;

    /**
     * Defaults to "none" rather than null or an empty string when the key is absent.
     */
    private String defaultCoinPackage;

    private boolean isSendGiftButtonEnabled;

    private boolean speechToTextEnabled;

    private String screenCaptureOtherSideInfoText;

    /**
     * Private so that callers go through getConfiguration; a null config throws
     * NullPointerException at the log call, before any field is set.
     */
    private VideoChatCallConfiguration(JSONObject config) {
        // Logs the whole JSON config at debug level on each parse.
        Log.d("VideoChatConfig", "VideoChatCallConfiguration: " + config.toString());
        videoStartDelay = config.optInt(KEY_VIDEO_START_DELAY);
        payerUserId = config.optInt(KEY_PAYER_USER_ID);
        videoCoinDialogTimeout = config.optInt(KEY_VIDEO_COIN_DIALOG_TIMEOUT);
        videoCoinPaymentAmount = config.optInt(KEY_VIDEO_COIN_PAYMENT_AMOUNT);
        videoFreezeTimeout = config.optInt(KEY_VIDEO_FREEZE_TIMEOUT);
        videoPaymentGraceTimeout = config.optInt(KEY_VIDEO_PAYMENT_GRACE_TIMEOUT);
        videoPaymentInterval = config.optInt(KEY_VIDEO_PAYMENT_INTERVAL);
        videoStartTimeout = config.optInt(KEY_VIDEO_START_TIMEOUT);
        videoStartPaymentDelay = config.optInt(KEY_VIDEO_START_PAYMENT_DELAY);
        // Empty-string fallback, so the message is never null right after JSON parsing, though
        // setStartupSystemMessage can still store null.
        startupSystemMessage = config.optString(KEY_STARTUP_SYSTEM_MESSAGE, "");
        // No fallback argument, so a missing key gives false, the same as the explicit false
        // fallbacks on the later boolean keys.
        autoStart = config.optBoolean(KEY_AUTO_START);
        videoReportOnExitTimeout = config.optInt(KEY_SHOW_REPORT_ON_EXIT_TIMEOUT);
        // Example: a config with no "show_dialog_on_coin_end" key leaves whatToShowOnCoinRunout as
        // "coin".
        whatToShowOnCoinRunout = config.optString(KEY_SHOW_DIALOG_ON_RUN_OUT_OF_COINS, "coin");
        defaultCoinPackage = config.optString(KEY_DEFAULT_COIN_PACKAGE, "none");
        isSendGiftButtonEnabled = config.optBoolean(KEY_GIFT_ENABLED, false);
        speechToTextEnabled = config.optBoolean(KEY_SPEECH_TO_TEXT_ENABLED, false);
        screenCaptureOtherSideInfoText = config.optString(KEY_SCREEN_CAPTURE_INFO_TEXT, "");
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: nine ints, a string, a byte, an
     * int, two strings, two bytes and a string. Reading one out of place shifts every later value.
     */
    public VideoChatCallConfiguration(Parcel parcel) {
        videoStartDelay = parcel.readInt();
        videoPaymentInterval = parcel.readInt();
        videoStartTimeout = parcel.readInt();
        videoFreezeTimeout = parcel.readInt();
        videoCoinDialogTimeout = parcel.readInt();
        videoCoinPaymentAmount = parcel.readInt();
        videoPaymentGraceTimeout = parcel.readInt();
        payerUserId = parcel.readInt();
        videoStartPaymentDelay = parcel.readInt();
        // readString returns null if null was written, so a setter-stored null survives the round
        // trip, unlike the JSON path.
        startupSystemMessage = parcel.readString();
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        autoStart = parcel.readByte() != 0;
        videoReportOnExitTimeout = parcel.readInt();
        whatToShowOnCoinRunout = parcel.readString();
        defaultCoinPackage = parcel.readString();
        isSendGiftButtonEnabled = parcel.readByte() != 0;
        speechToTextEnabled = parcel.readByte() != 0;
        screenCaptureOtherSideInfoText = parcel.readString();
    }

    /**
     * The only public way to build an instance from JSON; it just wraps the private constructor.
     */
    public static VideoChatCallConfiguration getConfiguration(JSONObject config) {
        return new VideoChatCallConfiguration(config);
    }

    public String getScreenCaptureOtherSideInfoText() {
        return screenCaptureOtherSideInfoText;
    }

    public int getVideoStartDelay() {
        return videoStartDelay;
    }

    public void setVideoStartDelay(int videoStartDelay) {
        this.videoStartDelay = videoStartDelay;
    }

    public int getVideoPaymentInterval() {
        return videoPaymentInterval;
    }

    public void setVideoPaymentInterval(int videoPaymentInterval) {
        this.videoPaymentInterval = videoPaymentInterval;
    }

    public int getVideoStartTimeout() {
        return videoStartTimeout;
    }

    public void setVideoStartTimeout(int videoStartTimeout) {
        this.videoStartTimeout = videoStartTimeout;
    }

    public int getVideoFreezeTimeout() {
        return videoFreezeTimeout;
    }

    public void setVideoFreezeTimeout(int videoFreezeTimeout) {
        this.videoFreezeTimeout = videoFreezeTimeout;
    }

    public int getVideoCoinDialogTimeout() {
        return videoCoinDialogTimeout;
    }

    public void setVideoCoinDialogTimeout(int videoCoinDialogTimeout) {
        this.videoCoinDialogTimeout = videoCoinDialogTimeout;
    }

    public int getVideoCoinPaymentAmount() {
        return videoCoinPaymentAmount;
    }

    public void setVideoCoinPaymentAmount(int videoCoinPaymentAmount) {
        this.videoCoinPaymentAmount = videoCoinPaymentAmount;
    }

    public int getVideoPaymentGraceTimeout() {
        return videoPaymentGraceTimeout;
    }

    public void setVideoPaymentGraceTimeout(int videoPaymentGraceTimeout) {
        this.videoPaymentGraceTimeout = videoPaymentGraceTimeout;
    }

    public int getPayerUserId() {
        return payerUserId;
    }

    public void setPayerUserId(int payerUserId) {
        this.payerUserId = payerUserId;
    }

    public int getVideoStartPaymentDelay() {
        return videoStartPaymentDelay;
    }

    public void setVideoStartPaymentDelay(int videoStartPaymentDelay) {
        this.videoStartPaymentDelay = videoStartPaymentDelay;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public int getVideoReportOnExitTimeout() {
        return videoReportOnExitTimeout;
    }

    public String getStartupSystemMessage() {
        return startupSystemMessage;
    }

    public void setStartupSystemMessage(String startupSystemMessage) {
        this.startupSystemMessage = startupSystemMessage;
    }

    public String getWhatToShowOnCoinRunout() {
        return whatToShowOnCoinRunout;
    }

    public void setWhatToShowOnCoinRunout(String whatToShowOnCoinRunout) {
        this.whatToShowOnCoinRunout = whatToShowOnCoinRunout;
    }

    public String getDefaultCoinPackage() {
        return defaultCoinPackage;
    }

    public void setDefaultCoinPackage(String defaultCoinPackage) {
        this.defaultCoinPackage = defaultCoinPackage;
    }

    public boolean isSendGiftButtonEnabled() {
        return isSendGiftButtonEnabled;
    }

    public void setSendGiftButtonEnabled(boolean sendGiftButtonEnabled) {
        isSendGiftButtonEnabled = sendGiftButtonEnabled;
    }

    public boolean isSpeechToTextEnabled() {
        return speechToTextEnabled;
    }

    public void setSpeechToTextEnabled(boolean speechToTextEnabled) {
        this.speechToTextEnabled = speechToTextEnabled;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract read back by the Parcel constructor. The flags argument
     * i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(videoStartDelay);
        parcel.writeInt(videoPaymentInterval);
        parcel.writeInt(videoStartTimeout);
        parcel.writeInt(videoFreezeTimeout);
        parcel.writeInt(videoCoinDialogTimeout);
        parcel.writeInt(videoCoinPaymentAmount);
        parcel.writeInt(videoPaymentGraceTimeout);
        parcel.writeInt(payerUserId);
        parcel.writeInt(videoStartPaymentDelay);
        parcel.writeString(startupSystemMessage);
        // Written as 1 or 0 to match the readByte() != 0 test when the Parcel is read back.
        parcel.writeByte((byte) (autoStart ? 1 : 0));
        parcel.writeInt(videoReportOnExitTimeout);
        parcel.writeString(whatToShowOnCoinRunout);
        parcel.writeString(defaultCoinPackage);
        parcel.writeByte((byte) (isSendGiftButtonEnabled ? 1 : 0));
        parcel.writeByte((byte) (speechToTextEnabled ? 1 : 0));
        // Last in the stream, so a new field is simplest to append after it in both methods.
        parcel.writeString(screenCaptureOtherSideInfoText);
    }
}
