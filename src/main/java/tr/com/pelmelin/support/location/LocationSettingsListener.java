/*
 * Callback receiving a fresh LocationSettings snapshot after the settings screen returns.
 */
package tr.com.pelmelin.support.location;

public interface LocationSettingsListener {

    void onLocationSettingsChanged(LocationSettings locationSettings);
}
