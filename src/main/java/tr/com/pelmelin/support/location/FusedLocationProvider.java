/*
 * Supplies location fixes and location-settings checks through Google Play services' fused
 * location client. Each requestLocationUpdates call turns LocationRequestParams into a
 * LocationRequest and a callback that saves the newest fix in mLastLocation before passing it on.
 * Both are stored per listener, so removeLocationUpdates can unregister them and
 * displayLocationSettings can check settings against every active request. A settings check
 * reaches the LocationSettingsListener directly on success or on an unresolved failure. When a
 * resolution dialog was shown, it arrives later through onActivityResult. mLastLocation is written
 * by both the last-location lookup and the update callbacks, so the latest write wins.
 */
package tr.com.pelmelin.support.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Map;

import tr.com.pelmelin.support.location.internal.ILocationProvider;
import tr.com.pelmelin.support.location.internal.LocationSettingsHelper;

public class FusedLocationProvider implements ILocationProvider {

    /**
     * Only results passed to onActivityResult with this request code reach the settings listener,
     * so the host Activity has to forward its results there.
     */
    private static final int REQUEST_CODE_LOCATION_SETTING = 9889;

    private final FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Both maps are keyed by listener. Registering the same listener again replaces its stored
     * callback and request, and the earlier callback is unregistered from the client.
     */
    private Map<LocationUpdateListener, LocationCallback> mLocationCallbacks = new HashMap<>();
    private Map<LocationUpdateListener, LocationRequest> mLocationRequests = new HashMap<>();
    private Location mLastLocation;
    private LocationSettingsListener mListener;
    private Context mContext;

    /**
     * Returns true only when Play services reports SUCCESS; any other status counts as
     * unsupported.
     */
    public static boolean isSupported(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int response = availability.isGooglePlayServicesAvailable(context);
        return response == ConnectionResult.SUCCESS;
    }

