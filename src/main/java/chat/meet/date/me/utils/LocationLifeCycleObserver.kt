/*
 * Ties location retrieval to an activity's lifecycle and posts one latitude/longitude fix to
 * "android/set_gps". On resume it restarts location updates if fine or coarse permission is held.
 * The first non-null update is sent and then stops the updates, and pause and stop always remove
 * them. sendLocationToServer either sends the last known location or takes the user through a
 * rationale dialog and a permission request. It shows a blocked-permission alert instead when the
 * dialog was already accepted and the system no longer offers a rationale. The file-level flags
 * sLocationSentToServer and sAddressSentToServer are shared by every instance, so one send blocks
 * further sends until a request error clears the location flag.
 */
package chat.meet.date.me.utils

import android.Manifest
import android.app.Activity
import android.location.Location
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import chat.meet.date.me.R
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject
import tr.com.pelmelin.support.location.LocationManagerProxy
import tr.com.pelmelin.support.location.LocationRequestParams
import tr.com.pelmelin.support.location.LocationSettings
import tr.com.pelmelin.support.location.LocationSettingsListener
import tr.com.pelmelin.support.location.LocationUpdateListener
import tr.com.pelmelin.support.permission.PermissionManager
import pelmelin.core.app.VLCoreApplication
import pelmelin.core.volley.CustomJsonRequest
import pelmelin.core.volley.VolleyProxy

class LocationLifeCycleObserver : LifecycleObserver, LocationSettingsListener {

    private val mActivity: Activity
    private val mPermissionManager: PermissionManager
    /**
     * Despite its prefix, this flag belongs to the instance and limits the blocked-permission
     * alert to once per observer.
     */
    private var sPermissionBlockedAlertDisplayed = false
    private var sLocationForceDialogDisplayed = false
    private val locationManagerProxy: LocationManagerProxy
    private val locationUpdateListener: LocationUpdateListener

    /**
     * String resource ids for the rationale dialog. They stay 0 until setRationale is called, so
     * it must be called before sendLocationToServer can show the dialog.
     */
    private var mRationaleTitle: Int = 0
    private var mRationaleMessage: Int = 0

    /**
     * Session preference key set when the user accepts the rationale dialog. It is later used to
     * tell a never-asked permission apart from a blocked one.
     */
    private val KEY_LOCATION_PERMISSION_DISPLAYED = "locationPermissionDisplayed"

    companion object {
        /**
         * Request code passed when opening the native location settings screen.
         */
        private const val REQUEST_CODE_NATIVE_LOCATION_SETTING = 8754
        /**
         * Interval in milliseconds for location update requests.
         */
        private const val LOCATION_UPDATE_INTERVAL = 5000L
    }

