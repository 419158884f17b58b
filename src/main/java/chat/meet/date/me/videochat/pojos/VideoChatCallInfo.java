/*
 * Carries the matched user's details and the video connection details for a call. An instance is
 * built from a JSON object, through the public constructor or getCallInfo, and passed between
 * components as a Parcelable; it is also exposed through ILikeable and IUserItem. The JSON
 * constructor hands every field to the private constructor in order. The Parcel constructor and
 * writeToParcel must follow that same field order. Username and display name share one field, and
 * the like count is fixed at 0.
 */
package chat.meet.date.me.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;

/**
 * All state lives in the fields below; liked is the only part of ILikeable that holds a value.
 */
public class VideoChatCallInfo implements Parcelable, ILikeable, IUserItem {

    /**
     * Exact JSON property names. Several differ from their field names: location reads
     * "locationInfo", videoToken reads "accessToken" and videoChannel reads "channelName".
     */
    private final static String KEY_DISPLAY_NAME = "displayName";
    private final static String KEY_REAL_DISPLAY_NAME = "realDisplayName";
    private final static String KEY_USER_ID = "userId";
    private final static String KEY_PHOTO = "photo";
    private final static String KEY_LOCATION = "locationInfo";
    private final static String KEY_VIDEO_TOKEN = "accessToken";
    private final static String KEY_VIDEO_CHANNEL = "channelName";
    private final static String KEY_EXTRA_INFO = "extraInfo";
    private final static String KEY_MATCH_SIGNALING_USERNAME = "matchedSignalingUsername";
    private final static String KEY_MATCH_SUBSCRIBED = "matchedSubscribed";
    private final static String KEY_MATCH_VERIFIED = "matchedVerified";
    private final static String KEY_LIKED = "liked";
    private final static String KEY_PHOTO_720 = "photo720";
    private final static String KEY_PHOTO_720_BLURRED = "photo720Blurred";
    private final static String KEY_MATCHED_LANG = "matchedLang";

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the public Parcel
     * constructor; newArray returns null-filled slots.
     */
    public static final Creator<VideoChatCallInfo> CREATOR = new Creator<VideoChatCallInfo>() {
        @Override
        public VideoChatCallInfo createFromParcel(Parcel in) {
            return new VideoChatCallInfo(in);
        }

        @Override
        public VideoChatCallInfo[] newArray(int size) {
            return new VideoChatCallInfo[size];
        }
    };

    private String displayName;
    private String realDisplayName;
    private String userId;
    private String photo;
    private String location;
    private String videoToken;
    private String videoChannel;
    private String extraInfo;
    private String matchSignalingUsername;
    private boolean matchedSubscribed;
    private boolean matchVerified;
    private boolean liked;
    private String photo720;
    private String photo720Blurred;
    private String matchedLang;


    /**
     * The parameter order differs from the field declaration order: matchedLang comes before
     * isLiked, and realDisplayName is last. Many parameters are Strings passed by position, so
     * swapping two would compile and silently swap their values.
     */
    private VideoChatCallInfo(String displayName, String userId, String photo, String location,
                              String videoToken, String videoChannel, String extraInfo,
                              String matchSignalingUsername, String matchedLang, boolean isLiked,
                              boolean matchedSubscribed, boolean matchVerified, String photo720, String photo720Blurred,
                              String realDisplayName) {
        this.displayName = displayName;
        this.userId = userId;
        this.photo = photo;
        this.location = location;
        this.videoToken = videoToken;
        this.videoChannel = videoChannel;
        this.extraInfo = extraInfo;
        this.matchSignalingUsername = matchSignalingUsername;
        this.matchedLang = matchedLang;
        this.liked = isLiked;
        this.matchedSubscribed = matchedSubscribed;
        this.matchVerified = matchVerified;
        this.photo720 = photo720;
        this.photo720Blurred = photo720Blurred;
        this.realDisplayName = realDisplayName;
    }

    /**
     * optString with no fallback gives "" for a missing key, and optBoolean gives false, so
     * JSON-built strings are non-null; a null callInfo throws NullPointerException.
     */
    public VideoChatCallInfo(JSONObject callInfo) {
        this(
                callInfo.optString(KEY_DISPLAY_NAME),
                callInfo.optString(KEY_USER_ID),
                callInfo.optString(KEY_PHOTO),
                callInfo.optString(KEY_LOCATION),
                callInfo.optString(KEY_VIDEO_TOKEN),
                callInfo.optString(KEY_VIDEO_CHANNEL),
                callInfo.optString(KEY_EXTRA_INFO),
                callInfo.optString(KEY_MATCH_SIGNALING_USERNAME),
                callInfo.optString(KEY_MATCHED_LANG),
                callInfo.optBoolean(KEY_LIKED),
                callInfo.optBoolean(KEY_MATCH_SUBSCRIBED),
                callInfo.optBoolean(KEY_MATCH_VERIFIED),
                callInfo.optString(KEY_PHOTO_720),
                callInfo.optString(KEY_PHOTO_720_BLURRED),
                callInfo.optString(KEY_REAL_DISPLAY_NAME)
        );
    }

