/*
 * Combines user identity with likes, friendship, blocking and verification, and adds an owner flag
 * and personal info of type T.
 */
package pelmelin.core.model;

public interface IUserProfile<T extends IPersonalInfo> extends IUserItem, ILikeable, IFriendable, IBlockable, IVerifiable {

	public boolean isOwner();
	public void setOwner(boolean isOwner);
	
	public T getPersonalInfo();
	public void setPersonalInfo(T info);
	
	public String getUsername();
	public void setUsername(String username);	
}
