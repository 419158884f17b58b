/*
 * Builds a LocationSettings snapshot from the location and Bluetooth system services, and opens
 * the system location-source settings screen so the caller gets a result back.
 */
package tr.com.pelmelin.support.location.internal;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.List;

import tr.com.pelmelin.support.location.LocationSettings;

public class LocationSettingsHelper {

    /**
     * Presence comes from the provider list and usability from isProviderEnabled; when a system
     * service is unavailable, its fields keep whatever defaults LocationSettings has.
     */
    public static LocationSettings getLocationSettings(Context context) {
        LocationSettings locationSettings = new LocationSettings();

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> providers = locationManager.getAllProviders();
            locationSettings
                    .setGpsPresent(providers.contains(LocationManager.GPS_PROVIDER))
                    .setGpsUsable(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    .setNetworkLocationPresent(providers.contains(LocationManager.NETWORK_PROVIDER))
                    .setNetworkLocationUsable(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
        // BluetoothManager only exists from API 18, so on older devices both BLE fields keep their
        // defaults.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                locationSettings
                        .setBlePresent(bluetoothAdapter != null);
                // BLE usability is recorded only when the BLUETOOTH permission is granted; without
                // it the field is left untouched rather than set to false.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                    locationSettings.setBleUsable(bluetoothAdapter != null && bluetoothAdapter.isEnabled());
                }
            }
        }
        return locationSettings;
    }

    /**
     * The Activity receives the outcome in onActivityResult under this requestCode, which is where
     * ILocationProvider.onActivityResult fits in.
     */
    public static void displayLocationSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }

}
