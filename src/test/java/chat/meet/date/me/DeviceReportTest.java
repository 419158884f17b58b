/*
 * Starts the logged-in NavigationDrawerActivity and checks what reaches the harness's ApiServer:
 * sensor session reports, the handling of a config with unknown names, and the install referrer.
 * The sensor tests edit server.config before the activity starts. Each test then waits on the main
 * looper until WatchmanController holds a config or the server has recorded reports.
 */
package chat.meet.date.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.stubserver.ApiServer;
import chat.meet.date.me.testing.ApiTestHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import pelmelin.core.app.ScreenName;
import pelmelin.core.watchman.WatchmanController;

/** What the running app reports about its device: sensor sessions and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {

    @Rule
    public final ApiTestHarness api = new ApiTestHarness();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void framesWaitForTheClock() {
        // Runs before every test, so Choreographer frames advance only with the Robolectric clock
        // and do not fire on their own.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void sensorSessionReachesTheServer() throws Exception {
        ApiServer server = api.server();
        // a new config (id 2): touches and the accelerometer on every screen
        server.config.put("devicesensor_config", new JSONObject().put("configId", 2).put("cycleLength", 3600)
                .put("screens", new JSONObject().put("ANY", new JSONObject()
                        .put("ASYNC_TOUCH", new JSONObject().put("maxCount", 20).put("tag", "DOWN"))
                        .put("PERIODIC_ACCELEROMETER", new JSONObject().put("maxCount", 20).put("frequency", 5)))));
        // The panel switch names the same id as configId 2 above, so the two agree.
        server.config.getJSONObject("panel_switches").put("watchman_current_config_id", 2);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Registering an accelerometer with the shadow manager lets a listener for
        // PERIODIC_ACCELEROMETER receive the event sent further down.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        ActivityController<NavigationDrawerActivity> main = Robolectric.buildActivity(NavigationDrawerActivity.class,
                ApiTestHarness.logIn("annabelle", "annabelle1")).setup();
        // Polls the main looper, with a limit of 10000, until the ANY screen has a config list.
        ApiTestHarness.awaitMainLooper(() -> new WatchmanController().getConfigList(ScreenName.ANY) != null, 10000);
        main.pause().resume(); // the session starts with the config
        // This down event at (10, 20) is the only touch. Its y of 20 is the value the touch report
        // is checked for below.
        main.get().findViewById(tr.com.pelmelin.vlsense.R.id.touch_sensor_overlay)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // A single sample with 9.5 as its third value, which the accelerometer report must echo.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 2, 9.5f}).build());
        main.pause().resume(); // the session ends; the panel's answer dumps its reports

        // One session is expected per configured sensor. The order is not assumed, so each report
        // is identified by its sensor field.
        ApiTestHarness.awaitMainLooper(() -> server.sensorSessions.size() == 2, 10000);
        for (JSONObject report : server.sensorSessions) {
            assertEquals(server.findUser("annabelle").id, report.getInt("user_id"));
            assertEquals("ANY", report.getString("screen"));
            // Index 2 of the first data row is y for a touch, after time and x. For the
            // accelerometer it must equal 9.5, the third value sent.
            JSONArray sample = report.getJSONArray("data").getJSONArray(0);
            if ("ASYNC_TOUCH".equals(report.getString("sensor"))) { // [time, x, y]
                assertEquals(20, sample.getDouble(2), 0);
            } else {
                assertEquals("PERIODIC_ACCELEROMETER", report.getString("sensor"));
                assertEquals(9.5, sample.getDouble(2), 0);
                assertEquals(5, report.getInt("frequency"));
            }
        }
    }

    @Test
    public void configNamingAScreenThisVersionLacksIsStillTaken() throws Exception {
        ApiServer server = api.server();
        // Besides a known ANY/ASYNC_TOUCH entry, this config names a screen and a sensor the app
        // does not know.
        server.config.put("devicesensor_config", new JSONObject().put("configId", 2).put("cycleLength", 3600)
                .put("screens", new JSONObject()
                        .put("A_LATER_SCREEN", new JSONObject().put("ASYNC_TOUCH", new JSONObject().put("maxCount", 20)))
                        .put("ANY", new JSONObject().put("ASYNC_TOUCH", new JSONObject().put("maxCount", 20))
                                .put("A_LATER_SENSOR", new JSONObject().put("maxCount", 20)))));
        server.config.getJSONObject("panel_switches").put("watchman_current_config_id", 2);

        Robolectric.buildActivity(NavigationDrawerActivity.class, ApiTestHarness.logIn("annabelle", "annabelle1")).setup();
        ApiTestHarness.awaitMainLooper(() -> new WatchmanController().getConfigList(ScreenName.ANY) != null, 10000);
        // Only ASYNC_TOUCH remains for ANY: the unknown sensor is dropped, yet the config as a
        // whole is still accepted.
        assertEquals(1, new WatchmanController().getConfigList(ScreenName.ANY).size());
    }

    @Test
    public void referrerReachesTheServerAfterLogin() throws Exception {
        // Logs in before the broadcast, so the install recorded afterwards can carry the user's
        // id.
        ApiTestHarness.logIn("annabelle", "annabelle1");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner&utm_campaign=spring"));
        ApiServer server = api.server();
        // Waits until some install carries referrerFromGooglePlay, since other install reports may
        // not have it.
        ApiTestHarness.awaitMainLooper(() -> server.installs.stream().anyMatch(i -> i.has("referrerFromGooglePlay")), 10000);
        // Checks the newest install, which assumes the report with the referrer was recorded last.
        JSONObject install = server.installs.get(server.installs.size() - 1);
        assertEquals("utm_source=partner&utm_campaign=spring", install.getString("referrerFromGooglePlay"));
        assertEquals(server.findUser("annabelle").id, install.getInt("user_id"));
    }
}
