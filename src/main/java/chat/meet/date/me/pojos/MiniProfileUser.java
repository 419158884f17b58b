/*
 * Holds one user card, either parsed from a JSON object or filled through setters after the no-arg
 * constructor. Missing JSON keys fall back to org.json defaults: an empty string, 0 or false. Two
 * values are derived: liked from an integer, and the display name from a fallback to the username.
 * The like, friendship and verification setters let the card reflect changes made after parsing.
 */
package chat.meet.date.me.pojos;

import android.text.TextUtils;

import org.json.JSONObject;

import pelmelin.core.model.IFriendable;
import pelmelin.core.model.ILikeable;
import pelmelin.core.model.IUserItem;
import pelmelin.core.model.IVerifiable;

/**
 * A user card of meet new friends, suggestions and the premium strip. JSON keys: id, username,
 * namesurname, display_name, age, gender, city, status, user_info, photo_src_350_square,
 * photo_count, is_online, verified, subscribed, liked (int, above 0 means liked), like_count,
 * friendship_check, friend_count.
 */
public class MiniProfileUser implements IUserItem, IFriendable, ILikeable, IVerifiable {

	private String userId;
	private String username;
	private String nameSurname;
	private String displayName;
	private int age;
	private int gender;
	/**
	 * Only the no-arg constructor keeps this "" default; the JSON constructor always overwrites
	 * it.
	 */
	private String city = "";
	private String status;
	private String info;
	private String profilePhotoUrl;
	private int photoCount;
	private boolean online;
	private boolean verified;
	private boolean subscribed;
	private boolean liked;
	private int likeCount;
	private int friendshipStatus;
	private int friendCount;

	/**
	 * Leaves every field at its Java default except city, so strings other than city are null.
	 */
	public MiniProfileUser() {
	}

	public MiniProfileUser(JSONObject user) {
		this.userId = user.optString("id");
		this.username = user.optString("username");
		this.nameSurname = user.optString("namesurname");
		this.displayName = user.optString("display_name");
		// optInt gives 0 for a missing or non-numeric value, so age 0 cannot be told apart from an
		// absent age.
		this.age = user.optInt("age");
		this.gender = user.optInt("gender");
		this.city = user.optString("city");
		this.status = user.optString("status");
		this.info = user.optString("user_info");
		this.profilePhotoUrl = user.optString("photo_src_350_square");
		this.photoCount = user.optInt("photo_count");
		this.online = user.optBoolean("is_online");
		this.verified = user.optBoolean("verified");
		this.subscribed = user.optBoolean("subscribed");
		// An int flag: "liked": 2 or 1 gives true, while 0, a negative value or a missing key
		// gives false.
		this.liked = user.optInt("liked") > 0;
		this.likeCount = user.optInt("like_count");
		// Stored as the raw int from the response.
		this.friendshipStatus = user.optInt("friendship_check");
		this.friendCount = user.optInt("friend_count");
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	public String getNameSurname() {
		return nameSurname;
	}

	public void setNameSurname(String nameSurname) {
		this.nameSurname = nameSurname;
	}

	/**
	 * Falls back to the username when no display name is set.
	 */
	@Override
	public String getDisplayName() {
		// With displayName "" and username "anna", this returns "anna". A null displayName falls
		// back the same way.
		return TextUtils.isEmpty(displayName) ? username : displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getProfilePhotoUrl() {
		return profilePhotoUrl;
	}

	public void setProfilePhotoUrl(String profilePhotoUrl) {
		this.profilePhotoUrl = profilePhotoUrl;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public boolean isVerified() {
		return verified;
	}

	@Override
	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Has no setter; it is set only from JSON.
	 */
	public boolean isSubscribed() {
		return subscribed;
	}

	@Override
	public boolean isLiked() {
		return liked;
	}

	@Override
	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	@Override
	public int getLikeCount() {
		return likeCount;
	}

	@Override
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	@Override
	public int getFriendshipStatus() {
		return friendshipStatus;
	}

	@Override
	public void setFriendshipStatus(int friendshipStatus) {
		this.friendshipStatus = friendshipStatus;
	}

	@Override
	public int getFriendCount() {
		return friendCount;
	}

	@Override
	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}
}
