/*
 * A user's photo: besides the image URL it carries a photo id, a user id and username, a liked
 * flag, and a comment count and a like count that can both be set.
 */
package pelmelin.core.model;

public interface IUserPhoto extends IImageResource {
	public String getId();
	public void setId(String id);
	public String getUserId();
	public void setUserId(String userId);
	public String getUsername();
	public void setUsername(String username);
	
	public boolean isLiked();
	public void setLiked(boolean isLiked);
	
	public int getCommentCount();
	public void setCommentCount(int commentCount);
	
	public int getLikeCount();
	public void setLikeCount(int likeCount);
}
