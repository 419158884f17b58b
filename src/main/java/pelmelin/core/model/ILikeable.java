/*
 * Tracks whether an item is liked and how many likes it has.
 */
package pelmelin.core.model;

public interface ILikeable {
	public boolean isLiked();
	public void setLiked(boolean isLiked);
	
	public int getLikeCount();
	public void setLikeCount(int likeCount);
}
