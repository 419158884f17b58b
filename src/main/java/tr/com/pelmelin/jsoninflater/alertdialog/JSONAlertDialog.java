/*
 * Turns a JSON description into an androidx AlertDialog, taking the JSON either from an assets
 * file or as a ready JSONObject. create and show do all the work on the calling thread.
 * createAsync and showAsync fill the builder on the inflater thread, then create the dialog and
 * notify listeners on the main thread. fillBuilder maps each JSON key onto an AlertDialog.Builder
 * call and routes events from inflated views, buttons and cancel, dismiss and show back to the
 * given AlertDialogEventHandler, passing this instance. That instance's mDialog and mView are set
 * during creation and read by the handler through getDialog and getView.
 */
package tr.com.pelmelin.jsoninflater.alertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.EventHandler;
import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.ResourceParser;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterExecutors;

public class JSONAlertDialog {
    /**
     * These values are passed as eventName to AlertDialogEventHandler.onEvent; the handler name
     * passed with them is the string stored under the matching on* key in the JSON.
     */
    public static final String EVENT_DIALOG_BUTTON_CLICK = "DialogButtonClick";
    public static final String EVENT_DIALOG_CANCEL = "DialogCancel";
    public static final String EVENT_DIALOG_DISMISS = "DialogDismiss";
    public static final String EVENT_DIALOG_SHOW = "DialogShow";

    /**
     * Each key is optional and checked with has() before use, so a missing key leaves that builder
     * setting at its default; "cancelable" is applied twice, once to the builder and once to
     * touch-outside cancelling.
     */
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_CUSTOM_TITLE_VIEW = "customTitleView";
    private static final String KEY_FULLSCREEN = "isFullscreen";
    private static final String KEY_ICON = "icon";
    private static final String KEY_INVERSE_BACKGROUND_FORCED = "inverseBackgroundForced";
    private static final String KEY_ISROUNDED = "isRounded";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_NEGATIVE_BUTTON = "negativeButton";
    private static final String KEY_NEGATIVE_BUTTON_CLICK = "onNegativeButtonClick";
    private static final String KEY_NEUTRAL_BUTTON = "neutralButton";
    private static final String KEY_NEUTRAL_BUTTON_CLICK = "onNeutralButtonClick";
    private static final String KEY_ON_CANCEL = "onCancel";
    private static final String KEY_ON_DISMISS = "onDismiss";
    private static final String KEY_ON_SHOW = "onShow";
    private static final String KEY_POSITIVE_BUTTON = "positiveButton";
    private static final String KEY_POSITIVE_BUTTON_CLICK = "onPositiveButtonClick";
    private static final String KEY_TITLE = "title";
    private static final String KEY_VIEW = "view";

    /**
     * Null until create assigns it, or until createAsync assigns it on the main thread; each later
     * create replaces it with the new dialog.
     */
    private AlertDialog mDialog;
    private final Context mContext;
    /**
     * Written only when the JSON has a "view" key, so a create without one leaves any earlier
     * value in place.
     */
    private View mView;

    public JSONAlertDialog(Context context) {
        this.mContext = context;
    }

    /**
     *
     * @param jsonFile The path of the JSON file that holds view json
     * @param alertDialogEventHandler Handler for inflating events
     * @return Alert dialog
     * @throws JSONInflaterException
     */
    @Deprecated
    public AlertDialog show(String jsonFile, final AlertDialogEventHandler alertDialogEventHandler) throws JSONInflaterException {
        // Delegates to the engine-taking overload using the shared JSONInflaterEngine instance, as
        // all the deprecated overloads here do.
        return show(JSONInflaterEngine.getInstance(), jsonFile, alertDialogEventHandler);
    }

    public AlertDialog show(JSONInflaterEngine inflaterEngineInstance, String jsonFile, final AlertDialogEventHandler alertDialogEventHandler) throws JSONInflaterException {
        return show(inflaterEngineInstance, readDialogFromAssets(jsonFile), alertDialogEventHandler);
    }

