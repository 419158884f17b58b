/*
 * Exposes a friendship status, meant to be one of the four FRIENDSHIP_ int constants, and a friend
 * count; both can be read and set.
 */
package pelmelin.core.model;

public interface IFriendable {
	public static final int FRIENDSHIP_NOT_FRIEND = 0x0;
	public static final int FRIENDSHIP_FRIEND = 0x1;
	public static final int FRIENDSHIP_REQUEST_RECEIVED = 0x2;
	public static final int FRIENDSHIP_PENDING_RESPONSE = 0x3;

	public int getFriendshipStatus();
	public void setFriendshipStatus(int friendshipStatus);
	
	public int getFriendCount();
	public void setFriendCount(int friendCount);
}
