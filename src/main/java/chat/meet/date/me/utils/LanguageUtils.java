package chat.meet.date.me.utils;

/**
 * Device language for the app's content, with the old Java codes of Indonesian and Hebrew mapped
 * to the current ones.
 */
public class LanguageUtils {

    public static String getDeviceLanguage() {
        String language = pelmelin.core.util.LanguageUtils.getDeviceLanguage();
        if (language.equals("in")) {
            return "id";
        } else if (language.equals("iw")) {
            return "he";
        }
        return language;
    }
}
