package pelmelin.core.advertisement.model;

/**
 * A lifecycle for ad model objects. Implement those methods and call them in your activity or
 * activity adapters accordingly.
 */
public interface AdLifecycle {
    /**
     * Resume ad network sdk.
     */
    void resume();

    /**
     * Pause ad network sdk.
     */
    void pause();

    /**
     * Destroy ad network sdk.
     */
    void destroy();
}
