/*
 * Lets an item report and set whether it is verified.
 */
package pelmelin.core.model;

public interface IVerifiable {
	public boolean isVerified();
	public void setVerified(boolean isVerified);
}
