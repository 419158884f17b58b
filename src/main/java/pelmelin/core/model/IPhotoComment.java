/*
 * Gives a photo comment a readable and settable string identifier.
 */
package pelmelin.core.model;

public interface IPhotoComment {
	public String getId();
	public void setId(String id);
}
