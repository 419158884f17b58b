/*
 * Collects optional location request settings and records which ones were set in the attrSet bit
 * mask. Consumers can then copy only explicitly chosen values and keep their own defaults for the
 * rest. Each setter stores its value, sets that attribute's bit and returns this for chaining.
 * Getters return the stored value, which is zero or false when never set. isAttributeSet is
 * package-private, so only classes in this package read the mask.
 */
package tr.com.pelmelin.support.location;

public class LocationRequestParams {

    /**
     * Each attribute owns one bit, and each constant doubles the one before: 1, 2, 4, 8 and so on
     * up to ATTR_VERTICAL_ACCURACY = 1 << 17 = 131072. All eighteen fit in an int.
     */
    public static final int ATTR_EXPIRATION_DURATION = 1;
    public static final int ATTR_EXPIRATION_TIME = ATTR_EXPIRATION_DURATION << 1;
    public static final int ATTR_FASTEST_INTERVAL = ATTR_EXPIRATION_TIME << 1;
    public static final int ATTR_INTERVAL = ATTR_FASTEST_INTERVAL << 1;
    public static final int ATTR_MAX_WAIT_TIME = ATTR_INTERVAL << 1;
    public static final int ATTR_NUM_UPDATES = ATTR_MAX_WAIT_TIME << 1;
    public static final int ATTR_PRIORITY = ATTR_NUM_UPDATES << 1;
    public static final int ATTR_SMALLEST_DISPLACEMENT = ATTR_PRIORITY << 1;
    /**
     * FusedLocationProvider's conversion copies only the eight attributes declared above this one.
     */
    public static final int ATTR_ACCURACY = ATTR_SMALLEST_DISPLACEMENT << 1;
    public static final int ATTR_ALTITUDE_REQUIRED = ATTR_ACCURACY << 1;
    public static final int ATTR_BEARING_ACCURACY = ATTR_ALTITUDE_REQUIRED << 1;
    public static final int ATTR_BEARING_REQUIRED = ATTR_BEARING_ACCURACY << 1;
    public static final int ATTR_COST_ALLOWED = ATTR_BEARING_REQUIRED << 1;
    public static final int ATTR_HORIZONTAL_ACCURACY = ATTR_COST_ALLOWED << 1;
    public static final int ATTR_POWER_REQUIREMENT = ATTR_HORIZONTAL_ACCURACY << 1;
    public static final int ATTR_SPEED_ACCURACY = ATTR_POWER_REQUIREMENT << 1;
    public static final int ATTR_SPEED_REQUIRED = ATTR_SPEED_ACCURACY << 1;
    public static final int ATTR_VERTICAL_ACCURACY = ATTR_SPEED_REQUIRED << 1;

    /**
     * Bits are only ever added, so once set an attribute stays marked even if its value is later
     * set back to zero or false.
     */
    private int attrSet;

    private long expirationDuration;
    private long expirationTime;
    private long fastestInterval;
    private long interval;
    private long maxWaitTime;
    private int numUpdates;
    private int priority;
    private float smallestDisplacement;
    private int accuracy;
    private boolean altitudeRequired;
    private int bearingAccuracy;
    private boolean bearingRequired;
    private boolean costAllowed;
    private int horizontalAccuracy;
    private int powerRequirement;
    private int speedAccuracy;
    private boolean speedRequired;
    private int verticalAccuracy;

    /**
     * Requires every bit of the argument to be set. A combined mask such as ATTR_INTERVAL |
     * ATTR_PRIORITY (8 | 64 = 72) is therefore true only when both were set.
     */
    boolean isAttributeSet(int attribute) {
        return (attrSet & attribute) == attribute;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    /**
     * Setting again overwrites the value; the bit is already set, so OR-ing it once more changes
     * nothing.
     */
    public LocationRequestParams setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
        attrSet |= ATTR_EXPIRATION_DURATION;
        return this;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * This bit is independent of the duration's, so both can be set and the fused conversion
     * copies each.
     */
    public LocationRequestParams setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        attrSet |= ATTR_EXPIRATION_TIME;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationRequestParams setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        attrSet |= ATTR_FASTEST_INTERVAL;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Interval and fastest interval have separate bits, so setting one does not mark the other.
     */
    public LocationRequestParams setInterval(long interval) {
        this.interval = interval;
        attrSet |= ATTR_INTERVAL;
        return this;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public LocationRequestParams setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
        attrSet |= ATTR_MAX_WAIT_TIME;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    /**
     * Zero is still recorded as set, so FusedLocationProvider passes 0 on rather than keeping the
     * request's default.
     */
    public LocationRequestParams setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        attrSet |= ATTR_NUM_UPDATES;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The value is stored unchecked; whether it is a valid priority is left to the consumer.
     */
    public LocationRequestParams setPriority(int priority) {
        this.priority = priority;
        attrSet |= ATTR_PRIORITY;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public LocationRequestParams setSmallestDisplacement(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
        attrSet |= ATTR_SMALLEST_DISPLACEMENT;
        return this;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public LocationRequestParams setAccuracy(int accuracy) {
        this.accuracy = accuracy;
        attrSet |= ATTR_ACCURACY;
        return this;
    }

    public boolean isAltitudeRequired() {
        return altitudeRequired;
    }

    /**
     * Booleans also set their bit, so an explicit false can be told apart from a value that was
     * never set.
     */
    public LocationRequestParams setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
        attrSet |= ATTR_ALTITUDE_REQUIRED;
        return this;
    }

    public int getBearingAccuracy() {
        return bearingAccuracy;
    }

    public LocationRequestParams setBearingAccuracy(int bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
        attrSet |= ATTR_BEARING_ACCURACY;
        return this;
    }

    public boolean isBearingRequired() {
        return bearingRequired;
    }

    public LocationRequestParams setBearingRequired(boolean bearingRequired) {
        this.bearingRequired = bearingRequired;
        attrSet |= ATTR_BEARING_REQUIRED;
        return this;
    }

    public boolean isCostAllowed() {
        return costAllowed;
    }

    public LocationRequestParams setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
        attrSet |= ATTR_COST_ALLOWED;
        return this;
    }

    public int getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public LocationRequestParams setHorizontalAccuracy(int horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
        attrSet |= ATTR_HORIZONTAL_ACCURACY;
        return this;
    }

    public int getPowerRequirement() {
        return powerRequirement;
    }

    public LocationRequestParams setPowerRequirement(int powerRequirement) {
        this.powerRequirement = powerRequirement;
        attrSet |= ATTR_POWER_REQUIREMENT;
        return this;
    }

    public int getSpeedAccuracy() {
        return speedAccuracy;
    }

    public LocationRequestParams setSpeedAccuracy(int speedAccuracy) {
        this.speedAccuracy = speedAccuracy;
        attrSet |= ATTR_SPEED_ACCURACY;
        return this;
    }

    public boolean isSpeedRequired() {
        return speedRequired;
    }

    public LocationRequestParams setSpeedRequired(boolean speedRequired) {
        this.speedRequired = speedRequired;
        attrSet |= ATTR_SPEED_REQUIRED;
        return this;
    }

    public int getVerticalAccuracy() {
        return verticalAccuracy;
    }

    /**
     * Sets the highest bit in the mask, 1 << 17 = 131072.
     */
    public LocationRequestParams setVerticalAccuracy(int verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
        attrSet |= ATTR_VERTICAL_ACCURACY;
        return this;
    }

}
