package tr.com.pelmelin.jsoninflater.alertdialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.JSONInflaterException;
import tr.com.pelmelin.jsoninflater.engine.JSONInflaterEngine;

@Deprecated
public class AlertDialogJSONWrapper {
    /**
     * These names repeat the constants in JSONAlertDialog. Both sets must keep the same values,
     * because handlers may compare event names against either.
     */
    public static final String EVENT_DIALOG_BUTTON_CLICK = "DialogButtonClick";
    public static final String EVENT_DIALOG_CANCEL = "DialogCancel";
    public static final String EVENT_DIALOG_DISMISS = "DialogDismiss";
    public static final String EVENT_DIALOG_SHOW = "DialogShow";

    /**
     *
     * @param context
     * @param jsonFile The path of the JSON file that holds view json
     * @param handler Handler for parsing and inflating events
     * @return Alert dialog
     * @throws JSONInflaterException
     */
    public static AlertDialog show(Context context, String jsonFile, AlertDialogEventHandler handler) throws JSONInflaterException {
        // Each call builds a new JSONAlertDialog on the shared engine instance, and the wrapper
        // keeps no reference to it.
        return new JSONAlertDialog(context).show(JSONInflaterEngine.getInstance(), jsonFile, handler);
    }

    public static AlertDialog show(Context context, JSONObject jsonObject, AlertDialogEventHandler handler) throws JSONInflaterException {
        return new JSONAlertDialog(context).show(JSONInflaterEngine.getInstance(), jsonObject, handler);
    }

    /**
     * Creates the alert dialog with given JSON object.
     *
     * @param context
     * @param jsonObject
     * @param handler
     * @return Alert dialog
     * @throws JSONInflaterException
     */
    public static AlertDialog create(Context context,JSONObject jsonObject,AlertDialogEventHandler handler) throws JSONInflaterException {
        // Unlike show, this returns the dialog without displaying it.
        return new JSONAlertDialog(context).create(JSONInflaterEngine.getInstance(), jsonObject, handler);
    }
}
