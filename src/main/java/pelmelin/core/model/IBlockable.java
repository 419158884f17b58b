/*
 * Lets an item report and toggle whether it is blocked.
 */
package pelmelin.core.model;

public interface IBlockable {
	public boolean isBlocked();
	public void setBlocked(boolean isBlocked);
}
