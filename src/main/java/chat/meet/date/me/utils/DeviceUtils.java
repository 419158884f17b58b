/*
 * Reports device facts: whether app notifications are on, synced to the server when that changes,
 * plus core count, low-RAM status and the large-heap memory class.
 */
package chat.meet.date.me.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeNotificationManager;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class DeviceUtils {
    public static void sendNotificationSettingsToServer(Context context) {
        SessionSharedPreferencesManager sessionSharedPreferencesManager = DateMeApplication.getInstance().getSessionSharedPreferencesManager();
        Map<String, String> params = new HashMap<>();

        boolean notificationsEnabled = DateMeNotificationManager.getInstance(context).isAppNotificationEnabled();
        // A request goes out only when the key is missing or the live setting differs from the
        // stored one. For example, if stored true and notifications are now off, it stores false
        // and posts notificationSetting=0. The stored value is updated before the request, and the
        // response is ignored.
        if (sessionSharedPreferencesManager.getBoolean("notification_settings_enabled", true) != notificationsEnabled ||
                !sessionSharedPreferencesManager.contains("notification_settings_enabled")) {
            sessionSharedPreferencesManager.putBoolean("notification_settings_enabled", notificationsEnabled);
            params.put("notificationSetting", notificationsEnabled ? "1" : "0");
        }
        if (params.size() > 0) {
            // 1 = POST
            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "android/device_information", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                }
            });
        }
    }

    /**
     * Available processors (cores) on user's device
     *
     * @return number of cores
     */
    public static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static boolean isLowRamDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return manager.isLowRamDevice();
        }
        // consider that all Android < 4.4 have low ram memory
        return true;
    }

    /**
     * Returns ActivityManager.getLargeMemoryClass, the heap limit in megabytes for apps with a
     * large heap, not the memory currently free.
     */
    public static int getMemoryAvailableForApp(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getLargeMemoryClass();
    }
}
