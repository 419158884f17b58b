/*
 * Change callbacks for an indexed item list: single positions, the whole data set, or ranges given
 * as start and count.
 */
package pelmelin.core.adapter;

public interface INotifiable {
    void notifyChanged(int index);

    void notifyDataSetChanged();

    void notifyInserted(int index);

    void notifyRemoved(int index);

    void notifyRangeChanged(int positionStart, int itemCount);

    void notifyRangeInserted(int positionStart, int itemCount);

    void notifyRangeRemoved(int positionStart, int itemCount);
}
