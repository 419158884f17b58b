/*
 * On each new messaging token, asks the backend to drop the stored registration id and then sends
 * the new token for the logged-in user.
 */
package chat.meet.date.me.core.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FcmInstanceIdService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        VLGCMWrapper.getInstance().clearRegistrationIdInBackend();
        VLGCMWrapper.getInstance().sendRegistrationToServer(token);
    }
}
