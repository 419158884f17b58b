package pelmelin.core.util;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Two-letter language code of the device locale, e.g. "en".
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
