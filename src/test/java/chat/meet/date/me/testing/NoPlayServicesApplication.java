package chat.meet.date.me.testing;

import static org.robolectric.Shadows.shadowOf;

import chat.meet.date.me.app.DateMeApplication;

/**
 * The app on a device without Google Play services: its advertising id service can't be bound.
 * Robolectric would otherwise accept the binding and never connect it, and the Facebook SDK's
 * install report, which waits for that connection on an AsyncTask pool thread, would hold one
 * thread for good per app start, until the pool runs dry and later tests' AsyncTasks never run.
 */
public class NoPlayServicesApplication extends DateMeApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
