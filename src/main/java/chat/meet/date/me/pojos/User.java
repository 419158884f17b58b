/*
 * Holds one user's full profile on top of what MiniProfileUser provides, and fills it from a JSON
 * object through update(JSONObject). Create instances with the userId constructor, because update
 * appends parsed friends and photos to lists that only that constructor creates.
 * update(EditedUser) and getCopyForEditing map the same editable fields in opposite directions, so
 * a value added to one should be added to the other. The birth month is kept zero-based
 * everywhere, as in java.util.Calendar.
 */
package chat.meet.date.me.pojos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.util.DateUtils;

public class User extends MiniProfileUser {

	private String profilePhotoId;
	private String country;
	private int interestedIn;
	private int lookingFor;
	private int eyeColor;
	private int hairColor;
	private int height;
	private int relationship;
	private int education;
	private int birthDay;
	/**
	 * Zero-based month, as in Calendar.MONTH; update(JSONObject) converts the JSON value on the
	 * way in.
	 */
	private int birthMonth;
	private int birthYear;
	private int friendCount;

	private String lastLogin;
	private String favouriteMusic;
	private String favouriteTVShows;
	private String favouriteMovies;
	private String favouriteBooks;

	private List<UserPhoto> userPhotos;
	private List<FriendItem> friendList;

	private boolean owner;
	private boolean photoPrivacy;
	private boolean friendsPrivacy;
	private boolean blocked;
	private boolean messagePrivacy;
	/**
	 * Holds the negation of can_send_friendship, so it is true when that flag is false or absent.
	 */
	private boolean friendshipPrivacy;

	private String messagePrivacyText;
	private String photosPrivacyText;
	private String friendsPrivacyText;
	private String friendshipPrivacyText;

	private User(JSONObject user) {
	}

	/**
	 * The only constructor that creates the photo and friend lists. update(JSONObject) adds to
	 * them without a null check, so the lists must exist before it runs.
	 */
	public User(String userId) {
		setUserId(userId);
		this.userPhotos = new ArrayList<UserPhoto>();
		this.friendList = new ArrayList<FriendItem>();
	}

	/**
	 * Missing keys fall back to the org.json defaults ("" for strings, 0 for ints, false for
	 * booleans), so absent top-level keys overwrite earlier values with those defaults. Only a
	 * missing "user" or "personalinfo_array" object leaves its block of fields unchanged.
	 */
	public void update(JSONObject user) {
		JSONObject basicDetails = user.optJSONObject("user");
		if (basicDetails != null) {
			setUsername(basicDetails.optString("username"));
			setNameSurname(basicDetails.optString("namesurname"));
			setPhotoCount(basicDetails.optInt("photo_count"));
			setOnline(basicDetails.optBoolean("online"));
			setAge(basicDetails.optInt("age"));
			setGender(basicDetails.optInt("gender"));
			setCity(basicDetails.optString("city"));
			this.profilePhotoId = basicDetails.optString("photo_id");
			this.country = basicDetails.optString("country");
			this.friendCount = basicDetails.optInt("friend_count");
			this.lastLogin = basicDetails.optString("passed_lastlogin");

			JSONObject birthDetails = basicDetails.optJSONObject("birth_details");
			if(birthDetails != null) {
				this.birthDay = birthDetails.optInt("day");
				// Converted to the zero-based Calendar form, e.g. JSON 3 becomes 2
				// (Calendar.MARCH); a missing month reads as 0 and is stored as -1.
				this.birthMonth = birthDetails.optInt("month") - 1;
				this.birthYear = birthDetails.optInt("year");
			}
		}

		JSONObject additionalDetails = user.optJSONObject("personalinfo_array");
		if (additionalDetails != null) {
			setStatus(additionalDetails.optString("status"));
			this.interestedIn = additionalDetails.optInt("interested_in");
			this.lookingFor = additionalDetails.optInt("looking_for");
			this.eyeColor = additionalDetails.optInt("eye_color");
			this.hairColor = additionalDetails.optInt("hair_color");
			this.height = additionalDetails.optInt("height");
			this.relationship = additionalDetails.optInt("relationship");
			this.education = additionalDetails.optInt("education");
			this.favouriteMusic = additionalDetails.optString("music");
			this.favouriteTVShows = additionalDetails.optString("tv_shows");
			this.favouriteMovies = additionalDetails.optString("movies");
			this.favouriteBooks = additionalDetails.optString("books");
		}

		setProfilePhotoUrl(user.optString("user_photo_350"));
		// Liked when either signal is set: liked 0 with like_check true gives true, and liked 2
		// with no like_check also gives true.
		setLiked(user.optInt("liked") > 0 || user.optBoolean("like_check", false));
		setFriendshipStatus(user.optInt("friendship_check"));

		setInfo(user.optString("user_info"));
		this.owner = user.optBoolean("owner");
		this.photoPrivacy = user.optBoolean("photo_privacy");
		this.friendsPrivacy = user.optBoolean("friends_privacy");
		this.blocked = user.optBoolean("block_done_check");
		this.messagePrivacy = user.optBoolean("message_privacy");

		// Logic is inverted here for "can_send_friendship" check
		this.friendshipPrivacy = !user.optBoolean("can_send_friendship");

		this.messagePrivacyText = user.optString("message_privacy_text");
		this.photosPrivacyText = user.optString("photo_privacy_text");
		this.friendsPrivacyText = user.optString("friends_privacy_text");
		this.friendshipPrivacyText = user.optString("can_send_friendship_text");

		// Gated on the count rather than on the array, so friends sent with friend_count 0 are
		// ignored. If "user" was absent, the count from an earlier call decides (0 on a new
		// instance). New items are appended to the existing list, which is not cleared first.
		if (this.friendCount > 0) {
			JSONArray friends = user.optJSONArray("friends");
			if (friends != null) {
				JSONObject jsonObject;
				for (int index = 0; index < friends.length(); index++) {
					jsonObject = friends.optJSONObject(index);
					this.friendList.add(new FriendItem(jsonObject));
				}
			}
		}

		// As with friends, photos sent with a zero photo count are ignored, and parsed photos are
		// appended to the current list.
		if (getPhotoCount() > 0) {
			JSONArray photos = user.optJSONArray("photos");
			if (photos != null) {
				JSONObject jsonObject;
				for (int index = 0; index < photos.length(); index++) {
					jsonObject = photos.optJSONObject(index);
					this.userPhotos.add(new UserPhoto(jsonObject));
				}
			}
		}
	}

