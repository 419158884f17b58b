/*
 * Declares a checked exception type with no members of its own.
 */
package pelmelin.core.adconfig;

public class InvalidAdConfigurationException extends Exception {
}