    /**
     * Reads the whole asset into a byte array sized by available(), then parses it; any failure,
     * including a JSON syntax error, is wrapped in JSONInflaterException.
     */
    private JSONObject readDialogFromAssets(String jsonFile) throws JSONInflaterException {
        try {
            InputStream is = mContext.getAssets().open(jsonFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            int off = 0, n;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or read returns 0 or -1; for example, with size 100 and reads of 60 and then
            // 40, off goes 0, 60, 100 and the loop ends.
            while (off < size && (n = is.read(buffer, off, size - off)) > 0) { off += n; }
            is.close();
            // Decodes with the platform default charset, since no charset is passed.
            String json = new String(buffer);
            return new JSONObject(json);
        } catch (final Exception e) {
            throw new JSONInflaterException(e);
        }
    }

    /**
     * Show the dialog at once asynchronously
     *
     * @param inflaterEngine
     * @param jsonObjectAssetPath Path to asset json
     * @param alertDialogEventHandler Event handler used to connect to view JSON
     * @param listener the listener that is notified when the dialog is shown
     */
    public void showAsync(final JSONInflaterEngine inflaterEngine, final String jsonObjectAssetPath, final AlertDialogEventHandler alertDialogEventHandler, final DialogInflaterShowListener listener) {
        // Only the asset read runs here; the result is handed to the JSONObject overload on the
        // main thread, which starts its own background pass through createAsync.
        JSONInflaterExecutors.runOnInflaterThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject viewJson = readDialogFromAssets(jsonObjectAssetPath);

                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resolves to the JSONObject overload of showAsync, not a recursive
                            // call to this method.
                            showAsync(inflaterEngine, viewJson, alertDialogEventHandler, listener);
                        }
                    });
                } catch (final JSONInflaterException e) {
                    // Posted to the main thread, like errors from createAsync.
                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDialogError(e);
                        }
                    });
                }
            }
        });
    }

    @Deprecated
    public AlertDialog show(JSONObject jsonObject, AlertDialogEventHandler handler) throws JSONInflaterException {
        return show(JSONInflaterEngine.getInstance(), jsonObject, handler);
    }

    /**
     * Shows the alert dialog with given JSON Object.
     *
     * @param inflaterEngine The inflater engine used while inflating JSON objects
     * @param jsonObject Json object to be inflated
     * @param alertDialogEventHandler Event handler used to connect to view JSON
     * @return Alert dialog
     * @throws JSONInflaterException
     */
    public AlertDialog show(JSONInflaterEngine inflaterEngine, JSONObject jsonObject, AlertDialogEventHandler alertDialogEventHandler) throws JSONInflaterException {
        // Same steps as createAsync plus show, but all run on the caller's thread, and errors are
        // thrown rather than reported to a listener.
        AlertDialog alertDialog = create(inflaterEngine, jsonObject, alertDialogEventHandler);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows the alert dialog with given JSON Object asynchronously. The inflation process is executed on a background thread.
     *
     * @param inflaterEngine
     * @param jsonObject
     * @param alertDialogEventHandler
     * @param listener the listener that is notified when the dialog is shown
     */
    public void showAsync(JSONInflaterEngine inflaterEngine, final JSONObject jsonObject, final AlertDialogEventHandler alertDialogEventHandler, final DialogInflaterShowListener listener) {
        // createAsync calls these callbacks on the main thread, so mDialog is already set when
        // onDialogCreated runs here.
        createAsync(inflaterEngine, jsonObject, alertDialogEventHandler, new DialogInflaterCreateListener() {
            @Override
            public void onDialogCreated() {
                listener.onDialogCreated();
                // The caller's onDialogCreated has already run by now, so a failure in show
                // reaches the listener as onDialogError after a creation callback, and
                // onDialogShown is never called.
                try {
                    mDialog.show();
                    listener.onDialogShown();
                } catch (Exception e) {
                    e.printStackTrace();

                    listener.onDialogError(new JSONInflaterException("Exception occurred when displaying a dialog", e));
                }
            }

            @Override
            public void onDialogError(JSONInflaterException e) {
                listener.onDialogError(e);
            }
        });
    }

    @Deprecated
    public AlertDialog create(JSONObject jsonObject, AlertDialogEventHandler handler) throws JSONInflaterException {
        return create(JSONInflaterEngine.getInstance(), jsonObject, handler);
    }

    /**
     * Creates the alert dialog with given JSON Object.
     *
     * @param inflaterEngine The inflater engine used while inflating JSON objects
     * @param jsonObject Json object to be inflated
     * @param alertDialogEventHandler Event handler used to connect to view JSON
     * @return Alert dialog
     * @throws JSONInflaterException
     */
    public AlertDialog create(final JSONInflaterEngine inflaterEngine, final JSONObject jsonObject, final AlertDialogEventHandler alertDialogEventHandler) throws JSONInflaterException {
        AlertDialog.Builder builder;

        // optBoolean gives false when the key is missing or not a boolean, so only an explicit
        // true selects the platform fullscreen theme.
        if (jsonObject.optBoolean(KEY_FULLSCREEN)) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        // The builder has to be filled before builder.create, because settings made on it
        // afterwards do not reach the dialog already created.
        fillBuilder(inflaterEngine, jsonObject, alertDialogEventHandler, builder);

        mDialog = builder.create();

        // Sets the window background to the fully transparent colour value 0, leaving only the
        // dialog content visible.
        if (jsonObject.optBoolean(KEY_ISROUNDED)) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        // fillBuilder has already passed this flag to setCancelable; here the same value also
        // controls whether a touch outside the dialog cancels it.
        if (jsonObject.has(KEY_CANCELABLE)) {
            mDialog.setCanceledOnTouchOutside(jsonObject.optBoolean(KEY_CANCELABLE));
        }

        // The show listener is set on the created dialog, not the builder, so it has to come after
        // builder.create; the source view passed is null because no view triggered the event.
        if (jsonObject.has(KEY_ON_SHOW)) {
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_SHOW, jsonObject.optString(KEY_ON_SHOW));
                }
            });
        }

        return mDialog;
    }

    /**
     * Creates the alert dialog asynchronously.
     *
     * @param inflaterEngine
     * @param jsonObject
     * @param alertDialogEventHandler
     * @param listener
     */
    public void createAsync(final JSONInflaterEngine inflaterEngine, final JSONObject jsonObject, final AlertDialogEventHandler alertDialogEventHandler, final DialogInflaterCreateListener listener) {
        // The builder and its theme are picked on the calling thread, before the background work
        // starts; isRounded is read now too, for use later on the main thread.
        AlertDialog.Builder builderTemp;
        if (jsonObject.optBoolean(KEY_FULLSCREEN)) {
            builderTemp = new AlertDialog.Builder(mContext, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        } else {
            builderTemp = new AlertDialog.Builder(mContext);
        }

        final boolean isRounded = jsonObject.optBoolean(KEY_ISROUNDED);
        final AlertDialog.Builder builder = builderTemp;

        // fillBuilder, including view inflation, runs on the inflater thread; builder.create and
        // the window changes are posted to the main thread.
        JSONInflaterExecutors.runOnInflaterThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fillBuilder(inflaterEngine, jsonObject, alertDialogEventHandler, builder);

                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the main thread just before onDialogCreated, so
                            // getDialog called from that callback returns this dialog.
                            mDialog = builder.create();

                            if (isRounded) {
                                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            }

                            if (jsonObject.has(KEY_CANCELABLE)) {
                                mDialog.setCanceledOnTouchOutside(jsonObject.optBoolean(KEY_CANCELABLE));
                            }

                            if (jsonObject.has(KEY_ON_SHOW)) {
                                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_SHOW, jsonObject.optString(KEY_ON_SHOW));
                                    }
                                });
                            }

                            listener.onDialogCreated();
                        }
                    });
                } catch (final JSONInflaterException e) {
                    // Errors are posted to the main thread, so both listener callbacks arrive on
                    // the same thread.
                    JSONInflaterExecutors.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDialogError(e);
                        }
                    });
                }
            }
        });
    }

    private void fillBuilder(final JSONInflaterEngine inflaterEngine, final JSONObject jsonObject, final AlertDialogEventHandler alertDialogEventHandler, AlertDialog.Builder builder) throws JSONInflaterException {
        // Adapts the engine's EventHandler to the dialog handler: it drops rootView and passes
        // this instance, so the handler can reach getView and getDialog.
        EventHandler eventHandler = new EventHandler() {
            @Override
            public boolean onEvent(View rootView, View view, String eventName, String eventHandlerName) {
                return alertDialogEventHandler.onEvent(JSONAlertDialog.this, view, eventName, eventHandlerName);
            }
        };

        // Controls cancelling with the back key; the touch-outside setting is applied after the
        // dialog is created.
        if (jsonObject.has(KEY_CANCELABLE)) {
            builder.setCancelable(jsonObject.optBoolean(KEY_CANCELABLE));
        }

        if (jsonObject.has(KEY_CUSTOM_TITLE_VIEW)) {
            JSONObject customTitleView = jsonObject.optJSONObject(KEY_CUSTOM_TITLE_VIEW);
            // The title view is inflated with the same eventHandler, so events from inside it
            // reach the dialog's handler too.
            builder.setCustomTitle(inflaterEngine.inflate(mContext, customTitleView, null, false, eventHandler));
        }

        if (jsonObject.has(KEY_ICON)) {
            // The icon, flag, message and button labels are JSON strings resolved through
            // ResourceParser, not raw literals.
            builder.setIcon(ResourceParser.parseDrawableResource(mContext, jsonObject.optString(KEY_ICON)));
        }

        if (jsonObject.has(KEY_INVERSE_BACKGROUND_FORCED)) {
            builder.setInverseBackgroundForced(ResourceParser.parseBoolean(mContext, jsonObject.optString(KEY_INVERSE_BACKGROUND_FORCED)));
        }

        if (jsonObject.has(KEY_MESSAGE)) {
            builder.setMessage(ResourceParser.parseString(mContext, jsonObject.optString(KEY_MESSAGE)));
        }

        // A single listener serves all three buttons and is built only when at least one button
        // key is present.
        if (jsonObject.has(KEY_NEGATIVE_BUTTON) || jsonObject.has(KEY_NEUTRAL_BUTTON) || jsonObject.has(KEY_POSITIVE_BUTTON)) {
            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The JSON click key is read when the click happens; if it is missing,
                    // optString returns "" and the handler still receives the event with an empty
                    // handler name.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_BUTTON_CLICK, jsonObject.optString(KEY_POSITIVE_BUTTON_CLICK));
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_BUTTON_CLICK, jsonObject.optString(KEY_NEGATIVE_BUTTON_CLICK));
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_BUTTON_CLICK, jsonObject.optString(KEY_NEUTRAL_BUTTON_CLICK));
                            break;
                    }
                }
            };

            if (jsonObject.has(KEY_NEGATIVE_BUTTON)) {
                builder.setNegativeButton(ResourceParser.parseString(mContext, jsonObject.optString(KEY_NEGATIVE_BUTTON)), buttonListener);
            }

            if (jsonObject.has(KEY_NEUTRAL_BUTTON)) {
                builder.setNeutralButton(ResourceParser.parseString(mContext, jsonObject.optString(KEY_NEUTRAL_BUTTON)), buttonListener);
            }

            if (jsonObject.has(KEY_POSITIVE_BUTTON)) {
                builder.setPositiveButton(ResourceParser.parseString(mContext, jsonObject.optString(KEY_POSITIVE_BUTTON)), buttonListener);
            }
        }

        // The handler name comes from the "onCancel" value; the source view passed is null because
        // no view triggered the event.
        if (jsonObject.has(KEY_ON_CANCEL)) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_CANCEL, jsonObject.optString(KEY_ON_CANCEL));
                }
            });
        }

        // Registered on the builder, so the listener is in place before builder.create runs.
        if (jsonObject.has(KEY_ON_DISMISS)) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialogEventHandler.onEvent(JSONAlertDialog.this, null, EVENT_DIALOG_DISMISS, jsonObject.optString(KEY_ON_DISMISS));
                }
            });
        }

        if (jsonObject.has(KEY_TITLE)) {
            builder.setTitle(ResourceParser.parseString(mContext, jsonObject.optString(KEY_TITLE)));
        }

        if (jsonObject.has(KEY_VIEW)) {
            JSONObject jsonView = jsonObject.optJSONObject(KEY_VIEW);
            // With createAsync this runs on the inflater thread, so mView is set before the
            // main-thread part of createAsync begins.
            mView = inflaterEngine.inflate(mContext, jsonView, null, false, eventHandler);
            builder.setView(mView);
        }
    }

    /**
     * Gets the inflated view in the builder. Can be used from the {@link AlertDialogEventHandler} implementation.
     *
     * @return the inflated view, or null if none was inflated
     */
    public View getView() {
        // Returns null when no "view" key was present in any create on this instance.
        return mView;
    }

    /**
     * Returns the inflated dialog. The dialog is null until {@link #create(JSONInflaterEngine, JSONObject, AlertDialogEventHandler)}
     * or {@link #createAsync(JSONInflaterEngine, JSONObject, AlertDialogEventHandler, DialogInflaterCreateListener)} has created it.
     *
     * @return the dialog, or null if it has not been created yet
     */
    public AlertDialog getDialog() {
        // Null until a create call has set it; with createAsync it is set only once the
        // main-thread step runs.
        return mDialog;
    }

    /**
     * createAsync calls exactly one of these two methods, always on the main thread.
     */
    public interface DialogInflaterCreateListener {
        /**
         * Called when the dialog is created
         */
        void onDialogCreated();

        /**
         * Called when an error occurred when creating the dialog. This might be a json parsing error or a view inflation error.
         *
         * @param error the error
         */
        void onDialogError(JSONInflaterException error);
    }

    /**
     * The listener interface that is called when a dialog is created and displayed. This is also notified if an error occurred in both processes.
     */
    public interface DialogInflaterShowListener extends DialogInflaterCreateListener {
        /**
         * Called when the dialog is shown
         */
        void onDialogShown();
    }
}