	public String getProfilePhotoId() {
		return profilePhotoId;
	}

	public void setProfilePhotoId(String profilePhotoId) {
		this.profilePhotoId = profilePhotoId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public int getFriendCount() {
		return friendCount;
	}

	@Override
	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public int getInterestedIn() {
		return interestedIn;
	}

	public void setInterestedIn(int interestedIn) {
		this.interestedIn = interestedIn;
	}

	public int getLookingFor() {
		return lookingFor;
	}

	public void setLookingFor(int lookingFor) {
		this.lookingFor = lookingFor;
	}

	public int getEyeColor() {
		return eyeColor;
	}

	public void setEyeColor(int eyeColor) {
		this.eyeColor = eyeColor;
	}

	public int getHairColor() {
		return hairColor;
	}

	public void setHairColor(int hairColor) {
		this.hairColor = hairColor;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public String getFavouriteMusic() {
		return favouriteMusic;
	}

	public void setFavouriteMusic(String favouriteMusic) {
		this.favouriteMusic = favouriteMusic;
	}

	public String getFavouriteTVShows() {
		return favouriteTVShows;
	}

	public void setFavouriteTVShows(String favouriteTVShows) {
		this.favouriteTVShows = favouriteTVShows;
	}

	public String getFavouriteMovies() {
		return favouriteMovies;
	}

	public void setFavouriteMovies(String favouriteMovies) {
		this.favouriteMovies = favouriteMovies;
	}

	public String getFavouriteBooks() {
		return favouriteBooks;
	}

	public void setFavouriteBooks(String favouriteBooks) {
		this.favouriteBooks = favouriteBooks;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by callers show up in this user.
	 */
	public List<UserPhoto> getUserPhotos() {
		return userPhotos;
	}

	public void setUserPhotos(List<UserPhoto> userPhotos) {
		this.userPhotos = userPhotos;
	}

	/**
	 * The same live list that update(JSONObject) appends friends to.
	 */
	public List<FriendItem> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<FriendItem> friendList) {
		this.friendList = friendList;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public boolean isPhotoPrivacy() {
		return photoPrivacy;
	}

	public void setPhotoPrivacy(boolean photoPrivacy) {
		this.photoPrivacy = photoPrivacy;
	}

	public boolean isFriendsPrivacy() {
		return friendsPrivacy;
	}

	public void setFriendsPrivacy(boolean friendsPrivacy) {
		this.friendsPrivacy = friendsPrivacy;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isMessagePrivacy() {
		return messagePrivacy;
	}

	public void setMessagePrivacy(boolean messagePrivacy) {
		this.messagePrivacy = messagePrivacy;
	}

	public boolean isFriendshipPrivacy() {
		return friendshipPrivacy;
	}

	public void setFriendshipPrivacy(boolean friendshipPrivacy) {
		this.friendshipPrivacy = friendshipPrivacy;
	}

	public String getMessagePrivacyText() {
		return messagePrivacyText;
	}

	public void setMessagePrivacyText(String messagePrivacyText) {
		this.messagePrivacyText = messagePrivacyText;
	}

	public String getPhotosPrivacyText() {
		return photosPrivacyText;
	}

	public void setPhotosPrivacyText(String photosPrivacyText) {
		this.photosPrivacyText = photosPrivacyText;
	}

	public String getFriendsPrivacyText() {
		return friendsPrivacyText;
	}

	public void setFriendsPrivacyText(String friendsPrivacyText) {
		this.friendsPrivacyText = friendsPrivacyText;
	}

	public String getFriendshipPrivacyText() {
		return friendshipPrivacyText;
	}

	public void setFriendshipPrivacyText(String friendshipPrivacyText) {
		this.friendshipPrivacyText = friendshipPrivacyText;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	/**
	 * Reverse of getCopyForEditing: copies every editable field back from the EditedUser. Age and
	 * the birth fields change only when a birth date is present. With null they keep their current
	 * values.
	 */
	public void update(EditedUser editedUser) {
		setNameSurname(editedUser.getNameSurname());
		setGender(editedUser.getGender());
		setLookingFor(editedUser.getLookingFor());
		setInterestedIn(editedUser.getInterestedIn());
		setRelationship(editedUser.getRelationship());
		setEducation(editedUser.getEducation());
		setHeight(editedUser.getHeight());
		setEyeColor(editedUser.getEyeColor());
		setHairColor(editedUser.getHairColor());
		setFavouriteMusic(editedUser.getMusic());
		setFavouriteTVShows(editedUser.getTvShows());
		setFavouriteMovies(editedUser.getMovies());
		setFavouriteBooks(editedUser.getBooks());
		setStatus(editedUser.getStatus());

		if (editedUser.getBirthDate() != null) {
			// Age is computed by DateUtils.getAge from the new date, not copied from the
			// EditedUser.
			setAge(DateUtils.getAge(editedUser.getBirthDate()));
			setBirthDay(editedUser.getBirthDate().get(Calendar.DATE));
			// Calendar.MONTH is already zero-based, so no -1 is applied here, unlike when parsing
			// JSON.
			setBirthMonth(editedUser.getBirthDate().get(Calendar.MONTH));
			setBirthYear(editedUser.getBirthDate().get(Calendar.YEAR));
		}
	}

	/**
	 * Builds a separate EditedUser from the current values, so edits made to it leave this user
	 * unchanged until update(EditedUser) is called.
	 */
	public EditedUser getCopyForEditing() {
		EditedUser editedUser = new EditedUser();
		editedUser.setNameSurname(getNameSurname());
		editedUser.setGender(getGender());
		editedUser.setLookingFor(this.lookingFor);
		editedUser.setInterestedIn(this.interestedIn);
		editedUser.setRelationship(this.relationship);
		editedUser.setEducation(this.education);
		editedUser.setHeight(this.height);
		editedUser.setEyeColor(this.eyeColor);
		editedUser.setHairColor(this.hairColor);
		editedUser.setMusic(this.favouriteMusic);
		editedUser.setTvShows(this.favouriteTVShows);
		editedUser.setMovies(this.favouriteMovies);
		editedUser.setBooks(this.favouriteBooks);
		editedUser.setStatus(getStatus());
		// Always built, even if birth_details never arrived, in which case day, month and year are
		// still their int default of 0.
		editedUser.setBirthDate(DateUtils.getCalendarInstance(getBirthYear(), getBirthMonth(), getBirthDay()));

		return editedUser;
	}
}
