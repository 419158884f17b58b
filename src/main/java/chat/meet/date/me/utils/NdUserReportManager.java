/*
 * Keeps two lists of NdReportItem, a general one and a video chat one, built from JSON arrays.
 * initialize must run before the getters return anything. It first rebuilds both lists from JSON
 * cached in SharedPreferences, then requests userreport/config. For each array present in the
 * reply, it caches the new JSON and replaces the matching list. Both paths parse through
 * initializeReportOptions, which turns each array element into one item.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import chat.meet.date.me.pojos.NdReportItem;
import chat.meet.date.me.pojos.builder.NdReportItemBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class NdUserReportManager {
    private static final String SHARED_PREFERENCES_KEY = "UserReportManager";
    private static final String KEY_REPORT_OPTIONS = "UserReportManager.KEY_REPORT_OPTIONS";
    private static final String KEY_REPORT_OPTIONS_VIDEOCHAT = "UserReportManager.KEY_REPORT_OPTIONS_VIDEOCHAT";

    /**
     * Lazily created single instance, shared by initialize and by every caller of getInstance.
     */
    private static NdUserReportManager sInstance;
    
    /**
     * General options; null until a cached or fetched array is parsed. Each reload assigns a fresh
     * list, so a reference obtained earlier keeps the old items.
     */
    private List<NdReportItem> mReportOptions;
    /**
     * Video chat options, filled and replaced by the same rules as mReportOptions but from their
     * own preference key and response field.
     */
    private List<NdReportItem> mReportOptionsVideochat;
    
    public static NdUserReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new NdUserReportManager();
        }
        return sInstance;
    }
    
    public static void initialize(Context context) {
        final NdUserReportManager instance = getInstance();

        // Cached JSON is read first so the lists are available at once, before any server reply
        // and even if the request fails.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String reportOptionsJson = sharedPreferences.getString(KEY_REPORT_OPTIONS, "");
        if (!TextUtils.isEmpty(reportOptionsJson)) {
            instance.mReportOptions = new ArrayList<NdReportItem>();
            instance.initializeReportOptions(reportOptionsJson, instance.mReportOptions);
        }
        
        String reportOptionsVideochatJson = sharedPreferences.getString(KEY_REPORT_OPTIONS_VIDEOCHAT, "");
        if (!TextUtils.isEmpty(reportOptionsVideochatJson)) {
            instance.mReportOptionsVideochat = new ArrayList<NdReportItem>();
            instance.initializeReportOptions(reportOptionsVideochatJson, instance.mReportOptionsVideochat);
        }

        // The GET is asynchronous. Until it answers, the cached lists stay in place. On error they
        // are kept and only a debug log line is written.
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET, "userreport/config", null,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response, final boolean fromCache, final boolean isDuplicate) {
                        // optJSONArray yields null when the field is missing or not an array; the
                        // existing list and its cache are then left untouched.
                        final JSONArray reportOptions = response.optJSONArray("report_options");
                        if (reportOptions != null) {
                            final String json = reportOptions.toString();
                            // apply() writes the cache asynchronously, while the in-memory list is
                            // rebuilt from the same string, so both hold the same data.
                            sharedPreferences.edit().putString(KEY_REPORT_OPTIONS, json).apply();
                            
                            instance.mReportOptions = new ArrayList<NdReportItem>();
                            instance.initializeReportOptions(json, instance.mReportOptions);
                        }
                        
                        final JSONArray reportOptionsVideochat = response.optJSONArray("report_options_videochat");
                        if (reportOptionsVideochat != null) {
                            final String json = reportOptionsVideochat.toString();
                            sharedPreferences.edit().putString(KEY_REPORT_OPTIONS_VIDEOCHAT, json).apply();

                            instance.mReportOptionsVideochat = new ArrayList<NdReportItem>();
                            instance.initializeReportOptions(json, instance.mReportOptionsVideochat);
                        }
                    }
                }, false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.d("UserReport", String.valueOf(error));
                    }
                }
        );
    }

    /**
     * Appends one item per array element to the given list; an empty string adds nothing. A parse
     * or build failure is reported to Crashlytics and ends the loop, and items added before it
     * remain. Example: in a three-element array whose second object fails to build, one item is
     * added.
     */
    private void initializeReportOptions(final String reportOptionsJson, final List<NdReportItem> list) {
        if (!TextUtils.isEmpty(reportOptionsJson)) {
            try {
                NdReportItemBuilder builder = new NdReportItemBuilder();
                JSONArray reportOptionsArray = new JSONArray(reportOptionsJson);
                for (int i = 0; i < reportOptionsArray.length(); i++) {
                    list.add(builder.build(reportOptionsArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Returns the live list, or null if initialize has found no data yet, so callers must handle
     * null.
     */
    public List<NdReportItem> getReportOptions() {
        return mReportOptions;
    }

    public List<NdReportItem> getReportOptionsVideochat() {
        return mReportOptionsVideochat;
    }
}
