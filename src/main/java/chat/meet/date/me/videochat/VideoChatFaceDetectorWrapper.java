/*
 * Contract for starting and stopping a face detection run.
 */
package chat.meet.date.me.videochat;

public interface VideoChatFaceDetectorWrapper {

    void runFaceDetection();

    void stopFaceDetection();
}
