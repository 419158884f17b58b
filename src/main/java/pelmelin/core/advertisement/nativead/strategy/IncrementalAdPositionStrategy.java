/*
 * Lets callers set the ad position of a strategy that supports it.
 */
package pelmelin.core.advertisement.nativead.strategy;

public interface IncrementalAdPositionStrategy {
    void setAdPosition(int adPosition);
}
