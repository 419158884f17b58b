/*
 * Base activity for screens. onCreate requests portrait orientation, builds a Volley proxy and a
 * watchman controller, and passes a non-null launch intent to onExtractExtras. Each setContentView
 * overload prepares the static ad board in the new layout for the address from getAdBoardAddress,
 * and the ad proxy is resumed, paused and destroyed along with the activity. IVolleyProxy calls go
 * to a lazily rebuilt VolleyProxy whose default error listener shows a connection toast. Sensor
 * sessions follow the screen name: onResume or sensorStart opens one when watchman has sensor
 * configurations for that name, and onPause or sensorFinish ends it and reports it with the
 * display size.
 */
package pelmelin.core.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.vlsense.VLSense;
import tr.com.pelmelin.vlsense.sensor.SensorReport;

import pelmelin.core.R;
import pelmelin.core.VLCoreSDK;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.migration.AdSDKManager;
import pelmelin.core.migration.EmbeddableAdProxy;
import pelmelin.core.util.ReferrerUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;
import pelmelin.core.volley.JSONKeyChecker;
import pelmelin.core.volley.VolleyProxy;
import pelmelin.core.watchman.SensorFactory;
import pelmelin.core.watchman.WatchmanController;
import pelmelin.core.watchman.config.WatchmanSensorConfiguration;

/**
 * Every screen will extends this class
 */
public abstract class VLCoreActivity extends AppCompatActivity implements ToolbarShadowListener, IVolleyProxy, VLCoreFragment.SensorStateCommunicator {
    private static final String TAG = "VLCoreActivity";

    /**
     * Must exist before any setContentView call, because every overload hands the new layout to
     * it. onCreate assigns it first, and onDestroy clears it.
     */
    private EmbeddableAdProxy mEmbeddableAdProxy;

    private VolleyProxy mVolleyProxy;

    /**
     * Default error handler given to each VolleyProxy built here; the toast it triggers is
     * suppressed once the activity is finishing or destroyed.
     */
    protected Response.ErrorListener mVolleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            defaultNetworkError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEmbeddableAdProxy = new EmbeddableAdProxy();
        // Portrait is requested for every subclass; a subclass can only change this with a later
        // call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // getJSONKeyCheckers is a subclass hook, so subclasses can supply response key checks at
        // this point; the base version passes null.
        mVolleyProxy = new VolleyProxy(mVolleyErrorListener, getJSONKeyCheckers());

        // This runs while a subclass is inside super.onCreate, so the extracted extras are ready
        // for the rest of the subclass's onCreate.
        if (getIntent() != null) {
            onExtractExtras(getIntent());
        }

        // onResume calls checkSensors, which needs this controller, so it has to be built here in
        // onCreate.
        watchmanController = new WatchmanController();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The ad board is prepared after super.setContentView, so that findViewById can see the
        // new layout.
        prepareStaticAdBoard();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        prepareStaticAdBoard();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        prepareStaticAdBoard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            FlurryAgent.onStartSession(this);

        //Try to send stored referrer information to the server.
        ReferrerUtils.tryToSendStoredInformationsToServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume is logged, including returns from other screens.
        VLCoreApplication.getInstance().logNavigation(this);
        mEmbeddableAdProxy.resume();

