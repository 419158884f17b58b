/*
 * Singleton that hands out a cached Location from the platform LocationManager. Once the cache is
 * older than mRefreshInterval, it refreshes it from the network or GPS provider's last known fix.
 * When neither gives a fix, it registers one listener on all providers; that listener's first fix
 * fills the cache and then unregisters itself. getCurrentLocation returns at once with whatever is
 * cached, which may be null.
 */
package tr.com.pelmelin.support.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import tr.com.pelmelin.support.permission.PermissionManager;

@Deprecated
public class LocationManagerHelper {

    private static final long REQUEST_MIN_TIME = 3000L;
    private static final float REQUEST_MIN_DISTANCE = 1.0f;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long DEFAULT_REFRESH_INTERVAL = 10 * 60 * 1000;

    private static final LocationManagerHelper INSTANCE = new LocationManagerHelper();

    private Location mLocation;
    private long mRefreshInterval = DEFAULT_REFRESH_INTERVAL;
    private long mLastUpdateTime;
    private LocationListener mLocationListener;

    private LocationManagerHelper() {

    }

    public static LocationManagerHelper getInstance() {
        return INSTANCE;
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.mRefreshInterval = refreshInterval;
    }

    public Location getCurrentLocation(Context context) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        boolean hasAccessFinePermission = permissionManager.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasAccessCoarsePermission = permissionManager.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Without either location permission, the cache is returned untouched and may be null.
        if (!(hasAccessFinePermission || hasAccessCoarsePermission)) {
            return mLocation;
        }
        // A listener is still waiting for its first fix, so no new lookup or registration is
        // started.
        if (mLocationListener != null) {
            return mLocation;
        }
        // Example: with the default interval, a fix cached at time T is reused until T + 600000
        // ms, and the first call after that refreshes it.
        if (mLocation == null || System.currentTimeMillis() - mLastUpdateTime > mRefreshInterval) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider takes precedence, and GPS is tried only when it is disabled.
            // The timestamp is updated even if getLastKnownLocation returns null.
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mLastUpdateTime = System.currentTimeMillis();
            } else {
                try {
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        mLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        mLastUpdateTime = System.currentTimeMillis();
                    }
                } catch (SecurityException e) {
                    //no permission
                }
            }
            if (mLocation == null) {
                mLocationListener = new SimpleLocationListener(manager);
                boolean registered = false;
                // getProviders(false) includes disabled providers too. Each registration is
                // attempted separately, so a SecurityException for one provider does not stop the
                // others.
                for (String provider : manager.getProviders(false)) {
                    try {
                        manager.requestLocationUpdates(provider, REQUEST_MIN_TIME, REQUEST_MIN_DISTANCE, mLocationListener);
                        registered = true;
                    } catch (SecurityException e) {
                        //no permission for this provider
                    }
                }
                // Clearing the field lets a later call try again instead of waiting forever on a
                // listener that was never registered.
                if (!registered) {
                    mLocationListener = null;
                }
            }
        }
        return mLocation;
    }

    private class SimpleLocationListener implements LocationListener {

        private LocationManager mManager;

        public SimpleLocationListener(LocationManager manager) {
            mManager = manager;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The same listener instance is registered with every provider, so removeUpdates(this)
            // cancels all of them after the first fix.
            mLocation = location;
            mLastUpdateTime = System.currentTimeMillis();
            mLocationListener = null;
            mManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    }

}
