/*
 * Tints the status bar with the given colour through SystemBarTintManager; navigation bar tinting
 * is also enabled, but no colour is set for it here.
 */
package chat.meet.date.me.utils;

import android.app.Activity;

import chat.meet.date.me.core.utils.SystemBarTintManager;

public class ToolbarUtils {
    public static void setupToolbarTint(final Activity activity, int color) {
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }
}
