/*
 * Callback raised when a view gives up blurring because blurring ran too slowly.
 */
package chat.meet.date.me.videochat;

public interface AgoraSurfaceBlurCapabilityListener {
    void surfaceCannotHandleBlurOperations();
}
