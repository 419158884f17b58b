/*
 * A mutable holder for one user shown in the video chat online list. Each field is written by a
 * setter and, where a getter exists, read back unchanged, with no validation. Fields keep the Java
 * defaults (null, 0, false) until they are set.
 */
package chat.meet.date.me.videochat.pojos;

/**
 * A user row of the video chat online users list.
 */
public class OnlineUserItem {

    /**
     * The user's identifier is kept as a string, and nothing here checks it for null or
     * duplicates.
     */
    private String userId;
    private String displayName;
    private String userName;
    /**
     * No range is enforced on age, and an age that was never set reads as 0.
     */
    private int age;
    private boolean vip;
    private boolean verified;
    private boolean online;
    private String location;
    private String photoUrl;
    /**
     * onlineIcon and onlineIconColor are plain ints stored as given; this class gives them no
     * meaning and does no resource lookup.
     */
    private int onlineIcon;
    private int onlineIconColor;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getOnlineIcon() {
        return onlineIcon;
    }

    public void setOnlineIcon(int onlineIcon) {
        this.onlineIcon = onlineIcon;
    }

    public int getOnlineIconColor() {
        return onlineIconColor;
    }

    public void setOnlineIconColor(int onlineIconColor) {
        this.onlineIconColor = onlineIconColor;
    }
}
