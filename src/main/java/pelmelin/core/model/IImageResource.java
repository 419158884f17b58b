/*
 * Exposes a single read-only image URL string.
 */
package pelmelin.core.model;

public interface IImageResource {
	public String getImageUrl();
}