        // Ad navigation is processed only for a logged-in session.
        if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn()) {
            AdSDKManager.getInstance(this).processNavigation(this, getAdBoardAddress());
        }

        //Start listening sensors if the current screen has a sensor configuration.
        checkSensors();
    }

    @Override
    protected void onPause() {
        // The ad proxy pauses before super.onPause, and the sensor session is closed after it.
        mEmbeddableAdProxy.pause();
        super.onPause();

        //Finish the active sensor session and report it.
        createSensorReports();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After the proxy is destroyed and cleared, a later setContentView or onResume in this
        // activity would meet a null ad proxy.
        mEmbeddableAdProxy.destroy();
        mEmbeddableAdProxy = null;
        super.onDestroy();
        // getVolleyProxy rebuilds the proxy if it is missing, so cancellation still works at this
        // point.
        cancelVolleyRequests();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are also forwarded to PermissionManager, which handles requests made through it.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Prepares the static ad board of the layout for the address returned by getAdBoardAddress().
     */
    protected void prepareStaticAdBoard() {
        // The view is looked up in the layout that was just set; if present, it must be a
        // ViewGroup for the cast to succeed.
        ViewGroup rootView = (ViewGroup) findViewById(VLCoreSDK.id.vg_static_ad_board);

        mEmbeddableAdProxy.prepare(this, rootView, getAdBoardAddress());

    }

    @Override
    public void cancelVolleyRequests() {
        getVolleyProxy().cancelVolleyRequests();
    }

    @Override
    public void removeCacheFromVolley(String url) {
        getVolleyProxy().removeCacheFromVolley(url);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, Response.ErrorListener errorListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, errorListener);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, boolean shouldCache) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, shouldCache);
    }

    @Override
    public void sendVolleyRequestToServer(int method, String url, Map<String, String> params, CustomJsonRequest.JsonRequestListener<JSONObject> jsonRequestListener, boolean shouldCache, Response.ErrorListener errorListener) {
        getVolleyProxy().sendVolleyRequestToServer(method, url, params, jsonRequestListener, shouldCache, errorListener);
    }

    protected VolleyProxy getVolleyProxy() {
        // Rebuilt on demand, so request methods called before onCreate still have a proxy.
        if (mVolleyProxy == null) {
            mVolleyProxy = new VolleyProxy(mVolleyErrorListener, getJSONKeyCheckers());
        }

        return mVolleyProxy;
    }

    /**
     * It is executed if an error occurs when a volley request is executed
     */
    protected void defaultNetworkError() {
        // This skips the toast when the error arrives after the activity has started finishing or
        // has been destroyed.
        if(!isUnavailable()) {
            Toast.makeText(this, this.getResources().getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 17 only isFinishing counts, because isDestroyed exists only from API 17 onward.
     * When the activity is unavailable, the flags are written to the Crashlytics log. The
     * exception built there is caught at once, so callers only receive the boolean.
     */
    public boolean isUnavailable() {
        boolean isFinishing = this.isFinishing();
        boolean isDestroyed = false;
        boolean isUnavailable = false;
        if (Build.VERSION.SDK_INT >= 17) {
            isDestroyed = isDestroyed();
            isUnavailable = isDestroyed || isFinishing;
        } else {
            isUnavailable = isFinishing;
        }

        if (isUnavailable) {
            try {
                FirebaseCrashlytics.getInstance().log("isFinishing()=" + isFinishing);
                if (Build.VERSION.SDK_INT >= 17) {
                    FirebaseCrashlytics.getInstance().log("isDestroyed()=" + isDestroyed);
                }
                throw new Exception("Fragment is unavailable on async callback");
            } catch (Exception e) {

            }
        }
        return isUnavailable;
    }

    /**
     * Override if activity requires a specific ad board.
     * @return StaticAdBoardAddress will be used for showing ad card
     */
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.ANY;
    }

    /**
     * Override if activity has a different screen name than the default value.
     * @return Screen Name of the activity like profile, chat, notifications...
     */
    public ScreenName getScreenName() {
        return ScreenName.ANY;
    }

    /**
     * A null result means the proxy gets no key checkers; subclasses override this to add them.
     */
    protected Map<String, JSONKeyChecker> getJSONKeyCheckers() {
        return null;
    }

    /**
     * Override this method to extract extras from activity's intent.
     * It will be executed if only getIntent in onCreate does not return null
     * @param intent is the intent which includes extra data.
     */
    public void onExtractExtras(Intent intent) {

    }

    //region Sensors

    private VLSense currentVLSense = null;
    /**
     * Runs during construction, before subclass fields are set. The value is replaced in
     * checkSensors before any report reads it.
     */
    private ScreenName currentVLSenseScreenName = getScreenName();
    private WatchmanController watchmanController;

    /**
     * Starts a new sense session if none is active and the current screen has a sensor configuration.
     */
    private synchronized void checkSensors() {
        if (currentVLSense != null) {
            return;
        }

        // The screen name is read again on each start, so the configurations match the name at
        // that moment.
        currentVLSenseScreenName = getScreenName();
        List<WatchmanSensorConfiguration> configList = watchmanController.getConfigList(currentVLSenseScreenName);
        // When no configuration exists, the name is cleared and no session starts;
        // createSensorReports then returns at once.
        if (configList == null || configList.isEmpty()) {
            currentVLSenseScreenName = null;
            return;
        }

        currentVLSense = new VLSense(this);
        Log.d(TAG, "checkSensors " + currentVLSenseScreenName);
        for (WatchmanSensorConfiguration watchmanSensorConfiguration : configList) {
            // The factory builds one sensor for each configuration entry.
            currentVLSense.addSensor(SensorFactory.INSTANCE.create(watchmanSensorConfiguration));
        }

        currentVLSense.start();
    }

    /**
     * Ends the active sense session and hands its reports to the watchman controller.
     */
    private synchronized void createSensorReports() {
        if (currentVLSense == null) {
            return;
        }

        Log.d(TAG, "createSensorReports " + currentVLSenseScreenName);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager ().getDefaultDisplay ().getMetrics(displayMetrics);
        int screenHeightPixels = displayMetrics.heightPixels;
        int screenWidthPixels = displayMetrics.widthPixels;

        // The session is ended before its reports are read.
        currentVLSense.end();
        List<SensorReport> list = currentVLSense.getSensorReports();
        for (SensorReport report : list) {
            watchmanController.reportSessionEnd(currentVLSenseScreenName, report, screenHeightPixels, screenWidthPixels);
            Log.d("Reports Size", "" + report.getData().size());
        }

        currentVLSense = null;
        currentVLSenseScreenName = null;
    }

    public final void dumpSensorData() {
        watchmanController.dumpReports();
    }

    /**
     * Lets a hosted fragment open a session; this has no effect if one is already active.
     */
    @Override
    public void sensorStart() {
        checkSensors();
    }

    /**
     * Lets a hosted fragment close and report the session; this has no effect if none is active.
     */
    @Override
    public void sensorFinish() {
        createSensorReports();
    }

    //endregion

    @Override
    public void setShadowVisibility(boolean isVisible) {

    }
}
