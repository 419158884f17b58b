// Stand-in server endpoints for what the app reports about its device: whether it shows
// notifications (android/device_information).
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;

import org.json.JSONObject;

public class DeviceEndpoints {

    public static void register(ApiServer server) {
        server.register("android/device_information", DeviceEndpoints::deviceInformation);
    }

    /** Keeps whether the user's device shows notifications ("1" or "0"); ApiServer.push skips "0". */
    private static JSONObject deviceInformation(Request r) throws Exception {
        if (r.user == null) {
            return new JSONObject().put("login_error", true);
        }
        r.user.settings.put("notificationSetting", String.valueOf(r.param("notificationSetting")));
        return new JSONObject().put("success", true);
    }
}
