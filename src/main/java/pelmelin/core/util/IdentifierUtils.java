package pelmelin.core.util;

import android.os.Build;

import java.util.UUID;

public class IdentifierUtils {

    /**
     * A device id derived from the build fields only (no permission needed): the same for every
     * install on the same device model and build.
     */
    public static String getUniquePsuedoID() {
        String buildInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(buildInfo.getBytes()).toString();
    }
}
