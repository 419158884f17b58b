/*
 * Callback for location updates; the value passed in may be null.
 */
package tr.com.pelmelin.support.location;

import android.location.Location;

public interface LocationUpdateListener {

    void onLocationUpdated(Location location);
}
