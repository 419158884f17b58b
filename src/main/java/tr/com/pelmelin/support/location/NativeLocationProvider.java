/*
 * Implements ILocationProvider on the platform LocationManager. getLastKnownLocation returns the
 * newest cached fix among the enabled passive, network and GPS providers. requestLocationUpdates
 * wraps each caller listener in a platform listener and stores it in a map keyed by the caller
 * listener, which removeLocationUpdates later uses to unregister the wrapper. Request params
 * become a Criteria when any criteria attribute is set; otherwise updates are registered on every
 * provider. Either way, a last-known fix is posted to the main looper as the first update. The
 * settings screen is opened through LocationSettingsHelper, and onActivityResult reports the
 * resulting LocationSettings to the settings listener.
 */
package tr.com.pelmelin.support.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.com.pelmelin.support.location.internal.ILocationProvider;
import tr.com.pelmelin.support.location.internal.LocationSettingsHelper;

public class NativeLocationProvider implements ILocationProvider {

    private static final String TAG = "NativeLocationProvider";

    /**
     * onActivityResult reacts only to this request code.
     */
    private static final int REQUEST_CODE_LOCATION_SETTING = 9889;

    /**
     * Default update interval: 6 minutes.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 6L * 60L * 1000L;

    /**
     * Zero disables the distance filter, so updates are governed by time alone.
     */
    private static final float DEFAULT_UPDATE_SMALLEST_DISPLACEMENT = 0f;

    /**
     * Support means only that the system location service exists, not that any provider is
     * enabled.
     */
    public static boolean isSupported(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null;
    }

    private final LocationManager mLocationManager;

    private LocationSettingsListener mListener;

    /**
     * Lets removeLocationUpdates find the platform wrapper created for a caller listener.
     */
    private final Map<LocationUpdateListener, LocationListener> mLocationListeners = new HashMap<>();

    public NativeLocationProvider(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLastKnownLocation() {
        // Providers are checked in the order passive, network, GPS, and each replaces the current
        // fix only if it is newer. For example, passive at time 1000 and network at 2000 gives
        // network; a GPS fix at 1500 then leaves network. If every provider is disabled, the
        // result is null.
        Location lastKnown = null;

        if (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            lastKnown = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location lastKnownNetworkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lastKnown = getLatestLocation(lastKnown, lastKnownNetworkLocation);
        }

        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location lastKnownGpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            lastKnown = getLatestLocation(lastKnown, lastKnownGpsLocation);
        }

        return lastKnown;
    }

