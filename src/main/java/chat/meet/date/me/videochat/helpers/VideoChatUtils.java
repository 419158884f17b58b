/*
 * Computes an HMAC-SHA256 of a message under a secret key and returns it as lowercase hex.
 */
package chat.meet.date.me.videochat.helpers;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VideoChatUtils {

    private static final String MAC_ALGORITHM = "HmacSHA256";

    public static String hash(String secret, String message) {
        String hash = "";

        try {
            Mac sha256Hmac = Mac.getInstance(MAC_ALGORITHM);
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), MAC_ALGORITHM);
            sha256Hmac.init(secretKey);
            // Both strings are turned into bytes with the platform default charset.
            byte[] bytes = sha256Hmac.doFinal(message.getBytes());
            for (byte aByte : bytes) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a two-digit value,
                // e.g. byte 0x0A gives 266, "10a", then "0a"; the 32 bytes give 64 characters.
                String hex = Integer.toString((aByte & 0xFF) + 0x100, 16).substring(1);
                hash += hex;
            }
        } catch (Exception e) {
            // On any exception the hash stays empty.
            e.printStackTrace();
        }
        return hash;
    }
}
