/*
 * Holds a user's id, username, online flag and three photo URLs, read once from a JSON object in
 * the constructor and changeable afterwards through setters.
 */
package chat.meet.date.me.pojos;

import org.json.JSONObject;

public class UserInfo {

	private String mId;
	private String mUsername;
	private boolean mIsOnline;
	private String mSmallPhoto;
	private String mMediumPhoto;
	private String mLargePhoto;

	/**
	 * Absent keys give empty strings and false through the optString and optBoolean defaults. A
	 * null jObj throws NullPointerException on the first call.
	 */
	public UserInfo(JSONObject jObj) {
		mId = jObj.optString("id");
		mUsername = jObj.optString("username");
		mIsOnline = jObj.optBoolean("is_online");
		mSmallPhoto = jObj.optString("photo_src_95");
		mMediumPhoto = jObj.optString("photo_src_185");
		mLargePhoto = jObj.optString("photo_src_350");
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public boolean isOnline() {
		return mIsOnline;
	}

	public void setIsOnline(boolean isOnline) {
		this.mIsOnline = isOnline;
	}

	public String getSmallPhoto() {
		return mSmallPhoto;
	}

	public void setSmallPhoto(String smallPhoto) {
		this.mSmallPhoto = smallPhoto;
	}

	public String getMediumPhoto() {
		return mMediumPhoto;
	}

	public void setMediumPhoto(String mediumPhoto) {
		this.mMediumPhoto = mediumPhoto;
	}

	public String getLargePhoto() {
		return mLargePhoto;
	}

	public void setLargePhoto(String largePhoto) {
		this.mLargePhoto = largePhoto;
	}
}