    /**
     * Reads in the same order as the private constructor's parameters and writeToParcel: nine
     * strings, three bytes, then three strings.
     */
    public VideoChatCallInfo(Parcel parcel) {
        displayName = parcel.readString();
        userId = parcel.readString();
        photo = parcel.readString();
        location = parcel.readString();
        videoToken = parcel.readString();
        videoChannel = parcel.readString();
        extraInfo = parcel.readString();
        matchSignalingUsername = parcel.readString();
        matchedLang = parcel.readString();
        // Each boolean is one byte, and any non-zero value reads back as true.
        liked = parcel.readByte() != 0;
        matchedSubscribed = parcel.readByte() != 0;
        matchVerified = parcel.readByte() != 0;
        photo720 = parcel.readString();
        photo720Blurred = parcel.readString();
        realDisplayName = parcel.readString();
    }

    /**
     * Same result as calling the JSON constructor directly.
     */
    public static VideoChatCallInfo getCallInfo(JSONObject callInfo) {
        return new VideoChatCallInfo(callInfo);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Username is not stored separately; it returns displayName, and setUsername overwrites
     * displayName, leaving realDisplayName untouched.
     */
    @Override
    public String getUsername() {
        return displayName;
    }

    @Override
    public void setUsername(String userName) {
        setDisplayName(userName);
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVideoToken() {
        return videoToken;
    }

    public void setVideoToken(String videoToken) {
        this.videoToken = videoToken;
    }

    public String getVideoChannel() {
        return videoChannel;
    }

    public void setVideoChannel(String videoChannel) {
        this.videoChannel = videoChannel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * This pair and getMatchSignalingUsername/setMatchSignalingUsername share one field, so either
     * setter changes what both getters return.
     */
    public String getMatchedSignalingUsername() {
        return matchSignalingUsername;
    }

    public void setMatchedSignalingUsername(String matchedUserId) {
        this.matchSignalingUsername = matchedUserId;
    }

    public String getMatchedLang() {
        return matchedLang;
    }

    public void setMatchedLang(String matchedLang) {
        this.matchedLang = matchedLang;
    }

    public String getMatchSignalingUsername() {
        return matchSignalingUsername;
    }

    public void setMatchSignalingUsername(String matchSignalingUsername) {
        this.matchSignalingUsername = matchSignalingUsername;
    }

    public boolean isMatchedSubscribed() {
        return matchedSubscribed;
    }

    public void setMatchedSubscribed(boolean matchedSubscribed) {
        this.matchedSubscribed = matchedSubscribed;
    }

    public boolean isMatchVerified() {
        return matchVerified;
    }

    public void setMatchVerified(boolean matchVerified) {
        this.matchVerified = matchVerified;
    }

    public String getPhoto720() {
        return photo720;
    }

    public void setPhoto720(String photo720) {
        this.photo720 = photo720;
    }

    public String getPhoto720Blurred() {
        return photo720Blurred;
    }

    public void setPhoto720Blurred(String photo720Blurred) {
        this.photo720Blurred = photo720Blurred;
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    @Override
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Always 0, and setLikeCount discards its value, so the like state is only the liked flag.
     */
    @Override
    public int getLikeCount() {
        return 0;
    }

    @Override
    public void setLikeCount(int likeCount) {
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; the flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(displayName);
        parcel.writeString(userId);
        parcel.writeString(photo);
        parcel.writeString(location);
        parcel.writeString(videoToken);
        parcel.writeString(videoChannel);
        parcel.writeString(extraInfo);
        parcel.writeString(matchSignalingUsername);
        parcel.writeString(matchedLang);
        parcel.writeByte((byte) (liked ? 1 : 0));
        parcel.writeByte((byte) (matchedSubscribed ? 1 : 0));
        parcel.writeByte((byte) (matchVerified ? 1 : 0));
        parcel.writeString(photo720);
        parcel.writeString(photo720Blurred);
        // Last in the stream, so a new field added after it must also be read last.
        parcel.writeString(realDisplayName);
    }

    public String getRealDisplayName() {
        return realDisplayName;
    }

    public void setRealDisplayName(String realDisplayName) {
        this.realDisplayName = realDisplayName;
    }
}
