/*
 * Holds one shared string constant, a base64-encoded public key for billing.
 */
package chat.meet.date.me.iab;

public class InAppBillingConstants {

    public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
