// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase:firebase-messaging; the real
// one needs an initialised FirebaseApp and Google's servers). There is no FCM: deliver() hands a data
// message to the app's own service, e.g. from the stand-in API server in the same process, and
// refreshToken() hands it a new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class FirebaseMessagingService extends Service {

    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the service the app's manifest registers for MESSAGING_EVENT and passes it the data
     * message on the main thread, as FCM would.
     */
    public static void deliver(Context context, Map<String, String> data) {
        RemoteMessage message = new RemoteMessage(data, null);
        dispatch(context, service -> service.onMessageReceived(message));
    }

    /** FCM rotates the device's token: a new one is made and handed to the service's onNewToken. */
    public static void refreshToken(Context context) throws IOException {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();
        dispatch(context, service -> service.onNewToken(token));
    }

    private static void dispatch(Context context, final Consumer<FirebaseMessagingService> event) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("No service registered for " + MESSAGING_EVENT);
        }
        final String serviceClass = services.get(0).serviceInfo.name;
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseMessagingService service;
                try {
                    service = (FirebaseMessagingService) Class.forName(serviceClass).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                service.attachBaseContext(appContext);
                service.onCreate();
                event.accept(service);
                service.onDestroy();
            }
        });
    }
}
