/*
 * Picks one location backend when constructed and forwards every ILocationProvider call to it. The
 * fused Play services provider is preferred, then the native one. If neither is supported, the
 * delegate is null: forwarded calls do nothing and getLastKnownLocation returns null, which
 * callers can detect through isSupported. Settings and permission queries bypass the delegate and
 * use the application context directly.
 */
package tr.com.pelmelin.support.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import tr.com.pelmelin.support.location.internal.ILocationProvider;
import tr.com.pelmelin.support.location.internal.LocationSettingsHelper;

public class LocationManagerProxy implements ILocationProvider {

    private final ILocationProvider locationProvider;
    private final Context mContext;

    public LocationManagerProxy(Context context) {
        mContext = context.getApplicationContext();
        // The order sets the preference: the native provider is checked only when Play services is
        // unavailable.
        if (FusedLocationProvider.isSupported(context)) {
            locationProvider = new FusedLocationProvider(context);
        } else if (NativeLocationProvider.isSupported(context)) {
            locationProvider = new NativeLocationProvider(context);
        } else {
            locationProvider = null;
        }
    }

    public boolean isSupported() {
        return locationProvider != null;
    }

    @Override
    public Location getLastKnownLocation() {
        return locationProvider != null ? locationProvider.getLastKnownLocation() : null;
    }

    @Override
    public void requestLocationUpdates(LocationRequestParams locationRequest, LocationUpdateListener listener) {
        if (locationProvider != null) {
            locationProvider.requestLocationUpdates(locationRequest, listener);
        }
    }

    @Override
    public void removeLocationUpdates(LocationUpdateListener listener) {
        if (locationProvider != null) {
            locationProvider.removeLocationUpdates(listener);
        }
    }

    @Override
    public void displayLocationSettings(Activity activity) {
        if (locationProvider != null) {
            locationProvider.displayLocationSettings(activity);
        }
    }

    /**
     * Uses LocationSettingsHelper with the caller's request code and does not depend on the
     * backend, so it is available even when isSupported is false.
     */
    public void displayNativeLocationSettings(Activity activity, int requestCode) {
        LocationSettingsHelper.displayLocationSettings(activity, requestCode);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Forwarding the host's results lets a backend that opened a settings dialog report its
        // outcome.
        if (locationProvider != null) {
            locationProvider.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    public void setLocationSettingsListener(LocationSettingsListener listener) {
        if (locationProvider != null) {
            locationProvider.setLocationSettingsListener(listener);
        }
    }

    public LocationSettings getLocationSettings() {
        return LocationSettingsHelper.getLocationSettings(mContext);
    }

    public boolean isFineLocationPermissionGranted() {
        // Fine and coarse are checked separately. Either one alone is enough for
        // FusedLocationProvider to prefetch a last location.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isCoarseLocationPermissionGranted() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

}
