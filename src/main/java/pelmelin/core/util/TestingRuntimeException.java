/*
 * Builds a RuntimeException from a message and optional cause and catches it immediately, so
 * neither method throws to its caller.
 */
package pelmelin.core.util;

public class TestingRuntimeException {

    public static void throwException(String message) {
        throwException(message, null);
    }

    public static void throwException(String message, Exception exception) {
        try {
            throw new RuntimeException(message, exception);
        } catch (Exception ex) {
        }
    }
}
