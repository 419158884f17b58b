/*
 * Callback raised when a remote video has delivered no frames past its timeout.
 */
package chat.meet.date.me.videochat;

public interface AgoraRemoteVideoStateListener {
    public void onRemoteVideoFrozen();
}
