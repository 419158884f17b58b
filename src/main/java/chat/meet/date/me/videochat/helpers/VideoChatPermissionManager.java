/*
 * Checks and requests camera and microphone access for video chat. startVideoPermissionFlow reads
 * a session flag: when it marks the permission as blocked, a dialog points the user to app
 * settings; otherwise a rationale dialog leads to the system request through PermissionManager,
 * whose listener receives the result.
 */
package chat.meet.date.me.videochat.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeDialogBuilder;
import chat.meet.date.me.videochat.activities.VideoChatDirectCallActivity;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;

public class VideoChatPermissionManager {

    /**
     * True only when both CAMERA and RECORD_AUDIO are granted; either one missing gives false.
     */
    public static boolean hasVideoPermission(Context context) {
        return PermissionManager.getInstance().hasPermission(context, Manifest.permission.CAMERA) &&
                PermissionManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void startVideoPermissionFlow(final Activity activity, boolean secondVideoCall, PermissionManager.PermissionListener permissionListener) {
        // The session flag "videoPermission" defaults to false, so with no stored value the
        // rationale path is taken.
        boolean permissionBlocked = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("videoPermission", false);
        if (permissionBlocked) {
            displayVideoPermissionBlockedDialog(activity);
        } else {
            displayVideoPermissionRationale(activity, secondVideoCall, permissionListener);
        }
    }

    /**
     * When activity is null or secondVideoCall is true nothing is shown, and the permission
     * listener is never invoked.
     */
    private static void displayVideoPermissionRationale(final Activity activity, boolean secondVideoCall, final PermissionManager.PermissionListener permissionListener) {
        if (activity != null) {
            if (!secondVideoCall) {
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(R.string.video_permission_dialog_title)
                        .setMessage(R.string.video_chat_permission_dialog_message)
                        .setIcon(R.drawable.message_photo)
                        .setPositiveButton(R.string.delete_profile_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                askVideoPermission(activity, permissionListener);
                            }
                        })
                        .create();

                // Without cancel and with only a positive button, the dialog can only be left by
                // going on to the permission request.
                dialog.setCancelable(false);
                dialog.show();
                // getButton is called after show() because AlertDialog creates its buttons only
                // once shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.dialog_primary_color));
            }
        }
    }

    private static void askVideoPermission(Activity activity, PermissionManager.PermissionListener permissionListener) {
        PermissionManager.getInstance().videoPermission(activity, permissionListener);
    }

    /**
     * Cancel finishes the activity only when it is a VideoChatDirectCallActivity; other activities
     * stay open with the dialog dismissed.
     */
    public static void displayVideoPermissionBlockedDialog(final Activity activity) {
        new DateMeDialogBuilder(activity)
                .setTitle(R.string.allow_permission)
                .setMessage(R.string.permission_blocked_video_chat)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish activity
                        if (activity instanceof VideoChatDirectCallActivity) {
                            activity.finish();
                        }
                    }
                })
                .setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContextUtils.openAppSettings(activity);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
