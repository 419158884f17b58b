package pelmelin.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the store's install referrer broadcast (com.android.vending.INSTALL_REFERRER, extra
 * "referrer"); ReferrerUtils stores it and reports it to the server.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReferrerUtils.sendReferrerFromGooglePlayToServer(intent);
    }
}
