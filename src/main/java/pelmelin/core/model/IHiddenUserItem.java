/*
 * Lets an item report and toggle whether it is hidden.
 */
package pelmelin.core.model;

public interface IHiddenUserItem {
	public boolean isHidden();
	public void setHidden(boolean isHidden);
}