    /**
     * Package-private, so instances are created from within this package. The initial
     * last-location fetch starts only if fine or coarse permission is granted. It is asynchronous,
     * so mLastLocation can still be null right after construction.
     */
    FusedLocationProvider(Context context) {
        mContext = context.getApplicationContext();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateLastKnownLocation();
        }
    }

    @Override
    public Location getLastKnownLocation() {
        // The refresh is asynchronous, so this returns the value held before the call; a fresh fix
        // shows up on a later call.
        updateLastKnownLocation();
        return mLastLocation;
    }

    @Override
    public void requestLocationUpdates(LocationRequestParams params,
                                       final LocationUpdateListener listener) {
        final LocationRequest locationRequest = toLocationRequest(params);
        final LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Updating the shared field here makes getLastKnownLocation reflect streamed fixes
                // too.
                mLastLocation = locationResult.getLastLocation();
                listener.onLocationUpdated(mLastLocation);
            }
        };
        // The old callback has to be unregistered after being replaced in the map. Otherwise it
        // would keep delivering to the same listener with no reference left to remove it.
        LocationCallback previousCallback = mLocationCallbacks.put(listener, locationCallback);
        if (previousCallback != null) {
            mFusedLocationProviderClient.removeLocationUpdates(previousCallback);
        }
        mLocationRequests.put(listener, locationRequest);
        // Callbacks are delivered on the main looper, so listener code runs on the UI thread.
        mFusedLocationProviderClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.getMainLooper());
    }

    @Override
    public void removeLocationUpdates(LocationUpdateListener listener) {
        LocationCallback callback = mLocationCallbacks.remove(listener);
        if (callback != null) {
            mFusedLocationProviderClient.removeLocationUpdates(callback);
        }
        // The request is dropped as well, so later settings checks no longer include it.
        mLocationRequests.remove(listener);
    }

    @Override
    public void setLocationSettingsListener(LocationSettingsListener listener) {
        mListener = listener;
    }

    @Override
    public void displayLocationSettings(Activity activity) {
        // Checks settings against every stored request; with no active requests the builder
        // receives an empty collection.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(mLocationRequests.values());

        LocationServices.getSettingsClient(activity)
                .checkLocationSettings(builder.build())
                .addOnSuccessListener(new OnLocationSettingsSuccessListener())
                .addOnFailureListener(new OnLocationSettingsFailedListener(activity));
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and does nothing when no settings listener is set.
        // resultCode is not consulted; the settings are read fresh from the device instead.
        if (requestCode == REQUEST_CODE_LOCATION_SETTING && mListener != null) {
            LocationSettings settings = LocationSettingsHelper.getLocationSettings(context);
            mListener.onLocationSettingsChanged(settings);
        }
    }

    /**
     * Only success updates the field, and a null location from the client is stored as is,
     * replacing any earlier value.
     */
    private void updateLastKnownLocation() {
        mFusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        mLastLocation = location;
                    }
                });
    }

    /**
     * Copies only attributes whose bit is set in params and leaves LocationRequest.create()
     * defaults for the rest. Accuracy, altitude, bearing, cost, horizontal, power, speed and
     * vertical attributes are not mapped here, so they have no effect on this provider.
     */
    private LocationRequest toLocationRequest(LocationRequestParams params) {
        LocationRequest request = LocationRequest.create();

        if (params.isAttributeSet(LocationRequestParams.ATTR_EXPIRATION_DURATION)) {
            request.setExpirationDuration(params.getExpirationDuration());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_EXPIRATION_TIME)) {
            request.setExpirationTime(params.getExpirationTime());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_FASTEST_INTERVAL)) {
            request.setFastestInterval(params.getFastestInterval());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_INTERVAL)) {
            request.setInterval(params.getInterval());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_MAX_WAIT_TIME)) {
            request.setMaxWaitTime(params.getMaxWaitTime());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_NUM_UPDATES)) {
            request.setNumUpdates(params.getNumUpdates());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_PRIORITY)) {
            request.setPriority(params.getPriority());
        }

        if (params.isAttributeSet(LocationRequestParams.ATTR_SMALLEST_DISPLACEMENT)) {
            request.setSmallestDisplacement(params.getSmallestDisplacement());
        }

        return request;
    }

    /**
     * Translates each presence and usability flag from the Play services states into the matching
     * LocationSettings setter.
     */
    private LocationSettings toLocationSettings(LocationSettingsStates states) {
        LocationSettings settings = new LocationSettings();

        settings.setBlePresent(states.isBlePresent())
                .setBleUsable(states.isBleUsable())
                .setGpsPresent(states.isGpsPresent())
                .setGpsUsable(states.isGpsUsable())
                .setNetworkLocationPresent(states.isNetworkLocationPresent())
                .setNetworkLocationUsable(states.isNetworkLocationUsable());

        return settings;
    }

    private class OnLocationSettingsFailedListener implements OnFailureListener {

        private Activity mActivity;

        OnLocationSettingsFailedListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onFailure(Exception e) {
            // A resolvable failure shows the system dialog and returns. Its outcome arrives later
            // through onActivityResult with REQUEST_CODE_LOCATION_SETTING.
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(mActivity, REQUEST_CODE_LOCATION_SETTING);
                    return;
                } catch (IntentSender.SendIntentException sendEx) {
                    // Ignore the error.
                }
            }
            // Reached when the failure is not resolvable or the dialog could not be sent; the
            // listener then gets the current device settings.
            if (mListener != null) {
                LocationSettings settings = LocationSettingsHelper.getLocationSettings(mContext);
                mListener.onLocationSettingsChanged(settings);
            }
        }
    }

    private class OnLocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
        @Override
        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            if (mListener == null) {
                return;
            }

            // Prefers the states carried in the response. If the response or its states are null,
            // it falls back to reading settings from the device, so the listener is still
            // notified.
            LocationSettings settings = null;
            if (locationSettingsResponse != null) {
                LocationSettingsStates states = locationSettingsResponse.getLocationSettingsStates();
                if (states != null) {
                    settings = toLocationSettings(states);
                }
            }
            if (settings == null) {
                settings = LocationSettingsHelper.getLocationSettings(mContext);
            }
            mListener.onLocationSettingsChanged(settings);
        }
    }

}
