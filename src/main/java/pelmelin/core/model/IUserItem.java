/*
 * Common identity of a user entry: a string user id, a username and a display name, each settable.
 */
package pelmelin.core.model;

public interface IUserItem {
	public String getUserId();
	public void setUserId(String userId);
	public String getUsername();
	public void setUsername(String username);
	public String getDisplayName();
	public void setDisplayName(String displayName);
}
