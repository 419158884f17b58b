package tr.com.pelmelin.jsoninflater.alertdialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public abstract class AlertDialogEventHandler {
    /**
     * Default entry point for every dialog event. It forwards to the older overload, so a handler
     * that overrides only that one still receives events.
     */
    public boolean onEvent(JSONAlertDialog dialogJSONView, View sourceView, String eventName, String handlerName) {
        return onEvent(dialogJSONView.getDialog(), dialogJSONView.getView(), sourceView, eventName, handlerName);
    }

    /**
     * @deprecated This method is deprecated. Please use {@link #onEvent(JSONAlertDialog, View, String, String)} instead
     * You can use the property {@link JSONAlertDialog#getView()} to get the view. Once you have a reference to JSONAlertDialog, you can get the view and the dialog.
     */
    @Deprecated
    public boolean onEvent(AlertDialog dialog, View view, View sourceView, String eventName, String handlerName) {
        return false;
    };
}
