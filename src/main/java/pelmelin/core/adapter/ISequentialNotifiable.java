/*
 * Adds startNotify and endNotify to the INotifiable change callbacks.
 */
package pelmelin.core.adapter;

public interface ISequentialNotifiable extends INotifiable {
    void startNotify();

    void endNotify();
}
