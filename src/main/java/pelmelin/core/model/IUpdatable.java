/*
 * Lets an object update itself from a source of generic type T.
 */
package pelmelin.core.model;

public interface IUpdatable<T> {
	public void update(T src);
}
