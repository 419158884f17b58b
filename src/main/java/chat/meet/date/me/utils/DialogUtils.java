/*
 * Builds and shows two alert dialogs: a generic two-button prompt and a prompt that sends the user
 * to the app's settings after a permission was blocked.
 */
package chat.meet.date.me.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import chat.meet.date.me.R;

import pelmelin.core.util.ContextUtils;

public class DialogUtils {

    /**
     * One listener serves both buttons, so it must tell them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showAlertDialog(Context context,
                                       String message,
                                       @StringRes int positiveButtonText,
                                       @StringRes int negativeButtonText,
                                       DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, listener)
                .setNegativeButton(negativeButtonText, listener)
                .show();
    }

    public static void showPermissionBlockedAlertDialog(Activity activity, @StringRes int message) {
        // A null activity shows nothing; Cancel only dismisses, while the positive button hands
        // the activity to ContextUtils.openAppSettings.
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.allow_permission)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel_uppercase, null)
                    .setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ContextUtils.openAppSettings(activity);
                        }
                    })
                    .show();
        }
    }
}