    @Override
    public void requestLocationUpdates(LocationRequestParams locationRequestParams, final LocationUpdateListener listener) {

        // A null criteria selects the all-providers branch below.
        final Criteria criteria = toCriteria(locationRequestParams);
        // Only location changes reach the caller; status and provider changes are just logged.
        android.location.LocationListener locationListener = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "onLocationChanged(" + location + ")");
                listener.onLocationUpdated(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(TAG, "onStatusChanged(" + provider + ", " + status + ", " + extras + ")");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, "onProviderEnabled(" + provider + ")");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, "onProviderDisabled(" + provider + ")");
            }
        };
        // Registering the same caller listener again replaces its entry and unregisters the
        // earlier wrapper.
        android.location.LocationListener previousListener = mLocationListeners.put(listener, locationListener);
        if (previousListener != null) {
            mLocationManager.removeUpdates(previousListener);
        }

        // Attribute flags: 8 = interval, 128 = smallest displacement
        long minTimeMs = locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_INTERVAL) ? locationRequestParams.getInterval() : DEFAULT_UPDATE_INTERVAL;
        float minDistanceM = locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_SMALLEST_DISPLACEMENT) ? locationRequestParams.getSmallestDisplacement() : DEFAULT_UPDATE_SMALLEST_DISPLACEMENT;
        // The per-provider overload takes no looper, so its callbacks go to the calling thread's
        // looper; the criteria overload is given the main looper.
        Looper looper = Looper.getMainLooper();
        if (criteria == null) {
            // Passing false includes disabled providers, so every provider the device has is
            // registered.
            List<String> allProviders = mLocationManager.getProviders(false);
            for (String provider : allProviders) {
                mLocationManager.requestLocationUpdates(provider, minTimeMs, minDistanceM, locationListener);
            }
            // Posted rather than called directly, so the caller receives this initial fix, which
            // may be null, after this method returns.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    Location lastKnown = getLastKnownLocation();
                    listener.onLocationUpdated(lastKnown);
                }
            });
        } else {
            mLocationManager.requestLocationUpdates(minTimeMs, minDistanceM, criteria, locationListener, looper);
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    // Only enabled providers are considered; if none matches, the caller gets a
                    // null update.
                    String bestProvider = mLocationManager.getBestProvider(criteria, true);
                    Location lastKnown = bestProvider != null ? mLocationManager.getLastKnownLocation(bestProvider) : null;
                    listener.onLocationUpdated(lastKnown);
                }
            });
        }
    }

    @Override
    public void removeLocationUpdates(LocationUpdateListener listener) {
        // An unknown or already removed listener is a no-op.
        android.location.LocationListener locationListener = mLocationListeners.remove(listener);
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void setLocationSettingsListener(LocationSettingsListener listener) {
        mListener = listener;
    }

    @Override
    public void displayLocationSettings(Activity activity) {
        LocationSettingsHelper.displayLocationSettings(activity, REQUEST_CODE_LOCATION_SETTING);
    }

    /**
     * The settings are read again whatever the resultCode, and only when a listener is set; other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_SETTING:
                if (mListener != null) {
                    LocationSettings locationSettings = LocationSettingsHelper.getLocationSettings(context);
                    mListener.onLocationSettingsChanged(locationSettings);
                }
                break;
        }

    }

    /**
     * Picks the newer fix by getTime, and either argument may be null. On equal times, location2
     * wins, so the provider checked later is kept.
     */
    private Location getLatestLocation(Location location1, Location location2) {
        if (location1 == null) {
            return location2;
        }
        if (location2 == null) {
            return location1;
        }
        return location1.getTime() > location2.getTime() ? location1 : location2;
    }

    /**
     * Builds a Criteria from the set attributes, or returns null when none of them is set.
     */
    private Criteria toCriteria(LocationRequestParams locationRequestParams) {
        // Each attribute is copied only if it is set; for example, setting just ATTR_ACCURACY
        // gives a Criteria with only accuracy changed from its defaults.
        Criteria criteria = new Criteria();
        boolean overrideCriteria = false;
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_ACCURACY)) {
            criteria.setAccuracy(locationRequestParams.getAccuracy());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_ALTITUDE_REQUIRED)) {
            criteria.setAltitudeRequired(locationRequestParams.isAltitudeRequired());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_BEARING_ACCURACY)) {
            criteria.setBearingAccuracy(locationRequestParams.getBearingAccuracy());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_BEARING_REQUIRED)) {
            criteria.setBearingRequired(locationRequestParams.isBearingRequired());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_COST_ALLOWED)) {
            criteria.setCostAllowed(locationRequestParams.isCostAllowed());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_HORIZONTAL_ACCURACY)) {
            criteria.setHorizontalAccuracy(locationRequestParams.getHorizontalAccuracy());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_POWER_REQUIREMENT)) {
            criteria.setPowerRequirement(locationRequestParams.getPowerRequirement());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_SPEED_ACCURACY)) {
            criteria.setSpeedAccuracy(locationRequestParams.getSpeedAccuracy());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_SPEED_REQUIRED)) {
            criteria.setSpeedRequired(locationRequestParams.isSpeedRequired());
            overrideCriteria = true;
        }
        if (locationRequestParams.isAttributeSet(LocationRequestParams.ATTR_VERTICAL_ACCURACY)) {
            criteria.setVerticalAccuracy(locationRequestParams.getVerticalAccuracy());
            overrideCriteria = true;
        }
        return overrideCriteria ? criteria : null;
    }
}