    constructor(locationManagerProxy: LocationManagerProxy, activity: Activity, permissionManager: PermissionManager) {
        this.locationManagerProxy = locationManagerProxy
        // The settings listener is registered here and again in onCreate.
        this.locationManagerProxy.setLocationSettingsListener(this)
        mActivity = activity
        mPermissionManager = permissionManager
        // Null locations are ignored. The first real fix is sent and then unsubscribes the
        // listener, so each start yields at most one fix.
        locationUpdateListener = LocationUpdateListener { location ->
            if (location != null) {
                performSendLocationToServer(location)
                stopRetrievingLocation()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        locationManagerProxy.setLocationSettingsListener(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (checkLocationPermissionGranted()) {
            // Removes any earlier registration of the listener before requesting updates again on
            // a repeated resume.
            stopRetrievingLocation()
            startRetrievingLocation()
        } else {
            stopRetrievingLocation()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        stopRetrievingLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        stopRetrievingLocation()
    }

    /**
     * Requests fine location permission. On grant it sends the last known location if one exists,
     * and denial or blocking sends nothing.
     */
    private fun askPermissionAndSendGpsToServer() {
        mPermissionManager.accessFineLocationPermission(mActivity, object : PermissionManager.PermissionListener {
            override fun onPermissionGranted() {
                val initialLocation = locationManagerProxy.getLastKnownLocation()

                if (initialLocation != null) {
                    performSendLocationToServer(initialLocation)
                }
            }

            override fun onPermissionDenied() {

            }

            override fun onPermissionBlocked() {

            }
        })
    }

    fun sendLocationToServer() {
        // Once either shared flag is set, no permission check, dialog or request happens.
        if (sAddressSentToServer || sLocationSentToServer) {
            return
        }

        if (!sendLocationToServerIfPermissionGranted()) {
            displayPermissionRationaleAndSendGpsToServer()
        }
    }

    /**
     * Returns true whenever fine permission is held, even if there is no last known location. In
     * that case the caller shows no rationale and nothing is sent.
     */
    fun sendLocationToServerIfPermissionGranted(): Boolean {
        if (PermissionManager.getInstance().hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val initialLocation = locationManagerProxy.getLastKnownLocation()
            if (initialLocation != null) {
                performSendLocationToServer(initialLocation)
            }

            return true
        }

        return false
    }

    private fun displayPermissionRationaleAndSendGpsToServer() {
        val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationPermissionAskedBefore = VLCoreApplication.getInstance().sessionSharedPreferencesManager.getBoolean(KEY_LOCATION_PERMISSION_DISPLAYED, false)

        // Example: on the first call the key is false, so the rationale dialog shows. If the user
        // accepts and then denies with "don't ask again", the key is true and no rationale is
        // offered, so this branch shows the blocked alert instead.
        if (locationPermissionAskedBefore && !shouldShowRationale) {
            if (!sPermissionBlockedAlertDisplayed) {
                sPermissionBlockedAlertDisplayed = true
                DialogUtils.showPermissionBlockedAlertDialog(mActivity, R.string.permission_blocked_location)
            }
        } else {
            // The dialog has only a positive button. Pressing it records the preference key first
            // and then asks for the permission.
            AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(mRationaleTitle)
                    .setMessage(mRationaleMessage)
                    .setIcon(R.drawable.profile_ic_pin)
                    .setPositiveButton(R.string.delete_profile_confirm) { dialog, which ->
                        VLCoreApplication.getInstance().sessionSharedPreferencesManager.putBoolean(KEY_LOCATION_PERMISSION_DISPLAYED, true)
                        askPermissionAndSendGpsToServer()
                    }
                    .show()
        }
    }

    private fun performSendLocationToServer(lastLocation: Location) {
        // The flag is set before the request so later calls skip sending while this one is in
        // flight. The error listener clears it so a later call can retry.
        if (!sLocationSentToServer) {
            sLocationSentToServer = true
            val params = HashMap<String, String>(2)
            params["latitude"] = lastLocation.getLatitude().toString()
            params["longitude"] = lastLocation.getLongitude().toString()

            VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(
                    Request.Method.POST, "android/set_gps", params,
                    CustomJsonRequest.JsonRequestListener<JSONObject> { result, cacheHit, cacheSameFlag -> Log.d("LocationSender", result!!.toString()) },
                    false,
                    Response.ErrorListener { sLocationSentToServer = false })
        }
    }

    private fun startRetrievingLocation() {
        // Update requests use the 5000 ms interval.
        val params = LocationRequestParams().setInterval(LOCATION_UPDATE_INTERVAL)
        locationManagerProxy.requestLocationUpdates(params, locationUpdateListener)
    }

    private fun stopRetrievingLocation() {
        // Any exception from removing updates is swallowed, so this can be called on every
        // lifecycle event without throwing.
        try {
            if (locationUpdateListener != null) {
                locationManagerProxy.removeLocationUpdates(locationUpdateListener)
            }
        } catch (e: Exception) {

        }

    }

    fun setRationale(title: Int, message: Int) {
        mRationaleTitle = title
        mRationaleMessage = message
    }

    private fun checkLocationPermissionGranted(): Boolean {
        // Either fine or coarse permission enables updates, while the sending paths check only
        // fine permission.
        return (PermissionManager.getInstance().hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionManager.getInstance().hasPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    override fun onLocationSettingsChanged(locationSettings: LocationSettings) {
        // If GPS is unusable, the native settings screen opens. Otherwise updates are restarted so
        // the new settings take effect.
        if (!locationSettings.isGpsUsable) {
            locationManagerProxy.displayNativeLocationSettings(mActivity, REQUEST_CODE_NATIVE_LOCATION_SETTING)
        } else {
            stopRetrievingLocation()
            startRetrievingLocation()
        }
    }

    fun displayAlertIfPermissionBlocked() {
        // Shows the blocked alert at most once per instance, and only when fine permission is
        // missing and the system offers no rationale.
        if (!PermissionManager.getInstance().hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                && !sPermissionBlockedAlertDisplayed) {
            sPermissionBlockedAlertDisplayed = true
            DialogUtils.showPermissionBlockedAlertDialog(mActivity, R.string.permission_blocked_location)
        }
    }
}
