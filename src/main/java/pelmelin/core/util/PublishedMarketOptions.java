/*
 * Reports which app store the build targets, fixed to Google Play by the static initializer, and
 * checks whether Google Play Services are available.
 */
package pelmelin.core.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PublishedMarketOptions {
    private static PublishMarket market;

    static {
        {
            market = PublishMarket.GOOGLEPLAY;
        }
    }

    public static PublishMarket getPublishedMarket() {
        return market;
    }

    public static boolean supportsGooglePlayServices(Context context) {
        // The services check runs only for the Google Play market; any other market returns false
        // without querying the device.
        return getPublishedMarket() == PublishMarket.GOOGLEPLAY &&
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public enum PublishMarket {
        GOOGLEPLAY,
        AMAZON,
        SAMSUNG
    }
}
