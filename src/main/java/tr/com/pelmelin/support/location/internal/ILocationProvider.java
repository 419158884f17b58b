/*
 * Declares what a location backend offers its callers: settings reported through a listener, a
 * settings screen opened from an Activity whose result is passed back in, updates started and
 * stopped per listener, and the last known location.
 */
package tr.com.pelmelin.support.location.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import tr.com.pelmelin.support.location.LocationRequestParams;
import tr.com.pelmelin.support.location.LocationSettingsListener;
import tr.com.pelmelin.support.location.LocationUpdateListener;

public interface ILocationProvider {
    void setLocationSettingsListener(LocationSettingsListener responseCallback);
    void displayLocationSettings(Activity activity);
    void onActivityResult(Context context, int requestCode, int resultCode, Intent intent);
    void requestLocationUpdates(LocationRequestParams requestParams, LocationUpdateListener callback);
    void removeLocationUpdates(LocationUpdateListener callback);
    Location getLastKnownLocation();
}
