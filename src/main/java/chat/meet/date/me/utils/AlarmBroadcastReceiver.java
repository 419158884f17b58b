package chat.meet.date.me.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeNotificationManager;
import chat.meet.date.me.login.WelcomeActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, intent.toString());

        // Only a user with no stored user id gets the notification. It opens WelcomeActivity with
        // "return" set to true.
        if (TextUtils.isEmpty(DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUserId())) {
            Intent registrationIntent = new Intent(context, WelcomeActivity.class);
            registrationIntent.putExtra("return", true);
            DateMeNotificationManager.getInstance(context).pushNotification(context.getString(R.string.lure_message), "social", registrationIntent);
        }
    }

    public static void setAlarm(Context context, long delayMs) {
        Log.d(TAG, "setAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads the time as wall-clock milliseconds since the epoch. delayMs must
        // therefore be an absolute time, such as System.currentTimeMillis() plus the delay, not a
        // duration.
        alarmManager.set(AlarmManager.RTC_WAKEUP, delayMs, getAlarmIntent(context, true));
    }

    public static void cancelAlarm(Context context) {
        Log.d(TAG, "cancelAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context, false));
    }

    /**
     * set uses the counter as the request code and then increments it; cancel decrements it first
     * and uses that value, so it cancels the latest set. For example, two sets use codes 0 and 1
     * and leave the counter at 2; a cancel then cancels code 1.
     */
    private static PendingIntent getAlarmIntent(Context context, Boolean set) {
        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        if (set) {
            return PendingIntent.getBroadcast(context, numberOfAlarm++, alarmIntent, 0);
        } else {
            return PendingIntent.getBroadcast(context, --numberOfAlarm, alarmIntent, 0);
        }
    }

    /**
     * Held only in memory, so it restarts at 0 with the process.
     */
    private static int numberOfAlarm = 0;
}
