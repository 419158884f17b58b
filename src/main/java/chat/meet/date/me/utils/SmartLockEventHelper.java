/*
 * Sends the analytics events that track the SmartLock credential flows. Each begin method starts a
 * timed Flurry event, and the matching end method closes it under the same name. The rejection,
 * cancellation and connection-failure methods send one-shot events instead. Login and
 * credential-save results go through VLEventLogger, with SmartLock given as the login label.
 */
package chat.meet.date.me.utils;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.app.VLEventLogger;

public class SmartLockEventHelper {
    // App User -> SmartLock Process
    public static void beginAccountProcess() {
        // The same string closes this event in endAccountProcess. Renaming one without the other
        // leaves the timed event unmatched; the same holds for every begin/end pair here.
        VLCoreApplication.getInstance().sendTimedFlurryEvent("SmartLock_Account_Process");
    }

    public static void endAccountProcess() {
        VLCoreApplication.getInstance().endTimedFlurryEvent("SmartLock_Account_Process");
    }

    public static void beginSaveSystem() {
        VLCoreApplication.getInstance().sendTimedFlurryEvent("SmartLock_Save_Process_System");
    }

    public static void endSaveSystem() {
        VLCoreApplication.getInstance().endTimedFlurryEvent("SmartLock_Save_Process_System");
    }

    public static void beginSaveUser() {
        VLCoreApplication.getInstance().sendTimedFlurryEvent("SmartLock_Save_Process_User");
    }

    public static void endSaveUser() {
        VLCoreApplication.getInstance().endTimedFlurryEvent("SmartLock_Save_Process_User");
    }

    public static void beginRemove() {
        VLCoreApplication.getInstance().sendTimedFlurryEvent("SmartLock_Remove_Process");
    }

    public static void endRemove() {
        VLCoreApplication.getInstance().endTimedFlurryEvent("SmartLock_Remove_Process");
    }

    // Errors
    public static void onUserRejectedAccount() {
        // One-shot event with no duration; unlike the timed events, it needs no closing call.
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_Account_Reject");
    }

    public static void onUserCancelledAccount() {
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_Account_Cancel");
    }

    public static void onUserRejectedSave() {
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_Save_Reject");
    }

    public static void onUserCancelledSave() {
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_Save_Cancel");
    }

    public static void onUserCancelledHint() {
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_Hint_Cancel");
    }

    public static void onUserCancelledRemove() {
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_Remove_Cancel");
    }

    // User -> Login process
    public static void beginLogin() {
        VLCoreApplication.getInstance().sendTimedFlurryEvent("SmartLock_Login_Process");
    }

    public static void endLogin() {
        VLCoreApplication.getInstance().endTimedFlurryEvent("SmartLock_Login_Process");
    }

    // Errors
    public static void onConnectionFailure() {
        VLCoreApplication.getInstance().sendFlurryEvent("SmartLock_ConnectionFailure");
    }

    // Login & Credential Save events
    public static void onUserLoggedIn(final String username) {
        // Labels the login as coming from SmartLock, next to the given username.
        VLEventLogger.onLogin("SmartLock", username);
    }

    public static void onCredentialSaved(final boolean isSuccess, final String username) {
        // The argument order differs from this method's own: onSmartlockSave takes the username
        // first, then the success flag.
        VLEventLogger.onSmartlockSave(username, isSuccess);
    }
}
