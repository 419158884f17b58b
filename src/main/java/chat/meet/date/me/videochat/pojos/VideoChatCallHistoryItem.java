/*
 * Describes one past video call with another user as a mutable row, filled through setters and
 * read through IImageResource and IUserItem. setCallTimestamp also derives the formatted callDate,
 * so setting the timestamp replaces any date given earlier with setCallDate, while a later
 * setCallDate replaces the derived text. getUserId is built from otherUserId, and getImageUrl
 * returns photo350.
 */
package chat.meet.date.me.videochat.pojos;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

import pelmelin.core.model.IImageResource;
import pelmelin.core.model.IUserItem;

public class VideoChatCallHistoryItem implements IImageResource, IUserItem {

    private String title;
    private String description;

    private String photoUrl;
    private String photo350;

    private String callState;
    private String callDate;
    private String callDuration;
    private boolean online;

    private int onlineIconFilled;
    private String onlineIconColor;

    private boolean isVerified;
    private boolean isSubscribed;

    /**
     * Seconds since the Unix epoch, because calculateCallDate multiplies by 1000 to reach
     * milliseconds.
     */
    private int callTimestamp;
    private int age;

    private int otherUserId;
    private String gender;
    private String country;
    private String displayName;
    private String username;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCallState() {
        return callState;
    }


    public void setCallState(String callState) {
        this.callState = callState;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public boolean isOnline() {
        return online;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public void setOnline (boolean isOnline)
    {
        this.online = isOnline;
    }

    public int getOnlineIconFilled() {
        return onlineIconFilled;
    }

    public void setOnlineIconFilled(int onlineIconFilled) {
        this.onlineIconFilled = onlineIconFilled;
    }

    public String getOnlineIconColor() {
        return onlineIconColor;
    }

    public void setOnlineIconColor(String onlineIconColor) {
        this.onlineIconColor = onlineIconColor;
    }

    public String getCallDate() {
        return callDate;
    }

    /**
     * Formats callTimestamp in the device's default time zone as "dd-MM-yyyy hh:mm". hh is the
     * 12-hour field and no AM/PM marker is printed, so 01:05 and 13:05 both show as "01:05".
     * Example: timestamp 86400 gives 86,400,000 ms, which on a UTC device prints "02-01-1970
     * 12:00".
     */
    private void calculateCallDate() {
        Calendar callCalendar = Calendar.getInstance(Locale.ENGLISH);
        // The cast to long comes before the multiply, because a current timestamp such as
        // 1,700,000,000 times 1000 would overflow int.
        callCalendar.setTimeInMillis(((long) callTimestamp) * 1000);
        callDate = DateFormat.format("dd-MM-yyyy hh:mm", callCalendar).toString();
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    /**
     * Keeps callDate in step with the new timestamp by reformatting it right away.
     */
    public void setCallTimestamp(int callTimestamp) {
        this.callTimestamp = callTimestamp;
        calculateCallDate();
    }

    public int getCallTimestamp() {
        return callTimestamp;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Converts otherUserId to text, so an item whose id was never set reports "0".
     */
    @Override
    public String getUserId() {
        return String.valueOf(getOtherUserId());
    }

    /**
     * Ignores its argument; the id reported by getUserId changes only through setOtherUserId.
     */
    @Override
    public void setUserId(String userId) {

    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoto350() {
        return photo350;
    }

    public void setPhoto350(String photo350) {
        this.photo350 = photo350;
    }

    /**
     * Serves the 350 variant as the image, not photoUrl.
     */
    @Override
    public String getImageUrl() {
        return getPhoto350();
    }
}
