/*
 * Chooses between a newer and an older ad stack, based on a flag stored in SharedPreferences. The
 * singleton reads the stored flag when it is created, then fetches the server's value and only
 * writes it back to preferences. The field stays fixed for this instance, so a changed server
 * value applies only when the manager is next constructed. Navigation events and panel ad settings
 * are then sent to either the interstitial manager or the older ad board and config.
 */
package pelmelin.core.migration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class AdSDKManager {

    private static final String SHARED_PREFERENCES_AD_SDK_MANAGER = "adSdkManager";
    private static final String KEY_NEW_SDK_ENABLED = "newSdkEnabled";
    private static final boolean DEFAULT_NEW_SDK_ENABLED = false;

    private static AdSDKManager sInstance;

    /**
     * Created lazily on the first call; after that the context passed in is ignored.
     */
    public static AdSDKManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdSDKManager(context);
        }

        return sInstance;
    }

    private final SharedPreferences mSharedPreferences;
    private final boolean newSdkEnabled;

    private AdSDKManager(final Context context) {
        // Uses the application context so the long-lived singleton keeps no activity alive.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_AD_SDK_MANAGER, Context.MODE_PRIVATE);
        // Read once and final, so later preference writes do not change this instance.
        newSdkEnabled = mSharedPreferences.getBoolean(KEY_NEW_SDK_ENABLED, DEFAULT_NEW_SDK_ENABLED);

        initialize();
    }

    public boolean isNewSdkEnabled() {
        return newSdkEnabled;
    }

    private void initialize() {
        final VolleyProxy volleyProxy = VolleyProxy.getDefaultVolleyProxy();

        volleyProxy.sendVolleyRequestToServer(Request.Method.GET, "android/ad_sdk_options", null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response, final boolean cacheHit, final boolean cacheSameFlag) {
                // A missing "useNewSdk" key stores false.
                final boolean useNewSdk = response.optBoolean("useNewSdk", DEFAULT_NEW_SDK_ENABLED);

                // Only persisted, not applied to newSdkEnabled, so it takes effect on the next
                // construction.
                mSharedPreferences.edit()
                        .putBoolean(KEY_NEW_SDK_ENABLED, useNewSdk)
                        .apply();
            }

        }, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // On a failed request the stored flag is left as it was.
                Log.d("Advertisement", String.valueOf(error));
            }
        });
    }

    public void processNavigation(final Activity activity, final StaticAdBoardAddress interstitialAdBoardAddress) {
        if (isNewSdkEnabled()) {
            // EXCLUDE suppresses the interstitial only on the new SDK path; the old board receives
            // every address, including EXCLUDE.
            if (interstitialAdBoardAddress == StaticAdBoardAddress.EXCLUDE) {
                return;
            }
            VLCoreApplication.getInstance().getInterstitialManager().onEvent(activity, null, null);
        } else {
            VLCoreApplication.getInstance().getInterstitialAdBoard().processNavigation(activity, interstitialAdBoardAddress);
        }
    }

    public void refreshAdConfigByPanelResponse(final JSONObject panelData) {
        if (isNewSdkEnabled()) {
            // Both settings default to 30; the interval is given in seconds and converted to
            // milliseconds, e.g. 45 becomes 45000 and a missing key gives 30000.
            final int interstitialFrequency = panelData.optInt("interstitialAdFrequency", 30);
            final long interstitialMinTimeIntervalMs = panelData.optLong("interstitialAdMinFrequencySecond", 30) * 1000L;

            VLCoreApplication.getInstance().getInterstitialManager().setFrequency(interstitialFrequency);
            VLCoreApplication.getInstance().getInterstitialManager().setMinTimeIntervalMs(interstitialMinTimeIntervalMs);

            AdLogger.showToast("Frequency: " + interstitialFrequency + ", Interval: " + interstitialMinTimeIntervalMs);
        } else {
            VLCoreApplication.getInstance().getAdConfig().refreshAdConfigByPanelResponse(panelData);
        }
    }
}
