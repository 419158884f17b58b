/*
 * Reports the app install to the server with device details and any stored install referrers, and
 * records campaign identifiers parsed from those referrers. Each referrer entry point writes its
 * referrer to persistent preferences before calling the sender, which reads all state back from
 * preferences, so a referrer waits there until a send succeeds. The static waitingForRequest flag
 * allows one request at a time: it is set before sending and cleared by the success or error
 * callback or by a caught exception. Success marks the install as sent, clears the referrers it
 * carried and saves the version code, so later calls can skip the request.
 */
package pelmelin.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class ReferrerUtils {

    public static String TAG = "ReferrerUtils";

    private static String BRANCH_REFERRER_KEY = "branch_referrer";
    private static String GOOGLE_PLAY_REFERRER_KEY = "google_play_referrer";

    private static String INSTALL_INFORMATION_SENT_TO_SERVER_KEY = "install_information_sent_to_server";
    private static String INSTALL_INFORMATION_SENT_TO_SERVER_WITH_ADVERTISING_ID_KEY = "install_information_sent_to_server_with_advertising_id";
    private static String VERSION_CODE_SENT_TO_SERVER = "version_code_sent_to_server";

    /**
     * True while a mark-install request is in flight; later calls return at once instead of
     * sending a duplicate.
     */
    private static boolean waitingForRequest = false;

    public static void tryToSendStoredInformationsToServer() {
        tryToSendInstallToServer();
    }

    /**
     * Synchronized on the class, so two callers cannot both pass the waitingForRequest check
     * before it is set.
     */
    private synchronized static void tryToSendInstallToServer() {
        try {
            if (waitingForRequest) {
                return;
            }
            // Try to send the data again, They are stored (maybe it didn't ran yet and the call was async or maybe it wasn't sent at all)
            boolean isInstallSend = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean(INSTALL_INFORMATION_SENT_TO_SERVER_KEY, false);

            boolean isInstallSendWithAdvertisingId = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean(INSTALL_INFORMATION_SENT_TO_SERVER_WITH_ADVERTISING_ID_KEY, false);

            boolean advertisingIdNotSetYet = TextUtils.isEmpty(VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getString("advertising_id", ""));

            String referrerFromBranch = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getString(BRANCH_REFERRER_KEY, "");
            String referrerFromGooglePlay = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getString(GOOGLE_PLAY_REFERRER_KEY, "");
            boolean hasReferrerFromBranch = !TextUtils.isEmpty(referrerFromBranch);
            boolean hasReferrerFromGooglePlay = !TextUtils.isEmpty(referrerFromGooglePlay);

            int savedAppVersionCode = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getInt(VERSION_CODE_SENT_TO_SERVER, 0);
            int appVersionCode = ContextUtils.getVersionCode();

            // Sending is skipped only when the version code matches the last one sent, no referrer
            // is waiting, and the install was sent either with an advertising id or before any
            // advertising id was stored. A new version, a new referrer, or an advertising id that
            // appears after a send without one each trigger a new report.
            if (appVersionCode == savedAppVersionCode && !hasReferrerFromBranch && !hasReferrerFromGooglePlay && (isInstallSendWithAdvertisingId || (isInstallSend && advertisingIdNotSetYet))) {
                return;
            }
            waitingForRequest = true;

            HashMap<String, String> params = new HashMap<>();

            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
            params.put("appVersion", String.valueOf(appVersionCode));

            // Language comes from the system configuration rather than the app's resources, and is
            // left out when empty.
            String language = Resources.getSystem().getConfiguration().locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                params.put("deviceLanguage", language);
            }

            if (hasReferrerFromBranch) {
                params.put("referrerFromBranch", referrerFromBranch);
            }
            if (hasReferrerFromGooglePlay) {
                params.put("referrerFromGooglePlay", referrerFromGooglePlay);
            }

            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST, "home/mark_install", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {

                    VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean(INSTALL_INFORMATION_SENT_TO_SERVER_KEY, true);

                    // advertisingIdNotSetYet was captured when the request was built, so the
                    // with-id flag is set only if an advertising id existed at that moment.
                    if (!advertisingIdNotSetYet) {
                        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putBoolean(INSTALL_INFORMATION_SENT_TO_SERVER_WITH_ADVERTISING_ID_KEY, true);
                    }

                    // Only the referrers included in this request are cleared, which keeps the
                    // skip check at the top from sending them again.
                    if (hasReferrerFromBranch) {
                        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putString(BRANCH_REFERRER_KEY, "");
                    }
                    if (hasReferrerFromGooglePlay) {
                        VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putString(GOOGLE_PLAY_REFERRER_KEY, "");
                    }

                    // Saving the version code that was sent lets a later app update trigger a
                    // fresh report.
                    VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putInt(VERSION_CODE_SENT_TO_SERVER, appVersionCode);

                    // optString gives an empty string when session_id is absent, so the stored
                    // session id is replaced only by a non-empty value.
                    String sessionId = response.optString("session_id");
                    if (!TextUtils.isEmpty(sessionId)) {
                        VLCoreApplication.getInstance().getSessionSharedPreferencesManager().setSessionId(sessionId);
                    }

                    waitingForRequest = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    waitingForRequest = false;
                }
            });
        } catch (Exception ex) {
            // An exception while preparing the request clears the busy flag so the next call can
            // retry.
            logException(ex);
            waitingForRequest = false;
        }
    }

    public static void sendReferrerFromBranchToServer(String referringParamsString) {
        try {
            if (TextUtils.isEmpty(referringParamsString)) {
                return;
            }

            // The referrer is stored before the send attempt because the sender reads it from
            // preferences, not from the argument.
            VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putString(BRANCH_REFERRER_KEY, referringParamsString);

            tryToSendStoredInformationsToServer();

            saveCampaignId(referringParamsString);

        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static void sendReferrerFromGooglePlayToServer(Intent intent) {
        try {
            // Only intents carrying a non-empty referrer extra are handled; here the campaign id
            // is saved before the referrer is queued for sending.
            if (!intent.hasExtra("referrer")) {
                return;
            }
            String referringParamsServer = intent.getStringExtra("referrer");

            if (TextUtils.isEmpty(referringParamsServer)) {
                return;
            }

            saveCampaignId(referringParamsServer);

            VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putString(GOOGLE_PLAY_REFERRER_KEY, referringParamsServer);

            tryToSendStoredInformationsToServer();

        } catch (Exception ex) {
            logException(ex);
        }
    }

    private static void saveCampaignId(String referringParamsString){

        if(referringParamsString == null || referringParamsString.length() == 0)
            return;

        // Registration sends this stored referrer.
        VLCoreApplication.getInstance().getSharedPreferences("ref_shared_pref", Context.MODE_PRIVATE).edit().putString("referrerString", referringParamsString).apply();

        // The raw referrer is kept in its own preferences file, while the parsed campaign id goes
        // to persistent preferences only when parsing finds one.
        String campaignId = refParse(referringParamsString);

        if(!TextUtils.isEmpty(campaignId))
            VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().putString("referrerCampaignid", campaignId);
    }

    private static String refParse(String referrerString){
        // campaignid takes priority; utm_campaign is tried only when campaignid yields an empty
        // value.
        String campaignId = refParse(referrerString, "campaignid");

        if(TextUtils.isEmpty(campaignId)){
            campaignId = refParse(referrerString, "utm_campaign");
        }

        return campaignId;
    }

    private static String refParse(String referrerString, String key){

        if(referrerString == null || referrerString.length() == 0)
            return "";

        // Matches the first occurrence of the key anywhere in the string.
        int startIndex = referrerString.indexOf(key);

        if(startIndex <= -1)
            return "";

        String auxString = referrerString.substring(startIndex + key.length());

        // URL-encoded referrers use %3D for = and %26 for &, so "campaignid%3D42%26x" gives "42".
        if(auxString.startsWith("%3D") || auxString.startsWith("%3d")){
            int endIdx = auxString.indexOf("%26") != -1 ? auxString.indexOf("%26") : auxString.length();
            auxString = auxString.substring(3, endIdx);
        }

        // Plain form: for "utm_source=a&utm_campaign=spring&x=1" the text after utm_campaign is
        // "=spring&x=1", which is cut at the first & to give "spring".
        if(auxString.startsWith("=")){
            int endIdx = auxString.indexOf("&") != -1 ? auxString.indexOf("&") : auxString.length();
            auxString = auxString.substring(1, endIdx);
        }

        return auxString;
    }

    public static void logException(Exception ignored){
    }
}
