// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) IRtcEngineEventHandler: the callbacks the app overrides.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * This stub keeps only two of the SDK's call statistics; Agora's RtcStats carries many more,
     * such as byte counts.
     */
    public static class RtcStats {
        public int lastmileDelay;
        /** Seconds since the join. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
    }

    public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onError(int err) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
