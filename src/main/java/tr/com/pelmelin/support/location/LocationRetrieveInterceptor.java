/*
 * Fetches one device location for a FragmentActivity, preferring Google Play services' fused
 * provider and falling back to LocationManagerHelper. getLocation calls prepare, which either
 * reads the helper at once or builds and connects a GoogleApiClient. onConnected then tries the
 * last known fix, the helper, and finally a one-shot request that first checks location settings.
 * If the settings need a fix and forcing is on, a system dialog is shown, and onActivityResult
 * restarts updates when the user accepts. Every fix goes through onLocationReceived, which caches
 * it, notifies the listener and tears down the client.
 */
package tr.com.pelmelin.support.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import tr.com.pelmelin.support.app.interceptor.BaseActivityInterceptor;
import tr.com.pelmelin.support.permission.PermissionManager;

@Deprecated()
public class LocationRetrieveInterceptor extends BaseActivityInterceptor<FragmentActivity>
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        com.google.android.gms.location.LocationListener {

    /**
     * Passed to startResolutionForResult; onActivityResult matches it to resume the request after
     * the user answers the settings dialog.
     */
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 2001;
    /**
     * Update interval of 10 s and fastest interval of 5 s; the request asks for a single update,
     * so only the first fix is used.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 10000;
    private static final long LOCATION_FASTEST_INTERVAL = 5000;

    /**
     * Null until prepare takes the Play services path, and set back to null after each received
     * location.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationListener mListener;
    private DebugListener mDebugListener;
    /**
     * Only when true does a RESOLUTION_REQUIRED settings result open the system dialog.
     */
    private boolean mForceLocation;
    /**
     * Once set, this cached fix is returned by getLocation without any refresh.
     */
    private Location mLocation;

    public LocationRetrieveInterceptor(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onPause() {
        // removeLocationUpdates is only called with a connected client, so the check comes first.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStop() {
        // The client is disconnected but kept, so a later initApiClient still unregisters and
        // replaces it.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_LOCATION_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    startLocationUpdates();
                }
                break;
        }
    }

    public void setListener(LocationListener listener) {
        mListener = listener;
    }

    public void setDebugListener(DebugListener listener) {
        mDebugListener = listener;
    }

    public void setForceLocation(boolean forceLocation) {
        mForceLocation = forceLocation;
    }

    /**
     * On the Play services path the fix arrives asynchronously, so the first call usually returns
     * null and the value reaches the listener later; a null result also makes the next call retry
     * prepare.
     */
    public Location getLocation() {
        if (mLocation == null) {
            prepare();
        }
        return mLocation;
    }

    private void prepare() {
        int statusCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getContext());
        // Any status other than SUCCESS uses the helper synchronously, with no client and no
        // listener callback.
        if (statusCode == ConnectionResult.SUCCESS) {
            initApiClient();
        } else {
            mLocation = LocationManagerHelper.getInstance().getCurrentLocation(getContext());
        }
    }

    private void initApiClient() {
        // Unregistering the old client stops it from calling back into this object alongside the
        // new one.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
            }
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // getLastLocation needs a connected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Location lastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                onLocationReceived(lastLocation);
            } else {
                // When the fused provider has no cached fix, the helper is tried before paying for
                // a live request.
                Location location = LocationManagerHelper.getInstance().getCurrentLocation(getContext());
                if (location != null) {
                    onLocationReceived(location);
                } else {
                    startLocationRequest();
                }
            }
        }
    }

    /**
     * Keeps the request in a field because startLocationUpdates reuses it, including after the
     * settings dialog returns; the settings check result arrives in onResult.
     */
    protected void startLocationRequest() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(LOCATION_UPDATE_INTERVAL)
                .setNumUpdates(1) // Only once
                .setFastestInterval(LOCATION_FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(this);
    }

    /**
     * Every success path ends here, whichever source produced the fix.
     */
    private void onLocationReceived(Location location) {
        mLocation = location;
        if (mListener != null) {
            mListener.onLocationReady(location);
        }
        // Disconnect API & stop location updates
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Updates are removed before disconnecting, because removal needs a connected client.
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        // Nulling the client makes onPause, onStop and initApiClient skip it afterwards.
        mGoogleApiClient = null;
    }

    /**
     * Suspension is ignored; no retry or fallback is attempted.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // If the helper also returns null, nothing is reported and the cached location stays null.
        Location location = LocationManagerHelper.getInstance().getCurrentLocation(getContext());
        if (location != null) {
            onLocationReceived(location);
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            // Settings cannot be fixed, so no update is requested and the listener is not called.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                PermissionManager permissionManager = PermissionManager.getInstance();
                // Needs both the force flag and at least one location permission; otherwise the
                // request ends here with no callback.
                if (mForceLocation && (
                        permissionManager.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                || permissionManager.hasPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    // Show dialog requesting enabling location settings
                    if (mDebugListener != null) {
                        mDebugListener.onLocationSettingsDialogDisplayed();
                    }
                    try {
                        // The outcome reaches onActivityResult through the activity; a send
                        // failure is only printed.
                        status.startResolutionForResult(
                                getActivity(),
                                REQUEST_CHECK_LOCATION_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case LocationSettingsStatusCodes.SUCCESS:
                // Settings already satisfy the request, so updates can start right away.
                startLocationUpdates();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The request asks for one update, so this normally runs once before the client is torn
        // down.
        onLocationReceived(location);
    }

    private void startLocationUpdates() {
        PermissionManager permissionManager = PermissionManager.getInstance();
        // Without either permission, updates are skipped silently and no location is reported.
        if (permissionManager.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                || permissionManager.hasPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    private void stopLocationUpdates() {
        // Callers check that the client is connected before calling this.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Receives each location that onLocationReceived accepts.
     */
    public interface LocationListener {
        void onLocationReady(Location location);
    }

    /**
     * Told just before the settings resolution dialog is started.
     */
    public interface DebugListener {
        void onLocationSettingsDialogDisplayed();
    }
}
