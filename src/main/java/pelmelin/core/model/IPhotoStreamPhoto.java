/*
 * A photo entry with a string id, a liked flag, and a like count and a comment count that can each
 * be set.
 */
package pelmelin.core.model;

public interface IPhotoStreamPhoto {
	public String getId();
	public void setId(String id);
		
	public boolean isPhotoLiked();
	public void setPhotoLiked(boolean isPhotoLiked);
	
	public int getLikeCount();
	public void setLikeCount(int likeCount);
	public int getCommentCount();
	public void setCommentCount(int commentCount);
}
