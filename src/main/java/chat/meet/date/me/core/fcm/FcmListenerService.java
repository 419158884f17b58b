/*
 * Turns incoming messages into notifications. If a message has a notification part, its body
 * becomes the text. A data-only message is dropped unless its username matches the session
 * username. Then DateMeNotificationManager builds the notification from the JSON "data" field. If
 * a backup is requested, if that field is empty, or if building it throws, sendSimpleNotification
 * posts a plain one and logs the event.
 */
package chat.meet.date.me.core.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeNotificationManager;
import chat.meet.date.me.main.NavigationDrawerActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * The one service registered for the messaging event: it shows messages and inherits the token
 * refresh of FcmInstanceIdService.
 */
public class FcmListenerService extends FcmInstanceIdService {

    /**
     * Because the id is fixed, each plain notification replaces the previous one posted by this
     * path.
     */
    private static final int NOTIFICATION_ID = 0;
    /**
     * With FLAG_UPDATE_CURRENT and a fixed request code, a new notification updates the extras of
     * the existing PendingIntent instead of creating a second one.
     */
    private static final int REQUEST_CODE_NOTIFICATION_PENDING_INTENT = 25;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleMassage(message);
    }

    private void handleMassage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String userId = data.get("user_id");
        String username = data.get("username");
        String dataJson = data.get("data");
        String category;
        if (data.containsKey("category")) {
            category = data.get("category");
        } else {
            category = "";
        }
        String gcmMessage = data.get("message");
        // Boolean.valueOf gives true only for "true", ignoring case. Any other value, or a missing
        // key, gives false.
        boolean useBackUpSystem = data.containsKey("useBackUpSystem") ?
                Boolean.valueOf(data.get("useBackUpSystem")) : false;
        boolean fromGcm;

        if (message.getNotification() != null) {
            gcmMessage = message.getNotification().getBody();
            fromGcm = false;
        } else {//Message sent from server
            String savedUsername = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getUsername();
            // A data-only message addressed to a username other than the logged-in one is
            // discarded and no notification is shown.
            if (!savedUsername.equals(username)) {
                return;
            }
            fromGcm = true;
        }

        // Fall back to a plain notification when requested or when there is no data payload
        if (useBackUpSystem || TextUtils.isEmpty(dataJson)) {
            sendSimpleNotification(gcmMessage, category, fromGcm);
        } else {
            try {
                JSONObject json = new JSONObject(dataJson);
                DateMeNotificationManager.getInstance(this).pushNotification(json, category, gcmMessage);
            } catch (Exception e) {
                sendSimpleNotification(gcmMessage, category, fromGcm);
            }
        }
    }

    private void sendSimpleNotification(String messageText, String category, boolean fromGcm) {
        // Get a notification manager reference instance
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, NavigationDrawerActivity.class);
        if (fromGcm) {
            // The "gcm" extra is added only for data-only messages, not for messages that carry a
            // notification part.
            notificationIntent.putExtra("gcm", true);
        }
        notificationIntent.putExtra("gcm_needs_logging", category);

        // NEW_TASK together with CLEAR_TASK opens NavigationDrawerActivity in a fresh task,
        // clearing what was there.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                REQUEST_CODE_NOTIFICATION_PENDING_INTENT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "1")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_title))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                        .setContentText(messageText)
                        .setGroup("Group");


        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Defaults are reset so there is no sound or light unless the "notification_sound_on"
        // preference is true; it reads as false when unset.
        notification.defaults = 0;
        if (DateMeApplication.getInstance().getSessionSharedPreferencesManager().getBoolean("notification_sound_on", false)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.WHITE;
            // The white light blinks 500 ms on and 3000 ms off.
            notification.ledOnMS = 500;
            notification.ledOffMS = 3000;
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
        DateMeNotificationManager.getInstance(this).logGCMEvent(true, category, null);
    }
}
