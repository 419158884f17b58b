/*
 * Lets an activity show JSON-described layouts as alert dialogs or inflate them into views, and
 * turns the string events those layouts fire into app actions. show builds a JSONAlertDialog,
 * wires up dismiss and cancel handling and optional bindings, and records the layout and bindings
 * so the dialog can come back later. onPause stashes that pair and dismisses the dialog, and
 * onResume shows it again. onSaveInstanceState and the restore callbacks carry the same JSON as
 * strings across recreation. Event strings from either path are split into items, and each item
 * goes to the private onEvent, which runs a named command or reads a JSON object whose "key" picks
 * an action such as posting form values or launching an activity.
 */
package chat.meet.date.me.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.emoji.widget.EmojiAppCompatButton;
import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.emoji.widget.EmojiButton;
import androidx.emoji.widget.EmojiEditText;
import androidx.emoji.widget.EmojiExtractTextLayout;
import androidx.emoji.widget.EmojiTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import chat.meet.date.me.R;
import chat.meet.date.me.iab.subscription.SubscriptionActivity;
import chat.meet.date.me.profile.ProfileActivity;
import chat.meet.date.me.videochat.dialogs.VideoChatOnlineUsersDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.EventHandler;
import tr.com.pelmelin.jsoninflater.JSONInflater;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.alertdialog.AlertDialogEventHandler;
import tr.com.pelmelin.jsoninflater.alertdialog.JSONAlertDialog;
import tr.com.pelmelin.jsoninflater.autofittextview.JSONAutoFitTextViewInflater;
import tr.com.pelmelin.jsoninflater.cardview.JSONCardViewInflater;
import tr.com.pelmelin.jsoninflater.circularprogressbar.JSONCircularProgressBarInflater;
import tr.com.pelmelin.jsoninflater.counterview.JSONCounterViewInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiButtonInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiEditTextInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiExtractEditTextInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiExtractTextLayoutInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONEmojiTextViewInflater;
import tr.com.pelmelin.jsoninflater.emoji.JSONExtractButtonCompatInflater;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.jsoninflater.multiviewpager.JSONMultiViewPagerInflater;
import tr.com.pelmelin.jsoninflater.networkimageview.JSONNetworkImageViewInflater;
import tr.com.pelmelin.jsoninflater.timerview.JSONTimerViewInflater;
import tr.com.pelmelin.jsoninflater.volleyviews.JSONAspectRatioNetworkImageViewInflater;
import tr.com.pelmelin.jsoninflater.volleyviews.JSONCircularNetworkImageViewInflater;
import tr.com.pelmelin.support.app.interceptor.LifecycleInterceptor;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.verification.VerificationHandler;
import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class JSONInflaterInterceptor extends LifecycleInterceptor<Activity, Fragment> {
    private static final String TAG = "JSONInflater";
    private static final String STATE_JSON_DIALOG = "jsonDialog";
    private static final String STATE_JSON_BINDING = "jsonBinding";
    /**
     * Shared by every instance in the process and never reset, so the inflater registrations in
     * initialize happen at most once after they succeed.
     */
    private static boolean sInitialized = false;
    /**
     * Created once per interceptor; onActivityResult feeds every result into it so Facebook
     * dialogs registered with it receive their outcome.
     */
    private final CallbackManager mCallBackManager;
    /**
     * The dialog currently managed here, or null when none; onDialogDismiss nulls it only when the
     * closing dialog is this one.
     */
    private JSONAlertDialog mJSONAlertDialog;
    /**
     * Layout and bindings of the last dialog that show built successfully; they are written to the
     * saved state and copied aside in onPause.
     */
    private JSONObject mBinding;
    private JSONObject mJSONObject;
    /**
     * Copies taken in onPause, because the dismiss that follows clears mJSONObject and mBinding
     * through onDialogDismiss; onResume shows them again and then drops them.
     */
    private JSONObject mBindingStored;
    private JSONObject mJSONObjectStored;
    /**
     * Receives every dialog that reaches onDialogDismiss, including one that is no longer the
     * current dialog.
     */
    private DialogInterface.OnDismissListener mDismissListener;
    /**
     * Set when saved JSON was restored, so onResume shows the restored dialog instead of the
     * stashed copy.
     */
    private boolean mShouldRestoreJSONDialog;

    public JSONInflaterInterceptor(Activity activity) {
        super(activity);
        mCallBackManager = CallbackManager.Factory.create();
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bindings are written only with a layout, because a binding without its dialog cannot be
        // shown again.
        if (mJSONObject != null) {
            outState.putString(STATE_JSON_DIALOG, mJSONObject.toString());
            if (mBinding != null) {
                outState.putString(STATE_JSON_BINDING, mBinding.toString());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            performRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            performRestoreState(savedInstanceState);
        }
    }

    /**
     * Called from both the activity and the fragment restore callbacks; running it twice only
     * rewrites the same values. The layout is assigned before the bindings are parsed, so if the
     * binding string is malformed the layout is kept, the flag stays unset and onResume takes the
     * stashed branch.
     */
    private void performRestoreState(Bundle savedInstanceState) {
        String dialogString = savedInstanceState.getString(STATE_JSON_DIALOG);
        if (dialogString != null) {
            String bindingString = savedInstanceState.getString(STATE_JSON_BINDING);
            try {
                JSONObject dialogJson = new JSONObject(dialogString);
                mJSONObject = dialogJson;
                // A missing or empty binding string leaves mBinding as it was instead of clearing
                // it.
                if (!TextUtils.isEmpty(bindingString)) {
                    mBinding = new JSONObject(bindingString);
                }

                mShouldRestoreJSONDialog = true;
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager; only the phone-auth request code is
        // also forwarded to the verification handler with the host activity.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VerificationHandler.VERIFICATION_CODE_FIREBASE_PHONE_AUTH) {
            VerificationHandler.getInstance(VolleyProxy.getDefaultVolleyProxy())
                    .forwardActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restored dialog takes precedence over a stashed one, and the flag is cleared first so
        // a later resume does not show it a second time.
        if (mShouldRestoreJSONDialog) {
            mShouldRestoreJSONDialog = false;
            if (mJSONObject != null) {
                show(mJSONObject, mBinding);
            }
        } else if (mJSONObjectStored != null) {
            // The stash is cleared whether or not show succeeds, so a failed show is not retried
            // on the next resume.
            show(mJSONObjectStored, mBindingStored);
            mJSONObjectStored = null;
            mBindingStored = null;
        }
    }

    @Override
    public void onPause() {
        // Copy before dismissing, since the dismiss path wipes the live fields that onResume
        // needs.
        mJSONObjectStored = mJSONObject;
        mBindingStored = mBinding;
        dismiss();
        super.onPause();
    }

    public boolean show(JSONObject jsonObject) {
        return show(jsonObject, null);
    }

    /**
     * Returns false without showing anything when a dialog is already visible or when building
     * fails, and true once the dialog is shown and recorded. Each call is wrapped in a performance
     * trace that is stopped on every return path.
     */
    public boolean show(JSONObject jsonObject, JSONObject bindings) {
        Trace v = FirebasePerformance.startTrace("JSONInflaterInterceptor show()");
        if (isDialogVisible()) {
            v.stop();
            return false;
        }

        initialize();

        try {
            mJSONAlertDialog = new JSONAlertDialog(getContext());
            // Handles every event the dialog layout fires. Dismiss and cancel events clear this
            // interceptor's state, and the params string is then run item by item.
            final AlertDialogEventHandler eventHandler = new AlertDialogEventHandler() {
                @Override
                public boolean onEvent(JSONAlertDialog jsonAlertDialog, View currentView, String eventName, String params) {
                    if ("DialogDismiss".equals(eventName) || "DialogCancel".equals(eventName)) {
                        onDialogDismiss(jsonAlertDialog.getDialog());
                    }

                    JSONArray jsonArray;
                    // A params string such as ["dismissDialog","becomeVip"] yields two items,
                    // while a plain becomeVip fails to parse and is wrapped as a one-item array.
                    try {
                        jsonArray = new JSONArray(params);
                    } catch (JSONException e1) {
                        jsonArray = new JSONArray();
                        jsonArray.put(params);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonParam = jsonArray.optString(i);
                        switch (jsonParam) {
                            // dismissDialog is handled here directly from the dialog passed in, so
                            // it does not depend on mJSONAlertDialog.
                            case "dismissDialog":
                                jsonAlertDialog.getDialog().dismiss();
                                break;

                            default:
                                try {
                                    // The dialog's root view is passed as the current view, so a
                                    // sendToServer action collects form fields from the whole
                                    // dialog. Each item's failure is swallowed so the later items
                                    // still run.
                                    JSONInflaterInterceptor.this.onEvent(jsonAlertDialog.getView(), jsonParam);
                                } catch (Exception e) {
                                    //Ignore
                                }
                        }
                    }

                    return true;
                }
            };

            final AlertDialog alertDialog = mJSONAlertDialog.show(jsonObject, eventHandler);
            // In landscape, limit the dialog width to a percentage of the screen width
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                int widthPercentage = getContext().getResources().getInteger(R.integer.dialog_window_width_percentage);
                final int w = (int) ((displayMetrics.widthPixels * widthPercentage) / 100f);
                alertDialog.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // A dialog keeps a single dismiss listener, so one installed here would replace any
            // listener already on the dialog. When the layout declares onDismiss, state is cleared
            // only through the DialogDismiss branch of the handler above.
            if (!jsonObject.has("onDismiss")) {
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        onDialogDismiss(alertDialog);
                    }
                });
            }

            // Same rule for cancel; an Android cancel also dismisses the dialog, so with both
            // listeners installed onDialogDismiss and mDismissListener can run twice for one
            // close.
            if (!jsonObject.has("onCancel")) {
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onDialogDismiss(alertDialog);
                    }
                });
            }

            // Bindings are applied to the dialog's view after it is shown, and events raised by
            // bound views are routed through the same handler as the layout's own events.
            if (bindings != null) {
                JSONInflater.applyBindings(getContext(), mJSONAlertDialog.getView(), bindings, new EventHandler() {
                    @Override
                    public boolean onEvent(View currentView, View v, String eventName, String params) {
                        return eventHandler.onEvent(mJSONAlertDialog, v, eventName, params);
                    }
                });
                // With null bindings mBinding is left untouched rather than cleared.
                mBinding = bindings;
            }

            // Recorded only after every step above has succeeded, so a failed show leaves the
            // previous layout in place.
            mJSONObject = jsonObject;
        } catch (Exception | JSONInflaterException e) {
            e.printStackTrace();
            mJSONAlertDialog = null;
            v.stop();
            return false;
        }

        v.stop();
        return true;
    }

    /**
     * Inflates a layout into root without any dialog state, and returns null for a null layout or
     * a JSONInflaterException; other exceptions propagate to the caller. Synchronized per
     * interceptor instance.
     */
    public synchronized View inflate(JSONObject jsonObject, JSONObject bindings, ViewGroup root, boolean attachToRoot) {
        Trace v = FirebasePerformance.startTrace("JSONInflaterInterceptor inflate()");
        if (jsonObject == null) {
            v.stop();
            return null;
        }

        initialize();

        final View view;

        try {
            // The event handler here has no dismissDialog branch: that item reaches onEvent, which
            // dismisses the current dialog, and when there is none the resulting exception is
            // swallowed in the loop below.
            view = JSONInflater.inflate(getContext(), jsonObject, root, attachToRoot, new EventHandler() {
                @Override
                public boolean onEvent(View currentView, View v, String eventName, String params) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(params);
                    } catch (JSONException e1) {
                        jsonArray = new JSONArray();
                        jsonArray.put(params);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonParam = jsonArray.optString(i);
                        try {
                            // Unlike the dialog path, the view the inflater reports as current is
                            // passed on, so sendToServer collects fields only under that view.
                            JSONInflaterInterceptor.this.onEvent(currentView, jsonParam);
                        } catch (Exception e) {
                            //Ignore
                        }
                    }

                    return true;
                }
            });

            if (bindings != null) {
                // Bindings here are applied without an event handler, so bound views raise no
                // actions.
                JSONInflater.applyBindings(getContext(), view, bindings);
            }
        } catch (JSONInflaterException e) {
            v.stop();
            return null;
        }

        v.stop();
        return view;
    }

    /**
     * True only while a dialog has been built here and is still on screen; a dismissed but still
     * referenced dialog counts as not visible.
     */
    public boolean isDialogVisible() {
        return mJSONAlertDialog != null && mJSONAlertDialog.getDialog().isShowing();
    }

    /**
     * Registers extra widget inflaters with the process-wide engine. The network image inflaters
     * share the app image loader under the name "default".
     */
    private static void initialize() {
        if (!sInitialized) {
            Map<String, ImageLoader> map = new HashMap<>();
            map.put("default", VLCoreApplication.getInstance().getImageLoader());

            JSONInflaterEngine engine = JSONInflaterEngine.getInstance();
            JSONNetworkImageViewInflater.initialize(engine, map);
            JSONAspectRatioNetworkImageViewInflater.initialize(engine, map);
            JSONCircularNetworkImageViewInflater.initialize(engine, map);
            JSONCircularProgressBarInflater.initialize(engine);
            JSONTimerViewInflater.initialize(engine);
            JSONCounterViewInflater.initialize(engine);
            // CardView is registered both by its androidx class and by the older support-library
            // class name, so layouts written with either name inflate.
            JSONCardViewInflater.initialize(CardView.class, engine);
            JSONCardViewInflater.initialize("android.support.v7.widget.CardView", engine);
            JSONMultiViewPagerInflater.initialize(engine);
            JSONAutoFitTextViewInflater.initialize(engine);

            JSONEmojiEditTextInflater.initialize(engine);
            JSONEmojiButtonInflater.initialize(engine);
            JSONEmojiTextViewInflater.initialize(engine);
            JSONEmojiExtractTextLayoutInflater.initialize(engine);
            JSONEmojiExtractEditTextInflater.initialize(engine);

            // The emoji widgets get the same treatment: the older support-library names are
            // registered here, and the androidx classes are registered below.
            JSONEmojiTextViewInflater.initialize("android.support.text.emoji.widget.EmojiAppCompatTextView",
                    "android.support.text.emoji.widget.EmojiTextView", engine);
            JSONEmojiButtonInflater.initialize("android.support.text.emoji.widget.EmojiAppCompatButton",
                    "android.support.text.emoji.widget.EmojiButton", engine);
            JSONEmojiEditTextInflater.initialize("android.support.text.emoji.widget.EmojiAppCompatEditText",
                    "android.support.text.emoji.widget.EmojiEditText", engine);
            JSONEmojiExtractTextLayoutInflater.initialize("android.support.text.emoji.widget.EmojiExtractTextLayout",
                    engine);
            JSONExtractButtonCompatInflater.initialize("android.support.text.emoji.widget.ExtractButtonCompat",
                    engine);

            JSONEmojiTextViewInflater.initialize(EmojiAppCompatTextView.class, EmojiTextView.class, engine);
            JSONEmojiButtonInflater.initialize(EmojiAppCompatButton.class, EmojiButton.class, engine);
            JSONEmojiEditTextInflater.initialize(EmojiAppCompatEditText.class, EmojiEditText.class, engine);
            JSONEmojiExtractTextLayoutInflater.initialize(EmojiExtractTextLayout.class, engine);
            // Set only after every registration returns, so if one throws, the next call runs the
            // whole sequence again.
            sInitialized = true;
        }
    }

    /**
     * State is cleared only when the closing dialog is the current one, so a late close of an
     * older dialog cannot wipe a newer dialog's layout and bindings.
     */
    private void onDialogDismiss(AlertDialog alertDialog) {
        if (mJSONAlertDialog != null && mJSONAlertDialog.getDialog() == alertDialog) {
            mJSONAlertDialog = null;
            mJSONObject = null;
            mBinding = null;
        }

        if (mDismissListener != null) {
            mDismissListener.onDismiss(alertDialog);
        }
    }

    /**
     * Plain command names are matched first; anything else must parse as a JSON object, or the
     * method returns false. Every other path returns true, including a JSON object whose key
     * matches no branch.
     */
    private boolean onEvent(View currentView, String jsonParam) {
        Trace v = FirebasePerformance.startTrace("JSONInflaterInterceptor onEvent()");
        final Context context = getContext();
        JSONObject jsonObject;
        if ("dismissDialog".equals(jsonParam)) {
            // Needs a current dialog; without one this throws, and the callers swallow it.
            mJSONAlertDialog.getDialog().dismiss();
        } else if ("becomeVip".equals(jsonParam)) {
            SubscriptionActivity.startActivity(context);
        } else if ("purchaseSubscription".equals(jsonParam)) {
            SubscriptionActivity.startActivity(context, 2, 1);
        } else if ("refreshGiftList".equals(jsonParam)) {
            GiftManager.initialize(getContext(), null);
        } else if ("uploadPhoto".equals(jsonParam)) {
            // Opens the signed-in user's profile with the add-photo command, using the username
            // and id stored in the session preferences.
            SessionSharedPreferencesManager manager
                    = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
            Intent intent = ProfileActivity.getStartIntent(context, manager.getUsername(), manager.getUserId(),
                    "command_add_photo");
            context.startActivity(intent);
        } else {
            try {
                jsonObject = new JSONObject(jsonParam);
            } catch (JSONException e) {
                v.stop();
                return false;
            }

            // A missing key gives an empty string, which matches no branch.
            String key = jsonObject.optString("key");
            if ("sendToServer".equals(key)) {
                String callbackUrl = jsonObject.optString("callbackUrl");
                // Values from the JSON "params" object go in first as strings, so {"id":5} becomes
                // "5". Form values are added afterwards and replace any entry with the same name,
                // so an EditText tagged "id" holding 7 makes it "7".
                Map<String, String> params = new HashMap<>();

                try {
                    JSONObject requestParamObject = jsonObject.optJSONObject("params");
                    if (requestParamObject != null) {
                        for (Iterator<String> keys = requestParamObject.keys(); keys.hasNext(); ) {
                            String key2 = keys.next();
                            params.put(key2, requestParamObject.optString(key2));
                        }
                    }
                } catch (Exception e) {
                    v.stop();
                    return false;
                }

                // The cast requires the current view to be a ViewGroup; for any other view it
                // throws, and the caller swallows the exception before anything is sent.
                iterateChildren((ViewGroup) currentView, params);

                sendToServer(context, callbackUrl, params);
            } else if ("openActivity".equals(key)) {
                openActivity(context, jsonObject.optString("class"), jsonObject.optJSONObject("params"));
            } else if ("videoCallShowOnlineUsers".equals(key)) {
                // Works only when the context is a FragmentActivity; otherwise the event is
                // dropped and the method still returns true.
                if (context instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) context;
                    VideoChatOnlineUsersDialog.showDialog(activity.getSupportFragmentManager());
                }
            } else if ("openUrl".equals(key)) {
                String url = jsonObject.optString("url");
                // The new-task flag lets the intent start from a context that is not an activity.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if ("sendFbEvent".equals(key)) {
                // The same "events" array goes to VLEventLogger.onDynamicEvent, with 0 for
                // sendFbEvent and 1 for sendFirebaseEvent.
                VLEventLogger.onDynamicEvent(jsonObject.optJSONArray("events"), 0);
            } else if ("sendFirebaseEvent".equals(key)) {
                VLEventLogger.onDynamicEvent(jsonObject.optJSONArray("events"), 1);
            } else if ("sendAnswersEvent".equals(key)) {
            }
        }

        v.stop();
        return true;
    }

    private void handleMultipleAction(View currentView, String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonParam = jsonArray.optString(i);
                    try {
                        onEvent(currentView, jsonParam);
                    } catch (Exception e) {
                        //Ignore
                    }
                }
            } catch (JSONException e) {
                try {
                    onEvent(currentView, params);
                } catch (Exception e2) {
                    //Ignore
                }
            }
        }
    }

    /**
     * Posts params to callbackUrl through the default Volley proxy.
     */
    private static void sendToServer(final Context context, String callbackUrl, Map<String, String> params) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.POST,
                callbackUrl, params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        // A creditsSpent field is logged with its reason, which defaults to
                        // "not-set".
                        if (response.has("creditsSpent")) {
                            VLEventLogger.onSpentCredit(response.optInt("creditsSpent", 0),
                                    response.optString("reason", "not-set"));
                        }
                        // If the response's refreshGiftList flag is true, the gift list is
                        // reloaded.
                        if (response.optBoolean("refreshGiftList")) {
                            GiftManager.initialize(context, null);
                        }

                        // The flash message is passed on as an empty string when the response has
                        // none.
                        ContextUtils.showToast(context, response.optString("flash"));
                    }
                }, false, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Do nothing
                    }
                });
    }

    /**
     * Walks the subtree depth first and keys each value by its view tag. An untagged view is keyed
     * "null", and a later field with the same tag overwrites an earlier one.
     */
    private void iterateChildren(ViewGroup viewGroup, Map<String, String> params) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) view;
                // Checkboxes, switches and other compound buttons are sent as "1" when checked and
                // "0" otherwise.
                params.put(String.valueOf(view.getTag()), compoundButton.isChecked() ? "1" : "0");
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                String text = editText.getText().toString();
                params.put(String.valueOf(view.getTag()), text);
            } else if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                params.put(String.valueOf(view.getTag()), String.valueOf(spinner.getSelectedItemPosition()));
            } else if (view instanceof ViewGroup) {
                iterateChildren((ViewGroup) view, params);
            }
        }
    }

    /**
     * Launches an activity in this app's own package by the class name given in the JSON.
     */
    private void openActivity(Context context, String className, JSONObject params) {
        try {
            String packageName = context.getPackageName();
            Intent activityIntent = new Intent();
            activityIntent.setComponent(new ComponentName(packageName, className));
            if (params != null) {
                // Each value is copied as an extra of its JSON type. Nested objects, arrays and
                // null values are skipped.
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = params.get(key);
                    if (value instanceof Integer) {
                        activityIntent.putExtra(key, (int) value);
                    } else if (value instanceof Long) {
                        activityIntent.putExtra(key, (long) value);
                    } else if (value instanceof Double) {
                        activityIntent.putExtra(key, (Double) value);
                    } else if (value instanceof String) {
                        activityIntent.putExtra(key, (String) value);
                    } else if (value instanceof Boolean) {
                        activityIntent.putExtra(key, (boolean) value);
                    }
                }
            }

            // The new-task flag lets the intent start from a context that is not an activity. Any
            // failure, such as a class name that matches no activity, is swallowed.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        } catch (Exception e) {
            //Ignore
        }
    }

    private void showInviteDialog(final Context context, final String callbackUrl, String imageUrl) {
        Activity activity = (Activity) context;
        AppInviteDialog mAppInviteDialog = new AppInviteDialog(activity);
        mAppInviteDialog.registerCallback(mCallBackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                sendToServer(context, callbackUrl, null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        if (AppInviteDialog.canShow()) {
            AppInviteContent content
                    = new AppInviteContent.Builder().setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl(imageUrl).build();
            AppInviteDialog.show(activity, content);
        }
    }

    /**
     * Only asks the dialog to close; the fields are cleared later by the dismiss listener or by
     * the DialogDismiss event.
     */
    public void dismiss() {
        if (mJSONAlertDialog != null && mJSONAlertDialog.getDialog() != null) {
            mJSONAlertDialog.getDialog().dismiss();
        }
    }

    /**
     * Returns the managed dialog even after it has been dismissed, until onDialogDismiss releases
     * it.
     */
    @Nullable
    public AlertDialog getCurrentDialog() {
        return mJSONAlertDialog == null ? null : mJSONAlertDialog.getDialog();
    }
}
