/*
 * A user item with a request state held as one of three int constants; it is also marked
 * Cloneable.
 */
package pelmelin.core.model;

public interface IFriendRequestItem extends IUserItem, Cloneable {
	
	public static final int STATE_DEFAULT = 0x0;
	public static final int STATE_PENDING = 0x1;
	public static final int STATE_SERVER_RESPONDED = 0x2;
	
	public int getState();
	public void setState(int state);
}
