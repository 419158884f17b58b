/*
 * Holds the app-wide ad configuration built from JSON, and disables all ads for subscribed users.
 * On construction and on each reInitialize it applies the config last saved in session
 * preferences. If that config fails validation it falls back to a bundled asset, then requests a
 * fresh config from the server. The fetched config is only saved, so it takes effect at the next
 * load. Interstitial frequency and minimum interval come separately from a panel response and are
 * kept both in fields and in preferences.
 */
package pelmelin.core.advertisement.config;

import android.content.res.AssetManager;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.adconfig.AdConfig;
import pelmelin.core.adconfig.AdConfigValidator;
import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.adconfig.interstitial.metadata.InterstitialPath;
import pelmelin.core.advertisement.log.AdLogger;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class GlobalAdConfig extends AdConfig {

    private static final String TAG = "GlobalAdConfig";
    private static final String KEY_AD_CONFIG = "adConfig";
    /**
     * Zero means no value has been set in this session, and the getter then reads preferences
     * instead.
     */
    private int interstitialFrequency;
    /**
     * Held in milliseconds but persisted in seconds.
     */
    private int interstitialIntervalMs;

    public GlobalAdConfig() {
        reInitialize();
    }

    public void reInitialize() {
        // if user is subscribed to the service, do not show any ads
        if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("isSubscribed", false)) {
            disableAll();
            FirebaseCrashlytics.getInstance().setCustomKey("adVersion", "disabled");
        } else {
            loadConfigurationsFromSharedPreferences();

            // The fetched config is only stored, not loaded, so the current session keeps whatever
            // loadConfigurationsFromSharedPreferences applied.
            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET, "android/adconfig", null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                    refreshAdConfig(response);
                }
            });
        }
    }

    private void loadConfigurationsFromSharedPreferences() {
        SessionSharedPreferencesManager prefs = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        // The bundled asset is read before the stored config is checked, so an unreadable asset
        // throws the RuntimeException from getBackupAdConfig at this point.
        JSONObject jsonObject, jsonObjectBackup = getBackupAdConfig();
        StringBuilder builder = new StringBuilder();
        StringBuilder backupBuilder = new StringBuilder();

        try {
            jsonObject = new JSONObject(prefs.getString(KEY_AD_CONFIG, "{}"));
            // check safety of adconfig
            if (!AdConfigValidator.validate(jsonObject, builder)) {
                // The stored config was rejected; the backup is kept only if it also validates,
                // and the validator messages are logged.
                jsonObject = null;
                if (AdConfigValidator.validate(jsonObjectBackup, backupBuilder)) {
                    FirebaseCrashlytics.getInstance().log(builder.toString());
                    FirebaseCrashlytics.getInstance().log(backupBuilder.toString());
                } else {
                    FirebaseCrashlytics.getInstance().log(backupBuilder.toString());
                    jsonObjectBackup = null;
                }
            } else {
                FirebaseCrashlytics.getInstance().log(builder.toString());
            }
        } catch (JSONException jsonException) {
            // Malformed stored JSON discards both sources, which leads to disableAll below.
            jsonObject = null;
            jsonObjectBackup = null;
        }

        // Order of preference is the stored config, then the bundled backup, else all ads
        // disabled; the Crashlytics key records which version ended up active.
        if (jsonObject != null) {
            loadFromJSONObject(jsonObject);
            FirebaseCrashlytics.getInstance().setCustomKey("adVersion", getVersion());
        } else {
            jsonObject = jsonObjectBackup;
            if (jsonObject != null) {
                loadFromJSONObject(jsonObject);
                FirebaseCrashlytics.getInstance().setCustomKey("adVersion", getVersion());
            } else {
                disableAll();
                FirebaseCrashlytics.getInstance().setCustomKey("adVersion", "disabled");
            }
        }
    }

    private JSONObject getBackupAdConfig() {
        try {
            AssetManager assetManager = VLCoreApplication.getInstance().getAssets();
            InputStream is = assetManager.open("configuration/defaultAdConfig.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            int off = 0, n;
            // available() sets the buffer size, and the loop reads until the buffer is full or
            // read returns no more bytes.
            while (off < size && (n = is.read(buffer, off, size - off)) > 0) { off += n; }
            is.close();
            // Decoded with the platform default charset.
            String jsonStr = new String(buffer);
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public void refreshAdConfigByPanelResponse(JSONObject response) {
        SessionSharedPreferencesManager prefs = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        // A missing key defaults to 30, and the value is persisted so that later sessions can read
        // it through getInterstitialFrequency.
        interstitialFrequency = response.optInt("interstitialAdFrequency", 30);
        prefs.putInt("interstitialAdFrequency", interstitialFrequency);
        List<InterstitialPath> paths = getInterstitialPaths();
        for (int i = paths.size() - 1; i >= 0; i--) {
            // Only paths from ANY to ANY take the new frequency; paths tied to specific boards
            // keep their own.
            if (paths.get(i).from == StaticAdBoardAddress.ANY && paths.get(i).to == StaticAdBoardAddress.ANY) {
                paths.get(i).frequency = interstitialFrequency;
            }
        }

        int responseInterstitialIntervalMs = response.optInt("interstitialAdMinFrequencySecond", 30);
        // Seconds become milliseconds: a response of 45 gives 45000 here, and 45 is written back.
        interstitialIntervalMs = responseInterstitialIntervalMs * 1000;

        prefs.putInt("interstitialAdMinFrequencySecond", interstitialIntervalMs / 1000);

        AdLogger.showToast("Frequency: " + interstitialFrequency + ", Interval: " + interstitialIntervalMs);
    }

    private void refreshAdConfig(JSONObject response) {
        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().putString(KEY_AD_CONFIG, response.toString());
    }

    @Override
    public int getInterstitialFrequency() {
        // A zero field falls back to the persisted value, which defaults to 10 when nothing was
        // saved.
        if (interstitialFrequency == 0) {
            return VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt("interstitialAdFrequency", 10);
        }
        return interstitialFrequency;
    }

    public int getInterstitialIntervalMs() {
        if (interstitialIntervalMs == 0) {
            // Same fallback, with the stored seconds converted, so a saved 30 returns 30000.
            return VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getInt("interstitialAdMinFrequencySecond", 30) * 1000;
        }
        return interstitialIntervalMs;
    }
}
