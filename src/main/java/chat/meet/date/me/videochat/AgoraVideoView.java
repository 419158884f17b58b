/*
 * Controls a video view offers: freeze timeout, screenshot request, stopping blur and detection,
 * and cleanup.
 */
package chat.meet.date.me.videochat;

public interface AgoraVideoView {
    void setRemoteVideoStopTimeout(AgoraRemoteVideoStateListener listener, int timeoutMS);
    void takeScreenshot();
    void stopBlur();
    void stopFaceDetection();
    void clear();
}
