/*
 * Holds one photo's id, three URL variants, like and comment counts and liked and hidden flags. It
 * is built from a JSON object or an Android Parcel and written back by writeToParcel, so it can
 * pass between Android components. The gallery, user-photo and hidden-item interfaces all read the
 * same fields: getImageUrl returns the same URL as getPhotoUrl, and the user id and username
 * members hold no data.
 */
package chat.meet.date.me.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import chat.meet.date.me.photogallery.IGalleryItem;

import org.json.JSONObject;

import pelmelin.core.model.IHiddenUserItem;
import pelmelin.core.model.IUserPhoto;

public class UserPhoto implements Parcelable, IGalleryItem, IUserPhoto, IHiddenUserItem {
	private String id;
	private String photoSquareUrl;
	private String photoUrl;
	private String photoSmallSquareUrl;
	private int likeCount;
	private int commentCount;
	private boolean photoLiked;
	private boolean hidden;

	public UserPhoto(JSONObject userPhoto) {
		this.id = userPhoto.optString("id");
		this.photoSquareUrl = userPhoto.optString("file_name_350_square");
		this.photoUrl = userPhoto.optString("file_name_350");
		this.photoSmallSquareUrl = userPhoto.optString("file_name_95");
		this.likeCount = userPhoto.optInt("like_count");
		this.commentCount = userPhoto.optInt("comment_count");
		// Only exactly 1 counts as liked; 2, or a missing key read as 0, both give false.
		this.photoLiked = userPhoto.optInt("liked") == 1;
		this.hidden = userPhoto.optBoolean("hidden");
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
	 * other shifts every later value into the wrong field.
	 */
	public UserPhoto(Parcel parcel) {
		this.id = parcel.readString();
		this.photoSquareUrl = parcel.readString();
		this.photoUrl = parcel.readString();
		this.photoSmallSquareUrl = parcel.readString();
		this.likeCount = parcel.readInt();
		this.commentCount = parcel.readInt();
		this.photoLiked = parcel.readInt() == 1;
		this.hidden = parcel.readInt() == 1;
	}

	/**
	 * Leaves the strings null and the numbers and flags at their defaults.
	 */
	public UserPhoto() {
	}

	public String getPhotoSquareUrl() {
		return photoSquareUrl;
	}

	public void setPhotoSquareUrl(String photoSquareUrl) {
		this.photoSquareUrl = photoSquareUrl;
	}

	@Override
	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoSmallSquareUrl() {
		return photoSmallSquareUrl;
	}

	public void setPhotoSmallSquareUrl(String photoSmallSquareUrl) {
		this.photoSmallSquareUrl = photoSmallSquareUrl;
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
	public int getCommentCount() {
		return commentCount;
	}

	@Override
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public boolean isLiked() {
		return photoLiked;
	}

	@Override
	public void setLiked(boolean liked) {
		this.photoLiked = liked;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.photoSquareUrl);
		dest.writeString(this.photoUrl);
		dest.writeString(this.photoSmallSquareUrl);
		dest.writeInt(this.likeCount);
		dest.writeInt(this.commentCount);
		// Booleans travel as 1 or 0 ints, which the Parcel constructor turns back into booleans
		// with == 1.
		dest.writeInt(this.photoLiked ? 1 : 0);
		dest.writeInt(this.hidden ? 1 : 0);
	}

	/**
	 * Android uses CREATOR to rebuild UserPhoto objects and arrays from a Parcel. Single objects
	 * go through the Parcel constructor.
	 */
	public static Parcelable.Creator<UserPhoto> CREATOR = new Parcelable.Creator<UserPhoto>() {
		@Override
		public UserPhoto createFromParcel(Parcel source) {
			return new UserPhoto(source);
		}

		@Override
		public UserPhoto[] newArray(int size) {
			return new UserPhoto[size];
		}
	};

	@Override
	public String getImageUrl() {
		return photoUrl;
	}

	/**
	 * Always null, and the matching setter discards its argument, so a photo carries no owner id
	 * or username.
	 */
	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public void setUserId(String userId) {
	}

	@Override
	public String getUsername() {
		return null;
	}

	@Override
	public void setUsername(String username) {
	}
}
