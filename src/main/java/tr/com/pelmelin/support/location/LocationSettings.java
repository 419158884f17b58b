/*
 * A mutable record of whether the network, BLE and GPS location sources are present and usable on
 * the device, filled through chained setters. The two combined checks consider only GPS and
 * network, so the BLE flags are stored and printed but never change isLocationPresent or
 * isLocationUsable.
 */
package tr.com.pelmelin.support.location;

public class LocationSettings {
    private boolean networkLocationPresent;
    private boolean networkLocationUsable;
    private boolean blePresent;
    private boolean bleUsable;
    private boolean gpsPresent;
    private boolean gpsUsable;

    /**
     * True when either GPS or network location exists; for example, gpsPresent false and
     * networkLocationPresent true gives true.
     */
    public boolean isLocationPresent() {
        return gpsPresent || networkLocationPresent;
    }

    /**
     * Same rule as isLocationPresent, applied to the usable flags; BLE usability has no effect.
     */
    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }

    public boolean isNetworkLocationPresent() {
        return networkLocationPresent;
    }

    /**
     * Each setter returns this, so a whole snapshot can be built in one expression.
     */
    public LocationSettings setNetworkLocationPresent(boolean networkLocationPresent) {
        this.networkLocationPresent = networkLocationPresent;
        return this;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public LocationSettings setNetworkLocationUsable(boolean networkLocationUsable) {
        this.networkLocationUsable = networkLocationUsable;
        return this;
    }

    public boolean isBlePresent() {
        return blePresent;
    }

    public LocationSettings setBlePresent(boolean blePresent) {
        this.blePresent = blePresent;
        return this;
    }

    public boolean isBleUsable() {
        return bleUsable;
    }

    public LocationSettings setBleUsable(boolean bleUsable) {
        this.bleUsable = bleUsable;
        return this;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public LocationSettings setGpsPresent(boolean gpsPresent) {
        this.gpsPresent = gpsPresent;
        return this;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public LocationSettings setGpsUsable(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
        return this;
    }

    @Override
    public String toString() {
        // Lists all six flags, including BLE, for logging.
        return "LocationSettings{" +
                "networkLocationPresent=" + networkLocationPresent +
                ", networkLocationUsable=" + networkLocationUsable +
                ", blePresent=" + blePresent +
                ", bleUsable=" + bleUsable +
                ", gpsPresent=" + gpsPresent +
                ", gpsUsable=" + gpsUsable +
                '}';
    }
}
