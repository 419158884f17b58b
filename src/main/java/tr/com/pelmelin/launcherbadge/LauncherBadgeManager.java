package tr.com.pelmelin.launcherbadge;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a count on the app's launcher icon through the badge broadcast that launchers supporting
 * it listen to; other launchers ignore it.
 */
public class LauncherBadgeManager {

    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
