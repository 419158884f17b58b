/*
 * Gives a wall item a readable and settable string id.
 */
package pelmelin.core.model;

public interface IWallItem {
	public String getId();
	public void setId(String id);
}
