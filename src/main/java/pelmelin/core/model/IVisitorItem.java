/*
 * Holds a new-visit flag and a visit count, both settable.
 */
package pelmelin.core.model;

public interface IVisitorItem {

	public boolean isNew();
	public void setNew(boolean isNew);
	
	public int getVisitCount();
	public void setVisitCount(int visitCount);
}
