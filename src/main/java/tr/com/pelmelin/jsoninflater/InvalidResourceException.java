/*
 * An unchecked exception for invalid resources. Each constructor passes its message, cause and
 * suppression and stack-trace flags straight to RuntimeException, so callers never have to declare
 * it.
 */
package tr.com.pelmelin.jsoninflater;

/**
 * @hide
 */
public class InvalidResourceException extends RuntimeException {

 public InvalidResourceException () { }

 public InvalidResourceException (final String message) { super(message); }

 public InvalidResourceException (final String message, final Throwable cause) { super(message, cause); }

 public InvalidResourceException (final Throwable cause) { super(cause); }

 public InvalidResourceException (final String message,
                                  final Throwable cause,
                                  final boolean enableSuppression,
                                  final boolean writableStackTrace) {
  super(message, cause, enableSuppression, writableStackTrace);
 }

}
