/*
 * Decides when to show an app-rating dialog and reports rating results. Launches and page views
 * are counted in the persistent preferences. countPageView shows the dialog once the configured
 * interval since the first counted view has passed and either threshold is met, using limits
 * stored by updateAppRaterConfig. showRateDialog marks the current version code as shown and
 * resets all counters, so this path prompts at most once per version. Listeners registered here
 * are told when a forced rating flow ends.
 */
package pelmelin.core.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.IVolleyProxy;

public class VLAppRater {
    private static final int DEFAULT_LAUNCHES_UNTIL_PROMPT = 20;
    private static final int DEFAULT_DAYS_UNTIL_PROMPT = 1;
    private static final int DEFAULT_PAGE_VIEW_UNTIL_PROMPT = 100;
    private static final boolean DEFAULT_RATE_DIALOG_ENABLED = false;

    private static Set<VLAppRaterListener> listeners;

    /**
     * Runs only while rating is enabled and the dialog has not been shown for this version code;
     * views in two specific main-screen activities are not counted. The first counted view records
     * the start time. With the default 1-day interval, 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms
     * must pass, after which either 100 page views or 20 launches trigger the dialog.
     */
    public static void countPageView(FragmentActivity activity) {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        boolean rateDialogEnabled = prefManager.getBoolean("rate_dialog_enabled", DEFAULT_RATE_DIALOG_ENABLED);
        boolean appRaterDialogShownInCurrentVersion = prefManager.getBoolean("rate_dialog_has_shown_for_version_" + ContextUtils.getVersionCode(), false);
        if (rateDialogEnabled && !appRaterDialogShownInCurrentVersion) {
            if (!activity.getLocalClassName().equals("com.waplog.main.Home") && !activity.getLocalClassName().equals("com.waplog.main.Main")) {
                int appPageView = prefManager.getInt("app_page_view", 0) + 1;
                prefManager.putInt("app_page_view", appPageView);

                //date firstlaunch
                long date_firstLaunch = prefManager.getLong("date_firstlaunch", 0);
                // 0 marks an unset start time and is also what showRateDialog writes, so the
                // interval restarts after each showing.
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    prefManager.putLong("date_firstlaunch", date_firstLaunch);
                }
                float certainDays = prefManager.getFloat("rate_dialog_interval_in_day", DEFAULT_DAYS_UNTIL_PROMPT);
                if (System.currentTimeMillis() >= date_firstLaunch + (certainDays * 24 * 60 * 60 * 1000)) {
                    int pageViewUntilPrompt = prefManager.getInt("rate_dialog_page_view", DEFAULT_PAGE_VIEW_UNTIL_PROMPT);
                    if (appPageView >= pageViewUntilPrompt) {
                        showRateDialog(activity, null);
                    } else {
                        // The launch threshold is only checked when the page-view threshold has
                        // not yet been reached.
                        int launches = prefManager.getInt("rate_dialog_app_launch_count", DEFAULT_LAUNCHES_UNTIL_PROMPT);
                        if (prefManager.getInt("launch_count", 0) >= launches) {
                            showRateDialog(activity, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike countPageView, this falls back to true, so launches are counted even before any rate
     * config has been stored.
     */
    public static void countAppLaunch() {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        if (prefManager.getBoolean("rate_dialog_enabled", true)) {
            prefManager.putInt("launch_count", prefManager.getInt("launch_count", 0) + 1);
        }
    }

    /**
     * optInt stores missing integer thresholds as 0, which makes the matching check in
     * countPageView pass at once. For example, without rate_dialog_page_view the first view after
     * the interval shows the dialog. rate_dialog_interval_in_day must be a numeric string, or
     * Float.valueOf throws NumberFormatException. A null object changes nothing.
     */
    public static void updateAppRaterConfig(JSONObject keyboardObject) {
        if (keyboardObject != null) {
            VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
            prefManager.putBoolean("rate_dialog_enabled", keyboardObject.optBoolean("rate_dialog_enabled", DEFAULT_RATE_DIALOG_ENABLED));
            prefManager.putFloat("rate_dialog_interval_in_day", Float.valueOf(keyboardObject.optString("rate_dialog_interval_in_day")));
            prefManager.putInt("rate_dialog_app_launch_count", keyboardObject.optInt("rate_dialog_app_launch_count"));
            prefManager.putInt("rate_dialog_page_view", keyboardObject.optInt("rate_dialog_page_view"));
            prefManager.putBoolean("rate_dialog_recurring", keyboardObject.optBoolean("rate_dialog_recurring", false));
        }
    }

    /**
     * Looks the dialog up by the same "AppRaterDialog" tag that showRateDialog uses; the fragment
     * found under it must be a DialogFragment.
     */
    public static void dismissRateDialog(FragmentActivity activity) {
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AppRaterDialog");
        if (prev != null) {
            DialogFragment dialogFragment = (DialogFragment) prev;
            dialogFragment.dismiss();
        }
    }

    public static boolean isDialogShowing(FragmentActivity activity) {
        return null != activity.getSupportFragmentManager().findFragmentByTag("AppRaterDialog");
    }

    /**
     * State is reset before the market check, so on other markets the version is still marked
     * shown and the counters restart, with no dialog. A fragment already under the tag is removed
     * in the same transaction before the new one is added. commitAllowingStateLoss lets this
     * commit even after the activity's state is saved. If the application's dialog factory returns
     * null for mode, nothing is shown or logged.
     */
    public static void showRateDialog(FragmentActivity activity, String mode) {
        VLCoreSharedPrefManager prefManager = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        prefManager.putBoolean("rate_dialog_has_shown_for_version_" + ContextUtils.getVersionCode(), true);
        prefManager.putInt("app_page_view", 0);
        prefManager.putInt("launch_count", 0);
        prefManager.putLong("date_firstlaunch", 0);

        if (PublishedMarketOptions.getPublishedMarket() == PublishedMarketOptions.PublishMarket.GOOGLEPLAY) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AppRaterDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            DialogFragment fragment = VLCoreApplication.getInstance().getAppRaterDialog(mode);
            if (fragment != null) {
                ft.add(fragment, "AppRaterDialog");
                ft.commitAllowingStateLoss();
                VLEventLogger.onRateScreenShown();
            }
        }
    }

    /**
     * Fire-and-forget POST of the user's choice and star count; both callbacks are empty, so
     * responses and errors are ignored.
     */
    public static void sendSelectionToServer(IVolleyProxy volleyProxy, String result, int rate) {
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("result", result);
        parameters.put("star", String.valueOf(rate));
        volleyProxy.sendVolleyRequestToServer(Request.Method.POST, "android/rate_dialog_result", parameters, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean fromCache, boolean identicalResponse) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Posts the feedback text with send set to "1"; as with the rating result, the outcome is
     * ignored.
     */
    public static void sendFeedback(IVolleyProxy volleyProxy, String body) {
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("body", body);
        parameters.put("send", "1");
        volleyProxy.sendVolleyRequestToServer(Request.Method.POST, "msg/feedback", parameters, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean fromCache, boolean identicalResponse) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public static void dialogDismissed() {
        VLEventLogger.onRateDismissed();
    }

    public static void rateGiven(int selectedRate) {
        VLEventLogger.onRateGiven(selectedRate);
    }

    /**
     * Notifies every registered listener, and does nothing if none were ever added.
     */
    public static void forceRatingEnded(boolean cancelled) {
        if (listeners != null) {
            for (VLAppRaterListener listener : listeners) {
                listener.forceRatingEnded(cancelled);
            }
        }
    }

    /**
     * The set is created on the first registration; adding the same listener twice keeps one
     * entry, so it is notified once.
     */
    public static void addListener(VLAppRaterListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public static void removeListener(VLAppRaterListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    /**
     * Implemented by callers that need to know when the forced rating flow finishes and whether it
     * was cancelled.
     */
    public interface VLAppRaterListener {
        void forceRatingEnded(boolean cancelled);
    }

}
