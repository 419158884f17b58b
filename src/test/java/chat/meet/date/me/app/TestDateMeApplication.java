package chat.meet.date.me.app;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it in tests (it takes "Test" + the manifest's application class by
 * itself). As on a device without Google Play services, the ad id service can't be bound: Robolectric
 * would accept the binding and never connect, and the Facebook SDK's install report at each app start
 * would then wait for ever on a shared AsyncTask thread, until later tests' AsyncTasks find none free.
 */
public class TestDateMeApplication extends DateMeApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
