/*
 * Receives a captured video frame once a screenshot is ready.
 */
package chat.meet.date.me.videochat;

public interface ScreenshotReadyListener {
    public void onScreenshotReady(ScreenshotVideoFrame screenshotVideoFrame);
}
