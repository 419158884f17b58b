// Stand-in server endpoints for what the app reports about its device: whether it shows
// notifications (android/device_information) and its sensor sessions (android/dump_devicesensor_data).
package chat.meet.date.me.stubserver;

import chat.meet.date.me.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceEndpoints {

    public static void register(ApiServer server) {
        server.register("android/device_information", DeviceEndpoints::deviceInformation);
        server.register("android/dump_devicesensor_data", r -> sensorSessions(server, r));
    }

    /** Keeps each session report of the "screens" array, with the user's "user_id" when logged in. */
    private static JSONObject sensorSessions(ApiServer server, Request r) throws Exception {
        JSONArray reports = new JSONArray(String.valueOf(r.param("screens")));
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            server.sensorSessions.add(r.user == null ? report : report.put("user_id", r.user.id));
        }
        return new JSONObject().put("success", true);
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
