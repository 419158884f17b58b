/*
 * Turns strings into lowercase hex digests, MD5 or SHA-256, and parses hex text into an int. Both
 * hash methods write two hex characters per digest byte, giving 32 characters for MD5 and 64 for
 * SHA-256.
 */
package chat.meet.date.me.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String hashIdMd5(String id) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, while hashIdSha256 names UTF-8
            // explicitly.
            m.update(id.getBytes());
            byte[] byteData = m.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Masking with 0xFF maps a negative byte into 0..255, so byte -1 becomes "ff". A
                // single digit is zero-padded, so 0x0a becomes "0a".
                String hex = Integer.toHexString(aByteData & 0xFF);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hashIdSha256(String id) {
        String result = null;
        // A null id returns null, and a digest failure is printed and also returns null.
        if (id != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hash = digest.digest(id.getBytes(Charset.forName("UTF-8")));
                StringBuilder hexString = new StringBuilder();

                for (byte hashedByte : hash) {
                    String hex = Integer.toHexString(0xff & hashedByte);
                    if (hex.length() == 1) hexString.append('0');
                    hexString.append(hex);
                }
                result = hexString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Case-insensitive, and each digit shifts the running value by 16: "1f" gives 16 * 1 + 15 =
     * 31. The result is accumulated in an int.
     */
    public static int hex2decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }

}
