package pelmelin.core.util;

import android.content.Intent;

import pelmelin.core.app.VLCoreApplication;

/**
 * Hands text to the Google Translate app; no backend is involved.
 */
public class GoogleTranslateUtils {

    private static final String PACKAGE_NAME = "com.google.android.apps.translate";

    public static boolean isEnabled() {
        return ServerConfiguredSwitch.isGoogleTranslateEnabled();
    }

    public static boolean isInstalled() {
        return ContextUtils.isPackageInstalled(PACKAGE_NAME);
    }

    /**
     * Opens the Translate app with text, translating into language (e.g. "en").
     */
    public static void translate(String text, String language) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("key_language_to", language);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VLCoreApplication.getInstance().startActivity(intent);
    }

    /**
     * Opens the Translate app's store page so the user can install it.
     */
    public static void redirectGoogleTranslateApp() {
        ContextUtils.openStoreListing(VLCoreApplication.getInstance(), PACKAGE_NAME);
    }
}
