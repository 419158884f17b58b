/*
 * Shows alert dialogs described by server JSON and carries out the actions their views emit. show
 * registers the custom view inflaters once, then hands the JSON to AlertDialogJSONWrapper with a
 * handler that turns each event's data into commands. Plain strings run built-in actions such as
 * dismissing the dialog or opening the subscription or profile screen. JSON objects with a key
 * post form values, open an activity or URL, or log analytics events. replaceParameters fills the
 * username and photo placeholders in a dialog description before it is shown.
 */
package chat.meet.date.me.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.iab.subscription.SubscriptionActivity;
import chat.meet.date.me.profile.ProfileActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.alertdialog.AlertDialogEventHandler;
import tr.com.pelmelin.jsoninflater.alertdialog.AlertDialogJSONWrapper;
import tr.com.pelmelin.jsoninflater.autofittextview.JSONAutoFitTextViewInflater;
import tr.com.pelmelin.jsoninflater.cardview.JSONCardViewInflater;
import tr.com.pelmelin.jsoninflater.circularprogressbar.JSONCircularProgressBarInflater;
import tr.com.pelmelin.jsoninflater.counterview.JSONCounterViewInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiButtonInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiEditTextInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiExtractEditTextInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiExtractTextLayoutInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiTextViewInflater;
import tr.com.pelmelin.jsoninflater.multiviewpager.JSONMultiViewPagerInflater;
import tr.com.pelmelin.jsoninflater.networkimageview.JSONNetworkImageViewInflater;
import tr.com.pelmelin.jsoninflater.timerview.JSONTimerViewInflater;
import tr.com.pelmelin.jsoninflater.volleyviews.JSONAspectRatioNetworkImageViewInflater;
import tr.com.pelmelin.jsoninflater.volleyviews.JSONCircularNetworkImageViewInflater;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class ServerJSONDialogUtils {
    private static final String TAG = "JSONInflater";

    /**
     * Guards the one-time inflater registration. It is read and written only inside the
     * synchronized show, so registration happens once per process.
     */
    private static boolean sInitialized;

    /**
     * Returns false for null arguments or when building or showing the dialog throws; true means
     * only that the wrapper accepted the dialog.
     */
    public static synchronized boolean show(final Context context, final JSONObject dialogJson) {
        if (dialogJson == null || context == null) {
            return false;
        }

        // Inflaters must be registered before the first dialog is built so that custom view types
        // in the JSON can be created. The image-based ones share the application's ImageLoader
        // under the name "default".
        if (!sInitialized) {
            final Map<String, ImageLoader> imageLoaders = new HashMap<>();
            imageLoaders.put("default", DateMeApplication.getInstance().getImageLoader());

            JSONNetworkImageViewInflater.initialize(imageLoaders);
            JSONAspectRatioNetworkImageViewInflater.initialize(imageLoaders);
            JSONCircularNetworkImageViewInflater.initialize(imageLoaders);
            JSONCircularProgressBarInflater.initialize();
            JSONTimerViewInflater.initialize();
            JSONCounterViewInflater.initialize();
            JSONCardViewInflater.initialize();
            JSONMultiViewPagerInflater.initialize();
            JSONAutoFitTextViewInflater.initialize();
            JSONEmojiEditTextInflater.initialize();
            JSONEmojiButtonInflater.initialize();
            JSONEmojiTextViewInflater.initialize();
            JSONEmojiExtractTextLayoutInflater.initialize();
            JSONEmojiExtractEditTextInflater.initialize();

            sInitialized = true;
        }

        try {
            AlertDialogJSONWrapper.show(context, dialogJson, new AlertDialogEventHandler() {
                @Override
                public boolean onEvent(AlertDialog dialog, View contentView, View v, String eventType, String data) {
                    // data may be a JSON array of commands or a single command; anything that is
                    // not an array is wrapped. So "dismissDialog" becomes ["dismissDialog"].
                    // Commands run in array order: ["dismissDialog","becomeVip"] closes the dialog
                    // and then opens the subscription screen.
                    JSONArray dataArray;

                    try {
                        dataArray = new JSONArray(data);
                    } catch (JSONException ignore) {
                        dataArray = new JSONArray();
                        dataArray.put(data);
                    }

                    for (int i = 0; i < dataArray.length(); i++) {
                        String dataElement = dataArray.optString(i);

                        if ("dismissDialog".equals(dataElement)) {
                            dialog.dismiss();
                        } else if ("becomeVip".equals(dataElement)) {
                            SubscriptionActivity.startActivity(context);
                        } else if ("purchaseSubscription".equals(dataElement)) {
                            SubscriptionActivity.startActivity(context, 2, 1);
                        } else if ("uploadPhoto".equals(dataElement)) {
                            SessionSharedPreferencesManager sessionSharedPreferencesManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
                            // Opens the current user's own profile with a command string asking it
                            // to add a photo.
                            Intent intent = ProfileActivity.getStartIntent(context, sessionSharedPreferencesManager.getUsername(), sessionSharedPreferencesManager.getUserId(), "command_add_photo");
                            context.startActivity(intent);
                        } else {
                            // Any other string must parse as a JSON object with a key field. A
                            // string that is neither a known command nor valid JSON is skipped.
                            JSONObject dataElementJson;

                            try {
                                dataElementJson = new JSONObject(dataElement);
                            } catch (JSONException ignore) {
                                continue;
                            }

                            final String key = dataElementJson.optString("key");
                            if ("sendToServer".equals(key)) {
                                String callbackUrl = dataElementJson.optString("callbackUrl");
                                // Static params from the JSON go in first. Values read afterwards
                                // from the dialog's input views overwrite any static param with
                                // the same key.
                                Map<String, String> params = new HashMap<>();

                                try {
                                    JSONObject paramsJson = dataElementJson.optJSONObject("params");
                                    if (paramsJson != null) {
                                        Iterator<String> iter = paramsJson.keys();
                                        while (iter.hasNext()) {
                                            String paramKey = iter.next();
                                            String paramValue = paramsJson.optString(paramKey);
                                            params.put(paramKey, paramValue);
                                        }
                                    }
                                } catch (Exception ignore) {
                                    // A failure while copying params skips this command, so
                                    // nothing is sent.
                                    continue;
                                }

                                // contentView must be a ViewGroup for this cast to succeed.
                                iterateChildren((ViewGroup)contentView, params);

                                sendToServer(context, callbackUrl, params);
                            } else if ("openActivity".equals(key)) {
                                String activityClassName = dataElementJson.optString("class");
                                JSONObject params = dataElementJson.optJSONObject("params");
                                openActivity(context, activityClassName, params);
                            } else if ("openUrl".equals(key)) {
                                String url = dataElementJson.optString("url");
                                // The URL opens in whichever app handles ACTION_VIEW for it.
                                // NEW_TASK lets a context that is not an Activity start it.
                                final Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i1);
                            } else if ("sendFbEvent".equals(key)) {
                                // Both analytics commands pass the same events array; they differ
                                // only in the second argument given to onDynamicEvent.
                                VLEventLogger.onDynamicEvent(dataElementJson.optJSONArray("events"), 0);
                            } else if ("sendFirebaseEvent".equals(key)) {
                                VLEventLogger.onDynamicEvent(dataElementJson.optJSONArray("events"), 1);
                            } else if ("sendAnswersEvent".equals(key)) {

                            }
                        }
                    }

                    // Returning true reports every event as handled, whatever commands it held.
                    return true;
                }
            });
            return true;
        } catch (JSONInflaterException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Substitution works on the serialized text, so a placeholder may sit anywhere, including
     * inside a longer string. Values are JSON-escaped first: a username a"b is inserted as a\"b,
     * which keeps the reparsed JSON valid. Returns null for a null input or when the result cannot
     * be parsed.
     */
    public static JSONObject replaceParameters(final JSONObject dialogJson, final String username, final String photoURL) {
        if (dialogJson != null) {
            String jsonString = dialogJson.toString();
            jsonString = jsonString.replace("[[[username]]]", escapeForJson(username));
            jsonString = jsonString.replace("[[[photo_url]]]", escapeForJson(photoURL));
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                // ignore
            }
        }
        return null;
    }

    private static String escapeForJson(final String value) {
        if (value == null) {
            return null;
        }
        // quote wraps the value in double quotes and escapes it. The outer quotes are then
        // stripped, so only the escaped content replaces the placeholder.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Posts the collected params to the callback URL taken from the dialog JSON. A response
     * containing creditsSpent is logged as credit spending, with reason defaulting to not-set, and
     * its flash text is shown as a toast. Network errors are ignored.
     */
    private static void sendToServer(final Context context, final String callbackUrl, final Map<String, String> params) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                Request.Method.POST,
                callbackUrl,
                params,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response, final boolean fromCache, final boolean isDuplicate) {
                        if (response.has("creditsSpent")) {
                            int creditsSpent = response.optInt("creditsSpent", 0);
                            String reason = response.optString("reason", "not-set");
                            VLEventLogger.onSpentCredit(creditsSpent, reason);
                        }

                        String flashMessage = response.optString("flash");
                        ContextUtils.showToast(context, flashMessage);
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                    }
                }
        );
    }

    /**
     * Walks the view tree depth first and records each input under the string form of its tag, so
     * an untagged input lands under the key "null". A later input with the same tag overwrites an
     * earlier one. Checkable buttons give "1" or "0", text fields give their text, and spinners
     * give the selected position (the third item gives "2", no selection gives "-1"). The Spinner
     * test must come before the ViewGroup test: a Spinner is a ViewGroup and would otherwise be
     * descended into instead of read.
     */
    private static void iterateChildren(ViewGroup contentView, Map<String, String> params) {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View child = contentView.getChildAt(i);
            if (child instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) child;
                params.put(String.valueOf(child.getTag()), compoundButton.isChecked() ? "1" : "0");
            } else if (child instanceof EditText) {
                EditText editText = (EditText) child;
                params.put(String.valueOf(child.getTag()), editText.getText().toString());
            } else if (child instanceof Spinner) {
                Spinner spinner = (Spinner) child;
                params.put(String.valueOf(child.getTag()), String.valueOf(spinner.getSelectedItemPosition()));
            } else if (child instanceof ViewGroup) {
                iterateChildren((ViewGroup) child, params);
            }
        }
    }

    /**
     * Targets an activity by class name inside the app's own package. Only integer, long, double,
     * string and boolean values become extras; nested objects, arrays and nulls are skipped.
     * NEW_TASK is required because the context need not be an Activity. Any failure, such as an
     * unknown class name, ends silently without starting anything.
     */
    private static void openActivity(final Context context, final String activityClassName, final JSONObject params) {
        try {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, activityClassName));
            if (params != null) {
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String paramKey = iter.next();
                    Object paramValue = params.get(paramKey);
                    if (paramValue instanceof Integer) {
                        intent.putExtra(paramKey, ((Integer) paramValue).intValue());
                    } else if (paramValue instanceof Long) {
                        intent.putExtra(paramKey, ((Long) paramValue).longValue());
                    } else if (paramValue instanceof Double) {
                        intent.putExtra(paramKey, (Double) paramValue);
                    } else if (paramValue instanceof String) {
                        intent.putExtra(paramKey, (String) paramValue);
                    } else if (paramValue instanceof Boolean) {
                        intent.putExtra(paramKey, ((Boolean) paramValue).booleanValue());
                    }
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // activity could not be started; ignore
        }
    }
}
