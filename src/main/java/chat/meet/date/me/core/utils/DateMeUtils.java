/*
 * Static helpers used across the app: showing centred toasts, checking for null-like strings,
 * looking up package name and version, toggling the soft keyboard, searching arrays, delegating
 * HTTP calls and building form-data text, switching locale, and picking a status icon for a label.
 * The two locale methods share the "lang" and "languageChange" entries in the session preferences,
 * which CrashUtils also reads.
 */
package chat.meet.date.me.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import pelmelin.core.util.UrlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DateMeUtils {

    public static void showToast(Context context, String message) {
        if (context != null) {
            // The message is parsed as HTML, so tags such as <b> are rendered. A null context
            // skips the toast silently.
            Toast toast = Toast.makeText(context, Html.fromHtml(message), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static boolean isNullOrEmpty(String text) {
        // Also treats the literal text "null" as empty, as produced when a null value is turned
        // into a string.
        return text == null || text.isEmpty() || text.equals("null");
    }

    public static String getVersion(Context context) {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String versionName = "not_found";
        try {
            versionName = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Should never happen, but do nothing just in case ...
        }

        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Any exception leaves the result at 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
        } catch (Exception e) {
            //Should never happen, but do nothing just in case ...
        }
        return versionCode;
    }

    public static String getPackageName(Context context) {
        // Used only if getPackageName throws; the stack trace is printed and this fixed name is
        // returned.
        String packageName = "chat.meet.date.me";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Sets the visibility of the keyboard.
     */
    public static void setKeybordVisibility(View keyboardTextField, boolean visibility) {
        InputMethodManager imm = (InputMethodManager) keyboardTextField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visibility) {
            // toggleSoftInput flips the keyboard's current state rather than forcing it on, so the
            // result depends on whether the keyboard is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            // Hiding needs the window token of the given view, so that view must be attached to a
            // window.
            imm.hideSoftInputFromWindow(keyboardTextField.getWindowToken(), 0);
        }
    }

    /**
     * Returns the first match, or 0 when nothing matches, which cannot be told apart from a match
     * at index 0: ["en","de"] with "fr" gives 0. A null searchString throws, while null array
     * elements are fine because equals is called on searchString.
     */
    public static int getIndexFromArray(String[] array, String searchString) {
        for (int i = 0; i < array.length; i++) {
            if (searchString.equals(array[i])) {
                return i;
            }
        }
        return 0;
    }

    public static String openUrl(String url, String method, Map<String, String> params) throws IOException {
        // A null map becomes an empty one before delegating, so UrlUtils never receives null
        // parameters.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return openUrlHelper(url, method, params);
    }

    public static String openUrlHelper(String url, String method, Map<String, String> params) throws IOException {
        return UrlUtils.openUrlHelper(url, method, params);
    }

    /**
     * Each entry becomes a part made of a Content-Disposition header, a blank line and the value,
     * followed by a "--boundary" line. For example, {a=1} with boundary X gives a part header for
     * a, a blank line, 1, then --X. The text begins directly with the first part header, so the
     * caller must write the opening delimiter. Parts follow the map's iteration order, and a null
     * map gives "".
     */
    public static String encodePostBody(Map<String, String> parameters, String boundary) {
        if (parameters == null)
            return "";
        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            String value = parameters.get(key);
            sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n").append(value).append("\r\n").append("--").append(boundary).append("\r\n");
        }
        return sb.toString();
    }

    public static void changeLanguage(Activity activity, String language) {
        // Only the first two characters form the Locale, so a language shorter than two characters
        // throws. The full string is what gets stored under "lang".
        Locale locale = new Locale(language.substring(0, 2));

        Locale.setDefault(locale);

        Configuration config = new Configuration();

        config.locale = locale;

        // Both the application and the activity resources are updated, so strings loaded through
        // either context use the new locale.
        activity.getApplicationContext().getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        DateMeApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("languageChange", true);
        DateMeApplication.getInstance().getSessionSharedPreferencesManager().putString("lang", language);
    }

    /**
     * Compare app's content language with device's language and reset it according to device langaueg if both are different.
     */
    public static void checkLanguage(Activity activity, boolean restartAct) {

        // An empty value means no language was ever stored, and then nothing is changed.
        String clientLang = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getString("lang", "");
        // old java Locale object does not support indonesian or hebrew: LanguageUtils maps their codes
        String deviceLang = chat.meet.date.me.utils.LanguageUtils.getDeviceLanguage();
        // need to change the mobile client content language
        if (clientLang.equals("") == false && !clientLang.substring(0, 2).equals(deviceLang)) {
            Locale locale = new Locale(deviceLang.substring(0, 2));

            Locale.setDefault(locale);

            DateMeApplication.getInstance().getSessionSharedPreferencesManager().putString("lang", deviceLang);
            DateMeApplication.getInstance().getSessionSharedPreferencesManager().putBoolean("languageChange", true);

            Configuration config = new Configuration();

            config.locale = locale;

            activity.getApplicationContext().getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
            // Relaunching the same intent and finishing the current activity recreates the screen,
            // so its layout is inflated again under the new locale.
            if (restartAct) {
                activity.startActivity(activity.getIntent());

                activity.finish();
            }
        }
    }

    public static void logUnexpectedServerResponse(JSONObject response, String message) {
    }


    /**
     * Picks one right-side drawable by priority: all three flags, then online+verified,
     * online+VIP, VIP+verified, then each single flag. For example, offline, verified and VIP
     * gives verification_icon_with_vip_icon. With no flag set, all compound drawables are cleared.
     */
    public static void drawUnifiedOnlineDotVerificationAndVipIcon(TextView textView, boolean isOnline, boolean isVerified, boolean isVip) {
        if (isOnline && isVerified && isVip) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_dot_with_verification_icon_and_vip_icon, 0);
        } else if (isOnline && isVerified) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_dot_with_verification_icon, 0);
        } else if (isOnline && isVip) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_dot_with_vip_icon, 0);
        } else if (isVip && isVerified) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verification_icon_with_vip_icon, 0);
        } else if (isOnline) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.online_dot, 0);
        } else if (isVerified) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grid_verified, 0);
        } else if (isVip) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grid_vip, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
