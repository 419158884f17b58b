/*
 * Sends one-time Google Analytics goal events through the application object. A boolean in the
 * persistent preferences marks each goal as sent, so each goal is sent only while that flag is
 * unset, once per preferences lifetime. sendFirstRunGoal also sets a "samaritan_first_run" flag in
 * the same store.
 */
package chat.meet.date.me.core.utils;

import chat.meet.date.me.app.DateMeApplication;

import pelmelin.core.content.VLCoreSharedPrefManager;

public class GoogleAnalyticsProxy {

    //Goals
    private static final String GOAL_ACTION_FIRST_LOG_IN = "FirstLogin";
    private static final String GOAL_ACTION_FIRST_RUN = "FirstRun";
    private static final String GOAL_CATEGORY = "Goal";
    private static final String GOAL_LABEL = "Successful";
    private static final int GOAL_VALUE = 1;


    /**
     * Send 'FirstRun' Goal!
     */
    public static void sendFirstRunGoal() {

        VLCoreSharedPrefManager sharedPrefManager = DateMeApplication.getInstance().getPersistentSharedPreferencesManager();

        // The goal's action name doubles as its preference key. The event is sent before the flags
        // are written.
        if (!sharedPrefManager.getBoolean(GOAL_ACTION_FIRST_RUN, false)) {
            //Send 'FirstRun' Goal
            DateMeApplication.getInstance().sendGAEvent(GOAL_CATEGORY, GOAL_ACTION_FIRST_RUN, GOAL_LABEL, GOAL_VALUE);
            sharedPrefManager.putBoolean("samaritan_first_run", true);
            sharedPrefManager.putBoolean(GOAL_ACTION_FIRST_RUN, true);
        }
    }

    /**
     * Send 'FirstLogin' Goal!
     */
    public static void sendFirstLoggedInGoal() {
        VLCoreSharedPrefManager sharedPrefManager = DateMeApplication.getInstance().getPersistentSharedPreferencesManager();
        // Uses the same send-then-mark pattern, keyed by "FirstLogin".
        if (!sharedPrefManager.getBoolean(GOAL_ACTION_FIRST_LOG_IN, false)) {
            //Send 'FirstLogin' Goal
            DateMeApplication.getInstance().sendGAEvent(GOAL_CATEGORY, GOAL_ACTION_FIRST_LOG_IN, GOAL_LABEL, GOAL_VALUE);
            sharedPrefManager.putBoolean(GOAL_ACTION_FIRST_LOG_IN, true);
        }
    }
}
