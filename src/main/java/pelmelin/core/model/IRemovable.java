/*
 * Lets an item report and set whether it is being removed.
 */
package pelmelin.core.model;

public interface IRemovable {
	public boolean isRemoving();
	public void setRemoving(boolean isRemoving);
}
