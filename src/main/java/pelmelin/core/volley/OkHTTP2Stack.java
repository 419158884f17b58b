/*
 * Declares an empty class with no members or behaviour.
 */
package pelmelin.core.volley;

public class OkHTTP2Stack {
}
